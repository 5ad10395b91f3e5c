/*
 * Builds a ViewPager over a private copy of the URL list, opens it at the requested index, and
 * keeps a text indicator in step through updateIndicator on every page change. Subclasses supply
 * the source list through getImageUrls and rewrite the address given to the image loader through
 * toImageUri. mUrls, mPager and mTxtIndicator are protected so subclasses can edit the list and
 * refresh the pager. The adapter creates one ImageView per page that closes the screen on tap. It
 * reports POSITION_NONE, so a data change rebuilds every page.
 */
package com.dravevex.guardian.activities.system;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.ImageUtils;

import java.util.ArrayList;

/**
 * Full-screen pager of the images at extra "image_urls", opened at extra "image_index"; a tap
 * closes it. ChatImagePagerActivity and CircleImagePagerActivity are variants of it.
 */
public class ImagePagerActivity extends BaseFragmentActivity {

    /**
     * Owned by this activity; a null source becomes an empty list, which gives a pager with no
     * pages.
     */
    protected ArrayList<String> mUrls;
    protected ViewPager mPager;
    protected TextView mTxtIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mPager = (ViewPager) findViewById(R.id.vp_image_pager);
        mTxtIndicator = (TextView) findViewById(R.id.txt_image_pager_indicator);

        // A copy: a variant may delete entries, and the caller's list must stay as it was.
        ArrayList<String> urls = getImageUrls();
        mUrls = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        // Opens at the first image when no index is passed.
        mPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        // Sets the indicator for the opening page without relying on a page-change event.
        updateIndicator();
    }

    protected ArrayList<String> getImageUrls() {
        return getIntent().getStringArrayListExtra("image_urls");
    }

    /**
     * The address the image loader is given for an entry of the list.
     */
    protected String toImageUri(String url) {
        // By default an entry is passed to the loader unchanged.
        return url;
    }

    protected void updateIndicator() {
        // The indicator is one-based, so item 0 of 5 reads "1/5"; an empty list shows nothing.
        mTxtIndicator.setText(mUrls.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mUrls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // An image is requested only when the pager instantiates its page, using the
            // subclass's address mapping.
            ImageUtils.showNetWorkImageByImageLoader(imageView, R.mipmap.default_image, toImageUri(mUrls.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the page's ImageView when the pager releases that position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its ImageView, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a deletion.
            return POSITION_NONE;
        }
    }
}
