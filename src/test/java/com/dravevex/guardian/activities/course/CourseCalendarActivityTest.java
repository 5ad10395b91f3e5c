/*
 * Builds a term in TestUtil.store() with a child's enrolment, two roll calls and a homework. It
 * then checks the calendar screen, its course details, and the schedule and homework fragments
 * that show the same term. The fragments are hosted by show in a plain FragmentActivity and are
 * given a CourseInfoBean with the student and term ids instead of being started through intents.
 * The expected attendance line is computed once and shared by the calendar and schedule checks.
 */
package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.bean.course.CourseInfoBean;
import com.dravevex.guardian.fragments.course.HomeworksFragment_;
import com.dravevex.guardian.fragments.course.ScheduleFragment_;
import com.dravevex.guardian.fragments.course.StudyWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class CourseCalendarActivityTest {

    private final AppHost host = new AppHost();

    /** The calendar screen of a parent's child and term, its course details, and the old schedule and homework tabs. */
    @Test
    public void theLegacyCalendarScheduleAndHomeworkShowTheTerm() {
        StudyWorld parent = StudyWorld.guardian("13917000021", "小文");
        String termId = StudyWorld.dailyClass("少儿书法", 4);
        // The enrolment joined ten days ago, and its id links the roll calls to this student.
        String student = TestUtil.store().insertJson("students", "{\"childId\":\"" + parent.childId + "\",\"termId\":\"" + termId
                + "\",\"joinDate\":\"" + StudyWorld.iso(-10) + "\"}");
        String[] calls = {"attended", "absented"};
        // One roll call each for lessons 1 and 2, one attended and one absent.
        for (int i = 0; i < calls.length; i++) {
            TestUtil.store().insertJson("rollcalls", "{\"studentId\":\"" + student + "\",\"termId\":\"" + termId + "\",\"lessonNo\":"
                    + (i + 1) + ",\"attendance\":\"" + calls[i] + "\",\"timestamp\":\"" + StudyWorld.iso(-3) + "\"}");
        }
        TestUtil.store().insertJson("homeworks", "{\"termId\":\"" + termId + "\",\"lessonNo\":2,\"content\":\"临摹十个字\","
                + "\"creation\":{\"timestamp\":\"" + StudyWorld.iso(-3) + "\"}}");
        Calendar now = Calendar.getInstance();
        // Remaining lessons out of 20: four are taken off, plus one more once local time reaches
        // 10:30 (630 minutes into the day). At 11:00 the minutes are 660, so left is 15; at 09:00
        // it is 16.
        int left = 20 - 4 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 10 * 60 + 30 ? 1 : 0);
        // One attended and one absent put 1 and 1 into the text, so after 10:30 it ends with
        // 还有15次15课时.
        String attendance = "已上1次1课时，缺课1次1课时，还有" + left + "次" + left + "课时";

        final Activity calendar = host.start(new Intent(AppHost.app(), CourseCalendarActivity_.class)
                .putExtra("termId", termId).putExtra("childId", parent.childId));
        // The calendar loads asynchronously, and the attendance line appearing is the signal that
        // it is ready.
        TestUtil.waitFor(() -> AppHost.texts(calendar).contains(attendance));
        assertTrue(AppHost.texts(calendar).contains("少儿书法"));
        calendar.findViewById(R.id.rl_course).performClick();
        Activity details = host.next();
        // Makes the details list create its rows so their texts can be read.
        shadowOf((ListView) details.findViewById(R.id.lv_course_info)).populateItems();
        List<String> facts = AppHost.texts(details);
        // The details include the teacher, the days four before and fifteen after today, the first
        // ten characters of the join timestamp, and the class size.
        assertTrue(facts.toString(), facts.contains("张老师") && facts.contains(StudyWorld.day(-4))
                && facts.contains(StudyWorld.day(15)) && facts.contains(StudyWorld.iso(-10).substring(0, 10)) && facts.contains("6人"));

        CourseInfoBean term = new CourseInfoBean();
        term.setStudentId(student);
        term.setTermId(termId);
        ScheduleFragment_ schedule = new ScheduleFragment_();
        schedule.setCourseInfo(term);
        final Activity scheduleHost = show(schedule);
        TestUtil.waitFor(() -> AppHost.texts(scheduleHost).contains(attendance));
        scheduleHost.findViewById(R.id.rl_course).performClick();
        // The schedule's course row opens the calendar detail screen.
        assertTrue(host.next() instanceof CourseCalendarDetailActivity_);

        HomeworksFragment_ homeworks = new HomeworksFragment_();
        homeworks.setCourseInfo(term);
        final Activity homeworksHost = show(homeworks);
        TestUtil.waitFor(() -> AppHost.texts(homeworksHost).contains("临摹十个字"));
        // The homework shows its lesson number, 2, taken from the inserted record.
        assertTrue(AppHost.texts(homeworksHost).contains("(第2课时)"));
    }

    /** Shows FRAGMENT in a plain screen, as its old host did. */
    private Activity show(Fragment fragment) {
        // setup() takes the screen through creation, start and resume; commitNow attaches the
        // fragment synchronously so its views exist on return, and the 100 ms run lets its first
        // loads start.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.run(100);
        return activity;
    }
}
