/*
 * Shows up to two children from a profile as rows with name, gender and birthday, and a radio icon
 * that is checked on the first row only. getCount caps the row count at two, getItem indexes the
 * array directly, and getView fills a holder-backed row. handleChildGender turns the gender code
 * into display text. No selection state is held; the checked row is decided by position alone.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.tools.DateUtils;

public class PromoteChildInfoConfirmLvAdapter extends BaseAdapter {
    private Context mContext;
    private ProfileInfoBean.Children[] mChildren;

    public PromoteChildInfoConfirmLvAdapter(Context context, ProfileInfoBean.Children[] children) {
        mContext = context;
        mChildren = children;
    }

    @Override
    public int getCount() {
        if (null == mChildren) {
            return 0;
        }
        // Example: 5 children give 2 rows, 1 child gives 1 row, and an empty array gives 0.
        return mChildren.length > 2 ? 2 : mChildren.length;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty array yields null. Otherwise the index is used as is, and getCount keeps
        // it within the first two entries.
        return mChildren != null && mChildren.length > 0 ? mChildren[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileInfoBean.Children child = (ProfileInfoBean.Children) getItem(position);

        ChildInfoItemHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_child_info_confirm_for_payment_list_item, null);

            holder = new ChildInfoItemHolder();
            holder.txtChildName = (TextView) convertView.findViewById(R.id.txt_child_name);
            holder.imgChildSelectIndicator = (ImageView) convertView.findViewById(R.id.img_child_select_indicator);
            holder.txtChildGender = (TextView) convertView.findViewById(R.id.txt_child_gender);
            holder.txtChildBirthday = (TextView) convertView.findViewById(R.id.txt_child_birthday);
            convertView.setTag(holder);
        } else {
            holder = (ChildInfoItemHolder) convertView.getTag();
        }

        holder.txtChildName.setText(child.getName());
        holder.txtChildGender.setText(handleChildGender(child.getGender()));
        // A null birthday shows as empty text; otherwise DateUtils formats it with the yyyy-MM-dd
        // pattern.
        holder.txtChildBirthday.setText(null == child.getBirthday() ? "" : DateUtils.dateFormat(child.getBirthday(), "yyyy-MM-dd"));

        // Position 0 always gets the checked icon and every other row the unchecked one. The icon
        // is set on every bind so recycled rows do not keep the wrong one.
        if (position == 0) {
            holder.imgChildSelectIndicator.setImageResource(R.mipmap.radio_checked);
        } else {
            holder.imgChildSelectIndicator.setImageResource(R.mipmap.radio);
        }

        return convertView;
    }

    /**
     * Maps "male" and "female" to string resources, "unknown" and the empty string to 未设置, and any
     * other value to empty text. gender must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private String handleChildGender(String gender) {
        String genderStr = "";

        switch (gender) {
            case "male":
                genderStr = mContext.getString(R.string.child_info_sex_male);
                break;
            case "female":
                genderStr = mContext.getString(R.string.child_info_sex_female);
                break;
            case "unknown":
            case "":
                genderStr = "未设置";
                break;
            default:
                genderStr = "";
                break;
        }

        return genderStr;
    }

    private static class ChildInfoItemHolder {
        TextView txtChildName;
        TextView txtChildGender;
        TextView txtChildBirthday;
        ImageView imgChildSelectIndicator;
    }
}
