package com.dravevex.guardian.tools;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more for a plain ListView: when a scroll comes to rest with the last row in view, the
 * listener's onLoadMoreStart() (show the loading footer) and then onLoadMoreEnd() (ask for the
 * next page) are called.
 */
public class RefreshUtils {

    public interface OnLoadMoreListener {
        void onLoadMoreStart();

        void onLoadMoreEnd();
    }

    public static void enhanceListViewLoadMore(Context context, final ListView listView,
                                               final OnLoadMoreListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    listener.onLoadMoreStart();
                    listener.onLoadMoreEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
