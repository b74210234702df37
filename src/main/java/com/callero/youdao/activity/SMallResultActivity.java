/*
 * Shows the activity_all_search_layout screen and nothing more: no views are bound, and initViews
 * and initData are both empty, so no data is loaded.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.callero.youdao.R;

public class SMallResultActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search_layout);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
