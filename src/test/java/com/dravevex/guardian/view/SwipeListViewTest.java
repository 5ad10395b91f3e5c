/*
 * Drives a SwipeListView of five rows with synthetic touches. A left swipe must scroll a row open
 * by the right view's width; taps must then reach either the delete view or the row click. Short
 * swipes elsewhere, data changes and vertical drags must close an open row. The Before method
 * attaches the list to an activity and idles the main looper so rows are laid out before row()
 * reads children. The swipe, tap and touch helpers build each gesture from MotionEvents sharing
 * one down time.
 */
package com.dravevex.guardian.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.GuardianTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The favorites list's rows: a swipe to the left reveals the row's delete view. */
@RunWith(GuardianTestRunner.class)
public class SwipeListViewTest {

    private SwipeListView mList;
    private Rows mRows;
    /**
     * Row clicks and delete-view clicks are logged here in order, so one list shows which of the
     * two a tap reached.
     */
    private final List<String> mClicks = new ArrayList<>();

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new SwipeListView(activity, null);
        mRows = new Rows();
        mList.setAdapter(mRows);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mClicks.add("open " + position);
            }
        });
        activity.setContentView(mList);
        // Idling runs the pending layout so the list has a width and children before any test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSwipeRevealsTheRightViewAndATouchElsewhereClosesIt() {
        int width = mList.getWidth();
        swipe(1, width - 20, width - 120);
        // An open row is scrolled left by exactly the right view's width, which the adapter also
        // uses as the delete view's width.
        assertEquals(mList.getRightViewWidth(), row(1).getScrollX());
        // width - 10 lies inside the revealed delete view, so the tap reaches its click listener
        // and not the item click.
        tap(1, width - 10);
        assertEquals("[delete 1]", mClicks.toString());

        // a short swipe on another row closes the open one and springs back
        swipe(2, width - 20, width - 20 - mList.getRightViewWidth() / 3);
        assertEquals(0, row(1).getScrollX());
        assertEquals(0, row(2).getScrollX());
        // a closed row's right edge opens the row
        tap(2, width - 10);
        assertEquals("[delete 1, open 2]", mClicks.toString());

        swipe(3, width - 20, width - 120);
        // Changing the adapter's data must close an open row once the looper has run the relayout.
        mRows.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, row(3).getScrollX());

        swipe(3, width - 20, width - 120);
        long down = SystemClock.uptimeMillis();
        // A touch at mid-width on row 3 dragged 60 pixels straight down is a vertical move, which
        // must also close the open row.
        int y = row(3).getTop() + 5;
        touch(down, MotionEvent.ACTION_DOWN, width / 2, y);
        touch(down, MotionEvent.ACTION_MOVE, width / 2, y + 60);
        touch(down, MotionEvent.ACTION_UP, width / 2, y + 60);
        assertEquals(0, row(3).getScrollX());
    }

    private View row(int position) {
        // Children are indexed from the first visible position, so the list position is shifted
        // before getChildAt; a row that is not on screen gives null.
        return mList.getChildAt(position - mList.getFirstVisiblePosition());
    }

    private void swipe(int position, int fromX, int toX) {
        long down = SystemClock.uptimeMillis();
        int y = row(position).getTop() + row(position).getHeight() / 2;
        touch(down, MotionEvent.ACTION_DOWN, fromX, y);
        // Moves in 10-pixel steps so the list sees a gradual drag, then a last move lands exactly
        // on toX.
        for (int x = fromX; x > toX; x -= 10) {
            touch(down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(down, MotionEvent.ACTION_MOVE, toX, y);
        touch(down, MotionEvent.ACTION_UP, toX, y);
    }

    private void tap(int position, int x) {
        long down = SystemClock.uptimeMillis();
        int y = row(position).getTop() + row(position).getHeight() / 2;
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        // Idling the looper for 500 ms lets clicks queued on the main thread, including delayed
        // ones, run before mClicks is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void touch(long downTime, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mList.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Rows laid out as the favorites adapter does: the full-width left part, then the delete view. */
    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                final LinearLayout row = new LinearLayout(parent.getContext());
                row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                TextView right = new TextView(parent.getContext());
                right.setText("删除");
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is reset to the current position on every bind, so a recycled
                        // row reports the position it shows now, not the one it was created for.
                        mClicks.add("delete " + row.getTag());
                    }
                });
                // The first child takes the full row width, so this view starts past the right
                // edge; its width matches the list's right view width, the distance a swipe
                // reveals.
                row.addView(right, new LinearLayout.LayoutParams(mList.getRightViewWidth(), 60));
                convertView = row;
            }
            convertView.setTag(position);
            ((TextView) ((ViewGroup) convertView).getChildAt(0)).setText("收藏 " + position);
            return convertView;
        }
    }
}
