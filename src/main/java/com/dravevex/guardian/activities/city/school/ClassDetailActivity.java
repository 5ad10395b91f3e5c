/*
 * Shows a class term's details, fetched by term id, and drives the booking, payment and
 * enrollment-interest actions that use them. init starts the class request and, when a user is
 * logged in, a request for that user's collected coupons. The two requests share the
 * isLoadingEnded flags, so the loading dialog closes only after both finish. The class response
 * fills the views and sets mClassDetailData, mSchoolID and the voucher-booking state that the
 * click handlers read later. A user who is not logged in goes to a login screen or to a WeChat
 * authorization, whose reply onResume picks up and passes through the sign-up and profile requests
 * until the enrollment-interest request is submitted.
 */
package com.dravevex.guardian.activities.city.school;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqClassTerm;
import com.dravevex.guardian.request.ReqCouponSearch;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.GuideView;
import com.dravevex.guardian.view.RoundImageView;
import com.dravevex.guardian.view.dialog.BappointmentDialog;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.dialog.IntentEnrollDialog;
import com.dravevex.guardian.view.dialog.OneClickLoginDialog;
import com.dravevex.guardian.view.dialog.PayDialog;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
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
 * 班级详情页
 *
 */
@Deprecated
@EActivity(R.layout.activity_class_detail)
public class ClassDetailActivity extends BaseFragmentActivity {
    public static final int REQ_CODE_COUPON_SELECT = 1;
    public static final int REQ_CODE_LOGIN = 2;
    public static final int REQ_CODE_BOOK_CLASS_BY_COUPONS = 3;
    public static final int REQ_CODE_OTHER_LOGIN_TYPE = 4;
    /**
     * Filled from the string-array resource of the same name. It is passed to
     * sendTabReloadBroadcast after a WeChat login finishes.
     */
    @StringArrayRes
    String[] tab_ids;
    /**
     * 页面启动时两个请求（班级信息、购物券信息）是否已结束
     */
    private boolean[] isLoadingEnded;
    private final static String TAG = ClassDetailActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    private UMSocialService mController;
    @ViewById(R.id.txt_money_count)
    TextView mMoneyCount;
    @ViewById(R.id.txt_course_name)
    TextView mCourseName;
    @ViewById(R.id.txt_subject_name)
    TextView mSubjectName;
    @ViewById(R.id.img_class_bg_picture)
    ImageView mClassBgPicture;
    @ViewById(R.id.rod_class_logo)
    RoundImageView mClassLogo;
    @ViewById(R.id.txt_class_name)
    TextView mClassName;
    /*简介内容展开或者收起Start*/
    @ViewById(R.id.rl_show_or_hide_container)
    RelativeLayout mShowOrHideContainer;
    @ViewById(R.id.txt_show)
    TextView mShowOrHideTxt;
    @ViewById(R.id.img_show)
    ImageView mShowOrHideImg;
    @ViewById(R.id.txt_class_introduction)
    TextView mClassIntroduction;
    /*简介内容展开或者收起End*/
    @ViewById(R.id.txt_school_address)
    TextView mSchoolAddress;
    @ViewById(R.id.txt_school_name)
    TextView mSchoolName;
    @ViewById(R.id.txt_schedule)
    TextView mSchedule;
    @ViewById(R.id.txt_people)
    TextView mPeople;
    @ViewById(R.id.txt_period)
    TextView mPeriod;
    @ViewById(R.id.txt_age)
    TextView mAge;
    @ViewById(R.id.txt_enroll)
    TextView mEnroll;
    @ViewById(R.id.txt_b_book_btn)
    TextView mTvBBookbtn;
    /**
     * Tracks whether the introduction is expanded. showOrHide flips it, and the class response
     * resets it to false when it collapses a long introduction.
     */
    private boolean mShowOrHideMark = false;
    // 校区ID
    private String mSchoolID;
    // termId
    private String mTermId;
    // 用户已领取的购物券
    private JSONArray mUserCoupons;
    // 用户已领取的购物券总面值
    private int mUserCouponsTotalValue;
    // 邦+可用
    @ViewById(R.id.img_is_bang_available)
    ImageView mBangAvailable;
    // 邦+ icon
    @ViewById(R.id.img_bang_icon)
    ImageView mBangIcon;
    // 邦+抵扣文字
    @ViewById(R.id.txt_bang_txt1)
    TextView mBangTxt1;
    // 邦+抵扣金额
    @ViewById(R.id.txt_bang_txt2)
    TextView mBangTxt2;
    // 邦+预约容器
    @ViewById(R.id.rl_b_appointment)
    RelativeLayout mRlBangCouponBookContainer;
    /**
     * Voucher fee kept as the response's string so it can be shown and handed to the booking
     * dialog. It stays null when the promotion is absent or its fee is not above zero.
     */
    private String mBookingFeeByVoucher;
    // 邦+预约班级是否可用
    private boolean isCouponBookAvailable;
    @ViewById(R.id.img_tel_icon)
    ImageView mTelIcon;
    /**
     * Two-step guide overlays built in setGuideView. They are kept as fields so the click
     * listeners can hide one and show the next.
     */
    private GuideView guideViewTop;
    private GuideView guideViewBottom;
    /**
     * Null until the class request returns. It is set from "result" before the success flag is
     * checked, and the pay, appointment and enrollment handlers read it.
     */
    private JSONObject mClassDetailData;
    /**
     * Loaded from the saved login in init, after a login result, and again after a WeChat login.
     * getCouponInfo and ratingRate read its id, so it must be set before either runs.
     */
    private UserInfoBean mUserInfo;
    // 登录回调后获取购物券时是否显示加载框
    private boolean isLoginCallback;
    // 一键登录对话框
    private OneClickLoginDialog oneClickLoginDialog;
    // 微信
    private IWXAPI api;


