/*
 * Builds tabs over a ViewPager from two subclass hooks: titles() sets each label and the page
 * count, and newTab(position) makes the fragment for each page.
 */
package com.callero.youdao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callero.youdao.R;

/**
 * One order list per state, as tabs over a pager; a tab's list loads when it is first shown.
 */
public abstract class OrderTabsFragment extends Fragment {

    protected abstract String[] titles();

    protected abstract Fragment newTab(int position);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_tabs_layout, container, false);
        ViewPager vp = view.findViewById(R.id.vp);
        // A limit equal to the tab count means no page is destroyed when the user moves away from
        // it.
        vp.setOffscreenPageLimit(titles().length);
        // The pages are child fragments of this one, so they use its child fragment manager.
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it has no saved fragment for that
                // position, so newTab must return a fresh instance each time.
                return newTab(position);
            }

            @Override
            public int getCount() {
                return titles().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles()[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(vp);
        return view;
    }
}
