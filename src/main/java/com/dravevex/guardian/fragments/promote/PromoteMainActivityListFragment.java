/*
 * Shows a promoted-activity screen: an auto-rotating banner of ads on top, a nearby-activities
 * list below, sort buttons, a subscribed-tags entry and a pull-to-refresh container with load-more
 * paging. The host must call setContext and setCityInfo (or setSubscribeTagData) before the view
 * is created, because onCreateView builds on the adapter and city info they supply. onCreateView
 * then reads cached coordinates and starts the ad request and the first page of the activity list.
 * Replies to those requests fill the banner through initBanner and the list through setData and
 * addData. The fields mActivityListSkip, orderType and the banner index and auto-play flag are
 * shared between the request callbacks, the click listeners, the page listener and the timer task.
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
import com.dravevex.guardian.adapter.city.PromoteMainActivityListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.listener.OnSelectParamChangeListener;
import com.dravevex.guardian.request.ReqActivityNearby;
import com.dravevex.guardian.request.ReqAdSearch;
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
 * 推广活动类型Fragment
 */
public class PromoteMainActivityListFragment extends BaseFragment {
    private static final String TAG = PromoteMainActivityListFragment.class.getSimpleName();

    /**
     * These values match what OrderTypeChange writes into orderType: 0 for the distance button, 1
     * for the newest button, 2 for the fee button.
     */
    public static int ORDER_TYPE_DISTANCE = 0;
    public static int ORDER_TYPE_TIME = 1;
    public static int ORDER_TYPE_FEE = 2;

    /***
     * 广告相关界面
     */
    ImageView mImgScrollToTop;// 回到顶部浮动按钮
    LinearLayout mLlImageDotContainer;// Banner容器，用于动态添加点点引导图标
    RelativeLayout mRlBannerImage;// 图片轮播渲染区域的容器
    ViewPager mVpBanner;// Banner ViewPager
    ImageView mImgNoDataForBanner;// Banner数据为空时默认图片
    private LinearLayout mLlSubscribeContainer;
    TextView mTvSelectedGrades;// 主界面选中的年级
    TextView mTvSelectedSubjects;// 主界面选中的科目
    private LinearLayout mLlNoDataContainer;// 加载无数据提示

    /**
     * Holds one dot per real ad, so it is sized from adData before the adapter adds the two
     * wrap-around entries. It is only built when there is more than one ad.
     */
    private ImageView[] mBannerDotsView;// 显示banner图片的点点
    // 自定义封装圆弧下拉刷新容器
    CustomSwipeRefreshLayout mSrlRefresh;
    CustomScrollView mSclPromote;

    private LinearLayout mLlActivityContainer;
    Context mContext;
    private TextView txtOrderNew, txtSsorderDistance, txtSortFee;
    private OnSelectParamChangeListener onSelectParamChangeListener;
    /**
     * Last full result handed to setData; load-more pages go straight into the adapter and are not
     * added here.
     */
    private JSONArray mActivityData;
    PromoteMainActivityListAdapter mActivityListAdapter;
    ArrayList<ImageView> adImgList;// 广告图像的集合

    /**
     * Filled by the ad reply and then handed to BannerAdapter as the same array object, so the
     * wrap-around entries the adapter puts into it are also seen through this field.
     */
    JSONArray adData = null;


    // 用于接收消息，手动控制Banner显示图片
    private Handler bannerHandler;
    /**
     * Pager position the timer moves toward; onPageSelected overwrites it with whatever page
     * actually shows, so user swipes and timer ticks stay in step.
     */
    private int mCurrentBannerImgItem;// 跟踪Banner图片当前的显示项
    /**
     * False while a drag or settle is in progress, true again once the pager is idle; the timer
     * task and the handler only move pages while it is true.
     */
    private boolean mIsBannerImgAutoPlay;
    /**
     * Created once by startBannerImageAutoScroll and shut down in onDestroyView; reloading the ads
     * reuses it, and each run reads the current bannerHandler field.
     */
    private ScheduledExecutorService mBannerImgScheduledExecutorService;// 定时器，用于Banner循环播放

