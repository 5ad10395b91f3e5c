/*
 * Backs a list view with a list of City objects and shows one city name per row. The constructor
 * or changeData sets the list, getCount reports its size, and getView fills a reused or new row
 * with the name of the city at that position. changeData replaces the whole list reference and
 * asks the list view to redraw, so nothing of the old list is kept.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.city.City;

import java.util.List;

/**
 * Cities found by the search box of the city picker, one name per row.
 */
public class ResultListAdapter extends BaseAdapter {

    private Context mContext;
    private List<City> mCities;

    public ResultListAdapter(Context context, List<City> cities) {
        mContext = context;
        mCities = cities;
    }

    public void changeData(List<City> cities) {
        mCities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view can be built before any search result
        // exists.
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public City getItem(int position) {
        // There is no null check here; it relies on position being below getCount, which is zero
        // while the list is null.
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list view offers none to recycle; the name is set on
            // every call because a recycled row still shows its previous city.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_change_city_all_cities_lv_item2, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_city_name)).setText(getItem(position).getName());
        return convertView;
    }
}