    @AfterViews
    public void init(){
        // Index 0 marks the class request as finished and index 1 the coupon request; both start
        // false on each init.
        isLoadingEnded = new boolean[]{false, false};
        mTermId = getIntent().getStringExtra("termId");
        Log.d(TAG, "termId ======== " + mTermId);
        api = WXAPIFactory.createWXAPI(this, AppConstant.WECHAT_APP_ID);
        // 初始化标题栏
        initActionBar();
        // 初始化背景图片
        initSchoolBgPicture();
        // 初始化班级数据
        getClassTermData();
        // 获取用户购物券
        if (UserInfoUtils.isLogined()) {
            // The coupon request needs the user id, so mUserInfo is loaded before getCouponInfo.
            // When no one is logged in, the coupon request never starts and index 1 of
            // isLoadingEnded stays false.
            mUserInfo = UserInfoUtils.getUserInfo();
            getCouponInfo();
        }

        setGuideView();

    }
    @Click(R.id.rl_go_school_detail_activity)

    public void goSchoolDetailActivity(){
        // mSchoolID is set only when the class response carries clazz.school, so a tap before
        // that, or without it, does nothing.
        if (ValidateUtils.isStrNotEmpty(mSchoolID)) {
            SchoolDetailActivity_.intent(this).extra("schoolId", mSchoolID).start();
        }
    }
    @Click(R.id.txt_b_book_btn)
    public void appointmentClick(){
     // isCouponBookAvailable turns true only when the class response has a positive
     // bookingFeeByVouchers; until then a tap only shows a toast.
     if (!isCouponBookAvailable) {
            Toast.makeText(this, getString(R.string.promote_class_detail_coupon_book_unavailable_txt), Toast.LENGTH_SHORT).show();
        } else {
            // Two confirmations come before booking: the voucher dialog, then a notice that a
            // voucher booking offsets tuition and cannot be refunded or cashed out.
            BappointmentDialog.getSelectDialog(this, mBookingFeeByVoucher, new BappointmentDialog.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(View v) {
                    Log.d(TAG, "onClick === response ok ");
                    final CommonDialog commonDialog = new CommonDialog(ClassDetailActivity.this);
                    commonDialog.setTitle(getString(R.string.register_first_step_dialog_title));
                    commonDialog.setMessage("邦学币预约后可抵学费，不可退换或折现。");
                    commonDialog.setRightBtnLabel(getString(R.string.setting_dialog_confirm));
                    commonDialog.setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Login is checked when the notice is confirmed, not at the first tap,
                            // so a login finished in between is honored.
                            if (UserInfoUtils.isLogined()) {
                                try {
                                    // With no coupon list loaded, an empty JSON array is passed
                                    // and termId and courseUnits are left out. Both branches pass
                                    // the same computed total and fee.
                                    if (mUserCoupons == null) {
                                        BookClassByCouponsActivity_.intent(ClassDetailActivity.this).extra("userCollectedCoupons", new JSONArray().toString()).extra("userCouponsTotalValue", calculateUserCouponsTotalValue()).extra("bookingFeeByVouchers", mClassDetailData.getJSONObject("promotion").getInt("bookingFeeByVouchers")).startForResult(REQ_CODE_COUPON_SELECT);
                                    } else {
                                        BookClassByCouponsActivity_.intent(ClassDetailActivity.this).extra("userCollectedCoupons", mUserCoupons.toString()).extra("userCouponsTotalValue", calculateUserCouponsTotalValue()).extra("bookingFeeByVouchers", mClassDetailData.getJSONObject("promotion").getInt("bookingFeeByVouchers")).extra("termId", mTermId).extra("courseUnits", mClassDetailData.getInt("courseUnits")).startForResult(REQ_CODE_COUPON_SELECT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A successful login returns to onLoginResult, which only fetches
                                // coupons; the user has to tap the booking button again.
                                LoginActivity_.intent(ClassDetailActivity.this).startForResult(REQ_CODE_LOGIN);
                            }
                            // Dismissed on both paths, including when a JSONException stops the
                            // launch.
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.show();
                }
            });
        }
    }
    @Click(R.id.rl_pay_for_class)
    public void payClick(){
        if (UserInfoUtils.isLogined()) {
            // Taps are ignored until the class request has stored its data, because the pay dialog
            // is built from it.
            if (mClassDetailData == null) {
                return;
            }
            PayDialog.getSelectDialog(this, mClassDetailData, mUserCoupons, new PayDialog.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(View v) {
                    Log.d(TAG, "onClick === response ok");
                    try {
                        // The fee is read from PayDialog's static getTotalCost when the callback
                        // fires; the commodity name is the class name.
                        ChildInfoConfirmForPaymentActivity_.intent(ClassDetailActivity.this).extra("termId", mTermId).extra("commodityName", mClassDetailData.getString("name")).extra("totalFee", PayDialog.getTotalCost()).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // After login, onLoginResult loads the coupons, and the pay dialog opens on the next
            // tap.
            LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
        }

    }
    @Click(R.id.txt_enroll)
    public void intentEnroll(){
        if (UserInfoUtils.isLogined()) {
            // The logged-in form is prefilled from mUserInfo, reloaded here from the saved login.
            mUserInfo = UserInfoUtils.getUserInfo();
            // A user without contact data gets an empty mobile field instead of a null.
            String mobile = mUserInfo.getContact() != null ? mUserInfo.getContact().getMobile() : "";
            IntentEnrollDialog.getIntentEnrollDialog(this, mUserInfo.getName(), mobile,
                    new IntentEnrollDialog.CallBackInterfaceForResult() {

                        @Override
                        public void callBackFunction(View v) {
                            Log.d(TAG, "callBackFunction response");
                            try {
                                // Submits the interest request for this class's _id. A
                                // JSONException, for example when the data has no _id, only prints
                                // the trace.
                                ratingRate(mClassDetailData.getString("_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Without a login the form starts blank, and its confirm callback opens the one-click
            // login dialog instead of submitting.
            IntentEnrollDialog.getIntentEnrollDialog(this, "","",
                    new IntentEnrollDialog.CallBackInterfaceForResult() {

                        @Override
                        public void callBackFunction(View v) {
                            Log.d(TAG, "callBackFunction response");
                            // Stored in a field so onOtherLoginTypeResult and getProfileInfoData
                            // can dismiss it later.
                            oneClickLoginDialog = new OneClickLoginDialog(ClassDetailActivity.this);
                            oneClickLoginDialog.setCanceledOnTouchOutside(true);
                            oneClickLoginDialog.setMiddleButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without the WeChat app, a toast is shown and the store
                                    // listing for its package opens through a market URI.
                                    if (!App.wxApi.isWXAppInstalled()) {
                                        Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
                                        String mAddress = "market://details?id=" + "com.tencent.mm";
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                        marketIntent.setData(Uri.parse(mAddress));
                                        startActivity(marketIntent);
                                    } else {
                                        // The authorization reply does not come back here;
                                        // onResume reads it from WXEntryActivity.wxResp.
                                        SendAuth.Req req = new SendAuth.Req();
                                        req.scope = "snsapi_userinfo";
                                        req.state = getWeixinState();
                                        App.wxApi.sendReq(req);
                                    }
                                }
                            });
                            oneClickLoginDialog.setBottomTxtListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "bottomListener ===");
                                    // Other login methods open their own screen. A RESULT_OK from
                                    // there only dismisses the one-click dialog.
                                    OtherLoginWayActivity_.intent(ClassDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE);
                                }
                            });
                            oneClickLoginDialog.show();
                        }
                    });
        }
    }

    // 生成微信授权state
    private String getWeixinState() {
        // Builds the state from a 10-digit month-day-time stamp plus a random int, cut to 15
        // characters and followed by "STATE". For example, "0312154501" plus -123456789 gives
        // "0312154501-1234STATE". The stamp fills the first 10 characters, so only the first five
        // characters of the random part remain.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new SecureRandom();
        key = key + r.nextInt();
        key = key.substring(0, Math.min(key.length(), 15));
        key = key + "STATE";
        return key;
    }
    /**
     * 初始化自定义标题栏
     */
    private void initActionBar() {
        setCustomActionbar(mActionBar);

        String abTitle = getString(R.string.promote_class_detail_ab_title);
        setCustomActionBarTitle(abTitle);

        setActionBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将购物券选择缓存清空
                SPUtils.remove("selected_coupon_ids");
                // Both stored selection keys are removed here and also on the hardware back key in
                // onKeyDown, so the two exits leave the same state.
                SPUtils.remove("selected_coupon_sum");
                finish();
            }
        });
    }
    /**
     * 初始化校区背景图片
     */
    private void initSchoolBgPicture() {
        // nextInt(5) returns 0 through 4, so the five cases cover every value and the default
        // branch is never reached.
        Random random = new Random();

        int randomResult = random.nextInt(5);
        Log.d(TAG, "randomResult ====== " + randomResult);

        switch (randomResult) {
            case 0:
                mClassBgPicture.setImageResource(R.mipmap.bg01);
                break;
            case 1:
                mClassBgPicture.setImageResource(R.mipmap.bg02);
                break;
            case 2:
                mClassBgPicture.setImageResource(R.mipmap.bg03);
                break;
            case 3:
                mClassBgPicture.setImageResource(R.mipmap.bg04);
                break;
            case 4:
                mClassBgPicture.setImageResource(R.mipmap.bg05);
                break;
            default:
                break;
        }
    }

    /**
     * 简介展开或者收起
     */
    @Click(R.id.rl_show_or_hide_container)
    public void showOrHide() {
        // Expanding raises the limit to 100 lines. Collapsing restores the two-line ellipsized
        // form that was set up when the class data arrived.
        if (mShowOrHideMark == false) {
            mShowOrHideTxt.setText("收起");
            mClassIntroduction.setMaxLines(100);
            // 箭头朝上
            mShowOrHideImg.setRotation(180f);
            mShowOrHideMark = true;
        } else {
            // 设置内容只显示两行
            mClassIntroduction.setEllipsize(TextUtils.TruncateAt.END);
            mClassIntroduction.setSingleLine(false);
            mClassIntroduction.setMaxLines(2);
            mShowOrHideTxt.setText("展开");
            // 箭头朝下
            mShowOrHideImg.setRotation(360f);
            mShowOrHideMark = false;
        }
    }
    /**
     * 获取班级信息
     */
    private void getClassTermData() {
        // Requests the class term by mTermId. onStarted opens the loading dialog that this request
        // and getCouponInfo close together.
        ReqClassTerm reqClassTerm = new ReqClassTerm();
        reqClassTerm.setTermId(mTermId);
        reqClassTerm.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // Set first, so the dialog check at the end of onCompleted sees this request as
                // done even when parsing fails.
                isLoadingEnded[0] = true;
                try {
                    JSONObject resultClassInfo = new JSONObject(response);
                    Log.d(TAG, "resultClassInfo ======= " + resultClassInfo);
                    mClassDetailData = resultClassInfo.getJSONObject("result");
                    if (resultClassInfo.getBoolean("success")) {
                        if (mClassDetailData.has("clazz") && mClassDetailData.getJSONObject("clazz").has("school")) {
                            mSchoolID = mClassDetailData.getJSONObject("clazz").getJSONObject("school").getString("_id");
                        }
                        // 课程logo
                        if (mClassDetailData.getJSONObject("course").has("coverThumbnail")) {
                            // The cover path is appended to the API base URL, with
                            // favorite_default passed as the default resource. The course object
                            // is read here without a has check, so if it is missing the
                            // JSONException skips every later field.
                            ImageUtils.showNetWorkImageByImageLoader(mClassLogo, R.mipmap.favorite_default, ApiConstant.BASE_URL + mClassDetailData.getJSONObject("course").getString("coverThumbnail"));
                        }
                        // 课程名称
                        if (mClassDetailData.has("name")) {
                            mClassName.setText(mClassDetailData.getString("name"));
                        }
                        // 简介
                        if (mClassDetailData.getJSONObject("course").has("description")) {
                            // 判断是否需要进行收缩
                            mClassIntroduction.post(new Runnable() {
                                // Posted before setText so it runs after the view has laid out the
                                // new text. Read directly after setText, getLineCount could still
                                // reflect the old layout.
                                @Override
                                public void run() {
                                    Log.d(TAG, "mSchoolIntroduction line count ===== " + mClassIntroduction.getLineCount());
                                    // Only an introduction longer than two lines gets the collapse
                                    // and the toggle; a shorter one leaves the toggle container as
                                    // it is in the layout.
                                    if (mClassIntroduction.getLineCount() > 2) {
                                        // 设置内容只显示两行
                                        mClassIntroduction.setEllipsize(TextUtils.TruncateAt.END);
                                        mClassIntroduction.setSingleLine(false);
                                        mClassIntroduction.setMaxLines(2);
                                        mShowOrHideContainer.setVisibility(View.VISIBLE);
                                        mShowOrHideTxt.setText("展开");
                                        mShowOrHideMark = false;
                                    }
                                }
                            });
                            mClassIntroduction.setText(mClassDetailData.getJSONObject("course").getString("description"));
                        }
                        // 校区地址
                        if (mClassDetailData.getJSONObject("clazz").has("school") && mClassDetailData.getJSONObject("clazz").getJSONObject("school").has("address") && mClassDetailData.getJSONObject("clazz").getJSONObject("school").getJSONObject("address").has("fullAddress")) {
                            // Each level of clazz.school.address is checked with has before it is
                            // read, so a missing level leaves the address text unchanged.
                            mSchoolAddress.setText(mClassDetailData.getJSONObject("clazz").getJSONObject("school").getJSONObject("address").getString("fullAddress"));
                        }
                        // 校区名称
                        if (mClassDetailData.getJSONObject("clazz").has("school") && mClassDetailData.getJSONObject("clazz").getJSONObject("school").has("name")) {
                            mSchoolName.setText(mClassDetailData.getJSONObject("clazz").getJSONObject("school").getString("name"));
                        }
                        // 费用
                        if (mClassDetailData.has("courseFee")) {
                            // courseFee is shown as returned, with 元 appended.
                            mMoneyCount.setText(mClassDetailData.getString("courseFee") + "元");
                        }
                        // 科目
                        if (mClassDetailData.has("course")) {
                            if (mClassDetailData.getJSONObject("course").has("subjects") && mClassDetailData.getJSONObject("course").getJSONArray("subjects").length() != 0) {
                                // When several subjects are listed, only the first one's name is
                                // shown.
                                mSubjectName.setText(mClassDetailData.getJSONObject("course").getJSONArray("subjects").getJSONObject(0).getString("name"));
                            }
                            if (mClassDetailData.getJSONObject("course").has("name")) {
                                mCourseName.setText(mClassDetailData.getJSONObject("course").getString("name"));
                            }
                        }
                        // 日程表：scheduleMode 为 customized（自定义日期）或 weekly（每周）
                        if (mClassDetailData.has("scheduleMode")) {
                            // A scheduleMode other than customized or weekly leaves the schedule
                            // text unchanged.
                            if ("customized".equals(mClassDetailData.getString("scheduleMode"))) {
                                StringBuilder paramsBuilder = new StringBuilder();
                                JSONArray scheduleData = mClassDetailData.getJSONArray("schedule");
                                // 自定义日程表，每行两项
                                for (int i = 1; i < scheduleData.length() + 1; i++) {
                                    // JsonUtils formats the entry's date field with the MM-dd
                                    // pattern.
                                    paramsBuilder.append(JsonUtils.getDateValue(scheduleData.getJSONObject(i - 1), "date", "MM-dd"));
                                    paramsBuilder.append("  " + scheduleData.getJSONObject(i - 1).getString("startTime") + "-" + scheduleData.getJSONObject(i - 1).getString("endTime") + "        ");
                                    if (i % 2 == 0 && i != scheduleData.length()) {
                                        paramsBuilder.append("\n");
                                    }
                                }
                                mSchedule.setText(paramsBuilder.toString());
                            } else if ("weekly".equals(mClassDetailData.getString("scheduleMode"))) {
                                // 每周日程表
                                StringBuilder paramsBuilder = new StringBuilder();
                                JSONArray scheduleData = mClassDetailData.getJSONArray("schedule");
                                for (int i = 1; i < scheduleData.length() + 1; i++) {
                                    String date_str = scheduleData.getJSONObject(i - 1).getString("dayOfWeek");
                                    // dayOfWeek "0" maps to Sunday and "1" to "6" to Monday
                                    // through Saturday. Any other value adds no day name, but its
                                    // times are still appended.
                                    switch (date_str) {
                                        case "1":
                                            paramsBuilder.append("星期一");
                                            break;
                                        case "2":
                                            paramsBuilder.append("星期二");
                                            break;
                                        case "3":
                                            paramsBuilder.append("星期三");
                                            break;
                                        case "4":
                                            paramsBuilder.append("星期四");
                                            break;
                                        case "5":
                                            paramsBuilder.append("星期五");
                                            break;
                                        case "6":
                                            paramsBuilder.append("星期六");
                                            break;
                                        case "0":
                                            paramsBuilder.append("星期日");
                                            break;
                                    }
                                    // Weekly entries end with five spaces, where customized
                                    // entries end with eight.
                                    paramsBuilder.append("  " + scheduleData.getJSONObject(i - 1).getString("startTime") + "-" + scheduleData.getJSONObject(i - 1).getString("endTime") + "     ");
                                    if (i % 2 == 0 && i != scheduleData.length()) {
                                        paramsBuilder.append("\n");
                                    }
                                }
                                mSchedule.setText(paramsBuilder.toString());
                            }
                        }
                        // 人数
                        if (mClassDetailData.has("students") && mClassDetailData.has("quota")) {
                            // The enrolled count is the length of the students array; for example,
                            // 3 students and quota "20" display "3/20人".
                            mPeople.setText(mClassDetailData.getJSONArray("students").length() + "/" + mClassDetailData.getString("quota") + "人");
                        }
                        // 课时
                        if (mClassDetailData.has("unitsFinished") && mClassDetailData.has("unitDuration")) {
                            // Shows unitsFinished over unitDuration as returned; for example, "4"
                            // and "12" display "4/12课时".
                            mPeriod.setText(mClassDetailData.getString("unitsFinished") + "/" + mClassDetailData.getString("unitDuration") + "课时");
                        }
                        // Joins every age-grade text with "、"; two grades A and B give "A、B", with
                        // no separator at the end.
                        if (mClassDetailData.getJSONObject("course").has("ageGrades") && mClassDetailData.getJSONObject("course").getJSONArray("ageGrades").length() != 0) {
                            int ageGradesLength = mClassDetailData.getJSONObject("course").getJSONArray("ageGrades").length();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < ageGradesLength; i++) {
                                stringBuilder.append(mClassDetailData.getJSONObject("course").getJSONArray("ageGrades").getJSONObject(i).getString("text"));
                                if (i != ageGradesLength - 1) {
                                    stringBuilder.append("、");
                                }
                            }
                            mAge.setText(stringBuilder.toString());
                        }

                        // 邦+服务可用时，启用邦学币预约
                        if (JsonUtils.hasValue(mClassDetailData, "promotion")) {
                            JSONObject promotion = mClassDetailData.getJSONObject("promotion");
                            // A fee of zero or less leaves the booking row in its layout look and
                            // isCouponBookAvailable false.
                            if (JsonUtils.hasValue(promotion, "bookingFeeByVouchers") && promotion.getInt("bookingFeeByVouchers") > 0) {
                                mBookingFeeByVoucher = promotion.getString("bookingFeeByVouchers");
                                mBangAvailable.setVisibility(View.VISIBLE);
                                mBangIcon.setVisibility(View.VISIBLE);
                                mBangTxt1.setText("(抵扣");
                                mBangTxt2.setText(mBookingFeeByVoucher + ")");
                                // Switches the row to the theme color and the button text to white
                                // once voucher booking is enabled.
                                mRlBangCouponBookContainer.setBackgroundResource(R.color.common_theme_color1);
                                mTvBBookbtn.setTextColor(getResources().getColor(R.color.common_white));
                                isCouponBookAvailable = true;
                            }
                        }
                    } else if (resultClassInfo.has("error") && resultClassInfo.getJSONObject("error").has("message")) {
                        // When success is false, the server's error message is shown if one
                        // exists; the views keep their layout values.
                        Toast.makeText(ClassDetailActivity.this, resultClassInfo.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog closes when the coupon request has also finished, or when no user is
                // logged in, since init then never started that request. If the coupon request is
                // still running, its own completion closes the dialog.
                if (isLoadingEnded[1]) {
                    hideLoadingDialog();
                } else {
                    if (!UserInfoUtils.isLogined()) {
                        hideLoadingDialog();
                    }
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // An error marks the request as finished and closes the dialog under the same rule
                // as a normal completion.
                isLoadingEnded[0] = true;
                if (isLoadingEnded[1]) {
                    hideLoadingDialog();
                } else {
                    if (!UserInfoUtils.isLogined()) {
                        hideLoadingDialog();
                    }
                }
            }
        });
        reqClassTerm.startRequest();
    }

    /**
     * 获取用户账号购物券信息
     */
    private void getCouponInfo() {
        // Fetches the coupons the user has collected, using the stored user id and a limit of
        // 10000.
        ReqCouponSearch reqCouponSearch = new ReqCouponSearch();
        reqCouponSearch.setOwnerId(mUserInfo.get_id());
        reqCouponSearch.setLimit("10000");
        reqCouponSearch.setStatus("collected");
        reqCouponSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Only a fetch after a login result shows the dialog here; the startup fetch
                // relies on the dialog the class request opened. The flag is cleared, so only one
                // fetch uses it.
                if (isLoginCallback) {
                    showLoadingDialog();
                    isLoginCallback = false;
                }
            }

            @Override
            public void onCompleted(String response) {
                isLoadingEnded[1] = true;
                try {
                    JSONObject couponResult = new JSONObject(response);
                    if (couponResult.getBoolean("success")) {
                        if (couponResult.has("result")) {
                            // A response without result keeps the previous list.
                            mUserCoupons = couponResult.getJSONArray("result");
                        }
                    } else if (JsonUtils.hasErrorMsg(couponResult)) {
                        Toast.makeText(ClassDetailActivity.this, JsonUtils.getErrorMsg(couponResult), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure closes the dialog at once, even while the class request is
                    // still running.
                    hideLoadingDialog();
                }

                if (isLoadingEnded[0]) {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                isLoadingEnded[1] = true;
                if (isLoadingEnded[0]) {
                    hideLoadingDialog();
                }
            }
        });
        reqCouponSearch.startRequest();
    }

    @OnActivityResult(REQ_CODE_COUPON_SELECT)
    public void onCouponSelectResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // When the started screen returns RESULT_OK, PayDialog's static coupon count and total
            // are refreshed; other result codes change nothing.
            PayDialog.updateSelectedCouponCount();
            PayDialog.updateTotalCost();
        }
    }

    @OnActivityResult(REQ_CODE_LOGIN)
    public void onLoginResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Makes the next coupon fetch show its own loading dialog, since the one from startup
            // has already closed.
            isLoginCallback = true;
            mUserInfo = UserInfoUtils.getUserInfo();
            getCouponInfo();
        }
    }

    @OnActivityResult(REQ_CODE_BOOK_CLASS_BY_COUPONS)
    public void onBookClassByCouponsResult(int resultCode, Intent data) {

    }

    @OnActivityResult(REQ_CODE_OTHER_LOGIN_TYPE)
    public void onOtherLoginTypeResult(int resultCode, Intent data) {
        // Only RESULT_OK dismisses the dialog; oneClickLoginDialog was set when it was opened from
        // intentEnroll.
        if (resultCode == RESULT_OK) {
            // 隐藏一键登录设置Dialog
            oneClickLoginDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled here; repeats and other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 将购物券选择缓存清空
            SPUtils.remove("selected_coupon_ids");
            SPUtils.remove("selected_coupon_sum");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* UTILITY FUNCTIONS STARTS */

    /**
     * 使用邦+预约班级可用时，计算用户购物券的总面值
     */
    private int calculateUserCouponsTotalValue() {
        // The local total shadows the field of the same name, so the field is not updated and the
        // sum is only returned. Each coupon's value is read as a string and parsed: "5" and "10"
        // give 15. Coupons without a value are skipped, and a null or empty list gives 0.
        int mUserCouponsTotalValue = 0;
        try {
            if (mUserCoupons != null && mUserCoupons.length() > 0) {
                for (int i = 0; i < mUserCoupons.length(); i++) {
                    if (mUserCoupons.getJSONObject(i).has("value")) {
                        mUserCouponsTotalValue += Integer.parseInt(mUserCoupons.getJSONObject(i).getString("value"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mUserCouponsTotalValue;
    }

    private void ratingRate(String targetId) {
        // Sends an interest record of type "callback" for the class id under the current user's
        // id, so mUserInfo must already be loaded.
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setType("callback");
        reqRatingRate.setTargetId(targetId);
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ===== " + result);
                    // On success the static enroll dialog is hidden and a toast says the
                    // information was submitted and staff will be in touch. On failure the dialog
                    // stays open.
                    if (result.getBoolean("success")) {
                        IntentEnrollDialog.hideDialog();
                        Toast.makeText(ClassDetailActivity.this,"已将您的信息提交，稍后客服人员将会与您联系", Toast.LENGTH_SHORT).show();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ClassDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the loading dialog on every completion, including after a parse error.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqRatingRate.startRequest();
    }

    /**
     * 设置新手指导
     */
    private void setGuideView() {
        // new user guide
        View top = mInflater.inflate(R.layout.common_guide_hint_top, null);
        // Both hint layouts contain a txt_known view that serves as the dismiss control.
        TextView topText = (TextView) top.findViewById(R.id.txt_known);
        View bottom = mInflater.inflate(R.layout.common_guide_hint_bottom, null);
        TextView bottomText = (TextView) bottom.findViewById(R.id.txt_known);

        // The first guide circles the phone icon, with its hint below it.
        guideViewTop = GuideView.Builder
                .newInstance(this)
                .setTargetView(mTelIcon)
                .setCustomGuideView(top)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.common_shadow))
                .build();

        // The second guide frames the enroll button, with its hint above it, shifted by the offset
        // -50, 140.
        guideViewBottom = GuideView.Builder.newInstance(this).setTargetView(mEnroll).setCustomGuideView(bottom).setDirction(GuideView.Direction.TOP).setOffset(-50, 140).setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.common_shadow))
                .build();

        // Only the top guide is shown at first. Tapping its txt_known swaps it for the bottom
        // guide, and tapping the bottom guide's txt_known closes it.
        guideViewTop.show();

        topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideViewTop.hide();
                guideViewBottom.show();
            }
        });

        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideViewBottom.hide();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WXEntryActivity keeps the last WeChat reply in a static field. This screen reads it on
        // every resume, which covers the return from the authorization request sent in
        // intentEnroll.
        BaseResp wxResp = WXEntryActivity.wxResp;
        if (wxResp != null) {
            // Only a reply of type 1 with errCode 0 is handled; any other reply stays in the
            // static field.
            if (wxResp.getType() == 1) {
                if (wxResp.errCode == 0) {
                    ReqUserOriginSignUp request = new ReqUserOriginSignUp();
                    request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
                    request.setAppId(AppConstant.WECHAT_APP_ID);
                    // The reply is cast to SendAuth.Resp so its code and state can be sent to the
                    // WeChat sign-up request.
                    request.setCode(((SendAuth.Resp) wxResp).code);
                    request.setState(((SendAuth.Resp) wxResp).state);
                    request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN));
                    request.startRequest();
                    // Cleared once the request starts, so a later resume does not send the same
                    // code again.
                    WXEntryActivity.wxResp = null;
                }
            }
        }

    }


    /**
     * Handles the sign-up response for the origin type it was built with, and saves that type as
     * the login type once sign-up succeeds.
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
                // On success, the user info and any stored preferred age grade and subjects are
                // saved, then the profile request runs. Only the failure paths close the loading
                // dialog here, so it stays open for the profile step.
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

                // A parse error closes the dialog without showing a message.
                hideLoadingDialog();
            }
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            hideLoadingDialog();
        }

    }

    /**
     * Last step of the WeChat login chain: it caches the profile, asks the tabs to reload, closes
     * the one-click dialog, reloads mUserInfo and submits the interest request the user confirmed
     * before logging in.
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
                        // 更新个人信息缓存
                        UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                        sendTabReloadBroadcast(tab_ids);
                        oneClickLoginDialog.dismiss();
                        mUserInfo = UserInfoUtils.getUserInfo();
                        ratingRate(mClassDetailData.getString("_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Closes the loading dialog opened by the sign-up step after every completion,
                // successful or not.
                hideLoadingDialog();
            }
            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        request.startRequest();
    }

}
