/*
 * Shows a contestant's contest progress as a timeline list, with the latest visible stage first,
 * and offers an action for each stage. init checks the network, installs a fresh adapter and
 * fetches the contestant details. The response fills the shared fields mContestantDetailData,
 * mTimeLineData, mCurrentIndex and scheduleCount, and the adapter reads them directly when the
 * list asks for rows. Row buttons open an online exam page, a personal-data form or payment
 * (directly or after creating an order), or send a stage confirmation. Returning from those
 * screens, or a successful confirmation, broadcasts action_reload_contest_detail locally and calls
 * init again to refetch and redraw.
 */
package com.dravevex.guardian.activities.city.contest;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.OnlineExamWebViewActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;
import com.dravevex.guardian.request.ReqContestContestantDetails;
import com.dravevex.guardian.request.ReqContestStageConfirm;
import com.dravevex.guardian.request.ReqGetOrderList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_contest_schedule)
public class MyContestScheduleActivity extends BaseFragmentActivity {
	private static final String TAG = MyContestScheduleActivity.class.getSimpleName();

	/**
	 * Recreated on every init call, so a reload replaces the list's adapter instead of reusing the
	 * old one.
	 */
	private MyContestScheduleListAdapter mMyContestScheduleListAdapter;

	@ViewById
	RelativeLayout action_bar_customer;

	@ViewById(R.id.rl_container)
	RelativeLayout mRlContainer;

	@ViewById(R.id.clv_my_contest_schedule_list)
	ListView mContestScheduleList;

	/**
	 * Read from the "contestantId" intent extra in init and sent with the exam and confirm
	 * requests.
	 */
	private String mContestantId;

	/**
	 * The "result" object of the details response; its "contest", "contestant" and "_id" entries
	 * feed the submit, payment and order steps.
	 */
	private JSONObject mContestantDetailData;

	private JSONArray mTimeLineData;

	/**
	 * Server index of the current stage in the timeline; it caps how many rows are shown.
	 */
	private int mCurrentIndex;

	/**
	 * Number of rows the adapter reports: the timeline length capped at mCurrentIndex + 1. It
	 * stays 0 until a details response with a non-empty timeline arrives, and the exam, form and
	 * payment callbacks set it back to 0 before reloading.
	 */
	private int scheduleCount = 0;

