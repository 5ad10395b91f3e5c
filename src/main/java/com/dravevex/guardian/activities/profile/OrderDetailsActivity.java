/*
 * Shows one course order's details and lets the user pay for it or cancel it. init reads the
 * "orderId" and "orderData" extras, works out the amount payable from orderData, then
 * getAccountOrderDetails fetches the order by id and fills every view from the response, using
 * joinTime to turn the term schedule into one line of text. pay() and orderCancel() read
 * mOrderData from the intent, while pay() also uses the child name and info cached by the latest
 * fetch. A successful cancel, a successful payment result or a pay-success broadcast triggers a
 * silent refetch with isPullToRefresh set, and the first two also set RESULT_OK for the caller.
 */
package com.dravevex.guardian.activities.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderCancel;
import com.dravevex.guardian.request.ReqGetAccountOrder;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_details)
public class OrderDetailsActivity extends BaseFragmentActivity {
    private static final String TAG = OrderDetailsActivity.class.getSimpleName();
    /**
     * Request code passed to startForResult in pay(); onActivityResult compares against it so that
     * only a payment screen returning RESULT_OK causes a refresh.
     */
    private static final int REQ_CODE_PAYMENT_RESULT = 0x65;
    @ViewById(R.id.srl_order_list_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.rl_product_info_container)
    RelativeLayout mRlProductInfoContainer;
    @ViewById(R.id.txt_id)
    TextView mTxtId;
    @ViewById(R.id.txt_school_name)
    TextView mSchoolName;
    @ViewById(R.id.txt_class_name)
    TextView mTxtClassName;
    @ViewById(R.id.txt_ower_name)
    TextView mTxtOwerName;
    @ViewById(R.id.txt_course_name)
    TextView mTxtCourseName;
    @ViewById(R.id.img_course_logo)
    RoundedImageView mImgCourseLogo;
    @ViewById(R.id.txt_schedule)
    TextView mTxtSchedule;
    @ViewById(R.id.txt_units_finished_to_course_units)
    TextView mUnitsFinishedToCourseUnits;
    @ViewById(R.id.pb_items_scale)
    ProgressBar mProItemsScale;
    @ViewById(R.id.txt_student_count)
    TextView mTxtStudentCount;
    @ViewById(R.id.txt_comment)
    TextView mTxtComment;
    @ViewById(R.id.txt_pay_status)
    TextView mTxtPayStatus;
    @ViewById(R.id.txt_pay_hint)
    TextView mTxtPayHint;
    @ViewById(R.id.txt_total_fee)
    TextView mTxtTotalFee;
    @ViewById(R.id.rl_comment_container)
    RelativeLayout mRlCommentContainer;
    @ViewById(R.id.txt_price)
    TextView mTxtPrice;
    @ViewById(R.id.txt_order_time)
    TextView mTxtOrderTime;
    @ViewById(R.id.txt_order_status)
    TextView mTxtOrderStatus;
    @ViewById(R.id.txt_child_name)
    TextView mTxtChildName;
    @ViewById(R.id.txt_child_info)
    TextView mTxtChildInfo;
    @ViewById(R.id.txt_campus_name)
    TextView mTxtCampusName;
    @ViewById(R.id.txt_campus_address_details)
    TextView mTxtCampusAddressDetails;
    @ViewById(R.id.rl_pay_way_container)
    RelativeLayout mRlPayWayContainer;
    @ViewById(R.id.txt_order_way)
    TextView mTxtOrderWay;
    /**
     * Row holding the pay and cancel buttons; the status switch in the fetch handler makes it
     * visible only for an "unpaid" order.
     */
    @ViewById(R.id.rl_action_button)
    RelativeLayout mRlActionButton;

