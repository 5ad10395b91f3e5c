/*
 * Lists the distributors of a promotional activity from a JSON array, each row showing name,
 * address details and phone numbers. getView fetches the row's object through getItem and reuses
 * or inflates the row with a holder kept in the view tag. It clears the address and phone fields,
 * then fills name, address and phones in that order. handleDistributorPhones turns the "tel" array
 * into one display string.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteActivityDetailDistributorListAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mActivityDistributors;

    public PromoteActivityDetailDistributorListAdapter(Context context, JSONArray data) {
        mContext = context;
        mActivityDistributors = data;
    }

    @Override
    public int getCount() {
        return mActivityDistributors == null ? 0 : mActivityDistributors.length();
    }

    /**
     * Returns the JSONObject at the position, or null when there is no array or the lookup throws;
     * getView takes its row data from here.
     */
    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            object = mActivityDistributors == null ? null : mActivityDistributors.getJSONObject(position);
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
        JSONObject object = (JSONObject) getItem(position);
        ActivityDistributorLvItemHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_detail_distributor_list_item, null);
            holder = new ActivityDistributorLvItemHolder();
            holder.txtDistributorName = (TextView) convertView.findViewById(R.id.txt_distributor_name);
            holder.rlDistributorAddressContainer = (RelativeLayout) convertView.findViewById(R.id.rl_distributor_address_container);
            holder.txtDistributorAddress = (TextView) convertView.findViewById(R.id.txt_distributor_address);
            holder.rlDistributorTelContainer = (RelativeLayout) convertView.findViewById(R.id.rl_distributor_tel_container);
            holder.txtDistributorTel = (TextView) convertView.findViewById(R.id.txt_distributor_tel);
            convertView.setTag(holder);
        } else {
            holder = (ActivityDistributorLvItemHolder) convertView.getTag();
        }

        // A missing "address" or "tel" throws. The name is already set by then, and the later
        // fields stay empty.
        holder.txtDistributorAddress.setText("");
        // Both fields are cleared before binding so that a recycled row whose data fails partway
        // cannot show the previous distributor's address or phones.
        holder.txtDistributorTel.setText("");
        try {
            holder.txtDistributorName.setText(JsonUtils.getStringValue(object,"name"));

            holder.txtDistributorAddress.setText(JsonUtils.getStringValue(object.getJSONObject("address"),"details"));

            holder.txtDistributorTel.setText(handleDistributorPhones(object.getJSONArray("tel")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Appends each number followed by two spaces, so ["123", "456"] gives "123  456  " with a
     * trailing gap. If reading any element throws, "" is returned instead of a partial list.
     */
    private String handleDistributorPhones(JSONArray arr) {
        StringBuilder sbPhone = new StringBuilder();
        try {
            for (int i = 0; i < arr.length(); i++) {
                sbPhone.append(arr.getString(i));
                sbPhone.append("  ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return sbPhone.toString();
    }

    private static class ActivityDistributorLvItemHolder {
        TextView txtDistributorName;
        RelativeLayout rlDistributorAddressContainer;
        TextView txtDistributorAddress;
        RelativeLayout rlDistributorTelContainer;
        TextView txtDistributorTel;
    }
}
