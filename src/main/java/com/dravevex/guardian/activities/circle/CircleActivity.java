/*
 * Shows one owner's circle: a header with a banner, a logo and a name above a pull-to-refresh list
 * of posts that pages forward with a server cursor. init reads the owner id, then initUI wires the
 * list, adapter and listeners, and initData loads the first page. A pull calls refresh, which
 * reloads that page, and reaching the end calls loadMore, which appends the page after the stored
 * fromId. mCircleContentListInfoBean holds the latest parsed page and connects these requests. For
 * comments, mHandler (given to the adapter) focuses the comment box and opens the keyboard, the
 * keyboard listener scrolls the list, and dispatchTouchEvent closes the box on taps outside it.
 * Each entry point first checks the network and swaps in a reload page when offline.
 */
package com.dravevex.guardian.activities.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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
import com.dravevex.guardian.adapter.circle.CircleContentListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.circle.CircleContentListInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqCircle;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.FriendRefreshView;
import com.dravevex.guardian.view.SoftKeyBoardListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_circle)
public class CircleActivity extends BaseFragmentActivity {

    private static final String TAG = CircleActivity.class.getSimpleName();

    /**
     * Read from the ownerId extra in init and sent with every ReqCircle, to the adapter and to the
     * add-message screen; it stays null if the extra is absent.
     */
    private String mOwnerId;

    @ViewById(R.id.ab_actionbar)
    public RelativeLayout abActionbar;

    /**
     * Looked up inside the action bar layout in initUI rather than bound by annotation;
     * showNetworkErrorPage hides it and a rerun of initUI shows it again.
     */
    public LinearLayout mAddCircleMsgBtn;

    @ViewById(R.id.lVi_circle_main)
    public FriendRefreshView lViCircleMain;

    @ViewById
    EditText edtTxt_circle_comment;// 评论的EditText

    @ViewById
    Button btn_circle_add_comment_send;// 评论发送按钮

    @ViewById
    RelativeLayout rl_circle_comment_and_reply_container; // 评论和回复的整体layout


    /**
     * Header view supplied by lViCircleMain, assigned only when initUI runs online;
     * updateCircleListHeader finds the banner, logo and name views inside it.
     */
    public RelativeLayout rlCircleHeader;

    public ImageView mImgSchoolBg;

    public ImageView mImgSchoolLogo;

    public TextView mTxtSchoolName;

    /**
     * Inner list of lViCircleMain, kept so the keyboard listener can scroll it by the keyboard
     * height.
     */
    private ListView mCircleInnerListView;
    private BaseAdapter mListAdapter;
    private CircleContentListAdapter mCircleContentListAdapter;

    /**
     * Header data and first-page comments from the latest initData or refresh reply; loadMore
     * never changes these two fields.
     */
    private CircleContentListInfoBean.Circle mCircleHeaderInfo;
    private ArrayList<CircleContentListInfoBean.Comment> mCircleCommentList;

    @ViewById(R.id.ll_circle_list_content)
    public LinearLayout mLlCircleContent;

    /**
     * Latest page parsed by any of the three requests; loadMore reads its fromId as the cursor for
     * the next page.
     */
    private CircleContentListInfoBean mCircleContentListInfoBean;

    /**
     * Display height in pixels, for example 1920 on a 1080x1920 screen, passed to the adapter.
     */
    private int mTotalHeight;

    private boolean isLoadMore;

    private boolean isPullToRefresh;

    /**
     * Links the add-message launch in initUI to onAddCircleMessageResult.
     */
    private static final int REQ_CODE_ADD_CIRCLE_MESSAGE = 2;

    @AfterViews
    public void init() {
        // The error page's reload button also calls init, which reads the extra again and rebuilds
        // the screen from the start.
        mOwnerId = getIntent().getStringExtra("ownerId");
        initUI();
        initData();
    }

