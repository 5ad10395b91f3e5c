/*
 * Shows an ad banner carousel above a paged list of nearby schools, filtered by the subscribed age
 * grade and subjects and sorted by reputation or left unsorted. setContext must run before
 * onCreateView, since it builds the list adapter and supplies the context used to inflate the
 * layout. School requests also read mCityInfo, so setCityInfo or setSubscribeTagData has to be
 * called first. onCreateView binds the views, reads the saved location, fills the tag labels and
 * sends the ad request and the first school-page request. The ad response builds a looping
 * ViewPager, padded with one copy at each end, that a scheduled task advances through the
 * main-thread Handler. The list is filled by getSchoolNearbyData, extended by schoolListLoadMore
 * using a running skip count, and reloaded by pull-to-refresh, sort changes and refresh.
 */
package com.dravevex.guardian.fragments.promote;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.ActivityDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity_;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.city.search.SubscribeTagActivity_;
import com.dravevex.guardian.adapter.city.PromoteMainSchoolListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.listener.OnSelectParamChangeListener;
import com.dravevex.guardian.request.ReqAdSearch;
import com.dravevex.guardian.request.ReqSchoolNearby;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;
import com.dravevex.guardian.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two request paths share the fields below: ad requests feed the banner, and school requests feed
 * the list. Callbacks for both update views, so they assume onCreateView has already bound those
 * views.
 */
public class PromoteMainSchoolListFragment extends BaseFragment {

    private static final String TAG = PromoteMainSchoolListFragment.class.getSimpleName();

    private OnSelectParamChangeListener onSelectParamChangeListener;

    private String mLatitude;
    private String mLongitude;
    /**
     * Index into the padded banner pages. Page 0 is a copy of the last ad and the final page is a
     * copy of the first, so 1 is the first real ad.
     */
    private int currentItem;
    private Handler handler;
    /**
     * One indicator dot per real ad. It is only rebuilt when there is more than one ad.
     */
    private ImageView[] dotsView;

    private String mAgeGradeName;
    private String mSubjectsNames;
    ImageView mImgNoDataForBanner;
    Context mContext;
    private JSONObject mCityInfo;

    private LinearLayout mLlNoDataContainer;
    LinearLayout mLlSearchStatusContainer;
    LinearLayout mLlSubscribeContainer;
    TextView mTvSelectedGrades;
    TextView mTvSelectedSubjects;

    // 下拉刷新组件
    CustomSwipeRefreshLayout mSrlRefresh;
    /**
     * Page size for both the first-page request and every load-more request. A load-more reply
     * shorter than this ends paging.
     */
    private final int mLimit = 10;
    /**
     * Number of schools already received, sent as the skip offset for the next page. The
     * first-page response resets it.
     */
    private int mSchoolListSkip;

    private JSONObject mSubscribeAgeGrade;
    private JSONArray mSubscribeSubjects;

    //banner 组件
    LinearLayout mLlImageDotContainer;
    RelativeLayout mRlBannerImage;
    ViewPager mVpBanner;
    //图片滑动任务
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Cleared while the user drags or the pager settles, so the slide task skips its ticks. It is
     * set again when the pager goes idle.
     */
    private boolean isAutoPlay;
    ArrayList<ImageView> adImgList;
    /**
     * Ad entries from the last successful response. BannerAdapter holds this same array object, so
     * anything it appends also shows up here.
     */
    JSONArray adData = null;

    CustomScrollView mSclPromote;
    ImageView mImgScrollToTop;
    private TextView txtSortByDistance;
    private TextView txtSortByEvaluationCount;
    /**
     * 1 adds the "statistics.reputationCount:desc" sort to school requests, and 0 sends no sort
     * parameter.
     */
    private int schoolListOrderType = 1;

    /**
     * Array from the last setData call. Item clicks index into it by list position, while addData
     * passes later pages only to the adapter.
     */
    private JSONArray mSchoolData;
    PromoteMainSchoolListAdapter mSchoolListAdapter;

    /**
     * Must be called before onCreateView, which inflates with mContext and hands this adapter to
     * the list view.
     */
    public void setContext(Context context) {
        mContext = context;
        mSchoolListAdapter = new PromoteMainSchoolListAdapter(mContext);
    }

