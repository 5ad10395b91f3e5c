/*
 * Shows a full-screen, title-less hint dialog with a transparent window background, a mobile
 * number and four tappable areas: cancel, confirm, a one-click login container and a link to
 * another login type. The listeners must be set through the setters before the dialog is first
 * shown, because onCreate binds them once and a later setter call does not reach the views.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ValidateUtils;

public class UnLoginCallMobileHintDialog extends Dialog {
    private String mobileNumber;

    private View.OnClickListener cancleButton;
    private View.OnClickListener confirmButton;
    private View.OnClickListener weixinLoginButton;
    private View.OnClickListener otherLoginTypeButton;

    public UnLoginCallMobileHintDialog(Context context, String mobileNumber) {
        super(context);
        this.mobileNumber = mobileNumber;
    }

    public void setCancleButton(View.OnClickListener cancleButton) {
        this.cancleButton = cancleButton;
    }

    public void setConfirmButton(View.OnClickListener confirmButton) {
        this.confirmButton = confirmButton;
    }

    public void setWeixinLoginButton(View.OnClickListener weixinLoginButton) {
        this.weixinLoginButton = weixinLoginButton;
    }

    public void setOtherLoginTypeButton(View.OnClickListener otherLoginTypeButton) {
        this.otherLoginTypeButton = otherLoginTypeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the window is set up first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Color 0 is fully transparent, so only the layout's own drawing shows around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.common_unlogin_call_mobile_hint_dialog);

        TextView textView = (TextView) findViewById(R.id.txt_mobile_number);

        // A listener still null at this point leaves that view with no click handler.
        findViewById(R.id.btn_left).setOnClickListener(cancleButton);
        findViewById(R.id.btn_right).setOnClickListener(confirmButton);
        findViewById(R.id.ll_one_click_login_container).setOnClickListener(weixinLoginButton);
        findViewById(R.id.txt_other_login_type).setOnClickListener(otherLoginTypeButton);

        // When the check fails, the number view keeps the layout's text.
        if (ValidateUtils.isStrNotEmpty(mobileNumber)) {
            textView.setText(mobileNumber);
        }
    }
}
