package com.callero.youdao.utils;

import android.content.Context;

/**
 * The list divider (orientation 1 = vertical), as the support library draws it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
