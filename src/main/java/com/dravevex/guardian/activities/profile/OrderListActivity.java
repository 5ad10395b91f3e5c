/*
 * Shows the current user's orders in three tabs (courses, activities and contests), each with its
 * own cached JSON page list, all drawn in one shared ListView. init reads the starting tab from
 * the intent and fetches that tab's first page of ten. Scrolling to the bottom calls the matching
 * load-more method, which moves that tab's offset on by ten and appends the new rows to the cache.
 * A tab click reuses its cached array when one exists. Pull-to-refresh, a successful cancel, a
 * detail or payment screen returning RESULT_OK, and the payment-success broadcast all fetch the
 * first page again. The adapter picks one of three row layouts from the category it was built with
 * and wires each row's pay, cancel, receipt and navigation clicks back into this activity's
 * methods.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.ActivityOrderDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestOrderDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderCancel;
import com.dravevex.guardian.request.ReqGetOrderList;
import com.dravevex.guardian.request.ReqPdfGenerate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;
import com.dravevex.guardian.view.PDFViewer;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_list)
public class OrderListActivity extends BaseFragmentActivity {
    private static final String TAG = OrderListActivity.class.getSimpleName();
    /**
     * Request codes for PaymentActivity_, one per order category. Each is matched in
     * onActivityResult to reload that category's first page. Detail screens use the separate codes
     * 100, 200 and 300.
     */
    private static final int REQ_CODE_COURSE_PAYMENT_RESULT = 1001;
    private static final int REQ_CODE_ACTIVITY_PAYMENT_RESULT = 1002;
    private static final int REQ_CODE_CONTEST_PAYMENT_RESULT = 1003;
    /**
     * Current tab, always one of "course", "activity" or "contest" unless the starting intent
     * supplies something else. getData, the load-more listener, the payment receiver and orderPay
     * all switch on it. A value outside the three matches no case in those switches except
     * getData's default, which fetches courses.
     */
    private String mOrderType = "course";
    private Activity mActivity;
    /**
     * Set to true just before a refetch the user did not start with a blocking wait: a pull, a
     * cancel, or a returning screen. While it is true, the first-page onStarted skips the loading
     * dialog. Every first-page response, whether success, JSON error or network error, sets it
     * back to false.
     */
    private boolean isPullToRefresh = false;
    /**
     * Offset of the last page requested for each tab. A first-page fetch resets it to 0 and each
     * load-more adds 10 before sending, so the third page goes out with skip 20.
     */
    private int mCourseOrderListSkip = 0;
    private int mActivityOrderListSkip = 0;
    private int mContestOrderListSkip = 0;
    /**
     * Per-tab caches of the rows loaded so far. null means the tab has never loaded successfully,
     * so a tab click fetches it. An empty array means the server returned no orders, so a tab
     * click shows the no-data view. Load-more appends into these same arrays in place.
     */
    private JSONArray mActivityData;
    private JSONArray mContestData;
    private JSONArray mCourseData;
    @ViewById(R.id.ll_content)
    LinearLayout llContent;
    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mNoDataView;
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;
    @ViewById(R.id.list_view)
    ListViewWithLoadMore mOrderListView;
    @ViewById(R.id.txt_course_list_title)
    TextView mTvCourseTabTitle;
    @ViewById(R.id.txt_activity_list_title)
    TextView mTvActivityTabTitle;
    @ViewById(R.id.txt_contest_list_title)
    TextView mTvContestTabTitle;
    @ViewById(R.id.v_course_tab_line)
    View mVCourseTabUnderLine;
    @ViewById(R.id.v_activity_tab_line)
    View mVActivityTabUnderLine;
    @ViewById(R.id.v_contest_tab_line)
    View mVContestTabUnderLine;
    @ViewById(R.id.srl_order_list_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Single adapter for the list. A tab click or a first-page response replaces it, and load-more
     * handlers call setData on whichever instance is current. Row click handlers also read orders
     * through this field.
     */
    private OrderListViewAdapter mOrderListViewAdapter;
    private UserInfoBean mUserInfo;
    /**
     * Set when a load-more request starts and cleared on every load-more completion or error path.
     * No shown code reads it.
     */
    private boolean isLoadingMore;
    /**
     * Built in the course row's pay click just before orderPay is called and passed straight
     * through to PaymentActivity_.
     */
    private String mStrChildInfo;
    private String mChildName;


    /**
     * Runs after view injection, and again from the net-error page's reload button. On that second
     * run every step repeats: the action bar, the refresh colours, the load-more listener and a
     * fresh PaymentCBReceiver registration.
     */
    @AfterViews
    public void init() {
        mActivity = this;
        initActionBar();
        // mUserInfo supplies the owner id for every list request, so it must be loaded before
        // getData below.
        mUserInfo = UserInfoUtils.getUserInfo();
        // Without a network nothing is fetched and no receiver is registered. The user only gets a
        // toast and the error page, whose reload button calls init again.
        if (CommonUtils.isNetAvilible()) {
            // A non-null orderType extra changes the starting tab and highlights it. With no
            // extra, mOrderType keeps its "course" default, and the tab highlight is left as the
            // layout defines it.
            if (getIntent().hasExtra("orderType")) {
                if (getIntent().getStringExtra("orderType") != null) {
                    mOrderType = getIntent().getStringExtra("orderType");
                    selectCategoryTab(mOrderType);
                }
            }
            initPullDownRefresh();
            // Fetches page one of the tab chosen above. An unrecognised orderType extra falls to
            // getData's default and loads courses.
            getData();
            // The list view calls this when the user reaches its end, unless setLoadingEnd(true)
            // has marked the current tab as exhausted. The switch routes the request to whichever
            // tab is showing at that moment.
            mOrderListView.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    switch (mOrderType) {
                        case "course":
                            loadMoreCourseList();
                            break;
                        case "activity":
                            loadMoreActivityList();
                            break;
                        case "contest":
                            loadMoreContestList();
                            break;
                    }
                }
            });
            // Registered only on the online path. onDestroy unregisters through the base class.
            initPaymentCBReceiver();
        } else {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        }
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.order_list_title));
    }

    /**
     * The four holo colours cycle in the pull spinner. The listener marks the refresh as a pull so
     * the first-page request shows no dialog on top of the spinner.
     */
    private void initPullDownRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSwipeRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());

    }

    /**
     * Dispatches a first-page fetch for the current tab. The default branch sends any unknown type
     * to the course list without changing mOrderType.
     */
    private void getData() {
        switch (mOrderType) {
            case "course":
                getCourseListData();
                break;
            case "activity":
                getActivityListData();
                break;
            case "contest":
                getContestListData();
                break;
            default:
                getCourseListData();
                break;
        }
    }


    /**
     * setReceiver and registerReceiver belong to BaseFragmentActivity. Only the pay-success action
     * is listened for, and PaymentCBReceiver checks the action again before acting.
     */
    private void initPaymentCBReceiver() {
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
    }

    /**
     * Switches to courses without a request when a course page is already cached. The adapter is
     * rebuilt as category 0 over the cached array, so rows appended by earlier load-more calls
     * reappear.
     */
    @Click(R.id.txt_course_list_title)
    public void courseTabClick() {
        // A click on the tab already showing does nothing, so the list and its scroll position
        // stay as they are.
        if (!mOrderType.equals("course")) {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvContestTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mOrderType = "course";
            selectCategoryTab(mOrderType);
            // Load-more is re-enabled on every switch, because an end-of-list flag set on another
            // tab would otherwise block paging here.
            mOrderListView.setLoadingEnd(false);
            // Only a null cache triggers a request; an empty cached array just shows the no-data
            // view. For example, if the course list came back with zero rows, later clicks on this
            // tab show the empty view and send nothing until a refresh.
            if (mCourseData != null) {
                mOrderListViewAdapter = new OrderListViewAdapter(0, mCourseData);
                mOrderListView.setAdapter(mOrderListViewAdapter);
                if (mCourseData.length() == 0) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                }
            } else {
                getCourseListData();
            }
        }
    }

    /**
     * Mirrors courseTabClick for activities. Activity rows use adapter category 2, not 1; the
     * adapter's getView maps 1 to the contest layout.
     */
    @Click(R.id.txt_activity_list_title)
    public void activityTabClick() {
        if (!mOrderType.equals("activity")) {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
            mTvContestTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mOrderType = "activity";
            selectCategoryTab(mOrderType);
            mOrderListView.setLoadingEnd(false);
            if (mActivityData != null) {
                mOrderListViewAdapter = new OrderListViewAdapter(2, mActivityData);
                mOrderListView.setAdapter(mOrderListViewAdapter);
                if (mActivityData.length() == 0) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                }
            } else {
                getActivityListData();
            }
        }
    }

    /**
     * Mirrors courseTabClick for contests, using adapter category 1.
     */
    @Click(R.id.txt_contest_list_title)
    public void contestTabClick() {
        if (!mOrderType.equals("contest")) {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvContestTabTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
            mOrderType = "contest";
            selectCategoryTab(mOrderType);
            mOrderListView.setLoadingEnd(false);
            if (mContestData != null) {
                mOrderListViewAdapter = new OrderListViewAdapter(1, mContestData);
                mOrderListView.setAdapter(mOrderListViewAdapter);
                if (mContestData.length() == 0) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                }
            } else {
                getContestListData();
            }
        }
    }

    /**
     * Highlights exactly one tab and dims the other two. An unknown orderType matches no case and
     * leaves all three as they were.
     */
    private void selectCategoryTab(String orderType) {
        switch (orderType) {
            case "course":
                setCourseOrderTabFocus(true);
                setActivityOrderTabFocus(false);
                setContestOrderTabFocus(false);
                break;
            case "activity":
                setCourseOrderTabFocus(false);
                setActivityOrderTabFocus(true);
                setContestOrderTabFocus(false);
                break;
            case "contest":
                setCourseOrderTabFocus(false);
                setActivityOrderTabFocus(false);
                setContestOrderTabFocus(true);
                break;
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the underline's space, so the tab row does not shift when
     * the selection moves. The activity and contest helpers below follow the same rule.
     */
    private void setCourseOrderTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
            mVCourseTabUnderLine.setVisibility(View.VISIBLE);
        } else {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mVCourseTabUnderLine.setVisibility(View.INVISIBLE);
        }
    }


    private void setActivityOrderTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
            mVActivityTabUnderLine.setVisibility(View.VISIBLE);
        } else {
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mVActivityTabUnderLine.setVisibility(View.INVISIBLE);
        }
    }

    private void setContestOrderTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvContestTabTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
            mVContestTabUnderLine.setVisibility(View.VISIBLE);
        } else {
            mTvContestTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mVContestTabUnderLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches page one of course orders: the offset goes back to 0 and load-more is re-enabled
     * before sending, so a refresh always restarts paging. A successful response replaces
     * mCourseData rather than merging into it.
     */
    private void getCourseListData() {
        mCourseOrderListSkip = 0;
        mOrderListView.setLoadingEnd(false);
        ReqGetOrderList reqGetOrderList = new ReqGetOrderList();
        reqGetOrderList.setOwnerId(mUserInfo.get_id());
        // One request covers three server item types, all shown on the course tab. The
        // loadMoreCourseList request must send the same list, or later pages would not line up
        // with page one.
        reqGetOrderList.setItemType("term,product,course");
        reqGetOrderList.setLimit("10");
        reqGetOrderList.setSkip(String.valueOf(mCourseOrderListSkip));
        reqGetOrderList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // A pull already shows the swipe spinner and a cancel already shows a dialog, so
                // the blocking dialog appears only for plain loads such as the first open or a
                // tab's first visit.
                if(!isPullToRefresh) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // On success, a present result array replaces the cache. A missing result key
                    // is treated like an empty list but leaves mCourseData unchanged.
                    if (result.getBoolean("success")) {
                        if (result.has("result")) {
                            // An empty first page swaps the list for the no-data view and empties
                            // mCourseData.
                            if (result.getJSONArray("result").length() == 0) {
                                mCourseData = result.getJSONArray("result");
                                hideLoadingDialog();
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                mCourseData = result.getJSONArray("result");
                                // The cache is always updated, but the adapter is replaced only
                                // while the course tab is showing. A late response after the user
                                // switched tabs therefore refreshes the cache without taking over
                                // the list.
                                if (mOrderType.equals("course")) {
                                    mOrderListViewAdapter = new OrderListViewAdapter(0, result.getJSONArray("result"));
                                    mOrderListView.setAdapter(mOrderListViewAdapter);
                                }
                            }
                        } else {
                            // No result key: the no-data view is shown. mCourseData is not
                            // touched, so a later tab click still uses whatever the cache held
                            // before.
                            hideLoadingDialog();
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Server-side failure: the error message is toasted when present. The
                        // views and the cache keep their previous state.
                        if (result.has("error")) {
                            if (result.getJSONObject("error").has("message")) {
                                Toast.makeText(OrderListActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Shared cleanup for every parsed outcome. It clears the pull flag so the next
                    // plain load shows its dialog again, and stops the spinner whether or not a
                    // pull started this request.
                    hideLoadingDialog();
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
            public void onEndedWithError(VolleyError error) {
                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
                hideLoadingDialog();
                showNetErrorPage();
            }
        });
        reqGetOrderList.startRequest();
    }

    /**
     * Requests the next ten course orders after those already loaded. It relies on mCourseData
     * already holding page one, because new rows are put straight into that array.
     */
    private void loadMoreCourseList() {
        ReqGetOrderList reqGetOrderList = new ReqGetOrderList();
        reqGetOrderList.setOwnerId(mUserInfo.get_id());
        reqGetOrderList.setItemType("term,product,course");
        reqGetOrderList.setLimit("10");
        // The offset is advanced before the request is built. Starting from 0 after page one, the
        // first call asks for skip 10 and the second for skip 20. Nothing in this method moves it
        // back.
        mCourseOrderListSkip = mCourseOrderListSkip + 10;
        reqGetOrderList.setSkip(String.valueOf(mCourseOrderListSkip));
        reqGetOrderList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        if (result.has("result")) {
                            // An empty page means the server has no more rows, so the list stops
                            // asking for more.
                            if (result.getJSONArray("result").length() == 0) {
                                mOrderListView.setLoadingEnd(true);
                            } else {
                                mOrderListView.setLoadingEnd(false);
                                // Rows are appended into the cached array itself. That array is
                                // also the one the course adapter holds when it was built from the
                                // cache, so both see the new rows.
                                for (int i = 0; i < result.getJSONArray("result").length(); i++) {
                                    mCourseData.put(result.getJSONArray("result").getJSONObject(i));
                                }
                                // setData is called only on the course tab, so the other tabs'
                                // adapters are never pointed at course rows. When another tab is
                                // showing, the appended rows appear on the next course tab click.
                                if (mOrderType.equals("course")) {
                                    mOrderListViewAdapter.setData(mCourseData);
                                    mOrderListViewAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            mOrderListView.setLoadingEnd(true);
                        }
                    } else {
                        // A server-reported failure stops paging for this tab and toasts the
                        // message if there is one. A first-page fetch or a tab switch turns paging
                        // back on.
                        mOrderListView.setLoadingEnd(true);
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(OrderListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                    isLoadingMore = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mOrderListView.setLoadingEnd(true);
                    isLoadingMore = false;
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // On a transport error this handler stops paging and keeps the advanced offset. A
                // later first-page fetch resets both.
                isLoadingMore = false;
                mOrderListView.setLoadingEnd(true);
                Log.e(TAG, "onEndedWithError: " + error.getMessage());
            }
        });
        reqGetOrderList.startRequest();
    }

    /**
     * Same flow as getCourseListData with item type "activity". The new adapter uses category 2 so
     * rows get the activity layout.
     */
    private void getActivityListData() {
        mActivityOrderListSkip = 0;
        mOrderListView.setLoadingEnd(false);
        ReqGetOrderList reqGetOrderList = new ReqGetOrderList();
        reqGetOrderList.setOwnerId(mUserInfo.get_id());
        reqGetOrderList.setItemType("activity");
        reqGetOrderList.setLimit("10");
        reqGetOrderList.setSkip(String.valueOf(mActivityOrderListSkip));
        reqGetOrderList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (!isPullToRefresh) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ======= " + result);
                    if (result.getBoolean("success")) {
                        if (result.has("result")) {
                            // An empty first page stores the empty array, so a later tab click
                            // shows the no-data view instead of fetching again.
                            if (result.getJSONArray("result").length() == 0) {
                                mActivityData = result.getJSONArray("result");
                                hideLoadingDialog();
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                mActivityData = result.getJSONArray("result");
                                // This handler installs the new adapter without checking
                                // mOrderType, so whichever tab is showing when the response
                                // arrives gets activity rows.
                                mOrderListViewAdapter = new OrderListViewAdapter(2, result.getJSONArray("result"));
                                mOrderListView.setAdapter(mOrderListViewAdapter);
                            }
                        } else {
                            hideLoadingDialog();
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (result.has("error")) {
                            if (result.getJSONObject("error").has("message")) {
                                Toast.makeText(OrderListActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    hideLoadingDialog();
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
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
                showNetErrorPage();
            }
        });
        reqGetOrderList.startRequest();
    }

    /**
     * Next page of activity orders, appended into mActivityData. The offset moves ten ahead before
     * sending, just as on the course tab.
     */
    private void loadMoreActivityList() {
        ReqGetOrderList reqGetOrderList = new ReqGetOrderList();
        reqGetOrderList.setOwnerId(mUserInfo.get_id());
        reqGetOrderList.setItemType("activity");
        reqGetOrderList.setLimit("10");
        mActivityOrderListSkip = mActivityOrderListSkip + 10;
        reqGetOrderList.setSkip(String.valueOf(mActivityOrderListSkip));
        reqGetOrderList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Only a success response changes paging state. A response with success false
                    // just clears isLoadingMore; it shows no toast and leaves load-more enabled,
                    // with the offset still advanced.
                    if (result.getBoolean("success")) {
                        if (result.has("result")) {
                            if (result.getJSONArray("result").length() == 0) {
                                mOrderListView.setLoadingEnd(true);
                            } else {
                                mOrderListView.setLoadingEnd(false);
                                for (int i = 0; i < result.getJSONArray("result").length(); i++) {
                                    mActivityData.put(result.getJSONArray("result").getJSONObject(i));
                                }
                                // Rows are appended even when another tab is showing; only the
                                // adapter refresh waits for the activity tab.
                                if (mOrderType.equals("activity")) {
                                    mOrderListViewAdapter.setData(mActivityData);
                                    mOrderListViewAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            mOrderListView.setLoadingEnd(true);
                        }
                    }
                    isLoadingMore = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mOrderListView.setLoadingEnd(true);
                    isLoadingMore = false;
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // The flag is cleared and the offset moved back so the same page is asked for
                // again. The end-of-list state is left as it was.
                isLoadingMore = false;
                mActivityOrderListSkip = mActivityOrderListSkip - 10;
                Log.e(TAG, "onEndedWithError: " + error.getMessage());
            }
        });
        reqGetOrderList.startRequest();
    }

    /**
     * Same flow as getCourseListData with item type "contest". The adapter uses category 1, which
     * getView maps to the contest layout.
     */
    private void getContestListData() {
        mContestOrderListSkip = 0;
        mOrderListView.setLoadingEnd(false);
        ReqGetOrderList reqGetOrderList = new ReqGetOrderList();
        reqGetOrderList.setOwnerId(mUserInfo.get_id());
        reqGetOrderList.setItemType("contest");
        reqGetOrderList.setLimit("10");
        reqGetOrderList.setSkip(String.valueOf(mContestOrderListSkip));
        reqGetOrderList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (!isPullToRefresh) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ======= " + result);
                    if (result.getBoolean("success")) {
                        if (result.has("result")) {
                            // Stores the empty result as the cache and shows the no-data view. The
                            // loading dialog is hidden here and again by the shared cleanup below,
                            // so both paths leave it closed.
                            if (result.getJSONArray("result").length() == 0) {
                                mContestData = result.getJSONArray("result");
                                hideLoadingDialog();
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                mContestData = result.getJSONArray("result");
                                // Like the activity handler, this one replaces the adapter
                                // whatever tab is showing at response time.
                                mOrderListViewAdapter = new OrderListViewAdapter(1, result.getJSONArray("result"));
                                mOrderListView.setAdapter(mOrderListViewAdapter);
                            }
                        } else {
                            hideLoadingDialog();
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (result.has("error")) {
                            if (result.getJSONObject("error").has("message")) {
                                Toast.makeText(OrderListActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    hideLoadingDialog();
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
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
                showNetErrorPage();
            }
        });
        reqGetOrderList.startRequest();
    }

    /**
     * Next page of contest orders. It behaves like loadMoreActivityList, including moving the
     * offset back by ten on a transport error so the same page is requested next time.
     */
    private void loadMoreContestList() {
        ReqGetOrderList reqGetOrderList = new ReqGetOrderList();
        reqGetOrderList.setOwnerId(mUserInfo.get_id());
        reqGetOrderList.setItemType("contest");
        reqGetOrderList.setLimit("10");
        mContestOrderListSkip = mContestOrderListSkip + 10;
        reqGetOrderList.setSkip(String.valueOf(mContestOrderListSkip));
        reqGetOrderList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        if (result.has("result")) {
                            // An empty page ends paging for the contest tab.
                            if (result.getJSONArray("result").length() == 0) {
                                mOrderListView.setLoadingEnd(true);
                            } else {
                                mOrderListView.setLoadingEnd(false);
                                for (int i = 0; i < result.getJSONArray("result").length(); i++) {
                                    mContestData.put(result.getJSONArray("result").getJSONObject(i));
                                }
                                if (mOrderType.equals("contest")) {
                                    mOrderListViewAdapter.setData(mContestData);
                                    mOrderListViewAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            mOrderListView.setLoadingEnd(true);
                        }
                    }
                    isLoadingMore = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mOrderListView.setLoadingEnd(true);
                    isLoadingMore = false;
                }
            }

            // Clearing the flag and subtracting ten means the next scroll to the bottom requests
            // the page that just failed. For example, skip 20 fails and drops back to 10, and the
            // next attempt asks for 20 again.
            @Override
            public void onEndedWithError(VolleyError error) {
                isLoadingMore = false;
                mContestOrderListSkip = mContestOrderListSkip - 10;
                Log.e(TAG, "onEndedWithError: " + error.getMessage());
            }
        });
        reqGetOrderList.startRequest();
    }


    /**
     * Fields filled by orderPay and read later in the same call when it builds the payment intent.
     * Because they are fields, a failed parse leaves the values from the previous call in place.
     */
    private int mTotalFee;
    private String mCommodityName;

    /**
     * Opens payment for an unpaid course order. The amount is taken from the order JSON, and the
     * child's name and gender/birthday text are forwarded so the payment screen can show who the
     * order is for. The result comes back under REQ_CODE_COURSE_PAYMENT_RESULT.
     */
    private void orderPay(JSONObject data, String childInfo, String childName) {
        boolean isBooking = JsonUtils.getBooleanValue(data, "booking", false);
        int bookingFee = JsonUtils.getIntValue(data, "bookingFee");
        // params collects the trade number, which is read back out of it when the intent is built.
        // If building params fails, getString("tradeNo") throws there and the payment screen is
        // not started.
        JSONObject params = new JSONObject();
        try {
            params.put("tradeNo", JsonUtils.getStringValue(data, "tradeNo"));
            JSONObject payments = new JSONObject();
            payments.put("weixin", "APP");
            params.put("payments", payments);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The commodity name comes from the first item only; orders with several items still
            // show one name.
            mCommodityName = data.getJSONArray("items").getJSONObject(0).getString("name");
            // Booking orders with a positive booking fee are charged only that fee. For example,
            // booking true with bookingFee 100 and totalAmount 500 charges 100. With booking
            // false, or bookingFee 0, the voucher rule below applies.
            if(isBooking && bookingFee > 0){
                mTotalFee = bookingFee;
            }else {
                if(JsonUtils.hasValue(data, "actualAmountByVouchers")){
                    // Voucher value is subtracted from the total. For example, totalAmount 500 and
                    // actualAmountByVouchers 120 give a fee of 380. Without that key the whole 500
                    // is charged.
                    mTotalFee =  data.getInt("totalAmount") - data.getInt("actualAmountByVouchers");
                }else {
                    mTotalFee = data.getInt("totalAmount");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The order type passed on is the current tab, which is "course" whenever this is
            // reached from a course row's pay button. The mobile number comes from the stored
            // user's contact, not from the order.
            PaymentActivity_.intent(this)
                    .extra("commodityName", mCommodityName)
                    .extra("totalFee", mTotalFee)
                    .extra("isFromOrderList", true)
                    .extra("orderType",mOrderType)
                    .extra("tradeNo", params.getString("tradeNo"))
                    .extra("mobile", UserInfoUtils.getUserInfo().getContact().getMobile())
                    .extra("childInfo",childInfo)
                    .extra("childName",childName)
                    .startForResult(REQ_CODE_COURSE_PAYMENT_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens payment for an unpaid activity order using the first item's name, amount and head
     * count and the first owner's phone. The amount is sent both as an int "totalFee" and as a
     * string "fee". Any JSON error there aborts the launch.
     */
    private void activityOrderPay(JSONObject data) {
        try {
            PaymentActivity_.intent(this)
                    .extra("commodityName", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "name"))
                    .extra("totalFee", JsonUtils.getIntValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "amount"))
                    .extra("orderType", "activity")
                    .extra("isFromOrderList", true)
                    .extra("tradeNo", JsonUtils.getStringValue(data, "tradeNo"))
                    .extra("fee", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "amount"))
                    .extra("mobile", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "owners").getJSONObject(0), "tel"))
                    .extra("registrationCount",JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0),"count"))
                    .startForResult(REQ_CODE_ACTIVITY_PAYMENT_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as activityOrderPay for contests, without a registration count, returning under
     * REQ_CODE_CONTEST_PAYMENT_RESULT.
     */
    private void contestOrderPay(JSONObject data) {
        try {
            PaymentActivity_.intent(this)
                    .extra("commodityName", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "name"))
                    .extra("totalFee", JsonUtils.getIntValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "amount"))
                    .extra("orderType", "contest")
                    .extra("isFromOrderList", true)
                    .extra("tradeNo", JsonUtils.getStringValue(data, "tradeNo"))
                    .extra("fee", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "amount"))
                    .extra("mobile", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "owners").getJSONObject(0), "tel"))
                    .startForResult(REQ_CODE_CONTEST_PAYMENT_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation and then cancels the order with the given id. The type argument, not
     * mOrderType, decides which list is reloaded, so a cancel always refreshes the category the
     * row came from.
     */
    private void orderCancel(final JSONObject data, final String type) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.common_text_dialog_title));
        dialog.setMessage("确定要取消订单吗？");
        dialog.setRightBtnLabel(getString(R.string.common_btn_dialog_confirm));
        dialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, so a second tap on confirm cannot
                // send it twice.
                dialog.dismiss();
                ReqAccountOrderCancel request = new ReqAccountOrderCancel();
                request.setOrderId(JsonUtils.getStringValue(data, "_id"));
                request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("success")) {
                                // The loading dialog shown for the cancel stays open on purpose.
                                // With isPullToRefresh true, the reload's onStarted shows no
                                // second dialog, and the reload's own completion hides the one
                                // already showing.
                                isPullToRefresh = true;
                                if ("course".equals(type)) {
                                    getCourseListData();
                                } else if ("activity".equals(type)) {
                                    getActivityListData();
                                } else if ("contest".equals(type)) {
                                    getContestListData();
                                }
                            } else {
                                // On a rejected cancel the list is not reloaded, so the row keeps
                                // its unpaid actions.
                                Toast.makeText(OrderListActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                                hideLoadingDialog();
                            }
                        } catch (JSONException e) {
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        hideLoadingDialog();
                    }
                });
                request.startRequest();
            }
        });
        // The left button only dismisses the dialog; no request is sent.
        dialog.setLeftBtnLabel(getString(R.string.common_btn_dialog_cancle));
        dialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Unregisters the payment broadcast receiver registered in init before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Maps "male" and "female" to a one-character label. Any other value, including null, gives an
     * empty string, so the child-info text then reads "( 2015-03-02)" with the gap left in.
     */
    public static String formatGender(String gender) {
        String formattedGender = "";
        if (gender != null) {
            switch (gender) {
                case "male":
                    formattedGender = "男";
                    break;
                case "female":
                    formattedGender = "女";
                    break;
            }
        }
        return formattedGender;
    }

    /**
     * Overlays the blank error page on the result container. Reload removes everything from the
     * container, puts the original content layout back, and runs init from the start, which
     * repeats the network check.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(llContent);
                init();
            }
        });
        mBlankPageView.show();
    }

    /**
     * Each block reloads one category's first page without a blocking dialog, and only when the
     * launched screen returned RESULT_OK. Any other result code, or any unknown request code,
     * leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100, 200 and 300 are the codes used when opening the course, activity and contest order
        // detail screens from row clicks.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                isPullToRefresh = true;
                getCourseListData();
            }
        }
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                isPullToRefresh = true;
                getActivityListData();
            }
        }
        if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                isPullToRefresh = true;
                getContestListData();
            }
        }
        // The payment codes reload the list of the category that was paid for, even if the user
        // has since switched tabs.
        if (requestCode == REQ_CODE_COURSE_PAYMENT_RESULT) {
            if (resultCode == RESULT_OK) {
                isPullToRefresh = true;
                getCourseListData();
            }
        }
        if (requestCode == REQ_CODE_ACTIVITY_PAYMENT_RESULT) {
            if (resultCode == RESULT_OK) {
                isPullToRefresh = true;
                getActivityListData();
            }
        }
        if (requestCode == REQ_CODE_CONTEST_PAYMENT_RESULT) {
            if (resultCode == RESULT_OK) {
                isPullToRefresh = true;
                getContestListData();
            }
        }
    }

    /**
     * Reloads the tab that is showing when a pay-success broadcast arrives. Unlike the other
     * refresh paths, it does not set isPullToRefresh, so the blocking loading dialog appears
     * unless a pull is already running.
     */
    private class PaymentCBReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstant.BROADCAST_ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                switch (mOrderType) {
                    case "course":
                        getCourseListData();
                        break;
                    case "activity":
                        getActivityListData();
                        break;
                    case "contest":
                        getContestListData();
                        break;
                }
            }
        }
    }

    // 下拉刷新
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // The flag must be set before getData, because the request's onStarted reads it to
            // decide whether to show the dialog.
            isPullToRefresh = true;
            getData();
        }
    }

    /**
     * Binds order JSON objects to rows. Each instance serves a single category, so every row in
     * one list uses the same layout.
     */
    private class OrderListViewAdapter extends BaseAdapter {

        private JSONArray result;
        // 0: course, 1: contest, 2: activity
        private int category;

        /**
         * The array is kept by reference, not copied. When it is one of the activity's caches,
         * load-more appends become visible once notifyDataSetChanged runs.
         */
        public OrderListViewAdapter(int category, JSONArray data) {
            this.category = category;
            this.result = data;
        }

        /**
         * Swaps the backing array; the caller must call notifyDataSetChanged afterwards, as the
         * load-more handlers do.
         */
        public void setData(JSONArray data) {
            this.result = data;
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows, so an adapter built before data arrives draws
            // nothing instead of failing.
            return result == null ? 0 : result.length();
        }

        /**
         * Returns null when the index is out of range or the entry is not an object, because the
         * JSONException is caught here. Callers cast the result without a null check.
         */
        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Every position reports the same type, the adapter's category, so the ListView only
         * recycles rows of the matching layout into getView.
         */
        @Override
        public int getItemViewType(int position) {
            return category;
        }

        /**
         * Must stay at least 3, because categories 0, 1 and 2 are used as view types and the
         * ListView rejects a type at or above the count.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Every row reports id 0; no shown code looks rows up by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the view-holder pattern: a row is inflated once per recycled view, its children are
         * cached in a holder stored as the tag, and every call after that only rebinds data.
         * Fields a case does not set again keep the values from the order the view last showed.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // The switch covers 0 (course), 1 (contest) and 2 (activity). Any other category
            // returns convertView unchanged, which is null for a new row.
            int type = getItemViewType(position);
            final CourseListItemHolder courseListItemHolder;
            final ContestListItemHolder contestListItemHolder;
            final ActivityListItemHolder activityListItemHolder;
            switch (type) {
                case 0:
                    // A null convertView means nothing can be recycled, so the course layout is
                    // inflated and its children looked up once. Otherwise the holder comes back
                    // from the tag.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.activity_order_list_course_item_new, null);
                        courseListItemHolder = new CourseListItemHolder();
                        courseListItemHolder.txtCourseName = (TextView) convertView.findViewById(R.id.txt_course_name);
                        courseListItemHolder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
                        courseListItemHolder.txtSchoolCampus = (TextView) convertView.findViewById(R.id.txt_school_campus);
                        courseListItemHolder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
                        courseListItemHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                        courseListItemHolder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txt_order_status);
                        courseListItemHolder.txtBangPart1 = (TextView) convertView.findViewById(R.id.txt_bang_1);
                        courseListItemHolder.imgBang = (ImageView) convertView.findViewById(R.id.img_bang);
                        courseListItemHolder.txtBangPart2 = (TextView) convertView.findViewById(R.id.txt_bang_part_2);
                        courseListItemHolder.vDivider = convertView.findViewById(R.id.view_item_divider);
                        courseListItemHolder.mActionArea = (RelativeLayout) convertView.findViewById(R.id.rl_action_button);
                        courseListItemHolder.llMainContainer = (LinearLayout) convertView.findViewById(R.id.ll_main_container);
                        courseListItemHolder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
                        courseListItemHolder.imgCourseLogo = (RoundedImageView) convertView.findViewById(R.id.img_course_logo);
                        courseListItemHolder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);
                        courseListItemHolder.txtChildName = (TextView) convertView.findViewById(R.id.txt_child_name);
                        courseListItemHolder.rlCourseInfoContainer = (RelativeLayout) convertView.findViewById(R.id.rl_course_info_container);
                        courseListItemHolder.rlSchoolContainer = (RelativeLayout) convertView.findViewById(R.id.rl_school_container);
                        courseListItemHolder.txtPayCountTitle = (TextView) convertView.findViewById(R.id.txt_pay_count_title);
                        courseListItemHolder.llReceiptContainer = (LinearLayout) convertView.findViewById(R.id.ll_receipt_container);
                        convertView.setTag(courseListItemHolder);
                    } else {
                        courseListItemHolder = (CourseListItemHolder) convertView.getTag();
                    }
                    // Any JSON error in the bindings below stops the rest of them for this row.
                    // Views not yet bound keep the values from the recycled row.
                    try {
                        ImageUtils.showNetWorkImageByImageLoader(courseListItemHolder.imgCourseLogo, R.mipmap.default_jxb_image,
                                ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "metadata"), "courseCover"));
                        courseListItemHolder.txtCourseName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "metadata"), "courseName"));
                        // The class name is set only when items is non-empty and its first entry
                        // has a name; otherwise the text from the recycled row stays.
                        if (JsonUtils.hasValue(result.getJSONObject(position), "items") && result.getJSONObject(position).getJSONArray("items").length() != 0) {
                            if (JsonUtils.hasValue(result.getJSONObject(position).getJSONArray("items").getJSONObject(0), "name")) {
                                courseListItemHolder.txtClassName.setText(result.getJSONObject(position).getJSONArray("items").getJSONObject(0).getString("name"));
                            }
                        }

                        courseListItemHolder.txtChildName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "consignee"), "name"));
                        // Both action areas are hidden first, and the unpaid and paid cases turn
                        // theirs back on. This keeps buttons from a recycled unpaid or paid row
                        // off other orders.
                        courseListItemHolder.mActionArea.setVisibility(View.GONE);
                        courseListItemHolder.llReceiptContainer.setVisibility(View.GONE);

                        // Each known status sets the label text, its colour, the status icon and
                        // the amount title. A status outside these cases leaves all four as the
                        // recycled row had them.
                        if (JsonUtils.hasValue(result.getJSONObject(position), "status")) {
                            switch (result.getJSONObject(position).getString("status")) {
                                // Only unpaid rows get the pay and cancel buttons and the
                                // theme-coloured label. Listeners are set on every bind, so they
                                // always point at this row's order.
                                case "unpaid":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_theme_color1));
                                    courseListItemHolder.txtOrderStatus.setText("未支付");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.mActionArea.setVisibility(View.VISIBLE);
                                    courseListItemHolder.txtPayCountTitle.setText("应付金额：");
                                    // The order is taken through the activity's adapter field,
                                    // which is this adapter while the course tab is showing. It is
                                    // captured once so both click handlers act on the same object.
                                    final JSONObject orderData = (JSONObject) mOrderListViewAdapter.getItem(position);
                                    Button btnPay = (Button) courseListItemHolder.mActionArea.findViewById(R.id.btn_pay);
                                    btnPay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The child info is built at click time from the
                                                // consignee's gender and birthday, for example "(" +
                                                // gender label + " 2015-03-02)". The result is
                                                // stored in fields and passed on to orderPay.
                                                mStrChildInfo ="(" + formatGender(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "consignee"), "gender"))
                                                        + " " + JsonUtils.getDateValue(JsonUtils.getObjectValue(result.getJSONObject(position), "consignee"), "birthday", "yyyy-MM-dd") + ")";
                                                mChildName = JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "consignee"), "name");
                                                orderPay(orderData,mStrChildInfo, mChildName);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    Button btnCancel = (Button) courseListItemHolder.mActionArea.findViewById(R.id.btn_cancel);
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderCancel(orderData, "course");
                                        }
                                    });
                                    break;
                                case "paid":
                                    courseListItemHolder.llReceiptContainer.setVisibility(View.VISIBLE);
                                    // Paid orders show the receipt area, and a click generates the
                                    // receipt PDF for this order's id.
                                    courseListItemHolder.llReceiptContainer.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                showReceipt("order", result.getJSONObject(position).getString("_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("已完成");
                                    courseListItemHolder.imgStatus.setVisibility(View.VISIBLE);
                                    courseListItemHolder.txtPayCountTitle.setText("实付金额：");

                                    break;
                                // The remaining statuses differ only in label text. Cancelled
                                // orders show the payable-amount title; booked, closed, refunded,
                                // deleted and insufficient show the paid-amount title.
                                case "booked":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("已预订");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "closed":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("已关闭");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "cancelled":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("已取消");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.txtPayCountTitle.setText("应付金额：");
                                    break;
                                case "refunded":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("已退款");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "deleted":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("已删除");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "insufficient":
                                    courseListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    courseListItemHolder.txtOrderStatus.setText("余额不足");
                                    courseListItemHolder.imgStatus.setVisibility(View.GONE);
                                    courseListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                            }
                        }
                        // School short name and campus name are each set only when present, so a
                        // missing one keeps the recycled row's text. The campus is prefixed with "
                        // - " to read as part of the school line.
                        if (JsonUtils.hasValue(result.getJSONObject(position), "tenant")) {
                            if (JsonUtils.hasValue(result.getJSONObject(position).getJSONObject("tenant"), "shortName")) {
                                courseListItemHolder.txtSchoolName.setText((result.getJSONObject(position).getJSONObject("tenant").getString("shortName")));
                            }
                        }
                        if (JsonUtils.hasValue(result.getJSONObject(position), "branch")) {
                            if (JsonUtils.hasValue(result.getJSONObject(position).getJSONObject("branch"), "name")) {
                                courseListItemHolder.txtSchoolCampus.setText(" - " + result.getJSONObject(position).getJSONObject("branch").getString("name"));
                            }
                        }
                        // Unlike the lookups above, this one uses getJSONObject, so an order
                        // without items or first-item metadata throws. That jumps to the catch and
                        // skips the price, date and click bindings for this row.
                        JSONObject metadata = result.getJSONObject(position).getJSONArray("items").getJSONObject(0).getJSONObject("metadata");
                        boolean isBooking = JsonUtils.getBooleanValue(result.getJSONObject(position), "booking", false);
                        boolean offlinePaymentOnly = JsonUtils.getBooleanValue(metadata, "offlinePaymentOnly", false);
                        int amountPayable = JsonUtils.getIntValue(result.getJSONObject(position), "amountPayable");  // 应付总金额
                        int actualAmountByVouchers = JsonUtils.getIntValue(result.getJSONObject(position), "actualAmountByVouchers");   // 帮币折扣
                        // Price rules in priority order: a booking with a positive fee shows only
                        // that fee; an offline-only course hides the price and shows only the
                        // voucher part; otherwise the payable amount is shown. For example,
                        // booking with bookingFee 100 displays "¥100" even when amountPayable is
                        // 500.
                        if (isBooking && JsonUtils.getIntValue(result.getJSONObject(position), "bookingFee") > 0) {  // 预订
                            hideBangCoinPart(courseListItemHolder);
                            courseListItemHolder.txtPrice.setVisibility(View.VISIBLE);
                            courseListItemHolder.txtPrice.setText("¥" + JsonUtils.getStringValue(result.getJSONObject(position), "bookingFee"));
                        } else if (offlinePaymentOnly) {  // 仅线下支付
                            // For offline-only courses the amount is not shown at all. A positive
                            // voucher amount such as 120 still appears as "(含" + icon + "120)".
                            courseListItemHolder.txtPrice.setVisibility(View.GONE);
                            // 只显示帮币
                            if (actualAmountByVouchers > 0) {
                                showBangCoinPart(courseListItemHolder);
                                courseListItemHolder.txtBangPart1.setText("(含");
                                courseListItemHolder.txtBangPart2.setText(actualAmountByVouchers + ")");
                            } else {
                                hideBangCoinPart(courseListItemHolder);
                            }
                        } else {  // 线上支付
                            // Online payment: amountPayable 380 with vouchers 120 shows "¥380"
                            // plus "(含" + icon + "120)". With 0 vouchers only "¥380" shows.
                            courseListItemHolder.txtPrice.setVisibility(View.VISIBLE);
                            // A payable amount of zero or less hides both the price and the
                            // voucher part.
                            if (amountPayable > 0) {  // 显示
                                courseListItemHolder.txtPrice.setText("¥" + amountPayable);  // 需支付
                                if (actualAmountByVouchers > 0) {  // 有帮币
                                    showBangCoinPart(courseListItemHolder);
                                    courseListItemHolder.txtBangPart1.setText("(含");
                                    courseListItemHolder.txtBangPart2.setText(actualAmountByVouchers + ")");
                                } else {  // 没有花帮币
                                    hideBangCoinPart(courseListItemHolder);
                                }
                            } else {  // 都不显示
                                courseListItemHolder.txtPrice.setVisibility(View.GONE);
                                hideBangCoinPart(courseListItemHolder);
                            }
                        }

                        // Without a timestamp the date keeps the recycled row's text.
                        if (JsonUtils.hasValue(result.getJSONObject(position), "timestamp")) {
                            courseListItemHolder.txtDate.setText(JsonUtils.getDateValue(result.getJSONObject(position), "timestamp", "yyyy-MM-dd HH:mm"));
                        }
                        // Opens the school page with the tenant's _id. The id is read at click
                        // time from the row's current data.
                        courseListItemHolder.rlSchoolContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    SchoolDetailActivity_.intent(OrderListActivity.this)
                                            .extra("schoolId", JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "tenant"), "_id"))
                                            .start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Opens the course order detail with both the id and the full order JSON
                        // as a string. It is started for result 100, so a RESULT_OK return reloads
                        // the course list.
                        courseListItemHolder.rlCourseInfoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject orderData = (JSONObject) mOrderListViewAdapter.getItem(position);
                                    OrderDetailsActivity_.intent(OrderListActivity.this)
                                            .extra("orderId", JsonUtils.getStringValue(result.getJSONObject(position), "_id"))
                                            .extra("orderData", orderData.toString())
                                            .startForResult(100);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Contest rows reuse the activity-item layout resource but bind their own set of
                // children through ContestListItemHolder.
                case 1:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.activity_order_list_activity_item, null);
                        contestListItemHolder = new ContestListItemHolder();
                        contestListItemHolder.txtContestName = (TextView) convertView.findViewById(R.id.txt_contest_name);
                        contestListItemHolder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txt_order_status);
                        contestListItemHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                        contestListItemHolder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
                        contestListItemHolder.txtTenantName = (TextView) convertView.findViewById(R.id.txt_tenant_name);
                        contestListItemHolder.txtPayCountTitle = (TextView) convertView.findViewById(R.id.txt_pay_count_title);
                        contestListItemHolder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
                        contestListItemHolder.mActionArea = (RelativeLayout) convertView.findViewById(R.id.rl_action_button);
                        contestListItemHolder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
                        contestListItemHolder.txtPayCountTitle = (TextView) convertView.findViewById(R.id.txt_pay_count_title);

                        contestListItemHolder.mLlContestInfo = (LinearLayout) convertView.findViewById(R.id.ll_contest_info);
                        contestListItemHolder.txtConsigneeName = (TextView) convertView.findViewById(R.id.txt_consignee_name);
                        contestListItemHolder.txtLevelName = (TextView) convertView.findViewById(R.id.txt_level_name);
                        contestListItemHolder.rlSchoolContainer = (RelativeLayout) convertView.findViewById(R.id.rl_school_container);
                        convertView.setTag(contestListItemHolder);
                    } else {
                        contestListItemHolder = (ContestListItemHolder) convertView.getTag();
                    }
                    try {
                        // The contest name is set only when the first item has a name; otherwise
                        // the recycled text stays.
                        if (JsonUtils.hasValue(result.getJSONObject(position), "items") && result.getJSONObject(position).getJSONArray("items").length() != 0) {
                            if (JsonUtils.hasValue(result.getJSONObject(position).getJSONArray("items").getJSONObject(0), "name")) {
                                contestListItemHolder.txtContestName.setText(result.getJSONObject(position).getJSONArray("items").getJSONObject(0).getString("name"));
                            }
                        }
                        // getJSONObject throws when consignee is missing, and the catch then skips
                        // every binding below for this row.
                        contestListItemHolder.txtConsigneeName.setText(JsonUtils.getStringValue(result.getJSONObject(position).getJSONObject("consignee"), "name"));

                        // The level name is read from the first item's metadata.level.name through
                        // JsonUtils lookups.
                        contestListItemHolder.txtLevelName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(result.getJSONObject(position).getJSONArray("items").getJSONObject(0), "metadata"), "level"), "name"));

                        // Hidden first so that only unpaid rows, which turn it back on, show pay
                        // and cancel.
                        contestListItemHolder.mActionArea.setVisibility(View.GONE);
                        if (JsonUtils.hasValue(result.getJSONObject(position), "status")) {
                            switch (result.getJSONObject(position).getString("status")) {
                                case "unpaid":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_theme_color1));
                                    contestListItemHolder.txtOrderStatus.setText("未支付");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.mActionArea.setVisibility(View.VISIBLE);
                                    contestListItemHolder.txtPayCountTitle.setText("应付金额：");
                                    // Pay opens contestOrderPay and cancel reloads the contest
                                    // list, both with the order captured here.
                                    final JSONObject orderData = (JSONObject) mOrderListViewAdapter.getItem(position);
                                    Button btnPay = (Button) contestListItemHolder.mActionArea.findViewById(R.id.btn_pay);
                                    btnPay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            contestOrderPay(orderData);
                                        }
                                    });
                                    Button btnCancel = (Button) contestListItemHolder.mActionArea.findViewById(R.id.btn_cancel);
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderCancel(orderData, "contest");
                                        }
                                    });
                                    break;
                                case "paid":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("已完成");
                                    contestListItemHolder.imgStatus.setVisibility(View.VISIBLE);
                                    contestListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "booked":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("已预订");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "closed":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("已关闭");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "cancelled":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("已取消");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.txtPayCountTitle.setText("应付金额：");
                                    break;
                                case "refunded":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("已退款");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "deleted":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("已删除");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "insufficient":
                                    contestListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    contestListItemHolder.txtOrderStatus.setText("余额不足");
                                    contestListItemHolder.imgStatus.setVisibility(View.GONE);
                                    contestListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                            }
                        }
                        if (JsonUtils.hasValue(result.getJSONObject(position), "timestamp")) {
                            contestListItemHolder.txtDate.setText(JsonUtils.getDateValue(result.getJSONObject(position), "timestamp", "yyyy-MM-dd HH:mm"));
                        }
                        // The cover URL is the first item's image path joined to
                        // ApiConstant.BASE_URL.
                        ImageUtils.showNetWorkImageByImageLoader(contestListItemHolder.imgCover, R.mipmap.default_jxb_image,
                                ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "image"));
                        contestListItemHolder.txtTenantName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "tenant"), "shortName"));
                        // amountPayable is shown as given by the server, with no voucher or
                        // booking handling as on course rows.
                        contestListItemHolder.txtPrice.setText("¥" + JsonUtils.getStringValue(result.getJSONObject(position), "amountPayable"));
                        // Opens the contest order detail for result 300, so a RESULT_OK return
                        // reloads the contest list.
                        contestListItemHolder.mLlContestInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ContestOrderDetailActivity_.intent(OrderListActivity.this)
                                            .extra("orderId", JsonUtils.getStringValue(result.getJSONObject(position), "_id"))
                                            .startForResult(300);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        contestListItemHolder.rlSchoolContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    SchoolDetailActivity_.intent(OrderListActivity.this)
                                            .extra("schoolId", JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "tenant"), "_id"))
                                            .start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        ViewGroup.LayoutParams lp = contestListItemHolder.imgCover.getLayoutParams();
                        // The cover height is half of four-ninths of the screen width minus two
                        // margins, using integer division. For example, with a 1080 px width and a
                        // 24 px margin: 1080*4/9 = 480, minus 48 gives 432, halved gives 216. Here
                        // it is set inside the try, so a JSON error earlier in the row skips it.
                        lp.height = (App.sWidthPix * 4 / 9 - getResources().getDimensionPixelSize(R.dimen.common_margin) * 2) / 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    if (convertView == null) {
                        // Activity rows inflate their own layout. The holder also keeps a pay
                        // button, but binding looks the button up again inside the action area.
                        convertView = mInflater.inflate(R.layout.item_activity_order_list_new, null);
                        activityListItemHolder = new ActivityListItemHolder();
                        activityListItemHolder.btnPay = (Button) convertView.findViewById(R.id.btn_pay);
                        activityListItemHolder.imgActivityLogo = (ImageView) convertView.findViewById(R.id.img_cover);
                        activityListItemHolder.txtActivityName = (TextView) convertView.findViewById(R.id.txt_activity_name);
                        activityListItemHolder.txtTenantName = (TextView) convertView.findViewById(R.id.txt_tenant_name);
                        activityListItemHolder.txtActivityDate = (TextView) convertView.findViewById(R.id.txt_activity_date);
                        activityListItemHolder.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
                        activityListItemHolder.mActionArea = (RelativeLayout) convertView.findViewById(R.id.rl_action_button);
                        activityListItemHolder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txt_order_status);
                        activityListItemHolder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
                        activityListItemHolder.txtPayCountTitle = (TextView) convertView.findViewById(R.id.txt_pay_count_title);
                        activityListItemHolder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);

                        activityListItemHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);

                        activityListItemHolder.rlSchoolContainer = (RelativeLayout) convertView.findViewById(R.id.rl_school_container);
                        activityListItemHolder.llActivityInoContainer = (LinearLayout) convertView.findViewById(R.id.ll_activity_info);
                        convertView.setTag(activityListItemHolder);
                    } else {
                        activityListItemHolder = (ActivityListItemHolder) convertView.getTag();
                    }

                    try {
                        // Name and cover come from the first item; the cover path is joined to
                        // ApiConstant.BASE_URL like the contest image.
                        activityListItemHolder.txtActivityName.setText(JsonUtils.getStringValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "name"));

                        ImageUtils.showNetWorkImageByImageLoader(activityListItemHolder.imgActivityLogo, R.mipmap.default_jxb_image,
                                ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "image"));
                        // The tenant is read with getJSONObject and getString, so a missing tenant
                        // or short name throws and skips the rest of this row's bindings.
                        activityListItemHolder.txtTenantName.setText(result.getJSONObject(position).getJSONObject("tenant").getString("shortName"));
                        // The start time comes from the first item's metadata.dateFrom. An empty
                        // result clears the text so a recycled row does not show another
                        // activity's date.
                        String formattedDate = JsonUtils.getDateValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "metadata"), "dateFrom", "yyyy-MM-dd HH:mm");
                        if (!ValidateUtils.isEmpty(formattedDate)) {
                            activityListItemHolder.txtActivityDate.setText(formattedDate + " 开始");
                        } else {
                            activityListItemHolder.txtActivityDate.setText("");
                        }
                        // The participant count from the first item is shown followed by "人".
                        activityListItemHolder.txtCount.setText(JsonUtils.getStringValue(JsonUtils.getArrayValue(result.getJSONObject(position), "items").getJSONObject(0), "count") + "人");
                        activityListItemHolder.mActionArea.setVisibility(View.GONE);
                        if (JsonUtils.hasValue(result.getJSONObject(position), "status")) {
                            switch (result.getJSONObject(position).getString("status")) {
                                case "unpaid":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_theme_color1));
                                    activityListItemHolder.txtOrderStatus.setText("未支付");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.mActionArea.setVisibility(View.VISIBLE);
                                    activityListItemHolder.txtPayCountTitle.setText("应付金额：");
                                    // The unpaid branch wires pay to activityOrderPay and cancel
                                    // to orderCancel with type "activity", both with the order
                                    // captured here.
                                    final JSONObject orderData = (JSONObject) mOrderListViewAdapter.getItem(position);
                                    Button btnPay = (Button) activityListItemHolder.mActionArea.findViewById(R.id.btn_pay);
                                    btnPay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activityOrderPay(orderData);
                                        }
                                    });
                                    Button btnCancel = (Button) activityListItemHolder.mActionArea.findViewById(R.id.btn_cancel);
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderCancel(orderData, "activity");
                                        }
                                    });
                                    break;
                                case "paid":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("已完成");
                                    activityListItemHolder.imgStatus.setVisibility(View.VISIBLE);
                                    activityListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "booked":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("已预订");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "closed":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("已关闭");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "cancelled":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("已取消");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.txtPayCountTitle.setText("应付金额：");
                                    break;
                                case "refunded":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("已退款");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "deleted":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("已删除");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                                case "insufficient":
                                    activityListItemHolder.txtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                    activityListItemHolder.txtOrderStatus.setText("余额不足");
                                    activityListItemHolder.imgStatus.setVisibility(View.GONE);
                                    activityListItemHolder.txtPayCountTitle.setText("实付金额：");
                                    break;
                            }
                        }
                        // amountPayable is shown as the server sends it, prefixed with "¥".
                        activityListItemHolder.txtPrice.setText("¥" + JsonUtils.getStringValue(result.getJSONObject(position), "amountPayable"));

                        if (JsonUtils.hasValue(result.getJSONObject(position), "timestamp")) {
                            activityListItemHolder.txtDate.setText(JsonUtils.getDateValue(result.getJSONObject(position), "timestamp", "yyyy-MM-dd HH:mm"));
                        }

                        activityListItemHolder.rlSchoolContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    SchoolDetailActivity_.intent(OrderListActivity.this)
                                            .extra("schoolId", JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "tenant"), "_id"))
                                            .start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Opens the activity order detail for result 200, so a RESULT_OK return
                        // reloads the activity list.
                        activityListItemHolder.llActivityInoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ActivityOrderDetailActivity_.intent(OrderListActivity.this)
                                            .extra("orderId", JsonUtils.getStringValue(result.getJSONObject(position), "_id"))
                                            .startForResult(200);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The same cover-height formula as contest rows, but set outside the try, so
                    // it applies even when binding failed.
                    ViewGroup.LayoutParams lp = activityListItemHolder.imgActivityLogo.getLayoutParams();
                    lp.height = (App.sWidthPix * 4 / 9 - getResources().getDimensionPixelSize(R.dimen.common_margin) * 2) / 2;
                    break;
            }
            // The recycled or newly inflated row is returned for every category.
            return convertView;
        }

        /**
         * The "(含", coin icon and amount views are always shown or hidden together, so the partial
         * text never appears without its icon.
         */
        private void showBangCoinPart(CourseListItemHolder courseListItemHolder) {
            courseListItemHolder.txtBangPart1.setVisibility(View.VISIBLE);
            courseListItemHolder.imgBang.setVisibility(View.VISIBLE);
            courseListItemHolder.txtBangPart2.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the three voucher views together; course rows call this whenever there is no
         * positive voucher amount or the row is a booking.
         */
        private void hideBangCoinPart(CourseListItemHolder courseListItemHolder) {
            courseListItemHolder.txtBangPart1.setVisibility(View.GONE);
            courseListItemHolder.imgBang.setVisibility(View.GONE);
            courseListItemHolder.txtBangPart2.setVisibility(View.GONE);
        }
    }


    /**
     * Cached children of a course row, stored as the row's tag so recycling skips findViewById.
     * Static, so a holder keeps no reference to the activity.
     */
    private static class CourseListItemHolder {
        TextView txtCourseName;
        TextView txtSchoolName;
        TextView txtSchoolCampus;
        TextView txtPrice;
        TextView txtDate;
        TextView txtOrderStatus;
        TextView txtBangPart1;
        View vDivider;
        RelativeLayout mActionArea;
        LinearLayout llMainContainer;
        ImageView imgStatus;
        RoundedImageView imgCourseLogo;
        TextView txtClassName;
        TextView txtChildName;
        RelativeLayout rlCourseInfoContainer;
        RelativeLayout rlSchoolContainer;
        ImageView imgBang;
        TextView txtPayCountTitle;
        LinearLayout llReceiptContainer;
        TextView txtBangPart2;
    }

    /**
     * Cached children of a contest row.
     */
    private static class ContestListItemHolder {
        TextView txtContestName;
        TextView txtOrderStatus;
        TextView txtDate;
        ImageView imgCover;
        TextView txtTenantName;
        RelativeLayout mActionArea;
        ImageView imgStatus;
        TextView txtPayCountTitle;
        TextView txtPrice;
        LinearLayout mLlContestInfo;
        TextView txtConsigneeName;
        TextView txtLevelName;
        RelativeLayout rlSchoolContainer;
    }

    /**
     * Cached children of an activity row.
     */
    private static class ActivityListItemHolder {
        Button btnPay;
        ImageView imgActivityLogo;
        TextView txtActivityName;
        TextView txtTenantName;
        TextView txtActivityDate;
        TextView txtCount;
        RelativeLayout mActionArea;
        TextView txtOrderStatus;
        ImageView imgStatus;
        TextView txtPayCountTitle;
        TextView txtPrice;
        TextView txtDate;
        RelativeLayout rlSchoolContainer;
        LinearLayout llActivityInoContainer;
    }


    /**
     * Asks the server to generate a receipt PDF for the given type and id, then opens the returned
     * path. Course rows call it with type "order" and the order's _id.
     */
    private void showReceipt(String type, String id) {
        ReqPdfGenerate reqPdfGenerate = new ReqPdfGenerate();
        reqPdfGenerate.setType(type);
        reqPdfGenerate.setTargetId(id);
        reqPdfGenerate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // Only the failure and error paths hide the loading dialog here. The success
                    // path goes straight on to open the viewer.
                    if (resp.getBoolean("success")) {
                        String result = JsonUtils.getStringValue(resp, "result");
                        // The returned value is a server path joined to ApiConstant.BASE_URL. The
                        // viewer is built with mActivity, which init sets to this activity.
                        PDFViewer pdfViewer = new PDFViewer(mActivity, ApiConstant.BASE_URL + result);
                        pdfViewer.openPDF();
                    } else {
                        hideLoadingDialog();
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(OrderListActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A transport failure is only logged; no toast is shown.
                hideLoadingDialog();
                Log.e(TAG, "onEndedWithError: " + error);
            }
        });
        reqPdfGenerate.startRequest();
    }
}
