/*
 * Shows a teacher comment's photos in a grid from a list of EvaluationBean.Photo, using
 * Universal-Image-Loader directly. The constructor gets the loader through ImageUtils and builds
 * one DisplayImageOptions set that every cell shares. getView recycles the cell through a view
 * holder and asks the loader for BASE_URL plus the photo's thumbnail path. The options use the
 * same placeholder while loading, for an empty URI and on failure, cache in memory and on disk,
 * and fade the image in over 100 ms.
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
import com.dravevex.guardian.bean.EvaluationBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 *@功效 课程评估老师评论GridView Adapter
 */

public class CourseEvaluationListTeacherCommentPhotosGvAdapter extends BaseAdapter {


    // 使用 UIL 进行图片下载
    private ImageLoader mImageLoader;

    // UIL DisplayImageOptions
    private DisplayImageOptions mImageOptions;

    private Context mContext;
    private ArrayList<EvaluationBean.Photo> mPhotos;

    public CourseEvaluationListTeacherCommentPhotosGvAdapter(Context context, ArrayList<EvaluationBean.Photo> photos) {
        mContext = context;
        mPhotos = photos;

        // This must run in the constructor, because getView uses both the loader and the options
        // without null checks.
        initImageLoader();
    }

    /**
     * 初始化 Universal-Image-Loader
     */
    private void initImageLoader() {

        // The field is still null here, so the adapter keeps whichever loader ImageUtils returns.
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);

        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha.
        // resetViewBeforeLoading clears a recycled ImageView so it does not flash its previous
        // photo before the new one arrives.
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
        // A null list counts as empty, so the grid shows no cells.
        return mPhotos == null ? 0 : mPhotos.size();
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
        // New cells are inflated once, and later binds reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_course_evaluation_list_item_comment_gv_item, null);
            holder = new ClassCommentPhotoHolder();

            holder.imgViewCommentPhoto = (ImageView) convertView.findViewById(R.id.imgView_course_comment_photo);

            convertView.setTag(holder);
        } else {
            holder = (ClassCommentPhotoHolder) convertView.getTag();
        }

        // The request is made on every bind, so a reused cell is pointed at the photo for its
        // current position.
        mImageLoader.displayImage(ApiConstant.BASE_URL + mPhotos.get(position).getThumbnail(),
                holder.imgViewCommentPhoto, mImageOptions);

        return convertView;
    }

    /**
     * Caches the comment-photo ImageView for each inflated cell.
     */
    private static class ClassCommentPhotoHolder {
        ImageView imgViewCommentPhoto;
    }
}
