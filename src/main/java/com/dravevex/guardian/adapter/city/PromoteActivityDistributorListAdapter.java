/*
 * Lists an activity's distributors from a JSON array; setData replaces the array and addData
 * passes in a further array. Each row is inflated or reused with a holder tag. It is filled with
 * the name, the details field of a nested address object and a phone line joined from the tel
 * array. Neither setData nor addData calls notifyDataSetChanged, so the list redraws only when
 * that is called on this adapter.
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
 * 活动分销商列表Adapter
 */
public class PromoteActivityDistributorListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mActivityDistributorsData;

    public PromoteActivityDistributorListAdapter(Context context, JSONArray promoteActivityDistributorsData) {
        this.mContext = context;
        this.mActivityDistributorsData = promoteActivityDistributorsData;
    }

    /**
     * Swaps the held reference; the next getCount and getItem read the new array.
     */
    public void setData(JSONArray newsData) {
        mActivityDistributorsData = newsData;
    }

    public void addData(JSONArray newsData) {
        // The held array and the new one go to JsonUtils.contactJSONArray and nothing is assigned
        // back, so any growth must happen inside the held array.
        JsonUtils.contactJSONArray(mActivityDistributorsData, newsData);
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return mActivityDistributorsData == null ? 0 : mActivityDistributorsData.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object = mActivityDistributorsData == null ? null
                    : mActivityDistributorsData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null for a null array or a non-object element.
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject object = (JSONObject) getItem(position);
        ActivityNewsLvItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_distributor_list_item, null);
            holder = new ActivityNewsLvItemHolder();

            holder.txtActivityDistributorName = (TextView) convertView.findViewById(R.id.txt_distributor_name);

            holder.txtActivityDistributorAddress = (TextView) convertView.findViewById(R.id.txt_distributor_address);

            holder.txtActivityDistributorTel = (TextView) convertView.findViewById(R.id.txt_distributor_tel);

            convertView.setTag(holder);
        } else {
            holder = (ActivityNewsLvItemHolder) convertView.getTag();
        }

        // The name is set first. The address is the details field of a nested address object; if
        // that object is missing, the exception also skips the phone text, which stays cleared.
        holder.txtActivityDistributorAddress.setText("");
        // Clearing matters because the row may be recycled; without it, a failed lookup below
        // would leave the previous distributor's address or phone on screen.
        holder.txtActivityDistributorTel.setText("");
        try {
            holder.txtActivityDistributorName
                    .setText(JsonUtils.getStringValue(object, "name"));

            holder.txtActivityDistributorAddress
                    .setText(JsonUtils.getStringValue(object.getJSONObject("address"), "details"));

            holder.txtActivityDistributorTel
                    .setText(handleDistributorPhones(object.getJSONArray("tel")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private String handleDistributorPhones(JSONArray phones) {
        // Each number is followed by two spaces, so ["123"] gives "123  ".
        StringBuilder sbPhone = new StringBuilder();
        try {
            for (int i = 0; i < phones.length(); i++) {
                sbPhone.append(phones.getString(i));
                sbPhone.append("  ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failing element drops the partial text and yields an empty string.
            return "";
        }

        return sbPhone.toString();
    }

    private static class ActivityNewsLvItemHolder {

        TextView txtActivityDistributorName;
        TextView txtActivityDistributorAddress;
        TextView txtActivityDistributorTel;

    }
}
