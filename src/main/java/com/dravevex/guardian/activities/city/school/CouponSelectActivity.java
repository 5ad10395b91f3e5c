/*
 * Lets the user choose coupons up to a spending cap and saves the choice for the next visit.
 * initData reads the coupon list, the available amount and the cap from intent extras, and reads
 * the earlier selection from SPUtils keys "selected_coupon_ids" and "selected_coupon_sum". It must
 * run before initTitle and initUserCouponList, which read that data. Row taps add or remove coupon
 * ids and change the running total. Confirm writes both back to SPUtils and finishes, setting
 * RESULT_OK when the total is not negative.
 */
package com.dravevex.guardian.activities.city.school;

import android.util.Log;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_coupon_select)
public class CouponSelectActivity extends BaseFragmentActivity{

    private static final String TAG = CouponSelectActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.img_coupon_icon1)
    ImageView mImgCouponIcon1;
    @ViewById(R.id.txt_coupon_sub_title_text1)
    TextView mTvCouponSubTitleText1;
    @ViewById(R.id.txt_coupon_available_amount)
    TextView mTvCouponAvailableAmount;
    @ViewById(R.id.txt_coupon_sub_title_text2)
    TextView mTvCouponSubTitleText2;
    @ViewById(R.id.txt_coupon_most_available_amount)
    TextView mTvCouponMostAvailableAmount;
    @ViewById(R.id.lv_coupons)
    CustomListView mLvCoupons;
    @ViewById(R.id.ll_coupon_selected_sum_container)
    LinearLayout mLlCouponSelectedSumContainer;
    @ViewById(R.id.txt_selected_coupon_sum)
    TextView mTvSelectedCouponSum;
    @ViewById(R.id.rl_coupon_select_list_container)
    RelativeLayout mRlCouponSelectListContainer;
    @ViewById(R.id.ll_no_coupon_hint_container)
    LinearLayout mLlNoCouponHintContainer;

    /**
     * 传递过来的优惠券数据
     */
    private JSONArray mUserCoupons;
    /**
     * Total amount of the user's coupons, taken from the "couponSum" extra and shown as available.
     */
    private int mCouponSum;
    /**
     * Cap from the "bookingFeeByVouchers" extra; selection checks compare against it.
     */
    private int mBookingFeeByVouchers;

    PromoteCouponSelectLvAdapter mPromoteCouponSelectLvAdapter;

    /**
     * The same list object is passed to the coupon adapter, so both see the same selected ids.
     */
    private ArrayList<String> mSelectedCouponIds;

    /**
     * Running total of the chosen coupons' values; it is restored from preferences, not worked out
     * again from the ids.
     */
    private int mSelectedCouponsSum;

    @AfterViews
    public void init(){
        initActionBar();
        initData();
        initTitle();
        initUserCouponList();
    }

    private void initData(){
        try {
            // If this JSON fails to parse, the rest of initData is skipped and the selection is
            // not restored.
            mUserCoupons = new JSONArray(getIntent().getStringExtra("userCollectedCoupons"));
            mCouponSum = getIntent().getIntExtra("couponSum",0);
            mBookingFeeByVouchers = getIntent().getIntExtra("bookingFeeByVouchers",0);

            mSelectedCouponIds = new ArrayList<>();
            mSelectedCouponsSum = (Integer)SPUtils.get("selected_coupon_sum",0);
            getCouponIds();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化action bar
     */
    private void initActionBar(){
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_coupon_select_ab_title));
    }

    private void initTitle(){
        // With no coupons, only the cap and the no-coupon hint are shown; the available amount,
        // the selected total and the list are hidden.
        if(mUserCoupons.length() == 0){
            mTvCouponSubTitleText1.setVisibility(View.GONE);
            mImgCouponIcon1.setVisibility(View.GONE);
            mTvCouponAvailableAmount.setVisibility(View.GONE);
            mTvCouponSubTitleText2.setText("最多可用");
            mTvCouponMostAvailableAmount.setText(String.valueOf(mBookingFeeByVouchers));
            mLlCouponSelectedSumContainer.setVisibility(View.GONE);
            mRlCouponSelectListContainer.setVisibility(View.GONE);
            mLlNoCouponHintContainer.setVisibility(View.VISIBLE);
        }else{
            mTvCouponAvailableAmount.setText(String.valueOf(mCouponSum));
            mTvCouponSubTitleText2.setText("可用，最多可用");
            mTvCouponMostAvailableAmount.setText(String.valueOf(mBookingFeeByVouchers));
            mLlNoCouponHintContainer.setVisibility(View.GONE);
            updateSelectedCouponSum();
        }
    }

    private void initUserCouponList(){
        mPromoteCouponSelectLvAdapter = new PromoteCouponSelectLvAdapter(this,mUserCoupons,mSelectedCouponIds);
        mLvCoupons.setAdapter(mPromoteCouponSelectLvAdapter);
        mLvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data = (JSONObject)mPromoteCouponSelectLvAdapter.getItem(position);
                // The tick on the tapped row is changed directly, without a full adapter refresh.
                final ImageView imgCouponSelectIndicator = (ImageView)view.findViewById(R.id.img_coupon_selected);
                try {
                    String couponId = data.getString("id");
                    if(!mSelectedCouponIds.contains(couponId)){
                        // The cap is checked before the coupon's value is added, so the total can
                        // go past it: with a cap of 50 and a total of 40, a 20 coupon makes 60,
                        // and the next tap shows the over-limit toast.
                        if(mSelectedCouponsSum < mBookingFeeByVouchers){
                            mSelectedCouponIds.add(couponId);
                            mSelectedCouponsSum += data.getInt("value");
                            imgCouponSelectIndicator.setImageResource(R.mipmap.radio_checked);
                        }else if(mSelectedCouponsSum == mBookingFeeByVouchers){
                            Toast.makeText(CouponSelectActivity.this,"已满足最大额度",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(CouponSelectActivity.this,"已超过最大额度",Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        // Tapping a selected coupon again deselects it and subtracts its value.
                        mSelectedCouponIds.remove(couponId);
                        mSelectedCouponsSum -= data.getInt("value");
                        imgCouponSelectIndicator.setImageResource(R.mipmap.radio);
                    }
                    updateSelectedCouponSum();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateSelectedCouponSum(){
        mTvSelectedCouponSum.setText(String.valueOf(mSelectedCouponsSum));
    }

    private void saveCouponIds(){
        JSONArray couponIds = new JSONArray();
        // An empty selection is stored as an empty JSON array, "[]".
        if(mSelectedCouponIds.size() > 0){
            for(String couponId : mSelectedCouponIds){
                couponIds.put(couponId);
            }
        }
        SPUtils.put("selected_coupon_ids",couponIds.toString());
    }

    private void getCouponIds(){
        try {
            // If nothing is stored, the default "[]" gives an empty selection.
            JSONArray couponIds = new JSONArray((String)SPUtils.get("selected_coupon_ids",new JSONArray().toString()));
            Log.d(TAG,"couponIds = " + couponIds.toString());
            if(couponIds != null && couponIds.length() > 0){
                for(int i=0; i<couponIds.length(); i++){
                    mSelectedCouponIds.add(couponIds.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_coupon_select_confirm)
    public void confirmBtnClick(){
        // The ids are saved before finishing, so opening this screen again restores the same
        // choice.
        saveCouponIds();
        SPUtils.put("selected_coupon_sum",mSelectedCouponsSum);
        if(mSelectedCouponsSum >= 0){
            setResult(RESULT_OK);
        }
        finish();
    }
}
