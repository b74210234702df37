// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls down to refresh (or autoRefresh() runs). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
