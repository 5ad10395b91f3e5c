/*
 * Feeds a grid of course cards from an array of subjects, each card showing a network cover image
 * and the course name followed by its count between bracket strings. A shared image loader and
 * display options are prepared once in the constructor and reused for every cell. getView recycles
 * cells through a tag-held holder and sizes each cover so three fit across the screen.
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
 * 全部课程GridView的适配器
 */
public class SubjectSchoolDetailAllCoursesGvAdapter extends BaseAdapter {

    private static final String TAG = SubjectSchoolDetailAllCoursesGvAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Positions index this array directly; a null array gives zero cells.
     */
    private SchoolDetailsBean.Subject[] mData;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public SubjectSchoolDetailAllCoursesGvAdapter(Context context, SchoolDetailsBean.Subject[] data) {
        this.mContext = context;
        this.mData = data;
        // Must run before any getView, which uses both mImageLoader and mImageOptions.
        initImageLoader();
    }

    /**
     * The options are built once here and shared by every cell; resetViewBeforeLoading clears a
     * recycled cell's old cover before the new one arrives.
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
        return mData == null ? 0 : mData.length;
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
        SubjectSchoolDetailCoursesItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_subjectschooldetail_all_courses_gv_item, null);
            holder = new SubjectSchoolDetailCoursesItemHolder();
            holder.imgViewCourseLogo = (ImageView) convertView.findViewById(R.id.imgView_city_school_detail_course_gv_item_logo);
            holder.txtCourseName = (TextView) convertView.findViewById(R.id.txt_city_school_detail_course_gv_item_name);
            convertView.setTag(holder);
        } else {
            holder = (SubjectSchoolDetailCoursesItemHolder) convertView.getTag();
        }
        // Height from screen width: with App.sWidthPix at 1080 and dip2px giving 144, the cover is
        // (1080 - 144) / 3 = 312 px tall, and integer division drops any remainder.
        ViewGroup.LayoutParams lpCourseCover = holder.imgViewCourseLogo.getLayoutParams();
        //屏幕宽度减去48dp,再除以3
        lpCourseCover.height = (App.sWidthPix - CommonUtils.dip2px(mContext, 48)) / 3;
        // The URL is BASE_URL joined to the subject's cover thumbnail path; the shared options
        // supply default_jxb_image for an empty or failing URL.
        mImageLoader.displayImage(ApiConstant.BASE_URL + mData[position].getCoverThumbnail(), holder.imgViewCourseLogo, mImageOptions);
        // The label reads name, left bracket string, count, right bracket string; a name "Piano"
        // with count 5 becomes "Piano" + left + "5" + right.
        holder.txtCourseName.setText(mData[position].getName()
                + mContext.getString(R.string.city_school_detail_school_all_courses_brackets_left)
                + mData[position].getCount()
                + mContext.getString(R.string.city_school_detail_school_all_courses_brackets_right));
        // FIT_CENTER keeps the whole cover visible inside the fixed-height cell.
        holder.imgViewCourseLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return convertView;
    }

    /**
     * 这是布局里面的采用到的视图
     */
    private static class SubjectSchoolDetailCoursesItemHolder {
        ImageView imgViewCourseLogo;
        TextView txtCourseName;
    }
}
