/*
 * Binds a new mobile number to the signed-in account in three steps. First, getVcode or
 * sendVoiceVCode asks the server to send a code by SMS or by voice call. Next, confirm checks the
 * code with ReqMobileValidate, and only on success does reqChangeMobile change the number. After
 * the change, the local profile and user info get the number and the token returned by the server,
 * the number is stored as the last login mobile, and ReqLogin refreshes the user info before a
 * reload broadcast and finish. Each step's outcome arrives in an OnRestListener callback, where a
 * boolean success field is read and failures show error.message. The SMS path starts a
 * once-a-second countdown on the shared timer; onDestroy sets destroyed and cancels that timer.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.request.ReqLogin;
import com.dravevex.guardian.request.ReqMobileValidate;
import com.dravevex.guardian.request.ReqMobileVerify;
import com.dravevex.guardian.request.ReqMobileVerifyCall;
import com.dravevex.guardian.request.ReqMyChangeMobile;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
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

@EActivity(R.layout.activity_bind_mobile)
public class BindMobileActivity extends BaseFragmentActivity {
    private static final String TAG = AccountInfoActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.edtTxt_profile_bind_mobile_mobile)
    EditText mMobileNumber;
    @ViewById(R.id.edtTxt_profile_bind_mobile_v_code)
    EditText mMobileVcode;
    @ViewById(R.id.btn_mobile_change_v_code)
    Button mVcode;

    /** 当前手机输入的手机号 */
    String mMobile;
    /** 输入的验证手机用的验证码 */
    String mVCode;
    @StringArrayRes
    String[] tab_ids;

    /**
     * Seconds left on the code button's countdown; set from the server's result and decremented
     * once per tick on the UI thread.
     */
    private int timeout;
    /**
     * One Timer for the activity's lifetime: each successful SMS request schedules a new task on
     * it, and onDestroy cancels it, after which it cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Latest countdown task; the tick cancels itself through this field once timeout reaches zero.
     */
    TimerTask task;
    /** Set once the activity is destroyed and the timer has been cancelled. */
    private boolean destroyed;

    /**
     * Shown after a voice-call request succeeds; while it is visible, sendVoiceVCode does nothing,
     * so no second call is requested.
     */
    @ViewById
    LinearLayout ll_mobile_verify_calling;

    @AfterViews
    public void init() {
        initActionBar();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.bind_mobile_ab_title));
    }

    @Override
    protected void onDestroy() {
        // Set before cancelling so that a code response arriving later returns early instead of
        // scheduling on the cancelled timer, which Timer.schedule rejects with
        // IllegalStateException.
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }


    /**
     * 点击确定按钮绑定手机号
     */
    @Click(R.id.btn_profile_bind_mobile_confirm)
    public void confirm(){
        // 获得验证码
        mVCode = "";
        // The code is checked first, so an empty code is reported before an empty or wrong-length
        // number.
        mVCode = mMobileVcode.getText().toString().trim();
        if (ValidateUtils.isEmpty(mVCode)){
            Toast.makeText(BindMobileActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        }else {
            // 获得输入的手机号
            mMobile = "";
            mMobile = mMobileNumber.getText().toString().trim();
            if (ValidateUtils.isEmpty(mMobile)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (mMobile.length()!=11) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }else {
                requestValidate(mMobile, mVCode);
            }
        }

    }

    // 校验输入的验证码
    private void requestValidate(final String mobile, final String vCode){
        // Validation is its own request with purpose bind_mobile; the change request is sent only
        // from its success branch, carrying the same mobile and code.
        ReqMobileValidate reqMobileValidate = new ReqMobileValidate();
        reqMobileValidate.setPurpose("bind_mobile");
        reqMobileValidate.setMobile(mobile);
        reqMobileValidate.setVerifyCode(vCode);
        reqMobileValidate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            // No loading dialog is opened for validation; the one opened when the change request
            // starts is closed at the end of that request's chain.
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMobileValidate response = " + response);

                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        // 验证码输入正确时调用修改手机号接口
                        reqChangeMobile(mobile, vCode);
                    } else {
                        hideLoadingDialog();
                        Toast.makeText(BindMobileActivity.this, resResult.getJSONObject("error")
                                        .getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqMobileValidate.startRequest();
    }

    // 调用修改手机号接口更改用户的手机号码
    private void reqChangeMobile(final String mobile, String mobileVerifyCode) {
        ReqMyChangeMobile reqMyChangeMobile = new ReqMyChangeMobile();
        reqMyChangeMobile.setMobile(mobile);
        reqMyChangeMobile.setMobileVerifyCode(mobileVerifyCode);
        reqMyChangeMobile.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMyChangeMobile response = " + response);
                JSONObject resResult;
                try {
                    resResult = new JSONObject(response);
                    // The OK result is set before the local stores are updated, so it is already
                    // in place when the refresh login runs, whatever that login returns.
                    if (resResult.getBoolean("success")) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);

                        // 更新本地资料中的手机号
                        ProfileInfoBean profileInfoBean = UserInfoUtils.getProfileInfo();
                        profileInfoBean.setMobile(mobile);
                        UserInfoUtils.saveProfileInfo(profileInfoBean);

                        // 更新用户userInfo
                        UserInfoBean userInfoBean = UserInfoUtils.getUserInfo();
                        userInfoBean.getContact().setMobile(mobile);
                        // The change response's result field is the new token and replaces the
                        // stored one before ReqLogin starts.
                        String token = JsonUtils.getStringValue(resResult, "result");
                        userInfoBean.setToken(token);
                        UserInfoUtils.saveUserInfo(userInfoBean);
                        SPUtils.setLastLoginMobile(mobile);

                        // 重新登录以刷新用户信息
                        ReqLogin reqLogin = new ReqLogin();
                        reqLogin.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                            @Override
                            public void onStarted(BaseRequestWithVolley request) {
                            }

                            @Override
                            public void onEndedWithError(VolleyError error) {
                                Log.e(TAG, error.toString());
                                hideLoadingDialog();
                            }

                            @Override
                            public void onCompleted(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    if (result.getBoolean("success")) {
                                        UserInfoUtils.saveUserInfoByJsonString(
                                            result.getJSONObject("result").toString());
                                        hideLoadingDialog();
                                        // Index 3 of tab_ids is the only tab broadcast for reload,
                                        // so that string array needs at least four entries.
                                        sendTabReloadBroadcast(new String[] {tab_ids[3]});
                                        Toast.makeText(BindMobileActivity.this, "绑定成功",
                                                Toast.LENGTH_SHORT).show();
                                        // The activity finishes only when both the change and the
                                        // refresh login succeed; on any failure it stays open with
                                        // the dialog hidden.
                                        finish();
                                    } else {
                                        hideLoadingDialog();
                                        if (JsonUtils.hasErrorMsg(result)) {
                                            Toast.makeText(BindMobileActivity.this,
                                                JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hideLoadingDialog();
                                }
                            }
                        });
                        reqLogin.startRequest();
                    } else {
                        // A failed change shows the server's message and leaves the locally stored
                        // number and token untouched.
                        Toast.makeText(BindMobileActivity.this, resResult
                                        .getJSONObject("error").getString("message"),
                                Toast.LENGTH_SHORT).show();
                        hideLoadingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }

            }
        });
        reqMyChangeMobile.startRequest();
    }


    /**
     * 从后台获取短信验证
     */
    @Click(R.id.btn_mobile_change_v_code)
    public void getVcode(){
        mMobile = "";
        // 获得手机号
        mMobile = mMobileNumber.getText().toString().trim();
        if (ValidateUtils.isEmpty(mMobile)){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }else if (mMobile.length()!=11){
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }else {
            requestVCode(mMobile);
        }

    }

    // 获取绑定手机用的短信验证码
    private void requestVCode(String mobile){
        ReqMobileVerify reqMobileVerify = new ReqMobileVerify();
        reqMobileVerify.setPurpose("bind_mobile");
        reqMobileVerify.setMobile(mobile);
        reqMobileVerify.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog("获取中...");
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqMobileVerify response = " + response);
                // After onDestroy the response only closes the dialog, because the timer is
                // cancelled and the button should not be touched.
                if (destroyed) {
                    hideLoadingDialog();
                    return;
                }
                JSONObject resResult;
                try {
                    resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        // The result field is parsed as the countdown length in seconds.
                        timeout = Integer.parseInt(resResult.getString("result"));
                        mVcode.setEnabled(false);
                        mVcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_button_invalid));
                        final String btnGetVerifyCodeLabel = getString(R.string.find_password_first_step_v_code_get_txt);
                        Log.d(TAG, "时间倒计时" + timeout);
                        // Worked example: with timeout 3 the ticks show 3s, 2s and 1s. The fourth
                        // tick sees 0, restores the label, background and enabled state, and
                        // cancels the task; that tick's decrement leaves timeout at -1.
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                // The tick runs on the Timer thread, so the timeout read and the
                                // view changes are posted to the UI thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (timeout <= 0) {
                                            mVcode.setText(btnGetVerifyCodeLabel);
                                            mVcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
                                            mVcode.setEnabled(true);
                                            task.cancel();
                                        } else {
                                            mVcode.setText(getString(R.string.find_password_first_step_v_code_sent_txt)
                                                    + "(" + timeout + "s)");
                                        }
                                        timeout--;
                                    }
                                });
                            }
                        };
                        // The first tick runs at once, then one runs every 1000 ms.
                        timer.schedule(task, 0, 1000);
                        Toast.makeText(BindMobileActivity.this, "短信验证码已发送，请注意接收", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BindMobileActivity.this, resResult.getJSONObject("error").getString(
                                "message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.d(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqMobileVerify.startRequest();
    }

    /**
     * 语音验证码转入
     */
    @Click(R.id.tvi_mobile_change_voice_v_code)
    public void sendVoiceVCode() {

        // The voice path checks only for empty input, so any non-empty number is sent.
        if(!ll_mobile_verify_calling.isShown()){
            mMobile = mMobileNumber.getText().toString().trim();
            if("".equals(mMobile)){
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            }else{
                ReqMobileVerifyCall reqMobileVerifyCall = new ReqMobileVerifyCall();
                reqMobileVerifyCall.setMobile(mMobile);
                reqMobileVerifyCall.setPurpose("bind_mobile");
                // This request shows no loading dialog, and a network error is only logged.
                reqMobileVerifyCall.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        Log.e(TAG, error.toString());
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject resResult = new JSONObject(response);
                            if(resResult.getBoolean("success")){
                                // On success the keyboard is hidden first, then the calling notice
                                // appears, which also blocks further voice requests.
                                listenerSoftInput();
                                ll_mobile_verify_calling.setVisibility(View.VISIBLE);
                            }else{
                                if(resResult.has("error")){
                                    JSONObject error = resResult.getJSONObject("error");
                                    if(error.has("message")){
                                        Toast.makeText(BindMobileActivity.this, error.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                reqMobileVerifyCall.startRequest();
            }
        }

    }

    // 软键盘弹出时将其收起
    private void listenerSoftInput(){
        View activityRootView = findViewById(R.id.ll_container);

        // Keyboard visibility is inferred from the height gap between the root view and
        // ll_container. For example, a root of 1920 and a container of 1100 give 820, so the
        // keyboard is hidden; equal heights give 0 and nothing happens.
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if(heightDiff >= 50){
            InputMethodManager inputmanger;
            // peekDecorView returns null when the window has no decor view yet; then nothing is
            // hidden.
            View view = getWindow().peekDecorView();
            if(view != null)
            {
                inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
