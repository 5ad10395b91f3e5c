package com.dravevex.guardian.view.imgView.polites;

/**
 * Listener for zoom animation events
 *
 */
public interface ZoomAnimationListener {
    // The current zoom
    public void onZoom(float scale, float x, float y);

    // Completed the animation
    public void onComplete();
}
