/*
 * The Builder fills the private fields and hands back the view; show() adds it over the activity's
 * decor view and hide() removes it. setTargetView must be called before show(), because the
 * seen-flag key reads the target's id. Layout and drawing both read the target's window position
 * again, so the hole and the guide follow the target where it was laid out at that pass. The
 * overlay is clickable and covers the whole window, so taps don't reach the screen beneath.
 */
package com.dravevex.guardian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravevex.guardian.App;

/**
 * Newbie-guide overlay: dims the screen except a hole (circle or rectangle) around the target
 * view and shows a custom view above (TOP) or below (BOTTOM) it, centred and shifted by the
 * offset. showOnce() records in preferences that this target's guide was seen; show() then does
 * nothing.
 */
public class GuideView extends FrameLayout {

    private static final String PREFS = "guide_view";

    public enum Direction {
        TOP, BOTTOM
    }

    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    private final Activity mActivity;
    private View mTargetView;
    private View mCustomGuideView;
    private Direction mDirection = Direction.BOTTOM;
    private MyShape mShape = MyShape.CIRCULAR;
    private int mOffsetX;
    private int mOffsetY;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mBgPath = new Path();
    private final RectF mTargetRect = new RectF();

    private GuideView(Activity activity) {
        super(activity);
        mActivity = activity;
        // FrameLayout skips onDraw by default; without this the dimming and the hole would not be
        // drawn.
        setWillNotDraw(false);
        // Takes every tap, so the dimmed views beneath cannot be touched while the guide shows.
        setClickable(true);
        // Default dimming is black at about 80% alpha; setBgColor replaces it.
        mBgPaint.setColor(0xcc000000);
        // With even-odd filling, the area where the hole overlaps the full-screen rectangle is
        // covered twice and stays unfilled, which cuts the hole.
        mBgPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void show() {
        // Skips a guide already marked seen, and one already on screen, which would otherwise be
        // added twice.
        if (hasShown() || getParent() != null) {
            return;
        }
        // The guide view is attached only while it has no parent, so calling show() again after
        // hide() reuses it.
        if (mCustomGuideView != null && mCustomGuideView.getParent() == null) {
            addView(mCustomGuideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void showOnce() {
        // Only records the flag, asynchronously through apply(); the guide is neither shown nor
        // hidden here.
        mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key(), true).apply();
    }

    public boolean hasShown() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(), false);
    }

    private String key() {
        // Activity class plus target id; targets without an id all get the id -1 and share one
        // flag.
        return mActivity.getClass().getName() + "#" + mTargetView.getId();
    }

    private void updateTargetRect() {
        int[] target = new int[2];
        int[] self = new int[2];
        mTargetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting the overlay's own window position gives coordinates inside the overlay, as
        // layout and drawing need.
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        mTargetRect.set(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mCustomGuideView == null) {
            return;
        }
        updateTargetRect();
        int width = mCustomGuideView.getMeasuredWidth();
        int height = mCustomGuideView.getMeasuredHeight();
        // Centred on the target, shifted by the x offset, then kept on screen: with the target's
        // centre at 300 and a guide 200 wide, x is 200; with the centre at 50, x is -50 and is
        // clamped to 0.
        int x = (int) (mTargetRect.centerX() - width / 2f) + mOffsetX;
        x = Math.max(0, Math.min(x, getWidth() - width));
        // TOP puts the guide's bottom edge on the target's top, BOTTOM its top edge on the
        // target's bottom; the y offset is added in both cases and y is not clamped.
        int y = mDirection == Direction.TOP ? (int) mTargetRect.top - height + mOffsetY
                : (int) mTargetRect.bottom + mOffsetY;
        mCustomGuideView.layout(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateTargetRect();
        mBgPath.reset();
        mBgPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mShape == MyShape.CIRCULAR) {
            // Half the larger side plus a 6 dp margin, so a 40 by 100 target gets a 50 px radius
            // plus 6 dp.
            float radius = Math.max(mTargetRect.width(), mTargetRect.height()) / 2 + App.dip2px(getContext(), 6);
            mBgPath.addCircle(mTargetRect.centerX(), mTargetRect.centerY(), radius, Path.Direction.CW);
        } else {
            // The rectangular hole matches the target's bounds, with no margin.
            mBgPath.addRect(mTargetRect, Path.Direction.CW);
        }
        canvas.drawPath(mBgPath, mBgPaint);
    }

    public static class Builder {

        private final GuideView mGuideView;

        private Builder(Activity activity) {
            mGuideView = new GuideView(activity);
        }

        public static Builder newInstance(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View target) {
            mGuideView.mTargetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            mGuideView.mCustomGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            mGuideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuideView.mShape = shape;
            return this;
        }

        public Builder setOffset(int x, int y) {
            mGuideView.mOffsetX = x;
            mGuideView.mOffsetY = y;
            return this;
        }

        public Builder setBgColor(int color) {
            mGuideView.mBgPaint.setColor(color);
            return this;
        }

        public GuideView build() {
            return mGuideView;
        }
    }
}
