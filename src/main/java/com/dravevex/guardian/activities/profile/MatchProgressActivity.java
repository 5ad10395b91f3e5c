/*
 * Shows one contest participant's progress as a timeline list. After the views are injected, init
 * reads the participant id from the launching intent and sends a contest-progress request whose
 * listener shows a loading dialog while it runs. On a response, onCompleted rebuilds
 * mActivityProgressData as a flat array of {name, timestamp} objects: one per known stage action,
 * stages taken from last index to first, then one registration row from the participant block. It
 * then attaches a fresh ProgressItemAdapter, which reads that shared array directly and draws the
 * top row's outer icon and the connector lines between rows.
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
import com.dravevex.guardian.request.ReqGetContestProgress;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事进展页面
 */
@EActivity(R.layout.activity_match_progress)
public class MatchProgressActivity extends BaseFragmentActivity {
    private final static String TAG = MatchProgressActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.activity_progress_list)
    ListView mProgressList;
    @ViewById(R.id.txt_activity_name)
    TextView mActivityName;
    /**
     * Rebuilt from scratch on every response and read by the adapter by position. It stays null
     * until the first response, but the adapter is only created after it is filled, so getCount
     * never sees null.
     */
    private JSONArray mActivityProgressData;
    private ProgressItemAdapter mProgressItemAdapter;
    private String mParticipantId;

    @AfterViews
    public void init() {
        initActionBar();
        // Passed to the request unchanged, so a missing extra is sent as null.
        mParticipantId = getIntent().getStringExtra("participantId");
        Log.d(TAG, "mParticipantId ======" + mParticipantId);
        getActivityProgressData();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.contest_progress_title));
    }

    private void getActivityProgressData() {
        ReqGetContestProgress reqGetContestProgress = new ReqGetContestProgress();
        reqGetContestProgress.setParticipantId(mParticipantId);
        reqGetContestProgress.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    // Reset before parsing, so a second response never appends to the first one's
                    // rows.
                    mActivityProgressData = new JSONArray();
                    JSONObject result = new JSONObject((response));
                    Log.d(TAG, "result =========" + result);
                    // Without a "result" object nothing is built and no adapter is attached, so
                    // the list keeps whatever it showed before.
                    if (result.has("result")) {
                        if (result.getJSONObject("result").has("activity")) {
                            mActivityName.setText(result.getJSONObject("result").getJSONObject("activity").getString("name"));
                        }
                        if (result.getJSONObject("result").has("stages")) {
                            // Stages are walked from the last index down to 0, while each stage's
                            // progress entries keep their own order. For example, stages [A with
                            // register, B with test] give the row order B test, then A register.
                            for (int i = result.getJSONObject("result").getJSONArray("stages").length() - 1; i >= 0; i--) {
                                // Every stage must carry a "progress" array; getJSONArray throws
                                // JSONException otherwise, which aborts the rest of the parse
                                // before any adapter is attached.
                                for (int j = 0; j < result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").length(); j++) {
                                    JSONObject progress = new JSONObject();
                                    // The action picks the row label. An action other than the
                                    // four cases below adds no row, and a missing "action" key
                                    // throws.
                                    switch (result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("action")){
                                        case "purchase":
                                            // The amount is read as a string and placed between
                                            // the label text and the currency unit. For example,
                                            // stage name "X" with amount "50" gives "X已支付报名费50元".
                                            progress.put("name",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getString("name") + "已支付报名费" +result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("amount") + "元");
                                            progress.put("timestamp",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("timestamp"));
                                            mActivityProgressData.put(progress);
                                            break;
                                        case "result":
                                            progress.put("name",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getString("name") + "成绩发布");
                                            progress.put("timestamp",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("timestamp"));
                                            mActivityProgressData.put(progress);
                                            break;
                                        case "register":
                                            progress.put("name",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getString("name") + "报名");
                                            progress.put("timestamp",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("timestamp"));
                                            mActivityProgressData.put(progress);
                                            break;
                                        case "test":
                                            // A test row embeds the score string in the same way
                                            // that the purchase row embeds the amount.
                                            progress.put("name",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getString("name") + "完成在线测试" +result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("score") + "分");
                                            progress.put("timestamp",result.getJSONObject("result").getJSONArray("stages").getJSONObject(i).getJSONArray("progress").getJSONObject(j).getString("timestamp"));
                                            mActivityProgressData.put(progress);
                                            break;
                                    }
                                }
                            }

                        }
                        // Added after all stage rows, so the registration entry is always the last
                        // list row, with the participant's level in parentheses.
                        if (result.getJSONObject("result").has("participant")) {
                            JSONObject progress = new JSONObject();
                            progress.put("name",result.getJSONObject("result").getJSONObject("participant").getString("name") + "完成注册登记 ("+ result.getJSONObject("result").getJSONObject("participant").getString("level") +")");
                            progress.put("timestamp",result.getJSONObject("result").getJSONObject("participant").getString("timestamp"));
                            mActivityProgressData.put(progress);
                        }
                        Log.d(TAG,"mActivityProgressData ======== "+ String.valueOf(mActivityProgressData));
                        // A new adapter is created on each successful parse and bound to the list,
                        // which makes the list redraw from the rebuilt array.
                        mProgressItemAdapter = new ProgressItemAdapter();
                        mProgressList.setAdapter(mProgressItemAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
                // Reached after the try block whether it finished or caught JSONException.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // On a request failure only the dialog is dismissed; the array and list are left
                // as they were.
                hideLoadingDialog();
            }
        });
        // The listener is attached before the request starts, so onStarted is always handled.
        reqGetContestProgress.startRequest();
    }

    /**
     * 赛事进展详情填充适配器
     */
    private class ProgressItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows the shared array's current length.
            return mActivityProgressData.length();
        }

        @Override
        public Object getItem(int position) {
            // getView reads the array itself, so getItem and getItemId are not used to build rows.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityProgressListItem activityProgressListItem;
            // Child views are looked up once per inflated row and cached in the tag. Recycled rows
            // reuse them, which is why every visibility below is set on both branches.
            if (convertView == null) {
                activityProgressListItem = new ActivityProgressListItem();
                convertView = mInflater.inflate(R.layout.activity_contest_progress_list_item, null);
                activityProgressListItem.txtProgress = (TextView) convertView.findViewById(R.id.txt_progress);
                activityProgressListItem.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                activityProgressListItem.imgProgressIconOutSide = (ImageView) convertView.findViewById(R.id.img_activity_progress_icon_outside);
                activityProgressListItem.llCutLine = (LinearLayout) convertView.findViewById(R.id.ll_line);
                convertView.setTag(activityProgressListItem);
            } else {
                activityProgressListItem = (ActivityProgressListItem) convertView.getTag();
            }
            try {
                // Every row built in onCompleted has both keys, so both texts are overwritten on
                // each bind.
                if (mActivityProgressData.getJSONObject(position).has("name")) {
                    activityProgressListItem.txtProgress.setText(mActivityProgressData.getJSONObject(position).getString("name"));
                }
                if (mActivityProgressData.getJSONObject(position).has("timestamp")) {
                    // JsonUtils formats the timestamp with the given pattern.
                    activityProgressListItem.txtDate.setText(JsonUtils.getDateValue(mActivityProgressData.getJSONObject(position), "timestamp", "yyyy-MM-dd HH:mm"));
                }
                // Only the top row shows the outer icon; GONE on the others also drops its space.
                if (position == 0) {
                    activityProgressListItem.imgProgressIconOutSide.setVisibility(View.VISIBLE);
                } else {
                    activityProgressListItem.imgProgressIconOutSide.setVisibility(View.GONE);
                }
                // Every row except the last shows the connector line. INVISIBLE keeps the row
                // height the same. For example, with 3 rows, positions 0 and 1 show the line and
                // position 2 hides it.
                if (position != mActivityProgressData.length() - 1) {
                    activityProgressListItem.llCutLine.setVisibility(View.VISIBLE);
                } else {
                    activityProgressListItem.llCutLine.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                // A row whose JSON read fails is still returned, with whatever text the recycled
                // view held.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * 赛事进展列表项
     */
    private static class ActivityProgressListItem {
        /**
         * View references for one row, filled once when its view is inflated.
         */
        ImageView imgProgressIconOutSide;
        TextView txtProgress;
        TextView txtDate;
        LinearLayout llCutLine;
    }

}
