/*
 * Binds a list of schools to list rows, each row showing a logo, name, course count, subjects, age
 * or grade range and a nested stack of campus rows. getView reuses row views through a holder kept
 * in the view tag. It then rebuilds the campus stack on every bind, because a recycled row still
 * holds the campuses of whatever school it showed before. Schools with more than four campuses get
 * every campus inflated, with the extra ones hidden behind a label whose click toggles them.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.city.SubjectSchoolsInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * SearchResultListAdapter --适配器类
 */
public class SearchResultListAdapter extends BaseAdapter {

    private static final String TAG = SearchResultListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Source of every row: getCount reports its size and getView indexes it by position, so a null
     * list yields an empty list view.
     */
    private ArrayList<SubjectSchoolsInfoBean.School> mSchools;
    private JSONArray mData;

    public SearchResultListAdapter(Context context, ArrayList<SubjectSchoolsInfoBean.School> schools) {
        mContext = context;
        this.mSchools = schools;
    }

    /**
     * Swaps the backing list without notifying the view; the list only redraws with the new
     * schools once notifyDataSetChanged is called on this adapter.
     */
    public void setSchoolsData(ArrayList<SubjectSchoolsInfoBean.School> schools) {
        this.mSchools = schools;
    }

    public void setData(JSONArray newDatas) {
        this.mData = newDatas;
    }

