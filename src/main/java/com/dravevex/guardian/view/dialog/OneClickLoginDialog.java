/*
 * Shows a full-screen, title-less dialog with a top caption, a middle login area and a bottom text
 * link, each text and click handler supplied through setters. Every setter must be called before
 * the dialog is first shown, because onCreate reads the fields once and later calls change nothing
 * on screen. An empty top text hides the whole title container, while an empty middle or bottom
 * text keeps the layout's own wording.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ValidateUtils;

public class OneClickLoginDialog extends Dialog {

    // 弹窗关联的点击事件监听
    private View.OnClickListener middleButtonListener;
    /**
     * Either listener may be left null, in which case its view gets a null click listener.
     */
    private View.OnClickListener bottomTxtListener;

    private String strDialogTop;
    private String strDialogMiddle;
    private String strDialogBottom;

    public OneClickLoginDialog(Context context) {
        super(context);
    }

    public void setMiddleButtonListener(View.OnClickListener middleButtonListener) {
        this.middleButtonListener = middleButtonListener;
    }

    public void setBottomTxtListener(View.OnClickListener bottomTxtListener) {
        this.bottomTxtListener = bottomTxtListener;
    }

    public void setStrDialogTop(String strDialogTop) {
        this.strDialogTop = strDialogTop;
    }

    public void setStrDialogMiddle(String strDialogMiddle) {
        this.strDialogMiddle = strDialogMiddle;
    }

    public void setStrDialogBottom(String strDialogBottom) {
        this.strDialogBottom = strDialogBottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView, or the window throws; the transparent
        // ColorDrawable lets the layout's own background show instead of the default dialog frame.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.common_one_click_login_dialog);
        TextView txtDialogTop = (TextView) findViewById(R.id.txt_dialog_top);
        TextView txtDialogMiddle = (TextView) findViewById(R.id.txt_dialog_middle);
        TextView txtDialogBottom = (TextView) findViewById(R.id.txt_other_login);
        if (ValidateUtils.isStrNotEmpty(strDialogTop)) {
            // 顶部弹窗描述
            txtDialogTop.setText(strDialogTop);
        } else {
            RelativeLayout rlTitleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
            rlTitleContainer.setVisibility(View.GONE);
        }
        if (ValidateUtils.isStrNotEmpty(strDialogMiddle)) {
            // 弹窗中部描述
            txtDialogMiddle.setText(strDialogMiddle);
        }
        if (ValidateUtils.isStrNotEmpty(strDialogBottom)) {
            // 弹窗底部描述
            txtDialogBottom.setText(strDialogBottom);
        }

        // The middle listener is attached to the whole login container rather than to the middle
        // text alone, so a tap anywhere in it triggers the listener.
        findViewById(R.id.ll_one_click_login_container).setOnClickListener(middleButtonListener);
        findViewById(R.id.txt_other_login).setOnClickListener(bottomTxtListener);
    }
}
