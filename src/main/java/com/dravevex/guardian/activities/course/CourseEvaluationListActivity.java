/*
 * Shows a term's course evaluations for one student in a swipe-to-refresh list, with a course
 * header built from the server reply and a comment box whose soft keyboard is managed by hand.
 * After view injection, init sends the first request, and OnReqCourseDetailListListener parses the
 * reply into mEvaluationBean, fills the header and, on a first load, sets up the list, footers and
 * keyboard listener. Paging asks for lessons after the last loaded lesson id and appends them to
 * the adapter, while pull-to-refresh repeats the first request and replaces the adapter's lessons.
 * The adapter receives mHandler, whose message focuses the comment field and opens the keyboard,
 * and touch dispatch closes it again.
 */
package com.dravevex.guardian.activities.course;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.course.CourseEvaluationListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.EvaluationBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqEvaluationList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.RefreshUtils;
import com.dravevex.guardian.view.ListFooterView;
import com.dravevex.guardian.view.SoftKeyBoardListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.fragment_course_evaluation_list)
public class CourseEvaluationListActivity extends BaseFragmentActivity {

    private static final String TAG = CourseEvaluationListActivity.class.getSimpleName();

    @ViewById(R.id.ab_actionbar)
    public RelativeLayout abActionbar;
    @ViewById(R.id.rl_course_evaluation_header)
    public RelativeLayout rlCourseEvaluationHeader;
    @ViewById(R.id.lVi_course_evaluation)
    public ListView lViCourseEvaluation;
    /**
     * These fields carry no explicit id, so the annotation framework looks up the view whose id
     * matches the field name.
     */
    @ViewById
    RelativeLayout rl_course_evaluation_comment_and_reply_container;
    @ViewById
    EditText edtTxt_course_evaluation_comment;
    @ViewById
    Button btn_course_evaluation_add_comment_send;

    @ViewById(R.id.ll_not_have_evaluation)
    public LinearLayout llNotHaveEvaluation;
    /**
     * The header views are not injected; they stay null until the header layout is inflated on the
     * first successful reply that has lessons.
     */
    public ImageView imv_course_logo;
    public TextView txt_course_detail_name;
    public TextView txt_course_detail_school;
    public TextView txt_course_detail_teacher;
    /**
     * Three footers take turns at the list's end: load-more after setup or refresh, loading while
     * a page request runs, and load-end after a page reply.
     */
    public LinearLayout loadMoreFooterView;
    public LinearLayout loadingFooterView;
    public LinearLayout loadEndFooterView;
    @ViewById(R.id.srl_course_evaluation_refresh_layout)
    public SwipeRefreshLayout srlCourseEvaluationRefreshLayout;

    String mTermId;
    String mStudentId;
    String mChildName;

    /**
     * Set only by a pull-down, it makes onStarted skip the loading dialog and makes onCompleted
     * replace the adapter's lessons instead of building the list.
     */
    private boolean isPullToRefresh;
    private OnCourseDetailListLoadMoreListener mOnCourseDetailListLoadMoreListener;
    private EvaluationBean mEvaluationBean;
    private CourseEvaluationListAdapter mCourseEvaluationListAdapter;
    private boolean isLoadMore;

    /**
     * The adapter holds this handler, and any message it posts, whatever its what value, focuses
     * the comment field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            edtTxt_course_evaluation_comment.setFocusableInTouchMode(true);
            edtTxt_course_evaluation_comment.requestFocus();
            // The keyboard is shown only when it is not already up, and isCommentFirstClick is set
            // so that keyBoardShow scrolls the list once for this opening.
            if (!isKeyboardShowing) {
                Context context = edtTxt_course_evaluation_comment.getContext();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtTxt_course_evaluation_comment, 0);
                isCommentFirstClick = true;
            }
        }
    };
    /**
     * Screen height in pixels, handed to the adapter when it is built.
     */
    private int mTotalHeight;
    private String mFromId;

    /**
     * Runs after view injection, so the injected fields are usable by the time initUI and initData
     * touch them.
     */
    @AfterViews
    public void init() {
        initUI();
        initData();
    }

    private void initUI() {
        setCustomActionbar(abActionbar);
        setCustomActionBarTitle(getString(R.string.course_evaluation_list_ab_title));

        // The footers are built once here and then reused by every later add or remove, which
        // works because removeFooterView matches by view identity.
        loadEndFooterView = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
        loadingFooterView = new ListFooterView(this);
        loadMoreFooterView = new ListFooterView(this, true);

        lViCourseEvaluation.setFooterDividersEnabled(false);
    }

