/*
 * Lets the user rename one child. The form opens prefilled with that child's cached name, and
 * confirm checks the typed name before sending it with the child's id. init reads the position and
 * id extras first, because initActionBar indexes the cached children with the position. The
 * network is checked at start and again on confirm; offline, showErrorPage covers the form, and
 * its retry puts the form back and repeats the online setup. Success finishes with RESULT_OK and a
 * DATA_CHANGED flag, while failure keeps the form open with a toast.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqChangeChildrenName;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.request.base.BaseRequestWithVolley.OnRestListener;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.BlankPageView.BlankPageType;
import com.dravevex.guardian.view.BlankPageView.OnReloadListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_children_name)
public class ChangeChildrenNameActivity extends BaseFragmentActivity {

	private static final String TAG = ChangeChildrenNameActivity.class
			.getSimpleName();
	
	@ViewById(R.id.action_bar_customer)
	RelativeLayout action_bar_customer;

	@ViewById
	LinearLayout ll_content;
	
	@ViewById
	RelativeLayout rl_change_children_name_container;
	
	@ViewById
	EditText edttext_change_child_name;

	@ViewById
	Button btn_change_child_name_confirm;

	/**
	 * Both arrive as intent string extras: mChildId is sent to the server, and mChildPosition
	 * indexes the cached profile's children array.
	 */
	String mChildId = null;
	String mChildPosition = null;

	@AfterViews
	public void init() {
		// This must run before initActionBar. childPosition has to be a decimal string within the
		// cached children array, or parseInt or the array index throws there.
		mChildPosition = getIntent().getStringExtra("childPosition");
		mChildId = getIntent().getStringExtra("childId");

		initActionBar();
		initWhenOnline();
	}

	/**
	 * Sets up the keyboard and the text watcher, added once, when online; offline, shows the
	 * error page.
	 */
	private void initWhenOnline() {
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error,
					Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			initKeyboard();
			// initWhenOnline runs again on each retry from the error page, so removing the watcher
			// before adding it keeps one registration however many retries occur.
			edttext_change_child_name.removeTextChangedListener(editName);
			edttext_change_child_name.addTextChangedListener(editName);
		}
	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(getString(R.string.children_name_ab_title));
		// initActionBar runs before the network check, so the name is filled in even offline, and
		// the form a retry restores already holds it.
		edttext_change_child_name.setText(UserInfoUtils.getProfileInfo()
				.getChildren()[Integer.parseInt(mChildPosition)].getName());
	}

	private void initKeyboard() {
		edttext_change_child_name.setFocusable(true);
		edttext_change_child_name.setFocusableInTouchMode(true);
		edttext_change_child_name.requestFocus();
		// Puts the cursor after the prefilled text, e.g. at index 3 for a three-letter name, so
		// typing appends rather than inserting at the start.
		edttext_change_child_name
				.setSelection(edttext_change_child_name.getText().length());
		// Opens the soft keyboard with the window and resizes the layout to sit above it instead
		// of being covered.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private final TextWatcher editName = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 修改孩子姓名
	 */
	@Click(R.id.btn_change_child_name_confirm)
	void changeChildNameConfirm() {
		// The network is rechecked here because it may have dropped since init; offline, nothing
		// is sent.
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error,
					Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			final String childName = edttext_change_child_name.getText()
					.toString();

			// An empty field gets its own message here, so it never reaches ValidateUtils.isName
			// or the server.
			if ("".equals(childName)) {
				Toast.makeText(this,
						R.string.children_name_btn_confirm_error_msg_1,
						Toast.LENGTH_SHORT).show();
			} else if (!ValidateUtils.isName(childName)) {
				Toast.makeText(this,
						R.string.children_name_btn_confirm_error_msg_2,
						Toast.LENGTH_SHORT).show();
			} else {
				ReqChangeChildrenName reqChangeChildrenName = new ReqChangeChildrenName();
				reqChangeChildrenName.setChildId(mChildId);
				reqChangeChildrenName.setName(childName);

				reqChangeChildrenName
						.setOnRestListener(new OnRestListener() {

							@Override
							public void onStarted(BaseRequestWithVolley request) {

							}

							@Override
							public void onCompleted(String response) {
								try {
									JSONObject result = new JSONObject(response);

									// A reply without a boolean "success" throws JSONException,
									// which is only printed: no toast appears and the activity
									// stays open.
									if (result.getBoolean("success")) {

										Intent intent = new Intent();
										intent.putExtra("DATA_CHANGED", true);
										// This is set before finish so the caller receives
										// RESULT_OK with DATA_CHANGED true. The cached profile is
										// left as is here.
										setResult(RESULT_OK, intent);

										Toast.makeText(
												ChangeChildrenNameActivity.this,
												R.string.children_name_success_msg,
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(
												ChangeChildrenNameActivity.this,
												R.string.children_name_failed_msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onEndedWithError(VolleyError error) {
								// A Volley error shows the same failure text as a reply whose
								// "success" is false, and the form stays open for another try.
								Toast.makeText(
										ChangeChildrenNameActivity.this,
										R.string.children_name_failed_msg,
										Toast.LENGTH_SHORT).show();
							}
						});
				reqChangeChildrenName.startRequest();
			}
		}
	}
	
	private void showErrorPage(){
		 BlankPageView mBlankPageView = new BlankPageView(
					rl_change_children_name_container, true,
					BlankPageType.BlankPageTypeInvest);
			mBlankPageView.setOnReloadButtonListener(new OnReloadListener() {

				@Override
				public void onReload() {
					// Clearing the container first detaches ll_content if it is a child there,
					// because Android's addView throws for a view that already has a parent.
					rl_change_children_name_container.removeAllViews();
					rl_change_children_name_container.addView(ll_content);
					// Retry restores the form for editing. If still offline, this shows a fresh
					// error page.
					initWhenOnline();
				}
			});
			mBlankPageView.show();
	}
}
