/*
 * Edits the profile's description, sent as its signature, and stores it in the cached profile once
 * the server accepts it. init fills the field from the cached signature before the network check,
 * so the text is present even offline. initWhenOnline sets up the action bar, then after a 500 ms
 * timer focuses the field and shows the keyboard on the UI thread. Confirm rechecks the network,
 * rejects an empty description, and otherwise sends the request. Success saves the cache, returns
 * RESULT_OK and finishes.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.request.ReqChangeDescription;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.request.base.BaseRequestWithVolley.OnRestListener;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.BlankPageView.BlankPageType;
import com.dravevex.guardian.view.BlankPageView.OnReloadListener;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_change_description)
public class ChangeDescriptionActivity extends BaseFragmentActivity {
	@ViewById(R.id.action_bar_customer)
	RelativeLayout action_bar_customer;
	
	@ViewById
	LinearLayout ll_content;
	
	@ViewById
	RelativeLayout rl_change_description_container;
	
	@ViewById
	EditText edttext_change_description;
	
	@ViewById
	Button btn_change_description_confirm;

    private static final String TAG = ChangePwdActivity.class.getSimpleName();
	
	
	@AfterViews
	public void init(){
		edttext_change_description.setText(UserInfoUtils.getProfileInfo().getSignature());
		initWhenOnline();
	}

	/** Sets up the action bar and keyboard when online; offline, shows the error page. */
	private void initWhenOnline() {
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error,
					Toast.LENGTH_SHORT).show();
			showErrorPage();
		}else{
			// The action bar is set up only online, so an offline start leaves it unset until a
			// retry finds the network.
			initActionBar();
			initKeyboard();
		}
	}
	
	private void initActionBar (){
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(getString(R.string.change_description_ab_title));
	}
	
	private void initKeyboard() {
		// A TimerTask runs on the Timer's own background thread, not the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the task makes the timer one-shot and ends its thread after
				// this run.
				timer.cancel();
				// Views and the input method must be touched on the UI thread, which is why the
				// work hops here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						edttext_change_description.setFocusable(true);
						edttext_change_description.setFocusableInTouchMode(true);
						edttext_change_description.requestFocus();
						edttext_change_description
								.setSelection(edttext_change_description
										.getText().length());
						InputMethodManager inputManager = (InputMethodManager) ChangeDescriptionActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// An input method can ignore this request before the window has focus, so
						// it is made only after the 500 ms delay.
						inputManager.showSoftInput(edttext_change_description,
								0);
					}
				});
			}
		}, 500);

	}
	
	@Click(R.id.btn_change_description_confirm)
	void confirm (){
		// The click handler only delegates; all checks and the request live in changeDescription.
		changeDescription();
	}
	
	private void changeDescription(){
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error,
					Toast.LENGTH_SHORT).show();
			showErrorPage();
		}else{
			// Declared final so the success callback can write it into the cached profile.
			final String description = edttext_change_description.getText().toString();
			// Only the exact empty string is rejected; e.g. " " passes and is sent.
			if("".equals(description)){
				Toast.makeText(this, R.string.change_description_error_msg, Toast.LENGTH_SHORT).show();
			}else{
				ReqChangeDescription reqChangeDescription = new ReqChangeDescription();
				reqChangeDescription.setSignature(description);
				reqChangeDescription.setOnRestListener(new OnRestListener() {
					
					@Override
					public void onStarted(BaseRequestWithVolley request) {
						
					}
					
					@Override
					public void onCompleted(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							if(result.getBoolean("success")){
								Intent intent = new Intent();
								// This intent carries no extra, unlike the child screens, so the
								// caller sees only RESULT_OK.
								setResult(RESULT_OK, intent);
								// The cache is updated only after the server accepts, so a refused
								// or failed request leaves the stored signature unchanged.
								ProfileInfoBean profileInfoBean = UserInfoUtils.getProfileInfo(); 
								profileInfoBean.setSignature(description);
								UserInfoUtils.saveProfileInfo(profileInfoBean);
								Toast.makeText(ChangeDescriptionActivity.this,
										R.string.change_description_suceess_msg,
										Toast.LENGTH_SHORT).show();
								finish();
							}else{
								// The server's text is shown only when both "error" and its
								// "message" exist. Otherwise a refused change shows nothing and
								// the form stays open.
								if(result.has("error")){
									if(result.getJSONObject("error").has("message")){
										Toast.makeText(
												ChangeDescriptionActivity.this,
												result.getJSONObject("error").getString("message"),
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
						// A Volley error shows the network error text rather than a change-failed
						// message.
						Toast.makeText(ChangeDescriptionActivity.this, R.string.msg_network_error,
								Toast.LENGTH_SHORT).show();
					}
				});
				reqChangeDescription.startRequest();
			}
		}
	}
	
	private void showErrorPage(){
		BlankPageView mBlankPageView = new BlankPageView(
				rl_change_description_container, true,
				BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new OnReloadListener() {

			@Override
			public void onReload() {
				// Clearing first detaches ll_content so that re-adding it does not throw.
				rl_change_description_container.removeAllViews();
				rl_change_description_container.addView(ll_content);
				// Retry sets the action bar and keyboard up and keeps the typed text. If still
				// offline, this shows a fresh error page.
				initWhenOnline();
			}
		});
		mBlankPageView.show();
	}
}
