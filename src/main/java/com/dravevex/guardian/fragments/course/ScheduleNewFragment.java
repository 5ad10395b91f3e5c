/*
 * Shows one student's schedule for one term, fetched from the server with the student and term ids
 * of the CourseInfoBean given through setCourseInfo. After the views are bound, init either shows
 * a network error page whose reload reruns init, or starts the request. A successful response is
 * stored in mScheduleData. setaAttendanceData then fills the header (term dates, course cover and
 * name, attendance totals) and hands the "schedule" array to initScheduleView, which builds one
 * row per date and scrolls to the upcoming lesson. Tapping the course row packs fields of the same
 * stored data into JSON and opens the detail activity.
 */
package com.dravevex.guardian.fragments.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.course.CourseCalendarDetailActivity_;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.course.CourseInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqClassStudentSchedule;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_course_schedule_new)
public class ScheduleNewFragment extends BaseFragment {

    /**
     * Tag for the debug logs of the parsed response and of the schedule array.
     */
    private static final String TAG = ScheduleNewFragment.class.getSimpleName();

    public Context mContext;

    @ViewById (R.id.imv_course_logo)
    public RoundedImageView imvCourseLogo;

    @ViewById (R.id.txt_course_name)
    public TextView txtCourseName;

    @ViewById (R.id.txt_lesson_info)
    public TextView txtLessonInfo;

    @ViewById (R.id.rl_course)
    public RelativeLayout rlCourse;

    @ViewById (R.id.rl_about_us_container)
    public RelativeLayout rlAboutUsContainer;

    /**
     * Holds every row that initScheduleView builds: year rows, date rows and the upcoming markers
     * placed above a day's first lesson. It is not limited to ended lessons.
     */
    @ViewById (R.id.ll_lesson_info_container)
    LinearLayout mEndedLessonsContainer;

    @ViewById (R.id.ll_not_start_lesson_info_container)
    LinearLayout mNotStartLessonInfoContainer;

    @ViewById (R.id.ll_term_date_parent)
    LinearLayout mLlTermDateParent;

    @ViewById (R.id.txt_term_date_from)
    TextView mTxtTermDateFrom;

    @ViewById (R.id.txt_term_date_to)
    TextView mTxtTermDateTo;

    /**
     * Scrolled to the upcoming marker, and the point where getTopInScrollView stops summing
     * offsets.
     */
    @ViewById (R.id.scr_lesson_container)
    ScrollView mScrLessonContainer;

    @ViewById (R.id.img_line)
    ImageView imgLine;

    /**
     * The reload handler reattaches this as the only child of the fragment's root after the error
     * page has replaced the content.
     */
    @ViewById (R.id.ll_main)
    LinearLayout mLlMain;

    /**
     * The "result" object of the last successful response, null until then. The click handler does
     * nothing while it is null.
     */
    private JSONObject mScheduleData;

    /**
     * Must be set through setCourseInfo before init runs, because getStudentSchedule reads the
     * student and term ids from it.
     */
    private CourseInfoBean courseInfo;

    /**
     * Runs once the views are bound and again on every reload. Each run sets a fresh click
     * listener on rlCourse, which replaces the earlier one.
     */
    @AfterViews
    public void init() {
        mContext = getActivity();
        initData();
        setOnClickListener();
    }

    /**
     * Call this before the fragment's views are created; otherwise the request built in
     * getStudentSchedule has no ids to read.
     */
    public void setCourseInfo(CourseInfoBean courseInfo) {
        this.courseInfo = courseInfo;
    }

