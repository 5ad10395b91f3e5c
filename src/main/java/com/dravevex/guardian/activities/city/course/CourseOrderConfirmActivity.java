/*
 * Shows a confirmation screen for buying one course term and submits the order. init runs after
 * the views are bound. It reads the term JSON and the product id from the launching intent, fills
 * the registration, class list and payment sections, and starts with the full fee selected. The
 * selected child, payment type and comment are kept in fields that the click handlers and activity
 * results update, and goPay builds the request from those same fields. On a successful submit it
 * opens the payment screen with the amount for the chosen payment type, broadcasts an
 * order-success action and finishes; server error codes lead to hint dialogs or a toast.
 */
package com.dravevex.guardian.activities.city.course;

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
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.adapter.city.CourseOrderConfirmClassLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.dialog.OrderPaidHintDialog;
import com.dravevex.guardian.view.dialog.OrderUnpaidHintDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_course_order_confirm)
public class CourseOrderConfirmActivity extends BaseFragmentActivity {
    private static final String TAG = CourseOrderConfirmActivity.class.getSimpleName();
    /**
     * Request codes for the two screens started for result; each result arrives at the handler
     * annotated with the same code.
     */
    public static final int REQ_CODE_SELECT_CHILD = 1;
    public static final int REQ_CODE_INPUT_COMMENT = 2;

    @ViewById(R.id.action_bar_customer)
    View mActionBar;

    @ViewById(R.id.lv_class)
    CustomListView mLvClass;

    @ViewById(R.id.ll_payment_quota_container)
    LinearLayout mLlPaymentQuotaContainer;

    @ViewById(R.id.rl_front_money_container)
    RelativeLayout mRlFrontMoneyContainer;

    @ViewById(R.id.txt_child_name)
    TextView mTvChildName;
    @ViewById(R.id.txt_child_info)
    TextView mTvChildInfo;
    @ViewById(R.id.txt_user_mobile)
    TextView mTvUserMobile;
    @ViewById(R.id.img_select_indicator)
    ImageView mIvPayTotalIndicator;
    @ViewById(R.id.img_front_money_select_indicator)
    ImageView mIvPayFrontMoneyIndicator;

    @ViewById(R.id.txt_total_units)
    TextView mTvTotalUnits;
    @ViewById(R.id.txt_total_fee)
    TextView mTvTotalFee;
    @ViewById(R.id.txt_front_money)
    TextView mTvFrontMoney;
    @ViewById(R.id.txt_real_payment)
    TextView mTvRealPayment;
    @ViewById(R.id.txt_order_comment)
    TextView mTvOrderComment;

    @ViewById(R.id.txt_class_already_started_hint)
    TextView mTvClassAlreadyStartedHint;

    @ViewById(R.id.ll_registration_information_container)
    LinearLayout mLlRegistrationInformationContainer;
    @ViewById(R.id.ll_not_support_insert_hint_container)
    LinearLayout mLlNotSupportInsertHintContainer;

    CourseOrderConfirmClassLvAdapter mCourseOrderConfirmClassLvAdapter;

    private String mProductId;
    private String mTermId;
    /**
     * Fees and the unit count are whole numbers read from the term JSON and shown as they are
     * after a ￥ sign, with no scaling or decimals.
     */
    private int mBookingFee;
    private int mTotalFee;
    private int mCourseFee;
    private int mSundryFees;
    private int mCourseUnits;
    private boolean mAllowJumpIn;
    /**
     * True when the term JSON has a "dateTo" key; it only controls whether the already-started
     * hint is visible.
     */
    private boolean isClassStarted;
    private String mStrChildInfo;
    /**
     * Holds the single term object from the intent so that the class list adapter, which takes a
     * JSONArray, can show it as a one-row list.
     */
    private JSONArray mClassListData;
    private String mUserMobile;

    private ProfileInfoBean.Children mChildData;
    private String mChildName;
    /**
     * Index into the profile's children array. It starts at 0 so the first child is preselected,
     * and it is replaced by the position SelectChildActivity returns.
     */
    private int mSelectedChildPosition = 0;

    private enum PaymentType {
        TOTAL_FEE,
        FRONT_MONEY
    }

    /**
     * Starts as the full fee. updatePaymentType keeps it in step with the radio icons, and
     * updatePaymentFee, createOrder and the payment screen extras read it.
     */
    private PaymentType mPaymentType = PaymentType.TOTAL_FEE;

