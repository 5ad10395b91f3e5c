/*
 * Shows an untitled confirm/cancel dialog on a transparent, full-screen window, with both
 * listeners supplied through setters before the first show. After setting the content it forces
 * the window to a fixed width.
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

public class ConfirmDialog extends Dialog{

	private View.OnClickListener confirm;
	private View.OnClickListener cancel;

	public ConfirmDialog(Context context) {
		super(context);
	}

	public void setConfirm(View.OnClickListener confirm) {
		this.confirm = confirm;
	}

	public void setCancel(View.OnClickListener cancel) {
		this.cancel = cancel;
	}

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.common_confirm_dialog);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The width is in raw pixels, not dp, so the physical size depends on screen density. For
		// example, 650 px is about 325 dp on a 2x screen and about 217 dp on a 3x screen.
		layoutParams.width = 650;
		getWindow().setAttributes(layoutParams);
		
		findViewById(R.id.txt_confirm).setOnClickListener(confirm);
		findViewById(R.id.txt_cancel).setOnClickListener(cancel);
	}

}
