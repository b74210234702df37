/*
 * Activity whose initViews and initData hooks are both empty; it sets no layout.
 */
package com.callero.youdao.activity;

public class MyAddressActivity extends BaseActivity {

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

}
