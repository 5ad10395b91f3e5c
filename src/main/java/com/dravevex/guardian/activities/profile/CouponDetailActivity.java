/*
 * Shows one coupon's details and lets the current user either collect it or pass it on to someone
 * else through WeChat. init reads the stored user and the "couponId" extra, then fetches the
 * coupon. The response fills the detail rows and sets mTransferOrGet, which btnClick reads to pick
 * an action: "1" collects the coupon (or opens login first), "2" shares it, and anything else does
 * nothing. A successful WeChat send is noticed in onResume through the static
 * WXEntryActivity.wxResp, which starts the transfer request. A successful collect swaps the
 * button's click handler so that it opens the wallet.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dravevex.guardian.request.ReqCouponCollect;
import com.dravevex.guardian.request.ReqCouponDetail;
import com.dravevex.guardian.request.ReqCouponTransfer;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券明细页
 */
@EActivity(R.layout.activity_coupon_detail)
public class CouponDetailActivity extends BaseFragmentActivity {

    /**
     * Log tag; the JSON of every response is logged under it.
     */
    private static final String TAG = CouponDetailActivity.class.getSimpleName();

    /**
     * User snapshot read once in init; its _id is compared with the coupon's owner and transfer
     * sender ids to choose the label and the action.
     */
    private UserInfoBean mUserInfo;
    /**
     * Handed to the base activity as the custom action bar in initActionBar.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    /**
     * This and the following detail rows are only given text and made visible when their field is
     * present in the detail response; a missing field leaves the row untouched.
     */
    @ViewById(R.id.txt_people)
    TextView mPeople;
    @ViewById(R.id.txt_time)
    TextView mTime;
    @ViewById(R.id.txt_code)
    TextView mCode;
    @ViewById(R.id.txt_date)
    TextView mDate;
    @ViewById(R.id.txt_address)
    TextView mAddress;
    /**
     * mBangValue shows the face-value image, and mBangBg switches between coupon_detail, used when
     * the button offers an action, and coupon_unnormal, used for every inactive state.
     */
    @ViewById(R.id.img_bang_value)
    ImageView mBangValue;
    @ViewById(R.id.img_bang_bg)
    ImageView mBangBg;
    /**
     * Clicks on this container go to btnClick until a successful collect replaces its listener in
     * immediatelyGet.
     */
    @ViewById(R.id.ll_btn_container)
    LinearLayout mBtnContainer;
    @ViewById(R.id.txt_btn_status)
    TextView mBtnStatus;
    @ViewById(R.id.txt_coupon_source)
    TextView mTvCouponSource;

    /***
     * 是立即领取还是转赠
     */
    private String mTransferOrGet = "0";    //  "1"为立即领取   "2"为转赠

    /**
     * Taken from the "couponId" intent extra; the same id is used by the detail, collect and
     * transfer requests and in the share link.
     */
    private String couponId;

