/*
 * Lists category names from a JSON array, as in a popup, and highlights at most one row with the
 * selected background and warning text color. The constructor's mCategory picks that row: 3
 * highlights row 2, 2 highlights row 0, and any other value highlights the row whose position
 * equals it. Every other row gets no background and white text. Each branch sets both background
 * and color, so a recycled row never keeps a stale highlight.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteSearchCategoryLvAdapter extends BaseAdapter {
    private Context mContext;
    
    private JSONArray categories;
    /**
     * Holds the selection code mapped to a row in getView; it is not always the row index itself.
     */
    private int mCategory;
    
    public PromoteSearchCategoryLvAdapter(Context mContext, JSONArray categories, int mCategory) {
        this.mContext = mContext;
        this.categories = categories;
        this.mCategory = mCategory;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            // An empty array yields null instead of an indexing exception.
            if (categories.length() != 0)
                object = categories.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject data = (JSONObject) getItem(position);
        SearchCategoryItemHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_promote_search_category_lv_item,null);
            mHolder = new SearchCategoryItemHolder();
            mHolder.txtCategory = (TextView) convertView.findViewById(R.id.txtSearchCategory);
            mHolder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_main);
            convertView.setTag(mHolder);
        } else {
            mHolder = (SearchCategoryItemHolder) convertView.getTag();
        }
        // Shows each category's "name" field as the row label.
        mHolder.txtCategory.setText(JsonUtils.getStringValue(data,"name"));

        // Codes 3 and 2 map to fixed rows: 3 highlights position 2 and 2 highlights position 0.
        if (mCategory == 3) {
            if (position == 2) {
                mHolder.rlMain.setBackgroundResource(R.drawable.shape_search_category_popup_selected);
                mHolder.txtCategory.setTextColor(mContext.getResources().getColor(R.color.common_warn_assist_font_color));
            } else {
                // Resource id 0 removes the background, which undoes a highlight left on a
                // recycled view.
                mHolder.rlMain.setBackgroundResource(0);
                mHolder.txtCategory.setTextColor(mContext.getResources().getColor(R.color.common_white));
            }
        } else if (mCategory == 2) {
            if (position == 0) {
                mHolder.rlMain.setBackgroundResource(R.drawable.shape_search_category_popup_selected);
                mHolder.txtCategory.setTextColor(mContext.getResources().getColor(R.color.common_warn_assist_font_color));
            } else {
                mHolder.rlMain.setBackgroundResource(0);
                mHolder.txtCategory.setTextColor(mContext.getResources().getColor(R.color.common_white));
            }
        }else {
            // Here the code is the row itself: code 1 highlights position 1, and a code past the
            // last row highlights nothing.
            if (mCategory == position) {
                mHolder.rlMain.setBackgroundResource(R.drawable.shape_search_category_popup_selected);
                mHolder.txtCategory.setTextColor(mContext.getResources().getColor(R.color.common_warn_assist_font_color));
            } else {
                mHolder.rlMain.setBackgroundResource(0);
                mHolder.txtCategory.setTextColor(mContext.getResources().getColor(R.color.common_white));
            }
        }

        return convertView;
    }

    private static class SearchCategoryItemHolder {
        TextView txtCategory;  // 搜索类别
        RelativeLayout rlMain;
    }


}
