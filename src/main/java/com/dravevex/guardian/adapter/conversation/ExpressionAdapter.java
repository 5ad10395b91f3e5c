/*
 * Turns each drawable name in the list into an image cell of an emoji grid. getView creates a
 * full-width, 40dp-high ImageView when no cell is offered for reuse. On every call it resolves the
 * item's name to a drawable id at runtime through the app's resources.
 */
package com.dravevex.guardian.adapter.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.tools.CommonUtils;

import java.util.List;

/**
 * One emoji page: each item is a drawable name ("emoji_1" … or "delete_expression"), shown as
 * that drawable, looked up by name.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> names) {
        super(context, textViewResourceId, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The direct cast works because the only cells this grid recycles are the ImageViews
        // created below.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(getContext(), 40)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) shows no
        // image. A misspelt name therefore gives an empty cell rather than an error.
        imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position),
                "drawable", getContext().getPackageName()));
        return imageView;
    }
}
