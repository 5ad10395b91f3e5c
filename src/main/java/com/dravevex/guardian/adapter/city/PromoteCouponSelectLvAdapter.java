/*
 * Lists a user's coupons from a JSONArray, each row showing value, code and a validUntil date.
 * Every coupon whose "id" is in a list of selected ids gets a checked radio. That list is kept by
 * reference, so several coupons can be marked at once, and ids the list's owner adds or removes
 * appear on the next bind. The adapter itself never changes the list. A null coupon array gives an
 * empty list.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteCouponSelectLvAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mUserCoupons;
    private ArrayList<String> mSelectedCouponIds;

    /**
     * selectedCouponIds may be null, in which case no coupon is shown as selected.
     */
    public PromoteCouponSelectLvAdapter(Context context, JSONArray userCoupons, ArrayList<String> selectedCouponIds) {
        mContext = context;
        mUserCoupons = userCoupons;
        mSelectedCouponIds = selectedCouponIds;
    }

    @Override
    public int getCount() {
        return mUserCoupons == null ? 0 : mUserCoupons.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            if (null != mUserCoupons) {
                // getJSONObject throws JSONException for an index past the end or a non-object
                // element; the exception is printed and null is returned.
                object = mUserCoupons.getJSONObject(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject userCoupon = (JSONObject) getItem(position);

        CouponListItemHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_coupon_select_list_item, null);

            holder = new CouponListItemHolder();
            holder.txtCouponValue = (TextView) convertView.findViewById(R.id.txt_bang_value);
            holder.imgCouponSelected = (ImageView) convertView.findViewById(R.id.img_coupon_selected);
            holder.txtCouponCode = (TextView) convertView.findViewById(R.id.txt_bang_code);
            holder.txtCouponEffectiveDate = (TextView) convertView.findViewById(R.id.txt_effective_date);

            convertView.setTag(holder);
        } else {
            holder = (CouponListItemHolder) convertView.getTag();
        }

        holder.txtCouponValue.setText(JsonUtils.getStringValue(userCoupon, "value"));
        holder.txtCouponCode.setText(JsonUtils.getStringValue(userCoupon, "code"));
        // The date text comes from JsonUtils.getDateValue, given the field name and the yyyy-MM-dd
        // pattern.
        holder.txtCouponEffectiveDate.setText(JsonUtils.getDateValue(userCoupon, "validUntil", "yyyy-MM-dd"));
        // Membership is tested with the coupon's "id" read as a string, so the list must hold ids
        // in that form. Example: a list holding "12" checks only the row whose id is "12", and
        // every other row shows the plain radio.
        if (null != mSelectedCouponIds && mSelectedCouponIds.contains(JsonUtils.getStringValue(userCoupon, "id"))) {
            holder.imgCouponSelected.setImageResource(R.mipmap.radio_checked);
        } else {
            holder.imgCouponSelected.setImageResource(R.mipmap.radio);
        }

        return convertView;
    }

    private static class CouponListItemHolder {
        TextView txtCouponValue;
        TextView txtCouponCode;
        TextView txtCouponEffectiveDate;
        ImageView imgCouponSelected;
    }
}
