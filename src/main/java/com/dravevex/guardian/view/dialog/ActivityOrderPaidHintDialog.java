/*
 * Shows an untitled, full-screen confirm/cancel hint on a transparent window, and recolours two
 * fixed character ranges of the layout's hint text with the warning colour. Callers must call
 * setConfirm and setCancel before the dialog is first shown. onCreate reads both fields only once,
 * when it wires the two buttons.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravevex.guardian.R;

public class ActivityOrderPaidHintDialog extends Dialog{

	private View.OnClickListener confirm;
	private View.OnClickListener cancel;
	private Context context;

	public ActivityOrderPaidHintDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void setConfirm(View.OnClickListener confirm) {
		this.confirm = confirm;
	}

	public void setCancel(View.OnClickListener cancel) {
		this.cancel = cancel;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature has to run before setContentView, because the window refuses feature
		// requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.order_paid_hint_dialog);

		TextView txtHint = (TextView) findViewById(R.id.txt_hint);
		SpannableStringBuilder builder = new SpannableStringBuilder(txtHint.getText().toString());
		// Two span objects are needed because a single span instance can occupy only one range in
		// a SpannableStringBuilder; setting the same instance twice would just move it.
		ForegroundColorSpan waringColor = new ForegroundColorSpan(context.getResources().getColor(R.color.common_warn_assist_font_color));
		ForegroundColorSpan waringColor1 = new ForegroundColorSpan(context.getResources().getColor(R.color.common_warn_assist_font_color));
		// The offsets are character indices into the hint string from the layout. The first span
		// colours characters 13 to 16 and the second colours 18 to 23. setSpan throws if the text
		// is shorter than 24 characters, so editing that string resource means rechecking these
		// numbers.
		builder.setSpan(waringColor, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(waringColor1, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtHint.setText(builder);
		
		// A listener that was never set is bound as null, so that button does nothing when tapped.
		findViewById(R.id.txt_confirm).setOnClickListener(confirm);
		findViewById(R.id.txt_cancel).setOnClickListener(cancel);
	}

}
