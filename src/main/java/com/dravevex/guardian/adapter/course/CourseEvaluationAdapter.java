/*
 * Shows a list of course lessons from a JSONArray, one row each, with the lesson number, date and
 * attendance. Attended lessons that have an evaluation show its score, comment, photos and a
 * nested thread of comments and replies; other lessons show an absence reason or a placeholder.
 * The reply button or a tap on someone else's comment stores a target lesson position, comment
 * position and CommentType in shared fields, shows the bottom input bar and scrolls the outer
 * list. A touch-down on send then posts the text and, on success, appends a locally built comment
 * to that evaluation's comments array. Nested-list adapters are cached per lesson position so each
 * row reuses its adapter, and tapping one's own comment offers removal behind a blocking progress
 * dialog.
 */
package com.dravevex.guardian.adapter.course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.fragments.course.EvaluationsFragment;
import com.dravevex.guardian.request.ReqCommentRemove;
import com.dravevex.guardian.request.ReqEvaluationComment;
import com.dravevex.guardian.request.ReqEvaluationPraise;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.NumberUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.dialog.DialogChoice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEvaluationAdapter extends BaseAdapter {
    private static final String TAG = CourseEvaluationAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Lesson objects read by position in getView, getCommentAdapterAtPosition, showCommentPopup
     * and postComment; setEvaluationList replaces the array, and postComment adds entries to the
     * comments arrays held inside it.
     */
    private JSONArray mEvaluationList;
    private EvaluationsFragment evaluationsFragment;
    /**
     * Nested comment adapters indexed by lesson position. getCommentAdapterAtPosition fills it
     * lazily, and postComment replaces entries in place with set, so an entry must already exist
     * for that position.
     */
    private ArrayList<CourseEvaluationTeacherCommentReplyLvAdapter> mCourseEvaluationTeacherCommentReplyLvAdapterList;
    /**
     * A single dialog created in the constructor and reused for every removal request;
     * showProgressBar is the only code that shows or dismisses it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Points to this adapter so the anonymous request listeners can refresh the outer list after
     * local comment data changes.
     */
    private CourseEvaluationAdapter mCourseEvaluationListAdapter;

    /**
     * 底部评论相关
     */
    private RelativeLayout mRlBottomCommentInputContainer; // 输入框整体容器
    private EditText mEtCommentInput; // 输入框
    private Button mBtnCommentSend; // 发送按钮
    /**
     * Set from 50dp in the five-argument constructor; showReplyInputBelowView treats it as the
     * input bar's height when working out where the bar's top edge is.
     */
    private int mBottomViewHeight; // 底部评论框高度
    /**
     * Visible height passed in by the caller. showReplyInputBelowView subtracts the bar height
     * from it and compares the result with screen coordinates from getLocationOnScreen.
     */
    private int windowHeight; // 可见区域总高度
    private ListView mContainerListView; // 外层列表
    /**
     * Receives an empty message with what = 0 after each scroll in showReplyInputBelowView; the
     * handling of that message is left to whoever supplied the handler.
     */
    private Handler mHandler;

    /**
     * The reply button and comment taps write these three fields, and the send button's touch
     * listener reads them. The comment position is only used when the type is REPLY, so it may
     * still hold an older value during a COMMENT.
     */
    private int mPressedLessonPosition; // 当前点击的评论对象位置
    private int mPressedCommentPosition; // 当前点击的评论位置
    private CommentType mCommentType;

    /**
     * postComment always sends the evaluation's _id as context id. Only REPLY also sends the
     * tapped comment's _id as reference id and stores the replied-to user with the new local
     * entry.
     */
    public enum CommentType {
        COMMENT, REPLY
    }

    /**
     * Sets up the data, the cache and the progress dialog. The input views, heights, outer list
     * and handler stay unset; only the five-argument constructor fills them in and calls
     * initInput.
     */
    public CourseEvaluationAdapter(EvaluationsFragment evaluationsFragment, JSONArray evaluationList) {
        this.evaluationsFragment = evaluationsFragment;
        mContext = evaluationsFragment.getContext();
        mInflater = LayoutInflater.from(mContext);
        this.mEvaluationList = evaluationList;
        this.mCourseEvaluationTeacherCommentReplyLvAdapterList = new ArrayList<>();
        // The dialog cannot be cancelled by the user, so it stays up until a removal request
        // finishes through hideLoadingDialog.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("加载中");
        this.mCourseEvaluationListAdapter = this;
    }

    /**
     * Looks up the bottom input bar, edit text and send button in the hosting activity, so the
     * fragment must be attached and that layout must contain those ids. totalHeight, lvContainer
     * and handler drive the scroll done in showReplyInputBelowView.
     */
    public CourseEvaluationAdapter(EvaluationsFragment evaluationsFragment, JSONArray evaluationList, int totalHeight, ListView lvContainer, Handler handler) {
        this(evaluationsFragment, evaluationList);
        this.mRlBottomCommentInputContainer = (RelativeLayout) evaluationsFragment.getActivity().findViewById(R.id.rl_course_evaluation_comment_and_reply_container);
        this.mEtCommentInput = (EditText) evaluationsFragment.getActivity().findViewById(R.id.edtTxt_course_evaluation_comment);
        this.mBtnCommentSend = (Button) evaluationsFragment.getActivity().findViewById(R.id.btn_course_evaluation_add_comment_send);
        this.mBottomViewHeight = CommonUtils.dip2px(mContext, 50);
        this.windowHeight = totalHeight;
        this.mContainerListView = lvContainer;
        this.mHandler = handler;

        mCourseEvaluationListAdapter = this;

        // Must run after the three views above are found, because it adds listeners to them.
        initInput();
    }

    /**
     * Cached nested adapters are not cleared here. The next getCommentAdapterAtPosition call for
     * each position resets that adapter's data from the new array.
     */
    public void setEvaluationList(JSONArray evaluationList) {
        this.mEvaluationList = evaluationList;
        this.notifyDataSetChanged();
    }

    private void initInput() {
        // Enables the send button only when the trimmed text is not empty, so a field holding only
        // spaces keeps the disabled look and state.
        mEtCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mEtCommentInput.getText().toString().trim().length() > 0) {
                    mBtnCommentSend.setBackgroundResource(R.drawable.btn_selector);
                    mBtnCommentSend.setEnabled(true);
                } else {
                    mBtnCommentSend.setBackgroundResource(R.drawable.course_evaluation_btn_disabled_back);
                    mBtnCommentSend.setEnabled(false);
                }
            }
        });

        mBtnCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Posting happens here on ACTION_DOWN. This listener returns true for every event, which
        // stops the button's own touch handling, so the click listener above never receives the
        // tap.
        mBtnCommentSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        String commentTxt = mEtCommentInput.getText().toString().trim();
                        if (!ValidateUtils.isEmpty(commentTxt)) {
                            // Sends the text to the lesson, comment and type stored by the latest
                            // reply-button or comment tap; on failure restoreComment may put the
                            // text back.
                            postComment(commentTxt, mPressedLessonPosition, mPressedCommentPosition, mCommentType);

                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // 发送评论后隐藏键盘
                            if (evaluationsFragment.isKeyboardShowing()) {
                                imm.hideSoftInputFromWindow(mEtCommentInput.getWindowToken(), 0);
                            }
                            // Clearing the field and hiding the bar happen at once, before the
                            // request answers, so restoreComment is what refills the field on
                            // failure.
                            mEtCommentInput.setText("");
                            mRlBottomCommentInputContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                return true;
            }
        });
    }

    @Override
    public int getCount() {
        // A null array gives zero rows; rows are read straight from the array by position, and
        // getItem and getItemId below return fixed values.
        return mEvaluationList == null ? 0 : mEvaluationList.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Log.d(TAG, "getView is in position = " + position);
        JSONObject item = JsonUtils.getObjectValue(mEvaluationList, position);
        CourseDetailListItemHolder holder;

        // The usual holder pattern: views are looked up once per inflated row and kept in its tag.
        // Every branch below sets the visibility of both containers, because a recycled row may
        // carry the state of another lesson.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_course_evaluation_list_item, null);

            holder = new CourseDetailListItemHolder();
            holder.txtAbsentedReason = (TextView) convertView.findViewById(R.id.txt_course_detail_teacher_comment_absented_reason_txt);
            holder.rlAbsentedContainer = (RelativeLayout) convertView.findViewById(R.id.rl_absented_txt_container);

            holder.txtItemNo = (TextView) convertView.findViewById(R.id.txt_course_detail_item_no);
            holder.txtCourseUnitNo = (TextView) convertView.findViewById(R.id.txt_course_unit_no);
            holder.txtClassDate = (TextView) convertView.findViewById(R.id.txt_course_detail_class_date);

            holder.txtAbsentedReasonTitle1 = (TextView) convertView.findViewById(R.id.txt_course_detail_teacher_comment_absented);
            holder.txtAbsentedReasonTitle2 = (TextView) convertView.findViewById(R.id.txt_course_detail_teacher_comment_absented_reason);
            holder.llAverageScore = (LinearLayout) convertView.findViewById(R.id.ll_course_detail_average_score);

            holder.txtPoint = (TextView) convertView.findViewById(R.id.txt_course_detail_point);

            holder.llTeacherComment = (LinearLayout) convertView.findViewById(R.id.ll_course_detail_teacher_comment);
            holder.gvTeacherCommentPhotos = (CustomGridView) convertView.findViewById(R.id.gv_teacher_comment_photos);
            holder.txtTeacherComment = (TextView) convertView.findViewById(R.id.txt_course_detail_teacher_comment);
            holder.txtCommentTime = (TextView) convertView.findViewById(R.id.txt_course_detail_comment_time);
            holder.imgViewReplyBtn = (ImageView) convertView.findViewById(R.id.imgView_course_detail_reply_btn);
            holder.lViCommentList = (CustomListView) convertView.findViewById(R.id.lVi_course_detail_parents_reply);

            convertView.setTag(holder);
        } else {
            holder = (CourseDetailListItemHolder) convertView.getTag();
        }

        holder.txtItemNo.setText(mContext.getString(R.string.course_detail_list_class_no_txt) + JsonUtils.getStringValue(item, "lessonNo"));
        holder.txtCourseUnitNo.setText("(第" + JsonUtils.getStringValue(item, "unitNo") + "课时)");

        // startTime is parsed as an ISO UTC timestamp with milliseconds and a trailing Z. It is
        // turned into a local date and a weekday, which are joined with a space.
        String dateStr = CommonUtils.utc2Local(JsonUtils.getStringValue(item, "startTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
        String weekStr = CommonUtils.utc2week(JsonUtils.getStringValue(item, "startTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        holder.txtClassDate.setText(dateStr + " " + weekStr);

        // Three cases. Attended with an evaluation that has an _id shows the full evaluation.
        // Attended without one shows the "not evaluated" placeholder. A missing rollcall or any
        // attendance other than attended shows the absence reason branch.
        if (item.has("studentRollcall") && isAttended(item)) {
            if (item.has("evaluation") && JsonUtils.getObjectValue(item, "evaluation").has("_id")) {
                holder.llTeacherComment.setVisibility(View.VISIBLE);
                holder.rlAbsentedContainer.setVisibility(View.GONE);

                JSONObject evaluation = JsonUtils.getObjectValue(item, "evaluation");
                JSONObject score = JsonUtils.getObjectValue(evaluation, "score");

                // The comprehensive score is formatted with the pattern #.0, so it shows one
                // decimal place.
                holder.txtPoint.setText(String.valueOf(NumberUtils.numberFormat(JsonUtils.getDoubleValue(score, "comprehensive"), "#.0")));
                holder.txtTeacherComment.setText(JsonUtils.getStringValue(evaluation, "comment"));
                // The photo grid is shown only for a non-empty photos array; a missing or empty
                // array hides it, so a recycled row never shows stale photos.
                if (evaluation.has("photos") && JsonUtils.getArrayValue(evaluation, "photos").length() != 0) {
                    final JSONArray photos = JsonUtils.getArrayValue(evaluation, "photos");
                    holder.gvTeacherCommentPhotos.setVisibility(View.VISIBLE);
                    holder.gvTeacherCommentPhotos.setAdapter(new CourseEvaluationTeacherCommentPhotosGvAdapter(mContext, photos));
                    // Each tap rebuilds the full list of photo URLs by adding BASE_URL in front of
                    // every path, then opens the pager at the tapped index.
                    holder.gvTeacherCommentPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            ArrayList<String> urls = new ArrayList<String>();
                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject photoJsonObject = JsonUtils.getObjectValue(photos, i);
                                urls.add(ApiConstant.BASE_URL + JsonUtils.getStringValue(photoJsonObject, "path"));
                            }
                            imageBrowser(position, urls);
                        }
                    });
                } else {
                    holder.gvTeacherCommentPhotos.setVisibility(View.GONE);
                }

                holder.txtCommentTime.setVisibility(View.VISIBLE);
                JSONObject creation = JsonUtils.getObjectValue(evaluation, "creation");
                // The creation timestamp is converted to local time as a string first, and
                // dayToNow turns that string into the relative time text.
                String timestamp = CommonUtils.utc2Local(JsonUtils.getStringValue(creation, "timestamp"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss");
                String timeStrAgo = CommonUtils.dayToNow(timestamp);
                holder.txtCommentTime.setText(timeStrAgo);

                final View finalItemView = convertView;

                holder.imgViewReplyBtn.setVisibility(View.VISIBLE);
                // Records this lesson and COMMENT type, then shows the input bar and scrolls so
                // this whole row sits just above it.
                holder.imgViewReplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPressedLessonPosition = position;
                        mCommentType = CommentType.COMMENT;
                        showReplyInputBelowView(finalItemView);
                    }
                });

                // Taps on the nested list choose between removal and reply. The listener is
                // attached only when comments exist; otherwise the nested list is hidden.
                if (evaluation.has("comments") && JsonUtils.getArrayValue(evaluation, "comments").length() != 0) {
                    final JSONArray comments = JsonUtils.getArrayValue(evaluation, "comments");
                    final int outPosition = position;
                    holder.lViCommentList.setVisibility(View.VISIBLE);
                    holder.lViCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // 点击自己的评论可删除，点击他人的评论则回复
                            JSONObject commentObj = JsonUtils.getObjectValue(comments, position);
                            JSONObject creation = JsonUtils.getObjectValue(commentObj, "creation");
                            JSONObject user = JsonUtils.getObjectValue(creation, "user");

                            // Compares the logged-in user's _id with the comment author's _id from
                            // creation.user; a match offers removal for this lesson position.
                            if (UserInfoUtils.getUserInfo().get_id().equals(JsonUtils.getStringValue(user, "_id"))) {
                                    showDeleteCommentPopup(JsonUtils.getStringValue(commentObj, "_id"), outPosition);
                            } else {
                                mPressedLessonPosition = outPosition;
                                mPressedCommentPosition = position;
                                mCommentType = CommentType.REPLY;

                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The position and type are recorded first. If the keyboard is
                                // already showing, this tap only hides it; a later tap with the
                                // keyboard hidden opens the input and scrolls to the tapped
                                // comment view.
                                if (evaluationsFragment.isKeyboardShowing()) {
                                    // 键盘已显示时先隐藏键盘
                                    imm.hideSoftInputFromWindow(mEtCommentInput.getWindowToken(), 0);
                                } else {// 键盘未显示则弹出回复输入框
                                    Log.d(TAG, "ListItem position = " + position);
                                    Log.d(TAG, "mBottomView shown = " + mRlBottomCommentInputContainer.isShown());
                                    showReplyInputBelowView(view);
                                }
                            }
                        }
                    });
                } else {
                    holder.lViCommentList.setVisibility(View.GONE);
                }
            } else {
                // Attended, but there is no evaluation or it lacks an _id. The titles are hidden,
                // the reason text uses the assist colour for the placeholder, and the score shows
                // two dashes.
                holder.llTeacherComment.setVisibility(View.GONE);
                holder.rlAbsentedContainer.setVisibility(View.VISIBLE);
                holder.txtAbsentedReasonTitle1.setVisibility(View.GONE);
                holder.txtAbsentedReasonTitle2.setVisibility(View.GONE);
                holder.txtAbsentedReason.setTextColor(mContext.getResources().getColor(R.color.common_assist_font_color));
                holder.txtAbsentedReason.setText("未发表评价");
                holder.txtPoint.setText("--");
            }

        } else {
            JSONObject studentRollcall = JsonUtils.getObjectValue(item, "studentRollcall");
            holder.llTeacherComment.setVisibility(View.GONE);
            holder.rlAbsentedContainer.setVisibility(View.VISIBLE);
            String reasonForAbsence = JsonUtils.getStringValue(studentRollcall, "reasonForAbsence");
            // An empty reasonForAbsence shows the same placeholder as an unevaluated lesson. Any
            // other value shows both title lines and the reason in the main font colour.
            if ("".equals(reasonForAbsence)) {
                holder.txtAbsentedReasonTitle1.setVisibility(View.GONE);
                holder.txtAbsentedReasonTitle2.setVisibility(View.GONE);
                holder.txtAbsentedReason.setTextColor(mContext.getResources().getColor(R.color.common_assist_font_color));
                holder.txtAbsentedReason.setText("未发表评价");
            } else {
                holder.txtAbsentedReasonTitle1.setVisibility(View.VISIBLE);
                holder.txtAbsentedReasonTitle2.setVisibility(View.VISIBLE);
                holder.txtAbsentedReason.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                holder.txtAbsentedReason.setText(JsonUtils.getStringValue(studentRollcall, "reasonForAbsence"));
            }
            holder.txtPoint.setText("--");
        }

        // 每个位置使用缓存的评论列表Adapter
        CourseEvaluationTeacherCommentReplyLvAdapter adapter = getCommentAdapterAtPosition(position);
        // Runs for every row, including absent ones, so the nested list always holds the cached
        // adapter for this position, refreshed with the current comments or with null when there
        // are none.
        holder.lViCommentList.setAdapter(adapter);

        return convertView;
    }


    /**
     * True only when attendance is exactly the string attended; a missing key or any other value
     * counts as not attended.
     */
    private boolean isAttended(JSONObject item) {
        JSONObject studentRollcall = JsonUtils.getObjectValue(item, "studentRollcall");
        if (studentRollcall.has("attendance") && "attended".equals(JsonUtils.getStringValue(studentRollcall, "attendance"))) {
            return true;
        }
        return false;
    }

    /**
     * Works out how far to scroll so the bottom edge of the tapped view meets the top of the input
     * bar. For example, with windowHeight 1920, a bar of 150px, a view top at 1000 and a height of
     * 300, the target is 1770 and scrollHeight is 470. smoothScrollBy(-470) moves the content down
     * by 470; a view lying below the bar gives a negative value and scrolls up instead.
     */
    private void showReplyInputBelowView(View view) {
        mRlBottomCommentInputContainer.setVisibility(View.VISIBLE);

        int bottomViewDest = windowHeight - mBottomViewHeight; // 底部评论框顶部位置
        int loc[] = new int[2];
        view.getLocationOnScreen(loc); // 获取点击的item坐标
        Log.d(TAG, "item location0 = " + loc[0]);
        Log.d(TAG, "item location1 = " + loc[1]);
        int topViewDest = view.getHeight();
        int scrollHeight = bottomViewDest - loc[1] - topViewDest; // 需要滚动的距离
        Log.d(TAG, "scrollDistance = " + scrollHeight);
        mContainerListView.smoothScrollBy(-scrollHeight, 10);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Shows a choice dialog with one option and, when it is chosen, sends a removal request for
     * commentId. mContext is cast to Activity, so the fragment's context must be one.
     */
    private void showDeleteCommentPopup(final String commentId, final int position) {
        ArrayList<String> items = new ArrayList<>();
        items.add("删除");
        DialogChoice.getSelectDialog((Activity) mContext, items, "请选择操作", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String message) {
                switch (message) {
                    case "删除":
                        ReqCommentRemove reqCommentRemove = new ReqCommentRemove();
                        reqCommentRemove.set_id(commentId);
                        reqCommentRemove.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                            @Override
                            public void onStarted(BaseRequestWithVolley request) {
                                // Shows the non-cancellable dialog while the removal request is
                                // running.
                                showLoadingDialog();
                            }

                            @Override
                            public void onCompleted(String response) {
                                Log.d(TAG, "ReqCommentRemove response = " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getBoolean("success")) {
                                        // On success, only the first local entry with a matching
                                        // _id is removed from the nested adapter's data for this
                                        // lesson, then the loop stops.
                                        JSONArray mEvaluationCommentList = getCommentAdapterAtPosition(position).getData();
                                        for (int i = 0; i < mEvaluationCommentList.length(); i++) {
                                            if (TextUtils.equals(JsonUtils.getStringValue(mEvaluationCommentList.getJSONObject(i), "_id"), commentId)) {
                                                JsonUtils.remove(mEvaluationCommentList, i);
                                                break;
                                            }
                                        }

                                        // 评论全部删除后需整体刷新列表
                                        if (getCommentAdapterAtPosition(position).getCount() == 0) {
                                            getCommentAdapterAtPosition(position).notifyDataSetChanged();
                                            mCourseEvaluationListAdapter.notifyDataSetChanged();
                                        } else {
                                            getCommentAdapterAtPosition(position).notifyDataSetChanged();
                                        }
                                    } else {
                                        // When the server reports failure, a toast appears only if
                                        // error.message is present; otherwise nothing is shown.
                                        if (jsonObject.has("error") && jsonObject.getJSONObject("error").has("message")) {
                                            Toast.makeText(mContext, jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached after success, reported failure or a JSON parse error,
                                // so the dialog always closes once a response arrives; the error
                                // callback closes it too.
                                hideLoadingDialog();
                            }

                            @Override
                            public void onEndedWithError(VolleyError error) {
                                Log.d(TAG, "ReqCommentRemove error = " + error.getMessage());
                                hideLoadingDialog();
                            }
                        });
                        reqCommentRemove.startRequest();
                        break;
                }
            }
        });
    }

    /**
     * Builds a 120dp by 35dp focusable popup with praise and comment actions for the evaluation of
     * the lesson at this position. The praise action sends the guardian id, and the comment action
     * sends fixed text.
     */
    private void showCommentPopup(View view, int position) {
        // 获取弹出菜单布局的视图
        View customView = mInflater.inflate(R.layout.fragment_course_evaluation_list_item_comment_popup, null);
        // 创建PopupWindow实例,120dp,35dp分别是宽度和高度
        PopupWindow popupWindow = new PopupWindow(customView, CommonUtils.dip2px(mContext, 120), CommonUtils.dip2px(mContext, 35), true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        LinearLayout ll_course_evaluation_praise = (LinearLayout) customView.findViewById(R.id.ll_course_evaluation_praise);
        LinearLayout ll_course_evaluation_comment = (LinearLayout) customView.findViewById(R.id.ll_course_evaluation_comment);

        JSONObject evaluationObject = JsonUtils.getObjectValue(mEvaluationList, position);

        // Both actions get listeners only when the lesson has an evaluation; otherwise tapping
        // them does nothing.
        if (evaluationObject.has("evaluation")) {
            final JSONObject evaluation = JsonUtils.getObjectValue(evaluationObject, "evaluation");

            ll_course_evaluation_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, "赞！！--！！", Toast.LENGTH_SHORT).show();

                    ReqEvaluationPraise reqEvaluationPraise = new ReqEvaluationPraise();
                    reqEvaluationPraise.setEvaluationId(JsonUtils.getStringValue(evaluation, "_id"));
                    reqEvaluationPraise.setGuardianId(UserInfoUtils.getProfileInfo().getGuardianId());
                    reqEvaluationPraise.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                        @Override
                        public void onStarted(BaseRequestWithVolley request) {

                        }

                        @Override
                        public void onCompleted(String response) {
                            Log.d(TAG, "ReqEvaluationPraise response = " + response);
                        }

                        @Override
                        public void onEndedWithError(VolleyError error) {
                            Log.e(TAG, error.getMessage());
                        }
                    });
                    reqEvaluationPraise.startRequest();

                }
            });
            ll_course_evaluation_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, "评论！！--！！", Toast.LENGTH_SHORT).show();

                    ReqEvaluationComment reqEvaluationComment = new ReqEvaluationComment();
                    reqEvaluationComment.setContextId(JsonUtils.getStringValue(evaluation, "_id"));
                    // This action always sends the same preset thank-you text instead of anything
                    // the user typed.
                    reqEvaluationComment.setText("多谢老师~");
                    reqEvaluationComment.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                        @Override
                        public void onStarted(BaseRequestWithVolley request) {

                        }

                        @Override
                        public void onCompleted(String response) {
                            Log.d(TAG, "ReqEvaluationComment response = " + response);
                        }

                        @Override
                        public void onEndedWithError(VolleyError error) {
                            Log.d(TAG, "ReqEvaluationComment error message = " + error.getMessage());
                        }
                    });
                    reqEvaluationComment.startRequest();
                }
            });
        }

        // A background drawable is what lets taps outside dismiss a PopupWindow on older Android
        // versions; the touch interceptor above returns false so that dismissal still works.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Log.d(TAG, "32 dp = " + -CommonUtils.dip2px(mContext, 32));
        Log.d(TAG, "width dp = " + -customView.getWidth());
        // showAsDropDown places the popup's top-left corner at the anchor's bottom-left plus the
        // offsets. Moving x by -120dp, the popup's own width, puts its right edge on the anchor's
        // left edge, and -28dp raises it so most of its 35dp height overlaps the anchor.
        popupWindow.showAsDropDown(view, -CommonUtils.dip2px(mContext, 120), -CommonUtils.dip2px(mContext, 28));
    }

    /**
     * Returns the nested adapter cached for a lesson and gives it that lesson's comments array, or
     * null when the array is missing or empty. List.add(position, …) needs position ≤ size, so new
     * entries are created as positions are first requested from 0 upward. For example, with three
     * cached adapters, position 3 adds a fourth.
     */
    public CourseEvaluationTeacherCommentReplyLvAdapter getCommentAdapterAtPosition(int position) {
        JSONObject item = JsonUtils.getObjectValue(mEvaluationList, position);
        JSONArray mEvaluationCommentList = null;

        if (item.has("evaluation")) {
            final JSONObject evaluation = JsonUtils.getObjectValue(item, "evaluation");
            if (evaluation.has("comments") && JsonUtils.getArrayValue(evaluation, "comments").length() != 0) {
                mEvaluationCommentList = JsonUtils.getArrayValue(evaluation, "comments");
            }
        }
        /** 重要，每个Adapter数组 缓存Adapter */
        CourseEvaluationTeacherCommentReplyLvAdapter commentAdapter;
        if (mCourseEvaluationTeacherCommentReplyLvAdapterList.size() > position) {
            commentAdapter = mCourseEvaluationTeacherCommentReplyLvAdapterList.get(position);
            if (commentAdapter != null) {
                commentAdapter.setData(mEvaluationCommentList);
            }
        } else {
            mCourseEvaluationTeacherCommentReplyLvAdapterList.add(position,
                    new CourseEvaluationTeacherCommentReplyLvAdapter(mContext, mEvaluationCommentList));
            commentAdapter = mCourseEvaluationTeacherCommentReplyLvAdapterList.get(position);
        }
        return commentAdapter;
    }


    /**
     * Sends a new comment or reply for the evaluation at evaluationPosition. On success it adds a
     * matching object to that evaluation's comments array, so the row updates without reloading
     * the list.
     */
    private void postComment(final String comment, final int evaluationPosition, final int commentPosition, final CommentType commentType) {
        JSONObject evaluationObject = JsonUtils.getObjectValue(mEvaluationList, evaluationPosition);
        final JSONObject evaluation = JsonUtils.getObjectValue(evaluationObject, "evaluation");
        // Creates an empty comments array when missing so the success path has an array inside the
        // evaluation to append to.
        if (!evaluation.has("comments")) {
            try {
                evaluation.put("comments", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final JSONArray comments = JsonUtils.getArrayValue(evaluation, "comments");
        // Read for every type, but its _id and author are used only in the REPLY branches.
        final JSONObject commentJson = JsonUtils.getObjectValue(comments, commentPosition);
        ReqEvaluationComment reqEvaluationComment = new ReqEvaluationComment();
        reqEvaluationComment.setContextId(JsonUtils.getStringValue(evaluation, "_id"));
        switch (commentType) {
            case COMMENT:
                break;
            case REPLY:
                reqEvaluationComment.setReferenceId(JsonUtils.getStringValue(commentJson, "_id"));
                break;
        }
        reqEvaluationComment.setText(comment);
        reqEvaluationComment.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqEvaluationComment response = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        UserInfoBean userInfo = UserInfoUtils.getUserInfo();
                        Log.e(TAG, "jjj" + jsonObject.toString());
                        switch (commentType) {
                            case COMMENT:
                                // 将新评论加入本地评论数据
                                JSONObject commentObj = new JSONObject();
                                // Copies the server's result as the new comment's _id and mirrors
                                // the shape of the server's comment objects: text plus
                                // creation.user with _id and name.
                                commentObj.put("_id", jsonObject.getString("result"));
                                commentObj.put("text", comment);
                                JSONObject creation = new JSONObject();
                                JSONObject user = new JSONObject();
                                user.put("_id", userInfo.get_id());
                                user.put("name", userInfo.getName());
                                creation.put("user", user);
                                commentObj.put("creation", creation);
                                comments.put(commentObj);

                                // A count of one or less here means the new entry is the first
                                // comment. The cache entry is then replaced and the outer list
                                // refreshed, so getView shows the previously hidden nested list
                                // with the listener that needs a non-empty array.
                                if (getCommentAdapterAtPosition(evaluationPosition) == null || getCommentAdapterAtPosition(evaluationPosition).getCount() <= 1) {
                                    // set needs an existing cache entry at this index, which
                                    // getView created when it drew this row.
                                    mCourseEvaluationTeacherCommentReplyLvAdapterList.set(evaluationPosition,
                                            new CourseEvaluationTeacherCommentReplyLvAdapter(mContext, comments));
                                    getCommentAdapterAtPosition(evaluationPosition).notifyDataSetChanged();
                                    mCourseEvaluationListAdapter.notifyDataSetChanged();
                                } else {
                                    getCommentAdapterAtPosition(evaluationPosition).notifyDataSetChanged();
                                }
                                break;
                            case REPLY:
                                // 将新回复（含被回复人信息）加入本地评论数据
                                JSONObject creationJson = JsonUtils.getObjectValue(commentJson, "creation");
                                JSONObject userJson = JsonUtils.getObjectValue(creationJson, "user");

                                JSONObject commentReply = new JSONObject();
                                commentReply.put("_id", jsonObject.getString("result"));
                                commentReply.put("text", comment);
                                JSONObject creation2 = new JSONObject();
                                commentReply.put("creation", creation2);
                                JSONObject user2 = new JSONObject();
                                user2.put("_id", UserInfoUtils.getUserInfo().get_id());
                                user2.put("name", UserInfoUtils.getProfileInfo().getName());
                                creation2.put("user", user2);
                                JSONObject commentJson2 = new JSONObject();
                                JSONObject creation3 = new JSONObject();
                                JSONObject user3 = new JSONObject();
                                commentJson2.put("creation", creation3);
                                creation3.put("user", user3);
                                user3.put("_id", JsonUtils.getStringValue(userJson, "_id"));
                                user3.put("name", JsonUtils.getStringValue(userJson, "name"));
                                commentReply.put("referenceComment", commentJson2);
                                comments.put(commentReply);
                                // A reply is only possible on an existing comment, so the cached
                                // adapter is normally present and only needs a refresh. The other
                                // branch rebuilds the adapter and refreshes the outer list.
                                if (getCommentAdapterAtPosition(evaluationPosition) != null) {
                                    getCommentAdapterAtPosition(evaluationPosition).notifyDataSetChanged();
                                } else {
                                    mCourseEvaluationTeacherCommentReplyLvAdapterList.set(evaluationPosition,
                                            new CourseEvaluationTeacherCommentReplyLvAdapter(mContext, comments));
                                    getCommentAdapterAtPosition(evaluationPosition).notifyDataSetChanged();
                                    mCourseEvaluationListAdapter.notifyDataSetChanged();
                                }
                                break;
                        }
                    } else {
                        // A response with success false is treated like a network error, and so is
                        // one that fails to parse.
                        restoreComment(comment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    restoreComment(comment);
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.d(TAG, "ReqEvaluationComment error message = " + error.getMessage());
                restoreComment(comment);
            }
        });
        reqEvaluationComment.startRequest();
    }

    /**
     * Puts the failed text back only if the field is still empty, so text typed since then is not
     * overwritten; the failure toast is always shown.
     */
    private void restoreComment(String comment) {
        if (mEtCommentInput.getText().length() == 0) {
            mEtCommentInput.setText(comment);
        }
        Toast.makeText(mContext, "评论发送失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the image pager with the full URL list under image_urls and the starting index under
     * image_index.
     */
    protected void imageBrowser(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Holds the views looked up once per inflated row so recycled rows skip findViewById.
     */
    private static class CourseDetailListItemHolder {
        TextView txtItemNo;
        TextView txtCourseUnitNo;
        TextView txtClassDate;

        TextView txtPoint;
        TextView txtTeacherComment;
        LinearLayout llTeacherComment;
        CustomGridView gvTeacherCommentPhotos;
        LinearLayout llAverageScore;
        CustomListView lViCommentList;
        TextView txtCommentTime;
        ImageView imgViewReplyBtn;
        ImageView imgViewMore;

        TextView txtAbsentedReasonTitle1;
        TextView txtAbsentedReasonTitle2;
        TextView txtAbsentedReason;
        RelativeLayout rlAbsentedContainer;
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless. A dismissed dialog can
     * still be shown again.
     */
    private void showProgressBar(boolean isVisible) {
        if (isVisible) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Called from the removal request's onStarted so the blocking dialog covers the request.
     */
    private void showLoadingDialog() {
        showProgressBar(true);
    }

    /**
     * Called from every completion path of the removal request.
     */
    private void hideLoadingDialog() {
        showProgressBar(false);
    }
}
