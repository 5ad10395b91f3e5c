/*
 * Shows the user-info list: row 0 is an avatar image and rows 1 to 3 are nickname, gender and
 * relationship as text. Each row reads the JSON array at its own position, and the value at index
 * 0 is used as the image address rather than as text. Two view types are declared, so the list
 * only recycles avatar rows into avatar rows and text rows into text rows. Because of that, the
 * holder cast in getView always matches the layout that produced it. The constructor fixes four
 * titles, so the row count never depends on the data.
 */
package com.dravevex.guardian.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountInfoUserInfoListAdapter extends BaseAdapter {
    /**
     * ListView requires every value returned by getItemViewType to lie in 0 to getViewTypeCount()
     * minus 1, so these ids must stay 0 and 1.
     */
    private final int ITEM_TYPE_AVATAR = 0;
    private final int ITEM_TYPE_NOT_AVATAR = 1;

    private Context mContext;
    private JSONArray mData;
    private String[] mItemTitles;

    public AccountInfoUserInfoListAdapter(Context mContext, JSONArray mData) {
        this.mContext = mContext;
        this.mData = mData;

        mItemTitles = new String[]{
                mContext.getString(R.string.account_info_lvi_title_head_txt),
                mContext.getString(R.string.account_info_lvi_title_nickname_txt),
                mContext.getString(R.string.account_info_lvi_title_gender_txt),
                mContext.getString(R.string.account_info_lvi_title_relationship_txt)
        };
    }

    @Override
    public int getCount() {
        // Always four rows, one per title, whatever the length of mData.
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
        // Only position 0 uses the avatar layout; positions 1 to 3 share the text layout.
        return position == 0 ? ITEM_TYPE_AVATAR : ITEM_TYPE_NOT_AVATAR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoListItemHolder1 mHolder1 = null;
        UserInfoListItemHolder2 mHolder2 = null;

        // The type is computed once and drives all three switches below: inflating, fetching the
        // holder, and binding.
        int type = getItemViewType(position);

        if (null == convertView) {
            switch (type) {
                case ITEM_TYPE_AVATAR:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout
                            .common_accountinfo_info_list_item1, null);
                    mHolder1 = new UserInfoListItemHolder1();
                    mHolder1.txtAvatarTitle = (TextView) convertView.findViewById(R.id
                            .txt_account_info_list1_avatar_title);
                    mHolder1.imgViewAvatar = (ImageView) convertView.findViewById(R
                            .id.imgView_account_info_list1_avatar);
                    convertView.setTag(mHolder1);
                    break;

                case ITEM_TYPE_NOT_AVATAR:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout
                            .common_accountinfo_info_list_item2, null);
                    mHolder2 = new UserInfoListItemHolder2();
                    mHolder2.txtInfoTitle = (TextView) convertView.findViewById(R.id
                            .txt_account_info_list1_title);
                    mHolder2.txtInfo = (TextView) convertView.findViewById(R.id
                            .txt_account_info_list1_info);
                    convertView.setTag(mHolder2);
                    break;
            }
        } else {
            // The cast matches because the recycler only hands back a view that was created for
            // the same view type at this position.
            switch (type) {
                case ITEM_TYPE_AVATAR:
                    mHolder1 = (UserInfoListItemHolder1) convertView.getTag();
                    break;

                case ITEM_TYPE_NOT_AVATAR:
                    mHolder2 = (UserInfoListItemHolder2) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case ITEM_TYPE_AVATAR:
                mHolder1.txtAvatarTitle.setText(mItemTitles[position]);
                try {
                    // The string at index 0 is passed as the image address, with the default adult
                    // avatar resource given as the placeholder.
                    ImageUtils.showNetworkImageByCustomerCache(mHolder1.imgViewAvatar,
                            R.mipmap.default_adult_avatar, mData.getString(position), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ITEM_TYPE_NOT_AVATAR:
                mHolder2.txtInfoTitle.setText(mItemTitles[position]);
                try {
                    // Each text row shows mData at its own index, for example position 2 puts
                    // mData index 2 beside the gender title.
                    mHolder2.txtInfo.setText(mData.getString(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return convertView;
    }

    /**
     * Holder for the avatar layout, cached as the tag of type-0 rows.
     */
    private static class UserInfoListItemHolder1 {
        TextView txtAvatarTitle;
        ImageView imgViewAvatar;
    }

    /**
     * Holder for the text layout, cached as the tag of type-1 rows.
     */
    private static class UserInfoListItemHolder2{
        TextView txtInfoTitle, txtInfo;
    }
}
