/*
 * Shows one activity order, fetched by the "orderId" intent extra, and lets the user pay or cancel
 * it while it is unpaid. init registers a pay-success receiver and starts the detail request. Its
 * onCompleted callback fills the views from the JSON result, keeps the trade number, phone, item
 * name, amount and count in fields for pay, and sets click handlers that open the school and
 * activity screens. orderCancel asks for confirmation before sending the cancel request. A
 * successful cancel, a RESULT_OK from the payment screen and a pay-success broadcast each reload
 * the details with isPullToRefresh set.
 */
package com.dravevex.guardian.activities.city.activity;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 小镜活动订单详情页面
 */
@EActivity(R.layout.activity_order_details2)
public class ActivityOrderDetailActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityOrderDetailActivity.class.getSimpleName();
    /**
     * Request code for the payment screen; onActivityResult acts only when this code comes back
     * together with RESULT_OK.
     */
    private static final int REQ_CODE_PAYMENT_RESULT = 101;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.img_cover)
    ImageView       mImgCover;
    @ViewById(R.id.txt_activity_name)
    TextView        mTxtActivityName;
    @ViewById(R.id.txt_count)
    TextView        mTxtCount;
    @ViewById(R.id.txt_activity_date)
    TextView        mTxtActivityDate;
    @ViewById(R.id.txt_fee)
    TextView        mTxtFee;
    @ViewById(R.id.txt_order_time)
    TextView        mTxtOrderTime;
    @ViewById(R.id.txt_total_fee)
    TextView        mTxtTotalFee;
    @ViewById(R.id.rl_school_container)
    RelativeLayout  mSchoolContainer;
    @ViewById(R.id.txt_ower_name)
    TextView        mTxtOwerName;
    @ViewById(R.id.txt_amount)
    TextView        mTxtAmount;
    @ViewById(R.id.txt_tenant_name)
    TextView        mTxtTenantName;
    @ViewById(R.id.txt_id)
    TextView        mTxtId;
    @ViewById(R.id.txt_order_status)
    TextView        mTxtOrderStatus;
    @ViewById(R.id.rl_action_button)
    RelativeLayout  mRlActionButton;
    @ViewById(R.id.ll_activity_info)
    LinearLayout    mLlActivityInfo;
    @ViewById(R.id.txt_child_name)
    TextView        mTxtChildName;
    @ViewById(R.id.txt_comment)
    TextView        mTxtComment;
    @ViewById(R.id.rl_comment_container)
    RelativeLayout  mRlCommentContainer;

    /**
     * mOrderId is replaced in init by the intent extra; the other strings are filled by a
     * successful detail load and are what pay sends to the payment screen.
     */
    private String mOrderId        = "";
    private String mTradeNo        = "";
    private String mUserMobile;
    private String mTotalFee       = "";
    private String mCommodityName  = "";
    private String mRegistrationCount = "";

    /**
     * Each reload sets this to true, and nothing here sets it back to false, so only the first
     * load from init shows the loading dialog in onStarted.
     */
    private boolean isPullToRefresh = false;



    /**
     * Runs after the annotated views are bound, which the request callbacks depend on.
     * getStringExtra returns null when the "orderId" extra is absent, and that null is passed to
     * the request as is.
     */
    @AfterViews
    public void init() {
        //初始化ActionBar
        initActionBar();
        //初始化支付结果广播接收
        initPaymentCBReceiver();
        //获取传递过来的orderId
        mOrderId = getIntent().getStringExtra("orderId");
        //获取小镜活动订单详情
        getAccountOrderDetails();
    }

    /** 初始化ActionBar */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("订单详情");
    }

    private void initPaymentCBReceiver() {
        // The receiver reloads the order when a pay-success broadcast arrives; it is handed to the
        // base class before registerReceiver is called with that action.
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
    }


    /** 获取小镜活动订单详情 */
    private void getAccountOrderDetails() {
        // A new request object is built on each call, so every reload sends a fresh request for
        // the same mOrderId.
        final ReqGetAccountOrder request = new ReqGetAccountOrder();
        request.setOrderId(mOrderId);
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // On reloads no dialog is shown here; after a cancel, the dialog shown by the
                // cancel request is still up and is hidden when this load finishes.
                if (!isPullToRefresh) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing "success" key makes getBoolean throw and lands in the catch below;
                    // false shows error.message when present, otherwise the dialog just closes.
                    if (result.getBoolean("success")) {

                        // data is final because the click listeners below read it later, after
                        // this callback returns; each reload sets new listeners that read the
                        // newer response.
                        final JSONObject data = JsonUtils.getObjectValue(result, "result");

                        //订单号
                        mTradeNo = JsonUtils.getStringValue(data, "tradeNo");
                        mTxtId.setText("订单号 ："+ mTradeNo);

                        //手机号
                        JSONArray jsonArray = JsonUtils.getArrayValue(data, "owners");
                        // Only the first owner and the first item are read. An empty array makes
                        // getJSONObject(0) throw JSONException. The outer catch then hides the
                        // dialog and says so, and the fields after that point keep their earlier
                        // values.
                        mUserMobile = JsonUtils.getStringValue(jsonArray.getJSONObject(0), "tel");
                        mTxtOwerName.setText(mUserMobile);

                        //报名人数
                        jsonArray = JsonUtils.getArrayValue(data, "items");
                        // The count comes from the first item only and is sent to the payment
                        // screen as the registration count.
                        mRegistrationCount = JsonUtils.getStringValue(jsonArray.getJSONObject(0), "count");
                        mTxtChildName.setText(mRegistrationCount);

                        //订单状态
                        String status = JsonUtils.getStringValue(data, "status");
                        // Only "unpaid" shows the pay and cancel buttons; each other listed status
                        // hides them. A status not listed here leaves text, color and button
                        // visibility as they were from the previous load or the layout.
                        switch (status) {
                            case "unpaid":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_theme_color1));
                                mTxtOrderStatus.setText("未支付");
                                //显示“支付”和“取消”按钮
                                mRlActionButton.setVisibility(View.VISIBLE);
                                break;
                            case "paid":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已完成");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "booked":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已预订");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "cancelled":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已取消");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "deleted":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已删除");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "closed":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已关闭");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "refunded":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已退款");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "insufficient":
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("余额不足");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                        }

                        //学校名称
                        mTxtTenantName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "tenant"), "shortName"));

                        //学校布局按钮
                        mSchoolContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SchoolDetailActivity_.intent(ActivityOrderDetailActivity.this)
                                        .extra("schoolId", JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "tenant"), "_id")).start();
                            }
                        });

                        //设置封面图片
                        ImageUtils.showNetWorkImageByImageLoader(mImgCover, R.mipmap.default_jxb_image,
                                ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "image"));
                        // Only the height is set; the math is integer division at each step. With
                        // App.sWidthPix 1080 and common_margin 30 px: 1080*4/9 = 480, minus 2*30 =
                        // 420, halved = 210 px.
                        ViewGroup.LayoutParams params = mImgCover.getLayoutParams();
                        params.height = ((App.sWidthPix * 4 / 9) - getResources().getDimensionPixelSize(R.dimen.common_margin) * 2) / 2;

                        /** 活动名称 */
                        mCommodityName = JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "name");
                        mTxtActivityName.setText(mCommodityName);

                        //活动时间
                        String time = JsonUtils.getDateValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "metadata"), "dateFrom", "yyyy-MM-dd HH:mm");
                        if (!ValidateUtils.isEmpty(time)){
                            mTxtCount.setText(time+" 开始");
                        } else {
                            mTxtCount.setText("");
                        }

                        //活动地点
                        mTxtActivityDate.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0),"activity"), "address"), "countyName"));

                        //活动费用
                        mTxtFee.setText("￥"+JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data,"items").getJSONObject(0),"activity"), "fee"));

                        //订单时间
                        mTxtOrderTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "creation"), "timestamp", "yyyy-MM-dd HH:mm"));

                        //总费用
                        mTotalFee = JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "amount");
                        mTxtAmount.setText("￥"+mTotalFee);
                        mTxtTotalFee.setText("￥"+mTotalFee);

                        //评论
                        if (ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "comment"))) {
                            mRlCommentContainer.setVisibility(View.GONE);
                        } else {
                            mRlCommentContainer.setVisibility(View.VISIBLE);
                            mTxtComment.setText(JsonUtils.getStringValue(data, "comment"));
                        }

                        //活动跳转
                        mLlActivityInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ActivityDetailActivity_.intent(ActivityOrderDetailActivity.this)
                                            .extra("activityId", JsonUtils.getStringValue(JsonUtils.getArrayValue(data,"items").getJSONObject(0),"_id"))
                                            .extra("fee",JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0),"activity"), "fee")).start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });



                    } else {
                        if (result.has("error")) {
                            if (result.getJSONObject("error").has("message")) {
                                Toast.makeText(ActivityOrderDetailActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Reached after both the filled-view path and the error-message path, so the
                    // dialog closes once either is done.
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    Toast.makeText(ActivityOrderDetailActivity.this, "获取订单详情失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                hideLoadingDialog();
            }
        });
        request.startRequest();
    }


    /** 点击支付按钮 - 跳转至支付页 */
    @Click(R.id.btn_pay)
    public void pay() {

        // The payment screen takes whole yuan, so an amount such as "12.5" goes as 12. The result
        // of the payment screen is handled in onActivityResult.
        PaymentActivity_.intent(ActivityOrderDetailActivity.this)
                .extra("commodityName", mCommodityName)
                .extra("totalFee", (int) Double.parseDouble(mTotalFee))
                .extra("orderType", "activity")
                .extra("isFromOrderList", true)
                .extra("tradeNo", mTradeNo)
                .extra("mobile", mUserMobile)
                .extra("fee",mTotalFee)
                .extra("registrationCount", String.valueOf(mRegistrationCount))
                .startForResult(REQ_CODE_PAYMENT_RESULT);

    }

    /** 点击取消按钮 */
    @Click(R.id.btn_cancel)
    public void payCancel() {
        orderCancel();
    }

    /**
     * Nothing is sent until the right button is pressed; the left button only closes the dialog,
     * and the order stays as it is.
     */
    private void orderCancel() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.common_text_dialog_title));
        dialog.setMessage("确定要取消订单吗？");
        dialog.setRightBtnLabel(getString(R.string.common_btn_dialog_confirm));
        dialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The cancel request uses the same mOrderId that loaded this screen, not the trade
                // number.
                ReqAccountOrderCancel request = new ReqAccountOrderCancel();
                request.setOrderId(mOrderId);
                request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        // Shown for every cancel attempt, unlike the detail load, which skips its
                        // dialog once isPullToRefresh is true.
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getBoolean("success")) {
                                // The loading dialog from onStarted stays open here. The reload
                                // does not show another, and its success, JSON-failure and
                                // network-error paths each hide this one.
                                isPullToRefresh = true;
                                getAccountOrderDetails();
                                // RESULT_OK tells the opening screen that the order changed.
                                setResult(Activity.RESULT_OK);
                            } else {
                                // The order is left unchanged and no reload happens, so the pay
                                // and cancel buttons stay available.
                                Toast.makeText(ActivityOrderDetailActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                                hideLoadingDialog();
                            }
                        } catch (JSONException e) {
                            // A malformed reply only closes the dialog, with no message and no
                            // reload.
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
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored. On success, the details reload
        // without a second loading dialog, and RESULT_OK is passed on to the screen that opened
        // this one.
        if (requestCode == REQ_CODE_PAYMENT_RESULT && resultCode == Activity.RESULT_OK) {
            isPullToRefresh = true;
            getAccountOrderDetails();
            setResult(Activity.RESULT_OK);
        }
    }



    /**
     * Reloads on the pay-success broadcast, the other route by which a finished payment reaches
     * this screen; unlike onActivityResult it does not set RESULT_OK.
     */
    private class PaymentCBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so any other intent delivered to this receiver is
            // ignored.
            if (AppConstant.BROADCAST_ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                isPullToRefresh = true;
                getAccountOrderDetails();
            }
        }
    }

}