    private String mLongitude;// 经度
    private String mLatitude;// 纬度
    /**
     * Page size for both the first request and load-more requests, and the threshold that decides
     * whether more pages may exist.
     */
    private int mLimit = 10;// 默认的读取最大记录数
    /**
     * Offset for the next load-more request: the size of the first page, plus each later page's
     * size as it arrives.
     */
    private int mActivityListSkip;// 活动界面嵌套列表skip的值

    /**
     * Province and city for the activity requests; must be non-null before getActivityNearbyData
     * runs.
     */
    private JSONObject mCityInfo;// 定位的城市信息
    private JSONObject mSubscribeAgeGrade;// 订阅的年级标签
    private JSONArray mSubscribeSubjects;// 订阅的科目标签
    private String mAgeGradeName;
    private String mSubjectsNames;

    /**
     * Starts at 1, so the first list is sorted by newest until a sort button is tapped.
     */
    private int orderType = 1;

    /**
     * Must be called before onCreateView: the view is inflated with this context and the list
     * adapter is only created here.
     */
    public void setContext(Context context) {
        this.mContext = context;
        mActivityListAdapter = new PromoteMainActivityListAdapter(mContext);
    }

    public void setOnSelectParamChangeListener(OnSelectParamChangeListener onSelectParamChangeListener) {
        this.onSelectParamChangeListener = onSelectParamChangeListener;
    }

    /**
     * Replaces the whole list and shows the no-data panel for a null or empty array; it touches
     * mLlNoDataContainer, so the view must already exist.
     */
    public void setData(JSONArray activityData) {
        this.mActivityData = activityData;
        mActivityListAdapter.setData(mActivityData);
        mActivityListAdapter.notifyDataSetChanged();
        if (mActivityData == null || mActivityData.length() == 0) {
            showNoDataHint();
        } else {
            hideNoDataHint();
        }
    }

    /**
     * Appends a page to the adapter without touching the no-data panel, which keeps whatever state
     * setData last gave it.
     */
    public void addData(JSONArray activityList) {
        mActivityListAdapter.addData(activityList);
        mActivityListAdapter.notifyDataSetChanged();
    }

