/*
 * Fills a grid with subject tiles, each showing a network cover image and the subject name read
 * from a JSON array. The constructor reads the stored province and city, then sets up a Universal
 * Image Loader with placeholder, caching and fade-in options that getView reuses for every tile.
 * Tapping a tile reads the stored location again and starts SubjectSchoolsActivity_ with the
 * subject's name and _id plus that province and city.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.SubjectSchoolsActivity_;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySubjectsGvAdapter extends BaseAdapter {
    private static final String TAG = CitySubjectsGvAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Must be non-null, since getCount reads its length without a check; each element is read as
     * an object with cover, name and _id keys.
     */
    private JSONArray mSubjectsArray;
    //ImageLoader和DisplayImageOptions是UIL控件
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * Location taken from the stored city info and sent as intent extras on tap; both stay null
     * until a stored object is found.
     */
    private String province, city;

    public CitySubjectsGvAdapter(Context context, JSONArray subjectsArray) {
        this.mContext = context;
        this.mSubjectsArray = subjectsArray;

        // Runs before the image loader setup; neither step depends on the other.
        getProvinceAndCity();
        initImageLoader();
    }

    private void initImageLoader() {
        //UIL初始化
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);
        // One options object is built and shared by all tiles. The same placeholder covers
        // loading, an empty URI and failure, and images are cached in memory and on disk, decoded
        // as RGB_565 and faded in over 100 ms. resetViewBeforeLoading clears a recycled tile's old
        // image before the new one arrives.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.city_icon_category_lose) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.city_icon_category_lose) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.city_icon_category_lose) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间
                .build(); // 构建完成
    }

    private void getProvinceAndCity() {
        try {
            // A missing "province" or "city" key throws JSONException, which is only printed. A
            // province already read is kept even if reading city then fails.
            JSONObject cityObj = SPUtils.getCityInfo();

            if(cityObj != null) {
                this.province = cityObj.getString("province");
                this.city = cityObj.getString("city");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // One tile per array element, with no null check.
        return mSubjectsArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ViewHolder
     */
    private static class CategoryHolder {
        ImageView imgViewCourseCategoryLogo;
        TextView txtCourseCategoryContent;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CategoryHolder holder;

        if (view == null) {
            // The tile layout is inflated and its views looked up only for a new view; recycled
            // views bring their holder in the tag.
            view = LayoutInflater.from(mContext).inflate(R.layout.common_main_city_course_category_gv_item, null);

            holder = new CategoryHolder();
            holder.imgViewCourseCategoryLogo = (ImageView) view.findViewById(R.id.imgView_city_course_category_logo);
            holder.txtCourseCategoryContent = (TextView) view.findViewById(R.id.txt_city_course_category_name);

            view.setTag(holder);
        } else {
            holder = (CategoryHolder) view.getTag();
        }

        try {
            // The cover path is appended to ApiConstant.BASE_URL, and the shared options supply
            // the placeholder while the image loads.
            String imageUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue((JSONObject) mSubjectsArray.get(position), "cover");
            mImageLoader.displayImage(imageUrl, holder.imgViewCourseCategoryLogo, mImageOptions);

            holder.txtCourseCategoryContent.setText(JsonUtils.getStringValue((JSONObject) mSubjectsArray.get(position), "name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is set on every bind, so the captured position matches the data the
        // recycled tile now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Location is reread at tap time, so a city stored after the adapter was built
                    // is still sent.
                    getProvinceAndCity();
                    Log.d(TAG, "params : name=" + ((JSONObject) mSubjectsArray.get(position)).getString("name") + " province="
                            + province + " city=" + city + " subjectId=" + ((JSONObject) mSubjectsArray.get(position)).getString("_id"));

                    // name and subjectId come from the tapped element. getString throws if either
                    // is missing, in which case the error is printed and no activity starts.
                    SubjectSchoolsActivity_.intent(mContext)
                            .extra("name", ((JSONObject) mSubjectsArray.get(position)).getString("name"))
                            .extra("province", province)
                            .extra("city", city)
                            .extra("subjectId", ((JSONObject) mSubjectsArray.get(position)).getString("_id"))
                            .start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
}
