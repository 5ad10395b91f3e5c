/*
 * Runs the first step of changing the bound phone number. It shows the current number, checks the
 * server for an SMS countdown already running, sends an SMS or voice code, and checks the typed
 * code before opening the second step. All four requests send the stored profile number with the
 * purpose "unbind_mobile". The countdown response and the SMS-code response both set the shared
 * timeout field and start reacquireVcodeCountDown, which updates the code button once a second on
 * one Timer. When the second step returns RESULT_OK, this screen passes RESULT_OK to its caller
 * and closes.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到的验证码 与之前收到的验证码 对比  然后 跳转到 第二步修改绑定手机号
 */
@EActivity(R.layout.activity_change_mobile_first_step)
public class ChangeMobileFirstStepActivity extends BaseFragmentActivity {

        private static final String TAG = ChangeMobileFirstStepActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout       action_bar_customer;
    @ViewById(R.id.btn_mobile_change_next)
    Button               btn_mobile_change_next;
    @ViewById(R.id.btn_mobile_change_v_code)
    Button               btn_mobile_change_v_code;
    @ViewById(R.id.ll_mobile_verify_calling)
    LinearLayout         ll_mobile_verify_calling;
    @ViewById
    TextView             txt_old_mobile_number;
    @ViewById
    EditText             edtTxt_profile_change_mobile_first_step_v_code;
    /**
     * Holds the trimmed code from the input field at the moment "next" is tapped; it is reset to
     * empty first on each tap.
     */
    private String mVCode;


    private final int   REQ_CODE_BIND_MOBILE_SUCCESS = 1;


