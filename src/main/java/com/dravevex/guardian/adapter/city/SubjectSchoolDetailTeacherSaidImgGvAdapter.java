/*
 * Shows a grid of photos from a JSONArray whose entries are local drawable resource ids. Each
 * entry is bound to the single ImageView of a grid cell. getCount treats a null array as empty.
 * getView inflates a cell only when no view is handed back for reuse, and keeps that cell's
 * ImageView in a holder stored as the view's tag.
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

public class SubjectSchoolDetailTeacherSaidImgGvAdapter extends BaseAdapter{
    private Context mContext;
    private JSONArray mData;

    public SubjectSchoolDetailTeacherSaidImgGvAdapter(Context mContext, JSONArray mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
       return mData==null ? 0 : mData.length();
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

        TeacherSaidImgGvImgHolder holder;

        if(convertView == null){

            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschooldetail_teacher_said_gv_item,null);

            holder = new TeacherSaidImgGvImgHolder();

            holder.imgViewPhoto = (ImageView)convertView.findViewById(R.id.imgView_city_school_detail_teacher_said_photo);

            convertView.setTag(holder);

        } else {

            holder = (TeacherSaidImgGvImgHolder)convertView.getTag();

        }

        try {

            // Each entry is cast to Integer and used as a resource id. Only JSONException is
            // caught here, so an entry that is not an Integer raises ClassCastException instead.
            holder.imgViewPhoto.setImageResource((Integer)mData.get(position));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Holds the ImageView found once per inflated cell, so recycled cells skip findViewById.
     */
    private static class TeacherSaidImgGvImgHolder{
        ImageView imgViewPhoto;
    }
}
