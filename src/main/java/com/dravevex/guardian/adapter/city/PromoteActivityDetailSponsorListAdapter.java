/*
 * Shows an activity's sponsor as a list with at most one row, built from a single JSON object
 * rather than an array. The row is inflated or reused, and its views are kept in a holder stored
 * as the view tag. It is filled with the name, the address and a phone line joined from the tel
 * array. getItem ignores the position and returns the same object each time.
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

/**
 * 活动详情的主办方Adapter
 */
public class PromoteActivityDetailSponsorListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONObject mActivitySponsor;

    public PromoteActivityDetailSponsorListAdapter(Context context, JSONObject promoteActivitySponsor) {
        this.mContext = context;
        this.mActivitySponsor = promoteActivitySponsor;
    }

    @Override
    public int getCount() {
        // One row when a sponsor object is given, none when it is null.
        return mActivitySponsor == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // The position is not used, since there is never more than one item.
        return mActivitySponsor;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject object = (JSONObject) getItem(position);
        ActivityDistributorLvItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_detail_sponsor_list_item, null);
            holder = new ActivityDistributorLvItemHolder();

            holder.txtSponsorName = (TextView) convertView
                    .findViewById(R.id.txt_sponsor_name);

            holder.rlSponsorAddressContainer = (RelativeLayout) convertView.findViewById(R.id.rl_sponsor_address_container);

            holder.txtSponsorAddress = (TextView) convertView
                    .findViewById(R.id.txt_sponsor_address);

            holder.rlSponsorTelContainer = (RelativeLayout) convertView.findViewById(R.id.rl_sponsor_tel_container);

            holder.txtSponsorTel = (TextView) convertView
                    .findViewById(R.id.txt_sponsor_tel);

            convertView.setTag(holder);
        } else {
            holder = (ActivityDistributorLvItemHolder) convertView.getTag();
        }

        try {
            holder.txtSponsorName
                    .setText(JsonUtils.getStringValue(object, "name"));

            holder.txtSponsorAddress
                    .setText(JsonUtils.getStringValue(object, "address"));

            // getJSONArray throws when tel is missing or is not an array. Name and address are
            // already set by then; the catch only leaves the phone text as it was.
            holder.txtSponsorTel
                    .setText(handleSponsorPhones(object.getJSONArray("tel")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private String handleSponsorPhones(JSONArray phones) {
        // Each number is followed by two spaces, so ["123","456"] gives "123  456  ", trailing
        // spaces included.
        StringBuilder sbPhone = new StringBuilder();
        try {
            for (int i = 0; i < phones.length(); i++) {
                sbPhone.append(phones.getString(i));
                sbPhone.append("  ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If any element fails, the partly built text is dropped and an empty string comes
            // back.
            return "";
        }

        return sbPhone.toString();
    }

    /**
     * Keeps the row's views found once per inflated row for reuse through the tag.
     */
    private static class ActivityDistributorLvItemHolder {

        TextView txtSponsorName;

        RelativeLayout rlSponsorAddressContainer;
        TextView txtSponsorAddress;

        RelativeLayout rlSponsorTelContainer;
        TextView txtSponsorTel;

    }
}
