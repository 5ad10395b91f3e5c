/*
 * Offers the ways to sign in: the app's own login, registration, WeChat, QQ and Weibo. Own login
 * and registration run as child activities, and a RESULT_OK from either closes this screen with
 * RESULT_OK. Each third-party path gets a token or code from its SDK and sends it in a
 * ReqUserOriginSignUp. The shared ReqUserOriginSignUpRestListener stores the returned user data
 * and login origin, then calls getProfileInfoData. That method saves the profile, broadcasts a tab
 * reload and finishes with RESULT_OK. WeChat answers through the static WXEntryActivity.wxResp,
 * which onResume reads.
 */
package com.dravevex.guardian.activities.city.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.auth.RegisterFirstStepActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_other_login_way)
public class OtherLoginWayActivity extends BaseFragmentActivity {
    private static final String TAG = ClassDetailActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    /**
     * Request code for the account login screen; RESULT_OK for it ends this screen with RESULT_OK
     * as well.
     */
    public static final int REQ_CODE_OTHER_LOGIN_TYPE = 4;
    /**
     * Request code for registration, handled the same way as the login code.
     */
    private final int REQ_CODE_REGISTER_SUCCESS = 1;
    /**
     * Tab ids passed to the reload broadcast once the profile is saved.
     */
    @StringArrayRes
    String[] tab_ids;

    /**
     * Kept so onActivityResult can forward results to the Weibo SSO flow; it stays null until the
     * Weibo button is used.
     */
    private SsoHandler mWeiboSsoHandler;

    @AfterViews
    public void init() {
        initActionbar();
    }

