/*
 * Shows a city's contests as a paged list beneath an ad banner that loops and auto-scrolls. The
 * host calls setContext, then setCityInfo or setSubscribeTagData, before the view is built,
 * because onCreateView needs the adapter and both requests need the context and the city.
 * onCreateView wires the views and starts the ad request and the first contest page.
 * Pull-to-refresh reloads the first page, and the scroll view's load-more appends the next one
 * using a skip offset. For the banner, the ad array gets an edge copy at each end. A background
 * tick, a main-thread Handler and a page listener share mCurrentBannerImgItem and
 * mIsBannerImgAutoPlay to move the pager and keep the dots in step.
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
import com.dravevex.guardian.adapter.city.PromoteMainMatchListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqAdSearch;
import com.dravevex.guardian.request.ReqContestSearch;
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

public class PromoteMainContestListFragment extends BaseFragment {
    private static final String TAG = PromoteMainContestListFragment.class.getSimpleName();
    LinearLayout mLlImageDotContainer;
    RelativeLayout mRlBannerImage;
    ViewPager mVpBanner;
    ImageView mImgNoDataForBanner;
    TextView mTvCityName;
    TextView mTvSelectedGrades;
    TextView mTvSelectedSubjects;
    CustomSwipeRefreshLayout mSrlRefresh;
    CustomScrollView mSclPromote;
    ImageView mImgScrollToTop;
    /**
     * Supplied through setContext rather than taken from the attached activity; inflation, toasts
     * and the list adapter all use it.
     */
    Context mContext;
    PromoteMainMatchListAdapter mContestListAdapter;
    private JSONObject mCityInfo;
    private String mLatitude;
    private String mLongitude;
    private ImageView[] mBannerDotsView;
    ArrayList<ImageView> adImgList;
    /**
     * Pager index into the padded banner list, where 1 is the first real ad; both onPageSelected
     * and the auto-scroll tick write it.
     */
    private int mCurrentBannerImgItem;
    /**
     * Turned off while the user drags or the pager settles, so that the auto-scroll ticks that
     * arrive meanwhile are skipped; set back on when the pager goes idle.
     */
    private boolean mIsBannerImgAutoPlay;
    private Handler bannerHandler;
    private ScheduledExecutorService mBannerImgScheduledExecutorService;
    private JSONArray mMatchData;
    /**
     * Offset for the next load-more request; equal to the number of contests received since the
     * last first-page load.
     */
    private int mMatchListSkip;
    /**
     * Ad items from the last successful ad request; null until then, and initBanner runs only
     * after it has been filled.
     */
    JSONArray adData = null;
    /**
     * Page size for both the first-page and the load-more requests; a reply shorter than this
     * marks the end of the list.
     */
    private int mLimit = 10;
    private LinearLayout mLlNoDataContainer;
    private LinearLayout mLlSubscribeContainer;

    /**
     * Has to run before onCreateView, which binds this adapter to the list view and inflates its
     * layout with this context.
     */
    public void setContext(Context context) {
        mContext = context;
        mContestListAdapter = new PromoteMainMatchListAdapter(mContext);
    }

    /**
     * Replaces the whole list and switches the empty-state hint, so the view must already exist; a
     * null or empty array shows the hint.
     */
    public void setData(JSONArray data) {
        mMatchData = data;
        mContestListAdapter.setData(mMatchData);
        mContestListAdapter.notifyDataSetChanged();
        if (mMatchData == null || mMatchData.length() == 0) {
            showNoDataHint();
        } else {
            hideNoDataHint();
        }
    }

    /**
     * Appends to what the adapter holds without touching the empty-state hint, because only
     * setData decides whether the list is empty.
     */
    public void addData(JSONArray data) {
        mContestListAdapter.addData(data);
        mContestListAdapter.notifyDataSetChanged();
    }

    /**
     * Province and city from this object drive both contest requests; setSubscribeTagData also
     * sets it.
     */
    public void setCityInfo(JSONObject data) {
        mCityInfo = data;
    }

    /**
     * Exposed so the host can observe or drive the fragment's scrolling.
     */
    public CustomScrollView getScrollView() {
        return mSclPromote;
    }

    /**
     * Inflates with mContext instead of the given inflater and with no parent, so setContext must
     * have been called. Any exception is logged and null is returned as the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_list, null);
            mSrlRefresh = (CustomSwipeRefreshLayout) view.findViewById(R.id.srl_promote_list_refresh_layout);
            mSclPromote = (CustomScrollView) view.findViewById(R.id.scl_promote_list);
            mImgScrollToTop = (ImageView) view.findViewById(R.id.img_scroll_to_top);
            mLlImageDotContainer = (LinearLayout) view.findViewById(R.id.ll_image_dot_container);
            mRlBannerImage = (RelativeLayout) view.findViewById(R.id.rl_banner_image);
            mVpBanner = (ViewPager) view.findViewById(R.id.vp_advertising);
            mImgNoDataForBanner = (ImageView) view.findViewById(R.id.img_default_banner_full_header);
            mLlSubscribeContainer = (LinearLayout) view.findViewById(R.id.ll_subscribe_container);
            mTvCityName = (TextView) view.findViewById(R.id.txt_ab_city_name);
            mTvSelectedGrades = (TextView) view.findViewById(R.id.txt_selected_grades);
            mTvSelectedSubjects = (TextView) view.findViewById(R.id.txt_selected_subjects);
            mLlNoDataContainer = (LinearLayout) view.findViewById(R.id.ll_promote_main_list_no_data_container);
            CustomListView lvContest = (CustomListView) view.findViewById(R.id.lv_promote_main);
            // Binds whatever setData stored before the view existed, so a list supplied early
            // still shows.
            mContestListAdapter.setData(mMatchData);
            lvContest.setAdapter(mContestListAdapter);
            lvContest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item is a contest JSON object; its "_id" becomes the contestId
                    // extra of the detail screen.
                    JSONObject contest = (JSONObject) mContestListAdapter.getItem(position);
                    ContestDetailActivity_.intent(mContext)
                            .extra("contestId", JsonUtils.getStringValue(contest, "_id"))
                            .start();
                }
            });
            mImgScrollToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
            // The ad and contest requests run independently and either may complete first; each
            // callback touches only its own views.
            getAdData();
            getMatchNearbyData();
            initRefreshList();
            initNoDataHintView(view);
            return view;
        } catch (Exception e) {
            // Swallows every failure while building the view, including a missing city in
            // getMatchNearbyData, and returns no view.
            Log.e("", "onCreateView try-catch error:" + e.toString());
            return null;
        }
    }

    /**
     * Builds the dots and the pages for the ads in adData, then starts auto-scroll when there is
     * more than one ad. It runs again after each successful non-empty ad reply, rebuilding the
     * dots and pages each time.
     */
    private void initBanner() {
        // Created on the thread that runs initBanner, and the tick posts to it, so every change to
        // the pager happens on that thread.
        bannerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // When a tick finds the pager on an edge copy, it jumps without animation to the
                // matching real page. Otherwise it animates to the index the tick just advanced.
                if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && mIsBannerImgAutoPlay) {
                    mVpBanner.setCurrentItem(1, false);
                } else if (mVpBanner.getCurrentItem() == 0 && mIsBannerImgAutoPlay) {
                    mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                } else {
                    mVpBanner.setCurrentItem(mCurrentBannerImgItem);
                }
                super.handleMessage(msg);
            }
        };
        ViewGroup.LayoutParams lp = mRlBannerImage.getLayoutParams();
        // The banner is 2/5 of the screen width tall; for example, a width of 1080 px gives 432
        // px.
        lp.height = App.sWidthPix * 2 / 5;
        mCurrentBannerImgItem = 1;
        mIsBannerImgAutoPlay = true;
        mLlImageDotContainer.removeAllViews();
        // No dots are made for a single ad, so mBannerDotsView keeps whatever it held before.
        if (adData.length() > 1) {
            LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParams1.setMargins(10, 0, 10, 0);
            mBannerDotsView = new ImageView[adData.length()];
            for (int i = 0; i < mBannerDotsView.length; i++) {
                ImageView mDv = new ImageView(getActivity());
                mDv.setLayoutParams(mParams1);
                mDv.setImageResource(R.drawable.dot_course_category_selector);
                // The first dot starts selected to match page 1, the first real ad.
                if (i == 0) {
                    mDv.setSelected(true);
                } else {
                    mDv.setSelected(false);
                }
                mBannerDotsView[i] = mDv;
                mLlImageDotContainer.addView(mDv);
            }
        }

        adImgList = new ArrayList<>();
        // With n ads, n + 2 views are built, one for each padded data entry; for example, 3 ads
        // give 5 pages.
        if (adData.length() > 1) {
            for (int i = 0; i < adData.length() + 2; i++) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView adImg = new ImageView(getActivity());
                adImg.setLayoutParams(params);
                adImg.setScaleType(ImageView.ScaleType.FIT_XY);
                adImg.setBackgroundResource(R.color.common_white);
                adImgList.add(adImg);
            }
        } else {
            // A single ad gets one page with no padding copies, so it neither loops nor
            // auto-scrolls.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView adImg = new ImageView(getActivity());
            adImg.setLayoutParams(params);
            adImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adImg.setBackgroundResource(R.color.common_white);
            adImgList.add(adImg);
        }

        // The adapter pads adData in place, so from here on adData holds the edge copies as well.
        BannerAdapter bannerAdapter = new BannerAdapter(adImgList, adData);
        mVpBanner.setAdapter(bannerAdapter);
        mVpBanner.clearOnPageChangeListeners();
        mVpBanner.addOnPageChangeListener(new BannerPageChangeListener());
        // Opens on page 1 without animation so the front copy of the last ad stays hidden.
        mVpBanner.setCurrentItem(mCurrentBannerImgItem, false);
        // mIsBannerImgAutoPlay was just set to true, so in practice the ad count decides whether
        // auto-scroll starts.
        if (adData.length() > 1 && mIsBannerImgAutoPlay) {
            startBannerImageAutoScroll();
        }
    }

    /**
     * Creates at most one executor. A repeat call, for example from refresh(), keeps the running
     * schedule instead of adding a second one.
     */
    private void startBannerImageAutoScroll() {
        if (mBannerImgScheduledExecutorService == null) {
            mBannerImgScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first tick comes after 2 s, then one every 4 s.
            mBannerImgScheduledExecutorService.scheduleAtFixedRate(new SlideBannerImageTask(), 2, 4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks with the view. Clearing the field lets a recreated view start a new
        // executor.
        if (mBannerImgScheduledExecutorService != null) {
            mBannerImgScheduledExecutorService.shutdownNow();
            mBannerImgScheduledExecutorService = null;
        }
        super.onDestroyView();
    }

    /**
     * Requests the "citywide_contest" banner ads for the province and city stored in SPUtils, not
     * for mCityInfo.
     */
    private void getAdData() {
        ReqAdSearch reqAdSearch = new ReqAdSearch();
        reqAdSearch.setBannerCode("citywide_contest");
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
                    // On success a reply without a "result" value leaves the banner untouched; an
                    // empty result hides the pager and dots and shows the default image.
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
                                // The views are made visible before initBanner rebuilds the pages
                                // for the new data.
                                initBanner();
                            }
                        }
                    } else {
                        // A failed reply shows a toast only when it carries error.message; network
                        // errors are ignored in onEndedWithError.
                        if (result.has("error")) {
                            if (result.getJSONObject("error").has("message")) {
                                Toast.makeText(getActivity(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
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
     * Stops any spinner already showing, sets its colours, and connects pull-down, load-more and
     * the scroll-to-top visibility.
     */
    private void initRefreshList() {
        if (mSrlRefresh.isRefreshing()) {
            mSrlRefresh.setRefreshing(false);
        }
        mSrlRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSrlRefresh.setOnRefreshListener(new OnPullDownToRefreshListener());
        // Load-more comes from the custom scroll view, not from the list, because the list sits
        // inside the scroll view together with the banner.
        mSclPromote.setOnLoadMoreListener(new OnPromoteListLoadMoreListener());
        mSclPromote.setOnViewScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
                // The jump-to-top button shows only once the scroll offset has passed the bottom
                // of the banner.
                if (mSclPromote.getScrollY() > mRlBannerImage.getBottom()) {
                    mImgScrollToTop.setVisibility(View.VISIBLE);
                } else {
                    mImgScrollToTop.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Forwards the scroll view's load-more event to matchListLoadMore.
     */
    private class OnPromoteListLoadMoreListener implements CustomScrollView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            matchListLoadMore();
        }
    }

    /**
     * Pull-down reloads only the contest list; the banner is refreshed only through refresh().
     */
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        // Waits 2 s on a background thread; onPostExecute then runs the request on
                        // the main thread.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    getMatchNearbyData();
                }
            }.execute();
        }
    }

    /**
     * Loads the first page of contests, sorted by timeFrom descending, and replaces the list. It
     * needs mCityInfo to be set.
     */
    private void getMatchNearbyData() {
        ReqContestSearch reqContestSearch = new ReqContestSearch();
        try {
            reqContestSearch.setProvince(mCityInfo.getString("province"));
            reqContestSearch.setCity(mCityInfo.getString("city"));
            reqContestSearch.setSort("timeFrom:desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No skip is sent, so this always fetches from the start.
        reqContestSearch.setLimit(String.valueOf(mLimit));
        reqContestSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // setData also switches the no-data hint for the new list.
                        setData(resp.getJSONObject("result").getJSONArray("contests"));
                        mSclPromote.judgeWhetherNeedLoadingView();
                        // Resets the paging offset to the size of the first page; for example, 10
                        // returned means the next load-more asks for skip=10.
                        mMatchListSkip = resp.getJSONObject("result").getJSONArray("contests").length();
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a failed reply and a JSON error alike, so the refresh
                // spinner and the loading dialog never stay up.
                if (mSrlRefresh.isRefreshing()) {
                    mSrlRefresh.setRefreshing(false);
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors clear the same indicators but leave the current list as it is.
                if (mSrlRefresh.isRefreshing()) {
                    mSrlRefresh.setRefreshing(false);
                }
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqContestSearch.startRequest();
    }

    /**
     * Fetches the next page from mMatchListSkip and appends it. The scroll view's loading state
     * decides whether it can fire again.
     */
    private void matchListLoadMore() {
        ReqContestSearch reqContestSearch = new ReqContestSearch();
        try {
            reqContestSearch.setProvince(mCityInfo.getString("province"));
            reqContestSearch.setCity(mCityInfo.getString("city"));
            reqContestSearch.setSort("timeFrom:desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqContestSearch.setSkip(String.valueOf(mMatchListSkip));
        reqContestSearch.setLimit(String.valueOf(mLimit));
        reqContestSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // The offset grows by the count actually returned; for example, skip 10
                        // plus 4 returned gives 14.
                        mMatchListSkip += resp.getJSONObject("result").getJSONArray("contests").length();
                        addData(resp.getJSONObject("result").getJSONArray("contests"));
                            // A page shorter than mLimit means the end: the loading view is
                            // hidden. A full page unlocks loading for the next scroll.
                            if (resp.getJSONObject("result").getJSONArray("contests").length() < mLimit) {
                                mSclPromote.setLoadingViewInvisible();
                            } else {
                                mSclPromote.setLoadingUnlocked();
                            }
                    } else {
                        // A failed reply unlocks loading so the user can try again by scrolling.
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
                // A network error likewise unlocks loading for a retry.
                mSclPromote.setLoadingUnlocked();
            }
        });
        reqContestSearch.startRequest();
    }

    /**
     * Smoothly scrolls the page back to the top.
     */
    public void scrollToTop() {
        // The 200 ms delay lets any pending layout finish before the scroll starts.
        mSclPromote.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSclPromote.smoothScrollTo(0, 0);
            }
        }, 200);
    }

    /**
     * Pager adapter over the prepared ImageViews, paired by index with the ad JSON array, which it
     * pads for looping.
     */
    private class BannerAdapter extends PagerAdapter {
        private ArrayList<ImageView> imgs = null;
        JSONArray mBannerInfoData;

        /**
         * imgs must hold one view per padded entry: n + 2 when n > 1, else 1.
         */
        public BannerAdapter(ArrayList<ImageView> adImageList, JSONArray data) {
            imgs = adImageList;
            mBannerInfoData = data;
            // Pad with the last item in front and the first item at the end for looping
            if (mBannerInfoData.length() > 1) {
                try {
                    // With [A,B,C], inserting C at 0 gives [C,A,B,C]; the next step appends index
                    // 1, which is A, giving [C,A,B,C,A].
                    JsonUtils.insertToPosition(mBannerInfoData, 0, mBannerInfoData.get(mBannerInfoData.length() - 1));
                    // put appends to the same JSONArray object the caller passed in, so the
                    // fragment's adData grows as well.
                    mBannerInfoData.put(mBannerInfoData.get(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Logs the padded ad array once it has been built.
            Log.d(TAG, "BannerAdapter data = " + mBannerInfoData.toString());
        }

        /**
         * The view for a position already exists; this call loads its image and attaches the click
         * handler.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d(TAG, "BannerAdapter position = " + position);
            try {
                // The image path is appended to ApiConstant.BASE_URL, and
                // R.mipmap.default_main_banner shows while it loads or if it fails.
                ImageUtils.showNetworkImageByCustomerCache(imgs.get(position), R.mipmap.default_main_banner, ApiConstant.BASE_URL + mBannerInfoData.getJSONObject(position).getString("image"), ImageView.ScaleType.FIT_XY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A click opens the web view when "url" is set and not empty. An empty url opens
            // nothing and is not followed by a targetType check.
            adImgList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BannerAdapter clicked position = " + position);
                    try {
                        if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "url")) {
                            if (ValidateUtils.isStrNotEmpty(mBannerInfoData.getJSONObject(position).getString("url"))) {
                            ContestWebViewActivity_.intent(getContext()).extra("url", mBannerInfoData.getJSONObject(position).getString("url"))
                                    .extra("title", "banner").start();
                            }
                        } else if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "targetType")) {
                            // Each targetType opens its screen with targetId as the extra;
                            // "product" and "course" both open ProductDetailActivity_ under
                            // different extra keys.
                            String targetType = mBannerInfoData.getJSONObject(position).getString("targetType");
                            // A targetType not in this switch makes the click do nothing.
                            switch (targetType) {
                                case "product":
                                    ProductDetailActivity_.intent(getActivity())
                                            .extra("productId", mBannerInfoData.getJSONObject(position).getString("targetId"))
                                            .start();
                                    break;
                                case "course":
                                    ProductDetailActivity_.intent(getActivity())
                                            .extra("courseId", mBannerInfoData.getJSONObject(position).getString("targetId"))
                                            .start();
                                    break;
                                case "activity":
                                    ActivityDetailActivity_.intent(getActivity())
                                            .extra("activityId", mBannerInfoData.getJSONObject(position).getString("targetId"))
                                            .start();
                                    break;
                                case "contest":
                                    ContestDetailActivity_.intent(getActivity())
                                            .extra("contestId", mBannerInfoData.getJSONObject(position).getString("targetId"))
                                            .start();
                                    break;
                                case "school":
                                    SchoolDetailActivity_.intent(getActivity())
                                            .extra("schoolId", mBannerInfoData.getJSONObject(position).getString("targetId"))
                                            .start();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ((ViewPager) container).addView(imgs.get(position), 0);
            // The view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return adImgList.get(position);
        }

        /**
         * Removes only the view; it stays in imgs to be reused when the position comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imgs.get(position));
        }

        /**
         * The page count is the number of prepared views, not the length of the ad array.
         */
        @Override
        public int getCount() {
            return imgs.size();
        }

        /**
         * Matches the instantiateItem contract of returning the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Scheduled task that advances the banner one step per tick.
     */
    private class SlideBannerImageTask implements Runnable {
        @Override
        public void run() {
            // This runs on the executor thread. It posts the step to the main thread, which
            // advances the index and posts a message, and skips the tick while a drag or settle
            // has turned auto-play off.
            bannerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read on the main thread, so the check sees the value the page listener last
                    // wrote.
                    if (mIsBannerImgAutoPlay) {
                        // Advancing the index on the main thread, instead of on the executor
                        // thread, keeps it in step with onPageSelected, which writes it too.
                        mCurrentBannerImgItem = (mCurrentBannerImgItem + 1) % (adData.length() + 2);
                        bannerHandler.obtainMessage().sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Keeps the dots in step with the page and turns auto-play off and on around drags and
     * settles.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Stores the page as the new tick index, then moves the dot selection from padded indices
         * to real ones.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentBannerImgItem = position;

            // Clears every dot first so exactly one ends up selected.
            for (int index = 0; index < mBannerDotsView.length; index++) {
                mBannerDotsView[index].setSelected(false);
            }
            // With 3 ads there are 5 pages: page 0 (the copy of C) selects dot 2, page 4 (the copy
            // of A) selects dot 0, and pages 1 to 3 select dots 0 to 2.
            if (position == 0) {
                mBannerDotsView[mBannerDotsView.length - 1].setSelected(true);
            } else if (position == adImgList.size() - 1) {
                mBannerDotsView[0].setSelected(true);
            } else {
                mBannerDotsView[position - 1].setSelected(true);
            }
        }

        /**
         * DRAGGING and SETTLING turn auto-play off; IDLE does any edge jump and then turns it back
         * on.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Once a drag or settle has ended on an edge copy, the pager jumps without
                    // animation to its real page; with 5 pages, 4 goes to 1 and 0 goes to 3.
                    if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(1, false);
                    } else if (mVpBanner.getCurrentItem() == 0 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                    }
                    // Auto-play always resumes on idle, so the next tick moves on from the page
                    // where the pager stopped.
                    mIsBannerImgAutoPlay = true;
                    break;
                // Holding the pager pauses auto-play, so ticks during a drag are ignored.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mIsBannerImgAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    mIsBannerImgAutoPlay = false;
                    break;
            }
        }
    }

    /**
     * Sets the image and text of the empty-list hint once, when the view is built.
     */
    private void initNoDataHintView(View view) {
        ImageView imgNoDataHint = (ImageView) view.findViewById(R.id.img_promote_main_list_no_data);
        imgNoDataHint.setImageResource(R.mipmap.default_no_data);
        TextView txtNoDataHint = (TextView) view.findViewById(R.id.txt_promote_main_list_no_data_hint);
        txtNoDataHint.setText(mContext.getString(R.string.common_no_data_txt));
    }

    /**
     * Shows the empty-state container; only setData calls it.
     */
    private void showNoDataHint() {
        mLlNoDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the empty-state container; only setData calls it.
     */
    private void hideNoDataHint() {
        mLlNoDataContainer.setVisibility(View.GONE);
    }

    /**
     * Reloads both the banner and the first contest page; after it, the list offset restarts from
     * the first page's size.
     */
    public void refresh() {
        getAdData();
        getMatchNearbyData();
    }

    /**
     * Stores the city and the coordinates; ageGrades and subjects are accepted but not kept.
     */
    public void setSubscribeTagData(JSONObject city, JSONObject ageGrades, JSONArray subjects, String longitude, String latitude) {
        mCityInfo = city;
        mLongitude = longitude;
        mLatitude = latitude;
    }

}
