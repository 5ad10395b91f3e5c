/*
 * Follows one course page through its tabs, using data written to TestUtil.store(): four roll
 * calls, one evaluation and one homework. The unread marks come from UnreadSignManage, which is
 * loaded before the screen starts, and each tab is expected to hide its own mark once opened.
 * Along the way the test checks the attendance line, the details screen, a reply posted to the
 * evaluation, and the homework page's URL and link handling. It ends by waiting for the user's
 * access-log search to come back empty.
 */
package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.request.ReqUserAccessLogSearch;
import com.dravevex.guardian.tools.UnreadSignManage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class CourseInfoActivityTest {

    private final AppHost host = new AppHost();

    /**
     * A course's attendance counted from the stand-in's lessons and roll calls, its details,
     * its evaluations (answered with a comment) and its homework page; each tab clears its mark.
     */
    @Test
    public void aCourseShowsItsAttendanceEvaluationsAndHomework() throws Exception {
        StudyWorld world = StudyWorld.guardian("13917000011", "小南");
        String term = StudyWorld.dailyClass("少儿围棋", 5);
        String student = world.join(term);
        String[] calls = {"attended", "absented", "dayOff", "attended"};
        // Lessons 1 to 4 get one roll call each, and only lesson 2, the absence, carries a reason.
        for (int i = 0; i < calls.length; i++) {
            TestUtil.store().insertJson("rollcalls", "{\"studentId\":\"" + student + "\",\"termId\":\"" + term + "\",\"lessonNo\":"
                    + (i + 1) + ",\"attendance\":\"" + calls[i] + "\",\"reasonForAbsence\":\"" + (i == 1 ? "生病" : "")
                    + "\",\"timestamp\":\"" + StudyWorld.iso(-3) + "\"}");
        }
        // One evaluation, for lesson 4 by teacher-1, whose id is the contextId that a reply is
        // filed under.
        String evaluation = TestUtil.store().insertJson("evaluations", "{\"studentId\":\"" + student + "\",\"termId\":\"" + term
                + "\",\"lessonNo\":4,\"score\":{\"comprehensive\":4.5},\"comment\":\"专注力提高了\",\"photos\":[],"
                + "\"creation\":{\"timestamp\":\"" + StudyWorld.iso(-2) + "\",\"user\":{\"_id\":\"teacher-1\",\"name\":\"张老师\"}}}");
        TestUtil.store().insertJson("homeworks", "{\"termId\":\"" + term + "\",\"lessonNo\":4,\"content\":\"背诵定式\","
                + "\"creation\":{\"timestamp\":\"" + StudyWorld.iso(-2) + "\"}}");
        // Unread marks are loaded before the screen starts, and waiting for the homework mark
        // makes sure both badges can show when it opens.
        UnreadSignManage.getInstance().loadUnreadListData(world.userId);
        TestUtil.waitFor(() -> UnreadSignManage.getInstance().isTermHomeworksSign(student, term));

        final Activity course = host.start(new Intent(AppHost.app(), CourseInfoActivity_.class)
                .putExtra("studentId", student).putExtra("termId", term));
        Calendar now = Calendar.getInstance();
        // Lessons ended so far: five, plus one once local time reaches 10:30, the end of the
        // 09:00-10:30 lesson. At 11:00 the minutes are 660, which is past 630, so ended is 6 and
        // 14 of 20 remain.
        int ended = 5 + (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 10 * 60 + 30 ? 1 : 0);
        // Two lessons count as attended and two as missed, since absented and dayOff are both
        // missed, so after 10:30 the text ends with 还有14次14课时.
        String attendance = "已上2次2课时，缺课2次2课时，还有" + (20 - ended) + "次" + (20 - ended) + "课时";
        TestUtil.waitFor(() -> AppHost.texts(course).contains(attendance));
        assertTrue(AppHost.texts(course).contains("少儿围棋"));
        assertTrue(AppHost.texts(course).contains("第1节课 09:00-10:30 1课时"));
        assertEquals(View.VISIBLE, course.findViewById(R.id.tv_evaluations_unread_sign).getVisibility());
        assertEquals(View.VISIBLE, course.findViewById(R.id.tv_homeworks_unread_sign).getVisibility());

        course.findViewById(R.id.rl_course).performClick();
        final Activity details = host.next();
        assertTrue(details instanceof CourseCalendarDetailActivity_);
        shadowOf((ListView) details.findViewById(R.id.lv_course_info)).populateItems();
        String facts = String.join("\n", AppHost.texts(details));
        // The details show the teacher, the class size, the 20-hour total and the weekly time
        // slot.
        assertTrue(facts, facts.contains("张老师") && facts.contains("6人") && facts.contains("20课时")
                && facts.contains("周四 09:00-10:30 1课时"));

        course.findViewById(R.id.btn_evaluations).performClick();
        host.run(100);
        final ListView evaluations = (ListView) course.findViewById(R.id.lVi_course_evaluation);
        // The list has a row for each lesson with a roll call, so at least four rows, and it loads
        // asynchronously.
        TestUtil.waitFor(() -> evaluations.getAdapter() != null && evaluations.getAdapter().getCount() >= 4);
        shadowOf(evaluations).populateItems();
        // The rows show the comment and score, the absence reason, and the not-yet-evaluated text
        // for lessons with no evaluation.
        assertTrue(AppHost.texts(course).containsAll(java.util.Arrays.asList("专注力提高了", "4.5", "生病", "未发表评价")));
        assertEquals(View.INVISIBLE, course.findViewById(R.id.tv_evaluations_unread_sign).getVisibility());
        // The first row's reply button opens the comment bar.
        evaluations.getChildAt(0).findViewById(R.id.imgView_course_detail_reply_btn).performClick();
        assertEquals(View.VISIBLE, course.findViewById(R.id.rl_course_evaluation_comment_and_reply_container).getVisibility());
        ((EditText) course.findViewById(R.id.edtTxt_course_evaluation_comment)).setText("谢谢老师");
        View send = course.findViewById(R.id.btn_course_evaluation_add_comment_send);
        // Only an ACTION_DOWN reaches the send button, and the test expects that alone to post the
        // comment.
        send.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Posting is asynchronous, and the comment is found by the evaluation's id.
        TestUtil.waitFor(() -> TestUtil.store().findJson("comments", "contextId", evaluation) != null);
        assertTrue(TestUtil.store().findJson("comments", "contextId", evaluation).contains("\"text\":\"谢谢老师\""));

        course.findViewById(R.id.btn_homeworks).performClick();
        host.run(100);
        WebView page = (WebView) course.findViewById(R.id.wv_homeworks);
        // The homework page loads from ApiConstant.getSaasCoreHost() with the term and student ids
        // and a dateTo parameter whose value is not checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ApiConstant.getSaasCoreHost()
                + "/guardian/#/homework?termId=" + term + "&studentId=" + student + "&dateTo="));
        assertEquals(View.INVISIBLE, course.findViewById(R.id.tv_homeworks_unread_sign).getVisibility());
        // A link to another site opens outside the page and its bridge; the page's own links stay.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/x"));
        assertEquals("https://example.org/x", shadowOf(course).getNextStartedActivity().getDataString());
        // A link under the same host is left for the web view to load.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ApiConstant.getSaasCoreHost() + "/guardian/#/x"));

        // Builds and sends a fresh search on each poll until the result array for the user's
        // access log is empty.
        TestUtil.waitFor(() -> {
            ReqUserAccessLogSearch search = new ReqUserAccessLogSearch();
            search.setUserId(world.userId);
            return TestUtil.send(search).optJSONArray("result").length() == 0;
        });
    }
}
