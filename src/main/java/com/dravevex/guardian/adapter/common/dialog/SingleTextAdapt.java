/*
 * Uses the platform's one-line list row for each string and centres its text. The ArrayAdapter
 * superclass does the inflating, the row recycling and the text binding.
 */
package com.dravevex.guardian.adapter.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of {@link com.dravevex.guardian.view.dialog.DialogChoice}: one centred line of text per
 * string.
 */
public class SingleTextAdapt extends ArrayAdapter<String> {

    public SingleTextAdapt(Context context, List<String> strings) {
        super(context, android.R.layout.simple_list_item_1, strings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a lone TextView. Gravity is set on every
        // call, so recycled rows are centred too.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
