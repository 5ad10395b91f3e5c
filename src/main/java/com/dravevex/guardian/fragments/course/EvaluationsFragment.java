/*
 * Shows a student's course evaluations for one term as a paged list, fetched 20 at a time with a
 * running skip offset. init, reload and pull-to-refresh clear the accumulated array and offset and
 * then call loadDate, while load-more calls it with the current offset so the next page is
 * appended. onCompleted merges each page, advances mSkip and creates or updates the adapter,
 * showing a blank page when nothing was ever loaded and a network-error page on failures. The same
 * fragment also drives a comment input: the adapter signals mHandler to focus the box and open the
 * keyboard, a keyboard listener tracks visibility, and touching the close area hides both.
 * setCourseInfo must be called before init, because loadDate reads the student and term ids from
 * courseInfo.
 */
package com.dravevex.guardian.fragments.course;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.course.CourseEvaluationAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.course.CourseInfoBean;
import com.dravevex.guardian.request.ReqClassStudentEvaluations;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;
import com.dravevex.guardian.view.SoftKeyBoardListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_course_evaluations)
public class EvaluationsFragment extends BaseFragment {
	private static final String TAG = EvaluationsFragment.class.getSimpleName();

	@ViewById(R.id.lVi_course_evaluation)
	public ListViewWithLoadMore lViCourseEvaluation;

	@ViewById(R.id.srl_course_refresh_layout)
	public SwipeRefreshLayout sflCourseRefreshLayout;

	@ViewById
	RelativeLayout rl_course_evaluation_comment_and_reply_container;

	@ViewById
	Button btn_course_evaluation_add_comment_send;

	@ViewById
	EditText edtTxt_course_evaluation_comment;

	@ViewById(R.id.ll_not_have_evaluation)
	public LinearLayout llNotHaveEvaluation;
	@ViewById(R.id.rl_content)
	public RelativeLayout mRlContent;

	@ViewById
	View ll_course_evaluation_close;

	/**
	 * 弹出键盘标识
	 */
	private boolean isKeyboardShowing;
	/**
	 * 手机高度
	 */
	private int mTotalHeight;

	/**
	 * 输入框第一次点击
	 */
	private boolean isCommentFirstClick;

	/**
	 * Evaluations gathered across all pages so far; null means nothing has been loaded since the
	 * last reset, so the next page replaces it instead of being appended.
	 */
	private JSONArray mEvaluationList;

	private CourseInfoBean courseInfo;
	private CourseEvaluationAdapter mCourseEvaluationAdapter;
	/**
	 * When true, onStarted skips the loading dialog; pull-to-refresh and load-more set it, while
	 * init and reload clear it.
	 */
	private boolean isPullToRefresh;

	/**
	 * Offset sent as the request's skip; after pages of 20 and 15 items it is 35.
	 */
	private int mSkip = 0;
	private boolean isLoadMore;

	public Context mContext;
	/**
	 * Runs after view injection and again from the network-error reload button, so paging state is
	 * reset here before the first request.
	 */
	@AfterViews
	public void init() {
		// Screen height, read once and handed to the adapter.
		mTotalHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		mContext = getContext();
		sflCourseRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
				getResources().getColor(android.R.color.holo_green_light),
				getResources().getColor(android.R.color.holo_orange_light),
				getResources().getColor(android.R.color.holo_red_light));
		sflCourseRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
		lViCourseEvaluation.setOnLoadMoreListener(new OnLoadNextDataMoreListener());

		// Registers the keyboard listener and the close-area touch handler before any data
		// arrives.
		initInputMethod();

