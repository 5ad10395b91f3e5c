/*
 * Shows one contest order, loaded by the "orderId" extra of the launching intent, and lets the
 * user pay for it or cancel it. init sets up the action bar and registers a pay-success receiver,
 * then calls getAccountOrderDetails. That call's callback fills the views from the response's
 * "result" object and stores the trade number, amount, item name and owner name that pay() later
 * sends to the payment screen. A confirmed cancel, an OK payment result and a pay-success
 * broadcast each set isPullToRefresh and reload the same order. The first two also report
 * RESULT_OK to the caller.
 */
package com.dravevex.guardian.activities.city.contest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderCancel;
import com.dravevex.guardian.request.ReqGetAccountOrder;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @usage 比赛交易记录详情 Activity
 */
@EActivity(R.layout.activity_contest_order_detail)
public class ContestOrderDetailActivity extends BaseFragmentActivity {

    /**
     * Used to start the payment screen and checked in onActivityResult, so only that screen's OK
     * result triggers a reload here.
     */
    private static final int REQ_CODE_PAYMENT_RESULT = 101;
    private static final String TAG = ContestOrderDetailActivity.class.getSimpleName();

    /**
     * Handed to the base class in initActionBar as the custom action bar, which then gets the
     * fixed title.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    /**
     * region UI views
     */
    @ViewById(R.id.img_cover)
    ImageView mImgCover;

    @ViewById(R.id.txt_id)
    TextView mTxtId;

    @ViewById(R.id.txt_order_status)
    TextView mTxtOrderStatus;

    @ViewById(R.id.ll_contest_info)
    LinearLayout mLlContestInfo;

    @ViewById(R.id.txt_activity_name)
    TextView mTxtActivityName;

    @ViewById(R.id.txt_amount)
    TextView mTxtAmount;

    @ViewById(R.id.txt_order_time)
    TextView mTxtOrderTime;

    @ViewById(R.id.txt_tenant_name)
    TextView mTxtTenantName;

    @ViewById(R.id.ll_activity_info)
    LinearLayout mLlActivityInfo;

    @ViewById(R.id.txt_child_name)
    TextView mTxtChildName;

    @ViewById(R.id.txt_level_name)
    TextView mTxtLevelName;

    @ViewById(R.id.txt_ower_name)
    TextView mTxtOwerName;

    @ViewById(R.id.txt_fee)
    TextView mTxtFee;

    @ViewById(R.id.txt_order_way)
    TextView mTxtOrderWay;

    @ViewById(R.id.txt_total_fee)
    TextView mTxtTotalFee;

    @ViewById(R.id.rl_pay_way_container)
    RelativeLayout mRlPayWayContainer;

    @ViewById(R.id.rl_comment_container)
    RelativeLayout mRlCommentContainer;

    @ViewById(R.id.txt_comment)
    TextView mTxtComment;

    @ViewById(R.id.rl_action_button)
    RelativeLayout mRlActionButton;

    @ViewById(R.id.rl_school_container)
    RelativeLayout mSchoolContainer;


    /**
     * endregion
     */

    private String mOrderId = "";
    /**
     * Filled on each successful load and read by pay(). Until a load succeeds these stay at their
     * initial values.
     */
    private String mTradeNo = "";
    /**
     * The first item's "amount" kept as a string. pay() parses it with Double.parseDouble, so the
     * "" default would throw there. The pay button only shows after a load has set it.
     */
    private String mTotalFee = "";
    private String mCommodityName = "";
    /**
     * Holds the first owner's "name" field, not a number read from a phone field, yet pay() sends
     * it under the "mobile" extra.
     */
    private String mUserMobile;
    private String mRegistrationCount = "";

    // 是否下拉刷新
    private boolean isPullToRefresh = false;

    /**
     * Runs once the annotated views are injected, so every view field is set before the load
     * writes to them. The receiver is registered before the first request is sent.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initPaymentCBReceiver();
        // If the extra is missing this is null, and that null is passed on to both the load and
        // the cancel requests.
        mOrderId = getIntent().getStringExtra("orderId");
        getAccountOrderDetails();
    }

    /**
     * 注册支付成功的回调
     */
    private void initPaymentCBReceiver() {
        // setReceiver and registerReceiver come from the base class. PaymentCBReceiver also checks
        // the action itself before it reloads.
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
    }

