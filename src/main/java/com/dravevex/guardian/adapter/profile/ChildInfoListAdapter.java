/*
 * Shows a child's detail list of five rows: avatar, name, nickname, gender and birthday. Unlike
 * the text rows, the avatar is not read from the JSON array. It comes from the profile bean's
 * children array, at the index held as a string in mChildrenPosition. The text rows show the JSON
 * array at their own position. Two view types keep the avatar layout and the text layout separate
 * when rows are recycled, so each holder cast matches its layout.
 */
package com.dravevex.guardian.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ChildInfoListAdapter extends BaseAdapter {
    /**
     * These ids must stay within 0 to getViewTypeCount() minus 1, as ListView requires.
     */
    private final int ITEM_TYPE_AVATAR = 0;
    private final int ITEM_TYPE_NOT_AVATAR = 1;

    private Context mContext;
    private JSONArray mData;
    private String[] mItemTitles;
    /**
     * The index is kept as a string and parsed on every avatar bind. It must be a decimal integer
     * within the children array, or parseInt or the array access throws.
     */
    private String mChildrenPosition;

    private ProfileInfoBean mProfileInfo;

    public ChildInfoListAdapter(Context mContext, JSONArray mData, ProfileInfoBean profileInfo, String childrenPosition) {
        this.mContext = mContext;
        this.mData = mData;
        this.mChildrenPosition = childrenPosition;

        // The five titles fix the row count at five, regardless of the length of mData.
        mItemTitles = new String[]{
                mContext.getString(R.string.child_info_list_title_avatar_txt),
                mContext.getString(R.string.child_info_list_title_name_txt),
                mContext.getString(R.string.child_info_list_title_nickname_txt),
                mContext.getString(R.string.child_info_list_title_gender_txt),
                mContext.getString(R.string.child_info_list_title_birthday)
        };
        mProfileInfo = profileInfo;
    }

    @Override
    public int getCount() {
        return mItemTitles.length;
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
    public int getViewTypeCount() {
        //两种类型，一种用于"头像"，一种用于其他信息项
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the avatar layout.
        return position == 0 ? ITEM_TYPE_AVATAR : ITEM_TYPE_NOT_AVATAR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ChildInfoListItemHolder1 mHolder1 = null;
        ChildInfoListItemHolder2 mHolder2 = null;

        if (null == convertView) {
            switch (type) {
                case ITEM_TYPE_AVATAR:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout
                            .common_childinfo_info_list_item1, null);
                    mHolder1 = new ChildInfoListItemHolder1();
                    mHolder1.txtAvatarTitle = (TextView) convertView.findViewById(R.id
                            .txt_child_info_list_avatar_title);
                    mHolder1.imgViewAvatar = (RoundImageView) convertView.findViewById(R
                            .id.imgView_child_info_list_avatar);
                    convertView.setTag(mHolder1);
                    break;

                case ITEM_TYPE_NOT_AVATAR:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout
                            .common_childinfo_info_list_item2, null);
                    mHolder2 = new ChildInfoListItemHolder2();
                    mHolder2.txtInfoTitle = (TextView) convertView.findViewById(R.id
                            .txt_child_info_list_title);
                    mHolder2.txtInfo = (TextView) convertView.findViewById(R.id
                            .txt_child_info_list_info);
                    convertView.setTag(mHolder2);
                    break;
            }
        } else {
            // The recycler only returns a view made for the same type, so the tag is the matching
            // holder class.
            switch (type) {
                case ITEM_TYPE_AVATAR:
                    mHolder1 = (ChildInfoListItemHolder1) convertView.getTag();
                    break;

                case ITEM_TYPE_NOT_AVATAR:
                    mHolder2 = (ChildInfoListItemHolder2) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case ITEM_TYPE_AVATAR:
                // For example, a position string of "1" takes getChildren() at index 1 and appends
                // its full avatar path, not its thumbnail, to ApiConstant.BASE_URL.
                String url = ApiConstant.BASE_URL + mProfileInfo.getChildren()[Integer
                        .parseInt(mChildrenPosition)].getAvatar();
                mHolder1.txtAvatarTitle.setText(mItemTitles[position]);
                // The default child avatar resource is the placeholder passed to the loader.
                ImageUtils.showNetworkImageByCustomerCache(mHolder1.imgViewAvatar,
                        R.mipmap.default_child_avatar, url, null);
                break;

            case ITEM_TYPE_NOT_AVATAR:
                mHolder2.txtInfoTitle.setText(mItemTitles[position]);
                try {
                    // Text rows read mData at the same index as the title, so index 0 of mData is
                    // never shown and birthday at position 4 needs mData index 4. When an index is
                    // missing, the exception is printed and the row keeps its earlier text.
                    mHolder2.txtInfo.setText(mData.getString(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return convertView;
    }

    /**
     * Holder for the avatar layout, which uses a RoundImageView.
     */
    private static class ChildInfoListItemHolder1 {
        TextView txtAvatarTitle;
        RoundImageView imgViewAvatar;
    }

    /**
     * Holder for the text layout shared by rows 1 to 4.
     */
    private static class ChildInfoListItemHolder2 {
        TextView txtInfoTitle, txtInfo;
    }
}
