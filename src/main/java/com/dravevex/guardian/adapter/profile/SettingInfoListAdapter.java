/*
 * Lists three settings entries whose titles come from string resources: suggestion, telephone and
 * about us. Position 1 gets view type 1, a layout with a second text view that shows the service
 * line from SystemInfoUtils; the other positions use a title-only layout. Declaring two view types
 * makes the list recycle a view only into a row of the same type. That is what lets getView cast a
 * reused view's tag to the matching holder class.
 */
package com.dravevex.guardian.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.SystemInfoUtils;

public class SettingInfoListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItemTitles;

	public SettingInfoListAdapter(Context context) {
		mContext = context;
		// Titles are resolved once here, and their order fixes which position is the telephone
		// row.
		mItemTitles = new String[] {
				mContext.getString(R.string.setting_info_list_title_suggestion_txt),
				mContext.getString(R.string.setting_info_list_title_telephone_txt),
				mContext.getString(R.string.setting_info_list_title_about_us) };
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
	public int getItemViewType(int position) {
		// Only the telephone entry at position 1 needs the two-text layout.
		if (position == 1) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		SettingInfoListItemHolder1 holder1 = null;
		SettingInfoListItemHolder2 holder2 = null;
		if (convertView == null) {
			// The holder that is not used for this type stays null, and the later binding reads
			// only the holder that matches the type.
			if (type == 1) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_setting_list_item2, null);
				holder2 = new SettingInfoListItemHolder2();
				holder2.txtInfoTitle = (TextView) convertView
						.findViewById(R.id.txt_setting_info_list_title);
				holder2.txtInfo = (TextView) convertView
						.findViewById(R.id.txt_setting_info_list_info);

				convertView.setTag(holder2);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_setting_list_item1, null);
				holder1 = new SettingInfoListItemHolder1();
				holder1.txtInfoTitle = (TextView) convertView
						.findViewById(R.id.txt_setting_info_list_title);
				convertView.setTag(holder1);
			}
		} else {
			if (type == 1) {
				holder2 = (SettingInfoListItemHolder2) convertView.getTag();
			} else {
				holder1 = (SettingInfoListItemHolder1) convertView.getTag();
			}

		}

		if (type == 1) {
			holder2.txtInfoTitle.setText(mItemTitles[position]);
			// With no system info, the second text is left as it was. With info but no service
			// line, the text is cleared.
			if(SystemInfoUtils.getSystemInfo()!=null){
				if(SystemInfoUtils.getSystemInfo().getServiceLine()!=null){
					holder2.txtInfo.setText(SystemInfoUtils.getSystemInfo().getServiceLine());		
				}else{
					holder2.txtInfo.setText("");
				}
			}
		} else {
			holder1.txtInfoTitle.setText(mItemTitles[position]);
		}
		return convertView;
	}

	private static class SettingInfoListItemHolder1 {
		TextView txtInfoTitle;
	}

	private static class SettingInfoListItemHolder2 {
		TextView txtInfoTitle;
		TextView txtInfo;
	}
}
