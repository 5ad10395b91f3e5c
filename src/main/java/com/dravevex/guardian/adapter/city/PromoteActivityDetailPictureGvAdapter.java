/*
 * Shows activity pictures as grid cells, with one cell for each element of a JSON array. getView
 * inflates a cell or reuses one, and keeps its image view in the tag. It sizes the image as a
 * square worked out from the screen width in dp held by App. It then loads the thumbnail from the
 * API base URL plus the element's thumbnail path.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情的图片网格Adapter
 */
public class PromoteActivityDetailPictureGvAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Picture objects; null means no cells.
     */
    private JSONArray mPictures;

    public PromoteActivityDetailPictureGvAdapter(Context context, JSONArray promoteActivityPictures) {
        this.mContext = context;
        this.mPictures = promoteActivityPictures;
    }

    @Override
    public int getCount() {
        return mPictures == null ? 0 : mPictures.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            // Null comes back for a null array or a non-object element.
            object = mPictures == null ? null
                    : mPictures.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        JSONObject object = (JSONObject) getItem(position);
        ActivityPictureGvItemHolder holder;

        // Only new cells are inflated; recycled cells bring their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_picture_list_item, null);
            holder = new ActivityPictureGvItemHolder();

            holder.imgActivityPicture = (ImageView) convertView
                    .findViewById(R.id.img_activity_picture);

            convertView.setTag(holder);
        } else {
            holder = (ActivityPictureGvItemHolder) convertView.getTag();
        }

        String imgUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(object, "thumbnail");
        // 按屏幕宽度把图片排成每行4张
        ViewGroup.LayoutParams lp1 = holder.imgActivityPicture.getLayoutParams();
        // The side in dp is the screen width less 60, split four ways, less 5 and 12, then turned
        // into pixels. A 360 dp screen gives (360-60)/4 = 75, then 75-5-12 = 58 dp.
        lp1.width = CommonUtils.dip2px(mContext, (App.sWidthDp - 60) / 4 - 5 - 12);
        // The height uses the same sum so each picture is square; both are set on every bind,
        // recycled cells included.
        lp1.height = CommonUtils.dip2px(mContext, (App.sWidthDp - 60) / 4 - 5 - 12);
        ImageUtils.showNetWorkImageByImageLoader(holder.imgActivityPicture, R.mipmap.favorite_default,
                imgUrl);
        return convertView;
    }

    private static class ActivityPictureGvItemHolder {

        ImageView imgActivityPicture;
    }
}
