// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** What the refresh and load-more listeners get: the layout, to close its refresh or load-more. */
public interface RefreshLayout {

    /** Ends the running refresh after {@code delayed} milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running load-more after {@code delayed} milliseconds (lower-case m, as in 1.0.x). */
    RefreshLayout finishLoadmore(int delayed);
}
