package com.dravevex.guardian.view.imgView.polites;

/**
 * Listener for FlingAnimation events.
 */
public interface FlingAnimationListener {
    // Called when the fling has finished
    public void onComplete();

    // Called on each fling step with the movement for that step
    public void onMove(float moveX, float moveY);
}
