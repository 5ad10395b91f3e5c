/*
 * Builds a city home screen from three network requests: a looping advertisement banner, paged
 * subject grids, a recommended-school grid and a recommended-course list that loads more pages as
 * the user scrolls. init() loads the saved city, or saves a default one, and the saved
 * coordinates, then wires the action bar, after which initContent() fires the subject,
 * advertisement and course requests whose callbacks build each section. The content container
 * stays invisible until the subject response arrives. Pull-to-refresh reruns initContent() after a
 * delay, and reaching the bottom asks for the next course page using the previous page's distance
 * and id. A city change or reload() refetches ads and courses, banner auto-play runs on a
 * scheduled executor that posts its steps to bannerHandler, and onDestroyView() stops both.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.ChangeCityActivity_;
import com.dravevex.guardian.activities.city.SearchActivity_;
import com.dravevex.guardian.activities.city.SubjectSchoolDetailActivity_;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.adapter.city.CityRecommendCourseLvAdapter;
import com.dravevex.guardian.adapter.city.CityRecommendSchoolGvAdapter;
import com.dravevex.guardian.adapter.city.CitySubjectsGvAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.city.RecommendCourseInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqGetCityAdvertisementList;
import com.dravevex.guardian.request.ReqGetSubjectList;
import com.dravevex.guardian.request.ReqRecommendCourseList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EFragment(R.layout.fragment_main_city)
public class CityFragment extends BaseFragment {

    private static final String TAG = CityFragment.class.getSimpleName();

    // Action Bar
    @ViewById
    TextView edtTxt_city_to_search;
    @ViewById
    LinearLayout ll_city_location;
    @ViewById(R.id.txt_ab_city_name)
    TextView mTvCityName;

    // Container
    @ViewById
    SwipeRefreshLayout srl_city_list_refresh_layout;
    @ViewById
    CustomScrollView sclVi_city_list;
    @ViewById
    RelativeLayout rl_city_container;
    @ViewById
    LinearLayout ll_content;

    // Banner
    @ViewById(R.id.rl_banner_image)
    public RelativeLayout mRlBannerImage;
    @ViewById(R.id.vp_advertising)
    ViewPager mVpBanner;
    @ViewById(R.id.ll_image_dot_container)
    LinearLayout mLlImageDotContainer;
    /**
     * Created in init() only when the network is available; it runs the banner page steps queued
     * by SlideBannerImageTask.
     */
    private Handler bannerHandler;
    /**
     * One dot per real banner picture, created only when there is more than one picture.
     */
    private ImageView[] mBannerDotsView;
    /**
     * Cleared while the user drags or the pager settles, and set again when scrolling goes idle,
     * so auto-play steps do nothing while a touch gesture is in progress.
     */
    private boolean mIsBannerImgAutoPlay;
    /**
     * Index of the current page in the padded banner pager, whose first and last pages are copies
     * of the last and first pictures; it starts at 1, the first real picture.
     */
    private int mCurrentBannerImgItem;
    /**
     * Created once by startBannerImageAutoScroll(); onDestroyView() shuts it down and sets it to
     * null.
     */
    private ScheduledExecutorService mBannerImgScheduledExecutorService;
    /**
     * Pages of the banner pager. BannerAdapter holds this same list, so its size is the page
     * count: the picture count plus two when there are several pictures, otherwise one.
     */
    ArrayList<ImageView> adImgList;
    /**
     * Items of the "banner" advertisement entry. BannerAdapter pads this same array in place, so
     * after initBanner() it holds more entries than there are pictures.
     */
    JSONArray middlePicture = null;

    // Location & City
    private JSONObject mCityInfo;
    private String mLongitude;
    private String mLatitude;
    /**
     * Request code that startActivityForResult() uses for the city picker; onActivityResult()
     * handles results carrying this code.
     */
    private static final int REQ_CODE_CHANGE_CITY = 2;

    // Subjects
    @ViewById
    public ViewPager vp_city_subjects;
    @ViewById
    public LinearLayout ll_city_subjects_imagedot_container;
    /**
     * Subject records from the last successful subject response; initSubjects() splits them into
     * pages of eight.
     */
    private JSONArray mSubjects;
    private int mSubjectsPageNo;
    /**
     * Page-indicator dots for the subject pager, created only when the subjects fill more than one
     * page.
     */
    private ImageView[] mDotsView;

    // Recommend
    @ViewById
    public CustomGridView gv_city_school_recommended;
    private CityRecommendSchoolGvAdapter mCityRecommendSchoolGvAdapter;
    @ViewById
    public CustomListView lVi_city_course_recommended;
    private CityRecommendCourseLvAdapter mCityRecommendCourseLvAdapter;
    /**
     * Last course page parsed, either fresh or load-more; its max distance and fromId become the
     * next load-more request's minDistance and fromId.
     */
    private RecommendCourseInfoBean mRecommendCourseInfoBean;
    /**
     * All courses shown so far. A fresh load replaces the array, while load-more appends to it,
     * and the list's click handler indexes into it.
     */
    private RecommendCourseInfoBean.Course[] mRecommendCourses;

    /**
     * True when the next course response is the first one after init(), a city change or reload();
     * that response always stops the refresh spinner and checks whether the load-more footer is
     * needed.
     */
    private boolean isFirstIn = false;
    JSONArray recommendCourseInfoArray;
    /**
     * Items of the "grid" advertisement entry, shown as recommended schools.
     */
    JSONArray  schoolInfoArray = null;
    private Activity mActivity;

    @AfterViews
    public void init() {
        // Marks the coming first course response so it ends the spinner whatever the refresh state
        // is.
        isFirstIn = true;

        mCityInfo = SPUtils.getCityInfo();
        // Without a saved city, a default city record is built, saved and used, so later
        // getString("province"/"city"/"name") calls have data.
        if (mCityInfo == null) {
            JSONObject defaultCityInfo = new JSONObject();
            try {
                defaultCityInfo.put("city", 2);
                defaultCityInfo.put("name", "无锡");
                defaultCityInfo.put("province", 11);
                defaultCityInfo.put("schools", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SPUtils.saveCityInfo(defaultCityInfo);
            mCityInfo = defaultCityInfo;
        }
        /**
         * 没有保存的经纬度时使用默认经纬度
         */
        mLongitude = SPUtils.getLongitude();
        mLatitude = SPUtils.getLatitude();
        // Empty strings count as missing, as well as null, so both coordinates fall back together
        // to the app defaults.
        if (mLongitude == null || "".equals(mLongitude) || mLatitude == null || "".equals(mLatitude)) {

            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);

        }

        mActivity = getActivity();
        initActionBar();
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            // Kept invisible until the subject response arrives; getSubjectListData() makes it
            // visible again on success or a parse failure.
            rl_city_container.setVisibility(View.INVISIBLE);
            initContent();
            // Steps the banner on the UI thread. The pager's end pages are copies, so when
            // auto-play reaches the last page (a copy of the first picture) the next step jumps to
            // page 1 without animation, and from page 0 to count - 2. Otherwise it scrolls to
            // mCurrentBannerImgItem. Example with 3 pictures (pages 0 to 4): on page 4 the next
            // step calls setCurrentItem(1, false).
            bannerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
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
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Stops the auto-play thread so no further steps get posted once the views are gone.
        if (mBannerImgScheduledExecutorService != null) {
            mBannerImgScheduledExecutorService.shutdownNow();
            mBannerImgScheduledExecutorService = null;
        }
        if (bannerHandler != null) {
            // Removes both queued step runnables and pending messages, so none of them touches the
            // destroyed pager.
            bannerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Starts all three section requests. The course request needs province and city from
     * mCityInfo, so a missing key stops the spinner here instead of in the course callback.
     */
    private void initContent() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            getSubjectListData();
            getAdListData();
            if (mCityInfo != null) {
                try {
                    getRecommendCourseListData(mCityInfo.getString("province"), mCityInfo.getString("city"), mLongitude, mLatitude, null, null, null, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    srl_city_list_refresh_layout.setRefreshing(false);
                }
            }
            initRefreshList();
        }

    }

    private void initActionBar() {
        ll_city_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen city comes back through onActivityResult() under
                // REQ_CODE_CHANGE_CITY.
                startActivityForResult(new Intent(getContext(), ChangeCityActivity_.class), REQ_CODE_CHANGE_CITY);
            }
        });
        edtTxt_city_to_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The search screen receives the current city's province and city codes as
                    // extras.
                    SearchActivity_
                            .intent(getContext())
                            .extra("province", mCityInfo.getString("province"))
                            .extra("city", mCityInfo.getString("city"))
                            .start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            mTvCityName.setText(mCityInfo.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRefreshList() {
        // Stops a running spinner here only when there is no city info, so no course request was
        // made; otherwise the course result, or the catch in initContent, ends the spinner.
        if (srl_city_list_refresh_layout.isRefreshing() && mCityInfo == null) {
            srl_city_list_refresh_layout.setRefreshing(false);
        }
        srl_city_list_refresh_layout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        srl_city_list_refresh_layout.setOnRefreshListener(new OnPullDownToRefreshListener());

        // CustomScrollView calls this when the list nears the bottom; the course callbacks unlock
        // it or hide its loading view.
        sclVi_city_list.setOnLoadMoreListener(new OnBottomAutoLoadMoreListener());

    }

    /**
     * Splits mSubjects into pages of at most eight for the subject pager and adds one dot per page
     * when there are two or more pages. Example: 19 subjects give pages of 8, 8 and 3, with three
     * dots; exactly 8 subjects give one page that is mSubjects itself, with no dots.
     */
    private void initSubjects() {
        ArrayList<JSONArray> subjectGroups = new ArrayList<>();
        int subjects = mSubjects.length();
        JSONArray categoryGroup = new JSONArray();
        if (subjects > 8) {
            for (int i = 0; i < subjects; i++) {
                // A new group starts at each multiple of eight after the first, and the group
                // being filled is added after the loop.
                if (i % 8 == 0 && i != 0) {
                    subjectGroups.add(categoryGroup);
                    categoryGroup = new JSONArray();
                }
                try {
                    categoryGroup.put(mSubjects.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            subjectGroups.add(categoryGroup);
        } else {
            subjectGroups.add(mSubjects);
        }

        //Init dot view(page indicator)
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        // Cleared first, so a refresh does not leave the previous dots in place.
        ll_city_subjects_imagedot_container.removeAllViews();
        if (subjectGroups.size() > 1) {
            mDotsView = new ImageView[subjectGroups.size()];
            for (int i = 0; i < subjectGroups.size(); i++) {
                ImageView imgIndicator = new ImageView(getContext());
                imgIndicator.setLayoutParams(params);
                imgIndicator.setImageResource(R.drawable.dot_course_category_selector);
                if (i == 0) {
                    imgIndicator.setSelected(true);
                } else {
                    imgIndicator.setSelected(false);
                }
                mDotsView[i] = imgIndicator;
                ll_city_subjects_imagedot_container.addView(imgIndicator);
            }
        }
        //Create ViewPager and setting it
        vp_city_subjects.setAdapter(new CityCourseCategoryVpAdapter(subjectGroups));
        vp_city_subjects.addOnPageChangeListener(new SubjectsVpPageChangeListener());

    }

    private void getSubjectListData() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqGetSubjectList reqGetSubjectList = new ReqGetSubjectList();
            reqGetSubjectList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    // During pull-to-refresh the spinner already shows progress, so the loading
                    // dialog is only shown otherwise.
                    if (!srl_city_list_refresh_layout.isRefreshing()) {
                        showLoadingDialog();
                    }
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqGetSubjectList response = " + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        boolean isSuccessful = result.getBoolean("success");
                        if (isSuccessful) {
                            mSubjects = result.getJSONArray("result");
                            initSubjects();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when success is false or parsing fails, so the screen is revealed
                    // and the dialog closed in all non-error cases.
                    rl_city_container.setVisibility(View.VISIBLE);
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));
                    hideLoadingDialog();
                    // A network failure on the subject request replaces the content with the
                    // reloadable error page.
                    showErrorPage();
                }
            });
            reqGetSubjectList.startRequest();
        }
    }

    /**
     * Set by the advertisement response: true when it has more than one entry, false when it has
     * exactly one.
     */
    private boolean isBannerExist = false;

    /**
     * Lays out the banner from middlePicture, or hides it when there is none. With several
     * pictures it makes one dot per picture and picture-count plus two pager pages, so the ends
     * can wrap around, then starts auto-play. A single picture gets one page and no dots or
     * auto-play.
     */
    private void initBanner() {
        if (!isBannerExist) {
            mRlBannerImage.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams lp = mRlBannerImage.getLayoutParams();
            // The banner is a quarter of the screen width high, e.g. 270 px on a 1080 px-wide
            // screen.
            lp.height =  App.sWidthPix / 4;

            mCurrentBannerImgItem = 1;
            mIsBannerImgAutoPlay = true;
            mLlImageDotContainer.removeAllViews();
            if (middlePicture.length() > 1) {
                LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams1.setMargins(10, 0, 10, 0);
                mBannerDotsView = new ImageView[middlePicture.length()];
                for (int i = 0; i < mBannerDotsView.length; i++) {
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


            // These counts use middlePicture's length before BannerAdapter's constructor pads the
            // array.
            adImgList = new ArrayList<>();
            if (middlePicture.length() > 1) {
                for (int i = 0; i < middlePicture.length() + 2; i++) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ImageView adImg = new ImageView(getActivity());
                    adImg.setLayoutParams(params);
                    adImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    adImg.setBackgroundResource(R.color.common_white);
                    adImgList.add(adImg);
                }
            } else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView adImg = new ImageView(getActivity());
                adImg.setLayoutParams(params);
                adImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                adImg.setBackgroundResource(R.color.common_white);
                adImgList.add(adImg);
            }

            // From here on middlePicture is the padded array, because the adapter works on the
            // same JSONArray.
            BannerAdapter bannerAdapter = new BannerAdapter(adImgList, middlePicture);
            mVpBanner.setAdapter(bannerAdapter);
            mVpBanner.addOnPageChangeListener(new BannerPageChangeListener());
            // Starts without animation on page 1, the first real picture, instead of page 0, the
            // copy of the last one.
            mVpBanner.setCurrentItem(mCurrentBannerImgItem, false);
            if (middlePicture.length() > 1 && mIsBannerImgAutoPlay) {
                startBannerImageAutoScroll();
            }
        }
    }

    private void getAdListData() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqGetCityAdvertisementList reqGetCityAdvertisementList = new ReqGetCityAdvertisementList();
            try {
                reqGetCityAdvertisementList.setProvince(mCityInfo.getString("province"));
                reqGetCityAdvertisementList.setCity(mCityInfo.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reqGetCityAdvertisementList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {

                    Log.d(TAG, "ReqGetCityAdvertisementList response = " + response);

                    try {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            JSONArray advertisementArray = resResult.getJSONArray("result");
                            // More than one entry is read as banner plus grid, each picked by its
                            // "type". A single entry may only fill the school grid and turns the
                            // banner off. An empty list changes neither flags nor arrays.
                            if (advertisementArray.length() > 1) {
                                isBannerExist = true;
                                for (int i = 0; i < advertisementArray.length(); i++) {
                                    if ("banner".equals(advertisementArray.getJSONObject(i).getString("type"))) {
                                        middlePicture = advertisementArray.getJSONObject(i).getJSONArray("items");
                                    } else if ("grid".equals(advertisementArray.getJSONObject(i).getString("type"))) {
                                        schoolInfoArray = advertisementArray.getJSONObject(i).getJSONArray("items");
                                    }
                                }
                            } else if (advertisementArray.length() == 1) {
                                isBannerExist = false;
                                if ("grid".equals(advertisementArray.getJSONObject(0).getString("type"))) {
                                    schoolInfoArray = advertisementArray.getJSONObject(0).getJSONArray("items");
                                }
                            }

                            // Both sections are rebuilt on every successful response, including
                            // after a city change or reload().
                            initBanner();
                            initRecommendSchool();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {

                }
            });
            reqGetCityAdvertisementList.startRequest();
        }
    }

    private void startBannerImageAutoScroll() {
        // Only the first call creates the executor; later calls keep the running schedule. The
        // first step comes after 2 seconds, then one every 4 seconds.
        if (mBannerImgScheduledExecutorService == null) {
            mBannerImgScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            mBannerImgScheduledExecutorService.scheduleAtFixedRate(new SlideBannerImageTask(), 2, 4, TimeUnit.SECONDS);
        }
    }

    private class SlideBannerImageTask implements Runnable {

        @Override
        public void run() {
            // This runs on the scheduler thread and only posts the step to bannerHandler, so the
            // index and flag are read and written on the UI thread.
            bannerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsBannerImgAutoPlay) {
                        // Advances the target page by one, modulo the padded array's length plus
                        // two; bannerHandler then scrolls to it or, on an end copy, jumps to the
                        // matching real page.
                        mCurrentBannerImgItem = (mCurrentBannerImgItem + 1) % (middlePicture.length() + 2);
                        bannerHandler.obtainMessage().sendToTarget();
                    }
                }
            });
        }
    }

    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //Nothing to do...
        }

        /**
         * Moves the highlight to the dot of the real picture shown. The leading copy (page 0) maps
         * to the last dot, the trailing copy to dot 0, and any other page p to dot p - 1. Example
         * with 3 pictures: page 2 selects dot 1 and page 4 selects dot 0.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentBannerImgItem = position;
            for (int i = 0; i < mBannerDotsView.length; i++) {
                mBannerDotsView[i].setSelected(false);
            }
            if (position == 0) {
                mBannerDotsView[mBannerDotsView.length - 1].setSelected(true);
            } else if (position == adImgList.size() - 1) {
                mBannerDotsView[0].setSelected(true);
            } else {
                mBannerDotsView[position - 1].setSelected(true);
            }
            Log.d(TAG, "onPageSelected mCurrentAdItem after = " + mCurrentBannerImgItem);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag or settle pauses auto-play. When scrolling stops on an end copy after a
            // manual scroll, the pager jumps silently to the matching real page, and auto-play
            // then resumes.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mVpBanner.getCurrentItem() == mVpBanner.getAdapter().getCount() - 1 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(1, false);
                    } else if (mVpBanner.getCurrentItem() == 0 && !mIsBannerImgAutoPlay) {
                        mVpBanner.setCurrentItem(mVpBanner.getAdapter().getCount() - 2, false);
                    }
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
     * Shows one banner picture per page from the padded info array, where page i reads entry i for
     * its image and click URL.
     */
    private class BannerAdapter extends PagerAdapter {

        private ArrayList<ImageView> imgs = null;
        JSONArray mBannerInfoData;

        /**
         * Pads the data in place so its length matches the page count. If
         * JsonUtils.insertToPosition puts the last item at index 0, [a, b, c] becomes [c, a, b, c]
         * and then put(get(1)) appends a, giving [c, a, b, c, a] for 5 pages.
         */
        public BannerAdapter(ArrayList<ImageView> adImageList, JSONArray data) {
            imgs = adImageList;
            mBannerInfoData = data;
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
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d(TAG, "BannerAdapter position = " + position);

            String imgUrl = null;
            try {
                imgUrl = mBannerInfoData.getJSONObject(position).getString("img");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The image path in "img" is appended to ApiConstant.BASE_URL, and the app's default
            // banner drawable is shown while it loads.
            ImageUtils.showNetworkImageByCustomerCache(imgs.get(position), R.mipmap.default_user_banner, ApiConstant.BASE_URL + imgUrl, ImageView.ScaleType.FIT_XY);
            adImgList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "BannerAdapter clicked position = " + position);
                    try {
                        Log.d(TAG, "BannerAdapter clicked url = " + mBannerInfoData.getJSONObject(position).getString("url"));
                        // A tap opens the entry's "url" in the in-app web view with the title
                        // "banner".
                        WebViewActivity_.intent(CityFragment.this).extra("url", mBannerInfoData.getJSONObject(position).getString("url")).extra("title", "banner").start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            ((ViewPager) container).addView(imgs.get(position), 0);
            // imgs and adImgList are the same list, so the returned view is the one just added,
            // which isViewFromObject() matches.
            return adImgList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            ((ViewPager) container).removeView(imgs.get(position));
        }

        @Override
        public int getCount() {
            // Page count is the number of prepared image views, not the length of the padded data.
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class SubjectsVpPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(TAG, "onPageScrolled in");
        }

        /**
         * Tracks the page and highlights its dot. The dots exist only when there are two or more
         * pages.
         */
        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected mSubjectsPageNo before = " + mSubjectsPageNo);
            Log.d(TAG, "position = " + position);
            mSubjectsPageNo = position;
            for (int i = 0; i < mDotsView.length; i++) {
                mDotsView[i].setSelected(false);
            }
            mDotsView[position].setSelected(true);
            Log.d(TAG, "onPageSelected mSubjectsPageNo after = " + mSubjectsPageNo);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //Nothing to do...
        }
    }

    /**
     * Each page is a grid built from one group of up to eight subjects made by initSubjects().
     */
    private class CityCourseCategoryVpAdapter extends PagerAdapter {

        ArrayList<JSONArray> subjectGroup;

        public CityCourseCategoryVpAdapter(ArrayList<JSONArray> data) {
            subjectGroup = data;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.common_main_city_course_category_gv_container, null);
            GridView gvCourseCategory = (GridView) view.findViewById(R.id.gv_city_course_category_container);
            // Columns are a quarter of the screen width, e.g. 270 px on a 1080 px screen, and the
            // grid spans the full width.
            int activityGvItemWidthPix = App.sWidthPix / 4;
            int activityGvWidthPix = App.sWidthPix;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activityGvWidthPix, LinearLayout.LayoutParams.MATCH_PARENT);
            gvCourseCategory.setLayoutParams(params);
            gvCourseCategory.setColumnWidth(activityGvItemWidthPix);
            gvCourseCategory.setAdapter(new CitySubjectsGvAdapter(getActivity(), subjectGroup.get(position)));
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return subjectGroup.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Fills the school grid from schoolInfoArray. A tap opens the school detail screen with that
     * item's schoolId.
     */
    private void initRecommendSchool() {

        mCityRecommendSchoolGvAdapter = new CityRecommendSchoolGvAdapter(getContext(), schoolInfoArray);
        gv_city_school_recommended.setAdapter(mCityRecommendSchoolGvAdapter);

        gv_city_school_recommended.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               //跳转到校区详情
                try {
                    // A tap at index equal to the array length is past the last school and has no
                    // record to read, so it is skipped.
                    if(position != schoolInfoArray.length())
                    SubjectSchoolDetailActivity_
                            .intent(CityFragment.this)
                            .extra("schoolId",schoolInfoArray.getJSONObject(position).getString("schoolId"))
                            .start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one page of recommended courses. A fresh load (isLoadMore false) replaces the list
     * and rebuilds its adapter, while load-more appends to it. limit, minDistance and fromId are
     * sent only when not empty, so a fresh load omits all three.
     */
    private void getRecommendCourseListData(String provinceCode, String cityCode, String longitude, String latitude, String limit, String minDistance, String fromId, final boolean isLoadMore) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqRecommendCourseList reqRecommendCourseList = new ReqRecommendCourseList();
            reqRecommendCourseList.setProvince(provinceCode);
            reqRecommendCourseList.setCity(cityCode);
            reqRecommendCourseList.setLongitude(longitude);
            reqRecommendCourseList.setLatitude(latitude);
            if (!ValidateUtils.isEmpty(limit)) {
                reqRecommendCourseList.setLimit(limit);
            }
            if (!ValidateUtils.isEmpty(minDistance)) {
                reqRecommendCourseList.setMinDistance(minDistance);
            }
            if (!ValidateUtils.isEmpty(fromId)) {
                reqRecommendCourseList.setFromId(fromId);
            }
            reqRecommendCourseList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqRecommendCourseList response = " + response);

                    try {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            if (isLoadMore) {
                                mRecommendCourseInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), RecommendCourseInfoBean.class);
                                // An empty or missing page means no more courses, so the footer is
                                // hidden and the scroll view is left locked.
                                if (mRecommendCourseInfoBean == null || mRecommendCourseInfoBean.getCourses() == null || mRecommendCourseInfoBean.getCourses().length == 0) {
                                    sclVi_city_list.setLoadingViewInvisible();
                                    return;
                                }
                                // The combined array goes back into the existing adapter, so
                                // earlier rows stay in place and mRecommendCourses still matches
                                // the list positions.
                                mRecommendCourses = CommonUtils.concatAll(mRecommendCourses, mRecommendCourseInfoBean.getCourses());
                                mCityRecommendCourseLvAdapter.setRecommendCourses(mRecommendCourses);
                                mCityRecommendCourseLvAdapter.notifyDataSetChanged();
                                sclVi_city_list.setLoadingUnlocked();
                            } else {
                                mRecommendCourseInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), RecommendCourseInfoBean.class);
                                mRecommendCourses = mRecommendCourseInfoBean.getCourses();
                                initRecommendCourse();
                            }
                            // The first response after init or a city change always ends the
                            // spinner. Later responses end it only when a pull-to-refresh is
                            // running, and either case then checks whether the load-more footer is
                            // needed.
                            if (isFirstIn) {
                                srl_city_list_refresh_layout.setRefreshing(false);
                                sclVi_city_list.judgeWhetherNeedLoadingView();
                                isFirstIn = false;
                            } else if (srl_city_list_refresh_layout.isRefreshing()) {
                                srl_city_list_refresh_layout.setRefreshing(false);
                                sclVi_city_list.judgeWhetherNeedLoadingView();
                            }
                        } else {
                            // On a failed response a load-more is unlocked so it can be retried.
                            if (isLoadMore) {
                                sclVi_city_list.setLoadingUnlocked();
                            }
                            if (srl_city_list_refresh_layout.isRefreshing()) {
                                srl_city_list_refresh_layout.setRefreshing(false);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (srl_city_list_refresh_layout.isRefreshing()) {
                            srl_city_list_refresh_layout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    // On a network failure load-more is unlocked and any spinner stops, but the
                    // shown content is kept rather than replaced by the error page.
                    if (isLoadMore) {
                        sclVi_city_list.setLoadingUnlocked();
                    }
                    if (srl_city_list_refresh_layout.isRefreshing()) {
                        srl_city_list_refresh_layout.setRefreshing(false);
                    }
                }
            });
            reqRecommendCourseList.startRequest();
        }
    }

    private void initRecommendCourse() {

        // Clicks index into the mRecommendCourses field, which load-more later replaces with a
        // longer array, so rows added later still resolve.
        mRecommendCourses = mRecommendCourseInfoBean.getCourses();
        mCityRecommendCourseLvAdapter = new CityRecommendCourseLvAdapter(getContext(), mRecommendCourses);
        lVi_city_course_recommended.setAdapter(mCityRecommendCourseLvAdapter);
        lVi_city_course_recommended.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到课程所属校区详情
                SubjectSchoolDetailActivity_
                        .intent(CityFragment.this)
                        .extra("schoolId",mRecommendCourses[position].getSchoolId())
                        .start();
            }
        });
    }

    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Waits 2 seconds on a background thread, then reruns initContent() on the UI thread;
            // the course response ends the spinner because it is refreshing.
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
                    initContent();
                }
            }.execute();
        }
    }

    private class OnBottomAutoLoadMoreListener implements CustomScrollView.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            try {
                // Nothing is requested before a first course page exists. Later requests pass the
                // last page's max distance as minDistance, together with its fromId.
                if (mRecommendCourseInfoBean != null) {
                    getRecommendCourseListData(mCityInfo.getString("province"), mCityInfo.getString("city"), mLongitude, mLatitude, null, String.valueOf(mRecommendCourseInfoBean.getMaxDistance()), mRecommendCourseInfoBean.getFromId(), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows the blank error view over the content container. Reload puts ll_content back as the
     * container's only child and runs init() again, which refetches everything.
     */
    private void showErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rl_city_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rl_city_container.removeAllViews();
                rl_city_container.addView(ll_content);
                init();

            }
        });
        mBlankPageView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Only a RESULT_OK return from the city picker is handled; cancelling leaves the current
        // city and content as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CHANGE_CITY:

                    try {
                        // The picker returns the city as a JSON string, with coordinates that fall
                        // back to the defaults when missing or empty.
                        mCityInfo = new JSONObject(data.getStringExtra("cityInfo"));
                        mLongitude = data.getStringExtra("longitude");
                        mLatitude = data.getStringExtra("latitude");
                        if (mLongitude == null || "".equals(mLongitude) || mLatitude == null || "".equals(mLatitude)) {
                            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
                            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
                        }
                        // Saved so init() and reload() pick up the new city next time.
                        SPUtils.saveCityInfo(mCityInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        mTvCityName.setText(mCityInfo.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only ads and courses are refetched here; the subject pages are kept.
                    getAdListData();
                    try {
                        // Set again so the new city's first course response ends the spinner and
                        // checks the footer.
                        isFirstIn = true;
                        getRecommendCourseListData(mCityInfo.getString("province"), mCityInfo.getString("city"), mLongitude, mLatitude, null, null, null, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Re-reads the saved city but keeps the current coordinates, then refetches ads and courses. A
     * missing province or city key skips the course request.
     */
    @Override
    public void reload() {
        try {
            mCityInfo = SPUtils.getCityInfo();

            try {
                mTvCityName.setText(mCityInfo.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            getAdListData();
            isFirstIn = true;
            getRecommendCourseListData(mCityInfo.getString("province"), mCityInfo.getString("city"), mLongitude, mLatitude, null, null, null, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