    public CustomScrollView getScrollView() {
        return mSclPromote;
    }

    public int getOrderType() {
        return schoolListOrderType;
    }

    /**
     * Replaces the whole list and toggles the empty-state container: a null or zero-length array
     * shows it, anything else hides it.
     */
    public void setData(JSONArray schoolData) {
        mSchoolData = schoolData;
        mSchoolListAdapter.setData(mSchoolData);
        mSchoolListAdapter.notifyDataSetChanged();
        if (mSchoolData == null || mSchoolData.length() == 0) {
            showNoDataHint();
        } else {
            hideNoDataHint();
        }
    }

    /**
     * Appends one page to the adapter and leaves the empty-state container as it is.
     */
    public void addData(JSONArray schoolData) {
        mSchoolListAdapter.addData(schoolData);
        mSchoolListAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If any setup step throws, the error is logged and null is returned instead of a partly
        // wired view.
        View rootView = null;
        try {
            // 初始化布局
            rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_list, null);
            mSrlRefresh = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.srl_promote_list_refresh_layout);
            mSclPromote = (CustomScrollView) rootView.findViewById(R.id.scl_promote_list);
            mImgScrollToTop = (ImageView) rootView.findViewById(R.id.img_scroll_to_top);
            // banner
            mLlImageDotContainer = (LinearLayout) rootView.findViewById(R.id.ll_image_dot_container);
            mImgNoDataForBanner = (ImageView) rootView.findViewById(R.id.img_default_banner_full_header);
            mRlBannerImage = (RelativeLayout) rootView.findViewById(R.id.rl_banner_image);
            mVpBanner = (ViewPager) rootView.findViewById(R.id.vp_advertising);
            // school list
            mLlSearchStatusContainer = (LinearLayout) rootView.findViewById(R.id.ll_school_status_container);
            mLlSubscribeContainer = (LinearLayout) rootView.findViewById(R.id.ll_school_subscribe_container);
            mTvSelectedGrades = (TextView) rootView.findViewById(R.id.txt_school_selected_grades);
            mTvSelectedSubjects = (TextView) rootView.findViewById(R.id.txt_school_selected_subjects);
            txtSortByDistance = (TextView) rootView.findViewById(R.id.txt_school_promote_distance_type);
            txtSortByEvaluationCount = (TextView) rootView.findViewById(R.id.txt_school_promote_reputation_type);
            mLlNoDataContainer = (LinearLayout) rootView.findViewById(R.id.ll_promote_main_list_no_data_container);
            CustomListView lvSchool = (CustomListView) rootView.findViewById(R.id.lv_promote_main);
            // Gives the adapter whatever setData stored before the view existed; this may be null.
            mSchoolListAdapter.setData(mSchoolData);
            lvSchool.setAdapter(mSchoolListAdapter);

