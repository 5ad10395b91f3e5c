/*
 * The inner ListView fills the frame and the refresh icon floats above it at a fixed margin.
 * onInterceptTouchEvent takes over a downward drag that starts at the top; onTouchEvent then
 * slides the list and icon together and, on release past mRefreshDistance, calls startRefresh()
 * and the listener. The caller must call stopRefresh() when its data arrives. Load-more runs from
 * onScrollStateChanged: it adds the footer and calls the listener, and endLoadMore() removes the
 * footer. mRefreshing and mLoadingMore keep the two from overlapping.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;

/**
 * Moments-style list: a banner header (img_circle_header_bg, img_circle_school_logo,
 * txt_school_name) over an inner ListView. Pulling down at the top shows a spinning icon and
 * calls OnRefreshListener; in load-more mode, stopping at the end of the list calls
 * OnLoadMoreListener until endLoadMore(true) or the next refresh.
 */
public class FriendRefreshView extends FrameLayout implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final ListView mListView;
    private final RelativeLayout mHeaderView;
    private final ImageView mRefreshIcon;
    private final ListFooterView mFooterView;
    private final int mTouchSlop;
    private final int mIconSize;
    /**
     * Pull, in pixels after halving the finger travel, needed to trigger a refresh when released.
     */
    private final int mRefreshDistance;

    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Only ever set to true, by setLoadMoreMode(); there is no way back.
     */
    private boolean mLoadMoreMode;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private boolean mRefreshing;
    /**
     * True only for the gesture this view intercepted; it routes onTouchEvent to the pull
     * handling.
     */
    private boolean mPulling;
    private float mDownY;
    /**
     * Last clamped pull of the current gesture, read on release and reset to 0 afterwards.
     */
    private float mPull;

    public FriendRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIconSize = App.dip2px(context, 30);
        mRefreshDistance = App.dip2px(context, 80);

        mListView = new ListView(context);
        mListView.setOnScrollListener(this);
        mHeaderView = createHeaderView(context);
        // Added in the constructor, so it is in place before any setAdapter call; it is not
        // selectable and counts as position 0.
        mListView.addHeaderView(mHeaderView, null, false);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRefreshIcon = new ImageView(context);
        mRefreshIcon.setImageResource(R.mipmap.loading_circle);
        LayoutParams iconParams = new LayoutParams(mIconSize, mIconSize);
        iconParams.leftMargin = App.dip2px(context, 20);
        iconParams.topMargin = App.dip2px(context, 40);
        // Hidden until a pull starts or startRefresh() is called.
        mRefreshIcon.setVisibility(GONE);
        addView(mRefreshIcon, iconParams);

        // Made once and reused; it is only attached to the list while a load-more is running.
        mFooterView = new ListFooterView(context);
    }

    private RelativeLayout createHeaderView(Context context) {
        RelativeLayout header = new RelativeLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        ImageView banner = new ImageView(context);
        banner.setId(R.id.img_circle_header_bg);
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, App.dip2px(context, 240));
        bannerParams.bottomMargin = App.dip2px(context, 30);
        header.addView(banner, bannerParams);

        ImageView logo = new ImageView(context);
        logo.setId(R.id.img_circle_school_logo);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logo.setBackgroundColor(Color.WHITE);
        int padding = App.dip2px(context, 2);
        logo.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(App.dip2px(context, 64),
                App.dip2px(context, 64));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoParams.rightMargin = App.dip2px(context, 16);
        header.addView(logo, logoParams);

        TextView name = new TextView(context);
        name.setId(R.id.txt_school_name);
        name.setTextColor(Color.WHITE);
        name.setTextSize(17);
        name.setShadowLayer(2, 1, 1, Color.BLACK);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.LEFT_OF, R.id.img_circle_school_logo);
        nameParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_circle_header_bg);
        nameParams.rightMargin = App.dip2px(context, 12);
        nameParams.bottomMargin = App.dip2px(context, 8);
        header.addView(name, nameParams);
        return header;
    }

    public ListView getInnerListView() {
        return mListView;
    }

    public RelativeLayout getHeaderView() {
        return mHeaderView;
    }

    public void setInnerListViewDivider(Drawable divider) {
        mListView.setDivider(divider);
    }

    public void setInnerListViewDividerHeight(int height) {
        mListView.setDividerHeight(height);
    }

    public void setInnerListViewHeaderDividersEnable(boolean enabled) {
        mListView.setHeaderDividersEnabled(enabled);
    }

    public void setLoadMoreMode() {
        mLoadMoreMode = true;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void startRefresh() {
        mRefreshing = true;
        // A new refresh lifts the stop set by endLoadMore(true).
        mNoMore = false;
        mRefreshIcon.setVisibility(VISIBLE);
        // Clears the offset left by a pull, so the icon spins at its resting margin.
        mRefreshIcon.setTranslationY(0);
        // Starting twice keeps the running rotation; stopRefresh() clears it, so the next start
        // creates a new one.
        if (mRefreshIcon.getAnimation() == null) {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            mRefreshIcon.startAnimation(rotate);
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mRefreshIcon.clearAnimation();
        mRefreshIcon.setVisibility(GONE);
    }

    /**
     * Ends a load-more; with end true no further load-more starts until the next refresh.
     */
    public void endLoadMore(boolean end) {
        mLoadingMore = false;
        mNoMore = end;
        // Removes the footer attached by onScrollStateChanged; if the listener calls this at once
        // from onLoadMore(), the footer is already attached.
        mListView.removeFooterView(mFooterView);
    }

    private boolean isAtTop() {
        // Position 0 is the banner header, so at the top means the header is first and not
        // scrolled above the frame.
        return mListView.getFirstVisiblePosition() == 0
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only when no refresh is running, the finger has moved down more
                // than the touch slop, and the list is at its top.
                if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isAtTop()) {
                    mPulling = true;
                    // Resetting the start point makes the pull begin at 0 rather than jumping by
                    // the slop.
                    mDownY = ev.getY();
                    mRefreshIcon.setVisibility(VISIBLE);
                    // Returning true takes the gesture from the list; its later events go to
                    // onTouchEvent.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, kept between 0 and 1.5 refresh distances: if
                // mRefreshDistance is 160 px, a 400 px drag gives 200, and one of 600 px stops at
                // 240.
                mPull = Math.max(0, Math.min((ev.getY() - mDownY) / 2, mRefreshDistance * 1.5f));
                mListView.setTranslationY(mPull);
                // At zero pull the icon sits one refresh distance above its margin; it reaches the
                // margin just as the pull reaches the threshold.
                mRefreshIcon.setTranslationY(mPull - mRefreshDistance);
                // Three degrees per pixel of pull, so the icon turns as it is dragged.
                mRefreshIcon.setRotation(mPull * 3);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mListView.setTranslationY(0);
                mRefreshIcon.setRotation(0);
                // Decided by the last MOVE's value; with the 160 px threshold a 200 px pull
                // refreshes, and a 100 px pull just hides the icon.
                if (mPull >= mRefreshDistance) {
                    startRefresh();
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else {
                    mRefreshIcon.setVisibility(GONE);
                }
                mPull = 0;
                break;
        }
        // While pulling, every event is consumed so the list gets none of it.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs load-more mode, a listener, no load or refresh running, no endLoadMore(true) since
        // the last refresh, at least one row besides the header (getCount() includes it), and the
        // last position visible once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && mLoadMoreMode && !mLoadingMore && !mNoMore && !mRefreshing
                && mOnLoadMoreListener != null
                && mListView.getCount() > mListView.getHeaderViewsCount()
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
            mLoadingMore = true;
            // The footer goes on before the listener runs, and mLoadingMore blocks a second
            // trigger until endLoadMore().
            mListView.addFooterView(mFooterView, null, false);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
