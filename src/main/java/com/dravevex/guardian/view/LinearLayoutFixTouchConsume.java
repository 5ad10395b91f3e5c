package com.dravevex.guardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that never consumes touches itself (companion of TextViewFixTouchConsume): what
 * its children leave passes on to the list row around it.
 */
public class LinearLayoutFixTouchConsume extends LinearLayout {

    public LinearLayoutFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
