package com.dravevex.guardian.adapter.conversation;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Entries of a long-press function menu (e.g. 复制), one line of text each.
 */
public class FunctionListAdapter extends ArrayAdapter<String> {

    public FunctionListAdapter(Context context, String[] functions) {
        super(context, android.R.layout.simple_list_item_1, functions);
    }
}
