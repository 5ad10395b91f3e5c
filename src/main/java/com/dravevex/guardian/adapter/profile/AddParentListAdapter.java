/*
 * Lists a child's guardians from an array, with each row showing an avatar, a name and a mobile
 * number. A null array yields zero rows. A guardian's thumbnail path is appended to the API base
 * address and loaded with a default avatar as the placeholder. A missing path shows the default
 * image directly, without any load. Rows are recycled through a holder stored as the view tag.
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
import com.dravevex.guardian.bean.ChildInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;

public class AddParentListAdapter extends BaseAdapter {
    private static final String TAG = AddParentListAdapter.class.getSimpleName();
    private Context mContext;
    private ChildInfoBean.Guardian[] mGuardians;

    public AddParentListAdapter(Context context, ChildInfoBean.Guardian[] guardians) {
        mContext = context;
        mGuardians = guardians;
    }

    @Override
    public int getCount() {
        // Treating a null array as zero rows keeps getView from ever indexing a null array.
        return mGuardians == null ? 0 : mGuardians.length;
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
        AddParentListItemHolder mHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .common_add_parent_list_item, null);
            mHolder = new AddParentListItemHolder();
            mHolder.imgViewParentAvatar = (ImageView) convertView.findViewById(R.id
                    .imgView_profile_add_parent_parent_avatar);
            mHolder.txtParentName = (TextView) convertView.findViewById(R.id
                    .txt_profile_add_parent_parent_name);
            mHolder.txtParentMobile = (TextView) convertView.findViewById(R.id
                    .txt_profile_add_parent_parent_mobile);
            convertView.setTag(mHolder);
        } else {
            mHolder = (AddParentListItemHolder) convertView.getTag();
        }

        // Setting the default image explicitly also replaces any avatar a recycled row showed for
        // an earlier guardian.
        if (mGuardians[position].getAvatarThumbnail() == null)
            mHolder.imgViewParentAvatar.setImageResource(R.mipmap.default_adult_avatar);
        else {
            // The thumbnail is appended directly to ApiConstant.BASE_URL, with no separator added
            // here.
            String imgUrl = ApiConstant.BASE_URL + mGuardians[position].getAvatarThumbnail();
            ImageUtils.showNetworkImageByCustomerCache(mHolder.imgViewParentAvatar, R.mipmap
                    .default_adult_avatar, imgUrl, null);
        }
        mHolder.txtParentName.setText(mGuardians[position].getName());
        // Every guardian must have a non-null contact, because the mobile number is read through
        // it with no check.
        mHolder.txtParentMobile.setText(mGuardians[position].getContact().getMobile());
        return convertView;
    }

    private static class AddParentListItemHolder {
        ImageView imgViewParentAvatar;
        TextView txtParentName, txtParentMobile;
    }
}
