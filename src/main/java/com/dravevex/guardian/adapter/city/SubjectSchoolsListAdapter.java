/*
 * Binds a list of schools to rows showing a logo, name, course count, subjects, age range and a
 * block of branch campuses. getView reuses a row's views through a holder kept in the view tag,
 * then rebuilds the campus block from scratch for the school at that position. A school with more
 * than four campuses gets its extra campus rows hidden behind a toggle text; its click listener
 * shows or hides those rows. The school list comes from the constructor or setSchoolsData, and it
 * is the only source for getCount and getView.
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

public class SubjectSchoolsListAdapter extends BaseAdapter {

    private static final String TAG = SubjectSchoolsListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Row source: its size drives getCount, and each row reads its school from here by position.
     */
    private ArrayList<SubjectSchoolsInfoBean.School> mSchools;
    private JSONArray mData;

    public SubjectSchoolsListAdapter(Context mContext,
                                     ArrayList<SubjectSchoolsInfoBean.School> mSchools) {
        this.mContext = mContext;
        this.mSchools = mSchools;
    }

    /**
     * Swaps the list reference only. BaseAdapter observers are not notified here, so the list
     * redraws only after notifyDataSetChanged is called.
     */
    public void setSchoolsData(ArrayList<SubjectSchoolsInfoBean.School> schools) {
        this.mSchools = schools;
    }

    public void setData(JSONArray data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mSchools ==null ? 0: mSchools.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final SubjectSchoolsInfoBean.School school = mSchools.get(position);

        final SubjectSchoolsListItemHolder holder;

        // A fresh row is inflated and its child views looked up once; a recycled row brings its
        // holder back through the tag.
        if(view == null){

            view = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschools_lv_item,null);

            holder = new SubjectSchoolsListItemHolder();

            holder.imgViewSchoolLogo = (RoundImageView)view.findViewById(R.id.imgView_subject_schools_school_logo);

            holder.txtSchoolName = (TextView)view.findViewById(R.id.txt_subject_schools_school_name);

            holder.txtSchoolCourseCount = (TextView)view.findViewById(R.id.txt_subject_schools_course_count);

            holder.imgViewSchoolSubjects = (ImageView)view.findViewById(R.id.imgView_subject_schools_school_subjects);

            holder.txtSchoolSubjects = (TextView)view.findViewById(R.id.txt_subject_schools_school_subjects);

            holder.imgViewSchoolAgeRangeLogo = (ImageView)view.findViewById(R.id.imgView_subject_schools_school_age_range);

            holder.txtSchoolAgeRange = (TextView)view.findViewById(R.id.txt_subject_schools_school_age_range);

            holder.llBranchCampuses = (LinearLayout) view.findViewById(R.id.ll_city_subject_schools_branch_campuses);

            holder.txtShowAllCampuses = (TextView)view.findViewById(R.id.txt_subject_schools_show_all_campuses);

            view.setTag(holder);

        } else {

            holder = (SubjectSchoolsListItemHolder)view.getTag();

        }

        // A recycled row still holds the previous school's campus views, so the container is
        // emptied before this school's campuses are added.
        holder.llBranchCampuses.removeAllViews();

        // Four is the most campuses shown without a toggle. With exactly four, every campus shows
        // and the toggle text is hidden.
        if (mSchools.get(position).getCampuses().size() <= 4) {

            holder.txtShowAllCampuses.setVisibility(View.GONE);

            for (int i = 0; i < mSchools.get(position).getCampuses().size(); i ++) {

                View campusView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschools_campus_info_item, null);
                TextView txtCampusName = (TextView) campusView.findViewById(R.id.txt_subject_schools_campus_name);
                TextView txtCampusAddress = (TextView) campusView.findViewById(R.id.txt_subject_schools_campus_address);

                txtCampusName.setText(mSchools.get(position).getCampuses().get(i).getName());
                txtCampusAddress.setText(mSchools.get(position).getCampuses().get(i).getAddress());

                holder.llBranchCampuses.addView(campusView);

            }
        } else {

            holder.txtShowAllCampuses.setVisibility(View.VISIBLE);

            // Collects only the hidden campus views, so the click listener toggles those and
            // leaves the first four alone; for example, with 6 campuses, indices 4 and 5 land
            // here.
            final ArrayList<View> campusInvisibleViews = new ArrayList<>();

            for (int i = 0; i < mSchools.get(position).getCampuses().size(); i ++) {

                View campusView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschools_campus_info_item, null);
                TextView txtCampusName = (TextView) campusView.findViewById(R.id.txt_subject_schools_campus_name);
                TextView txtCampusAddress = (TextView) campusView.findViewById(R.id.txt_subject_schools_campus_address);

                txtCampusName.setText(mSchools.get(position).getCampuses().get(i).getName());
                txtCampusAddress.setText(mSchools.get(position).getCampuses().get(i).getAddress());

                holder.llBranchCampuses.addView(campusView);

                // campuses beyond the first four start hidden
                if (i > 3) {

                    campusView.setVisibility(View.GONE);
                    campusInvisibleViews.add(campusView);

                }
            }

            final SubjectSchoolsListItemHolder finalHolder = holder;
            holder.txtShowAllCampuses.setText(mContext.getString(R.string.city_subject_schools_show_more_campus_txt));

            // A new listener is set on every bind, so it refers to this binding's hidden views
            // even when the row is reused for another school.
            holder.txtShowAllCampuses.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    for (int i = 0; i < campusInvisibleViews.size(); i ++) {

                        // Each hidden view flips on its own: a displayed view is hidden and a
                        // hidden one is shown. The toggle text is set inside the loop, so it ends
                        // up matching the last view flipped. isShown() is false while the view is
                        // GONE.
                        if (campusInvisibleViews.get(i).isShown()) {

                            campusInvisibleViews.get(i).setVisibility(View.GONE);
                            finalHolder.txtShowAllCampuses.setText(mContext.getString(R.string.city_subject_schools_show_more_campus_txt));

                        } else {

                            campusInvisibleViews.get(i).setVisibility(View.VISIBLE);
                            finalHolder.txtShowAllCampuses.setText(mContext.getString(R.string.city_subject_schools_hide_campus_txt));

                        }
                    }
                }
            });
        }

        // The school's logo value is appended to the API base URL to form the image address.
        String schoolLogoUrl = ApiConstant.BASE_URL + mSchools.get(position).getSchoolLogo();

        // Passes a default mipmap and null as the last argument, where the news adapter passes a
        // scale type.
        ImageUtils.showNetworkImageByCustomerCache(holder.imgViewSchoolLogo,
                R.mipmap.default_jxb_image, schoolLogoUrl, null);

        holder.txtSchoolName.setText(mSchools.get(position).getSchoolName());
        // The course count is followed by a localized suffix string; for example, a count of 12
        // shows as 12 followed by that suffix.
        holder.txtSchoolCourseCount.setText(mSchools.get(position).getCourseCount() + mContext.getString(R.string.city_subject_schools_course_count_suffix_txt));
        holder.imgViewSchoolSubjects.setImageResource(R.mipmap.city_icon_discipline);
        holder.txtSchoolSubjects.setText(mSchools.get(position).getSubjects());
        holder.imgViewSchoolAgeRangeLogo.setImageResource(R.mipmap.ic_age_grade);
        holder.txtSchoolAgeRange.setText(mSchools.get(position).getAgeGrades());

        return view;
    }


    private static class SubjectSchoolsListItemHolder{

        RoundImageView imgViewSchoolLogo;
        TextView txtSchoolName;
        TextView txtSchoolCourseCount;
        ImageView imgViewSchoolSubjects;
        TextView txtSchoolSubjects;
        ImageView imgViewSchoolAgeRangeLogo;
        TextView txtSchoolAgeRange;
        LinearLayout llBranchCampuses;
        TextView txtShowAllCampuses;
    }
}
