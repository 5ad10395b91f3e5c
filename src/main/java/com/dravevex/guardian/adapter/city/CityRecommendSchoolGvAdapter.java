/*
 * Shows recommended schools from a JSON array as a grid of cells, each with a round logo, short
 * name and subjects. getCount rounds an odd number of schools up to an even one, and getView hides
 * the contents of that one extra cell so the last grid row is complete. Logos load asynchronously
 * through Universal Image Loader, using options built in the constructor.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityRecommendSchoolGvAdapter extends BaseAdapter {

    private static final String TAG = CityRecommendSchoolGvAdapter.class.getSimpleName();

    private Context mContext;
    private JSONArray mData;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public CityRecommendSchoolGvAdapter(Context c, JSONArray data) {
        mContext = c;
        mData = data;
        initImageLoader();
    }

    /**
     * Built the same way as the course list's options, but with the course-subject placeholder for
     * loading, empty and failed logos. resetViewBeforeLoading keeps a recycled cell from flashing
     * the previous school's logo.
     */
    private void initImageLoader() {
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);

        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_course_subject)
                .showImageForEmptyUri(R.mipmap.default_course_subject)
                .showImageOnFail(R.mipmap.default_course_subject)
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
        // Pads to an even count: 5 schools give 6 cells and 4 give 4. A null array gives 0, so
        // getView never reads mData.length() on null.
        return mData == null ? 0 : mData.length() % 2 == 0 ? mData.length() : mData.length() + 1;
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
    public View getView(int position, View v, ViewGroup parent) {
        RecommendSchoolHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.common_main_city_school_recommend_gv_item1, null);
            holder = new RecommendSchoolHolder();

            holder.txtSchoolName = (TextView) v.findViewById(R.id.txt_recommend_school_name);
            holder.txtCourseCategory = (TextView) v.findViewById(R.id.txt_recommend_school_course);
            holder.imgViewSchoolLogo = (RoundImageView) v.findViewById(R.id.imgView_city_school_logo);

            v.setTag(holder);
        } else {
            holder = (RecommendSchoolHolder) v.getTag();
        }

        // The padding cell is the only position equal to mData.length(). Its views are made
        // INVISIBLE rather than GONE so the cell keeps its size in the grid.
        if (position == mData.length()) {
            holder.txtSchoolName.setVisibility(View.INVISIBLE);
            holder.txtCourseCategory.setVisibility(View.INVISIBLE);
            holder.imgViewSchoolLogo.setVisibility(View.INVISIBLE);
        } else {
            // a recycled padding cell may still be hidden
            holder.txtSchoolName.setVisibility(View.VISIBLE);
            holder.txtCourseCategory.setVisibility(View.VISIBLE);
            holder.imgViewSchoolLogo.setVisibility(View.VISIBLE);
            try {
                // Each element must be a JSON object with "schoolShortName", "subjects" and "img".
                // A missing key throws, and the fields set after it keep whatever the recycled
                // view showed.
                JSONObject data = (JSONObject) mData.get(position);
                // APP 端样式显示学校简称即可
                holder.txtSchoolName.setText(data.getString("schoolShortName"));
                holder.txtCourseCategory.setText(data.getString("subjects"));
                // logo 显示的时候要加上服务器地址
                String schoolLogoUrl = ApiConstant.BASE_URL + data.getString("img");
                mImageLoader.displayImage(schoolLogoUrl, holder.imgViewSchoolLogo, mImageOptions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    // for item's holder class
    private static class RecommendSchoolHolder {
        TextView txtSchoolName;
        TextView txtCourseCategory;
        RoundImageView imgViewSchoolLogo;
    }
}