    /**
     * The user must be loaded before the request starts, because the response handler compares ids
     * against mUserInfo.
     */
    @AfterViews
    public void init() {
        initActionBar();
        mUserInfo = UserInfoUtils.getUserInfo();
        // If the extra is absent this is null, and the null id is passed on to the requests.
        couponId = getIntent().getStringExtra("couponId");
        getCouponDetailData();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.coupon_detail_title));
    }

    /**
     * Dispatches on the state set by the detail response; while mTransferOrGet is still "0" (an
     * expired, consumed, pending or someone else's coupon) a click does nothing.
     */
    @Click(R.id.ll_btn_container)
    public void btnClick() {
        if ("2".equals(mTransferOrGet)) {   //  分享操作
            shareByWx(couponId);
        } else if ("1".equals(mTransferOrGet)) {  // 立即领取操作
            // Collecting needs a logged-in user; otherwise only the login screen is opened, and
            // the collect is not retried from here.
            if (UserInfoUtils.isLogined()) {
                immediatelyGet();
            } else {
                Intent intent = new Intent(this, LoginActivity_.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the coupon, then fills the page from the "result" object. Only a response with
     * success true and a result is applied; otherwise the server's error message is toasted if
     * present.
     */
    private void getCouponDetailData() {
        ReqCouponDetail reqCouponDetail = new ReqCouponDetail();
        reqCouponDetail.setId(couponId);
        reqCouponDetail.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The dialog is hidden again both in onCompleted and in onEndedWithError.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    final JSONObject couponDetailData = new JSONObject(response);
                    Log.d(TAG, "couponDetailData ======= " + couponDetailData);
                    // getBoolean throws if "success" is missing, which lands in the catch below
                    // and skips every UI update.
                    if (couponDetailData.getBoolean("success")) {
                        if (JsonUtils.hasValue(couponDetailData, "result")) {
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "value")) {
                                // Only these four face values have images; any other value leaves
                                // mBangValue unchanged.
                                switch (couponDetailData.getJSONObject("result").getString("value")) {
                                    case "10":
                                        mBangValue.setImageResource(R.mipmap.bang_ten);
                                        break;
                                    case "20":
                                        mBangValue.setImageResource(R.mipmap.bang_twenty);
                                        break;
                                    case "50":
                                        mBangValue.setImageResource(R.mipmap.bang_fifty);
                                        break;
                                    case "100":
                                        mBangValue.setImageResource(R.mipmap.bang_hundred);
                                        break;
                                }
                            }
                            // The status picks the label, the background and, for actionable
                            // states, the value of mTransferOrGet.
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "status")) {    //  优惠券状态
                                /**
                                 * "normal"         立即领取
                                 * "collected"      我要转赠/已领取/已被他人领取
                                 * "expired"        已过期
                                 * "consumed"       已消费
                                 * "transferring"   转让中/立即领取
                                 * "consuming"      暂时不可用
                                 */
                                switch (couponDetailData.getJSONObject("result").getString("status")) {
                                    case "normal":
                                        mTransferOrGet = "1";   //  立即领取
                                        mBtnStatus.setText("立即领取");
                                        mBangBg.setImageResource(R.mipmap.coupon_detail);
                                        break;
                                    // Without a transfer record, the coupon is giftable only if
                                    // the current user owns it; a different owner id just shows it
                                    // as collected.
                                    case "collected":
                                        if (!JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "transfer")) {  //  没有转让状态
                                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "owner")) {
                                                if (JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("owner"), "_id")) {
                                                    if (mUserInfo.get_id().equals(couponDetailData.getJSONObject("result").getJSONObject("owner").getString("_id"))) {
                                                        mTransferOrGet = "2";   //  转赠
                                                        mBtnStatus.setText("我要转赠");
                                                        mBangBg.setImageResource(R.mipmap.coupon_detail);
                                                    } else {
                                                        mBtnStatus.setText("已领取");
                                                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                                    }
                                                }
                                            }
                                        } else {
                                            // With a transfer record, all four ids must be
                                            // present, or nothing changes. The coupon is giftable
                                            // again only when the current user is both the sender
                                            // and the owner. Example: sender "a", owner "b",
                                            // current user "a" fails the first test; the owner is
                                            // not the user, so it shows as taken by someone else.
                                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("transfer"), "fromUser") &&
                                                    JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "owner") &&
                                                    JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("transfer").getJSONObject("fromUser"), "_id") &&
                                                    JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("owner"), "_id")) {
                                                if (couponDetailData.getJSONObject("result").getJSONObject("transfer").getJSONObject("fromUser").getString("_id").equals(mUserInfo.get_id()) &&
                                                        mUserInfo.get_id().equals(couponDetailData.getJSONObject("result").getJSONObject("owner").getString("_id"))) {    //  领取状态只针对自己有效
                                                    mTransferOrGet = "2";
                                                    mBtnStatus.setText("我要转赠");
                                                    mBangBg.setImageResource(R.mipmap.coupon_detail);
                                                } else {
                                                    if (!couponDetailData.getJSONObject("result").getJSONObject("owner").getString("_id").equals(mUserInfo.get_id())) {
                                                        mBtnStatus.setText("已被他人领取");
                                                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                                    } else {
                                                        if (couponDetailData.getJSONObject("result").getJSONObject("owner").getString("_id").equals(mUserInfo.get_id())) {
                                                            mBtnStatus.setText("已领取");
                                                            mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    // Expired, consumed and consuming coupons leave mTransferOrGet
                                    // at its initial "0", so the button has no action for them.
                                    case "expired":
                                        mBtnStatus.setText("已过期");
                                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                        break;
                                    case "consumed":
                                        mBtnStatus.setText("已消费");
                                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                        break;
                                    // For the sender, the coupon shows as pending with no action;
                                    // anyone else viewing it can collect it. Without full transfer
                                    // sender data nothing is changed.
                                    case "transferring":
                                        if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "transfer") &&
                                                JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("transfer"), "fromUser") &&
                                                JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("transfer").getJSONObject("fromUser"), "_id")) {
                                            if (mUserInfo.get_id().equals(couponDetailData.getJSONObject("result").getJSONObject("transfer").getJSONObject("fromUser").getString("_id"))) {    //  转让状态只针对自己有效
                                                mBtnStatus.setText("转让中");
                                                mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                            } else {
                                                mTransferOrGet = "1";   //  立即领取
                                                mBtnStatus.setText("立即领取");
                                                mBangBg.setImageResource(R.mipmap.coupon_detail);
                                            }
                                        }
                                        break;
                                    case "consuming":
                                        mBtnStatus.setText("暂时不可用");
                                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                                        break;
                                }
                            }
                            // Shows the giver's name whenever transfer.fromUser.name exists,
                            // whatever the status is.
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "transfer") &&
                                    JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("transfer"), "fromUser") &&
                                    JsonUtils.hasValue(couponDetailData.getJSONObject("result").getJSONObject("transfer").getJSONObject("fromUser"), "name")) {
                                mPeople.setVisibility(View.VISIBLE);
                                mPeople.setText("转赠人: " + couponDetailData.getJSONObject("result").getJSONObject("transfer").getJSONObject("fromUser").getString("name"));
                            }
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "code")) {
                                mCode.setVisibility(View.VISIBLE);
                                mCode.setText("编码: " + couponDetailData.getJSONObject("result").getString("code"));
                            }
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "collectAt")) {  //  领取时间
                                mTime.setVisibility(View.VISIBLE);
                                // getDateValue formats the timestamp with the given pattern,
                                // minutes here and day only for validUntil below.
                                mTime.setText("领取时间: " + JsonUtils.getDateValue(couponDetailData.getJSONObject("result"), "collectAt", "yyyy-MM-dd HH:mm"));
                            }
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "validUntil")) {
                                mDate.setVisibility(View.VISIBLE);
                                mDate.setText("有效截止日期: " + JsonUtils.getDateValue(couponDetailData.getJSONObject("result"), "validUntil", "yyyy-MM-dd"));
                            }
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "regionName")) {
                                mAddress.setVisibility(View.VISIBLE);
                                mAddress.setText("发行地区: " + couponDetailData.getJSONObject("result").getString("regionName"));
                            }
                            if (JsonUtils.hasValue(couponDetailData.getJSONObject("result"), "source")) {
                                mTvCouponSource.setVisibility(View.VISIBLE);
                                // Unknown source keys map to an empty string, so the row then
                                // shows only its prefix.
                                mTvCouponSource.setText("获得途径: " + getCouponSource(couponDetailData.getJSONObject("result").getString("source")));
                            }
                        }
                    } else {
                        // The toast needs both an "error" object and a "message" inside it;
                        // otherwise a failed response is silent.
                        if (couponDetailData.has("error") && couponDetailData.getJSONObject("error").has("message")) {
                            Toast.makeText(CouponDetailActivity.this, couponDetailData.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog also closes when parsing throws.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqCouponDetail.startRequest();
    }

    /**
     * 优惠券来源转中文
     */
    private String getCouponSource(String couponSourceStatus) {
        // Maps the server's source key to a display label; any key not listed returns the empty
        // default.
        String couponSource = "";

        switch (couponSourceStatus) {
            case "default":
                couponSource = "纸币扫码";
                break;
            case "others":
                couponSource = "好友转赠";
                break;
            case "reward":
                couponSource = "奖励";
                break;
        }

        return couponSource;
    }

    /**
     * Sets up the WeChat share and posts it. The listener passed to postShare is empty, so the
     * transfer is not started here; it is started from onResume once WXEntryActivity has stored a
     * successful response.
     */
    private void shareByWx(String couponId) {
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // A WeChat handler built from the app's id and secret is registered with the SDK on each
        // call, before the installed-client check.
        UMWXHandler wxHandler = new UMWXHandler(this, AppConstant.WECHAT_APP_ID, AppConstant.WECHAT_APP_SECRET);
        wxHandler.addToSocialSDK();
        // When the client is missing, only a toast is shown and nothing is shared.
        boolean isInstall = mController.getConfig().getSsoHandler(10086).isClientInstalled();
        if (!isInstall) {
            Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareContent("邦学币抵值，让您的孩子花少钱，学好课！快来领取吧！");
            weixinContent.setTitle("领取邦学币");
            // The link is the promote base URL plus "couponDetail?id=" and the coupon id; for id
            // "abc" it ends in "couponDetail?id=abc".
            weixinContent.setTargetUrl(ApiConstant.BASE_JXB_PROMOTE_URL + "couponDetail?id=" + couponId);
            weixinContent.setShareImage(new UMImage(this, "http://cdn.example/files/share/app_logo.png"));
            mController.setShareMedia(weixinContent);
            mController.postShare(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {

                }
            });
        }

    }

    /**
     * 优惠券转让操作
     */
    private void couponTransfer() {
        // Marks the coupon as being transferred on the server after the share succeeded. On
        // success, it tells the wallet screen to reload and switches this page to the pending
        // state.
        ReqCouponTransfer reqCouponTransfer = new ReqCouponTransfer();
        reqCouponTransfer.setCouponId(couponId);
        reqCouponTransfer.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "couponTransfer === " + result);
                    if (result.getBoolean("success")) {
                        Intent intent = new Intent();
                        // Sent through LocalBroadcastManager, so only receivers inside this app
                        // that are registered for this action string get it.
                        intent.setAction("action_reload_my_wallet");   //  重新加载我的钱包页面数据
                        LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                        // mTransferOrGet is reset to "0" so a pending coupon offers no action.
                        mTransferOrGet = "0";
                        mBtnStatus.setText("转让中");
                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                    } else {
                        // A failed response is toasted only when JsonUtils finds an error message
                        // in it.
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(CouponDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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
        reqCouponTransfer.startRequest();
    }

    /**
     * Runs after returning from WeChat, and also on every other resume; only a stored successful
     * send-message response triggers the transfer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Static field shared with WXEntryActivity, which holds the last WeChat response.
        BaseResp resp = WXEntryActivity.wxResp;
        if (resp != null) {
            //  类型2为发送消息到微信，错误码0为成功
            if (2 == resp.getType() && resp.errCode == 0) {
                // Cleared before the request so that a later resume does not transfer the same
                // coupon again; responses that are not a successful send stay stored.
                WXEntryActivity.wxResp = null;
                couponTransfer();
            }
        }
    }

    /**
     * Collects the coupon for the logged-in user. On success, the button becomes a link to the
     * wallet instead of repeating the collect.
     */
    private void immediatelyGet() {
        ReqCouponCollect reqCouponCollect = new ReqCouponCollect();
        reqCouponCollect.setId(couponId);
        reqCouponCollect.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "immediatelyGet response ====== " + result);
                    if (result.getBoolean("success")) {
                        mBtnStatus.setText("领取成功，去我的钱包查看");
                        mBangBg.setImageResource(R.mipmap.coupon_unnormal);
                        // A View keeps a single OnClickListener, so this replaces the listener
                        // that sends clicks to btnClick, and mTransferOrGet is no longer
                        // consulted.
                        mBtnContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyWalletActivity_.intent(CouponDetailActivity.this).start();
                            }
                        });
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(CouponDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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
        reqCouponCollect.startRequest();
    }

}
