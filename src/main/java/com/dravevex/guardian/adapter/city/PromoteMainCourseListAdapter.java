/*
 * Binds a JSON array of course class records to list rows, with setData replacing the held array
 * and addData passing it, with new records, to JsonUtils.contactJSONArray. getView reuses a holder
 * kept in the row tag. It fills the cover thumbnail, class name, school short name, distance,
 * voucher price, schedule text and age grades. The record's scheduleMode chooses which of two
 * private formatters builds the schedule text, and formatAgeGrades joins the age grade strings.
 * Images load through Universal Image Loader, using options set up once in the constructor.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteMainCourseListAdapter extends BaseAdapter {

	/**
	 * Backing records; while null, the list is empty and getItem returns null.
	 */
	private JSONArray mClassData;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	
	public PromoteMainCourseListAdapter(Context context) {
		this.mContext = context;
		initImageLoader();
	}
	
	/** 初始化图片设置 */
	private void initImageLoader() {
		// The placeholder image covers loading, an empty URL and failure. Memory and disk caching
		// plus RGB_565 keep repeated scrolling cheap, and resetViewBeforeLoading clears a recycled
		// row's old logo first.
		mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);
		mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_jxb_image)
			.showImageForEmptyUri(R.mipmap.default_jxb_image)
			.showImageOnFail(R.mipmap.default_jxb_image)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();
	}
	
	public void setData(JSONArray classData) {
		mClassData = classData;
	}
	
	/**
	 * Appending goes through JsonUtils.contactJSONArray on the held array; no field is reassigned
	 * here.
	 */
	public void addData(JSONArray classData) {
		JsonUtils.contactJSONArray(mClassData, classData);
	}
	
	@Override
	public int getCount() {
		return (mClassData == null) ? 0 : mClassData.length();
	}

	@Override
	public Object getItem(int position) {
		// Null is returned when no data is set or when the position cannot be read as an object.
		JSONObject object = null;
		try {
			if (mClassData != null) {
				object = mClassData.getJSONObject(position);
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
		ClassItemHolder holder;
		if (convertView == null) {
			// Child views are looked up once per inflated row; recycled rows take them back from
			// the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_class_list_item_new, null);
			holder = new ClassItemHolder();
			
			holder.imgCourseLogo = (ImageView) convertView.findViewById(R.id.img_course_logo);
			holder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);
			holder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
			holder.txtSchoolDistance = (TextView) convertView.findViewById(R.id.txt_school_distance);
			holder.txtPriceTag = (TextView) convertView.findViewById(R.id.txt_price_tag);
			holder.txtCourseAgeGrades = (TextView) convertView.findViewById(R.id.txt_course_age_grades);
			holder.imgCoin = (ImageView) convertView.findViewById(R.id.img_coin);
			holder.txtClassSchedule = (TextView) convertView.findViewById(R.id.txt_class_schedule);
			holder.txtStudentCount = (TextView) convertView.findViewById(R.id.txt_student_count);
			holder.txtCourseProgress = (TextView) convertView.findViewById(R.id.txt_course_progress);
			holder.llPriceContainer = (LinearLayout) convertView.findViewById(R.id.ll_price_container);
			
			convertView.setTag(holder);
		} else {
			holder = (ClassItemHolder) convertView.getTag();
		}
		try {
			// The thumbnail path is appended to the API base URL.
			String courseLogoUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "coverThumbnail");
			mImageLoader.displayImage(courseLogoUrl, holder.imgCourseLogo, mImageOptions);
			holder.txtClassName.setText(JsonUtils.getStringValue(data, "name"));
			// The coin icon is always hidden. INVISIBLE keeps its layout space, unlike GONE.
			holder.imgCoin.setVisibility(View.INVISIBLE);

			// Each field either gets a value or is cleared, because a recycled row still shows the
			// previous record.
			if (JsonUtils.hasValue(data, "tenant")) {
				holder.txtSchoolName.setText(JsonUtils.getStringValue(data.getJSONObject("tenant"), "shortName"));
			} else {
				holder.txtSchoolName.setText("");
			}
			// If address or its distance is missing, the distance text is cleared.
			if (JsonUtils.hasValue(data, "address") && JsonUtils.hasValue(data.getJSONObject("address"), "distance")) {
				holder.txtSchoolDistance.setText(CommonUtils.formatDistance(data.getJSONObject("address").getInt("distance")));
			} else {
				holder.txtSchoolDistance.setText("");
			}
			
			// The price block appears only for a positive voucher fee. The value is read as an int
			// for the test and as a string for display: 30 shows "30", while 0 or a missing field
			// hides the block.
			if (JsonUtils.hasValue(data, "bookingFeeByVouchers")) {
				if (data.getInt("bookingFeeByVouchers") > 0) {
					holder.llPriceContainer.setVisibility(View.VISIBLE);
					holder.txtPriceTag.setText(data.getString("bookingFeeByVouchers"));
				} else {
					holder.llPriceContainer.setVisibility(View.GONE);
				}
			} else {
				holder.llPriceContainer.setVisibility(View.GONE);
			}
			
			// Weekly mode gives weekday labels with times, customized mode gives dated times, and
			// any other mode clears the text.
			switch (JsonUtils.getStringValue(data, "scheduleMode")) {
			case "weekly":
				holder.txtClassSchedule.setText(weeklyClassScheduleFormat(data.getJSONArray("schedule")));
				break;
			case "customized":
				holder.txtClassSchedule.setText(customizedClassScheduleFormat(data.getJSONArray("schedule")));
				break;
			default:
				holder.txtClassSchedule.setText("");
				break;
			}

			// The array is read with getJSONArray, so a missing ageGrades field throws and leaves
			// this text as the recycled row had it.
			holder.txtCourseAgeGrades.setText(formatAgeGrades(data.getJSONArray("ageGrades")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/** 按星期排课的课表内容 */
	private String weeklyClassScheduleFormat(JSONArray scheduleArray) {
		if (scheduleArray == null) {
			return "";
		}
		StringBuilder strSchedule = new StringBuilder("");
		try {
			for (int i = 0; i < scheduleArray.length(); i++) {
				int dayOfWeek = scheduleArray.getJSONObject(i).getInt("dayOfWeek");
				switch (dayOfWeek) {
				case 1:
					strSchedule.append("星期一 ");
					break;
				case 2:
					strSchedule.append("星期二 ");
					break;
				case 3:
					strSchedule.append("星期三 ");
					break;
				case 4:
					strSchedule.append("星期四 ");
					break;
				case 5:
					strSchedule.append("星期五 ");
					break;
				case 6:
					strSchedule.append("星期六 ");
					break;
				case 0:
					strSchedule.append("星期日 ");
					break;
				}
				
				String startTime = scheduleArray.getJSONObject(i).getString("startTime");
				// Only one leading zero is removed: "08:30" becomes "8:30" and "00:30" becomes
				// "0:30".
				if (startTime.startsWith("0")) {
					startTime = startTime.substring(1);
				}
				String endTime = scheduleArray.getJSONObject(i).getString("endTime");
				if (endTime.startsWith("0")) {
					endTime = endTime.substring(1);
				}
				strSchedule.append(startTime);
				strSchedule.append("-");
				strSchedule.append(endTime);
				// For day 1 from 08:00 to 09:30 followed by day 0 from 14:00 to 15:00, the result
				// is "<Monday> 8:00-9:30 <Sunday> 14:00-15:00", with no space after the last
				// entry.
				if (i != scheduleArray.length()-1) {
					strSchedule.append(" ");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strSchedule.toString();
	}
	
	/** 按日期排课的课表内容 */
	private String customizedClassScheduleFormat(JSONArray scheduleArray) {
		// Each entry's date is formatted with pattern M-d, e.g. day 5 of March gives "3-5". It is
		// followed by a space and the times, trimmed of one leading zero as in the weekly
		// formatter.
		if (scheduleArray == null) {
			return "";
		}
		StringBuilder strSchedule = new StringBuilder("");
		try {
			for (int i = 0; i < scheduleArray.length(); i++) {
				String day = JsonUtils.getDateValue(scheduleArray.getJSONObject(i), "date", "M-d");
				strSchedule.append(day + " ");
				
				String startTime = scheduleArray.getJSONObject(i).getString("startTime");
				if (startTime.startsWith("0")) {
					startTime = startTime.substring(1);
				}
				String endTime = scheduleArray.getJSONObject(i).getString("endTime");
				if (endTime.startsWith("0")) {
					endTime = endTime.substring(1);
				}
				strSchedule.append(startTime);
				strSchedule.append("-");
				strSchedule.append(endTime);
				if (i != scheduleArray.length()-1) {
					strSchedule.append(" ");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strSchedule.toString();
	}
	
	/** 格式化年龄段信息 */
	private String formatAgeGrades(JSONArray ageGrades) {
		// Joins the grade strings with single spaces, e.g. ["A", "B"] gives "A B"; an empty array
		// gives an empty string.
		if (ageGrades == null) {
			return "";
		}
		StringBuilder cms = new StringBuilder("");
		try {
			for (int i = 0; i < ageGrades.length(); i++) {
				cms.append(ageGrades.getString(i));
				if (i != ageGrades.length()-1) {
					cms.append(" ");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cms.toString();
	}
	
	/**
	 * Child views of one inflated row, kept in its tag so getView can skip repeated lookups.
	 */
	private static class ClassItemHolder {
		ImageView imgCourseLogo;
		TextView txtClassName;
		TextView txtSchoolName;
		TextView txtSchoolDistance;
		TextView txtPriceTag;
		TextView txtCourseAgeGrades;
		ImageView imgCoin;
		TextView txtClassSchedule;
		TextView txtStudentCount;
		TextView txtCourseProgress;
		LinearLayout llPriceContainer;
	}

}
