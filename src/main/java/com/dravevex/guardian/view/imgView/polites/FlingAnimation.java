package com.dravevex.guardian.view.imgView.polites;

/**
 * Fling animation.
 */
public class FlingAnimation implements Animation {
    // Current speed
    private float velocityX;
    private float velocityY;

    // Animation params
    private float factor = 0.95f;
    private float threshold = 10f;

    private FlingAnimationListener listener;

    /**
     * Each step moves by velocity times elapsed seconds, then decays velocity. For example, 1000
     * px/s over 16 ms moves 16 px and leaves 950.
     */
    public boolean update(GestureImageView view, long timeSinceStart) {
        // Get elapsed time, convert to a factor of seconds
        float elapsed = timeSinceStart / 1000f;

        // Movement for this iteration
        float moveX = velocityX * elapsed;
        float moveY = velocityY * elapsed;

        // Scale down movement
        velocityX *= factor;
        velocityY *= factor;

        // If still moving
        boolean stillMoving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

        // Notify listener
        if (listener != null) {
            // onMove fires on the final step too, and onComplete follows it.
            listener.onMove(moveX, moveY);
            if (!stillMoving) {
                listener.onComplete();
            }
        }

        return stillMoving;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Values below 1 make velocity shrink. At 1 or above it never decays.
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
