/*
 * Lists cities from a JSON array by their "name" field and highlights one selected row with a
 * distinct background. The data and the selection can both be swapped through the setters. Neither
 * setter triggers a redraw, so the caller must call notifyDataSetChanged after them.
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

public class CitiesLvAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mCities;
    private int mSelectedPosition;

    public CitiesLvAdapter(Context c, JSONArray cities, int selectedPosition) {
        mContext = c;
        mCities = cities;
        mSelectedPosition = selectedPosition;
    }

    public void setCities(JSONArray cities) {
        this.mCities = cities;
    }

    /**
     * Any position outside 0 to getCount()-1, such as -1, leaves every row unhighlighted.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.length();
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
        CityItemHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_cities_list_item, null);
            holder = new CityItemHolder();

            holder.tvCityName = (TextView) v.findViewById(R.id.txt_city_name);

            v.setTag(holder);
        } else {
            holder = (CityItemHolder) v.getTag();
        }

        try {
            // A row whose object lacks "name" keeps the text of the view it was recycled from.
            holder.tvCityName.setText(mCities.getJSONObject(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both branches set a color, so a recycled view that was highlighted for another row gets
        // reset.
        if (position == mSelectedPosition) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.promote_main_cities_select_focused));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.common_bg_color));
        }

        return v;
    }

    // for item's holder class
    private static class CityItemHolder {
        TextView tvCityName;
    }
}
