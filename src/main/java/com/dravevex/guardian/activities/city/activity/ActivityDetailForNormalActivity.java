/*
 * Shows the detail page of one activity, chosen by the "activityId" intent extra, and offers
 * sign-up, online exam, entry card and progress actions from a bottom bar. init calls
 * initActivity, which starts five requests in parallel: the activity itself, its current stage,
 * its news, its distributors, and a gallery lookup that chains into a photo request. The activity
 * and stage replies fill mActivityData and mActivityCurrentStageData. Only when both have
 * succeeded does initActivityView draw the header, time, address, fee, places, age-grade, sponsor
 * and button sections, while news, distributors and photos draw themselves as each reply lands. A
 * successful login, registration or online exam, and a payment-success broadcast, all call
 * initActivity again, so the page is rebuilt from fresh server data.
 */
package com.dravevex.guardian.activities.city.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.ActivityProgressActivity_;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailDistributorListAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailFeeListAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailNewsListAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailPictureGvAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailSponsorListAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailSurplusPlacesListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqActivity;
import com.dravevex.guardian.request.ReqActivityDistributorSearch;
import com.dravevex.guardian.request.ReqActivityNewsSearch;
import com.dravevex.guardian.request.ReqActivityStageCurrent;
import com.dravevex.guardian.request.ReqGalleryPhotos;
import com.dravevex.guardian.request.ReqGallerySearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.LogUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.lzy.widget.PullZoomView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通活动的活动详情界面
 * <p>
 * 活动的各种信息从 activity 和 activityCurrentStage 两个接口中获取 前者获取activity自身的信息
 * 后者 获取 activity 当前阶段的信息
 * 两个请求都成功后才初始化页面组件
 */
@Deprecated
@EActivity(R.layout.activity_promote_activity_normal)
public class ActivityDetailForNormalActivity extends BaseFragmentActivity {

    /**
     * Log tag taken from the class name, used by the Volley error callbacks and by the debug log
     * in toActivityOnlineExam.
     */
    private static final String TAG = ActivityDetailForNormalActivity.class.getSimpleName();

    /**
     * Outer scroll container; collapsing the description scrolls it back to the top.
     */
    @ViewById(R.id.csv_activity_container)
    CustomScrollView mCsvActivityContainer;

    /**
     * Custom action bar drawn over the cover; the scroll listener in initPullZoomView sets its
     * background alpha and title colour.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    /**
     * Label of the description toggle, switched between "展开" and "收起" by the collapse logic.
     */
    @ViewById(R.id.txt_show)
    TextView mTvShow;

    /**
     * Holds the expand/collapse toggle; hidden when there is no description, shown when the
     * description runs past two lines.
     */
    @ViewById(R.id.rl_show_or_hide_container)
    RelativeLayout mRlShowOrHideContainer;

    @ViewById(R.id.txt_common_ab_title)
    TextView mTvActivityDetailAbTitle;

    @ViewById(R.id.imgView_backButton)
    ImageView mImgBackBtn;

    /**
     * Arrow of the description toggle, rotated 90 for collapsed and 270 for expanded.
     */
    @ViewById(R.id.img_show)
    ImageView mImgShow;

    @ViewById(R.id.img_activity_bg_picture)
    ImageView mImgActivityCover;

    @ViewById(R.id.txt_activity_name)
    TextView mTvActivityName;

    @ViewById(R.id.txt_sponsor_name)
    TextView mTxtSponsorName;

    @ViewById(R.id.txt_activity_introduction)
    TextView mTvActivityIntroduction;

    @ViewById(R.id.txt_activity_time)
    TextView mTvActivityTime;

    @ViewById(R.id.txt_activity_time_title)
    TextView mTvActivityTimeTitle;

    @ViewById(R.id.txt_activity_address)
    TextView mTvActivityAddress;

    @ViewById(R.id.ll_activity_address_container)
    LinearLayout mLlActivityAddressContainer;

    @ViewById(R.id.txt_activity_address_title)
    TextView mTvActivityAddressTitle;

    @ViewById(R.id.ll_activity_time_container)
    LinearLayout mLlActivityTimeContainer;

    /**
     * Bottom bar; updateBottomBtnDisplay shows it and then hides it again when a logged-in user
     * has no action available.
     */
    @ViewById(R.id.rl_bottom_container)
    RelativeLayout mRlBottomContainer;

    /**
     * Shown instead of the logged-in buttons when no user is logged in; its login button goes to
     * toLogin.
     */
    @ViewById(R.id.ll_user_not_login)
    LinearLayout mLlBottomBtnUserNotLoginContainer;

    /**
     * Holds the progress, register, online exam and entry card buttons, each toggled on its own.
     */
    @ViewById(R.id.ll_user_login)
    LinearLayout mLlBottomBtnUserLoginContainer;

    @ViewById(R.id.btn_participant)
    Button mBtnParticipant;

    @ViewById(R.id.btn_register)
    Button mBtnRegister;

    @ViewById(R.id.btn_online_exam)
    Button mBtnOnlineExam;

    @ViewById(R.id.btn_entry_card)
    Button mBtnEntryCard;

    @ViewById(R.id.clv_activity_fee)
    CustomListView mClvActivityFee;

    @ViewById(R.id.ll_activity_detail_fee_container)
    LinearLayout mLlActivityDetailFeeContainer;

    @ViewById(R.id.clv_activity_surplus_places)
    CustomListView mClvActivitySurplusPlaces;

    @ViewById(R.id.ll_activity_detail_surplus_places_container)
    LinearLayout mLlActivityDetailSurplusPlacesContainer;

    @ViewById(R.id.ll_activity_detail_news_container)
    LinearLayout mLlActivityDetailNewsContainer;

    @ViewById(R.id.clv_activity_detail_news)
    CustomListView mClvActivityDetailNews;

    @ViewById(R.id.ll_activity_detail_news_title_container)
    LinearLayout mLlActivityDetailNewsTitleContainer;

    /**
     * Cover box whose height initPullZoomView sets from the screen width; its bottom edge is the
     * scroll distance that maps to full action-bar opacity.
     */
    @ViewById(R.id.rl_cover)
    RelativeLayout mRlCover;

    @ViewById(R.id.pzv_scroll_container)
    PullZoomView mPullZoomView;

    /**
     * Host for the offline blank page; on reload its children are replaced by rlContent again.
     */
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;

    /**
     * Main content view, put back into rlResultContainer when the user reloads from the error
     * page.
     */
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;

    @ViewById(R.id.ll_activity_detail_distributor_container)
    LinearLayout mLlActivityDetailDistributorContainer;

    @ViewById(R.id.clv_distributor_list)
    CustomListView mClvDistributors;

    @ViewById(R.id.ll_activity_detail_distributors_title_container)
    LinearLayout mLlActivityDetailDistributorsTitleContainer;

    @ViewById(R.id.ll_activity_detail_sponsor_container)
    LinearLayout mLlActivityDetailSponsorContainer;

    @ViewById(R.id.clv_sponsor_list)
    CustomListView mClvSponsorList;

    @ViewById(R.id.ll_activity_picture_container)
    LinearLayout mLlActivityPictureContainer;

    @ViewById(R.id.gv_activity_picture_container)
    GridView mGvActivityPicture;

    @ViewById(R.id.img_share_ab_icon)
    ImageView mImgShareIcon;

    @ViewById(R.id.img_favorite_ab_icon)
    ImageView mImgFavoriteIcon;

    @ViewById(R.id.ll_activity_detail_age_grades_container)
    LinearLayout mLlActivityAgeGradesContainer;

    /**
     * Flow layout of age-grade icons, fed by the TagAdapter built in initActivityAgeGrades.
     */
    @ViewById(R.id.tfl_age_grades_icon_container)
    TagFlowLayout mTflAgaGradesList;

