/*
 * Fills a grid with at most three school gallery thumbnails loaded from the network, marking the
 * third cell with a "more" label. The loader and display options are built once in the constructor
 * and reused for every cell. Cells are recycled through a tag-held holder, and each photo is sized
 * so three fit across the screen.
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

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.SchoolDetailsBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 学校风采--图片的适配器
 */
public class SubjectSchoolDetailSchoolPhotosImgGvAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Gallery entries, of which only the first three are ever shown.
     */
    private SchoolDetailsBean.Gallery[] mData;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public SubjectSchoolDetailSchoolPhotosImgGvAdapter(Context context, SchoolDetailsBean.Gallery[] data) {
        this.mContext = context;
        this.mData = data;
        initImageLoader();
    }

    /**
     * The options are built once and shared by every cell; resetViewBeforeLoading clears a
     * recycled cell before its new thumbnail arrives.
     */
    private void initImageLoader() {
        // UnivesalImageLoader加载网络图片--声明
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);
        // UnivesalImageLoader加载网络图片--图片显示选项
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_jxb_image) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_jxb_image)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_jxb_image) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
                .displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间
                .build(); // 构建完成
    }

    @Override
    public int getCount() {
        // 最多显示3张
        int count = (mData == null ? 0 : (mData.length <= 3 ? mData.length : 3));
        // The count is capped: 5 entries give 3 cells, 2 give 2 and null gives 0, so getView never
        // indexes past the third entry or past the array.
        return count;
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
        SchoolPhotosGvImgHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschooldetail_school_photos_gv_item, null);
            holder = new SchoolPhotosGvImgHolder();
            holder.imgViewPhoto = (ImageView) convertView.findViewById(R.id.imgView_city_school_detail_school_photo);
            holder.txtMore = (TextView) convertView.findViewById(R.id.txt_city_school_detail_school_photo_more);
            convertView.setTag(holder);
        } else {
            holder = (SchoolPhotosGvImgHolder) convertView.getTag();
        }
        // Only the third cell (position 2) shows the more label, so with fewer than three entries
        // no cell shows it. Both branches set visibility, so a recycled cell drops a stale label.
        if (position == 2) {
            holder.txtMore.setVisibility(View.VISIBLE);
        } else {
            holder.txtMore.setVisibility(View.GONE);
        }
        // Same sizing rule as the course grid: on a 720 px wide screen with dip2px giving 96, the
        // photo is (720 - 96) / 3 = 208 px tall.
        ViewGroup.LayoutParams lpPhoto = holder.imgViewPhoto.getLayoutParams();
        //屏幕宽度减去48dp,再除以3
        lpPhoto.height = (App.sWidthPix - CommonUtils.dip2px(mContext, 48)) / 3;
        // The URL is BASE_URL joined to the entry's thumbnail path; the shared options show
        // default_jxb_image while loading or on failure.
        mImageLoader.displayImage(ApiConstant.BASE_URL + mData[position].getThumbnail(), holder.imgViewPhoto, mImageOptions);
        // CENTER_CROP fills the fixed-height cell, trimming the photo's edges rather than leaving
        // empty bands.
        holder.imgViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }

    private static class SchoolPhotosGvImgHolder {
        ImageView imgViewPhoto;
        TextView txtMore;
    }
}
