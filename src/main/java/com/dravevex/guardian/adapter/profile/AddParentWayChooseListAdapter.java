/*
 * Shows a fixed two-row menu of ways to add a parent. The menu is built from parallel title and
 * icon arrays, where index i of one belongs with index i of the other. The context is used only to
 * read the strings and to inflate rows. Rows are recycled through a holder stored as the view tag.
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

public class AddParentWayChooseListAdapter extends BaseAdapter {
    private static final String TAG = AddParentWayChooseListAdapter.class.getSimpleName();
    private Context mContext;
    private String[] mTitles;
    private int[] mIcons;

    public AddParentWayChooseListAdapter(Context context) {
        mContext = context;
        mTitles = new String[]{
                mContext.getString(R.string.add_parent_way_choose_weixin_txt),
                mContext.getString(R.string.add_parent_way_choose_mobile_txt)
        };

        // mIcons must keep the same length and order as mTitles. The count comes from mTitles, so
        // a missing icon would throw ArrayIndexOutOfBoundsException in getView.
        mIcons = new int[]{
                R.mipmap.user_center_add_parent_webchat,
                R.mipmap.user_center_add_parent_sms
        };
    }

    @Override
    public int getCount() {
        // Always two rows, since mTitles is fixed in the constructor.
        return mTitles.length;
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
        AddParentWayChooseListItemHolder mHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .common_add_parent_way_choose_list_item, null);
            mHolder = new AddParentWayChooseListItemHolder();
            mHolder.imgViewWayIcon = (ImageView) convertView.findViewById(R.id
                    .imgView_profile_add_parent_way_icon);
            mHolder.txtWayName = (TextView) convertView.findViewById(R.id
                    .txt_profile_add_parent_way_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (AddParentWayChooseListItemHolder) convertView.getTag();
        }

        // Position 0 gets the first icon and first title, and position 1 gets the second of each.
        mHolder.imgViewWayIcon.setImageResource(mIcons[position]);
        mHolder.txtWayName.setText(mTitles[position]);
        return convertView;
    }

    private static class AddParentWayChooseListItemHolder {
        ImageView imgViewWayIcon;
        TextView txtWayName;
    }
}
