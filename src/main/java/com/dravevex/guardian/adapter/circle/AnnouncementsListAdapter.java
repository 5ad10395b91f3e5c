/*
 * Builds one list row per JSON entry, showing a tenant's logo, name and unread marker, plus the
 * date and text of its announcement. setAnnouncementsData swaps the backing JSONArray and asks the
 * list to redraw. getView reads each row through getItem and reuses inflated rows through a holder
 * stored as the view's tag. The unread marker is looked up in the UnreadSignManage singleton by
 * the tenant's "_id".
 */
package com.dravevex.guardian.adapter.circle;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementsListAdapter extends BaseAdapter {

    private final static String TAG = AnnouncementsListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;

    private JSONArray mAnnouncementsList;

    private DisplayImageOptions mImageOptions;

    /**
     * The array is held by reference, and a null array gives an empty list through getCount.
     */
    public AnnouncementsListAdapter(Context context, JSONArray announcementsList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mAnnouncementsList = announcementsList;
    }

    /**
     * Replaces all rows at once and notifies observers, so the ListView calls getCount and getView
     * again.
     */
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

        DataListItemHolder holder;
        JSONObject object = (JSONObject) getItem(position);
        // A fresh view is inflated only when the ListView has none to recycle; its child views are
        // looked up once and kept in the holder set as the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.fragment_announcements_list_item, null);
            holder = new DataListItemHolder();

            holder.imgIcon = (RoundedImageView) view.findViewById(R.id.img_icon);
            holder.txtSchoolName = (TextView) view.findViewById(R.id.txt_school_name);
            holder.txtCreationTime = (TextView) view.findViewById(R.id.txt_creation_time);
            holder.txtAnnouncementText = (TextView) view.findViewById(R.id.txt_announcement_text);
            holder.txtUnreadSign = (TextView) view.findViewById(R.id.txt_unread_sign);

            view.setTag(holder);
        } else {
            holder = (DataListItemHolder) view.getTag();
        }

        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        JSONObject tenantObject = JsonUtils.getObjectValue(object, "tenant");
        String communityId = JsonUtils.getStringValue(tenantObject, "_id");
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // between read and unread states.
        if (ureadSignManage.isCommunityItemSign(communityId)) { // 有未读消息
            holder.txtUnreadSign.setVisibility(View.VISIBLE);
        } else {
            holder.txtUnreadSign.setVisibility(View.INVISIBLE);
        }

        // The tenant's logo path is appended to ApiConstant.BASE_URL, with default_jxb_image as
        // the placeholder.
        ImageUtils.showNetWorkImageByImageLoader(holder.imgIcon, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(tenantObject, "logoThumbnail"));
        holder.txtSchoolName.setText(JsonUtils.getStringValue(tenantObject, "name"));
        if (JsonUtils.hasValue(object, "announcement")) {
            JSONObject announcementObject = JsonUtils.getObjectValue(object, "announcement");
            holder.txtCreationTime.setText(JsonUtils.getDateValue(announcementObject, "date", "yyyy-MM-dd"));
            holder.txtAnnouncementText.setText(JsonUtils.getStringValue(announcementObject, "content"));
        } else {
            holder.txtCreationTime.setText("");
            holder.txtAnnouncementText.setText("暂无公告");
        }
        return view;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    private static class DataListItemHolder {
        RoundedImageView imgIcon;
        TextView txtSchoolName;
        TextView txtCreationTime;
        TextView txtAnnouncementText;
        TextView txtUnreadSign;
    }
}