		isPullToRefresh = false;
		mEvaluationList = null;
		mSkip = 0;
		loadDate();
	}

	@Override
	public void reload() {
		isPullToRefresh = false;
		mEvaluationList = null;
		mSkip = 0;
		loadDate();
	}

	/**
	 * 加载数据
	 */
	private void loadDate() {
		// Offline: no request is made, only a toast and the error page with its reload button.
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showNetErrorPage();
		} else {
			ReqClassStudentEvaluations request = new ReqClassStudentEvaluations();
			request.setStudentId(courseInfo.getStudentId());
			request.setTermId(courseInfo.getTermId());
			// Page size is fixed at 20; the offset continues from the items already received.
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
					// Stops the pull-to-refresh spinner whether or not the response parses.
					if (sflCourseRefreshLayout.isRefreshing()) {
						sflCourseRefreshLayout.setRefreshing(false); // 完成刷新
					}

					JSONObject resResult = null;
					try {
						resResult = new JSONObject(response);
						if (resResult.getBoolean("success")) {
							// Non-empty page: the offset grows by its count, the first page
							// becomes the list and later pages are appended through
							// JsonUtils.contactJSONArray, and setLoadingEnd(false) lets the list
							// ask for more.
							if (resResult.has("result")
									&& resResult.getJSONArray("result").length() > 0) {
								JSONArray result = resResult.getJSONArray("result");

								if (result.length() > 0) {
									mSkip += result.length();
									if (mEvaluationList == null) {
										mEvaluationList = result;
									} else {
										JsonUtils.contactJSONArray(mEvaluationList, result);
									}
									lViCourseEvaluation.setLoadingEnd(false);

								} else {
									lViCourseEvaluation.setLoadingEnd(true);
								}
								initCourseList();
							} else {
								// Empty or missing result: the blank page appears only if nothing
								// was loaded before; otherwise paging is marked as finished.
								if (mEvaluationList == null || mEvaluationList.length() == 0) {
									showBlankPage();
								} else {
									lViCourseEvaluation.setLoadingEnd(true);
								}
							}
						} else {
							// success is false: the server's message is shown if the response
							// carries one.
							if (JsonUtils.hasErrorMsg(resResult)) {
								Toast.makeText(getContext(), JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
							}
						}

					} catch (JSONException e) {
						// Unparseable JSON is handled the same way as a network failure.
						e.printStackTrace();
						showNetErrorPage();
					}

					// Reached after both success and JSON failure, so the dialog from onStarted is
					// always dismissed here.
					hideLoadingDialog();
				}

				@Override
				public void onEndedWithError(VolleyError error) {
					Log.e(TAG, error.toString());
					if (sflCourseRefreshLayout.isRefreshing()) {
						sflCourseRefreshLayout.setRefreshing(false); // 完成刷新
					}
					hideLoadingDialog();
					showNetErrorPage();
				}
			});
			request.startRequest();
		}
	}

	/**
	 * Builds the adapter once, passing the fragment, screen height, list view and mHandler; later
	 * calls hand it the grown array.
	 */
	private void initCourseList() {
		if (mCourseEvaluationAdapter == null) {
			mCourseEvaluationAdapter = new CourseEvaluationAdapter(this, mEvaluationList, mTotalHeight,
					lViCourseEvaluation, mHandler);
			lViCourseEvaluation.setAdapter(mCourseEvaluationAdapter);
		} else {
			mCourseEvaluationAdapter.setEvaluationList(mEvaluationList);
		}
	}

	/**
	 * Any message from the adapter focuses the comment box; if the keyboard is not up yet it opens
	 * it and sets isCommentFirstClick so keyBoardShow scrolls the list once.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			edtTxt_course_evaluation_comment.setFocusableInTouchMode(true);
			edtTxt_course_evaluation_comment.requestFocus();
			if (!isKeyboardShowing) {
				InputMethodManager inputManager = (InputMethodManager) edtTxt_course_evaluation_comment
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtTxt_course_evaluation_comment, 0);
				isCommentFirstClick = true;
			}
		}
	};

	/**
	 * 隐藏键盘和点评、回复输入框控件
	 */
	private class EvaluationInputClose implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_DOWN and returns false, so the touch is not consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				//关闭或隐藏软键盘
				if (isKeyboardShowing) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				//隐藏点评、回复输入框
				if (rl_course_evaluation_comment_and_reply_container.isShown()) {
					rl_course_evaluation_comment_and_reply_container.setVisibility(View.GONE);
					// Clears the draft text whenever the input container is hidden.
					edtTxt_course_evaluation_comment.setText("");
				}
			}
			return false;
		}
	}

	private void initInputMethod() {

		isKeyboardShowing = false;
		setInputKeyboardVisibleManager();
		ll_course_evaluation_close.setOnTouchListener(new EvaluationInputClose());

	}

	/**
	 * Get Keyboard State
	 * @return true: show | false: hidden
	 */
	public boolean isKeyboardShowing() {
		return isKeyboardShowing;
	}

	/**
	 * 获取键盘显示状态
	 */
	private void setInputKeyboardVisibleManager() {
		// On show, the list scrolls up by the keyboard height over 100 ms, but only the first time
		// after mHandler opened it.
		SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				if (isCommentFirstClick) {
					lViCourseEvaluation.smoothScrollBy(height, 100);
					isCommentFirstClick = false;
				}
				isKeyboardShowing = true;
			}

			@Override
			public void keyBoardHide(int height) {
				isKeyboardShowing = false;
			}
		});
	}


	/**
	 * 下拉刷新数据
	 */
	private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Set before the delay so the request started afterwards skips the loading dialog.
			isPullToRefresh = true;
			// Waits one second off the main thread, then onPostExecute resets the list and offset
			// on the main thread and reloads from offset 0.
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
					mEvaluationList = null;
					mSkip = 0;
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
			// Keeps mSkip, so the request continues after the items already shown.
			isPullToRefresh = true;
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
		// Evaluation-type blank page, built with false where the error page passes true and a
		// reload listener.
		BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), false,
				BlankPageView.BlankPageType.BlankPageTypeEvaluationsResult);
		mBlankPageView.show();
	}

	/**
	 * 网络异常时显示缺省页面
	 */
	private void showNetErrorPage(){
		BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), true,
				BlankPageView.BlankPageType.BlankPageTypeInvest);
		// Reload clears the fragment's root view, puts the original content layout back, and
		// reruns init to reset state and request again.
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
