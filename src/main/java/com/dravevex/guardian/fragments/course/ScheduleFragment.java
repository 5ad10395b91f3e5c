/*
 * Shows a student's course schedule for one term: it loads the schedule from the server, fills a
 * course header and a lesson-count summary, and marks lesson days on a calendar. The view-setup
 * hook wires pull-to-refresh and the course-row click, then calls loadDate, whose request callback
 * stores the result in mScheduleData and hands it to setaAttendanceData for drawing. The click
 * handler reads the same mScheduleData later to build a JSON summary for the detail screen, so it
 * does nothing until a load has succeeded. setCourseInfo must be called before the views are set
 * up, because loadDate reads the student and term ids from it.
 */
package com.dravevex.guardian.fragments.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.course.CourseCalendarDetailActivity_;
import com.dravevex.guardian.adapter.course.CourseCalendarAdapter;
import com.dravevex.guardian.adapter.course.CourseCalendarDecorator;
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
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************
 * 
 * 排课
 * 
 ***********************************/
@EFragment(R.layout.fragment_course_schedule)
public class ScheduleFragment extends BaseFragment {
	private static final String TAG = ScheduleFragment.class.getSimpleName();
	
	/**
	 * Reused list handed to the calendar; cleared before each redraw so repeated loads do not
	 * stack decorators.
	 */
	private List<CalendarCellDecorator> decorators = new ArrayList<CalendarCellDecorator>();	//天数标记
	/**
	 * Parses the "date" field of schedule entries as a plain day in the default time zone; the
	 * calendar bounds and the schedule map keys both use this form.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@ViewById(R.id.calendar_view)
	public CalendarPickerView calendar;

    @ViewById(R.id.rl_about_us_container)
    public RelativeLayout rlAboutUsContainer;

    @ViewById(R.id.ll_content)
    public LinearLayout mLlContent;

    @ViewById(R.id.imv_course_logo)
    public RoundedImageView imvCourseLogo;

    @ViewById(R.id.txt_course_name)
    public TextView txtCourseName;

    @ViewById(R.id.txt_lesson_info)
    public TextView txtLessonInfo;

    @ViewById(R.id.rl_course)
    public RelativeLayout rlCourse;

    /**
     * Not injected; init looks it up from the root view, and does so again each time init runs
     * after a reload.
     */
    public SwipeRefreshLayout sflCourseRefreshLayout;

    /**
     * Source of the student and term ids for the request; supplied by the host through
     * setCourseInfo.
     */
    private CourseInfoBean courseInfo;

	/**
	 * True only between a swipe gesture and the request's start, so the swipe spinner is not
	 * doubled by the loading dialog.
	 */
	private boolean isPullToRefresh;

    /**
     * The "result" object of the last successful response; shared by setaAttendanceData and the
     * course-row click handler, and null until the first success.
     */
    private JSONObject mScheduleData;

    public Context mContext;

    /**
     * Runs once the injected views are bound, and runs again from the network-error reload button,
     * so every step here must be safe to repeat.
     */
    @AfterViews
    public void init() {
        mContext = getActivity();
        sflCourseRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl_course_refresh_layout);

