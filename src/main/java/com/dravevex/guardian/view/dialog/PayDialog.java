/*
 * Shows a bottom sheet summarizing a course order from a JSON detail object: name, per-unit price,
 * course fee, sundry fees and the amount to pay. When the detail carries a positive
 * promotion.bookingFeeByVouchers cap, it sums the user's coupon values, shows them, and opens
 * CouponSelectActivity_ with request code 1 on tap. The chosen total comes back only through the
 * preference key selected_coupon_sum, which the static updateSelectedCouponCount and
 * updateTotalCost reread to refresh the most recent dialog. getTotalCost reports that dialog's
 * last computed amount, and taps on the pay area go to the caller's callback.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.school.CouponSelectActivity_;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付 ----> 选择邦学币 dialog
 */
public class PayDialog extends Dialog {
    private static final String TAG = PayDialog.class.getSimpleName();
    /**
     * Amount to pay, set in onCreate or updateTotalFee; it stays 0 if parsing fails before either
     * one computes it.
     */
    private int totalFee;                               // 实付款总额
    /**
     * Sum of the value of every coupon passed in, not of the selected ones; onCreate adds to it,
     * starting from 0 for each new dialog.
     */
    private int couponSum = 0;                          // 优惠券面值总和
    private Context mContext;
    private JSONObject mClassTermDetail;                // 该志愿课程详情
    /**
     * May be null; the coupon screen then receives an empty array instead.
     */
    private JSONArray mUserCoupons;                     // 登录用户有效券

    private ClickBackInterface mClickBackInterface;
    /**
     * Only the most recently created dialog, until its activity is destroyed. The static update
     * methods do nothing and getTotalCost returns 0 before the first getSelectDialog and once that
     * activity is gone.
     */
    private static PayDialog payDialog;

    private TextView txtClassName;                      // 志愿课程名称
    private TextView txtFeeUnits;                       // 课时单价及课时数
    private TextView txtPrice;                          // 课程总费用
    private TextView txtIncidentals;                    // 杂费
    private TextView txtDealMoney;                      // 实付款总额
    private TextView txtBang1;                          // 邦学币提示前缀
    private TextView txtBang2;                          // 邦学币可用数额
    private ImageView bangIcon1;                        // 邦学币图标
    private ImageView bangIcon2;                        // 邦学币图标
    private TextView txtBang3;                          // 最多可用邦学币
    private TextView bangCount;                         // 已用邦学币值
    private RelativeLayout rlClickContainer;
    private LinearLayout llCouponUseInfoContainer;      // 优惠券使用凭证容器

    /**
     * Only stores the JSON objects; nothing is parsed until onCreate, so they must be complete
     * before the dialog is shown.
     */
    public PayDialog(Context context, int theme, JSONObject result, JSONArray userCoupons, ClickBackInterface xListener) {
        super(context, theme);
        mContext = context;
        this.mClickBackInterface = xListener;
        mClassTermDetail = result;
        mUserCoupons = userCoupons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_pay_dialog);
        this.setCanceledOnTouchOutside(true);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(true);

        txtClassName = (TextView) findViewById(R.id.txt_class_name);
        txtFeeUnits = (TextView) findViewById(R.id.txt_course_fee_course_units);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtIncidentals = (TextView) findViewById(R.id.txt_incidentals);
        txtDealMoney = (TextView) findViewById(R.id.txt_deal_money);
        txtBang1 = (TextView) findViewById(R.id.txt_bang1);
        txtBang2 = (TextView) findViewById(R.id.txt_bang2);
        bangIcon1 = (ImageView) findViewById(R.id.img_bang1);
        bangIcon2 = (ImageView) findViewById(R.id.img_bang2);
        txtBang3 = (TextView) findViewById(R.id.txt_bang3);
        bangCount = (TextView) findViewById(R.id.txt_bang_count);
        rlClickContainer = (RelativeLayout) findViewById(R.id.rl_click_container);
        llCouponUseInfoContainer = (LinearLayout) findViewById(R.id.ll_coupon_use_info_container);

