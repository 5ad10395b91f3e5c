/*
 * Stand-in for PullZoomView (com.lzy.widget), which no registry serves: a ScrollView whose header
 * stretches while the user pulls down at the top and springs back on release, with an optional
 * parallax of the zoom view while scrolling. The header and zoom views are the children tagged
 * "header" and "zoom"; without tags the first child of the content is both.
 */
package com.lzy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullZoomView extends ScrollView {

    private boolean mIsZoomEnable = true;
    private boolean mIsParallax = true;
    private float mSensitive = 1.5f;
    private int mZoomTime = 500;
    private OnScrollListener mScrollListener;
    private OnPullZoomListener mPullZoomListener;

    private View mHeaderView;
    private View mZoomView;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mIsZooming;
    private int mHeaderHeight;
    private int mZoomHeight;
    private int mHeaderLayoutHeight;
    private int mZoomLayoutHeight;

    public PullZoomView(Context context) {
        this(context, null);
    }

    public PullZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    /**
     * The XML attributes are not read here, so zoom, parallax, sensitivity and zoom time come only
     * from the setters. The library can also set these from its own layout attributes.
     */
    public PullZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsZoomEnable(boolean isZoomEnable) {
        mIsZoomEnable = isZoomEnable;
    }

    public void setIsParallax(boolean isParallax) {
        mIsParallax = isParallax;
    }

    public void setSensitive(float sensitive) {
        mSensitive = sensitive;
    }

    public void setZoomTime(int zoomTime) {
        mZoomTime = zoomTime;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        mPullZoomListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderView = findViewWithTag("header");
        mZoomView = findViewWithTag("zoom");
        if (mHeaderView == null && getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            mHeaderView = ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
        if (mZoomView == null) {
            mZoomView = mHeaderView;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int headerHeight = mHeaderView == null ? 0 : mHeaderView.getHeight();
        if (mIsParallax && mZoomView != null && t <= headerHeight) {
            mZoomView.setTranslationY(t / 2f);
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(l, t, oldl, oldt);
            if (t <= headerHeight) {
                mScrollListener.onHeaderScroll(t, headerHeight);
            } else {
                mScrollListener.onContentScroll(l, t, oldl, oldt);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsZoomEnable && mHeaderView != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0
                    && ev.getY() - mDownY > mTouchSlop) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIsZoomEnable && mHeaderView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pulled = (int) ((ev.getY() - mDownY) / mSensitive);
                    if (getScrollY() == 0 && (pulled > 0 || mIsZooming)) {
                        if (!mIsZooming) {
                            startZoom();
                        }
                        setZoom(Math.max(pulled, 0));
                        if (mPullZoomListener != null) {
                            mPullZoomListener.onPullZoom(mHeaderHeight, mHeaderHeight + Math.max(pulled, 0));
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsZooming) {
                        springBack();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void startZoom() {
        mIsZooming = true;
        mHeaderHeight = mHeaderView.getHeight();
        mZoomHeight = mZoomView.getHeight();
        mHeaderLayoutHeight = mHeaderView.getLayoutParams().height;
        mZoomLayoutHeight = mZoomView.getLayoutParams().height;
    }

    private void setZoom(int extra) {
        mHeaderView.getLayoutParams().height = mHeaderHeight + extra;
        if (mZoomView != mHeaderView) {
            mZoomView.getLayoutParams().height = mZoomHeight + extra;
        }
        mHeaderView.requestLayout();
    }

    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderView.getHeight() - mHeaderHeight, 0);
        animator.setDuration(mZoomTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHeaderView.getLayoutParams().height = mHeaderLayoutHeight;
                mZoomView.getLayoutParams().height = mZoomLayoutHeight;
                mHeaderView.requestLayout();
                mIsZooming = false;
                if (mPullZoomListener != null) {
                    mPullZoomListener.onZoomFinish();
                }
            }
        });
        animator.start();
    }

    public static abstract class OnScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt) {
        }

        public void onHeaderScroll(int currentY, int maxY) {
        }

        public void onContentScroll(int l, int t, int oldl, int oldt) {
        }
    }

    public static abstract class OnPullZoomListener {
        public void onPullZoom(int originHeight, int currentHeight) {
        }

        public void onZoomFinish() {
        }
    }
}
