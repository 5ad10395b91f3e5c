/*
 * Lists an activity's news articles from a JSON array, with the title, publish date and abstract
 * in each row. setData replaces the array, and addData gives the held array and a new one to
 * JsonUtils.contactJSONArray. Rows are inflated or reused, with their three text views kept in a
 * holder stored as the view tag.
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
 * 活动新闻列表Adapter
 */
public class PromoteActivityNewsListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mActivityNewsData;

    public PromoteActivityNewsListAdapter(Context context, JSONArray promoteActivityNewsData) {
        this.mContext = context;
        this.mActivityNewsData = promoteActivityNewsData;
    }

    public void setData(JSONArray newsData) {
        // Only the reference changes; the list redraws once notifyDataSetChanged is called on this
        // adapter.
        mActivityNewsData = newsData;
    }

    public void addData(JSONArray newsData) {
        // The result is not assigned back, so new items appear only if JsonUtils.contactJSONArray
        // changes the held array in place.
        JsonUtils.contactJSONArray(mActivityNewsData, newsData);
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return mActivityNewsData == null ? 0 : mActivityNewsData.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            // Null for a null array or a non-object element.
            object = mActivityNewsData == null ? null
                    : mActivityNewsData.getJSONObject(position);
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
        ActivityNewsLvItemHolder holder;

        // Only new rows are inflated and searched; recycled rows bring their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_news_list_item, null);
            holder = new ActivityNewsLvItemHolder();

            holder.txtActivityNewsTitle = (TextView) convertView.findViewById(R.id.txt_activity_news_title);

            holder.txtActivityNewsTime = (TextView) convertView.findViewById(R.id.txt_activity_news_time);

            holder.txtActivityNewsContent = (TextView) convertView.findViewById(R.id.txt_activity_news_content);

            convertView.setTag(holder);
        } else {
            holder = (ActivityNewsLvItemHolder) convertView.getTag();
        }

        holder.txtActivityNewsTitle
                .setText(JsonUtils.getStringValue(object, "title"));

        // Only the day of publishTime is shown, in the yyyy-MM-dd pattern.
        holder.txtActivityNewsTime
                .setText(JsonUtils.getDateValue(object, "publishTime", "yyyy-MM-dd"));

        // The row shows the abstract field as its content, not a full article body.
        holder.txtActivityNewsContent
                .setText(JsonUtils.getStringValue(object, "abstract"));

        return convertView;
    }

    private static class ActivityNewsLvItemHolder {

        TextView txtActivityNewsTitle;
        TextView txtActivityNewsTime;
        TextView txtActivityNewsContent;

    }
}
