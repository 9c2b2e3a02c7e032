// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface, written from this app's calls; not the library.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setEnableLoadMore(boolean enabled);

    /** Marks the layout as refreshing and runs the refresh listener. */
    void autoRefresh();

    void finishRefresh();

    void finishRefresh(boolean success);

    /** Ends the refresh after delayMillis; noMoreData stops load-more until a later refresh ends with more data. */
    void finishRefresh(int delayMillis, boolean success, boolean noMoreData);

    void finishLoadMore(boolean success);

    void finishLoadMore(int delayMillis, boolean success, boolean noMoreData);
}
