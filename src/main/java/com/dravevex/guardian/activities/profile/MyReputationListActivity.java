/*
 * Shows the signed-in user's own reputation entries with status draft, normal or unconfirmed, in a
 * list that pages five at a time by creator id. init sets up the action bar, the list listeners
 * and a local broadcast receiver, then runs the first search. reputationSearch resets the offset
 * and rebuilds the adapter, while loadMore moves mSkip forward and adds each page to the same
 * JSONArray. Drafts open the editor and show a delete control that calls deleteDraft; other
 * entries open a detail screen. An OK result from any started screen, a successful delete, or an
 * ACTION_RELOAD broadcast reloads from the first page.
 */
package com.dravevex.guardian.activities.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqReputationRemove;
import com.dravevex.guardian.request.ReqReputationSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_reputation)
public class MyReputationListActivity extends BaseFragmentActivity {

    private static final String TAG = MyReputationListActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    @ViewById(R.id.list_my_reputation)
    ListViewWithLoadMore mListMyReputation;

    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mRlNoDataContainer;

    @ViewById(R.id.txt_right_btn)
    TextView mTxtRightBtn;


    /**
     * Shared by the adapter and loadMore, which adds pages into it, so a successful
     * reputationSearch must fill it before any load-more runs.
     */
    private JSONArray                  mReputationListData;
    /**
     * Offset of the last requested page: reputationSearch sets it back to 0, loadMore raises it by
     * 5 before sending, and a failed loadMore lowers it by 5 again.
     */
    private int mSkip = 0;                             // 默认为 0
    private MyReputationListAdapter    mMyReputationListAdapter;
    /**
     * Any local broadcast with this action makes the list reload from the first page without a
     * loading dialog.
     */
    public  static final  String       ACTION_RELOAD = "action_reload";
    private UserInfoBean               mUserInfo;
    private BroadcastReceiver          broadcastReceiver;
    private LocalBroadcastManager      mLocalBroadcastManager;
    private String reputationId ;

    /**
     * 初始化
     */
    @AfterViews
    public void init() {
        initActionBar();
        // Must be set before reputationSearch, which reads the user id from it as the creator
        // filter.
        mUserInfo = UserInfoUtils.getUserInfo();
        initReceiver();
        // true here means the first load shows the loading dialog; later reloads pass false and
        // refresh quietly.
        reputationSearch(true);
    }

