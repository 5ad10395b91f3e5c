/*
 * Shows a configurable alert with an optional title, a message and one or two buttons, all set
 * through setters before showing and applied once in onCreate. The left label picks the layout:
 * null selects the one-button layout and anything else the two-button layout. Messages are
 * rendered as HTML unless the mode is UPDATE_DIALOG, in which case they are shown as plain text.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dravevex.guardian.R;

public class CommonDialog extends Dialog {

	private String title;
	private String message;

	private String leftBtnLabel;
	private String rightBtnLabel;
	
	private MessageMode msgMode;

	private View.OnClickListener leftBtnListener;
	private View.OnClickListener rightBtnListener;

	/**
	 * A value of 0 keeps the layout's own message gravity. Any non-zero Gravity constant overrides
	 * it.
	 */
	private int gravity;

	public CommonDialog(Context context) {
		super(context);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLeftBtnLabel(String leftBtnLabel) {
		this.leftBtnLabel = leftBtnLabel;
	}

	public void setRightBtnLabel(String rightBtnLabel) {
		this.rightBtnLabel = rightBtnLabel;
	}

	public void setLeftBtnListener(View.OnClickListener listener) {
		leftBtnListener = listener;
	}
	
	public void setRightBtnListener(View.OnClickListener listener) {
		rightBtnListener = listener;
	}
	
	public enum MessageMode {
		UPDATE_DIALOG;
	}
	
	public void setMessageMode(MessageMode mode) {
		this.msgMode = mode;
	}

	public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout choice must come before any findViewById. Both layouts must provide
		// txt_title, txt_message, both button ids and, for an empty title, line_dialog, because
		// the code below dereferences them without null checks.
		if (leftBtnLabel == null) {
			setContentView(R.layout.common_dialog_one_btn);
		} else {
			setContentView(R.layout.common_dialog_two_btn);
		}
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		
		TextView tvMessage = (TextView) findViewById(R.id.txt_message);
		
		// An empty or null title hides the title and its divider and centres the message. A
		// non-zero gravity set by the caller still wins, because it is applied afterwards.
		if (TextUtils.isEmpty(title)) {
			View view = findViewById(R.id.line_dialog);
			tvTitle.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			tvMessage.setGravity(Gravity.CENTER);
		}
		
		
		
		Button btnLeft = (Button) findViewById(R.id.btn_left);
		Button btnRight = (Button) findViewById(R.id.btn_right);

		tvTitle.setText(title);
		if (gravity != 0) {
			tvMessage.setGravity(gravity);
		}
		if (msgMode == MessageMode.UPDATE_DIALOG) {
			tvMessage.setText(message);
		} else {
			tvMessage.setText(Html.fromHtml(message));
		}

		// Each button is hidden only when its label is null. An empty string still shows a button
		// with no text.
		if (leftBtnLabel == null) {
			btnLeft.setVisibility(View.GONE);
		} else {
			btnLeft.setText(leftBtnLabel);
		}

		if (rightBtnLabel == null) {
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setText(rightBtnLabel);
		}

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Listeners are bound even on hidden buttons, and a null listener leaves the button
		// without an action.
		findViewById(R.id.btn_left).setOnClickListener(leftBtnListener);
		findViewById(R.id.btn_right).setOnClickListener(rightBtnListener);
	}

}
