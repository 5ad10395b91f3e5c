/*
 * Shows the payment confirmation for a contest order, displaying the payment type and total fee
 * from intent extras. The "orderType" extra is kept only to pass on when the user opens the order
 * list. Returning home stores tab index 0, starts the main screen and finishes this one.
 */
package com.dravevex.guardian.activities.system;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contest_pay_success)
public class ContestPaySuccessActivity extends BaseFragmentActivity {
    private static final String TAG = ContestPaySuccessActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById(R.id.txt_payment)
    TextView mTxtPayment;
    @ViewById(R.id.txt_payment_amount)
    TextView mTxtPaymentAmount;

    private String mStrPayment;
    /**
     * mOrderType stays null if the caller sent no "orderType" extra, and checkOrder forwards that
     * value unchanged.
     */
    private String mStrPaymentAmount = "", mOrderType;

    @AfterViews
    public void init() {
        initActionBar();

        mStrPayment = getIntent().getStringExtra("paymentType");
        mStrPaymentAmount = getIntent().getStringExtra("totalFee");
        mOrderType = getIntent().getStringExtra("orderType");

        mTxtPayment.setText(mStrPayment);
        // The fee is shown as given, for example "12.50" becomes "￥12.50", and no zero case hides
        // it.
        mTxtPaymentAmount.setText("￥" + mStrPaymentAmount);
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("报名成功");
    }

    @Click(R.id.txt_check_order)
    public void checkOrder() {
        // This does not finish, so Back from the order list returns here.
        OrderListActivity_.intent(this)
                .extra("orderType", mOrderType).start();
    }

    @Click(R.id.btn_return_home)
    public void returnMain() {
        UserInfoUtils.setTabIndex(0);
        MainActivity_.intent(this).start();
        finish();
    }

    private enum PaymentType{
        WXPAY,ALIPAY
    }
}
