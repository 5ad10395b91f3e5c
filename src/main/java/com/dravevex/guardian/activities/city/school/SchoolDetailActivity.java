/*
 * Shows one school's detail page. It takes the school id from a deep-link query or from an intent
 * extra, then sends separate REST requests: school info, impression tags and reviews first, then
 * gallery, courses and campuses once the info returns. Each callback fills in, shows or hides its
 * own part of the layout. A pull-to-zoom header fades the custom action bar in as the page
 * scrolls, and the favorite icon picks a strong or weak image to match. Favoriting, impressions
 * and reviews need a login; a phone call made while logged out opens a login dialog, and once
 * login completes (onResume or onActivityResult) the number saved in mSchoolTelStr is offered for
 * dialing.
 */
package com.dravevex.guardian.activities.city.school;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.LocationMapActivity;
import com.dravevex.guardian.activities.profile.ReportReputationActivity_;
import com.dravevex.guardian.activities.profile.ReputationDetailListActivity_;
import com.dravevex.guardian.activities.profile.SelectImpressActivity_;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqCampusSearch;
import com.dravevex.guardian.request.ReqCheckUserRate;
import com.dravevex.guardian.request.ReqGalleryPhotos;
import com.dravevex.guardian.request.ReqGallerySearch;
import com.dravevex.guardian.request.ReqGetSchoolInfo;
import com.dravevex.guardian.request.ReqProductSearch;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqRatingCancel;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqReputationSearch;
import com.dravevex.guardian.request.ReqSchoolNearby;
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
import com.dravevex.guardian.view.RoundImageViewWithBorderRadius;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.DialogShareTwoDimensionCode;
import com.dravevex.guardian.view.dialog.OneClickLoginDialog;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.lzy.widget.PullZoomView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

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
 * 学校详情
 */
@EActivity(R.layout.activity_school_detail)
public class SchoolDetailActivity extends BaseFragmentActivity {

    private final static String TAG = SchoolDetailActivity.class.getSimpleName();
    /**
     * Request code for the login screen opened by the favorite button. onLoginResult handles its
     * OK result by re-checking the favorite state; it does not finish the toggle the user first
     * tapped.
     */
    public static final int REQ_CODE_LOGIN = 2;
    /**
     * Request code for the alternative login screen opened from any of the call dialogs. On an OK
     * result, onActivityResult closes that dialog and offers the saved mSchoolTelStr number for
     * dialing.
     */
    public static final int REQ_CODE_OTHER_LOGIN_TYPE_2 = 5;

    /**
     * Custom action bar. Its background alpha starts at 0 in initActionbar and is raised by the
     * scroll listener in initSchoolBanner as the cover scrolls away.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.imgView_backButton)
    ImageView mImgBackBtn;
    @ViewById(R.id.txt_common_ab_title)
    TextView mTvSchoolDetailTitle;
    @ViewById(R.id.img_favorite_ab_icon)
    ImageView mImgFavoriteIcon;
    @ViewById(R.id.img_share_ab_icon)
    ImageView mImgShareIcon;
    @ViewById(R.id.rl_cover)
    RelativeLayout mRlCover;
    /**
     * Scroll container with a zooming header. Its scroll position drives the action-bar fade
     * computed in initSchoolBanner.
     */
    @ViewById(R.id.pzv_scroll_container)
    PullZoomView mPullZoomView;
    @ViewById(R.id.img_school_bg_picture)
    ImageView mImgSchoolBanner;
    @ViewById(R.id.txt_school_name)
    TextView mSchoolName;
    @ViewById(R.id.img_school_logo)
    RoundedImageView mSchoolLogo;
    @ViewById(R.id.img_favorite_icon)
    ImageView imgFavoriteIcon;
    @ViewById(R.id.img_share_icon)
    ImageView imgShareIcon;
    @ViewById(R.id.txt_school_address)
    TextView mSchoolAddress;
    @ViewById(R.id.img_school_tel_icon)
    ImageView mSchoolTelIcon;
    @ViewById(R.id.txt_school_introduction)
    TextView mSchoolIntroduction;
    @ViewById(R.id.rl_show_or_hide_container)
    RelativeLayout mShowOrHideContainer;
    @ViewById(R.id.txt_show)
    TextView mShowOrHideTxt;
    @ViewById(R.id.img_show)
    ImageView mShowOrHideImg;
    @ViewById(R.id.ll_school_picture_container)
    LinearLayout mllSchoolPictureContainer;
    @ViewById(R.id.ll_all_course_container)
    LinearLayout mAllCourseContainerView;
    @ViewById(R.id.clv_school_detail_courses)
    CustomListView mClvSchoolDetailCourses;
    @ViewById(R.id.clv_other_school_list)
    CustomListView mClvOtherSchoolList;
    @ViewById(R.id.ll_content_container)
    LinearLayout mLlContentContainer;
    private LayoutInflater mLayoutInflater;
    /**
     * Whether the logged-in user has favorited this school. It is written by checkUserIsFavorite,
     * ratePost and ratingCancelPost, and read by the favorite click (toggle direction) and the
     * scroll listener (filled or outline icon).
     */
    private boolean mIsFavorite = false;

    /**
     * Id of the shown school, set in init before any request starts; every request in this
     * activity is keyed on it.
     */
    private String mSchoolId;
    /**
     * False while the introduction is collapsed to two lines, true while it is expanded;
     * showOrHide reads and flips it.
     */
    private boolean mShowOrHideMark = false;
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    /**
     * Id of the first gallery found by gallerySearch; getGalleryPhotos reads it right after it is
     * set.
     */
    private String mGalleryId;
    /**
     * Main school coordinates as [longitude, latitude], from address.location. It stays null until
     * the info response has a fullAddress, so toLocationMap does nothing before then.
     */
    private JSONArray mLocation;
    /**
     * Coordinates of the campus whose address was tapped last. It is set to null when that campus
     * has no location, which makes the tap do nothing.
     */
    private JSONArray mOtherCampusLocation;
    /**
     * Id of the user's favorite rating for this school, returned by the check or rate requests.
     * ratingCancelPost needs it, and a successful cancel clears it.
     */
    private String mRatingId;
    private UserInfoBean mUserInfo;
    @ViewById(R.id.rl_big_picture_txt_container)
    RelativeLayout mBigPictureTxtContainer;
    @ViewById(R.id.rl_school_brief_introduce_container)
    RelativeLayout mSchoolBriefIntroduceContainer;
    @ViewById(R.id.rl_school_introduce)
    RelativeLayout mRlSchoolIntroduceContainer;
    @ViewById(R.id.ll_other_school_container)
    LinearLayout mOtherSchoolContainer;
    @ViewById(R.id.scr_school_picture_container)
    HorizontalScrollView mSchoolPictureContainer;
    @ViewById(R.id.ll_school_address_line)
    LinearLayout mSchllAddressLine;

    @ViewById(R.id.ll_other_campus_container)
    LinearLayout mOtherCampusContainer;
    @ViewById(R.id.txt_campus)
    TextView mTxtCampusCount;
    @ViewById(R.id.ctm_other_camous_list)
    CustomListView mOtherCampusList;

    private SchoolDetailOtherCampusListAdapter mSchoolDetailOtherCampusListAdapter;
    private SchoolDetailOtherSchoolListAdapter mSchoolDetailOtherSchoolListAdapter;
    /**
     * Short name of the school. It is used as the action-bar title, as the map title in
     * toLocationMap and in the share text.
     */
    private String mStrSchoolName;
    private String mStrSchoolAddress;
    private String mStrOtherCampusName;
    private String mStrOtherCampusAddress;
    /**
     * Number from the phone icon tapped last, saved before any login prompt. After a WeChat login
     * (getProfileInfoData) or another login (onActivityResult) the same number is offered for
     * dialing.
     */
    private String mSchoolTelStr;
    /**
     * Login dialog shown when a call is tried while logged out. Each tap builds a new one; the
     * post-login paths dismiss the one created last.
     */
    private OneClickLoginDialog oneClickLoginForCallMobileDialog;
    /**
     * Relative logo path from the info response. It is loaded with BASE_URL as a prefix and also
     * passed to the share dialog.
     */
    private String mStrSchoolLogo;
    @ViewById(R.id.flowlayout)
    TagFlowLayout mFlowLayout;
    @ViewById(R.id.btn_select_impress)
    Button mBtnSelectImpress;
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;
    private String mBookingFeeByVoucher;
    @ViewById(R.id.img_school_level)
    ImageView mImgSchoolLevel;
    @ViewById(R.id.rl_phone_call_container)
    RelativeLayout mRlPhoneCallContainer;
    @ViewById(R.id.imgView_profile_parent)
    RoundImageView mImgCreatorAvatar;
    @ViewById(R.id.txt_creator_name)
    TextView mTxtCreatorName;
    @ViewById(R.id.txt_creator_info)
    TextView mTxtCreatorInfo;
    @ViewById(R.id.txt_read_reputation)
    TextView mTxtReadReputation;
    @ViewById(R.id.txt_most_satisfaction)
    TextView mTxtMostSatisfaction;
    @ViewById(R.id.img_essence_reputation)
    ImageView mImgEssenceReputation;
    @ViewById(R.id.txt_essence_reputation_date)
    TextView mTxtEssenceReputationDate;

