/*
 * Binds a list of course classes from a JSON array into rows showing name, schedule text, campus,
 * progress and enrollment, with an enroll button per row. getView reads each class object through
 * JsonUtils and hands the schedule to joinTime, which turns it into one readable string. joinTime
 * may sort the schedule array in place, then picks a format using isContinuous and isSameTime.
 * isSameTime also fills the shared weeks field, which joinTime reads only right after that call
 * returns true; shortTime and startEnd tidy and join the time ranges.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.course.CourseOrderConfirmActivity_;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductClassListAdapter extends BaseAdapter {
    private static final String TAG = ProductClassListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mListData;
    private String productId;
    private String commodityName;
    /**
     * Indexed by dayOfWeek from the schedule data, so 0 is 周日 and 1 to 6 are 周一 to 周六.
     */
    String[] weekMap = {"周日","周一","周二","周三","周四","周五","周六"};
    /**
     * Scratch text written by isSameTime and read by joinTime within the same call, holding a
     * weekday list such as "周一、周三、周五".
     */
    String weeks;

    public ProductClassListAdapter(Context context, JSONArray listData, String commodityName, String productId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListData = listData;
        this.commodityName = commodityName;
        this.productId = productId;
        Log.d(TAG, "mListData ====== " + mListData);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Log.d(TAG, "getView is in position = " + i);

        // data is final because the enroll click listener captures it; the listener is set again
        // on every bind, so a recycled row always enrolls into the class it now shows.
        final JSONObject data = JsonUtils.getObjectValue(mListData, i);

        if (null == view) {
            view = mInflater.inflate(R.layout.activity_product_detail_list_item, null);
            DetailListItemHolder holder = new DetailListItemHolder();
            holder.txtClassName = (TextView) view.findViewById(R.id.txt_class_name);
            holder.txtSchedule = (TextView) view.findViewById(R.id.txt_schedule);
            holder.btnEnroll = (Button) view.findViewById(R.id.btn_class_list_item_enroll);
            holder.txtCampusName = (TextView) view.findViewById(R.id.txt_campus_name);
            holder.txtCampusAddressDetails = (TextView) view.findViewById(R.id.txt_campus_address_details);
            holder.pbItemsScale = (ProgressBar) view.findViewById(R.id.pb_items_scale);
            holder.txtUnitsFinishedToCourseUnits = (TextView) view.findViewById(R.id.txt_units_finished_to_course_units);
            holder.txtStudentCount = (TextView) view.findViewById(R.id.txt_student_count);

            view.setTag(holder);
        }
        DetailListItemHolder holder = (DetailListItemHolder) view.getTag();

        holder.txtClassName.setText(JsonUtils.getStringValue(data,"name"));

        holder.txtSchedule.setText(joinTime( JsonUtils.getArrayValue(data,"schedule"), JsonUtils.getStringValue(data,"scheduleMode")));
        holder.btnEnroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user goes to order confirmation with the whole class object as JSON
                // text plus the product id and class name; otherwise the login screen opens with
                // request code 2.
                if (UserInfoUtils.isLogined()){
                    CourseOrderConfirmActivity_.intent(mContext)
                            .extra("classListData",data.toString())
                            .extra("productId",productId)
                            .extra("commodityName",JsonUtils.getStringValue(data,"name"))
                            .start();
                }else{
                    LoginActivity_.intent(mContext).startForResult(2);
                }
            }
        });

        JSONObject campus = JsonUtils.getObjectValue(data,"campus");

        holder.txtCampusName.setText(JsonUtils.getStringValue(campus,"name"));
        JSONObject address = JsonUtils.getObjectValue(campus,"address");
        // With no county the address is just the details; otherwise the county name is put
        // directly before the details with no separator.
        if (address.isNull("countyName")) {
            holder.txtCampusAddressDetails.setText(JsonUtils.getStringValue(address,"details"));
        } else {
            holder.txtCampusAddressDetails.setText(JsonUtils.getStringValue(address,"countyName") + JsonUtils.getStringValue(address,"details"));
        }

        String unitsFinishedToCourseUnits;

        // This guard prevents division by zero. When courseUnits is 0, the bar and its text are
        // cleared. Example: 7 finished of 20 gives progress 35 and "7/20课时 (35%)". Integer
        // division truncates, so 1/3 gives 33%.
        if (JsonUtils.getIntValue(data,"courseUnits") != 0) {
            holder.pbItemsScale.setProgress(JsonUtils.getIntValue(data,"unitsFinished") * 100 /JsonUtils.getIntValue(data,"courseUnits"));
            unitsFinishedToCourseUnits = JsonUtils.getStringValue(data,"unitsFinished") + "/" + JsonUtils.getStringValue(data,"courseUnits") + "课时 (" + Integer.parseInt(JsonUtils.getStringValue(data,"unitsFinished")) * 100 / Integer.parseInt(JsonUtils.getStringValue(data,"courseUnits")) +"%)";
            holder.txtUnitsFinishedToCourseUnits.setText(unitsFinishedToCourseUnits);
        } else {
            holder.pbItemsScale.setProgress(0);
            holder.txtUnitsFinishedToCourseUnits.setText("");
        }

        // Shows enrolled over quota, so 12 enrolled with a quota of 20 gives "12/20人".
        String studentCount = JsonUtils.getStringValue(data,"enrolledCount") + "/" + JsonUtils.getStringValue(data,"quota") + "人";
        holder.txtStudentCount.setText(studentCount);

        return view;
    }

    /**
     * Treats null and "" alike, which lets the formatting helpers skip missing parts.
     */
    private boolean isNull(String str) {
        return (str == null ? true : str.isEmpty());
    }

    //开始时间至结束时间的字符串
    private String startEnd(String start, String end, String pre) {
        // Joins pre, start and "-end", dropping any empty part; for example (" ", "08:00",
        // "09:30") gives " 08:00-09:30", and an empty end gives " 08:00".
        return  (isNull(pre) ? "" : pre) + (isNull(start) ? "" : start) + (isNull(end) ? "" :  "-" + end);
    }
    /**
     * Drops the leading zero of a one-digit hour everywhere in the text, so "08:00-09:30" becomes
     * "8:00-9:30", while "10:00" stays because its zero is not followed by a digit and colon.
     * Returns "" when the input or result is empty, which joinTime turns into "暂无".
     */
    private String shortTime(String t) {
        return !isNull(t) && !isNull(t.replaceAll("0(\\d:\\d+)", "$1")) ? t.replaceAll("0(\\d:\\d+)", "$1") : "";
    }
    /**
     * True when each entry's dayOfWeek is one more than the previous entry's and all start and end
     * times match, e.g. days 1 to 5 each at 8:00-9:30. It depends on joinTime having sorted the
     * array first; a one-entry array returns true because the loop never runs.
     */
    private boolean isContinuous(JSONArray schedule) {  //判断是否是连续上课,且时间相等     周一到周五 8：00-9：30 是
        for (int i = 1, len = schedule.length(); i < len; i++) {
            JSONObject previouItem = JsonUtils.getObjectValue(schedule, i - 1) ;
            JSONObject item = JsonUtils.getObjectValue(schedule, i);
            if (Integer.parseInt(JsonUtils.getStringValue(item,"dayOfWeek")) !=  Integer.parseInt(JsonUtils.getStringValue(previouItem,"dayOfWeek")) + 1 ||
                    !JsonUtils.getStringValue(item,"startTime").equals(JsonUtils.getStringValue(previouItem,"startTime"))||
                    !JsonUtils.getStringValue(item,"endTime").equals(JsonUtils.getStringValue(previouItem,"endTime"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only start and end times, not days. While checking it appends each day name to
     * weeks, so a true result leaves a list like "周一、周三、周五"; after a false result weeks holds only
     * part of the list and must not be shown.
     */
    private boolean isSameTime (JSONArray schedule) {    // 非连续，但是时间相等  8:00-9:40, 周一、周三、周五
        //初始化
        weeks = weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(schedule, 0),"dayOfWeek"))];
        for (int i = 1, len = schedule.length(); i < len; i++) {
            JSONObject previouItem = JsonUtils.getObjectValue(schedule, i - 1) ;
            JSONObject item = JsonUtils.getObjectValue(schedule, i);
            if (!JsonUtils.getStringValue(item,"startTime").equals(JsonUtils.getStringValue(previouItem,"startTime"))||
                    !JsonUtils.getStringValue(item,"endTime").equals(JsonUtils.getStringValue(previouItem,"endTime"))) {
                return false;
            } else {
                weeks +=  "、" + weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(schedule, i),"dayOfWeek"))];
            }
        }
        return true;
    }
    private String joinTime(JSONArray schedule, final String scheduleMode) { //schedule时间的转换
        // A null or empty schedule gives "暂无" before any sorting or indexing.
        if (schedule == null || schedule.length() == 0) {
            return "暂无";
        }

        if (schedule.length() > 1) {
            //通过反射直接对schedule内部的数组排序
            try {
                // Reads JSONArray's private "values" list by reflection and sorts that list
                // itself, so the caller's array is reordered too. If the field is missing or not
                // accessible, the exception is logged and the schedule keeps its given order.
                Field valuesField = JSONArray.class.getDeclaredField("values");
                valuesField.setAccessible(true);
                List<JSONObject> values = (List<JSONObject>) valuesField.get(schedule);
                Collections.sort(values, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {

                        String o1StartTime = JsonUtils.getStringValue(lhs,"startTime");
                        String o2StartTime = JsonUtils.getStringValue(rhs,"startTime");
                        // A "HH:mm" start time becomes a number by dropping the colon, so "08:30"
                        // is 830 and "14:00" is 1400. Their difference orders entries by time of
                        // day and is the fallback when a date or day is missing.
                        int startDate = Integer.parseInt(o1StartTime.split(":")[0] + o1StartTime.split(":")[1]) - Integer.parseInt(o2StartTime.split(":")[0] + o2StartTime.split(":")[1]);
                        if ("customized".equals(scheduleMode)) {
                            if (lhs.isNull("date") || rhs.isNull("date")) {
                                return startDate;
                            }

                            String o1Date = JsonUtils.getStringValue(lhs,"date");
                            String o2Date = JsonUtils.getStringValue(rhs,"date");
                            // Customized entries are ordered by their UTC date string after
                            // conversion to local time.
                            return Long.compare(CommonUtils.utc2Local(o1Date,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime(), CommonUtils.utc2Local(o2Date,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime());
                        } else {
                            if (lhs.isNull("dayOfWeek") || rhs.isNull("dayOfWeek")) {
                                return startDate;
                            }
                            int o1Week = JsonUtils.getIntValue(lhs,"dayOfWeek");
                            int o2Week = JsonUtils.getIntValue(rhs,"dayOfWeek");

                            // Shifting by 6 mod 7 puts 周一 first and 周日 last: day 1 maps to 0, day
                            // 6 to 5 and day 0 to 6.
                            return (o1Week + 6) % 7 - (o2Week + 6) % 7;
                        }
                    }
                });
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }


        String str = "";
        // In customized mode each entry becomes a line with the local date in "M月d日" form plus its
        // time range, e.g. "3月5日 8:00-9:30", and lines are joined by newlines.
        if ("customized".equals(scheduleMode)) {
            for(int i = 0, len = schedule.length(); i < len; i++) {
                JSONObject json = JsonUtils.getObjectValue(schedule, i);
                str += ("".equals(str) ? "" : "\n");
                str += CommonUtils.utc2Local(JsonUtils.getStringValue(json,"date"),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","M月d日");
                str += startEnd(JsonUtils.getStringValue(json,"startTime"),JsonUtils.getStringValue(json,"endTime"), " ");
            }
            str = isNull(shortTime(str)) ? "暂无" : shortTime(str);
            return str;
        }
        JSONObject item = JsonUtils.getObjectValue(schedule, 0);
        JSONObject lastItem = JsonUtils.getObjectValue(schedule, schedule.length() - 1);

        //周一至周五
        //大于3个才计算在内
        if (schedule.length() > 3 && isContinuous(schedule)) {  //连续上课时间相等  周一至周五 8:00-9:40
            // This branch collapses four or more consecutive same-time days into a range, e.g.
            // days 1 to 5 at 08:00-09:30 give "周一至周五 8:00-9:30". Only the first entry's times are
            // used, which holds because isContinuous required every entry to match.
            int index = Integer.parseInt(JsonUtils.getStringValue(item,"dayOfWeek"));
            int lastIndex = Integer.parseInt(JsonUtils.getStringValue(lastItem,"dayOfWeek"));
            str += (isNull(weekMap[index]) ? "" : weekMap[index]) + "至" + (isNull(weekMap[lastIndex]) ? "" : weekMap[lastIndex]);
            str += startEnd(JsonUtils.getStringValue(item,"startTime"), JsonUtils.getStringValue(item,"endTime"), " ");
        } else if (schedule.length() > 1 && isSameTime(schedule)) {    //由于大于3情况已经考虑过，所以此为非连续上课时间相等
            str += weeks + startEnd(JsonUtils.getStringValue(item,"startTime"), JsonUtils.getStringValue(item,"endTime"), " ");
        } else {
            // Otherwise each day is listed with its own times, separated by "、", e.g. "周一
            // 8:00-9:30、周三 10:00-11:30".
            for(int  i = 0, len = schedule.length(); i < len; i++) {
                JSONObject json = JsonUtils.getObjectValue(schedule, i);
                str += ("".equals(str) ? "" : "、");
                str += (isNull(weekMap[Integer.parseInt(JsonUtils.getStringValue(json,"dayOfWeek"))]) ? "" : weekMap[Integer.parseInt(JsonUtils.getStringValue(json,"dayOfWeek"))]);
                str += startEnd(JsonUtils.getStringValue(json,"startTime"), JsonUtils.getStringValue(json,"endTime"), " ");
            }
        }

        str = isNull(shortTime(str)) ? "暂无" : shortTime(str);
        return str;
    }
    private static class DetailListItemHolder {
        TextView txtClassName;
        TextView txtSchedule;
        Button btnEnroll;
        TextView txtCampusName;
        TextView txtCampusAddressDetails;
        ProgressBar pbItemsScale;
        TextView txtUnitsFinishedToCourseUnits;
        TextView txtStudentCount;
    }
}
