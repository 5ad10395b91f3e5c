/*
 * Handles the first step of password recovery, where the user enters a phone number and answers an
 * image captcha. On start it fills in the last login mobile, fetches a captcha image and its hash,
 * and shows the keyboard. Tapping next checks the input locally, then asks the server whether the
 * number is registered, then validates the typed code against the stored hash. Only after both
 * succeed does it save the code and hash through SPUtils and open the second step for a result.
 * When that step returns RESULT_OK, this activity also returns RESULT_OK and finishes.
 */
package com.dravevex.guardian.activities.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqCaptchaRefresh;
import com.dravevex.guardian.request.ReqCaptchaValidate;
import com.dravevex.guardian.request.ReqIsRegistered;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步
 */
@EActivity(R.layout.activity_retrievepwd)
public class FindPwdFirstStepActivity extends BaseFragmentActivity {

    private static final String TAG = FindPwdFirstStepActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById
    EditText edtTxt_retrieve_password_phone_number;

    @ViewById
    EditText edtTxt_retrieve_pwd_v_code_input;

    @ViewById
    ImageView imgView_retrieve_pwd_v_code;

    @ViewById
    Button btn_retrieve_password_next;

    /**
     * Hash from the most recent captcha refresh. Each refresh replaces it, and execCaptchaValidate
     * sends it with the typed code, so validation always pairs the code with the latest image
     * shown.
     */
    private String mVerifyCodeHash;

