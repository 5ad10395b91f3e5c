/*
 * Handles the second step of password recovery: it shows the phone number from step one and sends
 * an SMS or voice code. On start it asks the server how long remains before another SMS code may
 * be sent. If there is no wait it requests a code at once; otherwise it resumes the countdown. The
 * SMS and voice requests both send the captcha code and hash that step one saved in SPUtils,
 * together with the purpose "change_password". Submitting sends the mobile, SMS code and new
 * password. On success it clears the saved recovery data and shows a dialog that opens login and
 * returns RESULT_OK, so step one closes too.
 */
package com.dravevex.guardian.activities.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.MobileCountDownBean;
import com.dravevex.guardian.request.ReqMobileCountdown;
import com.dravevex.guardian.request.ReqMobileVerify;
import com.dravevex.guardian.request.ReqMobileVerifyCall;
import com.dravevex.guardian.request.ReqUserResetPassword;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步
 */
@EActivity(R.layout.activity_resetpwd)
public class FindPwdSecondStepActivity extends BaseFragmentActivity {

    private static final String TAG = FindPwdSecondStepActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById
    TextView txt_reset_password_second_step_mobile_number;

    @ViewById
    Button btn_reset_password_v_code;

    @ViewById
    EditText edtTxt_reset_password_v_code;

    @ViewById
    EditText edtTxt_reset_pwd_input;

    @ViewById
    EditText edtTxt_reset_pwd_input_confirm;

    @ViewById
    Button btn_reset_pwd_confirm;
    /**
     * 剩余时间
     */
    private int timeout = 0;

    /**
     * One Timer serves the whole activity. Each countdown schedules its task on it, and onDestroy
     * cancels it.
     */
    private Timer timer = new Timer();

    /**
     * The countdown task currently ticking. A new countdown cancels this one before replacing it,
     * so only one task decrements timeout.
     */
    TimerTask task;

    /**
     * Filled from the "phoneNumber" extra in init. It is null if step one sent no extra.
     */
    private String mPhoneNumber = "";

    /**
     * Becomes visible once a voice call request succeeds. acquireVoiceVcode also uses it as a
     * guard against repeat requests.
     */
    @ViewById(R.id.ll_mobile_verify_calling)
    LinearLayout mLlMobileVerifyCalling;