    /**
     * 初始化 ActionBar
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("订单详情");
    }

    /**
     * 获取订单详情
     */
    private void getAccountOrderDetails() {
        // The same request is built again for every reload. Each response overwrites the views and
        // the stored fields from scratch.
        ReqGetAccountOrder reqGetAccountOrder = new ReqGetAccountOrder();
        reqGetAccountOrder.setOrderId(mOrderId);
        reqGetAccountOrder.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Reloads skip the dialog. After a cancel, the cancel request's own dialog is
                // still showing and this load's callback hides it. Nothing sets the flag back to
                // false, so every load after the first refresh also runs without a dialog.
                if (!isPullToRefresh)
                    showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject mJo = new JSONObject(response);
                    // getBoolean throws if "success" is missing. The catch below then shows the
                    // generic failure toast.
                    if (mJo.getBoolean("success")) {// 成功
                        final JSONObject data = JsonUtils.getObjectValue(mJo, "result"); // result 节点

                        /** 记录交易ID */
                        mTradeNo = JsonUtils.getStringValue(data, "tradeNo");
                        mTxtId.setText("订单号 ：" + mTradeNo);

                        // Uses only the first owner. An empty "owners" array makes
                        // getJSONObject(0) throw, so the views set after this point keep their old
                        // values and the failure toast appears.
                        mUserMobile = JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "owners").getJSONObject(0), "name");
                        mTxtOwerName.setText(mUserMobile);

