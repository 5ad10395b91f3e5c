/*
 * Shows the children of the stored profile (UserInfoUtils.getProfileInfo) in a ListView through
 * ChildListAdapter. Tapping a row opens ChildInfoActivity_, and the add button opens
 * AddChildActivity_. Both screens are started for a result under their own request codes. Results
 * rebuild the list from the stored profile: after adding only on RESULT_OK, after child info every
 * time. If the device is offline at start, an error page replaces the content, and its reload
 * restores mRlContent and reruns init.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.ChildListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_child_list)
public class ChildListActivity extends BaseFragmentActivity {
	private static final int REQ_CODE_CHILD_INFO = 2;
	private static final int REQ_CODE_ADD_CHILD = 1;
	private static final String TAG = ChildListActivity.class.getSimpleName();
	@ViewById(R.id.action_bar_customer)
	RelativeLayout mActionBar;

	@StringArrayRes
	String[] tab_ids;
	@ViewById(R.id.rl_layout_container)
	RelativeLayout mRlLayoutContainer;
	@ViewById(R.id.rl_content)
	RelativeLayout mRlContent;
	@ViewById(R.id.lv_child)
	ListView mLvChild;
	ChildListAdapter mChildListAdapter;

	private ProfileInfoBean mProfileInfo;

	@AfterViews
	public void init() {
		// The action bar is set before the network check, so it is present even when the error
		// page is shown.
		initActionBar();

		if (CommonUtils.isNetAvilible() == false) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			initList();
		}
	}

	private void initActionBar() {
		setCustomActionbar(mActionBar);
		setCustomActionBarTitle("我的孩子");
	}

	/**
	 * Each call reads the profile again and builds a new adapter, so the list reflects whatever
	 * the stored profile holds at that moment.
	 */
	private void initList() {
		ProfileInfoBean mProfileInfoBean = UserInfoUtils.getProfileInfo();
		ProfileInfoBean.Children[] children = mProfileInfoBean.getChildren();
		mChildListAdapter = new ChildListAdapter(this, children);
		mLvChild.setAdapter(mChildListAdapter);
		mLvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The child is taken from the adapter at the tapped position. The position is sent
				// as a string, so the third row sends "2" as "childPosition", together with the
				// child's id as "childId".
				ProfileInfoBean.Children child = (ProfileInfoBean.Children) parent.getAdapter().getItem(position);

				ChildInfoActivity_.intent(ChildListActivity.this).extra("childPosition", String.valueOf(position))
						.extra("childId", child.get_id()).startForResult(REQ_CODE_CHILD_INFO);
			}
		});
	}

	@Click(R.id.btn_add_child)
	public void onAddChildBtnClick() {
		toAddChild();
	}

	private void toAddChild() {
		ProfileInfoBean.Children[] children = UserInfoUtils.getProfileInfo().getChildren();

		// Adding is refused when there is no children array or it already holds two or more. For
		// example, one child opens the add screen, while two children show the hint.
		if (children == null || children.length >= 2) {
			Toast.makeText(this, getString(R.string.profile_can_not_add_child_hint_msg), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AddChildActivity_.class);
			startActivityForResult(intent, REQ_CODE_ADD_CHILD);
		}
	}

	@OnActivityResult(REQ_CODE_ADD_CHILD)
	public void onAddChildResult(int resultCode, Intent data) {
		// A cancelled add leaves the list as it is.
		if (resultCode == RESULT_OK) {
			initList();
		}
	}

	@OnActivityResult(REQ_CODE_CHILD_INFO)
	public void onChildInfoResult(int resultCode, Intent data) {
		// The result code is ignored here: the list is rebuilt every time the child info screen
		// returns, since that screen may have changed the stored profile.
		initList();
	}

	private void showErrorPage() {
		BlankPageView mBlankPageView = new BlankPageView(mRlLayoutContainer, true,
				BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				// The reload clears the container and re-adds mRlContent, then init sets the
				// action bar again and rechecks the network, which may show the error page once
				// more.
				mRlLayoutContainer.removeAllViews();
				mRlLayoutContainer.addView(mRlContent);
				init();
			}
		});
		mBlankPageView.show();
	}
}
