package com.dravevex.guardian.view.imgView.polites;

/**
 * Listener for move animation events.
 *
 */
public interface MoveAnimationListener {
    /**
     * Called with x and y for each step of a move animation.
     */
    public void onMove(float x, float y);
}
