/*
 * Shows one school's class terms as a list that loads more rows as it is scrolled, using the
 * school id passed in the "schoolId" intent extra. init asks for the first page of 10 through
 * getClassListData, which replaces mClassListData and builds a new ClassListAdapter.
 * loadMoreClassListData then adds later pages to that same array, moving mSkip forward 10 at a
 * time, so the first load must have finished before a load-more is handled. ClassListAdapter draws
 * each JSON row and uses the three format helpers for the schedule and age-grade text. Tapping a
 * row opens ClassDetailActivity_ with that row's "_id" as "termId".
 */
package com.dravevex.guardian.activities.city.school;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqClassTermSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_classes)
public class ClassesActivity extends BaseFragmentActivity{

    private static final String TAG = ClassesActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.list_class)
    ListViewWithLoadMore mClassList;

    private String mSchoolId;
    private ClassListAdapter mClassListAdapter;
    /**
     * Rows shared by the list, the adapter and the click handler; the first load replaces it and
     * each load-more grows it, and the adapter is given the same reference.
     */
    private JSONArray mClassListData;
    /**
     * Offset of the page asked for most recently: a full load sets it to 0, each load-more raises
     * it by 10, and a failed load-more lowers it by 10 again.
     */
    private int mSkip = 0;

    @AfterViews
    public void init(){
        initActionbar();
        mSchoolId = getIntent().getStringExtra("schoolId");
        Log.d(TAG,"mSchoolId ===== " + mSchoolId);
        getClassListData();
        //松开加载更多
        mClassList.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreClassListData();
            }
        });
        //ListView 点击监听
        mClassList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped position is used as an index into mClassListData, so list rows
                    // must match that array one-to-one; a row without "_id" only logs the
                    // JSONException and opens nothing.
                    ClassDetailActivity_.intent(ClassesActivity.this).extra("termId",mClassListData.getJSONObject(position).getString("_id")).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化action bar
     */
    private void initActionbar(){
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_class_list_ab_title));
    }

    /**
     * 获取班级列表
     */
    private void getClassListData(){
        // Resetting the offset here makes the next load-more ask for skip 10, right after this
        // first page.
        mSkip = 0;
        ReqClassTermSearch reqClassTermSearch = new ReqClassTermSearch();
        reqClassTermSearch.setSchoolId(mSchoolId);
        // The page size of 10 must match the step of 10 in loadMoreClassListData; if they differ,
        // pages overlap or rows are skipped.
        reqClassTermSearch.setLimit("10");
        reqClassTermSearch.setSkip(String.valueOf(mSkip));
        // The request sends the fixed default coordinates from AppConstant, not a location read on
        // the device.
        reqClassTermSearch.setLatitude(String.valueOf(AppConstant.DEFAULT_LATITUDE));
        reqClassTermSearch.setLongitude(String.valueOf(AppConstant.DEFAULT_LONGITUDE));
        reqClassTermSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    // With success true and a "result" array, the list is replaced and gets a
                    // fresh adapter; with success false, the server's error.message is shown as a
                    // toast if present; JSON that fails to parse is only logged.
                    JSONObject resultClassListData = new JSONObject(response);
                    Log.d(TAG,"resultClassListData ===== " + resultClassListData);
                    if(resultClassListData.getBoolean("success")){
                        if(resultClassListData.has("result")){
                            mClassListData = resultClassListData.getJSONArray("result");
                            Log.d(TAG,"mClassListData ===== " + mClassListData.length());
                            mClassListAdapter = new ClassListAdapter(mClassListData);
                            mClassList.setAdapter(mClassListAdapter);
                        }
                    }else if(resultClassListData.has("error")){
                        if(resultClassListData.getJSONObject("error").has("message")){
                            Toast.makeText(ClassesActivity.this,resultClassListData.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the try/catch so the loading dialog closes even when parsing the
                // response fails.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqClassTermSearch.startRequest();
    }

    /**
     * 加载更多班级列表
     */
    private void loadMoreClassListData(){
        ReqClassTermSearch reqClassTermSearch = new ReqClassTermSearch();
        reqClassTermSearch.setSchoolId(mSchoolId);
        reqClassTermSearch.setLimit("10");
        // The offset is raised before the request is built: after the first load 0 becomes 10, so
        // the request says "10", and the next one says "20".
        reqClassTermSearch.setSkip(String.valueOf(mSkip += 10));
        reqClassTermSearch.setLatitude(String.valueOf(AppConstant.DEFAULT_LATITUDE));
        reqClassTermSearch.setLongitude(String.valueOf(AppConstant.DEFAULT_LONGITUDE));
        reqClassTermSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            // A load-more shows no loading dialog, unlike the first load.
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultClassListLoadMoreData = new JSONObject(response);
                    Log.d(TAG, "resultClassListLoadMoreData ===== " + resultClassListLoadMoreData);
                    // An empty page sets loading end to true, which ends further load-more
                    // requests; a response without "result" throws, is logged, and leaves the
                    // loading state as it was.
                    if (resultClassListLoadMoreData.getJSONArray("result").length() != 0) {
                        // The new rows are joined into mClassListData through
                        // JsonUtils.contactJSONArray, and the same array is handed back to the
                        // adapter before it is told to redraw.
                        JsonUtils.contactJSONArray(mClassListData, resultClassListLoadMoreData.getJSONArray("result"));
                        mClassListAdapter.setData(mClassListData);
                        mClassListAdapter.notifyDataSetChanged();
                        mClassList.setLoadingEnd(false);
                    } else {
                        mClassList.setLoadingEnd(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Rolling back the offset makes a retry ask for the same page: a failed request at
                // 20 puts mSkip back to 10, so the next load-more sends 20 again, and loading end
                // stays false so it can retry.
                mSkip -= 10;
                mClassList.setLoadingEnd(false);
            }
        });
        reqClassTermSearch.startRequest();
    }

    /**
     * 格式化每周课程安排
     */
    private String weeklyClassScheduleFormat(JSONArray scheduleArray){
        // A missing schedule gives an empty string and no text.
        if(scheduleArray == null){
            return "";
        }
        StringBuilder formattedSchedule = new StringBuilder();
        try {
            for (int i = 0; i < scheduleArray.length(); i++) {
                // dayOfWeek runs 0 (Sunday) to 6 (Saturday); any other value adds no day label,
                // but the times are still added.
                switch (scheduleArray.getJSONObject(i).getInt("dayOfWeek")){
                    case 0:
                        formattedSchedule.append("星期日 ");
                        break;
                    case 1:
                        formattedSchedule.append("星期一 ");
                        break;
                    case 2:
                        formattedSchedule.append("星期二 ");
                        break;
                    case 3:
                        formattedSchedule.append("星期三 ");
                        break;
                    case 4:
                        formattedSchedule.append("星期四 ");
                        break;
                    case 5:
                        formattedSchedule.append("星期五 ");
                        break;
                    case 6:
                        formattedSchedule.append("星期六 ");
                        break;
                }
                String startTime = scheduleArray.getJSONObject(i).getString("startTime");
                // Only one leading zero is dropped: "09:00" becomes "9:00" and "00:30" becomes
                // "0:30". For example, {1,"09:00","10:30"},{3,"14:00","15:00"} gives "星期一
                // 9:00-10:30 星期三 14:00-15:00".
                if(startTime.startsWith("0")){
                    startTime = startTime.substring(1);
                }
                String endTime = scheduleArray.getJSONObject(i).getString("endTime");
                if(endTime.startsWith("0")){
                    endTime = endTime.substring(1);
                }
                formattedSchedule.append(startTime);
                formattedSchedule.append("-");
                formattedSchedule.append(endTime);
                // The space goes only between entries, so the result has no trailing space.
                if(i != scheduleArray.length() - 1){
                    formattedSchedule.append(" ");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formattedSchedule.toString();
    }

    /**
     * 格式化定制课程安排
     */
    private String customizedClassScheduleFormat(JSONArray scheduleArray){
        if(scheduleArray == null){
            return "";
        }
        StringBuilder formattedSchedule = new StringBuilder();
        try {
            for (int i = 0; i < scheduleArray.length(); i++) {
                // The entry's "date" is formatted with the pattern "M-d" instead of a weekday, so
                // a result looks like "3-5 9:00-10:00", with the same zero-trimming as the weekly
                // format.
                String day = JsonUtils.getDateValue(scheduleArray.getJSONObject(i),"date","M-d");
                formattedSchedule.append(day + " ");
                String startTime = scheduleArray.getJSONObject(i).getString("startTime");
                if(startTime.startsWith("0")){
                    startTime = startTime.substring(1);
                }
                String endTime = scheduleArray.getJSONObject(i).getString("endTime");
                if(endTime.startsWith("0")){
                    endTime = endTime.substring(1);
                }
                formattedSchedule.append(startTime);
                formattedSchedule.append("-");
                formattedSchedule.append(endTime);
                if(i != scheduleArray.length() - 1){
                    formattedSchedule.append(" ");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formattedSchedule.toString();
    }

    /**
     * 格式化 ageGrades 数据
     */
    private String formatAgeGrades(JSONArray ageGrades){
        if(ageGrades == null){
            return "";
        }
        StringBuilder formattedAgeGrades = new StringBuilder();
        try {
            for (int i = 0; i < ageGrades.length(); i++) {
                // The "text" values are joined with "、", so entries "A" and "B" give "A、B"; a
                // single entry gets no separator.
                formattedAgeGrades.append(ageGrades.getJSONObject(i).getString("text"));
                if(i != ageGrades.length() - 1){
                    formattedAgeGrades.append("、");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formattedAgeGrades.toString();
    }


    /**
     * Adapter over the raw JSONArray; getItem returns null and getItemId returns 0, so callers
     * read rows from mClassListData by position instead.
     */
    private class ClassListAdapter extends BaseAdapter{

        private JSONArray result;

        public ClassListAdapter(JSONArray result){
        this.result = result;
    }

        public void setData(JSONArray result){
            this.result = result;
        }

        @Override
        public int getCount() {
            // The row count is the array length, so result must not be null.
            return result.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassItemHolder holder;
            // Each row view is inflated once and its children are stored in a ClassItemHolder tag,
            // so reused views skip findViewById.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.activity_class_list_view_item,null);
                holder = new ClassItemHolder();
                holder.imgCourseLogo = (ImageView)convertView.findViewById(R.id.img_course_logo);
                holder.txtClassName = (TextView)convertView.findViewById(R.id.txt_class_name);
                holder.imgCoin = (ImageView)convertView.findViewById(R.id.img_coin);
                holder.txtSchoolName = (TextView)convertView.findViewById(R.id.txt_school_name);
                holder.txtSchoolDistance = (TextView)convertView.findViewById(R.id.txt_school_distance);
                holder.txtPriceTag = (TextView)convertView.findViewById(R.id.txt_price_tag);
                holder.txtClassSchedule = (TextView)convertView.findViewById(R.id.txt_class_schedule);
                holder.txtCourseAgeGrades = (TextView)convertView.findViewById(R.id.txt_course_age_grades);
                holder.txtStudentCount = (TextView)convertView.findViewById(R.id.txt_student_count);
                holder.txtCourseProgress = (TextView)convertView.findViewById(R.id.txt_course_progress);
                convertView.setTag(holder);
            }else{
                holder = (ClassItemHolder)convertView.getTag();
            }
            // Rows are reused, so most fields are set to "" when their key is missing; this keeps
            // the previous row's text from showing.
            try {
                JSONObject tempData = result.getJSONObject(position);

                if(tempData.has("course") && tempData.getJSONObject("course").has("coverThumbnail")){
                    // coverThumbnail is a path added to ApiConstant.BASE_URL; with no cover, a
                    // null URL is passed and the loader gets only the default image.
                    ImageUtils.showNetWorkImageByImageLoader(holder.imgCourseLogo,
                                                                R.mipmap.favorite_default,
                                                                ApiConstant.BASE_URL + tempData.getJSONObject("course").getString("coverThumbnail"));
                }else{
                    ImageUtils.showNetWorkImageByImageLoader(holder.imgCourseLogo, R.mipmap.favorite_default, null);
                }

                // The coin icon is hidden on every row.
                holder.imgCoin.setVisibility(View.INVISIBLE);

                if(tempData.has("name")){
                    holder.txtClassName.setText(tempData.getString("name"));
                }else{
                    holder.txtClassName.setText("");
                }

                if(tempData.has("courseFee")){
                    // The fee sits between currency marks, so 200 shows as "¥200元".
                    holder.txtPriceTag.setText("¥" + tempData.getString("courseFee") + "元");
                }else{
                    holder.txtPriceTag.setText("");
                }

                if(tempData.has("clazz")
                        && tempData.getJSONObject("clazz").has("campus")
                        && tempData.getJSONObject("clazz").getJSONObject("campus").has("name")){
                    holder.txtSchoolName.setText(tempData.getJSONObject("clazz").getJSONObject("campus").getString("name"));
                }else{
                    holder.txtSchoolName.setText("");
                }
                if(tempData.has("distance")){
                    // The distance is read as a string and parsed to int before
                    // CommonUtils.formatDistance formats it.
                    holder.txtSchoolDistance.setText(CommonUtils.formatDistance(Integer.parseInt(tempData.getString("distance"))));
                }else{
                    holder.txtSchoolDistance.setText("");
                }

                switch (JsonUtils.getStringValue(tempData,"scheduleMode")){
                    case "weekly":
                        holder.txtClassSchedule.setText(weeklyClassScheduleFormat(tempData.getJSONArray("schedule")));
                        break;
                    case "customized":
                        holder.txtClassSchedule.setText(customizedClassScheduleFormat(tempData.getJSONArray("schedule")));
                        break;
                }

                // A row without course or ageGrades shows empty age grades.
                JSONObject course = tempData.optJSONObject("course");
                holder.txtCourseAgeGrades.setText(formatAgeGrades(course == null ? null : course.optJSONArray("ageGrades")));

                if(tempData.has("students")){
                    // Shows enrolled students against the quota, so 3 students and a quota of 10
                    // give "3/10人".
                    holder.txtStudentCount.setText(tempData.getJSONArray("students").length() + "/" + JsonUtils.getStringValue(tempData,"quota") + "人");
                }

                // Shows finished units against total units, so 4 of 12 give "4/12课时".
                holder.txtCourseProgress.setText(JsonUtils.getStringValue(tempData,"unitsFinished") + "/" + JsonUtils.getStringValue(tempData,"courseUnits") + "课时");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Child views of one list row, stored with setTag so getView can reuse them.
     */
    private static class ClassItemHolder{
        ImageView imgCourseLogo;
        TextView txtClassName;
        ImageView imgCoin;
        /**
         * "班级列表"页中，该字段会显示分店名
         */
        TextView txtSchoolName;
        TextView txtSchoolDistance;
        TextView txtPriceTag;
        TextView txtClassSchedule;
        TextView txtCourseAgeGrades;
        TextView txtStudentCount;
        TextView txtCourseProgress;
    }
}