        // 下拉刷新布局风格配置
        sflCourseRefreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        //下拉刷新相关配置
        sflCourseRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());

        // The click handler reads mScheduleData when tapped, so it can be registered before any
        // data exists.
        setOnClickListener();

        loadDate();
    }

    @Override
    public void reload() {
        //刷新页面时，应重新加载数据
        loadDate();
    }

    /*************************************************
     *
     * 加载日历数据
     *
     *************************************************/
    private void loadDate(){
        // When offline no request is sent, so the swipe flag and spinner are reset here; otherwise
        // they would stay set until the next load.
        if (!CommonUtils.isNetAvilible()) {
            // 网络不给力
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            //显示无网络界面
            showNetErrorPage();
            isPullToRefresh = false;
            sflCourseRefreshLayout.setRefreshing(false);

        } else {
            ReqClassStudentSchedule request = new ReqClassStudentSchedule();
            // Throws if setCourseInfo was not called before this point.
            request.setStudentId(courseInfo.getStudentId());        //学生id
            request.setTermId(courseInfo.getTermId());              //学期id
            request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    // A swipe already shows its own spinner, so the modal dialog is only for first
                    // loads and reloads.
                    if (!isPullToRefresh) {
                        showLoadingDialog();
                    }
                    // Cleared right away so the next non-swipe load shows the dialog again.
                    isPullToRefresh = false;
                }

                @Override
                public void onCompleted(String response) {
                    // Stops the swipe spinner whether or not the response turns out to be usable.
                    if (sflCourseRefreshLayout.isRefreshing()) {
                        sflCourseRefreshLayout.setRefreshing(false);
                    }
                    try {
                        // 获取响应字符串对应的JSON对象
                        JSONObject resResult = new JSONObject(response);
                        Log.d(TAG, "resResult ======= " + resResult);
                        // Only a true "success" with a "result" object reaches the calendar; a
                        // success without "result" shows the empty page.
                        if (resResult.getBoolean("success")) {
                            if(resResult.has("result")) {
                                mScheduleData = resResult.getJSONObject("result");
                                // On success the stored object is passed to setaAttendanceData,
                                // which redraws header, counts and calendar from it.
                                if(mScheduleData != null){
                                    // 用数据设置排课
                                    setaAttendanceData();
                                }else{
                                    // 显示暂无数据界面
                                    showBlankPage();
                                }
                            }else{
                                showBlankPage();
                            }
                        } else {
                            // A failed response changes nothing on screen; it only shows the
                            // server's message as a toast when one is present.
                            if (JsonUtils.hasErrorMsg(resResult)) {
                                Toast.makeText(getContext(), JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is treated like a network failure, which
                        // offers the reload button.
                        e.printStackTrace();
                        showNetErrorPage();
                    }

                    // Reached on every path through the parsing above, so the dialog opened in
                    // onStarted is always closed.
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // Transport errors close both the spinner and the dialog before showing the
                    // reload page.
                    Log.e(TAG, error.toString());
                    sflCourseRefreshLayout.setRefreshing(false);
                    hideLoadingDialog();
                    //显示无网络界面
                    showNetErrorPage();
                }
            });
            request.startRequest();
        }
    }

    /**
     * The click collects course fields into a new JSON object and passes it as a string extra;
     * each key is added only if its source field exists, so the detail screen must accept missing
     * keys.
     */
    private void setOnClickListener() {
        rlCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has loaded yet, so there is nothing to show.
                if (mScheduleData == null) {
                    return;
                }
                try {

                    JSONObject item = new JSONObject();

                    //课时数量
                    if (mScheduleData.has("course") && !JsonUtils.getObjectValue(mScheduleData, "course").isNull("courseUnits")) {
                        // The unit count gets the units suffix, e.g. "12" becomes "12课时".
                        String courseUnits = JsonUtils.getStringValue(mScheduleData.getJSONObject("course"), "courseUnits");
                        item.put("courseUnits", courseUnits + "课时");
                    }

                    //适合年级
                    if (mScheduleData.has("course") && JsonUtils.getObjectValue(mScheduleData, "course").has("ageGradeTexts")) {
                        StringBuilder sbAgeGrades = new StringBuilder();

                        // Grade texts are joined with single spaces and no trailing space, e.g.
                        // ["x","y","z"] becomes "x y z"; an empty array gives "".
                        JSONArray ageGradesList = JsonUtils.getArrayValue(mScheduleData.getJSONObject("course"), "ageGradeTexts");

                        if (ageGradesList.length() > 0) {
                            //遍历数组
                            for (int i = 0; i < ageGradesList.length(); i++) {
                                //获取数组中的单个值
                                sbAgeGrades.append(ageGradesList.getString(i));
                                if (i != ageGradesList.length() - 1) {
                                    sbAgeGrades.append(" ");
                                }
                            }
                        }

                        item.put("ageGrades", sbAgeGrades.toString());
                    }

                    //课程时间安排
                    if (mScheduleData.has("clazz") && JsonUtils.getObjectValue(mScheduleData, "clazz").has("schedule")) {

                        JSONObject clazz = JsonUtils.getObjectValue(mScheduleData, "clazz");
                        JSONArray scheduleList = JsonUtils.getArrayValue(mScheduleData.getJSONObject("clazz"), "schedule");
                        // The mode picks the line format; a mode other than "weekly" or
                        // "customized" leaves the schedule as "".
                        String scheduleMode = JsonUtils.getStringValue(clazz, "scheduleMode");
                        String schedule = "";

                        if ("weekly".equals(scheduleMode)) {
                            // Indexed by dayOfWeek, so 0 is Sunday and 6 is Saturday; a value
                            // outside 0 to 6 throws an index exception that the JSON catch below
                            // does not handle.
                            String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

                            if (scheduleList.length() > 0) {

                                //遍历数组
                                for (int i = 0; i < scheduleList.length(); i++) {
                                    JSONObject scheduleObj = JsonUtils.getObjectValue(scheduleList, i);

                                    //上课日期
                                    int dayOfWeek = JsonUtils.getIntValue(scheduleObj, "dayOfWeek");
                                    //上课时间
                                    String startTime = JsonUtils.getStringValue(scheduleObj, "startTime");
                                    //下课时间
                                    String endTime = JsonUtils.getStringValue(scheduleObj, "endTime");
                                    //课时数量
                                    String units = JsonUtils.getStringValue(scheduleObj, "units");

                                    //上课日期 + 上课时间 - 下课时间 + 课时数量
                                    String s = weeks[dayOfWeek] + " " + startTime + "-" + endTime + " " + units + "课时";
                                    // Lines are joined with newlines, the first having none before
                                    // it; e.g. dayOfWeek 1, "08:00", "09:30", units "2" gives "周一
                                    // 08:00-09:30 2课时".
                                    schedule += schedule == "" ? s : "\n" + s;
                                }
                            }

                        } else if ("customized".equals(scheduleMode)) {
                            StringBuilder formattedSchedule = new StringBuilder();
                            for (int i = 0; i < scheduleList.length(); i++) {
                                JSONObject scheduleObj = JsonUtils.getObjectValue(scheduleList, i);

                                //上课日期
                                final String day = JsonUtils.getDateValue(scheduleObj, "date", "M月d日");
                                formattedSchedule.append(day + " ");
                                //上课时间
                                String startTime = JsonUtils.getStringValue(scheduleObj, "startTime");
                                // Drops one leading zero so "08:30" shows as "8:30"; "10:00" is
                                // left unchanged.
                                if (startTime.startsWith("0")) {
                                    startTime = startTime.substring(1);
                                }
                                //下课时间
                                String endTime = JsonUtils.getStringValue(scheduleObj, "endTime");
                                if (endTime.startsWith("0")) {
                                    endTime = endTime.substring(1);
                                }
                                formattedSchedule.append(startTime);
                                formattedSchedule.append("-");
                                formattedSchedule.append(endTime);
                                //课时数量
                                String units = JsonUtils.getStringValue(scheduleObj, "units");
                                formattedSchedule.append(" ").append(units + "课时");

                                // A newline goes between entries only, so the text has no trailing
                                // line break.
                                if (i != scheduleList.length() - 1) {
                                    formattedSchedule.append("\n");
                                }
                            }
                            schedule = formattedSchedule.toString();
                        }

                        item.put("schedule", schedule);
                    }

                    if (mScheduleData.has("course") && JsonUtils.getObjectValue(mScheduleData, "course").has("name")) {
                        //课程名称
                        String name = JsonUtils.getStringValue(JsonUtils.getObjectValue(mScheduleData, "course"), "name");
                        item.put("courseName", name);
                    }

                    // The teacher and class objects are read only when not JSON null; a missing
                    // "name" or "studentCount" is left to JsonUtils' handling.
                    if (!mScheduleData.isNull("teacher")) {
                        //老师名称
                        item.put("teacherName", JsonUtils.getStringValue(JsonUtils.getObjectValue(mScheduleData, "teacher"), "name"));
                    }

                    if (!mScheduleData.isNull("clazz")) {
                        //上课人数
                        item.put("studentCount", JsonUtils.getStringValue(JsonUtils.getObjectValue(mScheduleData, "clazz"), "studentCount"));
                    }

                    if (mScheduleData.has("statistics") && !mScheduleData.isNull("statistics")) {
                        JSONObject statisticsData = JsonUtils.getObjectValue(mScheduleData, "statistics");

                        // Statistics bounds and the join date arrive as UTC timestamps with
                        // milliseconds and are shown as local calendar days in yyyy-MM-dd form.
                        if (!statisticsData.isNull("dateFrom")) {
                            //排课开始时间
                            item.put("dateFrom", CommonUtils.utc2Local(JsonUtils.getStringValue(statisticsData, "dateFrom"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"));
                        }
                        if (!statisticsData.isNull("dateTo")) {
                            //排课截止时间
                            item.put("dateTo", CommonUtils.utc2Local(JsonUtils.getStringValue(statisticsData, "dateTo"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"));
                        }
                    }

                    if (!mScheduleData.isNull("joinDate")) {
                        //加入时间
                        item.put("joinDate", CommonUtils.utc2Local(JsonUtils.getStringValue(mScheduleData, "joinDate"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"));
                    }

                    Intent mIntent = new Intent(getContext(), CourseCalendarDetailActivity_.class);
                    // The summary travels as a JSON string under this key; the detail activity has
                    // to parse it back.
                    mIntent.putExtra("COURSE_INFO_EXTRA", item.toString());
                    startActivity(mIntent);
                } catch (JSONException e) {
                    // Any malformed field aborts the whole click, so the detail screen does not
                    // open.
                    e.printStackTrace();
                }
            }
        });
    }

    /*************************************************
     *
     * 填充页面跟随数据（课程Logo、课时数量、日历）
     *
     *************************************************/
    private void setaAttendanceData() {
        try {
            Log.d(TAG, "mScheduleData ====== " + mScheduleData);
            if (!mScheduleData.isNull("course")) {
                //课程信息
                JSONObject courseData = mScheduleData.getJSONObject("course");
                // The cover is a path relative to the API base URL; the default image shows while
                // it loads or if it fails.
                if(!courseData.isNull("cover")) {
                    //课程logo
                    ImageUtils.showNetworkImageByCustomerCache(imvCourseLogo, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + courseData.get("cover"), null);
                }
                //课程名称
                txtCourseName.setText(String.valueOf(courseData.get("name")));
            }
            //课时信息
            String lessonStr = "已上{attended.lessons}次{attended.units}课时，缺课{absented.lessons}次{absented.units}课时，还有{remainder.lessons}次{remainder.units}课时";
            // Counts default to 0, so any missing statistics sub-object shows as zero.
            int attendedLessons = 0;
            int attendedUnits = 0;
            int absentedLessons = 0;
            int absentedUnits = 0;
            int remainderLessons = 0;
            int remainderUnits = 0;
            if (mScheduleData.has("statistics") && !mScheduleData.isNull("statistics")) {
                //课时统计
                JSONObject statisticsData = mScheduleData.getJSONObject("statistics");
                // The "no statistics" text is shown when both attended and remainder are null,
                // even if absence or leave data exists.
                if (statisticsData.isNull("attended") && statisticsData.isNull("remainder")) {
                    txtLessonInfo.setText("暂无课时统计信息");
                } else {
                    //已上课时
                    if(!statisticsData.isNull("attended")){
                        JSONObject attended = statisticsData.getJSONObject("attended");
                        attendedLessons = attended.getInt("lessons");
                        attendedUnits = attended.getInt("units");
                    }
                    //缺课课时
                    if(!statisticsData.isNull("absented")) {
                        JSONObject absented = statisticsData.getJSONObject("absented");
                        absentedLessons = absented.getInt("lessons");
                        absentedUnits = absented.getInt("units");
                    }
                    //请假课时
                    if(!statisticsData.isNull("dayOff")) {
                        JSONObject dayOff = statisticsData.getJSONObject("dayOff");
                        // Leave is folded into the absence figures, e.g. absented 1 lesson/2 units
                        // plus dayOff 2/4 shows as 3 lessons and 6 units.
                        absentedLessons  += dayOff.getInt("lessons");
                        absentedUnits += dayOff.getInt("units");
                    }
                    //剩余课时
                    if(!statisticsData.isNull("remainder")) {
                        JSONObject remainder = statisticsData.getJSONObject("remainder");
                        remainderLessons = remainder.getInt("lessons");
                        remainderUnits = remainder.getInt("units");
                    }

                    // The theme color resource is read as a string, parsed to an int and placed in
                    // the font tag's color attribute.
                    String fontStrSt = "<font color="
                            + Color.parseColor(getResources().getString(
                            R.color.common_theme_color1)) + ">";
                    String fontStrEd = "</font>";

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

            //排课信息
            if (mScheduleData.has("schedule") && mScheduleData.getJSONArray("schedule").length() > 0) {
                JSONArray schedules = mScheduleData.getJSONArray("schedule");
                if (schedules != null && schedules.length() > 0) {
                    //将所有上课时间数据Put至map中
                    Map<String, JSONObject> scheduleMap = new HashMap<>();
                    for (int i = 0; i < schedules.length(); i++) {
                        JSONObject schedule = schedules.getJSONObject(i);
                        scheduleMap.put(schedule.getString("date"), schedule);
                    }
                    //获取最早课程时间
                    JSONObject minLesson = schedules.getJSONObject(0);
                    //获取最晚课程时间
                    JSONObject maxLesson = schedules.getJSONObject(schedules.length() - 1);

                    // The custom day view is set before init so the cells are built with it.
                    calendar.setCustomDayView(new CourseCalendarAdapter());

                    // A date not matching yyyy-MM-dd throws ParseException, which also ends in the
                    // empty page.
                    Date minDate = df.parse(minLesson.getString("date"));
                    // init treats maxDate as exclusive, so it is set to the day after the last lesson.
                    Calendar maxCal = Calendar.getInstance();
                    maxCal.setTime(df.parse(maxLesson.getString("date")));
                    maxCal.add(Calendar.DATE, 1);
                    Date maxDate = maxCal.getTime();
                    Date nowDate = new Date();
                    // Today is preselected only when it falls within the first to the last lesson
                    // day; otherwise the calendar opens with nothing selected. minDate is midnight
                    // of the first lesson day and maxDate is midnight after the last lesson day,
                    // so both end days pass the test.
                    if (nowDate.after(minDate) && nowDate.before(maxDate)) {
                        calendar.init(minDate, maxDate)
                                .inMode(CalendarPickerView.SelectionMode.SINGLE)
                                .withSelectedDate(new Date());
                    } else {
                        calendar.init(minDate, maxDate)
                                .inMode(CalendarPickerView.SelectionMode.SINGLE);
                    }

                    // The calendar is re-initialised on each load, so the single decorator is
                    // rebuilt from the fresh map and reapplied after init.
                    decorators.clear();
                    decorators.add(new CourseCalendarDecorator(getContext(), scheduleMap));
                    calendar.setDecorators(decorators);
                }
            } else {
                showBlankPage();
            }

        } catch (JSONException e) {
            // Either parsing failure leaves any header or count text already set above and covers
            // it with the empty page.
            showBlankPage();
        } catch (ParseException e) {
            showBlankPage();
        }
    }

    /**
     * Must be called before the fragment's views are set up, since init immediately calls
     * loadDate, which reads the ids.
     */
    public void setCourseInfo(CourseInfoBean courseInfo) {
        this.courseInfo = courseInfo;
    }

    //下拉刷新监听器
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 加载数据
            isPullToRefresh = true;
            loadDate();
        }
    }

    /**
     * Overlays the empty-schedule page on the container without a reload button; nothing here
     * removes it, since the reload path clears the whole root view.
     */
    private void showBlankPage(){
        BlankPageView mBlankPageView = new BlankPageView(rlAboutUsContainer, false, BlankPageView.BlankPageType.BlankPageTypeScheduleResult);
        mBlankPageView.show();
    }

    /**
     * Covers the whole root view with a page that has a reload button.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            // Reload rebuilds the root from the saved content layout and reruns init, which finds
            // the refresh layout again, re-registers listeners and loads again.
            @Override
            public void onReload() {
                ((ViewGroup) getView()).removeAllViews();
                ((ViewGroup) getView()).addView(mLlContent);
                init();
            }
        });
        mBlankPageView.show();
    }
}
