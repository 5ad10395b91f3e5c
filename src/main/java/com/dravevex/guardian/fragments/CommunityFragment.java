package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.activities.circle.SchoolAnnouncementListActivity_;
import com.dravevex.guardian.activities.profile.AddChildActivity_;
import com.dravevex.guardian.adapter.circle.AnnouncementsListAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.request.ReqAnnouncementTenantList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UnreadWatcher;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists school announcements and registers with UnreadSignManage, so unread-sign changes redraw
 * the list through updateNotify.
 */
@EFragment(R.layout.fragment_community)
public class CommunityFragment extends BaseFragment implements UnreadWatcher {

    @ViewById(R.id.ll_content)
    LinearLayout llContent;
    @ViewById(R.id.ll_login_view_content)
    LinearLayout llLoginViewContent;
    @ViewById(R.id.lv_community_list)
    ListView lvCommunityList;
    @ViewById(R.id.rl_no_school_status)
    LinearLayout rlNoSchoolStatus;
    @ViewById(R.id.rl_no_class_status)
    RelativeLayout rlNoClassStatus;

    @ViewById(R.id.srl_community_list_wrap)
    SwipeRefreshLayout srlCommunityListWrap;

    @ViewById(R.id.lv_announcements_list)
    ListView lvAnnouncementsList;

    private JSONArray mAnnouncementsData;
    private AnnouncementsListAdapter mAnnouncementsListAdapter;


    private final String TAG = CommunityFragment.class.getSimpleName();

    private Activity mActivity;

    @AfterViews
    public void init() {
        // Registers before the network check, so unread updates reach this fragment even while the
        // error page shows; onDestroyView removes it.
        UnreadSignManage.getInstance().add(this);
        mActivity = getActivity();
        // Without network only the error page is shown; the refresh listener and the request wait
        // until a reload.
        if (!CommonUtils.isNetAvilible()) {
            showErrorPage();
        } else {
            initUI();
            // true shows the progress bar for this load; pull-to-refresh passes false because the
            // swipe spinner is already visible.
            getAnnouncementsData(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UnreadSignManage.getInstance().remove(this);
    }

    private void initUI() {
        srlCommunityListWrap.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light)
        );
        srlCommunityListWrap.setOnRefreshListener(new OnPullDownToRefreshListener());
    }

