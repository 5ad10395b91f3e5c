/*
 * Drives the sign-in screen: a phone-and-password form with an optional image captcha, plus
 * sign-in through QQ, Weixin and Weibo. On start it asks the server whether a captcha is required
 * and, if so, fetches one into mVerifyCode and mVerifyCodeHash, which login() later reads.
 * Password login and each third-party path end in a REST listener that saves the returned user
 * info and any subscription preferences, then calls getProfileInfoData(), which stores the
 * profile, records the tab to open, sets RESULT_OK and finishes. Weixin results arrive through the
 * static WXEntryActivity.wxResp, checked in onResume; Weibo results come back through
 * onActivityResult to the SSO handler.
 */
package com.dravevex.guardian.activities.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.request.ReqCaptchaRefresh;
import com.dravevex.guardian.request.ReqCaptchaRequired;
import com.dravevex.guardian.request.ReqLogin;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseFragmentActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	@ViewById
	public RelativeLayout action_bar_customer;
	@ViewById
	public TextView ll_login_ab_register_btn;

	@ViewById
	public EditText edtTxt_login_phone_number;
	@ViewById
	public ImageView imgView_login_phone_number_clear;

	@ViewById
	public EditText edtTxt_login_password;
	@ViewById
	public ImageView imgView_login_password_clear;

	@ViewById
	public TextView txt_login_retrieve_password;

	@ViewById
	public Button btn_login;

	@ViewById
	ImageView imgView_login_v_code;
	@ViewById
	ImageView imgView_login_v_code_clear;
	@ViewById
	EditText edtTxt_login_v_code_input;
	@ViewById
	LinearLayout ll_login_v_code_container;
	@ViewById
	RelativeLayout rl_login_v_code_container;

	/**
	 * Tab identifiers passed to sendTabReloadBroadcast once the profile has been saved after a
	 * sign-in.
	 */
	@StringArrayRes
	String[] tab_ids;

	/**
	 * Trimmed form values, captured again on each login tap.
	 */
	private String mMobile;
	private String mPassword;

	/**
	 * Comma-separated captcha payload whose last segment is Base64 image bytes, decoded by
	 * ReqCaptchaRefreshOnRestListener.
	 */
	private String mVerifyCode;
	/**
	 * Server hash paired with the displayed captcha; it is set and cleared together with
	 * mVerifyCode so the two never describe different captchas.
	 */
	private String mVerifyCodeHash;

	/**
	 * Kept as a field so onActivityResult can hand the Weibo SSO result to the same handler that
	 * started authorization; null until the Weibo button is first tapped.
	 */
	private SsoHandler mWeiboSsoHandler;

	/**
	 * Request codes that route child results to onRegisterSuccess and onResetPwdSuccess.
	 */
	private final int REQ_CODE_REGISTER_SUCCESS = 1;
	private final int REQ_CODE_RESET_PWD_SUCCESS = 2;

	@AfterViews
	public void init() {
		initActionBar();

		// Starts the captcha check immediately so the captcha row is shown only if the server asks
		// for it.
		checkVCodeCaptcha();

		// The watcher is attached only after this setText, so it does not see the prefill; the
		// clear icon is shown by hand instead.
		if (!"".equals(SPUtils.getLastLoginMobile())) {
			edtTxt_login_phone_number
					.setText(SPUtils.getLastLoginMobile());
			imgView_login_phone_number_clear.setVisibility(View.VISIBLE);
		}

		// Moves the cursor after any prefilled number.
		edtTxt_login_phone_number
				.setSelection(edtTxt_login_phone_number.getText().length());
		edtTxt_login_phone_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon follows whether the trimmed text is non-empty, so whitespace-only
				// input keeps it hidden.
				if (!ValidateUtils.isEmpty(edtTxt_login_phone_number.getText()
						.toString().trim())) {
					imgView_login_phone_number_clear.setVisibility(View.VISIBLE);
				} else {
					imgView_login_phone_number_clear.setVisibility(View.GONE);
				}
			}
		});
		edtTxt_login_phone_number
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Closes the soft keyboard when the field loses focus.
						if (!hasFocus) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
						}
					}
				});

		edtTxt_login_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!ValidateUtils.isEmpty(edtTxt_login_password.getText()
						.toString().trim())) {
					imgView_login_password_clear.setVisibility(View.VISIBLE);
				} else {
					imgView_login_password_clear.setVisibility(View.GONE);
				}
			}
		});

		edtTxt_login_password
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
						}
					}
				});
	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
	}

	private void checkVCodeCaptcha() {
		// Asks whether a captcha is needed. success with result true shows the row and chains a
		// refresh; success with result false drops the stored pair so login() stops demanding a
		// code; success false leaves the captcha state as it was. Also called after each failed
		// login.
		ReqCaptchaRequired reqCaptchaRequired = new ReqCaptchaRequired();
		reqCaptchaRequired
				.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
					@Override
					public void onStarted(BaseRequestWithVolley request) {

					}

					@Override
					public void onCompleted(String response) {
						try {
							JSONObject resResult = new JSONObject(response);
							if (resResult.getBoolean("success")) {
								if (resResult.getBoolean("result")) {
									rl_login_v_code_container
											.setVisibility(View.VISIBLE);

									ReqCaptchaRefresh reqCaptchaRefresh = new ReqCaptchaRefresh();
									reqCaptchaRefresh
											.setOnRestListener(new ReqCaptchaRefreshOnRestListener());
									reqCaptchaRefresh.startRequest();
								} else {
									mVerifyCode = null;
									mVerifyCodeHash = null;
									rl_login_v_code_container
											.setVisibility(View.GONE);
								}
							}
							hideLoadingDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						hideLoadingDialog();
					}

					@Override
					public void onEndedWithError(VolleyError error) {
						hideLoadingDialog();
					}
				});
		reqCaptchaRequired.startRequest();
	}

	@Click(R.id.imgView_login_v_code_refresh)
	public void refreshVCode() {
		// Each tap fetches a fresh captcha; the listener overwrites code and hash together.
		ReqCaptchaRefresh reqCaptchaRefresh = new ReqCaptchaRefresh();
		reqCaptchaRefresh.setOnRestListener(new ReqCaptchaRefreshOnRestListener());
		reqCaptchaRefresh.startRequest();
	}

	@Click(R.id.btn_login)
	public void login() {
		// Checks run in order (empty mobile, empty password, phone format) and only the first
		// failure shows a toast; for example an empty mobile with any password shows only the
		// username toast and sends nothing.
		mMobile = edtTxt_login_phone_number.getText().toString()
				.trim();
		mPassword = edtTxt_login_password.getText().toString()
				.trim();

		if (mMobile.length() == 0) {
			Toast.makeText(LoginActivity.this,
					LoginActivity.this.getString(R.string.login_input_username_toast),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mPassword.length() == 0) {
				Toast.makeText(LoginActivity.this,
						LoginActivity.this.getString(R.string.login_input_password_toast),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!ValidateUtils.isPhoneNumber(mMobile)) {
					Toast.makeText(LoginActivity.this,
							LoginActivity.this.getString(R.string.login_input_right_phone_number_toast),
							Toast.LENGTH_SHORT).show();
				} else {
					CommonUtils.hideKeyboard(LoginActivity.this);

					ReqLogin reqLogin = new ReqLogin();
					reqLogin.setUsername(mMobile);
					reqLogin.setPassword(mPassword);

					// A captcha is outstanding, so an empty entry stops the request here; the
					// server receives the typed text, not mVerifyCode.
					if (mVerifyCode != null) {
						String vCodeInput = edtTxt_login_v_code_input.getText()
								.toString().trim();
						if ("".equals(vCodeInput)) {
							Toast.makeText(LoginActivity.this,
									LoginActivity.this.getString(R.string.login_input_v_code_toast),
									Toast.LENGTH_SHORT).show();
							return;
						}
						reqLogin.setVerifyCode(vCodeInput);
					}

					if (mVerifyCodeHash != null) {
						reqLogin.setVerifyCodeHash(mVerifyCodeHash);
					}

					// The listener shows the loading dialog when the request starts and routes
					// success to getProfileInfoData.
					reqLogin.setOnRestListener(new ReqLoginOnRestListener());
					reqLogin.startRequest();
				}
			}
		}
	}

	@Click(R.id.imgView_login_phone_number_clear)
	public void clearPhoneNumber() {
		edtTxt_login_phone_number.setText("");
	}

	@Click(R.id.imgView_login_password_clear)
	public void clearPassword() {
		edtTxt_login_password.setText("");
	}

	@Click(R.id.txt_login_retrieve_password)
	public void toRetrievePwd() {
		// Started for result so a successful reset also closes this screen through
		// onResetPwdSuccess.
		FindPwdFirstStepActivity_.intent(this).startForResult(REQ_CODE_RESET_PWD_SUCCESS);
	}

	@Click(R.id.ll_login_ab_register_btn)
	public void toRegister() {
		// Started for result so a successful registration also ends this screen through
		// onRegisterSuccess.
		RegisterFirstStepActivity_.intent(this).startForResult(
				REQ_CODE_REGISTER_SUCCESS);
	}

	/**
	 * 获取用户详细信息
	 */
	private void getProfileInfoData() {
		// Last step of every successful sign-in; it runs only after user info has been saved by
		// one of the REST listeners.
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
						Log.d(TAG, "ProfileInfo ======== "
								+ result.getJSONObject("result").toString());
						UserInfoUtils.saveProfileInfoByJsonString(result
								.getJSONObject("result").toString());

						// Asks the listed tabs to reload now that a user is signed in.
						sendTabReloadBroadcast(tab_ids);

						// 转跳标签页
						int tabIndex = 0;
						// The tab comes from the launching intent's tabIndex extra; it stays 0
						// when there are no extras, and getInt also yields 0 when the key is
						// absent.
						if(getIntent().getExtras() != null) {
							tabIndex = getIntent().getExtras().getInt("tabIndex");
						}
						UserInfoUtils.setTabIndex(tabIndex);

						// The bind-mobile hint below is started after finish(), which Android
						// still permits from a finishing activity.
						setResult(RESULT_OK);
						finish();

						// 如果用户未绑定手机
						if (!ValidateUtils.isStrNotEmpty(UserInfoUtils
								.getProfileInfo().getMobile())) {
							startActivity(new Intent(LoginActivity.this,
									BindMobileHintActivity.class));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs on every completed response, including parse failures and success false, so
				// the dialog never stays open here.
				hideLoadingDialog();
			}

			@Override
			public void onEndedWithError(VolleyError error) {
				hideLoadingDialog();
			}
		});
		request.startRequest();
	}

	@OnActivityResult(REQ_CODE_REGISTER_SUCCESS)
	public void onRegisterSuccess(int resultCode, Intent data) {
		// Passes RESULT_OK with an empty intent to this screen's caller, as a normal login would.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@OnActivityResult(REQ_CODE_RESET_PWD_SUCCESS)
	public void onResetPwdSuccess(int resultCode, Intent data) {
		// Finishes without calling setResult, so the caller receives Android's default
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, since resume is when control comes back to this screen after a
		// Weixin request.
		BaseResp wxResp = WXEntryActivity.wxResp;
		if (wxResp != null) {
			// 1: SendAuth response
			if (wxResp.getType() == 1) {
				// Only an auth response with ERR_OK starts the server sign-up.
				if (wxResp.errCode == BaseResp.ErrCode.ERR_OK) {
					ReqUserOriginSignUp request = new ReqUserOriginSignUp();
					request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN);
					request.setAppId(AppConstant.WECHAT_APP_ID);
					// The auth code and the state from getWeixinState are forwarded to the server
					// unchanged.
					request.setCode(((SendAuth.Resp) wxResp).code);
					request.setState(((SendAuth.Resp) wxResp).state);
					request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIXIN));
					request.startRequest();
					// Cleared only on this success path; an error response stays in the field and
					// is checked again on every later resume.
					WXEntryActivity.wxResp = null;
				}
			}
		}
	}

	@Click(R.id.imgView_login_qq)
	void onClickQQLogin() {
		// Only the QQ path checks connectivity before starting.
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(),
					"网络不可用",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Without a valid session the tap starts QQ login; with a valid session the tap logs out
		// instead and no sign-up request is sent.
		if (!App.tencent.isSessionValid()) {
			IUiListener listener = new TencentUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					super.doComplete(values);

					try {
						ReqUserOriginSignUp request = new ReqUserOriginSignUp();
						request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_QQ);
						request.setAppId(AppConstant.QQ_APP_ID);
						// A missing openid or access_token throws JSONException, which is only
						// printed, so no request is sent and no message is shown.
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

	@Click(R.id.imgView_login_weixin)
	void onClickWeixinLogin() {
		// With no Weixin app installed, shows a toast and opens the app store page for it instead
		// of sending an auth request.
		if (!App.wxApi.isWXAppInstalled()) {
			Toast.makeText(App.getCon(),
					getString(R.string.msg_weixin_app_noinstalled),
					Toast.LENGTH_SHORT).show();

			String mAddress = "market://details?id=com.tencent.mm";
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(mAddress));
			startActivity(marketIntent);
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// A new state string is generated for each request.
			req.state = getWeixinState();
			App.wxApi.sendReq(req);
		}
	}

	private String getWeixinState() {
		// Builds the state as a 10-digit timestamp, then a SecureRandom int, cut to 15 characters,
		// then "STATE". For a timestamp T and nextInt 123456789, the key becomes T + "123456789",
		// is cut to T + "12345", and T + "12345STATE" is returned. A negative int contributes its
		// minus sign.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new SecureRandom();
		key = key + r.nextInt();
		key = key.substring(0, 15);

		return key + "STATE";
	}

	@Click(R.id.imgView_login_weibo)
	void onClickWeiboLogin() {
		// A new handler is created on each tap, replacing the one onActivityResult forwards to.
		mWeiboSsoHandler = new SsoHandler(this, App.weiboAuth);
		mWeiboSsoHandler.authorize(new WeiboListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded once a Weibo handler exists, including the register
		// and reset request codes.
		if (mWeiboSsoHandler != null) {
			mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 第三方登录
	 */
	private class ReqUserOriginSignUpRestListener implements BaseRequestWithVolley.OnRestListener {
		/**
		 * Saved by SPUtils.saveOriginLoginType after a successful sign-up so the login origin is
		 * remembered.
		 */
		String originType = null;

		public ReqUserOriginSignUpRestListener(String type) {
			originType = type;
		}

		@Override
		public void onStarted(BaseRequestWithVolley request) {
			// The dialog opened here is closed by getProfileInfoData on success or by the failure
			// branches below.
			showLoadingDialog("处理中");
		}

		@Override
		public void onCompleted(String response) {
			try {
				JSONObject result = new JSONObject(response);
				// Preferences are optional: ageGrade and subjects are each saved only when present
				// under result.preferences.
				if (result.getBoolean("success")) {
					// 保存用户信息
					UserInfoUtils.saveUserInfoByJsonString(result
							.getJSONObject("result").toString());

					// 保存订阅设置
					if (result.getJSONObject("result").has("preferences")) {
						if (result.getJSONObject("result")
								.getJSONObject("preferences").has("ageGrade")) {
							SPUtils.saveSubscribeAgeGrade(result.getJSONObject(
									"result").getJSONObject("preferences")
									.getJSONObject("ageGrade"));
						}
						if (result.getJSONObject("result")
								.getJSONObject("preferences").has("subjects")) {
							SPUtils.saveSubscribeSubjects(result.getJSONObject(
									"result").getJSONObject("preferences")
									.getJSONArray("subjects"));
						}
					}

					// 保存第三方登录类型
					SPUtils.saveOriginLoginType(originType);

					// 保存用户详细信息
					getProfileInfoData();
				} else {
					// The server message is shown only when error.message exists; otherwise the
					// failure only closes the dialog.
					if (result.has("error")
							&& result.getJSONObject("error").has("message")) {
						Toast.makeText(App.getCon(),
								result.getJSONObject("error").getString("message"),
								Toast.LENGTH_SHORT).show();
					}

					hideLoadingDialog();
				}
			} catch (JSONException e) {
				// A malformed response closes the dialog without any message.
				hideLoadingDialog();
			}
		}

		@Override
		public void onEndedWithError(VolleyError error) {
			hideLoadingDialog();
		}
	}

	/**
	 * 用户登录
	 */
	private class ReqLoginOnRestListener implements BaseRequestWithVolley.OnRestListener {
		@Override
		public void onStarted(BaseRequestWithVolley request) {
			showLoadingDialog("处理中");
		}

		@Override
		public void onCompleted(String response) {
			try {
				JSONObject resResult = new JSONObject(response);
				if (resResult.getBoolean("success")) {
					// 保存用户信息
					UserInfoUtils.saveUserInfoByJsonString((resResult.getJSONObject("result")).toString());

					// 保存订阅设置
					if (resResult.getJSONObject("result").has("preferences")) {
						if (resResult.getJSONObject("result")
								.getJSONObject("preferences").has("ageGrade")) {
							SPUtils.saveSubscribeAgeGrade(resResult.getJSONObject("result")
									.getJSONObject("preferences")
									.getJSONObject("ageGrade"));
						}
						if (resResult.getJSONObject("result")
								.getJSONObject("preferences").has("subjects")) {
							SPUtils.saveSubscribeSubjects(resResult.getJSONObject("result")
									.getJSONObject("preferences").getJSONArray(
											"subjects"));
						}
					}

					// 保存融云 token
					UserInfoBean info = UserInfoUtils.getUserInfo();
					// Read after the save above, the order this code relies on to get the token
					// and id of this login.
					SPUtils.put("rong_token", info.getRtcToken());

					//同步一次群组数据
					DBContext.getInstance().synchronousGroupList();

					// 获取用户详细信息
					getProfileInfoData();

					//加载未读事件列表数据
					UnreadSignManage unreadSignManage = UnreadSignManage.getInstance();
					// Loads the unread list for the signed-in user's id.
					unreadSignManage.loadUnreadListData(info.get_id());

				} else {
					// 登录失败，刷新验证码
					checkVCodeCaptcha();

					// The captcha re-check above also closes the loading dialog in its callback;
					// this branch does not close it directly.
					if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
						Toast.makeText(App.getCon(), resResult.getJSONObject("error").getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				// A malformed response only closes the dialog.
				hideLoadingDialog();
			}
		}

		@Override
		public void onEndedWithError(VolleyError error) {
			hideLoadingDialog();
		}
	}

	/**
	 * 刷新登录验证码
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
				// A response without result leaves the current captcha and image untouched.
				if (resResult.has("result")) {
					JSONObject captchaResult = resResult.getJSONObject("result");
					// While this is non-null, login() requires the captcha field to be filled; a
					// captcha check that reports none required clears it. The hash is sent with
					// the login alongside the typed code.
					mVerifyCode = captchaResult.getString("data");
					mVerifyCodeHash = captchaResult.getString("hash");

					// Only the text after the last comma is decoded, so a prefix-then-payload
					// string yields its payload, and a string with no comma is used whole.
					String[] codeResult = mVerifyCode.split(",");
					rl_login_v_code_container.setVisibility(View.VISIBLE);
					byte[] byteVCode = Base64.decode(codeResult[codeResult.length - 1], Base64.DEFAULT);
					Bitmap vCodeBitmap = BitmapFactory.decodeByteArray(byteVCode, 0, byteVCode.length);
					imgView_login_v_code.setImageBitmap(vCodeBitmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			hideLoadingDialog();
		}

		@Override
		public void onEndedWithError(VolleyError error) {
			hideLoadingDialog();
		}
	}

	/**
	 * 微博登录
	 */
	private class WeiboListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is built from the SDK's bundle; when it is invalid no request is sent and
			// only the returned code is logged.
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				Log.w(TAG, "第三方登录 OK "
						+ "userId:" + mAccessToken.getUid());

				ReqUserOriginSignUp request = new ReqUserOriginSignUp();
				request.setOrigin(ReqUserOriginSignUp.ORIGINTYPE_WEIBO);
				request.setAppId("YOUR_WEIBO_APP_ID");
				request.setOpenId(mAccessToken.getUid());
				request.setAccessToken(mAccessToken.getToken());
				request.setOnRestListener(new ReqUserOriginSignUpRestListener(ReqUserOriginSignUp.ORIGINTYPE_WEIBO));
				request.startRequest();
			} else {
				// Defaults to an empty string when the bundle has no code.
				String code = values.getString("code", "");
				Log.w(TAG, "应用程序签名不正确 code:" + code);
			}
		}

		/**
		 * Cancelling and SDK errors are ignored: no toast and no request.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * 腾讯登录(QQ)
	 */
	private class TencentUiListener implements IUiListener {
		/**
		 * Base QQ listener: onComplete casts the response to JSONObject and delegates to
		 * doComplete, which the QQ click handler overrides to start the sign-up.
		 */
		@Override
		public void onComplete(Object response) {
			JSONObject responseJsonObject = (JSONObject) response;
			doComplete(responseJsonObject);
		}

		/**
		 * Does nothing by default; errors and cancellation below are also ignored.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError uiError) {
		}

		@Override
		public void onCancel() {
		}
	}
}
