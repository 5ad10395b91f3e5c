/*
 * Lists a guardian's children, with each row showing an avatar thumbnail and a display name. The
 * array can be given at construction or replaced later through setData, and a null array yields
 * zero rows. getItem returns the actual child for a position, and getView binds from it. The
 * nickname is shown when present; otherwise the name is shown.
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
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.RoundImageView;

public class ChildListAdapter extends BaseAdapter {

    private Context mContext;
    private ProfileInfoBean.Children[] mChildren;

    /**
     * This constructor leaves the array null, so the list shows zero rows until setData supplies
     * children.
     */
    public ChildListAdapter(Context context) {
        this.mContext = context;
    }

    public ChildListAdapter(Context context, ProfileInfoBean.Children[] data) {
        this.mContext = context;
        this.mChildren = data;
    }

    /**
     * Only the reference is swapped here. The caller must still call notifyDataSetChanged for an
     * attached list to redraw with the new rows.
     */
    public void setData(ProfileInfoBean.Children[] data) {
        this.mChildren = data;
    }

    @Override
    public int getCount() {
        return mChildren == null ? 0 : mChildren.length;
    }

    @Override
    public Object getItem(int position) {
        // Returning the child lets callers fetch it by position, for example from a click on the
        // list.
        return mChildren == null ? null : mChildren[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder mItemHolder;

        // The child is obtained through getItem so that getView and callers see the same element.
        ProfileInfoBean.Children mChild = (ProfileInfoBean.Children) getItem(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .fragment_profile_children_list_item, null);
            mItemHolder = new ItemHolder();
            mItemHolder.imgChildAvatar = (RoundImageView) convertView.findViewById(R.id
                    .img_child_avatar);
            mItemHolder.tvChildName = (TextView) convertView.findViewById(R.id.txt_child_name);
            convertView.setTag(mItemHolder);
        } else {
            mItemHolder = (ItemHolder) convertView.getTag();
        }

        // The thumbnail path is appended to ApiConstant.BASE_URL and loaded through the
        // ImageLoader-based helper, with the default child avatar as the placeholder.
        ImageUtils.showNetWorkImageByImageLoader(mItemHolder.imgChildAvatar, R.mipmap
                .default_child_avatar, ApiConstant.BASE_URL + mChild.getAvatarThumbnail());

        // A non-empty nickname takes priority; when it is empty, the formal name is shown instead.
        if (ValidateUtils.isStrNotEmpty(mChild.getNickname())) {
            mItemHolder.tvChildName.setText(mChild.getNickname());
        } else {
            mItemHolder.tvChildName.setText(mChild.getName());
        }
        return convertView;
    }

    private static class ItemHolder {
        RoundImageView imgChildAvatar;
        TextView tvChildName;
    }
}
