/*
 * Stand-in for TagFlowLayout of the flowlayout library (com.zhy.view.flowlayout), which no registry
 * serves: a FlowLayout whose children are the tag views its TagAdapter builds. The app sets no
 * selection listener on it, so tags are shown only.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
