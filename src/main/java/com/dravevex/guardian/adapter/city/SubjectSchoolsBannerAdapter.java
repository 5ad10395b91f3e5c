/*
 * Drives a ViewPager from two inputs matched by index: a list of prepared image views and an array
 * of advertisements. instantiateItem loads the advertisement's image into the view at the same
 * position, attaches a tap handler and adds the view to the pager. destroyItem detaches it again.
 * The page count comes from the image list alone, so the advertisement array needs at least as
 * many entries.
 */
package com.dravevex.guardian.adapter.city;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.bean.city.SubjectSchoolsInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.ArrayList;

/**
 * Banner of the subject schools list: page i shows the image of advertisement i and opens its
 * url in the web view when tapped.
 */
public class SubjectSchoolsBannerAdapter extends PagerAdapter {

    private ArrayList<ImageView> mImageViews;
    private SubjectSchoolsInfoBean.Advertisement[] mAdvertisements;

    public SubjectSchoolsBannerAdapter(ArrayList<ImageView> imageViews,
                                       SubjectSchoolsInfoBean.Advertisement[] advertisements) {
        mImageViews = imageViews;
        mAdvertisements = advertisements;
    }

    @Override
    public int getCount() {
        // The count follows the image views. An advertisement array shorter than this list makes
        // instantiateItem throw on the missing index.
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mImageViews.get(position);
        final SubjectSchoolsInfoBean.Advertisement ad = mAdvertisements[position];
        // The image path is relative, so the server base url is put in front of it. The default
        // banner is passed alongside it for display until the image is ready.
        ImageUtils.showNetworkImageByCustomerCache(imageView, R.mipmap.default_list_banner,
                ApiConstant.BASE_URL + ad.getImg(), ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An advertisement with an empty url is still shown, but tapping it does nothing.
                if (ValidateUtils.isStrNotEmpty(ad.getUrl())) {
                    WebViewActivity_.intent(v.getContext()).extra("url", ad.getUrl())
                            .extra("title", "banner").start();
                }
            }
        });
        // The same ImageView instance is added and returned as the page key. That lets
        // isViewFromObject match it by identity and destroyItem remove it. The view is reused if
        // the page is created again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
