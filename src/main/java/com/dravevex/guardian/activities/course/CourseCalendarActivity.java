/*
 * Shows one child's progress in a term. It requests the schedule using the termId and childId
 * intent extras, then fills in the course header, an attendance summary with highlighted counts,
 * and a calendar spanning the first to last scheduled lesson. The response's result object is kept
 * in mScheduleData. Both setaAttendanceData and the course-row click listener read it, so the
 * listener is only attached after a successful fetch. The three tab buttons only change which one
 * is selected; the shown data does not change with the tab.
 */
package com.dravevex.guardian.activities.course;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.course.CourseCalendarAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqStudentScheduleSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.view.RoundImageViewWithBorderRadius;
import com.dravevex.guardian.view.uicomponent.TabButton;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_course_calendar)
@Deprecated
public class CourseCalendarActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = CourseCalendarActivity.class.getSimpleName();

    @ViewById(R.id.rl_action_bar)
    public RelativeLayout rlAbbar;

    @ViewById(R.id.btn_attendance)
    public TabButton btnAttendance;

    @ViewById(R.id.btn_evaluate)
    public TabButton btnEvaluate;

    @ViewById(R.id.btn_work)
    public TabButton btnWork;

    @ViewById(R.id.calendar_view)
    public CalendarPickerView calendar;

    @ViewById(R.id.rl_course)
    public RelativeLayout rlCourse;

    @ViewById(R.id.imv_course_logo)
    public RoundImageViewWithBorderRadius imvCourseLogo;

    @ViewById(R.id.txt_course_name)
    public TextView txtCourseName;

    @ViewById(R.id.txt_lesson_info)
    public TextView txtLessonInfo;

    private List<CalendarCellDecorator> decorators = new ArrayList<>();
    /**
     * Parses schedule dates as yyyy-MM-dd in the default locale and time zone, giving midnight of
     * that day.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Null until the first successful response; everything that reads it runs only after it is
     * set.
     */
    private JSONObject mScheduleData;

    @AfterViews
    public void init() {
        initUI();
        initDate();
    }

    private void initUI() {
        setCustomActionbar(rlAbbar);

        btnAttendance.setOnClickListener(this);
        btnEvaluate.setOnClickListener(this);
        btnWork.setOnClickListener(this);

        // Attendance is the tab selected on entry.
        resetTabButton(R.id.btn_attendance);
    }

    private void initDate() {
        searchStudentScheduleData();
    }

    /**
     * Clears all three tabs, then selects the one matching id, so exactly one is selected for the
     * three known ids and none for any other id.
     */
    private void resetTabButton(int id) {
        btnAttendance.setSelected(false);
        btnEvaluate.setSelected(false);
        btnWork.setSelected(false);

        switch (id) {
            case R.id.btn_attendance:
                btnAttendance.setSelected(true);
                break;
            case R.id.btn_evaluate:
                btnEvaluate.setSelected(true);
                break;
            case R.id.btn_work:
                btnWork.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        resetTabButton(v.getId());
    }

    private void searchStudentScheduleData() {
        // Without a network the request is never made, so the screen stays empty and the course
        // row has no click listener.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
        } else {
            ReqStudentScheduleSearch request = new ReqStudentScheduleSearch();

            request.setTermId(getIntent().getStringExtra("termId"));
            request.setChildId(getIntent().getStringExtra("childId"));

            request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showProgressBar(true);
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        showProgressBar(false);

                        JSONObject ret = new JSONObject(response);
                        // A false success flag leaves the screen unfilled with no message.
                        if (ret.getBoolean("success")) {
                            mScheduleData = ret.getJSONObject("result");
                            // The click listener is attached before the view data is filled, so it
                            // exists even if setaAttendanceData stops early on a parse error.
                            setOnClickListener();
                            setaAttendanceData();
                        }
                    } catch (JSONException e) {
                        // Only a malformed response body reaches this; JSON errors inside
                        // setaAttendanceData are caught there and never get here.
                        Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // A transport error only hides the progress bar; no message is shown.
                    showProgressBar(false);
                }
            });

            request.startRequest();
        }
    }

    private void setaAttendanceData() {
        try {
            // cover and name are read with get and String.valueOf, so a missing key throws
            // JSONException and skips the rest of the method, while a JSON null becomes the text
            // "null".
            if (!mScheduleData.isNull("course")) {
                JSONObject courseData = mScheduleData.getJSONObject("course");

                ImageUtils.showNetworkImageByCustomerCache(imvCourseLogo, R.mipmap.default_jxb_image, String.valueOf(courseData.get("cover")), null);
                txtCourseName.setText(String.valueOf(courseData.get("name")));
            }

            // Each placeholder is replaced below with its count wrapped in a colored font tag; the
            // text lists attended lessons and units, then absences, then what remains.
            String lessonStr = "已上{attended.lessons}次{attended.units}课时，缺课{absented.lessons}次{absented.units}课时，还有{remainder.lessons}次{remainder.units}课时";

            // Counts stay 0 for any of the three sections that is missing or null in statistics. A
            // section that is present but lacks lessons or units throws, and everything after it
            // is abandoned.
            int attendedLessons = 0;
            int attendedUnits = 0;
            int absentedLessons = 0;
            int absentedUnits = 0;
            int remainderLessons = 0;
            int remainderUnits = 0;

            if (!mScheduleData.isNull("statistics")) {
                JSONObject statisticsData = mScheduleData.getJSONObject("statistics");

                if (!statisticsData.isNull("attended")) {
                    JSONObject attended = statisticsData.getJSONObject("attended");

                    attendedLessons = attended.getInt("lessons");
                    attendedUnits = attended.getInt("units");
                }

                if (!statisticsData.isNull("absented")) {
                    JSONObject absented = statisticsData.getJSONObject("absented");

                    absentedLessons = absented.getInt("lessons");
                    absentedUnits = absented.getInt("units");
                }

                if (!statisticsData.isNull("remainder")) {
                    JSONObject remainder = statisticsData.getJSONObject("remainder");

                    remainderLessons = remainder.getInt("lessons");
                    remainderUnits = remainder.getInt("units");
                }
            }

            // The color attribute holds the decimal int that Color.parseColor returns for the
            // theme color string; for example "#FF0000" gives -65536.
            String fontStrSt = "<font color=" + Color.parseColor(getResources().getString(R.color.common_theme_color1)) + ">";
            String fontStrEd = "</font>";

            lessonStr = lessonStr.replace("{attended.lessons}", fontStrSt + attendedLessons + fontStrEd);
            lessonStr = lessonStr.replace("{attended.units}", fontStrSt + attendedUnits + fontStrEd);
            lessonStr = lessonStr.replace("{absented.lessons}", fontStrSt + absentedLessons + fontStrEd);
            lessonStr = lessonStr.replace("{absented.units}", fontStrSt + absentedUnits + fontStrEd);
            lessonStr = lessonStr.replace("{remainder.lessons}", fontStrSt + remainderLessons + fontStrEd);
            lessonStr = lessonStr.replace("{remainder.units}", fontStrSt + remainderUnits + fontStrEd);

            // Html.fromHtml turns the font tags into colored spans.
            txtLessonInfo.setText(Html.fromHtml(lessonStr));
            if (!mScheduleData.isNull("schedule")) {
                JSONArray schedules = mScheduleData.getJSONArray("schedule");

                // The first and last entries are taken as the earliest and latest lessons, so the
                // range relies on the array being ordered by date.
                if (schedules != null && schedules.length() > 0) {
                    JSONObject minLesson = schedules.getJSONObject(0);
                    JSONObject maxLesson = schedules.getJSONObject(schedules.length() - 1);

                    calendar.setCustomDayView(new CourseCalendarAdapter());
                    // The picker allows one selected day, preselected to today when today is
                    // within the lesson range.
                    Date minDate = df.parse(String.valueOf(minLesson.get("date")));
                    // CalendarPickerView treats the max date as exclusive, so one day is added to
                    // keep the last lesson's day in range. Because parsed dates fall at midnight,
                    // the end becomes the midnight after the last lesson.
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(df.parse(String.valueOf(maxLesson.get("date"))));
                    endCal.add(Calendar.DATE, 1);
                    Date today = new Date();
                    CalendarPickerView.FluentInitializer initializer = calendar
                            .init(minDate, endCal.getTime())
                            .inMode(CalendarPickerView.SelectionMode.SINGLE);
                    // withSelectedDate rejects dates outside the range, hence this check. Today
                    // keeps its time of day, so on the last lesson's day it is still before the
                    // end midnight and gets selected.
                    if (!today.before(minDate) && today.before(endCal.getTime())) {
                        initializer.withSelectedDate(today);
                    }
                    calendar.setDecorators(decorators);
                }
            }
        } catch (JSONException | ParseException e) {

        }
    }

    /**
     * Opens the detail screen with the teacher name, class size, first and last lesson dates and
     * join date as a JSON string extra; keys absent from mScheduleData are left out of the extra.
     */
    private void setOnClickListener() {
        rlCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject item = new JSONObject();

                    if (!mScheduleData.isNull("teacher")) {
                        item.put("teacherName", mScheduleData.getJSONObject("teacher").getString("name"));
                    }

                    if (!mScheduleData.isNull("clazz")) {
                        // Read with getString, so a number in the response is passed on in its
                        // text form.
                        item.put("studentCount", mScheduleData.getJSONObject("clazz").getString("studentCount"));
                    }

                    if (!mScheduleData.isNull("schedule")) {
                        JSONArray schedules = mScheduleData.getJSONArray("schedule");

                        if (schedules != null && schedules.length() > 0) {
                            JSONObject minLesson = schedules.getJSONObject(0);
                            JSONObject maxLesson = schedules.getJSONObject(schedules.length() - 1);

                            item.put("dateFrom", minLesson.getString("date"));
                            item.put("dateTo", maxLesson.getString("date"));
                        }
                    }

                    if (!mScheduleData.isNull("joinDate")) {
                        // Keeps the first 10 characters, the yyyy-MM-dd part of a longer
                        // timestamp; the value must be at least 10 characters long.
                        item.put("joinDate", mScheduleData.getString("joinDate").substring(0, 10));
                    }

                    Intent mIntent = new Intent(CourseCalendarActivity.this, CourseCalendarDetailActivity_.class);

                    // CourseCalendarDetailActivity parses this extra back with new JSONObject.
                    mIntent.putExtra("COURSE_INFO_EXTRA", item.toString());
                    startActivity(mIntent);

                } catch (JSONException e) {
                    // On a JSON error the detail screen is not opened.
                    e.printStackTrace();
                }
            }

        });
    }

}
