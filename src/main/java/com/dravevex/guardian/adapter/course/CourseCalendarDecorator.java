/*
 * Decorates each cell of a timessquare month calendar with course status. For a day in the shown
 * month, it highlights today and looks up that day's record in the schedule map by a "yyyy-MM-dd"
 * key. It then picks an icon for a future lesson, a day with no record, an attended lesson, or an
 * absence with a reason text. A day outside the month only gets a muted text colour. The map is
 * kept by reference, so changes its owner makes appear on the next redraw.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthCellDescriptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功效  课程日历适配器
 */

public class CourseCalendarDecorator implements CalendarCellDecorator {

    private static final String TAG = CourseCalendarDecorator.class.getSimpleName();

    private Context mContext;

    /**
     * Each key is a date in the df format, and each value is that day's JSON record; a null map
     * leaves every status icon hidden.
     */
    private Map<String, JSONObject> mapSchedule;

    /**
     * Turns a cell's date into the map's key form: four-digit year, then two-digit month and day,
     * joined by hyphens.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    private Handler handler = new Handler();

    /**
     * 构造方法
     * @param context   上下文
     * @param map   课程信息 Map
     */
    public CourseCalendarDecorator(Context context, Map<String, JSONObject> map) {
        mContext = context;
        mapSchedule = map;
    }

    @Override
    public void decorate(final CalendarCellView cellView, Date date) {

        //当前日期
        final Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);

        final MonthCellDescriptor cell = (MonthCellDescriptor) cellView.getTag();

        //设置默认日历 cell 视图
        cellView.getDayStatusImageView().setVisibility(View.INVISIBLE);
        cellView.getStatusTextView().setVisibility(View.INVISIBLE);

        if (cell.isCurrentMonth()) {
            //如果 cell 是当前月
            if (cell.isToday()) {
                //如果是今天
                cellView.getDayOfMonthBackgroundTextView().setVisibility(View.VISIBLE);
                // The colour resource is read as a string and parsed, so it must resolve to a form
                // Color.parseColor accepts, such as "#RRGGBB".
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor(mContext.getResources().getString(R.color.common_white)));
            } else {
                cellView.getDayOfMonthBackgroundTextView().setVisibility(View.INVISIBLE);
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor(mContext.getResources().getString(R.color.common_title_font_color)));
            }

            try {
                if (mapSchedule != null) {
                    JSONObject lesson = mapSchedule.get(df.format(currentCal.getTime()));

                    // Only a day whose record has a non-null "lessons" value gets an icon; any
                    // other day stays blank.
                    if (lesson != null && !lesson.isNull("lessons")) {

                        //现在的时间
                        Calendar nowCal = Calendar.getInstance();
                        // Truncating to today's midnight means only cell dates strictly after that
                        // instant count as future; a cell dated today at midnight compares equal
                        // and goes on to the attendance checks.
                        nowCal.set(Calendar.MILLISECOND, 0);
                        nowCal.set(Calendar.SECOND, 0);
                        nowCal.set(Calendar.MINUTE, 0);
                        nowCal.set(Calendar.HOUR_OF_DAY, 0);

                        cellView.getDayStatusImageView().setVisibility(View.VISIBLE);

                        // A future day shows the future icon whatever its attendance fields hold.
                        if (currentCal.getTime().compareTo(nowCal.getTime()) > 0) {
                            cellView.getDayStatusImageView().setImageResource(R.mipmap.class_future_lesson);
                        } else if (lesson.isNull("attended") && lesson.isNull("absented") && lesson.isNull("dayOff")
                                && lesson.isNull("evaluations") && lesson.isNull("announcements")) {
                            //没有上课信息
                            cellView.getDayStatusImageView().setImageResource(R.mipmap.class_future_lesson);
                        } else if (!lesson.isNull("attended") && lesson.getInt("attended") > 0) {
                            //有上课信息
                            cellView.getDayStatusImageView().setImageResource(R.mipmap.class_attended);
                        } else {
                            cellView.getDayStatusImageView().setImageResource(R.mipmap.class_absented);

                            // With no reason given, the default absence label is shown; otherwise
                            // the record's own reason text is used.
                            if (lesson.isNull("reasonForAbsence")) {
                                cellView.getStatusTextView().setText("缺席");
                            } else {
                                cellView.getStatusTextView().setText(JsonUtils.getStringValue(lesson, "reasonForAbsence"));
                            }

                            cellView.getStatusTextView().setVisibility(View.VISIBLE);
                        }

                    }
                }
            } catch (JSONException e) {
            }
        } else {
            //非当前月
            cellView.getDayOfMonthTextView().setTextColor(Color.parseColor(mContext.getResources().getString(R.color.common_gray_deep)));
        }
    }
}
