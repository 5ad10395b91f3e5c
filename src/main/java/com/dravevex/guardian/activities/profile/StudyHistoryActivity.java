/*
 * Shows a child's course history: the child's name and avatar from the stored profile, a list of
 * past courses, and a sentence with the number of courses currently attended. The child id and the
 * child's position in the profile's children array come from the intent. The list request owns the
 * loading dialog and, on success, fills the header and list and makes each row open that course's
 * evaluation list. The count request runs separately and only updates its text. Offline or failed
 * list requests show a blank error page whose reload button restores the content and repeats only
 * the list request.
 */
package com.dravevex.guardian.activities.profile;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.course.CourseEvaluationListActivity_;
import com.dravevex.guardian.adapter.profile.StudyHistoryListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.StudyHistoryCourseInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqChildStudies;
import com.dravevex.guardian.request.ReqGetCourseCount;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.RoundImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习历程Activity
 */
@EActivity(R.layout.activity_studyhistory)
public class StudyHistoryActivity extends BaseFragmentActivity {
    private static final String TAG = StudyHistoryActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBarCustomer;

    //空白页，控件，滚动布局
    @ViewById(R.id.rl_study_history)
    RelativeLayout mRlStudyHistory;
    /**
     * Kept as a field so a reload can put it back into mRlStudyHistory after the error page.
     */
    @ViewById(R.id.sclVi_content)
    ScrollView mSclViContent;

    @ViewById(R.id.rl_children_info_container)
    RelativeLayout mRlChildrenInfoContainer;
    @ViewById(R.id.imgView_study_history_avatar)
    RoundImageView mImgViewStudyHistoryAvatar;
    @ViewById(R.id.txt_study_history_child_name)
    TextView mTxtStudyHistoryChildName;
    @ViewById(R.id.txt_study_history_studying_course_count)
    TextView mTxtStudyHistoryStudyingCourseCount;
    @ViewById(R.id.lVi_study_history_course_list)
    CustomListView mlViStudyHistoryCourseList;

    /**
     * Backs the adapter and is indexed by the clicked row position; it stays null until a list
     * response parses.
     */
    private ArrayList<StudyHistoryCourseInfoBean> mStudyHistoryCourseInfoBeanList;
    private String mChildId;
    /**
     * Index into the profile's children array, held as a decimal string; it must parse to a valid
     * index, or Integer.parseInt or the array access in initChildrenInfo and the row click handler
     * throws.
     */
    private String mChildPosition;

    StudyHistoryListAdapter mStudyHistoryListAdapter;

    @AfterViews
    public void init() {
        initActionBar();
        // Read before the network check, as the error page's reload uses them too.
        mChildId = getIntent().getStringExtra("childId");
        mChildPosition = getIntent().getStringExtra("childPosition");

        // Offline, both requests are skipped; the error page's reload later repeats only the list
        // request, so the count is not fetched then.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            initStudyHistoryList();
            getStudentCourseCount();
        }
    }

    private void initActionBar() {
        setCustomActionbar(mActionBarCustomer);
        setCustomActionBarTitle(getString(R.string.study_history_ab_title));
    }

    /**
     * 初始化历史列表
     */
    private void initStudyHistoryList() {
        // Checked again here because the error page's reload calls this method directly.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            //解决scrollView init完后自动滚到最下方的问题
            mlViStudyHistoryCourseList.setFocusable(false);

            ReqChildStudies reqChildStudies = new ReqChildStudies();
            reqChildStudies.setChildId(mChildId);
            reqChildStudies.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqChildStudies response " + response);
                    try {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            JSONArray result = resResult.getJSONArray("result");
                            if (result != null) {
                                // The header is filled from the stored profile, not from the
                                // response; the course count argument is not used for display.
                                initChildrenInfo(result.length());
                                mStudyHistoryCourseInfoBeanList = JsonUtils.convertJsonDataToStudyHistoryCourseInfoBeanList(result);
                                mStudyHistoryListAdapter = new StudyHistoryListAdapter(StudyHistoryActivity.this, mStudyHistoryCourseInfoBeanList);

                                mlViStudyHistoryCourseList.setAdapter(mStudyHistoryListAdapter);
                                //item 进 详情
                                studyHistoryCourseClick();
                            }
                        } else {
                            //当前请求失败
                            hideLoadingDialog();
                            showErrorPage();
                            return;
                        }
                    } catch (JSONException e) {
                        // On a parse error the dialog is still hidden and the container shown,
                        // with whatever list was set before.
                        e.printStackTrace();
                    }
                    hideLoadingDialog();
                    mRlStudyHistory.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    hideLoadingDialog();

                    showErrorPage();
                }
            });
            reqChildStudies.startRequest();
        }
    }

    /**
     * 获取当前在参加课程个数
     */
    private void getStudentCourseCount() {
        ReqGetCourseCount reqGetCourseCount = new ReqGetCourseCount();
        reqGetCourseCount.setChildId(mChildId);
        reqGetCourseCount.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            // No dialog here; the list request shows and hides the only loading dialog.
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // The result value is read as a string and inserted unchanged into the
                        // sentence.
                        mTxtStudyHistoryStudyingCourseCount.setText("当前正在在参加" + result.getString("result") + "个培训班");
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(StudyHistoryActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport errors are ignored, leaving the count text as it was.
            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqGetCourseCount.startRequest();
    }

    /**
     * 初始化孩子头像信息
     */
    private void initChildrenInfo(int courseCount) {
        // The profile's avatar thumbnail path is appended to the API base URL, with the default
        // child avatar passed as the fallback image.
        String url = ApiConstant.BASE_URL + UserInfoUtils.getProfileInfo().getChildren()[Integer.parseInt(mChildPosition)].getAvatarThumbnail();
        ImageUtils.showNetworkImageByCustomerCache(mImgViewStudyHistoryAvatar, R.mipmap.default_child_avatar, url, null);

        mTxtStudyHistoryChildName.setText(UserInfoUtils.getProfileInfo().getChildren()[Integer.parseInt(mChildPosition)].getName());
    }

    /**
     * 功能描述：历史课程列表Item点击事件
     */
    private void studyHistoryCourseClick() {
        //去评价页面 ,传递这一项的 studentId&termId 及孩子姓名
        mlViStudyHistoryCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes mStudyHistoryCourseInfoBeanList directly, so list
                // positions must line up with the data, with no header rows shifting them.
                CourseEvaluationListActivity_.intent(StudyHistoryActivity.this)
                        .extra("studentId", mStudyHistoryCourseInfoBeanList.get(position).getStudentId())
                        .extra("termId", mStudyHistoryCourseInfoBeanList.get(position).getClassTermId())
                        .extra("childName", UserInfoUtils.getProfileInfo().getChildren()[Integer.parseInt(mChildPosition)].getName())
                        .start();
            }
        });
    }

    private void showErrorPage() {
        // A new blank page is created on each failure, covering mRlStudyHistory.
        BlankPageView mBlankPageView = new BlankPageView(mRlStudyHistory, true, BlankPageView.BlankPageType.BlankPageTypeReqError);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Empties the container and re-adds the scroll content before requesting again, so
                // a successful reload has its views back in place.
                mRlStudyHistory.removeAllViews();
                mRlStudyHistory.addView(mSclViContent);
                initStudyHistoryList();
            }
        });
        mBlankPageView.show();
        mRlStudyHistory.setVisibility(View.VISIBLE);

    }

}
