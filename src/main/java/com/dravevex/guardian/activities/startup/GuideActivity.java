/*
 * Three-page onboarding pager with a dot indicator, which opens the main screen and finishes when
 * left. The user can leave with the jump button, by tapping the third image, or by a strong
 * leftward fling on the last page. A gesture detector sees every touch before the pager and
 * catches that fling. onPageSelected keeps mCurrentItem up to date so the fling check knows the
 * current page. Pages and dots come from the same image list, so their counts and indices match.
 */
package com.dravevex.guardian.activities.startup;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎页面
 *
 */
@EActivity(R.layout.activity_guide) public class GuideActivity extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = GuideActivity.class.getSimpleName();

    @ViewById(R.id.vp_main) ViewPager vpMain;
    @ViewById(R.id.ll_welcome_dot_container) LinearLayout llWelcomeDotContainer;

    private VpWelcomeAdapter mVpMainAdapter; //适配器
    private ArrayList<ImageView> mImageViews; //图片集合
    private int mCurrentItem = 0;
    private ImageView[] mDotsView;

    /**
     * Minimum horizontal travel for the exit fling, set in init to a third of the screen width,
     * e.g. 1080 px wide gives 360 px.
     */
    private int mFlaggingWidth;
    private GestureDetector mGestureDetector;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setFullScreen(this);
    }

    @AfterViews void init() {
        initView();

        // Created before the adapter is attached, so dispatchTouchEvent has a detector from the
        // first touch after init.
        mGestureDetector = new GestureDetector(new GuideViewTouch());
        mFlaggingWidth = App.sWidthPix / 3;
        mVpMainAdapter = new VpWelcomeAdapter();
        vpMain.setAdapter(mVpMainAdapter);

        vpMain.setOnPageChangeListener(this);
        // Dot 0 is already selected in initView, so the indicator is right even if this call fires
        // no page-selected callback.
        vpMain.setCurrentItem(0);
    } // end init()

    private void next() {
        MainActivity_.intent(GuideActivity.this).start();
        finish();
    }

    @Click(R.id.btn_jump) void moveToMainPage() {
        next();
    }

    private void initView() {
        mImageViews = getGuideImage();

        LinearLayout.LayoutParams mParams1 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the spacing is 10 px on each side, not density-scaled.
        mParams1.setMargins(10, 0, 10, 0);

        // One dot per image, so a dot's index equals the pager position it marks.
        mDotsView = new ImageView[mImageViews.size()];
        for (int i = 0; i < mImageViews.size(); i++) {
            ImageView mDv = new ImageView(this);
            mDv.setLayoutParams(mParams1);
            mDv.setImageResource(R.drawable.dot_guide_selector);
            // Only the first dot starts selected, matching the pager's starting page.
            if (i == 0) {
                mDv.setSelected(true);
            } else {
                mDv.setSelected(false);
            }
            mDotsView[i] = mDv;
            llWelcomeDotContainer.addView(mDv);
        }
    } // end initView()

    private ArrayList<ImageView> getGuideImage() {
        int[] imgsDefaultRes = {
                R.mipmap.app_guide_step_1, R.mipmap.app_guide_step_2, R.mipmap.app_guide_step_3
        };

        LinearLayout.LayoutParams mParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        ArrayList<ImageView> imgs = new ArrayList<>();
        // The loop walks the resource ids in order, making one full-size, center-cropped ImageView
        // per id.
        for (int i : imgsDefaultRes) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(i);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imgs.add(imageView);
        }

        return imgs;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {
        // Stored so onFling can tell whether the last page is showing.
        mCurrentItem = position;

        // Exactly one dot, the one at the new position, is left selected.
        for (int i = 0; i < mDotsView.length; i++) {
            if (i == position) {
                mDotsView[i].setSelected(true);
            } else {
                mDotsView[i].setSelected(false);
            }
        }
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    // 监听滑动事件
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event as handled, the same event is turned into
        // ACTION_CANCEL before it reaches the pager, so the pager drops the drag while the
        // activity switches.
        if (mGestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

        /**
         * e1.getX() - e2.getX() is positive when the finger moved left. The exit needs the last
         * page, more horizontal than vertical travel, and at least mFlaggingWidth to the left.
         * E.g. x 900 to 400 with y moving 50 on a 1080 px screen gives 500 ≥ 360, so next() runs.
         */
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                         float velocityY) {
            // 最后一页向左滑动时进入主页
            if (mCurrentItem == mImageViews.size() - 1 && ((Math.abs(e1.getX() - e2.getX())) > Math.abs(
                    e1.getY() - e2.getY()))
                    && ((e1.getX() - e2.getX() <= -mFlaggingWidth) || (e1.getX() - e2.getX()
                    >= mFlaggingWidth)) && (e1.getX() - e2.getX() >= mFlaggingWidth)) {
                next();
                return true;
            }

            // Returning false leaves all other flings to the pager.
            return false;
        }
    }

    public class VpWelcomeAdapter extends PagerAdapter {

        @Override public int getCount() {
            // Three pages, one per guide image.
            return mImageViews.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned from instantiateItem.
            return view == object;
        }

        @Override public void destroyItem(ViewGroup view, int position, Object object) {
            // The views stay in mImageViews, so a removed page is re-added as the same view when
            // instantiated again.
            view.removeView(mImageViews.get(position));
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mImageViews.get(position));
            View view = (View) mImageViews.get(position);
            // The listener is set again each time a page is instantiated, but only the last of the
            // three pages acts on a tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Position 2 is the last of the three images; this number must change if the
                    // image list changes size.
                    if (position == 2) {
                        MainActivity_.intent(GuideActivity.this).start();
                        finish();
                    }
                }
            });
            return mImageViews.get(position);
        }
    }
}
