/*
 * Lists one day's courses from a JSONArray, one row per course object. getItem returns the object
 * at a position, or null when reading it fails, and getView fills the row from its status, start
 * time, classroom, lesson number, course name and teacher fields through JsonUtils. Courses whose
 * status code is "past" are drawn in a fainter text color. A tap on the chat area opens a RongIM
 * private chat with the course's teacher. The day-level adapter also calls getItem to build the
 * extras for the course detail screen.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.RoundImageView;

import io.rong.imkit.RongIM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程表详情中的listview适配器
 */
public class CourseScheduleTabStudentScheduleListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * May be null, in which case getCount reports 0 rows and getItem returns null.
     */
    private JSONArray mChildData;

    public CourseScheduleTabStudentScheduleListAdapter(Context context, JSONArray childData) {
        mContext = context;
        mChildData = childData;
    }

    @Override
    public int getCount() {
        return mChildData == null ? 0 : mChildData.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        if (mChildData != null) {
            try {
                // getJSONObject throws JSONException when the element at this index is missing or
                // is not an object; the exception is printed and null is returned.
                object = mChildData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final JSONObject data = (JSONObject) getItem(position);
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_course_schedule_tab_list_item_student_lv_item, null);
            holder = new ItemHolder();
            holder.mTvCourseTime = (TextView) convertView.findViewById(R.id.txt_course_time);
            holder.mTvClassroom = (TextView) convertView.findViewById(R.id.txt_class_room);
            holder.mTvCourseStatus = (TextView) convertView.findViewById(R.id.txt_course_status);
            holder.mTvCourseLessonCount = (TextView) convertView.findViewById(R.id.txt_course_lesson_count);
            holder.mTvCourseName = (TextView) convertView.findViewById(R.id.txt_course_name);
            holder.mRimgChildAvatar = (RoundImageView) convertView.findViewById(R.id.round_img_child_avatar);
            holder.mRlChatContainer = (RelativeLayout) convertView.findViewById(R.id.ll_chat_container);
            holder.mTvTeacherName = (TextView) convertView.findViewById(R.id.txt_teacher_name);
            holder.mImgChat = (ImageView) convertView.findViewById(R.id.img_chat);


            // The holder rides on the view's tag so a recycled row reuses its looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        //如果已经结束，则文字颜色变淡
        final String scheduleStatusCode = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "status"), "code");

        // Both branches set all four colors, so a row recycled from a past course does not keep
        // the faded color for a current one.
        if ("past".equals(scheduleStatusCode)) {
            holder.mTvCourseTime.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
            holder.mTvCourseStatus.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
            holder.mTvCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
            holder.mTvTeacherName.setTextColor(mContext.getResources().getColor(R.color.common_font_color3));
        } else {
            holder.mTvCourseTime.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
            holder.mTvCourseStatus.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
            holder.mTvCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
            holder.mTvTeacherName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
        }
        holder.mTvCourseTime.setText(JsonUtils.getStringValue(data, "startTime"));
        holder.mTvClassroom.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "classroom"), "name"));
        holder.mTvCourseStatus.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "status"), "name"));
        // The lesson number is wrapped in the Chinese ordinal form, so a lessonNo of "3" reads
        // 第3课次.
        holder.mTvCourseLessonCount.setText("第"
                + JsonUtils.getStringValue(data, "lessonNo") + "课次");
        holder.mTvCourseName.setText(JsonUtils.getStringValue(data, "courseName"));

        //显示老师的一些信息
        final JSONObject teacher = JsonUtils.getObjectValue(data, "teacher");
        // The image address is ApiConstant.BASE_URL followed by the teacher's avatarThumbnail
        // path, and the default_child_avatar mipmap is passed along with it.
        ImageUtils.showNetWorkImageByImageLoader(holder.mRimgChildAvatar, R.mipmap
                .default_child_avatar, ApiConstant.BASE_URL + JsonUtils.getStringValue(teacher, "avatarThumbnail"));
        holder.mTvTeacherName.setText(JsonUtils.getStringValue(teacher, "name"));
        //聊天入口
        holder.mRlChatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("chat:-->", "teacher userId:" + JsonUtils.getStringValue(teacher, "userId"));
                Log.d("chat:-->", "teacher name:" + JsonUtils.getStringValue(teacher, "name"));
                // The teacher object is captured at bind time, and each bind sets a new listener,
                // so a recycled row always chats with the teacher it currently shows.
                RongIM.getInstance().startPrivateChat(mContext, JsonUtils.getStringValue(teacher,
                        "userId"), JsonUtils.getStringValue(teacher, "name"));
            }
        });
        return convertView;
    }

    /**
     * Static holder for the row's views, stored in the row's tag by getView.
     */
    private static class ItemHolder {
        TextView mTvCourseName;
        TextView mTvCourseTime;
        TextView mTvClassroom;
        TextView mTvCourseStatus;
        TextView mTvCourseLessonCount;
        TextView mTvTeacherName;
        RoundImageView mRimgChildAvatar;
        ImageView mImgChat;
        RelativeLayout mRlChatContainer;
    }
}
