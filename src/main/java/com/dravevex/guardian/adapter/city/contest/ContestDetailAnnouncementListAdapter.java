/*
 * Adapts a JSONArray of contest announcements to list rows showing a title and a publish date.
 * getItem pulls the JSONObject at a position, giving null when the array is null or the entry
 * can't be read as an object. getView binds that object's fields into views cached in a holder on
 * the row's tag.
 */
package com.dravevex.guardian.adapter.city.contest;

import android.content.Context;
import android.util.Log;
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

public class ContestDetailAnnouncementListAdapter extends BaseAdapter {

    private static final String TAG = ContestDetailAnnouncementListAdapter.class.getSimpleName();
    private Context mContext;
    private JSONArray mAnnouncementsData;

    public ContestDetailAnnouncementListAdapter(Context mContext, JSONArray mAnnouncementsData) {
        this.mContext = mContext;
        this.mAnnouncementsData = mAnnouncementsData;

        // Logs the whole array at debug level each time an adapter is built.
        Log.d(TAG, "mAnnouncementsData ========= " + mAnnouncementsData);

    }

    @Override
    public int getCount() {
        return mAnnouncementsData==null ? 0 : mAnnouncementsData.length();
    }

    @Override
    public Object getItem(int position) {
        // Starts as null, so a missing array or a JSONException (such as an index past the end or
        // a non-object entry) yields null rather than throwing.
        JSONObject object = null;
        if (mAnnouncementsData != null) {
            try {
                object = mAnnouncementsData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JSONObject data = (JSONObject)getItem(position);

        ItemHolder holder;

        // Inflates and looks up views only when no recycled row is supplied.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contest_detail_announcement_list_item, null);

            holder = new ItemHolder();
            holder.txtContestAnnouncementsTitle = (TextView)convertView.findViewById(R.id.txt_announcement_title);
            holder.txtContestAnnouncementsTime = (TextView)convertView.findViewById(R.id.txt_announcement_time);

            convertView.setTag(holder);

        } else {

            holder = (ItemHolder) convertView.getTag();

        }

        holder.txtContestAnnouncementsTitle.setText(JsonUtils.getStringValue(data, "title"));
        // publishTime is rendered in yyyy-MM-dd form through JsonUtils.
        holder.txtContestAnnouncementsTime.setText(JsonUtils.getDateValue(data, "publishTime", "yyyy-MM-dd"));

        return convertView;
    }

    /**
     * Keeps the title and time views found once per inflated row.
     */
    private static class ItemHolder {

        TextView txtContestAnnouncementsTitle;
        TextView txtContestAnnouncementsTime;

    }
}
