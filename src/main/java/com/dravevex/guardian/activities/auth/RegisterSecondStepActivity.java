/*
 * Second registration step: it shows the phone number passed in by the launching intent and drives
 * SMS code entry. On start it asks the server how long until a code may be resent, then either
 * resumes that countdown on the resend button or requests a new SMS code at once. The Next button
 * stays enabled only while the trimmed input is non-empty, and sends the code for validation. On
 * success the third step starts for a result, and its RESULT_OK closes this screen with RESULT_OK
 * too. The response handlers and the timer task share `timeout`, `timer` and `task`; `onDestroy`
 * nulls the timer so later countdown starts return early.
 */
package com.dravevex.guardian.activities.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.dravevex.guardian.request.ReqMobileValidate;
import com.dravevex.guardian.request.ReqMobileVerify;
import com.dravevex.guardian.request.ReqMobileVerifyCall;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_second_step)
public class RegisterSecondStepActivity extends BaseFragmentActivity {

    private static final String TAG = RegisterSecondStepActivity.class.getSimpleName();
    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    TextView txt_register_second_step_register_phone;
    @ViewById
    EditText edtTxt_register_second_step_v_code;
    @ViewById(R.id.btn_register_second_step_next)
    Button mBtnNext;
    @ViewById
    Button btn_register_second_step_reacquire_v_code;
    @ViewById(R.id.ll_mobile_verify_calling)
    LinearLayout mLlMobileVerifyCalling;

    /**
     * Request code used when the validate listener starts the third step; onRegsterSuccess only
     * receives results tagged with it.
     */
    private final int REQ_CODE_REGISTER_SUCCESS = 1;

    private String mPhoneNumber = "";
    /**
     * One timer serves every countdown for the life of the screen; each restart schedules a new
     * task on it rather than creating a new timer.
     */
    private Timer timer = new Timer();
    /**
     * The countdown task currently scheduled; it is replaced on every restart.
     */
    TimerTask task;
    /**
     * Seconds left before the resend button unlocks. It is set from a server response and
     * decremented once per tick on the UI thread.
     */
    private int timeout;
    /**
     * These two values come from the launching intent and are forwarded unchanged with the SMS and
     * voice requests; this class never inspects them.
     */
    private String mVerifyCode;
    private String mVerifyCodeHash;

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
        initActionBar();

        // The extras must be read before getMobileCountDown, because that request sends
        // mPhoneNumber.
        mVerifyCode = getIntent().getStringExtra("verifyCode");
        mVerifyCodeHash = getIntent().getStringExtra("verifyCodeHash");
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        txt_register_second_step_register_phone.setText(mPhoneNumber);