    /**
     * Sent with the countdown, SMS and voice requests so the server can tell these codes apart
     * from other flows.
     */
    private String mPurpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        // A code request answered after this must not schedule on the cancelled timer.
        timer = null;
        super.onDestroy();
    }

    @AfterViews
    public void init() {
        mPurpose = "change_password";
        initActionBar();
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        // The code button starts with the invalid look. The countdown's final tick restores the
        // normal selector.
        btn_reset_password_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
        initView();
        // The countdown lookup decides whether a new SMS code is sent at all, so opening this
        // screen does not always trigger one.
        getMobileCountDown();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.find_password_second_step_ab_title));
    }

    private void initView() {
        txt_reset_password_second_step_mobile_number.setText(mPhoneNumber);
    }

    /**
     * 提交修改密码
     */
    @Click(R.id.btn_reset_pwd_confirm)
    public void resetConfirm() {
        String newPassword = edtTxt_reset_pwd_input.getText().toString().trim();
        String confirmNewPassword = edtTxt_reset_pwd_input_confirm.getText().toString().trim();
        String vCode = edtTxt_reset_password_v_code.getText().toString().trim();
        // The checks run in order: empty password, mismatch, then empty code. Values are trimmed
        // first, so "abc" and "abc " count as equal.
        if(ValidateUtils.isEmpty(newPassword)) {
            Toast.makeText(this, getString(R.string.find_password_second_step_input_null_toast_txt), Toast.LENGTH_SHORT).show();
        } else if(!newPassword.equals(confirmNewPassword)) {
            Toast.makeText(this, getString(R.string.find_password_second_step_input_not_same_toast_txt), Toast.LENGTH_SHORT).show();
        } else if(ValidateUtils.isEmpty(vCode)) {
            Toast.makeText(this, getString(R.string.find_password_second_step_v_code_null_toast_txt), Toast.LENGTH_SHORT).show();
        } else {
            ReqUserResetPassword reqUserResetPassword = new ReqUserResetPassword();
            reqUserResetPassword.setMobile(mPhoneNumber);
            reqUserResetPassword.setMobileVerifyCode(vCode);
            reqUserResetPassword.setPassword(newPassword);
            reqUserResetPassword.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject resResult = new JSONObject(response);
                        boolean b = resResult.getBoolean("success");
                        if(b) {
                            // 清空数据
                            SPUtils.clearRetrievePwdMobile();
                            SPUtils.clearRetrievePwdVcode();
                            SPUtils.clearRetrievePwdVcodeHash();
                            showResetPwdSuccessDialog();
                        } else if(resResult.has("error")) {
                            JSONObject error = resResult.getJSONObject("error");
                            if(error.has("message")) {
                                Toast.makeText(FindPwdSecondStepActivity.this, error.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));
                    hideLoadingDialog();
                }
            });
            reqUserResetPassword.startRequest();
        }
    }

    /**
     * 重新获取验证码(文字)
     */
    @Click(R.id.btn_reset_password_v_code)
    public void reacquireVcode() {
        acquireVcode();
    }

    /**
     * 获取语音验证码
     */
    @Click(R.id.ll_mobile_verify_call)
    public void acquireVoiceVcode() {
        // Taps are ignored while the calling layout is shown. This class only ever makes it
        // VISIBLE, so after one successful call request, further taps do nothing.
        if (!mLlMobileVerifyCalling.isShown()) {
            ReqMobileVerifyCall reqMobileVerifyCall = new ReqMobileVerifyCall();
            reqMobileVerifyCall.setMobile(mPhoneNumber);
            reqMobileVerifyCall.setPurpose(mPurpose);
            reqMobileVerifyCall.setVerifyCode(SPUtils.getRetrievePwdVcode());
            reqMobileVerifyCall.setVerifyCodeHash(SPUtils.getRetrievePwdVcodeHash());
            reqMobileVerifyCall.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.getBoolean("success")) {
                            mLlMobileVerifyCalling.setVisibility(View.VISIBLE);
                            // Hides the keyboard after the calling notice appears, so the notice
                            // is not covered.
                            listenerSoftInput();
                            hideLoadingDialog();
                        } else {
                            hideLoadingDialog();
                            // If the error object or its message is missing, getJSONObject or
                            // getString throws JSONException, which the catch below handles by
                            // hiding the dialog.
                            Toast.makeText(App.getCon(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    hideLoadingDialog();
                }
            });
            reqMobileVerifyCall.startRequest();
        }
    }

    /**
     * 获取验证码
     */
    private void acquireVcode() {
        // Shared by the resend button and the countdown lookup's fallback. The server's answer
        // sets timeout and starts the countdown.
        ReqMobileVerify reqMobileVerify = new ReqMobileVerify();
        reqMobileVerify.setMobile(mPhoneNumber);
        reqMobileVerify.setPurpose(mPurpose);
        reqMobileVerify.setVerifyCode(SPUtils.getRetrievePwdVcode());
        reqMobileVerify.setVerifyCodeHash(SPUtils.getRetrievePwdVcodeHash());
        reqMobileVerify.setOnRestListener(new ReacquireMobileVerifyRestListener());
        reqMobileVerify.startRequest();
    }

    private void showResetPwdSuccessDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(getString(R.string.find_password_second_step_dialog_title));
        commonDialog.setMessage(getString(R.string.find_password_second_step_dialog_msg));
        commonDialog.setRightBtnLabel(getString(R.string.find_password_second_step_dialog_confirm));
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到登录页面
                LoginActivity_.intent(FindPwdSecondStepActivity.this).start();
                // 成功后返回结果,关闭第一步
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        commonDialog.show();
    }

    /**
     * 处理验证码刷新
     *
     */
    private void reacquireVcodeCountDown() {
        // The timer is null after onDestroy, so a late response returns here without touching the
        // button or scheduling anything.
        if (timer == null) {
            return;
        }
        // Disabled before the first tick, so the button cannot be tapped between the response and
        // the first label update.
        btn_reset_password_v_code.setEnabled(false);
        btn_reset_password_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
        // Cancelling the old task stops it from also decrementing timeout, which would make the
        // countdown run twice as fast.
        if (task != null) {
            task.cancel();
        }
        final String btnGetVerifyCodeLabel = getString(R.string.register_second_step_reacquire_v_code_btn_txt);
        // Each tick shows the remaining seconds and then decrements. With timeout 3, it shows
        // (3s), (2s) and (1s); the fourth tick finds 0, restores the label, re-enables the button
        // and cancels the task, leaving timeout at -1.
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the button changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(timeout <= 0) {
                            btn_reset_password_v_code.setText(btnGetVerifyCodeLabel);
                            btn_reset_password_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
                            btn_reset_password_v_code.setEnabled(true);
                            task.cancel();
                        } else {
                            btn_reset_password_v_code.setText(getString(R.string.register_second_step_acquire_v_code_btn_invalid_txt) + "(" + timeout + "s)");
                        }
                        timeout--;
                    }
                });
            }
        };
        // With a delay of 0, the first label update happens at once, and later updates follow
        // every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 接受获取验证码类
     */
    private class ReacquireMobileVerifyRestListener implements BaseRequestWithVolley.OnRestListener {
        @Override
        public void onStarted(BaseRequestWithVolley request) {
            showLoadingDialog("获取中...");
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("success")) {
                    // The result string holds the wait in seconds, so "60" starts a 60-second
                    // countdown.
                    timeout = Integer.parseInt(result.getString("result"));
                    reacquireVcodeCountDown();
                    Toast.makeText(App.getCon(), getString(R.string.find_password_second_step_mobile_verify_success_toast), Toast.LENGTH_SHORT).show();
                } else if (JsonUtils.hasErrorMsg(result)) {
                    Toast.makeText(App.getCon(), JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                }
                hideLoadingDialog();
            } catch (JSONException e) {
                hideLoadingDialog();
            }
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            hideLoadingDialog();
        }
    }

    /**
     * 获取验证码剩余时间
     */
    private void getMobileCountDown() {
        // Asks about the SMS channel only. The voice request is not gated by this countdown.
        ReqMobileCountdown reqMobileCountdown = new ReqMobileCountdown();
        reqMobileCountdown.setMobileNo(mPhoneNumber);
        reqMobileCountdown.setType("sms");
        reqMobileCountdown.setPurpose(mPurpose);
        reqMobileCountdown.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog("获取中...");
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        MobileCountDownBean mobileCountDownBean = JsonUtils.convertJsonObjToBean(result, MobileCountDownBean.class);
                        // A null result means no wait is pending, so a fresh code is sent. A value
                        // such as "42" resumes a 42-second countdown without sending a new code.
                        if (mobileCountDownBean != null && mobileCountDownBean.getResult() == null) {
                            acquireVcode();
                        } else if (mobileCountDownBean != null) {
                            timeout = Integer.parseInt(mobileCountDownBean.getResult());
                            reacquireVcodeCountDown();
                        }
                    } else {
                        // If the lookup fails, a code is still requested, and the server's error
                        // message, if any, is shown as well.
                        acquireVcode();
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(FindPwdSecondStepActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqMobileCountdown.startRequest();
    }

    /**
     * 软键盘显示时将其隐藏
     */
    private void listenerSoftInput() {
        // Treats the keyboard as open when the root view is more than 100 px taller than the
        // container. For example, 1920 minus 1200 gives 720, so the keyboard is hidden.
        final View activityRootView = findViewById(R.id.ll_container);
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if (heightDiff > 100) {
            View view = this.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
