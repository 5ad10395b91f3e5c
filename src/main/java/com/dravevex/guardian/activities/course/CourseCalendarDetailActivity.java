/*
 * Shows course details as a two-column list. The JSON string passed in the COURSE_INFO_EXTRA extra
 * is parsed, and its courseName becomes the action bar title. Eight fixed title/value rows are
 * then built from it in display order and handed to CourseCalendarDetailAdapter.
 */
package com.dravevex.guardian.activities.course;

import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.CourseCalendarDetailAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.JsonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_course_calendar_detail)
public class CourseCalendarDetailActivity extends BaseFragmentActivity {
    private static final String TAG = CourseCalendarDetailActivity.class.getSimpleName();

    @ViewById(R.id.lv_course_info)
    ListView lvCourseInfo;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    private CourseCalendarDetailAdapter mAdapter;

    @AfterViews
    public void init(){
        setCustomActionbar(action_bar_customer);

        initList();
    }

    private void initList() {
        try {
            JSONObject courseInfoExtraData = new JSONObject(getIntent().getStringExtra("COURSE_INFO_EXTRA"));

            // Each element is an object with a "title" label and a "value" read from the extra
            // through JsonUtils.getStringValue; the order rows are added here is the order they
            // are listed.
            JSONArray courseDatas = new JSONArray();

            setCustomActionBarTitle(JsonUtils.getStringValue(courseInfoExtraData, "courseName"));

            JSONObject item = new JSONObject();
            item.put("title", "总课时");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "courseUnits"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "适龄");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "ageGrades"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "课制");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "schedule"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "老师");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "teacherName"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "开课日期");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "dateFrom"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "入班日期");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "joinDate"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "预计结束日期");
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "dateTo"));
            courseDatas.put(item);

            item = new JSONObject();
            item.put("title", "班级人数");
            // The class-size row appends the 人 unit to the raw value.
            item.put("value", JsonUtils.getStringValue(courseInfoExtraData, "studentCount") + "人");
            courseDatas.put(item);

            Log.d(TAG, "courseDatas: " + courseDatas);

            mAdapter = new CourseCalendarDetailAdapter(this, courseDatas);
            lvCourseInfo.setAdapter(mAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
