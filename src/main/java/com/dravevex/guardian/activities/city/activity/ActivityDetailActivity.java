/*
 * Shows one promoted activity by the id passed in the intent: its header, fee, sponsor, time,
 * address, age grades, participant count, description and a photo strip, plus a bottom signup
 * button whose state depends on dates, quota and login. init runs after views are injected and
 * sets up the action bar, the payment broadcast receiver and the pull-zoom header, then calls
 * initData. initData fires the activity request and the gallery search (which chains into the
 * photo request), and also the favorite check when a user is logged in. The activity response
 * fills mActivityData and the count and quota fields, which the phone chooser, share dialog, map
 * and bottom button read later. Login through the login screens, the other-login screen or WeChat
 * auth (picked up in onResume), and a payment-success broadcast, each end by reloading through
 * initData(false).
 */
package com.dravevex.guardian.activities.city.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.school.OtherLoginWayActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.profile.LocationMapActivity;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.adapter.city.PromoteActivityDetailPictureAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqActivity;
import com.dravevex.guardian.request.ReqCheckUserRate;
import com.dravevex.guardian.request.ReqGalleryPhotos;
import com.dravevex.guardian.request.ReqGallerySearch;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqRatingCancel;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.StatisticsUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.DialogShareTwoDimensionCode;
import com.dravevex.guardian.view.dialog.EnrollSuccessDialog;
import com.dravevex.guardian.view.dialog.OneClickLoginDialog;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.lzy.widget.PullZoomView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */

@EActivity(R.layout.activity_promote_activity_detail)
public class ActivityDetailActivity extends BaseFragmentActivity {

    /**
     * Log tag used by the debug and error logs below.
     */
    private static final String TAG = ActivityDetailActivity.class.getSimpleName();

    /**
     * Request code used by the favorite button when nobody is logged in; its result goes to
     * onLoginResult, and the switch in onActivityResult has no case for it.
     */
    public static final int REQ_CODE_LOGIN = 3;
    /**
     * Request code for the other-login screen opened from the one-click login dialog; an OK result
     * dismisses that dialog, reloads and opens the phone chooser so the pending call continues.
     */
    public static final int REQ_CODE_OTHER_LOGIN_TYPE_2 = 5;

    /**
     * Injected string-array resource, passed as is to sendTabReloadBroadcast after the WeChat
     * profile has been saved.
     */
    @StringArrayRes
    String[] tab_ids;

    /**
     * Request code for login started from the signup button; an OK result reloads the page without
     * a loading dialog, so the button gets its logged-in listener.
     */
    private final int REQ_CODE_LOGIN_SUCCESS = 0x0001;
    /**
     * Request code whose OK result shows the enroll-success dialog and then reloads the page data.
     */
    private final int REQ_CODE_ACTIVITY_REGISTER = 0x0002;

