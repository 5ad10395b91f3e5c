/*
 * Builds the profile tab: an action bar title, a user-info list filled from a profile request, and
 * three icon grids whose items open other screens. On start it checks the network, then sets
 * adapters and click handlers in initUI and fetches profile data with getProfileInfo. Offline, it
 * shows a blank page whose reload button restores the scroll view and repeats those steps through
 * reload. The login flag captured in initUI gates most taps, sending logged-out users to the login
 * screen. Each grid's item order comes from a get*Data method and must match the position switch
 * for that grid in setOnClickListener.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.BindMobileHintActivity;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.AccountInfoActivity_;
import com.dravevex.guardian.activities.profile.ActivityRegistrationListActivity_;
import com.dravevex.guardian.activities.profile.AddParentActivity_;
import com.dravevex.guardian.activities.profile.ChildInfoActivity_;
import com.dravevex.guardian.activities.profile.ChildListActivity_;
import com.dravevex.guardian.activities.profile.ClassHourDetailActivity_;
import com.dravevex.guardian.activities.profile.FavoriteActivity_;
import com.dravevex.guardian.activities.profile.InviteActivity_;
import com.dravevex.guardian.activities.profile.MatchRegistrationListActivity_;
import com.dravevex.guardian.activities.profile.MyReputationListActivity_;
import com.dravevex.guardian.activities.profile.MyWalletActivity_;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.activities.profile.RecommendToFriendActivity_;
import com.dravevex.guardian.activities.profile.SearchDistributorActivity_;
import com.dravevex.guardian.activities.setting.SettingActivity_;
import com.dravevex.guardian.adapter.profile.ProfileUserInfoLvAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Row that, when tapped, opens the child list or the bind-mobile hint; see setOnClickListener.
     */
    @ViewById(R.id.rl_user_center_add_guardian_parent)
    RelativeLayout rlMyChildContainer;

    @ViewById(R.id.rl_cognate_member_parent)
    RelativeLayout rlCognateMemberContainer;

    @ViewById(R.id.lv_user_info)
    CustomListView lvUserInfo;

    @ViewById(R.id.grid_my_business)
    CustomGridView mGridMyBusiness;
    @ViewById(R.id.grid_general_tools)
    CustomGridView mGridGeneralTools;
    @ViewById(R.id.grid_more)
    CustomGridView mGridMore;

    @ViewById(R.id.ab_actionbar)
    RelativeLayout abActionbar;

    private MyBusinessListAdapter mMyBusinessListAdapter;
    private GeneralToolsListAdapter mGeneralToolsListAdapter;
    private MoreListAdapter mMoreListAdapter;

    /**
     * The "result" object from the latest successful profile response; it is saved to local
     * storage and handed to the user-info adapter.
     */
    JSONObject mParentAndChildInfo;

    @ViewById(R.id.scv_profile_container)
    ScrollView scvProfileContainer;
    @ViewById(R.id.rl_profile_container)
    RelativeLayout rlProfileContainer;

    /**
     * Cached profile read from UserInfoUtils at the start of each logged-in getProfileInfo call.
     * The member-row and user-info click handlers read its children array, and this class does not
     * rebuild it from the network response.
     */
    private ProfileInfoBean mProfileInfo;

    /**
     * Request code shared by the ChildListActivity_ and AddParentActivity_ launches, so
     * onActivityResult treats a result from either screen the same way.
     */
    private int ADD_PARENT_OR_CHILD = 1000;

    /**
     * Login state captured in initUI. A login that happens elsewhere is only seen here after init
     * or reload runs initUI again.
     */
    private Boolean isLogined = false;

    ProfileUserInfoLvAdapter mProfileUserInfoLvAdapter;

    /**
     * Runs once the annotated views are bound, so abActionbar and the grids are non-null here.
     */
    @AfterViews
    public void init() {
        TextView abTitle = (TextView) abActionbar.findViewById(R.id.title);
        abTitle.setText(getString(R.string.profile_ab_title));

        // When offline, initUI is skipped, so no adapters or listeners exist until the error
        // page's reload button calls reload.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            initUI();
            // true makes the first load show the progress bar while the request runs.
            getProfileInfo(true);
        }
    }

    /**
     * Each call creates new adapters and new listeners, replacing the previous ones, so repeating
     * it through reload leaves no stale bindings.
     */
    private void initUI() {
        isLogined = UserInfoUtils.isLogined();

        initMyBusinessList();
        initGeneralToolsList();
        initMoreList();
        initUserInfoList();
        setOnClickListener();
    }

    @Override
    public void reload() {
        // The base reload runs first, then the UI is rebuilt and the profile is refreshed with
        // false, so no progress bar is shown.
        super.reload();

        initUI();
        getProfileInfo(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initUserInfoList() {
        mProfileUserInfoLvAdapter = new ProfileUserInfoLvAdapter(getContext());
        lvUserInfo.setAdapter(mProfileUserInfoLvAdapter);
    }

    private void initMyBusinessList() {
        mMyBusinessListAdapter = new MyBusinessListAdapter();
        mGridMyBusiness.setAdapter(mMyBusinessListAdapter);
    }

    private void initGeneralToolsList() {
        mGeneralToolsListAdapter = new GeneralToolsListAdapter();
        mGridGeneralTools.setAdapter(mGeneralToolsListAdapter);
    }

    private void initMoreList() {
        mMoreListAdapter = new MoreListAdapter();
        mGridMore.setAdapter(mMoreListAdapter);
    }

    /**
     * isLodding only controls the progress bar. Offline it shows the error page. Logged out it
     * does nothing more, leaving mProfileInfo as it was, which is null if no earlier logged-in
     * call set it.
     */
    private void getProfileInfo(final Boolean isLodding) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            if (isLogined) {
                //加载本地存储profile Info
                mProfileInfo = UserInfoUtils.getProfileInfo();

                //begin 加载网络最新的profile info
                ReqProfileInfo reqProfileInfo = new ReqProfileInfo();
                reqProfileInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        if (isLodding) {
                            showProgressBar(true);
                        }
                    }

                    @Override
                    public void onCompleted(String response) {
                        // The response is expected to be JSON with a boolean "success" and, on
                        // success, a "result" object.
                        try {
                            JSONObject result = new JSONObject(response);

                            // If "success" is false, nothing is stored and the adapter keeps its
                            // previous content.
                            if (result.getBoolean("success")) {
                                mParentAndChildInfo = result.getJSONObject("result");

                                //保存用户信息到本地
                                UserInfoUtils.saveProfileInfoByJsonString(mParentAndChildInfo.toString());

                                // The adapter receives the fresh JSON, the cached bean read before
                                // the request, and the login flag; notifyDataSetChanged then
                                // redraws the list.
                                mProfileUserInfoLvAdapter.setData(mParentAndChildInfo, mProfileInfo, isLogined);
                                mProfileUserInfoLvAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged. The progress bar is still hidden
                            // below, because that step sits outside the try block.
                            e.printStackTrace();
                        }

                        if (isLodding) {
                            showProgressBar(false);
                        }

                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        // A network error only hides the progress bar; no message or error page is
                        // shown.
                        if (isLodding) {
                            showProgressBar(false);
                        }
                    }
                });
                reqProfileInfo.startRequest();
                //end 加载网络最新的profile info
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold: a canceled result, another request code, or a missing
        // intent leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_PARENT_OR_CHILD
                && data != null) {

            // A missing "DATA_CHANGED" extra defaults to false, so the returning screen must set
            // it to true to trigger a silent refresh.
            Boolean isRefresh = data.getBooleanExtra("DATA_CHANGED", false);
            if (isRefresh) {
                getProfileInfo(false);
            }
        }
    }

    public void setOnClickListener() {
        rlMyChildContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogined) {
                    //先判断用户是否绑定了手机
                    ProfileInfoBean profileInfoBean = UserInfoUtils.getProfileInfo();
                    // The profile is read from storage at tap time rather than from mProfileInfo,
                    // so a mobile number saved since the last load is seen.
                    if (!ValidateUtils.isStrNotEmpty(profileInfoBean.getMobile())) {
                        // This is started without a request code, so returning from the hint does
                        // not reach onActivityResult.
                        startActivity(new Intent(getActivity(), BindMobileHintActivity.class));
                    } else {
                        Intent intent = new Intent(getContext(), ChildListActivity_.class);

                        startActivityForResult(intent, ADD_PARENT_OR_CHILD);
                    }

                } else {
                    moveToLoginPage();
                }

            }
        });

        rlCognateMemberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogined) {
                    // The check uses the cached mProfileInfo children count; an empty array shows
                    // a toast asking the user to add a child first.
                    if (mProfileInfo.getChildren().length == 0) {
                        Toast.makeText(App.getCon(), "请先添加孩子", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getContext(), AddParentActivity_.class);

                        startActivityForResult(intent, ADD_PARENT_OR_CHILD);
                    }
                } else {
                    moveToLoginPage();
                }
            }
        });

        // Positions follow getMyBusinessData order: 0 class-hour detail, 1 orders, 2 match
        // registrations, 3 activity registrations; every entry requires login.
        mGridMyBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                switch (position) {
                    case 0:
                        if (isLogined) {
                            intent = new Intent(getActivity(), ClassHourDetailActivity_.class);
                            startActivity(intent);
                        } else {
                            moveToLoginPage();
                        }
                        break;
                    case 1:
                        if (isLogined) {
                            OrderListActivity_
                                    .intent(getContext())
                                    .start();

                        } else {
                            moveToLoginPage();
                        }
                        break;
                    case 2:
                        if (isLogined) {
                            MatchRegistrationListActivity_.intent(getContext()).start();
                        } else {
                            moveToLoginPage();
                        }
                        break;
                    case 3:
                        if (isLogined) {
                            ActivityRegistrationListActivity_.intent(getContext()).start();
                        } else {
                            moveToLoginPage();
                        }
                        break;
                }
            }
        });

        // Positions follow getGeneralToolsData order. Only position 2 opens without login; the
        // others require it.
        mGridGeneralTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (isLogined) {
                            MyReputationListActivity_.intent(getContext()).start();
                        } else {
                            moveToLoginPage();
                        }
                        break;
                    case 1:
                        if (isLogined) {
                            MyWalletActivity_.intent(getContext()).start();
                        } else {
                            moveToLoginPage();
                        }
                        break;
                    case 2:
                        SearchDistributorActivity_.intent(getContext()).start();
                        break;
                    case 3:
                        if (isLogined) {
                            Intent intent = new Intent(getContext(), FavoriteActivity_.class);
                            startActivity(intent);
                        } else {
                            moveToLoginPage();
                        }
                        break;
                }
            }
        });

        lvUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the account row. Child rows start at 1, so tapping position 2 opens
                // child index 1 with childPosition "1".
                if (position == 0) {
                    if (isLogined) {
                        AccountInfoActivity_
                                .intent(getContext())
                                .start();

                    } else {
                        moveToLoginPage();
                    }
                    
                    return;
                }

                // The child screen opens only when that child has a non-empty id; the id and index
                // are passed as string extras.
                if (!ValidateUtils.isEmpty(mProfileInfo.getChildren()[position - 1].get_id())) {
                    ChildInfoActivity_
                            .intent(getContext())
                            .extra("childPosition", String.valueOf(position - 1))
                            .extra("childId",
                                    mProfileInfo.getChildren()[position - 1].get_id())
                            .start();
                }
                
            }
        });

        // Positions follow getMoreData order. Position 0 needs login, while 1 and 2 open directly
        // through the builders that take the fragment; any other position does nothing.
        mGridMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (isLogined) {
                            InviteActivity_
                                    .intent(getContext())
                                    .start();

                        } else {
                            moveToLoginPage();
                        }
                        break;
                    case 1:
                        RecommendToFriendActivity_.intent(ProfileFragment.this).start();
                        break;
                    case 2:
                        SettingActivity_.intent(ProfileFragment.this).start();
                        break;
                }
            }
        });
    }

    /**
     * Each object holds a drawable resource id under "icon" and display text under "title"; the
     * array order is the grid order that the click switch relies on.
     */
    private JSONArray getMyBusinessData() {
        JSONArray data = new JSONArray();
        JSONObject data0 = new JSONObject();
        JSONObject data1 = new JSONObject();
        JSONObject data2 = new JSONObject();
        JSONObject data3 = new JSONObject();

        // put with a plain string key and an int or String value is not expected to throw here;
        // any JSONException is only logged.
        try {
            data0.put("icon", R.mipmap.class_detail);
            data0.put("title", "课时明细");
            data1.put("icon", R.mipmap.profile_pay);
            data1.put("title", "我的订单");
            data2.put("icon", R.mipmap.profile_match);
            data2.put("title", "已报赛试");
            data3.put("icon", R.mipmap.profile_activity_enroll);
            data3.put("title", "已报活动");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data.put(data0);
        data.put(data1);
        data.put(data2);
        data.put(data3);

        return data;
    }

    /**
     * Same icon and title shape as getMyBusinessData; the four entries map to positions 0 to 3 of
     * the general tools click switch.
     */
    private JSONArray getGeneralToolsData() {
        JSONArray data = new JSONArray();
        JSONObject data1 = new JSONObject();
        JSONObject data2 = new JSONObject();
        JSONObject data3 = new JSONObject();
        JSONObject data4 = new JSONObject();

        try {
            data1.put("icon", R.mipmap.profile_reputation);
            data1.put("title", "发表口碑");
            data2.put("icon", R.mipmap.profile_my_wallet);
            data2.put("title", "我的邦币");
            data3.put("icon", R.mipmap.profile_coupon);
            data3.put("title", "邦币商城");
            data4.put("icon", R.mipmap.profile_favor);
            data4.put("title", "我的收藏");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data.put(data1);
        data.put(data2);
        data.put(data3);
        data.put(data4);

        return data;
    }

    /**
     * Same icon and title shape, used for the "more" grid that MoreListAdapter shows.
     */
    private JSONArray getMoreData() {
        JSONArray data = new JSONArray();
        JSONObject data1 = new JSONObject();
        JSONObject data2 = new JSONObject();
        JSONObject data3 = new JSONObject();
        JSONObject data4 = new JSONObject();

        try {
            data1.put("icon", R.mipmap.profile_invite_prize);
            data1.put("title", "有奖邀请");
            data2.put("icon", R.mipmap.profile_user_center_recommend);
            data2.put("title", "推荐给家长");
            data3.put("icon", R.mipmap.center_system_services);
            data3.put("title", "系统服务");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data.put(data1);
        data.put(data2);
        data.put(data3);
        data.put(data4);

        return data;
    }

    /**
     * Opened from the context rather than with startActivityForResult, so the login result does
     * not come back here; the login flag changes only after initUI runs again.
     */
    private void moveToLoginPage() {
        //去登陆/注册
        Intent intent = new Intent(getContext(), LoginActivity_.class);
        intent.putExtra("tabIndex", 3);
        getContext().startActivity(intent);
    }

    /**
     * Grid adapter for the business entries. The view holder is kept in each view's tag so
     * recycled views skip findViewById.
     */
    private class MyBusinessListAdapter extends BaseAdapter {

        /**
         * Filled when the adapter is constructed, which happens on every initUI call.
         */
        JSONArray data = getMyBusinessData();

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {

            // Stays null if data has no item at position, because the JSONException is only
            // logged.
            JSONObject jsonObject = null;
            try {
                jsonObject = data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listeners use position, never id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject data = (JSONObject) getItem(position);
            MyBusinessGridItemHolder myBusinessGridItemHolder;

            if (convertView == null) {

                // Inflating with a null parent means the item layout's root layout parameters are
                // not applied, and the grid assigns its own.
                convertView = mInflater.inflate(R.layout.item_profile_list, null);

                myBusinessGridItemHolder = new MyBusinessGridItemHolder();
                myBusinessGridItemHolder.imgIcon = (ImageView) convertView
                        .findViewById(R.id.iv_item);
                myBusinessGridItemHolder.txtTitle = (TextView) convertView
                        .findViewById(R.id.tv_item);

                convertView.setTag(myBusinessGridItemHolder);
            } else {
                // A recycled view already carries its holder from the branch above, so the cast
                // matches the holder type set there.
                myBusinessGridItemHolder = (MyBusinessGridItemHolder) convertView.getTag();
            }

            try {
                // The icon is an int resource id and the title is text. A missing key is only
                // logged, leaving that item's views as they were.
                myBusinessGridItemHolder.imgIcon.setImageResource(data.getInt("icon"));
                myBusinessGridItemHolder.txtTitle.setText(data.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }


    }

    /**
     * Static nested class, so holders kept in view tags hold no reference to the fragment.
     */
    private static class MyBusinessGridItemHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }

    /**
     * Same holder pattern as MyBusinessListAdapter, backed by getGeneralToolsData.
     */
    private class GeneralToolsListAdapter extends BaseAdapter {

        /**
         * Filled when the adapter is constructed, so it is rebuilt on each initUI call.
         */
        JSONArray data = getGeneralToolsData();

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {

            JSONObject jsonObject = null;
            try {
                jsonObject = data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject data = (JSONObject) getItem(position);
            GeneralGridItemHolder generalGridItemHolder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_profile_list, null);

                generalGridItemHolder = new GeneralGridItemHolder();
                generalGridItemHolder.imgIcon = (ImageView) convertView
                        .findViewById(R.id.iv_item);

                generalGridItemHolder.txtTitle = (TextView) convertView
                        .findViewById(R.id.tv_item);

                convertView.setTag(generalGridItemHolder);
            } else {
                generalGridItemHolder = (GeneralGridItemHolder) convertView.getTag();
            }

            try {
                generalGridItemHolder.imgIcon.setImageResource(data.getInt("icon"));
                generalGridItemHolder.txtTitle.setText(data.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }


    }

    private static class GeneralGridItemHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }

    /**
     * Same holder pattern, backed by getMoreData.
     */
    private class MoreListAdapter extends BaseAdapter {

        /**
         * Filled when the adapter is constructed, so it is rebuilt on each initUI call.
         */
        JSONArray data = getMoreData();

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {

            JSONObject jsonObject = null;
            try {
                jsonObject = data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject data = (JSONObject) getItem(position);
            MoreGridItemHolder moreGridItemHolder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_profile_list, null);

                moreGridItemHolder = new MoreGridItemHolder();
                moreGridItemHolder.imgIcon = (ImageView) convertView
                        .findViewById(R.id.iv_item);

                moreGridItemHolder.txtTitle = (TextView) convertView
                        .findViewById(R.id.tv_item);

                convertView.setTag(moreGridItemHolder);
            } else {
                moreGridItemHolder = (MoreGridItemHolder) convertView.getTag();
            }

            try {
                moreGridItemHolder.imgIcon.setImageResource(data.getInt("icon"));
                moreGridItemHolder.txtTitle.setText(data.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }


    }

    private static class MoreGridItemHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a blank page over rlProfileContainer with a reload button; it is reached from init or
     * getProfileInfo when the network check fails.
     */
    private void showErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlProfileContainer, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Removing every child and adding scvProfileContainer back restores the scroll
                // view as the container's only content before reload rebuilds it.
                rlProfileContainer.removeAllViews();
                rlProfileContainer.addView(scvProfileContainer);
                // reload runs initUI and getProfileInfo(false); if still offline, getProfileInfo
                // shows this error page again.
                reload();
            }
        });
        mBlankPageView.show();
    }
}
