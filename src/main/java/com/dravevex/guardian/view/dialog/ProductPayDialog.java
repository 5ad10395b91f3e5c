/*
 * Shows a bottom-anchored payment sheet for one product: its name, a list of fee items, an
 * optional voucher row, and the amount to pay. The static getSelectDialog creates and shows the
 * dialog and keeps it in the static payDialog field, so the static update methods and getTotalCost
 * can reach it from elsewhere; clearOnDestroy nulls that field when the creating activity is
 * destroyed. The voucher row opens CouponSelectActivity_, and the chosen voucher total is read
 * back from the SPUtils key selected_coupon_sum, capped at the product's bookingFeeByVouchers, and
 * subtracted from totalFee. A tap on the pay area is passed on to the caller's callback.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.school.CouponSelectActivity_;
import com.dravevex.guardian.adapter.city.ProductPayDialogAdapter;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPayDialog extends Dialog {

    private static final String TAG = ProductPayDialog.class.getSimpleName();

    private LinearLayout llCouponUseInfoContainer;
    private RelativeLayout rlClickContainer;
    private Context mContext;
    /**
     * Last dialog shown by getSelectDialog; updateSelectedCouponCount and updateTotalCost do
     * nothing and getTotalCost returns 0 while it is null.
     */
    private static ProductPayDialog payDialog;
    private TextView txtClassName, txtDealMoney, txtBang1, txtBang2, txtBang3,
            bangCount;
    private ListView lvProductFees;
    private ClickBackInterface mClickBackInterface;
    /**
     * Amount payable shown in txtDealMoney: the product's totalFee, minus the capped voucher
     * selection when vouchers apply; getTotalCost returns it.
     */
    private int totalFee;
    /**
     * Sum of the value fields of the user's coupons, built in onCreate; a coupon without a value
     * adds nothing.
     */
    private int couponSum;
    private ImageView bangIcon1, bangIcon2;

    private JSONObject mProductData;
    private JSONArray  mUserCoupons;

    /**
     * Only stores its arguments; views are looked up and filled in onCreate, which runs when the
     * dialog is first shown.
     */
    public ProductPayDialog(Context context, int theme, JSONObject productData,
                            JSONArray userCoupons, ClickBackInterface clickBackInterface) {
        super(context, theme);
        mContext = context;
        mClickBackInterface = clickBackInterface;
        mProductData = productData;
        mUserCoupons = userCoupons;
    }

    public static interface ClickBackInterface {
        void callBackFunction(View v);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_product_pay_dialog);
        this.setCanceledOnTouchOutside(true);
        Window win = this.getWindow();
        // 设置对话框靠近底部显示
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        // Full screen width with a height that fits the content, so the sheet spans the bottom
        // edge.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(true);
        txtClassName = (TextView) this.findViewById(R.id.txt_class_name);
        lvProductFees = (ListView) findViewById(R.id.lv_product_fees);
        txtDealMoney = (TextView) this.findViewById(R.id.txt_deal_money);
        txtBang1 = (TextView) this.findViewById(R.id.txt_bang1);
        txtBang2 = (TextView) this.findViewById(R.id.txt_bang2);
        bangIcon1 = (ImageView) this.findViewById(R.id.img_bang1);
        bangIcon2 = (ImageView) this.findViewById(R.id.img_bang2);
        txtBang3 = (TextView) this.findViewById(R.id.txt_bang3);
        bangCount = (TextView) this.findViewById(R.id.txt_bang_count);
        rlClickContainer = (RelativeLayout) this.findViewById(R.id.rl_click_container);
        llCouponUseInfoContainer = (LinearLayout) this.findViewById(R.id.ll_coupon_use_info_container);

        // A JSONException stops filling at the point where it was thrown and is only printed, so
        // the remaining views keep their layout defaults.
        try {
            if (mProductData.has("name")) {
                txtClassName.setText(JsonUtils.getStringValue(mProductData, "name"));
            }
            if(mProductData.has("fees")) {
                JSONArray fees = mProductData.getJSONArray("fees");
                lvProductFees.setAdapter(new ProductPayDialogAdapter(mContext, fees));
            }

            // Because && short-circuits, getInt, which throws on a missing or non-numeric key,
            // runs only after hasValue returns true; a voucher cap of zero or less hides the
            // voucher row and takes the plain-total branch.
            if (JsonUtils.hasValue(mProductData, "bookingFeeByVouchers") &&
                    mProductData.getInt("bookingFeeByVouchers") > 0) {
                llCouponUseInfoContainer.setVisibility(View.VISIBLE);

                // A null or empty coupon array leaves couponSum at 0, which selects the no-voucher
                // text below. Example: coupon values 10 and 5 give couponSum 15.
                if (mUserCoupons != null && mUserCoupons.length() > 0) {
                    for (int i = 0; i < mUserCoupons.length(); i++) {
                        if (mUserCoupons.getJSONObject(i).has("value")) {
                            couponSum += JsonUtils.getIntValue(mUserCoupons.getJSONObject(i), "value");
                        }
                    }
                }
                // When vouchers are on hand, both icons show, the text gives the available sum and
                // the cap, and the deduction line is filled from the stored selection.
                if (couponSum > 0) {
                    bangIcon1.setVisibility(View.VISIBLE);
                    bangIcon2.setVisibility(View.VISIBLE);

                    txtBang1.setText("(有");
                    txtBang2.setText(couponSum + "可用，最多可用");
                    txtBang3.setText(JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers") + ")");

                    updateSelectedCoupon();
                } else {
                    // Nothing to spend: one icon, only the cap in the text, and a greyed hint in
                    // bangCount instead of an amount.
                    bangIcon1.setVisibility(View.VISIBLE);
                    txtBang1.setText("(最多可用");
                    txtBang2.setText(JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers") + ")");
                    bangCount.setText("暂无邦学币可用");
                    bangCount.setTextColor(mContext.getResources().getColor(R.color.common_font_color2));
                }

                llCouponUseInfoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null coupon array is sent as the string of an empty JSONArray, so the
                        // extra is still a JSON array; both branches use request code 1.
                        if (mUserCoupons == null) {
                            CouponSelectActivity_.intent(mContext).extra("userCollectedCoupons",
                                    new JSONArray().toString()).extra("couponSum", couponSum)
                                    .extra("bookingFeeByVouchers",
                                            JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers"))
                                    .startForResult(1);
                        } else {
                            CouponSelectActivity_.intent(mContext).extra("userCollectedCoupons",
                                    mUserCoupons.toString()).extra("couponSum", couponSum)
                                    .extra("bookingFeeByVouchers",
                                            JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers"))
                                    .startForResult(1);
                        }
                    }
                });
                // Initial payable amount, computed from whatever selection is already stored.
                updateTotalFee();
            } else {
                llCouponUseInfoContainer.setVisibility(View.GONE);
                // Without vouchers, the payable amount is the product's totalFee unchanged.
                totalFee = JsonUtils.getIntValue(mProductData, "totalFee");
                txtDealMoney.setText("￥" + totalFee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set outside the try, so the pay tap still reaches the callback when reading the JSON
        // failed.
        rlClickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickBackInterface.callBackFunction(v);
            }
        });
    }

    public interface CallBackInterfaceForResult {
        void callBackFunction(View v);
    }

    /**
     * Wraps the caller's CallBackInterfaceForResult in a ClickBackInterface, shows the dialog and
     * records it in payDialog.
     */
    public static void getSelectDialog(Activity mActivity, JSONObject productData, JSONArray userCoupons,
                                       final CallBackInterfaceForResult callBackInterfaceForResult) {
        payDialog = new ProductPayDialog(mActivity, R.style.dialog_style,
                productData, userCoupons, new ClickBackInterface() {
                    @Override
                    public void callBackFunction(View v) {
                        callBackInterfaceForResult.callBackFunction(v);
                    }
                });
        payDialog.show();
        // Captured so that the destroy hook clears payDialog only if no newer dialog has replaced
        // it; otherwise a later call's dialog would be dropped when this activity is destroyed.
        final ProductPayDialog shown = payDialog;
        clearOnDestroy(mActivity, new Runnable() {
            @Override
            public void run() {
                if (payDialog == shown) {
                    payDialog = null;
                }
            }
        });
    }

    /**
     * Runs clear once the owner activity is destroyed, so that a dialog kept in a static field
     * lets the finished activity go. PayDialog uses it too.
     */
    static void clearOnDestroy(final Activity owner, final Runnable clear) {
        // Registers on the Application, where activity lifecycle callbacks are delivered; events
        // for other activities are ignored, and the callback unregisters itself after it fires
        // once for owner.
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == owner) {
                    clear.run();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public static void hideDialog() {
        payDialog.dismiss();
    }

    /**
     * Refreshes the current dialog's deduction line from the stored selection and prints any
     * JSONException; does nothing when no dialog is held.
     */
    public static void updateSelectedCouponCount() {
        if (payDialog != null) {
            try {
                payDialog.updateSelectedCoupon();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes and shows the current dialog's payable amount from the stored selection; does
     * nothing when no dialog is held.
     */
    public static void updateTotalCost() {
        if (payDialog != null) {
            try {
                payDialog.updateTotalFee();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the stored selection capped at bookingFeeByVouchers, with 0 passed to SPUtils as the
     * default. Example: stored 30 with cap 20 shows -￥20; stored 15 shows -￥15.
     */
    private void updateSelectedCoupon() throws JSONException {
        int selectedCouponSum = (Integer) SPUtils.get("selected_coupon_sum", 0);
        if (selectedCouponSum > JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers")) {
            selectedCouponSum = JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers");
            bangCount.setText("-￥" + selectedCouponSum);
        } else {
            bangCount.setText("-￥" + selectedCouponSum);
        }
    }

    /**
     * totalFee minus the capped selection. Example: totalFee 100 and cap 20: stored 30 gives 80,
     * stored 10 gives 90.
     */
    private void updateTotalFee() throws JSONException {
        int selectedCouponSum = (Integer) SPUtils.get("selected_coupon_sum", 0);
        if (selectedCouponSum > JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers")) {
            totalFee = JsonUtils.getIntValue(mProductData, "totalFee") -
                    JsonUtils.getIntValue(mProductData, "bookingFeeByVouchers");
            txtDealMoney.setText("￥" + totalFee);
        } else {
            totalFee = JsonUtils.getIntValue(mProductData, "totalFee") -
                    (Integer) SPUtils.get("selected_coupon_sum", 0);
            txtDealMoney.setText("￥" + totalFee);
        }
    }

    /**
     * Returns 0 when no dialog is held, for example after its activity has been destroyed.
     */
    public static int getTotalCost() {
        return payDialog == null ? 0 : payDialog.getTotalFee();
    }

    private int getTotalFee() {
        return totalFee;
    }

}
