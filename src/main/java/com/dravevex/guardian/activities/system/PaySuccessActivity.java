/*
 * Shows a payment-success screen. After views are bound, init reads string extras from the
 * launching Intent (payment method, amount, order type, mobile, child details, commodity name) and
 * writes them into the text views. The check-order button opens the order list with the stored
 * order type, while the back button stores tab index 0, starts the main activity and finishes this
 * one.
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

@EActivity(R.layout.activity_pay_success)
public class PaySuccessActivity extends BaseFragmentActivity {
    private static final String TAG = PaySuccessActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById(R.id.txt_payment_amount)
    TextView mTxtPaymentAmount;
    @ViewById(R.id.txt_payment)
    TextView mTxtPayment;
    @ViewById(R.id.txt_parent_name)
    TextView mTxtParentName;
    @ViewById(R.id.txt_child_name)
    TextView mTxtChildName;
    @ViewById(R.id.txt_child_info)
    TextView mTxtChildInfo;
    @ViewById(R.id.txt_class_name)
    TextView mTxtClassName;

    //支付方式
    private String mStrPayment;
    //支付金额
    private String mStrPaymentAmount = "";
    //订单类型
    private String mOrderType;

    /**
     * These "" defaults are overwritten in init and become null for any extra the caller did not
     * supply.
     */
    private String mMobile = "";
    private String mChildInfo = "";
    private String mCommodityName = "";
    private String mChildName = "";

    /**
     * Runs after the layout is inflated and the annotated views are injected, so the TextView
     * fields are non-null here.
     */
    @AfterViews
    public void init() {
        //ActionBar初始化
        initActionBar();
        //接受参数：支付金额，支付方式
        mStrPayment = getIntent().getStringExtra("paymentType");
        mStrPaymentAmount = getIntent().getStringExtra("totalFee");
        mOrderType = getIntent().getStringExtra("orderType");
        mMobile = getIntent().getStringExtra("mobile");
        mChildInfo = getIntent().getStringExtra("childInfo");
        mCommodityName = getIntent().getStringExtra("commodityName");
        mChildName = getIntent().getStringExtra("childName");
        //显示
        mTxtPayment.setText(mStrPayment);
        // With no totalFee extra, the concatenation yields "￥null" rather than a bare symbol.
        mTxtPaymentAmount.setText("￥" + mStrPaymentAmount);
        mTxtParentName.setText(mMobile);
        mTxtChildName.setText(mChildName);
        mTxtChildInfo.setText(mChildInfo);
        mTxtClassName.setText(mCommodityName);
    }

    /**
     * 初始化自定义ActionBar
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("支付成功");
    }

    @Click(R.id.btn_check_order)
    public void checkOrder() {

        // Sends the orderType received in init, which is null if the caller omitted it.
        OrderListActivity_.intent(this).extra("orderType", mOrderType).start();
    }

    @Click(R.id.btn_back_to_index)
    public void returnMain() {
        //返回首页
        UserInfoUtils.setTabIndex(0);
        // The tab index is stored before the main activity starts, and finish() takes this screen
        // off the back stack.
        MainActivity_.intent(this).start();
        finish();
    }

    private enum PaymentType {
        WXPAY, ALIPAY
    }


}
