/*
 * Shows a screen of nearby distributors as a paged list with a rotating ad banner as its header.
 * On start, init loads city info, falling back to fixed values if none is stored, and sets up the
 * image loader. With a network connection it requests the banner ads and the first distributor
 * page; without one it shows an error page whose reload runs init again. Banner data becomes a
 * circular ViewPager with a copy page at each end, advanced by a scheduled executor that posts to
 * a Handler and paused while the user swipes. Distributor pages of 10 are fetched by offset and
 * appended on load-more; tapping a row or a banner opens a detail or web screen.
 */
package com.dravevex.guardian.activities.profile;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAdSearchBanner;
import com.dravevex.guardian.request.ReqNearbyDistributor;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 搜索界面，目前显示的是附近分销商
* */
@EActivity(R.layout.activity_search_coupon)
public class SearchDistributorActivity extends BaseFragmentActivity {
    private static final String TAG = SearchDistributorActivity.class.getSimpleName();

    @ViewById(R.id.rl_search_result_container)
    RelativeLayout mRlSearchResultContainer;
    @ViewById(R.id.rl_content)
    public RelativeLayout mRlContent;
    @ViewById(R.id.list_distributor)
    ListViewWithLoadMore mDistributorList;
    @ViewById(R.id.img_scroll_to_top)
    ImageView mImgScrollToTop;
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    /**
     * Holds the "province" and "city" values that both distributor requests send; it is filled on
     * each init, from SPUtils or from the fallback below.
     */
    private JSONObject mCityInfo;

