/*
 * Shows one participant's progress through an activity as a timeline list. When the views are
 * bound, init reads the participant id from the launching intent and sends a request. The response
 * listener flattens the nested server result into the mActivityProgressData array of
 * name/timestamp objects and sets the activity title. Only after that array is filled does it
 * attach an adapter that reads the same array for each row. Stages are walked from last to first,
 * and a participant registration entry is appended after them, so it becomes the final row.
 */
package com.dravevex.guardian.activities.profile;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqGetActivityProgress;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_activity_progress)
public class ActivityProgressActivity extends BaseFragmentActivity {

    private static final String TAG = ChangePwdActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.txt_activity_name)
    TextView mActivityName;
    @ViewById(R.id.activity_progress_list)
    ListView mActivityProgressList;
    private ActivityProgressItemAdapter mActivityProgressItemAdapter;
    /**
     * Each element is an object holding "name" and "timestamp" strings; it is rebuilt on every
     * response and read directly by the adapter, which is only created after it has been filled.
     */
    private JSONArray mActivityProgressData;
    private String mParticipantId;

    /**
     * Row view holder, stored in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class ActivityProgressListItem {
        TextView txtProgress;// 阶段进程
        TextView txtDate;// 时间
        ImageView imgProgressIconOutSide;//最新活动圆图标
        LinearLayout llCutLine;//分割线
    }

    /**
     * Runs after view injection, so the action bar layout and the other injected views are
     * non-null here.
     */
    @AfterViews
    public void init() {
        initActionBar();
        // The extra is passed unchanged to the request; no check is made for a missing value.
        mParticipantId = getIntent().getStringExtra("participantId");
        Log.d(TAG, "mParticipantId ======" + mParticipantId);
        getActivityProgressData();// 获取活动进程数据
    }

    private void initActionBar(){
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.activity_progress_title));
    }

    /**
     * 获取活动进程数据
     */
    private void getActivityProgressData() {
        // The listener shows the loading dialog in onStarted and hides it on both the completion
        // path and the error path.
        ReqGetActivityProgress reqGetActivityProgress = new ReqGetActivityProgress();
        reqGetActivityProgress.setParticipantId(mParticipantId);
        reqGetActivityProgress
                .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject object;
                            JSONArray array;
                            // A fresh array on each response keeps a repeated request from
                            // appending entries to those of an earlier one.
                            mActivityProgressData = new JSONArray();
                            JSONObject req = new JSONObject(response);
                            Log.d(TAG, "result =========" + req);
                            // Without a "result" key nothing is added and no adapter is set, so
                            // the list keeps whatever it showed before.
                            if(req.has("result")){
                                JSONObject result = JsonUtils.getObjectValue(req, "result");
                                if(result.has("activity")){
                                    object = JsonUtils.getObjectValue(result,
                                            "activity");
                                    mActivityName.setText(JsonUtils.getStringValue(object,
                                            "name"));//活动名字
                                }
                                if(result.has("stages")){
                                    array = JsonUtils.getArrayValue(result,
                                            "stages");
                                    // Stages are read in reverse while their progress items keep
                                    // server order; with stages [A, B], every entry of B comes
                                    // before any entry of A.
                                    for (int i = array.length() - 1; i >= 0; i--) {
                                        JSONObject stagesItem = JsonUtils
                                                .getObjectValue(array, i);
                                        JSONArray progressList = JsonUtils
                                                .getArrayValue(stagesItem, "progress");
                                        for (int j = 0; j < progressList.length(); j++) {
                                            JSONObject progress = new JSONObject();
                                            JSONObject progressItem = JsonUtils
                                                    .getObjectValue(progressList, j);
                                            // Only the four listed actions produce an entry; any
                                            // other action value is silently skipped.
                                            switch (JsonUtils.getStringValue(progressItem, "action")){
                                                case "register":
                                                    progress.put("name", JsonUtils.getStringValue(stagesItem, "name") + "报名");
                                                    progress.put("timestamp", JsonUtils.getStringValue(progressItem, "timestamp"));
                                                    mActivityProgressData.put(progress);
                                                    break;
                                                case "purchase":
                                                    // With stage name "S1" and amount "50", the entry
                                                    // name becomes "S1已支付报名费50元".
                                                    progress.put("name", JsonUtils.getStringValue(stagesItem, "name") + "已支付报名费" + JsonUtils.getStringValue(progressItem, "amount") + "元");
                                                    progress.put("timestamp", JsonUtils.getStringValue(progressItem, "timestamp"));
                                                    mActivityProgressData.put(progress);
                                                    break;
                                                case "test":
                                                    // The score string is inserted between the fixed
                                                    // text and the "分" suffix, in the same way the
                                                    // amount is handled for purchases.
                                                    progress.put("name", JsonUtils.getStringValue(stagesItem, "name") + "完成在线测试" + JsonUtils.getStringValue(progressItem, "score") + "分");
                                                    progress.put("timestamp", JsonUtils.getStringValue(progressItem, "timestamp"));
                                                    mActivityProgressData.put(progress);
                                                    break;
                                                case "result":
                                                    progress.put("name", JsonUtils.getStringValue(stagesItem, "name") + "成绩发布");
                                                    progress.put("timestamp", JsonUtils.getStringValue(progressItem, "timestamp"));
                                                    mActivityProgressData.put(progress);
                                                    break;
                                            }
                                        }

                                    }
                                }
                                // Appended after all stage entries, so the registration entry is
                                // always the last row, which the adapter draws without a divider.
                                if(result.has("participant")){
                                    JSONObject progress = new JSONObject();
                                    object = JsonUtils.getObjectValue(result, "participant");
                                    String level = JsonUtils.getStringValue(object, "level");
                                    // An empty level leaves the trailing space after the fixed
                                    // text; level "A" instead yields "...完成注册登记 (A)".
                                    progress.put("name", JsonUtils.getStringValue(object, "name") + "完成注册登记 " + ("".equals(level) ? "" : "(" + level + ")" ));
                                    progress.put("timestamp", JsonUtils.getStringValue(object, "timestamp"));
                                    mActivityProgressData.put(progress);
                                }
                                Log.d(TAG, "mActivityProgressData ======== " + mActivityProgressData);
                                // A new adapter is created for each parsed response, and the list
                                // is pointed at it so the rebuilt array is shown.
                                mActivityProgressItemAdapter = new ActivityProgressItemAdapter();
                                mActivityProgressList.setAdapter(mActivityProgressItemAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        hideLoadingDialog();
                    }

                });
        reqGetActivityProgress.startRequest();

    }

    /**
     * 活动进程列表Adapter
     */
    private class ActivityProgressItemAdapter extends BaseAdapter{

        /**
         * Reads the shared array's current length on every call rather than keeping a copy of it.
         */
        @Override
        public int getCount() {
            return mActivityProgressData.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given and pulls its holder from the tag; inflating happens only
         * for brand-new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ActivityProgressListItem item;

            if (convertView == null) {
                item = new ActivityProgressListItem();
                convertView = mInflater.inflate(
                        R.layout.activity_progress_list_item, null);
                item.txtProgress = (TextView) convertView
                        .findViewById(R.id.txt_progress);
                item.txtDate = (TextView) convertView
                        .findViewById(R.id.txt_date);
                item.imgProgressIconOutSide = (ImageView) convertView
                        .findViewById(R.id.img_activity_progress_icon_outside);
                item.llCutLine = (LinearLayout) convertView.findViewById(R.id.ll_line);
                convertView.setTag(item);
            } else {
                item = (ActivityProgressListItem) convertView.getTag();
            }

            // Positions map one-to-one onto array indexes, in the order the entries were put
            // during parsing.
            JSONObject object = JsonUtils.getObjectValue(mActivityProgressData,
                    position);

            if (object.has("name")) {
                item.txtProgress.setText(JsonUtils.getStringValue(object, "name"));
            }
            if (object.has("timestamp")) {
                // The raw timestamp string is turned into a "yyyy-MM-dd HH:mm" display string by
                // JsonUtils.
                item.txtDate.setText(JsonUtils.getDateValue(object, "timestamp", "yyyy-MM-dd HH:mm"));
            }
            //第一条数据需外圈背景图片
            if(position == 0){
                item.imgProgressIconOutSide.setVisibility(View.VISIBLE);
            }else{
                item.imgProgressIconOutSide.setVisibility(View.GONE);
            }
            //最后一项无分割线
            if (position != mActivityProgressData.length() - 1) {
                item.llCutLine.setVisibility(View.VISIBLE);
            }else{
                item.llCutLine.setVisibility(View.INVISIBLE);
            }

            return convertView;

        }
    }

}
