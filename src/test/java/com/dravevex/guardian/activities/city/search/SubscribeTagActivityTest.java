/*
 * Drives the subscription-tag screen end to end and checks where the chosen grade, subjects and
 * city end up. The first test works as a guest from the main screen: after the tags are confirmed,
 * the home course list filters itself again and the grade is saved through SPUtils. The second
 * test signs in, picks a city and tags, and reads the user's preferences back from
 * TestUtil.store() as well as from SPUtils. It then resets them. Both tests tap tags by grid
 * position through choose, so they depend on the order in which each grid lists its tags.
 */
package com.dravevex.guardian.activities.city.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.fragments.promote.PromoteMainCourseListFragment;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class SubscribeTagActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void aGuestsGradeAndSubjectAreKeptAndFilterTheHomeLists() {
        MainActivity_ main = host.start(MainActivity_.class);
        final Fragment courseList = courseList(main);
        // The piano course marks the unfiltered list, so waiting for it makes sure the first load
        // has finished before the filter changes.
        TestUtil.waitFor(() -> AppHost.texts(courseList.getView()).contains("少儿钢琴启蒙班"));

        courseList.getView().findViewById(R.id.ll_subscribe_container).performClick();
        Activity tags = host.next();
        choose(tags, R.id.gv_age_grades, 4);  // 三年级
        choose(tags, R.id.gv_subjects, 5);    // 英语
        tags.findViewById(R.id.btn_subscribe_tag_confirm).performClick();
        assertTrue(tags.isFinishing());

        // The list reloads asynchronously after the confirm, so the test waits for the unfiltered
        // marker to go away instead of reading the list at once.
        TestUtil.waitFor(() -> !AppHost.texts(courseList.getView()).contains("少儿钢琴启蒙班"));
        List<String> texts = AppHost.texts(courseList.getView());
        assertTrue(texts.contains("剑桥少儿英语"));
        // The filter matches grade and subject together, so the art class must be dropped because
        // only its grade matches.
        assertFalse("美术 is for 三年级 too, but not 英语", texts.contains("创意美术小班"));
        assertTrue(texts.contains("三年级"));
        // The subject label is matched with its leading space, which is how it appears in the
        // list.
        assertTrue(texts.contains(" 英语"));
        assertEquals("primary_school_3", SPUtils.getSubscribeAgeGrade().optString("code"));
    }

    @Test
    public void aUsersChoiceIsKeptOnceTheStandInHasStoredItWithAtMostThreeSubjects() throws Exception {
        String userId = TestUtil.signIn("13909000001");
        final Activity tags = host.start(SubscribeTagActivity_.class);
        tags.findViewById(R.id.rl_subscribe_city_container).performClick();
        final Activity cities = host.next();
        // The city list loads asynchronously, and more than ten entries shows it has arrived and
        // the search has something to filter.
        TestUtil.waitFor(() -> ((ListView) cities.findViewById(R.id.lv_all_cities)).getAdapter().getCount() > 10);
        ((EditText) cities.findViewById(R.id.et_search)).setText("苏州");
        ListView found = (ListView) cities.findViewById(R.id.lv_search_result);
        // Gives the search filter 100 ms of scheduled time to fill the result list before its
        // first row is clicked.
        host.run(100);
        found.performItemClick(found.getChildAt(0), 0, 0);
        AppHost.returnResult(tags, cities);
        assertEquals("苏州", ((TextView) tags.findViewById(R.id.txt_selected_city)).getText().toString());
        // Picking a city only updates the screen: the saved city keeps its earlier value until the
        // tags are confirmed, as the check after confirming shows.
        assertEquals("无锡", SPUtils.getCityInfo().getString("name"));

        choose(tags, R.id.gv_age_grades, 2);  // 一年级
        // Taps four subjects in a row, and the assertions below expect only three to be kept, both
        // on the server and locally.
        for (int subject = 1; subject <= 4; subject++) {
            choose(tags, R.id.gv_subjects, subject);
        }
        tags.findViewById(R.id.btn_subscribe_tag_confirm).performClick();
        TestUtil.waitFor(tags::isFinishing);

        JSONObject preferences = new JSONObject(TestUtil.store().findJson("users", "_id", userId)).getJSONObject("preferences");
        assertEquals("primary_school_1", preferences.getJSONObject("ageGrade").getString("code"));
        assertEquals(3, preferences.getJSONArray("subjects").length());
        assertEquals("primary_school_1", SPUtils.getSubscribeAgeGrade().optString("code"));
        assertEquals(3, SPUtils.getSubscribeSubjects().length());
        assertEquals("苏州", SPUtils.getCityInfo().getString("name"));

        final Activity again = host.start(SubscribeTagActivity_.class);
        // Reset on a fresh screen needs no confirm: it clears the grade and subjects and finishes
        // the screen.
        again.findViewById(R.id.btn_subscribe_tag_reset).performClick();
        TestUtil.waitFor(again::isFinishing);
        preferences = new JSONObject(TestUtil.store().findJson("users", "_id", userId)).getJSONObject("preferences");
        assertFalse(preferences.has("ageGrade"));
        assertEquals(0, preferences.getJSONArray("subjects").length());
        assertEquals(0, SPUtils.getSubscribeAgeGrade().length());
    }

    /**
     * Returns the first PromoteMainCourseListFragment attached to the main screen, and fails the
     * test with an AssertionError when none is attached.
     */
    private static Fragment courseList(MainActivity_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PromoteMainCourseListFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no course list");
    }

    /** Taps the tag at POSITION of a grid once the grid has its tags. */
    private static void choose(Activity tags, int grid, int position) {
        final GridView view = (GridView) tags.findViewById(grid);
        // The tags arrive asynchronously, and more than five children means position five, the
        // highest tapped here, exists, since getChildAt returns null past the last child.
        TestUtil.waitFor(() -> view.getChildCount() > 5);
        view.performItemClick(view.getChildAt(position), position, 0);
    }
}
