/*
 * Runs a confirmation screen for registering for an activity, built from a JSON string in the
 * launching intent, where the user picks a head count, adds an order note and submits. initData
 * fills the views and sets mFee, and updateRegistrationFee keeps mTotalFee in step with
 * mRegistrationCount after every plus or minus tap. For free activities getConstants fetches a
 * per-user ticket cap into mLimit, which addPeople weighs against the quota and the registered
 * count. On submit a zero total collects tickets directly, while any other total submits an order
 * and passes the returned trade number to the payment screen. Both success paths send a local
 * order-success broadcast.
 */
package com.dravevex.guardian.activities.city.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.course.CourseOrderCommentInputActivity_;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.activities.system.ActivityPaySuccessActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;
import com.dravevex.guardian.request.ReqActivityTicketCollect;
import com.dravevex.guardian.request.ReqConstants;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.OrderUnpaidHintDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations binds the layout and the annotated views, and other screens here are started
 * through their underscore-suffixed classes, as this one starts CourseOrderCommentInputActivity_.
 */
@EActivity(R.layout.activity_order_confirm)
public class ActivityOrderConfirmActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityOrderConfirmActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    View mActionBar;
    @ViewById(R.id.img_minus)
    ImageView mImgMinus;
    @ViewById(R.id.txt_activity_name)
    TextView mTxtActivityName;
    @ViewById(R.id.txt_date)
    TextView mTxtDate;
    @ViewById(R.id.img_cover)
    ImageView mActivityCover;
    @ViewById(R.id.txt_school_name)
    TextView mTxtSchoolName;
    @ViewById(R.id.txt_fee)
    TextView mTxtFee;
    @ViewById(R.id.txt_registration_count)
    TextView mTxtRegistrationCount;
    @ViewById(R.id.txt_front_money)
    TextView mTxtRegistrationFee;
    @ViewById(R.id.txt_real_payment)
    TextView mTxtRealPayment;
    @ViewById(R.id.txt_user_mobile)
    TextView mTxtUserMobile;
    @ViewById(R.id.txt_order_comment)
    TextView mTvOrderComment;
    /**
     * Holds the activity JSON parsed from the "activityData" extra. Both success paths read its
     * "name" again. It stays null when the extra is empty.
     */
    private JSONObject mActivityData;
    private String mActivityId;
    /**
     * Whole-number fee text. The string "0" marks a free activity, and addPeople and initData test
     * it by string comparison.
     */
    private String mFee = "0";
    private String mTotalFee = "0";
    private String mUserMobile;
    /**
     * Starts at 1, and minusPeople never takes it below 1, so the total is never computed for zero
     * people.
     */
    private int mRegistrationCount = 1;
    /**
     * Quota read from the activity data. addPeople treats 0 as having no quota.
     */
    private int quta;
    private int registered;
    public static final int REQ_CODE_INPUT_COMMENT = 2;
    private int ticketsPerUser;
    /**
     * Written only in the getConstants response, which initData requests only for free activities.
     * addPeople reads it only in the branch for free activities with a quota.
     */
    private int mLimit;

    @AfterViews
    public void init() {
        // Runs after view injection, so the view fields used in initData are already bound.
        initActionBar();
        initData();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("确认订单");
    }

    @Click(R.id.img_minus)
    public void minusPeople() {
        // Keeps the floor at 1. A tap at 1 changes neither the count nor the fee.
        if (mRegistrationCount > 1) {
            mRegistrationCount--;
            mTxtRegistrationCount.setText(String.valueOf(mRegistrationCount));
            updateRegistrationFee();
        }
        // Runs even when the count did not change, so the icon always matches the current count.
        minusShow();
    }

    // The upper bound depends on whether the activity has a quota and whether it is free
    @Click(R.id.img_plus)
    public void addPeople() {
        // A quota of 0 skips the quota arithmetic below.
        if (quta == 0) {
            if ("0".equals(mFee)) {
                // Free with no quota allows at most 2 people. A tap at 2 only shows the limit
                // toast.
                if (mRegistrationCount < 2) {
                    mRegistrationCount++;
                    mTxtRegistrationCount.setText(String.valueOf(mRegistrationCount));
                    updateRegistrationFee();
                    minusShow();
                } else if (mRegistrationCount == 2) {
                    Toast.makeText(this, "可用名额已达到上限", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Paid with no quota has no upper bound, so every tap adds one person.
                mRegistrationCount++;
                mTxtRegistrationCount.setText(String.valueOf(mRegistrationCount));
                updateRegistrationFee();
                minusShow();
            }
        } else {
            if ("0".equals(mFee)) {
                // mLimit comes from getConstants. For example, with mLimit 3 the count can go 1,
                // 2, 3, and a fourth tap shows the toast.
                if (mRegistrationCount < mLimit) {
                    mRegistrationCount++;
                    mTxtRegistrationCount.setText(String.valueOf(mRegistrationCount));
                    updateRegistrationFee();
                    minusShow();
                } else if (mRegistrationCount == mLimit) {
                    Toast.makeText(this, "可用名额已达到上限", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Paid with a quota is capped by the seats left. For example, quota 20 with 18
                // registered allows at most 2 people.
                if (mRegistrationCount < (quta - registered)) {
                    mRegistrationCount++;
                    mTxtRegistrationCount.setText(String.valueOf(mRegistrationCount));
                    updateRegistrationFee();
                    minusShow();
                } else if (mRegistrationCount == quta - registered) {
                    Toast.makeText(this, "可用名额已达到上限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void minusShow() {
        // Shows the active minus icon above 1 and the gray icon at exactly 1.
        if (mRegistrationCount > 1) {
            mImgMinus.setImageResource(R.mipmap.activity_registration_people_minus);
        } else if (mRegistrationCount == 1) {
            mImgMinus.setImageResource(R.mipmap.activity_registration_people_gray);
        }
    }

    private void initData() {
        // When the extra is empty, nothing below runs, so the views stay unfilled and mFee and
        // mTotalFee keep their "0" defaults.
        boolean activityDataIsEmpty = ValidateUtils.isEmpty(getIntent().getStringExtra("activityData"));
        try {
            if (!activityDataIsEmpty) {
                mActivityData = new JSONObject(getIntent().getStringExtra("activityData"));
                mActivityId = JsonUtils.getStringValue(mActivityData, "_id");
                quta = JsonUtils.getIntValue(mActivityData, "quota");
                // The registered count sits in the nested "participants" object, not at the top
                // level.
                registered = JsonUtils.getIntValue(JsonUtils.getObjectValue(mActivityData, "participants"), "registered");
                Log.d(TAG, "mActivityData ======= " + mActivityData);
                mTxtActivityName.setText(JsonUtils.getStringValue(mActivityData, "name"));
                ImageUtils.showNetWorkImageByImageLoader(mActivityCover, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(mActivityData, "cover"));
                ViewGroup.LayoutParams lp = mActivityCover.getLayoutParams();
                // Integer arithmetic. For example, a width of 1080 px and a margin of 30 px give
                // (480 - 60) / 2 = 210 px of height.
                lp.height = (App.sWidthPix * 4 / 9 - 2 * getResources().getDimensionPixelSize(R.dimen.common_margin)) / 2;
                String formattedDate = JsonUtils.getDateValue(mActivityData, "dateFrom", "yyyy-MM-dd HH:mm");
                if (!ValidateUtils.isEmpty(formattedDate)) {
                    mTxtDate.setText(formattedDate + " 开始");
                } else {
                    mTxtDate.setText("");
                }
                mTxtSchoolName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(mActivityData, "address"), "countyName"));
                // Read as whole yuan, as the other fee readers do, so a missing fee is "0" and a
                // fee such as 25.5 gives "25".
                mFee = String.valueOf(JsonUtils.getIntValue(mActivityData, "fee"));
                if ("0".equals(mFee)) {
                    // The request is asynchronous, so mLimit is filled only when its response
                    // arrives, after this method has returned.
                    getConstants();
                    mTxtFee.setText("免费");
                } else {
                    mTxtFee.setText("￥" + mFee);
                }
                // The mobile is shown here and also passed as an extra to the success and payment
                // screens.
                mUserMobile = UserInfoUtils.getUserInfo().getContact().getMobile();
                mTxtUserMobile.setText(mUserMobile);
                // Sets the starting total for one person, so mTotalFee is correct before any plus
                // or minus tap.
                updateRegistrationFee();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateRegistrationFee() {
        // mFee is whole-number text (see initData). Example: 3 people at fee "25" gives
        // mTotalFee "75". With fee "0" the total is always "0", which is what registerActivity
        // branches on.
        mTotalFee = String.valueOf(mRegistrationCount * Integer.parseInt(mFee));
        mTxtRegistrationFee.setText("￥" + mTotalFee);
        mTxtRealPayment.setText("￥" + mTotalFee);
    }

    @Click(R.id.rl_comment_input_container)
    public void onCommentInputContainerClick() {
        // The trimmed note text is the value createOrder sends. A non-empty note is passed along
        // so the input screen can edit it.
        String comment = mTvOrderComment.getText().toString().trim();
        if (ValidateUtils.isEmpty(comment)) {
            CourseOrderCommentInputActivity_.intent(this).startForResult(REQ_CODE_INPUT_COMMENT);
        } else {
            CourseOrderCommentInputActivity_.intent(this).extra("comment", comment).startForResult(REQ_CODE_INPUT_COMMENT);
        }
    }

    @OnActivityResult(REQ_CODE_INPUT_COMMENT)
    public void onOrderCommentInputResult(int resultCode, Intent data) {
        // Only a RESULT_OK result replaces the note. A cancelled input leaves the previous text in
        // place.
        if (resultCode == RESULT_OK) {
            String comment = data.getStringExtra("comment");
            mTvOrderComment.setText(comment);
        }
    }

    // Free registrations collect tickets directly; paid ones go through an order
    @Click(R.id.btn_register_now)
    public void registerActivity() {
        if ("0".equals(mTotalFee)) {
            ticketCollect();
        } else {
            createOrder();
        }
    }

    private void ticketCollect() {
        JSONObject params = new JSONObject();
        try {
            params.put("activityId", mActivityId);
            // Only the activity id and the count are sent. The order note is not part of the
            // ticket request.
            params.put("count", mRegistrationCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReqActivityTicketCollect reqActivityTicketCollect = new ReqActivityTicketCollect();
        reqActivityTicketCollect.setParams(params);
        reqActivityTicketCollect.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // org.json's getBoolean throws JSONException when "success" is missing or not
                    // a boolean, and the catch below absorbs it.
                    if (result.getBoolean("success")) {
                        Intent intent = new Intent();
                        intent.setAction(AppConstant.BROADCAST_ACTION_ORDER_SUCCESS);
                        // The broadcast goes out before the success screen starts. This screen is
                        // not finished, so it stays on the back stack.
                        LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                        ActivityPaySuccessActivity_.intent(ActivityOrderConfirmActivity.this).extra("commodityName", JsonUtils.getStringValue(mActivityData, "name"))
                                .extra("fee", mTotalFee).extra("userMobile", mUserMobile).extra("registrationCount", String.valueOf(mRegistrationCount)).start();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ActivityOrderConfirmActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });
        reqActivityTicketCollect.startRequest();
    }

    private void createOrder() {
        ReqAccountOrderSubmit reqAccountOrderSubmit = new ReqAccountOrderSubmit();
        JSONObject params = new JSONObject();
        JSONObject consignee = new JSONObject();
        JSONArray items = new JSONArray();
        // Sent as an empty object. The server builds the payment from the trade number later used
        // by PaymentActivity_.
        JSONObject payments = new JSONObject();

        try {
            // The order is made out to the logged-in user, who is the consignee of type "user".
            consignee.put("_id", UserInfoUtils.getUserInfo().get_id());
            consignee.put("type", "user");
            JSONObject item = new JSONObject();
            item.put("_id", mActivityId);
            item.put("type", "activity");
            item.put("count", mRegistrationCount);
            items.put(item);
            params.put("consignee", consignee);
            params.put("items", items);
            params.put("payments", payments);

            String comment = mTvOrderComment.getText().toString().trim();
            if (!ValidateUtils.isEmpty(comment)) {
                // The note is added only when non-empty after trimming, so a blank note leaves the
                // "comment" key out entirely.
                params.put("comment", comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqAccountOrderSubmit.setParams(params);
        reqAccountOrderSubmit.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Paired with hideLoadingDialog in both onCompleted and onEndedWithError.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // Hidden before parsing, so a malformed response still closes the loading dialog.
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    Log.d(TAG, "resp ====== " + resp);
                    if (resp.getBoolean("success")) {
                        // A success without "result" does nothing, and the user stays on this
                        // screen.
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");
                            PaymentActivity_.intent(ActivityOrderConfirmActivity.this).extra("commodityName", JsonUtils.getStringValue(mActivityData, "name"))
                                    .extra("totalFee", Integer.parseInt(mTotalFee))
                                    .extra("orderType", "activity")
                                    .extra("tradeNo", result.getString("tradeNo"))
                                    .extra("mobile", mUserMobile)
                                    .extra("fee", mTotalFee)
                                    .extra("registrationCount", String.valueOf(mRegistrationCount)).start();
                            // The result is set before finish so that the screen that started this
                            // one sees RESULT_OK.
                            setResult(RESULT_OK);
                            Intent intent = new Intent();
                            intent.setAction(AppConstant.BROADCAST_ACTION_ORDER_SUCCESS);
                            LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                            finish();
                        }
                    } else {
                        // The "error" object's code is checked first. Only this code opens the
                        // dialog, and any other failure falls through to the toast.
                        if ("error.order.unpaid_order_exists".equals(JsonUtils.getStringValue(JsonUtils.getObjectValue(resp, "error"), "code"))) {
                            final OrderUnpaidHintDialog orderUnpaidHintDialog = new OrderUnpaidHintDialog(ActivityOrderConfirmActivity.this);
                            orderUnpaidHintDialog.setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming opens the order list filtered to activity orders,
                                    // and the dialog is then dismissed.
                                    OrderListActivity_.intent(ActivityOrderConfirmActivity.this).extra("orderType", "activity").start();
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
                        } else if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityOrderConfirmActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                // Hides the loading dialog on network failure as well, so it never stays on screen
                // after the request ends.
                hideLoadingDialog();
            }
        });
        reqAccountOrderSubmit.startRequest();
    }

    // Loads the per-user ticket limit and caps it by the remaining quota
    private void getConstants() {
        ReqConstants reqConstants = new ReqConstants();
        reqConstants.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        JSONObject data = JsonUtils.getObjectValue(result, "result");
                        // The cap sits under the nested result.activity object.
                        ticketsPerUser = JsonUtils.getIntValue(JsonUtils.getObjectValue(data, "activity"), "ticketsPerUser");
                        // When more people are registered than the quota allows, the remaining
                        // count is negative and the per-user cap is used unchanged.
                        if (quta - registered < 0) {
                            mLimit = ticketsPerUser;
                        } else if (ticketsPerUser < (quta - registered)) {
                            mLimit = ticketsPerUser;
                        } else {
                            mLimit = quta - registered;
                        }
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ActivityOrderConfirmActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });
        reqConstants.startRequest();
    }
}
