/*
 * Shows the signed-in user's activity registrations as a paged list, ten rows per request through
 * ReqActivityTicketCollected. A full load (first open, pull-down refresh or reload) resets the
 * offset to 0, rebuilds the footer views and replaces the list data and adapter. A load-more first
 * shows the loading footer, then requests the next page and appends it to the same JSONArray that
 * the adapter reads. mSkip, isLoadingMore and the three footer views are shared by these paths.
 * With no network or on a request error, the result container shows a blank page whose reload
 * button runs init again.
 */
package com.dravevex.guardian.activities.profile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqActivityTicketCollected;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.RefreshUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListFooterView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名列表
 */
@EActivity(R.layout.activity_activity_registration_list)
public class ActivityRegistrationListActivity extends BaseFragmentActivity {

    private static final String TAG = ActivityRegistrationListActivity.class.getSimpleName();

    /**
     * Filled from UserInfoUtils in init.
     */
    private UserInfoBean mUserInfo;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    /**
     * Shown, with the refresh layout hidden, when the first page comes back empty or without a
     * result field.
     */
    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mNoDataView;
    @ViewById(R.id.srl_registration_list_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(R.id.registration_list_view)
    ListView mRegistrationListView;
    /**
     * Parent of rlContent; the error page is drawn into it, and reload puts rlContent back.
     */
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;

    /**
     * Every row loaded so far. A full load replaces it with the first page, and later pages are
     * appended to it in place. The adapter holds this same array, so it stays null until the first
     * non-empty page arrives.
     */
    private JSONArray mRegistrationListData;
    private RegistrationListAdapter mRegistrationListAdapter;

    private OnRegistrationListLoadMoreListener mOnRegistrationListLoadMoreListener;
    /**
     * Offset of the last page requested. It is reset to 0 on a full load, raised by 10 before each
     * load-more, and lowered by 10 when that load fails with success false or a network error.
     * Example: the first page uses 0, the next load-more sends 10, then 20.
     */
    private int mSkip;
    /**
     * Set true only when a load-more request starts and false when it ends, so startLoadMore and
     * endLoadMore do nothing while a page is in flight.
     */
    private boolean isLoadingMore;
    /**
     * These three footers are recreated on each full load. Each swap removes the old footer before
     * adding the new one, so the list shows one footer at a time.
     */
    public LinearLayout loadingFooterView;
    public LinearLayout loadMoreFooterView;
    public LinearLayout loadEndFooterView;

    /**
     * True while a swipe refresh runs, so the loading dialog is not shown over the swipe spinner;
     * every outcome of the request sets it back to false.
     */
    private boolean isPullToRefresh = false;

    /**
     * Runs after the views are bound and again from the error page's reload. The order matters:
     * listeners are set before the first request, and true asks that request to show the loading
     * dialog.
     */
    @AfterViews
    public void init() {
        initActionBar();
        mUserInfo = UserInfoUtils.getUserInfo();

        initPullDownRefresh();
        getRegistrationListData(true);
    }


    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Binds the custom bar view, then sets its title from string resources.
        setCustomActionbar(action_bar_customer);
        String title = getString(R.string.activity_registration_list_title);
        setCustomActionBarTitle(title);
    }

