package com.dravevex.guardian.adapter;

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
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomListView;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class SchoolListAdapter extends BaseAdapter {
    private static final String TAG = SchoolListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;

    private JSONArray mData;
    private String childId;

    public SchoolListAdapter(Context context, String childId, JSONArray jsonArray) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

        this.childId = childId;
        this.mData = jsonArray;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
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
        CchoolListItemHolder holder;


        if(view == null) {
            view = mInflater.inflate(R.layout.fragment_course_list_item, null);
            holder = new CchoolListItemHolder();

            holder.txtCourseSchoolName = (TextView) view.findViewById(R.id.txt_course_school_name);
            holder.courselList = (CustomListView) view.findViewById(R.id.lvi_course_list);

            view.setTag(holder);
        } else {
            holder = (CchoolListItemHolder) view.getTag();
        }

        if(mData == null) {
            return null;
        } else {
            // Each element holds a "school" object for the name and a "courses" array for the
            // nested list.
            JSONObject school = JsonUtils.getObjectValue(mData, i);
            JSONObject schoolJson = JsonUtils.getObjectValue(school, "school");
            holder.txtCourseSchoolName.setText(JsonUtils.getStringValue(schoolJson, "name"));

            // A new CourseListAdapter and listener are made on every bind, because a recycled row
            // must show its new school's courses. The final local lets the listener read this
            // row's array.
            final JSONArray courseList = JsonUtils.getArrayValue(school, "courses");
            CourseListAdapter courseListAdapter = new CourseListAdapter(mContext, childId, courseList);
            holder.courselList.setAdapter(courseListAdapter);
            holder.courselList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // This i is the position inside the nested list, not the school row. It
                    // indexes courseList directly because CourseListAdapter shows one row per
                    // array element.
                    JSONObject course = JsonUtils.getObjectValue(courseList, i);
                    Log.d(TAG, "childId= "+childId);
                    Log.d(TAG, "termId="+JsonUtils.getStringValue(course, "termId"));
                    Log.d(TAG, "courseId= "+JsonUtils.getStringValue(course, "_id"));
                    Log.d(TAG, "classCover= "+JsonUtils.getStringValue(course, "cover"));
                    Log.d(TAG, "className= "+JsonUtils.getStringValue(course, "name"));

                    // These extra names must match the keys the course info screen reads. Every
                    // value comes from the same course fields logged above.
                    CourseInfoActivity_.intent(mContext)
                            .extra("childId", childId)
                            .extra("termId", JsonUtils.getStringValue(course, "termId"))
                            .extra("courseId", JsonUtils.getStringValue(course, "_id"))
                            .extra("classCover", JsonUtils.getStringValue(course, "cover"))
                            .extra("className", JsonUtils.getStringValue(course, "name"))
                            .start();
                }
            });
        }

        return view;
    }

    static private class CchoolListItemHolder {
        TextView txtCourseSchoolName;
        CustomListView courselList;
    }

}