    private void initUI(){
        setCustomActionbar(abActionbar);
        setCustomActionBarTitle(getString(R.string.circle_ab_title));
        this.mAddCircleMsgBtn = (LinearLayout) abActionbar.findViewById(R.id.ll_add_circle_msg_btn);
        this.mAddCircleMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加动态
                AddCircleMessageActivity_.intent(CircleActivity.this).extra("ownerId",mOwnerId).startForResult(REQ_CODE_ADD_CIRCLE_MESSAGE);
            }
        });
        this.mAddCircleMsgBtn.setVisibility(View.VISIBLE);
        // When offline, the header, adapter, listeners and inner list are not set up at all, and
        // their fields stay null until a reload reruns init while online.
        if(!CommonUtils.isNetAvilible()){
            showNetworkErrorPage();
        }else{
            // 头部部分
            getLayoutInflater();
            rlCircleHeader = lViCircleMain.getHeaderView();

            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            mTotalHeight = display.getHeight();

            // The adapter gets mHandler so that a row can post a message to it and open the
            // comment box.
            mCircleContentListAdapter = new CircleContentListAdapter(this, mTotalHeight, lViCircleMain.getInnerListView(), mHandler,mOwnerId);
            lViCircleMain.setInnerListViewDivider(getResources().getDrawable(R.drawable.common_bg_color_drawable));
            lViCircleMain.setInnerListViewDividerHeight(CommonUtils.dip2px(this, 1));
            lViCircleMain.setInnerListViewHeaderDividersEnable(false);

            lViCircleMain.setLoadMoreMode();
            lViCircleMain.setAdapter(mCircleContentListAdapter);
            // A pull gesture goes to refresh and a load-more gesture goes to loadMore. Both
            // requests check the network again.
            lViCircleMain.setOnRefreshListener(new FriendRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            lViCircleMain.setOnLoadMoreListener(new FriendRefreshView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            mCircleInnerListView = lViCircleMain.getInnerListView();
        }
    }

    /**
     * Loads the first page with no fromId and replaces the adapter's data instead of appending, so
     * any pages added by loadMore are dropped.
     */
    private void initData(){
        if(!CommonUtils.isNetAvilible()){
            showNetworkErrorPage();
        }else{
            ReqCircle reqCircle = new ReqCircle();
            reqCircle.setOwnerId(mOwnerId);
            reqCircle.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    // This path shows the refresh indicator itself; each reply and error path
                    // below stops it again.
                    lViCircleMain.startRefresh();
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqCircle response = " + response);

                    try {
                        JSONObject resResult = new JSONObject(response);
                        // getBoolean throws JSONException when success is missing, which sends
                        // control to the catch.
                        if (resResult.getBoolean("success")) {
                            // A successful reply without result changes nothing and only stops the
                            // indicator.
                            if (resResult.has("result")){
                                mCircleContentListInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), CircleContentListInfoBean.class);
                                mCircleHeaderInfo = mCircleContentListInfoBean.getCircle();
                                mCircleCommentList = mCircleContentListInfoBean.getComments();
                                updateCircleListHeader();
                                mCircleContentListAdapter.setData(mCircleCommentList);
                                mCircleContentListAdapter.notifyDataSetChanged();
                                // Resets the keyboard flag to hidden and registers the show/hide
                                // listener after each successful first-page load.
                                initInputMethod();
                            }
                        } else {
                            // The server's message is shown as a toast only when both error and
                            // error.message exist; any other failure reply shows nothing.
                            if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                                Toast.makeText(CircleActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        }
                    } catch (JSONException e) {
                        lViCircleMain.stopRefresh();
                        e.printStackTrace();
                    }

                    lViCircleMain.stopRefresh();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    if (error != null) {
                        Log.e(TAG, error.toString());
                    }
                    lViCircleMain.stopRefresh();
                }
            });
            reqCircle.startRequest();
        }
    }

    @OnActivityResult(REQ_CODE_ADD_CIRCLE_MESSAGE)
    public void onAddCircleMessageResult(int resultCode, Intent data) {
        // Only RESULT_OK reloads page one, so a cancelled add leaves the list and its appended
        // pages as they were.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }

    }

    /**
     * Needs rlCircleHeader and mCircleHeaderInfo to be set, so it is called only after a
     * successful first-page reply. The server sends relative image paths, which are prefixed with
     * ApiConstant.BASE_URL, and each image gets its mipmap default.
     */
    private void updateCircleListHeader(){
        mImgSchoolBg = (ImageView) rlCircleHeader.findViewById(R.id.img_circle_header_bg);
        mImgSchoolLogo = (ImageView) rlCircleHeader.findViewById(R.id.img_circle_school_logo);
        mTxtSchoolName = (TextView) rlCircleHeader.findViewById(R.id.txt_school_name);
        ImageUtils.showNetworkImageByCustomerCache(mImgSchoolBg, R.mipmap.default_user_banner, ApiConstant.BASE_URL + mCircleHeaderInfo.getBanner(), null);
        ImageUtils.showNetworkImageByCustomerCache(mImgSchoolLogo, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + mCircleHeaderInfo.getLogoThumbnail(), null);
        mTxtSchoolName.setText(mCircleHeaderInfo.getName());
    }
    /**
     * This sends the same first-page request as initData, but onStarted leaves the indicator alone.
     */
    private void refresh(){
        if(!CommonUtils.isNetAvilible()){
            showNetworkErrorPage();
        }else{
            ReqCircle reqCircle = new ReqCircle();
            reqCircle.setOwnerId(mOwnerId);
            reqCircle.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {

                    Log.d(TAG, "ReqCircle response = " + response);

                    try {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            if (resResult.has("result")){
                                mCircleContentListInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), CircleContentListInfoBean.class);
                                mCircleHeaderInfo = mCircleContentListInfoBean.getCircle();
                                mCircleCommentList = mCircleContentListInfoBean.getComments();
                                updateCircleListHeader();
                                mCircleContentListAdapter.setData(mCircleCommentList);
                                mCircleContentListAdapter.notifyDataSetChanged();
                                initInputMethod();
                            }
                        } else {
                            if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                                Toast.makeText(CircleActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The pull indicator is stopped after every reply, including a reply that
                    // fails to parse.
                    lViCircleMain.stopRefresh();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    lViCircleMain.stopRefresh();
                }
            });
            reqCircle.startRequest();
        }
    }

    /**
     * Fetches the page after the current cursor and appends it, leaving the header and the
     * first-page fields alone.
     */
    private void loadMore(){
        if(!CommonUtils.isNetAvilible()){
            showNetworkErrorPage();
        }else{
            // With no parsed page or no cursor, for example before the first reply or after the
            // final page, the footer closes at once and no request is sent.
            if(mCircleContentListInfoBean != null && mCircleContentListInfoBean.getFromId() != null){
                ReqCircle reqCircle = new ReqCircle();
                reqCircle.setOwnerId(mOwnerId);
                reqCircle.setFromId(mCircleContentListInfoBean.getFromId());
                reqCircle.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {

                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject resResult = new JSONObject(response);
                            if (resResult.getBoolean("success")) {
                                // A successful reply without result throws JSONException here and
                                // is handled in the catch like the last page.
                                mCircleContentListInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), CircleContentListInfoBean.class);
                                // The bean is replaced by each page, so its fromId becomes the
                                // cursor for the next loadMore. Every page is appended. After a
                                // page without a fromId, later loadMore calls end
                                // at once until refresh or initData reloads.
                                if(mCircleContentListInfoBean != null){
                                    mCircleContentListAdapter.addData(mCircleContentListInfoBean.getComments());
                                    mCircleContentListAdapter.notifyDataSetChanged();
                                    // false is passed only when the appended page has a fromId; the
                                    // last page and every failure path pass true.
                                    lViCircleMain.endLoadMore(mCircleContentListInfoBean.getFromId() == null);
                                }else{
                                    lViCircleMain.endLoadMore(true);
                                }

                            } else {
                                if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                                    Toast.makeText(CircleActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                lViCircleMain.endLoadMore(true);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lViCircleMain.endLoadMore(true);
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        Log.e(TAG, error.toString());
                        lViCircleMain.endLoadMore(true);
                    }
                });

                reqCircle.startRequest();
            }else{
                lViCircleMain.endLoadMore(true);
            }


        }
    }

    //软键盘是否显示
    private boolean isKeyboardShowing;
    //判断是否是第一次点击评论图片容器时候触发事件
    private boolean isCommentFirstClick;

    /**
     * Kept in step by the keyboard listener; mHandler and dispatchTouchEvent read it to decide
     * whether to show or hide the keyboard.
     */
    public boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    public void setIsKeyboardShowing(boolean isKeyboardShowing) {
        this.isKeyboardShowing = isKeyboardShowing;
    }

    /**
     * Created on the thread that builds the activity, so messages run on the main looper. Every
     * message is handled the same way, whatever its what value. The keyboard is requested only
     * when it is not already up, and isCommentFirstClick then makes the next keyBoardShow scroll
     * the list.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 开启输入框的输入功能,并获取焦点
            edtTxt_circle_comment.setFocusableInTouchMode(true);
            edtTxt_circle_comment.requestFocus();//获取焦点 光标出现
            //显示键盘
            if(!isKeyboardShowing){
                InputMethodManager imm = (InputMethodManager) edtTxt_circle_comment.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtTxt_circle_comment, 0);
                isCommentFirstClick = true;
            }
        };
    };

    /**
     * Resetting the flag before registering means a stale true from an earlier screen state cannot
     * stop mHandler from opening the keyboard.
     */
    private void initInputMethod(){
        isKeyboardShowing = false;
        setInputKeyboardVisibleManager();

    }

    /**
     * 监听软键盘的显示/隐藏
     */
    private void setInputKeyboardVisibleManager(){
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Only the first show after mHandler opens the box scrolls. For example, a 700 px
                // keyboard scrolls the inner list up by 700 px over 100 ms, and a later show just
                // sets the flag.
                if (isCommentFirstClick) {
                    // 列表向上滑动键盘的高度
                    mCircleInnerListView.smoothScrollBy(height, 100);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every case only breaks, so each touch goes to the superclass unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    // 获取点击事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any view gets the event, and only on the first finger down of a gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // 隐藏键盘
                if(isKeyboardShowing){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }

                // isShouldHideInput returns true only for a non-null EditText, so v has a window
                // token here and the cast holds. The text is cleared only if the comment container
                // was visible.
                if(rl_circle_comment_and_reply_container.isShown()){
                    rl_circle_comment_and_reply_container.setVisibility(View.GONE);
                    // 清空评论EditText中的信息 包括回复的昵称之类的
                    ((EditText) v).setText("");
                }

            }
        }

        // The tap is still dispatched normally, so it also reaches whatever view lies under it.
        return super.dispatchTouchEvent(ev);
    }

    // 判断当前焦点是EditText且点击位置在其纵向范围之外时，需要隐藏输入框
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // For example, a box at window top 1700 that is 120 px tall gives bottom 1820. A tap at y
        // 1750 returns false, while a tap at y 900, or exactly at y 1700, returns true because the
        // bounds are compared strictly. A null focus or a focus that is not an EditText always
        // returns false.
        boolean isNeedShowReply = false;
        // 过滤点击事件的类型为EditText
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // 点击非输入框区域，则隐藏输入框
            if (!(event.getY() > top && event.getY() < bottom)) {
                isNeedShowReply = true;
            }
        }
        return isNeedShowReply;
    }

    private void showBlankPage(){

        // Replaces everything in mLlCircleContent, including lViCircleMain, with the shared
        // no-data layout, whose text is set to circle_list_no_data_txt.
        View vNoData = LayoutInflater.from(this).inflate(R.layout.common_no_data,null);
        TextView txtNoDataDescription = (TextView) vNoData.findViewById(R.id.tv_text);
        txtNoDataDescription.setText(getString(R.string.circle_list_no_data_txt));


        mLlCircleContent.removeAllViews();
        mLlCircleContent.addView(vNoData);
    }

    private void showNetworkErrorPage(){
        Log.d(TAG, "showNetworkErrorPage in ");
        Log.d(TAG, "mAddCircleMsgBtn isShown = " + mAddCircleMsgBtn.isShown());
        // Hides the add button while the request-error page fills mLlCircleContent.
        mAddCircleMsgBtn.setVisibility(View.GONE);
        BlankPageView mBlankPageView = new BlankPageView(mLlCircleContent,true, BlankPageView.BlankPageType.BlankPageTypeReqError);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Puts lViCircleMain back into the emptied container before init runs again. init
                // shows the add button again and repeats the network check, so staying offline
                // brings the error page back.
                mLlCircleContent.removeAllViews();
                mLlCircleContent.addView(lViCircleMain);
                init();
            }
        });
        mBlankPageView.show();
    }
}
