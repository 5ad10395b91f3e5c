/*
 * Shows the detail screen of a discounted course product and handles each action on it: favorite,
 * share, intention enrollment, calling the school, paying, and booking with vouchers. init reads
 * the product or course id, and loadData fetches the product into productData. showData then fills
 * the views and sets mSchoolId, which the tag, reputation and statistics calls need. Logged-out
 * enroll and call taps open a one-click login dialog. Its WeChat reply is read in onResume and
 * chained through sign-up and profile requests, and mLoginByWeiXinType decides whether the chain
 * ends by enrolling or by dialing.
 */
package com.dravevex.guardian.activities.city.school;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.ReportReputationActivity_;
import com.dravevex.guardian.activities.profile.ReputationDetailListActivity_;
import com.dravevex.guardian.activities.profile.SelectImpressActivity_;
import com.dravevex.guardian.adapter.city.ProductClassListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqCheckUserRate;
import com.dravevex.guardian.request.ReqCouponSearch;
import com.dravevex.guardian.request.ReqGetSchoolInfo;
import com.dravevex.guardian.request.ReqProduct;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqRatingCancel;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqReputationSearch;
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
import com.dravevex.guardian.view.GuideView;
import com.dravevex.guardian.view.RoundImageView;
import com.dravevex.guardian.view.dialog.BappointmentDialog;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.DialogShareTwoDimensionCode;
import com.dravevex.guardian.view.dialog.IntentEnrollDialog;
import com.dravevex.guardian.view.dialog.OneClickLoginDialog;
import com.dravevex.guardian.view.dialog.ProductPayDialog;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.lzy.widget.PullZoomView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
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
 * @Description 优惠班课详情
 */
