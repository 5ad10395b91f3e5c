/*
 * Shows an auto-rotating advertisement banner above a paged list of course products fetched from
 * the server, with pull-to-refresh, load-more, two sort toggles and a scroll-to-top button.
 * setContext must run before onCreateView, because it creates the list adapter and supplies the
 * context used to inflate the layout. onCreateView binds the views, then fires the ad request and
 * the first product search. Product searches read city, coordinates, age grade and subjects from
 * fields filled by setSubscribeTagData or setCityInfo, and they accumulate rows in
 * mProductSearchList using mProductSearchSkip as the offset. Banner ticks come from a scheduled
 * executor and are posted through bannerHandler, which moves the pager.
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
import com.dravevex.guardian.adapter.city.PromoteMainCourseListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.listener.OnSelectParamChangeListener;
import com.dravevex.guardian.request.ReqAdSearch;
import com.dravevex.guardian.request.ReqProductSearch;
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

public class PromoteMainCourseListFragment extends BaseFragment {
    private static final String TAG = PromoteMainCourseListFragment.class.getSimpleName();


    //Banner相关
    private ScheduledExecutorService mBannerImgScheduledExecutorService;
    private Handler bannerHandler;
    /**
     * Pager position of the banner page to show next, counted over the padded pages, so 1 is the
     * first real ad; SlideBannerImageTask advances it and onPageSelected overwrites it with the
     * page actually shown.
     */
    private int mCurrentBannerImgItem;
    /**
     * Cleared while the user drags or the pager settles, and set again when scrolling goes idle;
     * ticks that arrive while it is false do nothing.
     */
    private boolean mIsBannerImgAutoPlay;
    /**
     * One ImageView per pager page: adData.length() + 2 views when there are several ads, so a
     * wrap-around copy sits at each end, or a single view for one ad.
     */
    ArrayList<ImageView> adImgList;
    /**
     * One dot per real ad, built only when there is more than one ad.
     */
    private ImageView[] mBannerDotsView;
    /**
     * Ads from the latest successful getAdData response; BannerAdapter keeps this same array and
     * pads it with wrap-around entries.
     */
    JSONArray adData = null;

    LinearLayout mLlImageDotContainer;
    RelativeLayout mRlBannerImage;
    ViewPager mVpBanner;
    ImageView mImgNoDataForBanner;

    private TextView txtPromoteDistanceType;
    private TextView txtPromoteBangbiType;
    /**
     * orderType is sent as the search sort and is switched by the two header labels; showType is
     * sent as bvFrom, and nothing in this class assigns it after initialization.
     */
    public static int ORDER_TYPE_DISTANCE = 0;
    public static int ORDER_TYPE_BANGBI = 1;
    public static int SHOW_TYPE_ALL = 0;
    public static int SHOW_TYPE_BANGBI = 1;

    /**
     * Page size for product searches; a response with fewer rows than this is treated as the last
     * page.
     */
    private int mLimit = 10;
    private int orderType = ORDER_TYPE_DISTANCE;
    private int showType = SHOW_TYPE_ALL;
    /**
     * Must be set before any product search. Its province and city are read with getString, which
     * throws JSONException when a key is missing; that exception is caught, so the request still
     * goes out with only sort, coordinates, skip and limit.
     */
    private JSONObject mCityInfo;
    private String mLatitude;
    private String mLongitude;
    private JSONArray mSubscribeSubjects;
    private JSONObject mSubscribeAgeGrade;

    private LinearLayout mLlNoDataContainer;
    private LinearLayout mLlSearchStatusContainer;
    private LinearLayout mLlSubscribeContainer;
    TextView mTvCityName;
    TextView mTvSelectedGrades;
    TextView mTvSelectedSubjects;
    private String mAgeGradeName, mSubjectsNames;

    /**
     * Set once load-more has run, and it keeps the modal loading dialog hidden; only the
     * sort-change listener clears it again, getListData does not.
     */
    private boolean isProductSearchToRefresh;
    /**
     * Offset for the next page, grown by the number of rows each successful response returns.
     */
    private int mProductSearchSkip = 0;
    /**
     * Rows gathered across pages; null means the next response starts a new list instead of being
     * appended.
     */
    private JSONArray mProductSearchList;

    private Context mContext;
    private JSONArray mClassData;
    PromoteMainCourseListAdapter mCourseListAdapter;


    /**
     * Must be called before onCreateView, setData or addData, since those use the adapter created
     * here; calling it again replaces the adapter field but does not re-attach it to the list
     * view.
     */
    public void setContext(Context context) {
        mContext = context;
        mCourseListAdapter = new PromoteMainCourseListAdapter(mContext);
    }

    public int getOrderType() {
        return orderType;
    }

    public int getShowType() {
        return showType;
    }

    private OnSelectParamChangeListener onSelectParamChangeListener;

    public void setOnSelectParamChangeListener(OnSelectParamChangeListener onSelectParamChangeListener) {
        this.onSelectParamChangeListener = onSelectParamChangeListener;
    }

    /**
     * Replaces the whole list shown by the adapter and needs the views from onCreateView; a null
     * or empty array shows the no-data hint, otherwise it is hidden.
     */
    public void setData (JSONArray classData) {
        this.mClassData = classData;
        mCourseListAdapter.setData(this.mClassData);
        mCourseListAdapter.notifyDataSetChanged();

        mLlSearchStatusContainer.setVisibility(View.VISIBLE);
        if (mClassData == null || mClassData.length() == 0) {
            showNoDataHint();
        } else {
            hideNoDataHint();
        }
    }

    /**
     * Appends through the adapter only, leaving mClassData and the no-data hint unchanged.
     */
    public void addData (JSONArray classData) {
        mCourseListAdapter.addData(classData);
        mCourseListAdapter.notifyDataSetChanged();
    }

    public void setCityInfo(JSONObject data) {
        this.mCityInfo = data;
    }
    
    CustomScrollView mSclPromote;

    public CustomScrollView getScrollView() {
        return mSclPromote;
    }

    CustomSwipeRefreshLayout mSrlRefresh;

    ImageView mImgScrollToTop;

    /**
     * Inflates with mContext rather than the supplied inflater and without a parent; any exception
     * during setup is logged and yields a null view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        try {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_list, null);
            mSrlRefresh = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.srl_promote_list_refresh_layout);
            mSclPromote = (CustomScrollView) rootView.findViewById(R.id.scl_promote_list);
            mImgScrollToTop = (ImageView) rootView.findViewById(R.id.img_scroll_to_top);
            mLlImageDotContainer = (LinearLayout) rootView.findViewById(R.id.ll_image_dot_container);
            mImgNoDataForBanner = (ImageView) rootView.findViewById(R.id.img_default_banner_full_header);
            mRlBannerImage = (RelativeLayout) rootView.findViewById(R.id.rl_banner_image);
            mVpBanner = (ViewPager) rootView.findViewById(R.id.vp_advertising);
            mLlSubscribeContainer = (LinearLayout) rootView.findViewById(R.id.ll_subscribe_container);
            mTvCityName = (TextView) rootView.findViewById(R.id.txt_ab_city_name);
            mTvSelectedGrades = (TextView) rootView.findViewById(R.id.txt_selected_grades);
            mTvSelectedSubjects = (TextView) rootView.findViewById(R.id.txt_selected_subjects);
            txtPromoteDistanceType = (TextView) rootView.findViewById(R.id.txt_promote_distance_type);
            txtPromoteBangbiType = (TextView) rootView.findViewById(R.id.txt_promote_bangbi_type);
            mLlNoDataContainer = (LinearLayout) rootView.findViewById(R.id.ll_promote_main_list_no_data_container);
            mLlSearchStatusContainer = (LinearLayout) rootView.findViewById(R.id.ll_status_container);
            CustomListView lvCourse = (CustomListView) rootView.findViewById(R.id.lv_promote_main);

            // Gives the adapter whatever mClassData holds (possibly null) before the first search
            // response arrives.
            mCourseListAdapter.setData(mClassData);
            lvCourse.setAdapter(mCourseListAdapter);
            lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "mClassData ======== " + mClassData);
                    try {
                        // The clicked position indexes mClassData directly, and rows without an
                        // "_id" open nothing.
                        if (mClassData.getJSONObject(position).has("_id")) {
                            ProductDetailActivity_.intent(PromoteMainCourseListFragment.this.getContext()).extra("productId", mClassData.getJSONObject(position).getString("_id")).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            mLlSubscribeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscribeTagActivity_.intent(mContext).start();
                }
            });

            // Both sort labels share one listener type, which tells them apart by view id.
            txtPromoteDistanceType.setOnClickListener(new OnSelectParamChange());
            txtPromoteBangbiType.setOnClickListener(new OnSelectParamChange());

            mImgScrollToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });

            // Both requests start here and answer asynchronously, so the refresh and scroll
            // listeners below are in place before any response is handled.
            getAdData();
            getListData();
            initRefreshList();
            // Installed after the first search; from then on a sort change restarts the search at
            // offset zero.
            setOnSelectParamChangeListener(new CourseOnSelectParamChangeListener());
            updateSubscribeTags();
            initNoDataHintView(rootView);
        } catch (Exception e) {
            Log.e("", "onCreateView try-catch error:" + e.toString());
            rootView = null;
        }
        return rootView;
    }

    /**
     * Expects adData to be non-empty, since getAdData calls it only in that case. The handler
     * jumps without animation from a padding page to the real page it mirrors while auto-play is
     * on; otherwise it animates to mCurrentBannerImgItem. With 3 ads the pages are 0 to 4, so page
     * 4 jumps to 1 and page 0 jumps to 3.
     */
    private void initBanner() {
        bannerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount()-1 && mIsBannerImgAutoPlay) {
                    mVpBanner.setCurrentItem(1, false);
                } else if (mVpBanner.getCurrentItem() == 0 && mIsBannerImgAutoPlay) {
                    mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount()-2, false);
                } else {
                    mVpBanner.setCurrentItem(mCurrentBannerImgItem);
                }

                super.handleMessage(msg);
            }
        };

        ViewGroup.LayoutParams lp = mRlBannerImage.getLayoutParams();
        // Banner height is two fifths of App.sWidthPix; a width of 1080 gives a height of 432.
        lp.height = App.sWidthPix * 2 / 5;

        mCurrentBannerImgItem = 1;
        mIsBannerImgAutoPlay = true;

        //初始化图片的圆点的大小和位置，图片轮动的话为多个，不轮动单张图片的话仅为1个
        mLlImageDotContainer.removeAllViews();
        if (adData.length() > 1) {
            LinearLayout.LayoutParams mParams1;
            mParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot gets 10 px on the left and right.
            mParams1.setMargins(10, 0, 10, 0);
            mBannerDotsView = new ImageView[adData.length()];
            for (int i=0; i<mBannerDotsView.length; i++) {
                ImageView mDv = new ImageView(getActivity());
                mDv.setLayoutParams(mParams1);
                mDv.setImageResource(R.drawable.dot_course_category_selector);
                if (i == 0) {
                    mDv.setSelected(true);
                } else {
                    mDv.setSelected(false);
                }
                mBannerDotsView[i] = mDv;
                mLlImageDotContainer.addView(mDv);
            }
        }

        //开始轮播图片的处理
        adImgList = new ArrayList<>();
        //这里加两张图片，第一张主要是放置在轮播ViewPage页首的"最后一页"，第二张主要是放在轮播View的"第一页"如果不这样，轮动会出现问题
        if (adData.length() > 1) {
            // n ads need n + 2 pages; the extra views at index 0 and n + 1 hold the wrap-around
            // copies.
            for (int i=0;i<adData.length()+2;i++) {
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

        // The adapter receives adData itself, not a copy, and adds the padding entries to it in
        // its constructor.
        BannerAdapter bannerAdapter = new BannerAdapter(adImgList, adData);
        mVpBanner.setAdapter(bannerAdapter);
        // Clearing first keeps listeners from stacking when a refresh calls initBanner again on
        // the same pager.
        mVpBanner.clearOnPageChangeListeners();
        mVpBanner.addOnPageChangeListener(new BannerPageChangeListener());
        // Starts on page 1, the first real ad, without animation.
        mVpBanner.setCurrentItem(mCurrentBannerImgItem, false);

        //开始图片的轮动,仅当图片多张的时候才轮动
        if (adData.length() > 1) {
            if (mIsBannerImgAutoPlay) {
                // Creates the executor only if none exists, so a later refresh reuses the running
                // schedule.
                startBannerImageAutoScroll();
            }
        }
    }

    /**
     * Keeps the dot row and mCurrentBannerImgItem in step with the pager, and snaps back to a real
     * page after manual swipes.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentBannerImgItem = position;
            for (int i=0; i<mBannerDotsView.length; i++) {
                mBannerDotsView[i].setSelected(false);
            }
            if (position == 0) {
                mBannerDotsView[mBannerDotsView.length-1].setSelected(true);
            } else if (position == adImgList.size()-1) {
                mBannerDotsView[0].setSelected(true);
            } else {
                mBannerDotsView[position-1].setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mIsBannerImgAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    mIsBannerImgAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount()-1 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(1,false);
                    } else if (mVpBanner.getCurrentItem() == 0 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount()-2, false);
                    }
                    mIsBannerImgAutoPlay = true;
                    break;
            }
        }
    }

    /**
     * Feeds the banner pager from adImgList and the padded ad data, so each page index selects
     * both its ImageView and its ad object.
     */
    private class BannerAdapter extends PagerAdapter {
        private ArrayList<ImageView> imgs = null;
        JSONArray mBannerInfoData;

        public BannerAdapter(ArrayList<ImageView> adImageList, JSONArray data) {
            this.imgs = adImageList;
            mBannerInfoData = data;

            // With more than one ad, inserts the last ad at index 0 through
            // JsonUtils.insertToPosition and then appends the element at index 1, so the data
            // lines up with the n + 2 image views.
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
        public Object instantiateItem(final ViewGroup container, final int position) {
            Log.d(TAG, "BannerAdapter position = " + position);
            try {
                ImageUtils.showNetworkImageByCustomerCache(imgs.get(position), R.mipmap.default_main_banner,
                        ApiConstant.BASE_URL + mBannerInfoData.getJSONObject(position).getString("image"), ImageView.ScaleType.FIT_XY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            adImgList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BannerAdapter clicked position = " + position);
                    try {
                        // A present "url" takes precedence: an empty url opens nothing and does
                        // not fall back to targetType. A targetType not listed in the switch is
                        // ignored.
                        if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "url")) {
                            if (ValidateUtils.isStrNotEmpty(mBannerInfoData.getJSONObject(position).getString("url")))
                                ContestWebViewActivity_.intent(PromoteMainCourseListFragment.this.getContext()).extra("url", mBannerInfoData.getJSONObject(position).getString("url")).extra("title", "banner").start();
                        } else if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "targetType")) {
                            String targetType = mBannerInfoData.getJSONObject(position).getString("targetType");
                            switch (targetType) {
                                case "product":
                                    ProductDetailActivity_.intent(PromoteMainCourseListFragment.this.getActivity()).extra("productId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "school":
                                    SchoolDetailActivity_.intent(PromoteMainCourseListFragment.this.getActivity()).extra("schoolId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "contest":
                                    ContestDetailActivity_.intent(PromoteMainCourseListFragment.this.getActivity()).extra("contestId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "course":
                                    // A "course" target opens the product detail screen, passing
                                    // the id under "courseId" rather than "productId".
                                    ProductDetailActivity_.intent(PromoteMainCourseListFragment.this.getActivity()).extra("courseId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "activity":
                                    ActivityDetailActivity_.intent(PromoteMainCourseListFragment.this.getActivity()).extra("activityId", mBannerInfoData.getJSONObject(position).getString("targetId")).start();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            
            ((ViewPager)container).addView(imgs.get(position), 0);
            return adImgList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(imgs.get(position));
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Runs on the executor thread and hands its work to bannerHandler, so the index update and the
     * pager move happen on the handler's thread; ticks are skipped while auto-play is paused.
     */
    private class SlideBannerImageTask implements Runnable {
        @Override
        public void run() {
            bannerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsBannerImgAutoPlay) {
                        // Wraps the index back to 0 after adData.length() + 1 so that it stays
                        // inside the padded page range.
                        mCurrentBannerImgItem = (mCurrentBannerImgItem + 1) % (adData.length()+2);
                        bannerHandler.obtainMessage().sendToTarget();
                    }
                }
            });
        }
    }

    private void startBannerImageAutoScroll() {
        if (mBannerImgScheduledExecutorService == null) {
            mBannerImgScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first tick comes after 2 seconds and then one every 4 seconds at a fixed rate.
            mBannerImgScheduledExecutorService.scheduleAtFixedRate(new SlideBannerImageTask(), 2, 4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onDestroyView() {
        if (mBannerImgScheduledExecutorService != null) {
            // shutdownNow stops further ticks once the views they move are gone; nulling the field
            // lets startBannerImageAutoScroll create a new executor later.
            mBannerImgScheduledExecutorService.shutdownNow();
            mBannerImgScheduledExecutorService = null;
        }
        super.onDestroyView();
    }
    
    /**
     * Requests ads for the fixed banner code, taking province and city from SPUtils.getCityInfo
     * rather than mCityInfo. Network errors are ignored, and a failed response only shows a toast
     * when it carries an error message.
     */
    private void getAdData() {
        ReqAdSearch reqAdSearch = new ReqAdSearch();
        reqAdSearch.setBannerCode("citywide_course");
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
                        // A success without "result" leaves adData and the current banner as they
                        // were.
                        if (JsonUtils.hasValue(result, "result")) {
                            adData = result.getJSONArray("result");
                            // An empty ad list hides the pager and dots and shows the default
                            // banner image instead of calling initBanner.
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
                    } else {
                        if (result.has("error") && result.getJSONObject("error").has("message")) {
                            Toast.makeText(getActivity(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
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

    private void initRefreshList() {
        // Clears any spinner that is still showing before the listeners are attached.
        if (mSrlRefresh.isRefreshing()) {
            mSrlRefresh.setRefreshing(false);
        }

        mSrlRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSrlRefresh.setOnRefreshListener(new OnPullDownToRefreshListener());

        mSclPromote.setOnLoadMoreListener(new OnPromoteListLoadMoreListener());

        mSclPromote.setOnViewScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
                // The scroll-to-top button appears once the scroll offset passes the bottom edge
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
     * Keeps the spinner visible for 2 seconds on a background thread and then reloads from the
     * first page; the search callbacks stop the spinner.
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
                    getListData();
                }
            }.execute();
        }
    }

    private class OnPromoteListLoadMoreListener implements CustomScrollView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            courseListLoadMore();
        }
    }

    /**
     * Keeps the current offset so the next page is appended, and the flag suppresses the loading
     * dialog.
     */
    private void courseListLoadMore() {
        isProductSearchToRefresh = true;
        getProductSearchData();
    }

    /**
     * Resetting the offset and the list makes the next response replace the rows instead of being
     * appended.
     */
    private void getListData() {
        mProductSearchSkip = 0;
        mProductSearchList = null;
        getProductSearchData();
    }

    /**
     * Builds one search request from the current filters and paging state. Its callbacks update
     * the offset, the load-more state and the accumulated list, then clear the spinner and the
     * loading dialog.
     */
    private void getProductSearchData() {
        ReqProductSearch reqProductSearch = new ReqProductSearch();

        reqProductSearch.setBvFrom(getShowType());
        reqProductSearch.setSort(getOrderType());

        reqProductSearch.setLongitude(mLongitude);
        reqProductSearch.setLatitude(mLatitude);

        try {
            reqProductSearch.setProvince(mCityInfo.getString("province"));
            reqProductSearch.setCity(mCityInfo.getString("city"));
            // The age grade "code" is sent only when the object is non-null and non-empty.
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0)
                reqProductSearch.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            // Subject ids are joined with commas and no trailing comma; ids a, b and c give
            // "a,b,c".
            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                StringBuilder sbSubjects = new StringBuilder();
                for (int i=0; i<mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != mSubscribeSubjects.length() -1 ) {
                        sbSubjects.append(",");
                    }
                }
                reqProductSearch.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqProductSearch.setSkip(""+ mProductSearchSkip);
        reqProductSearch.setLimit(String.valueOf(mLimit));

        reqProductSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The modal dialog appears only for a first-page load that did not come from
                // pull-to-refresh.
                if (!isProductSearchToRefresh && !mSrlRefresh.isRefreshing())
                    showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "response ====== " + response);
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        JSONArray result = resp.getJSONArray("result");
                        // With mLimit 10, a response of 10 rows moves the offset by 10 and unlocks
                        // load-more, while a response of 4 rows moves it by 4 and hides the
                        // loading view.
                        if(result.length() > 0) {
                            mProductSearchSkip = mProductSearchSkip + result.length();
                        }
                        if (result.length() < mLimit) {
                            mSclPromote.setLoadingViewInvisible();
                        } else {
                            mSclPromote.setLoadingUnlocked();
                            mSclPromote.judgeWhetherNeedLoadingView();
                        }

                        // The first page becomes the list itself, and later pages are appended to
                        // it through JsonUtils.contactJSONArray; setData then receives the whole
                        // accumulated array.
                        if (mProductSearchList == null) {
                            mProductSearchList = result;
                        } else {
                            JsonUtils.contactJSONArray(mProductSearchList, result);
                        }

                        setData(mProductSearchList);
                    } else {
                        // Unlocking after a failed response lets the user trigger load-more again.
                        mSclPromote.setLoadingUnlocked();
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the spinner and dialog are always
                // cleared after a response.
                if (mSrlRefresh.isRefreshing()) {
                    mSrlRefresh.setRefreshing(false);
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network error clears the same indicators and unlocks load-more so it can be
                // retried.
                if (mSrlRefresh.isRefreshing()) {
                    mSrlRefresh.setRefreshing(false);
                }
                hideLoadingDialog();
                Log.e(TAG, error.toString());
                mSclPromote.setLoadingUnlocked();
            }
        });
        reqProductSearch.startRequest();
    }

    private void initNoDataHintView (View view) {
        ImageView imgNoMsg = (ImageView) view.findViewById(R.id.img_promote_main_list_no_data);
        imgNoMsg.setImageResource(R.mipmap.default_no_data);

        TextView txtNoMsgHint = (TextView) view.findViewById(R.id.txt_promote_main_list_no_data_hint);
        txtNoMsgHint.setText(mContext.getString(R.string.common_no_data_txt));
    }

    private void showNoDataHint() {
        mLlNoDataContainer.setVisibility(View.VISIBLE);
    }

    private void hideNoDataHint() {
        mLlNoDataContainer.setVisibility(View.GONE);
    }

    /**
     * Clicking the sort that is already active returns early and sends no request; otherwise it
     * stores the new order, swaps the two label colours and notifies the listener.
     */
    private class OnSelectParamChange implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txt_promote_distance_type) {
                if (orderType == ORDER_TYPE_DISTANCE) return;
                orderType = ORDER_TYPE_DISTANCE;
                txtPromoteDistanceType.setTextColor(getResources().getColor(R.color.common_theme_color1));
                txtPromoteBangbiType.setTextColor(getResources().getColor(R.color.common_font_color1));
            } else if (v.getId() == R.id.txt_promote_bangbi_type) {
                if (orderType == ORDER_TYPE_BANGBI) return;
                orderType = ORDER_TYPE_BANGBI;
                txtPromoteDistanceType.setTextColor(getResources().getColor(R.color.common_font_color1));
                txtPromoteBangbiType.setTextColor(getResources().getColor(R.color.common_theme_color1));
            }

            if (onSelectParamChangeListener != null) {
                onSelectParamChangeListener.onChange(orderType, showType);
            }
        }
    }

    /**
     * Ignores its parameters, because getProductSearchData reads the sort and show type through
     * the getters; it resets paging and the load-more flag, then searches from offset zero.
     */
    private class CourseOnSelectParamChangeListener implements OnSelectParamChangeListener {

        @Override
        public void onChange(int orderType, int showType) {
            mProductSearchSkip = 0;
            mProductSearchList = null;
            isProductSearchToRefresh = false;
            getProductSearchData();
        }
    }

    /**
     * Scrolls after a 200 ms delay, giving pending layout time to finish first.
     */
    public void scrollToTop() {
        mSclPromote.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSclPromote.smoothScrollTo(0, 0);
            }
        }, 200);
    }

    /**
     * Only stores the filters without starting a request; call refresh afterwards to apply them.
     */
    public void setSubscribeTagData(JSONObject city, JSONObject ageGrades, JSONArray subjects, String longitude, String latitude) {
        mCityInfo = city;
        mSubscribeAgeGrade = ageGrades;
        mSubscribeSubjects = subjects;
        mLongitude = longitude;
        mLatitude = latitude;
    }

    /**
     * Updates the filter labels, then reloads ads and the first page of products.
     */
    public void refresh() {
        updateSubscribeTags();
        getAdData();
        getListData();
    }

    /**
     * Falls back to the fixed all-grades and all-courses labels when no filter is set. Each
     * subject name gets a leading space, so names X and Y give " X Y". If a JSONException occurs,
     * the text views keep the earlier value of the affected field.
     */
    private void updateSubscribeTags () {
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
                for (int i=0; i<mSubscribeSubjects.length(); i++) {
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
}