    /**
     * Binds all views, wires the listeners, and starts the ad and first-page requests, which
     * answer later through their callbacks. Any exception thrown on the way, including from a
     * missing context or city info, is caught and logged, and null is returned in place of the
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_list, null);
            mSrlRefresh = (CustomSwipeRefreshLayout) view.findViewById(R.id.srl_promote_list_refresh_layout);
            mSclPromote = (CustomScrollView) view.findViewById(R.id.scl_promote_list);
            mImgScrollToTop = (ImageView) view.findViewById(R.id.img_scroll_to_top);
            mLlImageDotContainer = (LinearLayout) view.findViewById(R.id.ll_image_dot_container);
            mRlBannerImage = (RelativeLayout) view.findViewById(R.id.rl_banner_image);
            mVpBanner = (ViewPager) view.findViewById(R.id.vp_advertising);
            mImgNoDataForBanner = (ImageView) view.findViewById(R.id.img_default_banner_full_header);
            mLlSubscribeContainer = (LinearLayout) view.findViewById(R.id.ll_subscribe_container1);// 订阅标签入口
            mTvSelectedGrades = (TextView) view.findViewById(R.id.txt_selected_grades1);
            mTvSelectedSubjects = (TextView) view.findViewById(R.id.txt_selected_subjects1);
            mLlNoDataContainer = (LinearLayout) view.findViewById(R.id.ll_promote_main_list_no_data_container);
            CustomListView lvActivity = (CustomListView) view.findViewById(R.id.lv_promote_main);
            mLlActivityContainer = (LinearLayout) view.findViewById(R.id.ll_activity_container);
            txtOrderNew = (TextView) view.findViewById(R.id.txt_order_new);
            txtSsorderDistance = (TextView) view.findViewById(R.id.txt_order_distance);
            txtSortFee = (TextView) view.findViewById(R.id.txt_promote_fee_type);
            mLlSubscribeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscribeTagActivity_.intent(mContext).start();
                }
            });

            // Hands the adapter whatever setData stored earlier (possibly null) before the list is
            // attached.
            mActivityListAdapter.setData(mActivityData);
            lvActivity.setAdapter(mActivityListAdapter);
            lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Each row is a JSONObject; its _id and fee go to the detail screen as
                        // extras.
                        JSONObject data = (JSONObject) parent.getItemAtPosition(position);
                        ActivityDetailActivity_.intent(mContext)
                                .extra("activityId", ((JSONObject) mActivityListAdapter.getItem(position)).getString("_id"))
                                .extra("fee", JsonUtils.getStringValue(data, "fee")).start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            mLlActivityContainer.setVisibility(View.VISIBLE);
            txtOrderNew.setOnClickListener(new OrderTypeChange());
            txtSsorderDistance.setOnClickListener(new OrderTypeChange());
            txtSortFee.setOnClickListener(new OrderTypeChange());
            mImgScrollToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
            // Replaces any listener the host set earlier, so a sort tap always ends in a refetch
            // of this fragment's list.
            this.setOnSelectParamChangeListener(new ActivityOnSelectParamChangeListener());

            // Coordinates must be read before getActivityNearbyData, which puts them into the
            // request.
            getLocationInfo();// 获取定位信息
            getAdData();// 获取广告图片
            getActivityNearbyData();// 获取最近的活动信息
            initRefreshList();
            updateSubscribeTags(); // 更新订阅标签
            initNoDataHintView(view);// 填充无数据提示界面
        } catch (Exception e) {
            Log.e("", "onCreateView try-catch error:" + e.toString());
            view = null;
        }
        return view;
    }

    /**
     * Ignores both arguments: OrderTypeChange has already stored the new orderType, and
     * getActivityNearbyData reads that field.
     */
    private class ActivityOnSelectParamChangeListener implements OnSelectParamChangeListener {

        @Override
        public void onChange(int orderType, int showType) {
            getActivityNearbyData();
        }
    }

    /**
     * 初始化无数据时显示的提示界面
     */
    private void initNoDataHintView(View layView) {
        // 获取默认加载图片和描述文字资源
        ImageView imgNoData = (ImageView) layView.findViewById(R.id.img_promote_main_list_no_data);
        imgNoData.setImageResource(R.mipmap.default_no_data);
        TextView txtNoDataHint = (TextView) layView.findViewById(R.id.txt_promote_main_list_no_data_hint);
        txtNoDataHint.setText(mContext.getString(R.string.common_no_data_txt));
    }

