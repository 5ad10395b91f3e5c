/*
 * Shows the places left in each level of an activity, with one row for each element of a JSON
 * array. As in the fee list, the level name is shown only when there are several levels. The count
 * takes the registered or purchased participants from the level's quota. It is shown with a 人
 * suffix.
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
 * 活动详情的剩余名额Adapter
 */
public class PromoteActivityDetailSurplusPlacesListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Level objects; null gives no rows.
     */
    private JSONArray mActivityDetailFeeListData;

    public PromoteActivityDetailSurplusPlacesListAdapter(Context context, JSONArray promoteActivityFeeListData) {
        this.mContext = context;
        this.mActivityDetailFeeListData = promoteActivityFeeListData;
    }

    @Override
    public int getCount() {
        return mActivityDetailFeeListData == null ? 0 : mActivityDetailFeeListData.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object = mActivityDetailFeeListData == null ? null
                    : mActivityDetailFeeListData.getJSONObject(position);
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
        ActivityFeeLvItemHolder holder;

        // Only new rows are inflated; recycled rows bring their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_surplus_places_list_item, null);
            holder = new ActivityFeeLvItemHolder();

            holder.txtActivityLevelName = (TextView) convertView
                    .findViewById(R.id.txt_activity_level_name);

            holder.txtActivityLevelSurplusPlaces = (TextView) convertView
                    .findViewById(R.id.txt_activity_level_surplus_places);

            convertView.setTag(holder);
        } else {
            holder = (ActivityFeeLvItemHolder) convertView.getTag();
        }

        // With a single level the name is hidden; both branches set visibility because rows are
        // recycled.
        if (getCount() > 1) {
            holder.txtActivityLevelName.setVisibility(View.VISIBLE);
            holder.txtActivityLevelName
                    .setText(JsonUtils.getStringValue(object, "name"));
        } else {
            holder.txtActivityLevelName.setVisibility(View.GONE);
        }

        try {
            // getInt throws if quota is missing or not a number, and the catch then skips setting
            // the places text.
            int quota = object.getInt("quota");
            int surplusPlaces;

            // 免费活动按报名人数计算，收费活动按购买人数计算
            if (!"".equals(JsonUtils.getStringValue(object, "participants"))) {
                if (object.getBoolean("isFree")) {
                    // A quota of 50 with 12 registered gives 38, shown as 38人.
                    surplusPlaces = quota - object.getJSONObject("participants").getInt("registered");
                } else {
                    // Paid levels count purchases: a quota of 50 with 20 purchased gives 30.
                    surplusPlaces = quota - object.getJSONObject("participants").getInt("purchased");
                }
            } else {
                surplusPlaces = quota;
            }
            holder.txtActivityLevelSurplusPlaces
                    .setText(String.format("%d人", surplusPlaces));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ActivityFeeLvItemHolder {

        TextView txtActivityLevelName;
        TextView txtActivityLevelSurplusPlaces;

    }
}
