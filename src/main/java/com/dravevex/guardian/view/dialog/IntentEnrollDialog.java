/*
 * Shows a bottom-anchored form for a name and a mobile number, prefilled from the values passed
 * in, and calls the caller's callback only after both fields pass validation. The static
 * getIntentEnrollDialog builds and shows a new dialog and keeps it in a static field, which
 * hideDialog later dismisses. A valid submit does not dismiss the dialog, so the caller must call
 * hideDialog itself. The callback receives only the clicked button view.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ValidateUtils;

/**
 * 申请入驻，填写资料
 *
 */
public class IntentEnrollDialog extends Dialog {
    private static final String TAG = IntentEnrollDialog.class.getSimpleName();
    /**
     * Holds the most recently shown dialog; each getIntentEnrollDialog call replaces it, and
     * hideDialog dismisses only that one.
     */
    private static IntentEnrollDialog intentEnrollDialog;
    private Context context;
    private EditText parentName;// 姓名
    private EditText mobileNumber;// 手机号
    private Button enrollButton;// 申请入驻
    private String name;
    private String mobile;
    private ClickBackInterface mClickBackInterface;

    /**
     * Only stores its arguments; layout and prefill happen in onCreate, so the name and mobile
     * given here are what the fields start with.
     */
    public IntentEnrollDialog(Context context, int theme, String name, String mobile, ClickBackInterface xListener) {
        super(context, theme);
        this.context = context;
        this.mClickBackInterface = xListener;
        this.name = name;
        this.mobile = mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_intent_enroll_dialog);
        this.setCanceledOnTouchOutside(true);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(true);

        // 申请入驻
        enrollButton = (Button) findViewById(R.id.btn_enroll);

        // 姓名
        parentName = (EditText) findViewById(R.id.edit_parent_name);
        // 手机号
        mobileNumber = (EditText) findViewById(R.id.edit_call_mobile);

        // A null or empty name leaves the field with whatever the layout gives it; the same holds
        // for the mobile number below.
        if (ValidateUtils.isStrNotEmpty(name)) {
            // 填充姓名
            parentName.setText(name);
        }
        if (ValidateUtils.isStrNotEmpty(mobile)) {
            // 填充手机号
            mobileNumber.setText(mobile);
        }

        enrollButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each showing a short toast:
                // an empty name, then a mobile that is blank after trimming, then one that
                // ValidateUtils.isPhoneNumber rejects. For example, a blank name with a bad number
                // reports only the name.
                if (!ValidateUtils.isStrNotEmpty(parentName.getText().toString())) {
                    Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
                } else if (mobileNumber.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, context.getString(R.string.login_input_username_toast), Toast.LENGTH_SHORT).show();
                } else if (!ValidateUtils.isPhoneNumber(mobileNumber.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.login_input_right_phone_number_toast), Toast.LENGTH_SHORT).show();
                } else {
                    mClickBackInterface.callBackFunction(v);
                }
            }
        });
    }

    /* 获取弹出框对象 */
    public static void getIntentEnrollDialog(Activity mActivity, String name, String mobile, final CallBackInterfaceForResult callBackInterfaceForResult) {
        intentEnrollDialog = new IntentEnrollDialog(mActivity, R.style.dialog_style, name, mobile, new ClickBackInterface() {
            @Override
            public void callBackFunction(View v) {
                callBackInterfaceForResult.callBackFunction(v);
            }
        });
        intentEnrollDialog.show();
    }

    /**
     * Must follow getIntentEnrollDialog, since the static field is null until then.
     */
    public static void hideDialog() {
        intentEnrollDialog.dismiss();
    }

    public interface ClickBackInterface {
        void callBackFunction(View v);
    }

    public interface CallBackInterfaceForResult {
        void callBackFunction(View v);
    }
}
