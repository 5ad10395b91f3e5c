/*
 * Shows the details of one contest. It reads the contest id from the launching intent and starts
 * four separate requests: the contest data, the signed-in guardian's contestants, the
 * announcements and the news. Each callback fills its own part of the screen. The contest data
 * passes through initData into fields and then through showData and showAgentInfo into the views;
 * registration, the site list, sharing and the phone call all read those fields, so they expect
 * that request to have succeeded. Logging in, enrolling, completing info or returning from payment
 * re-runs init and reloads the page, and a local broadcast lets other screens ask for the
 * contestant list to be refreshed.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.school.OtherLoginWayActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.adapter.city.contest.ContestDetailAnnouncementListAdapter;
import com.dravevex.guardian.adapter.city.contest.ContestDetailContestantListAdapter;
import com.dravevex.guardian.adapter.city.contest.ContestDetailNewsListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqContest;
import com.dravevex.guardian.request.ReqContestContestantSearch;
import com.dravevex.guardian.request.ReqContestNewsSearch;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.StatisticsUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.RoundImageView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.DialogShareTwoDimensionCode;
import com.dravevex.guardian.view.dialog.OneClickLoginDialog;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.lzy.widget.PullZoomView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_contest_detail)
public class ContestDetailActivity extends BaseFragmentActivity {

    /**
     * Custom action bar whose background starts fully transparent and fades in as the page
     * scrolls, driven by the scroll listener in initContestCover.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.pzv_scroll_container)
    PullZoomView mPullZoomView;

    @ViewById(R.id.imgView_backButton)
    ImageView mImgBackBtn;

    @ViewById(R.id.rl_cover)
    RelativeLayout mRlCover;

    @ViewById(R.id.clv_contestant_list)
    CustomListView mClvContestantList;

    @ViewById(R.id.clv_contest_news)
    CustomListView mClvContestNews;

    @ViewById(R.id.clv_contest_announcements)
    CustomListView mClvContestAnnouncements;

    @ViewById(R.id.img_share_ab_icon)
    ImageView mImgShareIcon;

    @ViewById(R.id.img_favorite_ab_icon)
    ImageView mImgFavoriteIcon;

    @ViewById(R.id.txt_common_ab_title)
    TextView mTvContestDetailTitle;

    /**
     * Root container handed to the blank error page by showNetErrorPage; reloading from that page
     * puts rlContent back into it.
     */
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;

    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;

    @ViewById(R.id.img_contest_bg_cover)
    ImageView mImgContestBanner;

    @ViewById(R.id.txt_contest_name)
    TextView mTvContestName;

    @ViewById(R.id.txt_contest_sponsor_name)
    TextView mTvContestSponsorName;

    @ViewById(R.id.txt_contest_introduction)
    TextView mTvContestIntroduction;

    @ViewById(R.id.txt_contest_age_grades)
    TextView mTvContestAgeGrades;

    @ViewById(R.id.rl_contest_introduce)
    RelativeLayout mRlContestIntroduceContainer;

    @ViewById(R.id.rl_receive_card_container)
    RelativeLayout mRlReceiveCardContainer;

    @ViewById(R.id.ll_contestant_info_container)
    LinearLayout mLlContestantInfoContainer;

    @ViewById(R.id.rl_contest_schedule_container)
    RelativeLayout mRlContestScheduleContainer;

    @ViewById(R.id.rl_contest_constitution_container)
    RelativeLayout mRlContestConstitutionContainer;

    @ViewById(R.id.txt_contestant_level)
    TextView mTvContestLevel;

    @ViewById(R.id.ll_user_login)
    LinearLayout mLlLoginView;

    @ViewById(R.id.btn_perfect_info)
    TextView mTxtContestantStatus;

    @ViewById(R.id.txt_contestant_number)
    TextView mTvContestantNo;

    @ViewById(R.id.riv_first_contestant_avatar)
    RoundImageView mImgFirstContestantAvatar;

    @ViewById(R.id.txt_first_contestant_name)
    TextView mTvFirstContestantName;

    @ViewById(R.id.ll_second_contestant_info_container)
    LinearLayout mLlSecondContestantInfoContainer;

    @ViewById(R.id.img_second_contestant_avatar)
    RoundImageView mImgSecondContestantAvatar;

    @ViewById(R.id.txt_second_contestant_name)
    TextView mTvSecondContestantName;

    @ViewById(R.id.rl_contest_brief_introduce_container)
    RelativeLayout mRlContestBriefIntroduceContainer;

    @ViewById(R.id.btn_timeline_shortcut)
    Button mBtnTimelineShortcut;

    @ViewById(R.id.round_img_agent_icon)
    RoundedImageView mRoundedImgAgentIcon;

    @ViewById(R.id.txt_agent_name)
    TextView mTxtAgentName;

    @ViewById(R.id.txt_agent_city)
    TextView mTxtAgentCity;

    @ViewById(R.id.txt_agent_address_detail)
    TextView mTxtAgentAddressDetail;

    @ViewById(R.id.img_contest_tel_icon)
    ImageView mContestTelIcon;

    @ViewById(R.id.img_agent_auth_indicator_right_arrow)
    ImageView mImgAgentAuthIndicatorRightArrow;

    @ViewById(R.id.img_agent_auth_indicator)
    ImageView mImgAgentAuthIndicator;

    @ViewById(R.id.rl_no_contest_news)
    RelativeLayout mRlNoContestNews;

    @ViewById(R.id.rl_no_contest_announcements)
    RelativeLayout mRlNoContestAnnouncements;

    @ViewById(R.id.ll_contest_announcements_container)
    LinearLayout mLlContestAnnouncementsContainer;

    @ViewById(R.id.ll_contest_news_container)
    LinearLayout mLlContestNewsContainer;

    @ViewById(R.id.txt_timeline_date)
    TextView mTvTimelineDate;

    @ViewById(R.id.txt_timeline_name)
    TextView mTvTimelineName;

    @ViewById(R.id.txt_timeline_description)
    TextView mTvTimelineDescription;

    @ViewById(R.id.txt_timeline_link)
    TextView mTvTimelineLink;

    @ViewById(R.id.btn_participant)
    Button mBtnParticipant;

    @ViewById(R.id.rl_show_or_hide_container)
    RelativeLayout mShowOrHideContainer;

    @ViewById(R.id.txt_show)
    TextView mTvShowOrHideTxt;

    @ViewById(R.id.img_show)
    ImageView mImgShowOrHideImg;

    /**
     * Row for the agent's authorization image; showAgentInfo makes it clickable only for school
     * agents whose contest has a large authorization image, and hides it for other agent types.
     */
    @ViewById(R.id.rl_authorization)
    RelativeLayout mRlAuthorization;

    /**
     * Request codes passed to startForResult and compared in onActivityResult; the public ones can
     * also be used by other classes.
     */
    private final int REQ_CODE_LOGIN_SUCCESS = 1;

    private final int REQ_CODE_ENROLL_SUCCESS = 2;

    public static final int REQ_CODE_PERFECT_PERSONAL_SUCCESS = 3;

    private final int REQ_CODE_ONLINE_EXAM = 4;

    public static final int REQ_CODE_OTHER_LOGIN_TYPE_2 = 5;

    public static final int REQ_CODE_PAYMENT = 6;

    private static final String TAG = ContestDetailActivity.class.getSimpleName();

    private String mContestId;

    /**
     * Contestant id that toPerfectInfo passes to the registration-info screen.
     */
    private String mContestantId;

    /**
     * The "result" object of the contest request; null until that request succeeds, and read
     * afterwards by most click handlers.
     */
    private JSONObject mContestData;

    private JSONObject mContestNewsData;

    private JSONObject mContestAnnouncementsData;

    private JSONArray mContestants;

    private JSONArray mArraySites;

    /**
     * Contest levels after handleMLevels has dropped every "deleted" entry; serialized into the
     * registration intent and used for the age-grade text.
     */
    private JSONArray mLevels;

    /**
     * Stays null until a contestant search succeeds, after which it holds a new empty array;
     * participantClick uses null versus non-null to decide whether to add a "contestants" extra.
     */
    private JSONArray mContestantDetailDataArray;

    /**
     * False while the introduction is collapsed to two lines, true after showOrHide has expanded
     * it.
     */
    private boolean mShowOrHideMark = false;

    private String mContestSponsorName, mContestDescription;

    private String mStrContestTel;

    private String mStrContestAgeGrades;

    private String mCoverUrl;

    private String mContestName;

    /**
     * Registration state string from the server; showData switches on it to set the enroll button.
     */
    private String registrationState;

    private boolean isEntryCardRequired = false;

    private boolean isNationalIdRequired = false;

    private UserInfoBean mUserInfo;

    /**
     * Login dialog shown to guests who tap the phone icon; kept in a field so the other-login
     * result and the profile callback can dismiss it.
     */
    private OneClickLoginDialog oneClickLoginForCallMobileDialog;

    private LocalBroadcastManager mLocalBroadcastManager;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Action of the local broadcast that makes this screen run the contestant search again; public
     * so other screens can send it.
     */
    public static final String ACTION_RELOAD_CONTEST_DETAIL = "action_reload_contest_detail";

    @Click(R.id.btn_perfect_info)
    public void toPerfectInfo() {
        // Also tells the next screen whether a national id is required. The screen is started
        // without a result, so this page does not reload when it returns.
        ContestRegisterInfoActivity_.intent(this).extra("contestantId", mContestantId)
                .extra("isNationalIdRequired", isNationalIdRequired)
                .start();
    }

    /**
     * Chooses what enrolling needs. A guest goes to login with REQ_CODE_LOGIN_SUCCESS. A logged-in
     * user with no stored mobile goes to the bind-mobile hint. A user with a mobile gets the
     * registration form with REQ_CODE_ENROLL_SUCCESS. This handler reads mLevels and mContestData,
     * so it expects the contest data to have loaded.
     */
    @Click(R.id.btn_participant)
    public void participantClick() {
        if (UserInfoUtils.isLogined()) {
            // User info is read again on each tap, so a mobile bound since the last visit is
            // picked up.
            mUserInfo = UserInfoUtils.getUserInfo();
            if (mUserInfo.getContact() != null && mUserInfo.getContact().getMobile() != null) {
                // Null means the contestant search has not succeeded yet, and the form then opens
                // without a contestants extra; apart from that extra, both branches pass the same
                // values.
                if (mContestantDetailDataArray == null) {
                    ContestRegisterActivity_.intent(this)
                            .extra("contestId", mContestId)
                            .extra("isEntryCardRequired", isEntryCardRequired)
                            .extra("levels", mLevels.toString())
                            .extra("isNationalIdRequired", isNationalIdRequired)
                            .extra("rules", JsonUtils.getStringValue(mContestData, "rules"))
                            .extra("contestName", JsonUtils.getStringValue(mContestData, "name"))
                            .extra("contestZone", JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestData, "address"), "cityName"))
                            .startForResult(REQ_CODE_ENROLL_SUCCESS);
                } else {
                    // After a successful search the array is the empty one created in
                    // getContestantInfo, so this extra carries "[]".
                    ContestRegisterActivity_.intent(this)
                            .extra("contestId", mContestId)
                            .extra("isEntryCardRequired", isEntryCardRequired)
                            .extra("levels", mLevels.toString())
                            .extra("isNationalIdRequired", isNationalIdRequired)
                            .extra("rules", JsonUtils.getStringValue(mContestData, "rules"))
                            .extra("contestants", mContestantDetailDataArray.toString())
                            .extra("contestName", JsonUtils.getStringValue(mContestData, "name"))
                            .extra("contestZone", JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestData, "address"), "cityName"))
                            .startForResult(REQ_CODE_ENROLL_SUCCESS);
                }
            } else {
                startActivity(new Intent(ContestDetailActivity.this, BindMobileHintActivity.class));
            }
        } else {
            LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN_SUCCESS);
        }
    }

    @Click(R.id.rl_receive_card_container)
    public void toContestSiteAddress() {
        // Does nothing when the contest lists no sites; otherwise the whole sites array is passed
        // on as a JSON string.
        if (mArraySites.length() > 0) {
            ContestSitesActivity_.intent(ContestDetailActivity.this)
                    .extra("arraySite", mArraySites.toString())
                    .start();
        }
    }

    @StringArrayRes
    String[] tab_ids;//用于tab刷新的传递

    private boolean isSuspend = false;

    private DialogShareTwoDimensionCode dialogShareTwoDimensionCode = null;

    /**
     * Runs once after view injection and again whenever the page reloads: from onActivityResult,
     * the profile callback and the error page's reload button. With no network it shows the error
     * page and returns before reading the contest id or starting any request.
     */
    @AfterViews
    public void init() {
        initActionbar();
        //判断网络连接
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
            return;
        }
        mContestId = getIntent().getStringExtra("contestId");
        Log.d(TAG, "mContestId ====== " + mContestId);
        // registerBroadcast returns early when a receiver already exists, so repeated init calls
        // register only one.
        registerBroadcast();
        // Done before any data arrives, so the cover height and the scroll fading are already in
        // place when the content fills in.
        initContestCover();
        getContestData();
        // The contestant search needs the user's id, so it runs only for a logged-in user; for
        // guests, getContestData closes the loading dialog itself.
        if (UserInfoUtils.isLogined()) {
            getContestantInfo();
        }
        getContestAnnouncements();
        getContestNews();
    }

    /**
     * Both the bar background and the title text start with alpha 0, so they are invisible over
     * the cover until the scroll listener raises them. The share icon opens the share dialog and
     * the favorite icon is hidden.
     */
    private void initActionbar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_contest_detail_ab_title));
        mActionBar.getBackground().mutate().setAlpha(0);
        mImgShareIcon.setVisibility(View.VISIBLE);
        mImgShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        mImgFavoriteIcon.setVisibility(View.GONE);
        mTvContestDetailTitle.setTextColor(Color.argb(0, 255, 255, 255));
    }

    /**
     * Copies into fields the values that the views and handlers need from mContestData, with the
     * agent's name and phone taken from the nested "agent" object. It must run before showData,
     * which reads mArraySites, registrationState and the strings set here.
     */
    private void initData() {
        mArraySites = JsonUtils.getArrayValue(mContestData, "sites");
        isSuspend = JsonUtils.getBooleanValue(mContestData, "suspended");
        registrationState = JsonUtils.getStringValue(mContestData, "registrationState");
        mCoverUrl = JsonUtils.getStringValue(mContestData, "cover");
        mContestName = JsonUtils.getStringValue(mContestData, "name");
        mContestSponsorName = JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestData, "agent"), "name");
        mStrContestTel = JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestData, "agent"), "tel");
        mContestDescription = JsonUtils.getStringValue(mContestData, "description");
        // Levels are filtered before the age-grade text is built, so the text lists only levels
        // that are not deleted.
        mLevels = handleMLevels(JsonUtils.getArrayValue(mContestData, "levels"));
        mStrContestAgeGrades = formatLevelNames(mLevels);
        isEntryCardRequired = JsonUtils.getBooleanValue(mContestData, "isEntryCdRequired");
        isNationalIdRequired = JsonUtils.getBooleanValue(mContestData, "isNationalIdRequired");
    }

    private void showData() {
        // The site row is shown only when at least one site exists, which matches the check in
        // toContestSiteAddress.
        if (mArraySites.length() == 0) {
            mRlReceiveCardContainer.setVisibility(View.GONE);
        } else {
            mRlReceiveCardContainer.setVisibility(View.VISIBLE);
        }
        try {
            // The rules row is hidden when the key is missing or its string is empty; otherwise
            // the row keeps the visibility the layout gave it.
            if (mContestData.has("rules") == false) {
                mRlContestConstitutionContainer.setVisibility(View.GONE);
            } else if (ValidateUtils.isStrNotEmpty(mContestData.getString("rules")) == false) {
                mRlContestConstitutionContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ValidateUtils.isEmpty(mContestName) == false) {
            setCustomActionBarTitle(mContestName);
        }

        // The cover path is relative and is prefixed with the API base URL; the default banner
        // resource is passed as the placeholder.
        ImageUtils.showNetWorkImageByImageLoader(mImgContestBanner, R.mipmap.default_banner_full_header, ApiConstant.BASE_URL + mCoverUrl);

        String website = JsonUtils.getStringValue(mContestData, "website");
        // The banner becomes a link only when the contest has a website, which then opens in the
        // in-app web view.
        if (ValidateUtils.isEmpty(website) == false) {
            mImgContestBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity_.intent(ContestDetailActivity.this)
                            .extra("url", JsonUtils.getStringValue(mContestData, "website"))
                            .start();
                }
            });
        }

        mTvContestName.setText(mContestName);
        mTvContestSponsorName.setText(mContestSponsorName);
        // An empty description shows a fixed "no introduction yet" text; any other description is
        // rendered with Html.fromHtml.
        if (ValidateUtils.isEmpty(mContestDescription)) {
            mTvContestIntroduction.setText("暂无简介");
        } else {
            mTvContestIntroduction.setText(Html.fromHtml(mContestDescription));
        }
        // Posted so the line count is read after the text has been laid out; before layout
        // TextView.getLineCount returns 0.
        mTvContestIntroduction.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mTvContestIntroduction line count ===== " + mTvContestIntroduction.getLineCount());
                // Only text longer than two lines is collapsed and gets the expand toggle. For
                // example, a five-line introduction shows two lines ending in an ellipsis, while a
                // two-line one shows in full with no toggle.
                if (mTvContestIntroduction.getLineCount() > 2) {
                    mTvContestIntroduction.setEllipsize(TextUtils.TruncateAt.END);
                    mTvContestIntroduction.setSingleLine(false);
                    mTvContestIntroduction.setMaxLines(2);
                    mShowOrHideContainer.setVisibility(View.VISIBLE);
                    mTvShowOrHideTxt.setText("展开");
                    mShowOrHideMark = false;
                }
            }
        });
        mTvContestAgeGrades.setText(mStrContestAgeGrades);

        mRlContestConstitutionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is checked again at tap time; the rules string is handed to the web view
                // as its data, under a fixed "contest rules" title.
                if (mContestData.has("rules")) {
                    WebViewActivity_.intent(ContestDetailActivity.this).extra("title", "比赛章程").extra("data", JsonUtils.getStringValue(mContestData, "rules")).start();
                }
            }
        });

        // The states "finished", "suspended" and "unavailable" disable the button with a
        // "registration closed" label, and "not-started" disables it with a "not open yet" label.
        // Any other value, including ones this switch does not list, leaves the button enabled
        // with the enroll label.
        switch (registrationState) {
            case "finished":
            case "suspended":
            case "unavailable":
                mBtnParticipant.setBackgroundResource(R.drawable.shape_button_invalid_without_radius_corner);
                mBtnParticipant.setEnabled(false);
                mBtnParticipant.setText("报名已结束");
                break;
            case "not-started":
                mBtnParticipant.setBackgroundResource(R.drawable.shape_button_invalid_without_radius_corner);
                mBtnParticipant.setEnabled(false);
                mBtnParticipant.setText("尚未开始报名");
                break;
            default:
                mBtnParticipant.setBackgroundResource(R.drawable.shape_activity_detail_btn_first);
                mBtnParticipant.setEnabled(true);
                mBtnParticipant.setText("我要报名");
        }
    }

    /**
     * Fills the organizer card. A "school" agent shows its own logo, short name, city, and county
     * plus street details, and shows the authorization row when the contest has a large
     * authorization image. Any other agent type uses the contest's logo, keeps the short name, and
     * hides the address detail and the authorization row.
     */
    private void showAgentInfo() {
        JSONObject agent = JsonUtils.getObjectValue(mContestData, "agent");
        String agentType = JsonUtils.getStringValue(agent, "type");
        if ("school".equals(agentType)) {
            ImageUtils.showNetWorkImageByImageLoader(mRoundedImgAgentIcon, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(agent, "logo"));
            mTxtAgentName.setText(JsonUtils.getStringValue(agent, "shortName"));
            JSONObject address = JsonUtils.getObjectValue(agent, "address");
            mTxtAgentCity.setText(JsonUtils.getStringValue(address, "cityName"));
            // County name and details are joined with no separator.
            mTxtAgentAddressDetail.setText(JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details"));
            String authorization = JsonUtils.getStringValue(mContestData, "authorizationLarge");
            if (!ValidateUtils.isEmpty(authorization)) {
                mRlAuthorization.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A list of one image, opened at index 0, shows the authorization image in
                        // the image pager.
                        ArrayList<String> photoUrls = new ArrayList<String>();
                        photoUrls.add(ApiConstant.BASE_URL + JsonUtils.getStringValue(mContestData, "authorizationLarge"));
                        Intent intent = new Intent(ContestDetailActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", photoUrls);
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                });
                mImgAgentAuthIndicator.setVisibility(View.VISIBLE);
                mImgAgentAuthIndicatorRightArrow.setVisibility(View.VISIBLE);
            } else {
                mImgAgentAuthIndicator.setVisibility(View.GONE);
                mImgAgentAuthIndicatorRightArrow.setVisibility(View.GONE);
            }
        } else {
            ImageUtils.showNetWorkImageByImageLoader(mRoundedImgAgentIcon, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(mContestData, "logo"));
            mTxtAgentName.setText(JsonUtils.getStringValue(agent, "shortName"));
            mTxtAgentAddressDetail.setVisibility(View.GONE);
            mRlAuthorization.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new array with every level whose "status" is not "deleted"; for example, statuses
     * [open, deleted, open] give two levels. A null or empty input gives an empty array. A
     * JSONException, such as a level with no "status", stops the loop and returns what was already
     * copied.
     */
    private JSONArray handleMLevels(JSONArray levels) {
        JSONArray result = new JSONArray();
        if (levels != null) {
            try {
                if (levels.length() > 0) {
                    for (int i = 0; i < levels.length(); i++) {
                        if (!"deleted".equals(levels.getJSONObject(i).getString("status"))) {
                            result.put(levels.getJSONObject(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Joins the level names, each followed by one space, so the names "U8" and "U10" give "U8 U10
     * ". Null or empty input gives an empty string, and an exception keeps only the names appended
     * before it.
     */
    private String formatLevelNames(JSONArray levels) {
        StringBuilder sblevelNames = new StringBuilder();
        if (levels != null) {
            try {
                if (levels.length() > 0) {
                    for (int i = 0; i < levels.length(); i++) {
                        sblevelNames.append(levels.getJSONObject(i).getString("name"));
                        sblevelNames.append(" ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sblevelNames.toString();
    }

    /**
     * Flattens each element's "ageGradeTexts" array into one space-separated string, in order; for
     * example [["3-5"],["6","7"]] gives "3-5 6 7 ". A missing "ageGradeTexts" throws a
     * JSONException, which ends the scan and keeps the text built so far.
     */
    private String formatAgeGrades(JSONArray ageGrades) {
        StringBuilder sbAgeGrades = new StringBuilder();
        if (ageGrades != null) {
            try {
                if (ageGrades.length() > 0) {
                    for (int i = 0; i < ageGrades.length(); i++) {
                        if (ageGrades.getJSONObject(i).getJSONArray("ageGradeTexts").length() > 0) {
                            for (int j = 0; j < ageGrades.getJSONObject(i).getJSONArray("ageGradeTexts").length(); j++) {
                                sbAgeGrades.append(ageGrades.getJSONObject(i).getJSONArray("ageGradeTexts").getString(j));
                                sbAgeGrades.append(" ");
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sbAgeGrades.toString();
    }

    @Click(R.id.ll_agent_container)
    public void onAgentInfoClick() {
        // Only a school agent leads anywhere: its "_id" opens the school detail screen, and taps
        // on other agents are ignored.
        JSONObject agent = JsonUtils.getObjectValue(mContestData, "agent");
        if ("school".equals(JsonUtils.getStringValue(agent, "type"))) {
            SchoolDetailActivity_.intent(this).extra("schoolId", JsonUtils.getStringValue(agent, "_id")).start();
        }
    }

    @Click(R.id.img_contest_tel_icon)
    public void onTelIconClick() {
        // A logged-in user goes straight to the call dialog. A guest gets a login dialog: its
        // middle button starts WeChat authorization and its bottom link opens the other login
        // screen, and both routes end in showPhoneCallSelectDialog once login completes.
        if (UserInfoUtils.isLogined()) {
            showPhoneCallSelectDialog();
        } else {
            Log.d(TAG, "callBackFunction response");
            oneClickLoginForCallMobileDialog = new OneClickLoginDialog(this);
            oneClickLoginForCallMobileDialog.setCanceledOnTouchOutside(true);
            oneClickLoginForCallMobileDialog.setStrDialogTop("新用户注册后可获得邦学币");
            oneClickLoginForCallMobileDialog.setStrDialogMiddle("一键登录后自动拨打");
            oneClickLoginForCallMobileDialog.setStrDialogBottom("使用其他方式登录后自动拨打");

            oneClickLoginForCallMobileDialog.setMiddleButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without WeChat installed, the user is sent to the market page for it instead
                    // of starting authorization.
                    if (!App.wxApi.isWXAppInstalled()) {
                        Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
                        String mAddress = "market://details?id=com.tencent.mm";
                        Intent marketIntent = new Intent("android.intent.action.VIEW");
                        marketIntent.setData(Uri.parse(mAddress));
                        startActivity(marketIntent);
                    } else {
                        // The auth response comes back through WXEntryActivity.wxResp and is
                        // handled in onResume when this screen returns to the front.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = getWeixinState();
                        App.wxApi.sendReq(req);
                    }
                }
            });
            oneClickLoginForCallMobileDialog.setBottomTxtListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "bottomListener ===");
                    // Handled in onActivityResult, which on success closes this dialog and opens
                    // the call dialog.
                    OtherLoginWayActivity_.intent(ContestDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE_2);
                }
            });
            oneClickLoginForCallMobileDialog.show();
        }
    }

    /**
     * Builds the state token for the WeChat request. The time in "MMddHHmmss" format gives 10
     * digits; the decimal text of a random int is appended, the first 15 characters are kept and
     * "STATE" is added. For example, 0312143005 with 1234567890 gives "031214300512345STATE". A
     * negative int puts its minus sign into those characters.
     */
    private String getWeixinState() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        SecureRandom r = new SecureRandom();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key + "STATE";
    }

    /**
     * A null agent phone only shows a toast. Otherwise the single number is offered in a choice
     * dialog, and the chosen number is dialled only after Acp reports CALL_PHONE as granted; a
     * denial does nothing.
     */
    private void showPhoneCallSelectDialog() {
        if (mStrContestTel == null) {
            Toast.makeText(ContestDetailActivity.this, "没有登记电话~", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> selectItems = new ArrayList<>();
            selectItems.add(mStrContestTel);
            DialogChoice.getSelectDialog(ContestDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(final String str) {
                    Acp.getInstance(ContestDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.CALL");
                                    intent.setData(Uri.parse("tel:" + str));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });

                }
            });
        }
    }

    /**
     * Sizes the cover to half the screen width, so a 1080 px wide screen gets a 540 px cover, and
     * turns on pull-to-zoom with parallax.
     */
    private void initContestCover() {
        // RelativeLayout的实际布局大小
        ViewGroup.LayoutParams lp = mRlCover.getLayoutParams();
        // 这里设置高度为屏幕宽度的一半
        lp.height = App.sWidthPix / 2;

        mPullZoomView.setIsZoomEnable(true);
        mPullZoomView.setIsParallax(true);
        mPullZoomView.setSensitive(1.5f);
        mPullZoomView.setZoomTime(500);

        mPullZoomView.setOnScrollListener(new PullZoomView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                super.onScroll(l, t, oldl, oldt);
                // Maps the scroll distance to an alpha across the cover's height. With the cover
                // bottom at 540 and a scroll of 270: 270 / (540 / 255) = 127.5, rounded to 128.
                // Once the page scrolls past the cover the value exceeds 255 and the method
                // returns, leaving the last state in place.
                int alpha = (int) Math.round(mPullZoomView.getScrollY() / (mRlCover.getBottom() / 255.0));
                if (alpha > 255)
                    return;
                mActionBar.getBackground().mutate().setAlpha(alpha);
                // Above 100 the bar uses the theme title color and the dark icons. At 100 or
                // below, the title stays white with the same alpha and the light icons are used.
                if (alpha > 100) {
                    mTvContestDetailTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                    mImgBackBtn.setImageResource(R.mipmap.icon_back);
                    mImgShareIcon.setImageResource(R.mipmap.icon_share);
                } else {
                    mTvContestDetailTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
                    mImgBackBtn.setImageResource(R.mipmap.arrow_left_back_weak);
                    mImgShareIcon.setImageResource(R.mipmap.share_weak);
                }
            }

            @Override
            public void onHeaderScroll(int currentY, int maxY) {
                super.onHeaderScroll(currentY, maxY);
            }

            @Override
            public void onContentScroll(int l, int t, int oldl, int oldt) {
                super.onContentScroll(l, t, oldl, oldt);
            }
        });

        mPullZoomView.setOnPullZoomListener(new PullZoomView.OnPullZoomListener() {

            @Override
            public void onPullZoom(int originHeight, int currentHeight) {
                super.onPullZoom(originHeight, currentHeight);
            }

            @Override
            public void onZoomFinish() {
                super.onZoomFinish();
            }
        });
    }

    /**
     * Requests the contest, sending the saved latitude and longitude. On success it stores the
     * "result" object, runs initData, showData and showAgentInfo in that order, and records a
     * statistics access for school agents. An unsuccessful response only toasts the server
     * message, if there is one.
     */
    private void getContestData() {
        ReqContest reqContest = new ReqContest();
        reqContest.setLatitude(SPUtils.getLatitude());
        reqContest.setLongitude(SPUtils.getLongitude());
        reqContest
                .setContestId(mContestId)
                .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        // For a logged-in user the loading dialog stays open until the contestant
                        // search callback hides it; guests have no second request, so it is hidden
                        // here.
                        if (!UserInfoUtils.isLogined()) {
                            hideLoadingDialog();
                        }
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.getBoolean("success")) {
                                mContestData = JsonUtils.getObjectValue(resp, "result");
                                initData();
                                showData();
                                showAgentInfo();
                                JSONObject agent = JsonUtils.getObjectValue(mContestData, "agent");
                                if ("school".equals(JsonUtils.getStringValue(agent, "type"))) {
                                    StatisticsUtils.addStatisticsAccess("CONTEST.DTL", mContestId, JsonUtils.getStringValue(agent, "_id"));
                                }
                            } else {
                                if (JsonUtils.hasErrorMsg(resp)) {
                                    Toast.makeText(ContestDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        Log.e(TAG, error.toString());
                        // A network failure shows the error page, whose reload button calls init
                        // again.
                        showNetErrorPage();
                        if (!UserInfoUtils.isLogined()) {
                            hideLoadingDialog();
                        }
                    }
                });
        reqContest.startRequest();
    }

    /**
     * Toggles the introduction. Expanding raises the limit to 100 lines and turns the arrow 180
     * degrees; collapsing restores the two-line ellipsized view and sets the arrow to 360, which
     * looks the same as 0.
     */
    @Click(R.id.rl_show_or_hide_container)
    public void showOrHide() {

        if (!mShowOrHideMark) {
            mTvShowOrHideTxt.setText("收起");
            mTvContestIntroduction.setMaxLines(100);
            mImgShowOrHideImg.setRotation(180);
            mShowOrHideMark = true;
        } else {
            mTvContestIntroduction.setEllipsize(TextUtils.TruncateAt.END);
            mTvContestIntroduction.setSingleLine(false);
            mTvContestIntroduction.setMaxLines(2);
            mTvShowOrHideTxt.setText("展开");
            mImgShowOrHideImg.setRotation(360);
            mShowOrHideMark = false;
        }
    }

    /**
     * Searches for the contestants this guardian has registered for the contest. It runs from init
     * for logged-in users and each time the reload broadcast arrives, and each outcome hides the
     * loading dialog opened by getContestData.
     */
    private void getContestantInfo() {
        ReqContestContestantSearch reqContestContestantSearch = new ReqContestContestantSearch();
        reqContestContestantSearch.setContestId(mContestId);
        reqContestContestantSearch.setGuardianId(UserInfoUtils.getUserInfo().get_id());
        reqContestContestantSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ====== " + result);
                    if (result.getBoolean("success")) {
                        mContestants = JsonUtils.getArrayValue(JsonUtils.getObjectValue(result, "result"), "contestants");
                        hideLoadingDialog();
                        // Marks the search as done for participantClick; the array is new and
                        // empty, not filled from mContestants.
                        mContestantDetailDataArray = new JSONArray();
                        showContestantsInfos();
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(ContestDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                        hideLoadingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
                // Unlike the announcement and news requests, a failure here also shows the error
                // page.
                showNetErrorPage();
            }
        });

        reqContestContestantSearch.startRequest();
    }

    private ContestDetailContestantListAdapter mContestDetailContestantListAdapter;

    /**
     * The list is shown only when there is at least one contestant; with none, its visibility is
     * left unchanged.
     */
    private void showContestantsInfos() {
        mContestDetailContestantListAdapter = new ContestDetailContestantListAdapter(this, mContestants, isNationalIdRequired);
        if (mContestants != null && mContestants.length() > 0) {
            mClvContestantList.setVisibility(View.VISIBLE);
            mClvContestantList.setAdapter(mContestDetailContestantListAdapter);
        }
    }

    /**
     * Fetches items of type "announcement" for this contest. A failure is only logged, or toasted
     * when the server sends a message, and the rest of the page is unaffected.
     */
    private void getContestAnnouncements() {
        ReqContestNewsSearch reqContestNewsSearch = new ReqContestNewsSearch();
        reqContestNewsSearch.setContestId(mContestId).setType("announcement");
        reqContestNewsSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    Log.d(TAG, "resp ======== " + resp);
                    if (resp.getBoolean("success")) {
                        mContestAnnouncementsData = JsonUtils.getObjectValue(resp, "result");
                        showContestAnnouncementsData();
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(ContestDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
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

        reqContestNewsSearch.startRequest();
    }

    ContestDetailAnnouncementListAdapter mContestDetailAnnouncementsListAdapter;

    private void showContestAnnouncementsData() {
        // The "count" field, not the array length, decides between the list and the empty
        // placeholder.
        if (JsonUtils.getIntValue(mContestAnnouncementsData, "count") > 0) {
            mContestDetailAnnouncementsListAdapter = new ContestDetailAnnouncementListAdapter(this, JsonUtils.getArrayValue(mContestAnnouncementsData, "news"));
            mClvContestAnnouncements.setFocusable(false);
            mClvContestAnnouncements.setAdapter(mContestDetailAnnouncementsListAdapter);
            mClvContestAnnouncements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item is the announcement object, and its "_id" opens the detail
                    // screen.
                    JSONObject data = (JSONObject) mContestDetailAnnouncementsListAdapter.getItem(position);
                    ContestNewsDetailActivity_.intent(ContestDetailActivity.this).extra("contestNewsId", JsonUtils.getStringValue(data, "_id")).start();
                }
            });
        } else {
            mRlNoContestAnnouncements.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same request as for announcements but with type "news"; the result feeds
     * showContestNewsData.
     */
    private void getContestNews() {
        ReqContestNewsSearch reqContestNewsSearch = new ReqContestNewsSearch();
        reqContestNewsSearch.setContestId(mContestId).setType("news");
        reqContestNewsSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    Log.d(TAG, "resp ======== " + resp);
                    if (resp.getBoolean("success")) {
                        mContestNewsData = JsonUtils.getObjectValue(resp, "result");
                        showContestNewsData();
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(ContestDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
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

        reqContestNewsSearch.startRequest();
    }

    ContestDetailNewsListAdapter mContestDetailNewsListAdapter;

    private void showContestNewsData() {
        if (JsonUtils.getIntValue(mContestNewsData, "count") > 0) {
            mContestDetailNewsListAdapter = new ContestDetailNewsListAdapter(this, JsonUtils.getArrayValue(mContestNewsData, "news"));
            mClvContestNews.setFocusable(false);
            mClvContestNews.setAdapter(mContestDetailNewsListAdapter);
            mClvContestNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject data = (JSONObject) mContestDetailNewsListAdapter.getItem(position);
                    // A news item opens its "url" in the web view; items without a url ignore the
                    // tap.
                    String url = JsonUtils.getStringValue(data, "url");
                    if (!ValidateUtils.isEmpty(url)) {
                        WebViewActivity_.intent(ContestDetailActivity.this).extra("url", url).start();
                    }
                }
            });
        } else {
            mRlNoContestNews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is built on the first tap from the contest name, the description (empty text when
     * there is none), the promote link with the contest id and the contest logo. Later taps reuse
     * it, so its content stays as it was at the first tap.
     */
    private void share() {
        if (dialogShareTwoDimensionCode == null) {
            dialogShareTwoDimensionCode = new DialogShareTwoDimensionCode(this);
            String shareLink = ApiConstant.BASE_JXB_PROMOTE_URL + "contestDetails?id=" + mContestId;
            Log.d(TAG, "share link : " + shareLink);
            if (ValidateUtils.isEmpty(mContestDescription)) {
                dialogShareTwoDimensionCode.dialogShareInit(mContestName, "", shareLink, JsonUtils.getStringValue(mContestData, "logo"), "", "contest");
            } else {
                dialogShareTwoDimensionCode.dialogShareInit(mContestName, mContestDescription, shareLink, JsonUtils.getStringValue(mContestData, "logo"), "", "contest");
            }
            dialogShareTwoDimensionCode.show();
        } else {
            dialogShareTwoDimensionCode.show();
        }
    }

    /**
     * Login, enrollment and info completion reload the whole page only with RESULT_OK; a return
     * from payment reloads whatever the result code. A successful other-login closes the login
     * dialog and goes on to the call dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_LOGIN_SUCCESS && resultCode == RESULT_OK) {
            init();
        }
        if (requestCode == REQ_CODE_ENROLL_SUCCESS && resultCode == RESULT_OK) {
            init();
        }
        if (requestCode == REQ_CODE_PERFECT_PERSONAL_SUCCESS && resultCode == RESULT_OK) {
            init();
        }
        if (requestCode == REQ_CODE_OTHER_LOGIN_TYPE_2 && resultCode == RESULT_OK) {
            oneClickLoginForCallMobileDialog.dismiss();
            showPhoneCallSelectDialog();
        }
        if (requestCode == REQ_CODE_PAYMENT) {
            init();
        }
    }

    /**
     * Puts a blank page with a reload button into rlResultContainer. Reload clears the container,
     * adds rlContent back and re-runs init.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(rlContent);
                init();
            }
        });
        mBlankPageView.show();
    }

    /**
     * Picks up a successful WeChat authorization left in WXEntryActivity.wxResp and sends its code
     * and state in the sign-up request. The static response is then cleared, so the next resume
     * does not submit it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseResp wxResp = WXEntryActivity.wxResp;
        // 类型1为微信授权登录(SendAuth)的回应
        if (wxResp != null && wxResp.getType() == 1 && wxResp.errCode == BaseResp.ErrCode.ERR_OK) {
            ReqUserOriginSignUp request = new ReqUserOriginSignUp();
            request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
            request.setAppId(AppConstant.WECHAT_APP_ID);
            request.setCode(((SendAuth.Resp) wxResp).code);
            request.setState(((SendAuth.Resp) wxResp).state);
            request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN));
            request.startRequest();
            WXEntryActivity.wxResp = null;
        }
    }

    /**
     * On success it saves the returned user, then the optional age-grade and subject preferences,
     * then the login origin, and then fetches the profile. Failure paths hide the loading dialog
     * here; on success the dialog stays open until getProfileInfoData finishes.
     */
    private class ReqUserOriginSignUpRestListener implements BaseRequestWithVolley.OnRestListener {

        String originType = null;

        public ReqUserOriginSignUpRestListener(String type) {
            originType = type;
        }

        @Override
        public void onStarted(BaseRequestWithVolley request) {
            showLoadingDialog("处理中");
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("success")) {
                    UserInfoUtils.saveUserInfoByJsonString(result.getJSONObject("result").toString());
                    if (result.getJSONObject("result").has("preferences")) {
                        if (result.getJSONObject("result").getJSONObject("preferences").has("ageGrade")) {
                            SPUtils.saveSubscribeAgeGrade(result.getJSONObject("result").getJSONObject("preferences").getJSONObject("ageGrade"));
                        }
                        if (result.getJSONObject("result").getJSONObject("preferences").has("subjects")) {
                            SPUtils.saveSubscribeSubjects(result.getJSONObject("result").getJSONObject("preferences").getJSONArray("subjects"));
                        }
                    }
                    SPUtils.saveOriginLoginType(originType);
                    getProfileInfoData();
                } else {
                    // The server message is toasted only when both "error" and its "message" are
                    // present.
                    if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(App.getCon(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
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
    }

    /**
     * Last step of the guest WeChat login started from the phone icon. It saves the profile, tells
     * the tabs in tab_ids to reload, closes the login dialog, reloads this page through init and
     * then opens the call dialog. The loading dialog is hidden whatever the outcome.
     */
    private void getProfileInfoData() {
        ReqProfileInfo request = new ReqProfileInfo();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                        sendTabReloadBroadcast(tab_ids);
                        mUserInfo = UserInfoUtils.getUserInfo();
                        oneClickLoginForCallMobileDialog.dismiss();
                        init();
                        showPhoneCallSelectDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        request.startRequest();
    }

    /**
     * Registers at most one receiver per screen instance, so the repeated init calls are harmless.
     * The receiver only re-runs the contestant search.
     */
    private void registerBroadcast() {
        if (broadcastReceiver != null) {
            return;
        }
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(App.getCon());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RELOAD_CONTEST_DETAIL);
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                getContestantInfo();
            }

        };

        mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters and clears the receiver before the screen is destroyed, so the broadcast
        // manager keeps no reference to it.
        if (mLocalBroadcastManager != null && broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }
}
