/*
 * Fills a list of fee levels for an activity, with one row for each element of a JSON array.
 * getCount and getItem both read the array given to the constructor, and getView takes its element
 * through getItem. getView then inflates a row or reuses one, keeping the row's three text views
 * in a holder stored as the view tag. The level name is shown only when there is more than one
 * level. Each row then shows either a free label or a per-person fee.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情的收费情况Adapter
 */
public class PromoteActivityDetailFeeListAdapter extends BaseAdapter {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context mContext;
    /**
     * Fee level objects; a null array behaves as an empty list.
     */
    private JSONArray mActivityDetailFeeListData;

    public PromoteActivityDetailFeeListAdapter(Context context, JSONArray promoteActivityFeeListData) {
        this.mContext = context;
        this.mActivityDetailFeeListData = promoteActivityFeeListData;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows instead of throwing.
        return mActivityDetailFeeListData == null ? 0 : mActivityDetailFeeListData.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when the array is null or the element at this position is not a JSON object.
        JSONObject object = null;
        try {
            object = mActivityDetailFeeListData == null ? null
                    : mActivityDetailFeeListData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject object = (JSONObject) getItem(position);
        ActivityFeeLvItemHolder holder;

        // Only a new row is inflated and searched by id; a recycled row already carries its holder
        // in the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_fee_list_item, null);
            holder = new ActivityFeeLvItemHolder();

            holder.txtActivityLevelName = (TextView) convertView
                    .findViewById(R.id.txt_activity_level_name);

            holder.txtActivityLevelFee1 = (TextView) convertView
                    .findViewById(R.id.txt_activity_level_fee1);

            holder.txtActivityLevelFee2 = (TextView) convertView
                    .findViewById(R.id.txt_activity_level_fee2);

            convertView.setTag(holder);
        } else {
            holder = (ActivityFeeLvItemHolder) convertView.getTag();
        }

        // A single level needs no name, so it is hidden; two levels show both names, one level
        // shows none. Both branches set visibility because a recycled row may come with the other
        // state.
        if (getCount() > 1) {
            holder.txtActivityLevelName.setVisibility(View.VISIBLE);
            holder.txtActivityLevelName
                    .setText(JsonUtils.getStringValue(object, "name"));
        } else {
            holder.txtActivityLevelName.setVisibility(View.GONE);
        }

        try {
            // A free level hides the amount and shows 免费. A paid level shows the fee, e.g. "50"
            // gives "50元" then "/人". A missing isFree is logged and clears both fee views.
            if (object.getBoolean("isFree")) {
                holder.txtActivityLevelFee1.setVisibility(View.GONE);
                holder.txtActivityLevelFee2.setText("免费");
            } else {
                // Set back to VISIBLE because a recycled row may come from a free level, where
                // this view was hidden.
                holder.txtActivityLevelFee1.setVisibility(View.VISIBLE);
                holder.txtActivityLevelFee1.setText(String.format("%s元",
                        JsonUtils.getStringValue(object, "fee")));
                holder.txtActivityLevelFee2.setText("/人");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            holder.txtActivityLevelFee1.setVisibility(View.GONE);
            holder.txtActivityLevelFee2.setText("");
        }

        return convertView;
    }

    /**
     * Keeps the text views found once per inflated row, so later binds of that row skip
     * findViewById.
     */
    private static class ActivityFeeLvItemHolder {

        TextView txtActivityLevelName;
        TextView txtActivityLevelFee1;
        TextView txtActivityLevelFee2;

    }
}
