/*
 * Final step of a phone-number sign-up, where the user types a password twice and the screen then
 * chains three requests: sign-up, login with the same phone and password, then a profile fetch.
 * The phone number and verify code arrive as Intent extras, read once the views are bound. The
 * accepted password is kept in a field so the login step can reuse it. Two text watchers share a
 * pair of flags so that the complete button is enabled only when both fields hold at least six
 * characters. The activity finishes only after the profile request succeeds.
 */
package com.dravevex.guardian.activities.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqLogin;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqUserSignUp;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.dialog.CommonDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_third_step)
public class RegisterThirdStepActivity extends BaseFragmentActivity {

    /**
     * Tab identifiers from a string-array resource, passed to the tab reload broadcast once the
     * profile has been saved.
     */
    @StringArrayRes
    String[] tab_ids;

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById
    EditText edtTxt_register_third_step_input, edtTxt_register_third_step_input_confirm;

    @ViewById
    Button btn_register_complete;

    /**
     * Taken from the "phoneNumber" extra and used both as the sign-up mobile and as the login
     * username.
     */
    private String mPhoneNumber;
    private String mMobileVerifyCode;
    /**
     * Set on each complete-button click and read again by the login request after sign-up
     * succeeds, so it must not be changed between the two requests.
     */
    private String mInputPwd1;
    private String mInputPwd2;
    private static final String TAG = RegisterThirdStepActivity.class.getSimpleName();

