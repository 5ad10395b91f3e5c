package com.dravevex.guardian.activities.course;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.course.CourseInfoBean;
import com.dravevex.guardian.fragments.course.EvaluationsFragment;
import com.dravevex.guardian.fragments.course.EvaluationsFragment_;
import com.dravevex.guardian.fragments.course.HomeworksWebviewFragment;
import com.dravevex.guardian.fragments.course.HomeworksWebviewFragment_;
import com.dravevex.guardian.fragments.course.ScheduleFragment;
import com.dravevex.guardian.fragments.course.ScheduleNewFragment;
import com.dravevex.guardian.fragments.course.ScheduleNewFragment_;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UnreadWatcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 孩子课程作业以及上课记录信息展示Activity
 */
@EActivity(R.layout.fragment_course_info)
public class CourseInfoActivity extends BaseFragmentActivity implements UnreadWatcher {

    /**
     * Views are injected before init() runs, which is the first point where they can be used.
     */
    @ViewById(R.id.ab_actionbar)
    public RelativeLayout abActionbar;
    @ViewById(R.id.btn_schedule)
    public Button btnSchedule;
    @ViewById(R.id.btn_evaluations)
    public Button btnEvaluations;
    @ViewById(R.id.btn_homeworks)
    public Button btnHomeworks;
    @ViewById(R.id.tabContent)
    public FrameLayout llNotHaveEvaluation;
    private ScheduleFragment scheduleFragment;
    /**
     * Each tab fragment is created on first selection and then kept. Switching tabs hides and
     * shows them instead of replacing them, so a tab keeps its state.
     */
    private ScheduleNewFragment scheduleNewFragment;
    private EvaluationsFragment evaluationsFragment;
    private HomeworksWebviewFragment homeworksFragment;

    /**
     * Shared with every tab fragment. studentId and termId come from the launching intent's extras
     * in init().
     */
    private CourseInfoBean courseInfo = new CourseInfoBean();

    /**
     * Holds the resource id of the selected tab button, which showPage() uses as its page key.
     */
    private int curPageId;
    @ViewById(R.id.tv_evaluations_unread_sign)
    public TextView tvEvaluationsUnreadSign;
    @ViewById(R.id.tv_homeworks_unread_sign)
    public TextView tvHomeworksUnreadSign;

    @AfterViews
    public void init() {
        // Registers for unread-change callbacks to updateNotify(). onDestroy() unregisters.
        UnreadSignManage.getInstance().add(this);

        // Must be filled before initFragment(), because the first fragment receives this bean when
        // it is created.
        courseInfo.setStudentId(getIntent().getStringExtra("studentId"));
        courseInfo.setTermId(getIntent().getStringExtra("termId"));

        // The schedule tab is shown first.
        curPageId = R.id.btn_schedule;

        initActionBar();
        initFragment();
        // Only evaluation and homework have badges. Attendance is marked read right after, since
        // the schedule tab is already open.
        updateNotify();
        /** 更新对应学生的对应学期未读数据标志位使之更新，变成已经查看状态 */
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        ureadSignManage.updateUnreadTermData("attendance"
                , courseInfo.getStudentId()
                , courseInfo.getTermId());
    }

    private void initFragment() {
        showPage(curPageId);
    }

    private void initActionBar() {
        setCustomActionbar(abActionbar);
    }


    /**
     * Every tab handler marks its own category as read for this student and term: "attendance",
     * "evaluation" or "homework".
     */
    @Click(R.id.btn_schedule)
    public void onBtnScheduleClick() {
        curPageId = R.id.btn_schedule;
        showPage(curPageId);
        /** 更新对应学生的对应学期未读数据标志位使之更新，变成已经查看状态 */
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        ureadSignManage.updateUnreadTermData("attendance"
                , courseInfo.getStudentId()
                , courseInfo.getTermId());
    }

    @Click(R.id.btn_evaluations)
    public void onBtnEvaluationsClick() {
        curPageId = R.id.btn_evaluations;
        showPage(curPageId);
        /** 更新对应学生的对应学期未读数据标志位使之更新，变成已经查看状态 */
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        ureadSignManage.updateUnreadTermData("evaluation"
                , courseInfo.getStudentId()
                , courseInfo.getTermId());
    }

