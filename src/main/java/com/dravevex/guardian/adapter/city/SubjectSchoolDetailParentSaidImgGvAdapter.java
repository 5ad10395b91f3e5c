/*
 * Fills a photo grid from a JSONArray whose elements are drawable resource ids, setting each
 * cell's ImageView from a local resource rather than loading it over the network, with cells
 * recycled through a tag-held holder.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 家长说--图片GridView的适配器
 */
public class SubjectSchoolDetailParentSaidImgGvAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mData;

    public SubjectSchoolDetailParentSaidImgGvAdapter(Context context, JSONArray data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // Counts with the JSONArray's length(); null data gives an empty grid.
        return mData == null ? 0 : mData.length();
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
        ParentSaidImgGvImgHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschooldetail_parent_said_gv_item, null);
            holder = new ParentSaidImgGvImgHolder();
            holder.imgViewPhoto = (ImageView) convertView.findViewById(R.id.imgView_city_school_detail_parent_said_photo);
            convertView.setTag(holder);
        } else {
            holder = (ParentSaidImgGvImgHolder) convertView.getTag();
        }
        try {
            // Each element must be stored as an Integer, or the cast throws ClassCastException.
            // get throws JSONException when no value exists at the index; that is printed, and the
            // recycled view keeps its previous image.
            holder.imgViewPhoto.setImageResource((Integer) mData.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 这是布局里面的采用到的视图
     */
    private static class ParentSaidImgGvImgHolder {
        ImageView imgViewPhoto;
    }
}