    /**
     * Call icon, visible only when initPhoneCall finds at least one number.
     */
    @ViewById(R.id.img_phone_icon)
    ImageView mImgPhoneIcon;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int REQ_CODE_LOGIN = 1;
    private static final int REQ_CODE_ONLINE_EXAM = 2;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int REQ_CODE_ACTIVITY_REGISTER = 3;

    /**
     * 活动的基本数据
     */
    private JSONObject mActivityData;

    /**
     * 活动当前阶段的数据
     */
    private JSONObject mActivityCurrentStageData;

    /**
     * Completion flags for the two requests that gate rendering: slot 0 for the activity request,
     * slot 1 for the current-stage request. Whichever reply arrives second sees the other slot set
     * and calls initActivityView, so the page is drawn once per round whatever the arrival order.
     * If either request fails or returns success false, its slot stays false and the main sections
     * are not drawn in that round.
     */
    boolean[] isLoadingEnded;

    /**
     * Id read from the intent; sent with every request and passed on to each screen this page
     * opens.
     */
    private String mActivityId;

    /**
     * News reply object; initActivityDetailNews reads its "news" array, which the request limits
     * to 3 items.
     */
    private JSONObject mNewsData;

    private TagAdapter mAgeGradesAdapter;

    /**
     * Distributor array from the distributor search, limited to 3; stays null when the reply has
     * no "result".
     */
    private JSONArray mDistributors;

    /**
     * "_id" of the first gallery found for this activity, used to fetch that gallery's photos.
     */
    private String mGalleryId;

    /**
     * 活动的 logo 资讯和经销商页面需要用到
     */
    private String mLogoUrl;

    /**
     * 展开收起 描述用到
     */
    private boolean isDescriptionSpread;

    /**
     * The section adapters are created anew on every render, so a reload replaces each list
     * instead of adding to it.
     */
    private PromoteActivityDetailFeeListAdapter mPromoteActivityDetailFeeListAdapter;

    private PromoteActivityDetailSurplusPlacesListAdapter mPromoteActivityDetailSurplusPlacesListAdapter;

    private PromoteActivityDetailNewsListAdapter mPromoteActivityDetailNewsListAdapter;

    private PromoteActivityDetailDistributorListAdapter mPromoteActivityDetailDistributorListAdapter;

    private PromoteActivityDetailSponsorListAdapter mPromoteActivityDetailSponsorListAdapter;

    private PromoteActivityDetailPictureGvAdapter mPromoteActivityDetailPictureGvAdapter;

    /**
     * 用户是否已登录 标识
     */
    private boolean isLogined;

    /**
     * 报名参赛或是 报名参加考试的按钮显示
     */
    private boolean canRegister;

    /**
     * 是否需要缴费
     */
    private boolean needPay;

    /**
     * Whether the online exam button is shown; copied from the local of the same name at the end
     * of initBottomBtn.
     */
    private boolean needOnlineExam;

    /**
     * Whether the entry card button is shown; set the same way as needOnlineExam.
     */
    private boolean hasEntryCard;

    /**
     * 参与信息ID 我的活动进度跳转需要的
     */
    private String mParticipantId;

    /**
     * "_id" of the user's completed registration, or "" when there is none; used as the query id
     * of the online exam and entry card pages.
     */
    private String registerId;

    /**
     * Numbers offered in the call dialog: the activity's own "tel" string, or else the entries of
     * the sponsor's "tel" array.
     */
    private JSONArray mPhoneNumbers;