    /**
     * Replaced in init by the "orderId" extra, which is null if the caller did not supply it; this
     * is the id sent with every detail request.
     */
    private String mOrderId = "";
    /**
     * Set from tenant._id on each successful fetch and passed on by toSchoolDetails, so it is
     * still null if the school name is tapped before the first response.
     */
    private String mSchoolId;
    private String mCommodityName;
    /**
     * Computed once in init from the orderData extra and never updated by later fetches; it is
     * both displayed and sent to the payment screen as "totalFee".
     */
    private int mTotalFee;
    /**
     * mChildName and mStrChildInfo are cached by each successful fetch so pay() can forward them
     * to the payment screen.
     */
    private String mChildName;
    private String mStrChildInfo;
    /**
     * Parsed from the "orderData" extra. It stays null if the extra is empty or cannot be parsed,
     * and it supplies tradeNo, the first item name and the _id used for cancelling.
     */
    private JSONObject mOrderData;
    /**
     * When true, onStarted skips the loading dialog. Every refetch sets it to true first, and
     * nothing shown here sets it back to false, so once set it stays true.
     */
    private boolean isPullToRefresh = false;

    /**
     * Runs after view injection. orderId must be read before the fetch at the end, and the
     * receiver is registered before that fetch so a pay-success broadcast can trigger a refresh.
     */
    @AfterViews
    public void init() {
        initActionBar();
        mOrderId = getIntent().getStringExtra("orderId");
        initPaymentCBReceiver();
        // The amount is worked out only when the caller passed order data; otherwise mTotalFee
        // stays 0 and the fee views keep their layout text.
        if (!ValidateUtils.isEmpty(getIntent().getStringExtra("orderData"))) {
            try {
                mOrderData = new JSONObject(getIntent().getStringExtra("orderData"));
                Log.d(TAG, "mOrderData ==== " + mOrderData);
                // A booking with a positive bookingFee charges that fee as a deposit. A booking
                // whose bookingFee is 0 falls through to full payment.
                boolean isBooking = JsonUtils.getBooleanValue(mOrderData, "booking", false);
                int bookingFee = JsonUtils.getIntValue(mOrderData, "bookingFee");
                if (isBooking && bookingFee > 0) {
                    mTotalFee = bookingFee;
                    mTxtPayStatus.setText("定金");
                } else {
                    mTxtPayStatus.setText("全额支付");
                    // Full payment subtracts voucher credit when present. For example, totalAmount
                    // 500 with actualAmountByVouchers 100 gives mTotalFee 400, shown as ￥400;
                    // without vouchers it would be 500.
                    if (JsonUtils.hasValue(mOrderData, "actualAmountByVouchers")) {
                        mTotalFee = mOrderData.getInt("totalAmount") - mOrderData.getInt("actualAmountByVouchers");
                    } else {
                        mTotalFee = mOrderData.getInt("totalAmount");
                    }
                }
                // The same amount fills both the total and the price views.
                mTxtTotalFee.setText("￥" + String.valueOf(mTotalFee));
                mTxtPrice.setText("￥" + String.valueOf(mTotalFee));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fetch runs whether or not orderData was supplied; it depends only on mOrderId.
        getAccountOrderDetails();
    }

    /**
     * The receiver is handed to the base class together with the pay-success action; its onReceive
     * refetches the order.
     */
    private void initPaymentCBReceiver() {
        setReceiver(new PaymentCBReceiver());
        registerReceiver(AppConstant.BROADCAST_ACTION_PAY_SUCCESS);
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("订单详情");
    }

    /**
     * Can be called any number of times; each call builds a new request for mOrderId and
     * overwrites the views from the response. The listener is attached before startRequest so
     * onStarted is not missed.
     */
    private void getAccountOrderDetails() {
        ReqGetAccountOrder reqGetAccountOrder = new ReqGetAccountOrder();
        reqGetAccountOrder.setOrderId(mOrderId);
        reqGetAccountOrder.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The blocking dialog appears only on the first load; silent refreshes leave the
                // current contents visible.
                if (!isPullToRefresh) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                try {
                    // A response without a boolean "success" makes getBoolean throw JSONException,
                    // which is handled by the catch below with the generic failure toast.
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // Declared final so the product click listener can read it later. All
                        // course, term and campus fields below come from the first element of
                        // "items", and an empty "items" or "owners" array makes getJSONObject(0)
                        // throw JSONException, which skips all remaining view updates and lands in
                        // the catch.
                        final JSONObject data = JsonUtils.getObjectValue(result, "result");
                        mTxtId.setText("订单号 ：" + JsonUtils.getStringValue(data, "tradeNo"));

                        // 学校名称
                        mSchoolName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "tenant"), "shortName"));
                        // 班级名
                        mTxtClassName.setText(JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "name"));
                        // 孩子姓名
                        mTxtOwerName.setText(JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "owners").getJSONObject(0), "name"));
                        // 课程名称
                        mTxtCourseName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "course"), "name"));
                        // A new listener replaces the old one on every fetch, and it opens the
                        // product page with the _id of the first item's course.
                        mRlProductInfoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // getJSONObject(0) is evaluated again at click time, which is
                                    // why this call needs its own JSONException handler.
                                    ProductDetailActivity_.intent(OrderDetailsActivity.this)
                                            .extra("courseId", JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "course"), "_id")).start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // 课程图片
                        ImageUtils.showNetWorkImageByImageLoader(mImgCourseLogo, R.mipmap.default_jxb_image,
                                ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items")
                                        .getJSONObject(0), "course"), "coverThumbnail"));

                        // 排课时间
                        mTxtSchedule.setText(joinTime(JsonUtils.getArrayValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "schedule"), JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "scheduleMode")));

                        // 校区名称
                        mTxtCampusName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "clazz"), "campus"), "name"));
                        // The tenant id is kept for toSchoolDetails. The campus address below is
                        // read through items[0].term.clazz.campus.address.
                        mSchoolId = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "tenant"), "_id");
                        JSONObject address = JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "clazz"), "campus"), "address");
                        // isNull is true both when countyName is absent and when it is JSON null;
                        // in either case only the details are shown. Otherwise the county is
                        // prepended with no separator.
                        if (address.isNull("countyName")) {
                            // 学校详细地址
                            mTxtCampusAddressDetails.setText(JsonUtils.getStringValue(address, "details"));
                        } else {
                            // 学校地址区和详细地址
                            mTxtCampusAddressDetails.setText(JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details"));
                        }
                        // 课程进度
                        String strUnitsFinished = JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "unitsFinished");
                        // The string forms of unitsFinished and courseUnits are used for display,
                        // and the int forms of the same keys are used for arithmetic.
                        String strCourseUnits = JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "courseUnits");
                        int unitsFinished = JsonUtils.getIntValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "unitsFinished");
                        int courseUnits = JsonUtils.getIntValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "courseUnits");
                        // The guard avoids division by zero; with courseUnits 0 the progress bar
                        // and text keep their previous values. For example, 3 of 8 units gives
                        // 3*100/8 = 37 under integer division, so the bar shows 37 and the text
                        // reads "3/8课时 (37%)". Multiplying first keeps the percentage from
                        // collapsing to 0.
                        if (courseUnits != 0) {
                            mProItemsScale.setProgress(unitsFinished * 100 / courseUnits);
                            String unitsFinishedToCourseUnits = strUnitsFinished + "/" + strCourseUnits + "课时" + " (" + unitsFinished * 100 / courseUnits + "%)";
                            mUnitsFinishedToCourseUnits.setText(unitsFinishedToCourseUnits);
                        }

                        // 课程人数
                        String studentCount = JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "enrolledCount") + "/" + JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term"), "quota") + "人";
                        // The text is enrolledCount/quota followed by the unit suffix, for example
                        // "12/20人".
                        mTxtStudentCount.setText(studentCount);

                        // 是否显示订单额外提示
                        if (JsonUtils.getObjectValue(JsonUtils.getArrayValue(data, "items").getJSONObject(0), "term").has("dateTo")) {
                            // has() is true whenever the term contains a dateTo key, even one
                            // holding JSON null, so the hint shows in that case too.
                            mTxtPayHint.setVisibility(View.VISIBLE);
                        } else {
                            mTxtPayHint.setVisibility(View.GONE);
                        }

                        // 是否显示备注
                        if (ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "comment"))) {
                            mRlCommentContainer.setVisibility(View.GONE);
                        } else {
                            mRlCommentContainer.setVisibility(View.VISIBLE);
                            mTxtComment.setText(JsonUtils.getStringValue(data, "comment"));
                        }

                        // 订单下单时间
                        mTxtOrderTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "creation"), "timestamp", "yyyy-MM-dd HH:mm"));
                        // 区分订单状态
                        switch (JsonUtils.getStringValue(data, "status")) {
                            // Only "unpaid" uses the theme colour and shows the action row; every
                            // other listed status hides it. A status matching no case leaves the
                            // text, colour and button visibility as they were from the layout or
                            // the previous fetch.
                            case "unpaid":
                                //订单未支付
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_theme_color1));
                                mTxtOrderStatus.setText("未支付");
                                mRlActionButton.setVisibility(View.VISIBLE);
                                break;
                            case "paid":
                                //订单已支付
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已完成");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "booked":
                                //订单已预订
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已预订");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "cancelled":
                                //订单已取消
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已取消");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "deleted":
                                //订单已删除
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已删除");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "closed":
                                //订单已关闭
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已关闭");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "refunded":
                                //订单已退款
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("已退款");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                            case "insufficient":
                                //余额不足
                                mTxtOrderStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
                                mTxtOrderStatus.setText("余额不足");
                                mRlActionButton.setVisibility(View.GONE);
                                break;
                        }
                        // 学生信息
                        mChildName = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "consignee"), "name");
                        // The name and the info string are both shown and cached for pay(). The
                        // info is "(gender birthday)", where formatGender returns an empty string
                        // for any value other than male or female, giving "( birthday)".
                        mTxtChildName.setText(mChildName);
                        mStrChildInfo = "(" + formatGender(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "consignee"), "gender")) + " " + JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "consignee"), "birthday", "yyyy-MM-dd") + ")";
                        mTxtChildInfo.setText(mStrChildInfo);

                        // 有支付记录时显示支付渠道信息
                        if (JsonUtils.getArrayValue(data, "paymentLogs").length() != 0) {
                            // Only the name of the first payment log is shown, even when there are
                            // several.
                            mRlPayWayContainer.setVisibility(View.VISIBLE);
                            mTxtOrderWay.setText(JsonUtils.getStringValue(JsonUtils.getArrayValue(data, "paymentLogs").getJSONObject(0), "name"));
                        } else {
                            mRlPayWayContainer.setVisibility(View.GONE);
                        }
                    } else {
                        // When success is false, the server's message is toasted only if
                        // error.message exists; otherwise the failure passes silently and the
                        // views keep their contents.
                        if (result.has("error") && result.getJSONObject("error").has("message")) {
                            Toast.makeText(OrderDetailsActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Hides the dialog on both the success and the server-failure paths. The
                    // dialog from orderCancel's request is also cleared here, because a successful
                    // cancel ends with this refetch.
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    // Any JSON problem while filling the views ends here; views set before the
                    // failing lookup keep their new values.
                    Toast.makeText(OrderDetailsActivity.this, "获取订单详情失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors only dismiss the dialog; no message is shown and the previous
                // contents stay on screen.
                hideLoadingDialog();
                hideLoadingDialog();
            }
        });
        reqGetAccountOrder.startRequest();
    }

    /**
     * Static and stateless. null, or any value other than "male" and "female", yields an empty
     * string.
     */
    public static String formatGender(String gender) {
        String formattedGender = "";
        if (gender != null) {
            switch (gender) {
                case "male":
                    formattedGender = "男";
                    break;
                case "female":
                    formattedGender = "女";
                    break;
            }
        }
        return formattedGender;
    }

    @Click(R.id.txt_school_name)
    public void toSchoolDetails() {
        // Sends whatever mSchoolId the latest successful fetch stored.
        SchoolDetailActivity_.intent(this).extra("schoolId", mSchoolId).start();
    }

    @Click(R.id.btn_pay)
    public void pay() {
        JSONObject params = new JSONObject();
        try {
            // tradeNo comes from the intent's mOrderData, not from the refreshed response. It
            // passes through params and is read back from it when the payment intent is built.
            params.put("tradeNo", JsonUtils.getStringValue(mOrderData, "tradeNo"));
            JSONObject payments = new JSONObject();
            payments.put("weixin", "APP");
            params.put("payments", payments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The commodity name is the first item's name from mOrderData. If mOrderData is null,
            // the previous mCommodityName, initially null, is sent instead.
            if (mOrderData != null) {
                mCommodityName = mOrderData.getJSONArray("items").getJSONObject(0).getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Opens the payment screen for a result. The amount is mTotalFee from init, and the
            // child fields come from the last successful fetch. If params.getString throws, the
            // screen is not opened and only a stack trace is printed.
            PaymentActivity_.intent(this)
                    .extra("commodityName", mCommodityName)
                    .extra("totalFee", mTotalFee)
                    .extra("isFromOrderList", true)
                    .extra("orderType", "course")
                    .extra("tradeNo", params.getString("tradeNo"))
                    .extra("mobile", UserInfoUtils.getUserInfo().getContact().getMobile())
                    .extra("childInfo", mStrChildInfo)
                    .extra("childName", mChildName)
                    .startForResult(REQ_CODE_PAYMENT_RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_pay_cancel)
    public void payCancel() {
        // Cancelling always goes through the confirmation dialog in orderCancel.
        orderCancel();
    }

    /**
     * Indexed directly by dayOfWeek, with 0 for Sunday through 6 for Saturday; an index outside
     * 0..6 throws ArrayIndexOutOfBoundsException.
     */
    String[] weekMap = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 将课程时间排序并格式化输出
     *
     * @param schedule     课程时间集合
     * @param scheduleMode 课程类型
     */
    private String joinTime(JSONArray schedule, final String scheduleMode) {
        // Sorts the schedule in place, then produces one of four formats: a per-date list for
        // customized mode, or for weekly mode a "first至last" day range, a list of day names
        // sharing one time, or a per-day list. shortTime then trims leading zeros from hours.
        String joined = "";
        // A null or empty schedule returns the placeholder text at once.
        if (schedule == null || schedule.length() == 0) {
            return "暂无";
        }
        // Reads the private "values" list of JSONArray by reflection so Collections.sort reorders
        // the caller's array itself; later index reads in this method see the sorted order. If the
        // field cannot be found or accessed, the exception is caught and the original order is
        // used.
        if (schedule.length() > 1) {
            try {
                // 通过反射取得 JSONArray 内部列表以便原地排序
                Field field = JSONArray.class.getDeclaredField("values");
                field.setAccessible(true);
                List<JSONObject> objs = (List<JSONObject>) field.get(schedule);
                Collections.sort(objs, new Comparator<JSONObject>() {

                    @Override
                    public int compare(JSONObject arg0, JSONObject arg1) {
                        // The hour and minute digits are concatenated into one integer: "09:30"
                        // gives 930 and "14:05" gives 1405, so subtracting them orders entries by
                        // time. A startTime without ":" makes split()[1] throw
                        // ArrayIndexOutOfBoundsException.
                        String strTime = JsonUtils.getStringValue(arg0, "startTime");
                        String strTime1 = JsonUtils.getStringValue(arg1, "startTime");
                        int start = Integer.parseInt(strTime.split(":")[0] + strTime.split(":")[1]);
                        int start1 = Integer.parseInt(strTime1.split(":")[0] + strTime1.split(":")[1]);
                        int diffTime = 0;
                        // In customized mode, entries are compared by their UTC date when both
                        // have one, and by start time otherwise.
                        if ("customized".equals(scheduleMode)) {
                            if (!arg0.isNull("date") && !arg1.isNull("date")) {
                                String date = JsonUtils.getStringValue(arg0, "date");
                                String date1 = JsonUtils.getStringValue(arg1, "date");
                                // Long.compare returns -1, 0 or 1. Two entries on the same date
                                // compare equal here, because start time is used only when a date
                                // is missing.
                                int datePosition = Long.compare(CommonUtils
                                        .utc2Local(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                        .getTime(), CommonUtils
                                        .utc2Local(date1, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                        .getTime());
                                diffTime = datePosition;
                            } else {
                                diffTime = start - start1;
                            }
                        } else {
                            // (d+6)%7 moves Sunday to the end: Monday 1 becomes 0, Saturday 6
                            // becomes 5 and Sunday 0 becomes 6. Sunday against Monday therefore
                            // gives 6-0 = 6 and sorts after it.
                            if (!arg0.isNull("dayOfWeek") && !arg1.isNull("dayOfWeek")) {
                                // 周一排在最前，周日排在最后
                                int dayPosition = (JsonUtils.getIntValue(arg0, "dayOfWeek") + 6) % 7
                                        - (JsonUtils.getIntValue(arg1, "dayOfWeek") + 6) % 7;
                                diffTime = dayPosition;
                            } else {
                                diffTime = start - start1;
                            }
                        }
                        return diffTime;
                    }
                });
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
        // 排序结束
        JSONObject json = null;
        // Each customized entry becomes its local date in "M-d" form, then " start-end", with
        // entries joined by "、".
        if ("customized".equals(scheduleMode)) {
            for (int i = 0; i < schedule.length(); i++) {
                json = JsonUtils.getObjectValue(schedule, i);
                joined += ("".equals(joined) ? "" : "、") + CommonUtils.utc2Local(JsonUtils.getStringValue(json, "date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "M-d") + startEnd(JsonUtils.getStringValue(json, "startTime"), JsonUtils.getStringValue(json, "endTime"), " ");
            }
        } else {
            // item and lastItem are read after sorting, so they are the earliest and latest
            // entries in weekday order.
            JSONObject item = JsonUtils.getObjectValue(schedule, 0), lastItem = JsonUtils
                    .getObjectValue(schedule, schedule.length() - 1);
            // Needs at least four entries on consecutive days with identical times. For example,
            // dayOfWeek 1 to 5, all 09:00-10:00, gives weekMap[1]+"至"+weekMap[5]+" 09:00-10:00".
            // Saturday followed by Sunday does not count as consecutive, because isContinuous
            // requires exactly previous+1.
            if (schedule.length() > 3 && isContinuous(schedule)) {
                int index = Integer.parseInt(JsonUtils.getStringValue(item, "dayOfWeek"));
                int lastIndex = Integer.parseInt(JsonUtils.getStringValue(lastItem, "dayOfWeek"));
                if (isNull(weekMap[index])) {
                    joined += "";
                } else {
                    joined += weekMap[index];
                }
                joined += "至";
                if (isNull(weekMap[lastIndex])) {
                    joined += "";
                } else {
                    joined += weekMap[lastIndex];
                }
                joined += startEnd(JsonUtils.getStringValue(item, "startTime"),
                        JsonUtils.getStringValue(item, "endTime"), " ");
            } else if (schedule.length() > 1 && isSameTime(schedule)) {
                joined += weeks + startEnd(JsonUtils.getStringValue(item, "startTime"),
                        JsonUtils.getStringValue(item, "endTime"), " ");
            } else {
                // Fallback: each entry becomes its day name plus " start-end", joined by "、".
                for (int i = 0; i < schedule.length(); i++) {
                    json = JsonUtils.getObjectValue(schedule, i);
                    joined += ("".equals(joined) ? "" : "、");
                    if (isNull(weekMap[Integer
                            .parseInt(JsonUtils.getStringValue(json, "dayOfWeek"))])) {
                        joined += "";
                    } else {
                        joined += weekMap[Integer.parseInt(JsonUtils.getStringValue(json, "dayOfWeek"))];
                    }
                    joined += startEnd(JsonUtils.getStringValue(json, "startTime"),
                            JsonUtils.getStringValue(json, "endTime"), " ");
                }
            }
        }
        // An empty result after trimming also falls back to the placeholder text.
        if (!isNull(shortTime(joined))) {
            return shortTime(joined);
        } else {
            return "暂无";
        }
    }

    /**
     * 判断是空对象
     */
    private boolean isNull(String str) {
        // Treats null and "" alike; the other helpers rely on this to skip missing parts.
        return str == null ? true : str.isEmpty();
    }

    /**
     * 格式化开始和结束时间
     */
    private String startEnd(String start, String end, String prefix) {
        // For example, (" ", "09:00", "10:30") gives " 09:00-10:30". A missing end drops the dash,
        // and a missing start gives " -10:30".
        return (isNull(prefix) ? "" : prefix) + (isNull(start) ? "" : start)
                + (isNull(end) ? "" : "-" + end);
    }

    /**
     * 缩短时间
     */
    private String shortTime(String t) {
        // The pattern removes a 0 that is followed by one digit and a colon, so "09:00-10:30"
        // becomes "9:00-10:30", while "10:30" is untouched because its 0 is followed by a colon. A
        // null or empty input returns "".
        return !isNull(t) ? !isNull(t.replaceAll("0(\\d:\\d+)", "$1")) ? t.replaceAll(
                "0(\\d:\\d+)", "$1") : "" : "";
    }

    /**
     * True when each dayOfWeek is exactly one more than the previous one and start and end times
     * match throughout. An array of zero or one entries returns true, because the loop body never
     * runs.
     */
    private boolean isContinuous(JSONArray schedule) {
        for (int i = 1; i < schedule.length(); i++) {
            JSONObject previouItem = JsonUtils.getObjectValue(schedule, i - 1);
            JSONObject item = JsonUtils.getObjectValue(schedule, i);
            if (Integer.parseInt(JsonUtils.getStringValue(item, "dayOfWeek")) == Integer
                    .parseInt(JsonUtils.getStringValue(previouItem, "dayOfWeek")) + 1
                    && JsonUtils.getStringValue(item, "startTime").equals(
                    JsonUtils.getStringValue(previouItem, "startTime"))
                    && JsonUtils.getStringValue(item, "endTime").equals(
                    JsonUtils.getStringValue(previouItem, "endTime"))) {
                if (i == schedule.length() - 1) {
                    return true;
                }
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts weeks with the first entry's day name and appends "、" and each later day while times
     * keep matching. It returns false at the first mismatch, leaving weeks partly built. It reads
     * index 0 directly, so it needs at least one entry; joinTime calls it only with more than one.
     */
    private boolean isSameTime(JSONArray schedule) {
        weeks = weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(schedule, 0),
                "dayOfWeek"))];
        for (int i = 1; i < schedule.length(); i++) {
            JSONObject previouItem = JsonUtils.getObjectValue(schedule, i - 1);
            JSONObject item = JsonUtils.getObjectValue(schedule, i);
            if (!JsonUtils.getStringValue(item, "startTime").equals(
                    JsonUtils.getStringValue(previouItem, "startTime"))
                    || !JsonUtils.getStringValue(item, "endTime").equals(
                    JsonUtils.getStringValue(previouItem, "endTime"))) {
                return false;
            }
            weeks += "、"
                    + weekMap[Integer.parseInt(JsonUtils.getStringValue(JsonUtils.getObjectValue(
                    schedule, i), "dayOfWeek"))];
            if (i == schedule.length() - 1) {
                return true;
            }
            continue;
        }
        return true;

    }

    /**
     * Scratch output of isSameTime, read by joinTime right after that call returns true.
     */
    String weeks;

    /**
     * The confirm button dismisses the dialog and sends the cancel request using mOrderData's
     * "_id", not mOrderId. The other button only dismisses.
     */
    private void orderCancel() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.common_text_dialog_title));
        dialog.setMessage("确定要取消订单吗？");
        dialog.setRightBtnLabel(getString(R.string.common_btn_dialog_confirm));
        dialog.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                ReqAccountOrderCancel request = new ReqAccountOrderCancel();
                request.setOrderId(JsonUtils.getStringValue(mOrderData, "_id"));
                request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                // After a successful cancel, the dialog shown by onStarted stays
                                // up until the silent refetch completes, because that refetch's
                                // handlers hide it. setResult tells the caller that the order
                                // changed.
                                isPullToRefresh = true;
                                getAccountOrderDetails();
                                setResult(RESULT_OK);
                            } else {
                                Toast.makeText(OrderDetailsActivity.this, "取消订单失败", Toast.LENGTH_SHORT)
                                        .show();
                                hideLoadingDialog();
                            }
                        } catch (JSONException e) {
                            // An unparsable reply only clears the dialog; no message is shown.
                            hideLoadingDialog();
                        }
                    }
                });
                request.startRequest();
            }
        });
        dialog.setLeftBtnLabel(getString(R.string.common_btn_dialog_cancle));
        dialog.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled payments; a successful payment triggers a
        // silent refetch and passes RESULT_OK back to this screen's caller.
        if (requestCode == REQ_CODE_PAYMENT_RESULT && resultCode == RESULT_OK) {
            isPullToRefresh = true;
            getAccountOrderDetails();
            setResult(RESULT_OK);
        }
    }

    /**
     * Inner class so it can refetch this activity's order. Unlike onActivityResult, it does not
     * call setResult.
     */
    private class PaymentCBReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstant.BROADCAST_ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                // 重新刷新订单详情
                isPullToRefresh = true;
                getAccountOrderDetails();
            }
        }
    }
}