    @Override
    public void reload() {
        if (!CommonUtils.isNetAvilible()) {
            showErrorPage();
        } else {
            // The blank or error page may have replaced the content, so the original container is
            // put back before init binds it again.
            llContent.removeAllViews();
            llContent.addView(llLoginViewContent);
            init();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by UnreadSignManage. The adapter stays null until the first non-empty result, so
     * before that there is nothing to redraw.
     */
    @Override
    public void updateNotify() {
        if (mAnnouncementsListAdapter != null)
            mAnnouncementsListAdapter.notifyDataSetChanged();
    }


    /**
     * isShowProBar decides only whether onStarted shows the progress bar; the finish paths always
     * hide it.
     */
    private void getAnnouncementsData(boolean isShowProBar) {
        ReqAnnouncementTenantList reqAnnouncementTenantList = new ReqAnnouncementTenantList();
        reqAnnouncementTenantList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showProgressBar(isShowProBar);
            }

            @Override
            public void onCompleted(String json) {
                try {
                    final JSONObject result = new JSONObject(json);
                    // A response whose success flag is false leaves the displayed content as it
                    // was.
                    if (result.getBoolean("success")) {
                        JSONArray listData = JsonUtils.getArrayValue(result, "result");
                        // An empty result shows the blank page and keeps the earlier
                        // mAnnouncementsData.
                        if( listData.length() == 0) {
                            showBlankPageView();
                        } else {
                            mAnnouncementsData = listData;
                            showAnnouncementsData();
                        }
                        // Ends the pull-to-refresh spinner once a successful response has been
                        // handled.
                        if (srlCommunityListWrap.isRefreshing()) {
                            srlCommunityListWrap.setRefreshing(false);
                        }
                    }
                    showProgressBar(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressBar(false);
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // On a request error only the progress bar is hidden; the list stays as it was.
                showProgressBar(false);
            }
        });
        reqAnnouncementTenantList.startRequest();
    }

    /**
     * The adapter is built on the first data; later loads hand the new array to the same adapter.
     */
    private void showAnnouncementsData() {
        if (mAnnouncementsListAdapter == null) {
            mAnnouncementsListAdapter = new AnnouncementsListAdapter(getActivity(), mAnnouncementsData);
            lvAnnouncementsList.setAdapter(mAnnouncementsListAdapter);
        } else {
            mAnnouncementsListAdapter.setAnnouncementsData(mAnnouncementsData);
        }
        // Setting the listener again replaces the earlier one, so each click is handled once.
        lvAnnouncementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through the adapter keeps the clicked item matched to the data currently
                // shown.
                JSONObject announcement = (JSONObject) mAnnouncementsListAdapter.getItem(position);
                JSONObject tenant = JsonUtils.getObjectValue(announcement, "tenant");
                String schoolId = JsonUtils.getStringValue(tenant, "_id");

                UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
                // The school's unread mark is cleared on every tap, even when no announcement list
                // opens.
                ureadSignManage.updateUnreadCommunityData(schoolId);

                // The announcement list opens only when the item holds an "announcement" value.
                if (JsonUtils.hasValue(announcement, "announcement")) {
                    SchoolAnnouncementListActivity_.intent(mActivity)
                            .extra("schoolId", schoolId)
                            .extra("schoolName", JsonUtils.getStringValue(tenant, "name"))
                            .start();
                }
            }
        });
    }


    @Deprecated
    private boolean getCourseList() {
        // Returns false and shows the add-child view when the profile's children array is null or
        // empty.
        ProfileInfoBean profileInfo = UserInfoUtils.getProfileInfo();
        ProfileInfoBean.Children[] childrens = profileInfo.getChildren();
        if (childrens == null || childrens.length == 0) {
            showNotHavechildView();
            return false;
        }
        return true;
    }


    @Deprecated
    public void showNotHavechildView() {
        View notNotHavechildView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_course_not_havechild, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        TextView tvNothaveChild = (TextView) notNotHavechildView.findViewById(R.id.nothavechild_message_txt);
        tvNothaveChild.setText("您还未添加孩子，没有任何学校信息哦～");
        Button btnCourseAddChild = (Button) notNotHavechildView.findViewById(R.id.btn_add_child);
        btnCourseAddChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user without a mobile number must bind one before adding a child.
                if (!ValidateUtils.isStrNotEmpty(UserInfoUtils.getProfileInfo().getMobile())) {
                    startActivity(new Intent(getActivity(), BindMobileHintActivity.class));
                } else {
                    AddChildActivity_.intent(getContext()).extra("tabIndex", 0).start();
                }
            }
        });
        llContent.removeAllViews();
        llContent.addView(notNotHavechildView, params);
    }

    /**
     * Blank page for an empty result; its reload button runs reload, which checks the network
     * again first.
     */
    private void showBlankPageView() {
        BlankPageView mBlankPageView = new BlankPageView(
                llContent, false, BlankPageView.BlankPageType.BlankPageTypeCommunity
        );
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                reload();
            }
        });
        mBlankPageView.show();
    }

    /**
     * Its reload button restores the content container and calls init, which checks the network
     * again.
     */
    private void showErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(
                llContent, true, BlankPageView.BlankPageType.BlankPageTypeReqError
        );
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                llContent.removeAllViews();
                llContent.addView(llLoginViewContent);
                init();
            }
        });
        mBlankPageView.show();
    }

    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Without network the spinner stops at once and no request is sent.
            if (!CommonUtils.isNetAvilible()) {
                srlCommunityListWrap.setRefreshing(false);
            } else {
                getAnnouncementsData(false);
            }
        }
    }
}
