package com.dravevex.guardian.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevex.guardian.GuardianTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The impression tags of a school review (SelectImpressActivity): rows that wrap. */
@RunWith(GuardianTestRunner.class)
public class XCFlowLayoutTest {

    @Test
    public void childrenWrapIntoRowsWhenTheWidthRunsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XCFlowLayout flow = new XCFlowLayout(activity, null);
        flow.setPadding(10, 10, 10, 10);
        // 100 wide with 5 on each side: three to a row in 340 (360 less the padding)
        int[] widths = {100, 100, 100, 100, 100, 220, 100};
        for (int width : widths) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, 40);
            lp.setMargins(5, 5, 5, 5);
            flow.addView(new TextView(activity), lp);
        }
        flow.getChildAt(4).setVisibility(View.GONE);
        flow.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 360, flow.getMeasuredHeight());

        assertPlaced(flow.getChildAt(0), 15, 15);
        assertPlaced(flow.getChildAt(1), 125, 15);
        assertPlaced(flow.getChildAt(2), 235, 15);
        assertPlaced(flow.getChildAt(3), 15, 65);
        // 230 with its margins just fills the second row
        assertPlaced(flow.getChildAt(5), 125, 65);
        assertPlaced(flow.getChildAt(6), 15, 115);
        assertEquals(3 * 50 + 20, flow.getLayoutHeight());
        assertEquals(170, flow.getMeasuredHeight());

        // wrapping its content, the layout is as wide as its widest row
        flow.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(340 + 20, flow.getMeasuredWidth());
    }

    private static void assertPlaced(View child, int left, int top) {
        assertEquals(left, child.getLeft());
        assertEquals(top, child.getTop());
    }
}
