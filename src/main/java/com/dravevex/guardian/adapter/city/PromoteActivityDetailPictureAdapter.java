/*
 * Binds activity pictures to a RecyclerView, with one item for each element of a JSON array. Each
 * item loads its thumbnail from the element's thumbnail path, joined onto the API base URL, and
 * the loader is given a default image. An optional click listener gets the clicked view and its
 * current layout position. Only items bound after the listener is set get a click handler.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情的图片Adapter
 */
public class PromoteActivityDetailPictureAdapter extends RecyclerView.Adapter<PromoteActivityDetailPictureAdapter.ItemHolder> {

    private Context mContext;
    /**
     * Picture objects; null means no items.
     */
    private JSONArray mPictures;

    public PromoteActivityDetailPictureAdapter(Context context, JSONArray photos) {
        mContext = context;
        mPictures = photos;
    }

    /**
     * RecyclerView.Adapter has no getItem, so this private one does the lookup; it returns null
     * for a null array or a non-object element.
     */
    private Object getItem(int position) {
        JSONObject object = null;
        try {
            object = mPictures == null ? null
                    : mPictures.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false takes layout params from the parent without attaching the
        // view; RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_detail_picture_list_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final JSONObject object = (JSONObject) getItem(position);
        // The thumbnail field holds a path that is appended to ApiConstant.BASE_URL.
        ImageUtils.showNetWorkImageByImageLoader(holder.imgActivityPicture,
                R.mipmap.favorite_default,
                ApiConstant.BASE_URL + JsonUtils.getStringValue(object, "thumbnail"));

        // The click handler is attached only when a listener exists at bind time.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, not taken from the bind, so it is
                    // current even after items move.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mPictures == null ? 0 : mPictures.length();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        RoundedImageView imgActivityPicture;

        public ItemHolder(View view) {
            super(view);

            imgActivityPicture = (RoundedImageView) view
                    .findViewById(R.id.img_activity_picture);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Set through setOnItemClickListener; while it is null, binds attach no click handler.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
