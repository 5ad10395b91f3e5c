/*
 * Shows the account-security rows, each pairing a localized title with a text value read from a
 * JSON array at the same position. The constructor picks the title set once, based on whether a
 * stored origin login type is present. getCount follows that title array, so the caller's JSON
 * array must hold one value per title, in the same order. getView reuses recycled rows through a
 * holder kept as the view tag.
 */
package com.dravevex.guardian.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountInfoSecurityListAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mData;
    private String[] mItemTitles;

    public AccountInfoSecurityListAdapter(Context mContext, JSONArray mData) {
        this.mContext = mContext;
        this.mData = mData;

        //第三方登录的用户没有密码，不显示密码项
        if (ValidateUtils.isStrNotEmpty(SPUtils.getOriginLoginType())){
            // With two rows, position 0 is the mobile row and mData at index 0 is shown beside it.
            // In the three-row branch below, position 0 is the password row instead.
            mItemTitles = new String[]{
                    mContext.getString(R.string.account_info_lvi_title_mobile_txt),
                    mContext.getString(R.string.account_info_lvi_title_sign_txt)
            };
        } else {
            mItemTitles = new String[]{
                    mContext.getString(R.string.account_info_lvi_title_pwd_txt),
                    mContext.getString(R.string.account_info_lvi_title_mobile_txt),
                    mContext.getString(R.string.account_info_lvi_title_sign_txt)
            };
        }
    }

    @Override
    public int getCount() {
        // The row count comes from the titles, not from mData, so the titles decide how many rows
        // appear even when the JSON array is longer.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SecurityListItemHolder holder;

        // A fresh row caches its two TextViews in a holder stored as the tag, so recycled rows
        // skip findViewById.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .common_accountinfo_security_list_item, null);
            holder = new SecurityListItemHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id
                    .txt_account_info_list2_title);
            holder.txtInfo = (TextView) convertView.findViewById(R.id
                    .txt_account_info_list2_info);
            convertView.setTag(holder);
        } else {
            holder = (SecurityListItemHolder) convertView.getTag();
        }

        holder.txtTitle.setText(mItemTitles[position]);

        try {
            // getString throws when the position is past the end of mData. The exception is only
            // printed, so the info text stays whatever the inflated or recycled row already
            // showed.
            holder.txtInfo.setText(mData.getString(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class SecurityListItemHolder {
        TextView txtTitle, txtInfo;
    }
}