    /**
     * Row holding the time text; hidden when both formatted dates come out empty.
     */
    @ViewById(R.id.ll_activity_time_container)
    LinearLayout mLlActivityTimeContainer;
    /**
     * Signup button; its text, listener and enabled state are set by updateBottomBtnDisplay after
     * each activity response.
     */
    @ViewById(R.id.btn_participant)
    Button mBtnParticipant;
    @ViewById(R.id.ll_user_login)
    LinearLayout mLlBottomBtnUserLoginContainer;
    /**
     * Participant row; made visible only when a non-zero quota is known.
     */
    @ViewById(R.id.ll_participant_container)
    LinearLayout mLlPartcicipantContainer;
    /**
     * Scroll container with a zooming header; its scroll offset drives the action bar's opacity in
     * initPullZoomView.
     */
    @ViewById(R.id.pzv_scroll_container)
    PullZoomView mPullZoomView;
    /**
     * Cover area; its height is set to half the screen width, and its bottom edge is the scroll
     * distance at which the action bar becomes fully opaque.
     */
    @ViewById(R.id.rl_cover)
    RelativeLayout mRlCover;
    @ViewById(R.id.img_activity_bg_picture)
    ImageView mImgActivityCover;
    @ViewById(R.id.txt_activity_name)
    TextView mTvActivityName;
    @ViewById(R.id.txt_activity_fee)
    TextView mTxtActivityFee;
    @ViewById(R.id.txt_sponsor_name)
    TextView mTxtSponsorName;
    @ViewById(R.id.txt_activity_time)
    TextView mTvActivityTime;
    @ViewById(R.id.txt_activity_address)
    TextView mTvActivityAddress;
    @ViewById(R.id.txt_activity_age_grades)
    TextView mTvActivityAgeGrades;
    @ViewById(R.id.txt_activity_description)
    TextView mTvActivityDescription;
    @ViewById(R.id.txt_participant_count)
    TextView mTvParticipantCount;
    /**
     * Horizontal photo strip, shown only when the gallery returns at least one photo.
     */
    @ViewById(R.id.rv_activity_pictures)
    RecyclerView mRvActivityPictures;
    /**
     * Hint shown with the photo strip and hidden on every path where there are no photos.
     */
    @ViewById(R.id.txt_pictures_hint)
    TextView mPicturesHint;
    @ViewById(R.id.ll_activity_description_container)
    LinearLayout mLlActivityDescription;
    //顶部actionbar
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.imgView_backButton)
    ImageView mImgBackBtn;
    @ViewById(R.id.txt_common_ab_title)
    TextView mTvActivityDetailAbTitle;
    @ViewById(R.id.img_share_ab_icon)
    ImageView mImgShareIcon;
    @ViewById(R.id.img_favorite_ab_icon)
    ImageView mImgFavoriteIcon;
    /**
     * Divider hidden when there is no description or no photos, and shown again when photos load.
     */
    @ViewById(R.id.v_description_divider)
    View mVDescriptionDivider;
    /**
     * Bottom bar, made visible the first time updateBottomBtnDisplay runs.
     */
    @ViewById(R.id.rl_bottom_container)
    RelativeLayout mRlBottomContainer;


    /**
     * Activity id read from the "activityId" extra on every initData call; used by every request
     * and by the share link.
     */
    private String mActivityId;
    /**
     * Result object of the last successful activity response; null until one arrives, and read
     * later by the share, phone, sponsor and signup handlers.
     */
    private JSONObject mActivityData;
    /**
     * Fee from the "fee" extra; only when that extra is absent does showActivityData fall back to
     * the activity's own fee.
     */
    private String mFee;
    /**
     * Logged-in user, refreshed before each favorite request because ratePost and
     * checkUserIsFavorite read its id.
     */
    private UserInfoBean mUserInfo;
    /**
     * Id of the first gallery returned by the gallery search; it is passed to the photo request.
     */
    private String mGalleryId;
    /**
     * Login state captured when initData runs; it picks which listener the signup button gets.
     */
    private boolean isLogined;
    /**
     * Registered participants, set by getParticipantCount (0 when absent) and compared with mQuota
     * to detect a full activity.
     */
    private int mParticipantCount;
    /**
     * Quota set by getParticipantCount; 0 means absent and is treated as no limit.
     */
    private int mQuota;
    /**
     * Address location array; toMap reads index 0 as longitude and index 1 as latitude.
     */
    private JSONArray mActivityLocation;
    /**
     * One-click login dialog kept as a field so the login completion paths can dismiss it.
     */
    private OneClickLoginDialog oneClickLoginForCallMobileDialog;
    //分享
    private DialogShareTwoDimensionCode dialogShareTwoDimensionCode = null;
    /**
     * Server id of the user's favorite record, needed to cancel it; set by the check or rate
     * response and cleared after a successful cancel.
     */
    private String mRatingId;
    /**
     * Favorite state; decides whether a tap cancels or creates the favorite.
     */
    private boolean mIsFavorite = false;
    /**
     * Name, address, time and sponsor logo cached from the activity response for the map screen
     * and the share dialog.
     */
    private String mActivityName;
    private String mActivityAddress;
    private String mActivityTime;
    private String mSponsorLogo;

    /**
     * Favorite icon whose image the check, rate and cancel responses switch between selected and
     * unselected.
     */
    @ViewById(R.id.img_favorite_icon)
    ImageView imgFavoriteIcon;
    /**
     * Main content view; the error page's reload puts it back into rlResultContainer before
     * re-running init.
     */
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;

    /**
     * Run once the views are injected, and run again by the error page's reload. Action bar and
     * header setup happen before initData so the views are styled before any data arrives.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initPaymentCBReceiver();

        initView();

        initData(true);
    }

    /**
     * Starts the action bar fully transparent so the cover shows through; the header scroll
     * listener raises its alpha as the user scrolls.
     */
    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_activity_detail_ab_title));
        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other views that share the same background drawable.
        mActionBar.getBackground().mutate().setAlpha(0);
        // Both this listener and the @Click handler below lead to share().
        mImgShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // The action-bar favorite icon is hidden; favorite state is shown through imgFavoriteIcon
        // instead.
        mImgFavoriteIcon.setVisibility(View.GONE);
        // Alpha 0 makes the white title invisible until the scroll listener fades it in.
        mTvActivityDetailAbTitle.setTextColor(Color.argb(0, 255, 255, 255));
    }


    @Click(R.id.img_share_ab_icon)
    public void shareActivity() {
        share();
    }

    /**
     * Logged in: refreshes mUserInfo (ratePost reads its id), then cancels or creates the favorite
     * based on mIsFavorite. Logged out and not a favorite: opens login with REQ_CODE_LOGIN;
     * onLoginResult only refreshes the state, so the user taps again to favorite.
     */
    @Click(R.id.img_favorite_ab_icon)
    public void favoriteActivity(){
        if (UserInfoUtils.isLogined()){
            mUserInfo = UserInfoUtils.getUserInfo();

            if (mIsFavorite){
                ratingCancelPost(mRatingId);
            }else {
                ratePost();
            }
        } else {
            // When the user is logged out but mIsFavorite is still true, this condition fails and
            // the tap does nothing.
            if (!UserInfoUtils.isLogined() && !mIsFavorite) {
                LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
                return;
            }
        }
    }

    /**
     * Reloads the whole page: it reads the intent extras, captures the login state, and then
     * starts the favorite check, activity and gallery requests, whose responses can arrive in any
     * order. The flag is true only on first open; the reloads after login, enrolment and payment
     * pass false so no loading dialog appears.
     */
    private void initData(boolean isNeedLoadingDialog) {
        isLogined = UserInfoUtils.isLogined();
        mActivityId = getIntent().getStringExtra("activityId");
        mFee = getIntent().getStringExtra("fee");

        // mUserInfo has to be set before checkUserIsFavorite, because that method reads the user
        // id for the request.
        if (UserInfoUtils.isLogined()) {
            mUserInfo = UserInfoUtils.getUserInfo();

            checkUserIsFavorite();
        }

        ReqActivity reqActivity = new ReqActivity();
        reqActivity.setActivityId(mActivityId);
        reqActivity.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (isNeedLoadingDialog) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                // The dialog is hidden before parsing, so it disappears even when the response
                // fails or cannot be parsed.
                hideLoadingDialog();

                try {
                    JSONObject resp = new JSONObject(response);
                    Log.d(TAG, "activityInfo ======= " + resp);

                    // A response with no "success" key throws JSONException here; the catch below
                    // only logs it.
                    if (resp.getBoolean("success")) {
                        mActivityData = resp.getJSONObject("result");
                        // The data is shown first because showActivityData sets the count, quota
                        // and name fields that initBottomBtn and the other handlers read
                        // afterwards.
                        showActivityData();

                        //统计被访问次数
                        JSONObject sponsor = JsonUtils.getObjectValue(mActivityData, "sponsor");
                        mSponsorLogo = JsonUtils.getStringValue(sponsor, "logo");
                        String type = JsonUtils.getStringValue(sponsor, "type");

                        // Visits are only recorded when the sponsor type is "school", keyed by
                        // "ACTIVITY.DTL", the activity id and the sponsor id.
                        if ("school".equals(type)) {
                            StatisticsUtils.addStatisticsAccess("ACTIVITY.DTL", mActivityId, JsonUtils.getStringValue(sponsor, "_id"));
                        }

                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every completed response, including failed or unparseable ones, so
                // the button is built from whatever mActivityData holds at that point.
                initBottomBtn();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
                // A network failure replaces the content with a blank page whose reload button
                // re-runs init.
                showNetErrorPage();
            }
        });

        reqActivity.startRequest();

        //相册查询
        gallerySearch();
    }

    /**
     * Looks up the gallery owned by this activity and passes the first gallery's id to
     * getGalleryPhotos. Every failure path hides the strip, the divider and the hint, so no empty
     * photo area is left.
     */
    private void gallerySearch() {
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
                        // getJSONObject(0) throws on an empty result array, which lands in the
                        // catch and hides the strip. When there is no "result" key, the photo
                        // request goes out with the previously stored mGalleryId.
                        if (resp.has("result")) {
                            mGalleryId = resp.getJSONArray("result").getJSONObject(0).getString("_id");
                        }
                        getGalleryPhotos(mGalleryId);
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                        mRvActivityPictures.setVisibility(View.GONE);

                        mVDescriptionDivider.setVisibility(View.GONE);
                        mPicturesHint.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mRvActivityPictures.setVisibility(View.GONE);

                    mVDescriptionDivider.setVisibility(View.GONE);
                    mPicturesHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                mRvActivityPictures.setVisibility(View.GONE);
                mVDescriptionDivider.setVisibility(View.GONE);
                mPicturesHint.setVisibility(View.GONE);
            }
        });

        reqGallerySearch.startRequest();
    }


    /**
     * Fetches the gallery's photos, fills the strip and builds the full-screen URL list; an error
     * response, a missing result or an empty photo list hides the strip, divider and hint.
     */
    private void getGalleryPhotos(String galleryId) {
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
                            // The strip is shown only when "photos" exists and has at least one
                            // entry.
                            if (resResult.has("photos") && resResult.getJSONArray("photos").length() > 0) {
                                //有图片
                                mRvActivityPictures.setVisibility(View.VISIBLE);
                                mVDescriptionDivider.setVisibility(View.VISIBLE);
                                mPicturesHint.setVisibility(View.VISIBLE);

                                // One URL per photo, so list index i matches adapter position i.
                                // "path" is preferred over "thumbnail", and a photo with neither
                                // gets BASE_URL alone. For example,
                                // [{path:"/a.jpg"},{thumbnail:"/b.jpg"}] gives [BASE_URL+"/a.jpg",
                                // BASE_URL+"/b.jpg"].
                                ArrayList<String> photoUrls = new ArrayList<>();
                                for (int i = 0; i < resResult.getJSONArray("photos").length(); i++) {
                                    JSONObject photo = resResult.getJSONArray("photos").getJSONObject(i);
                                    if (photo.has("path")) {
                                        photoUrls.add(ApiConstant.BASE_URL + photo.getString("path"));
                                    } else if (photo.has("thumbnail")) {
                                        photoUrls.add(ApiConstant.BASE_URL + photo.getString("thumbnail"));
                                    } else {
                                        photoUrls.add(ApiConstant.BASE_URL + "");
                                    }
                                }

                                // The adapter renders the raw photo JSON, while the URL list is
                                // kept for the full-screen pager opened on tap.
                                showActivityPictures(resResult.getJSONArray("photos"), photoUrls);

                            } else {
                                //没有图片
                                mRvActivityPictures.setVisibility(View.GONE);

                                mVDescriptionDivider.setVisibility(View.GONE);
                                mPicturesHint.setVisibility(View.GONE);
                            }
                        } else {
                            //没有相册
                            mRvActivityPictures.setVisibility(View.GONE);

                            mVDescriptionDivider.setVisibility(View.GONE);
                            mPicturesHint.setVisibility(View.GONE);
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                        mRvActivityPictures.setVisibility(View.GONE);

                        mVDescriptionDivider.setVisibility(View.GONE);
                        mPicturesHint.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRvActivityPictures.setVisibility(View.GONE);

                    mVDescriptionDivider.setVisibility(View.GONE);
                    mPicturesHint.setVisibility(View.GONE);
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                mRvActivityPictures.setVisibility(View.GONE);

                mVDescriptionDivider.setVisibility(View.GONE);
                mPicturesHint.setVisibility(View.GONE);
            }
        });

        reqGalleryPhotos.startRequest();
    }


    /**
     * Fills the header and info rows from mActivityData. Its helpers also store mActivityName,
     * mActivityTime, mActivityAddress, mActivityLocation, mParticipantCount and mQuota, which the
     * map, share and signup code read later.
     */
    private void showActivityData() {
        //封面
        ImageUtils.showNetWorkImageByImageLoader(mImgActivityCover, R.mipmap.default_banner_full_header, ApiConstant.BASE_URL + JsonUtils.getStringValue(mActivityData, "cover"));

        //标题
        mActivityName = JsonUtils.getStringValue(mActivityData, "name");
        mTvActivityName.setText(mActivityName);
        // The action bar title is replaced only when a name is present; otherwise it keeps the
        // default detail title.
        if (JsonUtils.hasValue(mActivityData, "name")) {
            setCustomActionBarTitle(JsonUtils.getStringValue(mActivityData, "name"));
        }

        if (mFee == null) {
            mFee = JsonUtils.getStringValue(mActivityData, "fee");
        }
        //是否收费
        if ("0".equals(mFee)) {
            mTxtActivityFee.setText("免费");
        } else {
            mTxtActivityFee.setText("￥" + mFee);
        }

        //主办方
        mTxtSponsorName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(mActivityData, "sponsor"), "shortName"));
        // The listener reads mActivityData when it is clicked, so it opens the school detail for
        // the sponsor of the latest load.
        mTxtSponsorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolDetailActivity_.intent(ActivityDetailActivity.this)
                        .extra("schoolId", JsonUtils.getStringValue(JsonUtils.getObjectValue(mActivityData, "sponsor"), "_id"))
                        .start();
            }
        });

        //时间
        mActivityTime = getActivityDurationTime(mActivityData);
        // The result equals the bare separator only when both formatted dates are empty strings,
        // and in that case the time row is hidden.
        if (" 至 ".equals(mActivityTime)) {
            mLlActivityTimeContainer.setVisibility(View.GONE);
        } else {
            mLlActivityTimeContainer.setVisibility(View.VISIBLE);
            mTvActivityTime.setText(mActivityTime);
        }

        //地址
        String activityAddress = getActivityAddress(mActivityData);
        mTvActivityAddress.setText(activityAddress);

        //年龄段
        String ageGrades = getActivityAgeGrades(mActivityData);
        mTvActivityAgeGrades.setText(ageGrades);

        //报名人数
        String activityParticipantCount = getParticipantCount(mActivityData);
        // getParticipantCount has already set mQuota by this point. With quota 0 the text reads as
        // unlimited and the row keeps its layout visibility; for example, 12 registered and quota
        // 30 show "12/30人".
        if ("0/0人".equals(activityParticipantCount) || mQuota == 0) {
            mTvParticipantCount.setText("无限制");
        } else {
            mLlPartcicipantContainer.setVisibility(View.VISIBLE);
            mTvParticipantCount.setText(activityParticipantCount);
        }


        // With no description, both the description block and its divider are hidden.
        if (JsonUtils.hasValue(mActivityData, "description")) {
            String description = JsonUtils.getStringValue(mActivityData, "description");
            mTvActivityDescription.setText(description);
        } else {
            mLlActivityDescription.setVisibility(View.GONE);
            mVDescriptionDivider.setVisibility(View.GONE);
        }

    }

    //活动举办日期
    private String getActivityDurationTime(JSONObject activity) {
        // Joins the start and end dates, each formatted as "MM-dd HH:mm", with the separator
        // between them.
        return JsonUtils.getDateValue(activity, "dateFrom", "MM-dd HH:mm") + " 至 " + JsonUtils.getDateValue(activity, "dateTo", "MM-dd HH:mm");
    }

    /**
     * Joins the address's countyName and details with no separator, and as a side effect caches
     * the address text and its location array for toMap.
     */
    private String getActivityAddress(JSONObject activity) {
        StringBuilder activityAddress = new StringBuilder();
        activityAddress.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(activity, "address"), "countyName"));
        activityAddress.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(activity, "address"), "details"));

        this.mActivityAddress = activityAddress.toString();
        this.mActivityLocation = JsonUtils.getArrayValue(JsonUtils.getObjectValue(activity, "address"), "location");

        return activityAddress.toString();
    }

    /**
     * Joins the age-grade texts, adding a space after each; for example, ["a","b"] gives "a b ". A
     * non-string entry stops the loop and keeps what was built so far.
     */
    private String getActivityAgeGrades(JSONObject activity) {
        StringBuilder activityAgeGrades = new StringBuilder();

        JSONArray ageGradeTexts = JsonUtils.getArrayValue(activity, "ageGradeTexts");

        try {
            for (int i = 0; i < ageGradeTexts.length(); i++) {
                activityAgeGrades.append(ageGradeTexts.getString(i));
                activityAgeGrades.append(" ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activityAgeGrades.toString();
    }

    /**
     * Builds "registered/quota人" and stores both numbers. A missing or null participants object or
     * registered value counts as 0, and a missing quota counts as 0. For example, registered 5 and
     * quota 20 give "5/20人", mParticipantCount 5 and mQuota 20.
     */
    private String getParticipantCount(JSONObject activity) {
        StringBuilder activityParticipantCount = new StringBuilder();

        if (!activity.isNull("participants") && !JsonUtils.getObjectValue(activity, "participants").isNull("registered")) {
            activityParticipantCount.append(JsonUtils.getStringValue(JsonUtils.getObjectValue(activity, "participants"), "registered"));
            this.mParticipantCount = JsonUtils.getIntValue(JsonUtils.getObjectValue(activity, "participants"), "registered");
        } else {
            activityParticipantCount.append("0");
            this.mParticipantCount = 0;
        }
        activityParticipantCount.append("/");
        if (JsonUtils.hasValue(activity, "quota")){
            activityParticipantCount.append(JsonUtils.getStringValue(activity, "quota"));
            this.mQuota = JsonUtils.getIntValue(activity, "quota");
        } else {
            activityParticipantCount.append("0");
            this.mQuota = 0;

        }
        activityParticipantCount.append("人");

        return activityParticipantCount.toString();
    }

    /**
     * Binds the photo adapter; tapping position i opens the image pager at index i over photoUrls,
     * which was built in the same order.
     */
    private void showActivityPictures(JSONArray photos, final ArrayList<String> photoUrls) {
        PromoteActivityDetailPictureAdapter promoteActivityDetailPictureAdapter = new PromoteActivityDetailPictureAdapter(this, photos);
        promoteActivityDetailPictureAdapter.setOnItemClickListener(new PromoteActivityDetailPictureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ActivityDetailActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", photoUrls);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });

        // Horizontal, non-reversed list so the photos scroll sideways in server order.
        mRvActivityPictures.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvActivityPictures.setAdapter(promoteActivityDetailPictureAdapter);
    }


    private void initView() {
        initPullZoomView();
    }

    /**
     * Sets the cover height to half the screen width (a 1080 px screen gives 540), turns on zoom
     * and parallax, and maps the scroll offset to action bar opacity.
     */
    private void initPullZoomView() {
        ViewGroup.LayoutParams lp = mRlCover.getLayoutParams();
        lp.height = App.sWidthPix / 2;
        mPullZoomView.setIsZoomEnable(true);
        mPullZoomView.setIsParallax(true);
        mPullZoomView.setSensitive(1.5f);
        mPullZoomView.setZoomTime(500);

        mPullZoomView.setOnScrollListener(new PullZoomView.OnScrollListener() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                super.onScroll(l, t, oldl, oldt);

                // This works out to about 255 × scrollY / coverBottom. For example, with the cover
                // bottom at 540 and scrollY at 270: 540/255 ≈ 2.118, 270/2.118 ≈ 127.5, which
                // rounds to 128.
                int alpha = (int) Math.round((double) mPullZoomView.getScrollY() / ((double) mRlCover.getBottom() / 0xFF));

                // Once the scroll passes the cover bottom the value exceeds 255 and the update is
                // skipped, leaving the last applied look in place.
                if (alpha <= 0xFF) {
                    mActionBar.getBackground().mutate().setAlpha(alpha);

                    // Above 100 the bar switches to the theme-coloured title and the regular
                    // icons; at or below 100 the title is white with the computed alpha and the
                    // light "weak" icons are used over the cover.
                    if (alpha > 100) {
                        mTvActivityDetailAbTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                        mImgBackBtn.setImageResource(R.mipmap.icon_back);
                        mImgShareIcon.setImageResource(R.mipmap.icon_share);
                    } else {
                        mTvActivityDetailAbTitle.setTextColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
                        mImgBackBtn.setImageResource(R.mipmap.arrow_left_back_weak);
                        mImgShareIcon.setImageResource(R.mipmap.share_weak);
                    }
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
     * Logged in: shows the phone chooser directly. Otherwise it shows the one-click login dialog,
     * which offers WeChat login (its result is picked up in onResume) or other login ways
     * (REQ_CODE_OTHER_LOGIN_TYPE_2). Both routes end by opening the phone chooser.
     */
    @Click(R.id.img_icon)
    public void onPhoneIconClick() {
        if (UserInfoUtils.isLogined()) {
            showPhoneCallSelectDialog();
        } else {
            Log.d(TAG, "callBackFunction response");
            oneClickLoginForCallMobileDialog = new OneClickLoginDialog(ActivityDetailActivity.this);
            oneClickLoginForCallMobileDialog.setCanceledOnTouchOutside(true);//点击外部可以dismiss
            oneClickLoginForCallMobileDialog.setStrDialogTop("新用户注册后可获得邦学币");//邦学币
            oneClickLoginForCallMobileDialog.setStrDialogMiddle("一键登录后自动拨打");
            oneClickLoginForCallMobileDialog.setStrDialogBottom("使用其他方式登录后自动拨打");
            //微信登录回调
            oneClickLoginForCallMobileDialog.setMiddleButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //未安装微信
                    if (!App.wxApi.isWXAppInstalled()) {
                        Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();

                        String mAddress = "market://details?id=com.tencent.mm";
                        Intent marketIntent = new Intent("android.intent.action.VIEW");
                        marketIntent.setData(Uri.parse(mAddress));
                        startActivity(marketIntent);
                    } else {
                        // Starts a WeChat auth request for user info with a freshly generated
                        // state; WXEntryActivity stores the reply in its static wxResp, which
                        // onResume reads.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = getWeixinState();
                        App.wxApi.sendReq(req);
                    }
                }
            });
            //底部登录回调
            oneClickLoginForCallMobileDialog.setBottomTxtListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "bottomListener ===");
                    OtherLoginWayActivity_.intent(ActivityDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE_2);
                }
            });
            oneClickLoginForCallMobileDialog.show();
        }

    }

    /**
     * Builds the auth state from a ten-character MMddHHmmss timestamp followed by a SecureRandom
     * int in decimal, cut to 15 characters, with "STATE" added. For example, a nextInt of
     * -123456789 keeps the timestamp plus "-1234".
     */
    private String getWeixinState() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new SecureRandom();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key + "STATE";
    }

    /**
     * Does nothing until a location has been loaded. With GPS on it opens the map with the
     * coordinates, name and address; with GPS off it shows the settings prompt. If reading a
     * coordinate throws, the map still opens with whatever extras were set before that.
     */
    @Click(R.id.img_location)
    public void toMap() {
        if (this.mActivityLocation != null) {
            boolean isOpened = CommonUtils.isGPSOpen(this);
            if (isOpened) {
                Intent intent = new Intent();
                try {
                    intent.putExtra("Longitude", this.mActivityLocation.getDouble(0));
                    intent.putExtra("Latitude", this.mActivityLocation.getDouble(1));
                    intent.putExtra("addressTitle", mActivityName);
                    intent.putExtra("addressDetail", mActivityAddress);
                    intent.putExtra("barTitle", "活动地址");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                intent.setClass(this, LocationMapActivity.class);

                startActivity(intent);
            } else {
                initGPS();
            }
        }
    }

    /**
     * Prompt whose confirm button opens the system location settings and whose neutral button only
     * dismisses the prompt.
     */
    private void initGPS() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.city_school_detail_school_campuses_location_dialog_message_txt));
        dialog.setPositiveButton(getString(R.string.city_school_detail_school_campuses_location_dialog_confirm_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        dialog.setNeutralButton(getString(R.string.city_school_detail_school_campuses_location_dialog_cancel_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Collects the numbers to offer: the activity's own "tel" if present, otherwise every entry of
     * the sponsor's "tel" array. With no numbers nothing is shown. The chosen number is dialled
     * directly with ACTION_CALL once the CALL_PHONE permission is granted; a denial does nothing.
     */
    private void showPhoneCallSelectDialog() {
        final ArrayList<String> selectItems = new ArrayList<>();
        if (JsonUtils.hasValue(mActivityData, "tel")) {//活动已有电话号
            selectItems.add(JsonUtils.getStringValue(mActivityData, "tel"));
        } else {//活动电话号为空
            JSONObject sponsor = JsonUtils.getObjectValue(mActivityData, "sponsor");
            if (sponsor.has("tel")) {
                JSONArray tels = JsonUtils.getArrayValue(sponsor, "tel");
                for (int i = 0; i < tels.length(); i++) {
                    try {
                        selectItems.add(tels.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (selectItems.size() > 0) {
            DialogChoice.getSelectDialog(this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(final String phoneNumber) {
                    Acp.getInstance(ActivityDetailActivity.this).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.CALL_PHONE)
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent();

                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phoneNumber));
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
     * Initialize bottom buttons.
     */
    private void initBottomBtn() {
        updateBottomBtnDisplay();
    }

    /**
     * Update bottom button's display.
     */
    private void updateBottomBtnDisplay() {
        // Decision order: suspended status, then an end date that has passed ("ended"), then a
        // registration deadline that has passed ("closed"), then a full quota; the first of these
        // that applies shows its label and disables the button. A missing or unparseable date
        // gives null, which counts as passed. For example, quota 30 with 30 registered is full,
        // while quota 0 with 30 registered stays open.
        mRlBottomContainer.setVisibility(View.VISIBLE);
        if (!"suspended".equals(JsonUtils.getStringValue(mActivityData, "status"))) {
            mLlBottomBtnUserLoginContainer.setVisibility(View.VISIBLE);
            Date nowDate = new Date();

            // Dates are parsed as UTC timestamps with milliseconds and a literal Z, then converted
            // to local time.
            Date activityDateTo = CommonUtils.utc2Local(JsonUtils.getStringValue(mActivityData, "dateTo"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            if (activityDateTo != null && !activityDateTo.before(nowDate)) {
                Date regDateTo = CommonUtils.utc2Local(JsonUtils.getStringValue(mActivityData, "registrationDateTo"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                if (regDateTo != null && !regDateTo.before(nowDate)) {
                    if (mParticipantCount >= mQuota && mQuota != 0) {
                        mBtnParticipant.setText("报名已满");
                        invalidBottomButton();
                    } else {
                        // Logged in at load time: the button opens order confirmation with the
                        // whole activity JSON. Logged out: it opens login under
                        // REQ_CODE_LOGIN_SUCCESS, whose result reloads the page.
                        if (isLogined) {
                            mBtnParticipant.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityOrderConfirmActivity_.intent(ActivityDetailActivity.this)
                                            .extra("activityData", mActivityData.toString())
                                            .start();
                                }
                            });
                        } else {
                            mBtnParticipant.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoginActivity_.intent(ActivityDetailActivity.this).startForResult(REQ_CODE_LOGIN_SUCCESS);
                                }
                            });
                        }
                    }
                } else {
                    mBtnParticipant.setText("报名已关闭");
                    invalidBottomButton();
                }
            } else {
                mBtnParticipant.setText("活动已结束");
                invalidBottomButton();
            }
        } else {
            mLlBottomBtnUserLoginContainer.setVisibility(View.VISIBLE);
            mBtnParticipant.setText("报名已关闭");
            invalidBottomButton();
        }
    }


    /**
     * Greys the button and disables it, so clicks are ignored while the label explains why.
     */
    private void invalidBottomButton() {
        mBtnParticipant.setBackgroundColor(getResources().getColor(R.color.common_btn_invalid));
        mBtnParticipant.setTextColor(getResources().getColor(R.color.common_white));
        mBtnParticipant.setEnabled(false);
    }

    /**
     * Handles the request codes started with startForResult; a result other than OK leaves the
     * page as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_LOGIN_SUCCESS:
                if (resultCode == Activity.RESULT_OK) {
                    initData(false);
                }
                break;
            case REQ_CODE_ACTIVITY_REGISTER:
                if (resultCode == Activity.RESULT_OK) {
                    final EnrollSuccessDialog enrollSuccessDialog = new EnrollSuccessDialog(this);
                    enrollSuccessDialog.setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enrollSuccessDialog.dismiss();
                        }
                    });
                    enrollSuccessDialog.show();

                    initData(false);
                }
                break;
            case REQ_CODE_OTHER_LOGIN_TYPE_2:
                if (resultCode == RESULT_OK) {
                    // The dialog is dismissed before reloading, and the phone chooser opens
                    // afterwards so the call the user asked for continues after login.
                    oneClickLoginForCallMobileDialog.dismiss();
                    initData(false);
                    showPhoneCallSelectDialog();
                }
                break;
        }
    }

    @OnActivityResult(REQ_CODE_LOGIN)
    public void onLoginResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            mUserInfo = UserInfoUtils.getUserInfo();

            checkUserIsFavorite();
        }
    }


    /**
     * 获取个人信息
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
                        // 发送广播
                        sendTabReloadBroadcast(tab_ids);
                        //登录成功
                        mUserInfo = UserInfoUtils.getUserInfo();
                        oneClickLoginForCallMobileDialog.dismiss();
                        initData(false);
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

    @Override
    protected void onResume() {
        super.onResume();
        BaseResp wxResp = WXEntryActivity.wxResp;

        if (wxResp != null) {
            if (wxResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                if (wxResp.errCode == 0) {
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
        }
    }

    /**
     * Builds the share dialog once, with the name, description, the link BASE_JXB_PROMOTE_URL +
     * "activityDetails?id=" + id and the sponsor logo; later taps reshow the same dialog with the
     * content from its first build.
     */
    private void share() {
        if (dialogShareTwoDimensionCode == null) {
            dialogShareTwoDimensionCode = new DialogShareTwoDimensionCode(this);

            dialogShareTwoDimensionCode.dialogShareInit(JsonUtils.getStringValue(mActivityData, "name"),
                    JsonUtils.getStringValue(mActivityData, "description"),
                    ApiConstant.BASE_JXB_PROMOTE_URL + "activityDetails?id=" + mActivityId,
                    mSponsorLogo, "", "activity");

            dialogShareTwoDimensionCode.show();

        } else {
            dialogShareTwoDimensionCode.show();
        }
    }


    /**
     * Cancels the favorite record by id; on success it clears mIsFavorite and mRatingId and shows
     * the unselected icon.
     */
    private void ratingCancelPost(String ratingId) {
        ReqRatingCancel reqRatingCancel = new ReqRatingCancel();
        reqRatingCancel.setRatingId(ratingId);
        reqRatingCancel.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog("取消中...");
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();

                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getBoolean("success")) {
                        mIsFavorite = false;
                        mRatingId = null;
                        imgFavoriteIcon.setImageResource(R.mipmap.icon_favorite_unselected);
                        Toast.makeText(ActivityDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(ActivityDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqRatingCancel.startRequest();
    }

    /**
     * Creates a "favorite" rating on this activity for the current user; the returned result
     * string becomes mRatingId, which a later cancel needs.
     */
    private void ratePost() {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setTargetId(mActivityId);
        reqRatingRate.setType("favorite");
        reqRatingRate.setTargetType("activity");
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog("收藏中...");
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultRate = new JSONObject(response);

                    if (resultRate.getBoolean("success")) {
                        mIsFavorite = true;
                        mRatingId = JsonUtils.getStringValue(resultRate, "result");
                        imgFavoriteIcon.setImageResource(R.mipmap.icon_favorite_selected);
                        Toast.makeText(ActivityDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                    } else {
                        if (resultRate.has("error") && resultRate.getJSONObject("error").has("message")) {
                            Toast.makeText(ActivityDetailActivity.this, resultRate.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();

                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });

        reqRatingRate.startRequest();
    }


    /**
     * Asks whether the user has favorited this activity. A result that reads as "null" (JSON null
     * comes back as that text from getString) or as empty means no favorite; any other value is
     * the rating id. Errors leave the current state unchanged.
     */
    private void checkUserIsFavorite() {
        ReqCheckUserRate reqCheckUserRate = new ReqCheckUserRate();
        reqCheckUserRate.setUserId(mUserInfo.get_id());
        reqCheckUserRate.setType("favorite");
        reqCheckUserRate.setTargetId(mActivityId);
        reqCheckUserRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultIsFavorite = new JSONObject(response);

                    if (resultIsFavorite.getBoolean("success")) {
                        Log.d(TAG, "resultIsFavorite ======== " + resultIsFavorite.getString("result"));
                        if ("null".equals(resultIsFavorite.getString("result")) || "".equals(resultIsFavorite.getString("result"))) {
                            imgFavoriteIcon.setImageResource(R.mipmap.icon_favorite_unselected);
                            mIsFavorite = false;
                        } else {
                            imgFavoriteIcon.setImageResource(R.mipmap.icon_favorite_selected);
                            mIsFavorite = true;
                            mRatingId = resultIsFavorite.getString("result");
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

        reqCheckUserRate.startRequest();
    }

    /**
     * Shows the reload page inside rlResultContainer; reload clears it, puts rlContent back and
     * runs init again from the start.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView =
                new BlankPageView(rlResultContainer,
                        true,
                        BlankPageView.BlankPageType.BlankPageTypeInvest);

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
     * Handles the WeChat sign-up response. On success it stores the user, the subscribed age grade
     * and subjects when present, and the login origin, then calls getProfileInfoData, which hides
     * the loading dialog. Failure paths hide the dialog here instead.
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
     * Receiver is set on the base activity before registering, so the order-success action is
     * delivered to PaymentCBReceiver.
     */
    private void initPaymentCBReceiver() {
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_ORDER_SUCCESS);
    }

    //Get payment success broadcast.
    private class PaymentCBReceiver extends BroadcastReceiver {

        /**
         * On order success it refreshes the favorite state if someone is logged in, re-applies the
         * header setup and reloads without a dialog, so the participant count and signup button
         * show the new order.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstant.BROADCAST_ACTION_ORDER_SUCCESS.equals(intent.getAction())) {
                if (UserInfoUtils.isLogined()) {
                    mUserInfo = UserInfoUtils.getUserInfo();
                    checkUserIsFavorite();

                }
                initView();
                initData(false);
            }
        }
    }

}
