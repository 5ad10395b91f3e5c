/*
 * Renders one album's images as grid cells, loading each cell's thumbnail from BASE_URL plus that
 * image's "thumbnail" path. Tapping a cell opens the photo preview activity with the album's full
 * list of original-image URLs and the tapped position, started for result with request code 222.
 * The click handler casts the context to Activity, so the adapter must be built with an Activity
 * context. A JSON error is printed, and the cell keeps its previous image and click listener.
 */
package com.dravevex.guardian.adapter.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.course.PhotoPreviewActivity_;
import com.dravevex.guardian.bean.PhotoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更换封面Activity下的图册 Item 的 adapter
 */
public class ChangeCoverAlbumsItemAdapter extends BaseAdapter {

    private static final String TAG = ChangeCoverAlbumsItemAdapter.class.getSimpleName();

    private Context mContext;
    private JSONArray mImages;


    public ChangeCoverAlbumsItemAdapter(Context context, JSONArray images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        // There is no null guard, so the images array must be non-null before the grid asks for
        // its count.
        return mImages.length();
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

        ChangeCoverAlbumsItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_change_cover_albums_item_images, null);
            holder = new ChangeCoverAlbumsItemHolder();

            holder.imvImage = (ImageView) convertView.findViewById(R.id.imv_image);

            convertView.setTag(holder);
        } else {
            holder = (ChangeCoverAlbumsItemHolder) convertView.getTag();
        }

        try {
            // The whole list is rebuilt on every cell bind; a 9-image album whose cells are all
            // bound once builds 9 × 9 = 81 PhotoBeans.
            final ArrayList<PhotoBean> photos = new ArrayList<>();

            // If any entry lacks "path", get throws, and this cell gets neither a new thumbnail
            // nor a new listener.
            for (int i = 0; i < mImages.length(); i ++ ) {
                PhotoBean photoModel = new PhotoBean();
                photoModel.setOriginalPath(ApiConstant.BASE_URL + mImages.getJSONObject(i).get("path"));
                photos.add(photoModel);
            }

            // Only the thumbnail of this cell's own position is shown here; the full-size paths go
            // only to the preview.
            String thumbnailPath = ApiConstant.BASE_URL + mImages.getJSONObject(position).get("thumbnail");

            ImageUtils.showNetworkImageByCustomerCache(holder.imvImage, R.mipmap.default_jxb_image, thumbnailPath, null);

            // The listener is set again on every bind, so a recycled view opens the preview at its
            // current position, not at the position it was first inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhotoPreviewActivity_.class);
                    Bundle bundle = new Bundle();
                    // The "photos" key carries the full list, and "position" carries the tapped
                    // index into it.
                    bundle.putSerializable("photos", photos);
                    bundle.putInt("position",position);
                    intent.putExtras(bundle);
                    ((Activity)mContext).startActivityForResult(intent, 222);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ChangeCoverAlbumsItemHolder {
        ImageView imvImage;
    }
}
