/*
 * Backs a popup list of age grades held in a JSONArray. Each row shows an entry's "text" field,
 * and the row whose index equals the position given at construction carries a mark. No method here
 * changes that position afterwards, so the marked row stays fixed for the adapter's life. A null
 * array yields an empty list.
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

// 选择年级Popup中，年级列表的适配器
public class PromoteActivityRegisterAgeGradeLvAdapter extends BaseAdapter {
    private JSONArray mAgeGrades;
    private Context mContext;
    private int mSelectedPosition;

    /**
     * position is the index to mark; a value outside 0..length-1, such as -1, leaves every row
     * unmarked.
     */
    public PromoteActivityRegisterAgeGradeLvAdapter(Context context, JSONArray ageGrades, int position) {
        mContext = context;
        mAgeGrades = ageGrades;
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mAgeGrades == null ? 0 : mAgeGrades.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when the array is null or when get throws JSONException for an index past the
        // end.
        Object o = null;
        if (null != mAgeGrades) {
            try {
                o = mAgeGrades.get(position);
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
        JSONObject ageGrade = (JSONObject) getItem(position);

        ItemHolder holder;
        if (null == convertView) {
            // Inflation and the findViewById lookups run only for new rows; recycled rows reuse
            // the holder stored with setTag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_promote_activity_register_item_select_age_grades_lv_item, null);

            holder = new ItemHolder();
            holder.txtAgeGradeName = (TextView) convertView.findViewById(R.id.txt_age_grade_name);
            holder.imgItemSelected = (ImageView) convertView.findViewById(R.id.img_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.txtAgeGradeName.setText(JsonUtils.getStringValue(ageGrade, "text"));
        // Both branches set visibility, since a recycled row may still carry the mark from the row
        // it showed before.
        if (mSelectedPosition == position) {
            holder.imgItemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgItemSelected.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ItemHolder {
        TextView txtAgeGradeName;
        ImageView imgItemSelected;
    }
}
