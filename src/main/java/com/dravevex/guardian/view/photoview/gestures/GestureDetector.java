/*
 * Takes MotionEvents, reports whether scaling is under way, and forwards recognised gestures to a
 * set listener.
 */
package com.dravevex.guardian.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
