package com.dravevex.guardian.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height grid of the share dialog.
 */
public class MyGridView extends CustomGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
