/*
 * Binds a JSONArray of schools to list rows showing each entry's "name", marking the row at
 * mSelectedPosition, which is fixed at construction. setData swaps the array by reference without
 * refreshing, so the list shows the new schools only after the caller asks the adapter to redraw.
 * getItem hands back the raw JSON element, and getView reuses row views through a holder stored in
 * each view's tag.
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

// 学校列表的适配器
public class PromoteActivityRegisterSchoolsLvAdapter extends BaseAdapter {
    private JSONArray mSchools;
    private Context mContext;
    private int mSelectedPosition;

    public PromoteActivityRegisterSchoolsLvAdapter(Context context, JSONArray schools, int position) {
        mContext = context;
        mSchools = schools;
        mSelectedPosition = position;
    }

    /**
     * Null is accepted and makes getCount return 0. The selected index is kept, so it now points
     * at whatever entry sits at that position in the new array.
     */
    public void setData(JSONArray data) {
        mSchools = data;
    }

    @Override
    public int getCount() {
        return mSchools == null ? 0 : mSchools.length();
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        if (null != mSchools) {
            try {
                // A JSONException for an out-of-range index is printed and null is returned.
                o = mSchools.get(position);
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
        // Each element must be a JSONObject for this cast to succeed.
        JSONObject schoolObj = (JSONObject) getItem(position);

        ItemHolder holder;
        // New rows are inflated and their child views looked up once; later binds read them from
        // the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_register_item_select_schools_lv_item, null);

            holder = new ItemHolder();
            holder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
            holder.imgItemSelected = (ImageView) convertView.findViewById(R.id.img_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The name and the selection mark are bound here. The holder is reused across rows, so
        // both are overwritten on every bind.
        holder.txtSchoolName.setText(JsonUtils.getStringValue(schoolObj, "name"));
        holder.imgItemSelected.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private static class ItemHolder {
        TextView txtSchoolName;
        ImageView imgItemSelected;
    }
}
