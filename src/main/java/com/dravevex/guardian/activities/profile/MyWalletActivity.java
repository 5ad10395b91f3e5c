/*
 * Shows the signed-in user's coupons as a paged list, newest collected first, fetched ten at a
 * time through ReqCouponSearch. init loads the first page, and the list's load-more callback
 * fetches later pages by advancing mSkip and merging the rows into mWalletListData, which both the
 * adapter and the item-click handler read by position. A local broadcast carrying
 * ACTION_RELOAD_MY_WALLET reruns the first-page load. Network failures replace the content with a
 * blank page whose reload button restores the content view and reruns init. The inner adapter
 * colours each row grey or in theme colours depending on the coupon's status.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.request.ReqCouponSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseFragmentActivity {

    private static final String TAG = MyWalletActivity.class.getSimpleName();

    /**
     * Action string of the local broadcast that makes this screen reload its first page; it is
     * public so senders outside this class can use the same value.
     */
    public static final String ACTION_RELOAD_MY_WALLET = "action_reload_my_wallet";


    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    @ViewById(R.id.wallet_list_view)
    ListViewWithLoadMore mWalletList;

    /**
     * Parent of rlContent; showNetErrorPage draws the blank page into it, and the reload handler
     * puts rlContent back.
     */
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;

    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;

    /**
     * Shown instead of the list when the first page returns no coupons.
     */
    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mNoDataContainer;


    private UserInfoBean mUserInfo;

    private MyWalletListAdapter mMyWalletListAdapter;

    /**
     * Offset of the last requested page. Pages are ten rows, so the first load sets 0 and each
     * load-more adds 10 before sending; a failed load-more subtracts 10 again so the next attempt
     * asks for the same rows.
     */
    private int mSkip;

    /**
     * Kept so registerBroadcast and onDestroy can unregister the exact receiver that was
     * registered.
     */
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * All rows loaded so far; item clicks index into it directly, so it must stay in step with
     * what the adapter shows.
     */
    private JSONArray mWalletListData;


    @AfterViews
    public void init() {
        initActionBar();
        // Read once per init; every request below filters coupons by this user's _id.
        mUserInfo = UserInfoUtils.getUserInfo();
        // Registration comes before the first load; init can run again from the error page, and
        // registerBroadcast drops the earlier receiver so reloads are not delivered twice.
        registerBroadcast();
        getWalletListData();

        // Each load-more event requests the next page of ten.
        mWalletList.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMoreWalletListData();
            }
        });

        // Position i is used as an index into mWalletListData to get the coupon id, which is
        // passed to the detail screen as "couponId"; a row without an id only prints the
        // JSONException.
        mWalletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    CouponDetailActivity_.intent(MyWalletActivity.this).extra("couponId", mWalletListData.getJSONObject(i).getString("id")).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.my_wallet_title));
    }

    /**
     * Loads the first page and replaces the adapter outright, so it also serves as a full refresh
     * when the broadcast arrives. Without a network it shows a toast and the error page and sends
     * nothing.
     */
    private void getWalletListData() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
            return;
        }

        // Restarting at zero lets a later load-more continue from 10 after a refresh.
        mSkip = 0;
        ReqCouponSearch reqCouponSearch = new ReqCouponSearch();
        reqCouponSearch.setOwnerId(mUserInfo.get_id());
        reqCouponSearch.setSort("collectAt:desc");
        reqCouponSearch.setLimit("10");
        reqCouponSearch.setSkip(String.valueOf(mSkip));
        // The loading dialog opens on start and is hidden both after a response has been handled
        // and after a transport error.
        reqCouponSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {

                    JSONObject walletResult = new JSONObject(response);

                    Log.d(TAG, "walletResult ======= " + walletResult);

                    // A missing "success" key throws JSONException, which skips the whole branch
                    // but still reaches hideLoadingDialog below.
                    if (walletResult.getBoolean("success")) {
                        if (walletResult.has("result")) {
                            // Only a non-empty array shows the list; an empty or absent result
                            // shows the no-data container instead.
                            if (walletResult.getJSONArray("result").length() != 0) {
                                mWalletList.setVisibility(View.VISIBLE);
                                mNoDataContainer.setVisibility(View.GONE);
                                mWalletListData = walletResult.getJSONArray("result");
                                mMyWalletListAdapter = new MyWalletListAdapter(walletResult.getJSONArray("result"));
                                mWalletList.setAdapter(mMyWalletListAdapter);
                            } else {
                                // 没有找到数据
                                mWalletList.setVisibility(View.GONE);
                                mNoDataContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // 没有找到数据
                            mWalletList.setVisibility(View.GONE);
                            mNoDataContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When success is false, the server's error.message is toasted if present,
                        // and the list on screen is left as it is.
                        if (walletResult.has("error") && walletResult.getJSONObject("error").has("message")) {
                            Toast.makeText(MyWalletActivity.this, walletResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog closes even when parsing fails.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                // A transport error replaces the content with the error page, whose reload reruns
                // init.
                showNetErrorPage();
            }
        });
        reqCouponSearch.startRequest();
    }

    /**
     * Fetches the next page without a loading dialog; the list's load-more state is updated
     * through setLoadingEnd instead.
     */
    private void loadMoreWalletListData() {
        ReqCouponSearch reqCouponSearch = new ReqCouponSearch();
        reqCouponSearch.setOwnerId(mUserInfo.get_id());
        reqCouponSearch.setSort("collectAt:desc");
        reqCouponSearch.setLimit("10");
        // mSkip is advanced before the request is built; e.g. after the first page it becomes 10,
        // and 20 on the next call.
        reqCouponSearch.setSkip(String.valueOf(mSkip += 10));
        reqCouponSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {

                    JSONObject loadMoreData = new JSONObject(response);

                    Log.d(TAG, "loadMoreData ====== " + loadMoreData);

                    if (loadMoreData.getBoolean("success")) {
                        if (loadMoreData.has("result")) {
                            if (loadMoreData.getJSONArray("result").length() != 0) {
                                // The new rows are merged with mWalletListData through JsonUtils,
                                // then the adapter is pointed at mWalletListData again and
                                // refreshed so the new rows appear below the old ones.
                                JsonUtils.contactJSONArray(mWalletListData, loadMoreData.getJSONArray("result"));
                                mMyWalletListAdapter.setResult(mWalletListData);
                                mMyWalletListAdapter.notifyDataSetChanged();
                                // Passes false after a non-empty page and true when the page is
                                // empty or has no result, which marks the end of the list.
                                mWalletList.setLoadingEnd(false);
                            } else {
                                mWalletList.setLoadingEnd(true);
                            }
                        } else {
                            mWalletList.setLoadingEnd(true);
                        }
                    } else {
                        // A failed page rolls the offset back by 10 so the same rows are requested
                        // on the next load-more.
                        mSkip -= 10;
                        mWalletList.setLoadingEnd(false);
                        if (loadMoreData.has("error") && loadMoreData.getJSONObject("error").has("message")) {
                            Toast.makeText(MyWalletActivity.this, loadMoreData.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Same rollback as for a server-side failure, followed by a network error toast.
                mSkip -= 10;
                mWalletList.setLoadingEnd(false);
                Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            }
        });
        reqCouponSearch.startRequest();
    }

    /**
     * Uses the application context's LocalBroadcastManager, so only broadcasts sent inside this
     * app arrive. Any receiver from an earlier init is unregistered first, because init runs again
     * after a reload from the error page.
     */
    private void registerBroadcast() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(App.getCon());
        if (broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RELOAD_MY_WALLET);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getWalletListData();
            }
        };
        // The filter matches only ACTION_RELOAD_MY_WALLET, and each matching broadcast refetches
        // the first page.
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are still null if init never ran, hence the check.
        if (mLocalBroadcastManager != null && broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Renders rows straight from a JSONArray. getItem returns null and getItemId returns 0, so
     * callers must read row data by position from the array.
     */
    private class MyWalletListAdapter extends BaseAdapter {

        private JSONArray result;


        public MyWalletListAdapter(JSONArray result) {
            this.result = result;
        }

        /**
         * Used after load-more to hand the adapter the merged array.
         */
        public void setResult(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            return result.length();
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

            MyWalletListItemHolder myWalletListItemHolder;

            // View-holder reuse: a new row inflates the layout and caches its child views in the
            // tag, while a recycled row reads them back.
            if (null == view) {
                myWalletListItemHolder = new MyWalletListItemHolder();
                view = mInflater.inflate(R.layout.common_my_wallet_list_item, null);

                myWalletListItemHolder.imgSmallBang = (ImageView) view.findViewById(R.id.img_bang_small);
                myWalletListItemHolder.txtBangValue = (TextView) view.findViewById(R.id.txt_bang_value);
                myWalletListItemHolder.txtBangStatus = (TextView) view.findViewById(R.id.txt_bang_status);
                myWalletListItemHolder.txtBangCode = (TextView) view.findViewById(R.id.txt_bang_code);
                myWalletListItemHolder.txtCouponSource = (TextView) view.findViewById(R.id.txt_coupon_source);
                myWalletListItemHolder.txtBangEffective = (TextView) view.findViewById(R.id.txt_effective_date);

                view.setTag(myWalletListItemHolder);

            } else {
                myWalletListItemHolder = (MyWalletListItemHolder) view.getTag();
            }


            try {
                // Rows without a "status" key get none of the fields below; only the source text,
                // which is set after the try, is written for them.
                if (result.getJSONObject(i).has("status")) {
                    // Four statuses count as unusable: transferring, expired, consumed and
                    // consuming. They get the greyed icon, deep-grey text and a visible status
                    // label. Any other status string is treated as usable, hides the label and
                    // uses theme colours.
                    if ("transferring".equals(result.getJSONObject(i).getString("status"))
                            || "expired".equals(result.getJSONObject(i).getString("status"))
                            || "consumed".equals(result.getJSONObject(i).getString("status"))
                            || "consuming".equals(result.getJSONObject(i).getString("status"))) {

                        // 不是正常可用状态
                        myWalletListItemHolder.imgSmallBang.setImageResource(R.mipmap.wallet_price_unnormal);
                        if (result.getJSONObject(i).has("value")) {
                            myWalletListItemHolder.txtBangValue.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.promote_deep_gray_font_color));
                            myWalletListItemHolder.txtBangValue.setText(result.getJSONObject(i).getString("value"));
                        }

                        if (result.getJSONObject(i).has("code")) {
                            myWalletListItemHolder.txtBangCode.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.promote_deep_gray_font_color));
                            myWalletListItemHolder.txtBangCode.setText("编码:" + result.getJSONObject(i).getString("code"));
                        }

                        // Each unusable status maps to its own label; e.g. "expired" shows 已过期 and
                        // "consuming" shows 暂时不可用.
                        switch (result.getJSONObject(i).getString("status")) {
                            case "transferring":
                                myWalletListItemHolder.txtBangStatus.setVisibility(View.VISIBLE);
                                myWalletListItemHolder.txtBangStatus.setText("转让中");
                                break;
                            case "consumed":
                                myWalletListItemHolder.txtBangStatus.setVisibility(View.VISIBLE);
                                myWalletListItemHolder.txtBangStatus.setText("已消费");
                                break;
                            case "expired":
                                myWalletListItemHolder.txtBangStatus.setVisibility(View.VISIBLE);
                                myWalletListItemHolder.txtBangStatus.setText("已过期");
                                break;
                            case "consuming":
                                myWalletListItemHolder.txtBangStatus.setVisibility(View.VISIBLE);
                                myWalletListItemHolder.txtBangStatus.setText("暂时不可用");
                                break;
                        }

                        if (result.getJSONObject(i).has("validUntil")) {
                            myWalletListItemHolder.txtBangEffective.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.promote_deep_gray_font_color));
                            // JsonUtils formats the expiry date as yyyy-MM-dd; the source text is
                            // recoloured here only when validUntil is present.
                            myWalletListItemHolder.txtBangEffective.setText("有效截止日期: " +
                                    JsonUtils.getDateValue(result.getJSONObject(i), "validUntil", "yyyy-MM-dd"));
                            myWalletListItemHolder.txtCouponSource.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.promote_deep_gray_font_color));
                        }


                    } else {
                        // 正常可用状态

                        myWalletListItemHolder.txtBangStatus.setVisibility(View.GONE);
                        // Usable coupons get the normal icon, and the status label above is hidden
                        // because a recycled row may still be showing one.
                        myWalletListItemHolder.imgSmallBang.setImageResource(R.mipmap.wallet_price);

                        if (result.getJSONObject(i).has("value")) {
                            myWalletListItemHolder.txtBangValue.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.common_theme_color1));
                            myWalletListItemHolder.txtBangValue.setText(result.getJSONObject(i).getString("value"));
                        }

                        if (result.getJSONObject(i).has("code")) {
                            myWalletListItemHolder.txtBangCode.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.common_font_color1));
                            myWalletListItemHolder.txtBangCode.setText("编码:" + result.getJSONObject(i).getString("code"));
                        }

                        if (result.getJSONObject(i).has("validUntil")) {
                            myWalletListItemHolder.txtBangEffective.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.common_font_color1));
                            myWalletListItemHolder.txtBangEffective.setText("有效截止日期: " +
                                    JsonUtils.getDateValue(result.getJSONObject(i), "validUntil", "yyyy-MM-dd"));
                            myWalletListItemHolder.txtCouponSource.setTextColor(MyWalletActivity.this.getResources().getColor(R.color.common_font_color1));
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set for every row, outside the try, from the "source" field through getCouponSource.
            myWalletListItemHolder.txtCouponSource.setText(getCouponSource(JsonUtils.getStringValue(JsonUtils.getObjectValue(result, i), "source")));


            return view;
        }

        /**
         * Maps the source code to its label: "default" to 纸币扫码, "others" to 好友转赠 and "reward" to
         * 奖励; any other value gives an empty string.
         */
        private String getCouponSource(String couponSourceStatus) {

            String couponSource = "";
            switch (couponSourceStatus) {
                case "default":
                    couponSource = "纸币扫码";
                    break;
                case "others":
                    couponSource = "好友转赠";
                    break;
                case "reward":
                    couponSource = "奖励";
                    break;
            }

            return couponSource;
        }

    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private static class MyWalletListItemHolder {

        ImageView imgSmallBang;
        TextView txtBangValue;
        TextView txtBangStatus;
        TextView txtBangCode;
        TextView txtCouponSource;
        TextView txtBangEffective;

    }

    /**
     * Builds a blank page inside rlResultContainer. Its reload button clears the container, puts
     * rlContent back and reruns init, which sets the listeners and the broadcast receiver again
     * and reloads the first page.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(rlContent);
                init();
            }
        });
        mBlankPageView.show();
    }

}
