/*
 * Runs a course tab with two pages that the action bar buttons switch between: a server-loaded
 * course list and a schedule page hosted in a child fragment. On start and on reload it checks
 * network, then login, then whether the profile has any child, and places exactly one of the
 * blank, not-logged-in, no-child or course-list layouts into llCourseParent. A successful
 * ReqClassStudentTerms load fills the list and then starts ReqGetReputationSelectableClasses,
 * whose count decides whether a tip banner shows. The list, refresh layout and banner fields are
 * bound only in showCourseView, so the request callbacks and updateReputationTips depend on that
 * method having run first.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.auth.RegisterFirstStepActivity_;
import com.dravevex.guardian.activities.course.CourseInfoActivity_;
import com.dravevex.guardian.activities.profile.AddChildActivity_;
import com.dravevex.guardian.activities.profile.JoinClassActivity_;
import com.dravevex.guardian.activities.profile.ReportReputationActivity_;
import com.dravevex.guardian.adapter.SchoolListAdapter;
import com.dravevex.guardian.adapter.course.CourseListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.fragments.course.CourseScheduleTabFragment_;
import com.dravevex.guardian.request.ReqClassStudentTerms;
import com.dravevex.guardian.request.ReqGetReputationSelectableClasses;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UnreadWatcher;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程Fragment
 */
@EFragment(R.layout.fragment_course)
public class CourseFragment extends BaseFragment implements UnreadWatcher {

    /**
     * Used only as the log tag for failed course requests.
     */
    private static final String TAG = CourseFragment.class.getSimpleName();

    /**
     * Which of the two pages is selected; reload() switches on it to decide what to rebuild.
     */
    private enum PageType {
        COURSE, // 课表
        SCHEDULE, // 作业
    }

    @ViewById(R.id.btn_course)
    Button mBtnAbCourse;
    @ViewById(R.id.btn_schedule)
    Button mBtnAbSchedule;

    public ListView mCourseList;
    private CourseListAdapter mCourseListAdapter;// 使用自定义 adapter

    public LinearLayout flCourseListLayout;
    public RelativeLayout mCourseRootLayout;

    private Activity mActivity;
    public Context mContext;

    private LinearLayout llChildNotJoinClassLayout;
    private LinearLayout llChildNotCourse;

    /**
     * Set to COURSE in init() and changed only by showPage().
     */
    private PageType mPageType;

    @Deprecated
    private SchoolListAdapter mSchoolListAdapter;

    /**
     * Result array from the last successful course request; null before then, and showCourseList
     * treats null the same as an empty array.
     */
    private JSONArray mCourseListData;
    public SwipeRefreshLayout sflCourseListRefreshLayout;

    @ViewById(R.id.ll_course_parent)
    LinearLayout llCourseParent;
    @ViewById(R.id.ll_course_schedule)
    LinearLayout mLlCourseSchedule;
    @ViewById(R.id.action_bar_course)
    RelativeLayout mRlActionBar;

    /**
     * Created once by initScheduleFragment and reused afterwards, so the child fragment is added
     * to the container only once.
     */
    CourseScheduleTabFragment_ mCourseScheduleTabFragment;

    /**
     * Index into the profile's children array used by the join-class button; nothing in this class
     * changes it from 0.
     */
    private int mCurrentChildInfoItem = 0;
    /**
     * Bound in initReputationTips; showReputationTips dereferences both, so the banner can only be
     * updated after showCourseView.
     */
    RelativeLayout mRlReputationTips;
    TextView mTvReputationCount;