    /**
     * Banner header added to the list as position 0. It is kept in a field so a repeated init can
     * detach the old header before inflating a new one.
     */
    private View mHeadView;
    /**
     * Rows of the distributor list. The adapter draws from this array and the item click handler
     * reads from it, so both see the same rows, and load-more adds to it.
     */
    private JSONArray mDistributorData;
    private DistributorListAdapter mDistributorListAdapter;
    /**
     * Offset of the most recently requested page. The first load resets it to 0, and each
     * load-more moves it by the page size of 10.
     */
    private int mSkip;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    @AfterViews
    public void init() {
        // Runs after view injection and again from the network-error reload. The header's banner
        // views are looked up before loadBannerData is called, because initBanner uses them when
        // that request completes.
        mCityInfo = SPUtils.getCityInfo();
        // Without stored city info, a fixed city and province are used so both requests still have
        // values to send.
        if (mCityInfo == null) {
            JSONObject defaultCityInfo = new JSONObject();
            try {
                defaultCityInfo.put("city", 2);
                defaultCityInfo.put("province", 11);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCityInfo = defaultCityInfo;
        }

        // Options: a placeholder for loading, empty URI and failure, memory and disk caching,
        // 16-bit RGB_565 bitmaps and a 100 ms fade-in.
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, SearchDistributorActivity.this);
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_jxb_image)
                .showImageForEmptyUri(R.mipmap.default_jxb_image)
                .showImageOnFail(R.mipmap.default_jxb_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        initActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A reload runs init again, so the previous header is removed first to keep the list from
        // showing two banners.
        if (null != mHeadView) {
            mDistributorList.removeHeaderView(mHeadView);
        }
        mHeadView = inflater.inflate(R.layout.common_distributor_list_headview, null);
        mLlImageDotContainer = (LinearLayout) mHeadView.findViewById(R.id.ll_image_dot_container);
        mRlBannerImage = (RelativeLayout) mHeadView.findViewById(R.id.rl_banner_image);
        mVpBanner = (ViewPager) mHeadView.findViewById(R.id.vp_advertising);
        // When offline, nothing is requested and no list listeners are set. The error page's
        // reload button is the only way back into init.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        } else {
            loadBannerData();
            // The header is added before the first page arrives and the adapter is set, so it sits
            // at position 0 ahead of every row.
            mDistributorList.addHeaderView(mHeadView);
            getNearByDistributorData();

            // The list calls this when more rows are wanted, and each call issues one request for
            // the next page of 10.
            mDistributorList.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    loadMoreDistributorData();
                }
            });

            mDistributorList.setOnListScrollListener(new ListViewWithLoadMore.OnListScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Position 1 is the first distributor row, reached once the banner header
                    // scrolls away, so the button appears there and hides again at 0. Any other
                    // position leaves it as it is.
                    if (firstVisibleItem == 1) {
                        mImgScrollToTop.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem == 0) {
                        mImgScrollToTop.setVisibility(View.GONE);
                    }
                }
            });

            mDistributorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A tap on the header itself gives position 0 and index -1, which
                        // getJSONObject rejects with a JSONException that is caught below, so
                        // nothing opens. Rows lacking a name or an _id are ignored.
                        if (JsonUtils.hasValue(mDistributorData.getJSONObject(position - 1 /* 之前加了个headview ,所以position 应该 - 1*/), "name") &&
                                JsonUtils.hasValue(mDistributorData.getJSONObject(position - 1), "_id")) {
                            DistributorDetailActivity_.intent(SearchDistributorActivity.this)
                                    .extra("distributorName", mDistributorData.getJSONObject(position - 1).getString("name"))
                                    .extra("distributorId", mDistributorData.getJSONObject(position - 1).getString("_id"))
                                    .start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initActionBar() {
        // Binds the injected custom bar and sets its title from a string resource.
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.search_coupon_title));
    }

    /**
     * 向上滚动至顶端按钮
     */
    @Click(R.id.img_scroll_to_top)
    public void onScrollTopBtnClick() {
        // Selection 0 is the header, so this returns the list to its very top, 200 ms after the
        // tap.
        mDistributorList.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDistributorList.setSelection(0);
            }
        }, 200L);
    }

    /**
     * Fetches banner ads once per init. No loading dialog is shown, and a network error leaves the
     * header without pages.
     */
    private void loadBannerData() {
        ReqAdSearchBanner request = new ReqAdSearchBanner();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result;
                try {
                    // A body that cannot be parsed is dropped without any change to the page.
                    result = new JSONObject(response);
                } catch (JSONException e) {
                    return;
                }
                try {
                    // A false success flag, or a JSON error while reading the result, also changes
                    // nothing.
                    if (result.getBoolean("success")) {
                        // With at least one ad, the result is stored and the pager is built. A
                        // missing or empty result swaps the result container for the blank page.
                        if (result.has("result") && result.getJSONArray("result").length() > 0) {
                            JSONArray bannerInfo = result.getJSONArray("result");
                            if (bannerInfo.length() > 0) {
                                bannerListData = bannerInfo;
                            }
                            initBanner();
                        } else {
                            showBlankPage();
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });
        request.startRequest();
    }

    /**
     * Also written by onPageSelected, so it follows user swipes as well as timer ticks.
     */
    private int mCurrentBannerImgItem; // 广告图片的默认项为1（因为0项=最后一项）

    /**
     * Gates the timer ticks. It is cleared while the user drags or the pager settles, and set
     * again once the pager is idle.
     */
    private boolean mIsBannerImgAutoPlay;
    private ViewPager mVpBanner;
    /**
     * Pager pages: n + 2 views when there are n > 1 ads, one copy at each end, or a single view
     * otherwise.
     */
    ArrayList<ImageView> adImgList;
    /**
     * Ad entries with a full image URL, link and target fields, built by initBanner. The adapter
     * receives this same array reference and adds the copy entries to it.
     */
    JSONArray adData = null;

    /**
     * Created once by startBannerImageAutoScroll and shut down in onDestroy.
     */
    private ScheduledExecutorService mBannerImgScheduledExecutorService;

    /**
     * One indicator dot per real ad. The array is only created when there is more than one ad.
     */
    private ImageView[] mBannerDotsView;
    /**
     * Raw result array from the banner response, read by initBanner.
     */
    private JSONArray bannerListData;
    private Handler bannerHandler;

    private LinearLayout mLlImageDotContainer;

    private RelativeLayout mRlBannerImage;

    /**
     * Turns bannerListData into pager data, sizes the header, then builds the dots and pages and
     * starts the timer. Example with three ads A, B, C: dots 0 to 2, five pages showing C, A, B,
     * C, A, and a start on page 1 (A).
     */
    private void initBanner() {
        adData = new JSONArray();
        try {
            if (bannerListData != null && bannerListData.length() > 0) {
                for (int i = 0; i < bannerListData.length(); i++) {
                    JSONObject ad = new JSONObject();
                    JSONObject bannerOb = JsonUtils.getObjectValue(bannerListData, i);
                    // Image paths in the response are relative, so BASE_URL is prefixed here.
                    ad.put("img", ApiConstant.BASE_URL + JsonUtils.getStringValue(bannerOb, "image"));
                    ad.put("url", JsonUtils.getStringValue(bannerOb, "url"));
                    ad.put("targetType", JsonUtils.getStringValue(bannerOb, "targetType"));
                    ad.put("targetId", JsonUtils.getStringValue(bannerOb, "targetId"));
                    adData.put(ad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bannerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the thread that created the handler in initBanner, so the pager is only
                // touched there and never on the executor thread. While auto-playing, reaching a
                // copy page jumps without animation to the real page it copies: the last position
                // goes to 1, and position 0 goes to count - 2. Otherwise it advances the index and
                // scrolls smoothly to it. Ticks during a swipe do nothing.
                if (!mIsBannerImgAutoPlay) {
                    super.handleMessage(msg);
                    return;
                }
                if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && mIsBannerImgAutoPlay) {
                    mVpBanner.setCurrentItem(1, false);
                } else if (mVpBanner.getCurrentItem() == 0 && mIsBannerImgAutoPlay) {
                    mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                } else {
                    // Traced with five pages: from page 3 a tick moves smoothly to 4, the copy of
                    // A. The next tick sees the last position and jumps to 1 without animation, so
                    // the picture stays the same, and the tick after that moves to 2.
                    mCurrentBannerImgItem = (mCurrentBannerImgItem + 1) % (adData.length() + 2);
                    mVpBanner.setCurrentItem(mCurrentBannerImgItem);
                }
                super.handleMessage(msg);
            }

        };

        ViewGroup.LayoutParams lp = mRlBannerImage.getLayoutParams();
        // Example: a 1080-pixel-wide screen gives a 432-pixel banner.
        lp.height = (App.sWidthPix * 2) / 5; //高度根据宽度的2/5来设置
        // Page 1 is the first real ad, since page 0 holds the copy of the last one.
        mCurrentBannerImgItem = 1;
        mIsBannerImgAutoPlay = true;

        // With a single ad no dots are built.
        if (adData.length() > 1) {
            LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves 10 pixels on each side of every dot.
            mParams1.setMargins(10, 0, 10, 0);

            // 初始化图像滚动点
            mLlImageDotContainer.removeAllViews();
            mBannerDotsView = new ImageView[adData.length()];
            for (int i = 0; i < mBannerDotsView.length; i++) {
                ImageView mDv = new ImageView(this);
                mDv.setLayoutParams(mParams1);
                mDv.setImageResource(R.drawable.dot_course_category_selector);
                // The first dot matches the starting page 1.
                if (i == 0) {
                    mDv.setSelected(true);
                } else {
                    mDv.setSelected(false);
                }
                mBannerDotsView[i] = mDv;
                mLlImageDotContainer.addView(mDv);
            }
        }

        // 初始化图像列表
        adImgList = new ArrayList<ImageView>();
        // n ads need n + 2 pages so the ends can wrap. With one ad a single page is built and
        // there is nothing to wrap.
        if (adData.length() > 1) {
            for (int i = 0; i < adData.length() + 2; i++) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                ImageView adImg = new ImageView(this);
                adImg.setLayoutParams(params);
                adImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                adImg.setBackgroundResource(R.color.common_white);
                adImgList.add(adImg);
            }
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            ImageView adImg = new ImageView(this);
            adImg.setLayoutParams(params);
            adImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adImg.setBackgroundResource(R.color.common_white);
            adImgList.add(adImg);
        }

        BannerAdapter bannerAdapter = new BannerAdapter(adImgList, adData);
        mVpBanner.setAdapter(bannerAdapter);
        // Keeps the dots and mCurrentBannerImgItem in step with the visible page, and pauses the
        // timer during swipes.
        mVpBanner.addOnPageChangeListener(new BannerPageChangeListener());
        // Set without animation, so the pager opens directly on the first real ad.
        mVpBanner.setCurrentItem(mCurrentBannerImgItem, false);
        if ((adData != null) && (adData.length() > 1)) {//只有一张广告时轮播图不滚动
            if (mIsBannerImgAutoPlay) {
                startBannerImageAutoScroll();
            }
        }
    }

    /**
     * Serves one ImageView per page from adImgList and looks up the ad at the same position in
     * mBannerInfoData, so the view list and the data must have the same length.
     */
    private class BannerAdapter extends PagerAdapter {
        private ArrayList<ImageView> imgs = null;

        JSONArray mBannerInfoData;

        public BannerAdapter(ArrayList<ImageView> adImageList, JSONArray data) {
            this.imgs = adImageList;
            this.mBannerInfoData = data;
            // With more than one ad, the last ad is put in front. After that insert, index 1 holds
            // the former first ad, which is appended. Example: A, B, C becomes C, A, B, C, A,
            // which matches the n + 2 pages.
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The count comes from the views, not the data, so with one ad it is 1.
            return imgs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "BannerAdapter position = " + position);

            try {
                // FIT_XY stretches the ad over the whole page, replacing the FIT_CENTER set when
                // the view was built.
                ImageUtils.showNetworkImageByCustomerCache(imgs.get(position),
                        R.mipmap.default_user_banner,
                        mBannerInfoData.getJSONObject(position).getString("img"),
                        ImageView.ScaleType.FIT_XY);
                imgs.get(position).setScaleType(ImageView.ScaleType.FIT_XY);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A non-empty url takes priority and opens a web page. Otherwise a non-empty targetId
            // opens the school, activity or distributor detail by targetType, and any other type
            // does nothing. Copy pages behave like the ad they copy.
            adImgList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BannerAdapter clicked position = " + position);
                    try {
                        Log.d(TAG, "BannerAdapter clicked url = " + mBannerInfoData.getJSONObject(position).getString("url"));

                        String url = mBannerInfoData.getJSONObject(position).getString("url");
                        String targetType = mBannerInfoData.getJSONObject(position).getString("targetType");
                        String targetId = mBannerInfoData.getJSONObject(position).getString("targetId");
                        if (null == url || "".equals(url)) {
                            if (ValidateUtils.isStrNotEmpty(targetId)) {
                                if ("school".equals(targetType)) {
                                    SchoolDetailActivity_.intent(SearchDistributorActivity.this)
                                            .extra("schoolId", targetId)
                                            .start();
                                } else if ("activity".equals(targetType)) {
                                    ActivityDetailActivity_.intent(SearchDistributorActivity.this)
                                            .extra("activityId", targetId)
                                            .start();
                                } else if ("distributor".equals(targetType)) {
                                    DistributorDetailActivity_.intent(SearchDistributorActivity.this)
                                            .extra("distributorId", targetId)
                                            .start();
                                }
                            }
                        } else {
                            if (ValidateUtils.isStrNotEmpty(mBannerInfoData.getJSONObject(position).getString("url"))) {
                                WebViewActivity_.intent(SearchDistributorActivity.this)
                                        .extra("url", mBannerInfoData.getJSONObject(position).getString("url"))
                                        .extra("title", "banner")
                                        .start();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            ((ViewPager) container).addView(imgs.get(position), 0);
            // Returning the view itself is what lets isViewFromObject compare by identity.
            return adImgList.get(position);
        }

        /**
         * Removes the same view that instantiateItem added. The ImageView objects stay in
         * adImgList and are reused when the page is built again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(imgs.get(position));
        }
    }

    /**
     * Maps pager positions to dot indexes and handles the wrap after a swipe made by the user.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Kept in step so the next timer tick advances from the page now showing.
            mCurrentBannerImgItem = position;
            for (int i = 0; i < mBannerDotsView.length; i++) {
                // 先取消所有小圆点的选中状态
                mBannerDotsView[i].setSelected(false);
            }

            // Copy pages light the dot of the ad they copy: page 0 lights the last dot, the last
            // page lights dot 0, and any other page p lights dot p - 1. Example with five pages:
            // page 3 lights dot 2.
            if (position == 0) {
                mBannerDotsView[mBannerDotsView.length - 1].setSelected(true);
            } else if (position == (adImgList.size() - 1)) {
                mBannerDotsView[0].setSelected(true);
            } else {
                mBannerDotsView[position - 1].setSelected(true);
            }
            Log.d(TAG, "onPageSelected mCurrentAdItem after = " + mCurrentBannerImgItem);
        }

        /**
         *
         * state为1的时候表示开始滑动，为2的时候表示开始滑动到下一个界面，
         * state为0的时候表示已经完全进入下一个界面，这一点可以通过在ViewPagerlinstener的onPageScrollStateChanged()加上log了解一下。
         **/
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 1:
                    mIsBannerImgAutoPlay = false;
                    break;
                case 2:
                    mIsBannerImgAutoPlay = false;
                    break;
                case 0:
                    // When a swipe ends on a copy page, the pager jumps without animation to the
                    // real page it copies, as the handler does for timer ticks.
                    if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(1, false);
                    } else if (mVpBanner.getCurrentItem() == 0 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                    }
                    // Autoplay resumes only when the pager is idle, so a tick never acts during an
                    // active swipe.
                    mIsBannerImgAutoPlay = true;

                    break;
            }
        }
    }

    /**
     * Timer task for the banner. It runs on the executor thread, so it only posts an empty
     * message. The handler advances the index and performs the page change.
     */
    private class SlideBannerImageTask implements Runnable {

        public void run() {
            bannerHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    protected void onDestroy() {
        if (mBannerImgScheduledExecutorService != null) {
            // The executor is stopped first so that no new message can be posted after the queue
            // is cleared below.
            mBannerImgScheduledExecutorService.shutdownNow();
            mBannerImgScheduledExecutorService = null;
        }
        if (bannerHandler != null) {
            // A null token removes every pending message and callback for this handler, so no
            // queued tick reaches the pager after destroy.
            bannerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void startBannerImageAutoScroll() {
        // The null check keeps a single timer even when initBanner runs again after a reload.
        if (mBannerImgScheduledExecutorService == null) {
            mBannerImgScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // 2秒后脚本开始被执行，之后每隔4秒执行一次
            mBannerImgScheduledExecutorService.scheduleAtFixedRate(new SlideBannerImageTask(), 2, 4, TimeUnit.SECONDS);
        }
    }

    /**
     * 获取附近分销商
     */
    private void getNearByDistributorData() {
        // Starts a fresh first page: the offset is set to 0, so load-more continues from 10.
        mSkip = 0;
        ReqNearbyDistributor reqNearbyDistributor = new ReqNearbyDistributor();
        try {
            reqNearbyDistributor.setProvince(mCityInfo.getString("province"));
            reqNearbyDistributor.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqNearbyDistributor.setIsPublic("true");
        // This page size of 10 must match the step that loadMoreDistributorData adds to mSkip.
        reqNearbyDistributor.setLimit("10");
        reqNearbyDistributor.setSkip(String.valueOf(mSkip));

        String latitude = SPUtils.getLatitude();
        String longitude = SPUtils.getLongitude();
        // If either stored coordinate is empty, both fall back to the default location together.
        if (ValidateUtils.isEmpty(longitude) || ValidateUtils.isEmpty(latitude)) {
            latitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
            longitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
        }
        reqNearbyDistributor.setLatitude(latitude);
        reqNearbyDistributor.setLongitude(longitude);
        reqNearbyDistributor.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Only the first page shows the loading dialog; load-more shows none.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject distributorInfoResult = new JSONObject(response);
                    Log.d(TAG, "distributorInfoResult ======= " + distributorInfoResult);
                    if (distributorInfoResult.getBoolean("success")) {
                        if (JsonUtils.hasValue(distributorInfoResult, "result")) {
                            if (distributorInfoResult.getJSONArray("result").length() != 0) {
                                Log.d(TAG, "length ===== " + distributorInfoResult.getJSONArray("result").length());
                                // The first page replaces the row data, and a new adapter is
                                // created around it.
                                mDistributorData = distributorInfoResult.getJSONArray("result");

                                mDistributorListAdapter = new DistributorListAdapter(mDistributorData);
                                mDistributorList.setAdapter(mDistributorListAdapter);

                            } else {
                                // No rows, a missing result, a false success flag or a parse error
                                // each replace the whole result container with the no-data view.
                                showNoDataView();
                            }
                        } else {
                            showNoDataView();
                        }

                    } else {
                        showNoDataView();
                        if (JsonUtils.hasErrorMsg(distributorInfoResult)) {
                            Toast.makeText(SearchDistributorActivity.this, JsonUtils.getErrorMsg(distributorInfoResult), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // The dialog is hidden on every completion path; the call after the catch runs
                    // in all cases.
                    hideLoadingDialog();
                    showNoDataView();
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                showNoDataView();
            }
        });
        reqNearbyDistributor.startRequest();
    }

    /**
     * 加载更多 分销商
     */
    private void loadMoreDistributorData() {
        // Requests the page after the current offset and appends it, using the same filters as the
        // first page.
        ReqNearbyDistributor reqNearbyDistributor = new ReqNearbyDistributor();
        try {
            reqNearbyDistributor.setProvince(mCityInfo.getString("province"));
            reqNearbyDistributor.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqNearbyDistributor.setIsPublic("true");
        reqNearbyDistributor.setLimit("10");
        // The offset moves before sending: after the first page it sends 10, then 20, and so on.
        reqNearbyDistributor.setSkip(String.valueOf(mSkip += 10));
        // Coordinates fall back to the defaults together, as in the first request.
        if (TextUtils.isEmpty(SPUtils.getLatitude()) || TextUtils.isEmpty(SPUtils.getLongitude())) {
            reqNearbyDistributor.setLatitude(String.valueOf(AppConstant.DEFAULT_LATITUDE));
            reqNearbyDistributor.setLongitude(String.valueOf(AppConstant.DEFAULT_LONGITUDE));
        } else {
            reqNearbyDistributor.setLatitude(SPUtils.getLatitude());
            reqNearbyDistributor.setLongitude(SPUtils.getLongitude());
        }
        reqNearbyDistributor.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject distributorInfoResult = new JSONObject(response);
                    Log.d(TAG, "distributorInfoResult ======= " + distributorInfoResult);
                    if (distributorInfoResult.getBoolean("success")) {
                        if (JsonUtils.hasValue(distributorInfoResult, "result")) {
                            if (distributorInfoResult.getJSONArray("result").length() != 0) {
                                // New rows are merged into mDistributorData through JsonUtils, and
                                // the array is handed back to the adapter before the list redraws.
                                JsonUtils.contactJSONArray(mDistributorData, distributorInfoResult.getJSONArray("result"));
                                mDistributorListAdapter.setData(mDistributorData);
                                mDistributorListAdapter.notifyDataSetChanged();
                                // Passes false after rows arrived, and true when the page came
                                // back empty or without a result.
                                mDistributorList.setLoadingEnd(false);
                            } else {
                                mDistributorList.setLoadingEnd(true);
                            }
                        } else {
                            mDistributorList.setLoadingEnd(true);
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(distributorInfoResult)) {
                            Toast.makeText(SearchDistributorActivity.this, JsonUtils.getErrorMsg(distributorInfoResult), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Undoes the step so the next load-more asks for the same offset. Example: a
                // failure at 20 resets mSkip to 10, and the retry sends 20 again.
                mSkip -= 10;
                mDistributorList.setLoadingEnd(false);
            }
        });
        reqNearbyDistributor.startRequest();
    }

    /**
     * Row views cached as the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class DistributorListItemHolder {
        TextView txtDistributorName; //分销商名称
        TextView txtDistributorDistance; //分销商和个人距离
        ImageView imgDistributorLogo; //分销商logo
    }

    private class DistributorListAdapter extends BaseAdapter {
        private JSONArray data;

        public DistributorListAdapter(JSONArray data) {
            // Holds the same array the activity keeps in mDistributorData.
            this.data = data;
        }

        public void setData(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the data array; the item click handler uses
            // mDistributorData, not this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each field is filled only when its key is present. The distance is an integer from
            // address.distance, formatted by CommonUtils.
            DistributorListItemHolder distributorListItemHolder;
            if (null == convertView) {
                distributorListItemHolder = new DistributorListItemHolder();

                convertView = mInflater.inflate(R.layout.common_distributor_list_item, null);
                distributorListItemHolder.txtDistributorName = (TextView) convertView.findViewById(R.id.txt_distributor_name);
                distributorListItemHolder.txtDistributorDistance = (TextView) convertView.findViewById(R.id.txt_distributor_distance);
                distributorListItemHolder.imgDistributorLogo = (ImageView) convertView.findViewById(R.id.img_distributor_logo);
                convertView.setTag(distributorListItemHolder);
            } else {
                distributorListItemHolder = (DistributorListItemHolder) convertView.getTag();
            }

            try {
                if (JsonUtils.hasValue(data.getJSONObject(position), "name")) {
                    distributorListItemHolder.txtDistributorName.setText(data.getJSONObject(position).getString("name"));
                }

                if (JsonUtils.hasValue(data.getJSONObject(position), "address")) {
                    if (JsonUtils.hasValue(data.getJSONObject(position).getJSONObject("address"), "distance")) {
                        distributorListItemHolder.txtDistributorDistance.setText(CommonUtils
                                .formatDistance(data.getJSONObject(position).getJSONObject("address").getInt("distance")));
                    }
                }

                if (JsonUtils.hasValue(data.getJSONObject(position), "banner")) {
                    ViewGroup.LayoutParams lp = distributorListItemHolder.imgDistributorLogo.getLayoutParams();
                    // The logo height is one third of the screen width: 360 pixels on a 1080-pixel
                    // screen.
                    lp.height = App.sWidthPix * 1 / 3;
                    // 分销商logo
                    ImageUtils.showNetWorkImageByImageLoader(distributorListItemHolder.imgDistributorLogo, R.mipmap.default_image, ApiConstant.BASE_URL + data.getJSONObject(position).getString("banner"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * 没有广告数据时的空白页面
     */
    private void showBlankPage() {
        // Blank page for an empty banner result, placed in the result container.
        BlankPageView mBlankPageView = new BlankPageView(mRlSearchResultContainer,
                false, BlankPageView.BlankPageType.BlankPageTypeSearchDistributorResult);
        mBlankPageView.show();
    }

    /**
     * 显示网络错误
     */
    private void showNetErrorPage() {
        // Error page with a reload button. Reload puts mRlContent back as the only child of the
        // container and runs init from the start.
        BlankPageView mBlankPageView = new BlankPageView(mRlSearchResultContainer,
                true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                mRlSearchResultContainer.removeAllViews();
                mRlSearchResultContainer.addView(mRlContent);
                init();
            }
        });
        mBlankPageView.show();
    }

    public void showNoDataView() {
        // Replaces everything in the result container, the list included, with the no-data layout;
        // nothing in this method brings the list back.
        View notDataView = LayoutInflater.from(SearchDistributorActivity.this).inflate(R.layout.common_search_distributor_no_data_view, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRlSearchResultContainer.removeAllViews();
        mRlSearchResultContainer.addView(notDataView, lp);
    }
}