    /**
     * 显示无数据提示
     */
    private void showNoDataHint() {
        mLlNoDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏无数据提示
     */
    private void hideNoDataHint() {
        mLlNoDataContainer.setVisibility(View.GONE);
    }

    public int getOrderType() {
        return this.orderType;
    }


    public void setCityInfo(JSONObject cityInfo) {
        this.mCityInfo = cityInfo;
    }


    public CustomScrollView getScrollView() {
        return mSclPromote;
    }

    /**
     * Fetches the banner ads for the fixed banner code. Province and city come from SPUtils'
     * cached city info, not from mCityInfo. A network error is ignored and leaves the banner as it
     * was.
     */
    private void getAdData() {
        ReqAdSearch reqAdSearch = new ReqAdSearch();
        reqAdSearch.setBannerCode("citywide_activity");
        reqAdSearch.setProvince(JsonUtils.getStringValue(SPUtils.getCityInfo(), "province"));
        reqAdSearch.setCity(JsonUtils.getStringValue(SPUtils.getCityInfo(), "city"));
        reqAdSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                JSONObject mRequestResult = null;
                try {
                    mRequestResult = new JSONObject(response);
                    // A successful reply without a result key changes nothing; an empty result
                    // shows the default image instead of the pager and dots.
                    if (mRequestResult.getBoolean("success")) {
                        if (JsonUtils.hasValue(mRequestResult, "result")) {
                            adData = mRequestResult.getJSONArray("result");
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
                        // A failed reply only shows a toast, and only when error.message exists.
                        if (mRequestResult.has("error") && mRequestResult.getJSONObject("error").has("message")) {
                            Toast.makeText(getActivity(), mRequestResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });
        reqAdSearch.startRequest();
    }

    /**
     * Builds the looping banner: for n ads greater than 1 there are n+2 pages, where page 0
     * repeats the last ad and page n+1 repeats the first. For n = 3 the pages are [a2, a0, a1, a2,
     * a0], starting at page 1. A single ad gets one page and no dots or timer.
     */
    private void initBanner() {
        // The handler is bound to the thread that runs initBanner. Each timer message either
        // animates to mCurrentBannerImgItem or, on an edge copy, jumps without animation to the
        // matching real page.
        bannerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // For count 5: on page 4 (copy of a0) it jumps to page 1, the real a0, so the
                // picture does not change. On page 0 (copy of a2) it jumps to page 3, the real a2.
                if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && mIsBannerImgAutoPlay)
                    mVpBanner.setCurrentItem(1, false);
                else if (mVpBanner.getCurrentItem() == 0 && mIsBannerImgAutoPlay)
                    mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                else
                    mVpBanner.setCurrentItem(mCurrentBannerImgItem);
                super.handleMessage(msg);
            }
        };

        ViewGroup.LayoutParams layoutParams = mRlBannerImage.getLayoutParams();
        // Keeps the banner at a 5:2 ratio of screen width; for example, 1080 px wide gives 432 px
        // high.
        layoutParams.height = App.sWidthPix * 2 / 5;

        // Page 1 is the first real ad, because page 0 is the copy of the last ad.
        mCurrentBannerImgItem = 1;
        mIsBannerImgAutoPlay = true;


        mLlImageDotContainer.removeAllViews();
        // Dots are rebuilt from scratch each time, so reloading ads does not stack old dots; only
        // the first dot starts selected.
        if (adData.length() > 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 0, 10, 0);
            mBannerDotsView = new ImageView[adData.length()];
            for (int i = 0; i < mBannerDotsView.length; i++) {
                ImageView mImageView = new ImageView(getActivity());
                mImageView.setLayoutParams(lp);
                mImageView.setImageResource(R.drawable.dot_course_category_selector);
                if (i == 0) {
                    mImageView.setSelected(true);
                } else {
                    mImageView.setSelected(false);
                }
                mBannerDotsView[i] = mImageView;
                mLlImageDotContainer.addView(mBannerDotsView[i]);
            }

        }


        adImgList = new ArrayList<ImageView>();
        // Every entry in the n+2 case is a new ImageView, because one view cannot sit on two pages
        // at once.
        if (adData.length() > 1) {
            // 一个view多出2个，用于循环播放
            for (int i = 0; i < adData.length() + 2; i++) {
                // 往list里添加view
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView img = new ImageView(getActivity());
                img.setLayoutParams(params);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setBackgroundResource(R.color.common_white);
                adImgList.add(img);
            }

        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView img = new ImageView(getActivity());
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setBackgroundResource(R.color.common_white);
            adImgList.add(img);
        }
        // The adapter receives adData itself and adds the two edge entries to it, so ad data and
        // views both hold n+2 items.
        BannerAdapter bannerAdapter = new BannerAdapter(adImgList, adData);
        mVpBanner.setAdapter(bannerAdapter);
        // Removes the listener from an earlier initBanner so the dots are not updated twice per
        // page change.
        mVpBanner.clearOnPageChangeListeners();
        mVpBanner.addOnPageChangeListener(new BannerPageChangeListener());
        // Jumping without animation avoids a visible scroll from page 0 to the first real ad.
        mVpBanner.setCurrentItem(mCurrentBannerImgItem, false);

        // 设定Banner循环播放机制
        if (adData.length() > 1 && mIsBannerImgAutoPlay)
            startBannerImageAutoScroll();
    }

