/*
 * Turns a list of lessons into list rows. Each row shows the lesson number, start time, score,
 * content photos, an attendance-dependent teacher comment area and a nested list of parent
 * comments. The five-argument constructor wires a bottom input bar that the host activity owns.
 * Tapping a row's reply button, or a comment by another user, records the target lesson, comment
 * and CommentType, then scrolls the row above the bar; a touch-down on send passes that target to
 * postComment. A parallel list of per-lesson comment adapters, indexed by lesson position, is
 * filled lazily and refreshed after a post or delete succeeds.
 */
package com.dravevex.guardian.adapter.course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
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
import com.dravevex.guardian.activities.course.CourseEvaluationListActivity;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.bean.EvaluationBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqCommentRemove;
import com.dravevex.guardian.request.ReqEvaluationComment;
import com.dravevex.guardian.request.ReqEvaluationPraise;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.dialog.DialogChoice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEvaluationListAdapter extends BaseAdapter {

    private static final String TAG = CourseEvaluationListAdapter.class.getSimpleName();

    /**
     * Backing rows, created only by the List constructors; setLessonList and addLessonList
     * dereference it, so they need one of those constructors.
     */
    private List<EvaluationBean.Lesson> mLessonList;

    /**
     * Self reference so the anonymous request listeners in postComment can call
     * notifyDataSetChanged on this adapter rather than on the listener.
     */
    private CourseEvaluationListAdapter mCourseEvaluationListAdapter;
    /**
     * The input bar lives in the host activity's layout, not in a row, and is shown or hidden as
     * one block.
     */
    private RelativeLayout mRlBottomCommentInputContainer;
    private EditText mEtCommentInput;
    private Button mBtnCommentSend;
    /**
     * Height of the input bar in pixels (50dp through CommonUtils.dip2px); showReplyInputBelowView
     * subtracts it from windowHeight to find the bar's top edge.
     */
    private int mBottomViewHeight;
    /**
     * Height supplied by the caller; it is treated as the screen y-coordinate of the bar's bottom
     * edge.
     */
    private int windowHeight;
    private ListView mContainerListView;
    /**
     * Caller's handler; it receives an empty message with what 0 each time the reply input is
     * opened.
     */
    private Handler mHandler;

    /**
     * Replaces the contents in place and does not notify; the caller must call
     * notifyDataSetChanged. Cached comment adapters are kept, and getCommentAdapterAtPosition
     * resyncs an existing slot with the new lesson's comments on the next bind.
     */
    public void setLessonList(List<EvaluationBean.Lesson> beans) {
        mLessonList.clear();
        mLessonList.addAll(beans);
    }

    /**
     * Appends only, so existing positions and their cached comment adapters stay aligned with
     * their lessons.
     */
    public void addLessonList(List<EvaluationBean.Lesson> beans) {
        mLessonList.addAll(beans);
    }

    /**
     * Returns the live list itself, so a caller's changes affect what the adapter shows.
     */
    public List<EvaluationBean.Lesson> getLessonList() {
        return mLessonList;
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mData;
    /**
     * Target kind for the next send; set together with mPressedLessonPosition just before the
     * input bar is opened.
     */
    private CommentType mCommentType;
    private int mPressedLessonPosition;
    /**
     * Only read for REPLY. A COMMENT target leaves the value from an earlier reply in place, but
     * postComment ignores it then.
     */
    private int mPressedCommentPosition;

    /**
     * Leaves mLessonList, the progress dialog and the comment adapter list null, so getCount
     * reports zero and getView returns no row.
     */
    public CourseEvaluationListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public CourseEvaluationListAdapter(Context context, JSONArray data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
    }

    /**
     * Copies the beans into a list of its own, so a later setLessonList clears this list and not
     * the caller's. The progress dialog is indeterminate and not cancelable, so it stays up until
     * hideLoadingDialog runs.
     */
    public CourseEvaluationListAdapter(Context context, List<EvaluationBean.Lesson> beans) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLessonList = new ArrayList<>();
        mLessonList.addAll(beans);

        mCourseEvaluationTeacherCommentReplyLvAdapterList = new ArrayList<>();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("加载中");

        mCourseEvaluationListAdapter = this;
    }

    /**
     * The context is cast to Activity to look up the bar's views, and later to
     * CourseEvaluationListActivity for keyboard checks, so the host must be that activity.
     * initInput runs last because it needs the views found here.
     */
    public CourseEvaluationListAdapter(Context context, List<EvaluationBean.Lesson> beans, int totalHeight, ListView listView, Handler handler) {
        this(context, beans);
        mRlBottomCommentInputContainer = (RelativeLayout) ((Activity) context)
                .findViewById(R.id.rl_course_evaluation_comment_and_reply_container);
        mEtCommentInput = (EditText) ((Activity) context).findViewById(R.id.edtTxt_course_evaluation_comment);
        mBtnCommentSend = (Button) ((Activity) context).findViewById(R.id.btn_course_evaluation_add_comment_send);
        mBottomViewHeight = CommonUtils.dip2px(mContext, 50);
        windowHeight = totalHeight;
        mContainerListView = listView;
        mHandler = handler;
        mCourseEvaluationListAdapter = this;

        initInput();
    }

    /**
     * Wires the bar's text and send button; it must run after the views are found, or the
     * listeners are added to null references.
     */
    private void initInput() {
        mEtCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Whitespace-only input such as "   " trims to length 0, so the button stays
                // disabled with the disabled background.
                if (mEtCommentInput.getText().toString().trim().length() > 0) {
                    mBtnCommentSend.setBackgroundResource(R.drawable.btn_selector);
                    mBtnCommentSend.setEnabled(true);
                } else {
                    mBtnCommentSend.setBackgroundResource(R.drawable.course_evaluation_btn_disabled_back);
                    mBtnCommentSend.setEnabled(false);
                }

            }
        });

        // Does nothing: the touch listener below returns true for every event, so the button never
        // performs a click and sending happens on touch-down.
        mBtnCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // sending is triggered on touch down
        mBtnCommentSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN acts; MOVE and UP are consumed without effect, so one press
                // sends once.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        String comment = mEtCommentInput.getText().toString().trim();
                        if (!ValidateUtils.isEmpty(comment)) {
                            // The request is asynchronous. The text is cleared and the bar hidden
                            // right away, before any response, whether or not the post succeeds.
                            postComment(comment, mPressedLessonPosition, mPressedCommentPosition, mCommentType);

                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard only when the host activity reports it open, so a
                            // closed keyboard is left alone.
                            if (((CourseEvaluationListActivity) mContext).isKeyboardShowing()) {
                                imm.hideSoftInputFromWindow(mEtCommentInput.getWindowToken(), 0);
                            }
                            mEtCommentInput.setText("");
                            mRlBottomCommentInputContainer.setVisibility(View.GONE);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }
                return true;
            }
        });

    }

    @Override
    public int getCount() {
        return mLessonList == null ? 0 : mLessonList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    ProgressDialog mProgressDialog;

    /**
     * One entry per lesson position, holding that lesson's comment adapter or null when it has no
     * comments. Entries are added at index or replaced in getView, getCommentAdapterAtPosition and
     * postComment.
     */
    private ArrayList<CourseEvaluationListTeacherCommentReplyLvAdapter>
            mCourseEvaluationTeacherCommentReplyLvAdapterList;

    /**
     * Binds one lesson into a recycled or new row. Every field is set on every bind, because a
     * recycled view still shows the last lesson bound to it. The comment list's adapter and click
     * listener come from the shared per-position adapter cache.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        Log.d(TAG, "getView is in position = " + position);


        final CourseDetailListItemHolder viewHolder;
        if (mLessonList != null) {
            // Indexes by position, so position must be within getCount.
            final EvaluationBean.Lesson data = mLessonList.get(position);

            // Views are found only when inflating; the holder in the tag lets recycled rows skip
            // findViewById.
            if (view == null) {
                view = mInflater.inflate(R.layout.fragment_course_evaluation_list_item, null);
                viewHolder = new CourseDetailListItemHolder();

                viewHolder.txtAbsentedReason = (TextView) view.findViewById(
                        R.id.txt_course_detail_teacher_comment_absented_reason_txt);
                viewHolder.rlAbsentedContainer = (RelativeLayout) view.findViewById(
                        R.id.rl_absented_txt_container);

                viewHolder.txtItemNo = (TextView) view.findViewById(R.id.txt_course_detail_item_no);
                viewHolder.txtClassDate = (TextView) view.findViewById(R.id.txt_course_detail_class_date);
                viewHolder.llAverageScore = (LinearLayout) view.findViewById(R.id.ll_course_detail_average_score);
                viewHolder.txtPoint = (TextView) view.findViewById(R.id.txt_course_detail_point);

                viewHolder.txtCourseContent = (TextView) view.findViewById(R.id.txt_course_content);
                viewHolder.gvClassPhotos = (CustomGridView) view.findViewById(R.id.gv_class_photos);
                viewHolder.llTeacherComment = (LinearLayout) view.findViewById(R.id.ll_course_detail_teacher_comment);
                viewHolder.gvTeacherCommentPhotos = (CustomGridView) view.findViewById(R.id.gv_teacher_comment_photos);

                viewHolder.txtTeacherComment = (TextView) view.findViewById(R.id.txt_course_detail_teacher_comment);

                viewHolder.txtCommentTime = (TextView) view.findViewById(R.id.txt_course_detail_comment_time);
                viewHolder.imgViewReplyBtn = (ImageView)
                        view.findViewById(R.id.imgView_course_detail_reply_btn);

                viewHolder.lViCommentList = (CustomListView) view.findViewById(R.id.lVi_course_detail_parents_reply);

                view.setTag(viewHolder);
            } else {
                viewHolder = (CourseDetailListItemHolder) view.getTag();
            }
            // 每次新内容的加入，position不一定是从0递增的，有可能是倒着来，
            // 每次组件view会缓存，所以一定要setText，不然会出现所有的都是第一页的内容,仅仅第一页只加载一次
            viewHolder.txtItemNo.setText(mContext.getString(R.string.course_detail_list_class_no_txt)
                    + data.getLessonNo());
            viewHolder.txtClassDate.setText(data.getStartTime());

            // Shows the evaluation's comprehensive score; without an evaluation the text is forced
            // to "0.0" so a recycled row's score is not left behind.
            if (data.getEvaluation() != null) {
                viewHolder.txtPoint.setText(String.valueOf(data.getEvaluation()
                        .getScore().getComprehensive()));
            } else {
                viewHolder.txtPoint.setText("0.0");
            }


            viewHolder.txtCourseContent.setText(data.getContent());
            Log.e(TAG, "wwwww" + data.getContent());
            // content gridview
            if (data.getPhotos() != null && data.getPhotos().size() != 0) {
                viewHolder.gvClassPhotos.setVisibility(View.VISIBLE);
                viewHolder.gvClassPhotos.setAdapter(new CourseEvaluationListClassContentPhotosGvAdapter(mContext,
                        data.getPhotos()));
                viewHolder.gvClassPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 跳转到图片浏览界面

                        ArrayList<String> photoUrls = new ArrayList<>();
                        // Full URLs are built by prefixing ApiConstant.BASE_URL to each photo
                        // path. The tapped position (the inner parameter, not the row position)
                        // becomes the viewer's starting index.
                        ArrayList<EvaluationBean.Photo> photoBeanList = data.getPhotos();
                        for (EvaluationBean.Photo photo : photoBeanList) {
                            photoUrls.add(ApiConstant.BASE_URL + photo.getPath());
                        }
                        imageBrowser(position, photoUrls);
                    }
                });
            } else {
                viewHolder.gvClassPhotos.setVisibility(View.GONE);
            }

            if (data.getRollcallAttendance() != null) {

                switch (data.getRollcallAttendance()) {
                    case "attended": // 出勤

                        break;
                    case "late": // 迟到

                        break;
                    case "day_off": // 请假

                        break;
                    case "absented": // 缺勤

                        break;
                    default:

                        break;
                }

            }


            // 老师评论 & 是否有图片
            if (data.getEvaluation() != null) {
                // 是否有老师评论图片

                viewHolder.txtTeacherComment.setText(data.getEvaluation().getComment());
                // Both the comment text and the absence block are set on each bind, because a
                // recycled row may have shown the other state.
                viewHolder.txtTeacherComment.setVisibility(View.VISIBLE);
                viewHolder.rlAbsentedContainer.setVisibility(View.GONE);

                if (data.getEvaluation().getPhotos() != null && data.getEvaluation().getPhotos().size() != 0) {
                    viewHolder.gvTeacherCommentPhotos.setVisibility(View.VISIBLE);
                    viewHolder.gvTeacherCommentPhotos.setAdapter(
                            new CourseEvaluationListTeacherCommentPhotosGvAdapter(mContext,
                                    data.getEvaluation().getPhotos()));
                    viewHolder.gvTeacherCommentPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // 跳转到图片浏览界面
                            ArrayList<String> photoUrls = new ArrayList<>();
                            // Same URL building as the content photos, over the evaluation's photo
                            // list.
                            ArrayList<EvaluationBean.Photo> photoBeanList = data.getEvaluation().getPhotos();
                            for (EvaluationBean.Photo photo : photoBeanList) {
                                photoUrls.add(ApiConstant.BASE_URL + photo.getPath());
                            }
                            imageBrowser(position, photoUrls);
                        }
                    });
                } else {
                    viewHolder.gvTeacherCommentPhotos.setVisibility(View.GONE);
                }
                // 老师评论时间
                viewHolder.txtCommentTime.setVisibility(View.VISIBLE);
                viewHolder.txtCommentTime.setText(
                        data.getEvaluation().getCreateTime());


                //回复按钮
                viewHolder.imgViewReplyBtn.setVisibility(View.VISIBLE);

                // Final copies of this bind's row view and position for the listener; a recycled
                // view gets a new listener on its next bind.
                final View finalItemView = view;
                final int finalItemViewPosition = position;
                viewHolder.imgViewReplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A COMMENT target points at the evaluation itself, so the whole row is
                        // scrolled to sit above the input bar.
                        mPressedLessonPosition = finalItemViewPosition;
                        mCommentType = CommentType.COMMENT;
                        showReplyInputBelowView(finalItemView);

                    }
                });
            } else {

                // Without an evaluation, attendance decides the display. "attended" sets
                // placeholder text; "day_off" swaps in the absence block with its reason; "late",
                // "absented" and other values change nothing here.
                if (data.getRollcallAttendance() != null) {

                    switch (data.getRollcallAttendance()) {
                        case "attended": // 出勤
                            viewHolder.txtTeacherComment.setText("未发表评价");

                            break;
                        case "late": // 迟到

                            break;
                        case "day_off": // 请假
                            viewHolder.txtTeacherComment.setVisibility(View.GONE);
                            viewHolder.rlAbsentedContainer.setVisibility(View.VISIBLE);
                            viewHolder.txtAbsentedReason.setText(
                                    data.getRollcallReasonForAbsence());
                            break;
                        case "absented": // 缺勤

                            break;
                        default:

                            break;
                    }

                } else {
                    // A lesson with no attendance value shows the absence block without setting
                    // its reason text.
                    viewHolder.txtTeacherComment.setVisibility(View.GONE);
                    viewHolder.rlAbsentedContainer.setVisibility(View.VISIBLE);
                }


                // Without an evaluation there are no teacher photos, no comment time and no reply
                // button, since posting needs an evaluation id.
                viewHolder.gvTeacherCommentPhotos.setVisibility(View.GONE);
                viewHolder.txtCommentTime.setVisibility(View.GONE);
                viewHolder.imgViewReplyBtn.setVisibility(View.GONE);

            }

            // 家长回复

            viewHolder.lViCommentList.setVisibility(View.VISIBLE);

            // This call also creates a cache slot when none exists yet, or refreshes an existing
            // adapter's data.
            CourseEvaluationListTeacherCommentReplyLvAdapter
                    commentListAdapter = getCommentAdapterAtPosition(position);

            // A null result only comes from an existing slot holding null, so set() always has an
            // index to replace here.
            if (commentListAdapter == null && data.getEvaluation() != null
                    && data.getEvaluation().getComments() != null
                    && data.getEvaluation().getComments().size() != 0) {
                commentListAdapter = new CourseEvaluationListTeacherCommentReplyLvAdapter(mContext,
                        data.getEvaluation().getComments());
                mCourseEvaluationTeacherCommentReplyLvAdapterList.set(position, commentListAdapter);
            }

            // A null adapter leaves the nested list empty.
            viewHolder.lViCommentList.setAdapter(commentListAdapter);

            // Only lessons with at least one comment get an item listener; the others hide the
            // list and record null in their cache slot.
            if (mLessonList.get(position).getEvaluation() != null
                    && mLessonList.get(position).getEvaluation().getComments() != null
                    && mLessonList.get(position).getEvaluation().getComments().size() != 0) {

                final int outPosition = position;
                viewHolder.lViCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // own comments can be deleted, others' comments get a reply
                        if (UserInfoUtils.getUserInfo().get_id().equals(
                                mLessonList.get(outPosition).getEvaluation().getComments().get(position).getCreaterId())) {
                            showDeleteCommentPopup(
                                    mLessonList.get(outPosition).getEvaluation().getComments().get(position).get_id(),
                                    outPosition);
                        } else {
                            mPressedLessonPosition = outPosition;
                            mPressedCommentPosition = position;
                            mCommentType = CommentType.REPLY;
                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);

                            // If the keyboard is open, this tap only closes it and the bar is not
                            // shown; a second tap opens the reply input.
                            if (((CourseEvaluationListActivity) mContext).isKeyboardShowing()) {
                                imm.hideSoftInputFromWindow(mEtCommentInput.getWindowToken(), 0);
                            } else {
                                Log.d(TAG, "ListItem position = " + position);
                                Log.d(TAG, "mBottomView shown = " + mRlBottomCommentInputContainer.isShown());

                                // Passes the tapped comment's view, so that comment, not the whole
                                // lesson row, is scrolled to sit above the bar.
                                showReplyInputBelowView(view);
                            }

                        }

                    }

                });
            } else {
                Log.d(TAG, "comment list not exist position = " + position);
                viewHolder.lViCommentList.setVisibility(View.GONE);
                // An existing slot is overwritten. Otherwise add inserts at the index, which needs
                // position to be no more than the list size; for example, size 3 and position 3
                // appends.
                if (mCourseEvaluationTeacherCommentReplyLvAdapterList.size() > position) {
                    mCourseEvaluationTeacherCommentReplyLvAdapterList.set(position, null);
                } else {
                    mCourseEvaluationTeacherCommentReplyLvAdapterList.add(position, null);
                }
            }
        } else {
            // No lesson list, so no row is produced.
            view = null;
        }


        return view;
    }

    /**
     * Shows the bar and scrolls the list so the given view's bottom edge meets the bar's top.
     * Example: windowHeight 1800 and bar height 100 give y2 1700; a view at top 900 with height
     * 300 gives scrollDistance 1700−900−300=500, and smoothScrollBy(-500) moves content down 500
     * px so the view's bottom reaches 1700. A view already below the bar gives a negative distance
     * and scrolls up instead.
     */
    private void showReplyInputBelowView(View view) {
        mRlBottomCommentInputContainer.setVisibility(View.VISIBLE);
        int y2 = windowHeight - mBottomViewHeight;
        int[] location = new int[2];

        view.getLocationOnScreen(location);
        Log.d(TAG, "item location0 = " + location[0]);
        Log.d(TAG, "item location1 = " + location[1]);

        int topViewDest = view.getHeight();

        // scroll the list so the item sits right above the input bar
        int scrollDistance = y2 - location[1] - topViewDest;
        Log.d(TAG, "scrollDistance = " + scrollDistance);
        // The 10 ms duration makes the scroll effectively immediate.
        mContainerListView.smoothScrollBy(-scrollDistance, 10);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Offers a one-item choice dialog. The callback compares the chosen string with the same label
     * added here and, on a match, sends a remove request for commentId. The local list is updated
     * only after the server reports success.
     */
    private void showDeleteCommentPopup(final String commentId, final int position) {

        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("删除");
        DialogChoice.getSelectDialog((Activity) mContext, selectItems, "请选择操作", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                switch (str) {
                    case "删除":
                        ReqCommentRemove reqCommentRemove = new ReqCommentRemove();
                        reqCommentRemove.set_id(commentId);
                        reqCommentRemove.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                            @Override
                            public void onStarted(BaseRequestWithVolley request) {
                                showLoadingDialog();
                            }

                            @Override
                            public void onCompleted(String response) {
                                Log.d(TAG, "ReqCommentRemove response = " + response);
                                try {
                                    JSONObject resResult = new JSONObject(response);
                                    if (resResult.getBoolean("success")) {
                                        ArrayList<EvaluationBean.Comment> data =
                                                getCommentAdapterAtPosition(position).getData();
                                        for (EvaluationBean.Comment comment : data) {
                                            if (comment.get_id() == commentId) {
                                                data.remove(comment);
                                                break;
                                            }
                                        }
                                        getCommentAdapterAtPosition(position).notifyDataSetChanged();

                                    } else if (resResult.has("error") &&
                                            resResult.getJSONObject("error").has("message")) {
                                        Toast.makeText(mContext, resResult.getJSONObject(
                                                "error").getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after the parse whether it succeeded, failed or threw
                                // JSONException, so the non-cancelable dialog does not stay up.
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
                    default:
                        break;

                }
            }
        });
    }


    /**
     * Builds a 120x35dp focusable popup with praise and comment actions anchored to the given
     * view. Both actions are wired only when the lesson has an evaluation, because each request
     * needs the evaluation id.
     */
    private void showCommentPopup(View view, final int position) {
        final View contentView = mInflater.inflate(R.layout.fragment_course_evaluation_list_item_comment_popup, null);

        final PopupWindow popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(mContext, 120),
                CommonUtils.dip2px(mContext, 35), true);

        popupWindow.setTouchable(true);

        // Returning false lets the popup handle touches itself, including dismissing on an outside
        // touch.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        LinearLayout ll_course_evaluation_praise = (LinearLayout) contentView.findViewById(R.id.ll_course_evaluation_praise);

        LinearLayout ll_course_evaluation_comment = (LinearLayout) contentView.findViewById(R.id.ll_course_evaluation_comment);

        if (mLessonList.get(position).getEvaluation() != null) {

            ll_course_evaluation_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "赞！！--！！", Toast.LENGTH_SHORT).show();
                    ReqEvaluationPraise reqEvaluationPraise = new ReqEvaluationPraise();
                    reqEvaluationPraise.setEvaluationId(mLessonList.get(position)
                            .getEvaluation().get_id());
                    // A praise needs both the evaluation id and the guardian id from the stored
                    // profile; the response is only logged.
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
                public void onClick(View v) {
                    Toast.makeText(mContext, "评论！！--！！", Toast.LENGTH_SHORT).show();
                    ReqEvaluationComment reqEvaluationComment = new ReqEvaluationComment();
                    reqEvaluationComment.setContextId(
                            mLessonList.get(position).getEvaluation().get_id());
                    // This quick comment always sends the same fixed text and sets no reference
                    // id, so it targets the evaluation itself.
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

        // Gives the popup a background so it can dismiss on outside touches, which the interceptor
        // above leaves to it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Log.d(TAG, "32 dp = " + -CommonUtils.dip2px(mContext, 32));
        Log.d(TAG, "width dp = " + -contentView.getWidth());
        // The x offset equals the popup width (120dp) and the y offset is −28dp, so the popup
        // opens to the left of the anchor and overlaps its lower edge.
        popupWindow.showAsDropDown(view, -CommonUtils.dip2px(mContext, 120), -CommonUtils.dip2px(mContext, 28));


    }

    /**
     * Returns the cached comment adapter for a lesson and resyncs it. The comment list passed on
     * is null when the lesson has no evaluation or no comments. An existing non-null slot gets
     * that list through setData; a null slot stays null. A missing slot gets a new adapter, even
     * with null data, so the result is non-null in that case. Example: cache size 2 and position 2
     * adds a new adapter at index 2.
     */
    public CourseEvaluationListTeacherCommentReplyLvAdapter getCommentAdapterAtPosition(int position) {
        ArrayList<EvaluationBean.Comment> mEvaluationCommentList = null;

        if (mLessonList.get(position).getEvaluation() != null
                && (mLessonList.get(position).getEvaluation().getComments() != null)
                && (mLessonList.get(position).getEvaluation().getComments().size() != 0)) {
            mEvaluationCommentList = mLessonList.get(position)
                    .getEvaluation().getComments();

        }
        CourseEvaluationListTeacherCommentReplyLvAdapter commentReplyLvAdapter;
        if (mCourseEvaluationTeacherCommentReplyLvAdapterList.size() > position) {
            commentReplyLvAdapter = mCourseEvaluationTeacherCommentReplyLvAdapterList.get(position);
            if (commentReplyLvAdapter != null)
                commentReplyLvAdapter.setData(mEvaluationCommentList);
        } else {
            mCourseEvaluationTeacherCommentReplyLvAdapterList.add(position,
                    new CourseEvaluationListTeacherCommentReplyLvAdapter(mContext, mEvaluationCommentList));
            commentReplyLvAdapter = mCourseEvaluationTeacherCommentReplyLvAdapterList.get(position);
        }


        return commentReplyLvAdapter;
    }

    /**
     * Sends a comment on the evaluation at evaluationPosition, or a reply to one of its comments
     * when commentType is REPLY. The lesson must have an evaluation, which holds for the only path
     * that opens the bar. On success the new comment is appended locally and the nested list
     * refreshed, so no reload is needed.
     */
    private void postComment(String comment, int evaluationPosition, int commentPosition, CommentType commentType) {
        ReqEvaluationComment reqEvaluationComment = new ReqEvaluationComment();
        reqEvaluationComment.setContextId(mLessonList.get(evaluationPosition).getEvaluation().get_id());
        switch (commentType) {
            case REPLY:
                // A reply carries the target comment's id as its reference id; a plain comment
                // carries none.
                reqEvaluationComment.setReferenceId(mLessonList.get(evaluationPosition)
                        .getEvaluation().getComments().get(commentPosition).get_id());
                break;
            default:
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
                    JSONObject resResult = new JSONObject(response);
                    // A response without success true changes nothing locally and shows nothing.
                    if (resResult.getBoolean("success")) {
                        UserInfoBean userInfo = UserInfoUtils.getUserInfo();
                        Log.e(TAG, "jjj" + resResult.toString());
                        switch (commentType) {
                            case COMMENT:
                                EvaluationBean.Comment addedComment = new EvaluationBean.Comment();
                                // The server returns the new comment's id as a string in "result";
                                // storing it lets the author delete the comment later through the
                                // id match in getView.
                                addedComment.set_id(resResult.getString("result"));
                                addedComment.setText(comment);
                                addedComment.setCreaterId(userInfo.get_id());
                                addedComment.setCreaterName(userInfo.getName());
                                // An evaluation without a comment list gets one with its first
                                // comment.
                                if (mLessonList.get(evaluationPosition).getEvaluation().getComments() == null) {
                                    // An evaluation without a comment list gets one before its
                                    // first comment.
                                    mLessonList.get(evaluationPosition).getEvaluation().setComments(new ArrayList<EvaluationBean.Comment>());
                                }
                                mLessonList.get(evaluationPosition).getEvaluation().getComments()
                                        .add(addedComment);
                                // Fetching the adapter also resyncs its data with the updated
                                // comment list before notifying.
                                if (getCommentAdapterAtPosition(evaluationPosition) != null) {
                                    getCommentAdapterAtPosition(evaluationPosition)
                                            .notifyDataSetChanged();
                                } else {

                                    // A null adapter means the row's nested list was hidden with
                                    // no click listener. A new adapter is stored, and the whole
                                    // adapter is notified so getView rebinds the row and shows the
                                    // list.
                                    mCourseEvaluationTeacherCommentReplyLvAdapterList.set(evaluationPosition,
                                            new CourseEvaluationListTeacherCommentReplyLvAdapter(mContext,
                                                    mLessonList.get(evaluationPosition).
                                                            getEvaluation().getComments()));
                                    getCommentAdapterAtPosition(evaluationPosition)
                                            .notifyDataSetChanged();
                                    mCourseEvaluationListAdapter.notifyDataSetChanged();
                                }

                                break;
                            case REPLY:
                                EvaluationBean.Comment addedCommentReply = new EvaluationBean.Comment();
                                addedCommentReply.set_id(resResult.getString("result"));
                                addedCommentReply.setText(comment);
                                addedCommentReply.setCreaterId(UserInfoUtils.getUserInfo().get_id());
                                // The reply's author name comes from the profile info, unlike the
                                // COMMENT branch, which uses the user info name.
                                addedCommentReply.setCreaterName(UserInfoUtils.getProfileInfo().getName());

                                // The reply records the target comment's author id and name.
                                addedCommentReply.setReplyToUserId(mLessonList.get(evaluationPosition)
                                        .getEvaluation().getComments().get(commentPosition).getCreaterId());
                                addedCommentReply.setReplyToUserName(mLessonList.get(evaluationPosition)
                                        .getEvaluation().getComments().get(commentPosition).getCreaterName());
                                // Replies are appended to the same flat comment list as plain
                                // comments, not nested under their target.
                                mLessonList.get(evaluationPosition).getEvaluation().getComments()
                                        .add(addedCommentReply);

                                if (getCommentAdapterAtPosition(evaluationPosition) != null) {
                                    getCommentAdapterAtPosition(evaluationPosition)
                                            .notifyDataSetChanged();
                                } else {

                                    // Same recovery as for COMMENT: store a new adapter and rebind
                                    // so the hidden nested list appears.
                                    mCourseEvaluationTeacherCommentReplyLvAdapterList.set(evaluationPosition,
                                            new CourseEvaluationListTeacherCommentReplyLvAdapter(mContext,
                                                    mLessonList.get(evaluationPosition).
                                                            getEvaluation().getComments()));
                                    getCommentAdapterAtPosition(evaluationPosition)
                                            .notifyDataSetChanged();
                                    mCourseEvaluationListAdapter.notifyDataSetChanged();
                                }

                                break;

                            default:
                                break;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onEndedWithError(VolleyError error) {
                //处理请求错误的结果
                Log.d(TAG, "ReqEvaluationComment error message = " + error.getMessage());
            }
        });
        reqEvaluationComment.startRequest();
    }

    /**
     * Opens the pager activity with the full URL list under "image_urls" and the start index under
     * "image_index".
     */
    protected void imageBrowser(int position, ArrayList<String> photoUrls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", photoUrls);
        intent.putExtra("image_index", position);

        mContext.startActivity(intent);
    }

    /**
     * Caches a row's subviews once at inflate time so getView can rebind recycled rows without
     * searching.
     */
    private static class CourseDetailListItemHolder {
        LinearLayout llAverageScore;

        ImageView imgViewIcon;
        TextView txtItemNo;
        TextView txtClassDate;
        TextView txtPoint;

        ImageView imgViewMore;
        TextView txtCourseContent;
        CustomGridView gvClassPhotos;

        LinearLayout llTeacherComment;
        ImageView imgViewCommentIcon;
        TextView txtTeacherComment;
        CustomGridView gvTeacherCommentPhotos;
        RelativeLayout rlAbsentedContainer;
        TextView txtAbsentedReason;

        TextView txtCommentTime;

        ImageView imgViewReplyBtn;

        CustomListView lViCommentList;
    }

    /**
     * COMMENT targets the evaluation; REPLY targets one comment, whose id is sent as the reference
     * id.
     */
    public enum CommentType {COMMENT, REPLY}

    /**
     * The isShowing checks make repeated show or hide calls harmless. dismiss() keeps the dialog
     * object so it can be shown again.
     */
    private void showProgressBar(boolean show) {
        if (show) {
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
     * Used by the delete flow: shown on request start and hidden when it finishes or fails.
     */
    private void showLoadingDialog() {
        showProgressBar(true);
    }

    private void hideLoadingDialog() {
        showProgressBar(false);
    }

}
