/*
 * Lets the user choose coupons from a JSON list passed in the intent to cover a booking fee, then
 * continues the booking on another screen. init must call initData before the other setup steps,
 * because the title, list and bottom views all read the fields it fills from intent extras and
 * shared preferences. Each tap on a list row toggles that coupon in mSelectedCouponIds, adjusts
 * the running sum and refreshes the sum label. Booking is allowed only once the sum reaches the
 * fee, and the selected ids are then forwarded as a JSON string. A RESULT_OK from either follow-up
 * screen is passed back up and closes this one.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.PromoteCouponSelectLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_book_class_by_coupons)
public class BookClassByCouponsActivity extends BaseFragmentActivity {
    private static final String TAG = CouponSelectActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.txt_coupon_available_amount)
    TextView mTvCouponAvailableAmount;
    @ViewById(R.id.txt_coupon_most_available_amount)
    TextView mTvCouponMostAvailableAmount;
    @ViewById(R.id.lv_coupons)
    CustomListView mLvCoupons;
    @ViewById(R.id.txt_selected_coupon_sum)
    TextView mTvSelectedCouponSum;
    /**
     * Total value of the user's coupons, taken from the intent; it is only displayed.
     */
    private int mCouponSum;
    PromoteCouponSelectLvAdapter mPromoteCouponSelectLvAdapter;
    /**
     * The same list instance is handed to the adapter, so the adapter sees every add and remove
     * made by the click listener.
     */
    private ArrayList<String> mSelectedCouponIds;
    /**
     * Running total of the selected coupon values; it starts from the stored preference value, not
     * from zero, even though the id list starts empty.
     */
    private int mSelectedCouponsSum;

    private JSONArray mUserCoupons;
    /**
     * Booking fee to be covered; it caps further selection and is the threshold for booking.
     */
    private int mBookingFeeByVouchers;
    private String mProductId;
    /**
     * Stays null when the intent has no "items" extra; together with an empty array this routes
     * booking to the child-info screen.
     */
    private JSONArray mItems;

    @ViewById(R.id.ll_no_coupon_hint_container)
    LinearLayout mLlNoCouponHintContainer;
    @ViewById(R.id.ll_coupon_selected_sum_container)
    LinearLayout mLlCouponSelectedSumContainer;
    @ViewById(R.id.rl_coupon_select_list_container)
    RelativeLayout mRlCouponSelectListContainer;
    @ViewById(R.id.txt_coupon_sub_title_text1)
    TextView mTvCouponSubTitleText1;
    @ViewById(R.id.img_coupon_icon1)
    ImageView mImgCouponIcon1;
    @ViewById(R.id.txt_coupon_sub_title_text2)
    TextView mTvCouponSubTitleText2;
    @ViewById(R.id.txt_bang)
    TextView mTvNeedBCount;

    @AfterViews
    public void init() {
        initActionBar();
        initData();
        initTitle();
        initUserCouponList();
        initBottomView();
    }

    private void initData() {
        try {
            // A JSONException here skips every assignment below, leaving the list of selected ids
            // null and the fee at zero.
            mUserCoupons = new JSONArray(getIntent().getStringExtra("userCollectedCoupons"));
            mCouponSum = getIntent().getIntExtra("userCouponsTotalValue", 0);
            mBookingFeeByVouchers = getIntent().getIntExtra("bookingFeeByVouchers", 0);
            mSelectedCouponIds = new ArrayList<>();
            mSelectedCouponsSum = (Integer) SPUtils.get("selected_coupon_sum", 0);
            if (getIntent().hasExtra("items")) {
                mItems = new JSONArray(getIntent().getStringExtra("items"));
            }
            mProductId = getIntent().getStringExtra("productId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        final String abTitle = getString(R.string.promote_coupon_select_ab_title);
        setCustomActionBarTitle(abTitle);
    }

    private void initTitle() {
        // With no coupons, the available amount, selected sum and list are hidden and a hint is
        // shown, but the maximum usable fee is still displayed.
        if (mUserCoupons.length() == 0) {
            mTvCouponSubTitleText1.setVisibility(View.GONE);
            mImgCouponIcon1.setVisibility(View.GONE);
            mTvCouponAvailableAmount.setVisibility(View.GONE);
            mTvCouponSubTitleText2.setText("最多可用");
            mTvCouponMostAvailableAmount.setText(String.valueOf(mBookingFeeByVouchers));
            mLlCouponSelectedSumContainer.setVisibility(View.GONE);
            mRlCouponSelectListContainer.setVisibility(View.GONE);
            mLlNoCouponHintContainer.setVisibility(View.VISIBLE);
        }
        else {
            mTvCouponAvailableAmount.setText(String.valueOf(mCouponSum));
            mTvCouponSubTitleText2.setText("可用，最多可用");
            mTvCouponMostAvailableAmount.setText(String.valueOf(mBookingFeeByVouchers));
            mLlNoCouponHintContainer.setVisibility(View.GONE);
            updateSelectedCouponSum();
        }
    }

    private void initUserCouponList() {
        mPromoteCouponSelectLvAdapter = new PromoteCouponSelectLvAdapter(this, mUserCoupons, mSelectedCouponIds);
        mLvCoupons.setAdapter(mPromoteCouponSelectLvAdapter);
        mLvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the JSONObjects from the coupon array.
                JSONObject data = (JSONObject) mPromoteCouponSelectLvAdapter.getItem(position);
                // The row's indicator is changed directly on the tapped view, in addition to the
                // shared id list.
                ImageView imgCouponSelectIndicator = (ImageView) view.findViewById(R.id.img_coupon_selected);
                try {
                    final String couponId = data.getString("id");
                    if (!mSelectedCouponIds.contains(couponId)) {
                        // Adding is allowed while the sum is strictly below the fee, so the last
                        // coupon can overshoot. For example, with a fee of 100 and a sum of 80,
                        // tapping a 50-value coupon gives 130, and any later add falls into the
                        // "exceeded" branch.
                        if (mSelectedCouponsSum < mBookingFeeByVouchers) {
                            mSelectedCouponIds.add(couponId);
                            mSelectedCouponsSum += data.getInt("value");
                            imgCouponSelectIndicator.setImageResource(R.mipmap.radio_checked);
                        }
                        else if (mSelectedCouponsSum == mBookingFeeByVouchers) {
                            Toast.makeText(BookClassByCouponsActivity.this, "已满足最大额度", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(BookClassByCouponsActivity.this, "已超过最大额度", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // Deselecting subtracts the coupon value with no lower bound. This is
                        // always allowed, even when the sum is over the fee.
                        mSelectedCouponIds.remove(couponId);
                        mSelectedCouponsSum -= data.getInt("value");
                        imgCouponSelectIndicator.setImageResource(R.mipmap.radio);
                    }
                    // Runs after every tap, including rejected adds, so the label always shows the
                    // current sum.
                    updateSelectedCouponSum();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initBottomView() {
        mTvNeedBCount.setText(String.valueOf(mBookingFeeByVouchers));
    }

    private void updateSelectedCouponSum() {
        mTvSelectedCouponSum.setText(String.valueOf(mSelectedCouponsSum));
    }

    @Click(R.id.rl_book_now_btn_container)
    public void bookNowBtnClick() {
        // Booking needs the sum to reach the fee. For example, a fee of 100 blocks a sum of 90 but
        // allows 130. The zero check also blocks a sum of 0 when the fee is 0.
        if (mSelectedCouponsSum == 0 || mSelectedCouponsSum < mBookingFeeByVouchers) {
            Toast.makeText(this, "预订需要支付邦学币" + mBookingFeeByVouchers, Toast.LENGTH_SHORT).show();
        }
        else {
            // Without class items, the next screen is child-info confirmation (request 1);
            // otherwise it is class selection (request 2) with the items forwarded. Both screens
            // receive the same type, product id and selected ids.
            if (mItems == null || mItems.length() == 0) {
                ChildInfoConfirmForPaymentActivity_.intent(this)
                        .extra("type", "bookClassByCoupons")
                        .extra("productId", mProductId)
                        .extra("selectedCouponIds", convertStringListToJsonArray(mSelectedCouponIds).toString())
                        .startForResult(1);
            }
            else {
                SelectClassActivity_.intent(this)
                        .extra("type", "bookClassByCoupons")
                        .extra("productId", mProductId)
                        .extra("selectedCouponIds", convertStringListToJsonArray(mSelectedCouponIds).toString())
                        .extra("items", mItems.toString())
                        .startForResult(2);
            }
        }
    }

    /**
     * Returns an empty array for a null or empty list; otherwise it keeps the ids in selection
     * order.
     */
    private JSONArray convertStringListToJsonArray(List<String> stringList) {
        JSONArray jsonArray = new JSONArray();
        if (stringList != null && stringList.size() > 0) {
            for (String item : stringList) {
                jsonArray.put(item);
            }
        }
        return jsonArray;
    }

    /**
     * Only RESULT_OK is passed up and closes this screen; any other result code leaves it open so
     * the selection can be changed.
     */
    @OnActivityResult(1)
    public void onChildInfoConfirmResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Handled the same way as the child-info result, so both booking paths end the same.
     */
    @OnActivityResult(2)
    public void onSelectClassResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