    /**
     * Runs once views are bound, and again from the offline page's reload. The action bar and zoom
     * header are set up before any data arrives. Then either the offline page is shown, or the
     * payment receiver is registered and loading begins.
     */
    @AfterViews
    public void init() {
        initActionBar();
        mActivityId = getIntent().getStringExtra("activityId");
        // Starts empty so the call dialog has a list to read before initPhoneCall has run.
        mPhoneNumbers = new JSONArray();
        initPullZoomView();
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        } else {
            initPaymentCBReceiver();
            initActivity();
        }
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_activity_detail_ab_title));
        //action_bar_customer
        mActionBar.getBackground().mutate().setAlpha(0);
        mImgShareIcon.setVisibility(View.GONE);
        mImgFavoriteIcon.setVisibility(View.GONE);
        // Title text starts with alpha 0 and fades in as the user scrolls.
        mTvActivityDetailAbTitle.setTextColor(Color.argb(0, 255, 255, 255));
    }

    /**
     * 对下拉放大的View做处理
     */
    private void initPullZoomView() {
        ViewGroup.LayoutParams lp = mRlCover.getLayoutParams();
        // Cover height is half the screen width, a 2:1 box; a 1080px-wide screen gives a 540px
        // cover.
        lp.height = App.sWidthPix / 2;
        // Pull-down zoom and parallax on, with a sensitivity of 1.5 and a zoom time of 500, as
        // passed to the library.
        mPullZoomView.setIsZoomEnable(true);
        mPullZoomView.setIsParallax(true);
        mPullZoomView.setSensitive(1.5f);
        mPullZoomView.setZoomTime(500);
        mPullZoomView.setOnScrollListener(new PullZoomView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                super.onScroll(l, t, oldl, oldt);
                // 根据 scrollY/(封面底部/255) 计算 ActionBar 的透明度
                //alpha最大值为 0xff
                int alpha = (int) Math.round(mPullZoomView.getScrollY() / (mRlCover.getBottom() / (double) 255));
                // Past the cover bottom the computed alpha exceeds 255; the update is skipped and
                // the last value set stays on screen.
                if (alpha <= 255) {
                    mActionBar.getBackground().mutate().setAlpha(alpha);
                    // Above 100 the title takes the app's main colour and the back button uses
                    // icon_back. At 100 or below, the title is white with the same alpha as the
                    // bar, and the back button uses arrow_left_back_weak.
                    if (alpha > 100) {
                        mTvActivityDetailAbTitle.setTextColor(getResources().getColor(R.color.common_color_app_main));
                        mImgBackBtn.setImageResource(R.mipmap.icon_back);
                    } else {
                        mTvActivityDetailAbTitle.setTextColor(Color.argb(alpha, 0xff, 0xff, 0xff));
                        mImgBackBtn.setImageResource(R.mipmap.arrow_left_back_weak);
                    }
                }
            }

            @SuppressWarnings("EmptyMethod")
            @Override
            public void onHeaderScroll(int currentY, int maxY) {
                super.onHeaderScroll(currentY, maxY);
            }

            @SuppressWarnings("EmptyMethod")
            @Override
            public void onContentScroll(int l, int t, int oldl, int oldt) {
                super.onContentScroll(l, t, oldl, oldt);
            }
        });
        // The remaining scroll and pull-zoom callbacks only defer to the listener's default
        // behaviour.
        mPullZoomView.setOnPullZoomListener(new PullZoomView.OnPullZoomListener() {
            @SuppressWarnings("EmptyMethod")
            @Override
            public void onPullZoom(int originHeight, int currentHeight) {
                super.onPullZoom(originHeight, currentHeight);
            }

            @SuppressWarnings("EmptyMethod")
            @Override
            public void onZoomFinish() {
                super.onZoomFinish();
            }
        });
    }

    /**
     * Registers PaymentCBReceiver for the pay-success action through the base activity; onDestroy
     * unregisters it. It runs on each init that finds the network up, including a reload from the
     * offline page.
     */
    private void initPaymentCBReceiver() {
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
    }

    /**
     * 请求活动数据
     */
    private void initActivity() {
        //请求活动数据
        isLoadingEnded = new boolean[]{false, false};
        // The activity request is the only one that shows and hides the loading dialog, so the
        // dialog covers this call alone. The two completion slots were reset just before it.
        ReqActivity reqActivity = new ReqActivity();
        reqActivity.setActivityId(mActivityId);
        reqActivity.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    // On success the activity object is stored and slot 0 is set. The page is
                    // drawn here only if the stage reply has already arrived.
                    if (resp.getBoolean("success")) {
                        mActivityData = resp.getJSONObject("result");
                        isLoadingEnded[0] = true;
                        if (isLoadingEnded[1]) {
                            initActivityView();
                        }
                    } else {
                        // On success false, the server's error text is toasted when there is one.
                        // Slot 0 stays false, so the main sections are not drawn.
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailForNormalActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // The dialog is hidden on a network error as well, so it does not stay over the
                // page.
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqActivity.startRequest();

        //请求活动的当前阶段数据
        ReqActivityStageCurrent reqActivityStageCurrent = new ReqActivityStageCurrent();
        // Current-stage request; runs alongside the activity request and leaves the loading dialog
        // alone.
        reqActivityStageCurrent.setActivityId(mActivityId);
        reqActivityStageCurrent.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // A successful reply without "result" still counts as done. The stage
                        // object then keeps its earlier value, null on first load, and the fee,
                        // places and register logic, which check for null, hide or disable
                        // themselves.
                        if (resp.has("result")) {
                            mActivityCurrentStageData = resp.getJSONObject("result");
                        }
                        isLoadingEnded[1] = true;
                        if (isLoadingEnded[0]) {
                            initActivityView();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailForNormalActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad reply clears the stage data but leaves slot 1 unset, so the main
                    // sections wait.
                    mActivityCurrentStageData = null;
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
        reqActivityStageCurrent.startRequest();

        //请求活动的新闻数据
        ReqActivityNewsSearch reqActivityNewsSearch = new ReqActivityNewsSearch();
        reqActivityNewsSearch.setActivityId(mActivityId);
        // News request for at most 3 items, drawn on arrival and independent of the two gating
        // requests.
        reqActivityNewsSearch.setLimit("3");
        reqActivityNewsSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            mNewsData = resp.getJSONObject("result");
                        }
                        // Called even when "result" is absent; initActivityDetailNews then hides
                        // the section if the stored news object is null or empty.
                        initActivityDetailNews();
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailForNormalActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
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
        reqActivityNewsSearch.startRequest();

        //请求活动的特约经销商数据
        ReqActivityDistributorSearch reqActivityDistributorSearch = new ReqActivityDistributorSearch();
        reqActivityDistributorSearch.setActivityId(mActivityId);
        // Distributor request, limited to 3 and following the same pattern as news.
        reqActivityDistributorSearch.setLimit("3");
        reqActivityDistributorSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            mDistributors = resp.getJSONArray("result");
                        }
                        initActivityDistributors();
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailForNormalActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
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
        reqActivityDistributorSearch.startRequest();
        // The gallery is loaded in two steps: find the gallery owned by this activity, then load
        // its photos.
        gallerySearch();
    }

    /**
     * 将数据显示到view上
     */
    private void initActivityView() {
        // Fills the header and every section from the two gating objects. A JSONException from the
        // sponsor logo lookup or from initPhoneCall skips all later steps, including the bottom
        // buttons. The section helpers called after that point catch their own errors.
        try {
            // Cover image is loaded from BASE_URL plus the relative "cover" path, with
            // default_banner_full_header as the placeholder resource.
            ImageUtils.showNetWorkImageByImageLoader(mImgActivityCover, R.mipmap.default_banner_full_header, ApiConstant.BASE_URL + JsonUtils.getStringValue(mActivityData, "cover"));
            // logo 没有时取主办方的 logo
            mLogoUrl = JsonUtils.getStringValue(mActivityData, "logoThumbnail");
            // An empty logoThumbnail falls back to the sponsor's "logo". The resulting URL is
            // handed to the news and distributor screens.
            if ("".equals(mLogoUrl)) {
                if (mActivityData.has("sponsor")) {
                    mLogoUrl = JsonUtils.getStringValue(mActivityData.getJSONObject("sponsor"), "logo");
                }
            }
            initPhoneCall();
            mTvActivityName.setText(JsonUtils.getStringValue(mActivityData, "name"));

            // The action bar title changes from the generic string to the activity name only when
            // a name is present.
            if (JsonUtils.hasValue(mActivityData, "name")) {
                setCustomActionBarTitle(JsonUtils.getStringValue(mActivityData, "name"));
            }

            JSONObject sponsor = JsonUtils.getObjectValue(mActivityData, "sponsor");
            mTxtSponsorName.setText(JsonUtils.getStringValue(sponsor, "name"));

            // A missing or empty description shows the "暂无简介" text and hides the expand toggle.
            if (mActivityData.has("description")) {
                String description = JsonUtils.getStringValue(mActivityData, "description");
                if (ValidateUtils.isEmpty(description)) {
                    mTvActivityIntroduction.setText("暂无简介");
                    mRlShowOrHideContainer.setVisibility(View.GONE);
                } else {
                    // The description is HTML and is rendered through Html.fromHtml.
                    mTvActivityIntroduction.setText(Html.fromHtml(description));
                    // Line count is known only after layout, so the two-line check is posted to
                    // run after the text is measured. A description of two lines or fewer keeps
                    // its full height, and the toggle keeps the visibility from the layout.
                    mTvActivityIntroduction.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTvActivityIntroduction.getLineCount() > 2) {
                                mTvActivityIntroduction.setEllipsize(TextUtils.TruncateAt.END);
                                mTvActivityIntroduction.setSingleLine(false);
                                mTvActivityIntroduction.setMaxLines(2);
                                mRlShowOrHideContainer.setVisibility(View.VISIBLE);
                                mTvShow.setText("展开");
                                isDescriptionSpread = false;
                            }
                        }
                    });
                }
            } else {
                mTvActivityIntroduction.setText("暂无简介");
                mRlShowOrHideContainer.setVisibility(View.GONE);
            }

            // Each of these helpers reads the two gating objects; initBottomBtn runs last and ends
            // by drawing the button bar.
            initDate();

            initActivityAddress();

            initActivityAgeGrades();

            initActivityFee();

            initActivitySurplusPlaces();

            initActivitySponsor();
            //渲染底部按钮
            initBottomBtn();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list on each render so reloads do not pile up duplicates. The activity's "tel"
     * is a single string. Only when it is absent is the sponsor's "tel" read, as an array, and
     * appended. A sponsor array of two numbers with no activity tel gives two entries and a
     * visible icon.
     */
    private void initPhoneCall() throws JSONException {
        mPhoneNumbers = new JSONArray();
        if (mActivityData.has("tel")) {
            mPhoneNumbers.put(mActivityData.getString("tel"));
        } else if (mActivityData.has("sponsor")) {
            if (mActivityData.getJSONObject("sponsor").has("tel")) {
                if (mActivityData.getJSONObject("sponsor").getJSONArray("tel").length() > 0) {
                    JsonUtils.contactJSONArray(mPhoneNumbers, mActivityData.getJSONObject("sponsor").getJSONArray("tel"));
                }
            }
        }
        if (mPhoneNumbers.length() > 0) {
            mImgPhoneIcon.setVisibility(View.VISIBLE);
        } else {
            mImgPhoneIcon.setVisibility(View.GONE);
        }
    }

    @Click(R.id.img_phone_icon)
    public void onPhoneIconClick() {
        showPhoneCallSelectDialog();
    }

    /**
     * Copies the JSON numbers into a plain list for DialogChoice; an entry that cannot be read as
     * a string is logged and left out.
     */
    private void showPhoneCallSelectDialog() {
        //显示弹窗
        ArrayList<String> selectItems = new ArrayList<String>();
        for (int i = 0; i < mPhoneNumbers.length(); i++) {
            try {
                selectItems.add(mPhoneNumbers.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DialogChoice.getSelectDialog(this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {

            @Override
            public void callBackFunction(String str) {
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + str));
                startActivity(intent);
            }
        });
    }

    /**
     * 点击收起图标 展开信息 收起信息
     */
    @Click(R.id.txt_introduction_title)
    public void onDescriptionSpreadClick() {
        // The collapsed state is two lines with an end ellipsis. isDescriptionSpread records which
        // state is on screen, and the arrow rotation follows it.
        if (isDescriptionSpread) {
            mTvActivityIntroduction.setEllipsize(TextUtils.TruncateAt.END);
            mTvActivityIntroduction.setSingleLine(false);
            mTvActivityIntroduction.setMaxLines(2);
            mTvShow.setText("展开");
            mImgShow.setRotation(90);
            // The scroll to the top waits 200 ms so it runs after the shorter text has been laid
            // out.
            mCsvActivityContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCsvActivityContainer.smoothScrollTo(0, 0);
                }
            }, 200);
            isDescriptionSpread = false;
        } else {
            mTvShow.setText("收起");
            // Expanding raises the cap to 100 lines rather than removing the limit.
            mTvActivityIntroduction.setMaxLines(100);
            mImgShow.setRotation(270);
            isDescriptionSpread = true;
        }
    }

    /**
     * Chooses among three time rows. With a stage "dateFrom" and an exam address, the stage dates
     * show as exam or competition time. With a "dateFrom" but no exam address, the registration
     * dates show. Without a "dateFrom" the row is hidden. Dates use the "M月d日" pattern: a range
     * prints as two dates joined by a hyphen, and a missing end prints only the start.
     */
    private void initDate() {
        //有有效的考试地址就显示考试(比赛)时间 否则显示报名时间
        try {
            //考试比赛阶段
            if ((!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "dateFrom")))
                    && examAddressExist()) {
                mLlActivityTimeContainer.setVisibility(View.VISIBLE);
                // Only type "examination" counts as an exam; every other type gets the competition
                // wording. getString throws when "type" is missing, and the catch then leaves the
                // rest of this row untouched.
                if (("examination").equals(mActivityData.getString("type"))) {
                    mTvActivityTimeTitle.setText("考试时间");
                    String dateFrom = JsonUtils.getDateValue(mActivityCurrentStageData, "dateFrom", "M月d日");
                    String dateTo = JsonUtils.getDateValue(mActivityCurrentStageData, "dateTo", "M月d日");
                    if ("".equals(dateTo)) {
                        mTvActivityTime.setText(String.format("%s 具体时间以准考证为准", dateFrom));
                    } else {
                        mTvActivityTime.setText(String.format("%s-%s 具体时间以准考证为准", dateFrom, dateTo));
                    }
                } else {
                    mTvActivityTimeTitle.setText("比赛时间");
                    String dateFrom = JsonUtils.getDateValue(mActivityCurrentStageData, "dateFrom", "M月d日");
                    String dateTo = JsonUtils.getDateValue(mActivityCurrentStageData, "dateTo", "M月d日");

                    if ("".equals(dateTo)) {
                        mTvActivityTime.setText(String.format("%s 具体时间以参赛证为准", dateFrom));
                    } else {
                        mTvActivityTime.setText(String.format("%s-%s 具体时间以参赛证为准", dateFrom, dateTo));
                    }
                }
                //没有考试比赛地址 就显示报名时间
            } else if ((!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "dateFrom"))) && (!examAddressExist())) {
                mLlActivityTimeContainer.setVisibility(View.VISIBLE);
                mTvActivityTimeTitle.setText("报名时间");
                String registrationDateFrom = JsonUtils.getDateValue(mActivityCurrentStageData, "registrationDateFrom", "M月d日");
                String registrationDateTo = JsonUtils.getDateValue(mActivityCurrentStageData, "registrationDateTo", "M月d日");
                if ("".equals(registrationDateTo)) {
                    mTvActivityTime.setText(String.format("%s", registrationDateFrom));
                } else {
                    mTvActivityTime.setText(String.format("%s-%s", registrationDateFrom, registrationDateTo));
                }

            } else {
                //都没有 就直接隐藏容器
                mLlActivityTimeContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors initDate: the exam address first, else the activity's "registrationAddress"
     * "details", else the row is hidden. The title wording follows the activity type as in
     * initDate.
     */
    private void initActivityAddress() {
        try {
            if (examAddressExist()) {
                mLlActivityAddressContainer.setVisibility(View.VISIBLE);
                if (("examination").equals(mActivityData.getString("type"))) {
                    mTvActivityAddressTitle.setText("考试地址");
                } else {
                    mTvActivityAddressTitle.setText("比赛地址");
                }
                // examAddressExist has already confirmed that "examination" holds an object with a
                // non-empty address, so this lookup has a value to read.
                mTvActivityAddress.setText(JsonUtils.getStringValue(mActivityCurrentStageData.getJSONObject("examination"), "address"));
            } else if ((mActivityData.has("registrationAddress")) && (!"".equals(JsonUtils.getStringValue(mActivityData.getJSONObject("registrationAddress"), "details"))) && (!examAddressExist())) {
                mLlActivityAddressContainer.setVisibility(View.VISIBLE);
                mTvActivityAddressTitle.setText("报名地址");
                mTvActivityAddress.setText(JsonUtils.getStringValue(mActivityData.getJSONObject("registrationAddress"), "details"));
            } else {
                mLlActivityAddressContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one icon per age-grade code when "ageGrades" is a non-empty array. A missing or empty
     * array, or a parse error, hides the container.
     */
    private void initActivityAgeGrades() {
        //如果活动存在对应的年龄组 显示对应的年龄组图标
        try {
            if (mActivityData.has("ageGrades")) {
                if (mActivityData.getJSONArray("ageGrades").length() > 0) {
                    mLlActivityAgeGradesContainer.setVisibility(View.VISIBLE);
                    ArrayList<String> ageGrades = handleAgeGradesData(mActivityData.getJSONArray("ageGrades"));
                    mAgeGradesAdapter = new TagAdapter<String>(ageGrades) {

                        @SuppressWarnings("UnnecessaryLocalVariable")
                        @Override
                        public View getView(FlowLayout parent, int position, String ageGrade) {
                            final int AGE_0 = 0;
                            final int AGE_1 = 1;
                            final int AGE_2 = 2;
                            final int HIGH_SCHOOL_1 = 3;
                            final int HIGH_SCHOOL_2 = 4;
                            final int HIGH_SCHOOL_3 = 5;
                            final int KINDERGARTEN_1 = 6;
                            final int KINDERGARTEN_2 = 7;
                            final int KINDERGARTEN_3 = 8;
                            final int MIDDLE_SCHOOL_1 = 9;
                            final int MIDDLE_SCHOOL_2 = 10;
                            final int MIDDLE_SCHOOL_3 = 11;
                            final int PRIMARY_SCHOOL_1 = 12;
                            final int PRIMARY_SCHOOL_2 = 13;
                            final int PRIMARY_SCHOOL_3 = 14;
                            final int PRIMARY_SCHOOL_4 = 15;
                            final int PRIMARY_SCHOOL_5 = 16;
                            final int PRIMARY_SCHOOL_6 = 17;

                            final String AGE_GRADE_0 = "age_0";
                            final String AGE_GRADE_1 = "age_1";
                            final String AGE_GRADE_2 = "age_2";
                            final String AGE_GRADE_HIGH_SCHOOL_1 = "high_school_1";
                            final String AGE_GRADE_HIGH_SCHOOL_2 = "high_school_2";
                            final String AGE_GRADE_HIGH_SCHOOL_3 = "high_school_3";
                            final String AGE_GRADE_KINDERGARTEN_1 = "kindergarten_1";
                            final String AGE_GRADE_KINDERGARTEN_2 = "kindergarten_2";
                            final String AGE_GRADE_KINDERGARTEN_3 = "kindergarten_3";
                            final String AGE_GRADE_MIDDLE_SCHOOL_1 = "middle_school_1";
                            final String AGE_GRADE_MIDDLE_SCHOOL_2 = "middle_school_2";
                            final String AGE_GRADE_MIDDLE_SCHOOL_3 = "middle_school_3";
                            final String AGE_GRADE_PRIMARY_SCHOOL_1 = "primary_school_1";
                            final String AGE_GRADE_PRIMARY_SCHOOL_2 = "primary_school_2";
                            final String AGE_GRADE_PRIMARY_SCHOOL_3 = "primary_school_3";
                            final String AGE_GRADE_PRIMARY_SCHOOL_4 = "primary_school_4";
                            final String AGE_GRADE_PRIMARY_SCHOOL_5 = "primary_school_5";
                            final String AGE_GRADE_PRIMARY_SCHOOL_6 = "primary_school_6";

                            // Each tag view is inflated without attaching it to the parent; the
                            // flow layout adds the returned view itself.
                            ImageView imgAgeGrade = (ImageView) mInflater.inflate(R.layout.activity_detail_age_grade_item, parent, false);
                            // Mapping takes two steps: the code string selects an int, then the
                            // int selects a mipmap. A code not listed leaves gradeType at -1, so
                            // no image is set and the item is returned as inflated.
                            int gradeType = -1;
                            switch (ageGrade) {
                                case AGE_GRADE_0:
                                    gradeType = AGE_0;
                                    break;
                                case AGE_GRADE_1:
                                    gradeType = AGE_1;
                                    break;
                                case AGE_GRADE_2:
                                    gradeType = AGE_2;
                                    break;
                                case AGE_GRADE_HIGH_SCHOOL_1:
                                    gradeType = HIGH_SCHOOL_1;
                                    break;
                                case AGE_GRADE_HIGH_SCHOOL_2:
                                    gradeType = HIGH_SCHOOL_2;
                                    break;
                                case AGE_GRADE_HIGH_SCHOOL_3:
                                    gradeType = HIGH_SCHOOL_3;
                                    break;
                                case AGE_GRADE_KINDERGARTEN_1:
                                    gradeType = KINDERGARTEN_1;
                                    break;
                                case AGE_GRADE_KINDERGARTEN_2:
                                    gradeType = KINDERGARTEN_2;
                                    break;
                                case AGE_GRADE_KINDERGARTEN_3:
                                    gradeType = KINDERGARTEN_3;
                                    break;
                                case AGE_GRADE_MIDDLE_SCHOOL_1:
                                    gradeType = MIDDLE_SCHOOL_1;
                                    break;
                                case AGE_GRADE_MIDDLE_SCHOOL_2:
                                    gradeType = MIDDLE_SCHOOL_2;
                                    break;
                                case AGE_GRADE_MIDDLE_SCHOOL_3:
                                    gradeType = MIDDLE_SCHOOL_3;
                                    break;
                                case AGE_GRADE_PRIMARY_SCHOOL_1:
                                    gradeType = PRIMARY_SCHOOL_1;
                                    break;
                                case AGE_GRADE_PRIMARY_SCHOOL_2:
                                    gradeType = PRIMARY_SCHOOL_2;
                                    break;
                                case AGE_GRADE_PRIMARY_SCHOOL_3:
                                    gradeType = PRIMARY_SCHOOL_3;
                                    break;
                                case AGE_GRADE_PRIMARY_SCHOOL_4:
                                    gradeType = PRIMARY_SCHOOL_4;
                                    break;
                                case AGE_GRADE_PRIMARY_SCHOOL_5:
                                    gradeType = PRIMARY_SCHOOL_5;
                                    break;
                                case AGE_GRADE_PRIMARY_SCHOOL_6:
                                    gradeType = PRIMARY_SCHOOL_6;
                                    break;
                            }
                            switch (gradeType) {
                                case AGE_0:
                                    imgAgeGrade.setImageResource(R.mipmap.age_0);
                                    break;
                                case AGE_1:
                                    imgAgeGrade.setImageResource(R.mipmap.age_1);
                                    break;
                                case AGE_2:
                                    imgAgeGrade.setImageResource(R.mipmap.age_2);
                                    break;
                                case HIGH_SCHOOL_1:
                                    imgAgeGrade.setImageResource(R.mipmap.high_school_1);
                                    break;
                                case HIGH_SCHOOL_2:
                                    imgAgeGrade.setImageResource(R.mipmap.high_school_2);
                                    break;
                                case HIGH_SCHOOL_3:
                                    imgAgeGrade.setImageResource(R.mipmap.high_school_3);
                                    break;
                                case KINDERGARTEN_1:
                                    imgAgeGrade.setImageResource(R.mipmap.kindergarten_1);
                                    break;
                                case KINDERGARTEN_2:
                                    imgAgeGrade.setImageResource(R.mipmap.kindergarten_2);
                                    break;
                                case KINDERGARTEN_3:
                                    imgAgeGrade.setImageResource(R.mipmap.kindergarten_3);
                                    break;
                                case MIDDLE_SCHOOL_1:
                                    imgAgeGrade.setImageResource(R.mipmap.middle_school_1);
                                    break;
                                case MIDDLE_SCHOOL_2:
                                    imgAgeGrade.setImageResource(R.mipmap.middle_school_2);
                                    break;
                                case MIDDLE_SCHOOL_3:
                                    imgAgeGrade.setImageResource(R.mipmap.middle_school_3);
                                    break;
                                case PRIMARY_SCHOOL_1:
                                    imgAgeGrade.setImageResource(R.mipmap.primary_school_1);
                                    break;
                                case PRIMARY_SCHOOL_2:
                                    imgAgeGrade.setImageResource(R.mipmap.primary_school_2);
                                    break;
                                case PRIMARY_SCHOOL_3:
                                    imgAgeGrade.setImageResource(R.mipmap.primary_school_3);
                                    break;
                                case PRIMARY_SCHOOL_4:
                                    imgAgeGrade.setImageResource(R.mipmap.primary_school_4);
                                    break;
                                case PRIMARY_SCHOOL_5:
                                    imgAgeGrade.setImageResource(R.mipmap.primary_school_5);
                                    break;
                                case PRIMARY_SCHOOL_6:
                                    imgAgeGrade.setImageResource(R.mipmap.primary_school_6);
                                    break;
                            }
                            return imgAgeGrade;
                        }
                    };
                    mTflAgaGradesList.setAdapter(mAgeGradesAdapter);
                } else {
                    mLlActivityAgeGradesContainer.setVisibility(View.GONE);
                }
            } else {
                mLlActivityAgeGradesContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mLlActivityAgeGradesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the "code" of each age-grade object in order;
     * [{"code":"age_1"},{"code":"primary_school_2"}] gives ["age_1","primary_school_2"]. An
     * element that is not an object stops the loop, and the codes read so far are returned.
     */
    private ArrayList<String> handleAgeGradesData(JSONArray ageGrades) {
        ArrayList<String> ageGradesList = new ArrayList<>();
        try {
            for (int i = 0; i < ageGrades.length(); i++) {
                ageGradesList.add(JsonUtils.getStringValue(ageGrades.getJSONObject(i), "code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ageGradesList;
    }

    /**
     * The fee list needs stage data with a non-empty "levels" array and is hidden once the stage
     * has an exam address; the adapter receives the whole levels array.
     */
    private void initActivityFee() {
        // The nested list is made non-focusable so it does not take focus and scroll the page to
        // itself.
        mClvActivityFee.setFocusable(false);
        if (mActivityCurrentStageData == null) {
            mLlActivityDetailFeeContainer.setVisibility(View.GONE);
        } else {
            try {
                if (mActivityCurrentStageData.has("levels") && mActivityCurrentStageData.getJSONArray("levels").length() > 0 && !examAddressExist()) {
                    mLlActivityDetailFeeContainer.setVisibility(View.VISIBLE);
                    mPromoteActivityDetailFeeListAdapter = new PromoteActivityDetailFeeListAdapter(ActivityDetailForNormalActivity.this, mActivityCurrentStageData.getJSONArray("levels"));
                    mClvActivityFee.setAdapter(mPromoteActivityDetailFeeListAdapter);
                } else {

                    mLlActivityDetailFeeContainer.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLlActivityDetailFeeContainer.setVisibility(View.GONE);
            }
        }
    }

    private void initActivitySurplusPlaces() {
        mClvActivitySurplusPlaces.setFocusable(false);
        if (mActivityCurrentStageData == null) {
            mLlActivityDetailSurplusPlacesContainer.setVisibility(View.GONE);
        } else {

            try {
                // Same gating as the fee list, plus the first level must carry a "quota". Only
                // level 0 is checked; later levels are passed to the adapter as they are.
                if (mActivityCurrentStageData.has("levels") && mActivityCurrentStageData.getJSONArray("levels").length() > 0 && !"".equals(JsonUtils.getStringValue(mActivityCurrentStageData.getJSONArray("levels").getJSONObject(0), "quota")) && !examAddressExist()) {
                    mLlActivityDetailSurplusPlacesContainer.setVisibility(View.VISIBLE);
                    mPromoteActivityDetailSurplusPlacesListAdapter = new PromoteActivityDetailSurplusPlacesListAdapter(ActivityDetailForNormalActivity.this, mActivityCurrentStageData.getJSONArray("levels"));
                    mClvActivitySurplusPlaces.setAdapter(mPromoteActivityDetailSurplusPlacesListAdapter);
                } else {

                    mLlActivityDetailSurplusPlacesContainer.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLlActivityDetailSurplusPlacesContainer.setVisibility(View.GONE);
            }
        }
    }

    private void initActivityDetailNews() {
        mClvActivityDetailNews.setFocusable(false);
        try {
            // The section appears only when the reply holds a non-empty "news" array. The title
            // row opens the full news list, and each row opens one article; both carry the cover
            // path and the logo URL.
            if ((mNewsData != null) && (mNewsData.length() > 0) && (mNewsData.has("news")) && (mNewsData.getJSONArray("news").length() > 0)) {
                mLlActivityDetailNewsContainer.setVisibility(View.VISIBLE);
                mLlActivityDetailNewsTitleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNewsActivity_.intent(ActivityDetailForNormalActivity.this)
                                .extra("activityId", mActivityId)
                                .extra("cover", JsonUtils.getStringValue(mActivityData, "cover"))
                                .extra("logoThumbnail", mLogoUrl)
                                .extra("activityName", JsonUtils.getStringValue(mActivityData, "name"))
                                .start();
                    }
                });
                mPromoteActivityDetailNewsListAdapter = new PromoteActivityDetailNewsListAdapter(ActivityDetailForNormalActivity.this, mNewsData.getJSONArray("news"));
                mClvActivityDetailNews.setAdapter(mPromoteActivityDetailNewsListAdapter);
                mClvActivityDetailNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tapped row's JSON is read back from the adapter, and its "_id" is sent
                        // as newsId.
                        JSONObject news = (JSONObject) mPromoteActivityDetailNewsListAdapter.getItem(position);
                        ActivityNewsDetailActivity_.intent(ActivityDetailForNormalActivity.this)
                                .extra("newsId", JsonUtils.getStringValue(news, "_id"))
                                .extra("cover", JsonUtils.getStringValue(mActivityData, "cover"))
                                .extra("logoThumbnail", mLogoUrl)
                                .start();
                    }
                });
            } else {
                //如果活动没有新闻数据就隐藏数据显示的容器
                mLlActivityDetailNewsContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mLlActivityDetailNewsContainer.setVisibility(View.GONE);
        }
    }

    private void initActivityDistributors() {
        mClvDistributors.setFocusable(false);
        //防止请求没有返回经销商数据
        if ((mDistributors != null) && (mDistributors.length() > 0)) {
            mLlActivityDetailDistributorContainer.setVisibility(View.VISIBLE);
            mPromoteActivityDetailDistributorListAdapter = new PromoteActivityDetailDistributorListAdapter(ActivityDetailForNormalActivity.this, mDistributors);
            mLlActivityDetailDistributorsTitleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityDistributorsActivity_
                            .intent(ActivityDetailForNormalActivity.this)
                            .extra("activityId", mActivityId)
                            .extra("cover", JsonUtils.getStringValue(mActivityData, "cover"))
                            .extra("logoThumbnail", mLogoUrl)
                            .extra("activityName", JsonUtils.getStringValue(mActivityData, "name"))
                            .start();
                }
            });
            mClvDistributors.setAdapter(mPromoteActivityDetailDistributorListAdapter);
        } else {
            //如果活动没有经销商数据就隐藏数据显示的容器
            mLlActivityDetailDistributorContainer.setVisibility(View.GONE);
        }
    }

    private void initActivitySponsor() {
        mClvSponsorList.setFocusable(false);
        try {
            // The sponsor list appears only when "sponsor" is present and its "type" is exactly
            // "sponsor". The empty check runs first, so getJSONObject is not reached when the
            // field is absent.
            if (("".equals(JsonUtils.getStringValue(mActivityData, "sponsor"))) || (!"sponsor".equals(JsonUtils.getStringValue(mActivityData.getJSONObject("sponsor"), "type")))) {
                mLlActivityDetailSponsorContainer.setVisibility(View.GONE);
            } else {
                mLlActivityDetailSponsorContainer.setVisibility(View.VISIBLE);
                mPromoteActivityDetailSponsorListAdapter = new PromoteActivityDetailSponsorListAdapter(ActivityDetailForNormalActivity.this, mActivityData.getJSONObject("sponsor"));
                mClvSponsorList.setAdapter(mPromoteActivityDetailSponsorListAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mLlActivityDetailSponsorContainer.setVisibility(View.GONE);
        }
    }

    private void gallerySearch() {
        // First gallery step: finds galleries owned by this activity and keeps the "_id" of the
        // first one. An empty "result" array throws inside the try and ends the chain. Network
        // errors are ignored here, so the picture container keeps its layout visibility.
        ReqGallerySearch reqGallerySearch = new ReqGallerySearch();
        reqGallerySearch.setOwnerId(mActivityId);
        reqGallerySearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {

                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            mGalleryId = resp.getJSONArray("result").getJSONObject(0).getString("_id");
                        }
                        // Runs whenever the reply succeeds, even without "result", in which case
                        // mGalleryId keeps whatever it held before.
                        getGalleryPhotos(mGalleryId);
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailForNormalActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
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
        reqGallerySearch.startRequest();
    }

    private void getGalleryPhotos(String galleryId) {
        // Second gallery step. A non-empty "photos" array fills a single-row grid. Every other
        // outcome hides the picture container: no result, no photos, an error reply, bad JSON or a
        // network error.
        ReqGalleryPhotos reqGalleryPhotos = new ReqGalleryPhotos();
        reqGalleryPhotos.setGalleryId(galleryId);
        reqGalleryPhotos.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            JSONObject resResult = resp.getJSONObject("result");
                            if (resResult.has("photos") && resResult.getJSONArray("photos").length() > 0) {
                                mLlActivityPictureContainer.setVisibility(View.VISIBLE);
                                mGvActivityPicture.setFocusable(false);

                                int pictureCounts = resResult.getJSONArray("photos").length();
                                mPromoteActivityDetailPictureGvAdapter = new PromoteActivityDetailPictureGvAdapter(ActivityDetailForNormalActivity.this, resResult.getJSONArray("photos"));
                                // One column per photo with a fixed 83dp column width, and the
                                // grid width set to count × 83dp, lays the photos out in a single
                                // row. Four photos give four columns and a 332dp-wide grid.
                                mGvActivityPicture.setNumColumns(pictureCounts);
                                mGvActivityPicture.setColumnWidth(CommonUtils.dip2px(ActivityDetailForNormalActivity.this, 83));
                                ViewGroup.LayoutParams lp = mGvActivityPicture.getLayoutParams();
                                lp.width = CommonUtils.dip2px(ActivityDetailForNormalActivity.this, pictureCounts * 83);
                                mGvActivityPicture.setAdapter(mPromoteActivityDetailPictureGvAdapter);

                                // One URL per photo, in grid order, so a tapped position picks the
                                // same photo in the pager. "path" is preferred over "thumbnail". A
                                // photo with neither still gets an entry, BASE_URL alone, which
                                // keeps the positions aligned.
                                final ArrayList<String> photoUrls = new ArrayList<>();
                                for (int i = 0; i < resResult.getJSONArray("photos").length(); i++) {
                                    if (resResult.getJSONArray("photos").getJSONObject(i).has("path")) {
                                        photoUrls.add(ApiConstant.BASE_URL + resResult.getJSONArray("photos").getJSONObject(i).getString("path"));
                                    } else if (resResult.getJSONArray("photos").getJSONObject(i).has("thumbnail")) {
                                        photoUrls.add(ApiConstant.BASE_URL + resResult.getJSONArray("photos").getJSONObject(i).getString("thumbnail"));
                                    } else {
                                        photoUrls.add(ApiConstant.BASE_URL + "");
                                    }
                                }
                                mGvActivityPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Opens the pager with the whole URL list and the tapped
                                        // index.
                                        Intent intent = new Intent(ActivityDetailForNormalActivity.this, ImagePagerActivity.class);
                                        intent.putExtra("image_urls", photoUrls);
                                        intent.putExtra("image_index", position);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                mLlActivityPictureContainer.setVisibility(View.GONE);
                            }
                        } else {
                            mLlActivityPictureContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailForNormalActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                        mLlActivityPictureContainer.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLlActivityPictureContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                mLlActivityPictureContainer.setVisibility(View.GONE);
            }
        });
        reqGalleryPhotos.startRequest();
    }

    /**
     * 根据当前阶段的报名时间和用户的参与信息
     * 计算底部按钮(活动进度 报名 在线答题 准考证)的显示状态
     */
    private void initBottomBtn() {
        // Login state is read again on every render, so a reload after login switches the bar to
        // the logged-in buttons.
        isLogined = UserInfoUtils.isLogined();

        // Locals start at "nothing available". needOnlineExam, hasEntryCard and registerId shadow
        // the fields of the same name and are copied to them only at the end. A JSONException part
        // way keeps what the locals held so far, and those values are still copied.
        Date regDateFrom = null;
        Date regDateTo = null;
        Date nowDate = new Date();
        boolean isRegTimeInvalid = false;
        JSONObject registration = null;
        boolean isRegistered = false;
        boolean isNeedPay = false;
        boolean isOnlineExamRequired = false;
        String levelId;
        String registerId = "";
        JSONObject levelConfig;
        boolean needOnlineExam = false;
        boolean hasEntryCard = false;

        if (!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "registrationDateFrom"))) {
            // Stage times are UTC strings with milliseconds and a trailing Z, converted to a local
            // Date with this pattern.
            regDateFrom = CommonUtils.utc2Local(JsonUtils.getStringValue(mActivityCurrentStageData, "registrationDateFrom"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        if (!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "registrationDateTo"))) {
            regDateTo = CommonUtils.utc2Local(JsonUtils.getStringValue(mActivityCurrentStageData, "registrationDateTo"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        // The registration window includes both ends: open when now is not before the start and
        // the end is not before now. A missing start or end counts as closed. With a window from
        // day 1 to day 10, day 5 gives isRegTimeInvalid false and day 11 gives true.
        if ((regDateFrom != null) && (!nowDate.before(regDateFrom)) && (regDateTo != null) && (!regDateTo.before(nowDate))) {
            isRegTimeInvalid = false;
        } else {
            isRegTimeInvalid = true;
        }
        //获取 用户是否已报名 是否需要支付 报名id 是否需要答题 是否有准考证
        try {
            // Only the first participant entry is read; its "_id" becomes mParticipantId, which
            // drives the progress button.
            if (!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "participants")) && mActivityCurrentStageData.getJSONArray("participants").length() > 0) {
                //只取第一个参与信息
                JSONObject participant = mActivityCurrentStageData.getJSONArray("participants").getJSONObject(0);
                mParticipantId = participant.getString("_id");
                if (participant.has("registration")) {
                    registration = participant.getJSONObject("registration");
                }

                //订单已完成才算已报名
                if ((!"".equals(JsonUtils.getStringValue(participant, "registration"))) && (!"".equals(JsonUtils.getStringValue(participant.getJSONObject("registration"), "order"))) && (!"".equals(JsonUtils.getStringValue(participant.getJSONObject("registration").getJSONObject("order"), "isCompleted")))) {
                    isRegistered = Boolean.parseBoolean(JsonUtils.getStringValue(participant.getJSONObject("registration").getJSONObject("order"), "isCompleted"));
                }

                //存在订单 但订单没有 isCompleted 或 isCompleted 为 false 时需要缴费
                if (((!"".equals(JsonUtils.getStringValue(participant, "registration"))) && (!"".equals(JsonUtils.getStringValue(participant.getJSONObject("registration"), "order"))))) {
                    if ("".equals(JsonUtils.getStringValue(participant.getJSONObject("registration").getJSONObject("order"), "isCompleted"))) {
                        isNeedPay = true;
                    } else if (!Boolean.parseBoolean(JsonUtils.getStringValue(participant.getJSONObject("registration").getJSONObject("order"), "isCompleted"))) {
                        isNeedPay = true;
                    } else {
                        isNeedPay = false;
                    }
                }

                // The registration id is kept only for a completed order, so an unpaid
                // registration leaves registerId at "".
                if (isRegistered && (!"".equals(JsonUtils.getStringValue(participant.getJSONObject("registration"), "_id")))) {
                    registerId = JsonUtils.getStringValue(participant.getJSONObject("registration"), "_id");
                }
                //判断 level 的 isOnlineExamRequired 是否需要在线答题
                if ((isRegistered) && (!"".equals(JsonUtils.getStringValue(participant.getJSONObject("registration"), "level")))) {
                    JSONObject level = participant.getJSONObject("registration").getJSONObject("level");
                    if (level.has("isOnlineExamRequired")) {
                        isOnlineExamRequired = level.getBoolean("isOnlineExamRequired");
                    }

                }
                //判断是不是开始答题了
                JSONObject test = null;
                if (!"".equals(JsonUtils.getStringValue(participant, "test"))) {
                    test = participant.getJSONObject("test");
                }

                //需要在线答题 答题未结束 且在报名时间内
                //已开始答题时 还在答题时长内才需要继续答题
                if (isOnlineExamRequired) {
                    // The exam is offered only when no test has an "endTime" and the registration
                    // window is still open.
                    if (((test == null) || ("".equals(JsonUtils.getStringValue(test, "endTime")))) && !isRegTimeInvalid) {
                        levelId = registration.getJSONObject("level").getString("_id");
                        // The registration's level id selects the stage level whose
                        // "durationOfExam" limits a test already started.
                        levelConfig = getLevelConfig(mActivityCurrentStageData.getJSONArray("levels"), levelId);
                        String durationOfExam = null;
                        if (levelConfig != null) {
                            durationOfExam = JsonUtils.getStringValue(levelConfig, "durationOfExam");
                        }
                        // For a started test, elapsed whole minutes are compared with
                        // "durationOfExam". The integer division truncates, so with a duration of
                        // "60", 45.9 minutes gives m 45 and the exam is still offered, while 60
                        // minutes or more removes it. With no test or no duration, the exam is
                        // offered.
                        if ((test != null) && (durationOfExam != null) && !"".equals(durationOfExam)) {
                            Log.d(TAG, "JsonUtils.getStringValue(test,\"startTime\") " + JsonUtils.getStringValue(test, "startTime"));
                            Date testStartTime = CommonUtils.utc2Local(JsonUtils.getStringValue(test, "startTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            //已答题的分钟数
                            long m = (new Date().getTime() - testStartTime.getTime()) / (60 * 1000);
                            if (m < Long.parseLong(durationOfExam)) {
                                needOnlineExam = true;
                            } else {
                                needOnlineExam = false;
                            }
                        } else {
                            needOnlineExam = true;
                        }
                    }
                }

                //已报名 并且有 candidate 字段
                if (isRegistered && (!"".equals(JsonUtils.getStringValue(registration, "candidate")))) {
                    //阶段没有结束时间 或者还没到结束时间 才显示准考证
                    if ("".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "dateTo")) || (new Date().before(CommonUtils.utc2Local(JsonUtils.getStringValue(mActivityCurrentStageData, "dateTo"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")))) {
                        // The entry card is shown to a registered user whose registration has a
                        // "candidate", while the stage has no "dateTo" or now is still before it.
                        hasEntryCard = true;
                    } else {
                        hasEntryCard = false;
                    }
                } else {
                    hasEntryCard = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //有当前阶段 未报名 且在报名时间内 才可以报名
        if ((mActivityCurrentStageData != null) && (!isRegistered) && (!isRegTimeInvalid)) {
            // Registration is offered when stage data exists, the user has no completed order and
            // the window is open. An unpaid order still counts as unregistered, which is how the
            // button ends up reading "报名缴费".
            canRegister = true;
        } else {
            canRegister = false;
        }
        needPay = isNeedPay;
        this.needOnlineExam = needOnlineExam;
        this.hasEntryCard = hasEntryCard;
        this.registerId = registerId;
        // The fields are written before updateBottomBtnDisplay reads them.
        updateBottomBtnDisplay();
    }

    /**
     * Linear search of the stage levels by "_id". Levels with ids a and b and id b return the
     * second object. No match, or an element that cannot be parsed, returns null.
     */
    private JSONObject getLevelConfig(JSONArray levels, String id) {
        JSONObject level = null;
        try {
            for (int i = 0; i < levels.length(); i++) {
                if (id.equals(JsonUtils.getStringValue(levels.getJSONObject(i), "_id"))) {
                    level = levels.getJSONObject(i);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            level = null;
        }
        return level;
    }

    /**
     * Not logged in: only the login prompt shows. Logged in with no registration, exam, entry card
     * or participant: the whole bar is hidden. Otherwise each button shows on its own flag, and
     * the register label depends on needPay.
     */
    private void updateBottomBtnDisplay() {
        mRlBottomContainer.setVisibility(View.VISIBLE);
        if (!isLogined) {
            mLlBottomBtnUserNotLoginContainer.setVisibility(View.VISIBLE);
            mLlBottomBtnUserLoginContainer.setVisibility(View.GONE);
        } else {
            mLlBottomBtnUserNotLoginContainer.setVisibility(View.GONE);
            if (!canRegister && !needOnlineExam && !hasEntryCard && (mParticipantId == null)) {
                mLlBottomBtnUserLoginContainer.setVisibility(View.GONE);
                mRlBottomContainer.setVisibility(View.GONE);
            } else {
                mLlBottomBtnUserLoginContainer.setVisibility(View.VISIBLE);
                if (mParticipantId != null) {
                    mBtnParticipant.setVisibility(View.VISIBLE);
                } else {
                    mBtnParticipant.setVisibility(View.GONE);
                }
                if (canRegister) {
                    mBtnRegister.setVisibility(View.VISIBLE);
                    if (needPay) {
                        mBtnRegister.setText("报名缴费");
                    } else {
                        mBtnRegister.setText("报名参加");
                    }
                } else {
                    mBtnRegister.setVisibility(View.GONE);
                }
                if (needOnlineExam) {
                    mBtnOnlineExam.setVisibility(View.VISIBLE);
                } else {
                    mBtnOnlineExam.setVisibility(View.GONE);
                }
                if (hasEntryCard) {
                    mBtnEntryCard.setVisibility(View.VISIBLE);
                    //考试类型的活动显示'准考证' 否则显示'参赛证'
                    if (("examination").equals(JsonUtils.getStringValue(mActivityData, "type"))) {
                        mBtnEntryCard.setText("准考证");
                    } else {
                        mBtnEntryCard.setText("参赛证");
                    }
                } else {
                    mBtnEntryCard.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 判断 当前阶段是否有考试地址
     */
    private boolean examAddressExist() {
        // True only when the stage has an "examination" object with a non-empty "address"; a parse
        // error gives false. The time, address, fee and places sections call this, so an exam
        // address switches the page from registration details to exam details.
        boolean address = false;
        try {
            if (!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData, "examination")) && (!"".equals(JsonUtils.getStringValue(mActivityCurrentStageData.getJSONObject("examination"), "address")))) {
                address = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * 报名缴费的回调过来的广播接受器
     */
    private class PaymentCBReceiver extends BroadcastReceiver {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pay-success action reloads the page; a successful payment changes the order
            // state that initBottomBtn reads.
            if (AppConstant.BROADCAST_ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                //缴费成功 再去初始化界面
                initActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver set up in initPaymentCBReceiver before the base class tears
        // down.
        unregisterReceiver();
        super.onDestroy();
    }

    @Click(R.id.btn_login)
    public void toLogin() {
        // The result returns to onLoginCallback, which reloads the page.
        LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
    }

    @Click(R.id.btn_participant)
    public void toActivityProgress() {
        // Opens the progress page for the participant found in initBottomBtn.
        ActivityProgressActivity_.intent(this)
                .extra("participantId", mParticipantId)
                .start();
    }

    @Click(R.id.btn_register)
    public void registerBtnClick() {
        // Login is checked again at click time; a logged-out user is sent to login instead, and a
        // successful login reloads the page.
        if (UserInfoUtils.isLogined()) {
            ActivityRegisterActivity_.intent(this)
                    .extra("activityId", mActivityId)
                    .startForResult(REQ_CODE_ACTIVITY_REGISTER);
        } else {
            LoginActivity_
                    .intent(this)
                    .startForResult(REQ_CODE_LOGIN);
        }
    }

    @Click(R.id.btn_online_exam)
    public void toActivityOnlineExam() {
        // The online exam page gets rid, the completed registration id, and aid, the activity id.
        // It is started for result, so finishing with RESULT_OK reloads this page.
        LogUtils.debug(TAG, "WEBVIEW 迁移到在线答题页面 = " + ApiConstant.BASE_JXB_PROMOTE_URL + "activityOnlineExam?rid=" + registerId + "&aid=" + mActivityId);
        OnlineExamWebViewActivity_.intent(this)
                .extra("url", ApiConstant.BASE_JXB_PROMOTE_URL + "activityOnlineExam?rid=" + registerId + "&aid=" + mActivityId)
                .extra("title", "在线答题")
                .startForResult(REQ_CODE_ONLINE_EXAM);
    }

    @Click(R.id.btn_entry_card)
    public void toActivityEntryCard() {
        // The entry card page gets the registration id and the activity type. It is not started
        // for result, so returning from it does not reload anything.
        WebViewActivity_
                .intent(this)
                .extra("url", ApiConstant.BASE_JXB_PROMOTE_URL + "activityEntryCard?id=" + registerId + "&type=" + JsonUtils.getStringValue(mActivityData, "type"))
                .extra("title", "准考证")
                .start();
    }

    @OnActivityResult(REQ_CODE_LOGIN)
    public void onLoginCallback(int resultCode, Intent data) {
        // Only RESULT_OK reloads; a cancelled login leaves the page as it was.
        if (resultCode == RESULT_OK) {
            initActivity();
        }
    }

    @OnActivityResult(REQ_CODE_ONLINE_EXAM)
    public void onOnlineExamCallback(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            initActivity();
        }
    }


    @OnActivityResult(REQ_CODE_ACTIVITY_REGISTER)
    public void onActivityRegisterCallback(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            initActivity();
        }
    }

    private void showNetErrorPage() {
        // The offline page is drawn inside rlResultContainer.
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload swaps the blank page back for rlContent, then runs init again, which
                // checks the network afresh.
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(rlContent);
                init();
            }
        });
        mBlankPageView.show();
    }
}
