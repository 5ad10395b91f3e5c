/*
 * Lets the user set a nickname for one child. Confirm sends whatever is typed, including an empty
 * field. init reads the position and id extras, sets the action bar, then checks the network; only
 * the online branch reads the cached nickname and sets up the keyboard and text watcher. Confirm
 * rechecks the network. A reply whose "success" is true finishes with RESULT_OK and a DATA_CHANGED
 * flag; anything else leaves the form open. Offline, showErrorPage covers the container, and its
 * retry only puts the form back.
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
import com.dravevex.guardian.request.ReqChangeChildrenNickname;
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

@EActivity(R.layout.activity_change_children_nickname)
public class ChangeChildrenNicknameActivity extends BaseFragmentActivity {

	private static final String TAG = ChangeChildrenNicknameActivity.class
			.getSimpleName();
	
	@ViewById(R.id.action_bar_customer)
	RelativeLayout action_bar_customer;

	@ViewById
	LinearLayout ll_content;
	
	@ViewById
	RelativeLayout rl_change_children_nickname_container;

	@ViewById
	EditText edttext_change_child_nickname;

	@ViewById
	Button btn_change_child_nickname_confirm;

	String mChildId = null;
	String mChildPosition = null;
	/**
	 * Set only in the online branch of init, so it stays null when the screen starts offline.
	 */
	String mChildNickname = null;

	@AfterViews
	public void init() {
		mChildPosition = getIntent().getStringExtra("childPosition");
		mChildId = getIntent().getStringExtra("childId");

		initActionBar();
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error,
					Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			// childPosition must be a decimal string that indexes the cached children array, or
			// parseInt or the index throws here.
			mChildNickname = UserInfoUtils.getProfileInfo().getChildren()[Integer.parseInt(mChildPosition)].getNickname();
			// A nickname that ValidateUtils.isEmpty accepts leaves the field as laid out instead
			// of being set.
			if (!ValidateUtils.isEmpty(mChildNickname)) {
				edttext_change_child_nickname.setText(mChildNickname);
			}
			
			initKeyboard();
			// Added without a prior remove because init is the only caller, and the error page's
			// retry does not come back here.
			edttext_change_child_nickname.addTextChangedListener(editName);
		}
	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(getString(R.string.children_nickname_ab_title));
	}

	private void initKeyboard() {
		edttext_change_child_nickname.setFocusable(true);
		edttext_change_child_nickname.setFocusableInTouchMode(true);
		edttext_change_child_nickname.requestFocus();
		// Puts the cursor after the prefilled nickname, e.g. at index 4 for a four-letter one.
		edttext_change_child_nickname
				.setSelection(edttext_change_child_nickname.getText().length());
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
	 * 修改孩子昵称
	 */
	@Click(R.id.btn_change_child_nickname_confirm)
	void changeChildNameConfirm() {
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error,
					Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			// The text is not checked here, so an empty field is sent as an empty nickname.
			final String childName = edttext_change_child_nickname.getText().toString();

			ReqChangeChildrenNickname reqChangeChildrenNickname = new ReqChangeChildrenNickname();
			reqChangeChildrenNickname.setChildId(mChildId);
			reqChangeChildrenNickname.setNickname(childName);

			reqChangeChildrenNickname.setOnRestListener(new OnRestListener() {

				@Override
				public void onStarted(BaseRequestWithVolley request) {

				}

				@Override
				public void onCompleted(String response) {
					try {
						JSONObject result = new JSONObject(response);

						// A reply without a boolean "success" throws JSONException, which is only
						// printed: no toast, and the form stays open.
						if (result.getBoolean("success")) {

							Intent intent = new Intent();
							intent.putExtra("DATA_CHANGED", true);
							// The caller receives RESULT_OK with DATA_CHANGED true; the cached
							// profile is not touched here.
							setResult(RESULT_OK, intent);

							Toast.makeText(ChangeChildrenNicknameActivity.this,
									R.string.children_nickname_success_msg,
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(ChangeChildrenNicknameActivity.this,
									R.string.children_nickname_failed_msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onEndedWithError(VolleyError error) {
					Toast.makeText(ChangeChildrenNicknameActivity.this,
							R.string.children_nickname_failed_msg,
							Toast.LENGTH_SHORT).show();
				}
			});
			reqChangeChildrenNickname.startRequest();
		}
	}
	
	private void showErrorPage(){
		 BlankPageView mBlankPageView = new BlankPageView(
				 rl_change_children_nickname_container, true,
					BlankPageType.BlankPageTypeInvest);
			mBlankPageView.setOnReloadButtonListener(new OnReloadListener() {

				@Override
				public void onReload() {
					// Clearing first detaches ll_content so addView does not throw. The prefill,
					// keyboard and watcher setup in init are not repeated here.
					rl_change_children_nickname_container.removeAllViews();
					rl_change_children_nickname_container.addView(ll_content);
				}
			});
			mBlankPageView.show();
	}
}
