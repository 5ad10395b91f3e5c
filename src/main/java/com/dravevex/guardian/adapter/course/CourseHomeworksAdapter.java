/*
 * Lists lessons from a JSON array, one row each, showing the lesson number, the unit number, the
 * UTC start time as a local date plus weekday, the homework text or a fixed placeholder, and a
 * grid of photos. For each bind the photo grid gets a new
 * CourseHomeworksClassContentPhotosGvAdapter over that lesson's "photos" array. Tapping a
 * thumbnail builds full image URLs from each photo's "path" prefixed with ApiConstant.BASE_URL and
 * opens ImagePagerActivity at the tapped index. setHomeworksList replaces the array and triggers a
 * redraw.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseHomeworksAdapter extends BaseAdapter {

	private static final String TAG = CourseHomeworksAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;

	private JSONArray mHomeworksList;

	public CourseHomeworksAdapter(Context context, JSONArray homeworksList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mHomeworksList = homeworksList;
	}

	public void setHomeworksList(JSONArray homeworksList) {
		mHomeworksList = homeworksList;
		// Needed because getCount reads the field directly; without the notification the list
		// keeps its old row count.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mHomeworksList == null ? 0 : mHomeworksList.length();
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
		Log.d(TAG, "getView is in position = " + position);
		CourseDetailListItemHolder holder;
		// Read before the recycle branch because both new and recycled rows are filled from it.
		JSONObject listItemData = JsonUtils.getObjectValue(mHomeworksList, position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_course_homeworks_list_item, null);
			holder = new CourseDetailListItemHolder();
			holder.txtItemNo = (TextView) convertView.findViewById(R.id.txt_course_detail_item_no);
			holder.txtCourseUnitNo = (TextView) convertView.findViewById(R.id.txt_course_unit_no);
			holder.txtClassDate = (TextView) convertView.findViewById(R.id.txt_course_detail_class_date);
			holder.txtCourseContent = (TextView) convertView.findViewById(R.id.txt_course_detail_point);
			holder.gvClassPhotos= (CustomGridView) convertView.findViewById(R.id.gv_class_photos);
			convertView.setTag(holder);
		} else {
			holder = (CourseDetailListItemHolder) convertView.getTag();
		}

		holder.txtItemNo.setText(mContext.getString(R.string.course_detail_list_class_no_txt) + JsonUtils.getStringValue(listItemData, "lessonNo"));
		holder.txtCourseUnitNo.setText("(第" + JsonUtils.getStringValue(listItemData, "unitNo") + "课时)");
		// The pattern expects milliseconds and a literal trailing Z; the same string is parsed
		// again for the weekday.
		String classDate = CommonUtils.utc2Local(JsonUtils.getStringValue(listItemData, "startTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
		String classWeek = CommonUtils.utc2week(JsonUtils.getStringValue(listItemData, "startTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		holder.txtClassDate.setText(classDate + " " + classWeek);
		// Recycled rows must have their text reset in both branches, otherwise an earlier lesson's
		// homework would remain.
		if (listItemData.has("content")) {
			holder.txtCourseContent.setText(JsonUtils.getStringValue(listItemData, "content"));
		} else {
			holder.txtCourseContent.setText("无作业");
		}

		// A missing key and an empty array both hide the grid; setting GONE explicitly keeps a
		// recycled row from showing an earlier lesson's photos.
		if (listItemData.has("photos") && JsonUtils.getArrayValue(listItemData, "photos").length() > 0) {
			holder.gvClassPhotos.setVisibility(View.VISIBLE);
			// Final so the click listener below can read it after getView returns.
			final JSONArray photos = JsonUtils.getArrayValue(listItemData, "photos");
			CourseHomeworksClassContentPhotosGvAdapter mGvAdapter = new CourseHomeworksClassContentPhotosGvAdapter(mContext, photos);
			holder.gvClassPhotos.setAdapter(mGvAdapter);
			holder.gvClassPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayList<String> imgUrls = new ArrayList<String>();
					// The list is rebuilt from "path" on each tap, while the grid cells themselves
					// show the "thumbnail" field.
					for (int i = 0; i < photos.length(); i ++) {
						JSONObject photoData = JsonUtils.getObjectValue(photos, i);
						String imgUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(photoData, "path");
						imgUrls.add(imgUrl);
					}
					// position here is the grid cell's index, shadowing the row position; it lines
					// up with imgUrls because both follow the array order.
					imageBrowser(position, imgUrls);
				}

			});
		} else {
			holder.gvClassPhotos.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Passes the URL list as an ArrayList extra and the start index as an int; protected so a
	 * subclass can open the images another way.
	 */
	protected void imageBrowser(int position, ArrayList<String> urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	private static class CourseDetailListItemHolder {
		TextView txtItemNo, txtCourseUnitNo, txtClassDate, txtCourseContent;
		CustomGridView gvClassPhotos;
	}
}
