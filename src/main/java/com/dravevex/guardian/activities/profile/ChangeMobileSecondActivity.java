/*
 * Second step of changing the bound mobile number: the user enters a new 11-character number,
 * requests an SMS code or a voice call, and then confirms. A successful code request reads a
 * countdown in seconds from the server's "result" field. That countdown runs on the shared timer
 * and keeps the code button disabled until it reaches zero. Confirming first sends a validate
 * request, and only when that succeeds does it chain to the change request. The change request
 * updates the cached profile, stores the last login mobile, asks a tab to reload and finishes with
 * RESULT_OK. onDestroy cancels the shared timer and sets destroyed, so no countdown is scheduled
 * after that.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Context;
import android.content.Intent;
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
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.request.ReqMobileValidate;
import com.dravevex.guardian.request.ReqMobileVerify;
import com.dravevex.guardian.request.ReqMobileVerifyCall;
import com.dravevex.guardian.request.ReqMyChangeMobile;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_change_mobile_second)
public class ChangeMobileSecondActivity extends BaseFragmentActivity {

    private static final String TAG = ChangeMobileSecondActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById
    EditText edtTxt_profile_change_mobile_second_step_mobile;
    @ViewById
    EditText edtTxt_profile_change_mobile_second_step_v_code;
    @ViewById(R.id.btn_mobile_change_v_code)
    Button btn_mobile_change_v_code;
    @ViewById
    LinearLayout ll_mobile_verify_calling;
    /**
     * reqChangeMobile reads index 3 of this array, so the resource must have at least four
     * entries.
     */
    @StringArrayRes
    String[] tab_ids;
    @ViewById(R.id.txt_bind_mobile_hint)
    TextView mTxtBindMobileHint;

    /**
     * Seconds left in the resend countdown, decremented once per tick on the UI thread; the tick
     * that re-enables the button leaves it at -1.
     */
    private int timeout;
    /**
     * Every countdown task runs on this timer, and onDestroy cancels it. After cancellation,
     * Timer.schedule throws IllegalStateException, which is why scheduling is guarded by
     * destroyed.
     */
    private Timer timer = new Timer();
    /**
     * Current countdown task; the tick cancels itself through this field once timeout reaches
     * zero.
     */
    TimerTask task;
    /**
     * Set only in onDestroy and read before scheduling a countdown, so a code reply that arrives
     * after the screen closes starts nothing.
     */
    private boolean destroyed;
    String mMobile; // 手机号
    String mVCode; // 验证码

    /**
     * Runs after view injection: it sets up the action bar, pops the keyboard onto the mobile
     * field after a delay, and decides whether the bind hint is shown.
     */
    @AfterViews
    public void init() {
        initActionBar();

        // 键盘弹起
        final Timer timer = new Timer();
        // This one-shot timer is a local, not the shared field, so onDestroy does not cancel it.
        // After 500 ms it cancels itself to end its thread and posts to the UI thread, because
        // views and the input method must be touched there.
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();

                ChangeMobileSecondActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Making the field focusable first lets requestFocus succeed even if the
                        // layout left it unfocusable, so the keyboard has a target.
                        edtTxt_profile_change_mobile_second_step_mobile.setFocusable(true);
                        edtTxt_profile_change_mobile_second_step_mobile.setFocusableInTouchMode(true);
                        edtTxt_profile_change_mobile_second_step_mobile.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(edtTxt_profile_change_mobile_second_step_mobile, 0);
                    }

                });

            }

        }, 500);

        // 显示或隐藏绑定手机提示信息
        if (ValidateUtils.isStrNotEmpty(SPUtils.getOriginLoginType())) {
            // The bind hint is visible only when a non-empty origin login type is stored;
            // otherwise it takes no space.
            mTxtBindMobileHint.setVisibility(View.VISIBLE);
        } else {
            mTxtBindMobileHint.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.mobile_change_ab_title));
    }

    @Override
    protected void onDestroy() {
        // destroyed is set before the timer is cancelled, so a code reply handled afterwards skips
        // scheduling instead of hitting the cancelled timer.
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The number is trimmed and counted in characters: " 13800138000 " passes after trimming,
     * while a 10-character entry gets the second toast and sends nothing.
     */
    @Click(R.id.btn_mobile_change_v_code)
    public void getVCode() {
        // 非空验证
        mMobile = "";
        mMobile = edtTxt_profile_change_mobile_second_step_mobile.getText().toString().trim();
        if (ValidateUtils.isEmpty(mMobile)) {
            Toast.makeText(ChangeMobileSecondActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (mMobile.length() != 11) {
            Toast.makeText(ChangeMobileSecondActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            // 请求手机验证码
            requestVCode(mMobile);
        }
    }

    /**
     * 获取手机验证码
     */
    private void requestVCode(String mobile) {
        // Asks the server to send an SMS code for the "bind_mobile" purpose and, on success,
        // starts the resend countdown; failures show the server's error message.
        ReqMobileVerify reqMobileVerify = new ReqMobileVerify();
        reqMobileVerify.setPurpose("bind_mobile");
        reqMobileVerify.setMobile(mobile);
        reqMobileVerify.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

                ChangeMobileSecondActivity.this.showLoadingDialog("获取中...");
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMobileVerify response = " + response);
                try {
                    JSONObject resResult = new JSONObject(response);
                    boolean success = resResult.getBoolean("success");
                    // On success, the reply's "result" string holds the countdown length in
                    // seconds, parsed into timeout.
                    if (success) {
                        // 获取验证码成功
                        // 结果
                        timeout = Integer.parseInt(resResult.getString("result"));
                        // The button stays disabled while the countdown runs, so a second code
                        // cannot be requested; only the tick that reaches zero re-enables it.
                        btn_mobile_change_v_code.setEnabled(false);
                        btn_mobile_change_v_code.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.shape_button_invalid));

                        final String btnGetVerifyCodeLabel = getString(R.string
                                .find_password_first_step_v_code_get_txt);
                        Log.d(TAG, "时间倒计时" + timeout);

                        // Each tick shows the remaining seconds and then decrements. With "result"
                        // of "60", the first 60 ticks show (60s) down to (1s), and the 61st tick,
                        // about 60 s after the start, restores the label and background,
                        // re-enables the button and cancels the task.
                        task = new TimerTask() {
                            public void run() {
                                // Timer ticks run on the timer's thread, so every button update is
                                // posted to the UI thread.
                                ChangeMobileSecondActivity.this.runOnUiThread(new Runnable() {

                                    public void run() {
                                        if (timeout <= 0) {
                                            btn_mobile_change_v_code.setText(btnGetVerifyCodeLabel);
                                            btn_mobile_change_v_code.setBackgroundDrawable(getResources()
                                                    .getDrawable(R.drawable.btn_selector));
                                            btn_mobile_change_v_code.setEnabled(true);
                                            task.cancel();
                                        } else {
                                            btn_mobile_change_v_code.setText(getString(R.string
                                                    .find_password_first_step_v_code_sent_txt) + "(" + timeout +
                                                    "s)");
                                        }
                                        timeout--;
                                    }
                                });
                            }
                        };
                        // The first tick runs at once (delay 0) and then repeats every 1000 ms on
                        // the shared timer.
                        if (!destroyed) {
                            timer.schedule(task, 0, 1000);
                        }
                        Toast.makeText(ChangeMobileSecondActivity.this, "短信验证码已发送，请注意接收", Toast
                                .LENGTH_SHORT).show();
                    } else {
                        // 获取验证码失败
                        Toast.makeText(ChangeMobileSecondActivity.this,
                                resResult.getJSONObject("error").getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either branch and after a JSON parse failure, which is only
                // logged, so the loading dialog always closes.
                ChangeMobileSecondActivity.this.hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // String.valueOf keeps a null Volley message from breaking the log; the user sees
                // no toast, only the dialog closing.
                Log.d(TAG, String.valueOf(error.getMessage()));
                ChangeMobileSecondActivity.this.hideLoadingDialog();
            }
        });
        reqMobileVerify.startRequest();
    }

    /**
     * The code is checked before the number, so with both fields empty only the code toast
     * appears. The number rules are the same as in getVCode.
     */
    @Click(R.id.frag_profile_change_mobile_second_step_confirm)
    public void changeMobileConfirm() {
        // 检查验证码是否为空
        mVCode = "";
        mVCode = edtTxt_profile_change_mobile_second_step_v_code.getText().toString().trim();
        if (ValidateUtils.isEmpty(mVCode)) {
            Toast.makeText(ChangeMobileSecondActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            // 检测手机号是否为空
            mMobile = "";
            mMobile = edtTxt_profile_change_mobile_second_step_mobile.getText().toString().trim();
            if (ValidateUtils.isEmpty(mMobile)) {
                Toast.makeText(ChangeMobileSecondActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (mMobile.length() != 11) {
                Toast.makeText(ChangeMobileSecondActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            } else {

                // 手机验证码校验
                requestValidate(mMobile, mVCode);

            }
        }
    }

    /**
     * 请求手机验证码校验
     */
    private void requestValidate(final String mobile, final String vCode) {
        // Checks the code with the server before the change is made. Only a success reply leads on
        // to reqChangeMobile; a failure shows the server's error message and stops.
        ReqMobileValidate reqMobileValidate = new ReqMobileValidate();
        reqMobileValidate.setPurpose("bind_mobile");
        reqMobileValidate.setMobile(mobile);
        reqMobileValidate.setVerifyCode(vCode);
        reqMobileValidate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                ChangeMobileSecondActivity.this.showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMobileValidate response = " + response);
                try {
                    JSONObject resResult = new JSONObject(response);
                    boolean success = resResult.getBoolean("success");
                    if (success) {

                        // Chains the actual change with the same number and code that were just
                        // validated.
                        reqChangeMobile(mobile, vCode);
                    } else {
                        // 验证码校验失败
                        Toast.makeText(ChangeMobileSecondActivity.this,
                                resResult.getJSONObject("error").getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChangeMobileSecondActivity.this.hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                ChangeMobileSecondActivity.this.hideLoadingDialog();
            }
        });
        reqMobileValidate.startRequest();
    }

    /**
     * 同用户换绑手机
     */
    private void reqChangeMobile(final String mobile, String mobileVerifyCode) {
        // Performs the change. On success it records the result, updates the cached profile, asks
        // a tab to reload, stores the number as the last login mobile and closes the screen.
        ReqMyChangeMobile reqMyChangeMobile = new ReqMyChangeMobile();
        reqMyChangeMobile.setMobile(mobile);
        reqMyChangeMobile.setMobileVerifyCode(mobileVerifyCode);
        reqMyChangeMobile.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                ChangeMobileSecondActivity.this.showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMyChangeMobile response = " + response);
                try {
                    JSONObject resResult = new JSONObject(response);
                    boolean success = resResult.getBoolean("success");
                    if (success) {
                        // 换绑成功 结果页销毁
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // 刷新userinfo
                        ProfileInfoBean profileInfoBean = UserInfoUtils.getProfileInfo();
                        // Re-saving the cached profile with the new number means later local
                        // profile reads return it.
                        profileInfoBean.setMobile(mobile);
                        UserInfoUtils.saveProfileInfo(profileInfoBean);
                        // Asks the tab named by the fourth entry of tab_ids to reload.
                        sendTabReloadBroadcast(tab_ids[3]);
                        SPUtils.setLastLoginMobile(mobile);
                        finish();
                        Toast.makeText(ChangeMobileSecondActivity.this, "换绑成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 换绑失败
                        Toast.makeText(ChangeMobileSecondActivity.this,
                                resResult.getJSONObject("error").getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                ChangeMobileSecondActivity.this.hideLoadingDialog();
            }
        });
        reqMyChangeMobile.startRequest();
    }

    /**
     * 语音服务
     */
    @Click(R.id.btn_mobile_change_v_code_vioce)
    public void sendVoiceVCode() {
        // Ignored while the calling indicator is visible. A successful call request shows it and
        // nothing in this class hides it again, so only one voice call can be requested per
        // screen.
        if (!ll_mobile_verify_calling.isShown()) {
            mMobile = edtTxt_profile_change_mobile_second_step_mobile.getText().toString().trim();

            // Only emptiness is checked here, not the 11-character rule used for SMS codes.
            if ("".equals(mMobile)) {
                Toast.makeText(ChangeMobileSecondActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                ReqMobileVerifyCall reqMobileVerifyCall = new ReqMobileVerifyCall();
                reqMobileVerifyCall.setMobile(mMobile);
                reqMobileVerifyCall.setPurpose("bind_mobile");
                reqMobileVerifyCall.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                    // No loading dialog is shown for the voice-call request.
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject resResult = new JSONObject(response);
                            boolean success = resResult.getBoolean("success");
                            // On success the keyboard is hidden if it is open, and the calling
                            // indicator is shown.
                            if (success) {
                                // 隐藏软键盘
                                listenerSoftInput();

                                ll_mobile_verify_calling.setVisibility(View.VISIBLE);
                            } else {
                                // The failure toast needs both an error object and a message, so a
                                // failure reply without them shows nothing.
                                if (resResult.has("error")) {
                                    JSONObject error = resResult.getJSONObject("error");
                                    if (error.has("message")) {
                                        Toast.makeText(ChangeMobileSecondActivity.this, error.getString("message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        // Network failures are only logged; the user gets no feedback.
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }
                });
                reqMobileVerifyCall.startRequest();
            }
        }
    }

    /**
     * 键盘弹出时将其隐藏
     */
    private void listenerSoftInput() {
        // Estimates the keyboard height as the root view's height minus ll_container's height. For
        // example, a root of 1920 px and a container of 1200 px give 720, so the keyboard is
        // hidden; a difference of 30 leaves it alone.
        final View activityRootView = findViewById(R.id.ll_container);
        final int softKeyboardHeight = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        // 高度差不小于50时视为键盘已弹出
        if (softKeyboardHeight >= 50) {
            // peekDecorView returns null when the window has no decor view yet, and in that case
            // nothing is hidden.
            View view = this.getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
