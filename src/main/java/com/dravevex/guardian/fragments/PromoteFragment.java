/*
 * Hosts the promotion home screen: an action bar with a city picker, a QR scan entry and a search
 * entry, plus four list fragments (courses, activities, contests, schools) stacked in one
 * container, with only the selected list visible. init runs after the views are bound. With no
 * network it shows a blank error page whose reload button restores the content and calls init
 * again. Otherwise it loads the saved city, location and subscription settings, creates the lists,
 * requests the recruitment cities and wires the action bar. reload re-reads the settings from
 * SPUtils and refreshes all four lists, which is how a city chosen through onActivityResult takes
 * effect.
 */
package com.dravevex.guardian.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.ChangeCityActivity_;
import com.dravevex.guardian.activities.city.search.MainSearchActivity_;
import com.dravevex.guardian.adapter.city.CitiesLvAdapter;
import com.dravevex.guardian.adapter.city.ProvincesLvAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.fragments.promote.PromoteMainActivityListFragment;
import com.dravevex.guardian.fragments.promote.PromoteMainContestListFragment;
import com.dravevex.guardian.fragments.promote.PromoteMainCourseListFragment;
import com.dravevex.guardian.fragments.promote.PromoteMainSchoolListFragment;
import com.dravevex.guardian.request.ReqProductCities;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.zxing.activity.CaptureActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main_promote)
public class PromoteFragment extends BaseFragment {
    private static final String TAG = PromoteFragment.class.getSimpleName();

    /**
     * Request code checked in onActivityResult to recognise the result of the city picker started
     * from the action bar.
     */
    final private int REQ_CODE_CHANGE_CITY = 1;
    /**
     * Set to the host activity in init and used as the context for toasts, intents and the child
     * list fragments, so it is null until init has run.
     */
    private Context mContext;

    @ViewById(R.id.img_promote_main_scan)
    ImageView mImgPromoteMainScan;
    @ViewById(R.id.ll_city_select)
    LinearLayout mLlCitySelect;
    @ViewById(R.id.txt_city_name)
    TextView mTvCityName;
    @ViewById(R.id.ll_qr_code)
    LinearLayout mLlToQrCodeContainer;
    @ViewById(R.id.ll_promote_ab_search)
    LinearLayout mLlPromoteAbSearch;

