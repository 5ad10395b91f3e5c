/*
 * Runs the first registration screen, where the user enters a mobile number and a captcha code and
 * the second step opens only after the server accepts both. Once the views are bound, it fetches a
 * captcha image and keeps that captcha's hash to send back with the typed code. Two text watchers
 * share the Next button's state through isMobileInputed: the phone watcher formats input as "xxx
 * xxxx xxxx" and sets the flag, and the captcha watcher enables Next only while the flag is set.
 * Clicking Next checks that the number is available, then validates the captcha, then starts the
 * second step for a result.
 */
package com.dravevex.guardian.activities.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqCaptchaRefresh;
import com.dravevex.guardian.request.ReqCaptchaValidate;
import com.dravevex.guardian.request.ReqIsMobileAvailable;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.SystemInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_first_step)
public class RegisterFirstStepActivity extends BaseFragmentActivity {

    private final static String TAG = RegisterFirstStepActivity.class.getSimpleName();

    /**
     * Request code that links the second-step launch in checkVerifyCode to onRegsterSuccess.
     */
    private final int REQ_CODE_REGISTER_SUCCESS = 1;
    private String mPhoneNumber = "";
    /**
     * Hash of the captcha on screen, replaced by each completed refresh and null until the first
     * one. It is sent with the typed code and passed on to the second step.
     */
    private String mVerifyCodeHash;
    /**
     * Raw captcha payload; the image's Base64 text is whatever follows its last comma.
     */
    private String mVerifyCodeData;

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    EditText edtTxt_register_first_step_phone_number;
    @ViewById
    TextView txt_register_agreement_link_part_2;
    @ViewById
    Button btn_register_first_step_next;
    @ViewById
    EditText et_register_v_code_input;
    @ViewById
    ImageView iv_register_v_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void init() {
        initActionBar();
        // Loads the first captcha image as soon as the views exist.
        refreshVerifyCode();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.register_first_step_ab_title));

        // The watcher is attached before the current text is read, so an empty field leaves Next
        // disabled from the start.
        edtTxt_register_first_step_phone_number.addTextChangedListener(phoneNumberWatcher);
        mPhoneNumber = edtTxt_register_first_step_phone_number.getText().toString();
        if ("".equals(mPhoneNumber)) {
            btn_register_first_step_next.setBackgroundResource(R.color.common_btn_invalid);
            btn_register_first_step_next.setEnabled(false);
        }

        txt_register_agreement_link_part_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebViewActivity_.intent(RegisterFirstStepActivity.this).get();
                intent.putExtra("title", "示例网站用户服务协议");
                // The agreement page opens in the app's WebViewActivity, with its URL taken from
                // the system info.
                intent.putExtra("url", SystemInfoUtils.getSystemInfo().getAgreementUrl());
                startActivity(intent);
            }
        });
        et_register_v_code_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only when the captcha field is non-empty and the phone watcher
                // has marked the number complete. For example, captcha "ab" with phone "138 0"
                // keeps it disabled.
                if (s == null || ValidateUtils.isEmpty(s.toString())) {
                    btn_register_first_step_next.setBackgroundResource(R.drawable.shape_button_invalid);
                    btn_register_first_step_next.setEnabled(false);
                } else {
                    if (isMobileInputed) {
                        btn_register_first_step_next.setBackgroundResource(R.drawable.btn_selector);
                        btn_register_first_step_next.setEnabled(true);
                    } else {
                        btn_register_first_step_next.setBackgroundResource(R.drawable.shape_button_invalid);
                        btn_register_first_step_next.setEnabled(false);
                    }
                }
            }
        });
    }

    @Click(R.id.btn_register_first_step_next)
    public void register() {
        mPhoneNumber = edtTxt_register_first_step_phone_number.getText().toString();
        // Removes the formatting spaces, so "138 0013 8000" becomes "13800138000" before it is
        // sent.
        mPhoneNumber = mPhoneNumber.replace(" ", "");
        ReqIsMobileAvailable reqIsMobileAvailable = new ReqIsMobileAvailable();
        reqIsMobileAvailable.setMobile(mPhoneNumber);
        reqIsMobileAvailable.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Captcha validation runs only after the server reports the number as
                    // available.
                    if (result.getBoolean("success")) {
                        checkVerifyCode();
                    } else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        // A mobile-in-use error code gets the dialog; any other error shows the
                        // server's message.
                        if (result.getJSONObject("error").has("code") && "error.signup.mobile_already_in_use".equals(result.getJSONObject("error").getString("code"))) {
                            mobileAlreadyRegisteredDialog();
                        } else {
                            Toast.makeText(App.getCon(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // If the reply has neither success nor an error message, a generic
                        // format-error toast is shown.
                        Toast.makeText(App.getCon(), getString(R.string.register_first_step_phone_number_format_error_toast), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Transport failures show a network error, and no captcha check follows.
                Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            }
        });
        reqIsMobileAvailable.startRequest();
    }

    /**
     * One-button notice whose only action is to close itself.
     */
    private void mobileAlreadyRegisteredDialog() {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(getString(R.string.register_first_step_dialog_title));
        commonDialog.setMessage(getString(R.string.register_first_step_dialog_msg));
        commonDialog.setRightBtnLabel(getString(R.string.register_first_step_dialog_confirm));
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    @OnActivityResult(REQ_CODE_REGISTER_SUCCESS)
    public void onRegsterSuccess(int resultCode, Intent data) {
        // Only RESULT_OK from the second step is passed upward and closes this screen. Any other
        // result leaves the user here.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Click(R.id.iv_register_v_code)
    void onRefreshVCodeClick() {
        // Tapping the image swaps in a new captcha and hash.
        refreshVerifyCode();
    }

    private void refreshVerifyCode() {
        ReqCaptchaRefresh reqCaptchaRefresh = new ReqCaptchaRefresh();
        reqCaptchaRefresh.setOnRestListener(new ReqCaptchaRefreshOnRestListener());
        reqCaptchaRefresh.startRequest();
    }

    private void checkVerifyCode() {
        ReqCaptchaValidate reqCaptchaValidate = new ReqCaptchaValidate();
        reqCaptchaValidate.setCode(et_register_v_code_input.getText().toString());
        // The hash must belong to the captcha currently shown, or the typed code is checked
        // against the wrong challenge.
        reqCaptchaValidate.setHash(mVerifyCodeHash);
        reqCaptchaValidate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // The number (spaces already removed), the typed code and the current hash
                        // are read into the extras at this moment, before the refresh below
                        // changes the hash.
                        RegisterSecondStepActivity_.intent(RegisterFirstStepActivity.this).extra("phoneNumber", mPhoneNumber).extra("verifyCode", et_register_v_code_input.getText().toString()).extra("verifyCodeHash", mVerifyCodeHash).startForResult(REQ_CODE_REGISTER_SUCCESS);
                    } else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(App.getCon(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
                // Every completed validation, whether it passed or failed, loads a new captcha, so
                // each captcha gets one attempt.
                refreshVerifyCode();
            }

            // A network error here neither refreshes the captcha nor shows a message.
            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqCaptchaValidate.startRequest();
    }

    /**
     * True while the phone field holds a full 13-character formatted number. The captcha watcher
     * reads it, and both phone callbacks write it.
     */
    private boolean isMobileInputed = false;

    private final TextWatcher phoneNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only single-character insertions are formatted or can mark the number complete. The
            // setText below fires this watcher again with count equal to the whole new length, so
            // it does not re-enter this branch.
            if (count == 1) {
                // Trace: typing the third digit gives "138", so the field is set to "138 ". Typing
                // the eighth character gives "138 0013", so it becomes "138 0013 ". The cursor is
                // then moved to the end.
                int length = s.toString().length();
                // formats the number as "xxx xxxx xxxx"; 13 chars means 11 digits were entered
                if (length == 3 || length == 8) {
                    edtTxt_register_first_step_phone_number.setText(s + " ");
                    edtTxt_register_first_step_phone_number.setSelection(edtTxt_register_first_step_phone_number.getText().toString().length());
                } else if ((length == 4 || length == 9) && s.charAt(length - 1) != ' ') {
                    // The space was deleted earlier; puts it back before the newly typed digit.
                    edtTxt_register_first_step_phone_number.setText(s.subSequence(0, length - 1) + " " + s.subSequence(length - 1, length));
                    edtTxt_register_first_step_phone_number.setSelection(edtTxt_register_first_step_phone_number.getText().toString().length());
                } else if (length == 13) {
                    // Next is enabled at once only when a captcha code is already present.
                    if (!ValidateUtils.isEmpty(et_register_v_code_input.getText().toString())) {
                        btn_register_first_step_next.setEnabled(true);
                        btn_register_first_step_next.setBackgroundResource(R.drawable.btn_selector);
                    }
                    isMobileInputed = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the setText calls above. Any length other than 13
            // clears the flag and disables Next, so deleting one digit from a full number turns it
            // off. Reaching 13 sets the flag only through a single-character insertion in
            // onTextChanged.
            if(s.toString().length() != 13) {
                btn_register_first_step_next.setBackgroundResource(R.drawable.shape_button_invalid);
                btn_register_first_step_next.setEnabled(false);
                isMobileInputed = false;
            }
        }
    };

    /**
     * Wraps each captcha fetch in the loading dialog: it is shown when the request starts and
     * hidden when it completes or fails.
     */
    private class ReqCaptchaRefreshOnRestListener implements BaseRequestWithVolley.OnRestListener {

        @Override
        public void onStarted(BaseRequestWithVolley request) {
            showLoadingDialog();
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject resResult = new JSONObject(response);
                // If there is no "result" object, the previous image and hash stay in place.
                if (resResult.has("result")) {
                    JSONObject captchaResult = resResult.getJSONObject("result");
                    mVerifyCodeData = captchaResult.getString("data");
                    mVerifyCodeHash = captchaResult.getString("hash");

                    String[] codeResult = mVerifyCodeData.split(",");
                    // Splitting on commas and taking the last piece drops any prefix before the
                    // Base64 text. With no comma, the whole string is decoded.
                    byte[] byteVCode = Base64.decode(codeResult[codeResult.length - 1], Base64.DEFAULT);
                    // BitmapFactory returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    Bitmap vCodeBitmap = BitmapFactory.decodeByteArray(byteVCode, 0, byteVCode.length);
                    iv_register_v_code.setImageBitmap(vCodeBitmap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the catch, so the loading dialog is hidden even when the JSON fails to
            // parse.
            hideLoadingDialog();
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            // A failed fetch only hides the dialog; the old captcha and hash remain.
            hideLoadingDialog();
        }
    }
}
