/*
 * Wraps one Animation that is loaded from a resource at construction. The setters change that same
 * instance and return this, so calls can be chained, and startAnimation plays it on the given
 * view.
 */
package com.dravevex.guardian.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Plays an animation resource on a view, set up in a chain:
 * new AnimationUtils(ctx, R.anim.x).setInterpolator(i).setFillAfter(true).startAnimation(view).
 */
public class AnimationUtils {

    private final Animation mAnimation;

    public AnimationUtils(Context context, int animResId) {
        // The platform helper is written with its full name because this class has the same simple
        // name.
        mAnimation = android.view.animation.AnimationUtils.loadAnimation(context, animResId);
    }

    public AnimationUtils setInterpolator(Interpolator interpolator) {
        mAnimation.setInterpolator(interpolator);
        return this;
    }

    public AnimationUtils setFillAfter(boolean fillAfter) {
        // true keeps the view in the animation's final state after the animation ends.
        mAnimation.setFillAfter(fillAfter);
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(mAnimation);
    }
}
