/*
 * All image placement lives in one Matrix. fitImage resets it to the fitted scale, zoomTo and
 * moveBy post-multiply scale and translation, and applyMatrix corrects the translation and pushes
 * the matrix to the view. Touches go to the ScaleGestureDetector first, and to the GestureDetector
 * only while no pinch is running. A fling runs as a per-frame Runnable that applies
 * FlingAnimation's moves until the animation reports done; a new touch down stops it.
 */
package com.dravevex.guardian.view.imgView.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView: the image starts fitted and centred; pinch or double tap zooms (up to 4×
 * the fitted size), a drag pans, a fling glides (FlingAnimation), a single tap is a click. It
 * reports horizontal scrollability, so a ViewPager around it turns pages only at the image's
 * edges.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * Maps drawable pixels to view pixels. mScale tracks its scale factor so zoomTo can compute
     * the relative step.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * The scale at which the whole image fits the view. It is the lower bound for zoom and the
     * base that MAX_ZOOM multiplies.
     */
    private float mFitScale = 1f;
    private float mScale = 1f;
    private Animation mAnimation;
    /**
     * The time of the previous frame, so each update receives the elapsed milliseconds.
     */
    private long mLastFrameTime;

    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            // Clearing mAnimation, on a touch down or a new image, stops a running fling at its
            // next frame.
            if (mAnimation == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // The animation reports whether it wants another frame; if so, the step is reposted
            // with postOnAnimation.
            if (mAnimation.update(GestureImageView.this, now - mLastFrameTime)) {
                mLastFrameTime = now;
                postOnAnimation(this);
            } else {
                mAnimation = null;
            }
        }
    };

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the ImageView draw through setImageMatrix; other scale types would ignore
        // mMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous pinch event, so multiplying
                // accumulates the zoom.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mAnimation = null;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the image with the finger.
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startFling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: zoomed in returns to fit, and at fit it goes to 2× fit
                // about the tapped point.
                zoomTo(mScale > mFitScale ? mFitScale : mFitScale * 2, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the width is 0, and drawables such as colours report -1 intrinsic size.
        // Fitting then waits for onSizeChanged or the next image.
        if (getWidth() == 0 || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mAnimation = null;
        // The smaller ratio makes both sides fit: a 1000×500 image in a 500×500 view gives
        // min(0.5, 1.0) = 0.5.
        mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mScale = mFitScale;
        // setScale discards earlier pans and zooms; applyMatrix then centres the result.
        mMatrix.setScale(mScale, mScale);
        applyMatrix();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamped between fit and 4× fit; for example, a fit of 0.5 caps at 2.0. Scaling by the
        // ratio about the focus keeps the point under the fingers still.
        float target = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_ZOOM));
        mMatrix.postScale(target / mScale, target / mScale, focusX, focusY);
        mScale = target;
        applyMatrix();
    }

    private void moveBy(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private void startFling(float velocityX, float velocityY) {
        FlingAnimation fling = new FlingAnimation();
        fling.setVelocityX(velocityX);
        fling.setVelocityY(velocityY);
        fling.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float moveX, float moveY) {
                moveBy(moveX, moveY);
            }

            @Override
            public void onComplete() {
            }
        });
        mAnimation = fling;
        mLastFrameTime = SystemClock.uptimeMillis();
        postOnAnimation(mAnimationStep);
    }

    /** Keeps the image covering the view where it is larger, centred where it is smaller. */
    private void applyMatrix() {
        if (mapImageRect()) {
            float dx = offset(mRect.left, mRect.right, getWidth());
            float dy = offset(mRect.top, mRect.bottom, getHeight());
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the shift for one axis. An image no larger than the view is centred: 0..300 in 500
     * gives (500 − 300) / 2 − 0 = 100. A larger image has its gaps removed: a left edge at 20
     * gives −20, and a right edge at 480 in 500 gives +20.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private boolean mapImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect yields the image's bounds in view coordinates under the current matrix.
        mMatrix.mapRect(mRect);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!mapImageRect()) {
            return false;
        }
        // The 0.5px tolerance absorbs float rounding, so an image resting at its edge does not
        // report scrollable. Leftward scrolling is possible while the left edge is off-screen, and
        // rightward while the right edge is past the width.
        return direction < 0 ? mRect.left < -0.5f : mRect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger means a pinch, so the parent, such as a ViewPager, is asked not to take
        // the gesture as a swipe.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so both detectors see the whole gesture.
        return true;
    }
}
