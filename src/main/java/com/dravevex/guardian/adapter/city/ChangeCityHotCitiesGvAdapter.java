/*
 * Shows a flat JSON array of hot city names as a grid, one text cell per element, and reuses cells
 * through a tag holder.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeCityHotCitiesGvAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mData; // 记住 getCount 这个和显示的个数有很大关系的

    public ChangeCityHotCitiesGvAdapter(Context c, JSONArray data) {
        mContext = c;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid instead of failing.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ChangeCityHotCitiesGvItemHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.common_change_city_hot_cities_gv_item, null);
            holder = new ChangeCityHotCitiesGvItemHolder();

            holder.txtHotCityName = (TextView) v.findViewById(R.id.txtHotCityName);

            v.setTag(holder);
        } else {
            holder = (ChangeCityHotCitiesGvItemHolder) v.getTag();
        }

        try {
            // Each element must be a string, because the cast to CharSequence is not guarded and
            // only JSONException is caught.
            holder.txtHotCityName.setText((CharSequence) mData.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    // for item's holder class
    private static class ChangeCityHotCitiesGvItemHolder {
        TextView txtHotCityName;
    }
}
