package com.dravevex.guardian.adapter.city;

import android.content.Context;

import org.json.JSONArray;

/**
 * Province column of the province/city picker: rows like {@link CitiesLvAdapter}, one per
 * province object with a "name", one of them highlighted.
 */
public class ProvincesLvAdapter extends CitiesLvAdapter {

    public ProvincesLvAdapter(Context c, JSONArray provinces, int selectedPosition) {
        super(c, provinces, selectedPosition);
    }
}