    /**
     * String array resource injected by field name. It is passed to sendTabReloadBroadcast after a
     * WeChat login.
     */
    @StringArrayRes
    String[] tab_ids;
    /**
     * 分享对话框
     */
    private DialogShareTwoDimensionCode dialogShareTwoDimensionCode=null;
    /**
     * Total review count from the review search. share() uses a positive value to choose the
     * review-based share text, but only when the dialog is first built.
     */
    private int mReputationCount=0;
    SchoolDetailCourseListAdapter mSchoolDetailCourseListAdapter;
    private TagAdapter mImpressionAdapter;
    private boolean isMarkedSchool = false;

    /**
     * Runs once the injected views exist. Without network only the error page appears, and its
     * reload button calls this method again. Otherwise the image loader is prepared before any
     * response can display an image. The school id comes from a deep-link URI's id parameter, or
     * else from the schoolId extra, and tags, reviews and info are then requested in parallel. The
     * favorite check runs only for a logged-in user, because it needs the user id.
     */
    @AfterViews
    public void init(){
        // The action bar is set up first, so it is transparent even when the error page is shown.
        initActionbar();
        if(!CommonUtils.isNetAvilible()){
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        }else{
            initImageLoader();
            Uri uri=getIntent().getData();
            if (uri!=null){
                Log.d(TAG,"uri----->"+uri);
                mSchoolId=uri.getQueryParameter("id");
            }else {
                mSchoolId = getIntent().getStringExtra("schoolId");
            }
            getSchoolTags();
            getReputationData();
            Log.d(TAG, "schoolId ====== " + mSchoolId);
            initSchoolBanner();
            getSchoolData();
            // A guest has no user id for the favorite check and sees the outline icon until
            // logging in through the favorite button.
            if(UserInfoUtils.isLogined()){
                mUserInfo=UserInfoUtils.getUserInfo();
                checkUserIsFavorite();
            }
        }

    }