    /**
     * True while the first field holds at least six characters. Both watchers read this flag and
     * the confirm flag, and the button is enabled only when both are true.
     */
    private boolean isClickNewPwd = false;
    private boolean isClickNewPwdConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void init() {
        initActionBar();
        edtTxt_register_third_step_input.addTextChangedListener(newPwdWatcher);
        edtTxt_register_third_step_input_confirm.addTextChangedListener(newPwdConfirmWatcher);
        // The button starts disabled because both fields start empty and neither flag is set yet.
        btn_register_complete.setBackgroundResource(R.color.common_btn_invalid);
        btn_register_complete.setEnabled(false);

        mMobileVerifyCode = getIntent().getStringExtra("verifyCode");
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        // Opens the keyboard on entry and resizes the window so the button stays above it instead
        // of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Hides the keyboard when this field loses focus. registerConfirm relies on this by moving
        // focus to the button.
        edtTxt_register_third_step_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                }
            }
        });

        edtTxt_register_third_step_input_confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.register_third_step_ab_title));

    }

    /**
     * The button can only be clicked after both watchers have passed the six-character check, so
     * only equality is tested here. The comparison is exact and case-sensitive: "abcdef" and
     * "abcdeF" open the mismatch dialog, and no request is sent.
     */
    @Click(R.id.btn_register_complete)
    public void registerConfirm() {
        mInputPwd1 = edtTxt_register_third_step_input.getText().toString();
        mInputPwd2 = edtTxt_register_third_step_input_confirm.getText().toString();

        if (!mInputPwd1.equals(mInputPwd2)) {
            showPwdNotSameDialog();
        } else {
            // Moving focus onto the button makes the focused field lose focus, and its listener
            // then hides the keyboard before the loading dialog appears.
            btn_register_complete.setFocusable(true);
            btn_register_complete.setFocusableInTouchMode(true);
            btn_register_complete.requestFocus();
            ReqUserSignUp reqUserSignUp = new ReqUserSignUp();
            reqUserSignUp.setMobile(mPhoneNumber);
            reqUserSignUp.setMobileVerifyCode(mMobileVerifyCode);
            reqUserSignUp.setPassword(mInputPwd1);
            reqUserSignUp.setOnRestListener(new ReqUserSignUpRestListener());
            reqUserSignUp.startRequest();
        }
    }

    /**
     * Shows a single-button dialog whose button only dismisses it. Both fields keep their text so
     * the user can correct one of them.
     */
    private void showPwdNotSameDialog() {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(getString(R.string.register_third_step_dialog_title));
        commonDialog.setMessage(getString(R.string.register_third_step_dialog_msg));
        commonDialog.setRightBtnLabel(getString(R.string.register_third_step_dialog_confirm));
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    private class ReqUserSignUpRestListener implements BaseRequestWithVolley.OnRestListener {
        @Override
        public void onStarted(BaseRequestWithVolley request) {
            // This dialog stays up through sign-up, login and the profile request. It is hidden on
            // a request error, a JSON failure, a failed sign-up or login answer, or once the
            // profile response arrives.
            showLoadingDialog("处理中");
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject result = new JSONObject(response);
                // A missing "success" key throws JSONException and ends in the catch below, which
                // hides the dialog. A missing "error" object in the else branch ends there too.
                if (result.getBoolean("success")) {
                    Intent intent = new Intent();
                    // Android records this result now and delivers it whenever the activity
                    // finishes. The caller therefore sees RESULT_OK after a successful sign-up,
                    // even if login or the profile request later fails and the user leaves with
                    // back.
                    setResult(RESULT_OK, intent);
                    // The loading dialog is left showing on purpose so it covers the login and
                    // profile requests as well.
                    registerSuccessAfter();
                } else {
                    hideLoadingDialog();
                    Toast.makeText(App.getCon(), result.getJSONObject("error")
                            .getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch ( JSONException e) {
                hideLoadingDialog();
            }
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            hideLoadingDialog();
        }
    }

    /**
     * Logs the new account in with the phone number as username and the password stored from the
     * click. Its onStarted does nothing because the sign-up listener already shows the loading
     * dialog.
     */
    private void registerSuccessAfter() {
        ReqLogin reqLogin = new ReqLogin();
        reqLogin.setUsername(mPhoneNumber);
        reqLogin.setPassword(mInputPwd1);
        reqLogin.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // The login "result" object is saved as user info before the profile
                        // request starts, so that step runs after local user data has been
                        // written.
                        UserInfoUtils.saveUserInfoByJsonString(result.getJSONObject("result").toString());
                        getProfileInfoData();
                    } else {
                        hideLoadingDialog();
                        Toast.makeText(App.getCon(), result.getJSONObject("error").getString("message"),
                                Toast.LENGTH_SHORT).show();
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
        reqLogin.startRequest();
    }

    /**
     * Last request in the chain. Only here does the activity finish. On a failure the screen stays
     * open after the dialog hides.
     */
    private void getProfileInfoData() {
        ReqProfileInfo reqProfileInfo = new ReqProfileInfo();
        reqProfileInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // On success it broadcasts a reload for every tab, resets the selected tab
                        // to the first, saves the profile and then finishes, in that order.
                        sendTabReloadBroadcast(tab_ids);
                        UserInfoUtils.setTabIndex(0);
                        UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                        finish();
                    } else {
                        Toast.makeText(App.getCon(), result.getJSONObject("error")
                                .getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a failed answer or a JSON error alike, so the dialog shown
                // at sign-up start is always closed on this path.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqProfileInfo.startRequest();
    }

    /**
     * Sets the flag only on single-character insertions (count == 1). Pasting or autofilling
     * several characters at once makes count greater than 1, so that field's flag stays false and
     * the button stays disabled. Example: typing "abcdef" one key at a time sets the flag on the
     * sixth key, and the button turns on if the confirm flag is already true.
     */
    private final TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (count == 1) {
                if (s.toString().length() >= 6) {
                    isClickNewPwd = true;
                }
                if (isClickNewPwd && isClickNewPwdConfirm) {
                    btn_register_complete.setEnabled(true);
                    btn_register_complete.setBackgroundResource(R.drawable.btn_selector);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, deletions included. Deleting one character from "abcdef"
            // leaves length 5, which clears this flag and disables the button whatever the other
            // field holds.
            int length = s.toString().length();
            if (length < 6 || length == 0) {
                isClickNewPwd = false;
                btn_register_complete.setBackgroundResource(R.color.common_btn_invalid);
                btn_register_complete.setEnabled(false);
            }
        }
    };

    /**
     * Mirror of the first watcher for the confirm field. It sets and clears the confirm flag but
     * checks the same pair of flags, so whichever field reaches six characters last enables the
     * button.
     */
    private final TextWatcher newPwdConfirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (count == 1) {
                if (s.toString().length() >= 6) {
                    isClickNewPwdConfirm = true;
                }
                if (isClickNewPwd && isClickNewPwdConfirm) {
                    btn_register_complete.setEnabled(true);
                    btn_register_complete.setBackgroundResource(R.drawable.btn_selector);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit that leaves the confirm field shorter than six characters disables the
            // button, even if the first field still qualifies.
            int length = s.toString().length();
            if (length < 6 || length == 0) {
                isClickNewPwdConfirm = false;
                btn_register_complete.setBackgroundResource(R.color.common_btn_invalid);
                btn_register_complete.setEnabled(false);
            }
        }
    };

}
