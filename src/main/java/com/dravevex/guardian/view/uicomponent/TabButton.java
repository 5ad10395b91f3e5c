/*
 * Text tab that shows its selected state in two ways: the text colour switches between two colour
 * resources, and a bar in the theme colour is painted along the bottom edge. The constructor sets
 * the first colour and the bar paint, setSelected recolours the text on every change, and onDraw
 * paints the bar only while selected.
 */
package com.dravevex.guardian.view.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;

/**
 * Tab header: its text turns the theme colour and is underlined while selected.
 */
public class TabButton extends TextView {

    private final Paint mLinePaint = new Paint();
    private final int mLineHeight;

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The bar is 2 dp converted to pixels once, and it is painted inside the view's own height
        // rather than below it.
        mLineHeight = App.dip2px(context, 2);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.common_theme_color1));
        updateTextColor();
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call must come first so that updateTextColor and onDraw read the new
        // state through isSelected().
        super.setSelected(selected);
        updateTextColor();
    }

    private void updateTextColor() {
        setTextColor(ContextCompat.getColor(getContext(),
                isSelected() ? R.color.common_theme_color1 : R.color.common_font_color2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Fills the bottom mLineHeight rows across the full width; for example, a 48 px tall
            // tab with a 2 px bar fills rows 46 to 48.
            canvas.drawRect(0, getHeight() - mLineHeight, getWidth(), getHeight(), mLinePaint);
        }
    }
}
