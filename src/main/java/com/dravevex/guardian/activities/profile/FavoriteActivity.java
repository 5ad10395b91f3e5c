/*
 * Shows the signed-in user's favorited courses, schools and activities as three tabs over one
 * swipeable list, with pull-down refresh, a load-more footer and a per-row button that cancels a
 * favorite. Each tab's first page comes from a get*List call that resets the page offset and
 * footers, sends a request with a limit of 10 and, on success, stores the array, binds a new
 * FavoriteListViewAdapter and records that tab in mTabStatus. Later pages come from the load-more
 * hooks, which go through startLoadMore and endLoadMore to the matching loadMore*List call; that
 * call appends to the stored array. Tab clicks reuse a stored array when there is one and fetch it
 * otherwise. ratingCancelPost removes a row locally once the server confirms the cancel.
 */
package com.dravevex.guardian.activities.profile;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.ActivityDetailActivity_;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqGetActivityFavoriteList;
import com.dravevex.guardian.request.ReqGetCourseFavoriteList;
import com.dravevex.guardian.request.ReqGetSchoolFavoriteList;
import com.dravevex.guardian.request.ReqRatingCancel;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.RefreshUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListFooterView;
import com.dravevex.guardian.view.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_favorite)
public class FavoriteActivity extends BaseFragmentActivity {
    /**
     * Tag for the load-more error logs and the adapter constructor's log line.
     */
    private final static String TAG = FavoriteActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    /**
     * Set only by the swipe refresh listener. Every completion path of the get*List requests
     * clears it. While it is true, their onStarted skips the loading dialog because the swipe
     * spinner is already showing.
     */
    private boolean isPullToRefresh = false;
    @ViewById(R.id.srl_favorite_list_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(R.id.txt_course_list_title)
    TextView mCourseListTitle;
    @ViewById(R.id.txt_course_tab_line)
    TextView mCourseContainer;
    @ViewById(R.id.swipe_list_view)
    SwipeListView mSwipeListView;
    @ViewById(R.id.txt_school_list_title)
    TextView mSchoolListTitle;
    @ViewById(R.id.txt_school_tab_line)
    TextView mSchoolContainer;
    /**
     * Current tab, one of "course", "school" or "activity". Item clicks, pull refresh and load
     * more all switch on it. It is set by the tab clicks' reuse path and by the get*List success
     * handlers. It starts as "course" to match the getCourseList call in init.
     */
    private String mTabStatus = "course";
    /**
     * Null until a successful course response carries a "targets" array. courseTabClick treats
     * null as "fetch" and anything else as "reuse". Load more appends to this array and
     * ratingCancelPost removes from it.
     */
    private JSONArray mCourseData;
    /**
     * Adapter of whichever tab is on screen. It is replaced on a non-empty first page, on a tab
     * switch with stored data and after a cancel. Because of that, the load-more handlers check
     * mTabStatus before calling setData on it.
     */
    private FavoriteListViewAdapter mFavoriteListAdapter;
    /**
     * School counterpart of mCourseData: null until a school response carries "targets".
     * schoolTabClick uses that null to decide between fetching and reusing.
     */
    private JSONArray mSchoolData;
    /**
     * Activity counterpart of mCourseData. The item click reads "_id" and "totalFee" from it by
     * list position.
     */
    private JSONArray mActivityData;
    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mNoDataView;
    /**
     * Offset sent as skip with each request. The get*List calls reset it to 0. The school and
     * activity load-more calls add 10 before sending, and the course load-more call sets it to the
     * number of stored courses. Example: after a school first page, the next request sends 10 and
     * the one after sends 20.
     */
    private int mSkip = 0;
    @ViewById(R.id.txt_activity_list_title)
    TextView mActivityListTitle;
    @ViewById(R.id.txt_activity_tab_line)
    TextView mTxtActivityTabLine;
    /**
     * Three list footers: one the user can tap to load more, one shown while a page is in flight,
     * and one shown once a page request has ended. Fresh instances are created before each
     * first-page load and each tab switch. The swap code removes a footer before adding another.
     */
    public LinearLayout loadMoreFooterView;
    public LinearLayout loadEndFooterView;
    public LinearLayout loadingFooterView;
    /**
     * Created lazily by initloadMore and then kept. It reads mTabStatus on each callback, so one
     * instance serves all three tabs.
     */
    private OnLessonListLoadMoreListener mOnLessonListLoadMoreListener;
    /**
     * True from a load-more request's onStarted until its completion or error handler runs.
     * startLoadMore and endLoadMore return early while it is set, so a second page request is not
     * sent meanwhile.
     */
    private boolean isLoadingMore;
    /**
     * Display options from initImageLoader, used by the course and school rows. Activity rows load
     * their cover through ImageUtils instead.
     */
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    /**
     * Re-read on each init. Its get_id() is the userId sent in all six list requests.
     */
    private UserInfoBean mUserInfo;
    /**
     * Content view that showNetErrorPage's reload puts back into rlResultContainer before
     * rerunning init.
     */
    @ViewById(R.id.ll_content)
    LinearLayout llContent;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;

    /**
     * Entry point after view injection, and also rerun by the net error page's reload button.
     * Without a network connection it only toasts and shows the error page, so the image loader,
     * refresh listener and item click are not set up until a reload finds a connection. With a
     * connection it loads the course tab with the loading dialog and installs a row click handler
     * that opens a detail screen.
     */
    @AfterViews
    public void init() {
        initActionBar();
        // Read before the network check, so each retry through the reload button picks up the
        // current user.
        mUserInfo = UserInfoUtils.getUserInfo();
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();


        } else {
            initImageLoader();
            initPullDownRefresh();
            getCourseList(true);
            // The list position is used as the index into the stored array of the tab named by
            // mTabStatus, and the row's "_id" is passed as the extra the detail screen expects.
            mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        switch (mTabStatus) {

                            case "course":
                                ProductDetailActivity_.intent(FavoriteActivity.this).extra("productId", JsonUtils.getStringValue(mCourseData.getJSONObject(position), "_id")).start();
                                break;
                            case "school":
                                SchoolDetailActivity_.intent(FavoriteActivity.this).extra("schoolId", JsonUtils.getStringValue(mSchoolData.getJSONObject(position), "_id")).start();
                                break;
                            case "activity":
                                // An activity row passes both its id and its "totalFee" string to
                                // the detail screen.
                                ActivityDetailActivity_.intent(FavoriteActivity.this).extra("activityId", JsonUtils.getStringValue(mActivityData.getJSONObject(position), "_id")).extra("fee", JsonUtils.getStringValue(mActivityData.getJSONObject(position), "totalFee")).start();
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Binds the injected custom action bar and titles it with the favorite_title string.
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(
                getString(R.string.favorite_title));
    }

    private void initPullDownRefresh() {

        // 为SwipeRefreshLayout的内部的进度条设置颜色方案
        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        // A swipe reloads the current tab's first page.
        mSwipeRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
    }

    /**
     * Marks the refresh as swipe-driven before reloading. It also passes false for isLoading, so
     * the blocking dialog is suppressed both by isPullToRefresh and by the argument.
     */
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            isPullToRefresh = true;

            switch (mTabStatus) {

                case "course":
                    getCourseList(false);
                    break;
                case "school":
                    getSchoolList(false);
                    break;
                case "activity":
                    getActivityList(false);
                    break;

            }

        }
    }

