/*
 * Binds a JSON array of contest records to list rows, each showing a name, an HTML description, a
 * cover banner, a start date and an ended stamp. setData replaces the held array, addData passes
 * it, with new records, to JsonUtils.contactJSONArray, and getView reads records through getItem.
 * Rows reuse a holder kept in the view tag. Covers load through
 * ImageUtils.showNetWorkImageByImageLoader, with a default banner.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteMainMatchListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Null until setData is called; then getCount is zero and getItem returns null.
	 */
	private JSONArray mMatchData;
	
	public PromoteMainMatchListAdapter(Context context) {
		mContext = context;
	}
	
	public void setData(JSONArray matchData) {
		mMatchData = matchData;
	}
	
	public void addData(JSONArray matchData) {
		JsonUtils.contactJSONArray(mMatchData, matchData);
	}

	@Override
	public int getCount() {
		return (mMatchData == null) ? 0 : mMatchData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			if (mMatchData != null) {
				object = mMatchData.getJSONObject(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = (JSONObject) getItem(position);
		MatchItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_match_list_item, null);
			
			holder = new MatchItemHolder();
			holder.txtMatchName = (TextView) convertView.findViewById(R.id.txt_match_name);
			holder.imgMatchCover = (ImageView) convertView.findViewById(R.id.img_match_cover);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			holder.imgContestEndStamp = (ImageView) convertView.findViewById(R.id.img_contest_end_stamp);
			ViewGroup.LayoutParams lp = holder.imgMatchCover.getLayoutParams(); 
			// Cover height is half the width left after both side margins: with a 1080 px width
			// and 24 px margins, (1080 - 48) / 2 = 516 px. It is set once per inflated row.
			lp.height = (App.sWidthPix - mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_left_and_right)*2)/2;
			
			convertView.setTag(holder);
		} else {
			holder = (MatchItemHolder) convertView.getTag();
		}
		
		holder.txtMatchName.setText(JsonUtils.getStringValue(data, "name"));
		// isNull is true for an absent field or JSON null, and either case shows a fixed
		// placeholder; otherwise the text is rendered as HTML markup.
		if (data.isNull("description")) {
			holder.description.setText("暂无");
		} else {
			holder.description.setText(Html.fromHtml(JsonUtils.getStringValue(data, "description")));
		}
		
		String contestCoverUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "cover");
		ImageUtils.showNetWorkImageByImageLoader(holder.imgMatchCover, R.mipmap.default_list_banner, contestCoverUrl);
		
		String status = JsonUtils.getStringValue(data, "status");
		// Both branches are set so that a recycled row drops a previous record's stamp.
		if ("ended".equals(status)) {
			holder.imgContestEndStamp.setVisibility(View.VISIBLE);
		} else {
			holder.imgContestEndStamp.setVisibility(View.GONE);
		}
		
		// The start time is formatted with a month-and-day pattern and shown as returned.
		String timeFrom = JsonUtils.getDateValue(data, "timeFrom", "M月d日");
		holder.txtDate.setText(timeFrom);
		
		return convertView;
	}
	
	/**
	 * Child views of one inflated row, stored in its tag for reuse.
	 */
	private static class MatchItemHolder {
		TextView txtMatchName;
		ImageView imgMatchCover;
		TextView description;
		TextView txtDate;
		ImageView imgContestEndStamp;
	}

}
