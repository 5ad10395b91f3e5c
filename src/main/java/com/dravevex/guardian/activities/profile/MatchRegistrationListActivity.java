/*
 * Lists the current guardian's contest registrations in pages of mLimit rows, with
 * pull-to-refresh, load-more and a reload broadcast. init sets up the action bar, registers the
 * ACTION_RELOAD receiver, wires the refresh and load-more listeners to one adapter, and starts the
 * first plain load. getRegistrationListData serves three callers: a plain load (dialog, replace
 * rows), pull-to-refresh (isPullToRefresh set, offset reset, replace rows) and load-more (append
 * rows). Each non-empty page advances the shared offset mSkip by its size. An empty result shows
 * the no-data page or ends load-more, and no network shows a blank page whose reload restores the
 * list. Each row opens one of three contest screens, depending on which part of the row is tapped.
 */
package com.dravevex.guardian.activities.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.contest.ContestDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestRegisterInfoActivity_;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqContestContestantSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;
import com.dravevex.guardian.view.RoundImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已报赛事页面
 */
@EActivity(R.layout.activity_match)
public class MatchRegistrationListActivity extends BaseFragmentActivity {
    private final static String TAG = MatchRegistrationListActivity.class.getSimpleName();
    /**
     * Any local broadcast with this action makes the receiver reload the list from offset 0.
     */
    public static final String ACTION_RELOAD = "action_reload";

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.srl_registration_list_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(R.id.registration_list_view)
    ListViewWithLoadMore mRegistrationListView;
    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mNoDataView;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;
    private UserInfoBean mUserInfo;
    /**
     * Holds only the most recent page; the full list lives in the adapter's own array.
     */
    private JSONArray mContestantsData;
    /**
     * Set only by the swipe listener and cleared when the request completes, fails or is skipped
     * offline. While set, it resets mSkip and suppresses the loading dialog.
     */
    private boolean isPullToRefresh = false;
    private RegistrationListAdapter mRegistrationListAdapter;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Offset sent as skip: the number of rows loaded so far. It is reset to 0 by refresh, reload
     * broadcast and network-error reload.
     */
    private int mSkip;
    /**
     * Page size sent as limit on every request.
     */
    private final int mLimit = 10;

    @AfterViews
    public void init() {
        initActionBar();
        registerBroadcast();
        mUserInfo = UserInfoUtils.getUserInfo();
        initPullDownRefresh();
        getRegistrationListData(false);
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("已报赛试");
    }

