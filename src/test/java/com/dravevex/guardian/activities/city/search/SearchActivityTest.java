/*
 * Tests the older search screen, opened as a plain activity after a city is saved. The first test
 * starts from a hot word and switches the result screen's category to schools through its popup.
 * The second starts from the search button, opens a course row and then an activity row. Both
 * follow each screen with host.next() or the application shadow, and wait on shown texts because
 * the data arrives after the screen starts.
 */
package com.dravevex.guardian.activities.city.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old promote search (legacy), started as its callers started it. */
@RunWith(GuardianTestRunner.class)
public class SearchActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void aHotKeywordSearchesTheCategoryChosenAndSchoolsOpen() throws Exception {
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"11\",\"city\":\"2\",\"name\":\"无锡\"}"));
        final Activity search = host.start(SearchActivity_.class);
        TestUtil.waitFor(() -> AppHost.texts(search).contains("编程"));
        // The filter bar shows the city name and the all-grades and all-courses labels by default.
        assertTrue(AppHost.texts(search).containsAll(java.util.Arrays.asList("无锡", "全部年级", "全部课程")));

        ListView hot = (ListView) search.findViewById(R.id.lv_search_hot_words);
        // The hot word's row is found by its text rather than by a fixed index, so the test does
        // not depend on the list's order.
        int position = AppHost.texts(hot).indexOf("编程");
        hot.performItemClick(hot.getChildAt(position), position, 0);
        final Activity results = host.next();
        // Results default to courses: a class with the keyword shows, and a class without it does
        // not.
        TestUtil.waitFor(() -> AppHost.texts(results).contains("Scratch周六班"));
        assertFalse(AppHost.texts(results).contains("钢琴启蒙周六上午班"));

        // the same keyword among schools
        results.findViewById(R.id.ll_search_category).performClick();
        ListView categories = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_search_category);
        // host.run(50) lets the popup's list create its rows before getChildAt reads them.
        host.run(50);
        // Index 2 of the category list is the school category, the same one used in the main
        // search test.
        categories.performItemClick(categories.getChildAt(2), 2, 0);
        TestUtil.waitFor(() -> AppHost.texts(results).contains("小橙子编程"));
        List<String> texts = AppHost.texts(results);
        // With the school category, the course rows and the school that does not match the keyword
        // are gone.
        assertFalse(texts.contains("Scratch周六班"));
        assertFalse(texts.contains("启明星艺术"));

        ListView rows = (ListView) results.findViewById(R.id.lv_search_result);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent school = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SchoolDetailActivity_.class.getName(), school.getComponent().getClassName());
        // The first school row opens the school page for school-3.
        assertEquals("school-3", school.getStringExtra("schoolId"));
    }

    @Test
    public void aCourseRowOpensItsClassAndAnActivityRowItsActivity() throws Exception {
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"11\",\"city\":\"2\",\"name\":\"无锡\"}"));
        Activity search = host.start(SearchActivity_.class);
        ((EditText) search.findViewById(R.id.edt_search_input)).setText("编程");
        // Here the search is started by the button, not by the keyboard.
        search.findViewById(R.id.btn_search).performClick();
        final Activity results = host.next();
        TestUtil.waitFor(() -> AppHost.texts(results).contains("Scratch周六班"));
        ListView rows = (ListView) results.findViewById(R.id.lv_search_result);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // A course row opens the class screen, which shows the school, class name, price and
        // weekly time.
        final Activity clazz = host.next();
        TestUtil.waitFor(() -> AppHost.texts(clazz).contains("小橙子少儿编程"));
        String shown = AppHost.texts(clazz).toString();
        // The assertion message is the full text dump, so a failure shows what the screen held.
        assertTrue(shown, shown.contains("Scratch周六班") && shown.contains("2800元") && shown.contains("星期六  15:00-16:30"));

        results.findViewById(R.id.ll_search_category).performClick();
        ListView categories = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_search_category);
        host.run(50);
        // Index 1 of the category list switches the same results to activities.
        categories.performItemClick(categories.getChildAt(1), 1, 0);
        TestUtil.waitFor(() -> AppHost.texts(results).contains("机器人编程挑战营"));
        // The same ListView is reused after the category change, now holding activity rows.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final Activity event = host.next();
        TestUtil.waitFor(() -> AppHost.texts(event).contains("机器人编程挑战营"));
    }
}
