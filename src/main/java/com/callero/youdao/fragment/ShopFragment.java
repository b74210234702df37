/*
 * Supplies the five shop order tabs: titles() gives the labels and newTab builds the page for the
 * same index, so the two lists must stay in step when a tab is added, removed or reordered.
 */
package com.callero.youdao.fragment;

import android.support.v4.app.Fragment;

/**
 * Goods orders: to pay, to ship, to receive, to review, done.
 */
public class ShopFragment extends OrderTabsFragment {

    @Override
    protected String[] titles() {
        return new String[]{"待付款", "待发货", "待收货", "待评价", "已完成"};
    }

    @Override
    protected Fragment newTab(int position) {
        switch (position) {
            case 0:
                return new ShopUnPayFragment();
            case 1:
                return new ShopUnSendFragment();
            case 2:
                return new ShopUnTakeFragment();
            case 3:
                return new ShopUnEvaFragment();
            // Position 4 lands here, as does any index outside 0 to 3; each call returns a new
            // fragment instance.
            default:
                return new ShopAlreadyDoneFragment();
        }
    }
}
