/*
 * Shows and edits one child from the locally stored profile, picked by the "childPosition" index
 * and "childId" intent extras, as a five-row list: avatar, name, nickname, gender and birthday.
 * Tapping a row starts a name or nickname editor for a result, opens a gender choice, shows a date
 * picker, or runs a permission-gated camera or gallery pick, then a crop, an upload and an avatar
 * update. Each successful change ends in updateProfileInfo, which refetches the profile, stores it
 * through UserInfoUtils, broadcasts a reload to two tabs and rebuilds the title and list. The
 * isDeleteChildOperation flag, set while a delete runs, makes that same refetch close the screen
 * instead of redrawing it. Network paths check connectivity first and fall back to a blank error
 * page whose reload reruns init.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.ChildInfoListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqChangeChildrenAvatar;
import com.dravevex.guardian.request.ReqChangeChildrenBirthday;
import com.dravevex.guardian.request.ReqChangeChildrenGender;
import com.dravevex.guardian.request.ReqChildDelete;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.MyDatePickerDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_childinfo)
public class ChildInfoActivity extends BaseFragmentActivity {

    private static final String TAG = ChildInfoActivity.class.getSimpleName();

    /**
     * Entries 1 and 3 of this string array resource are the tab ids sent in the reload broadcast
     * after every successful profile refetch.
     */
    @StringArrayRes
    String[] tab_ids;

    @ViewById
    CustomListView lVi_child_info;
    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    RelativeLayout rl_children_info_container;
    @ViewById
    RelativeLayout rl_child_info_study_history;
    @ViewById
    RelativeLayout rl_child_info_join_class;
    @ViewById
    ScrollView sclVi_main;

    @ViewById(R.id.btn_delete_child)
    Button mBtnDeleteChild;

    ChildInfoListAdapter mChildInfoListAdapter;
    private ProfileInfoBean mProfileInfo;
    private UserInfoBean mUserInfoInfo;
    /**
     * Kept as the String read from the intent and parsed with Integer.parseInt at each use to
     * index mProfileInfo.getChildren(), so it must be a decimal index inside that array.
     */
    String mChildPosition;
    String mChildId;
    String mChildName;
    String mChildNickname;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_PICKER_INFO = 0;
    /**
     * Zero-padded year, month and day strings filled by getSystemData just before showDialog;
     * onCreateDialog parses them into the picker's start date. Activity.showDialog creates a
     * dialog once per id and reuses it later, so these values only matter the first time.
     */
    String mSystemYear;
    String mSystemMonth;
    String mSystemDay;

    /**
     * True while a delete request is running and, after a successful delete, during the refetch,
     * whose callback then finishes the activity instead of redrawing the list.
     */
    private boolean isDeleteChildOperation = false;

    /**
     * Request codes that onActivityResult dispatches on; they must stay distinct from
     * REQ_CODE_PHOTO and REQ_CODE_PHOTO_CROP.
     */
    private final int REQ_CODE_CHANGE_CHILDREN_NAME = 1000;
    private final int REQ_CODE_CHANGE_CHILDREN_NICKNAME = 1001;

    @AfterViews
    public void init() {
        // Both the first start and the error page's reload run this, so the extras and the cached
        // profile and user info are read again each time.
        mChildPosition = getIntent().getStringExtra("childPosition");
        mChildId = getIntent().getStringExtra("childId");
        mProfileInfo = UserInfoUtils.getProfileInfo();
        mUserInfoInfo = UserInfoUtils.getUserInfo();
        // Name and nickname are cached so the title and the list rows can be built without
        // indexing the children array again.
        mChildName = mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getName();
        mChildNickname = mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getNickname();

        initActionBar();

        // Offline, the list and its click handler are not set up at all; the error page's reload
        // button is then the way back into init.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            initList();
            initChildInfoListClick();
        }
    }

    /**
     * The title prefers the nickname and falls back to the name when the nickname is empty.
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        if (ValidateUtils.isStrNotEmpty(mChildNickname)) {
            setCustomActionBarTitle(mChildNickname);
        } else {
            setCustomActionBarTitle(mChildName);
        }
    }

    /**
     * A new adapter is built from fresh row data on every call; updateProfileInfo calls this again
     * after each refetch instead of updating the old adapter.
     */
    private void initList() {
        mChildInfoListAdapter = new ChildInfoListAdapter(this, getInfoListData(), mProfileInfo, mChildPosition);
        lVi_child_info.setAdapter(mChildInfoListAdapter);
    }

    /**
     * The element order must match the row positions handled in onItemClick: 0 avatar (no text), 1
     * name, 2 nickname, 3 gender label, 4 birthday. Example: name "Amy", no nickname, gender
     * "female", no birthday gives ["", "Amy", "", the female label, "请选择"].
     */
    private JSONArray getInfoListData() {
        JSONArray data = new JSONArray();
        data.put("");
        if ("".equals(mChildName)) {
            data.put("");
        } else {
            data.put(mChildName);
        }
        if (ValidateUtils.isEmpty(mChildNickname)) {
            data.put("");
        } else {
            data.put(mChildNickname);
        }
        // The stored gender value is mapped to a localized label; "unknown" and the empty string
        // both give a blank row.
        switch (mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getGender()) {
            case "male":
                data.put(getString(R.string.child_info_sex_male));
                break;
            case "female":
                data.put(getString(R.string.child_info_sex_female));
                break;
            case "unknown":
            case "":
                data.put("");
                break;
        }
        // A missing birthday shows the literal "请选择" placeholder; otherwise the date is formatted
        // as yyyy-MM-dd by DateUtils.
        if (mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getBirthday() == null) {
            data.put("请选择");
        } else {
            data.put(DateUtils.dateFormat(mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getBirthday(), "yyyy-MM-dd"));
        }
        return data;
    }

    private void initChildInfoListClick() {
        lVi_child_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://head image
                        // setIcon runs only from onGranted after Acp has asked for camera and
                        // external-storage write permissions; onDenied is empty, so a refusal
                        // leaves the screen unchanged.
                        Acp.getInstance(ChildInfoActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                setIcon();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
                        break;
                    case 1://child name
                        // The name and nickname editors both receive the child id and position;
                        // onActivityResult refetches the profile only when they return RESULT_OK
                        // with DATA_CHANGED set to true.
                        Intent intent = new Intent(ChildInfoActivity.this, ChangeChildrenNameActivity_.class);
                        intent.putExtra("childId", mChildId);
                        intent.putExtra("childPosition", mChildPosition);
                        startActivityForResult(intent, REQ_CODE_CHANGE_CHILDREN_NAME);
                        break;
                    case 2://child nickname
                        Intent nicknameIntent = new Intent(ChildInfoActivity.this, ChangeChildrenNicknameActivity_.class);
                        nicknameIntent.putExtra("childId", mChildId);
                        nicknameIntent.putExtra("childPosition", mChildPosition);
                        startActivityForResult(nicknameIntent, REQ_CODE_CHANGE_CHILDREN_NICKNAME);
                        break;
                    case 3://child gender
                        changeChildrenGenderDialog();
                        break;
                    case 4://child birthday
                        // getSystemData has to run before showDialog, because onCreateDialog
                        // parses the mSystem fields, and Integer.parseInt throws on null.
                        getSystemData();
                        showDialog(DATE_PICKER_INFO);
                        break;
                }
            }
        });
    }

    /**
     * Shared completion step of every edit. It shows no loading dialog of its own: the edit
     * callbacks hide theirs right after starting it, and only the delete flow hides one here.
     */
    private void updateProfileInfo() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqProfileInfo reqProfileInfo = new ReqProfileInfo();
            reqProfileInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String response) {
                    // The flag is true here only when a delete succeeded; the other flows have
                    // already hidden their loading dialog in their own callbacks.
                    if (isDeleteChildOperation) hideLoadingDialog();
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.getBoolean("success")) {
                            //刷新首页个人信息数据
                            sendTabReloadBroadcast(new String[]{tab_ids[1], tab_ids[3]});
                            // Only the "result" object is stored; the screen then reads it back
                            // through UserInfoUtils.getProfileInfo so it works from the same copy
                            // as the rest of the app.
                            UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                            if (isDeleteChildOperation) {
                                // After a delete the screen closes rather than redrawing, since
                                // the old position would index the refreshed children array, which
                                // no longer holds this child.
                                finish();
                            } else {
                                //更新页面数据
                                mProfileInfo = UserInfoUtils.getProfileInfo();
                                mChildName = mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getName();
                                mChildNickname = mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].getNickname();
                                initActionBar();
                                initList();
                                lVi_child_info.deferNotifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // A failed refetch is only logged, so the edit toast has already shown while
                    // the list keeps its old values.
                    Log.e(TAG, error.toString());
                    if (isDeleteChildOperation) hideLoadingDialog();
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
        // The upload queue is created lazily by uploadImage, so it exists only after an avatar
        // upload; stopping it ends its dispatcher threads with the activity.
        if (mUploadQueue != null) {
            mUploadQueue.stop();
        }
        super.onDestroy();
    }

    private void changeChildrenGenderDialog() {
        ArrayList<String> selectItems = new ArrayList<>();
        // These two labels are exactly the strings changeChildrenGender switches on, so changing
        // one side needs the same change on the other.
        selectItems.add("男");
        selectItems.add("女");

        DialogChoice.getSelectDialog(this, selectItems, "性别选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                changeChildrenGender(str, mChildId);
            }
        });
    }

    private void changeChildrenGender(String sex, String childId) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            ReqChangeChildrenGender reqChangeChildrenGender = new ReqChangeChildrenGender();
            reqChangeChildrenGender.setChildId(childId);
            // Only the two dialog labels are translated into the server values "male" and
            // "female".
            switch (sex) {
                case "男":
                    reqChangeChildrenGender.setGender("male");
                    break;
                case "女":
                    reqChangeChildrenGender.setGender("female");
                    break;
            }
            reqChangeChildrenGender.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    // The loading dialog appears when the request starts; both onCompleted and
                    // onEndedWithError hide it.
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success") == true) {
                            // The refetch runs asynchronously, so hideLoadingDialog below runs as
                            // soon as it has been started, not after the list is redrawn.
                            updateProfileInfo();
                            Toast.makeText(ChildInfoActivity.this, R.string.children_gender_success_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChildInfoActivity.this, R.string.children_name_failed_msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    hideLoadingDialog();
                }
            });
            reqChangeChildrenGender.startRequest();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        MyDatePickerDialog dialog = null;
        switch (id) {
            case DATE_PICKER_INFO:
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based while the "MM" pattern gives 01 to 12, hence
                // the minus one: "03" parses to 3 and becomes 2, which is March.
                dialog = new MyDatePickerDialog(this, onDateSetListener, Integer.parseInt(mSystemYear), Integer.parseInt(mSystemMonth) - 1, Integer.parseInt(mSystemDay));
                // The latest selectable date is set to now, so the picker stops at today.
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());//只显示今天之前日期
                break;
            default:
                break;
        }
        return dialog;
    }

    //获取系统时间
    private void getSystemData() {
        // Separate patterns give zero-padded parts; Integer.parseInt reads "09" as 9, since it
        // parses in base 10.
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());
        mSystemYear = dateFormatYear.format(curDate);
        mSystemMonth = dateFormatMonth.format(curDate);
        mSystemDay = dateFormatDay.format(curDate);
    }

    /**
     * Public field that onCreateDialog hands to the picker; its callback sends the chosen birthday
     * to the server.
     */
    public DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (!CommonUtils.isNetAvilible()) {
                Toast.makeText(App.getCon(), R.string.msg_network_error,
                        Toast.LENGTH_SHORT).show();
                showErrorPage();
            } else {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                // monthOfYear arrives zero-based from the picker. The helper's result is parsed
                // with "yyyy-MM-dd" below, so it must produce that pattern; if parsing fails the
                // exception is only printed and the string is sent without the future-date check.
                String childrenBirthday = DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date selectedDate = sdf.parse(childrenBirthday);
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String strCurDate = sdf.format(curDate);
                    c1.setTime(curDate);
                    c2.setTime(selectedDate);
                    // Calendar.compareTo returns -1 when the current time is earlier than the
                    // selected date, which means a future date; it is then replaced with today's
                    // yyyy-MM-dd. Picking today parses to midnight, which is before now, so today
                    // is kept as chosen.
                    if (c1.compareTo(c2) == -1) {//specificDate > currentDate,当前时间比选择时间小
                        childrenBirthday = strCurDate;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Sends the child id and the final birthday string; success triggers the shared
                // refetch, and the loading dialog is hidden in both callbacks.
                ReqChangeChildrenBirthday reqChangeChildrenBirthday = new ReqChangeChildrenBirthday();
                reqChangeChildrenBirthday.setChildId(mChildId);
                reqChangeChildrenBirthday.setBirthday(childrenBirthday);
                reqChangeChildrenBirthday.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success") == true) {
                                updateProfileInfo();
                                Toast.makeText(ChildInfoActivity.this, R.string.children_birthday_success_msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ChildInfoActivity.this, R.string.children_birthday_failed_msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        hideLoadingDialog();
                    }
                });
                reqChangeChildrenBirthday.startRequest();
            }
        }
    };

    /**
     * Bound by AndroidAnnotations to the delete button; only the positive button of this
     * confirmation dialog calls deleteChild, and the negative one just dismisses it.
     */
    @Click(R.id.btn_delete_child)
    public void onDeleteChildBtnClick() {
         //delete child
         new AlertDialog.Builder(this)
         .setTitle("提示")
         .setMessage("您将进行删除孩子操作，您是否确认操作？ ")
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        deleteChild();
                    }
                })
        .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteChild() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error,
                    Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {

            // The child is identified to the server by its id under the "_id" key of a JSON body,
            // not by the position index.
            ReqChildDelete reqChildDelete = new ReqChildDelete();
            JSONObject params = new JSONObject();
            try {
                params.put("_id", mChildId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            reqChildDelete.setParams(params);
            reqChildDelete.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                    // Setting the flag as the request starts makes a refetch finishing meanwhile
                    // already take the delete path.
                    isDeleteChildOperation = true;
                }

                @Override
                public void onCompleted(String response) {
                    hideLoadingDialog();
                    // The flag is cleared first and set again only on success, so a failed delete
                    // leaves later edit refetches redrawing normally instead of closing the
                    // screen.
                    isDeleteChildOperation = false;
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp.getBoolean("success")) {
                            isDeleteChildOperation = true;
                            Toast.makeText(ChildInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // The loading dialog is already hidden at this point; with the flag
                            // set, the refetch callback finishes the activity.
                            updateProfileInfo();
                        } else if (JsonUtils.hasErrorMsg(resp)) {
                            //显示错误信息
                            Toast.makeText(ChildInfoActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    // On a transport error the flag is cleared so the screen keeps behaving as an
                    // editor.
                    isDeleteChildOperation = false;
                    hideLoadingDialog();
                }
            });

            reqChildDelete.startRequest();
        }
    }

    @Click(R.id.rl_child_info_study_history)
    public void toStudyHistory() {
        // The study history screen receives both the child id and the position, while the join
        // class screen below receives only the id.
        StudyHistoryActivity_.intent(this).extra("childId", mChildId).extra("childPosition", mChildPosition).start();
    }

    @Click(R.id.rl_child_info_join_class)
    public void toJoinClass() {
        JoinClassActivity_.intent(this).extra("childId", mChildId).start();
    }

    private void showErrorPage() {
        // The blank page view is placed in rl_children_info_container, the same container the
        // reload handler below clears.
        BlankPageView mBlankPageView = new BlankPageView(rl_children_info_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
                                                     @Override
                                                     public void onReload() {
                                                         // Reload clears the container, puts the main scroll
                                                         // view back and reruns init, which checks
                                                         // connectivity again and may show this page again.
                                                         rl_children_info_container.removeAllViews();
                                                         rl_children_info_container.addView(sclVi_main);
                                                         init();
                                                     }
                                                 }

        );
        mBlankPageView.show();
    }

    /**
     * fileUri holds the camera's output target or, after a gallery pick, the picked image;
     * fileCropUri holds the crop output. Both must keep their values between
     * startActivityForResult and onActivityResult.
     */
    private Uri fileUri;
    private Uri fileCropUri;
    private RequestQueue mUploadQueue;
    private final int REQ_CODE_PHOTO = 1005;
    private final int REQ_CODE_PHOTO_CROP = 1006;

    private void setIcon() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");

        // The selected label is matched by exact string in the switch below, so the list items and
        // the case labels must stay identical.
        DialogChoice.getSelectDialog(this, selectItems, "方式选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                switch (str) {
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

    //拍照获取图像
    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this URI; when it returns no data URI, onActivityResult
        // keeps using this value.
        fileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQ_CODE_PHOTO);
    }

    //从相册获取图片
    private void photo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery shares REQ_CODE_PHOTO with the camera; the picked image's URI in the result
        // data replaces fileUri.
        startActivityForResult(intent, REQ_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CHANGE_CHILDREN_NAME:
                    if (null != data && data.getBooleanExtra("DATA_CHANGED", false)) {
                        updateProfileInfo();
                    }
                    break;
                case REQ_CODE_CHANGE_CHILDREN_NICKNAME:
                    if (null != data && data.getBooleanExtra("DATA_CHANGED", false)) {
                        updateProfileInfo();
                    }
                    break;
                case REQ_CODE_PHOTO://拍照或从相册获取之后执行
                    // A data URI, present after a gallery pick, replaces the camera's target;
                    // otherwise the camera URI set in camera() is used.
                    if (data != null && data.getData() != null) {
                        fileUri = data.getData();
                    }
                    fileCropUri = CommonUtils.getOutputMediaFileUri();
                    // The image is cropped to 100 by 100 pixels into a new output file, and
                    // REQ_CODE_PHOTO_CROP brings the flow back here.
                    cropImageUri(fileUri, fileCropUri, 100, 100, REQ_CODE_PHOTO_CROP);
                    break;
                case REQ_CODE_PHOTO_CROP://剪切图片之后执行
                    // The crop output URI is turned into a file path because the multipart upload
                    // takes a File.
                    String filePath = CommonUtils.getPath(this, fileCropUri);
                    uploadImage(filePath);
                    break;
            }
        }
    }

    /**
     * 裁剪图片的具体实现方法
     *
     * @param uri
     */
    private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY, int requestCode) {
        // Asks a crop activity for a square (1:1) JPEG of the given size written to outputUri;
        // with return-data false the result is read from that URI, not from the returned intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    private void uploadImage(final String filePath) {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Offline, only a toast appears: unlike the edit paths, no error page is shown.
            Log.d(TAG, "上传文件的路径：" + filePath);
            StringBuilder sURL = new StringBuilder();
            // Upload URL is the core host plus the image upload path plus "/category/avatar".
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("avatar");
            Log.d(TAG, "上传文件的URL：" + sURL.toString());
            File imageData = new File(filePath);
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4);
            Map<String, String> headerParams = new HashMap<>();
            // The access token header is added only when the stored user info has a token.
            if (mUserInfoInfo.getToken() != null) {
                headerParams.put("X-Access-Token", mUserInfoInfo.getToken());
            }
            // The file is sent as the multipart part named "file" with its byte length; progress
            // callbacks are only logged.
            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(), new Response.ErrorListener() {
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
                        JSONObject result = new JSONObject(response);
                        if (result.getBoolean("success")) {
                            // On success the server's "result" string becomes the avatar value,
                            // and the loading dialog stays up until changeChildrenAvatar finishes.
                            changeChildrenAvatar(result.getString("result"), filePath);
                        } else {
                            hideLoadingDialog();
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                    }
                }
            }, imageData, imageData.length(), headerParams, null, "file", new ReqProfileImageUpload.MultipartProgressListener() {
                @Override
                public void transferred(long transfered, int progress) {
                    Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                }
            });
            // The dialog is hidden on an upload error, on an unsuccessful or unparsable response,
            // or by changeChildrenAvatar.
            showLoadingDialog();
            // One queue is created on first use and reused for later uploads; onDestroy stops it.
            if (mUploadQueue == null) {
                mUploadQueue = Volley.newRequestQueue(this);
            }
            mUploadQueue.add(requestFileUpload);
        }
    }

    private void changeChildrenAvatar(String avatarData, final String filePath) {
        ReqChangeChildrenAvatar changeChildrenAvatar = new ReqChangeChildrenAvatar();
        // The child id is taken from the profile array at mChildPosition, not from the mChildId
        // extra.
        changeChildrenAvatar.setChildId(mProfileInfo.getChildren()[Integer.parseInt(mChildPosition)].get_id());
        changeChildrenAvatar.setAvatar(avatarData);
        changeChildrenAvatar.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // The thumbnail URL is BASE_URL plus the returned "avatarThumbnail" path;
                        // the local cropped file is passed to ImageUtils.saveSdImageToCache with
                        // that URL before the refetch redraws the list.
                        String imgUrl = ApiConstant.BASE_URL + result.getJSONObject("result").getString("avatarThumbnail");
                        ImageUtils.saveSdImageToCache(filePath, imgUrl);
                        updateProfileInfo();
                        Toast.makeText(ChildInfoActivity.this, R.string.children_avatar_success_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChildInfoActivity.this, R.string.children_avatar_failed_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // The loading dialog shown since the upload began is hidden here, or at the end of
                // onCompleted.
                hideLoadingDialog();
            }
        });
        changeChildrenAvatar.startRequest();
    }
}
