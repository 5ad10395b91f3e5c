/*
 * Shows a list of PhotoModel items as full-screen pages in a ViewPager. The screen also has a top
 * bar with a back area, a page counter and an optional right button, plus a bottom confirm button.
 * photos and current must be set before bindData is called, because bindData attaches the adapter
 * that reads photos and then jumps to current. Each page change stores the new index in current
 * and rewrites the counter. The setRightBtn, setLeftBtn and setBottomBtn hooks pass current to a
 * ClickBackInterface callback when their view is pressed, and tapping a page slides the top bar up
 * or back down.
 */
package com.dravevex.guardian.view.imgView.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.util.AnimationUtil;

import java.util.List;

/**
 * 基本的大图预览Activity
 */
public class BasePhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private static final String TAG = BasePhotoPreviewActivity.class.getSimpleName();

	/**
	 * Pages to show; getCount treats null as zero pages, but instantiateItem and updatePercent
	 * read it without a null check.
	 */
	protected List<PhotoModel> photos;
	/**
	 * Zero-based index of the page on screen, handed to every button callback and shown one-based
	 * by updatePercent.
	 */
	protected int current;

	/**
	 * UI
	 */
	private RelativeLayout layoutTop;
	private LinearLayout llLeftBack,llRightBtn;
	private Button btnBottomConfirm;
	private RelativeLayout rlBottomView;
	private TextView tvPercent;
	private TextView tv_percent_ok;
	private ViewPager mViewPager;

	/**
	 * True while the top bar is slid up; each page tap flips it and picks the opposite animation.
	 */
	protected boolean isUp;
	private Context mContext = this;
	/**
	 * Set by setLeftBtn so that onClick no longer finishes the activity when the back area is
	 * pressed.
	 */
	private boolean isLeftClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photopreview);
		layoutTop = (RelativeLayout) findViewById(R.id.layout_top_app);
		llLeftBack = (LinearLayout) findViewById(R.id.llLeftBack);
		tvPercent = (TextView) findViewById(R.id.tv_percent_app);
		mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
		llRightBtn = (LinearLayout) findViewById(R.id.ll_percent_ok);
		tv_percent_ok = (TextView) findViewById(R.id.tv_percent_ok);
		btnBottomConfirm = (Button) findViewById(R.id.btn_bottom_confirm);
		rlBottomView = (RelativeLayout) findViewById(R.id.rl_bottom_view);

		// The back area starts wired to this activity's onClick, which finishes it; setLeftBtn
		// later replaces this listener.
		llLeftBack.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);

		/** 设置进入动画 */
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
	}

	@Override
	public void onClick(View v) {
		// 返回，除非已设置自定义的左边按钮事件
		if ((v.getId() == R.id.btn_back_app || v.getId() == R.id.llLeftBack) && !isLeftClick) {
			this.finish();
		}

		if (v.getId() == R.id.tv_percent_ok) {
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Stored before updatePercent because that method reads current to build the counter text.
		current = position;
		updatePercent();
	}

	/**
	 * 填充ViewPager的数据适配器
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new view is built for every instantiated page and dropped again in destroyItem, so
			// page views are not reused.
			PhotoPreviewForMainChangeBg photoPreview = new PhotoPreviewForMainChangeBg(getApplicationContext());
			((ViewPager) container).addView(photoPreview);
			photoPreview.loadImage(photos.get(position),mContext);
			// Goes through the view's overridden setOnClickListener, so taps on the image inside
			// the page reach photoItemClickListener.
			photoPreview.setOnClickListener(photoItemClickListener);
			return photoPreview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough to match them.
			return v == o;
		}
	};

	/**
	 * 图片点击事件
	 */
	private View.OnClickListener photoItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!isUp) {
                AnimationUtil mAnimationUtil = new AnimationUtil(getApplicationContext(), R.anim.translate_up);
                mAnimationUtil.setInterpolator(new LinearInterpolator());
                // Keeps the bar at the animation's end position after it finishes instead of
                // snapping back.
                mAnimationUtil.setFillAfter(true);
                mAnimationUtil.startAnimation(layoutTop);

				isUp = true;
			} else {
                AnimationUtil mAnimationUtil = new AnimationUtil(getApplicationContext(), R.anim.translate_down_current);
                mAnimationUtil.setInterpolator(new LinearInterpolator());
                mAnimationUtil.setFillAfter(true);
                mAnimationUtil.startAnimation(layoutTop);
                
				isUp = false;
			}
		}
	};


	/**
	 * 绑定数据适配器等
	 */
	protected void bindData() {
		mViewPager.setAdapter(mPagerAdapter);
		// Runs after setAdapter so the pager already knows the page count when asked to jump to
		// current.
		mViewPager.setCurrentItem(current);
	}

	/**
	 * 隐藏底部View
	 */
	public void hideBottomView() {
		rlBottomView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 更新索引
	 */
	protected void updatePercent() {
		// Example: current 0 with 5 photos shows 1/5; moving to the last page shows 5/5.
		tvPercent.setText((current + 1) + "/" + photos.size());
	}

	/**
	 * 设置右边按钮的背景和点击事件
	 */
	protected void setRightBtn(Drawable drawable, final ClickBackInterface clickBackInterface, boolean hideDelete) {
		// Hiding touches only the text view; llRightBtn keeps its visibility and whatever listener
		// it had before.
		if (hideDelete) {
			tv_percent_ok.setVisibility(View.GONE);
		} else {
			tv_percent_ok.setBackgroundDrawable(drawable);
			llRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// current is read at click time, so the callback always gets the page shown
					// when the button is pressed.
					clickBackInterface.callBackFunction(current);
				}
			});
			llRightBtn.setVisibility(View.VISIBLE);
			tv_percent_ok.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右边按钮的文字和点击事件
	 */
	protected void setRightBtn(String text, final ClickBackInterface clickBackInterface) {
			tv_percent_ok.setText(text);
			llRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickBackInterface.callBackFunction(current);
				}
			});
			llRightBtn.setVisibility(View.VISIBLE);
			tv_percent_ok.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置左边按钮点击事件
	 */
	protected void setLeftBtn(final ClickBackInterface clickBackInterface) {
		// Also blocks the finish path in onClick in case the back area is routed there again.
		isLeftClick = true;
		llLeftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickBackInterface.callBackFunction(current);
			}
		});
	}

	/**
	 * 设置底部按钮事件
	 */
	protected void setBottomBtn(String text, final ClickBackInterface clickBackInterface) {
		btnBottomConfirm.setText(text);
		btnBottomConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickBackInterface.callBackFunction(current);
			}
		});
	}

	public interface ClickBackInterface{
		public void callBackFunction(int current);
	}
}
