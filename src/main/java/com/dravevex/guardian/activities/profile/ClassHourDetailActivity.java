/*
 * Shows a paged list of course class-hour balances for the current guardian, fetched 20 rows at a
 * time with ReqClassHourDetail using type "course". init reads the guardian id from the stored
 * user info, sets the action bar and refresh colours, then calls initAll. initAll either shows an
 * error page that retries itself, or sets up the list: a new backing list, the adapter, the first
 * request, pull-to-refresh, load-more and item clicks. Every request shares one callback shape
 * that appends rows to mClassHourDetailList, which the adapter reads directly. The fields mSkip,
 * isFirst and isNoData track the paging offset, the loading dialog and the empty-page state.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ClassHourDetailListBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.request.ReqClassHourDetail;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_class_hour_detail)
public class ClassHourDetailActivity extends BaseFragmentActivity {
	@ViewById(R.id.action_bar_customer)
	RelativeLayout					mActionBarCustomer;
	@ViewById(R.id.srl_class_hour_detail)
	SwipeRefreshLayout				mSrlClassHourDetail;
	@ViewById(R.id.ll_container)
	LinearLayout					mLlContainer;
	@ViewById(R.id.lv_class_hour_detail)
	ListViewWithLoadMore			mLvClassHourDetail;
	private UserInfoBean			mUserInfoBean;
	/**
	 * Stays empty when no stored user info exists; requests are then sent with an empty guardian
	 * id.
	 */
	private String					mGuardianId		= "";
	/**
	 * Makes only the first request show the loading dialog. Either callback of that request clears
	 * it.
	 */
	private boolean					isFirst			= true;
	/**
	 * True while the no-data page replaces the list, so the next non-empty result puts
	 * mSrlClassHourDetail back into mLlContainer.
	 */
	private boolean					isNoData		= false;
	/**
	 * Offset of the most recently requested page. Load-more raises it before sending, and a failed
	 * load-more lowers it again.
	 */
	private int						mSkip			= 0;
	private String					TAG				= this.getClass().getSimpleName();

	private ClassHourDetailAdapter	mClassHourDetailAdapter;
	/**
	 * Shared with the adapter and created in initData. Until then the adapter reports zero rows.
	 */
	private List<ClassHourDetailListBean.ResultBean>	mClassHourDetailList;

	@AfterViews
	public void init() {
		initGuardianId();
		initActionBar();
		initSrlColor();
		initAll();
	}

	private void initSrlColor() {
		mSrlClassHourDetail.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
				getResources().getColor(android.R.color.holo_green_light),
				getResources().getColor(android.R.color.holo_orange_light),
				getResources().getColor(android.R.color.holo_red_light));
	}

	private void initAll() {
		if (CommonUtils.isNetAvilible() == false) {
			// 展示错误页面,设置监听事件(重新刷新所有,即调用initAll()方法)
			showErrorPage(mLlContainer, mSrlClassHourDetail, new BlankPageView.OnReloadListener() {

				@Override
				public void onReload() {
					// Retrying reruns initAll, which checks the network again.
					initAll();
				}
			});
		} else {
			// initData must come before the first request, because the callbacks append to this
			// list.
			initData();
			bindAdapter();
			initHttp(mSkip);
			refresh();
			loadMore();
			goToClassHourDetailResultActivity();
		}
	}

	private void bindAdapter() {
		mClassHourDetailAdapter = new ClassHourDetailAdapter();
		mLvClassHourDetail.setAdapter(mClassHourDetailAdapter);
	}

	private void goToClassHourDetailResultActivity() {
		mLvClassHourDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(ClassHourDetailActivity.this, ClassHourDetailResultActivity_.class);
				// The click position is used directly as an index into the backing list, which
				// matches the adapter's rows.
				intent.putExtra("accountId", mClassHourDetailList.get(position).get_id());
				intent.putExtra("name", mClassHourDetailList.get(position).getProduct().getName());
				startActivity(intent);
			}
		});
	}

	private void loadMore() {
		mLvClassHourDetail.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The offset is raised before the request is built, so the second page asks for
				// skip 20 and the third for skip 40.
				initHttp(mSkip += 20);
			}
		});
	}

	private void refresh() {
		mSrlClassHourDetail.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The old rows are not cleared here; onCompleted clears them when the response
				// arrives while refreshing.
				mSkip = 0;
				initHttp(mSkip);
			}
		});
	}

	private void initHttp(final int skip) {
		ReqClassHourDetail req = new ReqClassHourDetail();
		req.setGuardianId(mGuardianId);
		req.setLimit(String.valueOf(20));
		req.setSkip(String.valueOf(skip));
		req.setType("course");
		req.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				if (isFirst) {
					showLoadingDialog();
				}
			}

			@Override
			public void onEndedWithError(VolleyError err) {
				isFirst = false;
				hideLoadingDialog();
				mSrlClassHourDetail.setRefreshing(false);
				// The offset is rolled back only when a load-more page fails and is still the
				// latest one requested. For example, if skip 40 fails while mSkip is 40, mSkip
				// returns to 20 and load-more is re-enabled, so the next scroll retries 40. If a
				// refresh has reset mSkip to 0 in the meantime, nothing changes.
				if (skip > 0 && skip == mSkip) {
					mSkip = skip - 20;
					mLvClassHourDetail.setLoadingEnd(false);
				}
				Log.e(TAG, "onEndedWithError: " + err);
			}

			@Override
			public void onCompleted(String response) {
				hideLoadingDialog();
				isFirst = false;

				// A response arriving during a pull-to-refresh replaces the old rows instead of
				// being appended to them.
				if (mSrlClassHourDetail.isRefreshing()) {
					mClassHourDetailList.clear();
					mSrlClassHourDetail.setRefreshing(false);
				}
				JSONObject json = null;
				// A parse failure is only logged, and json stays null.
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ClassHourDetailListBean classHourDetailListBean = JsonUtils.convertJsonObjToBean(json,
						ClassHourDetailListBean.class);
				if (classHourDetailListBean.isSuccess()) {
					// 如果请求数据成功

					mClassHourDetailList.addAll(classHourDetailListBean.getResult());

					// The size checked is the whole accumulated list, not just this page. An empty
					// later page therefore keeps the list shown and leaves load-more enabled.
					if (mClassHourDetailList.size() != 0) {
						if (isNoData == true) {
							// 之前显示的是无数据页面,恢复列表
							mLlContainer.removeAllViews();
							mLlContainer.addView(mSrlClassHourDetail);
							isNoData = false;
						}
						mLvClassHourDetail.setLoadingEnd(false);
						mClassHourDetailAdapter.notifyDataSetChanged();
					} else {
						// 没有数据,显示无数据页面
						showNoDataPage(mLlContainer);
						// Remembered so a later non-empty response restores the list view.
						isNoData = true;
						// 加载数据结束
						mLvClassHourDetail.setLoadingEnd(true);
					}
				} else {
					// On a server-side failure the list is left unchanged and the server's error
					// message is shown.
					Toast.makeText(ClassHourDetailActivity.this, classHourDetailListBean.getErrorBean().getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		req.startRequest();
	}

	private void initGuardianId() {
		mUserInfoBean = UserInfoUtils.getUserInfo();
		if (mUserInfoBean != null) {
			mGuardianId = mUserInfoBean.get_id();
		}
	}

	private void initData() {
		mClassHourDetailList = new ArrayList<ClassHourDetailListBean.ResultBean>();
	}

	private void initActionBar() {
		setCustomActionbar(mActionBarCustomer);
		setCustomActionBarTitle(getString(R.string.class_hour_detail));
	}

	private class ClassHourDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The null guards cover any call before initData has created the list.
			return mClassHourDetailList == null ? 0 : mClassHourDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassHourDetailList == null ? null : mClassHourDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated once and their ViewHolder is stored as the tag; recycled rows
			// reuse the cached views.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_class_hour_detail_list, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.txtCourseName.setText(mClassHourDetailList.get(position).getProduct().getName());
			viewHolder.txtChildName.setText(mClassHourDetailList.get(position).getOwner().getName());
			// The balance is prefixed with a fixed label, so a balance of 12 shows as "剩余：12".
			viewHolder.txtClassHourSurplus.setText("剩余：" + String.valueOf(mClassHourDetailList.get(position).getBalance()));
			return convertView;
		}

	}

	/**
	 * Holds the three TextViews of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		TextView	txtCourseName;
		TextView	txtChildName;
		TextView	txtClassHourSurplus;

		public ViewHolder(View itemView) {
			txtCourseName = (TextView) itemView.findViewById(R.id.txt_course_name);
			txtChildName = (TextView) itemView.findViewById(R.id.txt_child_name);
			txtClassHourSurplus = (TextView) itemView.findViewById(R.id.txt_class_hour_surplus);
		}
	}
}