    /**
     * When offline it shows a toast and the error page and sends no request; the reload button on
     * that page is the only way to try again.
     */
    private void initData() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        } else {
            getStudentSchedule();
        }
    }

    /**
     * Each entry of data is one date with dayOfWeek, time and dailyLessons. A year row goes before
     * the first date and before any date whose year differs from the previous entry's. Lesson rows
     * go inside their date row. A JSONException skips only the rest of that entry, so rows already
     * added for it stay on screen.
     */
    private void initScheduleView(JSONArray data) {
        // Each upcoming lesson overwrites this with a new marker, so the scroll at the end targets
        // the last upcoming lesson in the data.
        View lessonGoingOn = null;
        // Turns true at the first change of year and is never reset.
        boolean isOverYear=false;

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject dateInfo = data.getJSONObject(i);
                // The same "time" field is formatted three times: day, month and, just below,
                // year.
                View lessonDate = mInflater.inflate(R.layout.item_course_schedule_date, null);
                LinearLayout lessonInfoParent = (LinearLayout) lessonDate.findViewById(R.id.ll_lesson_info);
                TextView week = (TextView) lessonDate.findViewById(R.id.txt_week);
                TextView day = (TextView) lessonDate.findViewById(R.id.txt_day);
                TextView month = (TextView) lessonDate.findViewById(R.id.txt_month);
                week.setText(JsonUtils.getStringValue(dateInfo, "dayOfWeek"));
                day.setText(JsonUtils.getDateValue(dateInfo, "time", "dd"));
                month.setText(JsonUtils.getDateValue(dateInfo, "time", "M月"));

                //添加年的分界线
                //第一格显示年份
                String strTopYear = JsonUtils.getDateValue(dateInfo, "time", "yyyy");
                // The first entry gets a year row before its date row. It reuses the date layout
                // and sets only txt_day to the year.
                if (i == 0) {
                    View topYear = mInflater.inflate(R.layout.item_course_schedule_date, null);
                    TextView txtYearTop = (TextView) topYear.findViewById(R.id.txt_day);
                    txtYearTop.setText(strTopYear);
                    mEndedLessonsContainer.addView(topYear);
                }
                //第二格显示跨年分割线
                if (i > 0) {
                    // The previous entry's year is parsed again here, so data is expected in date
                    // order. An order that switches back and forth between years adds a divider at
                    // every switch.
                    String previousYear = JsonUtils.getDateValue(data.getJSONObject(i - 1), "time", "yyyy");
                    String year = JsonUtils.getDateValue(dateInfo, "time", "yyyy");
                    if (!previousYear.equals(year)) {
                        View overYear = mInflater.inflate(R.layout.item_course_schedule_date, null);
                        TextView txtYear = (TextView) overYear.findViewById(R.id.txt_day);
                        txtYear.setText(year);
                        isOverYear=true;
                        mEndedLessonsContainer.addView(overYear);
                    }
                }

                // Added after any year row so that the year shows above this date.
                mEndedLessonsContainer.addView(lessonDate);

                JSONArray dailyLessons = JsonUtils.getArrayValue(dateInfo, "dailyLessons");

                for (int j = 0; j < dailyLessons.length(); j++) {
                    JSONObject lessonDetails = dailyLessons.getJSONObject(j);
                    View lessonInfo = mInflater.inflate(R.layout.item_course_schedule_lesson_info, null);
                    ImageView imgStatus = (ImageView) lessonInfo.findViewById(R.id.img_status);
                    TextView txtEvaluation = (TextView) lessonInfo.findViewById(R.id.txt_evaluation);
                    TextView txtHomeWork = (TextView) lessonInfo.findViewById(R.id.txt_homework_hint);
                    View lineHint = lessonInfo.findViewById(R.id.line_hint);
                    TextView lessonNo = (TextView) lessonInfo.findViewById(R.id.txt_lesson_info);

                    //如果某天有正在进行的课程，第一次显示跳转到
                    if (j > 0) {
                        if (JsonUtils.getBooleanValue(lessonDetails, "upcoming")) {
                            lessonGoingOn = mInflater.inflate(R.layout.item_course_schedule_lesson_going_on, null);
                            lessonInfoParent.addView(lessonGoingOn);
                        }
                    } else if (j == 0) {
                        if (JsonUtils.getBooleanValue(lessonDetails, "upcoming")) {
                            lessonGoingOn = mInflater.inflate(R.layout.item_course_schedule_lesson_going_on, null);

                            if(isOverYear){
                                // The marker goes just before this date's row, whose index already
                                // counts every year row, divider and marker added so far.
                                mEndedLessonsContainer.addView(lessonGoingOn, mEndedLessonsContainer.indexOfChild(lessonDate));
                            }else{
                                mEndedLessonsContainer.addView(lessonGoingOn, mEndedLessonsContainer.indexOfChild(lessonDate));
                            }
                        }
                    }
                    // Homework and evaluation hints start in their layout state and are only ever
                    // made visible here.
                    if (JsonUtils.getBooleanValue(lessonDetails, "hasHomework")) {
                        txtHomeWork.setVisibility(View.VISIBLE);
                    }
                    if (JsonUtils.getBooleanValue(lessonDetails, "hasEvaluation")) {
                        txtEvaluation.setVisibility(View.VISIBLE);
                    }
                    //作业和评价都有显示分隔线
                    if (JsonUtils.getBooleanValue(lessonDetails, "hasHomework") && JsonUtils.getBooleanValue(lessonDetails, "hasEvaluation")) {
                        lineHint.setVisibility(View.VISIBLE);
                    }

                    // An "ended" lesson gets the assist font color and an attended or absence
                    // icon. A "normal" lesson gets the has-unit icon. Any other status keeps the
                    // layout's default icon and color.
                    if ("ended".equals(JsonUtils.getStringValue(lessonDetails, "status"))) {
                        //设置字体颜色
                        lessonNo.setTextColor(getActivity().getResources().getColor(R.color.common_assist_font_color));

                        if (JsonUtils.getBooleanValue(lessonDetails, "attended")) {
                            imgStatus.setImageResource(R.mipmap.course_schedule_attendance);
                        } else {
                            imgStatus.setImageResource(R.mipmap.course_schedule_absence);
                        }
                    } else if ("normal".equals(JsonUtils.getStringValue(lessonDetails, "status"))) {
                        imgStatus.setImageResource(R.mipmap.course_schedule_has_unit);
                    }

                    //设置每节课描述信息
                    lessonNo.setText("第" + JsonUtils.getStringValue(lessonDetails, "lessonNo") + "节课 " +
                            JsonUtils.getStringValue(lessonDetails, "period") + " "
                            + JsonUtils.getStringValue(lessonDetails, "units") + "课时");

                    // Each lesson row goes into its own date row, after any marker that was added
                    // for it.
                    lessonInfoParent.addView(lessonInfo);
                }
            } catch (JSONException e) {
                // A malformed entry is only logged. The loop then moves on to the next date.
                e.printStackTrace();
            }
        }

        //设置ScrollView滑到正在进行的课程
        final View finalLessonGoingOn = lessonGoingOn;
        // The view is copied into a final local because the Runnable needs one. It is null when no
        // lesson is upcoming, and then no scroll is posted.
        if (lessonGoingOn != null) {
            // This is posted so it runs after layout, when getTop() and getHeight() hold measured
            // values. It centres the marker, e.g. top 1200 and height 800 scroll by 800. The top
            // is summed over all parents up to the scroll view, so nested markers work too.
            lessonGoingOn.post(new Runnable() {
                @Override
                public void run() {
                    mScrLessonContainer.smoothScrollBy(0, getTopInScrollView(finalLessonGoingOn) -
                            mScrLessonContainer.getHeight() / 2);
                }
            });
        }
    }

    /**
     * Adds view's top to the tops of its ancestors until it reaches the scroll view or a parent
     * that is not a View. The result is the view's offset inside the scrolled content. Example: a
     * marker at 40 in a lesson list at 120 in a date row at 900 gives 1060.
     */
    private int getTopInScrollView(View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != mScrLessonContainer) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return top;
    }

    /**
     * 获取课程课表
     */
    private void getStudentSchedule() {
        // Reads the ids from courseInfo, so a courseInfo that was never set throws here before any
        // request starts.
        ReqClassStudentSchedule request = new ReqClassStudentSchedule();
        request.setStudentId(courseInfo.getStudentId());
        request.setTermId(courseInfo.getTermId());
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The loading dialog opened here is closed in both onCompleted and
                // onEndedWithError.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    // A success with a "result" fills the page, and a success without one shows
                    // the blank page. A missing "success" key throws into the catch below.
                    if (resResult.getBoolean("success")) {
                        if (resResult.has("result")) {
                            mScheduleData = resResult.getJSONObject("result");

                            if (mScheduleData != null) {
                                setaAttendanceData();
                            } else {
                                showBlankPage();
                            }
                        } else {
                            showBlankPage();
                        }

                    } else if (JsonUtils.hasErrorMsg(resResult)) {
                        Toast.makeText(getContext(), JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try/catch so the dialog closes even when parsing throws.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A transport error only closes the dialog and shows no blank or error page.
                hideLoadingDialog();
            }
        });
        request.startRequest();
    }

    /**
     * Fills the header first and then the list. A JSONException at any step hides the term views
     * and shows the blank page, even when part of the header is already filled.
     */
    private void setaAttendanceData() {
        try {
            // The header's term dates come from "term", while the detail screen takes its dates
            // from "statistics".
            mTxtTermDateFrom.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(mScheduleData, "term"), "dateFrom", "yyyy-MM-dd"));
            mTxtTermDateTo.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(mScheduleData, "term"), "dateTo", "yyyy-MM-dd"));
            Log.d(TAG, "mScheduleData ====== " + mScheduleData);

            //课程大体信息
            if (!mScheduleData.isNull("course")) {
                JSONObject courseData = mScheduleData.getJSONObject("course");

                // The cover is a path appended to ApiConstant.BASE_URL, with default_jxb_image
                // used as the fallback image.
                if (!courseData.isNull("cover")) {
                    ImageUtils.showNetworkImageByCustomerCache(imvCourseLogo, R.mipmap.default_jxb_image,
                            ApiConstant.BASE_URL + courseData.get("cover"), null);
                }

                txtCourseName.setText(String.valueOf(courseData.get("name")));
            }

            String lessonStr;
            // Each placeholder is replaced below by a count wrapped in a font tag. The template
            // stays untouched when the statistics text is shown instead.
            lessonStr = "已上{attended.lessons}次{attended.units}课时，缺课{absented.lessons}次{absented.units}课时，还有{remainder.lessons}次{remainder.units}课时";

            int attendedLessons = 0, attendedUnits = 0;
            int absentedLessons = 0, absentedUnits = 0;
            int remainderLessons = 0, remainderUnits = 0;

            if (mScheduleData.has("statistics") && !mScheduleData.isNull("statistics")) {
                JSONObject statisticsData = mScheduleData.getJSONObject("statistics");
                // isNull is also true for missing keys. When both attended and remainder are
                // absent, the text says there are no statistics, even if absented or dayOff exist.
                if (statisticsData.isNull("attended") && statisticsData.isNull("remainder")) {
                    txtLessonInfo.setText("暂无课时统计信息");
                } else {
                    //上课
                    if (!statisticsData.isNull("attended")) {
                        JSONObject attended = statisticsData.getJSONObject("attended");
                        attendedLessons = attended.getInt("lessons");
                        attendedUnits = attended.getInt("units");
                    }

                    //缺课和假日缺课同属缺课
                    if (!statisticsData.isNull("absented")) {
                        JSONObject absented = statisticsData.getJSONObject("absented");
                        absentedLessons = absented.getInt("lessons");
                        absentedUnits = absented.getInt("units");
                    }
                    // Day-off counts are added to the absence totals. Example: absented 2 lessons
                    // / 4 units plus dayOff 1 / 2 shows 3 lessons and 6 units.
                    if (!statisticsData.isNull("dayOff")) {
                        JSONObject dayOff = statisticsData.getJSONObject("dayOff");
                        absentedLessons += dayOff.getInt("lessons");
                        absentedUnits += dayOff.getInt("units");
                    }

                    if (!statisticsData.isNull("remainder")) {
                        JSONObject remainder = statisticsData.getJSONObject("remainder");
                        remainderLessons = remainder.getInt("lessons");
                        remainderUnits = remainder.getInt("units");
                    }

                    // The theme color resource string is parsed to an int and written into the
                    // font tag as a decimal number.
                    String fontStrSt = "<font color=" + Color.parseColor(getResources().getString(R.color.common_theme_color1)) + ">";
                    String fontStrEd = "</font>";

                    // Each placeholder appears once in the template. Counts left at 0 come from
                    // sections that were absent.
                    lessonStr = lessonStr.replace("{attended.lessons}", fontStrSt + attendedLessons + fontStrEd);
                    lessonStr = lessonStr.replace("{attended.units}", fontStrSt + attendedUnits + fontStrEd);
                    lessonStr = lessonStr.replace("{absented.lessons}", fontStrSt + absentedLessons + fontStrEd);
                    lessonStr = lessonStr.replace("{absented.units}", fontStrSt + absentedUnits + fontStrEd);
                    lessonStr = lessonStr.replace("{remainder.lessons}", fontStrSt + remainderLessons + fontStrEd);
                    lessonStr = lessonStr.replace("{remainder.units}", fontStrSt + remainderUnits + fontStrEd);
                    txtLessonInfo.setText(Html.fromHtml(lessonStr));
                }
            } else {
                txtLessonInfo.setText("暂无课时统计信息");
            }

            // If "schedule" is present but null, getJSONArray throws. The catch below then hides
            // the term views and shows the blank page.
            if (mScheduleData.has("schedule") && mScheduleData.getJSONArray("schedule").length() > 0) {
                JSONArray schedules = mScheduleData.getJSONArray("schedule");
                Log.d(TAG, "schedules ====== " + schedules);
                mLlTermDateParent.setVisibility(View.VISIBLE);
                imgLine.setVisibility(View.VISIBLE);
                initScheduleView(schedules);

            } else {
                mLlTermDateParent.setVisibility(View.GONE);
                imgLine.setVisibility(View.GONE);

                showBlankPage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mLlTermDateParent.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
            showBlankPage();
        }
    }

    /**
     * Copies only the fields present in mScheduleData into a new JSON object and passes it as a
     * string under COURSE_INFO_EXTRA. A missing source field means a missing key, not an empty
     * one.
     */
    private void setOnClickListener() {
        rlCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScheduleData == null) {
                    return;
                }
                try {
                    JSONObject item = new JSONObject();
                    //课时
                    if (mScheduleData.has("course")
                            && !(JsonUtils.getObjectValue(mScheduleData, "course").isNull("courseUnits"))) {
                        // The units value gets the 课时 suffix before it is stored.
                        String courseUnits = JsonUtils.getStringValue(mScheduleData.getJSONObject("course"), "courseUnits");
                        item.put("courseUnits", courseUnits + "课时");
                    }

                    //年龄段
                    if (mScheduleData.has("course")
                            && JsonUtils.getObjectValue(mScheduleData, "course").has("ageGradeTexts")) {
                        // Age texts are joined with single spaces, with no trailing space.
                        // Example: two texts a and b give "a b". An empty array stores an empty
                        // string.
                        StringBuilder sbAgeGrades = new StringBuilder();
                        JSONArray ageGradesList = JsonUtils.getArrayValue(mScheduleData.getJSONObject("course"), "ageGradeTexts");
                        if (ageGradesList.length() > 0) {
                            for (int i = 0; i < ageGradesList.length(); i++) {
                                sbAgeGrades.append(ageGradesList.getString(i));
                                if (i != ageGradesList.length() - 1) {
                                    sbAgeGrades.append(" ");
                                }
                            }
                        }

                        item.put("ageGrades", sbAgeGrades.toString());
                    }

                    //课表时间
                    if (mScheduleData.has("clazz")
                            && JsonUtils.getObjectValue(mScheduleData, "clazz").has("schedule")) {
                        JSONObject clazz = JsonUtils.getObjectValue(mScheduleData, "clazz");
                        JSONArray scheduleList = JsonUtils.getArrayValue(mScheduleData.getJSONObject("clazz"), "schedule");
                        String scheduleMode = JsonUtils.getStringValue(clazz, "scheduleMode");
                        String schedule = "";
                        // Weekly mode gives one line per entry, "weekday start-end units课时",
                        // joined by newlines. dayOfWeek indexes weeks from 0 for Sunday to 6 for
                        // Saturday, and only JSONException is caught.
                        if ("weekly".equals(scheduleMode)) {
                            String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
                            if (scheduleList.length() > 0) {
                                for (int i = 0; i < scheduleList.length(); i++) {
                                    JSONObject scheduleObj = JsonUtils.getObjectValue(scheduleList, i);
                                    int dayOfWeek = JsonUtils.getIntValue(scheduleObj, "dayOfWeek");
                                    String startTime = JsonUtils.getStringValue(scheduleObj, "startTime");
                                    String endTime = JsonUtils.getStringValue(scheduleObj, "endTime");
                                    String units = JsonUtils.getStringValue(scheduleObj, "units");
                                    String s = weeks[dayOfWeek] + " " + startTime + "-" + endTime + " " + units + "课时";
                                    schedule += (schedule == "" ? "" : "\n") + s;
                                }
                            }
                        } else if ("customized".equals(scheduleMode)) {
                            StringBuilder formattedSchedule = new StringBuilder();
                            for (int i = 0; i < scheduleList.length(); i++) {
                                JSONObject scheduleObj = JsonUtils.getObjectValue(scheduleList, i);
                                String day = JsonUtils.getDateValue(scheduleObj, "date", "M月d日");
                                formattedSchedule.append(day + " ");

                                String startTime = JsonUtils.getStringValue(scheduleObj, "startTime");
                                if (startTime.startsWith("0")) {
                                    startTime = startTime.substring(1);
                                }
                                String endTime = JsonUtils.getStringValue(scheduleObj, "endTime");
                                if (endTime.startsWith("0")) {
                                    endTime = endTime.substring(1);
                                }

                                formattedSchedule.append(startTime);
                                formattedSchedule.append("-");
                                formattedSchedule.append(endTime);

                                String units = JsonUtils.getStringValue(scheduleObj, "units");
                                formattedSchedule.append(" ");
                                formattedSchedule.append(units + "课时");

                                if (i != scheduleList.length() - 1) {
                                    formattedSchedule.append("\n");
                                }
                            }

                            schedule = formattedSchedule.toString();
                        }

                        // Any other scheduleMode stores an empty schedule string.
                        item.put("schedule", schedule);
                    }

                    //课程名
                    if (mScheduleData.has("course")
                            && JsonUtils.getObjectValue(mScheduleData, "course").has("name")) {
                        String name = JsonUtils.getStringValue(JsonUtils.getObjectValue(mScheduleData, "course"), "name");
                        item.put("courseName", name);
                    }

                    //老师
                    if (!mScheduleData.isNull("teacher")) {
                        // The teacher's name and the class size are added only when their objects
                        // are not null.
                        item.put("teacherName", JsonUtils.getStringValue(JsonUtils.getObjectValue(mScheduleData, "teacher"), "name"));
                    }

                    //班级人数
                    if (!mScheduleData.isNull("clazz")) {
                        item.put("studentCount", JsonUtils.getStringValue(JsonUtils.getObjectValue(mScheduleData, "clazz"), "studentCount"));
                    }

                    //课期
                    if (mScheduleData.has("statistics") && !mScheduleData.isNull("statistics")) {
                        JSONObject statisticsData = JsonUtils.getObjectValue(mScheduleData, "statistics");
                        if (!statisticsData.isNull("dateFrom")) {
                            // Term dates are converted with CommonUtils.utc2Local from the UTC
                            // timestamp pattern to yyyy-MM-dd, and each is added only if present.
                            item.put("dateFrom", CommonUtils.utc2Local(JsonUtils.getStringValue(statisticsData, "dateFrom"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"));
                        }
                        if (!statisticsData.isNull("dateTo")) {
                            item.put("dateTo", CommonUtils.utc2Local(JsonUtils.getStringValue(statisticsData, "dateTo"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"));
                        }
                    }

                    //加入日期
                    if (!mScheduleData.isNull("joinDate")) {
                        // The join date uses the same conversion as the term dates.
                        item.put("joinDate", CommonUtils.utc2Local(JsonUtils.getStringValue(mScheduleData, "joinDate"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"));
                    }

                    // The detail activity gets the packed fields as one JSON string, not as
                    // separate extras.
                    Intent mIntent = new Intent(getContext(), CourseCalendarDetailActivity_.class);
                    mIntent.putExtra("COURSE_INFO_EXTRA", item.toString());
                    startActivity(mIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shown inside rlAboutUsContainer with no reload option, for empty or unparsable schedules.
     */
    private void showBlankPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlAboutUsContainer, false, BlankPageView.BlankPageType.BlankPageTypeScheduleResult);
        mBlankPageView.show();
    }

    /**
     * Covers the whole fragment root and offers reload. Reload clears the root, puts mLlMain back
     * and reruns init, which checks the network again before requesting.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {

            @Override
            public void onReload() {
                //重新加载
                ((ViewGroup) getView()).removeAllViews();
                ((ViewGroup) getView()).addView(mLlMain);

                init();
            }
        });
        mBlankPageView.show();
    }
}
