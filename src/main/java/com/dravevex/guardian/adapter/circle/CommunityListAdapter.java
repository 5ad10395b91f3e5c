/*
 * Shows school communities and class groups as one sectioned list: a "学校圈" title row, one row per
 * school, a "班级群" title row, then one row per class. getCount, getItemViewType and getView all
 * derive positions from the length of the school array, and getView picks the layout and holder by
 * view type. Each setter stores its array and rebuilds the image loader and display options, so a
 * setter must run before rows are drawn. Neither setter notifies the list.
 */
package com.dravevex.guardian.adapter.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunityListAdapter extends BaseAdapter {

    private final String TAG = CommunityListAdapter.class.getSimpleName();

    /**
     * View type ids 0 to 2, kept below getViewTypeCount's 3 as ListView requires.
     */
    public final int COMMUNITY_LIST_TITLE = 0;
    public final int COMMUNITY_LIST_SCHOOL_CENTENT = 1;
    public final int COMMUNITY_LIST_CLASS_CENTENT = 2;

    /**
     * School and class entries, each a JSON object read for "name" and "logoThumbnail".
     */
    private JSONArray mSchoolData, mClassData;

    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public CommunityListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setSchoolData(JSONArray JSONArray) {
        this.mSchoolData = JSONArray;

        initImageLoader();
    }

    public void setClassData(JSONArray JSONArray) {
        this.mClassData = JSONArray;

        initImageLoader();
    }

    /**
     * Obtains the loader through ImageUtils, passing the current one in, and rebuilds the options.
     * These use default_jxb_image while loading and for empty or failed images, cache in memory
     * and on disk, decode to RGB_565, reset the view before loading and fade in over 100 ms.
     */
    private void initImageLoader() {
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_jxb_image)
                .showImageForEmptyUri(R.mipmap.default_jxb_image)
                .showImageOnFail(R.mipmap.default_jxb_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    @Override
    public int getCount() {
        // Rows exist only once school data is set: with 3 schools and 2 classes the count is 3 + 2
        // titles + 2 = 7, while class data alone gives 0.
        int count = 0;
        if (mSchoolData != null) {
            count = mSchoolData.length() + 2;
            if (mClassData != null) {
                count += mClassData.length();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With n schools, rows 0 and n+1 are titles, rows 1 to n are schools and rows above n+1
        // are classes; for n = 3, row 4 is the class title and rows 5 onward are classes.
        if (position == 0 || position == mSchoolData.length() + 1) {
            return COMMUNITY_LIST_TITLE;
        } else if (position > mSchoolData.length() + 1) {
            return COMMUNITY_LIST_CLASS_CENTENT;
        } else {
            return COMMUNITY_LIST_SCHOOL_CENTENT;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        View contentView = null;
        CommunityListTitleHolder communityListTitleHolder = null;
        CommunityListSchoolContentHolder communityListSchoolContentHolder = null;
        CommunityListClassContentHolder communityListClassContentHolder = null;
        // Inflates the layout matching the row type; the ListView only hands back a recycled view
        // of the same type, so the tag cast in the else branch matches.
        if (view == null) {

            switch (type) {
                case COMMUNITY_LIST_TITLE:
                    contentView = LayoutInflater.from(mContext).inflate(R.layout.common_community_list_title_item, null);
                    communityListTitleHolder = new CommunityListTitleHolder();
                    communityListTitleHolder.listTitle = (TextView) contentView.findViewById(R.id.tv_title);
                    contentView.setTag(communityListTitleHolder);
                    break;
                case COMMUNITY_LIST_SCHOOL_CENTENT:
                    contentView = LayoutInflater.from(mContext).inflate(R.layout.common_community_list_school_content_item, null);
                    communityListSchoolContentHolder = new CommunityListSchoolContentHolder();
                    communityListSchoolContentHolder.listContent = (TextView) contentView.findViewById(R.id.txt_community_content);
                    communityListSchoolContentHolder.listContentIcon = (ImageView) contentView.findViewById(R.id.img_community_icon);
                    contentView.setTag(communityListSchoolContentHolder);
                    break;
                case COMMUNITY_LIST_CLASS_CENTENT:
                    contentView = LayoutInflater.from(mContext).inflate(R.layout.common_community_list_class_content_item, null);
                    communityListClassContentHolder = new CommunityListClassContentHolder();
                    communityListClassContentHolder.listContent = (TextView) contentView.findViewById(R.id.txt_community_content);
                    communityListClassContentHolder.listContentIcon = (ImageView) contentView.findViewById(R.id.img_community_icon);
                    contentView.setTag(communityListClassContentHolder);
                    break;
            }
        } else {
            contentView = view;
            switch (type) {
                case COMMUNITY_LIST_TITLE:
                    communityListTitleHolder = (CommunityListTitleHolder)contentView.getTag();
                    break;
                case COMMUNITY_LIST_SCHOOL_CENTENT:
                    communityListSchoolContentHolder = (CommunityListSchoolContentHolder)contentView.getTag();
                    break;
                case COMMUNITY_LIST_CLASS_CENTENT:
                    communityListClassContentHolder = (CommunityListClassContentHolder)contentView.getTag();
                    break;
            }
        }
        switch (type) {
            case COMMUNITY_LIST_TITLE:
                // Row 0 is the school title; the only other title row is n+1, which gets the class
                // heading.
                if (i == 0) {
                    communityListTitleHolder.listTitle.setText("学校圈");
                } else {
                    communityListTitleHolder.listTitle.setText("班级群");
                }
                break;
            case COMMUNITY_LIST_SCHOOL_CENTENT:

                try {
                    // School row i maps to array index i-1, so row 1 shows school 0; the logo path
                    // is appended to ApiConstant.SAAS_CORE_HOST.
                    mImageLoader.displayImage(ApiConstant.SAAS_CORE_HOST + mSchoolData.getJSONObject(i-1).optString("logoThumbnail"), communityListSchoolContentHolder.listContentIcon, mImageOptions);
                    communityListSchoolContentHolder.listContent.setText(mSchoolData.getJSONObject(i-1).optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case COMMUNITY_LIST_CLASS_CENTENT:
                try {
                    // Class row i maps to index i - n - 2: with 3 schools, row 5 shows class 0.
                    mImageLoader.displayImage(ApiConstant.SAAS_CORE_HOST + mClassData.getJSONObject(i- mSchoolData.length() - 2).optString("logoThumbnail"), communityListClassContentHolder.listContentIcon, mImageOptions);
                    communityListClassContentHolder.listContent.setText(mClassData.getJSONObject(i- mSchoolData.length() - 2).optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return contentView;
    }

    /**
     * Each holder caches one row type's child views, so recycled rows skip findViewById.
     */
    private static class CommunityListTitleHolder {
        TextView listTitle;
    }

    private static class CommunityListSchoolContentHolder {
        ImageView listContentIcon;
        TextView listContent;
    }

    private static class CommunityListClassContentHolder {
        ImageView listContentIcon;
        TextView listContent;
    }
}