        // 设置重新获取按钮为灰色
        btn_register_second_step_reacquire_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));

        // Decides between resuming an existing wait and sending a fresh SMS code; see
        // getMobileCountDown.
        getMobileCountDown();

        // The field starts empty, so Next starts disabled; the watcher below keeps it in step with
        // later edits.
        mBtnNext.setEnabled(false);
        mBtnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
        edtTxt_register_second_step_v_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Because of the trim, input of only spaces keeps Next disabled.
                if (!ValidateUtils.isEmpty(edtTxt_register_second_step_v_code.getText().toString().trim())) {
                    mBtnNext.setEnabled(true);
                    mBtnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
                } else {
                    mBtnNext.setEnabled(false);
                    mBtnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
                }
            }
        });

        // With ADJUST_RESIZE the window shrinks while the keyboard is up, so the content height
        // drops below the root height. listenerSoftInput measures exactly that gap; STATE_VISIBLE
        // opens the keyboard on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


    }

    /**
     * 自定义ActionBar标题栏
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.register_first_step_ab_title));
    }

    /**
     * 点击获取验证码
     */
    @Click(R.id.btn_register_second_step_reacquire_v_code)
    public void acquireVcode() {

        // This is the same request used for the first send when no countdown is running; its
        // listener restarts the countdown on success.
        getMobileVCode();


    }

    private void reacquireVcodeCountDown() {
        if (timer == null) {
            return;
        }

        // The button is locked for the whole countdown; only the final tick re-enables it.
        btn_register_second_step_reacquire_v_code.setEnabled(false);
        btn_register_second_step_reacquire_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
        // The label is read once here so the timer tick can restore it without another resource
        // lookup.
        final String btnGetVerifyCodeLabel = getString(R.string.register_second_step_reacquire_v_code_btn_txt);
        // Cancelling the previous task keeps two tasks from both decrementing the shared timeout
        // and fighting over the button label.
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so each tick is posted to the
                // UI thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Example with timeout 3: the ticks show (3s), (2s), (1s) and decrement to
                        // 0. The fourth tick restores the label, enables the button and cancels,
                        // leaving timeout at -1.
                        if (timeout <= 0) {
                            btn_register_second_step_reacquire_v_code.setText(btnGetVerifyCodeLabel);
                            btn_register_second_step_reacquire_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
                            btn_register_second_step_reacquire_v_code.setEnabled(true);
                            task.cancel();
                        } else {
                            btn_register_second_step_reacquire_v_code.setText(getString(R.string.register_second_step_acquire_v_code_btn_invalid_txt) + "(" + timeout + "s" + ")");
                        }

                        timeout--;
                    }
                });
            }
        };

        // A zero delay shows the first remaining-seconds label immediately; after that the task
        // ticks every 1000 ms.
        timer.schedule(task, 0, 1000);

    }

    /**
     * 点击下一步，校验验证码
     */
    @Click(R.id.btn_register_second_step_next)
    public void register() {
        // The answer arrives in ReqMobileValidateOnRestListener, which moves on to the third step
        // only when the server reports success.
        ReqMobileValidate reqMobileValidate = new ReqMobileValidate();
        reqMobileValidate.setMobile(mPhoneNumber);
        // The trimmed text is sent, matching the trimmed text that decides the button state.
        reqMobileValidate.setVerifyCode(edtTxt_register_second_step_v_code.getText().toString().trim());
        reqMobileValidate.setOnRestListener(new RegisterSecondStepActivity.ReqMobileValidateOnRestListener());
        reqMobileValidate.startRequest();
    }

    /**
     * 注册失败Dialog
     */
    private void showValidateFailedDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(getString(R.string.register_second_step_dialog_title));
        commonDialog.setMessage(getString(R.string.register_second_step_dialog_msg));
        commonDialog.setRightBtnLabel(getString(R.string.register_second_step_dialog_confirm));
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This confirm button uses a plain start with no extras, so no result from this
                // launch reaches onRegsterSuccess.
                RegisterThirdStepActivity_.intent(RegisterSecondStepActivity.this).start();
            }
        });
        commonDialog.show();
    }

    @OnActivityResult(REQ_CODE_REGISTER_SUCCESS)
    public void onRegsterSuccess(int resultCode, Intent data) {
        // Any other result code leaves this screen open, so the user can retry from here.
        if (resultCode == RESULT_OK) {
            // 注册成功关闭Activity
            Intent intent = new Intent();
            // Passing RESULT_OK back lets the screen that started this one close the registration
            // flow as well.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Click(R.id.btn_register_second_step_reacquire_v_code_voice)
    public void sendVoiceVCode() {
        // Once a call request succeeds the calling notice becomes visible, so further taps send
        // nothing.
        if (!mLlMobileVerifyCalling.isShown()) {
            ReqMobileVerifyCall reqMobileVerifyCall = new ReqMobileVerifyCall();
            reqMobileVerifyCall.setMobile(mPhoneNumber);
            reqMobileVerifyCall.setPurpose("sign_up");
            reqMobileVerifyCall.setVerifyCode(mVerifyCode);
            reqMobileVerifyCall.setVerifyCodeHash(mVerifyCodeHash);
            reqMobileVerifyCall.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject resResult = new JSONObject(response);
                        // getBoolean throws JSONException when "success" is missing; the catch
                        // below only prints it.
                        if (resResult.getBoolean("success")) {
                            mLlMobileVerifyCalling.setVisibility(View.VISIBLE);
                            // Hides the keyboard if it is currently open.
                            listenerSoftInput();
                        } else if (resResult.has("error")) {
                            JSONObject error = resResult.getJSONObject("error");
                            if (error.has("message")) {
                                Toast.makeText(RegisterSecondStepActivity.this, error.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));
                }
            });
            reqMobileVerifyCall.startRequest();
        }

    }


    /**
     * 请求获取验证码的接口，判断是否是重新点击获取还是第一次点击获取验证码
     */
    private void getMobileCountDown() {
        // The server answers with the seconds remaining on an earlier sign-up SMS for this number.
        // For example, a result of "42" resumes a 42-second countdown without sending a new code.
        // A missing result or a failed call sends a new code instead.
        ReqMobileCountdown reqMobileCountdown = new ReqMobileCountdown();
        reqMobileCountdown.setMobileNo(mPhoneNumber);
        reqMobileCountdown.setType("sms");
        reqMobileCountdown.setPurpose("sign_up");
        reqMobileCountdown.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The loading dialog is hidden on every exit: success, failure, malformed JSON and
                // network error.
                showLoadingDialog("获取中...");
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        MobileCountDownBean mobileCountDownBean = JsonUtils.convertJsonObjToBean(result, MobileCountDownBean.class);
                        // A null bean or null result means no wait is pending, so a new code is
                        // requested straight away.
                        if (mobileCountDownBean == null || mobileCountDownBean.getResult() == null) {
                            getMobileVCode();
                        } else {
                            timeout = Integer.parseInt(mobileCountDownBean.getResult());
                            reacquireVcodeCountDown();
                        }
                    } else {
                        // A failed lookup still falls back to sending a code, and the error
                        // message is shown in addition when present.
                        getMobileVCode();
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(RegisterSecondStepActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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
     * Handles the send-SMS response. On success "result" holds the seconds before the next resend
     * is allowed, and it restarts the countdown from that value.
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
                    timeout = Integer.parseInt(result.getString("result"));
                    reacquireVcodeCountDown();
                    // These toasts use App.getCon() instead of the activity as their context.
                    Toast.makeText(App.getCon(), getString(R.string.register_second_step_mobile_verify_success_toast), Toast.LENGTH_SHORT).show();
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
     * The phone number, the intent values and purpose "sign_up" all go in one request. The success
     * handler also restarts the countdown, so this method never touches the timer directly.
     */
    private void getMobileVCode() {
        ReqMobileVerify reqMobileVerify = new ReqMobileVerify();
        reqMobileVerify.setMobile(mPhoneNumber);
        reqMobileVerify.setVerifyCode(mVerifyCode);
        reqMobileVerify.setVerifyCodeHash(mVerifyCodeHash);
        reqMobileVerify.setPurpose("sign_up");
        reqMobileVerify.setOnRestListener(new ReacquireMobileVerifyRestListener());
        reqMobileVerify.startRequest();
    }

    /**
     * Handles the validation response: success opens the third step for a result, and failure
     * shows the server's error message when one exists.
     */
    private class ReqMobileValidateOnRestListener implements BaseRequestWithVolley.OnRestListener {

        @Override
        public void onStarted(BaseRequestWithVolley request) {
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject result = new JSONObject(response);
                Log.d(TAG, "response" + response);
                if (result.getBoolean("success")) {
                    // 提交验证码成功，进入下一步输入密码界面
                    RegisterThirdStepActivity_.intent(RegisterSecondStepActivity.this)
                            .extra("verifyCode", edtTxt_register_second_step_v_code.getText().toString().trim())
                            .extra("phoneNumber", mPhoneNumber)
                            .startForResult(REQ_CODE_REGISTER_SUCCESS);
                } else {
                    if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(App.getCon(), JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {

            }
        }

        /**
         * Network errors are ignored here: no dialog or toast is shown and the user stays on this
         * screen.
         */
        @Override
        public void onEndedWithError(VolleyError error) {
        }
    }

    /**
     * Runs once per call and registers no listener. It measures the current gap between the root
     * view and ll_container.
     */
    private void listenerSoftInput() {
        final View activityRootView = findViewById(R.id.ll_container);
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        // A gap of at least 50 pixels is treated as an open keyboard. For example, a root of 1920
        // and a container of 1100 give 820, so the keyboard is hidden.
        if (heightDiff >= 50) {
            // peekDecorView returns null if the window has no decor yet, so the window token is
            // only read when a view exists.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
