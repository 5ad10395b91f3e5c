/*
 * Shows a full-screen, title-less hint dialog whose layout text gets two colored ranges, and
 * forwards confirm and cancel taps to listeners the caller sets. Both setters must run before the
 * first show, because onCreate reads them only once.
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

/**
 * 订单已支付弹窗
 */

public class OrderPaidHintDialog extends Dialog {

    private Context context;

    // 弹窗关联的点击事件监听
    private View.OnClickListener confirm;
    private View.OnClickListener cancel;

    public OrderPaidHintDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setConfirm(View.OnClickListener confirm) {
        this.confirm = confirm;
    }

    public void setCancel(View.OnClickListener cancel) {
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window must be configured and requestFeature called before setContentView; the
        // transparent background leaves only the layout visible.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.order_paid_hint_dialog);

        TextView txtHint = (TextView) findViewById(R.id.txt_hint);
        SpannableStringBuilder style = new SpannableStringBuilder(txtHint.getText().toString());
        ForegroundColorSpan textColorSpan1 =  new ForegroundColorSpan(context.getResources().getColor(R.color.common_warn_assist_font_color));
        ForegroundColorSpan textColorSpan2 =  new ForegroundColorSpan(context.getResources().getColor(R.color.common_warn_assist_font_color));
        // Offsets are character indices into the layout's text with exclusive ends: characters 13
        // to 16 and 18 to 23 take the warning color, and character 17 between them keeps the
        // default. The text must be at least 24 characters long, or setSpan throws.
        style.setSpan(textColorSpan1, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(textColorSpan2, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtHint.setText(style);

        findViewById(R.id.txt_confirm).setOnClickListener(confirm);
        findViewById(R.id.txt_cancel).setOnClickListener(cancel);
    }
}
