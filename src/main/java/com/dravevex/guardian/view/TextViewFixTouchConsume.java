/*
 * Pairs a TextView with a LinkMovementMethod subclass. The view's onTouchEvent resets a hit flag,
 * lets the movement method handle the event, and returns the flag. The movement method sets the
 * flag only when the touch lands on a ClickableSpan, so touches elsewhere report unconsumed and
 * travel up to the parent.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans (set LocalLinkMovementMethod) that consumes only the touches
 * hitting a span, so taps elsewhere still reach the list row around it.
 */
public class TextViewFixTouchConsume extends TextView {

    /**
     * Written by LocalLinkMovementMethod during super.onTouchEvent and meaningful only for the
     * current event.
     */
    private boolean mLinkHit;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLinkHit = false;
        // The superclass result is ignored; only a span hit counts as consumed.
        super.onTouchEvent(event);
        return mLinkHit;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * The class has no fields, so one lazily created instance can serve every TextView it is
         * set on.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Moves and other actions go to Touch for scrolling the text, with no link lookup.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }
            // Converts the touch point to layout coordinates by removing the padding and adding
            // the text's own scroll. It then finds the character offset under that point.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // No span at the offset clears any link highlight and returns false, leaving mLinkHit
            // false.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // DOWN highlights the span as a selection, and UP fires its onClick, so a tap clicks
            // once.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof TextViewFixTouchConsume) {
                ((TextViewFixTouchConsume) widget).mLinkHit = true;
            }
            return true;
        }
    }
}
