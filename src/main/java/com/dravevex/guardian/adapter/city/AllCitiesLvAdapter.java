/*
 * Flattens a JSON array of provinces, each with a name and an optional cities array, into one list
 * where each province name row is followed by its city objects, and binds that list to a ListView
 * with two row types. convertData builds the flat array and a list of header positions once, in
 * the constructor. getItemViewType checks a position against those header positions, and getView
 * inflates and fills either a header row or a city row. Tapping a city returns the given
 * longitude, latitude and the city's JSON to the calling Activity and finishes it.
 */
package com.dravevex.guardian.adapter.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context must be an Activity, because a city click casts it to set the result and finish. The
 * two coordinate strings are passed back unchanged.
 */
@Deprecated
public class AllCitiesLvAdapter extends BaseAdapter {

    private static final String TAG = AllCitiesLvAdapter.class.getSimpleName();

    private Context mContext;
    // province names and cities, use only cities data, the name should get by data.get(position)
    private JSONArray provinceNamesAndCities;
    // provinces position, for indicate the Item is for display province name or city name
    private JSONArray provincePosition;
    /**
     * Echoed back in the result intent under "longitude" and "latitude", and not read anywhere
     * else in this class.
     */
    private String mLongitude;
    private String mLatitude;

    /**
     * All derived state is built here from data, and the class has no setter for it, so new data
     * needs a new adapter.
     */
    public AllCitiesLvAdapter(Context c, JSONArray data, String longitude, String latitude) {
        mContext = c;
        mLongitude = longitude;
        mLatitude = latitude;
        convertData(data);
    }

    @Override
    public int getCount() {
        // Counts the flattened array, headers and cities together. For example, two provinces with
        // three and two cities give 7 rows.
        return provinceNamesAndCities.length() == 0
                ? 0 : provinceNamesAndCities == null ? 0 : provinceNamesAndCities.length();
    }

    @Override
    public int getViewTypeCount() {
        // two types of holder, one for province header, one for city item
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // given 0 as province header
        int rtn = 1;
        try {
            // Every entry of provincePosition except the last is a header row. The last entry is
            // the running total, which equals getCount and so is never a valid position. With the
            // example above, provincePosition is [0, 4, 7] and only 0 and 4 are tested.
            for (int i = 0; i < provincePosition.length() - 1; i++) {
                // Entries are stored as ints but read back through toString and parseInt.
                if(position == Integer.parseInt(provincePosition.get(i).toString())) {
                    rtn = 0;
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the row then falls back to type 1, the city
            // layout.
            e.printStackTrace();
        }

        return rtn;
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
    public View getView(final int position, View v, ViewGroup parent) {
        final int type = getItemViewType(position);
        ChangeCityAllCitiesLvProvinceItemHolder proHolder = null;
        ChangeCityAllCitiesLvCityItemHolder cityHolder = null;

        // The ListView hands back only a view that was inflated for the same getItemViewType,
        // which is why the tag can be cast to the matching holder below.
        if (v == null) {
            switch (type) {
                case 0:
                    v = LayoutInflater.from(mContext).inflate(R.layout.common_change_city_all_cities_lv_item1, null);
                    proHolder = new ChangeCityAllCitiesLvProvinceItemHolder();

                    proHolder.txtProvinceName = (TextView) v.findViewById(R.id.txt_province_name);

                    v.setTag(proHolder);
                    break;
                case 1:
                    v = LayoutInflater.from(mContext).inflate(R.layout.common_change_city_all_cities_lv_item2, null);
                    cityHolder = new ChangeCityAllCitiesLvCityItemHolder();

                    cityHolder.llCityListItem = (LinearLayout) v.findViewById(R.id.ll_city_location_city_list_item);
                    cityHolder.txtCityName = (TextView) v.findViewById(R.id.txt_city_name);

                    v.setTag(cityHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    proHolder = (ChangeCityAllCitiesLvProvinceItemHolder) v.getTag();
                    break;
                case 1:
                    cityHolder = (ChangeCityAllCitiesLvCityItemHolder) v.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                try {
                    // Header rows hold the province name as a plain string.
                    proHolder.txtProvinceName.setText(provinceNamesAndCities.getString(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // City rows hold the original city JSON object, which must carry a "name".
                    cityHolder.txtCityName.setText(provinceNamesAndCities.getJSONObject(position).getString("name"));
                    // The listener is reattached on every bind, so a recycled row captures its
                    // current position.
                    cityHolder.llCityListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(provinceNamesAndCities.getJSONObject(position).has("location")) {
                                    provinceNamesAndCities.getJSONObject(position).getJSONArray("location");
                                }

                                Intent intent = new Intent();
                                intent.putExtra("longitude", mLongitude);
                                intent.putExtra("latitude", mLatitude);
                                // The whole city object is sent as a serialized string, and the
                                // receiving screen must parse it back.
                                intent.putExtra("cityInfo", provinceNamesAndCities.getJSONObject(position).toString());
                                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                                ((Activity) mContext).finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return v;
    }

    /**
     * Builds both arrays in one pass. A province without "name" is dropped along with its cities
     * and does not move the running position. For example, province A with 3 cities then B with 2
     * gives [A, a1, a2, a3, B, b1, b2] and positions [0, 4, 7].
     */
    private void convertData(JSONArray data) {
        provinceNamesAndCities = new JSONArray();
        provincePosition = new JSONArray();

        // save as [0, 8, 12, 18, .....]
        int tempProvincePosition = 0;
        //初始化position
        provincePosition.put(0);


        try {
            for (int i = 0; i < data.length(); i++) {
                // Each element must be a JSON object, since this cast is not guarded. A
                // JSONException stops the loop and keeps whatever was added so far.
                JSONObject province = (JSONObject) data.get(i);

                // A named province without a "cities" array adds only its header row, and the
                // running position below advances by one for it.
                if (province.has("name")) {
                    provinceNamesAndCities.put(province.getString("name"));

                    if (province.has("cities")) {
                        if (province.getJSONArray("cities").length() != 0) {

                            int cityLengthTemp = 0;

                            for (cityLengthTemp = 0; cityLengthTemp < province.getJSONArray("cities").length(); cityLengthTemp++) {
                                provinceNamesAndCities.put(province.getJSONArray("cities").get(cityLengthTemp));
                            }
                        }
                    }
                    //记住新出现的省的城市才是在该省的哪个坐标显示, 个数 + 1
                    tempProvincePosition += ((province.has("cities") ? province.getJSONArray("cities").length() : 0) + 1);
                    // Each new entry is where the next province's header will sit. After the last
                    // province it is the total row count.
                    provincePosition.put(tempProvincePosition);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // for item's holder class
    private static class ChangeCityAllCitiesLvProvinceItemHolder {
        TextView txtProvinceName;
    }

    private static class ChangeCityAllCitiesLvCityItemHolder {
        LinearLayout llCityListItem;
        TextView txtCityName;
    }

}