    /**
     * 启动Banner定时轮播，只创建一次定时器
     */
    private void startBannerImageAutoScroll() {
        // Later ad reloads find the executor already running and keep it: first tick after 2
        // seconds, then one every 4 seconds.
        if (mBannerImgScheduledExecutorService == null) {
            mBannerImgScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            mBannerImgScheduledExecutorService.scheduleAtFixedRate(new SlideBannerImageTask(), 2, 4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks with the view; nulling the field lets a recreated view start a new
        // executor.
        if (mBannerImgScheduledExecutorService != null) {
            mBannerImgScheduledExecutorService.shutdownNow();
            mBannerImgScheduledExecutorService = null;
        }
        super.onDestroyView();
    }

    // Banner切换图片任务
    private class SlideBannerImageTask implements Runnable {

        @Override
        public void run() {
            // This runs on the executor thread, so it posts to the main thread, which advances the
            // index and posts to bannerHandler. Nothing is posted while a drag or settle has
            // paused auto play.
            bannerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsBannerImgAutoPlay) {
                        // Only the index is advanced here; wrapping back from an edge copy is left
                        // to the handler and the page listener.
                        mCurrentBannerImgItem = (mCurrentBannerImgItem + 1) % (adData.length() + 2);
                        bannerHandler.obtainMessage().sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Maps pager positions to dots and pauses or resumes auto play from the scroll state.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Storing the shown page keeps the next timer tick one page ahead of what the user
            // sees, even after a swipe.
            mCurrentBannerImgItem = position;
            for (int dotIndex = 0; dotIndex < mBannerDotsView.length; dotIndex++) {
                mBannerDotsView[dotIndex].setSelected(false);
            }
            // Edge copies light the dot of the ad they repeat: for n = 3, page 0 lights dot 2,
            // page 4 lights dot 0, and page k lights dot k-1.
            if (position == 0) {
                mBannerDotsView[mBannerDotsView.length - 1].setSelected(true);
            } else if (position == adImgList.size() - 1) {
                mBannerDotsView[0].setSelected(true);
            } else {
                mBannerDotsView[position - 1].setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging and settling both pause auto play, so the timer task posts nothing until
            // the pager is idle again.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // The flag is checked before it is set back to true: after a swipe or settle
                    // that lands on an edge copy, the page is swapped for the real page without
                    // animation, and only then does auto play resume.
                    if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && !mIsBannerImgAutoPlay)
                        mVpBanner.setCurrentItem(1, false);
                    else if (mVpBanner.getCurrentItem() == 0 && !mIsBannerImgAutoPlay)
                        mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);

                    mIsBannerImgAutoPlay = true;
                    break;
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
     * Serves the banner pages: each position pairs the view at that index with the ad JSON at the
     * same index. This keeps views and data aligned only when both lists have the same length.
     */
    private class BannerAdapter extends PagerAdapter {

        private ArrayList<ImageView> imgs = null;// 保存数据的imgs
        JSONArray mBannerInfoData;// 广告信息数据

        /**
         * For more than one ad, adds the last ad at the front and the first original ad at the
         * end, matching the n+2 views. A JSONException leaves the data without the edge copies.
         */
        public BannerAdapter(ArrayList<ImageView> adImageList, JSONArray data) {
            this.imgs = adImageList;
            this.mBannerInfoData = data;
            // 往数组中插入首尾数据，用于循环播放
            if (mBannerInfoData.length() > 1)
                try {
                    JsonUtils.insertToPosition(mBannerInfoData, 0, mBannerInfoData.get(mBannerInfoData.length() - 1));
                    // After the insertion at index 0, index 1 holds the original first ad, so this
                    // appends the copy of the first ad.
                    mBannerInfoData.put(mBannerInfoData.get(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            Log.d(TAG, "BannerAdapter data = " + mBannerInfoData.toString());
        }

        /**
         * Loads the ad image from BASE_URL plus its image path, with the default banner as
         * placeholder. It attaches a click handler and returns the view itself as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d(TAG, "BannerAdapter position = " + position);

            try {
                ImageUtils.showNetworkImageByCustomerCache(
                        imgs.get(position),
                        R.mipmap.default_main_banner,
                        ApiConstant.BASE_URL + mBannerInfoData.getJSONObject(position).getString("image"),
                        ImageView.ScaleType.FIT_XY);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A non-empty url opens the web view. When the url key is present but empty, nothing
            // opens and targetType is not checked.
            adImgList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BannerAdapter clicked position = " + position);
                    try {
                        if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "url")) {
                            if (ValidateUtils.isStrNotEmpty(mBannerInfoData.getJSONObject(position).getString("url"))) {
                                ContestWebViewActivity_.intent(getContext())
                                        .extra("url", mBannerInfoData.getJSONObject(position).getString("url"))
                                        .extra("title", "banner").start();
                            }
                        } else if (JsonUtils.hasValue(mBannerInfoData.getJSONObject(position), "targetType")) {
                            // product and course both open the product screen, but under different
                            // extra keys. Unknown target types do nothing.
                            String targetType = mBannerInfoData.getJSONObject(position).getString("targetType");
                            switch (targetType) {
                                case "product":
                                    ProductDetailActivity_.intent(getActivity()).extra("productId", mBannerInfoData
                                            .getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "course":
                                    ProductDetailActivity_.intent(getActivity()).extra("courseId", mBannerInfoData
                                            .getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "activity":
                                    ActivityDetailActivity_.intent(getActivity()).extra("activityId", mBannerInfoData
                                            .getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "contest":
                                    ContestDetailActivity_.intent(getActivity()).extra("contestId", mBannerInfoData
                                            .getJSONObject(position).getString("targetId")).start();
                                    break;
                                case "school":
                                    SchoolDetailActivity_.intent(getActivity()).extra("schoolId", mBannerInfoData
                                            .getJSONObject(position).getString("targetId")).start();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            ((ViewPager) container).addView(imgs.get(position), 0);
            // Returning the view is what lets isViewFromObject compare by identity.
            return adImgList.get(position);
        }

        /**
         * Removes the same view instantiateItem added at this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imgs.get(position));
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
     * Clears any leftover spinner, sets the refresh colors, and wires pull-down refresh, load-more
     * and the scroll-to-top button.
     */
    private void initRefreshList() {
        if (mSrlRefresh.isRefreshing()) {
            mSrlRefresh.setRefreshing(false);
        }
        mSrlRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(
                android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mSrlRefresh.setOnRefreshListener(new OnPullDownToRefreshListener());
        mSclPromote.setOnLoadMoreListener(new OnPromoteListLoadMoreListener());
        mSclPromote.setOnViewScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onViewScrollChanged(int x, int y, int oldx, int oldy) {
                // 滚动超过Banner底部时显示回到顶部按钮
                if (mSclPromote.getScrollY() > mRlBannerImage.getBottom()) {
                    // The button appears once the scroll passes the banner's bottom edge; with a
                    // 432 px banner, a scroll of 500 shows it and 400 hides it.
                    mImgScrollToTop.setVisibility(View.VISIBLE);
                } else {
                    mImgScrollToTop.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Forwards the scroll view's bottom-reached event to the paged request.
     */
    private class OnPromoteListLoadMoreListener implements CustomScrollView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            activityListLoadMore();

        }
    }

    /**
     * Waits two seconds off the main thread, then refetches the first page; the request callbacks
     * stop the spinner.
     */
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // 下拉刷新触发的事件
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        Thread.sleep(2000);// 模拟两秒倒计时
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // 请求活动数据
                    getActivityNearbyData();
                }
            }.execute();
        }
    }

    /**
     * 获取定位缓存信息
     */
    private void getLocationInfo() {
        // If either coordinate is missing or empty, both are replaced by the app defaults, so a
        // pair is never mixed.
        mLongitude = SPUtils.getLongitude();
        mLatitude = SPUtils.getLatitude();
        if (mLongitude == null || "".equals(mLongitude) || mLatitude == null || "".equals(mLatitude)) {
            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }
    }

    /**
     * 获取周边活动信息
     */
    private void getActivityNearbyData() {
        // Requests the first page (no skip) sorted by the current orderType. For distance order
        // (0), status is also limited to normal and suspended.
        ReqActivityNearby reqActivityNearby = new ReqActivityNearby();
        reqActivityNearby.setLongitude(mLongitude);
        reqActivityNearby.setLatitude(mLatitude);
        if (getOrderType() == 0) {
            reqActivityNearby.setStatus("normal,suspended");
        }
        reqActivityNearby.setSort(getOrderType());
        reqActivityNearby.setSponsorType("_all");
        try {
            // A null mCityInfo throws a NullPointerException here, which the JSONException catch
            // does not handle. A missing code key skips the age grade filter, and since province
            // and city are set before it, they are still sent.
            reqActivityNearby.setProvince(mCityInfo.getString("province"));
            reqActivityNearby.setCity(mCityInfo.getString("city"));
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqActivityNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqActivityNearby.setLimit(String.valueOf(mLimit));
        reqActivityNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // Replaces the list, so a refresh or sort change discards pages added by
                        // load-more.
                        setData(resp.getJSONArray("result"));// 设置推广活动周边列表数据
                        mSclPromote.judgeWhetherNeedLoadingView();
                        // Resets paging to this page's size; a full page of 10 makes the next
                        // load-more ask for skip 10.
                        mActivityListSkip = resp.getJSONArray("result").length();
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both success and error paths stop the spinner and hide the loading dialog, so a
                // failed refresh does not leave them showing.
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
        reqActivityNearby.startRequest();
    }


    /**
     * Same filters as getActivityNearbyData plus skip, so the next page follows the current sort
     * and location.
     */
    private void activityListLoadMore() {
        ReqActivityNearby reqActivityNearby = new ReqActivityNearby();
        reqActivityNearby.setLongitude(mLongitude);
        reqActivityNearby.setLatitude(mLatitude);
        if (getOrderType() == 0) {
            reqActivityNearby.setStatus("normal,suspended");
        }
        reqActivityNearby.setSort(getOrderType());
        reqActivityNearby.setSponsorType("_all");
        try {
            reqActivityNearby.setProvince(mCityInfo.getString("province"));
            reqActivityNearby.setCity(mCityInfo.getString("city"));
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqActivityNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqActivityNearby.setSkip(String.valueOf(mActivityListSkip));
        reqActivityNearby.setLimit(String.valueOf(mLimit));
        reqActivityNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // For example, skip 10 and a reply of 4 rows gives skip 14. Because 4 is
                        // less than the limit of 10, the loading view is hidden and no more pages
                        // are asked for.
                        mActivityListSkip = mActivityListSkip + resp.getJSONArray("result").length();
                        addData(resp.getJSONArray("result"));// 追加推广活动周边列表数据
                        if (resp.getJSONArray("result").length() < mLimit) {
                            mSclPromote.setLoadingViewInvisible();
                        } else {
                            mSclPromote.setLoadingUnlocked();
                        }
                    } else {
                        // Failure unlocks loading so the next scroll to the bottom can retry. This
                        // path does not touch the refresh spinner.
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
        reqActivityNearby.startRequest();
    }

    /**
     * 返回顶部
     */
    public void scrollToTop() {
        // The 200 ms delay lets pending layout finish before the smooth scroll to the top.
        mSclPromote.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSclPromote.smoothScrollTo(0, 0);
            }
        }, 200);
    }

    /**
     * 刷新订阅的标签
     */
    public void refresh() {
        // Applies whatever setSubscribeTagData stored: new label text, a reloaded banner and a new
        // first page.
        updateSubscribeTags();// 更新订阅标签
        getAdData();// 重新获取广告信息
        getActivityNearbyData();// 重新获取精彩活动列表
    }

    /**
     * 刷新订阅标签按钮内的文字
     */
    private void updateSubscribeTags() {
        // Builds the two labels from the subscribed tags, with an all-grades and an all-courses
        // fallback when a tag is null or empty. If a JSONException occurs, a label keeps whatever
        // value its field held before.
        try {
            // 解析年级
            if (mSubscribeAgeGrade == null || ValidateUtils.isEmpty(mSubscribeAgeGrade.toString())
                    || mSubscribeAgeGrade.length() == 0) {
                mAgeGradeName = "全年级";
            } else {
                mAgeGradeName = mSubscribeAgeGrade.getString("text");
            }
            // 解析科目
            if (mSubscribeSubjects == null || ValidateUtils.isEmpty(mSubscribeSubjects.toString())
                    || mSubscribeSubjects.length() == 0) {
                mSubjectsNames = "全部课程";
            } else {
                // Each name is prefixed with a space; [{name: "数学"}, {name: "英语"}] gives " 数学 英语".
                StringBuilder subjectsNamesSb = new StringBuilder();
                for (int i = 0; i < mSubscribeSubjects.length(); i++) {
                    subjectsNamesSb.append(" ");
                    subjectsNamesSb.append(mSubscribeSubjects.getJSONObject(i).getString("name"));
                }
                mSubjectsNames = subjectsNamesSb.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mTvSelectedGrades.setText(mAgeGradeName);
        mTvSelectedSubjects.setText(mSubjectsNames);

    }

    /**
     * 设置订阅标签数据，更新城市、年级、科目、经纬度
     *
     * @param cityInfo
     * @param ageGrade
     * @param subjects
     * @param longitude
     * @param latitude
     */
    public void setSubscribeTagData(JSONObject cityInfo, JSONObject ageGrade, JSONArray subjects, String longitude, String latitude) {
        // Only stores the values; nothing is requested or redrawn until refresh runs. The
        // coordinates are taken as given, with no default fallback.
        this.mCityInfo = cityInfo;
        this.mSubscribeAgeGrade = ageGrade;
        this.mSubscribeSubjects = subjects;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
    }

    /**
     * 单击排序的响应器OrderTypeChange
     */
    private class OrderTypeChange implements View.OnClickListener {

        /**
         * Sets orderType from the tapped button and highlights only that button. The listener then
         * refetches the first page under the new sort.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txt_order_distance) {
                orderType = 0;
                txtOrderNew.setTextColor(getResources().getColor(R.color.common_paragraph_font_color)); // 未选中
                txtSortFee.setTextColor(getResources().getColor(R.color.common_paragraph_font_color)); // 未选中
                txtSsorderDistance.setTextColor(getResources().getColor(R.color.common_theme_color1)); // 选中
            } else if (v.getId() == R.id.txt_order_new) {
                orderType = 1;
                txtOrderNew.setTextColor(getResources().getColor(R.color.common_theme_color1));// 选中
                txtSsorderDistance.setTextColor(getResources().getColor(R.color.common_paragraph_font_color)); // 未选中

                txtSortFee.setTextColor(getResources().getColor(R.color.common_paragraph_font_color)); // 未选中

            } else if (v.getId() == R.id.txt_promote_fee_type) {
                orderType = 2;
                txtOrderNew.setTextColor(getResources().getColor(R.color.common_paragraph_font_color)); // 未选中
                txtSsorderDistance.setTextColor(getResources().getColor(R.color.common_paragraph_font_color));// 未选中

                txtSortFee.setTextColor(getResources().getColor(R.color.common_theme_color1)); // 选中
            }
            if (onSelectParamChangeListener != null) {
                onSelectParamChangeListener.onChange(orderType, 0);
            }
        }
    }
}
