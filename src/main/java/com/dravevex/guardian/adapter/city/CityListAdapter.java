/*
 * Flattens the cities into one list of rows, where a String is a section title and any other
 * object is a city row. getItemViewType, getView and onRowClick all branch on the row's type. The
 * constructor lays out the rows once and records where the current-city title and the letter
 * sections start; getLetterPosition uses both to map a side-bar letter to a row. updateLocateState
 * changes only what the single locate row shows and does when tapped. Clicks go through onRowClick
 * to the listener, which receives a JSONObject in every case, converted from the City first where
 * needed.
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
import com.dravevex.guardian.bean.city.LocateState;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker list: the located city (or the locating state), the current city, then all cities
 * in pinyin order under their initial letter. {@link #getLetterPosition} gives the row a letter of
 * the SideLetterBar jumps to; the list holds no hot cities, so 热门 jumps to the current city.
 * Tapping a city hands it over as {"province", "city", "name"}.
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * A sentinel matched by reference that marks the one row whose text and click behaviour follow
     * the locate state.
     */
    private static final Object LOCATE_ROW = new Object();

    private Context mContext;
    /** Section titles (String), the locate row, the current city (JSONObject) and the cities. */
    private List<Object> mRows = new ArrayList<Object>();
    /**
     * Taken before the optional current-city rows are added. It is row 2 in both cases: the
     * current-city title when that city exists, otherwise the first letter section.
     */
    private int mCurrentTitleRow;
    /**
     * Row 4 when a current city is shown, otherwise row 2.
     */
    private int mLettersStartRow;
    private int mLocateState = LocateState.LOCATING;
    private JSONObject mLocatedCity;
    private OnCityClickListener mOnCityClickListener;

    /**
     * Cities must already be sorted by pinyin. A title is added whenever a city's initial differs
     * from the previous one, so initials in the order A, B, A give three sections.
     */
    public CityListAdapter(Context context, List<City> cities, JSONObject currentCity) {
        mContext = context;
        mRows.add("定位城市");
        mRows.add(LOCATE_ROW);
        mCurrentTitleRow = mRows.size();
        if (currentCity != null) {
            mRows.add("当前城市");
            mRows.add(currentCity);
        }
        mLettersStartRow = mRows.size();
        if (cities != null) {
            String letter = null;
            for (City city : cities) {
                String initial = getInitial(city);
                if (!initial.equals(letter)) {
                    mRows.add(initial);
                    letter = initial;
                }
                mRows.add(city);
            }
        }
    }

    private static String getInitial(City city) {
        String pinyin = city.getPinyin();
        // Upper-cases the first pinyin letter, so "beijing" falls under "B". A missing or empty
        // pinyin, or one starting outside A–Z, falls under "#".
        char c = pinyin == null || pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * @param state one of {@link LocateState}; city is the located city for SUCCESS
     */
    public void updateLocateState(int state, JSONObject city) {
        // The state is stored without checks; states other than SUCCESS and FAILED are shown as
        // locating.
        mLocateState = state;
        mLocatedCity = city;
        notifyDataSetChanged();
    }

    /**
     * Row of the letter's section, or of the next letter that has cities.
     */
    public int getLetterPosition(String letter) {
        // 定位 jumps to the top, where the locate title is row 0.
        if ("定位".equals(letter)) {
            return 0;
        }
        if ("热门".equals(letter)) {
            return mCurrentTitleRow;
        }
        for (int i = mLettersStartRow; i < mRows.size(); i++) {
            Object row = mRows.get(i);
            // Titles are compared as strings in list order, and the first one not below the letter
            // wins: "C" with sections A, B, D returns D's row.
            if (row instanceof String && ((String) row).compareTo(letter) >= 0) {
                return i;
            }
        }
        // When every title sorts below the letter, this returns the last row; with no cities and
        // no current city that is row 1, the locate row.
        return mRows.size() - 1;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        mOnCityClickListener = listener;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Titles and city rows use different layouts, so two view types keep recycled views
        // matched to their layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object row = mRows.get(position);
        if (row instanceof String) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.common_change_city_all_cities_lv_item1, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.txt_province_name)).setText((String) row);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_change_city_all_cities_lv_item2, parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_city_name);
        // The locate row shows the located city's name on SUCCESS, a retry prompt on FAILED, and a
        // locating message otherwise.
        if (row == LOCATE_ROW) {
            if (mLocateState == LocateState.SUCCESS) {
                txtName.setText(JsonUtils.getStringValue(mLocatedCity, "name"));
            } else if (mLocateState == LocateState.FAILED) {
                txtName.setText("定位失败，点击重试");
            } else {
                txtName.setText("正在定位…");
            }
        } else if (row instanceof City) {
            txtName.setText(((City) row).getName());
        } else {
            // Any remaining row is the current-city JSONObject given to the constructor.
            txtName.setText(JsonUtils.getStringValue((JSONObject) row, "name"));
        }
        // The click listener is set again on every bind, because a recycled view may have shown a
        // different row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(row);
            }
        });
        return convertView;
    }

    private void onRowClick(Object row) {
        if (mOnCityClickListener == null) {
            return;
        }
        if (row == LOCATE_ROW) {
            // While locating is in progress, a tap on the locate row does nothing.
            if (mLocateState == LocateState.FAILED) {
                mOnCityClickListener.onLocateClick();
            } else if (mLocateState == LocateState.SUCCESS) {
                mOnCityClickListener.onCityClick(mLocatedCity);
            }
        } else if (row instanceof City) {
            City city = (City) row;
            // Converts the City into the same {province, city, name} shape that the other rows
            // already have.
            JSONObject cityInfo = new JSONObject();
            try {
                cityInfo.put("province", city.getProvince());
                cityInfo.put("city", city.getCity());
                cityInfo.put("name", city.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOnCityClickListener.onCityClick(cityInfo);
        } else {
            // The current-city row is handed over as the object passed to the constructor.
            mOnCityClickListener.onCityClick((JSONObject) row);
        }
    }

    public interface OnCityClickListener {
        /** A city known by its name only. */
        void onCityClick(String name);

        void onCityClick(JSONObject city);

        /** The locate row was tapped after locating failed: locate again. */
        void onLocateClick();
    }
}