    @AfterViews
    public void init() {
        initActionBar();
        txt_old_mobile_number.setText(UserInfoUtils.getProfileInfo().getMobile());
        // Starting with the countdown query means a code that was already sent resumes its timer
        // instead of triggering a second SMS.
        getMobileCountDown();

    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.mobile_change_ab_title));
    }

    @Click(R.id.btn_mobile_change_v_code)
    public void getVCode() {
        requestVCode();
    }

    @Click(R.id.btn_mobile_change_voice_v_code)
    public void sendVoiceVCode() {
        // The calling panel becomes visible only after a voice call request succeeds, and while it
        // stays shown, further taps send nothing.
        if (ll_mobile_verify_calling.isShown()) {//界面的语音验证码框未被关闭时 直接过滤请求
            return;
        }

        ReqMobileVerifyCall request = new ReqMobileVerifyCall();
        request.setMobile(UserInfoUtils.getProfileInfo().getMobile());
        request.setPurpose("unbind_mobile");
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    // On success only the calling panel is revealed; no countdown is started for
                    // voice codes.
                    if (resResult.getBoolean("success")) {
                        ll_mobile_verify_calling.setVisibility(View.VISIBLE);
                    } else {
                        // A toast appears only when both "error" and "message" are present, so any
                        // other failure shape passes silently.
                        if (resResult.has("error")) {
                            JSONObject error = resResult.getJSONObject("error");
                            if (error.has("message")) {
                                Toast.makeText(ChangeMobileFirstStepActivity.this,  error.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // String.valueOf turns a null error message into "null" instead of passing null to
                // the logger.
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        });
        request.startRequest();
    }

    private void requestVCode() {
        ReqMobileVerify reqMobileVerify = new ReqMobileVerify();
        reqMobileVerify.setPurpose("unbind_mobile");
        reqMobileVerify.setMobile(UserInfoUtils.getProfileInfo().getMobile().toString());
        reqMobileVerify.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Every path through onCompleted and onEndedWithError hides this dialog again.
                showLoadingDialog("获取中...");
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMobileVerify response = " + response);
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        // "result" holds the seconds left as a string; "60" shows 60s down to 1s,
                        // then restores the button on the 61st tick.
                        timeout = Integer.parseInt(resResult.getString("result"));
                        reacquireVcodeCountDown();
                        Toast.makeText(ChangeMobileFirstStepActivity.this, "短信验证码已发送，请注意接收", Toast.LENGTH_SHORT).show();
                    } else {
                        // A missing "error" object throws JSONException here, which the catch
                        // below handles by closing the dialog.
                        Toast.makeText(App.getCon(), resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is hidden in the try and again in the catch, so it closes whether
                    // or not parsing succeeds.
                    hideLoadingDialog();
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.d(TAG, String.valueOf(error.getMessage()));
                hideLoadingDialog();
            }

        });
        reqMobileVerify.startRequest();
    }


    @Click(R.id.btn_mobile_change_next)
    public void next() {
        mVCode = "";
        mVCode = edtTxt_profile_change_mobile_first_step_v_code.getText().toString().trim();
        // Empty input only shows a toast; no validation request is sent.
        if (ValidateUtils.isEmpty(mVCode)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
        } else {
            reqVCodeValidate(mVCode);
        }
    }

    private void reqVCodeValidate(final String vCode) {
        ReqMobileValidate reqMobileValidate = new ReqMobileValidate();
        reqMobileValidate.setPurpose("unbind_mobile");
        reqMobileValidate.setMobile(UserInfoUtils.getProfileInfo().getMobile());
        reqMobileValidate.setVerifyCode(vCode);
        reqMobileValidate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMobileValidate response = " + response);
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        // This screen stays open under the second step and closes only when that
                        // step reports RESULT_OK.
                        ChangeMobileSecondActivity_.intent(ChangeMobileFirstStepActivity.this).startForResult(REQ_CODE_BIND_MOBILE_SUCCESS);
                    } else {
                        if (JsonUtils.hasErrorMsg(resResult)) {
                            Toast.makeText(ChangeMobileFirstStepActivity.this,  JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both branches and after the catch, so the dialog always closes once a
                // response arrives.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.d(TAG, String.valueOf(error.getMessage()));
                hideLoadingDialog();
            }
        });
        reqMobileValidate.startRequest();

    }

    private void getMobileCountDown() {
        ReqMobileCountdown reqMobileCountdown = new ReqMobileCountdown();
        reqMobileCountdown.setMobileNo(UserInfoUtils.getProfileInfo().getMobile());
        reqMobileCountdown.setType("sms");
        reqMobileCountdown.setPurpose("unbind_mobile");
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
                        // A missing bean or missing result means no countdown is running, so a
                        // fresh code is sent.
                        if (null == mobileCountDownBean || null == mobileCountDownBean.getResult()) {
                            requestVCode();
                        } else {
                            // Resumes the countdown from the seconds the server says are left,
                            // without sending another SMS.
                            timeout = Integer.parseInt(mobileCountDownBean.getResult());
                            reacquireVcodeCountDown();
                        }
                    } else {
                        // A failed countdown query still requests a new code, then shows the error
                        // if one is given.
                        requestVCode();
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(ChangeMobileFirstStepActivity.this,  JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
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
                // A network error only closes the dialog; no code is requested and the button
                // stays enabled.
                hideLoadingDialog();
            }
        });
        reqMobileCountdown.startRequest();

    }

    @OnActivityResult(REQ_CODE_BIND_MOBILE_SUCCESS)
    public void onChangeMobileSuccess(int resultCode, Intent data) {
        // Any other result code, such as the user backing out of step two, leaves the user on this
        // step.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Holds the most recently created tick task; the tick's own cancel call goes through this
     * field.
     */
    TimerTask                 task;
    /**
     * One Timer serves all countdowns. After the cancel in onDestroy it cannot schedule again,
     * because schedule on a cancelled Timer throws IllegalStateException.
     */
    private Timer             timer            = new Timer();
    /**
     * Seconds left in the countdown. Responses set it, and each UI-thread tick lowers it by one.
     */
    private              int      timeout;
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        // The flag is set before the timer is cancelled, so a response arriving later skips
        // scheduling on the dead timer.
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }
    private void reacquireVcodeCountDown() {
        // The button stays disabled and greyed out for the whole countdown, so no new code can be
        // requested until it ends.
        btn_mobile_change_v_code.setEnabled(false);
        btn_mobile_change_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
        final String btnGetVerifyCodeLabel = getString(R.string.find_password_first_step_v_code_get_txt);
        Log.d(TAG, "时间倒计时" + timeout);
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the button is only touched
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With timeout 3 the ticks show 3s, 2s and 1s, then the fourth tick
                        // restores the label, re-enables the button and cancels the task.
                        if (timeout <= 0) {
                            btn_mobile_change_v_code.setText(btnGetVerifyCodeLabel);
                            btn_mobile_change_v_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
                            btn_mobile_change_v_code.setEnabled(true);
                            // Only the task is cancelled, not the Timer, so a later countdown can
                            // still be scheduled on the same timer.
                            task.cancel();
                        } else {
                            btn_mobile_change_v_code.setText(getString(R.string.find_password_first_step_v_code_sent_txt) + "(" + timeout + "s)");
                        }
                        // The decrement comes after the display, so the first tick shows the full
                        // value; after the final tick timeout ends at -1.
                        timeout--;
                    }
                });
            }
        };
        if (!destroyed) {
            // The first tick runs at once and then every 1000 ms, so the button shows the seconds
            // immediately.
            timer.schedule(task, 0, 1000);
        }

    }
}
