/*
 * Shows a parent's account profile in two lists and lets the user edit each row: a user-info list
 * (avatar, name, gender, relation) and a security list (password, mobile, signature). Both lists
 * are built from the profile stored through UserInfoUtils. Each edit either opens another screen
 * for a result or sends a REST request. A successful edit calls updateProfileInfo, which downloads
 * the profile again, saves it and rebuilds both lists through initList. The avatar row runs a
 * chain of steps: permission request, camera or gallery, a system crop to a 100x100 file, a
 * multipart upload on a lazily created Volley queue, then an avatar-change request. When the
 * network check fails, an error page replaces the content, and its reload button restores the
 * scroll view and tries again.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.AccountInfoSecurityListAdapter;
import com.dravevex.guardian.adapter.profile.AccountInfoUserInfoListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqChangeParentAvatar;
import com.dravevex.guardian.request.ReqChangeParentGender;
import com.dravevex.guardian.request.ReqChangeRelation;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a subclass whose name ends in an underscore. That subclass binds
 * this layout and fills the annotated fields and resources. The other screens opened here are
 * started through their underscore classes in the same way.
 */
@EActivity(R.layout.activity_accountinfo)
public class AccountInfoActivity extends BaseFragmentActivity {

    private static final String TAG = AccountInfoActivity.class.getSimpleName();

    /**
     * Filled from the string array resource of the same name. Only index 3 is read, as the single
     * tab id passed to sendTabReloadBroadcast after a profile refresh, so the array needs at least
     * four entries.
     */
    @StringArrayRes
    String[] tab_ids;


    /**
     * Both adapters are replaced with new instances on each refresh rather than updated in place,
     * so the lists always show the data built at that moment.
     */
    AccountInfoUserInfoListAdapter mAccountInfoUserInfoListAdapter;
    AccountInfoSecurityListAdapter mAccountInfoSecurityListAdapter;

    /**
     * Set only in initList. uploadImage reads its token for the upload header, so an avatar upload
     * depends on the lists having been built at least once.
     */
    private UserInfoBean mUserInfoInfo;
    private ProfileInfoBean mProfileInfo;
    /**
     * Keeps the last user-info row data. Index 0 is the avatar URL, 1 the name, 2 the gender label
     * and 3 the relation label, matching the cases in the user-info click listener.
     */
    private JSONArray mUserInfoListData;

    /**
     * Both mobile flows, changing a bound number and binding a new one, return with code 1, so
     * either one refreshes the security list in onChangeMobileSuccess.
     */
    private final int REQ_CODE_BIND_MOBILE_SUCCESS = 1;
    private final int REQ_CODE_CHANGE_SIGNATURE_SUCCESS = 2;

    /**
     * Request code for the name screen. The override of onActivityResult checks it, and it must
     * not collide with 1, 2, 1005 or 1006.
     */
    private int CHANGE_CHILDREN_NAME = 1000;

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    RelativeLayout rl_account_info_container;
    @ViewById
    ScrollView sclVi_content;

    @ViewById
    CustomListView lvi_account_info_list_user_info;
    @ViewById
    CustomListView lvi_account_info_list_security;

