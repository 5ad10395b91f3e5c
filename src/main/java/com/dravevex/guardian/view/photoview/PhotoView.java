package com.dravevex.guardian.view.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravevex.guardian.view.imgView.polites.GestureImageView;

/**
 * Pinch-zoom ImageView of the chat image preview; the same view as GestureImageView.
 */
public class PhotoView extends GestureImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
