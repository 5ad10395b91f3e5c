/*
 * Fetches the announcements of one school and lists them. init reads the school id and name from
 * the intent, titles the action bar and, if the network is available, sends a ReqAnnouncements
 * request for that tenant with receivers "guardian". A successful JSON reply with a non-empty
 * "result" array is stored and handed to SchoolAnnouncementListAdapter. No network, a request
 * error or unparsable JSON shows a blank page instead, and its reload button restores the content
 * and runs init again.
 */
package com.dravevex.guardian.activities.circle;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.circle.SchoolAnnouncementListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqAnnouncements;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园公告列表Activity
 */
@EActivity(R.layout.activity_announcement_list)
public class SchoolAnnouncementListActivity extends BaseFragmentActivity{
	private static final String TAG = SchoolAnnouncementListActivity.class.getSimpleName();
	@ViewById(R.id.action_bar_customer)
	RelativeLayout mActionBar;
	@ViewById(R.id.rl_content)
	RelativeLayout rlContent;
	@ViewById(R.id.rl_result_container)
	RelativeLayout rlResultContainer;
	@ViewById(R.id.lv_school_announcements_list)
	ListView mLvSchoolAnnouncementsList;
	
	/**
	 * Tenant id sent with the request; it is read from the "schoolId" extra on every run of init.
	 */
	private String mSchoolId;
	private String mSchoolName;
	/**
	 * Last non-empty result array; it is set only from a successful reply and then given to the
	 * adapter.
	 */
	private JSONArray mSchoolAnnouncementsData;
	private SchoolAnnouncementListAdapter mSchoolAnnouncementListAdapter;

	@AfterViews
	public void init(){
		mSchoolId = getIntent().getStringExtra("schoolId");
		mSchoolName = getIntent().getStringExtra("schoolName");
		initActionBar();
		getSchoolAnnouncementList();
	}
	
	private void initActionBar(){
		setCustomActionbar(mActionBar);
		// Falls back to the generic title when the caller gave no school name.
		if (mSchoolName != null) {
			setCustomActionBarTitle(mSchoolName);
		}else {
			setCustomActionBarTitle("公告");
		}
	}
	
	
	private void getSchoolAnnouncementList(){
		// Without network no request is made, and the toast and blank page are shown at once.
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showNetErrorPage();
		}else {
			ReqAnnouncements reqAnnouncements = new ReqAnnouncements();
			reqAnnouncements.setTenantId(mSchoolId);
			reqAnnouncements.setReceivers("guardian");
			reqAnnouncements.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
				
				@Override
				public void onStarted(BaseRequestWithVolley request) {
					showLoadingDialog();
				}
				
				@Override
				public void onEndedWithError(VolleyError error) {
					Log.e(TAG, error.toString());
					hideLoadingDialog();
					showNetErrorPage();
				}
				
				@Override
				public void onCompleted(String response) {
					hideLoadingDialog();
					try {
						JSONObject resp = new JSONObject(response);
						// A reply with success false, or with an empty result array, falls through
						// every branch: the loading dialog closes, but neither the list nor the
						// error page appears.
						if (resp.getBoolean("success")) {
							JSONArray result = JsonUtils.getArrayValue(resp, "result");
							if (result.length() != 0) {
								mSchoolAnnouncementsData = result;
								showSchoolAnnouncementsData();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showNetErrorPage();
					}
				}
			});
			reqAnnouncements.startRequest();
		}
	}
	
	private void showSchoolAnnouncementsData(){
		// The list view is made visible only here, after data has arrived.
		mLvSchoolAnnouncementsList.setVisibility(View.VISIBLE);
		// The adapter wraps the stored JSONArray directly.
		mSchoolAnnouncementListAdapter = new SchoolAnnouncementListAdapter(this, mSchoolAnnouncementsData);
		View listHeaderAndFooter = mInflater.inflate(R.layout.common_announcement_list_header, null);
		View listFooter = mInflater.inflate(R.layout.common_announcement_list_header, null);
		// Headers and footers are added before setAdapter, which older ListView versions require.
		// A separately inflated view is passed to each call.
		mLvSchoolAnnouncementsList.addHeaderView(listHeaderAndFooter);
		mLvSchoolAnnouncementsList.addFooterView(listFooter);
		mLvSchoolAnnouncementsList.setAdapter(mSchoolAnnouncementListAdapter);
	}
	
	private void showNetErrorPage() {
		BlankPageView mBlankPageView = new BlankPageView(rlResultContainer,
				true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView
				.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {

					@Override
					public void onReload() {
						// Reload clears the container and re-adds rlContent so the normal layout
						// is back before init re-reads the extras and requests again.
						rlResultContainer.removeAllViews();
						rlResultContainer.addView(rlContent);
						init();
					}
				});
		mBlankPageView.show();
	}
}
