// Stand-in for LoadMoreListView (com.costum.android.widget), which no package registry serves.
// Replaces the "load more at the bottom" ListView. Here its own OnScrollListener calls the
// OnLoadMoreListener once when the last row becomes visible, and not again until
// onLoadMoreComplete(). A scroll listener set by the app is still called.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener appScrollListener;
    private boolean loading;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (appScrollListener != null) {
                    appScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (appScrollListener != null) {
                    appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (onLoadMoreListener != null && !loading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        appScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Marks the current load as finished so reaching the end can trigger the next one. */
    public void onLoadMoreComplete() {
        loading = false;
    }
}
