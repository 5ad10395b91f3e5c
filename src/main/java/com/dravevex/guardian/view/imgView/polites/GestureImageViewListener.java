package com.dravevex.guardian.view.imgView.polites;

/**
 * Callbacks reporting touch, scale and position changes of a GestureImageView.
 */
public interface GestureImageViewListener {
    // Invoked whenever the touch position changes.
    public void onTouch(float x, float y);

    // Invoked whenever the image scales.
    public void onScale(float scale);

    // Invoked whenever the view is moved/flung
    public void onPosition(float x, float y);
}
