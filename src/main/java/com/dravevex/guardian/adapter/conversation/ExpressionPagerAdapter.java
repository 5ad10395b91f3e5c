/*
 * Feeds a ViewPager from a fixed list of views that are built elsewhere. instantiateItem adds the
 * view at the position to the pager and returns that same view as the page key. isViewFromObject
 * compares by identity, and destroyItem detaches the view again.
 */
package com.dravevex.guardian.adapter.conversation;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the chat emoji panel, one prepared grid view per page.
 */
public class ExpressionPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public ExpressionPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are not created here, so a page that is destroyed and later re-created reuses the
        // same instance. It must be removed by destroyItem before it can be added again, since a
        // view can have only one parent.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