    @Override
    public int getCount() {
        return mSchools == null ? 0 : mSchools.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SubjectSchoolsInfoBean.School school = mSchools.get(position);
        SubjectSchoolsListItemHolder holder;
        //布局的回收利用
        if (convertView == null) {
            //加载布局，创建View对象，转变成java对象
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_search_result_lv_item, null);
            //创建ViewHolder对象，通过调用findViewById()方法,找到view对象所对应的控件
            holder = new SubjectSchoolsListItemHolder();
            // Views are looked up once per inflated row and cached in the holder, so recycled rows
            // skip findViewById on later binds.
            holder.imgViewSchoolLogo = (RoundImageView) convertView.findViewById(R.id.imgView_search_result_school_logo);
            holder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_search_result_school_name);
            holder.txtCourseCount = (TextView) convertView.findViewById(R.id.txt_search_result_course_count);
            holder.imgViewSchoolSubjects = (ImageView) convertView.findViewById(R.id.imgView_search_result_school_subjects);
            holder.txtSchoolSubjects = (TextView) convertView.findViewById(R.id.txt_search_result_school_subjects);
            holder.imgViewSchoolAgeRangeLogo = (ImageView) convertView.findViewById(R.id.imgView_search_result_school_age_range);
            holder.txtSchoolAgeRange = (TextView) convertView.findViewById(R.id.txt_search_result_school_age_range);
            holder.llBranchCampuses = (LinearLayout) convertView.findViewById(R.id.ll_city_search_result_branch_campuses);
            holder.txtShowAllCampuses = (TextView) convertView.findViewById(R.id.txt_search_result_show_all_campuses);
            //view对象设置标签
            convertView.setTag(holder);
        } else {
            //把标签中保存的ViewHolder对象取出赋给局部变量holder
            holder = (SubjectSchoolsListItemHolder) convertView.getTag();
        }

        /***************设置校区部分**************/
        holder.llBranchCampuses.removeAllViews();
        // The container was emptied just above, so a recycled row never keeps the previous
        // school's campuses. With four or fewer campuses every one is shown and the toggle label
        // is hidden; getCampuses() must return a non-null list here.
        if (mSchools.get(position).getCampuses().size() <= 4) {
            holder.txtShowAllCampuses.setVisibility(View.GONE);
            for (int j = 0; j < mSchools.get(position).getCampuses().size(); j++) {
                View campusView = LayoutInflater.from(mContext).inflate(R.layout.common_search_result_campus_info_item, null);
                TextView txtCampusName = (TextView) campusView.findViewById(R.id.txt_search_result_campus_name);
                TextView txtCampusAddress = (TextView) campusView.findViewById(R.id.txt_search_result_campus_address);
                txtCampusName.setText(mSchools.get(position).getCampuses().get(j).getName());
                txtCampusAddress.setText(mSchools.get(position).getCampuses().get(j).getAddress());
                holder.llBranchCampuses.addView(campusView);
            }
        } else {
            // Set visible explicitly, since a recycled row may have had the label set to GONE by
            // the other branch.
            holder.txtShowAllCampuses.setVisibility(View.VISIBLE);
            // Collects only the campuses beyond the first four; the click listener below captures
            // this list, so each bind ties the toggle to this row's current campus views.
            final ArrayList<View> campusInvisibleViews = new ArrayList<>();
            for (int j = 0; j < mSchools.get(position).getCampuses().size(); j++) {
                View campusView = LayoutInflater.from(mContext).inflate(R.layout.common_search_result_campus_info_item, null);
                TextView txtCampusName = (TextView) campusView.findViewById(R.id.txt_search_result_campus_name);
                TextView txtCampusAddress = (TextView) campusView.findViewById(R.id.txt_search_result_campus_address);
                txtCampusName.setText(mSchools.get(position).getCampuses().get(j).getName());
                txtCampusAddress.setText(mSchools.get(position).getCampuses().get(j).getAddress());
                holder.llBranchCampuses.addView(campusView);
                // The index check keeps indices 0 to 3 visible; for example, six campuses show
                // indices 0-3 and hide and collect indices 4 and 5.
                if (j > 3) {
                    campusView.setVisibility(View.GONE);
                    campusInvisibleViews.add(campusView);
                }
            }
            // Final local copy so the anonymous listener can reach the label.
            final SubjectSchoolsListItemHolder finalHolder = holder;
            // The label starts with the show-all text on each bind, whatever a recycled row last
            // displayed.
            holder.txtShowAllCampuses.setText(mContext.getString(R.string.city_search_result_show_all_campuses_txt));
            // Setting the listener on every bind replaces the one from the row's previous school,
            // so clicks act on the current hidden campuses.
            holder.txtShowAllCampuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each collected view is flipped on its own: isShown is true only when the
                    // view and its ancestors are visible, so shown ones become GONE and hidden
                    // ones VISIBLE. The label text is set on each pass, ending with the text for
                    // the last view's new state.
                    for (int j = 0; j < campusInvisibleViews.size(); j++) {
                        if (campusInvisibleViews.get(j).isShown()) {
                            campusInvisibleViews.get(j).setVisibility(View.GONE);
                            finalHolder.txtShowAllCampuses.setText(mContext.getString(R.string.city_subject_schools_show_more_campus_txt));
                        } else {
                            campusInvisibleViews.get(j).setVisibility(View.VISIBLE);
                            finalHolder.txtShowAllCampuses.setText(mContext.getString(R.string.city_subject_schools_hide_campus_txt));
                        }
                    }
                }
            });
        }

        /***************设置数据和图片部分**************/
        // 学校图标
        final String schoolLogoUrl = ApiConstant.BASE_URL + mSchools.get(position).getSchoolLogo();
        // The logo URL is BASE_URL joined to the school's logo path, with default_jxb_image passed
        // as the default resource and null as the last argument.
        ImageUtils.showNetworkImageByCustomerCache(holder.imgViewSchoolLogo, R.mipmap.default_jxb_image, schoolLogoUrl, null);
        // 学校名称
        holder.txtSchoolName.setText(mSchools.get(position).getSchoolName());
        // 课程数量
        holder.txtCourseCount.setText(mSchools.get(position).getCourseCount() + mContext.getString(R.string.city_search_result_course_count_suffix_txt));
        // 开设科目
        holder.imgViewSchoolSubjects.setImageResource(R.mipmap.city_icon_discipline);
        holder.txtSchoolSubjects.setText(mSchools.get(position).getSubjects());
        // 年级范围
        holder.imgViewSchoolAgeRangeLogo.setImageResource(R.mipmap.ic_age_grade);
        holder.txtSchoolAgeRange.setText(mSchools.get(position).getAgeGrades());
        // Every field of the reused or newly inflated row has been rewritten above, so nothing
        // from a previous school stays visible.
        return convertView;
    }

    /**
     * 列表项布局中用到的视图
     */
    private static class SubjectSchoolsListItemHolder {
        RoundImageView imgViewSchoolLogo;
        TextView txtSchoolName;
        TextView txtCourseCount;
        ImageView imgViewSchoolSubjects;
        TextView txtSchoolSubjects;
        ImageView imgViewSchoolAgeRangeLogo;
        TextView txtSchoolAgeRange;
        LinearLayout llBranchCampuses;
        TextView txtShowAllCampuses;
    }
}