    /**
     * Runs after the annotated views are injected and sets up the tab in one of three ways.
     */
    @AfterViews
    public void init() {
        // Registers for unread-change callbacks through updateNotify(). onDestroyView() removes it
        // again, so the two calls must stay paired.
        UnreadSignManage.getInstance().add(this);

        // mContext must be set before initActionBar's handlers or any inflation use it.
        mContext = getContext();
        mActivity = getActivity();
        mPageType = PageType.COURSE;

        initActionBar();


        // Network is checked before login, so an offline logged-in user still gets the blank page
        // with its reload button.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showBlankPageView();
        } else if (UserInfoUtils.isLogined()) {
            // 初始化课程表
            initCourseView();
        } else {
            // 初始化登陆
            showNotLoginView();
        }

    }

    /**
     * 初始化ActionBar按钮
     */
    private void initActionBar() {
        mBtnAbCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(PageType.COURSE);
            }
        });

        mBtnAbSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(PageType.SCHEDULE);
            }
        });
    }

    /**
     * Binds the reputation banner inside the inflated course-list layout; tapping it opens the
     * reputation report screen.
     */
    private void initReputationTips(View view) {
        mRlReputationTips = (RelativeLayout) view.findViewById(R.id.rl_reputation_tips);
        mTvReputationCount = (TextView) view.findViewById(R.id.tv_reputation_count);
        mRlReputationTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportReputationActivity_.intent(mActivity).start();
            }
        });
    }

    /**
     * A count of 0 hides the banner and any other value shows it with the server message, e.g.
     * count 2 shows whatever result.message held.
     */
    private void showReputationTips(int count, String message) {
        if(count == 0) {
            mRlReputationTips.setVisibility(View.GONE);
        } else {
            Log.d("", "ReqGetReputationSelectableClassesTEST 显示可发表口碑的提示 message:" + message);

            mRlReputationTips.setVisibility(View.VISIBLE);
            mTvReputationCount.setText(message);
        }
    }

    /**
     * Swaps the two buttons' backgrounds and text colors so the selected one has white text;
     * COURSE only flips visibility without reloading, while SCHEDULE flips visibility and loads
     * the schedule only when logged in, otherwise only the buttons change.
     */
    private void showPage(PageType pageType) {
        switch (pageType) {
            case COURSE:
                mPageType = PageType.COURSE;
                // 设置ActionBar
                mBtnAbCourse.setBackgroundResource(R.drawable.btn_schedule_select);
                mBtnAbCourse.setTextColor(ContextCompat.getColor(mContext, R.color.common_white));
                mBtnAbSchedule.setBackgroundResource(R.drawable.btn_homeworks);
                mBtnAbSchedule.setTextColor(ContextCompat.getColor(mContext, R.color.common_theme_color1));

                llCourseParent.setVisibility(View.VISIBLE);
                mLlCourseSchedule.setVisibility(View.GONE);
                break;
            case SCHEDULE:
                mPageType = PageType.SCHEDULE;
                // 设置ActionBar
                mBtnAbCourse.setBackgroundResource(R.drawable.btn_schedule);
                mBtnAbCourse.setTextColor(ContextCompat.getColor(mContext, R.color.common_theme_color1));
                mBtnAbSchedule.setBackgroundResource(R.drawable.btn_homeworks_select);
                mBtnAbSchedule.setTextColor(ContextCompat.getColor(mContext, R.color.common_white));

                if (UserInfoUtils.isLogined()) {
                    showSchedule();
                }
                break;
        }
    }

    /**
     * 初始化课程
     */
    private void initCourseView() {
        // getChildren(0) returns null when the profile's children array is null or empty; the
        // add-child prompt is shown instead and no course request is sent.
        if (getChildren(0) == null) {
            showNotHavechildView();
            return;
        }
        // 显示课程表
        showCourseView();
        // Must follow showCourseView, because the request callbacks touch
        // sflCourseListRefreshLayout and the list views it binds.
        getCourseListNew();
    }

    /**
     * 展示课表
     */
    private void showSchedule() {
        llCourseParent.setVisibility(View.GONE);
        mLlCourseSchedule.setVisibility(View.VISIBLE);
        // 下面是加载他们对应的Fragment
        initScheduleFragment();
    }

    /**
     * Adds the schedule fragment only on the first call; commitAllowingStateLoss lets the commit
     * go through even after state has been saved, at the cost of the change possibly not being
     * restored.
     */
    private void initScheduleFragment() {
        if (mCourseScheduleTabFragment == null) {
            mCourseScheduleTabFragment = new CourseScheduleTabFragment_();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.ll_course_schedule, mCourseScheduleTabFragment);
            ft.show(mCourseScheduleTabFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Receives mContext, which init() assigns only after the view is created, so on first
        // creation this class has not set it yet.
        onComplete(mContext);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Rebuilds the tab from scratch; removeAllViews is needed because showCourseView and
     * showNotLoginView append to llCourseParent without clearing it, so repeated reloads would
     * otherwise stack layouts.
     */
    @Override
    public void reload() {
        super.reload();

        // 初始化控件
        llCourseParent.removeAllViews();

        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showBlankPageView();
        } else if (UserInfoUtils.isLogined()) {
            // 初始化
            switch (mPageType) {
                case COURSE:
                    initCourseView();
                    break;
                // Shows the schedule page and also rebuilds the hidden course container so
                // switching back to COURSE finds content.
                case SCHEDULE:
                    showSchedule();
                    initCourseView();
                    break;
            }
        } else {
            showNotLoginView();
        }
    }

    /**
     * Fetches the course list; a pull-to-refresh start skips the loading dialog so the spinner and
     * dialog never both show, and completion or error clears both.
     */
    private void getCourseListNew() {
        ReqClassStudentTerms request = new ReqClassStudentTerms();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (!sflCourseListRefreshLayout.isRefreshing()) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                if (sflCourseListRefreshLayout.isRefreshing()) {
                    sflCourseListRefreshLayout.setRefreshing(false);
                }

                try {
                    JSONObject resp = new JSONObject(response);
                    // getBoolean throws when "success" is missing, which lands in the catch and
                    // leaves the list as it was.
                    if (resp.getBoolean("success")) {
                        mCourseListData = JsonUtils.getArrayValue(resp, "result");

                        showCourseList();

                        // The reputation count is requested only after a successful course load,
                        // when the banner views already exist.
                        getGetReputationSelectableClasses();


                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        // A failed response without an error message shows nothing at all.
                        Toast.makeText(mContext, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
                if (sflCourseListRefreshLayout.isRefreshing()) {
                    sflCourseListRefreshLayout.setRefreshing(false);
                }
            }
        });
        request.startRequest();
    }

    /**
     * Called by UnreadSignManage when unread state changes; redraws the current rows and does
     * nothing before the first list has loaded.
     */
    @Override
    public void updateNotify() {
        if (mCourseListAdapter != null) {
            mCourseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 修改封面
     */
    public void changeCover() {
        List<String> stringList = new ArrayList<>();
        stringList.add("更换封面");
        DialogChoice.getSelectDialog(mActivity, stringList, null, new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String value) {
                if (!ValidateUtils.isEmpty(value)) {
                    switch (value) {
                        case "更换封面":
                            Acp.getInstance(getActivity()).request(new AcpOptions.Builder()
                                            .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                                            .build(),
                                    new AcpListener() {
                                        @Override
                                        public void onGranted() {

                                        }

                                        @Override
                                        public void onDenied(List<String> permissions) {

                                        }
                                    });
                            break;
                    }
                }

            }

        });
    }

    /**
     * Inflates the course-list layout, appends it to llCourseParent and binds every list,
     * empty-state and banner field; it does not clear the parent, so callers that may already have
     * content must clear it first.
     */
    public void showCourseView() {
        View courseListView = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_course_list, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        llCourseParent.addView(courseListView, params);

        mCourseRootLayout = (RelativeLayout) courseListView
                .findViewById(R.id.rl_course_root);

        flCourseListLayout = (LinearLayout) courseListView
                .findViewById(R.id.fl_course_content);
        mCourseList = (ListView) courseListView.findViewById(R.id.lv_course_list);
        sflCourseListRefreshLayout = (SwipeRefreshLayout) courseListView
                .findViewById(R.id.srl_main_course_list_refresh_layout);

        llChildNotJoinClassLayout = (LinearLayout) courseListView
                .findViewById(R.id.ll_child_not_join_class);
        llChildNotCourse = (LinearLayout) courseListView
                .findViewById(R.id.ll_child_not_course);

        initReputationTips(courseListView);

        Button btnJoinClass = (Button) llChildNotJoinClassLayout
                .findViewById(R.id.btn_join_class);
        btnJoinClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the id and index of the child at mCurrentChildInfoItem, so that index must
                // be within the profile's children array.
                JoinClassActivity_.intent(CourseFragment.this)
                        .extra("childId", getChildren(mCurrentChildInfoItem).get_id())
                        .extra("current_child_index", mCurrentChildInfoItem)
                        .start();
            }
        });

        // These four colors cycle in the pull-to-refresh spinner.
        sflCourseListRefreshLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        // Pull-down reruns getCourseListNew; since the layout is already refreshing then,
        // onStarted skips the loading dialog.
        sflCourseListRefreshLayout.setOnRefreshListener(new OnPullDownToRefreshListener());
    }

    /**
     * 展示课程列表
     */
    private void showCourseList() {
        // 没有课程时
        if (mCourseListData == null || mCourseListData.length() == 0) {
            llChildNotCourse.setVisibility(View.VISIBLE);
            sflCourseListRefreshLayout.setVisibility(View.GONE);
        } else {
            // 显示课程表
            sflCourseListRefreshLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the empty-state layout's space reserved.
            llChildNotCourse.setVisibility(View.INVISIBLE);

            // 初始化控件
            mCourseListAdapter = new CourseListAdapter(mContext, mCourseListData);
            mCourseList.setAdapter(mCourseListAdapter);
            //设置每项Item的单击响应事件
            mCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each item is one JSONObject from the result array; its studentId and termId
                    // open the course detail screen.
                    JSONObject data = (JSONObject) mCourseListAdapter.getItem(position);

                    CourseInfoActivity_.intent(mContext)
                            .extra("studentId", JsonUtils.getStringValue(data, "studentId"))
                            .extra("termId", JsonUtils.getStringValue(data, "termId"))
                            .start();
                }
            });
        }
    }

    /**
     * 获取指定下标的孩子信息
     *
     * @param item
     */
    private ProfileInfoBean.Children getChildren(int item) {
        ProfileInfoBean profileInfo = UserInfoUtils.getProfileInfo();
        ProfileInfoBean.Children[] childrens = profileInfo.getChildren();
        if (childrens != null && childrens.length > 0) {
            return childrens[item];
        }
        return null;
    }

    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            getCourseListNew();
        }
    }


    /**
     * 显示未登录的提示页
     */
    public void showNotLoginView() {
        View notLoginView = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_course_not_login, null);
        // 未登录时，点击注册按钮
        Button btnRegister = (Button) notLoginView.findViewById(R.id.btn_not_login_to_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到注册页面
                RegisterFirstStepActivity_.intent(getContext()).start();
            }
        });

        // 点击登录按钮，点击登录
        Button btnLogin = (Button) notLoginView.findViewById(R.id.btn_not_login_to_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到登录
                LoginActivity_.intent(getContext()).start();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llCourseParent.addView(notLoginView, params);

        llCourseParent.setVisibility(View.VISIBLE);
        mLlCourseSchedule.setVisibility(View.GONE);
    }

    /**
     * 显示没有孩子的提示页
     */
    public void showNotHavechildView() {
        View notNotHavechildView = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_course_not_havechild, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 添加孩子的按钮
        Button btnCourseAddChild = (Button) notNotHavechildView
                .findViewById(R.id.btn_add_child);
        btnCourseAddChild.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ValidateUtils.isStrNotEmpty(UserInfoUtils.getProfileInfo().getMobile())) {
                    startActivity(new Intent(getActivity(),
                            BindMobileHintActivity.class));
                } else {
                    AddChildActivity_.intent(getContext())
                            .extra("tabIndex", 0)
                            .start();
                }

            }
        });


        // 初始化控件
        llCourseParent.removeAllViews();
        llCourseParent.addView(notNotHavechildView, params);
    }

    /**
     * Builds a blank page over llCourseParent whose reload button calls reload(), which reruns the
     * network and login checks.
     */
    private void showBlankPageView() {
        BlankPageView mBlankPageView = new BlankPageView(llCourseParent, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                reload();
            }
        });
        mBlankPageView.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add() in init() so the unread manager stops calling updateNotify on this
        // fragment after its view is gone.
        UnreadSignManage.getInstance().remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取可发表口碑的班级数量
     */
    private void getGetReputationSelectableClasses() {
        ReqGetReputationSelectableClasses request = new ReqGetReputationSelectableClasses();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                // Starts at 0 so an unsuccessful response hides the banner; a parse error or
                // network error leaves it unchanged.
                int count = 0;
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // The count comes from the top-level "count" key while the message comes
                        // from result.message.
                        count = JsonUtils.getIntValue(resp, "count");
                    }
                    JSONObject ja = JsonUtils.getObjectValue(resp, "result");

                    Log.d("", "ReqGetReputationSelectableClassesTEST resp:" + resp);
                    showReputationTips(count,JsonUtils.getStringValue(ja, "message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.d("", "ReqGetReputationSelectableClassesTEST onEndedWithError:" + error);

            }
        });
        request.startRequest();
    }

    /**
     * Public refresh of the banner; it needs showCourseView to have run, since showReputationTips
     * uses the banner views it binds.
     */
    public void updateReputationTips() {
        getGetReputationSelectableClasses();
    }
}