@EActivity(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseFragmentActivity {
    public static final int REQ_CODE_COUPON_SELECT = 1;
    public static final int REQ_CODE_LOGIN = 2;
    public static final int REQ_CODE_BOOK_CLASS_BY_COUPONS = 3;
    public static final int REQ_CODE_SELECT_IMPRESS = 100;
    public static final int REQ_CODE_OTHER_LOGIN_TYPE = 4;
    public static final int REQ_CODE_OTHER_LOGIN_TYPE_2 = 5;
    private static final String TAG = ProductDetailActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.lv_product_class_list)
    public CustomListView lvProductClassList;
    @ViewById(R.id.img_product_bg_picture)
    public ImageView imgProductBgPicture;
    @ViewById(R.id.img_course_logo)
    public ImageView imgCourseLogo;
    /**
     * String array resource injected by AndroidAnnotations; sendTabReloadBroadcast receives it
     * after a WeChat login so that the tabs reload for the new user.
     */
    @StringArrayRes
    String[] tab_ids;
    @ViewById(R.id.imgView_profile_parent)
    RoundImageView mImgCreatorAvatar;
    @ViewById(R.id.txt_creator_name)
    TextView mTxtCreatorName;
    @ViewById(R.id.txt_creator_info)
    TextView mTxtCreatorInfo;
    @ViewById(R.id.txt_most_satisfaction)
    TextView mTxtMostSatisfaction;
    @ViewById(R.id.txt_read_reputation)
    TextView mTxtReadReputation;
    @ViewById(R.id.txt_intention)
    TextView mEnroll;
    @ViewById(R.id.img_favorite_ab_icon)
    ImageView mImgFavoriteIcon;
    @ViewById(R.id.img_share_ab_icon)
    ImageView mImgShareIcon;
    @ViewById(R.id.flowlayout)
    TagFlowLayout mFlowLayout;
    @ViewById(R.id.btn_select_impress)
    Button mBtnSelectImpress;
    @ViewById(R.id.img_essence_reputation)
    ImageView mImgEssenceReputation;
    @ViewById(R.id.txt_essence_reputation_date)
    TextView mTxtEssenceReputationDate;
    @ViewById(R.id.ll_content_container)
    LinearLayout mLlContentContainer;
    @ViewById(R.id.txt_common_ab_title)
    TextView mTvProductDetailTitle;
    @ViewById(R.id.imgView_backButton)
    ImageView mImgBackBtn;
    @ViewById(R.id.img_favorite_icon)
    ImageView imgFavoriteIcon;
    @ViewById(R.id.img_share_icon)
    ImageView imgShareIcon;
    @ViewById(R.id.txt_school_name)
    public TextView txtSchoolName;
    @ViewById(R.id.txt_total_fee)
    public TextView txtTotalFee;
    @ViewById(R.id.txt_tenant_name)
    public TextView txtTenantName;
    @ViewById(R.id.txt_distance)
    public TextView txtDistance;
    @ViewById(R.id.txt_address)
    public TextView txtAddress;
    @ViewById(R.id.txt_subject_name)
    public TextView txtSubjectName;
    @ViewById(R.id.txt_age_grades)
    public TextView txtAgeGrades;
    @ViewById(R.id.txt_description)
    public TextView txtDescription;
    @ViewById(R.id.txt_unit_fee)
    public TextView txtUnitFee;
    @ViewById(R.id.rl_phone_call_container)
    RelativeLayout mProductTel;
    @ViewById(R.id.ll_total_fee)
    public LinearLayout llTotalFee;
    @ViewById(R.id.rl_pay_for_class)
    public RelativeLayout rlPayForClass;
    @ViewById(R.id.txt_pay_for_class)
    public TextView txtPayForClass;
    @ViewById(R.id.ll_booking_fee_by_vouchers)
    public LinearLayout llBookingFeeByYouchers;
    @ViewById(R.id.txt_booking_fee_by_vouchers)
    public TextView txtBookingFeeByVouchers;
    @ViewById(R.id.rl_appointment_by_coupons)
    public RelativeLayout rlAppointmentByCoupons;
    @ViewById(R.id.txt_appointment_by_coupons)
    public TextView txtAppointmentByCoupons;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;
    @ViewById(R.id.pzv_scroll_container)
    PullZoomView mPullZoomView;
    @ViewById(R.id.txt_hot_class_empty)
    public TextView txtHotClassEmpty;
    @ViewById(R.id.rl_cover)
    RelativeLayout mRlCover;
    @ViewById(R.id.rl_school_info)
    RelativeLayout mSchoolInfoContaienr;
    @ViewById(R.id.rl_phone_call_container)
    RelativeLayout rlProductTel;
    /**
     * Created on the first share and reused afterwards, so later shares show the name,
     * description, link and logo captured at that first call.
     */
    private DialogShareTwoDimensionCode dialogShareTwoDimensionCode = null;
    /**
     * Current user, set again from UserInfoUtils by each caller before any request that sends the
     * user id; it stays null while logged out.
     */
    private UserInfoBean mUserInfo;
    /**
     * Product id from the intent. When the screen is opened by course id instead, loadData fills
     * it from the loaded product's _id. Favorites, sharing, payment, booking and statistics all
     * key on it.
     */
    private String mProductId;
    /**
     * Read only when no product id was passed; loadData then requests the product by this target
     * id.
     */
    private String mCourseId;
    /**
     * Favorite state of this product for the current user. mRatingId holds the server's rating
     * record id, which is needed to cancel the favorite; it is null after a cancel.
     */
    private boolean mIsFavorite = false;
    private String mRatingId;
    private TagAdapter mImpressionAdapter;
    /**
     * Set after a successful login result so that the next coupon request shows a loading dialog.
     * getCouponInfo clears it when that request starts, so the dialog appears once per login.
     */
    private boolean isLoginCallback;
    /**
     * The user's collected coupons, filled by getCouponInfo. It stays null while logged out or
     * before the reply arrives; showCouponBookDialog and calculateUserCouponsTotalValue both allow
     * for that.
     */
    private JSONArray mUserCoupons;
    /**
     * Product JSON from the last successful loadData; showData, payment, voucher booking, sharing
     * and enrolling all read it.
     */
    private JSONObject productData;
    private boolean isCouponBookAvailable;
    /**
     * Tenant logo thumbnail path that is handed to the share dialog; it is empty until a product
     * has loaded.
     */
    private String mTenantLogo = "";
    private GuideView guideViewTop;
    private GuideView guideViewBottom;
    /**
     * Built anew on each logged-out enrollment confirmation and dismissed when either login path
     * for enrolling succeeds.
     */
    private OneClickLoginDialog oneClickLoginDialog;//离成功只差登录 对话框
    /**
     * Tenant id taken from the product in showData. The tag, reputation, impression and statistics
     * requests send it, which is why they run after showData.
     */
    private String mSchoolId;
    /**
     * Login dialog for the call button. It has the same form as oneClickLoginDialog and is
     * dismissed by whichever login path completes for the call flow.
     */
    private OneClickLoginDialog oneClickLoginForCallMobileDialog;
    /**
     * Records which flow started the WeChat login: 1 means the enroll dialog and 0 means the call
     * button. getProfileInfoData reads it after login to either submit the enrollment or place the
     * call. Its default is 0.
     */
    private int mLoginByWeiXinType;
    /**
     * Tenant phone number from showData. It is kept here so the call can still be placed after a
     * login that finishes outside the click handler.
     */
    private String mSchoolMobile;

    /**
     * Runs after view injection and again from the error page's reload. The receiver is registered
     * first so that an order-success broadcast can refresh the page. When only a course id is
     * known, the favorite check is skipped here, because loadData runs it once it learns the
     * product id.
     */
    @AfterViews
    public void init() {
        initActionbar();
        initPaymentCBReceiver();
        //Intent get
        Intent intent = getIntent();
        mProductId = intent.getStringExtra("productId");

        // A product id always wins; the course id is read only when no product id came in.
        if (ValidateUtils.isEmpty(mProductId)) {
            if (intent.hasExtra("courseId")) {
                mCourseId = intent.getStringExtra("courseId");
            }
        }

        // Logged-out users skip the favorite check and the coupon fetch; onLoginResult runs both
        // after a login.
        if (UserInfoUtils.isLogined()) {
            mUserInfo = UserInfoUtils.getUserInfo();
            if (!ValidateUtils.isEmpty(mProductId)) {
                checkUserIsFavorite();
            }
            getCouponInfo();
        }
        initProductCover();
        loadData(true);
    }

    /**
     * Registers PaymentCBReceiver for the order-success action through the base class, so a
     * finished payment reloads this page.
     */
    private void initPaymentCBReceiver() {
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_ORDER_SUCCESS);
    }

    /**
     * 初始化标题栏
     */
    private void initActionbar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_course_detail_ab_title));
        // mutate() gives this bar its own background drawable state, so the alpha change does not
        // reach other views that share the same drawable. The bar starts fully transparent and the
        // scroll listener in initProductCover fades it in.
        mActionBar.getBackground().mutate().setAlpha(0);
        setActionBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selected-coupon keys that the payment flow keeps in SPUtils before
                // leaving, the same as the hardware back key in onKeyDown.
                SPUtils.remove("selected_coupon_ids");
                SPUtils.remove("selected_coupon_sum");
                ProductDetailActivity.this.finish();
            }
        });

        // The action-bar share and favorite icons and the title start hidden or transparent; the
        // title's alpha then follows the scroll position.
        mImgShareIcon.setVisibility(View.GONE);
        mImgFavoriteIcon.setVisibility(View.GONE);
        mTvProductDetailTitle.setTextColor(Color.argb(0, 255, 255, 255));
    }

    /**
     * Sizes the cover to half the screen width, so a 1080 px wide screen gives a 540 px tall
     * cover. It also configures pull-to-zoom and parallax on PullZoomView, whose scroll listener
     * maps the scroll offset onto the action bar's opacity.
     */
    private void initProductCover() {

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

                // Scales the scroll offset so that scrolling the full cover height gives 255. With
                // the cover bottom at 540 and scrollY at 270, 270 / (540 / 255.0) ≈ 127.5, which
                // rounds to 128. Past the cover the value exceeds 255, so the branch below is
                // skipped and the last applied look stays.
                int alpha = (int) Math.round(mPullZoomView.getScrollY() / (mRlCover.getBottom() / 255.0));
                if (alpha <= 255) {
                    mActionBar.getBackground().mutate().setAlpha(alpha);

                    // Above 100 the bar is opaque enough for the theme-colored title and the dark
                    // back icon. At 100 or below, the title stays white at the same alpha and the
                    // light back arrow is used.
                    if (alpha > 100) {
                        mTvProductDetailTitle.setTextColor(getResources().getColor(R.color.common_theme_color1));

                        mImgBackBtn.setImageResource(R.mipmap.icon_back);
                    } else {
                        mTvProductDetailTitle.setTextColor(Color.argb(alpha, 255, 255, 255));

                        mImgBackBtn.setImageResource(R.mipmap.arrow_left_back_weak);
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
     * Returns from a login started for result here (favorite, pay, voucher booking, intention). It
     * reloads the user-bound state, meaning the favorite flag and coupons, and isLoginCallback
     * makes that coupon request show a loading dialog.
     */
    @OnActivityResult(REQ_CODE_LOGIN)
    public void onLoginResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            isLoginCallback = true;
            mUserInfo = UserInfoUtils.getUserInfo();
            checkUserIsFavorite();
            getCouponInfo();
        }
    }

    /**
     * Opens the intention enrollment dialog. When logged in, it is pre-filled with the user's name
     * and mobile, and confirming submits the enrollment at once. When logged out, confirming opens
     * the one-click login dialog instead, and the enrollment is sent after that login succeeds.
     */
    @Click(R.id.txt_intention)
    public void onInterested() {

        if (UserInfoUtils.isLogined()) {

            mUserInfo = UserInfoUtils.getUserInfo();
            // getContact() can be null for users without contact data; the dialog then receives an
            // empty mobile.
            String mobile = mUserInfo.getContact() != null ? mUserInfo.getContact().getMobile() : "";
            IntentEnrollDialog.getIntentEnrollDialog(this, mUserInfo.getName(), mobile, new IntentEnrollDialog.CallBackInterfaceForResult() {

                @Override
                public void callBackFunction(View view) {
                    Log.d(TAG, "callBackFunction response");
                    try {
                        // Reads the product's _id from productData, which loadData must have
                        // filled; a JSONException from a missing _id is only logged.
                        ratingRate(productData.getString("_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {  //未登录状态下

            IntentEnrollDialog.getIntentEnrollDialog(this, "", "", new IntentEnrollDialog.CallBackInterfaceForResult() {

                @Override
                public void callBackFunction(View view) {  // 回调 执行一键注册登录 和其它方式登录 分别对应不同事件
                    Log.d(TAG, "callBackFunction response");
                    oneClickLoginDialog = new OneClickLoginDialog(ProductDetailActivity.this);
                    oneClickLoginDialog.setStrDialogTop("离成功只差登录");
                    oneClickLoginDialog.setStrDialogMiddle("一键登录");
                    oneClickLoginDialog.setStrDialogBottom("使用其他方式登录");
                    oneClickLoginDialog.setCanceledOnTouchOutside(true);
                    oneClickLoginDialog.setMiddleButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the WeChat app is not installed, this shows a message and opens
                            // the app's store page instead of starting a login.
                            if (!App.wxApi.isWXAppInstalled()) {
                                Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
                                String mAddress = "market://details?id=com.tencent.mm";
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse(mAddress));
                                ProductDetailActivity.this.startActivity(marketIntent);
                            } else {
                                // Marks the login as coming from enrolling, so getProfileInfoData
                                // ends with ratingRate. The auth reply comes back through
                                // WXEntryActivity and is handled in onResume.
                                mLoginByWeiXinType = 1;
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
                            // The result comes back to onOtherLoginTypeResult, which submits the
                            // enrollment.
                            OtherLoginWayActivity_.intent(ProductDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE);
                        }
                    });
                    oneClickLoginDialog.show();
                }
            });
        }
    }

    /**
     * Builds the state value for the WeChat auth request. It takes ten digits of month, day, hour,
     * minute and second, appends a SecureRandom int, cuts the text to 15 characters and adds
     * "STATE". For a random value of 987654321, the result is the ten time digits, then "98765",
     * then "STATE", 20 characters in all. A negative random value puts its minus sign among the
     * five kept characters.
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
     * Submits an "enroll" rating for the given product on behalf of the current user, which
     * records the enrollment intention. On success it hides the enrollment dialog and tells the
     * user that staff will contact them; a server error message is shown as a toast instead. The
     * loading dialog shown on start is hidden on every outcome, including unparsable replies.
     */
    private void ratingRate(String targetId) {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setType("enroll");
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
                    if (result.getBoolean("success")) {
                        IntentEnrollDialog.hideDialog();
                        Toast.makeText(ProductDetailActivity.this, "已将您的信息提交，稍后客服人员将会与您联系", Toast.LENGTH_SHORT).show();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ProductDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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
        reqRatingRate.startRequest();
    }

    /**
     * Returns from the other-login screen started by the enroll flow. It closes the login dialog
     * and submits the enrollment for the now logged-in user.
     */
    @OnActivityResult(REQ_CODE_OTHER_LOGIN_TYPE)
    public void onOtherLoginTypeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            oneClickLoginDialog.dismiss();
            try {
                mUserInfo = UserInfoUtils.getUserInfo();
                ratingRate(productData.getString("_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns from the other-login screen started by the call button. It closes that dialog,
     * offers the stored school number in a one-item choice dialog, and dials once CALL_PHONE is
     * granted; a denied permission does nothing.
     */
    @OnActivityResult(REQ_CODE_OTHER_LOGIN_TYPE_2)
    public void onOtherLoginTypeResultForCallMobile(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            oneClickLoginForCallMobileDialog.dismiss();
            ArrayList<String> selectItems = new ArrayList<String>();
            selectItems.add(mSchoolMobile);

            DialogChoice.getSelectDialog(ProductDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(String str) {
                    // Acp requests CALL_PHONE at runtime, because ACTION_CALL dials directly
                    // without going through the dialer screen.
                    Acp.getInstance(ProductDetailActivity.this).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.CALL_PHONE)
                            .build(), new AcpListener() {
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
    }

    /**
     * 得到微信请求状态
     */
    @Override
    protected void onResume() {

        super.onResume();
        // WXEntryActivity leaves the auth reply in its static wxResp field, and this picks it up
        // when the screen returns to the foreground. Only a successful reply of type 1, the login
        // type, is used: its code and state go into a sign-up request handled by
        // ReqUserOriginSignUpRestListener. The field is then cleared so the same reply is not sent
        // twice.
        BaseResp wxResp = WXEntryActivity.wxResp;
        if (wxResp != null) {
            if (wxResp.getType() == 1) { //登录请求才会再执行取个人信息操作
                if (wxResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    ReqUserOriginSignUp request = new ReqUserOriginSignUp();
                    request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
                    request.setAppId(AppConstant.WECHAT_APP_ID);
                    // The reply is cast to SendAuth.Resp to read the auth code and the state that
                    // was echoed from the request built in getWeixinState.
                    request.setCode(((SendAuth.Resp) wxResp).code);
                    request.setState(((SendAuth.Resp) wxResp).state);
                    request.setOnRestListener(new ProductDetailActivity.ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN));
                    request.startRequest();
                    WXEntryActivity.wxResp = null;
                }
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getProfileInfoData() {
        // Last step of the WeChat login chain. It saves the profile, tells the tabs to reload and
        // refreshes mUserInfo, then uses mLoginByWeiXinType to finish the action that started the
        // login. With 1 it dismisses the enroll login dialog and submits the enrollment; with 0 it
        // dismisses the call login dialog and dials the school after the permission check. It also
        // hides the loading dialog that the sign-up listener left showing.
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

                        if (mLoginByWeiXinType == 1) {
                            oneClickLoginDialog.dismiss();
                            ratingRate(productData.getString("_id"));
                        } else if (mLoginByWeiXinType == 0) {
                            oneClickLoginForCallMobileDialog.dismiss();
                            Acp.getInstance(ProductDetailActivity.this).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.CALL_PHONE)
                                    .build(), new AcpListener() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + mSchoolMobile));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                        }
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
     * 获取用户优惠券信息
     *
     * @deprecated
     */
    @Deprecated
    private void getCouponInfo() {
        // Fetches the user's collected coupons into mUserCoupons for the pay dialog and voucher
        // booking, asking for up to 10000 in one request. init and onLoginResult both call it.
        ReqCouponSearch reqCouponSearch = new ReqCouponSearch();
        reqCouponSearch.setOwnerId(mUserInfo.get_id());
        reqCouponSearch.setLimit("10000");
        reqCouponSearch.setStatus("collected");
        reqCouponSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Only a post-login fetch shows the loading dialog; the flag is cleared at once so
                // later fetches stay silent.
                if (isLoginCallback) {
                    showLoadingDialog();
                    isLoginCallback = false;
                }

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject couponResult = new JSONObject(response);
                    if (couponResult.getBoolean("success")) {
                        // A successful reply without "result" leaves mUserCoupons unchanged, which
                        // is null on the first load.
                        if (couponResult.has("result")) {
                            mUserCoupons = couponResult.getJSONArray("result");
                        }
                    } else if (JsonUtils.hasErrorMsg(couponResult)) {
                        Toast.makeText(ProductDetailActivity.this, JsonUtils.getErrorMsg(couponResult), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqCouponSearch.startRequest();
    }

    /**
     * Sums the "value" field of each collected coupon, parsing it from its string form and
     * skipping coupons without it. For example, values "10" and "20" plus one coupon with no value
     * give 30. A null or empty list gives 0, and a JSONException stops the loop and returns the
     * sum so far.
     */
    private int calculateUserCouponsTotalValue() {
        int mUserCouponsTotalValue = 0;
        try {
            if (mUserCoupons != null && mUserCoupons.length() > 0) {
                for (int i = 0; i < mUserCoupons.length(); i++) {
                    if (mUserCoupons.getJSONObject(i).has("value")) {
                        mUserCouponsTotalValue = mUserCouponsTotalValue + Integer.parseInt(mUserCoupons.getJSONObject(i).getString("value"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mUserCouponsTotalValue;
    }

    /**
     * 加载优惠班课详情
     */
    private void loadData(boolean isNeedLoadingDialog) {
        // Fetches the product by product id when one is known, otherwise by course id. On success
        // it stores productData and fills in a missing product id. It then calls showData before
        // the tag, reputation and statistics calls, because showData sets the mSchoolId they send.
        // isNeedLoadingDialog is false for the silent reload after a payment. A request error
        // shows the network error page.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        } else {
            ReqProduct request = new ReqProduct();
            if (!ValidateUtils.isEmpty(mProductId)) {
                request.setProductId(mProductId);
            } else {
                request.setTargetId(mCourseId);
            }
            request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    if (isNeedLoadingDialog) {
                        showLoadingDialog();
                    }
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            if (resResult.has("result")) {
                                JSONObject result = resResult.getJSONObject("result");
                                if (result != null) {
                                    productData = result;

                                    // When opened by course id, the product id is only known now,
                                    // so the favorite check that init skipped runs here.
                                    if (ValidateUtils.isEmpty(mProductId)) {
                                        mProductId = JsonUtils.getStringValue(productData, "_id");
                                        if (UserInfoUtils.isLogined()) {
                                            mUserInfo = UserInfoUtils.getUserInfo();
                                            checkUserIsFavorite();
                                        }
                                    }
                                    mTenantLogo = JsonUtils.getStringValue(JsonUtils.getObjectValue(productData, "tenant"), "logoThumbnail");
                                    Log.d(TAG, "dsfdsfdsg" + mTenantLogo);
                                    showData();
                                    getSchoolTags();
                                    getReputationData();
                                    // Records a view of this product's detail page under its
                                    // school for statistics.
                                    StatisticsUtils.addStatisticsAccess("COURSE.DTL", mProductId, mSchoolId);
                                }
                            }
                        } else if (JsonUtils.hasErrorMsg(resResult)) {
                            Toast.makeText(ProductDetailActivity.this, JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isNeedLoadingDialog) {
                        hideLoadingDialog();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    if (isNeedLoadingDialog) {
                        hideLoadingDialog();
                    }
                    showNetErrorPage();
                }
            });
            request.startRequest();
        }
    }

    /**
     * Asks whether the user has a "favorite" rating on this product. A result that is the text
     * "null" or is empty means no; anything else is the rating id, which is stored so that the
     * star can be toggled off. Network errors leave the current state unchanged.
     */
    private void checkUserIsFavorite() {
        ReqCheckUserRate reqCheckUserRate = new ReqCheckUserRate();
        reqCheckUserRate.setUserId(mUserInfo.get_id());
        reqCheckUserRate.setType("favorite");
        reqCheckUserRate.setTargetId(mProductId);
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
                        if (!"null".equals(resultIsFavorite.getString("result")) && !"".equals(resultIsFavorite.getString("result"))) {
                            imgFavoriteIcon.setImageResource(R.mipmap.icon_favorite_selected);
                            mIsFavorite = true;
                            mRatingId = resultIsFavorite.getString("result");
                        } else {
                            imgFavoriteIcon.setImageResource(R.mipmap.icon_favorite_unselected);
                            mIsFavorite = false;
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
     * Fills the product views from productData and wires the buttons whose behavior depends on it.
     * The tenant banner and the course cover load from paths relative to ApiConstant.BASE_URL,
     * with default images as placeholders.
     */
    private void showData() {

        final JSONObject tenant = JsonUtils.getObjectValue(productData, "tenant");
        String banner = JsonUtils.getStringValue(tenant, "banner");
        ImageUtils.showNetWorkImageByImageLoader(imgProductBgPicture, R.mipmap.default_banner_full_header, ApiConstant.BASE_URL + banner);
        String coverThumbnail = JsonUtils.getStringValue(productData, "coverThumbnail");
        ImageUtils.showNetWorkImageByImageLoader(imgCourseLogo, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + coverThumbnail);
        String name = JsonUtils.getStringValue(productData, "name");
        txtSchoolName.setText(name);
        setCustomActionBarTitle(name);
        String totalFee = JsonUtils.getStringValue(productData, "totalFee");
        boolean showPrice = JsonUtils.getBooleanValue(productData, "showPrice");
        // When the price is shown, the pay button gets its click handler. When it is hidden, the
        // fee row is hidden and the button is grayed out with a handler that does nothing.
        if (showPrice) {
            llTotalFee.setVisibility(View.VISIBLE);
            txtUnitFee.setVisibility(View.VISIBLE);
            txtTotalFee.setText(totalFee);
            enablePayBtn();
        } else {
            txtUnitFee.setVisibility(View.GONE);
            showPayDisable();
        }
        int bookingFeeByVouchers = JsonUtils.getIntValue(productData, "bookingFeeByVouchers");
        // A zero or missing voucher fee hides the voucher row, and tapping the booking button then
        // only shows an unavailable message.
        if (bookingFeeByVouchers > 0) {
            showCouponEnable(bookingFeeByVouchers);
        } else {
            showCouponDisable();
        }
        // 课程机构
        String tenantName = JsonUtils.getStringValue(tenant, "shortName");
        txtTenantName.setText(tenantName);

        // Set here, before loadData goes on to the tag and reputation requests that send it.
        mSchoolId = JsonUtils.getStringValue(tenant, "_id");

        JSONObject address = JsonUtils.getObjectValue(tenant, "address");

        String addressDetails;

        // The county name and details are joined without a separator, so "A county" and "B road"
        // give "A countyB road".
        if (address.has("countyName")) {
            addressDetails = JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details");
        } else {
            addressDetails = JsonUtils.getStringValue(address, "details");
        }

        txtAddress.setText(addressDetails);
        mSchoolInfoContaienr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SchoolDetailActivity_.intent(ProductDetailActivity.this).extra("schoolId", JsonUtils.getStringValue(tenant, "_id")).start();
            }
        });

        String tenantTel = JsonUtils.getStringValue(tenant, "tel");
        // Kept for the call that follows a login, by which time this click handler has already
        // returned.
        mSchoolMobile = tenantTel;

        rlProductTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, this offers the single number in a choice dialog and dials it
                // after CALL_PHONE is granted. When logged out, it opens a one-click login dialog
                // in which both login paths dial automatically afterwards.
                if (UserInfoUtils.isLogined()) {

                    ArrayList<String> selectItems = new ArrayList<String>();
                    selectItems.add(tenantTel);

                    DialogChoice.getSelectDialog(ProductDetailActivity.this, selectItems, "请选择电话", new DialogChoice.CallBackInterfaceForResult() {
                        @Override
                        public void callBackFunction(String str) {
                            Acp.getInstance(ProductDetailActivity.this).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.CALL_PHONE)
                                    .build(), new AcpListener() {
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

                } else {  //未登录状态下

                    Log.d(TAG, "callBackFunction response");
                    oneClickLoginForCallMobileDialog = new OneClickLoginDialog(ProductDetailActivity.this);
                    oneClickLoginForCallMobileDialog.setCanceledOnTouchOutside(true);
                    oneClickLoginForCallMobileDialog.setStrDialogTop("");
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
                                ProductDetailActivity.this.startActivity(marketIntent);
                            } else {
                                // Marks the login as coming from the call button, so
                                // getProfileInfoData dials instead of enrolling.
                                mLoginByWeiXinType = 0;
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
                            // The result is handled by onOtherLoginTypeResultForCallMobile.
                            OtherLoginWayActivity_.intent(ProductDetailActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE_2);
                        }
                    });
                    oneClickLoginForCallMobileDialog.show();
                }
            }
        });

        JSONObject subject = JsonUtils.getObjectValue(productData, "subject");
        String subjectName = JsonUtils.getStringValue(subject, "name");
        txtSubjectName.setText(subjectName);

        JSONArray ageGrades = JsonUtils.getArrayValue(productData, "ageGradeTexts");
        // Joins the age-grade texts with a space after each, so ["3-6", "7-9"] becomes "3-6 7-9 ".
        // A JSONException keeps whatever was joined so far.
        StringBuilder ageGradeStr = new StringBuilder();

        try {
            for (int i = 0; i < ageGrades.length(); i++) {

                ageGradeStr.append(ageGrades.getString(i));
                ageGradeStr.append(" ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        txtAgeGrades.setText(ageGradeStr.toString());
        String description = JsonUtils.getStringValue(productData, "description");
        // An empty description shows the placeholder text instead of a blank field.
        if (ValidateUtils.isEmpty(description)) {
            txtDescription.setText("暂无");
        } else {
            txtDescription.setText(description);
        }
        final JSONArray items = JsonUtils.getArrayValue(productData, "items");
        // With class items, the list gets an adapter over them plus the product name and id. With
        // none, an empty-state text replaces the list.
        if (items != null && items.length() > 0) {
            txtHotClassEmpty.setVisibility(View.GONE);
            lvProductClassList.setVisibility(View.VISIBLE);
            lvProductClassList.setAdapter(new ProductClassListAdapter(this, items, JsonUtils.getStringValue(productData, "name"), JsonUtils.getStringValue(productData, "_id")));

        } else {
            txtHotClassEmpty.setVisibility(View.VISIBLE);
            lvProductClassList.setVisibility(View.GONE);
        }

    }

    private void showPayEnable() {

    }

    private void showPayDisable() {
        llTotalFee.setVisibility(View.GONE);
        disablePayBtn();
    }

    /**
     * Shows the voucher fee, gives the booking button the theme color with white text, and makes
     * it open the booking confirmation.
     */
    private void showCouponEnable(int bookingFeeByVouchers) {
        llBookingFeeByYouchers.setVisibility(View.VISIBLE);
        txtBookingFeeByVouchers.setText("" + bookingFeeByVouchers);
        rlAppointmentByCoupons.setBackgroundResource(R.color.common_theme_color1);
        txtAppointmentByCoupons.setTextColor(getResources().getColor(R.color.common_white));
        rlAppointmentByCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponBookDialog();
            }
        });
    }

    private void showCouponDisable() {
        llBookingFeeByYouchers.setVisibility(View.GONE);
        rlAppointmentByCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ProductDetailActivity.this, getString(R.string.promote_class_detail_coupon_book_unavailable_txt), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets only the click handler; the button keeps the colors from its layout.
     */
    private void enablePayBtn() {
        rlPayForClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payBtnClick();
            }
        });
    }

    /**
     * Logged-out users are sent to login for result. For logged-in users it opens ProductPayDialog
     * with the product and the collected coupons. Its confirm checks the login again and requires
     * a bound mobile; without one, it closes the dialog and opens the bind-mobile hint. With class
     * items the user picks a class first, otherwise the child-info confirmation opens, and both
     * receive the dialog's current total cost.
     */
    private void payBtnClick() {
        if (UserInfoUtils.isLogined()) {

            ProductPayDialog.getSelectDialog(this, productData, mUserCoupons, new ProductPayDialog.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(View view) {
                    Log.d(TAG, "onClick === response ok");
                    if (!UserInfoUtils.isLogined()) {
                        LoginActivity_.intent(ProductDetailActivity.this).startForResult(REQ_CODE_LOGIN);
                    } else {
                        mUserInfo = UserInfoUtils.getUserInfo();
                        if (mUserInfo.getContact() != null && mUserInfo.getContact().getMobile() != null) {
                            JSONArray classItems = JsonUtils.getArrayValue(productData, "items");
                            if (classItems != null && classItems.length() > 0) {
                                SelectClassActivity_.intent(ProductDetailActivity.this)
                                        .extra("type", "bookClassByCash")
                                        .extra("items", classItems.toString())
                                        .extra("productId", mProductId)
                                        .extra("commodityName", JsonUtils.getStringValue(productData, "name"))
                                        .extra("totalFee", ProductPayDialog.getTotalCost())
                                        .start();
                            } else {
                                ChildInfoConfirmForPaymentActivity_.intent(ProductDetailActivity.this).extra("productId", mProductId).extra("commodityName", JsonUtils.getStringValue(productData, "name")).extra("totalFee", ProductPayDialog.getTotalCost()).start();
                            }
                        } else {
                            ProductPayDialog.hideDialog();
                            startActivity(new Intent(ProductDetailActivity.this, BindMobileHintActivity.class));
                        }

                    }
                }
            });
        } else {
            LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
        }
    }

    /**
     * Grays out the pay button and replaces its listener with one that does nothing, which also
     * overrides any listener set by an earlier load.
     */
    private void disablePayBtn() {
        rlPayForClass.setBackgroundResource(R.color.common_gray_other);
        txtPayForClass.setTextColor(getResources().getColor(R.color.common_font_color1));
        rlPayForClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Uses two confirmation steps. BappointmentDialog shows the voucher fee, then a CommonDialog
     * warns that a voucher booking cannot be refunded or cashed out. Confirming requires a login
     * and a bound mobile, and then opens the voucher booking screen with the user's coupons, their
     * total value, the fee and the product id.
     */
    private void showCouponBookDialog() {
        final int bookingFeeByVouchers = JsonUtils.getIntValue(productData, "bookingFeeByVouchers");
        BappointmentDialog.getSelectDialog(this, "" + bookingFeeByVouchers, new BappointmentDialog.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(View view) {
                Log.d(TAG, "onClick === response ok ");
                final CommonDialog commonDialog = new CommonDialog(ProductDetailActivity.this);
                commonDialog.setTitle(getString(R.string.register_first_step_dialog_title));
                commonDialog.setMessage("邦学币预约后可抵学费，不可退换或折现。");
                commonDialog.setRightBtnLabel(getString(R.string.setting_dialog_confirm));
                commonDialog.setRightBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserInfoUtils.isLogined()) {
                            mUserInfo = UserInfoUtils.getUserInfo();
                            if (mUserInfo.getContact() == null || mUserInfo.getContact().getMobile() == null) {

                                commonDialog.dismiss();

                                startActivity(new Intent(ProductDetailActivity.this, BindMobileHintActivity.class));

                                return;
                            }
                            // If coupons were never loaded, an empty array and a total of 0 are
                            // sent, and the course-units and items extras are left out. With
                            // coupons loaded, both extras are added.
                            if (mUserCoupons == null) {
                                BookClassByCouponsActivity_
                                        .intent(ProductDetailActivity.this)
                                        .extra("userCollectedCoupons", new JSONArray().toString())
                                        .extra("userCouponsTotalValue", calculateUserCouponsTotalValue())
                                        .extra("bookingFeeByVouchers", bookingFeeByVouchers)
                                        .extra("productId", mProductId)
                                        .start();
                            } else {
                                BookClassByCouponsActivity_
                                        .intent(ProductDetailActivity.this)
                                        .extra("userCollectedCoupons", mUserCoupons.toString())
                                        .extra("userCouponsTotalValue", calculateUserCouponsTotalValue())
                                        .extra("bookingFeeByVouchers", bookingFeeByVouchers)
                                        .extra("productId", mProductId)
                                        .extra("courseUnits", JsonUtils.getStringValue(productData, "courseUnits"))
                                        .extra("items", JsonUtils.getArrayValue(productData, "items").toString())
                                        .start();
                            }
                        } else {
                            // After this login returns, onLoginResult reloads the favorite flag
                            // and coupons, but the user has to start the booking again.
                            LoginActivity_.intent(ProductDetailActivity.this).startForResult(REQ_CODE_LOGIN);
                        }

                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();
            }
        });

    }

    /**
     * A coupon screen started with code 1 has changed the selection, so the open ProductPayDialog
     * recounts the selected coupons and recomputes its total.
     */
    @OnActivityResult(REQ_CODE_COUPON_SELECT)
    public void onCouponSelectResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ProductPayDialog.updateSelectedCouponCount();
            ProductPayDialog.updateTotalCost();
        }
    }

    /**
     * After impressions are chosen, the school's tags are fetched again so the tag counts update.
     */
    @OnActivityResult(REQ_CODE_SELECT_IMPRESS)
    public void onSelectImpress(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            getSchoolTags();
        }
    }

    /**
     * Code 1000 comes from the reputation screen opened by reportReputation; after a reputation is
     * posted, the tags are fetched again.
     */
    @OnActivityResult(1000)
    public void onReportReputation(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            getSchoolTags();
        }
    }

    /**
     * Hardware back clears the selected-coupon keys in SPUtils, as the action-bar back does, and
     * then finishes. Only the first event of a press counts, so holding the key does not repeat
     * it; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            SPUtils.remove("selected_coupon_ids");
            SPUtils.remove("selected_coupon_sum");
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void setGuideView() {
        View bottom = mInflater.inflate(R.layout.common_guide_product_detail_hint_bottom, null);
        TextView bottomText = (TextView) bottom.findViewById(R.id.txt_known);

        guideViewBottom = GuideView.Builder
                .newInstance(this)
                .setTargetView(mProductTel)
                .setCustomGuideView(bottom)
                .setDirction(GuideView.Direction.TOP)
                .setOffset(200, -80)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.common_shadow))
                .build();
        guideViewBottom.show();
        guideViewBottom.showOnce();
        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideViewBottom.hide();
            }
        });
    }

    /**
     * Toggles the favorite: it cancels the stored rating when the product is favorited, and
     * creates one otherwise. When logged out, tapping an unfavorited star opens login;
     * onLoginResult then reloads the state, and the user taps again to favorite.
     */
    @Click(R.id.img_favorite_icon)
    public void onFavoriteIconClick() {
        if (UserInfoUtils.isLogined()) {
            mUserInfo = UserInfoUtils.getUserInfo();
            if (mIsFavorite) {
                ratingCancelPost(mRatingId);
            } else {
                ratePost();
            }
        } else if (!UserInfoUtils.isLogined() && !mIsFavorite) {
            LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
        }
    }

    /**
     * Creates a "favorite" rating for the product. On success the returned id goes into mRatingId
     * for a later cancel; server errors show error.message. The loading dialog is hidden on every
     * outcome.
     */
    private void ratePost() {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setTargetId(mProductId);
        reqRatingRate.setType("favorite");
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
                        Toast.makeText(ProductDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                    } else if (resultRate.has("error") && resultRate.getJSONObject("error").has("message")) {
                        Toast.makeText(ProductDetailActivity.this, resultRate.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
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
     * Deletes the rating by id and resets the favorite state. The loading dialog is hidden before
     * parsing, so it also closes when the reply is not valid JSON.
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
                        Toast.makeText(ProductDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ProductDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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


    @Click(R.id.img_share_icon)
    public void onShareIconClick() {
        share();
    }

    /**
     * 调起二维码分享
     */
    private void share() {
        // Built once with the product name, the description, a promotion link made from the
        // product id, and the tenant logo.
        if (dialogShareTwoDimensionCode == null) {
            dialogShareTwoDimensionCode = new DialogShareTwoDimensionCode(this);
            dialogShareTwoDimensionCode.dialogShareInit(
                    JsonUtils.getStringValue(productData, "name"),
                    JsonUtils.getStringValue(productData, "description"),
                    ApiConstant.BASE_JXB_PROMOTE_URL + "productDetail?id=" + mProductId,
                    mTenantLogo,
                    "",
                    "course"
            );
            dialogShareTwoDimensionCode.show();

        } else {
            dialogShareTwoDimensionCode.show();
        }
    }

    /**
     * Shows a blank page with a reload button inside rlResultContainer. Reload puts rlContent back
     * and runs init again, which repeats every initial request.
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
     * 支付结果回调接收器
     */
    private class PaymentCBReceiver extends BroadcastReceiver {

        /**
         * After an order-success broadcast, this refreshes the favorite state and reloads the
         * product without the loading dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstant.BROADCAST_ACTION_ORDER_SUCCESS.equals(intent.getAction())) {
                if (UserInfoUtils.isLogined()) {
                    mUserInfo = UserInfoUtils.getUserInfo();
                    checkUserIsFavorite();
                }
                initProductCover();
                loadData(false);
            }
        }
    }


    /**
     * 初始化影响印象
     *
     * @param jsonArrayImpression
     */
    private void initFlow(JSONArray jsonArrayImpression) {
        // Builds the impression tag cloud with one tag per entry, formatted by
        // handleImpressionData, and wires the select-impression button. Logged-in users open
        // impression selection for result, so onSelectImpress refreshes the tags. Logged-out users
        // are sent to a login screen whose result is not awaited here.
        String[] impression = handleImpressionData(jsonArrayImpression);
        mImpressionAdapter = new TagAdapter<String>(impression) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView txtAgeGrade = (TextView) mInflater.inflate(R.layout.item_impression_tags,
                        parent, false);
                txtAgeGrade.setText(s);
                return txtAgeGrade;
            }

        };
        mFlowLayout.setAdapter(mImpressionAdapter);
        mBtnSelectImpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoUtils.isLogined()) {
                    SelectImpressActivity_.intent(ProductDetailActivity.this).extra("schoolId", mSchoolId).startForResult(REQ_CODE_SELECT_IMPRESS);
                } else {
                    LoginActivity_.intent(ProductDetailActivity.this).start();
                }
            }
        });
    }

    /**
     * Fetches only the school's "tags" field and rebuilds the impression cloud from
     * result.tags.impression. It runs after each product load and after impressions or reputations
     * change; network errors are ignored.
     */
    private void getSchoolTags() {
        ReqGetSchoolInfo reqGetSchoolInfo = new ReqGetSchoolInfo();
        reqGetSchoolInfo.setSchoolId(mSchoolId);
        reqGetSchoolInfo.setSelect("tags");
        reqGetSchoolInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONArray impression = JsonUtils.getArrayValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(result, "result"), "tags"), "impression");
                        initFlow(impression);
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        hideLoadingDialog();
                        Toast.makeText(ProductDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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
     * Fetches the school's reputations sorted with excellent ones first and the newest first
     * within each group, so the first entry is the one previewed. A link to the full list shows
     * the server's total count. With no reputations, the preview block and the excellence badge
     * are hidden.
     */
    private void getReputationData() {
        ReqReputationSearch reqReputationSearch = new ReqReputationSearch();
        reqReputationSearch.setSchoolId(mSchoolId);
        reqReputationSearch.setSort("excellent:desc,timestamp:desc");
        reqReputationSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "reputationData ====== " + result);
                    if (result.getBoolean("success")) {
                        JSONArray reputation = JsonUtils.getArrayValue(result, "result");
                        if (reputation.length() > 0) {
                            mTxtReadReputation.setVisibility(View.VISIBLE);
                            mLlContentContainer.setVisibility(View.VISIBLE);
                            JSONObject data = JsonUtils.getObjectValue(reputation, 0);
                            ImageUtils.showNetWorkImageByImageLoader(mImgCreatorAvatar, R.mipmap.default_adult_avatar, ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data, "creation"), "user"), "avatar"));
                            mTxtCreatorName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data, "creation"), "user"), "name"));
                            // Joins the course name with the class join date, formatted
                            // yyyy-MM-dd.
                            mTxtCreatorInfo.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "course"), "name") + " 入班时间 " + JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "clazz"), "joinDate", "yyyy-MM-dd"));
                            mTxtMostSatisfaction.setText(JsonUtils.getStringValue(data, "abstract"));
                            if (JsonUtils.getBooleanValue(data, "excellent")) {
                                mImgEssenceReputation.setVisibility(View.VISIBLE);
                            } else {
                                mImgEssenceReputation.setVisibility(View.GONE);
                            }
                            mTxtEssenceReputationDate.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "creation"), "timestamp", "yyyy-MM-dd"));
                            // The line count is only known after layout, so this check is posted;
                            // a text longer than five lines is cut to five with an ellipsis.
                            mTxtMostSatisfaction.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTxtMostSatisfaction.getLineCount() > 5) {
                                        mTxtMostSatisfaction.setEllipsize(TextUtils.TruncateAt.END);
                                        mTxtMostSatisfaction.setSingleLine(false);
                                        mTxtMostSatisfaction.setMaxLines(5);
                                    }
                                }
                            });
                            mTxtReadReputation.setText("查看全部" + JsonUtils.getStringValue(result, "count") + "条口碑");
                            mTxtReadReputation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ReputationDetailListActivity_.intent(ProductDetailActivity.this).extra("schoolId", mSchoolId).start();
                                }
                            });
                        } else {
                            mLlContentContainer.setVisibility(View.GONE);
                            mImgEssenceReputation.setVisibility(View.GONE);
                        }
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ProductDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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
     * Logged-in users open the reputation screen for result code 1000, which refreshes the tags
     * when it returns; others are sent to login.
     */
    @Click(R.id.ll_to_evaluate)
    public void reportReputation() {

        if (UserInfoUtils.isLogined()) {
            ReportReputationActivity_.intent(this).startForResult(1000);
        } else {
            LoginActivity_.intent(this).start();
        }

    }

    /**
     * Formats each impression as its text followed by its tagger count in parentheses, so the text
     * "patient" with count 12 gives "patient(12)". The array has the input's length, and a
     * JSONException leaves the remaining slots null.
     */
    private String[] handleImpressionData(JSONArray ageGrades) {
        String[] ageGradeTags = new String[ageGrades.length()];

        try {
            for (int i = 0; i < ageGrades.length(); i++) {
                ageGradeTags[i] = JsonUtils.getStringValue(ageGrades.getJSONObject(i), "text") + "(" + JsonUtils.getStringValue(ageGrades.getJSONObject(i), "taggerCount") + ")";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ageGradeTags;
    }


    /**
     * Handles the sign-up reply of the WeChat login. On success it saves the user, any subscribed
     * age grade and subjects found in the preferences, and the login origin. It then calls
     * getProfileInfoData, which finishes the chain and hides the loading dialog shown here. On
     * failure it shows the server message and hides the dialog itself.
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
                    // Preferences are optional in the reply; each part is saved only when present.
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
}