    @Click(R.id.btn_homeworks)
    public void onBtnHomeworksClick() {
        curPageId = R.id.btn_homeworks;
        showPage(curPageId);
        /** 更新对应学生的对应学期未读数据标志位使之更新，变成已经查看状态 */
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        ureadSignManage.updateUnreadTermData("homework"
                , courseInfo.getStudentId()
                , courseInfo.getTermId());
    }

    /**
     * Resets all three buttons to the unselected look, then highlights the one matching pageId. In
     * one transaction it hides every fragment that exists and shows only the chosen one. An
     * unknown pageId leaves all of them hidden.
     */
    private void showPage(int pageId) {

        btnSchedule.setBackgroundResource(R.drawable.btn_schedule);
        btnSchedule.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color1));
        btnEvaluations.setBackgroundResource(R.drawable.btn_evaluations);
        btnEvaluations.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color1));
        btnHomeworks.setBackgroundResource(R.drawable.btn_homeworks);
        btnHomeworks.setTextColor(ContextCompat.getColor(this, R.color.common_theme_color1));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (scheduleNewFragment != null) {
            ft.hide(scheduleNewFragment);
        }
        if (evaluationsFragment != null) {
            ft.hide(evaluationsFragment);
        }
        if (homeworksFragment != null) {
            ft.hide(homeworksFragment);
        }
        if (pageId == R.id.btn_schedule) {
            btnSchedule.setBackgroundResource(R.drawable.btn_schedule_select);
            btnSchedule.setTextColor(ContextCompat.getColor(this, R.color.common_white));
            // The course info is set before the fragment is added, so the fragment has it when it
            // is attached.
            if (scheduleNewFragment == null) {
                scheduleNewFragment = new ScheduleNewFragment_();
                scheduleNewFragment.setCourseInfo(courseInfo);
                ft.add(R.id.fl_fragment_content, scheduleNewFragment);
            }
            ft.show(scheduleNewFragment);
        } else if (pageId == R.id.btn_evaluations) {
            btnEvaluations.setBackgroundResource(R.drawable.btn_evaluations_select);
            btnEvaluations.setTextColor(ContextCompat.getColor(this, R.color.common_white));
            if (evaluationsFragment == null) {
                evaluationsFragment = new EvaluationsFragment_();
                evaluationsFragment.setCourseInfo(courseInfo);
                ft.add(R.id.fl_fragment_content, evaluationsFragment);
            }
            ft.show(evaluationsFragment);
        } else if (pageId == R.id.btn_homeworks) {
            btnHomeworks.setBackgroundResource(R.drawable.btn_homeworks_select);
            btnHomeworks.setTextColor(ContextCompat.getColor(this, R.color.common_white));
            if (homeworksFragment == null) {
                homeworksFragment = new HomeworksWebviewFragment_();
                homeworksFragment.setCourseInfo(courseInfo);
                ft.add(R.id.fl_fragment_content, homeworksFragment);
            }
            ft.show(homeworksFragment);
        }

        // The commit is not immediate. The transaction runs later on the main thread.
        ft.commit();
    }

    /**
     * Runs from init() and whenever UnreadSignManage notifies watchers. INVISIBLE is used rather
     * than GONE, so a hidden badge keeps its space and the buttons do not shift.
     */
    @Override
    public void updateNotify() {
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        if (ureadSignManage.isTermEvaluationsSign(courseInfo.getStudentId()
                , courseInfo.getTermId())) {
            tvEvaluationsUnreadSign.setVisibility(View.VISIBLE);
        } else {
            tvEvaluationsUnreadSign.setVisibility(View.INVISIBLE);
        }

        if (ureadSignManage.isTermHomeworksSign(courseInfo.getStudentId()
                , courseInfo.getTermId())) {
            tvHomeworksUnreadSign.setVisibility(View.VISIBLE);
        } else {
            tvHomeworksUnreadSign.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the singleton stops calling back into a destroyed activity.
        UnreadSignManage.getInstance().remove(this);
    }
}
