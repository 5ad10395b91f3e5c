/*
 * Adapts a JSONArray of contest news to rows with a cover image, title, publish date and abstract.
 * getItem returns the JSONObject at a position, or null when the array is missing or the entry
 * can't be read. getView fills views cached in a holder kept on the row's tag.
 */
package com.dravevex.guardian.adapter.city.contest;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestDetailNewsListAdapter extends BaseAdapter {

    private static final String TAG = ContestDetailNewsListAdapter.class.getSimpleName();
    private Context mContext;
    private JSONArray mNewsData;

    public ContestDetailNewsListAdapter(Context mContext, JSONArray mNewsData) {
        this.mContext = mContext;
        this.mNewsData = mNewsData;

        // Logs the full array at debug level on construction.
        Log.d(TAG, "mNewsData ========= " + mNewsData);
    }

    @Override
    public int getCount() {
        return mNewsData==null ? 0 : mNewsData.length();
    }

    @Override
    public Object getItem(int position) {
        // Null by default, so a null array or a JSONException returns null instead of throwing;
        // for example, a position past the array end ends up here.
        JSONObject object = null;
        if (mNewsData != null) {
            try {
                object = mNewsData.getJSONObject(position);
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

        // New rows are inflated and their views found once; recycled rows return the holder from
        // their tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contest_detail_news_list_item, null);

            holder = new ItemHolder();

            holder.imgNewsLogo = (ImageView)convertView.findViewById(R.id.img_news_logo);
            holder.txtContestNewsTitle = (TextView)convertView.findViewById(R.id.txt_contest_news_title);
            holder.txtContestNewsTime = (TextView)convertView.findViewById(R.id.txt_contest_news_time);
            holder.txtContestNewAbstract = (TextView)convertView.findViewById(R.id.txt_contest_news_abstract);

            convertView.setTag(holder);

        } else {

            holder = (ItemHolder) convertView.getTag();

        }

        // The cover value is appended to the API base URL and shown center-cropped, with the
        // favorite_default mipmap passed as the default image.
        ImageUtils.showNetworkImageByCustomerCache(holder.imgNewsLogo, R.mipmap.favorite_default, ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "cover"), ImageView.ScaleType.CENTER_CROP);
        holder.txtContestNewsTitle.setText(JsonUtils.getStringValue(data, "title"));
        // publishTime is shown in yyyy-MM-dd form.
        holder.txtContestNewsTime.setText(JsonUtils.getDateValue(data, "publishTime", "yyyy-MM-dd"));
        holder.txtContestNewAbstract.setText(JsonUtils.getStringValue(data, "abstract"));

        return convertView;
    }

    /**
     * Caches the four child views of a row so rebinding avoids repeated lookups.
     */
    private static class ItemHolder {

        ImageView imgNewsLogo;
        TextView txtContestNewsTime;
        TextView txtContestNewsTitle;
        TextView txtContestNewAbstract;

    }
}
