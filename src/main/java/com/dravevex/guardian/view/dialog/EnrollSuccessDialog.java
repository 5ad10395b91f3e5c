/*
 * Shows an untitled, full-screen dialog on a transparent background with a single confirm button
 * whose listener comes from setConfirm. Set the listener before the first show, because onCreate
 * attaches the stored value once. A later setConfirm call does not affect a dialog that has
 * already been created.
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

public class EnrollSuccessDialog extends Dialog{

	private View.OnClickListener confirm;

	public EnrollSuccessDialog(Context context) {
		super(context);
	}

	public void setConfirm(View.OnClickListener confirm) {
		this.confirm = confirm;
	}

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.common_dialog_enroll_success);
		
		findViewById(R.id.txt_confirm).setOnClickListener(confirm);
	}

}
