/*
 * Shows a JSONArray of levels as list rows, each with the entry's "name" and a mark on the row
 * whose index matches the position passed in. The marked index is set only in the constructor; no
 * method here changes it later. getView draws each row through a view holder kept in the row's
 * tag, and a null array gives an empty list.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteActivityRegisterLevelsLvAdapter extends BaseAdapter {
    private JSONArray mLevels;
    private Context mContext;
    private int mSelectedPosition;

    /**
     * The array parameter is stored by reference as the level list; position -1 or any index past
     * the end marks no row.
     */
    public PromoteActivityRegisterLevelsLvAdapter(Context context, JSONArray schools, int position) {
        mContext = context;
        mLevels = schools;
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mLevels == null ? 0 : mLevels.length();
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        if (null != mLevels) {
            try {
                // Returns null when the array is null or when the index is out of range, since get
                // then throws JSONException.
                o = mLevels.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject levelObj = (JSONObject) getItem(position);

        ItemHolder holder;
        // The layout and view lookups run only when no recycled view is supplied.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_register_item_select_levels_lv_item, null);

            holder = new ItemHolder();
            holder.txtLevelName = (TextView) convertView.findViewById(R.id.txt_level_name);
            holder.imgItemSelected = (ImageView) convertView.findViewById(R.id.img_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.txtLevelName.setText(JsonUtils.getStringValue(levelObj, "name"));
        // Both branches are needed so a reused row drops a mark left from its earlier position.
        if (mSelectedPosition == position) {
            holder.imgItemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgItemSelected.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ItemHolder {
        TextView txtLevelName;
        ImageView imgItemSelected;
    }
}