    /**
     * Captured when next is tapped and read later by the async callbacks, so edits made while
     * requests are in flight do not change what is sent.
     */
    private String mMobile;

    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void init() {
        initActionBar();
        edtTxt_retrieve_password_phone_number.setText(SPUtils.getLastLoginMobile());
        // Fetches the captcha right away so the image is there before the user reaches the code
        // field.
        getVCode();
        CommonUtils.showKeyboard(this);
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.find_password_first_step_ab_title));
    }

    @Click(R.id.btn_retrieve_password_next)
    public void next() {
        CommonUtils.hideKeyboard(this);
        mMobile = edtTxt_retrieve_password_phone_number.getText().toString().trim();
        mVerifyCode = edtTxt_retrieve_pwd_v_code_input.getText().toString().trim();
        // The checks run in order (empty mobile, empty code, phone format), and only the first
        // failure is shown. For example, an empty mobile with an empty code shows only the
        // empty-phone message.
        if(ValidateUtils.isEmpty(mMobile)) {
            Toast.makeText(this, R.string.find_password_first_step_msg_phone_empty, Toast.LENGTH_SHORT).show();
        } else if(ValidateUtils.isEmpty(mVerifyCode) ) {
            Toast.makeText(this, R.string.find_password_first_step_msg_captcha_empty, Toast.LENGTH_SHORT).show();
        } else if(!ValidateUtils.isPhoneNumber(mMobile)) {
            Toast.makeText(this, R.string.find_password_first_step_msg_phone_error, Toast.LENGTH_SHORT).show();
        } else {
            // The registration check comes first, and the captcha is validated only from its
            // success callback, so the two requests never run in parallel.
            ReqIsRegistered reqIsRegistered = new ReqIsRegistered();
            reqIsRegistered.setMobile(mMobile);
            reqIsRegistered.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject resResult = new JSONObject(response);
                        boolean b = resResult.getBoolean("success");
                        // Captcha validation runs only after the registration check succeeds. A
                        // failure without an error message shows nothing, and a network error is
                        // logged and shown in a toast.
                        if(b) {
                            execCaptchaValidate();
                        } else if(resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                            Toast.makeText(FindPwdFirstStepActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));
                    Toast.makeText(FindPwdFirstStepActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                }
            });
            reqIsRegistered.startRequest();
        }
    }

    /**
     * 验证
     */
    private void execCaptchaValidate() {
        // Uses the mobile and code captured in next() and the hash left by the latest refresh. If
        // no refresh has completed yet, the hash is still null here.
        ReqCaptchaValidate reqCaptchaValidate = new ReqCaptchaValidate();
        reqCaptchaValidate.setCode(mVerifyCode);
        reqCaptchaValidate.setHash(mVerifyCodeHash);
        reqCaptchaValidate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    boolean success = resResult.getBoolean("success");
                    if(success) {
                        // 此处将验证码,hash存到SP
                        SPUtils.setRetrievePwdVcode(mVerifyCode);
                        SPUtils.setRetrievePwdVcodeHash(mVerifyCodeHash);
                        // 成功,跳转到下一步
                        FindPwdSecondStepActivity_.intent(FindPwdFirstStepActivity.this).extra("phoneNumber", mMobile).startForResult(REQ_CODE_RESET_PWD_SUCCESS);
                    }else if(resResult.has("error")) {
                        JSONObject error = resResult.getJSONObject("error");
                        if(error.has("message")) {
                            Toast.makeText(FindPwdFirstStepActivity.this, error.getString("message"), Toast.LENGTH_SHORT).show();
                            // The captcha is refreshed only when the error carries a message. A
                            // failure without one leaves the old image and hash in place.
                            getVCode(); // 失败重新获取验证码
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network failure here is only logged. Unlike the registration check, it shows
                // no toast.
                Log.e(TAG, "网络通信异常，error:" + error.toString());
            }
        });
        reqCaptchaValidate.startRequest();
    }

    /**
     * Tapping the captcha image fetches a new one, which also replaces mVerifyCodeHash.
     */
    @Click(R.id.imgView_retrieve_pwd_v_code)
    public void refreshVCode() {
        getVCode();
    }

    /**
     * 获取验证码
     */
    private void getVCode() {
        ReqCaptchaRefresh reqCaptchaRefresh = new ReqCaptchaRefresh();
        reqCaptchaRefresh.setOnRestListener(new ReqCaptchaRefreshOnRestListener());
        reqCaptchaRefresh.startRequest();
    }

    /**
     * Decodes the captcha returned in result.data and keeps result.hash for validation. The
     * loading dialog opens on start and is hidden on every outcome.
     */
    private class ReqCaptchaRefreshOnRestListener implements BaseRequestWithVolley.OnRestListener {

        @Override
        public void onStarted(BaseRequestWithVolley request) {
            showLoadingDialog(getString(R.string.loading_default_msg));
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject resResult = new JSONObject(response);
                if(resResult.has("result")) {
                    JSONObject captchaResult = resResult.getJSONObject("result");
                    String verifyCode = captchaResult.getString("data");
                    // 记录验证码验证的hash值
                    mVerifyCodeHash = captchaResult.getString("hash");
                    // Keeps only the text after the last comma, so "header,payload" yields
                    // "payload". A value with no comma is decoded whole.
                    String[] codeResult = verifyCode.split(",");
                    byte[] byteVCode = Base64.decode(codeResult[codeResult.length - 1], Base64.DEFAULT);
                    // BitmapFactory returns null for bytes it cannot decode, and setting a null
                    // bitmap leaves the image view empty.
                    Bitmap vCodeBitmap = BitmapFactory.decodeByteArray(byteVCode, 0, byteVCode.length);
                    imgView_retrieve_pwd_v_code.setImageBitmap(vCodeBitmap);
                }
                hideLoadingDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                hideLoadingDialog();
            }
            hideLoadingDialog();
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            hideLoadingDialog();
        }
    }

    private final int REQ_CODE_RESET_PWD_SUCCESS = 1;

    /**
     * 重置密码成功后关闭当前页面
     */
    @OnActivityResult(REQ_CODE_RESET_PWD_SUCCESS)
    public void onResetPwdSuccess(int resultCode, Intent data) {
        // Any other result code, such as backing out of step two, keeps this step open so the user
        // can try again.
        if(resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
