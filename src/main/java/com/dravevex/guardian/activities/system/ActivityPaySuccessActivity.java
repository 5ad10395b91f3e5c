/*
 * Shows the confirmation screen after a registration or payment succeeds, filling its views from
 * intent extras once view injection finishes. A fee extra of exactly "0" shows the
 * registration-only message and hides both payment rows. Any other fee shows the payment message,
 * the payment type and the amount. Return home stores tab index 0, starts the main screen and
 * finishes this one, while the certificate link opens the registration list on top of this screen.
 */
package com.dravevex.guardian.activities.system;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.profile.ActivityRegistrationListActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pay_success2)
public class ActivityPaySuccessActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityPaySuccessActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById(R.id.txt_success_hint)
    TextView mTxtSuccessHint;
    @ViewById(R.id.ll_payment_container)
    LinearLayout mLlPaymentContainer;
    @ViewById(R.id.ll_payment_way)
    LinearLayout mLlPaymentWay;
    @ViewById(R.id.txt_payment)
    TextView mTxtPayment;
    @ViewById(R.id.txt_payment_amount)
    TextView mTxtPaymentAmount;
    @ViewById(R.id.txt_mobile)
    TextView mTxtMobile;
    @ViewById(R.id.txt_register_count)
    TextView mTxtRegisterCount;
    @ViewById(R.id.txt_activity_name)
    TextView mTxtActivityName;

    private String mFee, commodityName, mStrPayment;

    /**
     * Runs after view injection, so every view field is bound before initData writes to it.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initData();
    }

    private void initData() {
        mFee = getIntent().getStringExtra("fee");
        commodityName = getIntent().getStringExtra("commodityName");
        mStrPayment = getIntent().getStringExtra("paymentType");

        // The match is an exact string compare, so a fee of "0.00" or a missing fee extra does not
        // match "0" and takes the paid branch, showing the payment rows.
        if ("0".equals(mFee)) {
            mTxtSuccessHint.setText("恭喜您，报名成功！");
            mLlPaymentContainer.setVisibility(View.GONE);
            mLlPaymentWay.setVisibility(View.GONE);
        } else {
            mTxtSuccessHint.setText("恭喜您，订单支付成功！");
            mLlPaymentContainer.setVisibility(View.VISIBLE);
            mLlPaymentWay.setVisibility(View.VISIBLE);

            mTxtPayment.setText(mStrPayment);
            mTxtPaymentAmount.setText("￥" + mFee);
        }

        // These extras are shown unchanged in both branches.
        mTxtMobile.setText(getIntent().getStringExtra("userMobile"));
        mTxtRegisterCount.setText(getIntent().getStringExtra("registrationCount"));
        mTxtActivityName.setText(commodityName);
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("报名成功");
    }

    @Click(R.id.btn_return_home)
    public void returnMain() {
        // Stores tab index 0 before starting the main screen, then finishes so Back does not
        // return to this confirmation.
        UserInfoUtils.setTabIndex(0);
        MainActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.txt_check_certificate)
    public void checkCerificate() {
        // Unlike returnMain this does not finish, so Back from the list comes back here.
        ActivityRegistrationListActivity_.intent(this).start();
    }

}