    @Click(R.id.btn_report_reputation)
    public void reportReputation(){
        // onActivityResult does not check the request code, so 200 only has to differ from 0 for a
        // result to come back.
        ReportReputationActivity_.intent(this).startForResult(200);
    }
    /**
     * 初始化自定义actionbar
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.profile_my_reputation_list_title));


        mTxtRightBtn.setText("发表口碑");
        mTxtRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the report button, with its own request code; a RESULT_OK return
                // triggers the same reload.
                ReportReputationActivity_.intent(MyReputationListActivity.this).startForResult(300);
            }
        });

        mListMyReputation.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        mListMyReputation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the adapter's getItem value, a JSONObject, or null if the row could not
                // be read.
                JSONObject data = (JSONObject) parent.getItemAtPosition(position);
                // Drafts reopen in the editor through startForResult so the list refreshes after
                // editing; other entries open the detail screen with start, so returning from it
                // never reloads.
                if ("draft".equals(JsonUtils.getStringValue(data, "status")))
                {
                    ReportReputationActivity_.intent(MyReputationListActivity.this).extra("reputationId", JsonUtils.getStringValue(data, "_id")).startForResult(100);
                }
                else {
                    ReputationDetailActivity_.intent(MyReputationListActivity.this).extra("reputationId",JsonUtils.getStringValue(data, "_id")).start();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is treated the same way: reload quietly, then broadcast so other
        // screens can update their reputation tips.
        if (resultCode == RESULT_OK) {
            reputationSearch(false);
            Intent intent = new Intent();
            intent.setAction(AppConstant.BROADCAST_ACTION_UPDATE_REPUTATION_TIPS);
            LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
        }
    }

    private void reputationSearch(final boolean isLoading){



        // A new search always starts from the first page, so paging after it begins again at
        // offset 5.
        mSkip = 0;
        ReqReputationSearch reqReputationSearch = new ReqReputationSearch();

        // Page size of 5, which matches the step loadMore adds to mSkip.
        reqReputationSearch.setLimit("5");
        reqReputationSearch.setStatus("draft,normal,unconfirmed");
        reqReputationSearch.setSkip(String.valueOf(mSkip));
        reqReputationSearch.setCreatorId(mUserInfo.get_id());
        reqReputationSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (isLoading) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // The whole list is replaced and a new adapter is set, so earlier appended
                        // pages are dropped.
                        mReputationListData = JsonUtils.getArrayValue(result, "result");
                        if (mReputationListData.length() > 0) {
                            mListMyReputation.setVisibility(View.VISIBLE);
                            mRlNoDataContainer.setVisibility(View.GONE);
                            mMyReputationListAdapter = new MyReputationListAdapter(mReputationListData);
                            mListMyReputation.setAdapter(mMyReputationListAdapter);
                        }else{
                            mListMyReputation.setVisibility(View.GONE);
                            mRlNoDataContainer.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if (JsonUtils.hasErrorMsg(result)){
                            hideLoadingDialog();
                            Toast.makeText(MyReputationListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs for every parsed response, including quiet reloads where no dialog was
                    // shown.
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // On a network error the list shown before is left as it was.
                hideLoadingDialog();
            }
        });
        reqReputationSearch.startRequest();
    }

    private void loadMore() {

        ReqReputationSearch reqReputationSearch = new ReqReputationSearch();

        reqReputationSearch.setLimit("5");
        reqReputationSearch.setStatus("draft,normal,unconfirmed");
        // The increment runs before the value is sent, so from offset 0 the first load-more asks
        // for skip 5, the sixth to tenth entries.
        reqReputationSearch.setSkip(String.valueOf(mSkip += 5));
        reqReputationSearch.setCreatorId(mUserInfo.get_id());
        reqReputationSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {


                        // An empty page means there is nothing more, and setLoadingEnd(true) stops
                        // further loading; a non-empty page is added and loading stays open.
                        if (JsonUtils.getArrayValue(result, "result").length() != 0) {
                            // The new page goes through JsonUtils.contactJSONArray with the shared
                            // array as target, and the adapter is pointed at that array again
                            // before the refresh.
                            JsonUtils.contactJSONArray(mReputationListData, JsonUtils.getArrayValue(result, "result"));

                            mMyReputationListAdapter.setData(mReputationListData);
                            mMyReputationListAdapter.notifyDataSetChanged();

                            mListMyReputation.setLoadingEnd(false);
                        }else{

                            mListMyReputation.setLoadingEnd(true);
                        }
                    }else {
                        if (JsonUtils.hasErrorMsg(result)){
                            Toast.makeText(MyReputationListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Debug log of the raw response after every parsed load-more.
                    Log.d(TAG, "result ====== " + result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Undoes the increment so a retry asks for the same page; for example, a failure
                // at skip 10 sets mSkip back to 5, and the next loadMore asks for 10 again.
                mSkip -= 5;
                mListMyReputation.setLoadingEnd(false);
            }
        });
        reqReputationSearch.startRequest();
    }

    /**
     * params holds the reputationId key that the delete click in each draft row fills in.
     */
    private void deleteDraft(JSONObject params){
        ReqReputationRemove reqReputationRemove = new ReqReputationRemove();
        reqReputationRemove.setParams(params);


        reqReputationRemove.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {

                       // After a delete succeeds the list reloads quietly from the first page; the
                       // dialog from this request is hidden below.
                       reputationSearch(false);
                        Toast.makeText(MyReputationListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }else {
                        if (JsonUtils.hasErrorMsg(result)){
                            Toast.makeText(MyReputationListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
                // Reached after success, a server error and a parse failure alike, so the dialog
                // never stays open.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });

        reqReputationRemove.startRequest();

    }


    /**
     * Binds rows straight from a JSONArray and never copies it; setData only swaps the reference,
     * so the caller must call notifyDataSetChanged.
     */
    private class MyReputationListAdapter extends BaseAdapter{


        private JSONArray result;
        public MyReputationListAdapter(JSONArray result) {
            this.result = result;
        }

        public void setData(JSONArray result){
            this.result = result;
        }

        @Override
        public int getCount() {
            // result must be non-null; the constructor and setData get it from a parsed response.
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            // Stays null if the index cannot be read as an object; getView and the item click then
            // get null.
            JSONObject jsonObject = null;
            try {
                jsonObject = result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the item click finds its row by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            final JSONObject data = (JSONObject) getItem(position);

            ItemHolder itemHolder;
            // Inflates a row only when no recycled view is given, and keeps its child views in the
            // tag so rebinding skips findViewById.
            if (convertView == null) {

                // mInflater is not declared in this class, so it must be ready before the list is
                // first drawn.
                convertView = mInflater.inflate(R.layout.item_my_reputation_list, null);

                itemHolder = new ItemHolder();

                itemHolder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);

                itemHolder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);

                itemHolder.txtTime      = (TextView) convertView.findViewById(R.id.txt_time);

                itemHolder.txtJoinedTime = (TextView) convertView.findViewById(R.id.txt_joined_time);

                itemHolder.txtChildName = (TextView) convertView.findViewById(R.id.txt_child_name);

                itemHolder.rlDeleteParent = (RelativeLayout) convertView.findViewById(R.id.rl_delete_parent);

                itemHolder.txtDelete = (TextView) convertView.findViewById(R.id.txt_delete);

                itemHolder.llDeleteParent = (LinearLayout) convertView.findViewById(R.id.ll_delete_parent);



                convertView.setTag(itemHolder);
            }else {
                itemHolder = (ItemHolder) convertView.getTag();
            }



            // Every text comes from a nested object (course, school, creation, clazz, child), and
            // both dates use yyyy-MM-dd.
            itemHolder.txtClassName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "course"), "name"));

            itemHolder.txtSchoolName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "school"), "shortName"));

            itemHolder.txtTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "creation"), "timestamp", "yyyy-MM-dd"));

            itemHolder.txtJoinedTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "clazz"), "joinDate", "yyyy-MM-dd"));

            itemHolder.txtChildName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "name"));

            // Visibility is set for both cases because a recycled row may still show the state of
            // an earlier item.
            if("draft".equals(JsonUtils.getStringValue(data, "status")))
            {
                itemHolder.rlDeleteParent.setVisibility(View.VISIBLE);
            }else
            {
                itemHolder.rlDeleteParent.setVisibility(View.GONE);
            }


            // The listener is set again on every bind, so a recycled row deletes the item it shows
            // now, through the final data captured here.
            itemHolder.llDeleteParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject params = new JSONObject();

                    try {
                        params.put("reputationId", JsonUtils.getStringValue(data, "_id"));

                        deleteDraft(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Child views of one row, created once per inflated view and reused through the view tag.
     */
    private static class ItemHolder{

        TextView txtClassName;
        TextView txtSchoolName;
        TextView txtTime;
        TextView txtJoinedTime;
        TextView txtChildName;
        TextView txtDelete;

        LinearLayout llDeleteParent;

        RelativeLayout rlDeleteParent;


    }


    /**
     * 初始化BroadcastReceiver
     */
    private void initReceiver() {
        // The receiver is registered in init and removed in onDestroy; the null check covers a
        // destroy that comes before init has run.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(App.getCon());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RELOAD);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reputationSearch(false);
            }
        };
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (mLocalBroadcastManager != null && broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
