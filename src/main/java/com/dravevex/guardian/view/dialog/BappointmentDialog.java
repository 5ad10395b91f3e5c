/*
 * Shows a bottom-anchored, full-width action sheet with caller-supplied text and forwards taps on
 * its container to a callback. getSelectDialog is the shortcut: it builds the sheet with the
 * shared dialog style, adapts the result callback to the internal click interface and shows it at
 * once. The sheet does not dismiss itself when the container is tapped, so closing it is left to
 * outside touches, back, or the caller.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;

public class BappointmentDialog extends Dialog {

	private Context mContext;
	private ClickBackInterface mClickBackInterface;
	private RelativeLayout relativeLayout;
	private TextView textView;
	/**
	 * The text shown in txt_bang; it is copied into the view only in onCreate, so changing it
	 * later has no effect.
	 */
	private String bangCount;
	

	public BappointmentDialog(Context context, int themeResId, String strBang, ClickBackInterface clickBackInterface) {
		super(context, themeResId);
		this.mContext = context;
		this.mClickBackInterface = clickBackInterface;
		this.bangCount = strBang;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_b_appointment_dialog);
		setCanceledOnTouchOutside(true);

		Window win = getWindow();
		// The window settings come after setContentView. setLayout with a FILL_PARENT width
		// stretches the sheet edge to edge, and WRAP_CONTENT lets the layout decide the height.
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.ActionSheetDialogAnimation);

		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		relativeLayout = (RelativeLayout)findViewById(R.id.rl_click_container);
		textView = (TextView) findViewById(R.id.txt_bang);
		textView.setText(bangCount);
		
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback comes from the constructor and is invoked without a null check, so
				// a dialog built with a null callback throws on tap.
				mClickBackInterface.callBackFunction(v);
			}
		});

	}

	public static void getSelectDialog(Activity mActivity, String strBang, final CallBackInterfaceForResult callBackInterfaceForResult) {
		// The anonymous adapter only relays the tapped view. Both interfaces have the same shape,
		// so the result callback receives exactly the container view that was clicked.
		BappointmentDialog dialog = new BappointmentDialog(mActivity, R.style.dialog_style,  strBang, new ClickBackInterface() {

			@Override
			public void callBackFunction(View view) {
				
				callBackInterfaceForResult.callBackFunction(view);
			}
		});
		dialog.show();
	}
	

	public interface ClickBackInterface {
		public void callBackFunction(View view);
	}

	public interface CallBackInterfaceForResult {
		public void callBackFunction(View view);
	}
}
