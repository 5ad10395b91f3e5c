/*
 * Grid adapter for a single lesson's photo array: each cell loads the entry's "thumbnail" path,
 * prefixed with ApiConstant.BASE_URL, into an ImageView through ImageUtils, with a mipmap
 * placeholder while it loads. The array is fixed at construction, and the homework list creates a
 * new instance each time it binds a row.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseHomeworksClassContentPhotosGvAdapter extends BaseAdapter {

    private JSONArray mPhotos;
    private Context mContext;

    public CourseHomeworksClassContentPhotosGvAdapter(Context context, JSONArray photos) {
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        // A null array yields zero cells, so getView below is never asked to read from it.
        return mPhotos == null ? 0 : mPhotos.length();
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
        ClassContentPhotoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_course_evaluation_list_item_content_gv_item, null);
            holder = new ClassContentPhotoHolder();

            holder.imgViewContentPhoto = (ImageView) convertView.findViewById(R.id.imgView_course_content_photo);

            convertView.setTag(holder);
        } else {
            holder = (ClassContentPhotoHolder) convertView.getTag();
        }

        // Every bind sets a new image request, so a recycled cell does not keep the previous
        // photo.
        JSONObject photoData = JsonUtils.getObjectValue(mPhotos, position);
        String photoThumbnail = JsonUtils.getStringValue(photoData, "thumbnail");
        ImageUtils.showNetworkImageByCustomerCache(holder.imgViewContentPhoto, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + photoThumbnail, null);

        return convertView;
    }

    /**
     * Holds the ImageView so recycled cells skip findViewById.
     */
    private static class ClassContentPhotoHolder {
            ImageView imgViewContentPhoto;
    }
}
