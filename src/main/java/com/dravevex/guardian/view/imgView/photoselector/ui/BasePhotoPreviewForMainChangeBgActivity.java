/*
 * Shows a list of PhotoModel items as full-screen pages in a ViewPager, with a top bar holding a
 * back area and a page counter, and a bottom confirm button. photos and current must be set before
 * bindData attaches the adapter and jumps to current. Each time a page is selected, the counter is
 * updated at once. After a short pause, that page's image is loaded again into a detached view,
 * and the load result is sent through mBtnIsClick to enable or disable the bottom button. The
 * button hooks pass current to a ClickBackInterface callback, and page taps slide the top bar up
 * or down.
 */
package com.dravevex.guardian.view.imgView.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
public class BasePhotoPreviewForMainChangeBgActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private static final String TAG = BasePhotoPreviewForMainChangeBgActivity.class.getSimpleName();

	/**
	 * Pages to show; getCount treats null as zero pages, but instantiateItem, onPageSelected and
	 * updatePercent read it without a null check.
	 */
	protected List<PhotoModel> photos;
	/**
	 * Zero-based index of the page on screen. The delayed load result is compared against it, and
	 * it is passed to every button callback.
	 */
	protected int current;

	/**
	 * UI
	 */
	private RelativeLayout layoutTop;
	private LinearLayout llLeftBack;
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
	public void onPageSelected(final int position) {
		// 稍后加载当前图片，根据加载结果更新底部按钮是否可点击
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object[] params) {
				try {
					// The 100 ms pause runs off the main thread; onPostExecute then runs on the
					// main thread, where the view and Handler are built.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// This view is not added to the pager. It is built only so its load result reaches
				// mBtnIsClick while its page is still current, and sets whether the bottom button
				// can be clicked.
				PhotoPreviewForMainChangeBg photoPreviewForMainChangeBg = new PhotoPreviewForMainChangeBg(getApplicationContext());
				photoPreviewForMainChangeBg.loadImage(photos.get(position),mContext,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// Example: the user moves to page 2, then to page 3 before page 2's image
						// finishes; current is then 3, so page 2's result is dropped and cannot
						// change the button.
						if (position == current) {
							mBtnIsClick.handleMessage(msg);
						}
					}
				});
			}
		}.execute();
		// Set right after the task starts and well before onPostExecute runs, so the handler
		// compares against this value or a later swipe.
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
			PhotoPreviewForMainChangeBg photoPreviewForMainChangeBg = new PhotoPreviewForMainChangeBg(getApplicationContext());
			((ViewPager) container).addView(photoPreviewForMainChangeBg);
			// Uses the loader without a Handler; the bottom button's state comes only from the
			// load started in onPageSelected.
			photoPreviewForMainChangeBg.loadImage(photos.get(position),mContext);
			photoPreviewForMainChangeBg.setOnClickListener(photoItemClickListener);
			return photoPreviewForMainChangeBg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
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
		// Example: current 2 with 4 photos shows 3/4.
		tvPercent.setText((current + 1) + "/" + photos.size());
	}

	/**
	 * 设置右边按钮的背景和点击事件
	 */
	protected void setRightBtn(Drawable drawable, final ClickBackInterface clickBackInterface) {
		// Unlike BasePhotoPreviewActivity, the listener goes on tv_percent_ok itself, and
		// visibility is left as it is.
		tv_percent_ok.setBackgroundDrawable(drawable);
		tv_percent_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickBackInterface.callBackFunction(current);
			}
		});
	}

	/**
	 * 设置右边按钮的文字和点击事件
	 */
	protected void setRightBtn(String text, final ClickBackInterface clickBackInterface) {
			tv_percent_ok.setText(text);
			tv_percent_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickBackInterface.callBackFunction(current);
				}
			});
	}

	/**
	 * 设置左边按钮点击事件
	 */
	protected void setLeftBtn(final ClickBackInterface clickBackInterface) {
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

	/**
	 * 设置底部按钮是否可点击
     */
	protected void setBottomBtnClickAble(boolean clickAble){
		// false gives a gray background and disables the button; true restores the rounded
		// drawable and enables it.
		if (!clickAble){
			btnBottomConfirm.setBackgroundResource(R.color.btn_gray);
			btnBottomConfirm.setEnabled(false);
		} else {
			btnBottomConfirm.setBackgroundResource(R.drawable.shape_btn_radius_2_main);
			btnBottomConfirm.setEnabled(true);
		}
	}

	public interface ClickBackInterface{
		public void callBackFunction(int current);
	}

	/**
	 * Built with the activity's field initializers, so it handles messages on the main thread.
	 * what 1 means the image failed to load, 2 means it loaded, and any other value is ignored.
	 */
	private Handler mBtnIsClick = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					setBottomBtnClickAble(false);
					break;
				case 2:
					setBottomBtnClickAble(true);
					break;
				default:
					break;
			}
		}
	};
}