        try {
            if (mClassTermDetail.has("name")) {
                txtClassName.setText(mClassTermDetail.getString("name"));
            }
            if (mClassTermDetail.has("courseFee") && mClassTermDetail.has("courseUnits")) {
                // The unit price uses integer division, so a fee of 1000 over 3 units shows 333.
                // courseUnits must be non-zero, or the division throws ArithmeticException.
                txtFeeUnits.setText("(" + mClassTermDetail.getInt("courseFee") / mClassTermDetail.getInt("courseUnits") + "元/课时 x " + mClassTermDetail.getString("courseUnits") + "课时)");
                txtPrice.setText("¥" + mClassTermDetail.getInt("courseFee"));
            }
            if (mClassTermDetail.has("sundryFees")) {
                txtIncidentals.setText("¥" + mClassTermDetail.getInt("sundryFees"));
            }

            // 显示邦学币以及使用情况
            if (JsonUtils.hasValue(mClassTermDetail, "promotion") &&
                    JsonUtils.hasValue(mClassTermDetail.getJSONObject("promotion"), "bookingFeeByVouchers") &&
                    mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers") > 0) {
                // Reached only when promotion.bookingFeeByVouchers is present and above 0; that
                // value is the cap on coupon use in every step below.
                llCouponUseInfoContainer.setVisibility(View.VISIBLE);

                if (mUserCoupons != null && mUserCoupons.length() > 0) {
                    for (int i = 0; i < mUserCoupons.length(); i++) {
                        if (mUserCoupons.getJSONObject(i).has("value")) {
                            // Each value is read as a string and parsed, so it must hold a plain
                            // integer or parseInt throws NumberFormatException; entries without a
                            // value are skipped. Example: values 20 and 30 give couponSum 50.
                            couponSum += Integer.parseInt(mUserCoupons.getJSONObject(i).getString("value"));
                        }
                    }
                }
                // With coupons, both icons show, the row reads the available sum and then the cap,
                // and the used amount is drawn from the stored selection. With none, only the
                // first icon shows, the cap is printed, and the count text takes
                // common_font_color2.
                if (couponSum > 0) {
                    bangIcon1.setVisibility(View.VISIBLE);
                    bangIcon2.setVisibility(View.VISIBLE);

                    txtBang1.setText("(有");
                    txtBang2.setText(couponSum + "可用，最多可用");
                    txtBang3.setText(mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers") + ")");

                    updateSelectedCoupon();
                } else {
                    bangIcon1.setVisibility(View.VISIBLE);

                    txtBang1.setText("(最多可用");
                    txtBang2.setText(mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers") + ")");

                    bangCount.setText("暂无邦学币可用");
                    bangCount.setTextColor(mContext.getResources().getColor(R.color.common_font_color2));
                }

                // 点击进入选择优惠券
                llCouponUseInfoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A null coupon list is sent as an empty JSON array string, so the
                            // coupon screen gets a parseable list either way; both branches start
                            // it for result with request code 1.
                            if (mUserCoupons == null) {
                                CouponSelectActivity_.intent(mContext)
                                        .extra("userCollectedCoupons", new JSONArray().toString())
                                        .extra("couponSum", couponSum)
                                        .extra("bookingFeeByVouchers", mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers"))
                                        .startForResult(1);
                            } else {
                                CouponSelectActivity_.intent(mContext)
                                        .extra("userCollectedCoupons", mUserCoupons.toString())
                                        .extra("couponSum", couponSum)
                                        .extra("bookingFeeByVouchers", mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers"))
                                        .startForResult(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The initial total already subtracts whatever selection was last stored under
                // selected_coupon_sum, even before the coupon screen is opened from this dialog.
                updateTotalFee();
            } else {
                llCouponUseInfoContainer.setVisibility(View.GONE);

                // Without a promotion, courseFee must exist, or the total stays unset; a missing
                // sundryFees counts as 0. Example: 1200 + 100 shows ￥1300.
                totalFee = mClassTermDetail.getInt("courseFee") + mClassTermDetail.optInt("sundryFees");
                txtDealMoney.setText("￥" + totalFee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Taps on the pay area only forward the view to the callback; the dialog stays open.
        rlClickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickBackInterface.callBackFunction(v);
            }
        });
    }

    /* 获取弹出框对象 */
    public static void getSelectDialog(Activity mActivity, JSONObject result, JSONArray data, final CallBackInterfaceForResult callBackInterfaceForResult) {
        // Each call creates and shows a new dialog and overwrites the static reference, so the
        // update methods and getTotalCost act only on the latest one.
        payDialog = new PayDialog(mActivity, R.style.dialog_style, result, data, new ClickBackInterface() {
            @Override
            public void callBackFunction(View v) {
                callBackInterfaceForResult.callBackFunction(v);
            }
        });
        payDialog.show();
        // The destroy hook clears the static only while it still points to this dialog, so a newer
        // dialog created in the meantime is not dropped.
        final PayDialog shown = payDialog;
        ProductPayDialog.clearOnDestroy(mActivity, new Runnable() {
            @Override
            public void run() {
                if (payDialog == shown) {
                    payDialog = null;
                }
            }
        });
    }

    // 更新被选择优惠券数量
    public static void updateSelectedCouponCount() {
        // If the shown course has no promotion, getJSONObject throws inside updateSelectedCoupon
        // and the catch only prints the error, leaving the screen unchanged.
        if (payDialog != null) {
            try {
                payDialog.updateSelectedCoupon();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 更新总费用
    public static void updateTotalCost() {
        // Call this after the coupon selection is stored, since updateTotalFee rereads
        // selected_coupon_sum rather than taking a value.
        if (payDialog != null) {
            try {
                payDialog.updateTotalFee();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 更新已用优惠券
    private void updateSelectedCoupon() throws JSONException {
        // The stored selection, with 0 passed as the default, is capped at bookingFeeByVouchers.
        // For example, 80 selected with a cap of 50 shows -￥50, and 30 selected shows -￥30.
        int selectedCouponSum = (int) SPUtils.get("selected_coupon_sum", 0);

        if (selectedCouponSum > mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers")) {
            selectedCouponSum = mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers");
            bangCount.setText("-￥" + selectedCouponSum);
        } else {
            bangCount.setText("-￥" + selectedCouponSum);
        }
    }

    // 更新实付款总额
    private void updateTotalFee() throws JSONException {
        // Total is courseFee + sundryFees (0 when missing) minus the smaller of the selected sum and
        // the cap.
        // Example: 1200 + 100 with 80 selected and a cap of 50 gives ￥1250; with 30 selected it
        // gives ￥1270.
        int selectedCouponSum = (int) SPUtils.get("selected_coupon_sum", 0);

        // This cap check matches the one in updateSelectedCoupon, so the discount shown and the
        // amount subtracted agree.
        if (selectedCouponSum > mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers")) {
            totalFee = mClassTermDetail.getInt("courseFee") + mClassTermDetail.optInt("sundryFees") -
                    mClassTermDetail.getJSONObject("promotion").getInt("bookingFeeByVouchers");
            txtDealMoney.setText("￥" + totalFee);
        } else {
            totalFee = mClassTermDetail.getInt("courseFee") + mClassTermDetail.optInt("sundryFees") -
                    (int) SPUtils.get("selected_coupon_sum", 0);
            txtDealMoney.setText("￥" + totalFee);
        }
    }

    /**
     * Returns the latest dialog's last computed total, which is also 0 if its JSON parsing failed
     * before any total was set.
     */
    public static int getTotalCost() {
        return payDialog == null ? 0 : payDialog.getTotalFee();
    }

    private int getTotalFee() {
        return totalFee;
    }

    public interface ClickBackInterface {
        void callBackFunction(View v);
    }

    public interface CallBackInterfaceForResult {
        void callBackFunction(View v);
    }
}
