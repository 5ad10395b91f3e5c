/*
 * Binds a JSON array of activity records to list rows for an Android adapter view. setData
 * replaces the backing array and addData passes it, with new records, to
 * JsonUtils.contactJSONArray. Neither method notifies the view, so the host must call
 * notifyDataSetChanged before rows refresh. getView reads each record through getItem and reuses a
 * view holder stored in the row's tag. It fills name, county, distance, cover image, start date,
 * fee and an ended stamp. Cover images load asynchronously through Universal Image Loader, using
 * options built once in the constructor.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteMainActivityListAdapter extends BaseAdapter {

	/**
	 * Backing records. Until setData is called this is null, so getCount reports zero and getItem
	 * returns null.
	 */
	private JSONArray mActivityData;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	
	public PromoteMainActivityListAdapter(Context context) {
		mContext = context;
		initImageLoader();
	}
	
	public void setData(JSONArray activityData) {
		mActivityData = activityData;
	}
	
	/**
	 * Nothing is reassigned here, so appended records appear only through what
	 * JsonUtils.contactJSONArray does to the array already held; if setData was never called, that
	 * array is null.
	 */
	public void addData(JSONArray activityData) {
		JsonUtils.contactJSONArray(mActivityData, activityData);
	}
	
	/**
	 * One placeholder banner covers loading, an empty URL and failure. RGB_565 uses two bytes per
	 * pixel instead of four, and resetViewBeforeLoading clears a recycled row's old cover before
	 * the new one arrives.
	 */
	private void initImageLoader() {
		mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);
		mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_list_banner)
			.showImageForEmptyUri(R.mipmap.default_list_banner)
			.showImageOnFail(R.mipmap.default_list_banner)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();
	}

	@Override
	public int getCount() {
		return (mActivityData == null) ? 0 : mActivityData.length();
	}

	@Override
	public Object getItem(int position) {
		// Null is returned when no data is set or when the position cannot be read as an object,
		// for instance an index past the end.
		JSONObject object = null;
		try {
			if (mActivityData != null) {
				object = mActivityData.getJSONObject(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = (JSONObject) getItem(position);
		ActivityItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.fragment_main_promote_activity_list_item, null);
			holder = new ActivityItemHolder();
			holder.txtActivityName = (TextView) convertView.findViewById(R.id.txt_activity_name);
			holder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			holder.imgActivityEndStamp = (ImageView) convertView.findViewById(R.id.img_activity_end_stamp);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
			holder.txtFee = (TextView) convertView.findViewById(R.id.txt_fee);
			// Cover height is set once per inflated row and kept through recycling. With a 1080 px
			// screen width and margins of 16 and 24 px, the height is (480 - 16 - 24) / 2 = 220
			// px.
			ViewGroup.LayoutParams lp = holder.imgCover.getLayoutParams();
			lp.height = (4*App.sWidthPix/9 
					- mContext.getResources().getDimensionPixelSize(R.dimen.common_margin)
					-mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_left_and_right))/2;
			
			convertView.setTag(holder);
		} else {
			holder = (ActivityItemHolder) convertView.getTag();
		}
		try {
			holder.txtActivityName.setText(JsonUtils.getStringValue(data, "name"));
			
			holder.txtSchoolName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "address"), "countyName"));
			// Distance is shown only when the address object carries it; otherwise the text is
			// cleared so a recycled row does not keep a previous record's distance.
			if (data.has("address") && data.getJSONObject("address").has("distance")) {
				holder.txtDistance.setText(CommonUtils.formatDistance(data.getJSONObject("address").getInt("distance")));
			} else {
				holder.txtDistance.setText("");
			}
			// The cover field is a path appended to the API base URL.
			String courseLogoUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "cover");
			mImageLoader.displayImage(courseLogoUrl, holder.imgCover, mImageOptions);
			
			// The start date is formatted with this pattern and followed by a fixed label; an
			// empty result leaves the text blank.
			String formattedDate = JsonUtils.getDateValue(data, "dateFrom", "yyyy-MM-dd HH:mm");
			if (!ValidateUtils.isEmpty(formattedDate)) {
				holder.txtDate.setText(formattedDate + " 开始");
			} else {
				holder.txtDate.setText("");
			}
			
			// An empty fee, or one that reads as integer 0, shows the free label. Any other value
			// is shown after the currency sign, e.g. fee "50" gives ￥50.
			if (ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "fee"))) {
				holder.txtFee.setText("免费");
			} else if (JsonUtils.getIntValue(data, "fee") == 0) {
				holder.txtFee.setText("免费");
			} else {
				holder.txtFee.setText("￥" + JsonUtils.getStringValue(data, "fee"));
			}
			
			String status = JsonUtils.getStringValue(data, "status");
			// Both branches set visibility because a recycled row may still carry the stamp from
			// an ended record.
			if ("ended".equals(status)) {
				holder.imgActivityEndStamp.setVisibility(View.VISIBLE);
			} else {
				holder.imgActivityEndStamp.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private static class ActivityItemHolder {
		TextView txtActivityName;
		TextView txtSchoolName;
		ImageView imgCover;
		TextView txtDate;
		TextView txtFee;
		ImageView imgActivityEndStamp;
		TextView txtDistance;
	}

}
