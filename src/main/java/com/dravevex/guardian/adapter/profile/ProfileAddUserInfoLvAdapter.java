/*
 * Binds a JSONArray of objects, each holding an "icon" drawable resource id and a "title" string,
 * to list rows that show an icon beside a title. getCount sizes the list from the array. getView
 * inflates the row layout only when no view is passed in for reuse, and caches the two child views
 * in a holder stored as the view's tag. Rows are reached only by position, since getItem returns
 * null and getItemId returns 0 for every row.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAddUserInfoLvAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mData;

	public ProfileAddUserInfoLvAdapter(Context context, JSONArray data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of a crash.
		return mData == null ? 0 : mData.length();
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
		PersonalCenterAddParentAndChildrenListItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_profile_add_parent_and_children_list_item,
					null);

			holder = new PersonalCenterAddParentAndChildrenListItemHolder();
			holder.imgViewIcon = (ImageView) convertView
					.findViewById(R.id.imgView_profile_add_parent_and_child);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_profile_add_parent_and_child);
			convertView.setTag(holder);
		} else {
			holder = (PersonalCenterAddParentAndChildrenListItemHolder) convertView
					.getTag();
		}
		try {
			// A missing key or an index past the end of the array throws JSONException, which is
			// only logged. A recycled row then keeps whatever icon or title it showed before.
			JSONObject dataObject = (JSONObject) mData.get(position);
			holder.imgViewIcon.setImageResource(dataObject.getInt("icon"));
			holder.txtTitle.setText(dataObject.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class PersonalCenterAddParentAndChildrenListItemHolder {
		ImageView imgViewIcon;
		TextView txtTitle;
	}
}