                        /** 级别 */
                        mTxtLevelName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data, "consignee"), "metadata"), "level"), "name"));

                        /** 宝贝名称 */
                        mTxtChildName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "consignee"), "name"));

                        /** 订单状态 */
                        switch (JsonUtils.getStringValue(data, "status")) {
                            // The action button, holding both pay and cancel, is shown only for
                            // "unpaid". Every other listed status hides it. A status not listed
                            // here leaves the color, text and button as they were, for example
                            // from the layout or an earlier load.
                            case "unpaid":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_theme_color1));
                                mTxtOrderStatus.setText("未支付");

                                // 需要支付的，显示按钮
                                mRlActionButton.setVisibility(View.VISIBLE);
                                break;
                            case "paid":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已完成");

                                // 支付完成，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "closed":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已关闭");

                                // 不需要支付的，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "cancelled":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已取消");

                                // 不需要支付的，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "deleted":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已删除");

                                // 不需要支付的，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "insufficient":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("余额不足");

                                //  余额不足，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "refunded":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已退款");

                                // 退款，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "booked":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已预订");

                                // 不需要支付的，隐藏按钮
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                        }

                        /** 学校名称 */
                        mTxtTenantName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "tenant"), "shortName"));

                        /** 比赛封面 */
                        ImageUtils.showNetWorkImageByImageLoader(mImgCover, R.mipmap.default_jxb_image,
                                ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "image"));
                        // The params object is changed in place, and only its height. Example:
                        // with sWidthPix 1080 and common_margin 16 px, 1080*4/9 is 480, minus 32
                        // gives 448, and halving gives a 224 px height. Every step uses integer
                        // division.
                        ViewGroup.LayoutParams lp = mImgCover.getLayoutParams();
                        lp.height = (App.sWidthPix * 4 / 9 - getResources().getDimensionPixelSize(R.dimen.common_margin)*2) / 2;

                        /** 比赛名称 */
                        mCommodityName = JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "name");
                        // Kept for pay(), where it is sent as "commodityName". Only the first
                        // entry of "items" is shown or used.
                        mTxtActivityName.setText(mCommodityName);

                        /** 下单时间 */
                        mTxtOrderTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "creation"), "timestamp", "yyyy-MM-dd HH:mm"));

                        /** 金额 */
                        mTotalFee = JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "amount");
                        // The first item's amount is shown as amount, fee and total alike. Nothing
                        // sums several items.
                        mTxtAmount.setText("￥" + mTotalFee);
                        mTxtTotalFee.setText("￥" + mTotalFee);
                        mTxtFee.setText("￥" + mTotalFee);

                        /** 备注 */
                        if (ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "comment"))) {
                            // The container is hidden when the comment is empty, so an earlier
                            // comment does not stay visible after a reload.
                            mRlCommentContainer.setVisibility(View.GONE);
                        } else {
                            mRlCommentContainer.setVisibility(View.VISIBLE);
                            mTxtComment.setText(JsonUtils.getStringValue(data, "comment"));
                        }

                        /** 支付方式 */
                        if (JsonUtils.getArrayValue(data, "paymentLogs").length() != 0) {
                            // Shows the first payment log's name. An order with no logs hides the
                            // whole row.
                            mRlPayWayContainer.setVisibility(View.VISIBLE);
                            mTxtOrderWay.setText(JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "paymentLogs").getJSONObject(0), "name"));
                        } else {
                            mRlPayWayContainer.setVisibility(View.GONE);
                        }


                        // Each load replaces this listener. The click reads the tenant "_id" from
                        // the response captured by that load.
                        mSchoolContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SchoolDetailActivity_.intent(ContestOrderDetailActivity.this).extra("schoolId", JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "tenant"), "_id")).start();
                            }
                        });

                        /** 比赛详情 */
                        mLlContestInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getJSONObject is checked, so the exception must be handled
                                // inside the listener. A failure just logs and opens nothing.
                                try {
                                    ContestDetailActivity_.intent(ContestOrderDetailActivity.this)
                                            .extra("contestId", JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "_id"))
                                            .start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    } else if (mJo.has("error") && mJo.getJSONObject("error").has("message")) {
                        // If "success" is false but there is no error.message, no toast appears.
                        // The dialog is still closed just below.
                        Toast.makeText(ContestOrderDetailActivity.this, mJo.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both the success and the server-error paths, so every parsed
                    // response closes the dialog.
                    hideLoadingDialog();
                } catch (JSONException e) {
                    // Views filled before the failing field keep their new values, and the rest
                    // keep their old ones.
                    e.printStackTrace();
                    hideLoadingDialog();
                    Toast.makeText(ContestOrderDetailActivity.this, "获取订单详情失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network error only closes the dialog. No toast is shown, and the screen keeps
                // whatever the last load set.
                hideLoadingDialog();
                hideLoadingDialog();
            }
        });
        // The result comes back through the listener above, never as a return value.
        reqGetAccountOrder.startRequest();
    }

    /**
     * 支付
     */
    @Click(R.id.btn_pay)
    public void pay() {
        // The payment screen takes whole yuan, so an amount such as "120.50" goes as 120. The pay
        // button is only made visible for an "unpaid" order, which needs a successful load first.
        PaymentActivity_.intent(this)
                .extra("commodityName", mCommodityName)
                .extra("totalFee", (int) Double.parseDouble(mTotalFee))
                .extra("orderType", "contest")
                .extra("isFromOrderList", true)
                .extra("tradeNo", mTradeNo)
                .extra("mobile", mUserMobile)
                .extra("fee", mTotalFee)
                .startForResult(REQ_CODE_PAYMENT_RESULT);

    }

    /**
     * 取消交易
     */
    @Click(R.id.btn_cancel)
    public void payCancel() {
        // The cancel request is sent only after the user confirms in the dialog.
        orderCancel();
    }

    private void orderCancel() {
        // The dialog is local. Both button listeners capture it so they can dismiss it.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.common_text_dialog_title));
        dialog.setMessage("确定要取消订单吗？");
        dialog.setRightBtnLabel(getString(R.string.common_btn_dialog_confirm));
        dialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the request starts, so the confirm button cannot be pressed again
                // while the request runs.
                dialog.dismiss();
                ReqAccountOrderCancel request = new ReqAccountOrderCancel();
                request.setOrderId(mOrderId);
                request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject mJo = new JSONObject(response);
                            if (mJo.getBoolean("success")) {
                                // Setting the flag first keeps the reload from opening a second
                                // loading dialog. The one opened by this request stays up until
                                // the reload's callback hides it, so no hide call is needed here.
                                isPullToRefresh = true;
                                getAccountOrderDetails();
                                // Tells the launching screen that the order has changed, even
                                // though the reload has not finished yet.
                                setResult(Activity.RESULT_OK);
                            } else {
                                // The server said no. The order and its views are left as they
                                // were.
                                Toast.makeText(ContestOrderDetailActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                                hideLoadingDialog();
                            }
                        } catch (JSONException e) {
                            // An unparsable response only closes the dialog, with no toast.
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        hideLoadingDialog();
                    }
                });
                request.startRequest();
            }
        });
        // The left button only dismisses. It sends no request and changes nothing.
        dialog.setLeftBtnLabel(getString(R.string.common_btn_dialog_cancle));
        dialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, is ignored and leaves the
        // screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PAYMENT_RESULT && resultCode == Activity.RESULT_OK) {
            // Reloads quietly so the new status, such as "paid", hides the action button, and
            // passes RESULT_OK back to the caller.
            isPullToRefresh = true;
            getAccountOrderDetails();
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * region 内部类
     */

    private class PaymentCBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action that reaches this receiver.
            if (AppConstant.BROADCAST_ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                // Unlike the cancel and activity-result paths, a broadcast only reloads and does
                // not call setResult.
                isPullToRefresh = true;
                getAccountOrderDetails();
            }
        }
    }

    /**
     * endregion
     */
}
