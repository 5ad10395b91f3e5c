/*
 * Drags a finger down a SideLetterBar laid out 560 high, so each of its 28 cells is 20 pixels
 * tall. It records which letters the listener receives and what the overlay shows. The touch
 * helper sends every event with the same down time through dispatchTouchEvent, so the events form
 * one gesture.
 */
package com.dravevex.guardian.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravevex.guardian.GuardianTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The city picker's index bar: 28 equal cells, 定位, 热门 and A to Z from the top. */
@RunWith(GuardianTestRunner.class)
public class SideLetterBarTest {

    @Test
    public void aDragReportsEachLetterItCrossesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideLetterBar bar = new SideLetterBar(activity, null);
        TextView overlay = new TextView(activity);
        overlay.setVisibility(View.GONE);
        final List<String> letters = new ArrayList<>();
        bar.setOverlay(overlay);
        bar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                letters.add(letter);
            }
        });
        // 560 / 28 = 20, so y 10 and 15 fall in cell 0, y 30 in cell 1 and y 45 in cell 2, the
        // letter A.
        bar.layout(0, 0, 40, 560);

        long down = SystemClock.uptimeMillis();
        touch(bar, down, MotionEvent.ACTION_DOWN, 10);
        // A move that stays in the same cell reports nothing, which keeps each letter to one
        // report.
        touch(bar, down, MotionEvent.ACTION_MOVE, 15);
        touch(bar, down, MotionEvent.ACTION_MOVE, 30);
        touch(bar, down, MotionEvent.ACTION_MOVE, 45);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("A", overlay.getText().toString());
        // y 559 lies in the last cell, Z; y 600 is below the bar and adds no letter.
        touch(bar, down, MotionEvent.ACTION_MOVE, 559);
        touch(bar, down, MotionEvent.ACTION_MOVE, 600);
        assertEquals("[定位, 热门, A, Z]", letters.toString());
        // Lifting the finger hides the overlay again.
        touch(bar, down, MotionEvent.ACTION_UP, 600);
        assertEquals(View.GONE, overlay.getVisibility());

        // a new touch on the letter last reported reports it again
        touch(bar, down, MotionEvent.ACTION_DOWN, 555);
        assertEquals("[定位, 热门, A, Z, Z]", letters.toString());
    }

    private static void touch(View bar, long downTime, int action, int y) {
        // x 20 stays inside the 40-wide bar; only y picks the cell.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 20, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }
}
