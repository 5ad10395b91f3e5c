package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UnreadSignManage;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListAdapter extends BaseAdapter {

    private JSONArray mCourseDatas = new JSONArray();
    private JSONArray mEndedCourseDatas = new JSONArray();
    private Context mContext;
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private String studentId;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private static final String TAG = CourseListAdapter.class.getSimpleName();

    public CourseListAdapter (Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public CourseListAdapter(Context context, JSONArray data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setCourseDatas(data);
    }

    public CourseListAdapter(Context context, String studentId, JSONArray datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.studentId = studentId;
    }



    private void setCourseDatas(JSONArray courseDatas) {
        try {
            if(courseDatas == null || courseDatas.length() <= 0) return;
            for(int i = 0; i < courseDatas.length(); i ++) {
                JSONObject data = JsonUtils.getObjectValue(courseDatas, i);
                Log.d(TAG, "COURSELISTTEST setCourseDatas data ====== " + data);
                String status = data.getString("status");
                if(!"ended".equals(status) && !"archived".equals(status)) {
                    mCourseDatas.put(data);
                } else {
                    mEndedCourseDatas.put(data);
                }
            }
        } catch (JSONException jsonException) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        if(mEndedCourseDatas.length() > 0) {
            int scrapNumIndex = position - mCourseDatas.length();
            if((scrapNumIndex) == 0){
                return TYPE_SEPARATOR;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        int countCourse = (mCourseDatas.length() + mEndedCourseDatas.length());
        return mEndedCourseDatas.length() > 0 ? countCourse + 1 : countCourse;
    }



    @Override
    public Object getItem(int position) {
        Object object = null;
        Log.d(TAG, "COURSELISTTEST getItem position ====== " + position + ", Normal Course Len:" + mCourseDatas.length() + ", Ended Course len:" + mEndedCourseDatas.length());
        if(mCourseDatas.length() > position) {
            object = JsonUtils.getObjectValue(mCourseDatas, position);
        } else {
            int scrapNumIndex = position - mCourseDatas.length();
            if(mEndedCourseDatas.length() > 0) {
                object = JsonUtils.getObjectValue(mEndedCourseDatas, scrapNumIndex-1);
            }
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseListItemHolder holder;
        int type;
        View view = null;
        try {
            type = getItemViewType(position);
            Log.d(TAG, "COURSELISTTEST rowType ====== " + type + ", Normal Course Len:" + mCourseDatas.length() + ", Ended Course len:" + mEndedCourseDatas.length());
            if (convertView == null) {
                holder = new CourseListItemHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.fragment_course_list_item_new, null);
                        holder.mImvCourseCover = (ImageView) convertView.findViewById(R.id.imv_course_cover);
                        holder.mTvCourseName = (TextView)  convertView.findViewById(R.id.txt_course_name);
                        holder.mTvNextLesson = (TextView) convertView.findViewById(R.id.txt_next_lesson);
                        holder.mTvTeacherName = (TextView) convertView.findViewById(R.id.txt_teacher_name);
                        holder.mTvUnreadStatus = (TextView) convertView.findViewById(R.id.tv_unread_status);
                        holder.mTvlessonProgress = (TextView) convertView.findViewById(R.id.txt_lesson_progress);
                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.common_listview_section_item, null);
                        holder.mTvSectionTitle = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.mTvSectionTitle.setText("以下课程已完结");
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (CourseListItemHolder) convertView.getTag();
            }

            if((mCourseDatas.length() + mEndedCourseDatas.length()) == 0) {
                view =  null;
            } else if(type == TYPE_SEPARATOR) {
                view = convertView;
            } else {
                Log.d(TAG, "mCourseDatas ====== " + mCourseDatas);
                JSONObject termData = (JSONObject) getItem(position);
                String status = termData.getString("status");
                if("ended".equals(status) || "archived".equals(status)) {
                    holder.mTvTeacherName.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
                    holder.mTvCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
                    holder.mTvlessonProgress.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
                    holder.mTvNextLesson.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
                } else {
                    holder.mTvTeacherName.setTextColor(mContext.getResources().getColor(R.color.common_font_color2));
                    holder.mTvCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                    holder.mTvlessonProgress.setTextColor(mContext.getResources().getColor(R.color.common_font_color2));
                    holder.mTvNextLesson.setTextColor(mContext.getResources().getColor(R.color.common_font_color2));
                }
                JSONObject courseData = termData.getJSONObject("course");
                JSONObject teacherData = termData.getJSONObject("teacher");
                String coverThumbnail = ApiConstant.BASE_URL + JsonUtils.getStringValue(courseData, "coverThumbnail");
                ImageUtils.showNetworkImageByCustomerCache(holder.mImvCourseCover, R.mipmap.default_jxb_image, coverThumbnail, null);

                String studentId = JsonUtils.getStringValue(termData, "studentId");
                String termId = JsonUtils.getStringValue(termData, "termId");
                UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
                if(ureadSignManage.isTermItemSign(studentId, termId)) {
                    holder.mTvUnreadStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.mTvUnreadStatus.setVisibility(View.INVISIBLE);
                }

                holder.mTvCourseName.setText(JsonUtils.getStringValue(courseData, "name"));
                int courseUnits = JsonUtils.getIntValue(termData, "courseUnits");
                int unitsFinished = JsonUtils.getIntValue(termData, "unitsFinished");
                holder.mTvlessonProgress.setText("已学" + unitsFinished + "节课·共" + courseUnits + "节课");
                holder.mTvNextLesson.setText(JsonUtils.getStringValue(termData, "nextStartTime"));
                holder.mTvTeacherName.setText(JsonUtils.getStringValue(teacherData, "name"));
                view = convertView;
            }
        } catch (JSONException e) {
            view = convertView;
        }
        return view;
    }

    private static class CourseListItemHolder {
        TextView mTvSectionTitle;
        ImageView mImvCourseCover;
        TextView mTvCourseName;
        TextView mTvlessonProgress;
        TextView mTvNextLesson;
        TextView mTvTeacherName;
        TextView mTvUnreadStatus;
    }
}
