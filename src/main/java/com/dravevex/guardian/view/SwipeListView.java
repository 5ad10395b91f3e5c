/*
 * Slides a row by scrolling that row's own view horizontally, clamped to 0..mRightViewWidth.
 * onInterceptTouchEvent records the down point and the row under it, and takes over the gesture
 * once it turns horizontal. onTouchEvent then drags the row and on release snaps it fully open or
 * shut. mOpenRow remembers the open row so it can be scrolled back. This happens on a down on
 * another row, a vertical move, a new adapter, or a dataset change.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravevex.guardian.App;

/**
 * ListView whose rows slide left on a horizontal swipe to reveal their right view (e.g. a delete
 * button) of getRightViewWidth(); the adapter lays each row out as its full-width left part plus
 * that right part. One row is open at a time; a touch on another row, a vertical scroll or a data
 * change closes it.
 */
public class SwipeListView extends ListView {

    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mStartScrollX;
    private boolean mSwiping;
    private View mTouchedRow;
    private View mOpenRow;
    /**
     * Kept so setAdapter can unregister the observer from the previous adapter before registering
     * on the new one; otherwise the old adapter would still close rows here.
     */
    private ListAdapter mObservedAdapter;

    private final DataSetObserver mCloseOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeOpenRow();
        }

        @Override
        public void onInvalidated() {
            closeOpenRow();
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80dp is both the right view's width and the furthest a row can scroll.
        mRightViewWidth = App.dip2px(context, 80);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mCloseOnChange);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mCloseOnChange);
        }
        // Row views may be rebound to other items, so any open offset is cleared before the new
        // adapter is set.
        closeOpenRow();
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // Footer rows and touches outside any row give no swipeable row. getChildAt needs
                // the position relative to the first visible one; for example, position 12 with 10
                // first visible gives child 2.
                mTouchedRow = position == INVALID_POSITION || position >= getCount() - getFooterViewsCount()
                        ? null : getChildAt(position - getFirstVisiblePosition());
                if (mOpenRow != null && mOpenRow != mTouchedRow) {
                    closeOpenRow();
                }
                // Starting from the row's current scroll lets a drag on an already open row
                // continue from 80dp instead of jumping to 0.
                mStartScrollX = mTouchedRow == null ? 0 : mTouchedRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    // Returning true sends the rest of the gesture to this list's onTouchEvent and
                    // gives the children a cancel.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reach onTouchEvent without having been intercepted. The
                // ListView's own handling receives a cancel copy so it stops its scrolling or
                // pressed state before the swipe takes over.
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (!mSwiping && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    closeOpenRow();
                }
                if (mSwiping) {
                    // Dragging left increases x. For example, a start scroll of 0, a down at 300
                    // and a finger now at 240 give 60, which is then clamped into 0..80.
                    int x = mStartScrollX + (int) (mDownX - ev.getX());
                    mTouchedRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The snap threshold is half the width: with 80, a scroll of 41 opens fully
                    // and 40 closes.
                    boolean open = mTouchedRow.getScrollX() > mRightViewWidth / 2;
                    mTouchedRow.scrollTo(open ? mRightViewWidth : 0, 0);
                    mOpenRow = open ? mTouchedRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // A horizontal swipe needs a row under the down point, movement past the touch slop, and
        // more than twice the vertical movement.
        return mTouchedRow != null && dx > mTouchSlop && dx > dy * 2;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }
}
