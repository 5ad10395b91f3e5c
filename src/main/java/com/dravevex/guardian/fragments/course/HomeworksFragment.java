/*
 * Shows a student's homework for one term as a paged list, loaded 20 items per request with a skip
 * offset that grows by each page received. init and pull-to-refresh reset the accumulated array
 * and offset before calling loadDate, while load-more and reload call it with the current offset
 * so new items are appended. onCompleted merges pages, creates or updates the adapter, and shows a
 * blank page when nothing was ever loaded, or a network-error page whose reload rebuilds the
 * content view and reruns init. The class is marked deprecated. courseInfo must be set before
 * init, since loadDate reads the student and term ids from it.
 */
package com.dravevex.guardian.fragments.course;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.course.CourseHomeworksAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.course.CourseInfoBean;
import com.dravevex.guardian.request.ReqClassStudentHomeworks;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_course_homeworks)
@Deprecated
public class HomeworksFragment extends BaseFragment {
	private static final String TAG = HomeworksFragment.class.getSimpleName();

	@ViewById(R.id.lVi_course_homeworks)
	public ListViewWithLoadMore lViCourseHomeworks;

	@ViewById(R.id.srl_course_refresh_layout)
	public SwipeRefreshLayout sflCourseRefreshLayout;

	@ViewById(R.id.ll_not_have_homeworks)
	public LinearLayout llNotHaveHomeworks;

	@ViewById(R.id.rl_content)
	public RelativeLayout mRlContent;

	/**
	 * All homework received so far; null means the next page becomes the list instead of being
	 * appended.
	 */
	private JSONArray mHomeworksList;

	private CourseInfoBean courseInfo;
	private CourseHomeworksAdapter mCourseHomeworksAdapter;
	/**
	 * When true, onStarted skips the loading dialog; only pull-to-refresh and load-more set it.
	 */
	private boolean isPullToRefresh;

	/**
	 * Offset sent as skip, increased by each page's item count, for example 20 then 40.
	 */
	private int mSkip = 0;
	public Context mContext;

	@AfterViews
	public void init() {
		mContext=getActivity();
		// Looks the refresh layout up again by the same id from the root view, replacing the
		// injected reference.
		sflCourseRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl_course_refresh_layout);
		sflCourseRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
				getResources().getColor(android.R.color.holo_green_light),
				getResources().getColor(android.R.color.holo_orange_light),
				getResources().getColor(android.R.color.holo_red_light));
		sflCourseRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
		lViCourseHomeworks.setOnLoadMoreListener(new OnLoadNextDataMoreListener());

		// Resets paging so the first request starts at offset 0.
		mHomeworksList=null;
		mSkip=0;
		loadDate();
	}

	/**
	 * Keeps the current list and offset, so the request continues from mSkip and any items
	 * returned are appended.
	 */
	@Override
	public void reload() {
		loadDate();
	}

	private void loadDate() {
		// Offline: no request, just a toast and the error page.
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showNetErrorPage();
		} else {
			ReqClassStudentHomeworks request = new ReqClassStudentHomeworks();
			request.setStudentId(courseInfo.getStudentId());
			request.setTermId(courseInfo.getTermId());
			// Fixed page size of 20; skip continues from the items already received.
			request.setLimit("20");
			request.setSkip(String.valueOf(mSkip));

			request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
				@Override
				public void onStarted(BaseRequestWithVolley request) {
					if (!isPullToRefresh) {
						showLoadingDialog(); // 显示进度
					}
				}

				@Override
				public void onCompleted(String response) {
					if (sflCourseRefreshLayout.isRefreshing()) {
						sflCourseRefreshLayout.setRefreshing(false); // 完成刷新
					}

					JSONObject resResult = null;
					try {
						resResult = new JSONObject(response);
						if (resResult.getBoolean("success")) {
							// Non-empty page: the offset advances by its count, the first page
							// becomes the list and later ones are appended, and loading is
							// re-enabled.
							if (resResult.has("result")
									&& resResult.getJSONArray("result").length() > 0) {
								JSONArray result = resResult.getJSONArray("result");

								if (result.length() > 0) {
									mSkip += result.length();
									if (mHomeworksList == null) {
										mHomeworksList = result;
									} else {
										JsonUtils.contactJSONArray(mHomeworksList, result);
									}
									lViCourseHomeworks.setLoadingEnd(false);

								} else {
									lViCourseHomeworks.setLoadingEnd(true);
								}
								initCourseList();
							} else {
								// Empty result: blank page only when nothing was loaded before,
								// otherwise paging is marked finished.
								if (mHomeworksList == null || mHomeworksList.length() == 0) {
									showBlankPage();
								} else {
									lViCourseHomeworks.setLoadingEnd(true);
								}
							}
						}else {
							// success is false: the server's message is shown if present.
							if (JsonUtils.hasErrorMsg(resResult)) {
								Toast.makeText(getContext(), JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
							}
						}


					} catch (JSONException e) {
						// Unparseable JSON leads to the network-error page.
						e.printStackTrace();
						showNetErrorPage();
					}

					// Runs after both success and JSON failure, dismissing any dialog from
					// onStarted.
					hideLoadingDialog();
				}

				@Override
				public void onEndedWithError(VolleyError error) {
					Log.e(TAG, error.toString());
					hideLoadingDialog();
					showNetErrorPage();
				}
			});
			request.startRequest();
		}
	}

	/**
	 * Adapter is created once with the context and list; later calls hand it the grown array.
	 */
	private void initCourseList() {
		if (mCourseHomeworksAdapter == null) {
			mCourseHomeworksAdapter = new CourseHomeworksAdapter(getContext(), mHomeworksList);
			lViCourseHomeworks.setAdapter(mCourseHomeworksAdapter);
		} else {
			mCourseHomeworksAdapter.setHomeworksList(mHomeworksList);
		}
	}

	/**
	 * 下拉刷新数据
	 */
	private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			isPullToRefresh = true;
			// Waits one second in the background, then on the main thread resets list and offset
			// and reloads from the start.
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					mHomeworksList = null;
					mSkip=0;
					loadDate();
				}
			}.execute();
		}
	}

	/**
	 * 上拉加载更多数据
	 */
	private class OnLoadNextDataMoreListener implements ListViewWithLoadMore.OnLoadMoreListener {

		@Override
		public void onLoadMore() {
			// Suppresses the loading dialog for this request.
			isPullToRefresh = true;
			// mSkip is already advanced by the received count in onCompleted
			loadDate();
		}
	}

	public void setCourseInfo(CourseInfoBean courseInfo) {
		this.courseInfo = courseInfo;
	}

	/**
	 * 布局没有数据时显示缺省页面
	 */
	private void  showBlankPage(){
		// Homework-type blank page for when no items were ever received.
		BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), false, BlankPageView.BlankPageType.BlankPageTypeHomeWork);
		mBlankPageView.show();
	}

	/**
	 * 网络异常时显示缺省页面
	 */
	private void showNetErrorPage(){
		BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), true,
				BlankPageView.BlankPageType.BlankPageTypeInvest);
		// Reload clears the root view, restores the content layout, and reruns init, which resets
		// paging and requests again.
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				((ViewGroup) getView()).removeAllViews();
				((ViewGroup) getView()).addView(mRlContent);
				init();
			}
		} );
		mBlankPageView.show();
	}
}
