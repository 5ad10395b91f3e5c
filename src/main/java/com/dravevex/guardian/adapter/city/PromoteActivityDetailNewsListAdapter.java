/*
 * Shows the latest news of an activity detail, with one row for each element of a JSON array.
 * getView takes its element through getItem and inflates a row only when none is passed in for
 * reuse. It keeps the title and time views in a holder stored as the view tag. It then fills them
 * from the element's title and publishTime fields.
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
 * 活动详情的最新动态Adapter
 */
public class PromoteActivityDetailNewsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * News objects; null gives an empty list.
     */
    private JSONArray mActivityDetailNewsListData;

    public PromoteActivityDetailNewsListAdapter(Context context, JSONArray promoteActivityNewsData) {
        this.mContext = context;
        this.mActivityDetailNewsListData = promoteActivityNewsData;
    }

    @Override
    public int getCount() {
        return mActivityDetailNewsListData == null ? 0 : mActivityDetailNewsListData.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when the array is null or the element is not a JSON object.
        JSONObject object = null;
        try {
            object = mActivityDetailNewsListData == null ? null
                    : mActivityDetailNewsListData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject object = (JSONObject) getItem(position);
        ActivityNewsLvItemHolder holder;

        // New rows are inflated and searched once; recycled rows bring their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_news_list_item, null);
            holder = new ActivityNewsLvItemHolder();

            holder.txtActivityNewsTitle = (TextView) convertView
                    .findViewById(R.id.txt_activity_news_title);

            holder.txtActivityNewsTime = (TextView) convertView
                    .findViewById(R.id.txt_activity_news_time);

            convertView.setTag(holder);
        } else {
            holder = (ActivityNewsLvItemHolder) convertView.getTag();
        }

        holder.txtActivityNewsTitle
                .setText(JsonUtils.getStringValue(object, "title"));
        // JsonUtils formats publishTime with the pattern yyyy-MM-dd, so only the day is shown,
        // with no time of day.
        holder.txtActivityNewsTime
                .setText(JsonUtils.getDateValue(object, "publishTime", "yyyy-MM-dd"));

        return convertView;
    }

    private static class ActivityNewsLvItemHolder {

        TextView txtActivityNewsTitle;
        TextView txtActivityNewsTime;

    }
}
