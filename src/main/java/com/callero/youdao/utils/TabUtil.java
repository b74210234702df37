package com.callero.youdao.utils;

import android.support.design.widget.TabLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Narrows a TabLayout's indicator to the width of each tab's text. Purely cosmetic: any failure
 * is logged and the tabs keep their usual look.
 */
public class TabUtil {

    private static final String TAG = "TabUtil";
    private static TabUtil instance;

    private TabUtil() {
    }

    public static synchronized TabUtil getInstance() {
        if (instance == null) {
            instance = new TabUtil();
        }
        return instance;
    }

    /**
     * Call after the tabs exist (e.g. after setupWithViewPager). Runs once the TabLayout is laid
     * out: each tab view shrinks to its text and gets side margins, so the indicator, drawn
     * under the tab view, is as wide as the text. Tabs rebuilt later are not narrowed again.
     */
    public void reflex(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // TabLayout's only child is its tab strip, a LinearLayout of tab views.
                    ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                    int count = tabStrip.getChildCount();
                    if (count == 0) {
                        return;
                    }
                    int slot = tabStrip.getWidth() / count;
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                            tabLayout.getResources().getDisplayMetrics());
                    for (int i = 0; i < count; i++) {
                        View tabView = tabStrip.getChildAt(i);
                        int textWidth = textWidth(tabView);
                        if (textWidth <= 0) {
                            continue;
                        }
                        // Fixed tabs keep their equal share of the width; scrollable ones get a
                        // plain margin.
                        int side = tabLayout.getTabMode() == TabLayout.MODE_FIXED
                                ? Math.max((slot - textWidth) / 2, 0) : margin;
                        tabView.setPadding(0, 0, 0, 0);
                        tabView.setMinimumWidth(0);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = textWidth;
                        params.weight = 0;
                        params.leftMargin = side;
                        params.rightMargin = side;
                        tabView.setLayoutParams(params);
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot narrow the tab indicator", e);
                }
            }
        });
    }

    /** Width of the title in a tab view, or 0 if it has no TextView. */
    private static int textWidth(View tabView) {
        if (!(tabView instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) tabView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                int measured = (int) Math.ceil(textView.getPaint().measureText(textView.getText().toString()));
                return Math.max(measured, textView.getWidth());
            }
        }
        return 0;
    }
}
