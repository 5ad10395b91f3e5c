/*
 * Binds circle posts to list rows. Each row shows the creator's avatar and name, text that folds
 * at six lines, a photo grid, a delete link on the current user's own posts, a liked-by line and a
 * nested list of replies. Four lists run in parallel by row position: post data, one photo-grid
 * adapter per post, one expand flag per post, and reply adapters that fill in as rows bind. Like,
 * unlike, delete and post requests go to the server, and their callbacks patch the local data and
 * the row's views in place. A comment box in the hosting activity opens below a tapped row, and
 * its send button uses the row and comment type saved by that tap.
 */
package com.dravevex.guardian.adapter.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.circle.CircleActivity;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.bean.circle.CircleContentListInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqCircleLike;
import com.dravevex.guardian.request.ReqCirclePost;
import com.dravevex.guardian.request.ReqCircleRemove;
import com.dravevex.guardian.request.ReqCircleUnlike;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.LinearLayoutFixTouchConsume;
import com.dravevex.guardian.view.TextViewFixTouchConsume;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleContentListAdapter extends BaseAdapter {
    private final String TAG = CircleContentListAdapter.class.getSimpleName();

    /**
     * Folded post text shows at most this many lines; text the view reports as longer gets the
     * show-all toggle.
     */
    private final int CIRCLE_CREATOR_CONTENT_MAX_LINE = 6;
    /**
     * Used both as the popup width and as its negative x offset, so the popup opens to the left of
     * the reply button and ends at the button's left edge.
     */
    private final int CIRCLE_LIKE_CONTAINER_WIDTH_DP = 160;

    private Context mContext;
    private LayoutInflater mInflater;

    private Handler mInputHandler;

    private DisplayImageOptions mImageOptions;

    /**
     * Written by a tap on the popup's comment entry or on a reply row, and read when the send
     * button is pressed. A COMMENT tap leaves mPressedCommentPosition as it was, which is harmless
     * because postComment reads it only for REPLY.
     */
    private int mPressedCircleInfoPosition, mPressedCommentPosition;
    /**
     * Decides whether postComment adds a referenceId and how the new reply is built locally.
     */
    private CommentType mCommentType;

    /**
     * Sent as ownerId with every comment or reply posted from this adapter.
     */
    private String mOwnerId;

    /**
     * Post data for the rows. Its index is the row position that the three parallel lists below
     * also use.
     */
    private ArrayList<CircleContentListInfoBean.Comment> mCommentList;
    /**
     * One grid adapter per post, in the same order as mCommentList. It is rebuilt by setData and
     * extended by addData.
     */
    private ArrayList<ImgGvAdapter> mImgGvAdapterList;

    /**
     * Reply adapters indexed by post position, with null for a post that had no replies when its
     * row was bound. getView and getCommentAdapterAtPosition grow it when rows bind. setData and
     * addData leave it as it is. Each lookup pushes the post's current replies into the stored
     * adapter.
     */
    private ArrayList<CircleContentCommentListAdapter> mCircleContentCommentLvAdapterList;

    /**
     * Reset to all false by setData and flipped by the show-all link in getView.
     */
    private ArrayList<Boolean> isContentSpread;          // 表示当前内容是否全文展开

    /**
     * These three views belong to the hosting activity's layout, not to any row. One comment box
     * is shared by all rows.
     */
    private RelativeLayout mRlBottomCommentInputContainer;
    private EditText mEtCommentInput;
    private Button mBtnCommentSend;

    /**
     * Shown only while a reply deletion is pending. It is not cancelable, so the user waits for
     * the response.
     */
    ProgressDialog mProgressDialog;

    /**
     * Read once at construction. Its id decides which posts get a delete link, whether the popup
     * offers like or cancel, and which replies can be deleted.
     */
    private UserInfoBean mUserInfo;

    /**
     * Both are in pixels. showReplyInputBelowView uses their difference as the screen y where the
     * comment box begins.
     */
    private int windowHeight, mBottomViewHeight;
    /**
     * Scrolled so that the tapped row or reply ends just above the comment box.
     */
    private ListView mContainerListView;

    /**
     * One drawable instance is shared by the liked line of every row. getClickableLikedUsers
     * resets its bounds before each use.
     */
    private Drawable mLikedTxtLeftDrawable;

    /**
     * The context must be a CircleActivity whose layout already holds the comment box, send button
     * and their container. Those views are looked up here and get listeners at once. After the box
     * is shown, the handler receives an empty message with what 0.
     */
    public CircleContentListAdapter(Context context, int windowHeight, ListView containerListView, Handler handler, String ownerId) {
        mContext = context;

        mOwnerId = ownerId;

        mImgGvAdapterList = new ArrayList<>();
        mCircleContentCommentLvAdapterList = new ArrayList<>();
        isContentSpread = new ArrayList<>();

        mUserInfo = UserInfoUtils.getUserInfo();

        mInflater = LayoutInflater.from(mContext);

        // Indeterminate and not cancelable, so it can only be closed by hideLoadingDialog.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("加载中");

        mRlBottomCommentInputContainer = (RelativeLayout) ((Activity) context).findViewById(R.id.rl_circle_comment_and_reply_container);
        mEtCommentInput = (EditText) ((Activity) context).findViewById(R.id.edtTxt_circle_comment);
        mBtnCommentSend = (Button) ((Activity) context).findViewById(R.id.btn_circle_add_comment_send);

        // 50 dp converted to pixels is the comment box height used for the scroll target.
        mBottomViewHeight = CommonUtils.dip2px(mContext, 50);
        this.windowHeight = windowHeight;

        mContainerListView = containerListView;
        mInputHandler = handler;

        mLikedTxtLeftDrawable = mContext.getResources().getDrawable(R.mipmap.circle_praise);

        // Must run after the three input views are found, because it attaches listeners to them.
        initInput();

        // One placeholder image covers loading, an empty URI and a failed load. Memory and disk
        // caching let recycled rows redisplay the same avatar or thumbnail without fetching it
        // again.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_jxb_image)     // resource or drawable
                .showImageForEmptyUri(R.mipmap.default_jxb_image)    // resource or drawable
                .showImageOnFail(R.mipmap.default_jxb_image)       // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Wires the shared comment box. The text watcher controls whether send is enabled, and the
     * touch listener does the actual sending.
     */
    private void initInput(){
        mEtCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so send stays disabled and grey until
                // there is real text.
                if (mEtCommentInput.getText().toString().trim().length() > 0) {
                    mBtnCommentSend.setBackgroundResource(R.drawable.btn_selector);
                    mBtnCommentSend.setEnabled(true);
                } else {
                    mBtnCommentSend.setBackgroundResource(R.drawable.course_evaluation_btn_disabled_back);
                    mBtnCommentSend.setEnabled(false);
                }
            }
        });

        // Left empty because sending happens in the touch listener below, which consumes the
        // gesture before a click can fire.
        mBtnCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 评论在按下时发送
        mBtnCommentSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN sends. Later events of the same gesture fall through to the
                // final return.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        String comment = mEtCommentInput.getText().toString().trim();
                        // A non-empty trimmed comment is posted, and then the keyboard and box are
                        // closed. Empty input leaves the box open and does nothing else.
                        if (!ValidateUtils.isEmpty(comment)) {
                            // The target comes from the last tap that opened the box: the post
                            // position, the reply position for REPLY, and the comment type.
                            postComment(comment, mPressedCircleInfoPosition, mPressedCommentPosition, mCommentType);
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard state comes from the activity, which is why the context
                            // must be a CircleActivity.
                            if (((CircleActivity) mContext).isKeyboardShowing()) {
                                imm.hideSoftInputFromWindow(mEtCommentInput.getWindowToken(), 0);
                            }
                            // Clearing the text triggers afterTextChanged, which disables and
                            // greys the send button again for the next use.
                            mEtCommentInput.setText("");
                            mRlBottomCommentInputContainer.setVisibility(View.GONE);
                        }

                        return true;
                }
                // Returning true for every event consumes the whole gesture, so the view's own
                // click handling never runs.
                return true;
            }
        });
    }

    /**
     * Builds one image-grid adapter per item, in the same order as data, and appends one collapsed
     * flag per item after clearing the old flags.
     */
    public void setData(ArrayList<CircleContentListInfoBean.Comment> data) {
        // The caller's list is kept by reference, so addData and removeItemData change that same
        // list object.
        mCommentList = data;
        mImgGvAdapterList = new ArrayList<>();

        for (CircleContentListInfoBean.Comment circleInfo : data) {
            ImgGvAdapter imgGvAdapter;
            // A null or empty image list gets an adapter over null, whose getCount is 0, so
            // getView hides that row's grid.
            if (circleInfo.getImages() != null && !(circleInfo.getImages().size() == 0)) {
                imgGvAdapter = new ImgGvAdapter(circleInfo.getImages());
            } else {
                imgGvAdapter = new ImgGvAdapter(null);
            }

            mImgGvAdapterList.add(imgGvAdapter);
        }

        // The flags are cleared and refilled so their count matches the new data and every post
        // starts folded.
        isContentSpread.clear();
        for (int i = 0; i < data.size(); i ++) {
            isContentSpread.add(false);
        }
    }

    /**
     * Removes the same index from all four parallel lists so later rows shift down together and
     * stay aligned. The caller must then call notifyDataSetChanged, as deleteCircleContent does.
     */
    public void removeItemData(int position) {
        mCommentList.remove(position);
        mImgGvAdapterList.remove(position);
        isContentSpread.remove(position);
        mCircleContentCommentLvAdapterList.remove(position);
    }

    /**
     * setData must have run first, because mCommentList starts null. Each new post gets an image
     * adapter and a folded flag. Reply adapters for the new posts are added only when their rows
     * are bound.
     */
    public void addData(ArrayList<CircleContentListInfoBean.Comment> data){
        mCommentList.addAll(data);

        for (CircleContentListInfoBean.Comment circleInfo : data) {
            ImgGvAdapter imgGvAdapter;
            if (circleInfo.getImages() != null && !(circleInfo.getImages().size() == 0)) {
                imgGvAdapter = new ImgGvAdapter(circleInfo.getImages());
            } else {
                imgGvAdapter = new ImgGvAdapter(null);
            }

            mImgGvAdapterList.add(imgGvAdapter);
        }

        for (int i = 0; i < data.size(); i ++) {
            isContentSpread.add(false);
        }
    }

    @Override
    public int getCount() {
        // Before setData the list is null, so the adapter reports no rows.
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Three view types are declared but getItemViewType returns 0, so every row uses the one item
     * layout. A recycled view therefore always carries a CircleContentListItemHolder tag.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Fills one row from the post at position and attaches handlers that close over that position.
     * It also makes sure the reply adapter list has a slot for this position, so later lookups by
     * position can reach it.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CircleContentListItemHolder holder;
        if (convertView == null) {
            // A new row is inflated without a parent. Its views are looked up once and cached in a
            // holder stored as the view's tag, and recycled rows reuse that holder.
            convertView = mInflater.inflate(R.layout.activity_circle_list_item, null);
            holder = new CircleContentListItemHolder();
            holder.imgCircleCreatorAvatar = (ImageView) convertView.findViewById(R.id.img_circle_user_avatar);
            holder.txtCircleCreatorName = (TextView) convertView.findViewById(R.id.txt_creator_name);
            holder.txtCircleCreatorContent = (TextView) convertView.findViewById(R.id.txt_circle_user_content);
            holder.txtCircleShowAll = (TextView) convertView.findViewById(R.id.txt_show_all);
            holder.gvCircleUserPhotos = (GridView) convertView.findViewById(R.id.gv_circle_user_photos);
            holder.txtCircleContentTime = (TextView) convertView.findViewById(R.id.txt_circle_content_time);
            holder.txtCircleContentDelete = (TextView) convertView.findViewById(R.id.txt_circle_content_delete);
            holder.imgCircleReplyBtn = (ImageView) convertView.findViewById(R.id.img_circle_reply_btn);
            holder.llCircleLikeAndReply = (LinearLayout) convertView.findViewById(R.id.ll_circle_like_and_reply);
            holder.llCircleLiked = (LinearLayoutFixTouchConsume) convertView.findViewById(R.id.ll_circle_like);
            holder.txtCircleLikedUsers = (TextViewFixTouchConsume) convertView.findViewById(R.id.txt_circle_like);
            holder.vDividerBetweenLikeAndReply = convertView.findViewById(R.id.view_circle_like_divider);
            holder.lViCircleReply = (ListView) convertView.findViewById(R.id.lVi_circle_reply);

            convertView.setTag(holder);
        } else {
            holder = (CircleContentListItemHolder) convertView.getTag();
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The avatar URL is the API base URL plus the creator's thumbnail path.
        imageLoader.displayImage(ApiConstant.BASE_URL + mCommentList.get(position).getCreatorAvatarThumbnail(), holder.imgCircleCreatorAvatar, mImageOptions);

        if (mCommentList.get(position).getCreatorName() != null) {
            holder.txtCircleCreatorName.setText(mCommentList.get(position).getCreatorName());
        } else {
            holder.txtCircleCreatorName.setText("");
        }

        // A null or empty text hides the text view. The show-all check below then also hides the
        // toggle, because it requires the text to be visible.
        if (mCommentList.get(position).getText() == null || "".equals(mCommentList.get(position).getText())) {
            holder.txtCircleCreatorContent.setVisibility(View.GONE);
        } else {
            holder.txtCircleCreatorContent.setVisibility(View.VISIBLE);
            holder.txtCircleCreatorContent.setText(mCommentList.get(position).getText());
        }

        // Recycled views carry the previous row's line limit and label, so both are set from this
        // position's flag every time.
        holder.txtCircleCreatorContent.setMaxLines(isContentSpread.get(position) ? Integer.MAX_VALUE : CIRCLE_CREATOR_CONTENT_MAX_LINE);
        holder.txtCircleShowAll.setText(isContentSpread.get(position) ? "收起" : "全文");

        // The toggle appears only when the text view reports more than six lines and the text is
        // visible. Otherwise it is hidden.
        if (holder.txtCircleCreatorContent.getLineCount() > CIRCLE_CREATOR_CONTENT_MAX_LINE && holder.txtCircleCreatorContent.getVisibility() == View.VISIBLE) {
            holder.txtCircleShowAll.setVisibility(View.VISIBLE);
            // The click flips this position's flag and changes the holder's views directly, so the
            // row updates without notifyDataSetChanged and keeps its state when bound again.
            holder.txtCircleShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isContentSpread.get(position)) {
                        holder.txtCircleCreatorContent.setMaxLines(CIRCLE_CREATOR_CONTENT_MAX_LINE);
                        holder.txtCircleShowAll.setText("全文");
                        isContentSpread.set(position, false);
                    } else {
                        holder.txtCircleCreatorContent.setMaxLines(Integer.MAX_VALUE);
                        holder.txtCircleShowAll.setText("收起");
                        isContentSpread.set(position, true);
                    }
                }
            });
        } else {
            holder.txtCircleShowAll.setVisibility(View.GONE);
        }

        // getCount also drops images that have no thumbnail. A post whose images all lack
        // thumbnails therefore shows no grid.
        if (mImgGvAdapterList.get(position).getCount() == 0) {
            holder.gvCircleUserPhotos.setVisibility(View.GONE);
        } else {
            holder.gvCircleUserPhotos.setVisibility(View.VISIBLE);
            holder.gvCircleUserPhotos.setAdapter(mImgGvAdapterList.get(position));

            final CircleContentListInfoBean.Comment finalData1 = mCommentList.get(position);
            holder.gvCircleUserPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped tile index and shadows the row position. The
                    // full image paths of this post are turned into absolute URLs, and the pager
                    // opens at the tapped tile.
                    ArrayList<String> photoUrls = new ArrayList<String>();
                    ArrayList<CircleContentListInfoBean.Image> photoBeanList = finalData1.getImages();
                    for (CircleContentListInfoBean.Image photo : photoBeanList) {
                        photoUrls.add(ApiConstant.BASE_URL + photo.getPath());
                    }

                    imageBrowser(position, photoUrls);
                }
            });
        }

        // The creation time is shown exactly as the server sent it.
        holder.txtCircleContentTime.setText(mCommentList.get(position).getCreationTime());

        // The delete link is shown only when the current user's id equals the post creator's id. A
        // recycled row hides it otherwise.
        if (mUserInfo.get_id().equals(mCommentList.get(position).getCreatorId())) {
            holder.txtCircleContentDelete.setVisibility(View.VISIBLE);
            holder.txtCircleContentDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog(position);
                }
            });
        } else {
            holder.txtCircleContentDelete.setVisibility(View.GONE);
        }

        final CircleContentListItemHolder finalHolder = holder;
        final View finalConvertView = convertView;
        // Opens the like/comment popup anchored to the reply button. The holder and the whole row
        // view are passed along so later actions can patch this row and scroll to it.
        holder.imgCircleReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentPopup(v, position, finalHolder, finalConvertView);
            }
        });

        // The shared likes-and-replies block is hidden only when the post has neither likes nor
        // replies.
        if (!hasLiked(position) && !hasReply(position)) {
            holder.llCircleLikeAndReply.setVisibility(View.GONE);
        } else {
            holder.llCircleLikeAndReply.setVisibility(View.VISIBLE);
        }

        // The divider separates the liked line from the reply list, so it shows only when both are
        // present.
        if (hasLiked(position)) {
            holder.llCircleLiked.setVisibility(View.VISIBLE);
            if (hasReply(position)) {
                holder.vDividerBetweenLikeAndReply.setVisibility(View.VISIBLE);
            } else {
                holder.vDividerBetweenLikeAndReply.setVisibility(View.GONE);
            }

            // The names are stored in the text view's tag. clickLike and clickCancelLike edit that
            // list and rebuild the text without going back to the post data.
            ArrayList<String> likedUsers = new ArrayList<>();
            for (int i = 0; i < mCommentList.get(position).getLiked().size(); i ++) {
                likedUsers.add(mCommentList.get(position).getLiked().get(i).getName());
            }
            holder.txtCircleLikedUsers.setText(getClickableLikedUsers(likedUsers));
            holder.txtCircleLikedUsers.setTag(likedUsers);
            // This movement method lets the clickable name spans receive taps inside the row.
            holder.txtCircleLikedUsers.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        } else {
            holder.llCircleLiked.setVisibility(View.GONE);
        }

        // No replies: the list is hidden, and the reply adapter list gets a null slot here. For
        // example, with size 2 and position 5, nulls go in at indexes 2 to 5. With size 5 and
        // position 5, a single null is appended. With size 6, index 5 is overwritten with null.
        if (!hasReply(position)) {
            holder.lViCircleReply.setVisibility(View.GONE);
            if (mCircleContentCommentLvAdapterList.size() > position) {
                mCircleContentCommentLvAdapterList.set(position, null);
            } else if (position > mCircleContentCommentLvAdapterList.size()) {
                for (int i = mCircleContentCommentLvAdapterList.size(); i <= position; i ++) {
                    mCircleContentCommentLvAdapterList.add(i, null);
                }
            } else {
                mCircleContentCommentLvAdapterList.add(position, null);
            }
        } else {
            // With replies, the lookup makes sure a slot exists. If the slot is null, for instance
            // because the post gained replies since the row was last bound, a new adapter is built
            // and stored there.
            holder.lViCircleReply.setVisibility(View.VISIBLE);
            if (getCommentAdapterAtPosition(position) == null) {
                CircleContentCommentListAdapter commentLvAdapter = new CircleContentCommentListAdapter(mContext);
                commentLvAdapter.setData(mCommentList.get(position).getReplies());
                mCircleContentCommentLvAdapterList.set(position, commentLvAdapter);
            }
            holder.lViCircleReply.setAdapter(getCommentAdapterAtPosition(position));

            final int outPosition = position;
            // In this listener, position is the tapped reply's index and outPosition is the row's
            // index.
            holder.lViCircleReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The current user's own reply offers deletion. Any other reply saves the row,
                    // the reply index and the REPLY type for the send button.
                    if (mUserInfo.get_id().
                            equals(mCommentList.get(outPosition)
                            .getReplies().get(position)
                            .getReplyId())) {
                        showDeleteCommentPopup(
                                mCommentList.get(outPosition).getReplies().get(position).get_id(),
                                outPosition,
                                finalHolder);
                    } else {
                        mPressedCircleInfoPosition = outPosition;
                        mPressedCommentPosition = position;
                        mCommentType = CommentType.REPLY;

                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // If the keyboard is up, this tap only closes it. The comment box opens on
                        // the next tap, when the keyboard is down.
                        if (((CircleActivity) mContext).isKeyboardShowing()) {
                            imm.hideSoftInputFromWindow(mEtCommentInput.getWindowToken(), 0);
                        } else {
                            Log.d(TAG, "ListItem position = " + position);
                            Log.d(TAG, "mBottomView shown = " + mRlBottomCommentInputContainer.isShown());

                            showReplyInputBelowView(view);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * True only when the post has a non-null, non-empty liked list.
     */
    private boolean hasLiked(int position) {
        if (mCommentList.get(position).getLiked() != null && !(mCommentList.get(position).getLiked().size() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the post has a non-null, non-empty replies list.
     */
    private boolean hasReply(int position) {
        if (mCommentList.get(position).getReplies() != null && !(mCommentList.get(position).getReplies().size() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The right button deletes the post and closes the dialog. The left button only closes it.
     */
    private void showDeleteConfirmDialog(final int position) {
        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle("提示");
        commonDialog.setMessageMode(CommonDialog.MessageMode.UPDATE_DIALOG);
        commonDialog.setMessage("确定删除吗？");
        commonDialog.setRightBtnLabel("删除");
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCircleContent(position);
                commonDialog.dismiss();
            }
        });
        commonDialog.setLeftBtnLabel("取消");
        commonDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Sends the post id for removal. Only a success response removes the row locally and refreshes
     * the list.
     */
    private void deleteCircleContent(final int position) {
        // 删除圈中的主要内容
        ReqCircleRemove reqCircleRemove = new ReqCircleRemove();
        JSONObject params = new JSONObject();
        try {
            params.put("_id", mCommentList.get(position).get_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqCircleRemove.setParams(params);
        reqCircleRemove.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    // A missing or non-boolean success field throws JSONException, which is caught
                    // and printed, and the row stays.
                    if (resResult.getBoolean("success")) {
                        removeItemData(position);
                        notifyDataSetChanged();
                    } else {
                        // A failure toast appears only when the response holds error.message.
                        // Otherwise the failure is silent.
                        if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                            Toast.makeText(mContext, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network failures are only logged. The user sees no message and the row stays.
                Log.e(TAG, error.toString());
            }
        });

        reqCircleRemove.startRequest();
    }

    private static class CircleContentListItemHolder {
        ImageView imgCircleCreatorAvatar;
        ImageView imgCircleReplyBtn;

        TextView txtCircleCreatorName;
        TextView txtCircleCreatorContent;
        TextView txtCircleShowAll;
        TextView txtCircleContentTime;
        TextView txtCircleContentDelete;

        GridView gvCircleUserPhotos;

        ListView lViCircleReply;

        LinearLayout llCircleLikeAndReply;
        LinearLayoutFixTouchConsume llCircleLiked;

        View vDividerBetweenLikeAndReply;

        TextViewFixTouchConsume txtCircleLikedUsers;
    }

    private static class PhotoItemHolder {
        ImageView imgCirclePhoto;
    }

    /**
     * A non-static inner class, so it can use the outer adapter's inflater and image options.
     */
    private class ImgGvAdapter extends BaseAdapter {
        private ArrayList<CircleContentListInfoBean.Image> circleImgs;

        public ImgGvAdapter(ArrayList<CircleContentListInfoBean.Image> circleImgs) {
            this.circleImgs = circleImgs;//传给适配器此行的信息
        }

        @Override
        public int getCount() {
            // Each call removes images with a null thumbnail from the stored list in place.
            // Example: [a, b(no thumbnail), c]. At i=0, a is kept. At i=1, b is removed and the
            // list becomes [a, c]. The continue skips the increment, so i stays 1 and c is checked
            // and kept. The result is 2.
            if (circleImgs == null) {
                return 0;
            } else {
                // 去掉没有缩略图的图片
                int i = 0;
                while (i < circleImgs.size()) {
                    if (circleImgs.get(i).getThumbnail() == null) {
                        circleImgs.remove(i);
                        continue;
                    }
                    i++;
                }

                return circleImgs.size();
            }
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
        public View getView(int position, View convertView, final ViewGroup parent) {
            final PhotoItemHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_circle_list_item_photos_gv_item, null);
                holder = new PhotoItemHolder();
                holder.imgCirclePhoto = (ImageView) convertView.findViewById(R.id.img_circle_photo);

                convertView.setTag(holder);
            } else {
                holder = (PhotoItemHolder) convertView.getTag();
            }

            Log.d(TAG, "position === ---->" + position);

            ViewGroup.LayoutParams lp = holder.imgCirclePhoto.getLayoutParams();
            // Tile height is the screen width minus 92 dp, divided by three. If the screen is 1080
            // px wide and 92 dp converts to 276 px, each tile is 268 px high.
            lp.height = (App.sWidthPix - CommonUtils.dip2px(mContext, 92)) / 3;

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The grid shows thumbnails. The full paths are used only when the image pager opens.
            imageLoader.displayImage(ApiConstant.BASE_URL + circleImgs.get(position).getThumbnail().getPath(), holder.imgCirclePhoto, mImageOptions);

            return convertView;
        }
    }

    /**
     * Passes the absolute URL list and the starting index to ImagePagerActivity as the image_urls
     * and image_index extras.
     */
    protected void imageBrowser(int position, ArrayList<String> urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Returns the reply adapter slot for a post and makes sure the list reaches that index. If the
     * slot already exists, its adapter, when not null, gets the post's current replies. If
     * position equals the size, a new adapter is appended. If position is larger, indexes from the
     * size up to position are filled, with an adapter where that post has replies and null
     * otherwise. Example: size 1 and position 3 fill indexes 1, 2 and 3.
     */
    public CircleContentCommentListAdapter getCommentAdapterAtPosition(int position) {
        CircleContentCommentListAdapter circleContentCommentListAdapter;

        ArrayList<CircleContentListInfoBean.Reply> commentsAndReplies = null;
        if (hasReply(position)) {
            commentsAndReplies = mCommentList.get(position).getReplies();
        }

        if (mCircleContentCommentLvAdapterList.size() > position) {
            circleContentCommentListAdapter = mCircleContentCommentLvAdapterList.get(position);
            if (circleContentCommentListAdapter != null) {
                circleContentCommentListAdapter.setData(commentsAndReplies);
            }
        } else {
            if (position > mCircleContentCommentLvAdapterList.size()) {
                for (int i = mCircleContentCommentLvAdapterList.size(); i <= position; i ++) {
                    if (hasReply(i)) {
                        circleContentCommentListAdapter = new CircleContentCommentListAdapter(mContext);
                        circleContentCommentListAdapter.setData(commentsAndReplies);
                        mCircleContentCommentLvAdapterList.add(i, circleContentCommentListAdapter);
                    } else {
                        mCircleContentCommentLvAdapterList.add(i, null);
                    }
                }
            } else {
                circleContentCommentListAdapter = new CircleContentCommentListAdapter(mContext);
                circleContentCommentListAdapter.setData(commentsAndReplies);
                mCircleContentCommentLvAdapterList.add(position, circleContentCommentListAdapter);
            }

            // After the fill, the list has at least position + 1 entries, so this read cannot go
            // out of range.
            circleContentCommentListAdapter = mCircleContentCommentLvAdapterList.get(position);
        }

        return circleContentCommentListAdapter;
    }

    /**
     * Shows the comment box and scrolls the list so the bottom of the view lands on the box's top
     * edge, y2. Example: windowHeight 1920 and a 150 px box give y2 = 1770. A view with top 1500
     * and height 120 gives scrollDistance 150. Scrolling by -150 moves the content down, so the
     * view's bottom ends at 1770.
     */
    private void showReplyInputBelowView(View view) {
        mRlBottomCommentInputContainer.setVisibility(View.VISIBLE);

        final int y2 = windowHeight - mBottomViewHeight;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Log.d(TAG, "item location0 = " + location[0]);
        Log.d(TAG, "item location1 = " + location[1]);
        Log.d(TAG, "item windowHeight = " + windowHeight);
        Log.d(TAG, "item mBottomViewHeight = " + mBottomViewHeight);
        Log.d(TAG, "item y2 = " + y2);

        int topViewDest = view.getHeight();
        Log.d(TAG, "item topViewDest = " + topViewDest);

        int scrollDistance = y2 - location[1] - topViewDest;

        Log.d(TAG, "scrollDistance = " + scrollDistance);
        mContainerListView.smoothScrollBy(-scrollDistance, 10);

        // The handler is told, with an empty message, that the box is now open.
        mInputHandler.sendEmptyMessage(0);
    }

    /**
     * Builds a focusable popup 160 dp wide and 35 dp high. Its first entry likes or unlikes the
     * post, depending on whether the current user already liked it. Its second entry opens the
     * comment box for a new comment on the post.
     */
    private void showCommentPopup(View view, final int position, final CircleContentListItemHolder holder, final View itemView) {
        View contentView = mInflater.inflate(R.layout.fragment_course_evaluation_list_item_comment_popup, null);

        final PopupWindow popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(mContext, CIRCLE_LIKE_CONTAINER_WIDTH_DP), CommonUtils.dip2px(mContext, 35), true);
        popupWindow.setTouchable(true);
        // Returning false hands every touch on to the popup's own handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 获取自定义布局中的控件
        LinearLayout ll_course_evaluation_praise = (LinearLayout) contentView.findViewById(R.id.ll_course_evaluation_praise);
        TextView txtLike = (TextView) contentView.findViewById(R.id.txt_like);
        LinearLayout ll_course_evaluation_comment = (LinearLayout) contentView.findViewById(R.id.ll_course_evaluation_comment);

        // Scans the post's likes for the current user's id. The result sets the label and which
        // request the first entry sends.
        boolean isLiked = false;
        String userId = mUserInfo.get_id();
        if (hasLiked(position)) {
            for (int i = 0; i < mCommentList.get(position).getLiked().size(); i ++) {
                if (userId.equals(mCommentList.get(position).getLiked().get(i).get_id())) {
                    isLiked = true;
                    break;
                }
            }
        }

        if (isLiked) {
            txtLike.setText("取消");
        } else {
            txtLike.setText("赞");
        }

        if (mCommentList.get(position) != null) {
            final boolean finalIsLiked = isLiked;
            ll_course_evaluation_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like state is fixed when the popup is built. A popup stays open only
                    // until a request starts, so a stale state cannot be reused.
                    if (finalIsLiked) {
                        clickCancelLike(position, popupWindow, holder);
                    } else {
                        clickLike(position, popupWindow, holder);
                    }
                }
            });

            ll_course_evaluation_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a COMMENT, the whole row view is the scroll target, so the box opens
                    // below the entire post.
                    popupWindow.dismiss();

                    mPressedCircleInfoPosition = position;
                    mCommentType = CommentType.COMMENT;

                    showReplyInputBelowView(itemView);
                }
            });
        }

        // A PopupWindow without a background does not close on outside touches or the back key on
        // some platform releases, so an empty bitmap drawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Log.d(TAG, "32 dp = " + -CommonUtils.dip2px(mContext, 32));
        Log.d(TAG, "width dp = " + -contentView.getWidth());
        // The x offset moves the popup one full popup width left of the anchor. The y offset
        // raises it 28 dp from the anchor's bottom, so it sits level with the reply button.
        popupWindow.showAsDropDown(view, -CommonUtils.dip2px(mContext, CIRCLE_LIKE_CONTAINER_WIDTH_DP), -CommonUtils.dip2px(mContext, 28));
    }

    /**
     * Sends the post id as commentId. The popup closes when the request starts. On success, the
     * row's views are patched first, while hasLiked still reflects the old data, and then the
     * current user is appended to the post's like list.
     */
    private void clickLike(final int position, final PopupWindow popupWindow, final CircleContentListItemHolder holder) {
        ReqCircleLike reqCircleLike = new ReqCircleLike();
        JSONObject params = new JSONObject();
        try {
            params.put("commentId", mCommentList.get(position).get_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqCircleLike.setParams(params);
        reqCircleLike.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                popupWindow.dismiss();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        String likedUserId = mUserInfo.get_id();
                        String likedUserName = mUserInfo.getName();

                        // This must run before the new Like is added to the data. Afterwards
                        // hasLiked would be true even for a post that had no likes, and the hidden
                        // liked line would never be revealed.
                        if (hasLiked(position)) {
                            ArrayList<String> likedUsers = (ArrayList<String>) holder.txtCircleLikedUsers.getTag();
                            likedUsers.add(likedUserName);
                            holder.txtCircleLikedUsers.setText(getClickableLikedUsers(likedUsers));
                            holder.txtCircleLikedUsers.setTag(likedUsers);
                            holder.txtCircleLikedUsers.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        } else {
                            if (!holder.llCircleLikeAndReply.isShown()) {
                                holder.llCircleLikeAndReply.setVisibility(View.VISIBLE);
                            }
                            holder.llCircleLiked.setVisibility(View.VISIBLE);
                            ArrayList<String> likedUsers = new ArrayList<String>();
                            likedUsers.add(likedUserName);
                            holder.txtCircleLikedUsers.setText(getClickableLikedUsers(likedUsers));
                            holder.txtCircleLikedUsers.setTag(likedUsers);
                            holder.txtCircleLikedUsers.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        }

                        CircleContentListInfoBean.Like like = new CircleContentListInfoBean.Like();
                        like.set_id(likedUserId);
                        like.setName(likedUserName);

                        ArrayList<CircleContentListInfoBean.Like> likedList = mCommentList.get(position).getLiked();
                        // A post with no like list gets a new one holding this like, so later
                        // hasLiked checks see it.
                        if (likedList == null) {
                            likedList = new ArrayList<>();
                            likedList.add(like);
                            mCommentList.get(position).setLiked(likedList);
                        } else {
                            likedList.add(like);
                        }
                    } else {
                        if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                            Toast.makeText(mContext, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });

        // When offline, only a toast is shown and no request is sent.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
        } else {
            reqCircleLike.startRequest();
        }
    }

    /**
     * Sends the post id as commentId to remove the current user's like. On success it updates the
     * row's liked line, then removes the user's Like from the post data.
     */
    private void clickCancelLike(final int position, final PopupWindow popupWindow, final CircleContentListItemHolder holder) {
        ReqCircleUnlike reqCircleUnlike = new ReqCircleUnlike();
        JSONObject params = new JSONObject();
        try {
            params.put("commentId", mCommentList.get(position).get_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqCircleUnlike.setParams(params);
        reqCircleUnlike.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                popupWindow.dismiss();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        String likedUserId = mUserInfo.get_id();
                        String likedUserName = mUserInfo.getName();

                        // A size of 1 means the user's like is the only one. The names are
                        // cleared, the liked line is hidden, and the whole block is hidden too
                        // when there are no replies.
                        if (mCommentList.get(position).getLiked().size() == 1) {
                            ArrayList<String> likedUsers = (ArrayList<String>) holder.txtCircleLikedUsers.getTag();
                            likedUsers.clear();
                            holder.txtCircleLikedUsers.setText(getClickableLikedUsers(likedUsers));
                            holder.txtCircleLikedUsers.setTag(likedUsers);
                            holder.txtCircleLikedUsers.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                            holder.llCircleLiked.setVisibility(View.GONE);
                            if (!hasReply(position)) {
                                holder.llCircleLikeAndReply.setVisibility(View.GONE);
                            }
                        } else {
                            ArrayList<String> likedUsers = (ArrayList<String>) holder.txtCircleLikedUsers.getTag();
                            // The displayed name list holds names, not ids, so the first entry
                            // equal to the user's name is removed.
                            likedUsers.remove(likedUserName);
                            holder.txtCircleLikedUsers.setText(getClickableLikedUsers(likedUsers));
                            holder.txtCircleLikedUsers.setTag(likedUsers);
                            holder.txtCircleLikedUsers.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        }

                        ArrayList<CircleContentListInfoBean.Like> likedList = mCommentList.get(position).getLiked();
                        // The loop stops right after removing the matching Like, because
                        // continuing a for-each loop over a list changed this way would throw
                        // ConcurrentModificationException.
                        for (CircleContentListInfoBean.Like like : likedList) {
                            if (like.get_id().equals(likedUserId)) {
                                likedList.remove(like);
                                break;
                            }
                        }
                    } else {
                        if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                            Toast.makeText(mContext, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });

        reqCircleUnlike.startRequest();
    }

    /**
     * Offers a one-option choice dialog for the current user's own reply. Choosing it sends the
     * reply id for removal and shows the loading dialog while the request is pending.
     */
    private void showDeleteCommentPopup(final String commentId, final int position, final CircleContentListItemHolder holder) {
        ArrayList<String> selectItems = new ArrayList<String>();
        selectItems.add("删除");

        // 激活选择 Dialog
        DialogChoice.getSelectDialog((Activity) mContext, selectItems, "请选择操作", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                switch (str) {
                    case "删除":
                        // 删除某一条 comment
                        ReqCircleRemove reqCircleRemove = new ReqCircleRemove();
                        JSONObject params = new JSONObject();
                        try {
                            params.put("_id", commentId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        reqCircleRemove.setParams(params);
                        reqCircleRemove.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                            @Override
                            public void onStarted(BaseRequestWithVolley request) {
                                showLoadingDialog();
                            }

                            @Override
                            public void onCompleted(String response) {
                                try {
                                    JSONObject resResult = new JSONObject(response);
                                    if (resResult.getBoolean("success")) {
                                        // The reply list is reached through this post's adapter,
                                        // whose data the lookup has just refreshed from the post.
                                        ArrayList<CircleContentListInfoBean.Reply> data = getCommentAdapterAtPosition(position).getData();
                                        for (CircleContentListInfoBean.Reply comment : data) {
                                            if (comment.get_id() == commentId) {
                                                data.remove(comment);
                                                break;
                                            }
                                        }

                                        // The nested list is refreshed first, then the row's
                                        // visibility is adjusted if the last reply is gone.
                                        getCommentAdapterAtPosition(position).notifyDataSetChanged();

                                        // With likes still present, only the reply list and
                                        // divider are hidden. Without likes, the whole
                                        // likes-and-replies block is hidden too.
                                        if (hasLiked(position)) {
                                            if (data.size() == 0) {
                                                holder.lViCircleReply.setVisibility(View.GONE);
                                                holder.vDividerBetweenLikeAndReply.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (data.size() == 0) {
                                                holder.lViCircleReply.setVisibility(View.GONE);
                                                holder.vDividerBetweenLikeAndReply.setVisibility(View.GONE);
                                                holder.llCircleLikeAndReply.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                                            Toast.makeText(mContext, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The loading dialog is closed after success, after a server
                                // failure and after a parse exception. onEndedWithError also
                                // closes it after network errors.
                                hideLoadingDialog();
                            }

                            @Override
                            public void onEndedWithError(VolleyError error) {
                                Log.e(TAG, error.toString());
                                hideLoadingDialog();
                            }
                        });

                        reqCircleRemove.startRequest();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the liked line: a four-character placeholder replaced by the icon, a space, and the
     * names joined by a full-width comma. Each name gets a blue, underline-free clickable span
     * whose click does nothing. An empty list yields only the icon and the space.
     */
    private SpannableStringBuilder getClickableLikedUsers(ArrayList<String> likedUsers) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("icon");

        // An ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size
        // before use.
        mLikedTxtLeftDrawable.setBounds(0, 0, mLikedTxtLeftDrawable.getIntrinsicWidth(), mLikedTxtLeftDrawable.getIntrinsicHeight());

        spannableStringBuilder.setSpan(new ImageSpan(mLikedTxtLeftDrawable), 0, "icon".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" ");

        for (int i = 0; i < likedUsers.size(); i ++) {
            if (i != likedUsers.size() - 1) {
                spannableStringBuilder.append(likedUsers.get(i));
                spannableStringBuilder.append("，");
            } else {
                spannableStringBuilder.append(likedUsers.get(i));
            }
        }

        // Names start after the placeholder and the space, at offset 5.
        int start = "icon".length() + 1;
        for (int i = 0; i < likedUsers.size(); i ++) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(R.color.circle_font_color_blue));//设置文字颜色
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, start, start + likedUsers.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The + 1 skips the one-character comma. Example: for names Ann and Bo, Ann spans 5 to
            // 8, start becomes 9, and Bo spans 9 to 11.
            start += likedUsers.get(i).length() + 1;
        }

        return spannableStringBuilder;
    }

    /**
     * Posts a comment on a post, or a reply to one of its replies, with ownerId, contextId (the
     * post id), text, and for REPLY a referenceId. On success it builds a local Reply from the id
     * the server returns under result and appends it to the post's flat reply list. It then
     * refreshes or creates the post's reply adapter.
     */
    private void postComment(final String comment, final int circleMsgPosition, final int commentPosition, final CommentType commentType) {
        ReqCirclePost reqCirclePost = new ReqCirclePost();

        JSONObject params = new JSONObject();
        try {
            params.put("ownerId", mOwnerId);
            params.put("contextId", mCommentList.get(circleMsgPosition).get_id());

            switch (commentType) {
                case REPLY:
                    // For REPLY, the referenced item is the tapped reply, found by the saved reply
                    // position in the post's replies.
                    params.put("referenceId", mCommentList.get(circleMsgPosition).getReplies().get(commentPosition).get_id());
                    break;

                default:
                    break;
            }

            params.put("text", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqCirclePost.setParams(params);
        reqCirclePost.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        UserInfoBean userInfo = mUserInfo;

                        switch (commentType) {
                            case COMMENT:
                                CircleContentListInfoBean.Reply addedComment = new CircleContentListInfoBean.Reply();

                                addedComment.set_id(resResult.getString("result"));
                                addedComment.setText(comment);

                                addedComment.setReplyId(userInfo.get_id());
                                addedComment.setReplyName(userInfo.getName());

                                // A post without a reply list gets one with its first comment.
                                if (mCommentList.get(circleMsgPosition).getReplies() == null) {
                                    mCommentList.get(circleMsgPosition).setReplies(new ArrayList<CircleContentListInfoBean.Reply>());
                                }
                                mCommentList.get(circleMsgPosition)
                                        .getReplies()
                                        .add(addedComment);

                                // A non-null adapter only needs a refresh. A null slot means the
                                // row was bound without replies, so a new adapter is stored and
                                // the whole list is refreshed, letting getView reveal the reply
                                // list.
                                if (getCommentAdapterAtPosition(circleMsgPosition) != null) {
                                    getCommentAdapterAtPosition(circleMsgPosition).notifyDataSetChanged();
                                } else {
                                    CircleContentCommentListAdapter circleContentCommentListAdapter = new CircleContentCommentListAdapter(mContext);
                                    circleContentCommentListAdapter.setData(mCommentList.get(circleMsgPosition).getReplies());
                                    mCircleContentCommentLvAdapterList.set(circleMsgPosition, circleContentCommentListAdapter);

                                    getCommentAdapterAtPosition(circleMsgPosition).notifyDataSetChanged();
                                    notifyDataSetChanged();
                                }
                                break;

                            case REPLY:
                                CircleContentListInfoBean.Reply addedCommentReply = new CircleContentListInfoBean.Reply();
                                addedCommentReply.set_id(resResult.getString("result"));
                                addedCommentReply.setText(comment);
                                // For REPLY, the post's replies list already exists, because a
                                // reply in it was tapped. The new entry records which reply it
                                // answers and that reply's author name.
                                addedCommentReply.setContentId(mCommentList.get(circleMsgPosition).getReplies().get(commentPosition).get_id());
                                addedCommentReply.setRepliedName(mCommentList.get(circleMsgPosition).getReplies().get(commentPosition).getReplyName());

                                addedCommentReply.setReplyId(userInfo.get_id());
                                addedCommentReply.setReplyName(userInfo.getName());
                                addedCommentReply.setReplyAvatar(userInfo.getAvatar());
                                addedCommentReply.setReplyAvatarThumbnail(userInfo.getAvatarThumbnail());

                                mCommentList.get(circleMsgPosition)
                                        .getReplies()
                                        .add(addedCommentReply);

                                if (getCommentAdapterAtPosition(circleMsgPosition) != null) {
                                    getCommentAdapterAtPosition(circleMsgPosition).notifyDataSetChanged();
                                } else {
                                    CircleContentCommentListAdapter circleContentCommentListAdapter = new CircleContentCommentListAdapter(mContext);
                                    circleContentCommentListAdapter.setData(mCommentList.get(circleMsgPosition).getReplies());
                                    mCircleContentCommentLvAdapterList.set(circleMsgPosition, circleContentCommentListAdapter);

                                    getCommentAdapterAtPosition(circleMsgPosition).notifyDataSetChanged();
                                    notifyDataSetChanged();
                                }
                                break;

                            default:
                                break;
                        }
                    } else {
                        if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                            Toast.makeText(mContext, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });

        reqCirclePost.startRequest();
    }

    /**
     * Shows or dismisses the dialog only when its state differs, so a repeated show or hide call
     * does nothing.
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

    private void showLoadingDialog() {
        showProgressBar(true);
    }

    private void hideLoadingDialog() {
        showProgressBar(false);
    }

    /**
     * COMMENT answers the post itself. REPLY answers an existing reply and adds referenceId to the
     * request.
     */
    public enum CommentType {
        COMMENT,
        REPLY
    }
}
