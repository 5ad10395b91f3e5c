/*
 * Shows an order's name and fee, lets the user choose WeChat Pay (the default) or Alipay, and
 * takes the order through a status check, a payment request and the chosen payment SDK. All order
 * data arrives as intent extras read during init. paymentType is set by the two selector rows and
 * is read twice: when the payment request is built and when the success broadcast picks a result
 * screen. Tapping pay calls orderPayPreCheck, which calls orderPay and payForOrder only for
 * payable orders, and payForOrder then calls wxPay or aliPayV2. PaymentCBReceiver is registered in
 * init and handled again in onDestroy; on the success action it finishes and opens the screen for
 * the order type.
 */
package com.dravevex.guardian.activities.system;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.city.contest.PayResult;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderPay;
import com.dravevex.guardian.request.ReqAccountOrderVerify;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
@EActivity(R.layout.activity_payment)
public class PaymentActivity extends BaseFragmentActivity {

    private final static String TAG = PaymentActivity.class.getSimpleName();
    /**
     * Message code used by aliPayV2 to post the Alipay result to mHandler; handleMessage ignores
     * any other code.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Selected payment channel; it decides the payments key sent in orderPay, the SDK used after
     * payForOrder, and the label passed to the success screen.
     */
    private enum PaymentType {
        WXPAY,
        ALIPAY,
    }

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.ll_payment_hint_container)
    LinearLayout mLlPaymentHintContainer;

    @ViewById(R.id.ll_agreement_confirm_container)
    LinearLayout mLlAgreementConfirmContainer; // 用户协议确认容器

    @ViewById(R.id.txt_total_fee)
    TextView mTvTotalFee; // 支付金额

    @ViewById(R.id.btn_pay)
    Button mBtnPay; // 去支付按钮

    @ViewById(R.id.txt_agreement_hint)
    TextView mTvAgreementHint; // 协议提示

    @ViewById(R.id.txt_agreement_confirm_hint)
    TextView mTvAgreementConfirmHint; // 协议确认提示

    @ViewById(R.id.img_agreement_check_icon)
    ImageView mImgCheckIcon; // 确认选中图标

    @ViewById(R.id.txt_commodity_name)
    TextView mTvCommodityName; //商品名称

    @ViewById(R.id.txt_order_title)
    TextView mOrderTitle; //订单类型标题

    @ViewById(R.id.rl_order_tips)
    RelativeLayout mOrderTips; //订单类型标题

    @ViewById(R.id.img_wx_select_indicator)
    ImageView mImgWxpaySelectIndicator;
    @ViewById(R.id.img_alipay_select_indicator)
    ImageView mImgAlipaySelectIndicator;

    /**
     * Read from the totalFee extra, 0 when absent; shown after the ￥ sign as the plain integer and
     * passed on in its string form to the success screens.
     */
    private int mTotalFee; //付款总金额
    private String mStrCommodityName = ""; //商品名称

    /**
     * Only used for contest orders: flipped by each tap on the agreement row and mirrored by the
     * pay button's enabled state.
     */
    private boolean isAgreed = false;

    /**
     * Order type extra; the values course, activity and contest change the layout, the agreement
     * gate, back navigation and which success screen opens, while null or any other value gets
     * none of those.
     */
    private String mOrderType;

    private PaymentType paymentType;

    /**
     * Trade number extra; used to verify the order only when mOrderId is empty, and sent with the
     * pay request whenever it is non-empty.
     */
    private String mTradeNo;

    /**
     * Order id extra; when non-empty it takes precedence in the verify request, and the verify
     * response is then read as a single object instead of an array.
     */
    private String mOrderId;

    /**
     * Forwarded to the course and activity success screens only.
     */
    private String mMobile = ""; //手机号

    /**
     * childInfo and childName are forwarded only when a course order succeeds.
     */
    private String mChildInfo = ""; //课程来源，孩子信息
    private String mChildName = ""; //课程来源，孩子姓名

    /**
     * Passed only to the activity success screen, as registrationCount.
     */
    private String mRegisterCount = ""; //活动

    /**
     * True when opened from the order list, in which case going back only finishes instead of
     * opening the list again.
     */
    private boolean isFromOrderList = false;

    @AfterViews
    public void init() {
        // Must run first: it loads mOrderType, which initTitleAndFee reads to decide the contest
        // agreement gate.
        initActionBar();
        initTitleAndFee();
        // Sets WeChat Pay before any tap, so paymentType already has a value when the pay flow or
        // the success receiver reads it.
        initPay();
        // Registered last, after every field the receiver reads has been filled in.
        initPaymentCBReceiver();
    }

    private void initActionBar() {
        isFromOrderList = getIntent().getBooleanExtra("isFromOrderList", false);

        mOrderType = getIntent().getStringExtra("orderType");
        mMobile = getIntent().getStringExtra("mobile");
        mChildInfo = getIntent().getStringExtra("childInfo");
        mChildName = getIntent().getStringExtra("childName");
        mRegisterCount = getIntent().getStringExtra("registrationCount");

        // Both course and activity orders show the order tips row; only activity also replaces its
        // title text.
        if ("course".equals(mOrderType)) {
            mOrderTips.setVisibility(View.VISIBLE);
        }

        if ("activity".equals(mOrderType)) {
            mOrderTips.setVisibility(View.VISIBLE);
            mOrderTitle.setText("活动名称");
        }

        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("支付订单");
        setActionBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    private void initTitleAndFee() {
        mTotalFee = getIntent().getIntExtra("totalFee", 0);
        mStrCommodityName = getIntent().getStringExtra("commodityName");

        mTvCommodityName.setText(mStrCommodityName);
        mTvTotalFee.setText("￥" + String.valueOf(mTotalFee)); // 支付金额

        // The guard is needed because switching on a null String throws NullPointerException; only
        // contest gets extra setup, so the pay button stays enabled for every other type.
        if (mOrderType != null) {
            switch (mOrderType) {
                case "contest":
                    mLlPaymentHintContainer.setVisibility(View.VISIBLE);
                    mTvAgreementHint.setText(getResources().getString(R.string.payment_contest_agreement_hint));
                    mTvAgreementConfirmHint.setText(getResources().getString(R.string.payment_contest_agreement_confirm_hint));

                    // Contest orders start with the box unchecked and the pay button disabled and
                    // greyed, so payment needs an explicit agreement tap first.
                    mImgCheckIcon.setImageResource(R.mipmap.main_check_box);

                    mBtnPay.setBackgroundResource(R.color.common_btn_invalid);
                    mBtnPay.setEnabled(false);

                    mLlAgreementConfirmContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap flips the agreement; checked enables and restyles the pay
                            // button, unchecked disables and greys it again.
                            isAgreed = !isAgreed;
                            if (isAgreed) {
                                mImgCheckIcon.setImageResource(R.mipmap.main_check_box_selected);

                                mBtnPay.setBackgroundResource(R.drawable.btn_selector_promote);
                                mBtnPay.setEnabled(true);
                            } else {
                                mImgCheckIcon.setImageResource(R.mipmap.main_check_box);

                                mBtnPay.setBackgroundResource(R.color.common_btn_invalid);
                                mBtnPay.setEnabled(false);
                            }
                        }
                    });
                    break;
            }
        }
    }

    private void initPay() {
        mTradeNo = getIntent().getStringExtra("tradeNo");
        mOrderId = getIntent().getStringExtra("orderId");

        // WeChat Pay is the default channel until the user taps the Alipay row.
        paymentType = PaymentType.WXPAY;
        updatePaymentTypeSelect();
    }

    /**
     * 支付成功广播接收器
     */
    private class PaymentCBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. The result is set and finish is called before the success
            // screen starts, so this screen leaves the back stack and the caller sees RESULT_OK.
            if (AppConstant.BROADCAST_ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                PaymentActivity.this.setResult(RESULT_OK);
                finish();
                // The success screen depends on order type and paymentType: course and contest
                // pass totalFee, while activity passes fee, userMobile and registrationCount
                // instead. For any other order type the activity just finishes with no success
                // screen.
                if ("course".equals(mOrderType)) {
                    if (paymentType == PaymentType.WXPAY) {
                        PaySuccessActivity_.
                                intent(PaymentActivity.this).
                                extra("paymentType", "微信支付").
                                extra("totalFee", String.valueOf(mTotalFee)).
                                extra("orderType", mOrderType).
                                extra("mobile", mMobile).
                                extra("childInfo", mChildInfo).
                                extra("commodityName",mStrCommodityName).
                                extra("childName", mChildName).
                                start();
                    } else if (paymentType == PaymentType.ALIPAY) {
                        PaySuccessActivity_.
                                intent(PaymentActivity.this).
                                extra("paymentType", "支付宝支付").
                                extra("totalFee", String.valueOf(mTotalFee)).
                                extra("orderType", mOrderType).
                                extra("mobile", mMobile).
                                extra("childInfo", mChildInfo).
                                extra("commodityName",mStrCommodityName).
                                extra("childName", mChildName).
                                start();
                    }
                } else if ("activity".equals(mOrderType)) {
                    if (paymentType == PaymentType.WXPAY) {
                        ActivityPaySuccessActivity_.
                                intent(PaymentActivity.this).
                                extra("paymentType", "微信支付").
                                extra("fee", String.valueOf(mTotalFee)).
                                extra("userMobile", mMobile).
                                extra("commodityName", mStrCommodityName).
                                extra("registrationCount", mRegisterCount).start();
                    } else if (paymentType == PaymentType.ALIPAY) {
                        ActivityPaySuccessActivity_.
                                intent(PaymentActivity.this).
                                extra("paymentType", "支付宝支付").
                                extra("fee", String.valueOf(mTotalFee)).
                                extra("userMobile", mMobile).
                                extra("commodityName", mStrCommodityName).
                                extra("registrationCount", mRegisterCount).start();
                    }
                } else if ("contest".equals(mOrderType)) {
                    if (paymentType == PaymentType.WXPAY) {
                        ContestPaySuccessActivity_.
                                intent(PaymentActivity.this).
                                extra("paymentType", "微信支付").
                                extra("totalFee", String.valueOf(mTotalFee)).
                                extra("orderType", mOrderType).start();
                    } else if (paymentType == PaymentType.ALIPAY) {
                        ContestPaySuccessActivity_.
                                intent(PaymentActivity.this).
                                extra("paymentType", "支付宝支付").
                                extra("totalFee", String.valueOf(mTotalFee)).
                                extra("orderType", mOrderType).start();
                    }
                }
            }
        }
    }

    /**
     * 初始化广播接收器
     */
    private void initPaymentCBReceiver() {
        // The receiver is handed to the base activity first and then registered for the
        // pay-success action; onDestroy calls unregisterReceiver to match.
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
    }


    @Click({R.id.ll_payment_wx_type_choose_container})
    public void onWxPayTypeClick() {
        paymentType = PaymentType.WXPAY;
        updatePaymentTypeSelect();
    }

    @Click({R.id.ll_payment_alipay_type_choose_container})
    public void onAlipayTypeClick() {
        paymentType = PaymentType.ALIPAY;
        updatePaymentTypeSelect();
    }

    /**
     * Redraws both radio indicators so only the selected channel shows as checked.
     */
    private void updatePaymentTypeSelect() {
        switch (paymentType) {
            case WXPAY:
                mImgWxpaySelectIndicator.setImageResource(R.mipmap.radio_checked);
                mImgAlipaySelectIndicator.setImageResource(R.mipmap.radio);
                break;
            case ALIPAY:
                mImgWxpaySelectIndicator.setImageResource(R.mipmap.radio);
                mImgAlipaySelectIndicator.setImageResource(R.mipmap.radio_checked);
                break;
        }
    }

    @Click(R.id.btn_pay)
    public void onBtnPayClick() {
        // Payment never starts straight from the button; the order status is checked on the server
        // first.
        orderPayPreCheck();
    }

    /**
     * 下单支付前预检查
     */
    private void orderPayPreCheck() {
        ReqAccountOrderVerify reqAccountOrderVerify = new ReqAccountOrderVerify();

        // An order id, when present, is the only key sent; otherwise the trade number is sent, and
        // the response then carries an array of orders.
        if (!ValidateUtils.isEmpty(mOrderId)) {
            reqAccountOrderVerify.setOrderId(mOrderId);
        } else {
            reqAccountOrderVerify.setTradeNo(mTradeNo);
        }

        reqAccountOrderVerify.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The loading dialog stays open through orderPay into payForOrder, whose callbacks
                // hide it; every other path in this listener hides it itself.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    final JSONObject resp = new JSONObject(response);

                    if (resp.getBoolean("success")) {
                        if (ValidateUtils.isEmpty(mOrderId)) {
                            // Trade-number case: every order in the array must be unpaid,
                            // insufficient or booked. The loop stops at the first order in any
                            // other status and toasts for the known ones; for example, statuses
                            // unpaid then paid stop on the second with 订单已支付, and the screen
                            // finishes.
                            JSONArray resultArr =  JsonUtils.getArrayValue(resp, "result");

                            boolean isOrderCouldPay = true;
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject itemObj = JsonUtils.getObjectValue(resultArr, i);
                                String orderStatus = JsonUtils.getStringValue(itemObj, "status");

                                switch (orderStatus) {
                                    case "unpaid":
                                    case "insufficient":
                                    case "booked":
                                        break;
                                    case "cancelled":
                                        isOrderCouldPay = false;
                                        Toast.makeText(PaymentActivity.this, "订单已取消，请重新下单", Toast.LENGTH_SHORT).show();
                                        break;
                                    case "paid":
                                        isOrderCouldPay = false;
                                        Toast.makeText(PaymentActivity.this, "订单已支付", Toast.LENGTH_SHORT).show();
                                        break;
                                    case "closed":
                                        isOrderCouldPay = false;
                                        Toast.makeText(PaymentActivity.this, "订单已关闭", Toast.LENGTH_SHORT).show();
                                        break;
                                    case "refunded":
                                        isOrderCouldPay = false;
                                        Toast.makeText(PaymentActivity.this, "订单已退款", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        isOrderCouldPay = false;
                                        break;
                                }

                                if (!isOrderCouldPay) {
                                    break;
                                }
                            }
                            // An empty array is treated as not payable, so the screen finishes
                            // without paying.
                            if (resultArr.length() == 0) {
                                isOrderCouldPay = false;
                            }

                            if (isOrderCouldPay) {
                                orderPay();
                            } else {
                                // Non-payable orders still close this screen with RESULT_OK, so
                                // the caller gets the same result code as after a successful
                                // payment.
                                finishWithResultOk();
                            }
                        } else {
                            // Order-id case: the result is one object and its status alone
                            // decides; the payable statuses are the same three as in the array
                            // case.
                            final JSONObject objResult =  JsonUtils.getObjectValue(resp, "result");
                            String orderStatus = JsonUtils.getStringValue(objResult, "status");

                            switch (orderStatus) {
                                case "unpaid":
                                case "insufficient":
                                case "booked":
                                    orderPay();
                                    break;
                                case "cancelled":
                                    Toast.makeText(PaymentActivity.this, "订单已取消", Toast.LENGTH_SHORT).show();
                                    finishWithResultOk();
                                    break;
                                case "paid":
                                    Toast.makeText(PaymentActivity.this, "订单已支付", Toast.LENGTH_SHORT).show();
                                    finishWithResultOk();
                                    break;
                                case "closed":
                                    Toast.makeText(PaymentActivity.this, "订单已关闭", Toast.LENGTH_SHORT).show();
                                    finishWithResultOk();
                                    break;
                                case "refunded":
                                    Toast.makeText(PaymentActivity.this, "订单已退款", Toast.LENGTH_SHORT).show();
                                    finishWithResultOk();
                                    break;
                                default:
                                    finishWithResultOk();
                                    break;
                            }
                        }
                    } else {
                        // When success is false the dialog is hidden and the server message is
                        // shown if there is one; the screen stays open so the user can tap pay
                        // again.
                        hideLoadingDialog();

                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(PaymentActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body, or one without a success field, ends up here and only
                    // hides the dialog.
                    hideLoadingDialog();

                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });

        reqAccountOrderVerify.startRequest();
    }

    /**
     * Shared exit for orders that cannot be paid: hides the dialog, sets RESULT_OK and closes.
     */
    private void finishWithResultOk() {
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 订单支付
     */
    private void orderPay() {
        // Builds the pay body: tradeNo and orderId are each included only when non-empty, and
        // payments holds one key naming the channel with the value APP. For example, Alipay with
        // trade number T1 and no order id gives {"tradeNo":"T1","payments":{"alipay":"APP"}}.
        JSONObject params = new JSONObject();
        try {
            if (!ValidateUtils.isEmpty(mTradeNo)) {
                params.put("tradeNo", mTradeNo);
            }
            if (!ValidateUtils.isEmpty(mOrderId)) {
                params.put("orderId", mOrderId);
            }
            JSONObject payments = new JSONObject();
            switch (paymentType) {
                case WXPAY:
                    payments.put("weixin", "APP");
                    break;
                case ALIPAY:
                    payments.put("alipay", "APP");
                    break;
            }

            params.put("payments", payments);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        payForOrder(params);
    }

    /**
     * 微信支付
     * @param wxPayParams 微信支付参数（JSONObject格式）
     */
    private void wxPay(JSONObject wxPayParams) {
        try {
            // A reply containing retcode is treated as an error reply, and its retmsg is logged
            // and toasted instead of starting WeChat Pay.
            if (wxPayParams != null && !wxPayParams.has("retcode")){
                // Copies seven fields from the server reply into the WeChat request; any missing
                // field throws JSONException, which is logged, and no request is sent.
                PayReq req = new PayReq();
                req.appId			= wxPayParams.getString("appid");
                req.partnerId		= wxPayParams.getString("partnerid");
                req.prepayId		= wxPayParams.getString("prepayid");
                req.nonceStr		= wxPayParams.getString("noncestr");
                req.timeStamp		= wxPayParams.getString("timestamp");
                req.packageValue	= wxPayParams.getString("package");
                req.sign			= wxPayParams.getString("sign");
                // Only hands the request to the WeChat app; no outcome comes back here, and this
                // screen reacts to a payment only through the pay-success broadcast.
                App.wxApi.sendReq(req);
            }else{
                Log.e(TAG, "返回错误"+wxPayParams.getString("retmsg"));
                Toast.makeText(PaymentActivity.this, "返回错误"+wxPayParams.getString("retmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.e(TAG, "异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in initPaymentCBReceiver and runs before the base class's
        // own destroy handling.
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys go to default handling. Holding Back calls
        // goBack only once, because repeats are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount() == 0)) {
            goBack();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // Opened from the order list, back just finishes to return there. Otherwise contest orders
        // simply finish, and every other type first opens the order list with its orderType extra,
        // then finishes.
        if (!isFromOrderList) {
            if (mOrderType != null && mOrderType.equals("contest")) {
                finish();
                return;
            }
            OrderListActivity_.
                    intent(this).
                    extra("orderType", mOrderType).
                    start();
        }
        finish();
    }

    /**
     * Payment parameters from the last successful pay response; written and read only inside
     * payForOrder's callback.
     */
    private JSONObject payParams;

    /**
     *  订单支付请求
     */
    private void payForOrder(JSONObject params) {
        // onStarted does nothing because the dialog opened by the verify request is still showing.
        ReqAccountOrderPay reqAccountOrderPay = new ReqAccountOrderPay();
        reqAccountOrderPay.setParams(params);
        reqAccountOrderPay.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                // Hidden first so every outcome below, parse errors included, leaves no dialog
                // open.
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);

                    if (resp.getBoolean("success")) {
                        // A success reply without result does nothing. WeChat gets the whole
                        // result object, while Alipay needs only its orderInfo string; a missing
                        // orderInfo throws JSONException, which is only printed.
                        if (resp.has("result")) {
                            payParams = resp.getJSONObject("result");
                            switch (paymentType) {
                                case WXPAY:
                                    wxPay(payParams);
                                    break;
                                case ALIPAY:
                                    aliPayV2(payParams.getString("orderInfo"));
                                    break;
                            }
                        }
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(PaymentActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network or HTTP failures only hide the dialog and log; tapping pay again
                // restarts from the status check.
                hideLoadingDialog();

                Log.e(TAG, error.toString());
            }
        });
        reqAccountOrderPay.startRequest();
    }

    /**
     * 模拟微信支付回调
     * 通过拼接XML，利用Volley发送POST请求
     */
    private String simulateCallbackXml = "<xml><appid><![CDATA[YOUR_WX_APP_ID]]></appid><bank_type><![CDATA[CMC]]></bank_type><fee_type><![CDATA[CNY]]></fee_type><is_subscribe><![CDATA[Y]]></is_subscribe><mch_id><![CDATA[10000100]]></mch_id><nonce_str><![CDATA[6fya7aqnn4309t2j83irzu0yk5kvl9h9]]></nonce_str><openid><![CDATA[oUpF8uMEb4qRXf22hE3X68TekukE]]></openid><result_code><![CDATA[SUCCESS]]></result_code><return_code><![CDATA[SUCCESS]]></return_code><sub_mch_id><![CDATA[10000100]]></sub_mch_id><time_end><![CDATA[20140903131540]]></time_end><total_fee><![CDATA[%s]]></total_fee><trade_type><![CDATA[APP]]></trade_type><sign><![CDATA[F0F0383DD6C8DAAC7CAD161150D729BA]]></sign><transaction_id><![CDATA[1004400740201409030005092168]]></transaction_id><out_trade_no><![CDATA[%s]]></out_trade_no><attach><![CDATA[{\"userId\":\"%s\"}]]></attach></xml>";
    private void stringRequestWithPost() {

        String url = ApiConstant.SAAS_CORE_HOST + "/callback/weixin";

        Log.d("callbackweixin", "URL:" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("callbackweixin", response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("callbackweixin", error.toString());

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.d("callbackweixin", String.format(simulateCallbackXml, getIntent().getIntExtra("totalFee", 0), getIntent().getStringExtra("tradeNo"), UserInfoUtils.getUserInfo().get_id()));

                return String.format(simulateCallbackXml, getIntent().getIntExtra("totalFee", 0) * 100, getIntent().getStringExtra("tradeNo"), UserInfoUtils.getUserInfo().get_id()).getBytes();

            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("Content-Type", "text/xml");
                return map;
            }
        };

        Volley.newRequestQueue(App.getCon()).add(stringRequest);
    }

    /**
     * 支付宝支付结果处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                {
                    // msg.obj is the map returned by PayTask.payV2, wrapped in PayResult to read
                    // its result and status fields.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        final Intent intent = new Intent();
                        // Alipay success is sent as a local broadcast of the action
                        // PaymentCBReceiver checks, so it leads to the same finish and
                        // success-screen handling.
                        intent.setAction(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
                        LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 runs on a new thread because it waits until the Alipay flow ends, and it hands its
     * result map back to mHandler as an SDK_PAY_FLAG message.
     */
    public void aliPayV2(final String orderInfo){
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(PaymentActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo,true);

                Log.i("msp", result.toString());

                // Posting through mHandler moves the result back to the main thread, where the
                // Toast and the broadcast in handleMessage run.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
