/*
 * Shows a study history list with one row per StudyHistoryCourseInfoBean from the list given to
 * the first constructor. Each row carries a school logo and name, a class logo and name, a status
 * text and a date range, and both logos load from BASE_URL plus the bean's relative path. All rows
 * share one layout, so a recycled view's tag always holds the holder made when that view was
 * inflated. getCount reads only the bean list, so an adapter built with the JSONArray constructor
 * reports zero rows and getView never runs.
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
import com.dravevex.guardian.bean.StudyHistoryCourseInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class StudyHistoryListAdapter extends BaseAdapter {

	private final int ITEM_TYPE_SCHOOL = 0;
	private final int ITEM_TYPE_COURSE = 1;
	
	private Context mContext;
	private JSONArray mData;
	
	/**
	 * Backs both getCount and getView. When null, the list is empty.
	 */
	private ArrayList<StudyHistoryCourseInfoBean> mStudyHistoryCourseInfoBeanList;
	
	public StudyHistoryListAdapter(Context context,ArrayList<StudyHistoryCourseInfoBean> data) {
		mContext = context;
		mStudyHistoryCourseInfoBeanList=data;
	}
	public StudyHistoryListAdapter(Context context, JSONArray data) {
		mContext = context;
		mData = data;
	}

	@Override
    public int getCount() {
        // A null list gives zero rows instead of a crash.
        return mStudyHistoryCourseInfoBeanList == null ? 0 : mStudyHistoryCourseInfoBeanList.size();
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
		StudyHistoryListItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_studyhistory_course_list_item1, null);
			holder = new StudyHistoryListItemHolder();
			holder.imgViewSchoolLogo = (ImageView) convertView
					.findViewById(R.id.imgView_study_history_school_logo);
			holder.txtSchoolName = (TextView) convertView
					.findViewById(R.id.txt_study_history_school_name);
			holder.imgViewCourseLogo = (ImageView) convertView
					.findViewById(R.id.imgView_study_history_course_logo);
			holder.txtCourseName = (TextView) convertView
					.findViewById(R.id.txt_study_history_course_name);
			holder.txtCourseState = (TextView) convertView
					.findViewById(R.id.txt_study_history_course_state);
			holder.txtCourseDuration = (TextView) convertView
					.findViewById(R.id.txt_study_history_course_duration);

			convertView.setTag(holder);
		} else {
			holder = (StudyHistoryListItemHolder) convertView.getTag();
		}
		// position is below getCount, so get stays in range as long as the list is not changed
		// without telling the adapter its data changed.
		StudyHistoryCourseInfoBean mStudyHistoryCourseInfoBean =mStudyHistoryCourseInfoBeanList.get(position);
		// A logo path "/s.png" becomes BASE_URL + "/s.png"; a null path would append the text
		// "null". Each logo passes its own default image resource to the loader.
		String schoolLogo = ApiConstant.BASE_URL+ mStudyHistoryCourseInfoBean.getSchoolLogo();
		 ImageUtils.showNetworkImageByCustomerCache(holder.imgViewSchoolLogo,
	                R.mipmap.city_icon_category_lose,
	                schoolLogo, null );
		 holder.txtSchoolName.setText(mStudyHistoryCourseInfoBean.getSchoolName());
		 String classLogo = ApiConstant.BASE_URL+ mStudyHistoryCourseInfoBean.getClassLogo();
		 ImageUtils.showNetworkImageByCustomerCache(holder.imgViewCourseLogo,
	                R.mipmap.default_jxb_image,
	                classLogo, null );
		 holder.txtCourseName.setText(mStudyHistoryCourseInfoBean.getClassName());
		 holder.txtCourseState.setText(mStudyHistoryCourseInfoBean.getStatus());
		 // The range text joins the time label, the start date, the "to" label and the end date in
		 // that order, with no spaces added between the parts.
		 String duration = mContext
					.getString(R.string.study_history_time_txt)
					+ mStudyHistoryCourseInfoBean.getDateFrom()
					+ mContext.getString(R.string.study_history_to_txt)
					+ mStudyHistoryCourseInfoBean.getDateTo();
			holder.txtCourseDuration.setText(duration);
		return convertView;
	}

	private static class StudyHistoryListItemHolder {
		ImageView imgViewSchoolLogo;
		TextView txtSchoolName;
		ImageView imgViewCourseLogo;
		TextView txtCourseName;
		TextView txtCourseState;
		TextView txtCourseDuration;
	}
}
