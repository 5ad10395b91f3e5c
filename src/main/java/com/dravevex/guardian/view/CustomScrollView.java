/*
 * A ScrollView that calls a load-more listener once when scrolled exactly to the bottom, and lets
 * mostly-horizontal drags reach its children. The isLoadingLocked flag gates that callback:
 * reaching the bottom sets it, and it stays set until a caller unlocks it directly or through
 * judgeWhetherNeedLoadingView. That method waits for the next layout, then either appends a footer
 * to the first child and unlocks, or removes the footer and locks.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.dravevex.guardian.tools.CommonUtils;

public class CustomScrollView extends ScrollView {

	private static final String TAG = CustomScrollView.class.getSimpleName();

	private Context mContext;
	OnLoadMoreListener onLoadMoreListener;
	private ListFooterView bottomLoadingView;
	
	/**
	 * Total absolute movement on each axis since the last ACTION_DOWN, reset there and compared on
	 * every move.
	 */
	private float xDistance;
	private float yDistance;

	private float xLast;
	private float yLast;
	
	/**
	 * While true, reaching the bottom does not call onLoadMore; callers must unlock after each
	 * load finishes.
	 */
	private boolean isLoadingLocked;

	private OnScrollChangeListener onScrollChangeListener;

	public CustomScrollView(Context context) {
		super(context);
		mContext = context;
		bottomLoadingView = new ListFooterView(mContext);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		bottomLoadingView = new ListFooterView(mContext);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		onLoadMoreListener = l;
	}

	public void setOnViewScrollChangeListener(OnScrollChangeListener listener) {
		onScrollChangeListener = listener;
	}

	public void setLoadingLocked() {
		isLoadingLocked = true;
	}
	
	public void setLoadingUnlocked() {
		isLoadingLocked = false;
	}

	private boolean isLoading() {
		return isLoadingLocked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// Absolute steps add up regardless of direction: moves of (+5,+2) then (-5,+2) give
			// xDistance 10 and yDistance 4, so the gesture counts as horizontal and is not
			// intercepted.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// Let horizontal drags pass through to the children
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// d is the last child's bottom minus the visible bottom edge; with bottom 1500, height 800
		// and scrollY 700, d is 0. At that point the super call and the scroll listener are
		// skipped.
		View view = getChildAt(getChildCount() - 1);
		int d = view.getBottom();
		d -= (getHeight() + getScrollY());
		if (d == 0) {
			if (!isLoading()) {
				setLoadingLocked();
				if (onLoadMoreListener != null) {
					onLoadMoreListener.onLoadMore();
				}
			}
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
			if (onScrollChangeListener != null) {
				onScrollChangeListener.onViewScrollChanged(l, t, oldl, oldt);
			}
		}
	}
	
	public void setLoadingViewVisible() {
		// The cast assumes the first child is a ViewGroup. Removing before adding moves the footer
		// to the end and avoids adding a view that already has a parent.
		ViewGroup childLayout = (ViewGroup) getChildAt(0);
		if (bottomLoadingView == null) {
			bottomLoadingView = new ListFooterView(mContext);
			childLayout.addView(bottomLoadingView);
		} else {
			childLayout.removeView(bottomLoadingView);
			childLayout.addView(bottomLoadingView);
			bottomLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setLoadingViewInvisible() {
		if (null != bottomLoadingView) {
			bottomLoadingView.setVisibility(View.GONE);
			ViewGroup childLayout = (ViewGroup) getChildAt(0);
			childLayout.removeView(bottomLoadingView);
		}
	}

	public void judgeWhetherNeedLoadingView() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on first call so the check runs once per judgeWhetherNeedLoadingView
				// call.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// With a 3x density, 30dp is 90px; a 1000px child gives 910, which exceeds an
				// 900px viewport, so the footer is shown.
				int childViewHeight = getChildAt(0).getMeasuredHeight() - CommonUtils.dip2px(mContext, 30);
				int scrollViewHeight = getHeight();
				Log.d(TAG, "childViewHeight = " + childViewHeight);
				Log.d(TAG, "scrollViewHeight = " + scrollViewHeight);
				if (childViewHeight > scrollViewHeight) {
					setLoadingViewVisible();
					setLoadingUnlocked();
				} else {
					setLoadingViewInvisible();
					setLoadingLocked();
				}
			}
		});
	}

	public interface OnScrollChangeListener {
		/**
		 * Called back a view's scroll changed
		 * 
		 * @param l
		 *            Current horizontal scroll origin.
		 * @param t
		 *            Current vertical scroll origin.
		 * @param oldl
		 *            Previous horizontal scroll origin.
		 * @param oldt
		 *            Previous vertical scroll origin.
		 */
		void onViewScrollChanged(int l, int t, int oldl, int oldt);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