    private void initActionbar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.user_login_ab_title));
    }

    @Click(R.id.btn_other_account_login)
    public void loginByJxb() {
        LoginActivity_.intent(OtherLoginWayActivity.this).startForResult(REQ_CODE_OTHER_LOGIN_TYPE);
    }

    @Click(R.id.txt_go_register)
    public void goRegister() {
        RegisterFirstStepActivity_.intent(OtherLoginWayActivity.this).startForResult(REQ_CODE_REGISTER_SUCCESS);
    }

    @Click(R.id.btn_one_click_login)
    public void oneClickLogin() {
        // Without the WeChat app, the user gets a toast and the store page for it opens instead.
        if (!App.wxApi.isWXAppInstalled()) {
            Toast.makeText(App.getCon(), getString(R.string.msg_weixin_app_noinstalled), Toast.LENGTH_SHORT).show();
            String mAddress = "market://details?id=com.tencent.mm";
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(mAddress));
            startActivity(marketIntent);
        } else {
            // The WeChat auth result does not come back here directly; WXEntryActivity stores it
            // in wxResp, and onResume reads it.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = getWeixinState();
            App.wxApi.sendReq(req);
        }
    }

    /**
     * A 10-digit MMddHHmmss time plus a random int, cut to at most 15 characters and ending in
     * STATE. Example: "0315143005" plus "-12345678" gives "0315143005-1234STATE". nextInt can be
     * negative, so a minus sign may appear, and a short int gives fewer than 15 characters.
     */
    private String getWeixinState() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String s = sdf.format(date);
        Random random = new SecureRandom();
        String state = s + random.nextInt();
        state = state.substring(0, Math.min(15, state.length())) + "STATE";
        return state;
    }

    @Click(R.id.ll_one_click_login_qq)
    public void loginByQQ() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            // Login starts only when no QQ session is valid; with a valid session the click only
            // logs out.
            if (!App.tencent.isSessionValid()) {
                IUiListener listener = new TencentUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        super.doComplete(values);
                        try {
                            ReqUserOriginSignUp request = new ReqUserOriginSignUp();
                            request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_QQ);
                            request.setAppId(AppConstant.QQ_APP_ID);
                            request.setOpenId(values.getString("openid"));
                            request.setAccessToken(values.getString("access_token"));
                            request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_QQ));
                            request.startRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                App.tencent.login(this, "all", listener);
            } else {
                App.tencent.logout(this);
            }
        }

    }

    @Click(R.id.ll_one_click_login_weibo)
    public void loginBySina() {
        // A new handler per click replaces any earlier one, so results go to the latest Weibo
        // authorization.
        mWeiboSsoHandler = new SsoHandler(this, App.weiboAuth);
        mWeiboSsoHandler.authorize(new WeiboListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded for every result once a Weibo login has started, before this screen's own
        // request codes are checked.
        if (mWeiboSsoHandler != null) {
            // 当 SSO 授权 Activity 退出时，该函数被调用。
            mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (requestCode == REQ_CODE_OTHER_LOGIN_TYPE && resultCode == RESULT_OK) {
            Intent intent=new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

        if (requestCode == REQ_CODE_REGISTER_SUCCESS && resultCode == RESULT_OK) {
            Intent intent=new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume. Only a successful auth response is used, and the static field is
        // cleared after its request starts, so that response is sent once.
        BaseResp resp = WXEntryActivity.wxResp;
        if (resp != null) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ReqUserOriginSignUp request = new ReqUserOriginSignUp();
                request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
                request.setAppId(AppConstant.WECHAT_APP_ID);
                request.setCode(((SendAuth.Resp) resp).code);
                request.setState(((SendAuth.Resp) resp).state);
                request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN));
                request.startRequest();
                WXEntryActivity.wxResp = null;
            }
        }
    }

    /**
     * Base QQ listener. onComplete casts the result to JSONObject and hands it to doComplete,
     * which subclasses override; error and cancel do nothing.
     */
    private class TencentUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    private class WeiboListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token sends the Weibo uid and token for sign-up; otherwise only the returned
            // code is logged.
            if (mAccessToken.isSessionValid()) {
                Log.w(TAG, "第三方登录 OK userId:" + mAccessToken.getUid());
                ReqUserOriginSignUp request = new ReqUserOriginSignUp();
                request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIBO);
                request.setAppId("YOUR_WEIBO_APP_KEY");
                request.setOpenId(mAccessToken.getUid());
                request.setAccessToken(mAccessToken.getToken());
                request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIBO));
                request.startRequest();

            } else {

                String code = values.getString("code", "");
                Log.w(TAG, "应用程序签名不正确 code:" + code);

            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * Shared by all three third-party logins. originType records which one succeeded, and it is
     * saved only after a successful sign-up.
     */
    private class ReqUserOriginSignUpRestListener implements BaseRequestWithVolley.OnRestListener {
        String originType = null;

        public ReqUserOriginSignUpRestListener(String type) {
            this.originType = type;
        }

        @Override
        public void onStarted(BaseRequestWithVolley request) {
            // The dialog stays open through the follow-up profile request when sign-up succeeds.
            showLoadingDialog("处理中");
        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getBoolean("success")) {
                    // The user record is saved first; the saved age grade and subject preferences
                    // are updated only when they are present.
                    UserInfoUtils.saveUserInfoByJsonString(result.getJSONObject("result").toString());
                    if (result.getJSONObject("result").has("preferences")) {
                        if (result.getJSONObject("result").getJSONObject("preferences").has("ageGrade")) {
                            SPUtils.saveSubscribeAgeGrade(result.getJSONObject("result").getJSONObject("preferences").getJSONObject("ageGrade"));
                        }
                        if (result.getJSONObject("result").getJSONObject("preferences").has("subjects")) {
                            SPUtils.saveSubscribeSubjects(result.getJSONObject("result").getJSONObject("preferences").getJSONArray("subjects"));
                        }
                    }

                    SPUtils.saveOriginLoginType(originType);

                    // Chains the profile request; this screen closes only after that request
                    // succeeds.
                    getProfileInfoData();
                } else {
                    // A failed sign-up shows the server's error message if there is one and hides
                    // the dialog. Parse errors also just hide it.
                    if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(App.getCon(), result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                }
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
     * Second step after sign-up: fetch and store the profile, reload the tabs, then return
     * RESULT_OK to the caller.
     */
    private void getProfileInfoData() {
        ReqProfileInfo request = new ReqProfileInfo();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                        sendTabReloadBroadcast(tab_ids);
                        Intent intent=new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every completed response, after finish has been requested on success, so
                // the dialog is hidden whether or not the profile was saved.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        request.startRequest();
    }
}
