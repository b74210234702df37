// Stand-in for RxTools 1.x (com.vondear.rxtools), not served by any registry: only the members this app calls.
package com.vondear.rxtools.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that loads its data lazily: {@link #initData()} runs once per view creation, as soon
 * as the view exists and the fragment is visible to the user (a FragmentPagerAdapter's current
 * page, or any fragment outside a pager).
 */
public abstract class FragmentLazy extends Fragment {

    /** The activity the fragment is attached to. */
    protected FragmentActivity mContext;

    private boolean viewReady;
    private boolean dataLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewReady = false;
        dataLoaded = false;
        return initViews(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        dataLoaded = false;
    }

    private void loadIfVisible() {
        if (viewReady && !dataLoaded && getUserVisibleHint()) {
            dataLoaded = true;
            initData();
        }
    }

    /** Builds and returns the fragment's view. */
    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Loads the fragment's data; see the class comment for when it runs. */
    protected abstract void initData();
}
