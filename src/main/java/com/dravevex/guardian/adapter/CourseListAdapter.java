package com.dravevex.guardian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UnreadSignManage;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class CourseListAdapter extends BaseAdapter {
    private static final String TAG = CourseListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    private JSONArray mData;
    private String childId;

    public CourseListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public CourseListAdapter(Context context, String childId, JSONArray jsonArray) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

        this.childId = childId;
        this.mData = jsonArray;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so the list never asks getView for a row while mData is
        // null.
        return mData == null ? 0 : mData.length();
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

        CourseListItemHolder holder;
        // The holder is built only when a view is inflated; recycled views bring it back through
        // their tag.
        if(view == null) {
            view = mInflater.inflate(R.layout.fragment_course_list_item_list_item, null);
            holder = new CourseListItemHolder();

            holder.imgViewCourseLogo = (ImageView) view.findViewById(R.id.imgView_course_logo);
            holder.txtCourseName = (TextView) view.findViewById(R.id.txt_course_name);
            holder.txtCourseDate = (TextView) view.findViewById(R.id.txt_course_class_time);
            holder.pbCourseSchedule = (ProgressBar) view.findViewById(R.id.pb_course_schedule);
            holder.txtCourseComment = (TextView) view.findViewById(R.id.txt_course_comment);
            holder.tvUnreadSign = (TextView)view.findViewById(R.id.tv_unread_sign);
            view.setTag(holder);
        } else {
            holder = (CourseListItemHolder) view.getTag();
        }

        if(mData == null) {
            return null;
        } else {
            Log.d(TAG, "mData ====== " + mData);
            JSONObject course = JsonUtils.getObjectValue(mData, i);
            String courseId = JsonUtils.getStringValue(course, "_id");

            //显示未读消息提示
            UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
            // The unread marker depends on both childId and courseId. INVISIBLE keeps the marker's
            // space, so row layout does not shift.
            if(ureadSignManage.isCourseItemSign(childId, courseId)) {
                holder.tvUnreadSign.setVisibility(View.VISIBLE);
            } else{
                holder.tvUnreadSign.setVisibility(View.INVISIBLE);
            }


            // "cover" is appended straight to BASE_URL, so the server is expected to send a
            // relative path.
            String courseLogoUrl = ApiConstant.BASE_URL+JsonUtils.getStringValue(course, "cover");
            ImageUtils.showNetworkImageByCustomerCache(holder.imgViewCourseLogo, R.mipmap.default_jxb_image, courseLogoUrl, null);

            holder.txtCourseName.setText(JsonUtils.getStringValue(course, "name"));

            String courseStatus = JsonUtils.getStringValue(course, "status");
            // Any status other than these three leaves txtCourseDate untouched, so a recycled row
            // keeps the previous course's text.
            switch (courseStatus) {
                case "coming":
                    //未开课
                    holder.txtCourseDate.setText("未开课");
                    break;
                case "normal":
                    // When "nextDay" is absent, "今日结课" is shown instead of the next date and
                    // lessons.
                    if(course.has("nextDay")) {
                        //课程进行中
                        JSONObject nextDayObj = JsonUtils.getObjectValue(course, "nextDay");
                        String date = JsonUtils.getDateValue(nextDayObj, "date", "MM月dd日");
                        String week = JsonUtils.getWeekValue(nextDayObj, "date");

                        //每天课程的生成
                        JSONArray lessons = JsonUtils.getArrayValue(nextDayObj, "lessons");
                        // Lessons are joined as "start-end" pairs, each followed by "/". For
                        // example, 09:00-10:00 and 14:00-15:00 build "09:00-10:00/14:00-15:00/",
                        // and the trim below drops the last slash.
                        String lessonsTimes = "";
                        for (int lessonIndex = 0; lessonIndex < lessons.length(); lessonIndex++) {
                            JSONObject lesson = JsonUtils.getObjectValue(lessons, lessonIndex);
                            String startTime = JsonUtils.getStringValue(lesson, "startTime");
                            String endTime = JsonUtils.getStringValue(lesson, "endTime");
                            String lessonTime = startTime + "-" + endTime;

                            lessonsTimes += (lessonTime + "/");
                        }
                        // With no lessons the string stays empty, and the length check skips
                        // substring so it is not called with -1.
                        if (lessonsTimes.length() > 0) {
                            lessonsTimes = lessonsTimes.substring(0, lessonsTimes.length() - 1);//去除最后的 / 符号
                        }

                        holder.txtCourseDate.setText(date + " " + week + " " + lessonsTimes);
                    } else {
                        //一天课程的最后一节课。

                        holder.txtCourseDate.setText("今日结课");
                    }
                    break;
                case "ended":
                    //结束
                    holder.txtCourseDate.setText("已结课");
                    break;
            }

            int courseUnits = JsonUtils.getIntValue(course, "courseUnits");//总课时
            int unitsFinished = JsonUtils.getIntValue(course, "unitsFinished");//完成课时
            // The percentage is taken from the server as is, not computed from the unit counts.
            int progress = JsonUtils.getIntValue(course, "progress");//百分比

            holder.pbCourseSchedule.setProgress(progress);
            // For example, 3 of 12 units with progress 25 reads "3/12课时 (25%)".
            holder.txtCourseComment.setText(unitsFinished+"/"+courseUnits+"课时"+" ("+progress+"%)");
        }

        return view;
    }

    static private class CourseListItemHolder{
        ImageView imgViewCourseLogo;
        TextView txtCourseName;
        TextView txtCourseDate;
        TextView txtCourseComment;
        ProgressBar pbCourseSchedule;
        TextView tvUnreadSign;

        TextView txtCourseSchoolName;
        ListView courselList;
    }
}
