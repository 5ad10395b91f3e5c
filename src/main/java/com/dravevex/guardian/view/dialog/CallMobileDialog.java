/*
 * Shows an untitled, full-screen dialog on a transparent background with a left and a right button
 * whose click handlers come from the caller. Both setters must run before the first show, because
 * onCreate binds the stored listeners only once. A listener left unset means that button does
 * nothing when tapped.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravevex.guardian.R;

public class CallMobileDialog extends Dialog{

	private View.OnClickListener leftBtnListener;
	private View.OnClickListener rightBtnListener;

	public CallMobileDialog(Context context) {
		super(context);
	}

	public void setLeftBtnListener(View.OnClickListener listener) {
		leftBtnListener = listener;
	}
	
	public void setRightBtnListener(View.OnClickListener listener) {
		rightBtnListener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.common_call_mobile_dialog);

		findViewById(R.id.ll_left_button).setOnClickListener(leftBtnListener);
		findViewById(R.id.ll_right_button).setOnClickListener(rightBtnListener);
	}

}