    /**
     * Runs at the start of each first-page response handler. Each get*List call strips every
     * footer beforehand, so the footer count is zero here after a fresh load. As a result, the
     * load-more hook and the tap-to-load footer are attached once per load rather than stacking up
     * on repeated calls.
     */
    private void initloadMore() {
        if (mOnLessonListLoadMoreListener == null)
            mOnLessonListLoadMoreListener = new OnLessonListLoadMoreListener();
        if (mSwipeListView.getFooterViewsCount() == 0) {
            RefreshUtils.enhanceListViewLoadMore(this, mSwipeListView, mOnLessonListLoadMoreListener);
            mSwipeListView.addFooterView(loadMoreFooterView, null, false);
            // A tap on the footer runs both halves in one go: it swaps in the loading footer, then
            // sends the next-page request.
            loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore(mTabStatus);
                    endLoadMore(mTabStatus);
                }
            });
        }

    }

    /**
     * Bridges RefreshUtils' load-more start and end callbacks to this activity. The tab is taken
     * from mTabStatus when each callback fires, not when the listener is created.
     */
    private class OnLessonListLoadMoreListener implements RefreshUtils.OnLoadMoreListener {
        @Override
        public void onLoadMoreStart() {
            startLoadMore(mTabStatus);
        }

        @Override
        public void onLoadMoreEnd() {
            endLoadMore(mTabStatus);
        }
    }

    /**
     * First half of loading another page, and it only changes the footer. It returns early while a
     * page is in flight, and also when the tab has no rows, since there is nothing to page past.
     * All three footers are removed before the loading one is added, so none of the others stays
     * attached.
     */
    private void startLoadMore(String status) {
        if (isLoadingMore)
            return;

        switch (status) {
            case "course":
                if (mCourseData.length() == 0)
                    return;
                break;
            case "school":
                if (mSchoolData.length() == 0)
                    return;
                break;
            case "activity":
                if (mActivityData.length() == 0)
                    return;
                break;
        }
        mSwipeListView.removeFooterView(loadMoreFooterView);
        mSwipeListView.removeFooterView(loadEndFooterView);
        mSwipeListView.removeFooterView(loadingFooterView);
        mSwipeListView.addFooterView(loadingFooterView, null, false);


    }

    /**
     * Second half of loading another page. It repeats startLoadMore's guards, maps the tab name to
     * the same 0/1/2 numbers the adapter uses as its category, and starts that tab's next-page
     * request. A name outside the three leaves type at -1, so no request is sent.
     */
    private void endLoadMore(String status) {
        if (isLoadingMore)
            return;

        switch (status) {
            case "course":
                if (mCourseData.length() == 0)
                    return;
                break;
            case "school":
                if (mSchoolData.length() == 0)
                    return;
                break;
            case "activity":
                if (mActivityData.length() == 0)
                    return;
                break;
        }
        int type = -1;
        switch (status) {
            case "course":
                type = 0;
                break;
            case "school":
                type = 1;
                break;
            case "activity":
                type = 2;
                break;
        }
        switch (type) {
            case 0:
                loadMoreCourseList();
                break;
            case 1:
                loadMoreSchoolList();
                break;
            case 2:
                loadMoreActivityList();
                break;
        }
    }

    /**
     * Does nothing when the activity tab is already current. With stored data it switches at once:
     * fresh footers, a new adapter over the stored array, recoloured tab titles, and the no-data
     * view chosen by whether the array is empty. With no stored data it fetches the first page
     * with the dialog, and the tab highlight and mTabStatus change only if that request succeeds.
     */
    @Click(2131624688)
    public void activityTabClick() {

        if (!"activity".equals(mTabStatus)) {
            if (mActivityData != null) {

                mSwipeListView.removeFooterView(loadMoreFooterView);
                mSwipeListView.removeFooterView(loadEndFooterView);
                mSwipeListView.removeFooterView(loadingFooterView);
                // New footer instances replace those just detached from the previous tab.
                loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
                loadingFooterView = new ListFooterView(this);
                loadMoreFooterView = new ListFooterView(this, true);
                mSwipeListView.setFooterDividersEnabled(false);
                // Every footer was removed just above, so initloadMore finds none and attaches the
                // tap-to-load footer again.
                initloadMore();
                mFavoriteListAdapter = new FavoriteListViewAdapter(mActivityData, mSwipeListView.getRightViewWidth(), 2);
                mSwipeListView.setAdapter(mFavoriteListAdapter);

                // The current tab shows its underline and takes common_theme_color1 for its title.
                // The other two hide their underlines and use common_font_color1.
                mTxtActivityTabLine.setVisibility(View.VISIBLE);
                mCourseContainer.setVisibility(View.GONE);
                mSchoolContainer.setVisibility(View.GONE);

                mActivityListTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                mCourseListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                mSchoolListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));

                mTabStatus = "activity";

                // An empty stored array hides the refresh layout and shows mNoDataView instead of
                // an empty list.
                if (mActivityData.length() == 0) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                }
            } else {
                getActivityList(true);
            }
        }
    }

    /**
     * Same switching steps as activityTabClick, using the course array, category 0 and the course
     * tab's views. init has already set mTabStatus to "course", so a tap here is ignored until
     * another tab has been chosen.
     */
    @Click(2131624685)
    public void courseTabClick() {
        if (!"course".equals(mTabStatus)) {
            if (mCourseData != null) {
                mSwipeListView.removeFooterView(loadMoreFooterView);
                mSwipeListView.removeFooterView(loadEndFooterView);
                mSwipeListView.removeFooterView(loadingFooterView);
                loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
                loadingFooterView = new ListFooterView(this);
                loadMoreFooterView = new ListFooterView(this, true);
                mSwipeListView.setFooterDividersEnabled(false);
                initloadMore();
                mFavoriteListAdapter = new FavoriteListViewAdapter(mCourseData, mSwipeListView.getRightViewWidth(), 0);
                mSwipeListView.setAdapter(mFavoriteListAdapter);
                mCourseContainer.setVisibility(View.VISIBLE);

                mSchoolContainer.setVisibility(View.GONE);
                mTxtActivityTabLine.setVisibility(View.GONE);

                mCourseListTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                mSchoolListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                mActivityListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));

                mTabStatus = "course";
                if (mCourseData.length() == 0) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                }
            } else {
                getCourseList(true);
            }
        }
    }

    /**
     * Same switching steps as activityTabClick, using the school array, category 1 and the school
     * tab's views.
     */
    @Click(2131624498)
    public void schoolTabClick() {

        if (!"school".equals(mTabStatus)) {
            if (mSchoolData != null) {
                mSwipeListView.removeFooterView(loadMoreFooterView);
                mSwipeListView.removeFooterView(loadEndFooterView);
                mSwipeListView.removeFooterView(loadingFooterView);
                loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
                loadingFooterView = new ListFooterView(this);
                loadMoreFooterView = new ListFooterView(this, true);
                mSwipeListView.setFooterDividersEnabled(false);
                initloadMore();
                mFavoriteListAdapter = new FavoriteListViewAdapter(mSchoolData, mSwipeListView.getRightViewWidth(), 1);
                mSwipeListView.setAdapter(mFavoriteListAdapter);
                mSchoolContainer.setVisibility(View.VISIBLE);
                mCourseContainer.setVisibility(View.GONE);
                mTxtActivityTabLine.setVisibility(View.GONE);

                mSchoolListTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                mCourseListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                mActivityListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));


                mTabStatus = "school";
                if (mSchoolData.length() == 0) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                }
            } else {
                getSchoolList(true);
            }
        }
    }

    /**
     * Loads the first page of favorited activities, replacing what the activity tab held.
     * isLoading decides whether onStarted shows the blocking dialog; pull refresh passes false.
     * Before the request, the offset is reset to 0 and all footers are stripped and rebuilt, so
     * the initloadMore call in the response handler finds an empty footer list.
     */
    private void getActivityList(final boolean isLoading) {
        /**
         * 初始化
         */
        mSkip = 0;
        mSwipeListView.removeFooterView(loadMoreFooterView);
        mSwipeListView.removeFooterView(loadEndFooterView);
        mSwipeListView.removeFooterView(loadingFooterView);
        loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
        loadingFooterView = new ListFooterView(this);
        loadMoreFooterView = new ListFooterView(this, true);
        mSwipeListView.setFooterDividersEnabled(false);
        // Page size is 10, the same step loadMoreActivityList adds to the offset. Skip 0 asks for
        // items 0 to 9 and the next page asks from 10.
        ReqGetActivityFavoriteList reqGetActivityFavoriteList = new ReqGetActivityFavoriteList();
        reqGetActivityFavoriteList.setUserId(mUserInfo.get_id());
        reqGetActivityFavoriteList.setLimit("10");
        reqGetActivityFavoriteList.setSkip(String.valueOf(mSkip));
        reqGetActivityFavoriteList.setLatitude(SPUtils.getLatitude());
        reqGetActivityFavoriteList.setLongitude(SPUtils.getLongitude());
        reqGetActivityFavoriteList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (!isPullToRefresh) {
                    if (isLoading) {
                        showLoadingDialog();
                    }
                }
            }

            @Override
            public void onCompleted(String response) {
                // Re-attaches the load-more footer before parsing, so it comes back even when the
                // response reports failure or cannot be parsed.
                initloadMore();
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    // A response without a boolean "success" field throws and goes to the catch,
                    // which only clears the dialog and refresh state.
                    if (result.getBoolean("success")) {
                        // A missing "targets" array hides the list and shows the no-data view,
                        // like an empty one. mActivityData keeps whatever it held before, while
                        // an empty array replaces it.
                        if (result.getJSONObject("result").has("targets")) {
                            // An empty page is still stored, so later taps on this tab take the
                            // reuse path and show the no-data view without fetching again.
                            if (result.getJSONObject("result").getJSONArray("targets").length() == 0) {
                                hideLoadingDialog();
                                mActivityData = result.getJSONObject("result").getJSONArray("targets");
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {

                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                // A non-empty page becomes the stored array and gets a new
                                // category-2 adapter.
                                mActivityData = result.getJSONObject("result").getJSONArray("targets");
                                mFavoriteListAdapter = new FavoriteListViewAdapter(result.getJSONObject("result").getJSONArray("targets"), mSwipeListView.getRightViewWidth(), 2);
                                mSwipeListView.setAdapter(mFavoriteListAdapter);
                            }
                        } else {
                            hideLoadingDialog();
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                        // The tab highlight and mTabStatus change on any success response,
                        // whichever of the three branches above ran.
                        mTxtActivityTabLine.setVisibility(View.VISIBLE);
                        mSchoolContainer.setVisibility(View.GONE);
                        mCourseContainer.setVisibility(View.GONE);

                        mActivityListTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                        mCourseListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mSchoolListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mTabStatus = "activity";
                    } else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(FavoriteActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The dialog and the swipe spinner are cleared on every outcome, including
                    // branches that already hid the dialog, so neither stays on screen after the
                    // response.
                    hideLoadingDialog();
                    isPullToRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPullToRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        reqGetActivityFavoriteList.startRequest();
    }

    /**
     * Requests the next activity page. The offset grows by 10 before it is sent: after the first
     * page (skip 0) this sends 10, then 20. isLoadingMore is raised in onStarted, not before
     * startRequest.
     */
    private void loadMoreActivityList() {
        ReqGetActivityFavoriteList reqGetActivityFavoriteList = new ReqGetActivityFavoriteList();
        reqGetActivityFavoriteList.setUserId(mUserInfo.get_id());
        reqGetActivityFavoriteList.setLimit("10");
        reqGetActivityFavoriteList.setSkip(String.valueOf(mSkip += 10));
        reqGetActivityFavoriteList.setLatitude(SPUtils.getLatitude());
        reqGetActivityFavoriteList.setLongitude(SPUtils.getLongitude());
        reqGetActivityFavoriteList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // Every outcome other than a non-empty page, including a failure response,
                        // just swaps the loading footer for the end footer.
                        if (result.getJSONObject("result").has("targets")) {
                            if (result.getJSONObject("result").getJSONArray("targets").length() == 0) {
                                mSwipeListView.removeFooterView(loadingFooterView);
                                mSwipeListView.addFooterView(loadEndFooterView, null, false);
                            } else {
                                // New rows are appended to the stored array, so rows already on
                                // screen keep their positions and their delete buttons' indexes.
                                for (int i = 0; i < result.getJSONObject("result").getJSONArray("targets").length(); i++) {
                                    mActivityData.put(result.getJSONObject("result").getJSONArray("targets").getJSONObject(i));
                                }
                                // The adapter is refreshed only if the activity tab is still
                                // showing. After a tab switch mid-request, the rows still land in
                                // mActivityData and appear on the next switch back, which reuses
                                // that array.
                                if ("activity".equals(mTabStatus)) {
                                    mFavoriteListAdapter.setData(mActivityData);
                                    mFavoriteListAdapter.notifyDataSetChanged();
                                }
                                // After a page has been appended, the end footer replaces the
                                // loading one.
                                mSwipeListView.removeFooterView(loadingFooterView);
                                mSwipeListView.addFooterView(loadEndFooterView, null, false);
                            }
                        } else {
                            mSwipeListView.removeFooterView(loadingFooterView);
                            mSwipeListView.addFooterView(loadEndFooterView, null, false);
                        }
                    } else {
                        mSwipeListView.removeFooterView(loadingFooterView);
                        mSwipeListView.addFooterView(loadEndFooterView, null, false);
                    }
                    isLoadingMore = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoadingMore = false;
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                isLoadingMore = false;
                Log.e(TAG, String.valueOf(error.getMessage()));
                mSwipeListView.removeFooterView(loadingFooterView);
                mSwipeListView.addFooterView(loadEndFooterView, null, false);
            }
        });
        reqGetActivityFavoriteList.startRequest();
    }

    /**
     * Same first-page flow as getActivityList for the course tab, with category 0. init calls it
     * first with the dialog, and courseTabClick calls it when no course data is stored.
     */
    private void getCourseList(final boolean isLoading) {

        /**
         * 初始化
         */
        mSkip = 0;
        mSwipeListView.removeFooterView(loadMoreFooterView);
        mSwipeListView.removeFooterView(loadEndFooterView);
        mSwipeListView.removeFooterView(loadingFooterView);
        loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
        loadingFooterView = new ListFooterView(this);
        loadMoreFooterView = new ListFooterView(this, true);
        mSwipeListView.setFooterDividersEnabled(false);
        ReqGetCourseFavoriteList reqGetCourseFavoriteList = new ReqGetCourseFavoriteList();
        reqGetCourseFavoriteList.setUserId(mUserInfo.get_id());
        reqGetCourseFavoriteList.setLimit("10");
        reqGetCourseFavoriteList.setSkip(String.valueOf(mSkip));
        reqGetCourseFavoriteList.setLatitude(SPUtils.getLatitude());
        reqGetCourseFavoriteList.setLongitude(SPUtils.getLongitude());
        reqGetCourseFavoriteList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (!isPullToRefresh) {
                    if (isLoading) {
                        showLoadingDialog();
                    }
                }
            }

            @Override
            public void onCompleted(String response) {
                // Re-attaches the load-more footer before parsing, as in the activity loader.
                initloadMore();
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // A missing "targets" array shows the no-data view and leaves mCourseData
                        // as it was, which is null on the first load.
                        if (result.getJSONObject("result").has("targets")) {
                            if (result.getJSONObject("result").getJSONArray("targets").length() == 0) {
                                hideLoadingDialog();
                                // An empty page is stored so courseTabClick later reuses it
                                // instead of fetching.
                                mCourseData = result.getJSONObject("result").getJSONArray("targets");
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {

                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                mCourseData = result.getJSONObject("result").getJSONArray("targets");
                                mFavoriteListAdapter = new FavoriteListViewAdapter(result.getJSONObject("result").getJSONArray("targets"), mSwipeListView.getRightViewWidth(), 0);
                                mSwipeListView.setAdapter(mFavoriteListAdapter);
                            }
                        } else {
                            hideLoadingDialog();
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                        // The course tab is highlighted and recorded as current on any success
                        // response.
                        mCourseContainer.setVisibility(View.VISIBLE);

                        mSchoolContainer.setVisibility(View.GONE);
                        mTxtActivityTabLine.setVisibility(View.GONE);

                        mCourseListTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                        mSchoolListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mActivityListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mTabStatus = "course";
                    } else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(FavoriteActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                    isPullToRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isPullToRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    hideLoadingDialog();
                }
            }

            // Unlike the school and activity loaders, a transport error here also calls
            // showNetErrorPage, whose reload reruns init.
            @Override
            public void onEndedWithError(VolleyError error) {

                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
                hideLoadingDialog();
                showNetErrorPage();

            }
        });
        reqGetCourseFavoriteList.startRequest();
    }

    /**
     * Requests the next course page. The offset is the number of courses held rather than a
     * running +10, so cancelled favorites shrink it on their own. Example: with 10 loaded and one
     * cancelled, 9 are held and skip is 9.
     */
    private void loadMoreCourseList() {
        ReqGetCourseFavoriteList reqGetCourseFavoriteList = new ReqGetCourseFavoriteList();
        reqGetCourseFavoriteList.setUserId(mUserInfo.get_id());
        reqGetCourseFavoriteList.setLimit("10");
        reqGetCourseFavoriteList.setSkip(String.valueOf(mSkip = mCourseData.length()));
        reqGetCourseFavoriteList.setLatitude(SPUtils.getLatitude());
        reqGetCourseFavoriteList.setLongitude(SPUtils.getLongitude());
        reqGetCourseFavoriteList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // Every outcome other than a non-empty page swaps the loading footer for
                        // the end footer.
                        if (result.getJSONObject("result").has("targets")) {
                            if (result.getJSONObject("result").getJSONArray("targets").length() == 0) {
                                mSwipeListView.removeFooterView(loadingFooterView);
                                mSwipeListView.addFooterView(loadEndFooterView, null, false);
                            } else {
                                for (int i = 0; i < result.getJSONObject("result").getJSONArray("targets").length(); i++) {
                                    mCourseData.put(result.getJSONObject("result").getJSONArray("targets").getJSONObject(i));
                                }
                                // The adapter is refreshed only if the course tab is still
                                // showing; otherwise the rows wait in mCourseData for the next
                                // switch back.
                                if ("course".equals(mTabStatus)) {
                                    mFavoriteListAdapter.setData(mCourseData);
                                    mFavoriteListAdapter.notifyDataSetChanged();
                                }
                                mSwipeListView.removeFooterView(loadingFooterView);
                                mSwipeListView.addFooterView(loadEndFooterView, null, false);
                            }
                        } else {
                            mSwipeListView.removeFooterView(loadingFooterView);
                            mSwipeListView.addFooterView(loadEndFooterView, null, false);
                        }

                    } else {
                        mSwipeListView.removeFooterView(loadingFooterView);
                        mSwipeListView.addFooterView(loadEndFooterView, null, false);
                    }
                    isLoadingMore = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoadingMore = false;
                }
            }

            // A transport error logs the message and ends with the end footer, as an empty page
            // does.
            @Override
            public void onEndedWithError(VolleyError error) {
                isLoadingMore = false;
                Log.e(TAG, String.valueOf(error.getMessage()));
                mSwipeListView.removeFooterView(loadingFooterView);
                mSwipeListView.addFooterView(loadEndFooterView, null, false);
            }
        });
        reqGetCourseFavoriteList.startRequest();
    }

    /**
     * Requests the next school page using the +10 step, with ratingCancelPost decrementing mSkip
     * on a school cancel to keep the offset in step. Example: first page at skip 0, one school
     * cancelled brings mSkip to -1, and this call then sends 9.
     */
    private void loadMoreSchoolList() {
        ReqGetSchoolFavoriteList reqGetSchoolFavoriteList = new ReqGetSchoolFavoriteList();
        reqGetSchoolFavoriteList.setUserId(mUserInfo.get_id());
        reqGetSchoolFavoriteList.setLimit("10");
        reqGetSchoolFavoriteList.setSkip(String.valueOf(mSkip += 10));
        reqGetSchoolFavoriteList.setLatitude(SPUtils.getLatitude());
        reqGetSchoolFavoriteList.setLongitude(SPUtils.getLongitude());
        reqGetSchoolFavoriteList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                isLoadingMore = true;
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // Every outcome other than a non-empty page swaps the loading footer for
                        // the end footer.
                        if (result.getJSONObject("result").has("targets")) {
                            if (result.getJSONObject("result").getJSONArray("targets").length() == 0) {
                                mSwipeListView.removeFooterView(loadingFooterView);
                                mSwipeListView.addFooterView(loadEndFooterView, null, false);
                            } else {
                                for (int i = 0; i < result.getJSONObject("result").getJSONArray("targets").length(); i++) {
                                    mSchoolData.put(result.getJSONObject("result").getJSONArray("targets").getJSONObject(i));
                                }
                                // The adapter is refreshed only if the school tab is still
                                // showing; otherwise the rows wait in mSchoolData.
                                if ("school".equals(mTabStatus)) {
                                    mFavoriteListAdapter.setData(mSchoolData);
                                    mFavoriteListAdapter.notifyDataSetChanged();
                                }
                                mSwipeListView.removeFooterView(loadingFooterView);
                                mSwipeListView.addFooterView(loadEndFooterView, null, false);
                            }
                        } else {
                            mSwipeListView.removeFooterView(loadingFooterView);
                            mSwipeListView.addFooterView(loadEndFooterView, null, false);
                        }
                    } else {
                        mSwipeListView.removeFooterView(loadingFooterView);
                        mSwipeListView.addFooterView(loadEndFooterView, null, false);
                    }
                    isLoadingMore = false;
                } catch (JSONException e) {
                    // A parse error clears the flag and leaves the loading footer attached.
                    e.printStackTrace();
                    isLoadingMore = false;
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                isLoadingMore = false;
                Log.e(TAG, String.valueOf(error.getMessage()));
                mSwipeListView.removeFooterView(loadingFooterView);
                mSwipeListView.addFooterView(loadEndFooterView, null, false);
            }
        });
        reqGetSchoolFavoriteList.startRequest();
    }

    /**
     * Same first-page flow as getActivityList for the school tab, with category 1. In the empty
     * and missing-"targets" branches, the dialog is hidden by the shared call after the branches
     * rather than inside them.
     */
    private void getSchoolList(final boolean isLoading) {
        /**
         * 初始化
         */
        mSkip = 0;
        mSwipeListView.removeFooterView(loadMoreFooterView);
        mSwipeListView.removeFooterView(loadEndFooterView);
        mSwipeListView.removeFooterView(loadingFooterView);
        loadEndFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
        loadingFooterView = new ListFooterView(this);
        loadMoreFooterView = new ListFooterView(this, true);
        mSwipeListView.setFooterDividersEnabled(false);
        ReqGetSchoolFavoriteList reqGetSchoolFavoriteList = new ReqGetSchoolFavoriteList();
        reqGetSchoolFavoriteList.setUserId(mUserInfo.get_id());
        reqGetSchoolFavoriteList.setLimit("10");
        reqGetSchoolFavoriteList.setSkip(String.valueOf(mSkip));
        reqGetSchoolFavoriteList.setLatitude(SPUtils.getLatitude());
        reqGetSchoolFavoriteList.setLongitude(SPUtils.getLongitude());
        reqGetSchoolFavoriteList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (!isPullToRefresh) {
                    if (isLoading) {
                        showLoadingDialog();
                    }
                }
            }

            @Override
            public void onCompleted(String response) {
                // Re-attaches the load-more footer before parsing, as in the other first-page
                // loaders.
                initloadMore();
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        if (result.getJSONObject("result").has("targets")) {
                            if (result.getJSONObject("result").getJSONArray("targets").length() == 0) {
                                // An empty page is stored so schoolTabClick later reuses it and
                                // shows the no-data view.
                                mSchoolData = result.getJSONObject("result").getJSONArray("targets");
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                mSchoolData = result.getJSONObject("result").getJSONArray("targets");
                                mFavoriteListAdapter = new FavoriteListViewAdapter(result.getJSONObject("result").getJSONArray("targets"), mSwipeListView.getRightViewWidth(), 1);
                                mSwipeListView.setAdapter(mFavoriteListAdapter);
                            }
                        } else {
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                        // The school tab is highlighted and recorded as current on any success
                        // response.
                        mSchoolContainer.setVisibility(View.VISIBLE);

                        mCourseContainer.setVisibility(View.GONE);
                        mTxtActivityTabLine.setVisibility(View.GONE);

                        mSchoolListTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                        mCourseListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mActivityListTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mTabStatus = "school";
                    } else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(FavoriteActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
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

            // A transport error clears the dialog and spinner only; the tab and stored data stay
            // as they were.
            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                isPullToRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        reqGetSchoolFavoriteList.startRequest();
    }
    /**
     * Renders one tab's stored array as swipeable rows. category fixes the row kind for every
     * position (0 course, 1 school, 2 activity), using the same numbers as endLoadMore. getItem
     * returns null and getItemId returns 0, so the click handlers read rows straight from the
     * arrays by position.
     */
    private class FavoriteListViewAdapter extends BaseAdapter {
        /**
         * Array read by getCount, by getView and by the delete clicks; setData re-points it.
         */
        private JSONArray result;
        /**
         * Width given to each row's right-hand part, taken from the list view's getRightViewWidth
         * when the adapter is built.
         */
        private int mRightWidth;
        private int category;

        /**
         * Re-points the adapter without notifying the list; the load-more handlers follow it with
         * notifyDataSetChanged.
         */
        public void setData(JSONArray data) {
            result = data;
        }

        public FavoriteListViewAdapter(JSONArray result, int rightWidth, int category) {
            this.result = result;
            mRightWidth = rightWidth;
            this.category = category;
            com.umeng.socialize.utils.Log.d(TAG, "result=======" + result);
        }

        @Override
        public int getCount() {
            // One row per array element; footers are added by the list view, not counted here.
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Every row of one adapter has the same type. Three types are declared, so the ListView
         * recycles rows in a separate pool per type, and the holder cast in getView matches the
         * layout the row was inflated with.
         */
        @Override
        public int getItemViewType(int position) {
            return this.category;
        }

        @Override

        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates or reuses the row layout for the adapter's category and caches its child views
         * in a holder stored as the view's tag. It then binds the row at position. Layout params
         * and the delete listener are set again on each call, because a recycled row may have been
         * bound to another position before.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);

            CourseListItemHolder courseListItemHolder;
            SchoolListItemHolder schoolListItemHolder;
            ActivityListItemHolder activityListItemHolder;
            switch (type) {
                case 0:
                    if (convertView == null) {

                        convertView = mInflater.inflate(R.layout.activity_favorite_list_course_item, null);

                        courseListItemHolder = new CourseListItemHolder();
                        courseListItemHolder.imgCourseLogo = (ImageView) convertView.findViewById(R.id.img_course_logo);

                        courseListItemHolder.txtCourseName = (TextView) convertView.findViewById(R.id.txt_course_name);
                        courseListItemHolder.txtAddress = (TextView) convertView.findViewById(R.id.txt_school_name);
                        courseListItemHolder.txtSubject = (TextView) convertView.findViewById(R.id.txt_subject);
                        courseListItemHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_favorite_date);

                        courseListItemHolder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
                        courseListItemHolder.itemLeft = convertView.findViewById(R.id.item_left);

                        courseListItemHolder.itemRight = convertView.findViewById(R.id.item_right);
                        courseListItemHolder.imgDeleteIcon = (ImageView) convertView.findViewById(R.id.item_right_img);
                        courseListItemHolder.rlBangContainer = (RelativeLayout) convertView.findViewById(R.id.rl_bang_container);
                        courseListItemHolder.txtBang = (TextView) convertView.findViewById(R.id.txt_price_tag);
                        convertView.setTag(courseListItemHolder);
                    } else {
                        courseListItemHolder = (CourseListItemHolder) convertView.getTag();
                    }
                    // The left part fills the row and the right part gets the fixed width from the
                    // list view; both are reapplied on each bind.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    courseListItemHolder.itemLeft.setLayoutParams(lp1);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
                    courseListItemHolder.itemRight.setLayoutParams(lp2);

                    // A new listener per bind captures this row's position and ratingId. When
                    // ValidateUtils.isFastClick returns true, the cancel request is skipped.
                    courseListItemHolder.imgDeleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!ValidateUtils.isFastClick())
                                    ratingCancelPost(result.getJSONObject(position).getString("ratingId"), "course", position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // The "logo" field is a path appended to ApiConstant.BASE_URL and loaded
                        // with the shared options, so the favorite_default image covers loading
                        // and failure.
                        mImageLoader.displayImage(ApiConstant.BASE_URL + JsonUtils.getStringValue(result.getJSONObject(position), "logo"), courseListItemHolder.imgCourseLogo, mImageOptions);// 显示图片
                        courseListItemHolder.txtCourseName.setText(JsonUtils.getStringValue(result.getJSONObject(position), "name"));
                        // Distance arrives as an int and is turned into text by
                        // CommonUtils.formatDistance.
                        courseListItemHolder.txtDistance.setText(CommonUtils.formatDistance(JsonUtils.getIntValue(result.getJSONObject(position), "distance")));
                        // The row's second line shows the short name from the nested "school"
                        // object.
                        courseListItemHolder.txtAddress.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "school"), "shortName"));
                        courseListItemHolder.txtDate.setText(JsonUtils.getDateValue(result.getJSONObject(position), "timestamp", "yyyy-MM-dd"));
                        // Joins the grade strings with single spaces. The loop leaves a trailing
                        // space, which the substring drops, so ["a", "b"] becomes "a b". An empty
                        // array clears the text instead, because substring(0, -1) on an empty
                        // builder would throw.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < JsonUtils.getArrayValue(result.getJSONObject(position), "ageGrades").length(); i++) {
                            stringBuilder.append((String) result.getJSONObject(position).getJSONArray("ageGrades").get(i));
                            stringBuilder.append(" ");
                        }
                        if (JsonUtils.getArrayValue(result.getJSONObject(position), "ageGrades").length() > 0) {
                            String ageGrades = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
                            courseListItemHolder.txtSubject.setText(ageGrades);
                        } else {
                            courseListItemHolder.txtSubject.setText("");
                        }
                        // The badge shows the "bookingFeeByVouchers" value only when the field
                        // exists and is above zero: 5 shows "5", while 0 or a missing field hides
                        // it. Both else branches hide it explicitly, so a recycled row does not
                        // keep an earlier row's badge.
                        if (result.getJSONObject(position).has("bookingFeeByVouchers")) {
                            if (result.getJSONObject(position).getInt("bookingFeeByVouchers") > 0) {
                                courseListItemHolder.rlBangContainer.setVisibility(View.VISIBLE);
                                courseListItemHolder.txtBang.setText(result.getJSONObject(position).getString("bookingFeeByVouchers"));
                            } else {
                                courseListItemHolder.rlBangContainer.setVisibility(View.GONE);
                            }
                        } else {
                            courseListItemHolder.rlBangContainer.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // School rows follow the same recycle-then-bind steps with the school layout and
                // holder.
                case 1:
                    if (convertView == null) {

                        convertView = mInflater.inflate(R.layout.activity_favorite_list_school_item, null);

                        schoolListItemHolder = new SchoolListItemHolder();
                        schoolListItemHolder.itemLeft = convertView.findViewById(R.id.item_left);

                        schoolListItemHolder.itemRight = convertView.findViewById(R.id.item_right);
                        schoolListItemHolder.imgCourseLogo = (ImageView) convertView.findViewById(R.id.img_course_logo);

                        schoolListItemHolder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
                        schoolListItemHolder.imgVerifyStatus = (ImageView) convertView.findViewById(R.id.img_school_verify_status);

                        schoolListItemHolder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
                        schoolListItemHolder.txtMobilePhone = (TextView) convertView.findViewById(R.id.txt_mobile_phone);
                        schoolListItemHolder.txtSubjects = (TextView) convertView.findViewById(R.id.txt_subjects);
                        schoolListItemHolder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);

                        schoolListItemHolder.imgDeleteIcon = (ImageView) convertView.findViewById(R.id.item_right_img);
                        schoolListItemHolder.llSubjectsContainer = (LinearLayout) convertView.findViewById(R.id.ll_subjects_container);
                        schoolListItemHolder.txtPrasie = (TextView) convertView.findViewById(R.id.txt_praise);
                        convertView.setTag(schoolListItemHolder);
                    } else {
                        schoolListItemHolder = (SchoolListItemHolder) convertView.getTag();
                    }
                    LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    schoolListItemHolder.itemLeft.setLayoutParams(lp11);
                    LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
                    schoolListItemHolder.itemRight.setLayoutParams(lp22);

                    // As with course rows, a new listener per bind captures this position and
                    // sends a "school" cancel.
                    schoolListItemHolder.imgDeleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!ValidateUtils.isFastClick())
                                    ratingCancelPost(result.getJSONObject(position).getString("ratingId"), "school", position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // Reading the row first makes an out-of-range position throw before any
                        // view in the row is changed.
                        result.getJSONObject(position);
                        mImageLoader.displayImage(ApiConstant.BASE_URL + JsonUtils.getStringValue(result.getJSONObject(position), "logo"), schoolListItemHolder.imgCourseLogo, mImageOptions);// 显示图片


                        schoolListItemHolder.txtSchoolName.setText(JsonUtils.getStringValue(result.getJSONObject(position), "name"));
                        // The address is province, city, county and details joined with no
                        // separators.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "address"), "provinceName"));
                        stringBuilder.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "address"), "cityName"));
                        stringBuilder.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "address"), "countyName"));
                        stringBuilder.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "address"), "details"));
                        schoolListItemHolder.txtAddress.setText(stringBuilder.toString());
                        schoolListItemHolder.txtDistance.setText(CommonUtils.formatDistance(JsonUtils.getIntValue(result.getJSONObject(position), "distance")));
                        // A positive "reputationCount" is shown followed by a fixed suffix, so
                        // "12" becomes 12 plus that suffix. Zero or a missing field clears the
                        // text, so a recycled row is not left showing a stale count.
                        if (result.getJSONObject(position).has("reputationCount")) {
                            if (Integer.parseInt(result.getJSONObject(position).getString("reputationCount")) > 0) {
                                schoolListItemHolder.txtPrasie.setText(Integer.parseInt(result.getJSONObject(position).getString("reputationCount")) + "条口碑");
                            } else {
                                schoolListItemHolder.txtPrasie.setText("");
                            }
                        } else {
                            schoolListItemHolder.txtPrasie.setText("");
                        }
                        // The phone line comes from the nested "contact" object's "tel".
                        schoolListItemHolder.txtMobilePhone.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "contact"), "tel"));
                        // Subjects are joined like the course age grades. The subjects container
                        // is hidden when the array is missing or empty, so no empty label is left
                        // showing.
                        if (result.getJSONObject(position).has("subjects")) {
                            StringBuilder stringBuilderSub = new StringBuilder();
                            for (int i = 0; i < result.getJSONObject(position).getJSONArray("subjects").length(); i++) {
                                stringBuilderSub.append((String) result.getJSONObject(position).getJSONArray("subjects").get(i));
                                stringBuilderSub.append(" ");
                            }
                            if (result.getJSONObject(position).getJSONArray("subjects").length() > 0) {
                                schoolListItemHolder.llSubjectsContainer.setVisibility(View.VISIBLE);
                                String ageGrades = stringBuilderSub.toString().substring(0, stringBuilderSub.toString().length() - 1);
                                schoolListItemHolder.txtSubjects.setText(ageGrades);
                            } else {
                                schoolListItemHolder.llSubjectsContainer.setVisibility(View.GONE);
                            }
                        } else {
                            schoolListItemHolder.llSubjectsContainer.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Activity rows use their own layout and holder. Here the layout params and delete
                // listener are set inside the try block.
                case 2:
                    if (convertView == null) {

                        convertView = mInflater.inflate(R.layout.item_favorite_activity_list, null);

                        activityListItemHolder = new ActivityListItemHolder();
                        activityListItemHolder.itemLeft = convertView.findViewById(R.id.item_left);

                        activityListItemHolder.itemRight = convertView.findViewById(R.id.item_right);
                        activityListItemHolder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);

                        activityListItemHolder.txtActivityName = (TextView) convertView.findViewById(R.id.txt_activity_name);
                        activityListItemHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                        activityListItemHolder.txtAddress = (TextView) convertView.findViewById(R.id.txt_school_name);
                        activityListItemHolder.txtFee = (TextView) convertView.findViewById(R.id.txt_fee);
                        activityListItemHolder.imgDeleteIcon = (ImageView) convertView.findViewById(R.id.item_right_img);
                        activityListItemHolder.imgActivityEnd = (ImageView) convertView.findViewById(R.id.img_activity_end_stamp);
                        convertView.setTag(activityListItemHolder);
                    } else {
                        activityListItemHolder = (ActivityListItemHolder) convertView.getTag();
                    }
                    try {
                        LinearLayout.LayoutParams lp111 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        activityListItemHolder.itemLeft.setLayoutParams(lp111);
                        LinearLayout.LayoutParams lp222 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
                        activityListItemHolder.itemRight.setLayoutParams(lp222);

                        // Same per-bind listener as the other row kinds, sending an "activity"
                        // cancel.
                        activityListItemHolder.imgDeleteIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!ValidateUtils.isFastClick())
                                        ratingCancelPost(result.getJSONObject(position).getString("ratingId"), "activity", position);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The cover goes through ImageUtils with default_jxb_image as its
                        // fallback, not through the shared display options.
                        ImageUtils.showNetWorkImageByImageLoader(activityListItemHolder.imgCover, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(result.getJSONObject(position), "logo"));
                        // The height is computed in integer pixels and written into the existing
                        // params object. Example: with App.sWidthPix 1080 and common_margin 30,
                        // 1080*4/9 is 480, minus 60 gives 420, halved gives 210.
                        ViewGroup.LayoutParams lp = activityListItemHolder.imgCover.getLayoutParams();
                        lp.height = ((App.sWidthPix * 4 / 9) - FavoriteActivity.this.getResources().getDimensionPixelSize(R.dimen.common_margin) * 2) / 2;
                        activityListItemHolder.txtActivityName.setText(JsonUtils.getStringValue(result.getJSONObject(position), "name"));
                        // The start time is formatted as yyyy-MM-dd HH:mm and shown with a fixed
                        // suffix; an empty result clears the line.
                        String formattedDate = JsonUtils.getDateValue(result.getJSONObject(position), "dateFrom", "yyyy-MM-dd HH:mm");
                        if (!ValidateUtils.isEmpty(formattedDate)) {
                            activityListItemHolder.txtDate.setText(new StringBuilder().append(formattedDate).append(" 开始").toString());
                        } else {
                            activityListItemHolder.txtDate.setText("");
                        }
                        activityListItemHolder.txtAddress.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(result.getJSONObject(position), "address"), "countyName"));
                        // The fee is compared as a string: exactly "0" shows the free label, and
                        // any other value, "0.0" included, is shown after a ￥ sign.
                        if ("0".equals(JsonUtils.getStringValue(result.getJSONObject(position), "totalFee"))) {
                            activityListItemHolder.txtFee.setText("免费");
                        } else {
                            activityListItemHolder.txtFee.setText("￥" + JsonUtils.getStringValue(result.getJSONObject(position), "totalFee"));
                        }
                        // Only the status "ended" shows the end stamp; any other status hides it
                        // so recycled rows are reset.
                        String status = JsonUtils.getStringValue(result.getJSONObject(position), "status");
                        if ("ended".equals(status)) {
                            activityListItemHolder.imgActivityEnd.setVisibility(View.VISIBLE);
                        } else {
                            activityListItemHolder.imgActivityEnd.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * View cache kept as the tag of a school row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private static class SchoolListItemHolder {
        ImageView imgCourseLogo;
        TextView txtSchoolName;
        ImageView imgVerifyStatus;
        TextView txtAddress;
        TextView txtMobilePhone;
        TextView txtSubjects;
        TextView txtDistance;
        ImageView imgDeleteIcon;
        View itemLeft;
        View itemRight;
        LinearLayout llSubjectsContainer;
        TextView txtPrasie;
    }

    /**
     * View cache kept as the tag of a course row; rlBangContainer and txtBang hold the voucher
     * badge.
     */
    private static class CourseListItemHolder {
        ImageView imgCourseLogo;
        TextView txtCourseName;
        TextView txtAddress;
        TextView txtSubject;
        TextView txtDate;

        TextView txtDistance;
        ImageView imgDeleteIcon;
        View itemLeft;
        View itemRight;
        RelativeLayout rlBangContainer;
        TextView txtBang;
    }

    /**
     * View cache kept as the tag of an activity row; imgActivityEnd is the stamp shown for ended
     * activities.
     */
    private static class ActivityListItemHolder {
        ImageView imgCover;
        TextView txtActivityName;

        TextView txtDate;
        TextView txtAddress;
        TextView txtFee;
        ImageView imgDeleteIcon;
        View itemLeft;
        View itemRight;
        ImageView imgActivityEnd;
    }

    /**
     * Cancels one favorite by its ratingId. On success it removes the row at position from the
     * stored array of the tab named by status, then builds and sets a new adapter so the list
     * redraws from the shorter array. position must still point at the same row when the response
     * arrives. A failure response toasts the server message when present. The cancelling dialog is
     * hidden on every outcome.
     */
    private void ratingCancelPost(String ratingId, final String status, final int position) {
        ReqRatingCancel reqRatingCancel = new ReqRatingCancel();
        reqRatingCancel.setRatingId(ratingId);
        reqRatingCancel.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog("取消中...");
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        if ("course".equals(status)) {
                            // A course cancel leaves mSkip alone, because loadMoreCourseList takes
                            // its offset from the array length.
                            JsonUtils.remove(mCourseData, position);
                            mFavoriteListAdapter = new FavoriteListViewAdapter(mCourseData, mSwipeListView.getRightViewWidth(), 0);
                            mSwipeListView.setAdapter(mFavoriteListAdapter);
                            // Removing the last row switches to the no-data view; the refresh
                            // layout is not re-shown here.
                            if (mCourseData.length() == 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            }
                        } else if ("school".equals(status)) {
                            JsonUtils.remove(mSchoolData, position);
                            // The server's list moved up by one, and so does the next page.
                            mSkip--;
                            mFavoriteListAdapter = new FavoriteListViewAdapter(mSchoolData, mSwipeListView.getRightViewWidth(), 1);
                            mSwipeListView.setAdapter(mFavoriteListAdapter);
                            if (mSchoolData.length() == 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            }
                        } else if ("activity".equals(status)) {
                            JsonUtils.remove(mActivityData, position);
                            // The server's list moved up by one, and so does the next page.
                            mSkip--;
                            mFavoriteListAdapter = new FavoriteListViewAdapter(mActivityData, mSwipeListView.getRightViewWidth(), 2);
                            mSwipeListView.setAdapter(mFavoriteListAdapter);
                            if (mActivityData.length() == 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            }
                        }
                        hideLoadingDialog();
                        // The success toast is shown only after the local array and adapter have
                        // been updated.
                        Toast.makeText(FavoriteActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // A failure response leaves the row and stored data untouched.
                        if (result.has("error") && result.getJSONObject("error").has("message")) {
                            Toast.makeText(FavoriteActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        hideLoadingDialog();
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();

                }
            }

            // A transport error only hides the dialog; the row stays in the list.
            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqRatingCancel.startRequest();
    }

    /**
     * Builds the loader and display options for course and school logos, with favorite_default
     * shown while loading, for an empty URI and on failure. RGB_565 uses 2 bytes per pixel instead
     * of ARGB_8888's 4, halving bitmap memory at the cost of transparency. Images are scaled to
     * fill the view exactly and fade in over 100 ms.
     */
    private void initImageLoader() {
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, this);
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.favorite_default)
                        // 资源文件
                .showImageForEmptyUri(R.mipmap.favorite_default)
                        // URI为空或是错误的时候显示
                .showImageOnFail(R.mipmap.favorite_default)
                        // 加载图片时发生错误时显示
                .cacheInMemory(true)
                        // 是否将图片缓存到内存中
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                        // 是否在加载图片前重置 ImageView（去除之前显示的内容）
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }

    /**
     * Puts a blank page with a reload button over rlResultContainer. Reload clears the container,
     * adds llContent back and reruns init, which checks the network again and comes back here if
     * it is still down.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rlResultContainer.removeAllViews();
                // llContent is re-added before init runs because init and the list loaders use the
                // views inside it.
                rlResultContainer.addView(llContent);
                init();
            }
        });
        mBlankPageView.show();


    }
}
