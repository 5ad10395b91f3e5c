/*
 * Signs a user in by POST. The setters fill username, password and the optional verification-code
 * fields, and getServiceParams turns them into form fields while logging a masked copy. completed
 * reads the reply and, when sign-in succeeded, saves the returned mobile number through SPUtils.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求
 */
public class ReqLogin extends BaseRequestWithVolley {
    private static final String TAG = ReqLogin.class.getSimpleName();
    private String username;
    private String password;
    private String verifyCode;
    private String verifyCodeHash;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setVerifyCodeHash(String verifyCodeHash) {
        this.verifyCodeHash = verifyCodeHash;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_AUTH_USER_SIGN_IN);
        return ApiConstant.API_AUTH_USER_SIGN_IN;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        Map<String, String> params = new HashMap<>();
        // Username and password are left out when ValidateUtils.isEmpty flags them, while the two
        // code fields are checked only for null, so an empty code is still sent.
        if (!ValidateUtils.isEmpty(username)) {
            params.put("username", username);
        }
        if (!ValidateUtils.isEmpty(password)) {
            params.put("password", password);
        }
        if (verifyCode != null) {
            params.put("verifyCode", verifyCode);
        }
        if (verifyCodeHash != null) {
            params.put("verifyCodeHash", verifyCodeHash);
        }
        // keep the password out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        if (loggedParams.containsKey("password")) {
            loggedParams.put("password", "***");
        }
        Log.d(TAG, "params:" + loggedParams.toString());
        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        try {
            JSONObject result = new JSONObject(response);
            // Every key on the path success, result, result.contact, result.contact.mobile must
            // exist. A missing success key or a non-JSON body throws, is caught, and nothing is
            // saved; the method returns true either way.
            if (result.getBoolean("success") && result.has("result")
                    && result.getJSONObject("result").has("contact")
                    && result.getJSONObject("result").getJSONObject("contact").has("mobile")) {
                SPUtils.setLastLoginMobile(result.getJSONObject("result").getJSONObject("contact").getString("mobile"));
            }
        } catch (JSONException e) {

        }
        Log.d(TAG, response);
        return true;
    }
}
