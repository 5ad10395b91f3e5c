/*
 * Checks that each filter on the result screen changes the rows that come back. The test opens
 * results for one keyword, then toggles the voucher filter, picks a grade and picks a course type.
 * After each step, waitForRows waits until the piano course and the English course are each
 * present or absent as expected. The popup and choose helpers reach the filter popups through the
 * application shadow's latest popup window.
 */
package com.dravevex.guardian.activities.city.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class SearchResultActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void theFiltersNarrowWhatIsAskedOfTheStandIn() throws Exception {
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"11\",\"city\":\"2\",\"name\":\"无锡\"}"));
        final Activity results = host.start(new Intent(AppHost.app(), SearchResultActivity_.class)
                .putExtra("searchType", 0).putExtra("keyword", "少儿"));
        // Unfiltered, both the piano and the English course are listed.
        waitForRows(results, true, true);

        // 邦学币 only, then all again
        results.findViewById(R.id.ll_sort_container).performClick();
        // The voucher-only option drops the piano course and keeps the English one.
        popup().getContentView().findViewById(R.id.txt_status).performClick();
        waitForRows(results, false, true);
        results.findViewById(R.id.ll_sort_container).performClick();
        // The no-filter option brings both back.
        popup().getContentView().findViewById(R.id.txt_no_status).performClick();
        waitForRows(results, true, true);

        results.findViewById(R.id.img_grade_array).performClick();
        choose(R.id.gv_all_grade_container, 2); // 一年级
        // Grade filter 2 keeps the piano course and drops the English one, and the grade label
        // changes to that grade.
        waitForRows(results, true, false);
        assertTrue(AppHost.texts(results).contains("一年级"));

        results.findViewById(R.id.ll_course_container).performClick();
        choose(R.id.gv_all_course_container, 5); // 英语
        // Adding course type 5 on top of the grade leaves neither course, so the no-data container
        // shows.
        waitForRows(results, false, false);
        assertEquals(View.VISIBLE, results.findViewById(R.id.ll_promote_search_result_list_no_data_container).getVisibility());
    }

    private static void waitForRows(final Activity results, final boolean piano, final boolean english) {
        TestUtil.waitFor(() -> {
            List<String> texts = AppHost.texts(results);
            // Both flags are compared with ==, so absence is waited for just as presence is.
            return texts.contains("少儿钢琴启蒙班") == piano && texts.contains("剑桥少儿英语") == english;
        });
    }

    private static PopupWindow popup() {
        // This is whatever popup was shown last, and it can be null before any popup has shown.
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    /** Taps the item at POSITION of the filter popup's grid once it shows. */
    private static void choose(final int grid, int position) {
        // Waits until the popup is showing, holds the grid, and the grid has more than POSITION
        // children, so getChildAt(position) returns a row.
        TestUtil.waitFor(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(grid) != null
                && ((GridView) popup().getContentView().findViewById(grid)).getChildCount() > position);
        GridView view = (GridView) popup().getContentView().findViewById(grid);
        view.performItemClick(view.getChildAt(position), position, 0);
    }
}
