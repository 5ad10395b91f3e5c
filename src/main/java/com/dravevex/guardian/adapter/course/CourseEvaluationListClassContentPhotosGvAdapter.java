/*
 * Shows the class-content photos of an evaluation in a grid, one cell per EvaluationBean.Photo.
 * Each cell loads BASE_URL plus the photo's thumbnail path through ImageUtils, with the default
 * image resource passed along. Cells are recycled through a one-field view holder, and a null list
 * gives an empty grid.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.EvaluationBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;

import java.util.ArrayList;

/**
 *@功效 课程评估老师班级内容GridView Adapter
 */

public class CourseEvaluationListClassContentPhotosGvAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<EvaluationBean.Photo> mPhotos;

    public CourseEvaluationListClassContentPhotosGvAdapter(Context context, ArrayList<EvaluationBean.Photo> photos) {
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        // A null photo list yields zero cells, so getView is never reached with a null list.
        return mPhotos == null ? 0 : mPhotos.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ClassContentPhotoHolder holder;
        // A new view is inflated only when there is none to recycle; a reused view gets its
        // ImageView back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_course_evaluation_list_item_content_gv_item, null);
            holder = new ClassContentPhotoHolder();

            holder.imgViewContentPhoto = (ImageView) convertView.findViewById(R.id.imgView_course_content_photo);

            convertView.setTag(holder);
        } else {
            holder = (ClassContentPhotoHolder) convertView.getTag();
        }

        // The image is requested again on every bind, so a recycled cell points at the photo for
        // its current position.
        ImageUtils.showNetworkImageByCustomerCache(holder.imgViewContentPhoto, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + mPhotos.get(position).getThumbnail(), null);

        return convertView;
    }

    /**
     * Keeps the cell's ImageView so the lookup runs once per inflated cell.
     */
    private static class ClassContentPhotoHolder {
        ImageView imgViewContentPhoto;
    }
}
