/*
 * Tests the child's study history screen and the lesson evaluation list it leads to, against
 * records written straight into the test store. The main test signs in and adds a child enrolled
 * in two classes. It seeds roll calls and an evaluation with teacherRecords, then goes from the
 * child info screen to the history and into the lessons. There it opens a teacher photo, posts a
 * parent reply and deletes it. The other tests cover loading through the reload button after an
 * offline start, and the toast shown when the server rejects an unknown class.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.course.CourseEvaluationListActivity;
import com.dravevex.guardian.activities.course.CourseEvaluationListActivity_;
import com.dravevex.guardian.activities.system.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dravevex.guardian.activities.profile.ProfileSteps.choose;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class StudyHistoryActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iReadMyChildsLessonsAndCommentOnAnEvaluation() {
        TestUtil.signIn("13915000031");
        String childId = ProfileSteps.addChild("王小明");
        // Only the class-2 enrolment id is kept, because teacherRecords ties every seeded record
        // to that student and class; the class-3 enrolment gets no lessons.
        String studentId = TestUtil.store().insertJson("students", "{\"childId\":\"" + childId + "\",\"termId\":\"class-2\"}");
        TestUtil.store().insertJson("students", "{\"childId\":\"" + childId + "\",\"termId\":\"class-3\"}");
        teacherRecords(studentId);

        ChildInfoActivity info = host.start(JoinClassActivityTest.childScreen(ChildInfoActivity_.class, childId));
        info.rl_child_info_study_history.performClick();
        StudyHistoryActivity history = (StudyHistoryActivity) host.next();
        host.run(500);
        List<String> texts = AppHost.texts(history);
        // The text list is passed as the assertion message, so a failure shows what the screen
        // actually rendered.
        assertTrue(texts.toString(), texts.contains("钢琴启蒙周日下午班") && texts.contains("已结课")
                && texts.contains("当前正在在参加1个培训班"));

        // Position 0 opens the first class row of the history list; the listener is reached
        // without a real row view.
        history.mlViStudyHistoryCourseList.performItemClick(null, 0, 0);
        CourseEvaluationListActivity lessons = (CourseEvaluationListActivity) host.next();
        host.run(500);
        assertTrue(AppHost.texts(lessons).contains("生病"));
        // Position 1, not 0. Rows are newest first, so with lessons 1 and 2 seeded, position 0 is
        // the missed lesson 2 and position 1 is lesson 1, which has the evaluation.
        View lesson = lessonRow(lessons, 1);
        texts = AppHost.texts(lesson);
        assertTrue(texts.toString(), texts.contains("音阶弹得很稳") && texts.contains("4.5"));
        ((AdapterView<?>) lesson.findViewById(R.id.gv_teacher_comment_photos)).performItemClick(null, 0, 0);
        // Tapping the first photo of the evaluation is expected to open the image pager.
        ProfileSteps.started(ImagePagerActivity.class);
        lesson.findViewById(R.id.imgView_course_detail_reply_btn).performClick();
        ((EditText) lessons.findViewById(R.id.edtTxt_course_evaluation_comment)).setText("谢谢王老师");
        // A raw ACTION_DOWN at (0,0) is dispatched instead of performClick, so the send goes
        // through the button's touch handling.
        lessons.findViewById(R.id.btn_course_evaluation_add_comment_send).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Both conditions are needed: the reply reaching the store, and a newly bound lesson row
        // listing it. The row is rebuilt on every poll, because a row bound earlier would not
        // reflect the reload.
        TestUtil.waitFor(() -> TestUtil.store().allJson("comments").contains("谢谢王老师")
                && ((AdapterView<?>) lessonRow(lessons, 1).findViewById(R.id.lVi_course_detail_parents_reply)).getCount() > 0);

        ((AdapterView<?>) lessonRow(lessons, 1).findViewById(R.id.lVi_course_detail_parents_reply)).performItemClick(null, 0, 0);
        // Deletes the reply through its option menu; the store is then polled until the text is
        // gone.
        choose("删除");
        TestUtil.waitFor(() -> !TestUtil.store().allJson("comments").contains("谢谢王老师"));
    }

    /** Opened offline, the history loads its child's classes from the error page's reload. */
    @Test
    public void openedOfflineItLoadsOnReload() {
        TestUtil.signIn("13915000033");
        String childId = ProfileSteps.addChild("李小华");
        TestUtil.store().insertJson("students", "{\"childId\":\"" + childId + "\",\"termId\":\"class-2\"}");
        ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the screen starts offline and shows its error page. The saved
        // network info is restored straight after, so the reload can load the classes.
        shadowOf(network).setActiveNetworkInfo(null);
        StudyHistoryActivity history = host.start(JoinClassActivityTest.childScreen(StudyHistoryActivity_.class, childId));
        shadowOf(network).setActiveNetworkInfo(online);
        history.findViewById(R.id.btn_reload).performClick();
        TestUtil.waitFor(() -> AppHost.texts(history).contains("钢琴启蒙周日下午班"));
    }

    /** The lessons of a class the server no longer knows: its refusal is shown, and the screen stays. */
    @Test
    public void aClassTheServerRefusesShowsItsError() {
        TestUtil.signIn("13915000032");
        host.start(new Intent(AppHost.app(), CourseEvaluationListActivity_.class)
                .putExtra("termId", "class-none").putExtra("studentId", "none"));
        TestUtil.waitFor(() -> "班级不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the looper a while after the toast, so any follow-up work the screen does after the
        // refusal still runs inside the test.
        host.run(300);
    }

    /** What the teacher recorded: lesson 1 attended and evaluated, lesson 2 missed. */
    private static void teacherRecords(String studentId) {
        // Shared JSON prefix for every record. Each insert appends the lesson number and the rest
        // of the object, so the prefix must end just after lessonNo's colon.
        String lesson = "{\"studentId\":\"" + studentId + "\",\"termId\":\"class-2\",\"lessonNo\":";
        TestUtil.store().insertJson("rollcalls", lesson + "1,\"attendance\":\"attended\",\"timestamp\":\"2025-03-02T07:30:00.000Z\"}");
        TestUtil.store().insertJson("rollcalls", lesson + "2,\"attendance\":\"dayOff\",\"reasonForAbsence\":\"生病\","
                + "\"timestamp\":\"2025-03-09T07:30:00.000Z\"}");
        // Only lesson 1 gets an evaluation: a comprehensive score of 4.5, a comment, one photo
        // with a thumbnail and the teacher as creator. The assertions in the main test read
        // exactly these values.
        TestUtil.store().insertJson("evaluations", lesson + "1,\"score\":{\"comprehensive\":4.5},\"comment\":\"音阶弹得很稳\","
                + "\"photos\":[{\"path\":\"/images/ev-1.png\",\"thumbnail\":\"/images/ev-1-s.png\"}],"
                + "\"creation\":{\"timestamp\":\"2025-03-02T09:00:00.000Z\",\"user\":{\"_id\":\"teacher-1\",\"name\":\"王老师\"}}}");
    }

    /** The row of the lesson at POSITION (newest first), bound as the list binds it. */
    private static View lessonRow(CourseEvaluationListActivity lessons, int position) {
        ListView list = lessons.lViCourseEvaluation;
        // The cast holds only while the ListView has a header or footer, since only then does it
        // wrap its adapter in a HeaderViewListAdapter. Positions in the wrapped adapter skip that
        // header and footer.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A null convertView makes the adapter build a new row on each call, so every call returns
        // a view bound to the current data.
        return adapter.getView(position, null, list);
    }
}
