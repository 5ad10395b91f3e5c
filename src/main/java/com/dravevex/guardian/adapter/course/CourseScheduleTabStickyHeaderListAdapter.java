/*
 * Shows one week of a student's course schedule as seven day rows under sticky date headers, one
 * row per day of the week that contains the given calendar's date. setCalendar (also called from
 * the constructor) stores the calendar and rebuilds dateBeanList. getView, getHeaderView and
 * getHeaderId all read that list by position. getView looks up each day in the schedule JSON by
 * its yyyy-MM-dd string and, when the day has courses, hands them to a nested course list whose
 * clicks open the course detail screen.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.course.CourseInfoActivity_;
import com.dravevex.guardian.bean.course.DateBean;
import com.dravevex.guardian.bean.course.WeekBean;
import com.dravevex.guardian.tools.CalendarUtil;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * stickyHeaderListView的adapter
 * 用JSONObject data 中的key来取list数据，如果key存在，则有数据，否则则显示“当日没课程”
 */
public class CourseScheduleTabStickyHeaderListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = CourseScheduleTabStickyHeaderListAdapter.class.getSimpleName();
    private final Context mContext;
    private LayoutInflater mInflater;

    private int[] mSectionIndices;
    private Character[] mSectionLetters;

    private Calendar calendar;

    /**
     * Seven consecutive days in order from the week's start; index i is both row i and header i.
     */
    private List<DateBean> dateBeanList;
    /**
     * Schedule keyed by yyyy-MM-dd date strings; a key that is present means that day has courses,
     * and its value is read as a JSONArray of course objects.
     */
    private JSONObject mStudentScheduleResult;

    public CourseScheduleTabStickyHeaderListAdapter(Context context, Calendar calendar, JSONObject student_schedule) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mStudentScheduleResult = student_schedule;

        // Calling setCalendar here builds dateBeanList before the list can ask for any row or
        // header.
        setCalendar(calendar);

    }

    /**
     * Replaces dateBeanList with a new list, taking the week's start from CalendarUtil for the
     * calendar's year and its week-of-year index.
     */
    private void initDateBeanData() {
        dateBeanList = new ArrayList<>();

        int dateToWeekOfYear = CalendarUtil.getDateToWeekOfYear(calendar.getTime());
        int year = calendar.get(calendar.YEAR);
        Date weekToStartDate = CalendarUtil.getWeekToStartDate(year, dateToWeekOfYear);
        Date weekToEndDate = CalendarUtil.getWeekToEndDate(year, dateToWeekOfYear);

        WeekBean currWeek = new WeekBean();
        currWeek.setYearToWeekIndex(dateToWeekOfYear);
        currWeek.setStart(weekToStartDate);
        currWeek.setEnd(weekToEndDate);

        // Each pass copies the week start into a new Calendar and adds i days, so Calendar handles
        // rollover: a start on day 30 of a 31-day month with i = 3 gives day 2 of the next month.
        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currWeek.getStart());
            cal.add(Calendar.DAY_OF_MONTH, i);
            Date currDate = cal.getTime();
            DateBean db = new DateBean();
            db.setYear(cal.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so the +1 stores January as 1.
            db.setMonth(cal.get(Calendar.MONTH) + 1);
            db.setDay(cal.get(Calendar.DAY_OF_MONTH));
            dateBeanList.add(db);


        }

    }

    //从外面设置calendar,并且重新处理dateBean
    public void setCalendar(Calendar calendar) {
        // Nothing here calls notifyDataSetChanged, so after replacing the calendar on an adapter
        // already in use, the caller must refresh the list for the new days to show.
        this.calendar = calendar;
        initDateBeanData();
    }

    @Override
    public int getCount() {
        // Fixed at seven to match the size of dateBeanList.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, which runs from 0 to 6.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final because the click listener created below reads the holder after getView returns.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_course_schedule_tab_list_item, parent, false);
            holder.clvStudentSchedule = (CustomListView) convertView
                    .findViewById(R.id.clv_student_schedule);
            holder.tvNoCourseHint = (TextView) convertView.findViewById(R.id.txt_no_course_hint);
            holder.vFooter = convertView.findViewById(R.id.v_footer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DateBean db = dateBeanList.get(position);
        // This format must match the JSON keys exactly; it zero-pads the fields, so day 5 of month
        // 3 ends in -03-05.
        String format = db.getDateFormat("yyyy-MM-dd");

        if (mStudentScheduleResult.has(format)) {
            holder.clvStudentSchedule.setVisibility(View.VISIBLE);
            holder.tvNoCourseHint.setVisibility(View.GONE);
            JSONArray jsonArray = JsonUtils.getArrayValue(mStudentScheduleResult, format);
            // A new nested adapter is made on every bind, so a recycled row never keeps the
            // courses of the day it showed before.
            CourseScheduleTabStudentScheduleListAdapter studentScheduleListAdapter = new CourseScheduleTabStudentScheduleListAdapter(mContext, jsonArray);
            holder.clvStudentSchedule.setAdapter(studentScheduleListAdapter);
            holder.clvStudentSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the index inside the nested list, not the outer day row,
                    // and getItem returns the course JSONObject at that index.
                    JSONObject object = (JSONObject) holder.clvStudentSchedule.getAdapter().getItem(position);
                    //链接到课程详情页
                    //studentId,childId,termId,_id(courseId),cover(classCover)
                    CourseInfoActivity_.intent(mContext).extra("studentId", JsonUtils.getStringValue(JsonUtils.getObjectValue(object, "student"), "_id"))
                            .extra("childId", JsonUtils.getStringValue(JsonUtils.getObjectValue(object, "child"), "_id"))
                            .extra("termId", JsonUtils.getStringValue(object, "termId"))
                            .extra("courseId", JsonUtils.getStringValue(object, "_id"))
                            .extra("classCover", JsonUtils.getStringValue(object, "cover")).extra("className", JsonUtils.getStringValue(object, "courseName")).start();

                }
            });
        } else {
            // Days without a key show the no-course hint; the adapter and listener from an earlier
            // bind stay attached but hidden.
            holder.clvStudentSchedule.setVisibility(View.GONE);
            holder.tvNoCourseHint.setVisibility(View.VISIBLE);
        }

        //只在position == 6的时候展示这个footer
        if (position == 6)
            holder.vFooter.setVisibility(View.VISIBLE);
        else holder.vFooter.setVisibility(View.GONE);

        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Log.d("headerView", "getHeaderView position = " + position);
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_course_schedule_tab_list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header shows the same day as the row at this position, formatted as a Chinese year,
        // month and day.
        DateBean db = dateBeanList.get(position);
        String format = db.getDateFormat("yyyy年MM月dd日");

        holder.text.setText(format);
        return convertView;
    }


    /**
     * Remember that these have to be static, postion=1 should always return
     * the same Id that is.
     */
    @Override
    public long getHeaderId(int position) {
        //以当天的日作为header的id
        return dateBeanList.get(position).getDay();
    }

    /**
     * Keeps the header's TextView in the view tag so recycled headers skip findViewById.
     */
    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Row views kept in the tag; vFooter is shown only on the last row, position 6.
     */
    class ViewHolder {
        CustomListView clvStudentSchedule;
        TextView tvNoCourseHint;
        View vFooter;
    }
}
