/*
 * Rounded-corner image view that adds nothing to RoundImageViewWithBorderRadius; its one
 * constructor passes the layout's context and attributes straight up.
 */
package com.dravevex.guardian.view.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravevex.guardian.view.RoundImageViewWithBorderRadius;

/**
 * Rounded-corner ImageView (logos); the same as RoundImageViewWithBorderRadius.
 */
public class RoundedImageView extends RoundImageViewWithBorderRadius {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
