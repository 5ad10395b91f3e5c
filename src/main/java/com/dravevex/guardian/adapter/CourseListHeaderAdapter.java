package com.dravevex.guardian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dravevex.guardian.bean.ChildWithCourseListInfoBean;
import com.dravevex.guardian.constant.ApiConstant;

import java.util.ArrayList;

@Deprecated
public class CourseListHeaderAdapter extends PagerAdapter {
    private static final String TAG = CourseListHeaderAdapter.class.getSimpleName();
    private Context mContext;
    private Handler mChangeUserBgHanlder;

    private ArrayList<ChildWithCourseListInfoBean> mChildWithCourseListInfoBeans;

    private String bannerImgBgUrl;

    private Uri fileUri;
    private Uri fileCropUri;

    private Bitmap bm;


    public CourseListHeaderAdapter(Context mContext, ArrayList<ChildWithCourseListInfoBean> childWithCourseListInfoBeans, String bannerImgBgUrl, Handler mChangeUserBgHandler) {
        this.mContext = mContext;
        this.mChildWithCourseListInfoBeans = childWithCourseListInfoBeans;
        // Only this constructor prefixes BASE_URL and keeps the handler. The other constructor
        // treats the value as a local file path.
        this.bannerImgBgUrl = ApiConstant.BASE_URL+bannerImgBgUrl;
        this.mChangeUserBgHanlder = mChangeUserBgHandler;
    }

    public CourseListHeaderAdapter(Context mContext, ArrayList<ChildWithCourseListInfoBean> childWithCourseListInfoBeans, String bannerImgBgUrl) {
        this.mContext = mContext;
        this.mChildWithCourseListInfoBeans = childWithCourseListInfoBeans;
        this.bannerImgBgUrl = bannerImgBgUrl;
        // The file is decoded once here. A later setBannerImgBgUrl stores the new value without
        // decoding it again.
        this.bm = BitmapFactory.decodeFile(bannerImgBgUrl);
    }

    public void setBannerImgBgUrl(String bannerImgBgUrl) {
        this.bannerImgBgUrl = bannerImgBgUrl;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of keeping
        // the existing ones.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The bean list must be non-null. Its size is the page count.
        return mChildWithCourseListInfoBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison means the key object kept for each page must be the page View
        // itself, which destroyItem also casts to View.
        return  view == object;
    }
}