    /**
     * 初始化ActionBar
     */
    private void initActionbar(){
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_school_detail_ab_title));
        // mutate() gives this background its own drawable state, so setting alpha 0 here, and
        // later alphas from the scroll listener, does not change other views that share the
        // drawable.
        mActionBar.getBackground().mutate().setAlpha(0);
        mImgShareIcon.setVisibility(View.VISIBLE);
        // The title also starts as fully transparent white, matching the see-through bar over the
        // banner.
        mTvSchoolDetailTitle.setTextColor(Color.argb(0x00,0xff,0xff,0xff));
    }

    /**
     * 初始化学校背景头
     */
    private void initSchoolBanner(){
        // The cover is made half as tall as the screen is wide, giving a 2:1 banner; a 1080 px
        // wide screen gives a 540 px header.
        ViewGroup.LayoutParams lp = mRlCover.getLayoutParams() ;
        lp.height = App.sWidthPix/2;

        // Enables pull-to-zoom with parallax, a pull sensitivity of 1.5 and a 500 ms zoom-back
        // time.
        mPullZoomView.setIsZoomEnable(true);
        mPullZoomView.setIsParallax(true);
        mPullZoomView.setSensitive(1.5f);
        mPullZoomView.setZoomTime(500);
        mPullZoomView.setOnScrollListener(new PullZoomView.OnScrollListener(){
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                super.onScroll(l, t, oldl, oldt);

                // Maps the scroll offset onto 0..255 across the cover height: alpha = scrollY /
                // (coverBottom / 255). With a 540 px cover and scrollY 270, that is 270 / 2.1176 =
                // 127.5, rounded to 128. Once the scroll passes the cover bottom, alpha goes over
                // 255 and the block is skipped, so the bar keeps its last state.
                int alpha = (int)Math.round(mPullZoomView.getScrollY()/(mRlCover.getBottom()/255.0));

                if(alpha<=255){
                    mActionBar.getBackground().mutate().setAlpha(alpha);
                    // Above alpha 100 (about 40 percent of the cover scrolled) the title switches
                    // to the theme color and the dark strong icons are used. checkUserIsFavorite,
                    // ratePost and ratingCancelPost detect this state by comparing the title color
                    // with that theme color.
                    if (alpha>100){
                        mTvSchoolDetailTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));
                        mImgBackBtn.setImageResource(R.mipmap.icon_back);
                        mImgShareIcon.setImageResource(R.mipmap.icon_share);
                        if(!mIsFavorite){
                            Log.d(TAG,"mImgFavoriteIcon.setImageResource(R.mipmap.favorite_strong);------->橙色边框");
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorite_strong);
                        }else {
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorited_strong);
                        }
                    }else {
                        // At alpha 100 or below, the title stays white with the same alpha as the
                        // bar, and the light weak icons stay over the banner image.
                        mTvSchoolDetailTitle.setTextColor(Color.argb(alpha,0xff,0xff,0xff));
                        mImgBackBtn.setImageResource(R.mipmap.arrow_left_back_weak);
                        mImgShareIcon.setImageResource(R.mipmap.share_weak);
                        if(!mIsFavorite){
                            Log.d(TAG,"mImgFavoriteIcon.setImageResource(R.mipmap.favorite_weak);-------->白色边框");
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorite_weak);
                        }else {
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorited_weak);
                        }
                    }
                }
            }

            // The header and content scroll callbacks only call super; the fading is driven by
            // onScroll alone.
            @Override
            public void onHeaderScroll(int currentY, int maxY) {
                super.onHeaderScroll(currentY, maxY);

            }

            @Override
            public void onContentScroll(int l, int t, int oldl, int oldt) {
                super.onContentScroll(l, t, oldl, oldt);

            }
        });
        // The pull-zoom callbacks only call super, so zooming changes nothing else on the page.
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
     * Fallback when the school has no banner. nextInt(5) returns 0 to 4, and each value maps to
     * one of five bundled backgrounds, so the default branch is never reached.
     */
    private void showRandomSchoolBanner(){
        int randomResult = new Random().nextInt(5);
        Log.d(TAG,"randomResult ====== "+randomResult);
        switch (randomResult){
            case 0:
                mImgSchoolBanner.setImageResource(R.mipmap.bg01);
                break;
            case 1:
                mImgSchoolBanner.setImageResource(R.mipmap.bg02);
                break;
            case 2:
                mImgSchoolBanner.setImageResource(R.mipmap.bg03);
                break;
            case 3:
                mImgSchoolBanner.setImageResource(R.mipmap.bg04);
                break;
            case 4:
                mImgSchoolBanner.setImageResource(R.mipmap.bg05);
                break;
            default:
                break;
        }
    }

    /**
     * 收藏按钮
     */
    @Click(R.id.img_favorite_icon)
    public void onFavoriteIconClick() {
        // A logged-in user toggles the favorite: if already favorited, the stored rating id is
        // cancelled; otherwise a new favorite rating is posted. mUserInfo is refreshed first
        // because the post needs the user id. A guest is sent to login with REQ_CODE_LOGIN.
        if(UserInfoUtils.isLogined()){
            mUserInfo=UserInfoUtils.getUserInfo();
            if(mIsFavorite){
                ratingCancelPost(mRatingId);
            }else {
                ratePost();
            }
        }else {
            LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
        }

    }
    /**
     * After a successful login, reloads the user and syncs the favorite icon with the server. A
     * cancelled login leaves the page unchanged.
     */
    @OnActivityResult(REQ_CODE_LOGIN)
    public void onLoginResult(int result,Intent data){
        if (result== Activity.RESULT_OK){
            mUserInfo=UserInfoUtils.getUserInfo();
            checkUserIsFavorite();
        }
    }
    @Click(R.id.img_share_icon)
    public void onShareIconClick(){
        share();
    }
    /**
     * 点击定位
     */
    @Click(R.id.rl_school_address)
    public void toLocationMap() {
        // Does nothing until getSchoolData has stored coordinates. The array is [longitude,
        // latitude], so index 0 goes to Longitude and index 1 to Latitude. If GPS is off, the
        // settings prompt appears instead of the map.
        if(mLocation != null) {
            if(CommonUtils.isGPSOpen(this)){
                Intent intent = new Intent();
                try {
                    intent.putExtra("Longitude", mLocation.getDouble(0));
                    intent.putExtra("Latitude", mLocation.getDouble(1));
                    intent.putExtra("addressTitle", mStrSchoolName);
                    intent.putExtra("addressDetail", mStrSchoolAddress);
                    intent.putExtra("barTitle", "地图");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.setClass(this, LocationMapActivity.class);
                startActivity(intent);
            }else {
                initGPS();
            }

        }
    }
    /**
     * 如果没开启GPS则跳转至设置界面
     */
    private void initGPS() {
        // The positive button opens the system location-source settings; the neutral button only
        // closes the dialog. GPS is not checked again when the user comes back, so the address
        // must be tapped again.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.city_school_detail_school_campuses_location_dialog_message_txt));
        dialog.setPositiveButton(getString(R.string.city_school_detail_school_campuses_location_dialog_confirm_txt), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // 转到手机设置界面，用户设置GPS
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.setNeutralButton(getString(R.string.city_school_detail_school_campuses_location_dialog_cancel_txt), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * 进入所有的课程列表
     */
    @Click(R.id.rl_toCourseList)
    public void toCourseListActivity() {
        // Opens the full course list for this school; the detail page itself shows at most three
        // courses from getAllCourses.
        CoursesActivity_.intent(this).extra("schoolId",mSchoolId).start();
    }
    /**
     * 获取学校基本信息，根据id
     */
    private void getSchoolData(){
        // Main info request. On success it records an access statistic and fills in banner, logo,
        // name, introduction, phone and address. It then starts gallerySearch, getAllCourses and
        // getOtherCampusListData, which run only once the school has loaded. The loading dialog
        // from onStarted is hidden on success, server failure, parse error and network error.
        ReqGetSchoolInfo reqGetSchoolInfo=new ReqGetSchoolInfo();
        reqGetSchoolInfo.setSchoolId(mSchoolId);
        reqGetSchoolInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultSchoolInfo=new JSONObject(response);
                    Log.d(TAG, "v ===== "+ resultSchoolInfo);
                    if (resultSchoolInfo.getBoolean("success")){
                        // Logs the access under the SCH.DTL key, with the school id passed for
                        // both id parameters.
                        StatisticsUtils.addStatisticsAccess("SCH.DTL",mSchoolId,mSchoolId);
                        JSONObject schoolInfoData=resultSchoolInfo.getJSONObject("result");
                        // The banner path is relative, so BASE_URL is prefixed; without a banner
                        // value a random bundled background is shown.
                        if(JsonUtils.hasValue(schoolInfoData, "banner")) {
                            ImageUtils.showNetWorkImageByImageLoader(mImgSchoolBanner,R.mipmap.default_banner_full_header, ApiConstant.BASE_URL + JsonUtils.getStringValue(schoolInfoData, "banner"));
                        }else {
                            showRandomSchoolBanner();
                        }
                        if (schoolInfoData.has("logoThumbnail")){
                            mStrSchoolLogo=schoolInfoData.getString("logoThumbnail");
                            mImageLoader.displayImage(ApiConstant.BASE_URL+mStrSchoolLogo,mSchoolLogo, mImageOptions);
                        }
                        if (schoolInfoData.has("name")){
                            // The name shown and shared is the shortName value, read only when the
                            // response has a name key.
                            mStrSchoolName=JsonUtils.getStringValue(schoolInfoData, "shortName");
                            mSchoolName.setText(mStrSchoolName);
                            setCustomActionBarTitle(mStrSchoolName);
                        }
                        if (JsonUtils.hasValue(schoolInfoData,"description")){
                            mSchoolBriefIntroduceContainer.setVisibility(View.VISIBLE);
                            mRlSchoolIntroduceContainer.setVisibility(View.VISIBLE);
                            // The runnable is posted before setText but runs after the next layout
                            // pass, when getLineCount counts the new text. Text over two lines is
                            // collapsed to two with an ellipsis, and the expand toggle is shown in
                            // its collapsed state. Shorter text leaves the toggle hidden.
                            mSchoolIntroduction.post(new Runnable(){
                                @Override
                                public void run() {
                                    Log.d(TAG,"mSchoolIntroduction line count ===== "+mSchoolIntroduction.getLineCount());
                                    if (mSchoolIntroduction.getLineCount()>2){
                                        mSchoolIntroduction.setEllipsize(TextUtils.TruncateAt.END);
                                        mSchoolIntroduction.setSingleLine(false);
                                        mSchoolIntroduction.setMaxLines(2);
                                        mShowOrHideContainer.setVisibility(View.VISIBLE);
                                        mShowOrHideTxt.setText("展开");
                                        mShowOrHideMark = false;
                                    }

                                }
                            });
                            mSchoolIntroduction.setText(JsonUtils.getStringValue(schoolInfoData, "description"));
                        }else{
                            mRlSchoolIntroduceContainer.setVisibility(View.GONE);
                        }
                        gallerySearch();
                        // The call listener is attached only when contact.tel exists, so for a
                        // school without a number the phone icon does nothing.
                        if(schoolInfoData.has("contact")&&JsonUtils.getObjectValue(schoolInfoData, "contact").has("tel")){
                            final String tel = JsonUtils.getObjectValue(schoolInfoData, "contact").getString("tel");
                            mSchoolTelIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saved before the login check so that either post-login path
                                    // can still dial this number.
                                    mSchoolTelStr=tel;
                                    if(UserInfoUtils.isLogined()){
                                            ArrayList<String> selectItems = new ArrayList<>();
                                            selectItems.add(tel);
                                            // The single number is offered in a choice dialog. The
                                            // chosen value is dialed with ACTION_CALL only after
                                            // the CALL_PHONE runtime permission is granted; if it
                                            // is denied, nothing happens.
                                            DialogChoice.getSelectDialog(SchoolDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                                                @Override
                                                public void callBackFunction(final String str) {
                                                    Acp.getInstance(SchoolDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                                                            new AcpListener() {
                                                                @Override
                                                                public void onGranted() {
                                                                    Intent intent=new Intent();
                                                                    intent.setAction(Intent.ACTION_CALL);
                                                                    intent.setData(Uri.parse("tel:"+str));
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(intent);
                                                                }
                                                                @Override
                                                                public void onDenied(List<String> permissions) {

                                                                }
                                                            });
                                                }
                                            });
                                    }else {
                                        Log.d(TAG, "callBackFunction response");
                                        // Logged-out path. The dialog's middle button starts
                                        // WeChat authorization, whose response arrives later
                                        // through WXEntryActivity.wxResp in onResume. The bottom
                                        // text opens the other login screen with
                                        // REQ_CODE_OTHER_LOGIN_TYPE_2.
                                        oneClickLoginForCallMobileDialog = new OneClickLoginDialog(SchoolDetailActivity.this);
                                        oneClickLoginForCallMobileDialog.setCanceledOnTouchOutside(true);
                                        oneClickLoginForCallMobileDialog.setStrDialogTop("");
                                        oneClickLoginForCallMobileDialog.setStrDialogMiddle("一键登录后自动拨打");
                                        oneClickLoginForCallMobileDialog.setStrDialogBottom("使用其他方式登录后自动拨打");
                                        oneClickLoginForCallMobileDialog.setMiddleButtonListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // If the WeChat app is not installed, a toast is
                                                // shown and the app store page for WeChat is opened
                                                // instead of sending the authorization request.
                                                if (!App.wxApi.isWXAppInstalled()) {
                                                    Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
                                                    String mAddress = "market://details?id=com.tencent.mm";
                                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                                    marketIntent.setData(Uri.parse(mAddress));
                                                    startActivity(marketIntent);
                                                } else {
                                                    // Requests the snsapi_userinfo scope. The state from
                                                    // getWeixinState comes back in the response and is
                                                    // forwarded to the sign-up request in onResume.
                                                    SendAuth.Req req = new SendAuth.Req();
                                                    req.scope = "snsapi_userinfo";
                                                    req.state = getWeixinState();
                                                    App.wxApi.sendReq(req);
                                                }
                                            }
                                        });
                                        oneClickLoginForCallMobileDialog.setBottomTxtListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.d(TAG, "bottomListener ===");
                                                OtherLoginWayActivity_.intent(SchoolDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE_2);
                                            }
                                        });
                                        oneClickLoginForCallMobileDialog.show();
                                    }
                                }
                            });
                        }

                        // fullAddress and location are read together, so without fullAddress
                        // mLocation stays null and the map tap does nothing. The shown line is
                        // countyName and details joined by one space.
                        if (schoolInfoData.has("address")){
                            JSONObject address=schoolInfoData.getJSONObject("address");
                            if(address.has("fullAddress")) {
                                mStrSchoolAddress=JsonUtils.getStringValue(address, "fullAddress");
                                mLocation = JsonUtils.getArrayValue(address, "location");
                            }
                             String countyName = JsonUtils.getStringValue(address, "countyName");
                             String details = JsonUtils.getStringValue(address, "details");
                            mSchoolAddress.setText(countyName+" "+details);
                        }
                        // The nearby-school section stays hidden here; only getNearBySchool makes
                        // it visible.
                        mOtherSchoolContainer.setVisibility(View.GONE);
                        getAllCourses();
                        getOtherCampusListData();
                    }else if(resultSchoolInfo.has("error")&&resultSchoolInfo.getJSONObject("error").has("message")){
                        Toast.makeText(SchoolDetailActivity.this,resultSchoolInfo.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                }catch (JSONException e){
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqGetSchoolInfo.startRequest();
    }

    /**
     * Builds the WeChat state value: ten time digits (month, day, hour, minute, second), followed
     * by the decimal text of a SecureRandom int. That is cut to 15 characters and STATE is
     * appended. For example, ten time digits followed by 1234567890 keep only 12345, giving a
     * 20-character value. A negative int gives up its minus sign as one of the five kept
     * characters.
     */
    private String getWeixinState() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date curDate = new Date();
        String date = sdf.format(curDate);

        SecureRandom r = new SecureRandom();
        int rand = r.nextInt();
        date += rand;
        date = date.substring(0, 15);
        return date + "STATE";
    }
    @Click(R.id.rl_show_or_hide_container)
    public void showOrHide(){
        // Expanding raises the limit to 100 lines and turns the arrow 180 degrees. Collapsing goes
        // back to two lines with an ellipsis and a 360-degree rotation, which looks the same as 0.
        if(!mShowOrHideMark){
            mShowOrHideTxt.setText("收起");
            mSchoolIntroduction.setMaxLines(100);
            mShowOrHideImg.setRotation(180);
            mShowOrHideMark = true;
        } else {
            mSchoolIntroduction.setEllipsize(TextUtils.TruncateAt.END);
            mSchoolIntroduction.setSingleLine(false);
            mSchoolIntroduction.setMaxLines(2);
            mShowOrHideTxt.setText("展开");
            mShowOrHideImg.setRotation(360);
            mShowOrHideMark = false;
        }
    }

    /**
     * Needs mUserInfo to be set. The server returns the favorite rating id in result, or null or
     * empty when the school is not favorited. Because getString turns a JSON null into the text
     * null, that text is treated the same as an empty string.
     */
    private void checkUserIsFavorite(){
        ReqCheckUserRate reqCheckUserRate=new ReqCheckUserRate();
        reqCheckUserRate.setUserId(mUserInfo.get_id());
        reqCheckUserRate.setType("favorite");
        reqCheckUserRate.setTargetId(mSchoolId);
        reqCheckUserRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultIsFavorite=new JSONObject(response);
                    if(resultIsFavorite.getBoolean("success")){
                        Log.d(TAG, "resultIsFavorite ======== "+resultIsFavorite.getString("result"));
                           // The icon variant follows the bar state: a theme-colored title means
                           // the opaque bar, so the strong image is used; otherwise the weak one.
                           if("null".equals(resultIsFavorite.getString("result"))||"".equals(resultIsFavorite.getString("result"))){
                               if(mTvSchoolDetailTitle.getCurrentTextColor()==getResources().getColor(R.color.common_theme_color1)){
                                   mImgFavoriteIcon.setImageResource(R.mipmap.favorite_strong);
                               }else {
                                   mImgFavoriteIcon.setImageResource(R.mipmap.favorite_weak);
                               }
                               mIsFavorite = false;
                           }else{
                               if(mTvSchoolDetailTitle.getCurrentTextColor()==getResources().getColor(R.color.common_theme_color1)) {
                                   mImgFavoriteIcon.setImageResource(R.mipmap.favorited_strong);
                               }else{
                                   mImgFavoriteIcon.setImageResource(R.mipmap.favorited_weak);
                               }
                                  mIsFavorite=true;
                                  // Keeping the id lets the next tap on the favorite icon cancel
                                  // this exact rating.
                                  mRatingId = resultIsFavorite.getString("result");

                           }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, leaving the outline icon and mIsFavorite false.
            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqCheckUserRate.startRequest();
    }
    /**
     * 获取附近学校列表
     */
    private void getNearBySchool(JSONArray location){
        // The location is read as [longitude, latitude] strings. If the array is null or empty, an
        // entry cannot be read, or a value is empty, both AppConstant defaults are used, so the
        // request always carries coordinates.
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
       String latitude = null;
        String longitude = null;
        if(location != null) {
            try {
                if(location.length() > 0) {
                    longitude = location.getString(0);
                    latitude = location.getString(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(ValidateUtils.isEmpty(latitude) || ValidateUtils.isEmpty(longitude)) {
            latitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
            longitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
        }
        reqSchoolNearby.setLatitude(latitude);
        reqSchoolNearby.setLongitude(longitude);
        // Limits nearby results to schools with the three listed membership levels.
        reqSchoolNearby.setMemberLevels("signed_bv,signed,vip");
        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // Each response builds a new adapter. Tapping a row opens another instance
                        // of this activity for that school's _id.
                        final JSONArray nearbySchools = JsonUtils.getArrayValue(resp, "result");
                        mOtherSchoolContainer.setVisibility(View.VISIBLE);
                        mSchoolDetailOtherSchoolListAdapter = new SchoolDetailOtherSchoolListAdapter(nearbySchools);
                        mClvOtherSchoolList.setAdapter(mSchoolDetailOtherSchoolListAdapter);
                        mClvOtherSchoolList.setFocusable(false);
                        mClvOtherSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                JSONObject data = (JSONObject) mSchoolDetailOtherSchoolListAdapter.getItem(position);
                                SchoolDetailActivity_.intent(SchoolDetailActivity.this).extra("schoolId", JsonUtils.getStringValue(data, "_id")).start();

                            }
                        });
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(SchoolDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
        reqSchoolNearby.startRequest();
    }

    /**
     * Binds nearby schools from a JSON array, showing no rows for a null array. Each row shows
     * shortName, the county directly followed by details with no separator, and a phone icon that
     * runs the same login-or-dial flow as the main school.
     */
    private class SchoolDetailOtherSchoolListAdapter extends BaseAdapter {
        JSONArray mSchoolData;

        public SchoolDetailOtherSchoolListAdapter(JSONArray data){
            mSchoolData = data;
        }

        public void setData(JSONArray schoolData){
            mSchoolData = schoolData;
        }
        @Override
        public int getCount() {
            return mSchoolData == null ? 0 : mSchoolData.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for a null array; getView casts this value and reads fields from it.
            return mSchoolData==null?null:JsonUtils.getObjectValue(mSchoolData,i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            JSONObject data = (JSONObject) getItem(i);
            SchoolDetailOtherSchoolListItemHolder holder;
            if(convertView == null) {
                holder = new SchoolDetailOtherSchoolListItemHolder();
                // Holder pattern: child views are looked up once per inflated row and stored in
                // its tag, so a recycled row only rebinds its data.
                convertView = mInflater.inflate(R.layout.activity_school_detail_other_school_list_item,null);
                holder.txtSchoolName = (TextView)convertView.findViewById(R.id.txt_school_name);
                holder.imgSchoolLevel = (ImageView)convertView.findViewById(R.id.img_school_list_item_level);
                holder.txtSchoolAddress = (TextView)convertView.findViewById(R.id.txt_school_address);
                holder.imgSchoolTel = (ImageView)convertView.findViewById(R.id.img_school_tel);
                convertView.setTag(holder);
            } else {
                holder = (SchoolDetailOtherSchoolListItemHolder)convertView.getTag();
            }
            holder.txtSchoolName.setText(JsonUtils.getStringValue(data, "shortName"));
            //地址信息
            JSONObject address = JsonUtils.getObjectValue(data, "address");
            String addressStr = JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details");
            // The address is shown only when details is non-null; otherwise the text is cleared,
            // so a recycled row does not keep another school's address.
            if(!address.isNull("details")) {
                holder.txtSchoolAddress.setText(addressStr);
            }else{
                holder.txtSchoolAddress.setText("");
            }
            // tel is captured for each row, so each icon dials its own school's number.
            final String tel = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "contact"),"tel");
            holder.imgSchoolTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSchoolTelStr = tel;
                    if(UserInfoUtils.isLogined()){
                        ArrayList<String> selectItems = new ArrayList<>();
                        selectItems.add(tel);
                        DialogChoice.getSelectDialog(SchoolDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                            @Override
                            public void callBackFunction(final String str) {
                                // An empty choice is ignored and no permission is requested.
                                if(!ValidateUtils.isEmpty(str)) {
                                    Acp.getInstance(SchoolDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                                            new AcpListener() {
                                                @Override
                                                public void onGranted() {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_CALL);
                                                    intent.setData(Uri.parse("tel:" + str));
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions) {

                                                }
                                            });
                                }
                            }
                        });
                    }else {
                        Log.d(TAG, "callBackFunction response");
                        oneClickLoginForCallMobileDialog = new OneClickLoginDialog(SchoolDetailActivity.this);
                        oneClickLoginForCallMobileDialog.setCanceledOnTouchOutside(true);
                        // Unlike the main school's dialog, this one also shows a top line about a
                        // reward for new users who register.
                        oneClickLoginForCallMobileDialog.setStrDialogTop("新用户注册后可获得邦学币");
                        oneClickLoginForCallMobileDialog.setStrDialogMiddle("一键登录后自动拨打");
                        oneClickLoginForCallMobileDialog.setStrDialogBottom("使用其他方式登录后自动拨打");
                        oneClickLoginForCallMobileDialog.setMiddleButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!App.wxApi.isWXAppInstalled()) {
                                    Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
                                    String mAddress = "market://details?id=com.tencent.mm";
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                    marketIntent.setData(Uri.parse(mAddress));
                                    startActivity(marketIntent);
                                } else {
                                    SendAuth.Req req = new SendAuth.Req();
                                    req.scope = "snsapi_userinfo";
                                    req.state = getWeixinState();
                                    App.wxApi.sendReq(req);
                                }
                            }
                        });
                        oneClickLoginForCallMobileDialog.setBottomTxtListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "bottomListener ===");
                                OtherLoginWayActivity_.intent(SchoolDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE_2);
                            }
                        });
                        oneClickLoginForCallMobileDialog.show();
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Cached child views of one nearby-school row, stored in the row's tag.
     */
    private static class SchoolDetailOtherSchoolListItemHolder {
        TextView txtSchoolName;
        ImageView imgSchoolLevel;
        TextView txtSchoolAddress;
        ImageView imgSchoolTel;
    }


    /**
     * Looks up galleries owned by this school. An empty list hides the picture strip, its heading
     * and the address divider. Otherwise only the first gallery's id is kept and its photos are
     * fetched.
     */
    private void gallerySearch(){
        ReqGallerySearch reqGallerySearch=new ReqGallerySearch();
        reqGallerySearch.setOwnerId(mSchoolId);
        reqGallerySearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultGallery=new JSONObject(response);
                    Log.d(TAG, "resultGallery ======== "+resultGallery);
                    if(resultGallery.getBoolean("success")){
                        if (resultGallery.getJSONArray("result").length()==0){
                            mSchoolPictureContainer.setVisibility(View.GONE);
                            mBigPictureTxtContainer.setVisibility(View.GONE);
                            mSchllAddressLine.setVisibility(View.GONE);
                        }else{
                            mGalleryId =resultGallery.getJSONArray("result").getJSONObject(0).getString("_id");
                            getGalleryPhotos();
                        }
                    }else if(resultGallery.has("error")&&resultGallery.getJSONObject("error").has("message")){
                        Toast.makeText(SchoolDetailActivity.this,resultGallery.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqGallerySearch.startRequest();
    }

    /**
     * Adds one thumbnail view per photo to the horizontal strip and shows the strip with its
     * heading. An empty photo list hides only the address divider.
     */
    private void getGalleryPhotos(){
        ReqGalleryPhotos reqGalleryPhotos= new ReqGalleryPhotos();
        reqGalleryPhotos.setGalleryId(mGalleryId);
        reqGalleryPhotos.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultGalleryPhoto=new JSONObject(response);
                    Log.d(TAG, "resultGalleryPhoto ======== "+resultGalleryPhoto);
                    if(resultGalleryPhoto.getBoolean("success")){
                        if (resultGalleryPhoto.getJSONObject("result").has("photos")) {
                            if (resultGalleryPhoto.getJSONObject("result").getJSONArray("photos").length()==0){
                                mSchllAddressLine.setVisibility(View.GONE);
                            }else {
                                mSchoolBriefIntroduceContainer.setVisibility(View.VISIBLE);
                                mSchoolPictureContainer.setVisibility(View.VISIBLE);
                                mBigPictureTxtContainer.setVisibility(View.VISIBLE);
                                mLayoutInflater=LayoutInflater.from(SchoolDetailActivity.this);
                                // For each photo that has a thumbnail, the full-size URL is added:
                                // path if present, otherwise the thumbnail. The list is shared by
                                // all click listeners and is complete before any tap can happen,
                                // because the loop runs to the end first.
                                final ArrayList<String> photoUrls = new ArrayList<>();
                                for (int i = 0; i < resultGalleryPhoto.getJSONObject("result").getJSONArray("photos").length(); i++) {
                                    View itemView=mLayoutInflater.inflate(R.layout.school_detail_school_picture_list_item,null);
                                    RoundImageViewWithBorderRadius imageView=(RoundImageViewWithBorderRadius)itemView.findViewById(R.id.img_school_picture);
                                    LinearLayout layout=(LinearLayout)itemView.findViewById(R.id.rl_picture_container);
                                    mllSchoolPictureContainer.addView(itemView);
                                    JSONObject tempData=resultGalleryPhoto.getJSONObject("result").getJSONArray("photos").getJSONObject(i);
                                    if (tempData.has("thumbnail")){
                                        mImageLoader.displayImage(ApiConstant.BASE_URL + tempData.getString("thumbnail"),imageView,mImageOptions);
                                        if(tempData.has("path")){
                                            photoUrls.add(ApiConstant.BASE_URL + tempData.getString("path"));
                                        }else{
                                            photoUrls.add(ApiConstant.BASE_URL + tempData.getString("thumbnail"));
                                        }
                                    }

                                    // Copy of i for the anonymous listener, which can only capture
                                    // effectively final locals; it opens the pager at this index.
                                    final int imgPosition = i;
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(TAG, "finalImgPosition" + imgPosition);
                                            Intent intent = new Intent(SchoolDetailActivity.this, ImagePagerActivity.class);
                                            intent.putExtra("image_urls",photoUrls);
                                            intent.putExtra("image_index", imgPosition);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }else if(resultGalleryPhoto.has("error")&&resultGalleryPhoto.getJSONObject("error").has("message")){
                        Toast.makeText(SchoolDetailActivity.this,resultGalleryPhoto.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqGalleryPhotos.startRequest();
    }

    /**
     * Creates a favorite rating for the current user and this school. On success the returned id
     * goes into mRatingId, the state becomes favorited and the filled icon matching the bar state
     * is shown. The loading dialog is hidden in every outcome.
     */
    private void ratePost() {
        ReqRatingRate reqRatingRate=new ReqRatingRate();
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setTargetId(mSchoolId);
        reqRatingRate.setType("favorite");
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog("收藏中...");
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultRate=new JSONObject(response);
                    if(resultRate.getBoolean("success")){
                        if(mTvSchoolDetailTitle.getCurrentTextColor()==getResources().getColor(R.color.common_theme_color1)) {
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorited_strong);
                        }else{
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorited_weak);
                        }
                        mIsFavorite=true;
                        mRatingId = JsonUtils.getStringValue(resultRate, "result");
                        Toast.makeText(SchoolDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                    }else if(resultRate.has("error")&&resultRate.getJSONObject("error").has("message")){
                        Toast.makeText(SchoolDetailActivity.this,resultRate.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                }catch (JSONException e){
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
     * Deletes the rating with the given id. The loading dialog is hidden before parsing, so a
     * parse error cannot leave it open. On success mIsFavorite and mRatingId are cleared.
     */
    private void ratingCancelPost(String ratingId){
        ReqRatingCancel reqRatingCancel=new ReqRatingCancel();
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
                    if(result.getBoolean("success")) {
                        mIsFavorite = false;
                        mRatingId = null;
                        // The comparison is inverted compared with the other icon checks: a
                        // non-theme title means the transparent bar, so the weak outline icon is
                        // used.
                        if(mTvSchoolDetailTitle.getCurrentTextColor()!=(getResources().getColor(R.color.common_theme_color1))) {
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorite_weak);
                        }else{
                            mImgFavoriteIcon.setImageResource(R.mipmap.favorite_strong);
                        }
                        Toast.makeText(SchoolDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                    } else if(JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(SchoolDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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
     * Fetches at most three course products of this school. They are sorted recommended first,
     * then by release time, then by creation time, all descending. An empty result hides the
     * course section.
     */
    private void getAllCourses() {
        ReqProductSearch reqProductSearch = new ReqProductSearch();
        reqProductSearch.setTenantId(mSchoolId);
        reqProductSearch.setType("course");
        reqProductSearch.setSort("promotion.isRecommended:desc,promotion.releaseAt:desc,creation.timestamp:desc");
        reqProductSearch.setLimit("3");
        reqProductSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        final JSONArray results = resp.getJSONArray("result");
                        if(results!=null&&results.length()>0){
                            mAllCourseContainerView.setVisibility(View.VISIBLE);
                            mSchoolDetailCourseListAdapter=new SchoolDetailCourseListAdapter(results);
                            mClvSchoolDetailCourses.setAdapter(mSchoolDetailCourseListAdapter);
                            mClvSchoolDetailCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    JSONObject data = (JSONObject) mSchoolDetailCourseListAdapter.getItem(position);
                                    Intent intent = new Intent();
                                    intent.putExtra("productId", JsonUtils.getStringValue(data, "_id"));
                                    // distance is passed only when address.distance exists; its
                                    // int value is formatted by CommonUtils.formatDistance.
                                    if(JsonUtils.hasValue(data, "address")){
                                        if(JsonUtils.hasValue(JsonUtils.getObjectValue(data, "address"), "distance")){
                                            try {
                                                intent.putExtra("distance", CommonUtils.formatDistance(data.getJSONObject("address").getInt("distance")));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    intent.setClass(SchoolDetailActivity.this, ProductDetailActivity_.class);
                                    startActivity(intent);
                                }
                            });
                        }else {
                            mAllCourseContainerView.setVisibility(View.GONE);
                        }
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(SchoolDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
        reqProductSearch.startRequest();
    }

    /**
     * Rows for the three-course preview. getItem returns null for a null array or an index that
     * cannot be read, because the JSONException is caught.
     */
    private class SchoolDetailCourseListAdapter extends BaseAdapter {
        private JSONArray result;
        public SchoolDetailCourseListAdapter(JSONArray result){
            this.result=result;
        }
        @Override
        public int getCount() {
            return result==null?0:result.length();
        }

        @Override
        public Object getItem(int i) {

            JSONObject object=null;
            if (result!=null) {
                try {
                    object = result.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            JSONObject data=(JSONObject)getItem(i);
            SchoolDetailCourseListItemHolder schoolDetailCourseListItemHolder;
            if(view==null){
                view=mInflater.inflate(R.layout.activity_school_detail_course_list_item,null);
                schoolDetailCourseListItemHolder=new SchoolDetailCourseListItemHolder();
                schoolDetailCourseListItemHolder.imgCourseLogo=(ImageView)view.findViewById(R.id.img_course_logo);
                schoolDetailCourseListItemHolder.txtCourseName=(TextView)view.findViewById(R.id.txt_school_detail_course_name);
                schoolDetailCourseListItemHolder.txtCourseFee=(TextView)view.findViewById(R.id.txt_school_detail_course_fee);
                schoolDetailCourseListItemHolder.llBookingFeeByVouchers = (LinearLayout)view.findViewById(R.id.ll_booking_fee_by_vouchers);
                schoolDetailCourseListItemHolder.txtBookingFeeByVouchers = (TextView)view.findViewById(R.id.txt_booking_fee_by_vouchers);
                schoolDetailCourseListItemHolder.txtCourseAgeGrades=(TextView)view.findViewById(R.id.txt_school_detail_course_age_grades);
                schoolDetailCourseListItemHolder.txtUnit=(TextView)view.findViewById(R.id.txt_unit_fee);
                schoolDetailCourseListItemHolder.txtAbstract=(TextView)view.findViewById(R.id.txt_abstract);
                view.setTag(schoolDetailCourseListItemHolder);
            }else {
                schoolDetailCourseListItemHolder=(SchoolDetailCourseListItemHolder)view.getTag();
            }
            // The cover thumbnail path is relative, so BASE_URL is prefixed; the default image is
            // used as the placeholder.
            ImageUtils.showNetWorkImageByImageLoader(schoolDetailCourseListItemHolder.imgCourseLogo, R.mipmap.default_jxb_image, ApiConstant.BASE_URL+JsonUtils.getStringValue(data, "coverThumbnail"));
            schoolDetailCourseListItemHolder.txtCourseName.setText(JsonUtils.getStringValue(data, "name"));
            String totalFee = JsonUtils.getStringValue(data, "totalFee");

            boolean showPrice = JsonUtils.getBooleanValue(data, "showPrice");
            // Price and unit appear only when showPrice is true. When it is false they are hidden
            // explicitly, so a recycled row does not keep an earlier price.
            if (showPrice){
                schoolDetailCourseListItemHolder.txtCourseFee.setVisibility(View.VISIBLE);
                schoolDetailCourseListItemHolder.txtUnit.setVisibility(View.VISIBLE);
                schoolDetailCourseListItemHolder.txtCourseFee.setText(totalFee);
            }else {
                schoolDetailCourseListItemHolder.txtCourseFee.setVisibility(View.GONE);
                schoolDetailCourseListItemHolder.txtUnit.setVisibility(View.GONE);
            }
            // An empty description shows a placeholder text instead.
            if(!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "description"))){
                schoolDetailCourseListItemHolder.txtAbstract.setText(JsonUtils.getStringValue(data,"description"));
            }else {
                schoolDetailCourseListItemHolder.txtAbstract.setText("暂无简介");
            }
            // The age-grade label needs a non-null, non-empty array; otherwise it is cleared for
            // reuse.
            if (!data.isNull("ageGrades") && JsonUtils.getArrayValue(data, "ageGrades").length() > 0) {
                // 年级段.
                schoolDetailCourseListItemHolder.txtCourseAgeGrades.setText(formatAgeGrades(JsonUtils.getArrayValue(data, "ageGrades")));
            }else{
                schoolDetailCourseListItemHolder.txtCourseAgeGrades.setText("");
            }
            return view;
        }
        /**
         * Joins entries with single spaces and no trailing space, so [G1, G2, G3] gives "G1 G2
         * G3". A null array gives an empty string; an entry that cannot be read stops the loop and
         * keeps what was built so far.
         */
        private String formatAgeGrades(JSONArray ageGrades) {
            String formattedAgeGrades = "";

            if(ageGrades == null) return formattedAgeGrades;

            StringBuilder sb = new StringBuilder();
            try {
                for(int i = 0; i < ageGrades.length(); i++) {
                    sb.append(ageGrades.getString(i));
                    if(i != ageGrades.length() - 1) {
                        sb.append(" ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            formattedAgeGrades = sb.toString();
            return formattedAgeGrades;
        }
    }
    /**
     * Cached child views of one course row, stored in the row's tag.
     */
    private static class SchoolDetailCourseListItemHolder {
        LinearLayout llBookingFeeByVouchers;
        TextView txtBookingFeeByVouchers;
        ImageView imgCourseLogo;
        TextView txtCourseName;
        TextView txtCourseFee;
        TextView txtCourseAgeGrades;
        TextView txtUnit;
        TextView txtAbstract;
    }


    /**
     * Lists the campuses of this school. An empty result hides only the count label. Otherwise the
     * container is shown, the label shows the server's count followed by a campus suffix, and a
     * new adapter binds the array.
     */
    private  void getOtherCampusListData(){
        ReqCampusSearch reqCampusSearch =new ReqCampusSearch();
        reqCampusSearch.setSchoolId(mSchoolId);
        reqCampusSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultOtherCampusData=new JSONObject(response);
                    Log.d(TAG, "resultOtherCampusData ==== "+resultOtherCampusData);
                    if(resultOtherCampusData.getBoolean("success")){
                        if (resultOtherCampusData.getJSONArray("result").length()==0){
                            mTxtCampusCount.setVisibility(View.GONE);
                        }else{
                            mOtherCampusContainer.setVisibility(View.VISIBLE);
                            mTxtCampusCount.setVisibility(View.VISIBLE);
                            mTxtCampusCount.setText(JsonUtils.getStringValue(resultOtherCampusData, "count") + "校区");
                            mSchoolDetailOtherCampusListAdapter=new SchoolDetailOtherCampusListAdapter(resultOtherCampusData.getJSONArray("result"));
                            mOtherCampusList.setAdapter(mSchoolDetailOtherCampusListAdapter);
                        }
                    }else if(resultOtherCampusData.has("error")&&resultOtherCampusData.getJSONObject("error").has("message")){
                        Toast.makeText(SchoolDetailActivity.this,resultOtherCampusData.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqCampusSearch.startRequest();
    }
    /**
     * 学校剩余分校列表适配器
     */
    private class SchoolDetailOtherCampusListAdapter extends BaseAdapter{
        /**
         * Never null, because it is built from getJSONArray, which throws instead of returning
         * null; that is why getCount reads length directly.
         */
        private JSONArray result;

        public SchoolDetailOtherCampusListAdapter(JSONArray result){
            this.result=result;
            Log.d(TAG,"result ===== "+result);
        }
        @Override
        public int getCount() {
            return result.length();
        }
        @Override
        public Object getItem(int position) {
            // Returns null; getView reads each campus from result by position instead.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SchoolDetailOtherCampusListItemHolder schoolDetailOtherCampusListItemHolder;
            if (convertView==null){
                schoolDetailOtherCampusListItemHolder=new SchoolDetailOtherCampusListItemHolder();
                convertView=mInflater.inflate(R.layout.activity_school_detail_other_campus_list_item,null);
                schoolDetailOtherCampusListItemHolder.txtCampusName=(TextView)convertView.findViewById(R.id.txt_campus_name);
                schoolDetailOtherCampusListItemHolder.txtCampusAddress=(TextView)convertView.findViewById(R.id.txt_campus_address);
                schoolDetailOtherCampusListItemHolder.imgCampusTel=(ImageView)convertView.findViewById(R.id.img_school_tel);
                convertView.setTag(schoolDetailOtherCampusListItemHolder);
            }else {
                schoolDetailOtherCampusListItemHolder=(SchoolDetailOtherCampusListItemHolder)convertView.getTag();
            }
            // Binding also overwrites the shared mStrOtherCampus fields as a side effect. The
            // address listener recomputes them from its own item before it uses them.
            try {
                final JSONObject item=result.getJSONObject(position);
                if (item.has("name")){
                    mStrOtherCampusName=JsonUtils.getStringValue(item, "name");
                    schoolDetailOtherCampusListItemHolder.txtCampusName.setText(mStrOtherCampusName);
                }
                if (item.has("address")){
                    JSONObject address = JsonUtils.getObjectValue(item, "address");
                    // The address shows countyName and details separated by one space, or details
                    // alone. Without details the row's address text is not touched.
                    if (address.has("details")){
                        if (address.has("countyName")) {
                            mStrOtherCampusAddress = JsonUtils.getStringValue(address, "countyName")+" "+JsonUtils.getStringValue(address, "details");
                            schoolDetailOtherCampusListItemHolder.txtCampusAddress.setText(mStrOtherCampusAddress);
                        }else {
                            mStrOtherCampusAddress = JsonUtils.getStringValue(address, "details");
                            schoolDetailOtherCampusListItemHolder.txtCampusAddress.setText(mStrOtherCampusAddress);
                        }
                    }
                }
                schoolDetailOtherCampusListItemHolder.imgCampusTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A missing contact or tel shows a no-phone toast. Otherwise the
                            // number is saved to mSchoolTelStr and the usual login-or-dial flow
                            // runs.
                            if(item.isNull("contact")){
                                Toast.makeText(SchoolDetailActivity.this,"暂无电话哦",Toast.LENGTH_SHORT).show();
                            } else if(JsonUtils.getObjectValue(item, "contact").isNull("tel")){
                                Toast.makeText(SchoolDetailActivity.this,"暂无电话哦",Toast.LENGTH_SHORT).show();
                            } else {
                                String tel = JsonUtils.getStringValue(JsonUtils.getObjectValue(item, "contact"), "tel");
                                mSchoolTelStr = tel;
                                if(UserInfoUtils.isLogined()){
                                    ArrayList<String> selectItems = new ArrayList<>();
                                    selectItems.add(tel);
                                    DialogChoice.getSelectDialog(SchoolDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                                        @Override
                                        public void callBackFunction(final String str) {
                                            Acp.getInstance(SchoolDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                                                    new AcpListener() {
                                                        @Override
                                                        public void onGranted() {
                                                            Intent intent=new Intent();
                                                            intent.setAction(Intent.ACTION_CALL);
                                                            intent.setData(Uri.parse("tel:"+str));
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        }
                                                        @Override
                                                        public void onDenied(List<String> permissions) {

                                                        }
                                                    });
                                        }
                                    });
                                }else {
                                    Log.d(TAG, "callBackFunction response");
                                    oneClickLoginForCallMobileDialog = new OneClickLoginDialog(SchoolDetailActivity.this);
                                    oneClickLoginForCallMobileDialog.setCanceledOnTouchOutside(true);
                                    oneClickLoginForCallMobileDialog.setStrDialogTop("新用户注册后可获得邦学币");
                                    oneClickLoginForCallMobileDialog.setStrDialogMiddle("一键登录后自动拨打");
                                    oneClickLoginForCallMobileDialog.setStrDialogBottom("使用其他方式登录后自动拨打");
                                    oneClickLoginForCallMobileDialog.setMiddleButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!App.wxApi.isWXAppInstalled()) {
                                                Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
                                                String mAddress = "market://details?id=com.tencent.mm";
                                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                                marketIntent.setData(Uri.parse(mAddress));
                                                startActivity(marketIntent);
                                            } else {
                                                SendAuth.Req req = new SendAuth.Req();
                                                req.scope = "snsapi_userinfo";
                                                req.state = getWeixinState();
                                                App.wxApi.sendReq(req);
                                            }
                                        }
                                    });
                                    oneClickLoginForCallMobileDialog.setBottomTxtListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(TAG, "bottomListener ===");
                                            OtherLoginWayActivity_.intent(SchoolDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE_2);
                                        }
                                    });
                                    oneClickLoginForCallMobileDialog.show();
                                }
                            }
                            }
                    });
                schoolDetailOtherCampusListItemHolder.txtCampusAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Values are recomputed from this row's item at tap time, because the
                            // shared fields hold whichever row was bound last.
                            JSONObject address = JsonUtils.getObjectValue(item, "address");
                            if (address.has("location")) {
                                mOtherCampusLocation = JsonUtils.getArrayValue(address, "location");
                            } else {
                                mOtherCampusLocation = null;
                            }
                            if (item.has("address")&&address.has("details")) {
                                if (address.has("countyName")) {
                                    mStrOtherCampusAddress = JsonUtils.getStringValue(address, "countyName")+" "+JsonUtils.getStringValue(address, "details");
                                }else {
                                    mStrOtherCampusAddress = JsonUtils.getStringValue(address, "details");
                                }
                            }
                            if (result.getJSONObject(position).has("name")) {
                                mStrOtherCampusName = JsonUtils.getStringValue(item, "name");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without a location the tap does nothing. Otherwise it does the same GPS
                        // check and map launch as toLocationMap, with a different bar title.
                        if(mOtherCampusLocation != null) {
                            if (CommonUtils.isGPSOpen(SchoolDetailActivity.this)) {
                                Intent intent = new Intent();
                                try {
                                    intent.putExtra("Longitude", mOtherCampusLocation.getDouble(0));
                                    intent.putExtra("Latitude", mOtherCampusLocation.getDouble(1));
                                    intent.putExtra("addressTitle", mStrOtherCampusName);
                                    intent.putExtra("addressDetail", mStrOtherCampusAddress);
                                    intent.putExtra("barTitle", "学校地址");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.setClass(SchoolDetailActivity.this, LocationMapActivity.class);
                                startActivity(intent);
                            } else {
                                initGPS();
                            }

                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
    private static class SchoolDetailOtherCampusListItemHolder {
        TextView txtCampusName;
        TextView txtCampusAddress;
        ImageView imgCampusTel;
    }
    /**
     * 初始化图片加载工具
     */
    private void initImageLoader(){
        // Display options for the logo and gallery loads. One placeholder image covers loading, an
        // empty URI and failure. Images are cached in memory and on disk, honor EXIF orientation,
        // are scaled exactly stretched and decoded as RGB_565 (2 bytes per pixel instead of 4).
        // Views are reset before loading, and images fade in over 100 ms.
        mImageLoader = ImageUtils.initImageLoader(mImageLoader,this);
        mImageOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.favorite_default)
                .showImageForEmptyUri(R.mipmap.favorite_default)
                .showImageOnFail(R.mipmap.favorite_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    /**
     * Finishes a WeChat login started from a call dialog. WXEntryActivity leaves the authorization
     * response in its static wxResp. A successful SendAuth response is exchanged with the server
     * through ReqUserOriginSignUp, using its code and state. wxResp is then cleared, so coming
     * back to this page later does not sign up again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(WXEntryActivity.wxResp!=null){
            if(WXEntryActivity.wxResp.getType()== ConstantsAPI.COMMAND_SENDAUTH&&WXEntryActivity.wxResp.errCode== BaseResp.ErrCode.ERR_OK){
                ReqUserOriginSignUp request = new ReqUserOriginSignUp();
                request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
                request.setAppId(AppConstant.WECHAT_APP_ID);
                request.setCode(((SendAuth.Resp) WXEntryActivity.wxResp).code);
                request.setState(((SendAuth.Resp) WXEntryActivity.wxResp).state);
                request.setOnRestListener(new ReqUserOriginSignUpRestListener((ReqUserOriginSignUp.ORIGINTYPE_WEIXIN)));
                request.startRequest();
                WXEntryActivity.wxResp = null;
            }
        }
    }

    /**
     * Handles the sign-up response for the given origin type. On success it saves the user, any
     * age-grade and subject preferences and the origin type, then calls getProfileInfoData, which
     * hides the loading dialog. On failure the server message is shown and the dialog is hidden
     * here.
     */
    private class ReqUserOriginSignUpRestListener implements BaseRequestWithVolley.OnRestListener {

        String originType = null;
        public ReqUserOriginSignUpRestListener(String originType) {
            this.originType = originType;
        }

        @Override
        public void onStarted(BaseRequestWithVolley request) {
            showLoadingDialog("处理中");
        }

        @Override
        public void onCompleted(String response) {
             try {
                JSONObject result = new JSONObject(response);
                if(result.getBoolean("success")) {
                    UserInfoUtils.saveUserInfoByJsonString(result.getJSONObject("result").toString());
                    if(result.getJSONObject("result").has("preferences")) {
                        if(result.getJSONObject("result").getJSONObject("preferences").has("ageGrade")) {
                            SPUtils.saveSubscribeAgeGrade(result.getJSONObject("result").getJSONObject("preferences").getJSONObject("ageGrade"));
                        }
                        if(result.getJSONObject("result").getJSONObject("preferences").has("subjects")) {
                            SPUtils.saveSubscribeSubjects(result.getJSONObject("result").getJSONObject("preferences").getJSONArray("subjects"));
                        }
                    }
                    SPUtils.saveOriginLoginType(originType);
                    getProfileInfoData();
                 }else{
                    if(result.has("error") && result.getJSONObject("error").has("message")) {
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
     * Last step of the WeChat login path. It stores the profile, broadcasts a reload for the
     * injected tab ids and refreshes mUserInfo. It then closes the login dialog and offers
     * mSchoolTelStr for dialing under the CALL_PHONE permission. The loading dialog is hidden
     * after any completion or error.
     */
    private void getProfileInfoData(){
        ReqProfileInfo request=new ReqProfileInfo();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result=new JSONObject(response);
                    if(result.getBoolean("success")){
                        UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                        sendTabReloadBroadcast(tab_ids);
                        mUserInfo=UserInfoUtils.getUserInfo();
                        oneClickLoginForCallMobileDialog.dismiss();
                            ArrayList<String> selectItems = new ArrayList<>();
                            selectItems.add(mSchoolTelStr);
                            DialogChoice.getSelectDialog(SchoolDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                                @Override
                                public void callBackFunction(final String str) {
                                    Acp.getInstance(SchoolDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                                            new AcpListener() {
                                                @Override
                                                public void onGranted() {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_CALL);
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
                }catch (JSONException e){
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
     * Handles three results. A successful other login resumes the pending call the same way
     * getProfileInfoData does. Code 100, from the impression selector, reloads the tags; code
     * 1000, from the review form, reloads the reviews. Cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQ_CODE_OTHER_LOGIN_TYPE_2&&resultCode==Activity.RESULT_OK){
            oneClickLoginForCallMobileDialog.dismiss();
            ArrayList<String> selectItems = new ArrayList<>();
            selectItems.add(mSchoolTelStr);
            DialogChoice.getSelectDialog(SchoolDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(final String str) {
                    Acp.getInstance(SchoolDetailActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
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
        if(requestCode==100&&resultCode==RESULT_OK){
            getSchoolTags();
        }
        if(requestCode==1000&&resultCode==RESULT_OK){
            getReputationData();
        }
    }

    /**
     * The dialog is built once and then reused, so its text is fixed at the first tap. With a
     * positive review count, the title invites the reader to see that many parents' reviews;
     * otherwise a new-courses message is used. The shared link is the promotion base URL plus
     * schoolDetail with this school's id.
     */
    private void share() {
        if(dialogShareTwoDimensionCode == null) {
            dialogShareTwoDimensionCode = new DialogShareTwoDimensionCode(this);
            if(mReputationCount>0){
                dialogShareTwoDimensionCode.dialogShareInit(mStrSchoolName+"怎么样，来看"+String.valueOf(mReputationCount)+"位在校生家长的评价！",getString(R.string.recommend_friend_recommend_content_str),ApiConstant.BASE_JXB_PROMOTE_URL + "schoolDetail?id=" + mSchoolId,mStrSchoolLogo,mStrSchoolName,"");
            } else{
                dialogShareTwoDimensionCode.dialogShareInit(mStrSchoolName,mStrSchoolName+"最新精品课程上线啦！快来报名！",ApiConstant.BASE_JXB_PROMOTE_URL + "schoolDetail?id=" + mSchoolId,mStrSchoolLogo,mStrSchoolName,"");
            }
            dialogShareTwoDimensionCode.show();
        }else{
            dialogShareTwoDimensionCode.show();
        }
    }
    /**
     * 网络错误时显示提示并允许刷新界面
     */
    private void showNetErrorPage(){
        // Shows a blank page with a reload button inside rlResultContainer. Reload removes
        // everything there, adds rlContent back and runs init again, which checks the network once
        // more.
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
     * 初始化标签
     */
    private void initFlow(JSONArray jsonArrayImpression){
            // Turns the impression tags into labels and binds them to the flow layout. Each label
            // is inflated with its parent but not attached, so the flow layout can place it.
            final String[] impression=handleImpressionData(jsonArrayImpression);
            mImpressionAdapter=new TagAdapter<String>(impression  ) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView txtAgeGrade = (TextView)mInflater.inflate(R.layout.item_impression_tags, parent, false);
                    txtAgeGrade.setText(s);
                    return txtAgeGrade;
                }
            };
            mFlowLayout.setAdapter(mImpressionAdapter);
        mBtnSelectImpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users open the impression selector with request code 100, so
                // onActivityResult reloads the tags. Guests go to login without waiting for a
                // result.
                if(UserInfoUtils.isLogined()){
                    SelectImpressActivity_.intent(SchoolDetailActivity.this).extra("schoolId",mSchoolId).startForResult(100);
                }else {
                    LoginActivity_.intent(SchoolDetailActivity.this).start();
                }
            }
        });
    }

    /**
     * Requests only the tags field of the school and passes result.tags.impression to initFlow. It
     * runs again after an impression is selected.
     */
    private void getSchoolTags(){
        ReqGetSchoolInfo reqGetSchoolInfo=new ReqGetSchoolInfo();
        reqGetSchoolInfo.setSchoolId(mSchoolId);
        reqGetSchoolInfo.setSelect("tags");
        reqGetSchoolInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result=new JSONObject(response);
                    if (result.getBoolean("success")){
                        JSONArray impression=JsonUtils.getArrayValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(result,"result"),"tags"), "impression");
                        initFlow(impression);
                    }else if (JsonUtils.hasErrorMsg(result)){
                        hideLoadingDialog();
                        Toast.makeText(SchoolDetailActivity.this,JsonUtils.getErrorMsg(result),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqGetSchoolInfo.startRequest();
    }

    /**
     * Builds one label per impression: the text followed by taggerCount in parentheses, so text
     * Friendly with count 12 gives Friendly(12). The array has one slot per entry; if an entry
     * cannot be read, that slot and all later ones stay null.
     */
    private String[] handleImpressionData(JSONArray ageGrades) {
        String[] ageGradeTags = new String[ageGrades.length()];

        try {
            for(int i = 0; i < ageGrades.length(); i++) {
                ageGradeTags[i] = JsonUtils.getStringValue(ageGrades.getJSONObject(i),"text")+
                                    "("+JsonUtils.getStringValue(ageGrades.getJSONObject(i),"taggerCount")+")";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ageGradeTags;
    }
    /**
     * Fetches reviews with excellent ones first, then newest, and shows only the first one in the
     * preview. Both the read-all link and the preview open the full review list for this school.
     */
    private void getReputationData(){
        ReqReputationSearch reqReputationSearch=new ReqReputationSearch();
        reqReputationSearch.setSchoolId(mSchoolId);
        reqReputationSearch.setSort("excellent:desc,timestamp:desc");
        reqReputationSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result=new JSONObject(response);
                    Log.d(TAG,"reputationData ====== "+result);
                    if (result.getBoolean("success")){
                        JSONArray reputation=JsonUtils.getArrayValue(result, "result");
                        if (reputation.length()>0){
                            mTxtReadReputation.setVisibility(View.VISIBLE);
                            mLlContentContainer.setVisibility(View.VISIBLE);
                            final JSONObject data=JsonUtils.getObjectValue(reputation, 0);
                            ImageUtils.showNetWorkImageByImageLoader(mImgCreatorAvatar, R.mipmap.default_adult_avatar, ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data, "creation"), "user"), "avatar"));
                            mTxtCreatorName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data,"creation"),"user"),"name"));
                            // Creator line: the course name, a join-date label and the class join
                            // date formatted as yyyy-MM-dd.
                            mTxtCreatorInfo.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data,"course"),"name")+" 入班时间 "+ JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "clazz"), "joinDate", "yyyy-MM-dd"));
                            mTxtMostSatisfaction.setText(JsonUtils.getStringValue(data,"abstract"));
                            if(JsonUtils.getBooleanValue(data,"excellent")){
                                mImgEssenceReputation.setVisibility(View.VISIBLE);
                            }else {
                                mImgEssenceReputation.setVisibility(View.GONE);
                            }
                            mTxtEssenceReputationDate.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data,"creation"),"timestamp","yyyy-MM-dd"));
                            // After layout, a review text longer than five lines is cut to five
                            // with an ellipsis.
                            mTxtMostSatisfaction.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTxtMostSatisfaction.getLineCount()>5){
                                        mTxtMostSatisfaction.setEllipsize(TextUtils.TruncateAt.END);
                                        mTxtMostSatisfaction.setSingleLine(false);
                                        mTxtMostSatisfaction.setMaxLines(5);
                                    }
                                }
                            });
                            // The total count is kept for share(), while the link text shows the
                            // count as the server sent it.
                            mReputationCount = JsonUtils.getIntValue(result,"count");
                            mTxtReadReputation.setText("查看全部"+JsonUtils.getStringValue(result,"count")+"条口碑");
                            mTxtReadReputation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ReputationDetailListActivity_.intent(SchoolDetailActivity.this).extra("schoolId",mSchoolId).start();
                                }
                            });
                            mLlContentContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ReputationDetailListActivity_.intent(SchoolDetailActivity.this).extra("schoolId",mSchoolId).start();
                                }
                            });
                        }else{
                            // With no reviews, the preview and the essence badge are hidden; the
                            // read-all link keeps its layout visibility.
                            mLlContentContainer.setVisibility(View.GONE);
                            mImgEssenceReputation.setVisibility(View.GONE);
                        }
                    }else if (JsonUtils.hasErrorMsg(result)){
                        Toast.makeText(SchoolDetailActivity.this,JsonUtils.getErrorMsg(result),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqReputationSearch.startRequest();
    }

    /**
     * Logged-in users open the review form with request code 1000, so a successful submit reloads
     * the reviews. Guests go to login and must tap again afterwards.
     */
    @Click(R.id.btn_report_reputation)
    public void reportReputation(){
        if (UserInfoUtils.isLogined()){
            ReportReputationActivity_.intent(this).startForResult(1000);
        }else {
            LoginActivity_.intent(this).start();
        }
    }
}
