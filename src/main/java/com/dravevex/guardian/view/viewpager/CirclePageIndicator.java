/*
 * Draws a row of grey dots, one per page of the bound ViewPager, with a darker dot marking the
 * current page. The indicator registers itself as the pager's page-change listener and forwards
 * each event to an optional outer listener; the scroll and select callbacks update the page fields
 * and redraw. setViewPager must come before setCurrentItem, which dereferences the pager.
 */
package com.dravevex.guardian.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dravevex.guardian.App;

/**
 * Row of dots, one per page of the bound ViewPager, the current one filled. With snap the filled
 * dot jumps on page change; otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * mSnapPage changes only on selection or setCurrentItem, while mCurrentPage plus mPageOffset
     * follow the scroll continuously.
     */
    private int mSnapPage;
    private float mPageOffset;
    private boolean mSnap;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = App.dip2px(context, 3);
        mPaintPage.setColor(0xffcccccc);
        mPaintFill.setColor(0xff888888);
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener already on the pager, so other code that wants page events
        // must register through setOnPageChangeListener here.
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mSnapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Dot centres sit 4 radii apart, so count dots span (4·count − 2) radii; for example, 3
        // dots at radius 6 px give 60 px plus padding plus 1 px of rounding slack, and zero pages
        // give only the padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, count * 4 - 2) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float step = mRadius * 4;
        // Centres the row horizontally: with a width of 100, 3 dots and a step of 24, the first
        // centre is at (100 − 48) / 2 = 26.
        float left = (getWidth() - (count - 1) * step) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
        }
        // In snap mode the filled dot sits on a whole page; otherwise a fractional position such
        // as page 1 with offset 0.5 draws it halfway between dots 1 and 2.
        float position = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
        canvas.drawCircle(left + position * step, cy, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSnapPage = position;
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
