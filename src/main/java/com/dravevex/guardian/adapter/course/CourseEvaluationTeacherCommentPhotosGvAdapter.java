/*
 * Fills a grid with a teacher comment's photos, read from a JSONArray rather than from beans. The
 * constructor prepares a Universal-Image-Loader instance and one shared set of display options.
 * Each getView recycles the cell through a holder, fetches the object at its position through
 * JsonUtils, and loads BASE_URL plus that object's "thumbnail" string. A null array gives an empty
 * grid.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@功效 课程评估列表老师评论 GridView Adapter
 */

public class CourseEvaluationTeacherCommentPhotosGvAdapter extends BaseAdapter {

    // 使用 UIL 进行图片下载
    private ImageLoader mImageLoader;

    // UIL DisplayImageOptions
    private DisplayImageOptions mImageOptions;

    private Context mContext;
    private JSONArray mPhotos;

    public CourseEvaluationTeacherCommentPhotosGvAdapter(Context context, JSONArray photos) {
        mContext = context;
        mPhotos = photos;

        // This must come before the first getView, since binding uses the loader and options
        // unchecked.
        initImageLoader();
    }

    /**
     * 初始化 Universal-Image-Loader
     */
    private void initImageLoader() {

        // The loader comes from ImageUtils, because the field holds nothing yet when it is passed
        // in.
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);

        // The same resource serves as the placeholder for loading, a missing URI and a failed
        // load, so those three states look the same. Caching in memory and on disk lets a
        // scrolled-back cell reload without a new download.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_jxb_image) // 图片下载期间显示的默认图片
                .showImageForEmptyUri(R.mipmap.default_jxb_image)   // 图片 Uri 为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_jxb_image)    // 图片加载出来失败的图片
                .cacheInMemory(true)    //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型
                .resetViewBeforeLoading(true)  //设置图片在加载前是否重置、复位
                .displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
                .build(); // 构建完成
    }

    @Override
    public int getCount() {
        // A null array gives zero cells.
        return mPhotos == null ? 0 : mPhotos.length();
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

        ClassCommentPhotoHolder holder;
        // Inflation happens only for a fresh cell; a recycled cell restores its holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_course_evaluation_list_item_comment_gv_item, null);
            holder = new ClassCommentPhotoHolder();

            holder.imgViewCommentPhoto = (ImageView) convertView.findViewById(R.id.imgView_course_comment_photo);

            convertView.setTag(holder);
        } else {
            holder = (ClassCommentPhotoHolder) convertView.getTag();
        }

        // This call needs no try block, unlike direct JSONArray access, because it declares no
        // checked JSONException.
        JSONObject photo = JsonUtils.getObjectValue(mPhotos, position);

        // Every bind issues the request again, so a recycled cell shows the thumbnail for its new
        // position.
        mImageLoader.displayImage(ApiConstant.BASE_URL + JsonUtils.getStringValue(photo, "thumbnail"),
                holder.imgViewCommentPhoto, mImageOptions);

        return convertView;
    }

    /**
     * Holds the cell's ImageView so each inflated cell looks it up once.
     */
    private static class ClassCommentPhotoHolder {
        ImageView imgViewCommentPhoto;
    }
}