    private void initData() {
        // Both extras go into every request this screen sends, and a missing extra leaves the
        // field null.
        mTermId = getIntent().getStringExtra("termId");
        mStudentId = getIntent().getStringExtra("studentId");

        mTotalHeight = getWindowManager().getDefaultDisplay().getHeight();

        ReqEvaluationList reqEvaluationList = new ReqEvaluationList();
        reqEvaluationList.setTermId(mTermId);
        reqEvaluationList.setStudentId(mStudentId);
        // No fromId is set, so this asks for the first page.
        reqEvaluationList.setOnRestListener(new OnReqCourseDetailListListener());
        reqEvaluationList.startRequest();
    }

    /**
     * Reached only from a first, non-refresh reply with a non-null bean, and the early returns in
     * onCompleted mean the bean then has lessons.
     */
    private void initCourseList() {
        srlCourseEvaluationRefreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light)
        );
        srlCourseEvaluationRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());

        // The null and count checks make a repeated call create the listener, footer and adapter
        // only once.
        if (mOnCourseDetailListLoadMoreListener == null) {
            mOnCourseDetailListLoadMoreListener = new OnCourseDetailListLoadMoreListener();
        }

        // A footer count of zero marks a list that has not been set up yet.
        if (lViCourseEvaluation.getFooterViewsCount() == 0) {
            RefreshUtils.enhanceListViewLoadMore(this, lViCourseEvaluation, mOnCourseDetailListLoadMoreListener);
            // The last argument makes the footer non-selectable as a list item, so taps reach it
            // only through its own click listener.
            lViCourseEvaluation.addFooterView(loadMoreFooterView, null, false);
            // Tapping the footer loads the next page
            loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // startLoadMore swaps in the loading footer, then endLoadMore sends the page
                    // request; the reply arrives later on its listener.
                    startLoadMore();
                    endLoadMore();
                }
            });

        }


        // The adapter starts from the first page's lesson list; later pages are added with
        // addLessonList and a refresh swaps the list with setLessonList.
        if (mCourseEvaluationListAdapter == null) {
            mCourseEvaluationListAdapter = new CourseEvaluationListAdapter(this,
                    mEvaluationBean.getLessons(), mTotalHeight, lViCourseEvaluation, mHandler);
            lViCourseEvaluation.setAdapter(mCourseEvaluationListAdapter);
        }
    }


    /**
     * Removing all three footers first means no footer shows twice, since removing an absent one
     * does nothing, and then only the loading footer is left.
     */
    private void startLoadMore() {
        if (mEvaluationBean.getLessons().size() != 0) {
            lViCourseEvaluation.removeFooterView(loadMoreFooterView);
            lViCourseEvaluation.removeFooterView(loadEndFooterView);
            lViCourseEvaluation.removeFooterView(loadingFooterView);
            lViCourseEvaluation.addFooterView(loadingFooterView);
        }
    }


    /**
     * The next page is keyed by the last lesson the adapter holds: with lessons whose ids are a, b
     * and c, fromId is c.
     */
    private void endLoadMore() {
        if (mEvaluationBean.getLessons().size() != 0){


            ReqEvaluationList reqEvaluationList = new ReqEvaluationList();
            reqEvaluationList.setTermId(mTermId);
            reqEvaluationList.setStudentId(mStudentId);
            reqEvaluationList.setFromId(mCourseEvaluationListAdapter.getLessonList().get(mCourseEvaluationListAdapter.getLessonList().size()-1).get_id());
            reqEvaluationList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {
                    try {
                        // The loading footer is swapped for the load-end footer before the body is
                        // parsed, so the swap happens whether or not new lessons arrive.
                        if (mEvaluationBean.getLessons().size() != 0) {
                            lViCourseEvaluation.removeFooterView(loadingFooterView);
                            lViCourseEvaluation.addFooterView(loadEndFooterView, null,
                                    false);
                            JSONObject result = new JSONObject(response);
                            if (result.getBoolean("success")) {
                                // The page body sits under "result" and is converted to the same
                                // bean type as the first page.
                                EvaluationBean evaluationBean = JsonUtils.convertJsonObjToBean(result.getJSONObject("result"), EvaluationBean.class);
                                // A null bean or null lesson list leaves the adapter unchanged.
                                if (evaluationBean != null && evaluationBean.getLessons() != null) {
                                    mCourseEvaluationListAdapter.addLessonList(evaluationBean.getLessons());
                                    mCourseEvaluationListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                lViCourseEvaluation.removeFooterView(loadingFooterView);
                                lViCourseEvaluation.addFooterView(loadEndFooterView,
                                        null, false);
                            }
                        }
                    }catch (JSONException e){
                        // On a parse error only the stack trace is printed, and the footer swap
                        // above has already happened.
                        e.printStackTrace();
                    }
                }

                // Network errors are ignored here, so the loading footer stays until the next
                // startLoadMore removes it.
                @Override
                public void onEndedWithError(VolleyError error) {

                }
            });
            reqEvaluationList.startRequest();
        }

    }


    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            isPullToRefresh = true;
            // The task sleeps one second off the main thread, and onPostExecute then starts the
            // request back on the main thread, so the refresh spinner shows for at least that
            // long.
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
                    ReqEvaluationList reqEvaluationList = new ReqEvaluationList();
                    reqEvaluationList.setTermId(mTermId);
                    reqEvaluationList.setStudentId(mStudentId);
                    reqEvaluationList.setOnRestListener(new OnReqCourseDetailListListener());
                    reqEvaluationList.startRequest();
                }
            }.execute();
        }

    }


    /**
     * RefreshUtils calls these hooks when the list scrolls to its end: start swaps the footer and
     * end sends the page request.
     */
    private class OnCourseDetailListLoadMoreListener implements RefreshUtils.OnLoadMoreListener {
        @Override
        public void onLoadMoreStart() {
            startLoadMore();
        }

        @Override
        public void onLoadMoreEnd() {
            endLoadMore();
        }
    }

    /**
     * Handles replies to both the first request and each pull-to-refresh request.
     */
    private class OnReqCourseDetailListListener implements BaseRequestWithVolley.OnRestListener {

        @Override
        public void onStarted(BaseRequestWithVolley request) {

            if (!isPullToRefresh) {
                showLoadingDialog();
            }
        }

        @Override
        public void onCompleted(String response) {

            try {
                JSONObject resResult = new JSONObject(response);
                // When success is false, the else branch shows the server's message and the bean
                // keeps its earlier value.
                if (resResult.getBoolean("success")) {
                    JSONObject result = resResult.getJSONObject("result");
                    mEvaluationBean = JsonUtils.convertJsonObjToBean(result, EvaluationBean.class);

                    // A null bean or an empty lesson list hides the list and shows the empty view,
                    // and returning here skips the refresh or first-load step after the try.
                    if (mEvaluationBean == null) {
                        srlCourseEvaluationRefreshLayout.setVisibility(View.GONE);
                        llNotHaveEvaluation.setVisibility(View.VISIBLE);
                        hideLoadingDialog();
                        return;
                    }
                    if (mEvaluationBean.getLessons() == null ||
                            mEvaluationBean.getLessons().size() == 0) {
                        srlCourseEvaluationRefreshLayout.setVisibility(View.GONE);
                        llNotHaveEvaluation.setVisibility(View.VISIBLE);
                        hideLoadingDialog();
                        return;
                    }
                    // The thumbnail path from the reply is appended to the API base URL.
                    String classLogoImgUrl = ApiConstant.BASE_URL + mEvaluationBean.getTerm().getCourseCoverThumbnail();
                    String className = mEvaluationBean.getTerm().getCourseName();
                    String schoolName = mEvaluationBean.getTerm().getSchoolName();
                    String teacherName = mEvaluationBean.getTerm().getTeacherName();

                    // A header count of zero means the header has not been added yet, so it is
                    // inflated once and later replies only update its text and image.
                    if (lViCourseEvaluation.getHeaderViewsCount() == 0) {
                        rlCourseEvaluationHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_course_evaluation_list_header, null);
                        imv_course_logo = (ImageView) rlCourseEvaluationHeader.findViewById(R.id.imv_course_logo);
                        txt_course_detail_name = (TextView) rlCourseEvaluationHeader.findViewById(R.id.txt_course_detail_name);
                        txt_course_detail_school = (TextView) rlCourseEvaluationHeader.findViewById(R.id.txt_course_detail_school);
                        txt_course_detail_teacher = (TextView) rlCourseEvaluationHeader.findViewById(R.id.txt_course_detail_teacher);
                        lViCourseEvaluation.addHeaderView(rlCourseEvaluationHeader);
                    }

                    // R.mipmap.default_jxb_image is passed as the default image for the logo view.
                    ImageUtils.showNetworkImageByCustomerCache(imv_course_logo, R.mipmap.default_jxb_image, classLogoImgUrl, null);
                    txt_course_detail_name.setText(className);
                    txt_course_detail_school.setText(schoolName);
                    txt_course_detail_teacher.setText(teacherName);
                } else {
                    // A toast appears only when both error and error.message are present.
                    if (resResult.has("error") && resResult.getJSONObject("error").has("message"))
                        Toast.makeText(CourseEvaluationListActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This step runs after the try even when success was false or parsing failed, and it
            // splits refresh replies from the first load.
            if (isPullToRefresh) {
                mCourseEvaluationListAdapter.setLessonList(mEvaluationBean.getLessons());
                mCourseEvaluationListAdapter.notifyDataSetChanged();
                isPullToRefresh = false;
                srlCourseEvaluationRefreshLayout.setRefreshing(false);
                // After a refresh the load-more footer is removed and added again, so it ends up
                // as the last footer and the load-end footer is gone.
                if (lViCourseEvaluation.getFooterViewsCount() > 0) {
                    lViCourseEvaluation.removeFooterView(loadMoreFooterView);
                    lViCourseEvaluation.removeFooterView(loadEndFooterView);
                    lViCourseEvaluation.addFooterView(loadMoreFooterView);
                }
            } else {
                // First load: the list is built only if a bean was parsed, and the keyboard
                // listener and dialog close run either way.
                if (mEvaluationBean != null) {
                    initCourseList();
                }
                // The keyboard listener is registered only on the first, non-refresh reply.
                initInputMethod();
                /**
                 * 加载图片等关系不大繁琐的数据后，关闭loading效果
                 */
                hideLoadingDialog();
            }

        }

        /**
         * On failure the error is logged, the dialog is closed and, for a pull-down, the spinner
         * is stopped and the refresh flag is cleared.
         */
        @Override
        public void onEndedWithError(VolleyError error) {
            // String.valueOf turns a null message into the text "null", so logging does not fail.
            Log.e(TAG, String.valueOf(error.getMessage()));
            hideLoadingDialog();
            if (isPullToRefresh) {
                isPullToRefresh = false;
                srlCourseEvaluationRefreshLayout.setRefreshing(false);
            }
        }
    }


    //////////////////////////////////////////////////////
    ///输入法的适配
    ///////////////////////////////////////////////////
    private boolean isKeyboardShowing;
    /**
     * Set by mHandler when it opens the keyboard, and cleared by keyBoardShow after its one
     * scroll.
     */
    private boolean isCommentFirstClick;

    public boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    public void setIsKeyboardShowing(boolean isKeyboardShowing) {
        this.isKeyboardShowing = isKeyboardShowing;
    }

    /**
     * Clears the keyboard flag before registering the listener, so the handler's first message
     * always tries to show the keyboard.
     */
    private void initInputMethod() {
        isKeyboardShowing = false;
        setInputKeyboardVisibleManager();
    }

    private void setInputKeyboardVisibleManager() {
        /**
         * 监听软件盘变化
         */
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int keyBoardHeight) {
                // Only the first show after a handler request scrolls the list by the keyboard
                // height over 100 ms; later shows just update the flag.
                if (isCommentFirstClick) {
                    lViCourseEvaluation.smoothScrollBy(keyBoardHeight, 100);
                    isCommentFirstClick = false;
                }
                isKeyboardShowing = true;

            }

            @Override
            public void keyBoardHide(int keyBoardHeight) {
                isKeyboardShowing = false;
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * On each ACTION_DOWN outside the focused text field's vertical span, the keyboard and the
     * comment box close, and every event is still passed to super so the touch reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                // hideSoftInputFromWindow runs only while the tracked flag says the keyboard is
                // up.
                if (isKeyboardShowing) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.
                            INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                // The field's text is cleared only when the comment container is shown, and v is
                // an EditText here because isShouldHideInput returns true only for one.
                if(rl_course_evaluation_comment_and_reply_container.isShown()){
                    rl_course_evaluation_comment_and_reply_container.setVisibility(View.GONE);
                    ((EditText) v).setText("");
                }

            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares only the touch's Y with the field's window position, using exclusive bounds: a
     * field at top 1200 with height 100 gives bottom 1300, so Y 1250 returns false, and Y 500 or
     * exactly 1200 returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null or non-EditText focused view never causes the keyboard to be hidden.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
