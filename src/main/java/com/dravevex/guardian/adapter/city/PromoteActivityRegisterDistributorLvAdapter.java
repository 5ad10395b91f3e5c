/*
 * Lists distributors from a JSONArray, showing each one's "name" and the "details" of its nested
 * "address" object, with a mark on the row at mSelectedPosition. Both the array and the selected
 * index can be swapped after construction through setData and setSelectedPosition. Neither setter
 * refreshes the list, so getView sees the new values only after the caller triggers a redraw.
 * getItem returns JSONObjects directly, so callers can read other fields of the chosen row.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteActivityRegisterDistributorLvAdapter extends BaseAdapter {
    private JSONArray mDistributors;
    private Context mContext;
    private int mSelectedPosition;

    public PromoteActivityRegisterDistributorLvAdapter(Context context, JSONArray distributors, int postion) {
        mContext = context;
        mDistributors = distributors;
        mSelectedPosition = postion;
    }

    /**
     * Replaces the array by reference; getCount reports the new length on the next layout pass,
     * and null empties the list.
     */
    public void setData(JSONArray distributors) {
        mDistributors = distributors;
    }

    public void setSelectedPosition(int postion) {
        mSelectedPosition = postion;
    }

    @Override
    public int getCount() {
        return mDistributors == null ? 0 : mDistributors.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject distributor = null;
        if (null != mDistributors) {
            try {
                // getJSONObject throws JSONException both for an index past the end and for an
                // element that is not an object; either way null is returned.
                distributor = mDistributors.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return distributor;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject distributor = (JSONObject) getItem(position);

        ItemHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_register_item_select_distributor_lv_item, null);

            holder = new ItemHolder();
            holder.txtDistributorName = (TextView) convertView.findViewById(R.id.txt_distributor_name);
            holder.txtDistributorAddress = (TextView) convertView.findViewById(R.id.txt_distributor_address);
            holder.imgItemSelectedIndicator = (ImageView) convertView.findViewById(R.id.img_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // If getJSONObject("address") throws because the value is not an object, the catch skips
        // the rest of this block, including the mark update below.
        try {
            holder.txtDistributorName.setText(JsonUtils.getStringValue(distributor, "name"));
            // The address is shown only when "address" exists and its object has "details".
            // Otherwise the text is cleared, so a recycled row does not keep the previous
            // distributor's address.
            if (JsonUtils.hasValue(distributor, "address") && JsonUtils.hasValue(distributor.getJSONObject("address"), "details")) {
                holder.txtDistributorAddress.setText(JsonUtils.getStringValue(distributor.getJSONObject("address"), "details"));
            } else {
                holder.txtDistributorAddress.setText("");
            }
            // Example: with mSelectedPosition 1, row 1 is VISIBLE and rows 0 and 2 are GONE.
            if (position == mSelectedPosition) {
                holder.imgItemSelectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.imgItemSelectedIndicator.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ItemHolder {
        TextView txtDistributorName;
        TextView txtDistributorAddress;
        ImageView imgItemSelectedIndicator;
    }
}
