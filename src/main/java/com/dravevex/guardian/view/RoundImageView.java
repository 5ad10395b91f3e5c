/*
 * Clips the drawn image to an outline by erasing everything outside it. onSizeChanged rebuilds the
 * path from addOutline and inverts its fill. onDraw then paints that path with a CLEAR paint on an
 * offscreen layer.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (avatars); subclasses give another outline.
 */
public class RoundImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    protected void addOutline(Path path, int width, int height) {
        // A circle whose diameter is the shorter side, centred in the view; for example, a 100×60
        // view gives radius 30 at (50, 30).
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaskPath.reset();
        addOutline(mMaskPath, w, h);
        // INVERSE_WINDING makes the path cover everything outside the outline, so only the outside
        // is cleared.
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer makes CLEAR erase only the image, not the parent's pixels behind it;
        // restoreToCount composites the layer back.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.restoreToCount(saved);
    }
}