	@AfterViews
	public void init() {
		initActionBar();
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
		} else {
			mMyContestScheduleListAdapter = new MyContestScheduleListAdapter();
			mContestScheduleList.setAdapter(mMyContestScheduleListAdapter);
			mContestantId = getIntent().getStringExtra("contestantId");
			getContestantDetail(mContestantId);

		}
	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		/** 页面标题 */
		setCustomActionBarTitle(getString(R.string.my_contest_schedule_ab_title));
	}

	/**
	 * Fetches the contestant details and, on success, reveals the container and computes the
	 * visible row count before refreshing the list. A failed response shows the server message
	 * when there is one. A JSONException, such as a missing currentIndex, is only printed, so the
	 * list keeps its old count.
	 */
	private void getContestantDetail(String contestantId) {

		ReqContestContestantDetails mReq = new ReqContestContestantDetails();
		mReq.setContestantId(contestantId).setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				showLoadingDialog();
			}
			
			@Override
			public void onCompleted(String response) {
				hideLoadingDialog();
				try {
					JSONObject resp = new JSONObject(response);
					Log.d(TAG, "resp ======== " + resp);
					if (resp.getBoolean("success")) {
						mRlContainer.setVisibility(View.VISIBLE);
						mContestantDetailData = JsonUtils.getObjectValue(
								resp, "result");
						mTimeLineData = JsonUtils.getArrayValue(
								mContestantDetailData, "timeline");
						mCurrentIndex = mContestantDetailData
								.getInt("currentIndex");
						Log.d(TAG, "mContestantDetailData ==== "
								+ mContestantDetailData);
						// Stages after the current one are hidden. Example: 5 stages with
						// currentIndex 2 give scheduleCount 3 (indexes 0 to 2), while 2 stages
						// with currentIndex 4 keep it at 2. An empty timeline leaves the count
						// unchanged.
						if (mTimeLineData.length() > 0) {
							scheduleCount = mTimeLineData.length();
							if (scheduleCount > mCurrentIndex) {
								scheduleCount = mCurrentIndex;
								scheduleCount++;
							}
						}
						mMyContestScheduleListAdapter.setData(mTimeLineData);
						mMyContestScheduleListAdapter.notifyDataSetChanged();
					} else {
						if (JsonUtils.hasErrorMsg(resp)) {
							Toast.makeText(MyContestScheduleActivity.this,
									JsonUtils.getErrorMsg(resp),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onEndedWithError(VolleyError error) {
				hideLoadingDialog();
				Log.e(TAG, error.toString());
			}
		});
		mReq.startRequest();
	}

	/**
	 * The row count is read from the activity's scheduleCount, not from timeLineData's length, so
	 * that count has to be set before notifyDataSetChanged, as getContestantDetail does.
	 */
	private class MyContestScheduleListAdapter extends BaseAdapter {
		JSONArray timeLineData;

		public void setData(JSONArray data) {
			timeLineData = data;
			Log.d(TAG, "timeLineData ==== " + timeLineData);
		}

		@Override
		public int getCount() {
			return scheduleCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "scheduleCount === " + scheduleCount);
			Log.d(TAG, "position = " + position);
			final MyContestScheduleHolder holder;
			// New row views get a holder stored as their tag; recycled views reuse it and skip the
			// findViewById calls.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.common_my_contest_schedule_list_item, null);
				holder = new MyContestScheduleHolder();
				holder.imgArrayRight = (ImageView) convertView.findViewById(R.id.img_arrow_right);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
				holder.txtStatusName = (TextView) convertView.findViewById(R.id.txt_status_name);
				holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
				holder.txtLink = (TextView) convertView.findViewById(R.id.txt_contest_link);
				holder.imgScheduleTop = (ImageView) convertView.findViewById(R.id.img_schedule_top);
				holder.imgScheduleMiddle1 = (ImageView) convertView.findViewById(R.id.img_activity_progress_icon_outside);
				holder.imgScheduleMiddle2 = (ImageView) convertView.findViewById(R.id.img_activity_progress_icon_inside);
				holder.btnShortcut = (Button) convertView.findViewById(R.id.btn_shortcut);
				convertView.setTag(holder);
			} else {
				holder = (MyContestScheduleHolder) convertView.getTag();
			}
			try {
				holder.txtDate.setText(JsonUtils.getStringValue(timeLineData.getJSONObject(scheduleCount - (position + 1)),"time"));
				holder.txtStatusName.setText(JsonUtils.getStringValue(timeLineData.getJSONObject(scheduleCount - (position + 1)), "name"));
				// The description line is hidden when the stage has no description value.
				if (JsonUtils.hasValue(timeLineData.getJSONObject(scheduleCount - (position + 1)), "description")) {
					holder.txtStatus.setVisibility(View.VISIBLE);
					holder.txtStatus.setText(JsonUtils.getStringValue(timeLineData.getJSONObject(scheduleCount - (position + 1)),"description"));
				} else {
					holder.txtStatus.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Only the top row, the current stage, gets the progress-icon and highlighted-text
			// styling here.
			if (position == 0) {
				holder.imgScheduleTop.setVisibility(View.GONE);
				holder.imgScheduleMiddle1.setVisibility(View.VISIBLE);
				holder.imgScheduleMiddle2.setImageResource(R.drawable.shape_activity_progress_icon);

				holder.txtStatus.setTextColor(getResources().getColor(R.color.common_color_app_main));
				holder.txtStatusName.getPaint().setFakeBoldText(true);
			}

			try {
				// The action button appears only when the stage has a non-empty "type". Every
				// other case hides it, which also clears a button left on a recycled view.
				if (timeLineData.getJSONObject(scheduleCount - (position + 1)).has("type")) {
					if (!ValidateUtils.isEmpty(timeLineData.getJSONObject(scheduleCount - (position + 1)).getString("type"))) {
						final String type = JsonUtils.getStringValue(timeLineData.getJSONObject(scheduleCount - (position + 1)),"type");
						switch (type) {
						// For "test" the stage object is passed along so the click can send its
						// stageId.
						case "test":
							showShortcutBtn(holder, "初赛", type, false, timeLineData.getJSONObject(scheduleCount - (position + 1)));
							break;
						case "submit":
							showShortcutBtn(holder, "完善信息", type);
							break;
						case "entry_fee":
							showShortcutBtn(holder, "缴费", type);
							break;
						default:
							// Any other type gets a confirm button only when the stage carries
							// contestantConfirmed and it is false. A missing flag, or true, hides
							// the button.
							boolean isNeedConfirm = true;
							if (timeLineData.getJSONObject(scheduleCount - (position + 1)).has("contestantConfirmed")) {
								if (JsonUtils.getBooleanValue(timeLineData.getJSONObject(scheduleCount - (position + 1)),"contestantConfirmed")) {
									isNeedConfirm = false;
								}
								if (isNeedConfirm) {
									showShortcutBtn(holder, "确认", type, true, timeLineData.getJSONObject(scheduleCount - (position + 1)));
								}else {
									holder.btnShortcut.setVisibility(View.GONE);
								}
							}else {
								holder.btnShortcut.setVisibility(View.GONE);
							}
							break;
						}
					}else {
						holder.btnShortcut.setVisibility(View.GONE);
					}
				} else {
					holder.btnShortcut.setVisibility(View.GONE);
				}
				// A stage "link" object shows its name as clickable text. The click opens the exam
				// web view with the link's url, under the same result code as the exam button, so
				// returning triggers a reload.
				if (timeLineData.getJSONObject(scheduleCount - (position + 1)).has("link")) {
					final JSONObject link = timeLineData.getJSONObject(scheduleCount - (position + 1)).getJSONObject("link");
					holder.txtLink.setVisibility(View.VISIBLE);
					holder.txtLink.setText(JsonUtils.getStringValue(link, "name"));
					holder.txtLink.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OnlineExamWebViewActivity_.intent(MyContestScheduleActivity.this).
							extra("url", JsonUtils.getStringValue(link, "url")).startForResult(REQ_CODE_ONLINE_EXAM);
						}
					});
				}else {
					holder.txtLink.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Overload for types whose click needs no stage data; it passes no confirmation and null data.
	 */
	private void showShortcutBtn(final MyContestScheduleHolder holder ,
			final String btnText,final String type) {
		showShortcutBtn(holder, btnText, type, false, null);
	}

	/**
	 * Shows the row button and binds its click by type. The listener captures this row's data and
	 * isNeedConfirm, so rebinding on a recycled view replaces the earlier stage's action.
	 */
	private void showShortcutBtn(final MyContestScheduleHolder holder ,
			final String btnText,final String type,final boolean isNeedConfirm ,final JSONObject data) {
		holder.btnShortcut.setVisibility(View.VISIBLE);
		holder.btnShortcut.setText(btnText);
		holder.btnShortcut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case "test":
					OnlineExamWebViewActivity_.intent(MyContestScheduleActivity.this).
					extra("contestantId", mContestantId).
					extra("stageId", JsonUtils.getStringValue(data, "stageId")).startForResult(REQ_CODE_ONLINE_EXAM);
					break;
				case "submit":
					// For submit, passes the contest _id, the contestant childId and this screen's
					// own isNationalIdRequired extra (default false) to the personal-data form.
					PerfectPersonalDataActivity_.intent(MyContestScheduleActivity.this).
					extra("contestId", JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestantDetailData, "contest"), "_id")).
					extra("isNationalIdRequired", getIntent().getBooleanExtra("isNationalIdRequired", false)).
					extra("childId", JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestantDetailData, "contestant"), "childId")).
					startForResult(REQ_CODE_PERFECT_PERSONAL);
					break;
				case "entry_fee":
					// Payment always uses the timeline entry at scheduleCount - 1, the current
					// stage in the top row, not the row that was clicked. With scheduleCount 3
					// that is index 2.
					JSONObject timeLineCurrent = JsonUtils.getObjectValue(mTimeLineData, scheduleCount - 1);
					// A non-empty orderId goes straight to payment. An orderId that is present but
					// empty does nothing. A missing orderId creates an order first.
					if (timeLineCurrent.has("orderId")) {
						try {
							if (!ValidateUtils.isEmpty(timeLineCurrent.getString("orderId"))) {
								JSONObject contest = JsonUtils.getObjectValue(mContestantDetailData, "contest");
								PaymentActivity_.intent(MyContestScheduleActivity.this).
								extra("commodityName", JsonUtils.getStringValue(contest, "name") + JsonUtils.getStringValue(timeLineCurrent, "name")).
								extra("totalFee", JsonUtils.getIntValue(timeLineCurrent, "fee")).
								extra("orderId", timeLineCurrent.getString("orderId")).
								extra("orderType", "contest").startForResult(REQ_CODE_PAYMENT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else {
						createContestOrder(timeLineCurrent);
					}
					break;
				// For other types, the click sends a confirmation only when the row was marked as
				// needing one.
				default:
					if (isNeedConfirm) {
						contestantConfirm(JsonUtils.getStringValue(data, "stageId"));
					}
					break;
				}
			}
		});
	}

	/**
	 * Looks up existing orders for this contestant, contest and stage. When at least one is found,
	 * payment opens with the first order's tradeNo. An empty result falls through to
	 * createContestOrder, whose response hides the loading dialog this request opened.
	 */
	private void checkOrder(final JSONObject timeLineCurrent) {
		ReqGetOrderList req = new ReqGetOrderList();
		req.setConsigneeId(JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestantDetailData, "contestant"), "childId"));
		req.setItemId(JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestantDetailData, "contest"), "_id"));
		req.setItemType("contest");
		req.setPackageId(JsonUtils.getStringValue(timeLineCurrent, "stageId"));
		req.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				showLoadingDialog();
			}
			
			@Override
			public void onCompleted(String response) {
				try {
					JSONObject resp = new JSONObject(response);
					if (resp.getBoolean("success")) {
						// On the other branch the dialog stays up until createContestOrder's
						// response hides it.
						if (resp.has("result") && resp.getJSONArray("result").length() > 0) {
							hideLoadingDialog();
							JSONArray results = resp.getJSONArray("result");
							JSONObject contest = JsonUtils.getObjectValue(mContestantDetailData, "contest");
							PaymentActivity_.intent(MyContestScheduleActivity.this).
							extra("commodityName", JsonUtils.getStringValue(contest, "name") + JsonUtils.getStringValue(timeLineCurrent, "name")).
							extra("totalFee", JsonUtils.getIntValue(timeLineCurrent, "fee")).
							extra("tradeNo", results.getJSONObject(0).getString("tradeNo")).
							extra("orderType", "contest").startForResult(REQ_CODE_PAYMENT);
						}else {
							createContestOrder(timeLineCurrent);
						}
					}else {
						hideLoadingDialog();
						if (resp.has("error") && resp.getJSONObject("error").has("message")) {
							Toast.makeText(MyContestScheduleActivity.this, resp.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
						}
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
		req.startRequest();
	}

	/**
	 * Submits a new order whose consignee is this contestant record's _id and whose single item is
	 * the contest, with the stage as packageId. It then opens payment with the returned tradeNo. A
	 * JSONException while building params is printed, and the possibly partial params are still
	 * sent.
	 */
	private void createContestOrder(final JSONObject timeLineCurrent) {
		ReqAccountOrderSubmit req = new ReqAccountOrderSubmit();
		JSONObject params = new JSONObject();
		JSONObject consignee = new JSONObject();
		JSONArray items = new JSONArray();
		try {
			consignee.put("_id", JsonUtils.getStringValue(mContestantDetailData, "_id"));
			consignee.put("type", "contestant");
			params.put("consignee", consignee);

			JSONObject item = new JSONObject();
			item.put("_id", JsonUtils.getStringValue(JsonUtils.getObjectValue(mContestantDetailData, "contest"), "_id"));
			item.put("type", "contest");
			item.put("packageId",JsonUtils.getStringValue(timeLineCurrent, "stageId"));
			items.put(item);
			params.put("items", items);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setParams(params);
		req.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			// Shows no loading dialog itself, yet its completion and error handlers both hide it.
			@Override
			public void onStarted(BaseRequestWithVolley request) {
			}
			@Override
			public void onCompleted(String response) {
				hideLoadingDialog();
				try {
					JSONObject resp = new JSONObject(response);
					if (resp.getBoolean("success")) {
						if (resp.has("result")) {
							JSONObject result = resp.getJSONObject("result");
							JSONObject contest = JsonUtils.getObjectValue(mContestantDetailData, "contest");
							PaymentActivity_.intent(MyContestScheduleActivity.this).
							extra("commodityName", JsonUtils.getStringValue(contest, "name") + JsonUtils.getStringValue(timeLineCurrent, "name")).
							extra("totalFee", JsonUtils.getIntValue(timeLineCurrent, "fee")).
							extra("tradeNo", result.getString("tradeNo")).
							extra("orderType", "contest").startForResult(REQ_CODE_PAYMENT);
						}
					}else {
						if (JsonUtils.hasErrorMsg(resp)) {
							Toast.makeText(MyContestScheduleActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onEndedWithError(VolleyError error) {
				Log.e(TAG, error.toString());
				hideLoadingDialog();
			}

		});
		req.startRequest();
	}

	/**
	 * Caches a row's child views and is held as the convertView tag.
	 */
	private static class MyContestScheduleHolder {
		ImageView imgArrayRight;
		TextView txtDate;
		TextView txtStatusName;
		TextView txtStatus;
		ImageView imgScheduleTop;
		ImageView imgScheduleMiddle1;
		ImageView imgScheduleMiddle2;
		Button btnShortcut;
		TextView txtLink;
	}

	/**
	 * Request codes passed to startForResult; each matching handler below reloads the schedule.
	 */
	public static final int REQ_CODE_ONLINE_EXAM = 0;
	@OnActivityResult(REQ_CODE_ONLINE_EXAM)
	public void onlineExamCallback(int resultCode,Intent data) {
		Log.d(TAG, "onlineExamCallback is called");
		scheduleCount = 0;
		//广播通知重新加载比赛详情
		Intent intent = new Intent();
    	intent.setAction("action_reload_contest_detail");
		LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
		
		init();
	}

	public static final int REQ_CODE_PERFECT_PERSONAL = 1;
	@OnActivityResult(REQ_CODE_PERFECT_PERSONAL)
	public void perfectPersonalDataCallback(int resultCode,Intent data) {
		Log.d(TAG, "perfectPersonalDataCallback is called resultcode = " + resultCode);
		if (resultCode == RESULT_OK) {
			scheduleCount = 0;
			//广播通知重新加载比赛详情
			Intent intent = new Intent();
			intent.setAction("action_reload_contest_detail");
			LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
			
			init();
		}
	}

	public static final int REQ_CODE_PAYMENT = 2;
	@OnActivityResult(REQ_CODE_PAYMENT)
	public void paymentCallback(int resultCode,Intent data) {
		Log.d(TAG, "paymentCallback is called resultcode = " + resultCode);
		scheduleCount = 0;
		//广播通知重新加载比赛详情
		Intent intent = new Intent();
		intent.setAction("action_reload_contest_detail");
		LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
		
		init();
	}

	/**
	 * Posts the contestantId and stageId as a confirmation. On success it notifies listeners and
	 * calls init to refetch, without resetting scheduleCount first. A failure shows the server
	 * message when present.
	 */
	private void contestantConfirm(String stageId){
		ReqContestStageConfirm req = new ReqContestStageConfirm();
		JSONObject params = new JSONObject();
		try {
			params.put("contestantId", mContestantId);
			params.put("stageId", stageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setParams(params);
		req.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				showLoadingDialog();
			}
			
			@Override
			public void onCompleted(String response) {
				hideLoadingDialog();
				try {
					JSONObject resp = new JSONObject(response);
					if (resp.getBoolean("success")) {
						//广播通知重新加载比赛详情
						Intent intent = new Intent();
						intent.setAction("action_reload_contest_detail");
						LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
						
						init();
					}else {
						if (JsonUtils.hasErrorMsg(resp)) {
							Toast.makeText(MyContestScheduleActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onEndedWithError(VolleyError error) {
				hideLoadingDialog();
				Log.e(TAG, error.toString());
			}

		});
		req.startRequest();
	}

}
