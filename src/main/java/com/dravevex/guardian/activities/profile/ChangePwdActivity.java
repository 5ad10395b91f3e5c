/*
 * Collects the old password, a new password and its confirmation, checks them on the device, and
 * sends the old and new values to the server through ReqChangePwd. init runs once the views are
 * bound: offline it shows a toast and the error page, otherwise it sets up the action bar.
 * confirmChange repeats the network check, validates the fields, then starts the request, whose
 * listener reports the outcome with a toast and closes the screen only on success. The error
 * page's reload puts the form back, rebuilds the action bar and calls confirmChange, which submits
 * whatever the fields hold at that moment.
 */
package com.dravevex.guardian.activities.profile;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqChangePwd;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.view.BlankPageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_pwd_change)
public class ChangePwdActivity extends BaseFragmentActivity {
	private static final String TAG = ChangePwdActivity.class.getSimpleName();

	@ViewById(R.id.action_bar_customer)
	RelativeLayout		action_bar_customer;
	@ViewById
	RelativeLayout		rl_change_pwd_container;
	@ViewById
	LinearLayout		ll_content;

	@ViewById
	EditText			edtTxt_old_pwd;
	@ViewById
	EditText			edttxt_new_pwd;
	@ViewById
	EditText			edttxt_new_pwd_comfirm;

	@ViewById
	Button				btn_confirm;

	@AfterViews
	public void init() {

		// Offline, the action bar is not set up here; it is set up only when the error page's
		// reload runs.
		if (CommonUtils.isNetAvilible() == false) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			initActionBar();
		}

	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(getString(R.string.pwd_change_ab_title));

	}

	@Click(R.id.btn_confirm)
	void confirmChange() {
		if (CommonUtils.isNetAvilible() == false) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			String oldPwd = edtTxt_old_pwd.getText().toString();
			String newPwd = edttxt_new_pwd.getText().toString();
			String newConfirm = edttxt_new_pwd_comfirm.getText().toString();

			// The checks run in order and only the first failing one shows its hint. For example,
			// an empty old password plus mismatched new values shows only the old-password hint.
			// Only an exactly empty string fails, so a value of spaces passes.
			if ("".equals(oldPwd)) {
				Toast.makeText(this, getString(R.string.pwd_change_old_pwd_after_confirm_hint), Toast.LENGTH_SHORT).show();
			} else if ("".equals(newPwd)) {
				Toast.makeText(this, getString(R.string.pwd_change_new_pwd_after_confirm_hint), Toast.LENGTH_SHORT).show();
			} else if ("".equals(newConfirm)) {
				Toast.makeText(this, getString(R.string.pwd_change_confirm_pwd_after_confirm_hint), Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(newConfirm)) {
				Toast.makeText(this, getString(R.string.pwd_change_new_pwd_check_hint), Toast.LENGTH_SHORT).show();
			} else {
				ReqChangePwd reqChangePwd = new ReqChangePwd();

				reqChangePwd.setOldPassword(oldPwd);
				reqChangePwd.setNewPassword(newPwd);

				// onStarted does nothing, so no loading indicator appears while the request runs.
				reqChangePwd.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

					@Override
					public void onStarted(BaseRequestWithVolley request) {
					}

					@Override
					public void onEndedWithError(VolleyError err) {
						Toast.makeText(ChangePwdActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCompleted(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);

							// getBoolean throws if "success" is missing or not a boolean. That
							// exception is caught below and no toast is shown.
							if (jsonObject.getBoolean("success")) {
								Toast.makeText(ChangePwdActivity.this, R.string.pwd_change_btn_confirm_success_msg, Toast.LENGTH_SHORT)
										.show();
								// The screen closes only on success, so after a failure the user
								// can edit the fields and try again.
								finish();
							} else {
								Toast.makeText(ChangePwdActivity.this, R.string.pwd_change_btn_confirm_failed_msg, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				reqChangePwd.startRequest();
			}
		}

	}

	private void showErrorPage() {
		BlankPageView mBlankPageView = new BlankPageView(rl_change_pwd_container, true,
				BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				// The container is cleared and ll_content is added back so the form replaces the
				// error page before the submit is retried.
				rl_change_pwd_container.removeAllViews();
				rl_change_pwd_container.addView(ll_content);
				initActionBar();
				// If the device is still offline, confirmChange shows the error page again.
				confirmChange();
			}
		});
		mBlankPageView.show();
	}
}