            // item点击事件
            lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "mSchoolData ======= " + mSchoolData+"");
                    try {
                        String schoolId = mSchoolData.getJSONObject(position).getString("_id");
                        SchoolDetailActivity_.intent(mContext).extra("schoolId", schoolId).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 滚动到顶端点击事件
            mImgScrollToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
            // 初始化相应事件点击处理监听器
            setOnSelectParamChangeListener(new SchoolListOnSelectParamChangeListener());
            // Runs before the school request because that request reads mLongitude and mLatitude.
            // It also overwrites any coordinates passed in earlier through setSubscribeTagData.
            getLocationInfo();
            updateSubscribeTags();
            getAdData();
            getSchoolNearbyData();
            initSortConditionListener();
            initRefreshList();
            initNoDataHintView(rootView);
        } catch (Exception e) {
            Log.e("", "onCreateView try-catch error:" + e.toString());
            rootView = null;
        }
        return rootView;
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        // The Handler is bound to the looper of the thread running initBanner, and
        // SlideBannerImageTask posts here for each tick. On the last padded page it jumps to page
        // 1 without animation, and on page 0 it jumps to count-2. Otherwise it animates to
        // currentItem. Example with three ads (five pages, 0 to 4): from page 4 the next tick
        // snaps to page 1, and onPageSelected then sets currentItem to 1.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //这里更新UI（更新轮播图）
                if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && isAutoPlay) {//轮播切换到最后一张时立即切换到第二张
                    mVpBanner.setCurrentItem(1, false);//false:立即切换
                } else if (mVpBanner.getCurrentItem() == 0 && isAutoPlay) {//轮播切换到第一张时立即切换到倒数第二张
                    mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                } else {
                    mVpBanner.setCurrentItem(currentItem);
                }
                super.handleMessage(msg);
            }
        };
        ViewGroup.LayoutParams lp = mRlBannerImage.getLayoutParams();
        // Banner height is two fifths of the screen width; for example, 1080 px wide gives 432 px.
        lp.height = App.sWidthPix * 2 / 5;
        // Starts on the first real ad because page 0 is the padded copy of the last one.
        currentItem = 1;
        isAutoPlay = true;
        //取数据，准备好布局容器
        mLlImageDotContainer.removeAllViews();
        // Dots are only shown for two or more ads; a single ad gets no indicator.
        if (adData.length() > 1) {
            LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins of 10 px on the left and right of each dot, and none above or below.
            mParams1.setMargins(10, 0, 10, 0);
            dotsView = new ImageView[adData.length()];
            //循环取得小点图片
            for (int i = 0; i < dotsView.length; i++) {
                ImageView mDv = new ImageView(getActivity());
                mDv.setLayoutParams(mParams1);
                mDv.setImageResource(R.drawable.dot_course_category_selector);//这里用的原点图片
                // The first dot is selected to match the starting page 1.
                if (i == 0) {
                    //默认选中第一个
                    mDv.setSelected(true);
                } else {
                    mDv.setSelected(false);
                }
                dotsView[i] = mDv;
                mLlImageDotContainer.addView(dotsView[i]);
            }
        }
        //初始化轮播的图片，因为头尾都要加一张所以要将length+2
        adImgList = new ArrayList<>();
        // With n ads this creates n+2 image views, for example five for three ads, matching the
        // two pages BannerAdapter adds. A single ad gets one unpadded view.
        if (adData.length() > 1) {
            for (int i = 0; i < adData.length() + 2; i++) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView adImg = new ImageView(getActivity());
                adImg.setLayoutParams(params);
                adImg.setScaleType(ImageView.ScaleType.FIT_XY);
                adImg.setBackgroundResource(R.color.common_white);
                adImgList.add(adImg);
            }
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView adImg = new ImageView(getActivity());
            adImg.setLayoutParams(params);
            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adImg.setBackgroundResource(R.color.common_white);
            adImgList.add(adImg);
        }
        // adData is passed directly, so the padding the constructor adds goes into adData itself.
        BannerAdapter bannerAdapter = new BannerAdapter(adImgList, adData);
        mVpBanner.setAdapter(bannerAdapter);
        // Removes the listener from any earlier initBanner call so that only one page listener
        // stays active.
        mVpBanner.clearOnPageChangeListeners();
        mVpBanner.addOnPageChangeListener(new BannerPageChangeListener());
        // With a single ad the adapter has one page, and ViewPager clamps index 1 to 0.
        mVpBanner.setCurrentItem(currentItem, false);
        // Auto-scroll is only started when the banner can actually loop.
        if (adData.length() > 1 && isAutoPlay) {
            startBannerImageAutoScroll();
        }
    }

    private void startBannerImageAutoScroll() {
        // The executor is created once, so later initBanner calls keep the existing schedule. The
        // first tick comes after 2 seconds, then one every 4 seconds, on a background thread that
        // only posts to the Handler.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            //2秒后开始，每隔4秒钟切换一张图片
            scheduledExecutorService.scheduleAtFixedRate(new SlideBannerImageTask(), 2, 4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the slide task with the view and clears the reference, so a recreated view can
        // start a new schedule.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        super.onDestroyView();
    }

    /**
     * 请求广告
     */
    private void getAdData() {
        // Province and city come from the city info stored in SPUtils, not from mCityInfo. If
        // "result" is empty, the pager and dots are hidden and the default banner image is shown;
        // otherwise the banner is rebuilt. A false success with an error message shows a toast. A
        // missing "result", a network error or a parse error changes nothing.
        ReqAdSearch reqAdSearch = new ReqAdSearch();
        reqAdSearch.setBannerCode("citywide_school");
        reqAdSearch.setProvince(JsonUtils.getStringValue(SPUtils.getCityInfo(), "province"));
        reqAdSearch.setCity(JsonUtils.getStringValue(SPUtils.getCityInfo(), "city"));
        reqAdSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        if (JsonUtils.hasValue(result, "result")) {
                            adData = result.getJSONArray("result");
                            if (adData.length() == 0) {
                                mLlImageDotContainer.setVisibility(View.GONE);
                                mVpBanner.setVisibility(View.GONE);
                                mImgNoDataForBanner.setVisibility(View.VISIBLE);
                            } else {
                                mLlImageDotContainer.setVisibility(View.VISIBLE);
                                mVpBanner.setVisibility(View.VISIBLE);
                                mImgNoDataForBanner.setVisibility(View.GONE);
                                initBanner();
                            }
                        }
                    } else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(getActivity(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqAdSearch.startRequest();
    }

    /**
     * 初始化排序监听器
     */
    private void initSortConditionListener() {
        // The subscribe row opens the tag-selection screen, and both sort labels share one
        // listener class that tells them apart by view id.
        mLlSearchStatusContainer.setVisibility(View.VISIBLE);
        mLlSubscribeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeTagActivity_.intent(mContext).start();
            }
        });
        txtSortByDistance.setOnClickListener(new SchoolListOrderTypeChange());
        txtSortByEvaluationCount.setOnClickListener(new SchoolListOrderTypeChange());
    }

    private void initRefreshList() {
        // Stops any spinner still showing before the colours and listeners are attached.
        if (mSrlRefresh.isRefreshing()) {
            mSrlRefresh.setRefreshing(false);
        }
        // 设置刷新加载进度条样式
        mSrlRefresh.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSrlRefresh.setOnRefreshListener(new OnPullDownToRefreshListener());

        // Scrolling near the bottom of the scroll view requests the next page through
        // schoolListLoadMore.
        mSclPromote.setOnLoadMoreListener(new OnPromoteListLoadMoreListener());

        mSclPromote.setOnViewScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
                // The scroll-to-top button appears once the scroll passes the bottom of the
                // banner. For example, with the banner ending at 432 px, scrollY 500 shows it and
                // 400 hides it again.
                if (mSclPromote.getScrollY() > mRlBannerImage.getBottom()) {
                    mImgScrollToTop.setVisibility(View.VISIBLE);
                } else {
                    mImgScrollToTop.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 获取附近的学校
     */
    private void getSchoolNearbyData() {
        // Builds the first-page request, with no skip. Coordinates, normal status, province and
        // city are always included. The age grade adds its "code" only when the object is non-null
        // and non-empty. Subject "_id" values are joined with commas, for example "a,b,c" for
        // three subjects. A missing province or city key jumps past the remaining filters, but the
        // request is still sent.
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
        reqSchoolNearby.setLongitude(mLongitude);
        reqSchoolNearby.setLatitude(mLatitude);
        reqSchoolNearby.setStatus("normal");
        if (schoolListOrderType == 1) {
            reqSchoolNearby.setSort("statistics.reputationCount:desc");
        }
        try {
            reqSchoolNearby.setProvince(mCityInfo.getString("province"));
            reqSchoolNearby.setCity(mCityInfo.getString("city"));
            if (!(mSubscribeAgeGrade == null || ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) || mSubscribeAgeGrade.length() == 0)) {
                reqSchoolNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
            if (!(mSubscribeSubjects == null || ValidateUtils.isEmpty(mSubscribeSubjects.toString()) || mSubscribeSubjects.length() == 0)) {
                StringBuilder sbSubjects = new StringBuilder();
                for (int i = 0; i < mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != mSubscribeSubjects.length() - 1) {
                        sbSubjects.append(",");
                    }
                }
                reqSchoolNearby.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same page size is used later by schoolListLoadMore to decide whether more pages
        // remain.
        reqSchoolNearby.setLimit(String.valueOf(mLimit));
        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // The list is filled before the scroll view checks whether it needs its
                        // loading view, and the skip is then set to the number of schools
                        // received.
                        setData(resp.getJSONArray("result"));
                        mSclPromote.judgeWhetherNeedLoadingView();
                        mSchoolListSkip = resp.getJSONArray("result").length();
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every reply, whether it succeeded, failed or could not be parsed, so
                // neither the pull spinner nor the loading dialog is left showing.
                if (mSrlRefresh.isRefreshing()) {
                    mSrlRefresh.setRefreshing(false);
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                if (mSrlRefresh.isRefreshing()) {
                    mSrlRefresh.setRefreshing(false);
                }
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqSchoolNearby.startRequest();
    }

    /**
     * 加载跟多的学校
     */
    private void schoolListLoadMore() {
        // Uses the same filters and sort as the first-page request, plus the current skip offset.
        // It does not touch the pull-to-refresh spinner.
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
        reqSchoolNearby.setLongitude(mLongitude);
        reqSchoolNearby.setLatitude(mLatitude);
        reqSchoolNearby.setStatus("normal");
        if (schoolListOrderType == 1) {
            reqSchoolNearby.setSort("statistics.reputationCount:desc");
        }
        try {
            reqSchoolNearby.setProvince(mCityInfo.getString("province"));
            reqSchoolNearby.setCity(mCityInfo.getString("city"));
            if (!(mSubscribeAgeGrade == null || ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) || mSubscribeAgeGrade.length() == 0)) {
                reqSchoolNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
            if (!(mSubscribeSubjects == null || ValidateUtils.isEmpty(mSubscribeSubjects.toString()) || mSubscribeSubjects.length() == 0)) {
                StringBuilder sbSubjects = new StringBuilder();
                for (int i = 0; i < mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != mSubscribeSubjects.length() - 1) {
                        sbSubjects.append(",");
                    }
                }
                reqSchoolNearby.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqSchoolNearby.setSkip(String.valueOf(mSchoolListSkip));
        reqSchoolNearby.setLimit(String.valueOf(mLimit));
        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // Example: after a first page of 10, skip is 10. If the next reply has 7
                        // schools, skip becomes 17 and, since 7 < 10, the loading view is hidden
                        // and paging ends. A full 10 unlocks the next load instead.
                        mSchoolListSkip = mSchoolListSkip + resp.getJSONArray("result").length();
                        addData(resp.getJSONArray("result"));

                        if (resp.getJSONArray("result").length() < mLimit) {
                            mSclPromote.setLoadingViewInvisible();
                        } else {
                            mSclPromote.setLoadingUnlocked();
                        }

                    } else {
                        // Both a failed reply and a network error unlock loading, so scrolling can
                        // retry the same page.
                        mSclPromote.setLoadingUnlocked();
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                mSclPromote.setLoadingUnlocked();
            }
        });
        reqSchoolNearby.startRequest();
    }

    public void scrollToTop() {
        // Waits 200 ms before smoothly scrolling to the top.
        mSclPromote.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSclPromote.smoothScrollTo(0, 0);
            }
        }, 200);
    }

    /**
     * Reads the saved coordinates. If either one is null or empty, both are replaced by the app
     * defaults, so a saved latitude is never paired with the default longitude.
     */
    private void getLocationInfo() {
        mLongitude = SPUtils.getLongitude();
        mLatitude = SPUtils.getLatitude();
        if (mLongitude == null || "".equals(mLongitude) || mLatitude == null || "".equals(mLatitude)) {
            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }
    }

    /**
     * Province and city for school requests are read from this object.
     */
    public void setCityInfo(JSONObject data) {
        mCityInfo = data;
    }

    private void initNoDataHintView(View view) {
        ImageView imgNoDataHint = (ImageView) view.findViewById(R.id.img_promote_main_list_no_data);
        imgNoDataHint.setImageResource(R.mipmap.default_no_data);
        TextView txtNoDataHint = (TextView) view.findViewById(R.id.txt_promote_main_list_no_data_hint);
        txtNoDataHint.setText(mContext.getString(R.string.common_no_data_txt));
    }

    /**
     * 显示没有资料提示
     */
    private void showNoDataHint() {
        mLlNoDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏没有资料提示
     */
    private void hideNoDataHint() {
        mLlNoDataContainer.setVisibility(View.GONE);
    }

    /**
     * Re-reads the tag labels, the ads and the first school page. It does not re-read the saved
     * location, so coordinates from setSubscribeTagData remain in use.
     */
    public void refresh() {
        updateSubscribeTags();
        getAdData();
        getSchoolNearbyData();
    }

    /**
     * Only stores the values; nothing is reloaded until refresh or another request runs.
     */
    public void setSubscribeTagData(JSONObject city, JSONObject ageGrades, JSONArray subjects, String longitude, String latitude) {
        mCityInfo = city;
        mSubscribeAgeGrade = ageGrades;
        mSubscribeSubjects = subjects;
        mLongitude = longitude;
        mLatitude = latitude;
    }

    /**
     * With no age grade the label is "全年级", and with no subjects it is "全部课程". Otherwise each
     * subject "name" gets a leading space, so Math and Art give " Math Art". If a JSONException
     * occurs, the labels keep the names held before the exception.
     */
    private void updateSubscribeTags() {
        try {
            if (mSubscribeAgeGrade == null || ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) || mSubscribeAgeGrade.length() == 0) {
                mAgeGradeName = "全年级";
            } else {
                mAgeGradeName = mSubscribeAgeGrade.getString("text");
            }
            if (mSubscribeSubjects == null || ValidateUtils.isEmpty(mSubscribeSubjects.toString()) || mSubscribeSubjects.length() == 0) {
                mSubjectsNames = "全部课程";
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mSubscribeSubjects.length(); i++) {
                    sb.append(" ");
                    sb.append(mSubscribeSubjects.getJSONObject(i).getString("name"));
                }
                mSubjectsNames = sb.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mTvSelectedGrades.setText(mAgeGradeName);
        mTvSelectedSubjects.setText(mSubjectsNames);
    }

    // 设置订阅查询标签回调接口
    public void setOnSelectParamChangeListener(OnSelectParamChangeListener onSelectParamChangeListener) {
        this.onSelectParamChangeListener = onSelectParamChangeListener;
    }

    /**
     * Waits 2 seconds on a background thread, then reloads the first school page from
     * onPostExecute on the main thread. Ads and tag labels are not reloaded.
     */
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    getSchoolNearbyData();
                }
            }.execute();
        }
    }

    /**
     * Forwards the scroll view's load-more event to schoolListLoadMore.
     */
    private class OnPromoteListLoadMoreListener implements CustomScrollView.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            schoolListLoadMore();
        }
    }

    /**
     * 学校排序方式选择
     */
    private class SchoolListOrderTypeChange implements View.OnClickListener {
        /**
         * Sets the order type and highlights the chosen label, then notifies the listener with
         * showType 0. Tapping the label that is already selected reloads the list as well.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txt_school_promote_distance_type) {
                schoolListOrderType = 0;
                txtSortByDistance.setTextColor(getResources().getColor(R.color.common_theme_color1));
                txtSortByEvaluationCount.setTextColor(getResources().getColor(R.color.common_font_color1));
            } else if (v.getId() == R.id.txt_school_promote_reputation_type) {
                schoolListOrderType = 1;
                txtSortByDistance.setTextColor(getResources().getColor(R.color.common_font_color1));
                txtSortByEvaluationCount.setTextColor(getResources().getColor(R.color.common_theme_color1));
            }
            if (onSelectParamChangeListener != null) {
                onSelectParamChangeListener.onChange(schoolListOrderType, 0);
            }
        }
    }

    /**
     * 接收搜索参数更改回调,搜索更符合条件的学校
     */
    private class SchoolListOnSelectParamChangeListener implements OnSelectParamChangeListener {

        /**
         * Both arguments are ignored: the reload reads schoolListOrderType from the fragment
         * field.
         */
        @Override
        public void onChange(int orderType, int showType) {
            getSchoolNearbyData();
        }
    }

    /**
     * Banner页面滑动监听
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Maps the page to its dot: page 0 lights the last dot, the final page lights the first
         * dot, and any other page lights position-1. Example with three ads: page 2 lights dot 1
         * and page 4 lights dot 0.
         */
        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            for (int i = 0; i < dotsView.length; i++) {
                dotsView[i].setSelected(false);
            }
            if (position == 0) {
                dotsView[dotsView.length - 1].setSelected(true);
            } else if (position == adImgList.size() - 1) {
                dotsView[0].setSelected(true);
            } else {
                dotsView[position - 1].setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Animated moves, including the ones the Handler starts, pass through settling and
            // clear isAutoPlay. Reaching idle on a padded end page therefore snaps it without
            // animation to the real page it copies. Autoplay is turned back on after that check.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:   //空闲状态
                    if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && !isAutoPlay) {//停在最后一张时立即切换到第二张
                        mVpBanner.setCurrentItem(1, false);
                    } else if (mVpBanner.getCurrentItem() == 0 && !isAutoPlay) {//停在第一张时立即切换到倒数第二张
                        mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                    }
                    isAutoPlay = true;//在空闲情况下可以自动滚动
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING://滑动状态
                    isAutoPlay = false; //在滑动状态下不允许自动滑动
                    break;
                case ViewPager.SCROLL_STATE_SETTLING://释放状态
                    isAutoPlay = false; //在释放状态下不允许自动滑动
                    break;
            }
        }
    }


    /**
     * Runs on the executor thread and only posts to the Handler, so currentItem and the pager are
     * changed on the Handler's thread. Each tick is skipped while isAutoPlay is false.
     */
    private class SlideBannerImageTask implements Runnable {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAutoPlay) {
                        // Advances with wrap-around over adData.length()+2, then sends an empty
                        // message; the Handler reads currentItem when it moves the pager.
                        currentItem = (currentItem + 1) % (adData.length() + 2);
                        handler.obtainMessage().sendToTarget(); //通过Handler切换图片
                    }
                }
            });
        }
    }

    /**
     * Banner适配器
     */
    private class BannerAdapter extends PagerAdapter {
        private ArrayList<ImageView> imgs = null;
        JSONArray mBannerInfoData;

        /**
         * With more than one ad, the last entry is inserted at the front, and then the entry now
         * at index 1 (the original first) is appended. For example [A,B,C] becomes [C,A,B,C,A],
         * which lines up with the n+2 image views. data is the same object as adData.
         */
        public BannerAdapter(ArrayList<ImageView> adImageList, JSONArray data) {
            this.imgs = adImageList;
            this.mBannerInfoData = data;
            if (mBannerInfoData.length() > 1) {
                try {
                    JsonUtils.insertToPosition(mBannerInfoData, 0, mBannerInfoData.get(mBannerInfoData.length() - 1));
                    mBannerInfoData.put(mBannerInfoData.get(1));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "BannerAdapter data = " + mBannerInfoData.toString());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "BannerAdapter position = " + position);
            try {
                ImageUtils.showNetworkImageByCustomerCache(imgs.get(position), R.mipmap.default_main_banner, ApiConstant.BASE_URL + mBannerInfoData.getJSONObject(position).getString("image"), ImageView.ScaleType.FIT_XY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On click, a non-empty "url" opens the web view with the title "banner". If the key
            // is present but empty, nothing opens. Without a url, targetType selects the detail
            // screen using targetId: product and course both open the product screen under
            // different extras, and unknown types are ignored.
            adImgList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BannerAdapter clicked position = " + position);
                    try {
                        if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "url")) {
                            if (ValidateUtils.isStrNotEmpty(mBannerInfoData.getJSONObject(position).getString("url"))) {
                                ContestWebViewActivity_.intent(getContext()).extra("url", mBannerInfoData.getJSONObject(position).getString("url")).extra("title", "banner").start();
                            }
                        } else if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "targetType")) {
                            String targetType = mBannerInfoData.getJSONObject(position).getString("targetType");
                            switch (targetType) {
                                case "product":
                                    ProductDetailActivity_.intent(getActivity()).extra("productId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "course":
                                    ProductDetailActivity_.intent(getActivity()).extra("courseId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "activity":
                                    ActivityDetailActivity_.intent(getActivity()).extra("activityId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "contest":
                                    ContestDetailActivity_.intent(getActivity()).extra("contestId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "school":
                                    SchoolDetailActivity_.intent(getActivity()).extra("schoolId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ((ViewPager) container).addView(imgs.get(position), 0);//添加页卡
            return adImgList.get(position);//返回页卡
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imgs.get(position));//删除页卡
        }

        @Override
        public int getCount() {  //要滑动的页卡数
            // The page count equals the number of image views: n+2 for several ads, or 1 for a
            // single ad.
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) { //是否从对象中来自视图
            return view == object;
        }
    }


}
