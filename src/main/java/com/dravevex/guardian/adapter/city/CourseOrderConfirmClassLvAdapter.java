/*
 * Shows class offerings on a course order confirmation screen. Each row gives the class name, a
 * readable schedule, the campus name and address, a progress bar of finished lesson units, and an
 * enrolment count. getView reads each value through JsonUtils, and the schedule text comes from
 * joinTime, which sorts the entries in place and then picks a format. Customized schedules list
 * their dates. Other schedules collapse consecutive weekdays or shared times into a compact
 * phrase, using helpers that test continuity, compare times and build time ranges. isSameTime also
 * sets the weeks field that joinTime reads right after it.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseOrderConfirmClassLvAdapter extends BaseAdapter {
    private static final String TAG = CourseOrderConfirmClassLvAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mListData;
    /**
     * Joined weekday labels written by isSameTime and read by joinTime straight after a true
     * result; at any other time its value is stale.
     */
    String weeks;
    /**
     * Indexed by dayOfWeek, where 0 is Sunday and 1 to 6 run from Monday to Saturday; a value
     * outside 0–6 throws ArrayIndexOutOfBoundsException.
     */
    String[] weekMap = new String[]{
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"
    };

    public CourseOrderConfirmClassLvAdapter(Context context, JSONArray mListData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListData = mListData;
        Log.d(TAG, "mListData ====== " + mListData);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.d(TAG, "getView is in position = " + position);
        // The row's JSON object is fetched before the view is prepared; every field below reads
        // from it.
        JSONObject data = JsonUtils.getObjectValue(mListData, position);
        DetailListItemHolder holder;

        if(view == null) {
            view = mInflater.inflate(R.layout.activity_course_order_confirm_class_list_item, null);
            holder = new DetailListItemHolder();
            holder.txtClassName = (TextView) view.findViewById(R.id.txt_class_name);
            holder.txtSchedule = (TextView) view.findViewById(R.id.txt_schedule);
            holder.txtCampusName = (TextView) view.findViewById(R.id.txt_campus_name);
            holder.txtCampusAddressDetails = (TextView) view.findViewById(R.id.txt_campus_address_details);
            holder.pbItemsScale = (ProgressBar) view.findViewById(R.id.pb_items_scale);
            holder.txtUnitsFinishedToCourseUnits = (TextView) view.findViewById(R.id.txt_units_finished_to_course_units);
            holder.txtStudentCount = (TextView) view.findViewById(R.id.txt_student_count);

            view.setTag(holder);
        } else {
            holder = (DetailListItemHolder) view.getTag();
        }

        //班级名称
        holder.txtClassName.setText(JsonUtils.getStringValue(data, "name"));

        //上课时间
        JSONArray scheduleArray = JsonUtils.getArrayValue(data, "schedule");
        // The mode decides the format: "customized" entries are shown by their date, and all
        // others by their dayOfWeek.
        String scheduleMode = JsonUtils.getStringValue(data, "scheduleMode");
        holder.txtSchedule.setText(joinTime(scheduleArray, scheduleMode));

        //校区名称 & 地址
        JSONObject campus = JsonUtils.getObjectValue(data, "campus");
        holder.txtCampusName.setText(JsonUtils.getStringValue(campus, "name"));

        JSONObject address = JsonUtils.getObjectValue(campus, "address");
        // When countyName is null or absent only the details are shown; otherwise the county is
        // prefixed with no separator.
        if(address.isNull("countyName")) {
            holder.txtCampusAddressDetails.setText(JsonUtils.getStringValue(address, "details"));
        } else {
            holder.txtCampusAddressDetails.setText(JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details"));
        }

        //课程进度
        if(JsonUtils.getIntValue(data, "courseUnits") != 0){
            // The zero check guards both divisions. The percentage is an integer rounded down, so
            // 3 of 8 units gives 300 / 8 = 37, shown as "3/8课时 (37%)".
            holder.pbItemsScale.setProgress(JsonUtils.getIntValue(data, "unitsFinished") * 100 / JsonUtils.getIntValue(data, "courseUnits"));
            String unitsFinishedToCourseUnits = JsonUtils.getStringValue(data, "unitsFinished") + "/" + JsonUtils.getStringValue(data, "courseUnits")
                    + "课时" + " (" + Integer.parseInt(JsonUtils.getStringValue(data, "unitsFinished")) * 100 / Integer.parseInt(JsonUtils.getStringValue(data, "courseUnits")) + "%)";
            holder.txtUnitsFinishedToCourseUnits.setText(unitsFinishedToCourseUnits);
        } else {
            // With no unit count the bar and text are reset, since the row may be recycled.
            holder.pbItemsScale.setProgress(0);
            holder.txtUnitsFinishedToCourseUnits.setText("");
        }

        //报名人数统计
        String studentCount = JsonUtils.getStringValue(data, "enrolledCount") + "/" + JsonUtils.getStringValue(data, "quota") + "人";
        // Shown as enrolled over quota, for example "12/20人".
        holder.txtStudentCount.setText(studentCount);

        return view;
    }

    /**
     * Treats null and the empty string alike.
     */
    private boolean isNull(String str) {
        return str == null? true : str.isEmpty();
    }
    /**
     * Builds prefix, then start, then "-" and end, dropping any empty part: startEnd("09:00",
     * "10:30", " ") gives " 09:00-10:30", and a missing end gives " 09:00".
     */
    private String startEnd(String after, String before, String before2) {
        return (isNull(before2) ? "" : before2) + (isNull(after) ? "" : after) + (isNull(before) ? "" : "-" + before);
    }
    /**
     * Strips a leading zero from an hour before a colon, so " 09:00-10:30" becomes " 9:00-10:30".
     * "10:30" is left alone because its zero is not followed by a digit and a colon. Null or empty
     * input returns "".
     */
    private String shortTime(String after) {
        return isNull(after) ? "" : (isNull(after.replaceAll("0(\\d:\\d+)", "$1")) ? "" : after.replaceAll("0(\\d:\\d+)", "$1"));
    }
    /**
     * True when each entry's dayOfWeek is exactly one more than the previous one and all entries
     * share the same start and end times; an array with fewer than two entries passes. It runs on
     * the sorted list, so Saturday (6) followed by Sunday (0) breaks a run.
     */
    private boolean isContinuous(final JSONArray time) {
        for(int i = 1; i < time.length(); i++) {
            JSONObject previouItem = JsonUtils.getObjectValue(time, i - 1);
            JSONObject item = JsonUtils.getObjectValue(time, i);

            if(Integer.parseInt(JsonUtils.getStringValue(item, "dayOfWeek")) != Integer.parseInt(JsonUtils.getStringValue(previouItem, "dayOfWeek")) + 1) {
                return false;
            }

            if(!JsonUtils.getStringValue(item, "startTime").equals(JsonUtils.getStringValue(previouItem, "startTime")) ||
                    !JsonUtils.getStringValue(item, "endTime").equals(JsonUtils.getStringValue(previouItem, "endTime"))) {
                return false;
            }
        }

        return true;
    }
    /**
     * Checks that every entry has the same start and end times, building weeks from the day labels
     * joined with "、" as it goes. On a false return, weeks holds only the days checked so far.
     */
    private boolean isSameTime(final JSONArray time) {
        weeks = weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(time, 0), "dayOfWeek"))];
        for(int i = 1; i < time.length(); i++) {
            JSONObject previouItem = JsonUtils.getObjectValue(time, i - 1);
            JSONObject item = JsonUtils.getObjectValue(time, i);

            if(!JsonUtils.getStringValue(item, "startTime").equals(JsonUtils.getStringValue(previouItem, "startTime")) ||
                    !JsonUtils.getStringValue(item, "endTime").equals(JsonUtils.getStringValue(previouItem, "endTime"))) {
                return false;
            }

            weeks = weeks + "、" + weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(time, i), "dayOfWeek"))];
        }

        return true;
    }
    //课程时段排序, "customized"按日期排序, 其他按星期几排序
    private String joinTime(final JSONArray time, final String scheduleMode) {
        if(time == null || time.length() == 0) {
            return "暂无";
        } else {
            //排序
            if(time.length() > 1) {
                try {
                    // Reaches the private values list inside org.json's JSONArray by reflection,
                    // so the array passed in is reordered in place. If the field cannot be found
                    // or read, the error is printed and the entries keep their received order.
                    Field valuesField = JSONArray.class.getDeclaredField("values");
                    valuesField.setAccessible(true);

                    List<JSONObject> values;
                    values = (List<JSONObject>) valuesField.get(time);
                    Collections.sort(values, new Comparator<JSONObject>(){
                        @Override
                        public int compare(JSONObject c1, JSONObject c2){
                            String aStartTime = JsonUtils.getStringValue(c1, "startTime");
                            String bStartTime = JsonUtils.getStringValue(c2, "startTime");
                            // Start times become comparable integers by joining hour and minute:
                            // "09:30" gives 930 and "14:05" gives 1405. Both parts must be digits
                            // or parseInt throws.
                            int aTime = Integer.parseInt(aStartTime.split(":")[0] + aStartTime.split(":")[1]);
                            int bTime = Integer.parseInt(bStartTime.split(":")[0] + bStartTime.split(":")[1]);

                            if("customized".equals(scheduleMode)){
                                //日期处理
                                if(c1.isNull("date") || c2.isNull("date")) {
                                    // When either entry lacks a date, the two are ordered by start
                                    // time instead.
                                    return aTime - bTime;
                                } else {
                                    String aDate = JsonUtils.getStringValue(c1, "date");
                                    String bDate = JsonUtils.getStringValue(c2, "date");
                                    // Compares the parsed timestamps in milliseconds; Long.signum
                                    // reduces the long difference to -1, 0 or 1, so it cannot
                                    // overflow an int.
                                    return Long.signum(CommonUtils.utc2Local(aDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime() -
                                            CommonUtils.utc2Local(bDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime());
                                }
                            } else {
                                //星期按周一至周日来排序
                                if(c1.isNull("dayOfWeek") || c2.isNull("dayOfWeek")) {
                                    return aTime - bTime;
                                } else {
                                    int aDayOfWeek = JsonUtils.getIntValue(c1, "dayOfWeek");
                                    int bDayOfWeek = JsonUtils.getIntValue(c2, "dayOfWeek");
                                    // Shifts days so Monday sorts first: Monday (1) maps to 0,
                                    // Saturday (6) to 5 and Sunday (0) to 6. Entries on the same
                                    // day compare equal, and Collections.sort is stable, so they
                                    // keep their relative order.
                                    return (aDayOfWeek + 6) % 7 - (bDayOfWeek + 6) % 7;
                                }
                            }
                        }
                    });
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            String text = "";
            if("customized".equals(scheduleMode)){
                //按日期类型来显示
                for (int i = 0; i < time.length(); i++) {
                    // Each dated entry becomes its local month-day followed by its time range,
                    // joined with "、", for example "3-5 9:00-10:30、3-12 9:00-10:30" after
                    // shortening.
                    JSONObject json = JsonUtils.getObjectValue(time, i);
                    text += ("".equals(text) ? "" : "、") + CommonUtils.utc2Local(JsonUtils.getStringValue(json, "date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "M-d") +
                            startEnd(JsonUtils.getStringValue(json, "startTime"), JsonUtils.getStringValue(json, "endTime"), " ");
                }
            } else {
                // Both come from the sorted list. The first entry's times stand for all entries in
                // the two compact formats, which holds because both tests require identical times.
                JSONObject item = JsonUtils.getObjectValue(time, 0);
                JSONObject lastItem = JsonUtils.getObjectValue(time, time.length() - 1);
                // More than three consecutive days with equal times collapse to a range, so Monday
                // to Thursday at 19:00-20:30 gives "周一至周四 19:00-20:30". Two or three such days
                // fall through to isSameTime instead.
                if (time.length() > 3 && isContinuous(time)) {
                    int index = Integer.parseInt(JsonUtils.getStringValue(item, "dayOfWeek"));
                    int lastIndex = Integer.parseInt(JsonUtils.getStringValue(lastItem, "dayOfWeek"));
                    text = isNull(weekMap[index]) ? "" + text : text + weekMap[index];
                    text += "至";
                    text = isNull(weekMap[lastIndex]) ? "" + text : text + weekMap[lastIndex];
                    text += startEnd(JsonUtils.getStringValue(item, "startTime"), JsonUtils.getStringValue(item, "endTime"), " ");
                } else if (time.length() > 1 && isSameTime(time)) {
                    text += weeks + startEnd(JsonUtils.getStringValue(item, "startTime"), JsonUtils.getStringValue(item, "endTime"), " ");
                } else {
                    // Otherwise each entry is listed with its own day and times, separated by "、".
                    for (int i = 0; i < time.length(); i++) {
                        JSONObject json = JsonUtils.getObjectValue(time, i);
                        text += "".equals(text) ? "" : "、";
                        text = isNull(weekMap[Integer.parseInt(JsonUtils.getStringValue(json, "dayOfWeek"))]) ? "" + text : text + weekMap[Integer.parseInt(JsonUtils.getStringValue(json, "dayOfWeek"))];
                        text += startEnd(JsonUtils.getStringValue(json, "startTime"), JsonUtils.getStringValue(json, "endTime"), " ");
                    }
                }
            }
            // shortTime is applied to the whole joined text, so every hour in it loses its leading
            // zero.
            return isNull(shortTime(text)) ? "暂无" : shortTime(text);
        }
    }

    /**
     * Caches a row's child views so a recycled row is bound without lookups.
     */
    private static class DetailListItemHolder {
        TextView txtClassName;
        TextView txtSchedule;
        TextView txtCampusName;
        TextView txtCampusAddressDetails;
        ProgressBar pbItemsScale;
        TextView txtUnitsFinishedToCourseUnits;
        TextView txtStudentCount;
    }
}
