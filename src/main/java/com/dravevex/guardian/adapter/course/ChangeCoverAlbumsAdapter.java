/*
 * Turns a JSONArray of album groups into list rows. Each row shows the group's "_id" value as a
 * caption and holds a three-column grid whose own adapter renders that group's "images" array. The
 * row views are recycled through a view holder, but the inner grid and its adapter are built anew
 * on every bind. A JSON error is printed, and the row keeps whatever caption and grid it last
 * showed.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.view.CommonGridView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更换封面Activity下的图册 adapter
 */
public class ChangeCoverAlbumsAdapter extends BaseAdapter {

    private static final String TAG = ChangeCoverAlbumsAdapter.class.getSimpleName();

    private Context mContext;
    private JSONArray mDatas;

    public ChangeCoverAlbumsAdapter(Context context, JSONArray beans) {
        mContext = context;
        mDatas = beans;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows instead of throwing.
        return mDatas == null ? 0 : mDatas.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChangeCoverListHolder holder;
        // Inflation and child lookup happen only for a new row; a recycled row gets its child
        // views back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_change_cover_albums_item, null);
            holder = new ChangeCoverListHolder();

            holder.txtCategory = (TextView) convertView.findViewById(R.id.txt_category);
            holder.llImages = (LinearLayout) convertView.findViewById(R.id.ll_images);

            convertView.setTag(holder);
        } else {
            holder = (ChangeCoverListHolder) convertView.getTag();
        }

        try {
            holder.txtCategory.setText(String.valueOf(mDatas.getJSONObject(position).get("_id")));

            // getJSONArray throws rather than returning null, so the item adapter never receives a
            // null array from here.
            JSONArray images = mDatas.getJSONObject(position).getJSONArray("images");

            CommonGridView gridView = new CommonGridView(mContext);
            gridView.setColumnCount(3);
            ChangeCoverAlbumsItemAdapter adapter = new ChangeCoverAlbumsItemAdapter(mContext, images);
            gridView.setAdapter(adapter);

            // Clearing first matters for recycled rows: without it every bind would add one more
            // grid to the same container.
            holder.llImages.removeAllViews();
            holder.llImages.addView(gridView);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches a row's caption and image container so findViewById runs once per inflated row.
     */
    private static class ChangeCoverListHolder {
        TextView txtCategory;
        LinearLayout llImages;
    }
}