    /**
     * Order matters: initData must fill the fee, unit and class fields before initClassList and
     * initPaymentInfo read them.
     */
    @AfterViews
    public void init() {
        initData();
        initActionBar();
        initRegistrationInfo();
        initClassList();
        initPaymentInfo();
    }

    private void initData() {
        mProductId = getIntent().getStringExtra("productId");
        mClassListData = new JSONArray();
        // If the extra is not valid JSON, the exception is only printed. The fields then stay at
        // 0, false or null, the class list stays empty, and the screen still opens.
        try {
            JSONObject classObj = new JSONObject(getIntent().getStringExtra("classListData"));
            mTermId = JsonUtils.getStringValue(classObj, "_id");
            mBookingFee = JsonUtils.getIntValue(classObj, "bookingFee");
            mAllowJumpIn = JsonUtils.getBooleanValue(classObj, "allowJumpIn");
            mCourseFee = JsonUtils.getIntValue(classObj, "courseFee");
            mSundryFees = JsonUtils.getIntValue(classObj, "sundryFees");
            // Example: a courseFee of 1800 and sundryFees of 200 give a total of 2000, which is
            // the amount charged when TOTAL_FEE is chosen.
            mTotalFee = mCourseFee + mSundryFees;
            mCourseUnits = JsonUtils.getIntValue(classObj, "courseUnits");
            if (classObj.has("dateTo")) {
                isClassStarted = true;
            } else {
                isClassStarted = false;
            }
            mClassListData.put(classObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "mClassListData = " + mClassListData.toString());
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("确认订单");
    }

    private void initRegistrationInfo() {
        // The middle of the number is masked for display only; mUserMobile keeps the full number
        // for the payment screen.
        mUserMobile = UserInfoUtils.getUserInfo().getContact().getMobile();
        StringBuilder mobileStr = new StringBuilder(mUserMobile);
        // Characters 3 to 6 become four asterisks, so 13812345678 shows as 138****5678.
        // StringBuilder.replace clamps an end past the length, so a 5-character number becomes its
        // first three characters plus ****. A number shorter than 3 characters makes replace
        // throw.
        mobileStr.replace(3, 7, "****");
        mTvUserMobile.setText(mobileStr);

        initChildInfo();
    }

    private void initChildInfo() {
        // Children are read from the cached profile on every call, so children added or edited on
        // the selection screen also appear.
        ProfileInfoBean.Children[] childrens = UserInfoUtils.getProfileInfo().getChildren();
        if (childrens != null && childrens.length > 0) {
            // mSelectedChildPosition must be a valid index into the array. When there are no
            // children, mChildData is not reset and keeps the child chosen earlier, which is null
            // on first load.
            mChildData = UserInfoUtils.getProfileInfo().getChildren()[mSelectedChildPosition];
        }

        if (mChildData != null) {
            mChildName = mChildData.getName();
            mTvChildName.setText(mChildName);
            // Builds the bracketed gender and yyyy-MM-dd birth date; the same string goes to the
            // payment screen as childInfo.
            mStrChildInfo = "（" + CommonUtils.formatGender(mChildData.getGender()) + " "
                    + DateUtils.dateFormat(mChildData.getBirthday(), "yyyy-MM-dd") + "）";
            mTvChildInfo.setText(mStrChildInfo);
        } else {
            mStrChildInfo = "";
            mTvChildInfo.setText("");
        }
    }

    private void initClassList() {
        mCourseOrderConfirmClassLvAdapter = new CourseOrderConfirmClassLvAdapter(this, mClassListData);
        mLvClass.setAdapter(mCourseOrderConfirmClassLvAdapter);
    }

    private void initPaymentInfo() {
        // Whether the hint shows depends only on the dateTo check in initData.
        if (isClassStarted) {
            mTvClassAlreadyStartedHint.setVisibility(View.VISIBLE);
        } else {
            mTvClassAlreadyStartedHint.setVisibility(View.GONE);
        }

        mTvTotalUnits.setText("（" + String.valueOf(mCourseUnits) + "课时）");
        mTvTotalFee.setText(String.format("￥%s", String.valueOf(mTotalFee)));
        // The deposit row is shown only for a positive booking fee; with 0 it is hidden.
        if (mBookingFee > 0) {
            mRlFrontMoneyContainer.setVisibility(View.VISIBLE);
            mTvFrontMoney.setText(String.format("￥%s", String.valueOf(mBookingFee)));
        } else {
            mRlFrontMoneyContainer.setVisibility(View.GONE);
        }

        // Applies the current payment type (TOTAL_FEE on first load) to both the radio icons and
        // the payable amount.
        updatePaymentType(mPaymentType);
        updatePaymentFee();
    }

    @Click(R.id.ll_select_child_container)
    public void selectChild() {
        // Passes the current index so the list can mark the selected child.
        SelectChildActivity_.intent(this).extra("childPosition", mSelectedChildPosition).startForResult(
                REQ_CODE_SELECT_CHILD);
    }

    @OnActivityResult(REQ_CODE_SELECT_CHILD)
    public void onSelectChildResult(int resultCode, Intent data) {
        // The returned index is read only on RESULT_OK, because a cancelled screen may return no
        // data. initChildInfo runs in both cases so that profile edits made on that screen still
        // show.
        if (resultCode == RESULT_OK) {
            mSelectedChildPosition = data.getIntExtra("childPosition", 0);
        }
        initChildInfo();
    }

    /**
     * Only swaps the two radio icons. updatePaymentFee sets the payable amount separately, so
     * callers invoke both.
     */
    private void updatePaymentType(PaymentType type) {
        mPaymentType = type;
        switch (mPaymentType) {
            case TOTAL_FEE:
                mIvPayTotalIndicator.setImageResource(R.mipmap.radio_checked);
                mIvPayFrontMoneyIndicator.setImageResource(R.mipmap.radio);
                break;
            case FRONT_MONEY:
                mIvPayTotalIndicator.setImageResource(R.mipmap.radio);
                mIvPayFrontMoneyIndicator.setImageResource(R.mipmap.radio_checked);
                break;
            default:
                break;
        }
    }

    @Click(R.id.ll_buy_all_container)
    public void onBuyAllSelected() {
        updatePaymentType(PaymentType.TOTAL_FEE);
        updatePaymentFee();
    }

    @Click(R.id.ll_front_money_container)
    public void onFrontMoneySelected() {
        updatePaymentType(PaymentType.FRONT_MONEY);
        updatePaymentFee();
    }

    @Click(R.id.rl_order_comment_container)
    public void onCommentInputContainerClick() {
        // The current comment, trimmed, is passed in for editing; an empty one starts the input
        // screen with no extra.
        String comment = mTvOrderComment.getText().toString().trim();
        if (ValidateUtils.isEmpty(comment)) {
            CourseOrderCommentInputActivity_.intent(this).startForResult(REQ_CODE_INPUT_COMMENT);
        } else {
            CourseOrderCommentInputActivity_.intent(this).extra("comment", comment).startForResult(
                    REQ_CODE_INPUT_COMMENT);
        }
    }

    @OnActivityResult(REQ_CODE_INPUT_COMMENT)
    public void onOrderCommentInputResult(int resultCode, Intent data) {
        // The comment is kept only in the TextView, and createOrder reads it back from there.
        if (resultCode == RESULT_OK) {
            String comment = data.getStringExtra("comment");
            mTvOrderComment.setText(comment);
        }
    }

    /**
     * Example: with a total of 2000 and a booking fee of 500, FRONT_MONEY shows ￥500 and TOTAL_FEE
     * shows ￥2000.
     */
    private void updatePaymentFee() {
        switch (mPaymentType) {
            case TOTAL_FEE:
                mTvRealPayment.setText(String.format("￥%s", String.valueOf(mTotalFee)));
                break;
            case FRONT_MONEY:
                mTvRealPayment.setText(String.format("￥%s", String.valueOf(mBookingFee)));
                break;
            default:
                break;
        }
    }

    @Click(R.id.btn_pay)
    public void goPay() {
        // A child is required because the child's id becomes the order's consignee; without one,
        // only a toast is shown.
        if (mChildData == null) {
            Toast.makeText(this, "请先选择孩子", Toast.LENGTH_SHORT).show();
        } else {
            createOrder();
        }
    }

    private void createOrder() {
        ReqAccountOrderSubmit reqAccountOrderSubmit = new ReqAccountOrderSubmit();
        // Request body shape: consignee {_id, type child}, items holding one term entry whose
        // count is the course units, payments {booking}, and an optional comment.
        JSONObject params = new JSONObject();
        JSONObject consignee = new JSONObject();
        JSONArray items = new JSONArray();
        JSONObject payments = new JSONObject();
        try {
            consignee.put("_id", mChildData.get_id());
            consignee.put("type", "child");
            JSONObject item = new JSONObject();
            item.put("_id", mTermId);
            item.put("type", "term");
            item.put("count", mCourseUnits);
            items.put(item);
            switch (mPaymentType) {
                case TOTAL_FEE:
                    // booking true asks for the deposit and false for the full fee, following
                    // mPaymentType.
                    payments.put("booking", false);
                    break;
                case FRONT_MONEY:
                    payments.put("booking", true);
                    break;
                default:
                    break;
            }

            params.put("consignee", consignee);
            params.put("items", items);
            params.put("payments", payments);

            String comment = mTvOrderComment.getText().toString().trim();
            // The comment key is left out entirely when the text is empty after trimming.
            if (!ValidateUtils.isEmpty(comment)) {
                params.put("comment", comment);
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and the request is still sent with whatever was
            // filled in so far.
            e.printStackTrace();
        }

        reqAccountOrderSubmit.setParams(params);
        reqAccountOrderSubmit.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The loading dialog is shown when the request starts and hidden on both
                // completion and error.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();

                try {
                    JSONObject resp = new JSONObject(response);
                    Log.d(TAG, "resp ====== " + resp);
                    // A success flag without a result object does nothing beyond hiding the
                    // dialog.
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");

                            // totalFee is the amount actually being paid: the full total for
                            // TOTAL_FEE, otherwise the booking fee. The tradeNo from the server
                            // identifies the order to pay.
                            PaymentActivity_.intent(CourseOrderConfirmActivity.this).extra("commodityName",
                                    getIntent().getStringExtra("commodityName")).extra("totalFee",
                                    mPaymentType == PaymentType.TOTAL_FEE ? mTotalFee : mBookingFee).extra("orderType",
                                    "course").extra("tradeNo", result.getString("tradeNo")).extra(
                                    "mobile", mUserMobile).extra("childInfo", mStrChildInfo).extra("childName",
                                    mChildName).start();
                            // RESULT_OK lets the screen that started this one know an order was
                            // created.
                            setResult(RESULT_OK);

                            //下单成功后刷新订单列表的订单状态
                            Intent intent = new Intent();
                            intent.setAction(AppConstant.BROADCAST_ACTION_ORDER_SUCCESS);
                            // A local broadcast lets other screens listening for the order-success
                            // action refresh order status. This screen then finishes, leaving the
                            // payment screen on top.
                            LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                            CourseOrderConfirmActivity.this.finish();
                        }
                    } else {
                        // Error codes are read from resp.error.code. An existing unpaid order and
                        // an already purchased product each get a dialog whose confirm button
                        // opens the course order list.
                        if ("error.order.unpaid_order_exists".equals(
                                JsonUtils.getStringValue(JsonUtils.getObjectValue(resp, "error"), "code"))) {
                            final OrderUnpaidHintDialog orderUnpaidHintDialog = new OrderUnpaidHintDialog(
                                    CourseOrderConfirmActivity.this);
                            orderUnpaidHintDialog.setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OrderListActivity_.intent(CourseOrderConfirmActivity.this).extra("orderType",
                                            "course").start();
                                    orderUnpaidHintDialog.dismiss();
                                }
                            });

                            orderUnpaidHintDialog.setCancel(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderUnpaidHintDialog.dismiss();
                                }
                            });
                            orderUnpaidHintDialog.show();
                        } else if ("error.order.product_already_purchased".equals(
                                JsonUtils.getStringValue(JsonUtils.getObjectValue(resp, "error"), "code"))) {
                            final OrderPaidHintDialog orderPaidHintDialog = new OrderPaidHintDialog(
                                    CourseOrderConfirmActivity.this);
                            orderPaidHintDialog.setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OrderListActivity_.intent(CourseOrderConfirmActivity.this).extra("orderType",
                                            "course").start();
                                    orderPaidHintDialog.dismiss();
                                }
                            });

                            orderPaidHintDialog.setCancel(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderPaidHintDialog.dismiss();
                                }
                            });
                            orderPaidHintDialog.show();
                        } else if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(CourseOrderConfirmActivity.this, JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors are only logged and the dialog hidden; the user sees no message
                // and can press pay again.
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqAccountOrderSubmit.startRequest();
    }
}
