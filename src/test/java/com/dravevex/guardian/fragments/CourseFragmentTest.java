/*
 * Uses StudyWorld to build guardians, children, classes and evaluations, then opens a fresh main
 * screen on the studies tab through openTab for each state. The first test walks the empty states
 * from guest, to user without a child, to child without a class. The second checks course rows,
 * unread marks, the review tip and the timetable, then compares the schedule request result. The
 * row helpers find rows by term id or course name, so no assertion depends on the adapter's order.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.auth.RegisterFirstStepActivity_;
import com.dravevex.guardian.activities.course.CourseInfoActivity_;
import com.dravevex.guardian.activities.profile.AddChildActivity_;
import com.dravevex.guardian.activities.profile.JoinClassActivity_;
import com.dravevex.guardian.activities.profile.ReportReputationActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.request.ReqStudentSchedule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class CourseFragmentTest {

    private final AppHost host = new AppHost();

    /** The studies tab's empty states: a guest signs in or registers, a user adds a child, a child joins a class. */
    @Test
    public void theTabLeadsAGuestToSignInAUserToAddAChildAndAChildToAClass() {
        // With nobody signed in, the tab shows the guest buttons for register and login.
        Activity main = openTab();
        main.findViewById(R.id.btn_not_login_to_register).performClick();
        assertTrue(host.next() instanceof RegisterFirstStepActivity_);
        main.findViewById(R.id.btn_not_login_to_login).performClick();
        assertTrue(host.next() instanceof LoginActivity_);

        // A guardian with no child; openTab builds a new main screen so the tab reads the new
        // state.
        StudyWorld.guardian("13917000001", null);
        main = openTab();
        main.findViewById(R.id.btn_add_child).performClick();
        assertTrue(host.next() instanceof AddChildActivity_);

        // The same number now gets a child, and the join screen must receive this world's childId.
        StudyWorld world = StudyWorld.guardian("13917000001", "小东");
        final Activity withChild = openTab();
        // Polls until the no-course panel is visible, because the child's classes load after the
        // tab opens.
        TestUtil.waitFor(() -> withChild.findViewById(R.id.ll_child_not_course).getVisibility() == View.VISIBLE);
        assertTrue(AppHost.texts(withChild).contains("孩子还没有加入班级"));
        withChild.findViewById(R.id.btn_join_class).performClick();
        Activity join = host.next();
        assertTrue(join instanceof JoinClassActivity_);
        assertEquals(world.childId, join.getIntent().getStringExtra("childId"));
    }

    /** The children's courses with unread marks and the review tip, then the week's timetable. */
    @Test
    public void theTabListsTheCoursesAndTheTimetable() throws Exception {
        StudyWorld world = StudyWorld.guardian("13917000002", "小北");
        // The lesson numbers asserted for today are 8 and 3, one more than the 7 and 2 given here.
        String piano = StudyWorld.dailyClass("少儿钢琴", 7);
        String art = StudyWorld.dailyClass("创意美术", 2);
        // join returns the student id, which the evaluation and the opened course intent both use.
        String pianoStudent = world.join(piano);
        world.join(art);
        // Only the piano student gets an evaluation, which is why only the piano row must show the
        // unread mark.
        TestUtil.store().insertJson("evaluations", "{\"studentId\":\"" + pianoStudent + "\",\"termId\":\"" + piano
                + "\",\"lessonNo\":1,\"comment\":\"认真\",\"creation\":{\"timestamp\":\"" + StudyWorld.iso(-6) + "\"}}");

        final Activity main = openTab();
        final ListView courses = (ListView) main.findViewById(R.id.lv_course_list);
        // The course list and the review tip load separately, so both conditions are awaited
        // together.
        TestUtil.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2
                && main.findViewById(R.id.rl_reputation_tips).getVisibility() == View.VISIBLE);
        // populateItems lays out the adapter's rows as child views so getChildAt can reach them.
        shadowOf(courses).populateItems();
        View pianoRow = courses.getChildAt(row(courses, piano));
        View artRow = courses.getChildAt(row(courses, art));
        assertEquals("少儿钢琴", ((TextView) pianoRow.findViewById(R.id.txt_course_name)).getText().toString());
        assertEquals("张老师", ((TextView) pianoRow.findViewById(R.id.txt_teacher_name)).getText().toString());
        // Only the end of the progress text is fixed, with a total of 20 lessons; the count before
        // it varies.
        assertTrue(((TextView) artRow.findViewById(R.id.txt_lesson_progress)).getText().toString().endsWith("节课·共20节课"));
        TestUtil.waitFor(() -> courses.getChildAt(row(courses, piano)).findViewById(R.id.tv_unread_status).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, courses.getChildAt(row(courses, art)).findViewById(R.id.tv_unread_status).getVisibility());
        // dots collects the tab unread dots in view-tree order, and index 1 is the dot of this
        // second tab.
        assertEquals(View.VISIBLE, (int) dots(main.getWindow().getDecorView(), new ArrayList<Integer>()).get(1));
        // The count of 2 covers both joined courses.
        assertEquals("您有2门课程可以发表口碑", ((TextView) main.findViewById(R.id.tv_reputation_count)).getText().toString());

        main.findViewById(R.id.rl_reputation_tips).performClick();
        assertTrue(host.next() instanceof ReportReputationActivity_);
        shadowOf(courses).performItemClick(row(courses, piano));
        // shadowOf(main) reads intents started by this activity itself, not by the application.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseInfoActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(pianoStudent, opened.getStringExtra("studentId"));
        assertEquals(piano, opened.getStringExtra("termId"));

        main.findViewById(R.id.btn_schedule).performClick();
        String today = StudyWorld.day(0);
        TestUtil.waitFor(() -> AppHost.texts(main).contains("今天"));
        List<String> shown = AppHost.texts(main);
        // Builds the expected date text from the yyyy-MM-dd string: characters 0 to 4 as year, 5
        // to 7 as month, the rest as day. The full text list is the failure message.
        assertTrue(shown.toString(), shown.contains(today.substring(0, 4) + "年" + today.substring(5, 7) + "月" + today.substring(8) + "日"));
        assertTrue(shown.contains("少儿钢琴") && shown.contains("创意美术") && shown.contains("张老师"));

        // back on the tab after another one, the timetable shows again
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Switching to another tab and back checks that the timetable opens again after the
        // fragment is shown once more.
        tabs.setCurrentTab(0);
        host.run(300);
        tabs.setCurrentTab(1);
        host.run(300);
        main.findViewById(R.id.btn_schedule).performClick();
        TestUtil.waitFor(() -> AppHost.texts(main).contains("今天"));

        // Sends the schedule request directly; its result is an object keyed by day strings in the
        // form StudyWorld.day returns.
        JSONObject week = TestUtil.send(new ReqStudentSchedule()).getJSONObject("result");
        JSONArray lessons = week.getJSONArray(today);
        assertEquals(2, lessons.length());
        assertEquals("09:00", lessons.getJSONObject(0).getString("startTime"));
        assertEquals(8, lessons.getJSONObject(row(lessons, "少儿钢琴")).getInt("lessonNo"));
        assertEquals(3, lessons.getJSONObject(row(lessons, "创意美术")).getInt("lessonNo"));
        // The week reaches back seven days from today but not eight.
        assertTrue(week.has(StudyWorld.day(-7)) && !week.has(StudyWorld.day(-8)));
    }

    /** A new main screen for the signed-in user (or guest), on the studies tab. */
    private Activity openTab() {
        Activity main = host.start(MainActivity_.class);
        host.run(300);
        // Drains every intent the main screen started while opening, so later checks see only the
        // intents from the test's own clicks.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            continue;
        }
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        host.run(300);
        return main;
    }

    private static int row(ListView list, String termId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (termId.equals(((JSONObject) list.getAdapter().getItem(i)).optString("termId"))) {
                return i;
            }
        }
        // Throws instead of returning -1, so a missing row fails with its term id rather than an
        // index error.
        throw new AssertionError("no row " + termId);
    }

    /** The visibility of each tab's unread dot. */
    private static List<Integer> dots(View view, List<Integer> found) {
        // Walks the view tree depth first and appends each tab's dot visibility to found in
        // visiting order.
        if (view.getId() == R.id.tv_unread_msg_num) {
            found.add(view.getVisibility());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            dots(((android.view.ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static int row(JSONArray lessons, String course) {
        for (int i = 0; i < lessons.length(); i++) {
            if (course.equals(lessons.optJSONObject(i).optString("courseName"))) {
                return i;
            }
        }
        // Matches on courseName; the first lesson of that course in today's list wins.
        throw new AssertionError("no lesson of " + course);
    }
}
