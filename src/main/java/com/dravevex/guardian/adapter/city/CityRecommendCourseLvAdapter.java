/*
 * Binds an array of recommended course beans to list rows that show a cover thumbnail, course
 * name, age grades, school, campus and distance. Three constructors accept a JSON array, a whole
 * bean or the course array. getCount and getView read only the course array, so adapters built the
 * first two ways show no rows until setRecommendCourses supplies one. Images load asynchronously
 * through Universal Image Loader, using one set of display options built at construction.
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

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.city.RecommendCourseInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;

public class CityRecommendCourseLvAdapter extends BaseAdapter {

    private Context mContext;
    private RecommendCourseInfoBean mRecommendCourseInfoBean;
    private JSONArray mData;
    private RecommendCourseInfoBean.Course[] mRecommendCourses;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public CityRecommendCourseLvAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
        initImageLoader();
    }

    public CityRecommendCourseLvAdapter(Context context, RecommendCourseInfoBean data) {
        mContext = context;
        mRecommendCourseInfoBean = data;
        initImageLoader();
    }

    public CityRecommendCourseLvAdapter(Context context, RecommendCourseInfoBean.Course[] data) {
        mContext = context;
        mRecommendCourses = data;
        initImageLoader();
    }

    /**
     * Only swaps the reference, so call notifyDataSetChanged afterwards for the list to redraw
     * with the new array.
     */
    public void setRecommendCourses(RecommendCourseInfoBean.Course[] data) {
        this.mRecommendCourses = data;
    }

    /**
     * Run by every constructor before any getView, because getView uses both fields.
     */
    private void initImageLoader() {
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);

        // The same placeholder covers loading, an empty URI and failure. RGB_565 uses two bytes
        // per pixel and drops alpha. resetViewBeforeLoading clears a recycled ImageView so it does
        // not show the previous row's cover while the new one loads, and the fade-in lasts 100 ms.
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
    
    @Override
    public int getCount() {
        // A null course array means zero rows, which also keeps getView from indexing it.
        return mRecommendCourses == null ? 0 : mRecommendCourses.length;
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
    public View getView(int position, View v, ViewGroup parent) {
        RecommendCourseHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.common_main_city_school_recommend_lv_item, null);
            holder = new RecommendCourseHolder();

            holder.imgViewLogo = (ImageView) v.findViewById(R.id.imgView_city_recommend_course_logo);
            holder.txtCourseName = (TextView) v.findViewById(R.id.txt_city_recommend_course_name);
            holder.txtFitAge = (TextView) v.findViewById(R.id.txt_city_recommend_course_fit_age);
            holder.txtSchoolName = (TextView) v.findViewById(R.id.txt_city_recommend_course_school_name);
            holder.txtCampus = (TextView) v.findViewById(R.id.txt_city_recommend_course_campus);
            holder.txtDistance = (TextView) v.findViewById(R.id.txt_city_recommend_course_distance);

            v.setTag(holder);
        } else {
            holder = (RecommendCourseHolder) v.getTag();
        }

        // A missing thumbnail path shows the bundled default directly instead of going through the
        // loader.
        if (mRecommendCourses[position].getCourseCoverThumbnail() == null) {
            holder.imgViewLogo.setImageResource(R.mipmap.default_jxb_image);
        } else {
            // The thumbnail is a server-relative path and is prefixed with the API base address.
            String courseLogoUrl = ApiConstant.BASE_URL + mRecommendCourses[position].getCourseCoverThumbnail();
            mImageLoader.displayImage(courseLogoUrl, holder.imgViewLogo, mImageOptions);
        }
        holder.txtCourseName.setText(mRecommendCourses[position].getCourseName());
        // The label resource is joined directly in front of the grades text, with no separator
        // added here.
        holder.txtFitAge.setText(mContext.getString(R.string.city_course_age_grades_title) + mRecommendCourses[position].getCourseAgeGrades());
        holder.txtSchoolName.setText(mRecommendCourses[position].getSchoolName());
        holder.txtCampus.setText(mRecommendCourses[position].getCampusName());
        holder.txtDistance.setText(mRecommendCourses[position].getDistance());

        return v;
    }

    // for item's holder class
    private static class RecommendCourseHolder {

        ImageView imgViewLogo;
        TextView txtCourseName;
        TextView txtFitAge;

        TextView txtSchoolName;
        TextView txtCampus;
        TextView txtDistance;
    }
}
