/*
 * Lets the user pick one class (a purchasable package) from a JSON list passed in by the caller,
 * or choose none, before going on to the child-info confirmation step of a payment flow. The
 * incoming intent supplies the product id, coupon ids, type and the items array. The private
 * adapter renders each item's name, schedule, campus, progress and enrolment. joinTime turns a
 * schedule array into one line of text. mSelectedClassPosition is the shared selection state: the
 * click handler writes it, and both the adapter and confirm read it.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomListView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_select_class)
public class SelectClassActivity extends BaseFragmentActivity {
    private static final String TAG = SelectClassActivity.class.getSimpleName();

    /**
     * Request code that ties confirm's startActivityForResult to onChildInfoConfirmResult.
     */
    public static final int REQ_CODE_CHILD_INFO_CONFIRM_FOR_PAYMENT = 1;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.clv_class_list)
    CustomListView mClvClass;

    @ViewById(R.id.img_class_not_select_indicator)
    ImageView mImgClassNotSelectIndicator;

    private ClassLvAdapter mClassLvAdapter;
    private String mProductId;
    private JSONArray mProductItems;
    /**
     * Starts as the first item when the list is non-empty, but confirm reads it only while a row
     * is selected.
     */
    private JSONObject mSelectedItem;
    private String mSelectedCouponIds;
    private String mType;

    /**
     * Holds the adapter index of the checked row, or -1 when the "not selected" option is checked;
     * the separate "not selected" indicator is checked exactly when this is -1.
     */
    private int mSelectedClassPosition;

    /**
     * initData must run before initClassList, because the adapter is built from mProductItems.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initData();
        initClassList();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("选择班级");
    }

    private void initData() {
        mProductId = getIntent().getStringExtra("productId");
        mSelectedCouponIds = getIntent().getStringExtra("selectedCouponIds");

        Log.d(TAG, "items:"+getIntent().getStringExtra("items"));
        try {
            // If parsing throws, the exception is only logged and mProductItems stays null, which
            // the adapter treats as an empty list.
            mProductItems = new JSONArray(getIntent().getStringExtra("items"));
            if(mProductItems.length()>0){
                mSelectedItem = JsonUtils.getObjectValue(mProductItems, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mType = getIntent().getStringExtra("type");
    }

    /**
     * Builds the adapter, then wires up single-choice selection by swapping indicator images
     * directly on the row views instead of rebinding the whole list.
     */
    private void initClassList() {
        mClassLvAdapter = new ClassLvAdapter(mProductItems);
        mClvClass.setAdapter(mClassLvAdapter);
        mClvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With nothing selected there is no old row to clear, so this branch checks the
                // clicked row and unchecks the "not selected" indicator.
                if (mSelectedClassPosition == -1) {
                    ImageView imgIndicator = (ImageView) view.findViewById(R.id.img_class_select_indicator);
                    imgIndicator.setImageResource(R.mipmap.radio_checked);
                    mImgClassNotSelectIndicator.setImageResource(R.mipmap.radio);
                    mSelectedItem = JsonUtils.getObjectValue(mProductItems,position);
                    mSelectedClassPosition = position;
                } else {
                    // The previous row's view is fetched from parent's children using the stored
                    // position as the child index.
                    ImageView imgIndicatorOld = (ImageView) parent.getChildAt(mSelectedClassPosition).findViewById(R.id.img_class_select_indicator);
                    ImageView imgIndicatorSelected = (ImageView) view.findViewById(R.id.img_class_select_indicator);
                    imgIndicatorOld.setImageResource(R.mipmap.radio);
                    imgIndicatorSelected.setImageResource(R.mipmap.radio_checked);
                    mSelectedItem = JsonUtils.getObjectValue(mProductItems,position);
                    mSelectedClassPosition = position;
                }
            }
        });

        // The starting state is "not selected"; notifyDataSetChanged makes getView redraw every
        // row with an unchecked indicator.
        mSelectedClassPosition = -1;
        mImgClassNotSelectIndicator.setImageResource(R.mipmap.radio_checked);
        mClassLvAdapter.notifyDataSetChanged();
    }

    /**
     * Returns to the "not selected" state and redraws the rows so that the previously checked row
     * shows unchecked.
     */
    @Click(R.id.layout_class_not_selected)
    public void notSelectNow() {
        mSelectedClassPosition = -1;
        mImgClassNotSelectIndicator.setImageResource(R.mipmap.radio_checked);
        mClassLvAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards the incoming extras to the confirmation screen. type, commodityName and totalFee
     * are added only when they are present.
     */
    @Click(R.id.confirm)
    public void confirm() {
        Intent intent = new Intent();
        intent.putExtra("productId", mProductId);
        if (mType != null) {
            intent.putExtra("type", mType);
        }
        intent.putExtra("selectedCouponIds", mSelectedCouponIds);
        // packageId is sent only when a row is checked; with "not selected" the next screen gets
        // no packageId extra.
        if(mSelectedClassPosition!=-1){
            intent.putExtra("packageId", JsonUtils.getStringValue(mSelectedItem, "_id"));
        }
        if (getIntent().hasExtra("commodityName")) {
            intent.putExtra("commodityName", getIntent().getStringExtra("commodityName"));
        }
        if (getIntent().hasExtra("totalFee")) {
            intent.putExtra("totalFee", getIntent().getIntExtra("totalFee", 0));
        }
        intent.setClass(this, ChildInfoConfirmForPaymentActivity_.class);
        startActivityForResult(intent, REQ_CODE_CHILD_INFO_CONFIRM_FOR_PAYMENT);
    }

    /**
     * RESULT_OK is passed back up and this screen is closed, so the whole flow unwinds. Any other
     * result leaves the user here to choose again.
     */
    @OnActivityResult(REQ_CODE_CHILD_INFO_CONFIRM_FOR_PAYMENT)
    public void onChildInfoConfirmResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Reads rows straight from the JSONArray it was given, without copying them.
     */
    private class ClassLvAdapter extends BaseAdapter {
        private JSONArray mClassesData;

        public ClassLvAdapter(JSONArray items) {
            mClassesData = items;
            Log.d(TAG, "mClassesData ======= " + mClassesData);
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows, so a failed parse shows an empty list.
            return null == mClassesData ? 0 : mClassesData.length();
        }

        /**
         * Returns null when there is no data or when the element at position is not a JSON object.
         */
        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            if (null != mClassesData) {
                try {
                    object = mClassesData.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through the holder kept in its tag, then rebinds every field, so
         * no stale values from another row remain.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject data = (JSONObject) getItem(position);
            ClassItemHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(SelectClassActivity.this)
                        .inflate(R.layout.activity_select_class_list_item, null);
                holder = new ClassItemHolder();
                holder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);
                holder.imgClassSelectIndicator = (ImageView) convertView.findViewById(R.id.img_class_select_indicator);
                holder.txtSchedule = (TextView) convertView.findViewById(R.id.txt_schedule);
                holder.txtCampusName = (TextView) convertView.findViewById(R.id.txt_campus_name);
                holder.txtCampusAddressDetails = (TextView) convertView.findViewById(R.id.txt_campus_address_details);
                holder.pbItemsScale = (ProgressBar) convertView.findViewById(R.id.pb_items_scale);
                holder.txtUnitsFinishedToCourseUnits = (TextView) convertView.findViewById(R.id.txt_units_finished_to_course_units);
                holder.txtStudentCount = (TextView) convertView.findViewById(R.id.txt_student_count);
                convertView.setTag(holder);
            } else {
                holder = (ClassItemHolder) convertView.getTag();
            }
            holder.txtClassName.setText(JsonUtils.getStringValue(data, "name"));
            // The indicator is set on every bind, so a recycled view cannot keep the checked image
            // of another position.
            if (mSelectedClassPosition == position) {
                holder.imgClassSelectIndicator.setImageResource(R.mipmap.radio_checked);
            } else {
                holder.imgClassSelectIndicator.setImageResource(R.mipmap.radio);
            }
            holder.txtSchedule.setText(joinTime(JsonUtils.getArrayValue(data, "schedule"), JsonUtils.getStringValue(data, "scheduleMode")));
            JSONObject campus = JsonUtils.getObjectValue(data, "campus");
            holder.txtCampusName.setText(JsonUtils.getStringValue(campus, "name"));
            JSONObject address = JsonUtils.getObjectValue(campus, "address");
            // The county name is placed before the details only when the county key is present and
            // not JSON null.
            if (address.isNull("countyName")) {
                holder.txtCampusAddressDetails.setText(JsonUtils.getStringValue(address, "details"));
            } else {
                holder.txtCampusAddressDetails.setText(JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details"));
            }
            // A zero courseUnits skips the division and shows empty progress.
            if (JsonUtils.getIntValue(data, "courseUnits") != 0) {
                // Integer percentage: unitsFinished 7 and courseUnits 20 give 700 / 20 = 35. The
                // label then reads "7/20", the unit text and " (35%)".
                holder.pbItemsScale.setProgress(JsonUtils.getIntValue(data, "unitsFinished") * 100 / JsonUtils.getIntValue(data, "courseUnits"));
                String unitsFinishedToCourseUnits = JsonUtils.getStringValue(data, "unitsFinished") + "/" + JsonUtils.getStringValue(data, "courseUnits")
                        + "课时" + " (" + Integer.parseInt(JsonUtils.getStringValue(data, "unitsFinished")) * 100 / Integer.parseInt(JsonUtils.getStringValue(data, "courseUnits")) + "%" + ")";
                holder.txtUnitsFinishedToCourseUnits.setText(unitsFinishedToCourseUnits);
            } else {
                holder.pbItemsScale.setProgress(0);
                holder.txtUnitsFinishedToCourseUnits.setText("");
            }
            // Shows enrolment as studentCount/quota, for example "12/30" followed by the unit
            // text.
            String studentCount = JsonUtils.getStringValue(data, "studentCount") + "/" + JsonUtils.getStringValue(data, "quota") + "人";
            holder.txtStudentCount.setText(studentCount);
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    private class ClassItemHolder {
        TextView txtClassName;
        ImageView imgClassSelectIndicator;
        TextView txtSchedule;
        TextView txtCampusName;
        TextView txtCampusAddressDetails;
        ProgressBar pbItemsScale;
        TextView txtUnitsFinishedToCourseUnits;
        TextView txtStudentCount;
    }

    /**
     * Indexed by the numeric dayOfWeek from the schedule, with Sunday at index 0 through Saturday
     * at index 6.
     */
    String[] weekMap = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
    /**
     * Written by isSameTime and read in joinTime only after isSameTime has returned true.
     */
    String weeks;
    /**
     * Builds a schedule label. Customized mode lists each date with its times. Other modes use
     * either a day range, a shared time for several days, or a list of each day and its time.
     * Leading zeros of hours are trimmed at the end.
     */
    private String joinTime(JSONArray schedule, final String scheduleMode) {
        String result;
        // A null or empty schedule gives the placeholder text at once.
        if(schedule==null||schedule.length()==0){
            result = "暂无";
            return result;
        }
        if (schedule.length() > 1) {
            // Sort the JSONArray's backing list in place via reflection
            try {
                // Sorts the JSONArray's private "values" list directly. If the field is missing or
                // not accessible, the exception is logged and the array keeps its original order.
                Field fieldValues = JSONArray.class.getDeclaredField("values");
                fieldValues.setAccessible(true);
                List<JSONObject> values = (List<JSONObject>) fieldValues.get(schedule);
                Collections.sort(values, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        int result;
                        String aStartTime = JsonUtils.getStringValue(lhs, "startTime");
                        String bStartTime = JsonUtils.getStringValue(rhs, "startTime");
                        // "09:30" becomes "09" + "30", which parses to 930, so start times compare
                        // as plain integers.
                        int aTime = Integer.parseInt(aStartTime.split(":")[0]+aStartTime.split(":")[1]);
                        int bTime = Integer.parseInt(bStartTime.split(":")[0]+bStartTime.split(":")[1]);
                        // Customized entries are ordered by date when both have one. Other entries
                        // are ordered by weekday when both have one. In every other case they are
                        // ordered by start time.
                        if ("customized".equals(scheduleMode)) {
                            if (!lhs.isNull("date") && !rhs.isNull("date")) {
                                String aDate = JsonUtils.getStringValue(lhs, "date");
                                String bDate = JsonUtils.getStringValue(rhs, "date");

                                long diff = CommonUtils.utc2Local(aDate,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime()-CommonUtils.utc2Local(bDate,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime();
                                // The long difference is reduced to -1, 0 or 1 rather than cast to
                                // int, which could overflow for dates far apart.
                                result = diff < 0 ? -1 : (diff == 0 ? 0 : 1);
                            } else {
                                result = aTime-bTime;
                            }
                        } else {
                            if (!lhs.isNull("dayOfWeek") && !rhs.isNull("dayOfWeek")) {
                                int aDayOfWeek = JsonUtils.getIntValue(lhs, "dayOfWeek");
                                int bDayOfWeek = JsonUtils.getIntValue(rhs, "dayOfWeek");
                                // (d + 6) % 7 moves Monday (1) to 0 and Sunday (0) to 6, so a week
                                // sorts Monday first. Entries on the same weekday compare equal,
                                // and their start times are not used.
                                result = (aDayOfWeek + 6) % 7 - (bDayOfWeek + 6) % 7;
                            } else {
                                result = aTime-bTime;
                            }
                        }
                        return result;
                    }
                });
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        String scheduletxt = "";
        if ("customized".equals(scheduleMode)) {
            for (int i = 0; i < schedule.length(); i++) {
                JSONObject json = JsonUtils.getObjectValue(schedule, i);
                // Each entry becomes its local date as M-d followed by " start-end", and entries
                // are joined with the enumeration comma.
                scheduletxt +=  ("".equals(scheduletxt)?"":"、") + CommonUtils.utc2Local(JsonUtils.getStringValue(json,"date"),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","M-d")+startEnd(JsonUtils.getStringValue(json,"startTime"),JsonUtils.getStringValue(json,"endTime")," ");
            }
        } else {
            JSONObject item = JsonUtils.getObjectValue(schedule,0);
            JSONObject lastItem = JsonUtils.getObjectValue(schedule, schedule.length()-1);
            // A run of four or more consecutive weekdays sharing one time slot is collapsed: days
            // 1 to 4 at 08:00-09:00 give weekMap[1] + "至" + weekMap[4] + " 08:00-09:00".
            if(schedule.length()>3&&isContinuous(schedule))
            {
                int index = Integer.parseInt(JsonUtils.getStringValue(item,"dayOfWeek"));
                int lastIndex = Integer.parseInt(JsonUtils.getStringValue(lastItem,"dayOfWeek"));
                if(isNull(weekMap[index])){
                    scheduletxt += "";
                }else{
                    scheduletxt += weekMap[index];
                }
                scheduletxt += "至";
                if(isNull(weekMap[lastIndex])){
                    scheduletxt += "";
                }else{
                    scheduletxt += weekMap[lastIndex];
                }
                scheduletxt += startEnd(JsonUtils.getStringValue(item,"startTime"),JsonUtils.getStringValue(item,"endTime")," ");
            }else if(schedule.length()>1&&isSameTime(schedule))
            {
                // Reached only when isSameTime returned true, so weeks already holds every day
                // joined by the enumeration comma. For example, days 1, 3 and 5 at 19:00-20:30
                // give the three day names followed by " 19:00-20:30".
                scheduletxt = weeks+startEnd(JsonUtils.getStringValue(item,"startTime"),JsonUtils.getStringValue(item,"endTime")," ");
            }else {
                // Fallback: lists each day with its own time range, joined by the enumeration
                // comma.
                for (int i = 0; i < schedule.length(); i++) {
                    JSONObject json = JsonUtils.getObjectValue(schedule, i);
                    scheduletxt += ("".equals(scheduletxt) ? "" : "、");
                    if(isNull(weekMap[Integer.parseInt(JsonUtils.getStringValue(json,"dayOfWeek"))])){
                        scheduletxt += "";
                    }else{
                        scheduletxt += weekMap[Integer.parseInt(JsonUtils.getStringValue(json,"dayOfWeek"))];
                    }
                    scheduletxt += startEnd(JsonUtils.getStringValue(json,"startTime"),JsonUtils.getStringValue(json,"endTime")," ");
                }
            }
        }
        // If formatting yields an empty string, the placeholder is shown instead.
        if(isNull(shortTime(scheduletxt))){
            result = "暂无";
        }else{
            result = shortTime(scheduletxt);
        }
        return result;
    }

    /**
     * Treats null and "" alike. The helpers below use it to skip missing parts.
     */
    private boolean isNull(String str){
        return str == null ?  true : str.isEmpty();
    }

    /**
     * startEnd("08:00", "09:00", " ") gives " 08:00-09:00". A missing end drops the "-end" part,
     * and a missing start or prefix is left out.
     */
    private String startEnd(String start,String end,String pre){
        return (isNull(pre)?"":pre)+(isNull(start)?"":start)+(isNull(end)?"":"-"+end);
    }

    private String shortTime(String t){
        String str = "";
        if(isNull(t)){
            str = "";
        }else{
            // Strips a leading zero from the hour of each time, so " 08:00-09:05" becomes "
            // 8:00-9:05". "10:00" is unchanged because its 0 is followed by ':' rather than a
            // digit.
            if(isNull(t.replaceAll("0(\\d:\\d+)", "$1")))
                str =  "";
            else
                str =  t.replaceAll("0(\\d:\\d+)", "$1");
        }
        return str;
    }

    // 是否连续
    private boolean isContinuous(JSONArray schedule){
        boolean isContinuous = true;
        //一周相连如 每周三 三四五 12345 45 12
        //同一节次 12 23 45
        for(int i=1;i<schedule.length();i++)
        {
            JSONObject previouItem = JsonUtils.getObjectValue(schedule, i-1);
            JSONObject item = JsonUtils.getObjectValue(schedule, i);
            // Each entry must fall on the day right after the previous one and have the same start
            // and end strings. This relies on the array already being sorted by weekday.
            if (!(Integer.parseInt(JsonUtils.getStringValue(item, "dayOfWeek")) == Integer.parseInt(JsonUtils.getStringValue(previouItem,"dayOfWeek")) + 1
                && JsonUtils.getStringValue(item,"startTime").equals(JsonUtils.getStringValue(previouItem,"startTime"))
                &&JsonUtils.getStringValue(item,"endTime").equals(JsonUtils.getStringValue(previouItem,"endTime")))) {
                isContinuous = false;
                break;
            }
        }
        return isContinuous;
    }

    // 是否同一时间，同时拼接星期到 weeks
    private boolean isSameTime(JSONArray schedule){
        // weeks is reset to the first entry's day name on each call. Later matching days are
        // appended, and the text built so far remains even when the method returns false.
        weeks = weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(schedule, 0),"dayOfWeek"))];
        boolean isSameTime = true;
        //同一节次 12 23 45
        for(int i=1;i<schedule.length();i++)
        {
            JSONObject previouItem = JsonUtils.getObjectValue(schedule, i-1);
            JSONObject item = JsonUtils.getObjectValue(schedule, i);
            if(JsonUtils.getStringValue(item,"startTime").equals(JsonUtils.getStringValue(previouItem,"startTime"))
                    &&JsonUtils.getStringValue(item,"endTime").equals(JsonUtils.getStringValue(previouItem,"endTime")))
            {
                // Appends the current entry's day name only when its times equal those of the
                // previous entry, so a single mismatch ends the loop with false.
                weeks+="、"+weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(schedule, i),"dayOfWeek"))];
            }else{
                isSameTime = false;
                break;
            }
        }
        return isSameTime;
    }

}
