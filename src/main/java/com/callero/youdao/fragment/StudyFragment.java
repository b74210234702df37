/*
 * Supplies the four course order tabs: the title at each index of titles() names the page that
 * newTab builds for that index, so both must change together.
 */
package com.callero.youdao.fragment;

import android.support.v4.app.Fragment;

/**
 * Course orders: to pay, paid, to review, done.
 */
public class StudyFragment extends OrderTabsFragment {

    @Override
    protected String[] titles() {
        return new String[]{"待付款", "已付款", "待评价", "已完成"};
    }

    @Override
    protected Fragment newTab(int position) {
        switch (position) {
            case 0:
                return new UnPayFragment();
            case 1:
                return new AlreadyPayTeamFragment();
            case 2:
                return new UnEvaluateTeamFragment();
            // Covers position 3 and any other index not matched above.
            default:
                return new AlreadyDoneTeamFragment();
        }
    }
}
