// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A plain layout around its single content child (a list). It draws no header or footer: a
 * refresh or load-more runs the listener on the main thread, and finishRefresh/finishLoadmore
 * have nothing left to close. {@link #autoRefresh()} and {@link #autoLoadmore()} do what a
 * user's pull down or pull up does.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private final Runnable runRefresh = new Runnable() {
        @Override
        public void run() {
            if (refreshListener != null) {
                refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        }
    };

    private final Runnable runLoadmore = new Runnable() {
        @Override
        public void run() {
            if (loadmoreListener != null) {
                loadmoreListener.onLoadmore(SmartRefreshLayout.this);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.loadmoreListener = listener;
        return this;
    }

    /** Starts a refresh as a pull down would: the refresh listener runs on the next main-loop turn. */
    public boolean autoRefresh() {
        handler.removeCallbacks(runRefresh);
        return handler.post(runRefresh);
    }

    /** Starts a load-more as a pull up at the list's end would: the load-more listener runs on the next main-loop turn. */
    public boolean autoLoadmore() {
        handler.removeCallbacks(runLoadmore);
        return handler.post(runLoadmore);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The screen is going away: a pending refresh or load-more must not reach its views.
        handler.removeCallbacks(runRefresh);
        handler.removeCallbacks(runLoadmore);
        super.onDetachedFromWindow();
    }
}
