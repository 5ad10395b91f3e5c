/*
 * Reuses RoundImageView's masking and only swaps the outline for a rectangle the size of the view
 * with 6dp corner radii.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravevex.guardian.App;

/**
 * ImageView with rounded corners (6dp).
 */
public class RoundImageViewWithBorderRadius extends RoundImageView {

    private final float mRadius;

    public RoundImageViewWithBorderRadius(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, before the first onSizeChanged, so addOutline already sees the
        // radius.
        mRadius = App.dip2px(context, 6);
    }

    @Override
    protected void addOutline(Path path, int width, int height) {
        path.addRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, Path.Direction.CW);
    }
}
