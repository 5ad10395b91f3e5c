/*
 * Lists a school's announcements, each row showing a title, a month-day creation date, the content
 * and the first attached image. The image width is fixed in the constructor. Each row's image
 * height is scaled from the image's own width and height so its aspect ratio is kept.
 * setAnnouncementsData swaps the JSONArray and notifies the list.
 */
package com.dravevex.guardian.adapter.circle;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolAnnouncementListAdapter extends BaseAdapter {

    private final static String TAG = SchoolAnnouncementListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;

    private JSONArray mAnnouncementsList;

    /**
     * Target image width in pixels, computed once; the stored image dimensions are used with it to
     * scale the height.
     */
    private int mImgWidthPx;

    public SchoolAnnouncementListAdapter(Context context, JSONArray announcementsList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mAnnouncementsList = announcementsList;

        // App.sWidthPix less four common_margin widths.
        mImgWidthPx = App.sWidthPix - mContext.getResources().getDimensionPixelSize(R.dimen.common_margin) * 4;
    }

    public void setAnnouncementsData(JSONArray AnnouncementsList) {
        this.mAnnouncementsList = AnnouncementsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAnnouncementsList == null ? 0 : mAnnouncementsList.length();
    }

    @Override
    public Object getItem(int position) {
        return JsonUtils.getObjectValue(mAnnouncementsList, position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Log.d(TAG, "getView is in position = " + position);

        SchoolAnnounceItemHolder holder;
        JSONObject object = (JSONObject) getItem(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.activity_school_announcement_list_item, null);
            holder = new SchoolAnnounceItemHolder();

            holder.txtAnnouncementTitle = (TextView) view.findViewById(R.id.txt_announcement_title);
            holder.txtCreationTime = (TextView) view.findViewById(R.id.txt_creation_time);
            holder.txtAnnouncementText = (TextView) view.findViewById(R.id.txt_announcement_text);
            holder.imgAnnouncement = (ImageView) view.findViewById(R.id.img_announcement);

            view.setTag(holder);
        } else {
            holder = (SchoolAnnounceItemHolder) view.getTag();
        }

        holder.txtAnnouncementTitle.setText(JsonUtils.getStringValue(object, "title"));

        JSONObject creationObject = JsonUtils.getObjectValue(object, "creation");
        // The date is read from creation.timestamp and formatted as month and day only.
        holder.txtCreationTime.setText(JsonUtils.getDateValue(creationObject, "timestamp", "MM-dd"));
        holder.txtAnnouncementText.setText(JsonUtils.getStringValue(object, "content"));

        // Only the first entry of "images" is shown; if that entry has no path, the image view is
        // hidden.
        JSONArray imgArray = JsonUtils.getArrayValue(object, "images");
        JSONObject imgObject = JsonUtils.getObjectValue(imgArray, 0);
        if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(imgObject, "path"))) {
            holder.imgAnnouncement.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams lp = holder.imgAnnouncement.getLayoutParams();
            // A zero width or height gives no usable ratio, so the height wraps the content;
            // checking the width also avoids dividing by zero.
            if (JsonUtils.getIntValue(imgObject, "height") == 0 || JsonUtils.getIntValue(imgObject, "width") == 0) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // Multiplies before dividing to keep integer precision: with mImgWidthPx 600 and
                // an 800×400 image, the height is 600 * 400 / 800 = 300.
                lp.height = mImgWidthPx * JsonUtils.getIntValue(imgObject, "height") / JsonUtils.getIntValue(imgObject, "width");
            }

            ImageUtils.showNetWorkImageByImageLoader(holder.imgAnnouncement, R.mipmap.default_slider_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(imgObject, "path"));
        } else {
            // GONE removes the image's space and also hides an image left over from a recycled
            // row.
            holder.imgAnnouncement.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class SchoolAnnounceItemHolder {
        TextView txtAnnouncementTitle;
        TextView txtCreationTime;
        TextView txtAnnouncementText;
        ImageView imgAnnouncement;
    }
}