    /**
     * Runs once the annotated views are injected. The action bar is set up before the network
     * check, so it shows even when the error page replaces the content.
     */
    @AfterViews
    public void init() {
        initActionBar();
        // With no network, no list is built and the error page takes over; its reload button is
        // the way back into initList.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            initList();
        }
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.account_info_ab_title));
    }

    /**
     * Builds both lists and wires their click listeners. It is also the refresh path from
     * updateProfileInfo and from the error page's reload, so it checks the network again each time
     * it runs.
     */
    private void initList() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            // 获取用户数据
            mProfileInfo = UserInfoUtils.getProfileInfo();
            // Both snapshots are read again on every call, so after saveProfileInfoByJsonString
            // the rebuilt lists show the new values.
            mUserInfoInfo = UserInfoUtils.getUserInfo();
            // UserInfo list
            mAccountInfoUserInfoListAdapter = new AccountInfoUserInfoListAdapter(
                    this, getInfoListData());
            lvi_account_info_list_user_info
                    .setAdapter(mAccountInfoUserInfoListAdapter);
            // Security list
            mAccountInfoSecurityListAdapter = new AccountInfoSecurityListAdapter(
                    this, getSecurityListData());
            lvi_account_info_list_security
                    .setAdapter(mAccountInfoSecurityListAdapter);
            setListOnClickListener();
        }
    }

    /**
     * Produces the row values in a fixed order, because the adapter and the click listener both
     * rely on each row's position. A missing value is written as an empty string rather than
     * skipped, to keep later rows at the same index.
     */
    private JSONArray getInfoListData() {
        mUserInfoListData = new JSONArray();
        // The profile holds a relative thumbnail path, and BASE_URL is put in front of it. For
        // example, a path like /avatar/1.jpg becomes BASE_URL followed by /avatar/1.jpg.
        String url = ApiConstant.BASE_URL + mProfileInfo.getAvatarThumbnail();
        mUserInfoListData.put(url);

        // A null or empty name both give a blank row, so the gender row stays at index 2.
        if (!"".equals(mProfileInfo.getName()) && mProfileInfo.getName() != null) {
            mUserInfoListData.put(mProfileInfo.getName());
        } else {
            mUserInfoListData.put("");
        }


        // The API values male and female are turned into localized labels. The values unknow and
        // "" and a null gender all give a blank gender row.
        if (mProfileInfo.getGender() != null) {
            switch (mProfileInfo.getGender()) {
                case "male":
                    mUserInfoListData.put(getString(
                            R.string.account_info_lvi_male));
                    break;
                case "female":
                    mUserInfoListData.put(getString(
                            R.string.account_info_lvi_female));
                    break;
                case "unknow":
                    mUserInfoListData.put("");
                    break;
                case "":
                    mUserInfoListData.put("");
            }
        } else {
            mUserInfoListData.put("");
        }

        // A null relation becomes "" before the switch, because switching on a null String throws
        // NullPointerException. Each of the four API relations maps to its localized label.
        switch (mProfileInfo.getRelation() != null ? mProfileInfo.getRelation() : "") {
            case "father":
                mUserInfoListData.put(getString(
                        R.string.account_info_lvi_father));
                break;
            case "mother":
                mUserInfoListData.put(getString(
                        R.string.account_info_lvi_mother));
                break;
            case "grandfather":
                mUserInfoListData.put(getString(
                        R.string.account_info_lvi_grandfather));
                break;
            case "grandmother":
                mUserInfoListData.put(getString(
                        R.string.account_info_lvi_grandmother));
                break;
            case "":
                mUserInfoListData.put("");
                break;
        }
        return mUserInfoListData;
    }

    /**
     * When no origin login type is stored, a blank entry for the password row is added first. This
     * shifts mobile to position 1 and signature to 2, which the click handler mirrors. Mobile
     * always takes a row, blank when unbound; signature is added only when it is non-empty.
     */
    private JSONArray getSecurityListData() {
        JSONArray data = new JSONArray();
        if (!ValidateUtils.isStrNotEmpty(SPUtils.getOriginLoginType())) {
            data.put("");
        }
        // Reads the profile fresh from UserInfoUtils instead of mProfileInfo, so a refresh after a
        // mobile or signature screen returns shows what that screen saved.
        if (UserInfoUtils.getProfileInfo().getMobile() != null
                && !"".equals(UserInfoUtils.getProfileInfo().getMobile())) {
            data.put(UserInfoUtils.getProfileInfo().getMobile());
        } else {
            data.put("");
        }
        if (UserInfoUtils.getProfileInfo().getSignature() != null
                && !"".equals(UserInfoUtils.getProfileInfo().getSignature())) {
            data.put(UserInfoUtils.getProfileInfo().getSignature());
        }
        Log.d(TAG, "data ===== " + data);
        return data;
    }

    /**
     * Row positions here must follow getInfoListData and getSecurityListData. Any change to the
     * order there has to be mirrored in these switches.
     */
    private void setListOnClickListener() {
        lvi_account_info_list_user_info
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Asks for the camera and storage permissions together before
                                // offering the photo source. The choice dialog opens only after
                                // both are granted.
                                Acp.getInstance(AccountInfoActivity.this).request(new AcpOptions.Builder()
                                                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                .build(),
                                        new AcpListener() {
                                            @Override
                                            public void onGranted() {
                                                setIcon();
                                            }

                                            // A denial ends the flow quietly, with no message
                                            // shown.
                                            @Override
                                            public void onDenied(List<String> permissions) {
                                            }
                                        });

                                break;
                            case 1:
                                // Started for a result. onActivityResult refreshes the profile
                                // only when this screen sends back the DATA_CHANGED extra as true.
                                Intent intent = new Intent(AccountInfoActivity.this, ChangeParentNameActivity_.class);
                                startActivityForResult(intent, CHANGE_CHILDREN_NAME);
                                break;
                            case 2:
                                changeParentGenderDialog();
                                break;
                            case 3:
                                // The relation describes the parent's tie to a child, so the
                                // dialog opens only when the profile lists at least one child;
                                // otherwise a toast explains why.
                                if (mProfileInfo.getChildren() == null || mProfileInfo.getChildren().length == 0) {
                                    Toast.makeText(AccountInfoActivity.this, getString(R.string.account_info_lvi_not_have_child_toast_txt), Toast.LENGTH_SHORT).show();
                                } else {
                                    changeRelationDialog();
                                }
                                break;
                        }
                    }
                });

        lvi_account_info_list_security
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // A stored origin login type means getSecurityListData left out the
                        // password row. Positions then start at mobile (0) and signature (1), one
                        // less than in the else branch.
                        if (ValidateUtils
                                .isStrNotEmpty(SPUtils.getOriginLoginType())) {
                            switch (position) {
                                case 0:
                                    // A bound mobile number leads to the change-mobile flow and an
                                    // empty one to the bind flow. Both return with
                                    // REQ_CODE_BIND_MOBILE_SUCCESS.
                                    if (ValidateUtils.isStrNotEmpty(UserInfoUtils
                                            .getProfileInfo().getMobile())) {
                                        ChangeMobileFirstStepActivity_.intent(
                                                AccountInfoActivity.this)
                                                .startForResult(
                                                        REQ_CODE_BIND_MOBILE_SUCCESS);
                                    } else {
                                        BindMobileActivity_.intent(
                                                AccountInfoActivity.this)
                                                .startForResult(
                                                        REQ_CODE_BIND_MOBILE_SUCCESS);
                                    }
                                    break;
                                case 1:
                                    ChangeDescriptionActivity_.intent(
                                            AccountInfoActivity.this)
                                            .startForResult(
                                                    REQ_CODE_CHANGE_SIGNATURE_SUCCESS);
                                    break;
                            }
                        } else {
                            switch (position) {
                                case 0:
                                    // Started without a result, since the password screen changes
                                    // nothing shown in these lists.
                                    ChangePwdActivity_.intent(
                                            AccountInfoActivity.this).start();
                                    break;
                                case 1:
                                    if (ValidateUtils.isStrNotEmpty(UserInfoUtils
                                            .getProfileInfo().getMobile())) {
                                        ChangeMobileFirstStepActivity_.intent(
                                                AccountInfoActivity.this)
                                                .startForResult(
                                                        REQ_CODE_BIND_MOBILE_SUCCESS);
                                    } else {
                                        BindMobileActivity_.intent(
                                                AccountInfoActivity.this)
                                                .startForResult(
                                                        REQ_CODE_BIND_MOBILE_SUCCESS);
                                    }
                                    break;
                                case 2:
                                    ChangeDescriptionActivity_.intent(
                                            AccountInfoActivity.this)
                                            .startForResult(
                                                    REQ_CODE_CHANGE_SIGNATURE_SUCCESS);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds only the security list after a mobile screen returns RESULT_OK. getSecurityListData
     * reads the profile that screen stored.
     */
    @OnActivityResult(REQ_CODE_BIND_MOBILE_SUCCESS)
    public void onChangeMobileSuccess(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 刷新列表
            mAccountInfoSecurityListAdapter = new AccountInfoSecurityListAdapter(
                    AccountInfoActivity.this, getSecurityListData());
            lvi_account_info_list_security
                    .setAdapter(mAccountInfoSecurityListAdapter);
        }
    }

    /**
     * Same refresh as onChangeMobileSuccess, for the signature screen. Any result other than
     * RESULT_OK leaves the list as it was.
     */
    @OnActivityResult(REQ_CODE_CHANGE_SIGNATURE_SUCCESS)
    public void onChangeSignatureSuccess(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 刷新列表
            mAccountInfoSecurityListAdapter = new AccountInfoSecurityListAdapter(
                    AccountInfoActivity.this, getSecurityListData());
            lvi_account_info_list_security
                    .setAdapter(mAccountInfoSecurityListAdapter);
        }
    }

    /**
     * 重新获取数据
     */
    private void updateProfileInfo() {
        // Called after each successful gender, relation, avatar or name change. With no network it
        // shows the error page instead of fetching.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqProfileInfo reqProfileInfo = new ReqProfileInfo();
            reqProfileInfo
                    .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                        @Override
                        public void onStarted(BaseRequestWithVolley request) {

                        }

                        @Override
                        public void onCompleted(String response) {
                            Log.d(TAG, "ReqProfileInfo response = " + response);
                            try {
                                JSONObject result = new JSONObject(response);
                                Log.e(TAG, "relation = " + result.toString());
                                // Only a true success flag stores the result object and rebuilds
                                // the lists. A false flag, or a network error (onEndedWithError is
                                // empty), leaves the old data on screen with no message.
                                if (result.getBoolean("success")) {
                                    UserInfoUtils
                                            .saveProfileInfoByJsonString(result
                                                    .getJSONObject("result")
                                                    .toString());
                                    // Tells the tab with id tab_ids[3] to reload, so that screen
                                    // also picks up the new profile.
                                    sendTabReloadBroadcast(new String[]{tab_ids[3]});
                                    // initList is called for the rebuild, so the new adapters are
                                    // built from the profile just saved.
                                    initList();
                                    lvi_account_info_list_user_info.deferNotifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onEndedWithError(VolleyError error) {

                        }
                    });
            reqProfileInfo.startRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The upload queue exists only once an avatar upload has started. Stopping it here halts
        // its dispatching, and nulling the field means a later upload would build a new queue.
        if (mUploadQueue != null) {
            mUploadQueue.stop();
            mUploadQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Takes the label chosen in changeParentGenderDialog and sends the matching API value. On
     * success it refetches the profile through updateProfileInfo and shows a confirmation.
     */
    private void changeParentGender(String sex) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqChangeParentGender reqChangeParentGender = new ReqChangeParentGender();
            // Matches the two labels added in changeParentGenderDialog exactly, so the strings in
            // both places must stay identical.
            switch (sex) {
                case "男":
                    reqChangeParentGender.setGender("male");
                    break;
                case "女":
                    reqChangeParentGender.setGender("female");
                    break;
            }
            reqChangeParentGender
                    .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                        @Override
                        public void onStarted(BaseRequestWithVolley request) {

                        }

                        @Override
                        public void onCompleted(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                if (result.getBoolean("success")) {
                                    updateProfileInfo();
                                    Toast.makeText(AccountInfoActivity.this, R.string.parent_gender_success_msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    // A failed response shows the server's error.message only when
                                    // both the error object and its message are present; otherwise
                                    // nothing is shown.
                                    if (result.has("error") &&
                                            result.getJSONObject("error").has("message")) {
                                        Toast.makeText(AccountInfoActivity.this,
                                                result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onEndedWithError(VolleyError error) {

                        }
                    });
            reqChangeParentGender.startRequest();
        }
    }

    /**
     * Turns a relation label into one of the four API values father, mother, grandfather or
     * grandmother, then sends it. Its success and failure handling follows changeParentGender.
     */
    private void changeRelation(String relation) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            Log.e(TAG, "relation = " + relation);
            ReqChangeRelation reqChangeRelation = new ReqChangeRelation();
            // The case labels must equal the strings offered in changeRelationDialog for a value
            // to be set.
            switch (relation) {
                case "父亲":
                    reqChangeRelation.setRelation("father");
                    break;
                case "母亲":
                    reqChangeRelation.setRelation("mother");
                    break;
                case "祖父/外祖父":
                    reqChangeRelation.setRelation("grandfather");
                    break;
                case "祖母/外祖母":
                    Log.e(TAG, "relation = " + "走我了吗");
                    reqChangeRelation.setRelation("grandmother");
                    break;
            }
            reqChangeRelation
                    .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                        @Override
                        public void onStarted(BaseRequestWithVolley request) {

                        }

                        @Override
                        public void onCompleted(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                Log.e(TAG, "relation = " + result.toString());
                                if (result.getBoolean("success")) {
                                    updateProfileInfo();
                                    Toast.makeText(AccountInfoActivity.this, R.string.parent_relation_success_msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (result.has("error") &&
                                            result.getJSONObject("error").has("message")) {
                                        Toast.makeText(AccountInfoActivity.this,
                                                result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onEndedWithError(VolleyError error) {

                        }
                    });
            reqChangeRelation.startRequest();
        }
    }

    /**
     * Offers two gender labels. The chosen string goes unchanged to changeParentGender, which
     * matches it against the same literals.
     */
    private void changeParentGenderDialog() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("男");
        selectItems.add("女");
        DialogChoice.getSelectDialog(this, selectItems,
                "性别选择", new DialogChoice.CallBackInterfaceForResult() {
                    @Override
                    public void callBackFunction(String selected) {
                        changeParentGender(selected);
                    }
                });
    }

    /**
     * Offers the first two relation labels that changeRelation understands. The chosen string is
     * passed through unchanged.
     */
    private void changeRelationDialog() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("父亲");
        selectItems.add("母亲");
        DialogChoice.getSelectDialog(this, selectItems,
                "关系选择", new DialogChoice.CallBackInterfaceForResult() {
                    @Override
                    public void callBackFunction(String selected) {
                        changeRelation(selected);
                    }
                });
    }

    /**
     * Lets the user choose camera or gallery. Both routes share RESULT_REQUEST_PHOTO, so
     * onActivityResult sends either one on to the crop step.
     */
    private void setIcon() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");
        DialogChoice.getSelectDialog(this, selectItems,
                "方式选择", new DialogChoice.CallBackInterfaceForResult() {
                    @Override
                    public void callBackFunction(String selected) {
                        switch (selected) {
                            case "拍照":
                                camera();
                                break;
                            case "从相册选择":
                                photo();
                                break;
                        }
                    }
                });
    }

    /**
     * Request codes for the photo source and the crop step. They must stay apart from 1, 2 and
     * 1000, which this activity also handles.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;
    /**
     * fileUri is the camera's output file or the picked gallery image, and fileCropUri is where
     * the crop writes its result. They are fields because they have to last from one activity
     * result to the next.
     */
    private Uri fileUri;
    private Uri fileCropUri;
    /**
     * Created on the first upload and reused after that; onDestroy stops it.
     */
    private RequestQueue mUploadQueue;

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo straight to this file URI instead of returning a bitmap, and
        // onActivityResult crops from it.
        fileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private void photo() {
        // ACTION_PICK on the external images collection returns the chosen image's URI in the
        // result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // A gallery pick, or any returned Intent carrying data, overwrites fileUri with it.
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                }
                // Each crop gets a new output file, so an earlier crop's file is never the input
                // of the upload.
                fileCropUri = CommonUtils.getOutputMediaFileUri();
                // Asks for a square 100 by 100 crop. The crop's result later comes back with code
                // 1006.
                cropImageUri(fileUri, fileCropUri, 100, 100, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    // Turns the crop's URI into a file path for the multipart upload. Any
                    // exception while resolving the path or starting the upload is logged and
                    // reported with the avatar-failed toast.
                    String filePath = CommonUtils.getPath(AccountInfoActivity.this,
                            fileCropUri);
                    uploadImage(filePath);
                } catch (Exception e) {
                    Log.e(TAG, "Avatar upload could not start", e);
                    Toast.makeText(AccountInfoActivity.this,
                            R.string.parent_avatar_failed_msg, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CHANGE_CHILDREN_NAME) {
            // The name screen signals a change with a boolean extra; a missing Intent or extra
            // counts as no change, and then no refetch happens.
            if (data != null && data.getBooleanExtra("DATA_CHANGED", false)) {
                updateProfileInfo();
            }
        }
    }

    /**
     * Sends the image to the crop action with a fixed 1:1 aspect and the given output size. For
     * example, outputX 100 and outputY 100 give a 100x100 JPEG written to outputUri.
     */
    private void cropImageUri(Uri uri, Uri outputUri,
                              int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // With return-data set to false, the cropped image is not returned in the result Intent;
        // it is read from outputUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads the cropped file in two requests. First the multipart upload sends the file; then,
     * if its success flag is true, its result string is sent as the new avatar through
     * ReqChangeParentAvatar.
     */
    private void uploadImage(final String filePath) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "上传文件的路径：" + filePath);
            // The URL is SAAS_CORE_HOST, then API_IMAGE_UPLOAD, then /category/avatar, which names
            // the upload category in the path.
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("avatar");
            Log.d(TAG, "上传文件的URL：" + sURL.toString());
            File imageData = new File(filePath);
            filePath.substring(
                    filePath.lastIndexOf("/") + 1, filePath.length() - 4);
            Map<String, String> headerParams = new HashMap<>();
            // The access token header is added only when the stored user info has a token;
            // otherwise the header map stays empty.
            if (mUserInfoInfo.getToken() != null) {
                headerParams.put("X-Access-Token", mUserInfoInfo.getToken());
            }
            // The file is sent under the multipart field name file, with its length given up
            // front. The progress listener below only logs.
            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(
                    sURL.toString(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoadingDialog();
                    Log.d(TAG, "Upload error: " + error.getMessage());
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    try {
                        JSONObject resResult = new JSONObject(response);
                        // A false success flag, or unparsable JSON, hides the loading dialog and
                        // ends the flow without a message.
                        if (resResult.getBoolean("success")) {
                            ReqChangeParentAvatar reqChangeParentAvatar = new ReqChangeParentAvatar();
                            // The upload's result string is passed on unchanged as the avatar
                            // value for the profile change.
                            reqChangeParentAvatar.setAvatar(resResult.getString("result"));
                            reqChangeParentAvatar.setOnRestListener(
                                    new BaseRequestWithVolley.OnRestListener() {
                                        @Override
                                        public void onStarted(BaseRequestWithVolley request) {
                                            showLoadingDialog();
                                        }

                                        @Override
                                        public void onCompleted(String response) {
                                            Log.d(TAG, "ReqChangeParentAvatar response = " + response);
                                            try {
                                                JSONObject resResult = new JSONObject(response);
                                                if (resResult.getBoolean("success")) {
                                                    // The response's avatarThumbnail is relative too, so
                                                    // BASE_URL is put in front, as in getInfoListData.
                                                    String imgUrl =
                                                            ApiConstant.BASE_URL + resResult
                                                                    .getJSONObject("result")
                                                                    .getString("avatarThumbnail");
                                                    // Stores the local cropped file in the image cache
                                                    // under the new thumbnail URL, then refetches the
                                                    // profile so the avatar row is rebuilt.
                                                    ImageUtils.saveSdImageToCache(filePath, imgUrl);
                                                    updateProfileInfo();
                                                    Toast.makeText(AccountInfoActivity.this,
                                                            R.string.parent_avatar_success_msg, Toast.LENGTH_SHORT).show();
                                                    hideLoadingDialog();
                                                } else {
                                                    Toast.makeText(AccountInfoActivity.this,
                                                            R.string.parent_avatar_failed_msg, Toast.LENGTH_SHORT).show();
                                                    hideLoadingDialog();
                                                }
                                            } catch (JSONException e) {
                                                // A parse error here leaves the loading dialog open,
                                                // since neither branch above ran to hide it.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onEndedWithError(VolleyError error) {
                                            Log.e(TAG, String.valueOf(error.getMessage()));
                                            hideLoadingDialog();
                                        }
                                    });
                            reqChangeParentAvatar.startRequest();
                        } else {
                            hideLoadingDialog();
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                    }
                }
            }, imageData, imageData.length(), headerParams, null,
                    "file", new ReqProfileImageUpload.MultipartProgressListener() {
                @Override
                public void transferred(long transfered, int progress) {
                    Log.d(TAG, "Upload transfered: " + transfered
                            + ", progress: " + progress);
                }
            });
            // The loading dialog is shown before the upload is queued. The error listener and the
            // failure branches of the response listener hide it.
            showLoadingDialog();
            if (mUploadQueue == null) {
                mUploadQueue = Volley.newRequestQueue(this);
            }
            mUploadQueue.add(
                    requestFileUpload);
        }

    }

    /**
     * Covers the content container with a blank page that has a reload button. Each call builds a
     * new BlankPageView.
     */
    private void showErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(
                rl_account_info_container, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView
                .setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // Clears the blank page and puts the original scroll view back before
                        // initList rebuilds the lists. If the network is still down, initList
                        // shows the error page again.
                        rl_account_info_container.removeAllViews();
                        rl_account_info_container.addView(sclVi_content);
                        initList();
                    }
                });
        mBlankPageView.show();
    }
}
