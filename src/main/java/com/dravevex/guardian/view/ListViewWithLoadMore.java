/*
 * A ListView that asks a registered listener for the next page when scrolling stops with the
 * footer row in view, or when the load-more footer is tapped. One of three footers is attached at
 * a time: a tappable load-more row, a loading row or an end row. A load sets isLoadingMore and
 * shows the loading row. The caller then calls setLoadingEnd, which clears the flag and attaches
 * the load-more or the end row.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravevex.guardian.R;

/**
 * 带加载更多功能的ListView
 */
public class ListViewWithLoadMore extends ListView implements AbsListView.OnScrollListener {
	private OnLoadMoreListener loadMoreListener;
	private OnListScrollListener scrollListener;
	/**
	 * Blocks a second request while one is pending; only setLoadingEnd clears it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * While true, idle scrolling starts no load until setLoadingEnd(false) is called.
	 */
	private boolean isLoadingEnded = false; // 判断有没有更多了

	public LinearLayout loadEndFooterView;
	public LinearLayout loadingFooterView;
	public LinearLayout loadMoreFooterView;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public interface OnListScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	public ListViewWithLoadMore(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	public ListViewWithLoadMore(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		initView();
	}

	public ListViewWithLoadMore(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		loadEndFooterView = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(
						R.layout.fragment_course_evaluation_list_more_footer,
						null);
		loadingFooterView = new ListFooterView(getContext());
		loadMoreFooterView = new ListFooterView(getContext(), true);
		loadMoreFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens without a listener; otherwise onLoadMoreStart swaps this footer
				// out, so it cannot be tapped twice.
				if (loadMoreListener != null) {
					isLoadingMore = true;
					onLoadMoreStart();
					loadMoreListener.onLoadMore();
				}
			}
		});

		setFooterDividersEnabled(false);
		addFooterView(loadMoreFooterView);
		// Because the view listens to itself, callers must use setOnListScrollListener;
		// setOnScrollListener would replace this and stop automatic loading.
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			// getCount includes the footer, so with 20 rows plus one footer (count 21) a load
			// starts only when position 20, the footer, is visible.
			if (!isLoadingEnded && !isLoadingMore
					&& getLastVisiblePosition() == getCount() - 1) {
				if (loadMoreListener != null) {
					isLoadingMore = true;
					onLoadMoreStart();
					loadMoreListener.onLoadMore();
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

	}

	/**
	 * Removing all three first leaves exactly one footer; the loading row is added unselectable so
	 * it takes no clicks.
	 */
	private void onLoadMoreStart() {
		removeFooterView(loadMoreFooterView);
		removeFooterView(loadEndFooterView);
		removeFooterView(loadingFooterView);
		addFooterView(loadingFooterView, null, false);
	}

	/**
	 * Must follow every load, successful or not, as it is the only place isLoadingMore is reset.
	 */
	public void setLoadingEnd(boolean loadingEnd) {
		isLoadingMore = false;
		if (loadingEnd) {
			isLoadingEnded = true;
			removeFooterView(loadMoreFooterView);
			removeFooterView(loadEndFooterView);
			removeFooterView(loadingFooterView);
			addFooterView(loadEndFooterView, null, false);
		} else {
			isLoadingEnded = false;
			removeFooterView(loadMoreFooterView);
			removeFooterView(loadEndFooterView);
			removeFooterView(loadingFooterView);
			addFooterView(loadMoreFooterView, null, true);
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}

	public void setOnListScrollListener(OnListScrollListener l) {
		scrollListener = l;
	}
}
