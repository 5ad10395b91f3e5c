/*
 * Advances an animation one step on a GestureImageView; true means still running.
 */
package com.dravevex.guardian.view.imgView.polites;

/**
 * Interface to animations.
 *
 */
public interface Animation {
    boolean update(GestureImageView view, long timeSinceStart);
}
