// Stand-in for SmartRefreshLayout 1.x's layout view, written from this app's calls; not the library.
// A FrameLayout around one scrolling child: a downward drag while the child is at its top refreshes,
// an upward drag while it is at its bottom loads more. No header/footer animation.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * This stub calls the refresh listener at once on the calling thread, with no header, where
     * the library first animates its header open and calls the listener when that ends.
     */
    @Override
    public void autoRefresh() {
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0, true, false);
    }

    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0, success, false);
    }

    @Override
    public void finishRefresh(int delayMillis, boolean success, final boolean noMoreData) {
        later(delayMillis, new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                SmartRefreshLayout.this.noMoreData = noMoreData;
            }
        });
    }

    @Override
    public void finishLoadMore(boolean success) {
        finishLoadMore(0, success, false);
    }

    @Override
    public void finishLoadMore(int delayMillis, boolean success, final boolean noMoreData) {
        later(delayMillis, new Runnable() {
            @Override
            public void run() {
                loading = false;
                SmartRefreshLayout.this.noMoreData = noMoreData;
            }
        });
    }

    private void later(int delayMillis, Runnable r) {
        if (delayMillis > 0) {
            postDelayed(r, delayMillis);
        } else {
            r.run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            if (refreshing || loading || child == null) {
                // a drag while running changes nothing
            } else if (dy > touchSlop && !child.canScrollVertically(-1)) {
                autoRefresh();
            } else if (dy < -touchSlop && !child.canScrollVertically(1)
                    && enableLoadMore && !noMoreData && loadMoreListener != null) {
                loading = true;
                loadMoreListener.onLoadMore(this);
            }
        }
        // keeps the whole gesture coming here even when the child takes none of it
        return true;
    }
}
