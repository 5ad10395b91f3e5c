/*
 * Binds a JSONArray of classes to list rows, each showing the entry's "name", with a mark on the
 * row at mSelectedPosition. The marked index can change after construction through
 * setSelectedPosition, which only stores it. Rows pick up the new value the next time getView
 * runs, so callers follow it with notifyDataSetChanged or a similar refresh. A null array gives
 * zero rows.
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

public class PromoteActivityRegisterClassesLvAdapter extends BaseAdapter {
    private JSONArray mClasses;
    private Context mContext;
    private int mSelectedPosition;

    public PromoteActivityRegisterClassesLvAdapter(Context context, JSONArray schools, int position) {
        mContext = context;
        mClasses = schools;
        mSelectedPosition = position;
    }

    /**
     * Example: with 4 classes, calling this with 2 and then refreshing moves the mark to the third
     * row; -1 clears it.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mClasses == null ? 0 : mClasses.length();
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        if (null != mClasses) {
            try {
                // A JSONException, thrown by get for an out-of-range index, is printed and the
                // method returns null.
                o = mClasses.get(position);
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
        // The cast requires each array element to be a JSONObject.
        JSONObject classObj = (JSONObject) getItem(position);

        ItemHolder holder;
        // Views are inflated and looked up once; the holder kept in the tag serves later binds of
        // the recycled row.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_register_item_select_classes_lv_item, null);

            holder = new ItemHolder();
            holder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);
            holder.imgItemSelected = (ImageView) convertView.findViewById(R.id.img_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.txtClassName.setText(JsonUtils.getStringValue(classObj, "name"));
        // Visibility is reset on every bind because a recycled row may still show another row's
        // mark.
        if (mSelectedPosition == position) {
            holder.imgItemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgItemSelected.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ItemHolder {
        TextView txtClassName;
        ImageView imgItemSelected;
    }
}
