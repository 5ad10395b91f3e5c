/*
 * Tests the main search screen: its suggested words per city, the keyword history, and the
 * category popup. Each test starts the search from home or directly, types a keyword with the type
 * helper, and then follows the result screen and the detail screen a row opens. Started screens
 * are either stepped into with host.next() or only peeked at through the application shadow's next
 * started intent. The history test checks what UserInfoUtils saved as well as what the screen
 * lists.
 */
package com.dravevex.guardian.activities.city.search;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class MainSearchActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Test
    public void aKeywordSearchedFromHomeListsTheMatchingCoursesThatOpen() {
        Activity main = host.start(MainActivity_.class);
        main.findViewById(R.id.ll_promote_ab_search).performClick();
        final Activity search = host.next();
        // The suggested words load after start, so the test waits for one of them before checking
        // the others.
        TestUtil.waitFor(() -> AppHost.texts(search).contains("英语"));
        assertTrue(AppHost.texts(search).containsAll(Arrays.asList("钢琴", "编程")));
        // Suggestions depend on the chosen city, so a word that belongs to another city must not
        // appear.
        assertFalse("南京's word is not offered in 无锡", AppHost.texts(search).contains("书法"));

        type(search, "英语");
        final Activity results = host.next();
        TestUtil.waitFor(() -> AppHost.texts(results).contains("剑桥少儿英语"));
        // The result screen lists only courses that match the keyword.
        assertFalse(AppHost.texts(results).contains("少儿钢琴启蒙班"));

        ListView rows = (ListView) results.findViewById(R.id.lv_result);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The start is only peeked at here, not stepped into, and a course row opens the product
        // page with a productId extra.
        Intent detail = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("productId").startsWith("product-"));
    }

    @Test
    public void theHistoryKeepsEachKeywordOnceNewestFirstAndIgnoresEmptyOnes() throws Exception {
        // A city is saved before the screen starts.
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"11\",\"city\":\"2\",\"name\":\"无锡\"}"));
        final Activity search = host.start(MainSearchActivity_.class);
        // The keywords are searched in turn. The third one is the first with spaces around it,
        // which should count as a repeat of it, and each search opens the result screen.
        for (String keyword : new String[]{"钢琴", "英语", " 钢琴 "}) {
            type(search, keyword);
            assertEquals(SearchResultActivity_.class.getName(),
                    shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        }
        // A keyword of only spaces starts nothing and is not recorded.
        type(search, "   ");
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // The history is newest first with no duplicates: after searching piano, then English,
        // then piano again, piano moves to the front, giving [钢琴, 英语].
        assertEquals(Arrays.asList("钢琴", "英语"), UserInfoUtils.getSpUserSearchHistoryRecord());

        // clearing the result screen's box returns to a search screen showing the history
        type(search, "编程");
        Activity results = host.next();
        ((EditText) results.findViewById(R.id.edt_search_input)).setText("");
        assertTrue(results.isFinishing());
        // The finished screen's result goes back to search, which then redraws its history.
        AppHost.returnResult(search, results);
        host.run(100);
        // The new keyword joins the front: [编程, 钢琴, 英语].
        assertEquals(Arrays.asList("编程", "钢琴", "英语"), AppHost.texts(search.findViewById(R.id.list_history)));
        // The search box is empty again on return.
        assertEquals("", ((EditText) search.findViewById(R.id.edt_search_input)).getText().toString());
    }

    @Test
    public void theCategoryChosenInThePopupIsOfferedAndSearched() throws Exception {
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"11\",\"city\":\"2\",\"name\":\"无锡\"}"));
        final Activity search = host.start(MainSearchActivity_.class);
        search.findViewById(R.id.ll_search_category_spread).performClick();
        ListView categories = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_search_category);
        // host.run(50) gives the popup's list time to create its rows, which getChildAt needs.
        host.run(50);
        categories.performItemClick(categories.getChildAt(2), 2, 0); // 学校
        // Choosing a category reloads the suggestions, so the test waits for a school name to
        // appear.
        TestUtil.waitFor(() -> AppHost.texts(search).contains("启明星"));
        assertEquals("学校", ((TextView) search.findViewById(R.id.txt_search_category)).getText().toString());

        type(search, "编程");
        final Activity results = host.next();
        TestUtil.waitFor(() -> AppHost.texts(results).contains("小橙子编程"));
        // With the school category, courses with the keyword are left out of the results.
        assertFalse(AppHost.texts(results).contains("Scratch编程入门"));
        ListView rows = (ListView) results.findViewById(R.id.lv_result);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent school = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SchoolDetailActivity_.class.getName(), school.getComponent().getClassName());
        // A school row opens the school page with the school's id as the schoolId extra.
        assertEquals("school-3", school.getStringExtra("schoolId"));
    }

    /** Types KEYWORD into the search box and presses the keyboard's search key. */
    private static void type(Activity search, String keyword) {
        // onEditorAction with IME_ACTION_SEARCH runs the box's editor listener as if the
        // keyboard's search key were pressed.
        EditText input = (EditText) search.findViewById(R.id.edt_search_input);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