    /**
     * 初始化下拉刷新
     */
    private void initPullDownRefresh() {
        // The refresh spinner cycles through these four system colours.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSwipeRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
        // 初始化ListView条目的点击事件
        mRegistrationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's JSONObject comes from the adapter's getItem. Footers are added
                // as not selectable, so clicks reach here only for data rows. The certificate
                // screen gets activity._id and owner._id as extras.
                JSONObject data = (JSONObject) parent.getItemAtPosition(position);
                ActivityRegistrationCertificateActivity_.intent(ActivityRegistrationListActivity.this)
                        .extra("activityId", JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "_id"))
                        .extra("ownerId",JsonUtils.getStringValue(JsonUtils.getObjectValue(data,"owner"),"_id"))
                        .start();
            }
        });
    }

    /**
     * 加载更多
     */
    private void startLoadMore() {

        // Only swaps the footer to the loading footer and sends no request. It does nothing while
        // a page is in flight or when the list has no rows.
        if (isLoadingMore || mRegistrationListData.length() == 0) {
            return;
        }

        // All three are removed first, so whichever footer is present goes away and the loading
        // one is never added twice.
        mRegistrationListView.removeFooterView(loadMoreFooterView);
        mRegistrationListView.removeFooterView(loadEndFooterView);
        mRegistrationListView.removeFooterView(loadingFooterView);
        mRegistrationListView.addFooterView(loadingFooterView, null, false);
    }

    /**
     * 加载更多
     */
    private void endLoadMore() {

        // Sends the next-page request. It always runs straight after startLoadMore, from the
        // footer click and from the load-more listener, and uses the same guard.
        if (isLoadingMore || mRegistrationListData.length() == 0) {
            return;
        }

        ReqActivityTicketCollected reqActivityTicketCollected = new ReqActivityTicketCollected();
        reqActivityTicketCollected.setStatus("_all");
        reqActivityTicketCollected.setLimit("10");
        // Raised before the request, so the new skip is already in place when the response
        // arrives; the failure branches lower it again.
        mSkip += 10; // 跳过已加载的一页
        reqActivityTicketCollected.setSkip(String.valueOf(mSkip));
        reqActivityTicketCollected.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley volleyBase) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String result) {
                isLoadingMore = false;
                try {
                    // The response is applied only while the current list has rows.
                    if (mRegistrationListData.length() != 0) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            if (jsonObject.has("result")) {
                                if (jsonObject.getJSONArray("result").length() != 0) {
                                    // Appends in place to the array the adapter already holds.
                                    // setData passes the same array, and notify redraws the list.
                                    JsonUtils.contactJSONArray(mRegistrationListData, jsonObject.getJSONArray("result"));
                                    mRegistrationListAdapter.setData(mRegistrationListData);
                                    mRegistrationListAdapter.notifyDataSetChanged();
                                    mRegistrationListView.removeFooterView(loadingFooterView);
                                    // The more footer comes back so the user can ask for the
                                    // following page.
                                    mRegistrationListView.addFooterView(loadMoreFooterView, null, false);
                                } else {
                                    //没有更多数据了
                                    mRegistrationListView.removeFooterView(loadingFooterView);
                                    // An empty page means the end, so the end footer replaces the
                                    // spinner and mSkip keeps its raised value.
                                    mRegistrationListView.addFooterView(loadEndFooterView, null, false);
                                }
                            } else {
                                //没有更多数据了
                                mRegistrationListView.removeFooterView(loadingFooterView);
                                mRegistrationListView.addFooterView(loadEndFooterView, null, false);
                            }
                        } else {
                            // On success false the offset is lowered again, so the next attempt
                            // asks for the same page, and the more footer is offered for a retry.
                            mSkip -= 10;
                            mRegistrationListView.removeFooterView(loadingFooterView);
                            mRegistrationListView.addFooterView(loadMoreFooterView, null, false);
                        }
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed shows the end footer and leaves mSkip
                    // raised.
                    e.printStackTrace();
                    isLoadingMore = false;
                    mRegistrationListView.removeFooterView(loadingFooterView);
                    mRegistrationListView.addFooterView(loadEndFooterView, null, false);
                }
            }

            @Override
            public void onEndedWithError(VolleyError volleyError) {
                isLoadingMore = false;
                // A network error lowers the offset again but shows the end footer, not the more
                // footer.
                mSkip -= 10;
                Log.e(TAG, String.valueOf(volleyError.getMessage()));
                mRegistrationListView.removeFooterView(loadingFooterView);
                mRegistrationListView.addFooterView(loadEndFooterView, null, false);
            }
        });

        reqActivityTicketCollected.startRequest();
    }

    /**
     * 初始化上拉加载更多
     */
    private void initloadMore() {
        // The listener is created once. Footer setup runs only when the list has no footers, which
        // is the case after a full load has removed them. The click listener is attached to the
        // more footer created by that load.
        if (mOnRegistrationListLoadMoreListener == null) {
            mOnRegistrationListLoadMoreListener = new OnRegistrationListLoadMoreListener();
        }
        if (mRegistrationListView.getFooterViewsCount() == 0) {
            RefreshUtils.enhanceListViewLoadMore(this, mRegistrationListView, mOnRegistrationListLoadMoreListener);
            mRegistrationListView.addFooterView(loadMoreFooterView, null, false);//添加底部加载更多栏
            loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                    endLoadMore();
                }
            });
        }
    }

    /**
     * Links the callbacks given to RefreshUtils to the footer swap and the page request.
     */
    private class OnRegistrationListLoadMoreListener implements RefreshUtils.OnLoadMoreListener {
        @Override
        public void onLoadMoreStart() {
            startLoadMore();
        }

        @Override
        public void onLoadMoreEnd() {
            endLoadMore();
        }
    }


    /**
     * 请求列表数据
     */
    private void getRegistrationListData(final boolean isLoading) {
        // With no network, the current rows stay, no request is sent, and the error page is shown.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        } else {
            //重置Skip值
            mSkip = 0;

            //初始化FooterView
            mRegistrationListView.removeFooterView(loadMoreFooterView);
            // The old footers must be removed before new instances are made; otherwise the list
            // would keep references to views that no other code can remove later.
            mRegistrationListView.removeFooterView(loadEndFooterView);
            mRegistrationListView.removeFooterView(loadingFooterView);
            // The end footer is inflated from a layout, while the loading and more footers are
            // ListFooterView instances.
            loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
            loadingFooterView = new ListFooterView(this);
            loadMoreFooterView = new ListFooterView(this, true);
            // Turns off divider lines for the footer views.
            mRegistrationListView.setFooterDividersEnabled(false); //不显示fottorViews的divider。


            ReqActivityTicketCollected reqActivityTicketCollected = new ReqActivityTicketCollected();
            reqActivityTicketCollected.setStatus("_all");
            reqActivityTicketCollected.setLimit("10");
            reqActivityTicketCollected.setSkip(String.valueOf(mSkip));
            reqActivityTicketCollected.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley volleyBase) {
                    // The dialog shows only for full loads made with isLoading true, and never
                    // during a swipe refresh, which has its own spinner.
                    if (!isPullToRefresh && isLoading) {
                        showLoadingDialog();
                    }
                }

                @Override
                public void onCompleted(String result) {
                    // 初始化加载更多.
                    initloadMore();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            if (jsonObject.has("result")) {
                                if (jsonObject.getJSONArray("result").length() != 0) {
                                    // Replaces any earlier rows and appended pages and builds a
                                    // new adapter over the new array.
                                    mRegistrationListData = jsonObject.getJSONArray("result");
                                    Log.d(TAG,"mRegistrationListData ======= "+String.valueOf(mRegistrationListData));
                                    mRegistrationListAdapter = new RegistrationListAdapter(mRegistrationListData);
                                    // 设置报名列表数据适配器
                                    mRegistrationListView.setAdapter(mRegistrationListAdapter);
                                } else {
                                    // An empty first page hides the list and shows the no-data
                                    // view.
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    mNoDataView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On success false, the server's error.message is shown as a toast
                            // when present, and the list is left as it was.
                            if (jsonObject.has("error")) {
                                if (jsonObject.getJSONObject("error").has("message")) {
                                    Toast.makeText(ActivityRegistrationListActivity.this, jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // 关闭进度条
                        hideLoadingDialog();
                        // Every outcome closes the dialog, clears the swipe flag and stops the
                        // spinner.
                        isPullToRefresh = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideLoadingDialog();
                        isPullToRefresh = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onEndedWithError(VolleyError volleyError) {
                    hideLoadingDialog();
                    isPullToRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // After a network error, the content is replaced by the reloadable blank page.
                    showNetErrorPage();
                }
            });
            reqActivityTicketCollected.startRequest();
        }
    }


    /**
     * 列表项ViewHolder
     */
    private static class RegistrationListItemHolder {
        /**
         * Caches each row's child views in the row's tag, so recycled rows skip findViewById.
         */
        TextView txtSponsorName;
        ImageView imgCover;
        TextView imgActivityName;
        TextView txtCount;
        TextView txtDate;
        TextView txtFee;
        TextView txtStatus;
        RelativeLayout rlSchoolContainer;
    }

    /**
     * 下拉刷新监听
     */
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // The flag is set before the request so that its onStarted skips the loading dialog.
            isPullToRefresh = true;
            getRegistrationListData(false);
        }
    }

    /**
     * 活动门票列表适配器
     */
    private class RegistrationListAdapter extends BaseAdapter {
        /**
         * The same array as mRegistrationListData, so appending to it in place adds rows here too.
         */
        private JSONArray result;

        public RegistrationListAdapter(JSONArray result) {
            this.result = result;
        }

        public void setData(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the index is out of range or the entry is not an object, because
            // the JSONException is caught.
            JSONObject obj = null;
            try {
                obj = result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final JSONObject data = (JSONObject) getItem(position);

            RegistrationListItemHolder registrationListItemHolder;
            if (convertView == null) {
                registrationListItemHolder = new RegistrationListItemHolder();
                // A new row view is built only when there is no recycled view to reuse.
                convertView = mInflater.inflate(R.layout.activity_registration_list_item, null);
                registrationListItemHolder.txtSponsorName = (TextView) convertView.findViewById(R.id.txt_sponsor_name);
                registrationListItemHolder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
                registrationListItemHolder.imgActivityName = (TextView) convertView.findViewById(R.id.txt_activity_name);
                registrationListItemHolder.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
                registrationListItemHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_activity_date);
                registrationListItemHolder.txtFee = (TextView) convertView.findViewById(R.id.txt_fee);
                registrationListItemHolder.rlSchoolContainer = (RelativeLayout) convertView.findViewById(R.id.rl_school_container);
                registrationListItemHolder.txtStatus = (TextView) convertView.findViewById(R.id.txt_date);
                convertView.setTag(registrationListItemHolder);
            } else {
                registrationListItemHolder = (RegistrationListItemHolder) convertView.getTag();
            }

            registrationListItemHolder.txtSponsorName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "sponsor"), "shortName"));
            // The cover URL is ApiConstant.BASE_URL plus activity.logo, and the default image is
            // used as a placeholder.
            ImageUtils.showNetWorkImageByImageLoader(registrationListItemHolder.imgCover, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "logo"));
            // 设置imgCover的高度
            ViewGroup.LayoutParams lp = registrationListItemHolder.imgCover.getLayoutParams();
            // The cover is 4/9 of the screen width minus two common margins, and its height is
            // half that width. Example: a 1080 px screen with 30 px margins gives 480 − 60 = 420
            // wide and 210 high, using integer division.
            int coverLogoWidth = App.sWidthPix * 4 / 9 - getResources().getDimensionPixelSize(R.dimen.common_margin)*2;
            int coverLogoheight = coverLogoWidth / 2;
            lp.height = coverLogoheight;
            registrationListItemHolder.imgActivityName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "name")); // 活动名称
            // The tickets count plus the suffix "人".
            registrationListItemHolder.txtCount.setText(JsonUtils.getStringValue(data, "tickets") + "人"); // 人数
            // 活动时间
            String dateFrom = JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "activity"), "dateFrom", "yyyy-MM-dd HH:mm");
            // dateFrom is formatted as yyyy-MM-dd HH:mm with " 开始" added. An empty value clears
            // the text so a recycled row does not keep the old date.
            if (!ValidateUtils.isEmpty(dateFrom)) {
                registrationListItemHolder.txtDate.setText(dateFrom + " 开始");
            } else {
                registrationListItemHolder.txtDate.setText("");
            }
            // Shows 免费 when isFree is true or fee is the string "0"; otherwise ￥ followed by the
            // fee.
            if (JsonUtils.getBooleanValue(JsonUtils.getObjectValue(data, "activity"), "isFree")) {
                registrationListItemHolder.txtFee.setText("免费");
            } else {
                if ("0".equals(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "fee"))) {
                    registrationListItemHolder.txtFee.setText("免费");
                } else {
                    registrationListItemHolder.txtFee.setText("￥" + JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "fee"));
                }
            }
            // 显示活动状态
            if ("not-started".equals(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "status"))){
                // Activity status maps as follows: not-started to 已报名, ended to 已结束, normal to
                // 进行中.
                registrationListItemHolder.txtStatus.setText("已报名");
            } else if ("ended".equals(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "status"))){
                registrationListItemHolder.txtStatus.setText("已结束");
            } else if ("normal".equals(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "activity"), "status"))) {
                registrationListItemHolder.txtStatus.setText("进行中");
            } else {
                // Any other status clears the text, because the row may be a recycled view.
                registrationListItemHolder.txtStatus.setText("");
            }

            // A new listener is set on each bind, so a recycled row opens the school of the
            // sponsor it now shows, using sponsor._id.
            registrationListItemHolder.rlSchoolContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchoolDetailActivity_.intent(ActivityRegistrationListActivity.this).extra("schoolId",JsonUtils.getStringValue(JsonUtils.getObjectValue(data,"sponsor"),"_id")).start();
                }
            });

            return convertView;
        }

    }

    /**
     * 显示网络异常页面
     */
    private void showNetErrorPage() {
        // Builds a blank page inside rlResultContainer with a reload button.
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // The content view is put back before init runs again, and init then resets
                // listeners and sends a fresh first-page request.
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(rlContent);
                init();
            }

        });
        mBlankPageView.show();
    }
}
