/*
 * Shows a ProgressDialog in the CommProgressDialog style whose content is replaced by a custom
 * layout containing an image view. The loading tip is stored from the constructor or from
 * setContent. Touching outside the dialog cancels it.
 */
package com.dravevex.guardian.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravevex.guardian.R;

public class CustomProgressDialog extends ProgressDialog {

	private int count = 0;

	private ImageView mImageView;

	private AnimationDrawable mAnimation;

	private Context mContext;

	private String mLoadingTip;

	private int mResid;

	private String oldLoadingTip;

	private ProgressBar mProgressBar;

	private TextView mLoadingTv;

	public CustomProgressDialog(Context context, String content) {
		super(context, R.style.CommProgressDialog);
		mContext = context;
		mLoadingTip = content;
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come after super.onCreate, because ProgressDialog installs its own content
		// there and setContentView then replaces it.
		initView();
		initData();
	}

	private void initData() {
	}

	/**
	 * 设置了弹出层中文本位置的内容
	 * 
	 * @param str
	 */
	public void setContent(String str) {
		// The tip is stored before the label check, so text set before the view exists is kept
		// rather than lost.
		mLoadingTip = str;
		if (mLoadingTv != null) {
			mLoadingTv.setText(str);
		}
	}

	/**
	 * 下面初始化方法对Activity的onCreate()方法来调用
	 */
	private void initView() {
		setContentView(R.layout.common_progress_dialog);
		mImageView = (ImageView) findViewById(R.id.imv_loadding);
	}

	/**
	 * 关闭加载框
	 */
	private void stop() {
		dismiss();
	}

	/**
	 * 用于启动动画的Runnable
	 * 
	 */
	class Starter implements Runnable {
		AnimationDrawable mAnimation;

		public Starter(AnimationDrawable animaition) {
			this.mAnimation = animaition;
		}

		@Override
		public void run() {
			// Starting the animation inside run() defers it until the runnable is executed, for
			// example after being posted to a view, instead of starting it at construction time.
			mAnimation.start();
		}
	}
}
