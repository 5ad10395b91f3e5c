/*
 * Shows the schools returned by a citywide search for the province, city, keyword and coordinates
 * passed in the intent extras. Each search runs the same request with these values: the first
 * successful response builds the list, its adapter and footers, a pull-to-refresh swaps in fresh
 * data, and load-more sends the previous page's fromId and appends what comes back. The mSchools
 * list is shared with the adapter and changed in place, while isPullToRefresh and isLoadingMore
 * tell the response handlers which path they are on. Footers are swapped between load-more,
 * loading and load-end states, and with no network an error page takes over the container until
 * its reload button re-runs init.
 */
package com.dravevex.guardian.activities.city;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.SearchResultListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.city.SubjectSchoolsInfoBean;
import com.dravevex.guardian.request.ReqCitywideSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.RefreshUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListFooterView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市搜索结果页面
 */
@Deprecated
@EActivity(R.layout.activity_search_result)
public class SearchResultActivity extends BaseFragmentActivity {

	private static final String TAG = SearchResultActivity.class.getSimpleName();

	@ViewById(R.id.lVi_search_result)
	ListView mLvSearchList;
	SearchResultListAdapter mSearchResultListAdapter;
	@ViewById(R.id.rl_search_result_container)
	RelativeLayout mRlSearchResultContainer;
	@ViewById(R.id.action_bar_customer)
	RelativeLayout action_bar_customer;
	@ViewById(R.id.ll_content)
	LinearLayout mLlContent;
	@ViewById(R.id.srl_search_result_list_refresh_layout)
	SwipeRefreshLayout mSrlRefreshLayout;
	private String mKeyword;
	private String mCity;
	/**
	 * Set by the swipe listener so the next search response updates the existing adapter instead
	 * of building the list, and uses the swipe spinner instead of the loading dialog.
	 */
	private boolean isPullToRefresh;
	private String mLatitude;
	private String mLongitude;
	private String mProvince;
	/**
	 * True from the start of a load-more request until it completes or fails, so startLoadMore and
	 * endLoadMore do nothing while a page is in flight.
	 */
	private boolean isLoadingMore;
	private OnSubjectSchoolsListLoadMoreListener mOnSubjectSchoolsListLoadMoreListener;
	/**
	 * Holds the most recently parsed page; its fromId is sent with the next load-more request, and
	 * a null or empty page makes endLoadMore show the load-end footer instead of requesting.
	 */
	private SubjectSchoolsInfoBean mSubjectSchoolsInfoBean;
	/**
	 * Three footer views that the load-more code removes and re-adds to show the idle, loading and
	 * no-more states.
	 */
	public LinearLayout loadEndFooterView;
	public LinearLayout loadingFooterView;
	public LinearLayout loadMoreFooterView;
	/**
	 * Same list instance the adapter was built with, so appending pages and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<SubjectSchoolsInfoBean.School> mSchools;

	/**
	 * Runs after view injection and again from the error page's reload button, so everything here
	 * must tolerate a second call.
	 */
	@AfterViews
	public void init() {
		mProvince = getIntent().getStringExtra("province");
		mCity = getIntent().getStringExtra("city");
		mKeyword = getIntent().getStringExtra("keyword");
		mLongitude = getIntent().getStringExtra("longitude");
		mLatitude = getIntent().getStringExtra("latitude");
		initActionBar();
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			initUI();
			initSearchResultList();
		}
	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(mKeyword);
	}

	private void initUI() {
		// Footers are only created on the first call; a reload re-run keeps the existing ones.
		if (loadingFooterView != null) {
			// A loading footer left by a load-more cut off by the error page goes back to load-more.
			if (mLvSearchList.removeFooterView(loadingFooterView)) {
				mLvSearchList.addFooterView(loadMoreFooterView, null, false);
			}
			return;
		}
		loadEndFooterView = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
		loadingFooterView = new ListFooterView(this);
		loadMoreFooterView = new ListFooterView(this, true);
		mLvSearchList.setFooterDividersEnabled(false);
	}

	/**
	 * Called only after the first non-refresh search succeeds; it wires the swipe colors and
	 * listener, the load-more hooks and the adapter.
	 */
	private void initSearchResultListView() {
		mSrlRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light), getResources().getColor(
				android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));
		mSrlRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
		if (mOnSubjectSchoolsListLoadMoreListener == null) {
			mOnSubjectSchoolsListLoadMoreListener = new OnSubjectSchoolsListLoadMoreListener();
		}
		// Load-more is only attached when no footer exists yet and the first page had schools, so
		// an empty result never shows a load-more footer.
		if (mLvSearchList.getFooterViewsCount() == 0 && mSchools != null && mSchools.size() != 0) {
			RefreshUtils.enhanceListViewLoadMore(this, mLvSearchList, mOnSubjectSchoolsListLoadMoreListener);
			mLvSearchList.addFooterView(loadMoreFooterView, null, false);
			loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the footer runs the same start-then-end pair that scroll-triggered
					// load-more uses through the listener.
					startLoadMore();
					endLoadMore();
				}
			});
		}
		mSearchResultListAdapter = new SearchResultListAdapter(this, mSchools);
		mLvSearchList.setAdapter(mSearchResultListAdapter);
		mLvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footer rows sit at positions at or beyond the school count, so this check keeps
				// taps on them from opening a detail page.
				if (position < mSchools.size()) {
					SubjectSchoolDetailActivity_.intent(SearchResultActivity.this).extra("schoolId", mSchools.get(position).getSchoolId()).start();
				}
			}
		});
	}

	/**
	 * 初始化搜索结果
	 */
	private void initSearchResultList() {
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		} else {
			ReqCitywideSearch reqCitywideSearch = new ReqCitywideSearch();
			reqCitywideSearch.setProvince(mProvince);
			reqCitywideSearch.setCity(mCity);
			reqCitywideSearch.setKeyword(mKeyword);
			reqCitywideSearch.setLongitude(mLongitude);
			reqCitywideSearch.setLatitude(mLatitude);
			reqCitywideSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
				@Override
				public void onStarted(BaseRequestWithVolley request) {
					// A pull-to-refresh already shows the swipe spinner, so the dialog is only
					// shown for the first load.
					if (!isPullToRefresh) {
						showLoadingDialog();
					}
				}

				@Override
				public void onCompleted(String response) {
					try {
						JSONObject resResult = new JSONObject(response);
						if (resResult.getBoolean("success")) {
							mSubjectSchoolsInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), SubjectSchoolsInfoBean.class);
							if (mSubjectSchoolsInfoBean != null) {
								mSchools = mSubjectSchoolsInfoBean.getSchools();
							}
							// A missing schools array becomes an empty list so later size checks
							// and the adapter never see null.
							if (mSchools == null) {
								mSchools = new ArrayList<SubjectSchoolsInfoBean.School>();
							}
							// 如果结果为0跳到空页面
							if (mSchools.size() == 0) {
								showBlankPage();
							}
							// Refresh path: replace the adapter data, stop the spinner, and reset
							// any footer to load-more so paging starts again; returning early
							// skips hideLoadingDialog because no dialog was shown for a refresh.
							if (isPullToRefresh) {
								mSearchResultListAdapter.setSchoolsData(mSchools);
								mSearchResultListAdapter.notifyDataSetChanged();
								isPullToRefresh = false;
								mSrlRefreshLayout.setRefreshing(false);
								if (mLvSearchList.getFooterViewsCount() > 0) {
									mLvSearchList.removeFooterView(loadMoreFooterView);
									mLvSearchList.removeFooterView(loadEndFooterView);
									mLvSearchList.addFooterView(loadMoreFooterView);
								}
								return;
							} else {
								// First successful load builds the list view around the schools
								// just parsed.
								initSearchResultListView();
							}
						} else {
							showBlankPage();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response still clears the refresh flag and spinner so the
						// next pull starts from a clean state.
						isPullToRefresh = false;
						mSrlRefreshLayout.setRefreshing(false);
					}
					hideLoadingDialog();
				}

				@Override
				public void onEndedWithError(VolleyError error) {
					Log.e(TAG, error != null && error.getMessage() != null ? error.getMessage() : String.valueOf(error));
					mSrlRefreshLayout.setRefreshing(false);
					hideLoadingDialog();
				}
			});
			reqCitywideSearch.startRequest();
		}
	}

	/*
	加载更多
	 */
	private void startLoadMore() {
		// Removing all three footers before adding the loading one keeps exactly one footer
		// attached, whichever state it was in.
		if (mSchools.size() != 0 && !isLoadingMore) {
			mLvSearchList.removeFooterView(loadMoreFooterView);
			mLvSearchList.removeFooterView(loadEndFooterView);
			mLvSearchList.removeFooterView(loadingFooterView);
			mLvSearchList.addFooterView(loadingFooterView);
		}
	}

	/**
	 * Decides whether another page exists: for example, after a first page of 10 schools a next
	 * page of 0 shows the load-end footer, and a later call sees the empty last page and shows
	 * load-end without sending a request.
	 */
	private void endLoadMore() {
		if (!isLoadingMore) {
			if (mSubjectSchoolsInfoBean == null) {
				mLvSearchList.removeFooterView(loadingFooterView);
				mLvSearchList.addFooterView(loadEndFooterView, null, false);
			} else {
				if (mSchools.size() != 0 && mSubjectSchoolsInfoBean.getSchools() != null && mSubjectSchoolsInfoBean.getSchools().size() != 0) {
					if (!CommonUtils.isNetAvilible()) {
						Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
						showErrorPage();
					} else {
						ReqCitywideSearch reqCitywideSearch = new ReqCitywideSearch();
						reqCitywideSearch.setProvince(mProvince);
						reqCitywideSearch.setCity(mCity);
						reqCitywideSearch.setKeyword(mKeyword);
						reqCitywideSearch.setLongitude(mLongitude);
						reqCitywideSearch.setLatitude(mLatitude);
						if (mSchools != null) {
							// fromId from the previous page tells the server where the next page
							// starts.
							reqCitywideSearch.setFromId(mSubjectSchoolsInfoBean.getFromId());
						}
						reqCitywideSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
							@Override
							public void onStarted(BaseRequestWithVolley request) {
								isLoadingMore = true;
							}

							@Override
							public void onCompleted(String response) {
								isLoadingMore = false;
								try {
									// If mSchools has emptied by the time this page arrives, the
									// response is ignored.
									if (mSchools.size() != 0) {
										JSONObject resResult = new JSONObject(response);
										if (resResult.getBoolean("success")) {
											// Replacing the bean here means the next request's
											// fromId and the empty-page check both come from this
											// page.
											mSubjectSchoolsInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), SubjectSchoolsInfoBean.class);
											if (mSubjectSchoolsInfoBean != null) {
												if (mSubjectSchoolsInfoBean.getSchools() != null && mSubjectSchoolsInfoBean.getSchools().size() > 0) {
													// 如果请求到的学校数据不为空
													mSchools.addAll(mSubjectSchoolsInfoBean.getSchools());
													mSearchResultListAdapter.notifyDataSetChanged();
													mLvSearchList.removeFooterView(loadingFooterView);
													mLvSearchList.addFooterView(loadMoreFooterView, null, false);
												} else {
													// 如果返回数为0，关闭加载更多功能
													mLvSearchList.removeFooterView(loadingFooterView);
													mLvSearchList.addFooterView(loadEndFooterView, null, false);
												}
											}
										} else {
											mLvSearchList.removeFooterView(loadingFooterView);
											mLvSearchList.addFooterView(loadEndFooterView, null, false);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mLvSearchList.removeFooterView(loadingFooterView);
									mLvSearchList.addFooterView(loadEndFooterView, null, false);
								}
							}

							@Override
							public void onEndedWithError(VolleyError error) {
								isLoadingMore = false;
								if (error != null) {
									if (error.getMessage() != null) {
										Log.e(TAG, error.getMessage());
									} else {
										Log.e(TAG, error.toString());
									}
								}
								// A failed page ends paging by showing the load-end footer instead
								// of restoring load-more.
								mLvSearchList.removeFooterView(loadingFooterView);
								mLvSearchList.addFooterView(loadEndFooterView, null, false);
							}
						});
						reqCitywideSearch.startRequest();
					}
				} else {
					mLvSearchList.removeFooterView(loadingFooterView);
					mLvSearchList.addFooterView(loadEndFooterView, null, false);
				}
			}
		}
	}
	/**
	 * 跳到空页面
	 */
	private void showBlankPage() {
		// Blank page drawn over the results container when the search returns nothing or reports
		// failure.
		BlankPageView mBlankPageView = new BlankPageView(mRlSearchResultContainer, false, BlankPageView.BlankPageType.BlankPageTypeSearchResult);
		mBlankPageView.show();
	}

	/**
	 * 设备无网络跳到错误页面
	 */
	private void showErrorPage() {
		// Error page with a reload button, shown when the device has no network.
		BlankPageView mBlankPageView = new BlankPageView(mRlSearchResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				// The blank page replaced the container's children, so the content layout is put
				// back before init rebuilds the search.
				mRlSearchResultContainer.removeAllViews();
				mRlSearchResultContainer.addView(mLlContent);
				init();
			}
		});
		mBlankPageView.show();
	}

	/**
	 * Bridges the scroll-triggered load-more callbacks from RefreshUtils to startLoadMore and
	 * endLoadMore.
	 */
	private class OnSubjectSchoolsListLoadMoreListener implements RefreshUtils.OnLoadMoreListener {

		@Override
		public void onLoadMoreStart() {
			//加载更多
			startLoadMore();
		}

		@Override
		public void onLoadMoreEnd() {
			//加载更多
			endLoadMore();
		}

	}

	private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			isPullToRefresh = true;
			// The search is posted one second (1000 ms) after the pull, and isPullToRefresh is
			// already set so its response takes the refresh path.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initSearchResultList();
				}
			}, 1000);
		}
	}
}
