/*
 * Draws 28 labels stacked in equal slices of the view height and maps a touch's y to a slice
 * index. On down or move into a new valid slice, it records the choice, notifies the listener,
 * updates the overlay and redraws with that label highlighted. Up or cancel clears the choice and
 * hides the overlay. The listener and overlay are each optional and set separately.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;

/**
 * Vertical index bar (定位, 热门, A–Z) of the city list: touching or dragging over it reports the
 * letter under the finger and shows it in the overlay TextView until the finger lifts.
 */
public class SideLetterBar extends View {

    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no label is chosen; it never equals a drawn index, so nothing is highlighted.
     */
    private int mChoose = -1;
    private TextView mOverlay;
    private OnLetterChangedListener mListener;

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(App.dip2px(context, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOverlay(TextView overlay) {
        mOverlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets height / 28; for example, a 560px bar gives 20px per slice.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    i == mChoose ? R.color.common_theme_color1 : R.color.common_font_color2));
            // Ascent is negative, so subtracting the average of descent and ascent shifts the
            // baseline until the text sits centred in its slice.
            float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same slice mapping as onDraw: y = 45 on a 560px bar gives 45 / 560 × 28 = 2.25,
        // truncated to index 2 ("A"). Out-of-range indexes are dropped by the bounds check below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of slice fires, so dragging within one label reports it once.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(LETTERS[index]);
                    }
                    if (mOverlay != null) {
                        mOverlay.setText(LETTERS[index]);
                        mOverlay.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mOverlay != null) {
                    mOverlay.setVisibility(GONE);
                }
                invalidate();
                break;
        }
        // Always consumes the event, so the bar keeps receiving the moves and the up of the same
        // gesture.
        return true;
    }
}
