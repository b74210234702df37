/*
 * Shows the activity_all_search_layout screen only: no views are bound, and initViews and initData
 * are both empty, so nothing is loaded or displayed beyond the layout.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.callero.youdao.R;

public class SOzResultActivity extends BaseActivity {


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
