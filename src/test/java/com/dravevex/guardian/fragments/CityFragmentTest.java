/*
 * Hosts CityFragment_ in a bare FragmentActivity, the way a tab would hold it, and waits for its
 * school and course content to load. It then checks the texts in the fragment's view and clicks a
 * subject, a recommended course and the search box. For each click it inspects the intent started
 * through the application. The province code 11 and city code 2 sent as extras are the codes of
 * the city the tab shows.
 */
package com.dravevex.guardian.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.SearchActivity_;
import com.dravevex.guardian.activities.city.SubjectSchoolDetailActivity_;
import com.dravevex.guardian.activities.city.SubjectSchoolsActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old city tab (legacy): never hosted by the app, so hosted here as a tab would be. */
@RunWith(GuardianTestRunner.class)
public class CityFragmentTest {

    @Test
    public void theOldCityTabShowsSubjectsSchoolsAndCoursesThatOpen() {
        // setup() takes the activity through create, start and resume, so the content container is
        // live before the fragment is added.
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CityFragment city = new CityFragment_();
        // commitNow attaches the fragment at once, so getView is usable on the next line.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, city).commitNow();
        // Both a school name and a course name must appear, because the school and course lists
        // fill in after loading.
        TestUtil.waitFor(() -> AppHost.texts(city.getView()).contains("启明星艺术")
                && AppHost.texts(city.getView()).contains("少儿钢琴启蒙班"));
        List<String> texts = AppHost.texts(city.getView());
        assertTrue(texts.contains("无锡"));
        assertTrue(texts.contains("钢琴"));
        // Only schools of the shown city are listed, so a school from another city must not
        // appear.
        assertFalse("南京's school", texts.contains("金陵书画"));

        GridView subjects = (GridView) city.getView().findViewById(R.id.gv_city_course_category_container);
        // The first grid child is the first subject; its click starts the schools screen with that
        // subject id and the city code.
        subjects.getChildAt(0).performClick();
        Intent schools = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SubjectSchoolsActivity_.class.getName(), schools.getComponent().getClassName());
        assertEquals("subject-1", schools.getStringExtra("subjectId"));
        assertEquals("2", schools.getStringExtra("city"));

        ListView courses = (ListView) city.getView().findViewById(R.id.lVi_city_course_recommended);
        // Clicks the first course row; its school id varies, so only the school- prefix is
        // checked.
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        Intent school = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SubjectSchoolDetailActivity_.class.getName(), school.getComponent().getClassName());
        assertTrue(school.getStringExtra("schoolId").startsWith("school-"));

        // The search box acts as a button: clicking it opens the search screen with the province
        // code instead of taking typed text.
        city.getView().findViewById(R.id.edtTxt_city_to_search).performClick();
        Intent search = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
        assertEquals("11", search.getStringExtra("province"));
    }
}
