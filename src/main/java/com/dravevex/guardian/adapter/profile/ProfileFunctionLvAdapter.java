/*
 * Renders each object of a JSONArray as a row, with an image set from its "icon" resource id and
 * text from its "title". A row view is inflated only when the list offers no view to reuse. Its
 * image and text views are then found once and kept in a holder on the view's tag, so reused rows
 * skip the lookups. getCount treats a null array as empty.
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

public class ProfileFunctionLvAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mData;

	public ProfileFunctionLvAdapter(Context context, JSONArray data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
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
		ProfileFunctionListItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_profile_function_list_item, null);

			holder = new ProfileFunctionListItemHolder();
			holder.imgViewFunctionIcon = (ImageView) convertView
					.findViewById(R.id.imgView_profile_function);
			holder.txtFunctionTitle = (TextView) convertView
					.findViewById(R.id.txt_profile_function_title);

			convertView.setTag(holder);
		} else {
			// Every row uses the same layout, so the tag is always the holder set when that view
			// was inflated.
			holder = (ProfileFunctionListItemHolder) convertView.getTag();
		}
		try {
			JSONObject dataObject = (JSONObject) mData.get(position);
			holder.imgViewFunctionIcon.setImageResource(dataObject
					.getInt("icon"));
			holder.txtFunctionTitle.setText(dataObject.getString("title"));
		} catch (JSONException e) {
			// On a JSON error the row is returned with the content it already had, which for a
			// reused view is the previous row's data.
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ProfileFunctionListItemHolder {
		ImageView imgViewFunctionIcon;
		TextView txtFunctionTitle;
	}
}