    @ViewById(R.id.fl_list_container)
    FrameLayout mFlMainListContainer;
    @ViewById(R.id.txt_course_tab_title)
    TextView mTvCourseTabTitle;
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.txt_match_tab_title)
    TextView mTvMatchTabTitle;
    @ViewById(R.id.txt_activity_tab_title)
    TextView mTvActivityTabTitle;
    @ViewById(R.id.img_search_icon)
    ImageView mIvSearchIcon;
    @ViewById(R.id.txt_school_tab_title)
    TextView mTvSchoolTabTitle;
    @ViewById(R.id.v_action_bar_customer_line)
    View vActionBarCustomerLine;
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;
    @ViewById(R.id.rl_city_container)
    RelativeLayout rlCityContainer;

    /**
     * Filled from the tab_ids string array resource before the views are bound.
     */
    @StringArrayRes
    String[] tab_ids;

    /**
     * Index of the visible tab: 0 courses, 1 activities, 2 contests, 3 schools, matching the cases
     * of selectCategoryTab; the search click sends it as searchType.
     */
    private int mTabIndex = 0;

    /**
     * Subscription settings read by initLocalData and handed unchanged to every list fragment
     * through initFragmentsLocalData.
     */
    private JSONArray mSubscribeSubjects;
    /**
     * Coordinates are kept as strings because they go to the lists in that form; initLocalData
     * replaces both with AppConstant defaults when either is missing.
     */
    private String mLongitude;
    private String mLatitude;
    private int mCityPosition;
    private int mProvincePosition;

    // 城市选择
    CitiesLvAdapter mCityAdapter;
    ProvincesLvAdapter mProvinceAdapter;
    private String mAgeGradeName;
    private int mLastClickedProvincePosition;

    /**
     * The four child lists are created in initList; tab clicks, the search click and
     * refreshFragments all dereference them, so they rely on init having passed its network check
     * at least once.
     */
    PromoteMainCourseListFragment promoteMainCourseListFragment;
    PromoteMainActivityListFragment promoteMainActivityListFragment;
    PromoteMainContestListFragment promoteMainContestListFragment;
    PromoteMainSchoolListFragment promoteMainSchoolListFragment;

    /**
     * Currently selected city as JSON; its name key feeds the action bar label, and it is replaced
     * when the city picker returns and persisted through SPUtils.
     */
    private JSONObject mCityInfo;
    private JSONObject mSubscribeAgeGrade;
    /**
     * Recruitment city list from ReqProductCities, stored only when the response reports success;
     * it stays null until then or if the request fails.
     */
    private JSONArray mRecruitmentCities;
    private String mSubjectsNames;
    private JSONArray mProductSearchList;

    private int mProductSearchSkip = 0;
    private int mLimit = 10;
    private boolean isProductSearchToRefresh;
    JSONArray adData = null;
    private int mActivityListSkip;
    private int mMatchListSkip;
    private int mSchoolListSkip;
    boolean[] isListInitEnd;

    /**
     * Called once the views are bound, and again from the error page's reload button after it
     * restores the content view.
     */
    @AfterViews
    public void init() {
        mContext = getActivity();

        // With no network only the error page is shown; every other setup step waits until its
        // reload button calls init again.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();

            showNetErrorPage();
        } else {
            // Starts the action bar background and its divider fully transparent; mutate gives
            // these views their own drawable state, so other views sharing the same drawable keep
            // their alpha.
            mActionBar.getBackground().mutate().setAlpha(0);
            vActionBarCustomerLine.getBackground().mutate().setAlpha(0);

            // initLocalData must run before initList, because initList pushes mCityInfo, the
            // coordinates and the subscriptions into the new lists; initActionBar's city label
            // also reads mCityInfo.
            initLocalData();
            initList();

            initNetworkData();
            initActionBar();
            initRefreshList();
        }
    }

    private void initRefreshList() {

    }

    /**
     * Queues removal of any fragment already registered under the tag in the caller's transaction,
     * so a second initList after a reload does not leave two fragments under one tag; if the tag
     * is unknown, nothing is queued.
     */
    private void removeFragmentByTag(FragmentManager fm, FragmentTransaction ft, String tag) {
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            ft.remove(old);
        }
    }

    /**
     * Fetches the recruitment city list asynchronously. On a true success flag the result array is
     * kept; otherwise the server's error message is toasted when the response carries one.
     * Malformed JSON and transport errors are only logged.
     */
    private void initNetworkData() {
        ReqProductCities reqProductCities = new ReqProductCities();


        reqProductCities.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mRecruitmentCities = resp.getJSONArray("result");
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });

        reqProductCities.startRequest();
    }

    /**
     * Loads the saved city, or builds a fixed default city record and writes it back through
     * SPUtils so later reads, including reload, find it.
     */
    private void initLocalData() {
        mCityInfo = SPUtils.getCityInfo();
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

        mLongitude = SPUtils.getLongitude();
        mLatitude = SPUtils.getLatitude();
        // Falls back as a pair: a saved longitude with an empty latitude still replaces both with
        // the AppConstant defaults, so the lists never get a mixed position.
        if (mLongitude == null || "".equals(mLongitude)
                || mLatitude == null || "".equals(mLatitude)) {
            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }

        mSubscribeAgeGrade = SPUtils.getSubscribeAgeGrade();
        mSubscribeSubjects = SPUtils.getSubscribeSubjects();
    }

    private void initBanner() {
    }

    /**
     * Pushes the current settings into all four lists before each refresh, so the refreshed
     * queries use the new city and coordinates rather than the ones given at creation.
     */
    private void refreshFragments() {
        initFragmentsLocalData();

        promoteMainCourseListFragment.refresh();
        promoteMainActivityListFragment.refresh();
        promoteMainContestListFragment.refresh();
        promoteMainSchoolListFragment.refresh();
    }

    /**
     * Gives every list the same city, age grade, subjects and coordinates; initList calls this at
     * creation and refreshFragments calls it again after reload re-reads the values.
     */
    private void initFragmentsLocalData() {
        promoteMainCourseListFragment.setSubscribeTagData(mCityInfo, mSubscribeAgeGrade,
                mSubscribeSubjects, mLongitude, mLatitude);
        promoteMainActivityListFragment.setSubscribeTagData(mCityInfo, mSubscribeAgeGrade,
                mSubscribeSubjects, mLongitude, mLatitude);
        promoteMainContestListFragment.setSubscribeTagData(mCityInfo, mSubscribeAgeGrade,
                mSubscribeSubjects, mLongitude, mLatitude);
        promoteMainSchoolListFragment.setSubscribeTagData(mCityInfo, mSubscribeAgeGrade,
                mSubscribeSubjects, mLongitude, mLatitude);
    }

    /**
     * Sets the city label and attaches three action bar handlers: the city picker, started for a
     * result; QR scanning, opened only after camera and storage permissions are granted, with a
     * denial doing nothing; and search.
     */
    private void initActionBar() {
        updateCityName();

        mLlCitySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangeCityActivity_.class);
                startActivityForResult(intent, REQ_CODE_CHANGE_CITY);
            }
        });
        mLlToQrCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Acp.getInstance(getActivity()).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(mContext, CaptureActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
            }
        });

        mLlPromoteAbSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens on the current tab and carries the order types of the course,
                // activity and school lists.
                MainSearchActivity_.intent(mContext)
                        .extra("searchType", mTabIndex)
                        .extra("courseOrderType", promoteMainCourseListFragment.getOrderType())
                        .extra("activityOrderType", promoteMainActivityListFragment.getOrderType())
                        .extra("schoolOrderType", promoteMainSchoolListFragment.getOrderType())
                        .start();
            }
        });
    }

    private void updateCityName() {
        String cityName = JsonUtils.getStringValue(mCityInfo, "name");
        mTvCityName.setText(cityName);
    }

    /**
     * Styles exactly one title as focused for indices 0 to 3 and the other three as unfocused; any
     * other index leaves all four titles unchanged.
     */
    private void selectCategoryTab(int index) {
        switch (index) {
            case 0:
                setCourseTabFocus(true);
                setActivityTabFocus(false);
                setMatchTabFocus(false);
                setSchoolTabFocus(false);
                break;
            case 1:
                setCourseTabFocus(false);
                setActivityTabFocus(true);
                setMatchTabFocus(false);
                setSchoolTabFocus(false);
                break;
            case 2:
                setCourseTabFocus(false);
                setActivityTabFocus(false);
                setMatchTabFocus(true);
                setSchoolTabFocus(false);
                break;
            case 3:
                setCourseTabFocus(false);
                setActivityTabFocus(false);
                setMatchTabFocus(false);
                setSchoolTabFocus(true);
                break;
        }
    }

    /**
     * A focused title uses the focus colour at 18sp and an unfocused one the common font colour at
     * 16sp; the next three setters apply the same pair of styles to their own titles.
     */
    private void setCourseTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.promote_main_ab_category_focused));
            mTvCourseTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        } else {
            mTvCourseTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvCourseTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
    }

    private void setActivityTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.promote_main_ab_category_focused));
            mTvActivityTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        } else {
            mTvActivityTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvActivityTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
    }

    private void setMatchTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvMatchTabTitle.setTextColor(getResources().getColor(R.color.promote_main_ab_category_focused));
            mTvMatchTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        } else {
            mTvMatchTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvMatchTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
    }

    private void setSchoolTabFocus(boolean isFocused) {
        if (isFocused) {
            mTvSchoolTabTitle.setTextColor(getResources().getColor(R.color.promote_main_ab_category_focused));
            mTvSchoolTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        } else {
            mTvSchoolTabTitle.setTextColor(getResources().getColor(R.color.common_font_color1));
            mTvSchoolTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
    }

    /**
     * Creates the four lists with the context and settings. In one transaction it then removes any
     * fragments left under the four tags and adds the new lists to the same container, showing
     * only the course list to match tab 0 selected first.
     */
    private void initList() {
        selectCategoryTab(0);

        promoteMainCourseListFragment = new PromoteMainCourseListFragment();
        promoteMainCourseListFragment.setContext(mContext);

        promoteMainActivityListFragment = new PromoteMainActivityListFragment();
        promoteMainActivityListFragment.setContext(mContext);

        promoteMainContestListFragment = new PromoteMainContestListFragment();
        promoteMainContestListFragment.setContext(mContext);

        promoteMainSchoolListFragment = new PromoteMainSchoolListFragment();
        promoteMainSchoolListFragment.setContext(mContext);

        initFragmentsLocalData();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        removeFragmentByTag(fm, ft, "promote_course_list");
        removeFragmentByTag(fm, ft, "promote_activity_list");
        removeFragmentByTag(fm, ft, "promote_contest_list");
        removeFragmentByTag(fm, ft, "promote_school_list");

        ft.add(R.id.fl_list_container, promoteMainCourseListFragment, "promote_course_list");
        ft.add(R.id.fl_list_container, promoteMainActivityListFragment, "promote_activity_list");
        ft.add(R.id.fl_list_container, promoteMainContestListFragment, "promote_contest_list");
        ft.add(R.id.fl_list_container, promoteMainSchoolListFragment, "promote_school_list");

        ft.show(promoteMainCourseListFragment);
        ft.hide(promoteMainActivityListFragment);
        ft.hide(promoteMainContestListFragment);
        ft.hide(promoteMainSchoolListFragment);
        // commit only schedules the transaction, so the lists' views may not exist yet when init
        // returns.
        ft.commit();
    }

    /**
     * Each tab handler stores its index, restyles the titles, shows its own list and hides the
     * other three, then asks that list's scroll view whether a loading view is needed for the now
     * visible content.
     */
    @Click(R.id.txt_course_tab_title)
    public void onCourseTabClicked() {
        // 切换课程
        mTabIndex = 0;
        selectCategoryTab(mTabIndex);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.show(promoteMainCourseListFragment);
        ft.hide(promoteMainActivityListFragment);
        ft.hide(promoteMainContestListFragment);
        ft.hide(promoteMainSchoolListFragment);
        ft.commit();

        promoteMainCourseListFragment.getScrollView().judgeWhetherNeedLoadingView();
    }

    @Click(R.id.txt_activity_tab_title)
    public void onActivityTabClicked() {
        mTabIndex = 1;
        selectCategoryTab(mTabIndex);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.hide(promoteMainCourseListFragment);
        ft.show(promoteMainActivityListFragment);
        ft.hide(promoteMainContestListFragment);
        ft.hide(promoteMainSchoolListFragment);
        ft.commit();

        promoteMainActivityListFragment.getScrollView().judgeWhetherNeedLoadingView();
    }

    @Click(R.id.txt_match_tab_title)
    public void onMatchTabClicked() {
        mTabIndex = 2;
        selectCategoryTab(mTabIndex);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.hide(promoteMainCourseListFragment);
        ft.hide(promoteMainActivityListFragment);
        ft.show(promoteMainContestListFragment);
        ft.hide(promoteMainSchoolListFragment);
        ft.commit();

        promoteMainContestListFragment.getScrollView().judgeWhetherNeedLoadingView();
    }

    @Click(R.id.txt_school_tab_title)
    public void onSchoolTabClicked() {
        mTabIndex = 3;
        selectCategoryTab(mTabIndex);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.hide(promoteMainCourseListFragment);
        ft.hide(promoteMainActivityListFragment);
        ft.hide(promoteMainContestListFragment);
        ft.show(promoteMainSchoolListFragment);
        ft.commit();

        promoteMainSchoolListFragment.getScrollView().judgeWhetherNeedLoadingView();
    }

    /**
     * Reads the settings back from SPUtils rather than trusting the fields, so a city saved just
     * before the call is picked up; it then updates the label and refreshes every list.
     */
    @Override
    public void reload() {
        initLocalData();
        updateCityName();
        refreshFragments();
    }

    /**
     * Handles only a RESULT_OK return from the city picker. The cityInfo extra is parsed as JSON
     * and shown; if parsing throws, the exception is printed and mCityInfo keeps the previous
     * city, which is then saved again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_CHANGE_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                String cityInfoStr = data.getStringExtra("cityInfo");
                Log.d(TAG, "cityInfoStr = " + cityInfoStr);
                try {
                    mCityInfo = new JSONObject(cityInfoStr);
                    updateCityName();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SPUtils.saveCityInfo(mCityInfo);
                // reload reads the city back from SPUtils, which is why the save has to come
                // before it.
                reload();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * 显示自定义的错误页面
     */
    private void showNetErrorPage() {
        // The blank page is built inside rlCityContainer. Its reload clears that container, puts
        // rlContent back and reruns init, which shows this page again if the network is still
        // unavailable.
        BlankPageView mBlankPageView = new BlankPageView(rlCityContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rlCityContainer.removeAllViews();
                rlCityContainer.addView(rlContent);
                init();
            }
        });
        // Pads the top of the page by 44dp, converted to pixels for the screen density.
        mBlankPageView.getmPageRoot().setPadding(0, CommonUtils.dip2px(App.getCon(), 44), 0, 0);
        mBlankPageView.show();
    }
}