    private void initPullDownRefresh() {
        // The refresh spinner cycles through these four colors.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSwipeRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
        // The adapter is attached before any data arrives; getCount returns 0 while its array is
        // null.
        mRegistrationListAdapter = new RegistrationListAdapter();
        mRegistrationListView.setAdapter(mRegistrationListAdapter);

        mRegistrationListView.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests the next page at the current mSkip and appends it.
                getRegistrationListData(true);
            }
        });
    }

    /**
     * isLoadMore true appends the page, while false replaces the rows and, unless a refresh is
     * running, shows the loading dialog.
     */
    private void getRegistrationListData(final boolean isLoadMore) {
        // Offline, no request is sent: the active indicators are stopped and the network error
        // page is shown.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            if (isPullToRefresh) {
                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // setLoadingEnd(true) is passed only when a load-more page comes back empty; every
            // other stop passes false.
            if (isLoadMore) mRegistrationListView.setLoadingEnd(false);
            showNetErrorPage();
        } else {
            // A pull-to-refresh starts again from offset 0. The flag is cleared when the
            // request completes or fails.
            if (isPullToRefresh) mSkip = 0;
            ReqContestContestantSearch reqContestContestantSearch = new ReqContestContestantSearch();
            // The guardian id is read from UserInfoUtils at call time, and skip and limit are sent
            // as strings.
            reqContestContestantSearch
                    .setGuardianId(UserInfoUtils.getUserInfo().get_id())
                    .setSkip(String.valueOf(mSkip))
                    .setLimit(String.valueOf(mLimit))
                    .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                        @Override
                        public void onStarted(BaseRequestWithVolley request) {
                            // Refresh and load-more have their own progress indicators, so the
                            // dialog is kept for plain loads.
                            if (!isPullToRefresh && !isLoadMore) showLoadingDialog();
                        }

                        @Override
                        public void onCompleted(String response) {
                            hideLoadingDialog();
                            if (isPullToRefresh) {
                                isPullToRefresh = false;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            try {
                                JSONObject resp = new JSONObject(response);
                                // When success is false, the server's error message is toasted if
                                // present and the rows, offset and pages stay unchanged.
                                if (resp.getBoolean("success")) {
                                    mContestantsData = JsonUtils.getArrayValue(JsonUtils.getObjectValue(resp, "result"), "contestants");
                                    // An empty page ends load-more without changing rows; for a
                                    // plain load or refresh it replaces the list with the no-data
                                    // page.
                                    if (mContestantsData.length() == 0) {
                                        if (isLoadMore) {
                                            mRegistrationListView.setLoadingEnd(true);
                                        } else {
                                            showNoDataPage();
                                        }
                                    } else {
                                        if (isLoadMore) {
                                            // The offset grows by the rows actually returned. For
                                            // example, a first load of 10 rows sets mSkip to 10; a
                                            // load-more returning 4 rows sets it to 14, and the
                                            // next request uses skip=14.
                                            mSkip += mContestantsData.length();
                                            mRegistrationListAdapter.addData(mContestantsData);
                                            mRegistrationListView.setLoadingEnd(false);
                                        } else {
                                            // A plain load also adds to mSkip rather than setting
                                            // it. Callers that start over reset it to 0 first, so
                                            // after this it equals the page size.
                                            mSkip += mContestantsData.length();
                                            mRegistrationListAdapter.setData(mContestantsData);
                                            // These two lines undo showNoDataPage, for the case
                                            // where an earlier load came back empty.
                                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                            mNoDataView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    if (JsonUtils.hasErrorMsg(resp))
                                        Toast.makeText(MatchRegistrationListActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparseable response is reported with the same message as a
                                // network error.
                                Toast.makeText(MatchRegistrationListActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                                if (isLoadMore) mRegistrationListView.setLoadingEnd(false);
                            }
                        }

                        @Override
                        public void onEndedWithError(VolleyError error) {
                            // On a transport failure, all three indicators are stopped, and rows
                            // and offset stay unchanged.
                            Log.e(TAG, error.toString());
                            hideLoadingDialog();
                            if (isPullToRefresh) {
                                isPullToRefresh = false;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (isLoadMore) mRegistrationListView.setLoadingEnd(false);
                        }
                    });
            reqContestContestantSearch.startRequest();
        }

    }

    private void showNoDataPage() {
        // The refresh layout is hidden here, and shown again when a plain load or refresh
        // returns rows.
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
    }

    private void registerBroadcast() {
        // The receiver is registered in init and unregistered in onDestroy through this same
        // manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(App.getCon());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RELOAD);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stored user info is refreshed before the reload.
                mUserInfo = UserInfoUtils.getUserInfo();
                // A reload starts again from offset 0 and replaces the existing rows.
                mSkip = 0;
                getRegistrationListData(false);
            }
        };
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null && broadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // The flag is set before the call so that the request resets mSkip and skips the
            // loading dialog.
            isPullToRefresh = true;
            getRegistrationListData(false);
        }
    }

    /**
     * 已报赛事列表适配器
     */
    private class RegistrationListAdapter extends BaseAdapter {
        /**
         * Full list shown by the adapter; null until the first setData.
         */
        private JSONArray result;

        public void setData(JSONArray result) {
            this.result = result;
            notifyDataSetChanged();
        }

        public void addData(JSONArray data) {
            // The current array and the new page are passed to JsonUtils.contactJSONArray, and the
            // list is then redrawn.
            JsonUtils.contactJSONArray(result, data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return result == null ? 0 : result.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no data has been set or the position's element cannot be read as
            // an object.
            JSONObject object = null;
            if (result != null) {
                try {
                    object = result.getJSONObject(position);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Held as final so that the click listeners below use this row's object, not the one
            // bound to a recycled view later.
            final JSONObject data = (JSONObject) getItem(position);
            RegistrationListItemHolder holder;
            // Views are looked up once per inflated row and cached in the tag for recycling.
            if (convertView == null) {
                holder = new RegistrationListItemHolder();
                convertView = mInflater.inflate(R.layout.activity_contest_registration_list_item, null);
                holder.imgContestantAvatar = (RoundImageView) convertView.findViewById(R.id.img_contestant_avatar);
                holder.tvContestName = (TextView) convertView.findViewById(R.id.txt_contest_name);
                holder.tvChildName = (TextView) convertView.findViewById(R.id.txt_child_name);
                holder.tvNextStepTip = (TextView) convertView.findViewById(R.id.txt_next_step_tip);
                holder.tvContestNo = (TextView) convertView.findViewById(R.id.txt_contest_no);
                holder.tvContentLevel = (TextView) convertView.findViewById(R.id.txt_level);
                holder.rlContestNameContainer = (RelativeLayout) convertView.findViewById(R.id.rl_contest_name_container);
                holder.rlContestChildInfo = (RelativeLayout) convertView.findViewById(R.id.rl_contest_child_info);
                convertView.setTag(holder);
            } else {
                holder = (RegistrationListItemHolder) convertView.getTag();
            }
            // The avatar URL is BASE_URL followed by the row's photo path, and
            // default_child_avatar is the fallback resource.
            ImageUtils.showNetWorkImageByImageLoader(holder.imgContestantAvatar, R.mipmap.default_child_avatar, ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "photo"));
            // Listeners are reassigned on every bind, so a recycled row opens the row it currently
            // shows.
            holder.imgContestantAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContestRegisterInfoActivity_
                            .intent(MatchRegistrationListActivity.this)
                            .extra("contestantId", JsonUtils.getStringValue(data, "_id"))
                            .start();
                }
            });
            holder.tvContestName.setText(JsonUtils.getStringValue(data, "contestName"));
            holder.tvChildName.setText(JsonUtils.getStringValue(data, "name"));
            // The next-step tip is the label of the nested nextStage object.
            holder.tvNextStepTip.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "nextStage"), "label"));
            // Only "unsubmitted" and "normal" show a number text; other statuses clear it. For
            // "unsubmitted", the number is shown as "--".
            if ("unsubmitted".equals(JsonUtils.getStringValue(data, "status"))) {
                holder.tvContestNo.setText("编号：--");
            } else if ("normal".equals(JsonUtils.getStringValue(data, "status"))) {
                holder.tvContestNo.setText("编号：" + JsonUtils.getStringValue(data, "contestantNo"));
            } else {
                holder.tvContestNo.setText("");
            }
            // The level text is set on every bind, so recycled rows never keep an old value.
            holder.tvContentLevel.setText(JsonUtils.getStringValue(data, "level"));
            // Tapping the contest name opens the contest detail with its contest and child ids.
            holder.rlContestNameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContestDetailActivity_.intent(MatchRegistrationListActivity.this)
                            .extra("contestId", JsonUtils.getStringValue(data, "contestId"))
                            .extra("childId", JsonUtils.getStringValue(data, "childId"))
                            .start();
                }
            });
            // Tapping the child info opens the contest web page with the contest id and this
            // registration's _id as contestant id.
            holder.rlContestChildInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContestWebViewActivity_.intent(MatchRegistrationListActivity.this)
                            .extra("url", ApiConstant.BASE_JXB_CONTEST_URL)
                            .extra("contestId", JsonUtils.getStringValue(data, "contestId"))
                            .extra("contestantId", JsonUtils.getStringValue(data, "_id"))
                            .start();
                }
            });
            return convertView;
        }
    }

    /**
     * 已报赛事列表项
     */
    private static class RegistrationListItemHolder {
        /**
         * View references for one registration row, cached in the row's tag.
         */
        RoundImageView imgContestantAvatar;
        TextView tvContestName;
        TextView tvChildName;
        TextView tvNextStepTip;
        TextView tvContestNo;
        TextView tvContentLevel;
        RelativeLayout rlContestNameContainer;
        RelativeLayout rlContestChildInfo;
    }

    /**
     * 显示网络错误页面
     */
    private void showNetErrorPage() {
        // A new BlankPageView is built over rlResultContainer on every offline call.
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload swaps rlContent back into the container and fetches the list again.
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(rlContent);
                // The reload starts from offset 0, so its page replaces the adapter's rows.
                mSkip = 0;
                getRegistrationListData(false);
            }
        });
        mBlankPageView.show();
    }
}
