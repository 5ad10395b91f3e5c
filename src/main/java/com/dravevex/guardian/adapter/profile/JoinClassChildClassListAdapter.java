/*
 * Lists the classes a child can join. Each row shows a class logo loaded from the API base address
 * plus the logo path, along with the class name. A null list yields zero rows. Rows are recycled
 * through a holder stored as the view tag, and getItem does not expose the beans.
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
import com.dravevex.guardian.bean.JoinClassListItemBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;

import java.util.ArrayList;

public class JoinClassChildClassListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<JoinClassListItemBean> mJoinClassListItemBeanList;

    public JoinClassChildClassListAdapter(Context context,
                                          ArrayList<JoinClassListItemBean> joinClassListItemBeanList) {
        mContext = context;
        mJoinClassListItemBeanList = joinClassListItemBeanList;
    }

    @Override
    public int getCount() {
        // Treating a null list as zero rows keeps getView from reading a null list.
        return mJoinClassListItemBeanList == null ? 0 : mJoinClassListItemBeanList.size();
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
        ChildClassListHolder mHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .common_join_class_list_item, null);
            mHolder = new ChildClassListHolder();
            mHolder.imgViewClassLogo = (ImageView) convertView.findViewById(R.id
                    .imgView_join_class_class_logo);
            mHolder.txtClassName = (TextView) convertView.findViewById(R.id
                    .txt_join_class_class_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ChildClassListHolder) convertView.getTag();
        }

        // The logo is a path appended directly to ApiConstant.BASE_URL.
        String classLogoUrl = ApiConstant.BASE_URL + mJoinClassListItemBeanList.get(position)
                .getLogo();
        // The default class image resource is the placeholder shown until the logo loads or if it
        // fails.
        ImageUtils.showNetworkImageByCustomerCache(mHolder.imgViewClassLogo, R.mipmap
                .default_jxb_image, classLogoUrl, null);

        // The name comes from the same bean at this position as the logo.
        mHolder.txtClassName.setText(mJoinClassListItemBeanList.get(position).getName());
        return convertView;
    }

    private static class ChildClassListHolder {
        ImageView imgViewClassLogo;
        TextView txtClassName;
    }
}
