/*
 * Collects a child's name, optional nickname, gender, birthday and optional avatar, then registers
 * the child with the server. Submitting goes through addChild: if a cropped avatar file is set, it
 * is uploaded first and the returned URL is added to the post; otherwise addChildPost runs
 * directly. addChildPost validates the fields, posts them, and on success calls updateProfileBean,
 * which refetches and saves the profile, broadcasts a tab reload, returns RESULT_OK with
 * DATA_CHANGED and finishes. The mControlClick flag blocks a second submission while one is in
 * flight, and mChildAdded lets the offline reload retry only the profile step. The avatar comes
 * from a permission request, a camera or gallery choice, and a square crop.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.CommonSingleLineEditActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqAddChild;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.CommonDialog;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加孙子/外孙或小孩界面
 */
@EActivity(R.layout.activity_add_child)
public class AddChildActivity extends BaseFragmentActivity
{
    /**
     * Dialog id passed to showDialog in chooseChildBirthday and matched in onCreateDialog.
     */
    final static int DATE_PICKER_INFO = 0;
    public static final int REQ_EDIT_CHILD_NAME = 1;
    private static final int REQ_EDIT_CHILD_NICKNAME = 2;
    private static final String TAG = AddChildActivity.class.getSimpleName();
    private String mChildName;
    private String mChildNickname;
    /**
     * Holds "male" or "female" once addChildPost maps the displayed label, but both back handlers
     * overwrite it with the raw displayed text.
     */
    private String mChildGender;
    /**
     * Set only by onDateSet; addChildPost treats null as "no birthday chosen".
     */
    private String mChildBirthday;
    /**
     * Server URL returned by a successful avatar upload; sent as "avatar" when non-null.
     */
    private String mChildAvatarUrl;
    /**
     * Local path of the cropped image, set only after it decodes to a bitmap; when non-empty,
     * addChild uploads before posting.
     */
    private String mChildAvatarFilePath;
    /**
     * Tab index passed in as the "tabIndex" extra, -1 when absent; after a successful add it is
     * stored through UserInfoUtils only when it is above -1.
     */
    private int tabIdnex = -1;
    private String mRelation;
    /**
     * Today's date as zero-padded strings from the "yyyy", "MM" and "dd" patterns, filled by
     * getSystemDate and parsed in onCreateDialog.
     */
    String mSystemYear,mSystemMonth,mSystemDay;
    private Calendar calendar;
    /**
     * True when a submission may start; addChildPost clears it at once and each validation,
     * network or response failure sets it back.
     */
    private boolean mControlClick = true;
    /**
     * Set when the server accepts the child, so the reload button repeats only the profile refresh
     * instead of posting the child again.
     */
    private boolean mChildAdded = false;
    /**
     * Created on the first avatar upload and reused for later ones; stopped in onDestroy.
     */
    private RequestQueue mUploadQueue;
    @ViewById
    RelativeLayout action_bar_customer,rl_add_child_container,rl_upload_avatar,rl_add_child_choose_birthday,rl_add_child_choose_gender;
    @ViewById
    ImageView imgView_addchild_list_item1_img;
    @ViewById
    LinearLayout ll_content;
    @ViewById
    TextView txt_add_child_birthday, txt_add_child_gender;
    @ViewById(R.id.txt_add_child_name)
    TextView tvChildName;
    @ViewById(R.id.txt_add_child_nickname)
    TextView tvChildNickname;
    /**
     * Tab ids; entries 1 and 3 are sent in the reload broadcast after a successful add.
     */
    @StringArrayRes
    String[] tab_ids;
    @AfterViews
    public void init()
    {
        // Runs after view injection; an offline start shows the blank page at once so the form is
        // not usable until reload.
        initActionBar();
        if(!CommonUtils.isNetAvilible()){
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        }
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.add_child_ab_title));
        LinearLayout ll_back_button = (LinearLayout) action_bar_customer.findViewById(R.id.ll_common_ab_back_btn);
        ll_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action-bar back button applies the same rule as the hardware back key in
                // onKeyDown.
                mChildName = tvChildName.getText().toString().trim();
                mChildGender = txt_add_child_gender.getText().toString().trim();
                // The form counts as empty only when name text, gender text, birthday and uploaded
                // avatar URL are all empty or null; the nickname and a cropped but not yet
                // uploaded avatar file are not part of this check.
                if (("".equals(mChildName) || mChildName == null) && ("".equals(mChildGender) || mChildGender == null) &&("".equals(mChildBirthday) || mChildBirthday == null) && ("".equals(mChildAvatarUrl) || mChildAvatarUrl == null))
                {
                    finish();
                }else{
                    backButtonDialog();
                }
            }
        });
        // Read here rather than in init, so it is set before any submission can run.
        tabIdnex = getIntent().getIntExtra("tabIndex",-1);
    }

    @Click(R.id.txt_add_child_name)
    public void onChildNameClick() {
        // The editor always opens blank; an earlier entry is not prefilled.
        String defaultStr = "";
        CommonSingleLineEditActivity_.intent(this)
                .extra("category", "name")
                .extra("defaultStr", defaultStr)
                .startForResult(REQ_EDIT_CHILD_NAME);
    }

    @OnActivityResult(REQ_EDIT_CHILD_NAME)
    public void onChildNameChangeResult(int resultCode, Intent data) {
        // A cancelled edit leaves both the field and the shown text unchanged.
        if(resultCode == RESULT_OK){
            mChildName = data.getStringExtra("resultStr");
            tvChildName.setText(mChildName);
        }
    }

    @Click(R.id.txt_add_child_nickname)
    public void onChildNicknameClick() {
        String defaultStr = "";
        CommonSingleLineEditActivity_.intent(this)
                .extra("category", "nickName")
                .extra("defaultStr", defaultStr)
                .startForResult(REQ_EDIT_CHILD_NICKNAME);
    }

    @OnActivityResult(REQ_EDIT_CHILD_NICKNAME)
    public void onChildNicknameChangeResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            // Stored here, but addChildPost reads the nickname again from the text view.
            mChildNickname = data.getStringExtra("resultStr");
            tvChildNickname.setText(mChildNickname);
        }
    }

    @Click(R.id.txt_add_child_addChild)
    public void addChild() {
        // Also called by the reload button on the blank page; when a file is set, the upload's
        // success callback is what calls addChildPost.
        if(!ValidateUtils.isEmpty(mChildAvatarFilePath)) {
            uploadImage(mChildAvatarFilePath);
        }else {
            addChildPost();
        }
    }
    private void addChildPost() {
        // Ignores taps while a post or the profile refresh is in progress.
        if (mControlClick) {
            mControlClick = false;
            if (!CommonUtils.isNetAvilible()) {
                Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                showErrorPage();
                mControlClick = true;
            }else {
                ReqAddChild reqAddChild = new ReqAddChild();
                JSONObject childInfo = new JSONObject();
                // The name is re-read from the view rather than taken from mChildName.
                mChildName = tvChildName.getText().toString().trim();
                if (ValidateUtils.isEmpty(mChildName)) {
                    Toast.makeText(AddChildActivity.this, R.string.add_child_info_msg_name_empty, Toast.LENGTH_SHORT).show();
                    mControlClick = true;
                } else {
                    // A name that fails ValidateUtils.isName is reported with the length error
                    // message.
                    if (!ValidateUtils.isName(mChildName)) {
                        Toast.makeText(AddChildActivity.this, R.string.add_child_info_name_length_error_msg, Toast.LENGTH_SHORT).show();
                        mControlClick = true;
                    } else {
                        mChildNickname = tvChildNickname.getText().toString().trim();
                        String childGenderString = txt_add_child_gender.getText().toString().trim();
                        if (ValidateUtils.isEmpty(childGenderString)) {
                            Toast.makeText(AddChildActivity.this, R.string.add_child_info_msg_sex_empty, Toast.LENGTH_SHORT).show();
                            mControlClick = true;
                        } else {
                            // Maps the two labels offered by selectGender to the API values; any
                            // other text leaves mChildGender as it was.
                            switch (childGenderString) {
                                case "男":
                                    mChildGender = "male";
                                    break;
                                case "女":
                                    mChildGender = "female";
                                    break;
                                default:
                                    break;
                            }

                        // Only onDateSet sets the birthday, so it is checked against null rather
                        // than empty.
                        if (mChildBirthday == null) {
                            Toast.makeText(AddChildActivity.this, R.string.add_child_info_msg_birthday_empty, Toast.LENGTH_SHORT).show();
                            mControlClick = true;
                        } else{
                            try {
                                // Name and birthday are always sent; nickname only when non-empty,
                                // gender only when non-null, relation when the stored profile has
                                // one, and avatar only after an upload returned a URL.
                                childInfo.put("name", mChildName);
                                if (!ValidateUtils.isEmpty(mChildNickname)) {
                                    childInfo.put("nickname", mChildNickname);
                                }
                                if(mChildGender != null) {
                                    childInfo.put("gender", mChildGender);
                                }
                                childInfo.put("birthday", mChildBirthday);
                                String relation = UserInfoUtils.getProfileInfo().getRelation();
                                if (relation != null) {
                                    childInfo.put("relation", UserInfoUtils.getProfileInfo().getRelation());
                                }
                                if(mChildAvatarUrl != null) {
                                    Log.d(TAG,"mChildAvatarUrl ==== "+mChildAvatarUrl);
                                    childInfo.put("avatar", mChildAvatarUrl);
                                }
                            } catch (JSONException e) {
                                // A JSONException is only logged; the request still goes out with
                                // whatever fields were put before it.
                                e.printStackTrace();
                            }
                            reqAddChild.setParams(childInfo);
                            reqAddChild.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                                @Override
                                public void onStarted(BaseRequestWithVolley request) {
                                    showLoadingDialog("添加中...");
                                }

                                @Override
                                public void onCompleted(String response) {
                                    Log.d(TAG, response);
                                    try {
                                        JSONObject resResult = new JSONObject(response);
                                        // On success mControlClick is left false, so no second
                                        // post can start while the profile refresh runs.
                                        if (resResult.getBoolean("success")) {
                                            if(tabIdnex > -1) {
                                                UserInfoUtils.setTabIndex(tabIdnex);
                                            }
                                            mChildAdded = true;
                                            updateProfileBean();
                                        } else if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                                            mControlClick = true;
                                            Toast.makeText(AddChildActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            mControlClick = true;
                                        }
                                        hideLoadingDialog();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mControlClick = true;
                                        hideLoadingDialog();
                                    }
                                    hideLoadingDialog();
                                }

                                @Override
                                public void onEndedWithError(VolleyError error) {
                                    // Network or HTTP failure: the loading dialog closes and the
                                    // form becomes submittable again.
                                    Log.e(TAG, " error: " + error.getMessage());
                                    mControlClick = true;
                                    hideLoadingDialog();
                                }
                            });
                            reqAddChild.startRequest();
                        }
                    }
                  }
                 }
                }
             }
          }


    private void updateProfileBean() {
        // Offline here, mChildAdded is already true, so the blank page's reload calls this method
        // again instead of re-posting the child.
        if(!CommonUtils.isNetAvilible()){
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
            mControlClick = true;
        }else {
            ReqProfileInfo reqProfileInfo = new ReqProfileInfo();
            reqProfileInfo.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                @Override
                public void onStarted(BaseRequestWithVolley request) {
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        // The saved "result" object replaces the stored profile before the
                        // broadcast, so the reloaded tabs read the new child.
                        if (result.getBoolean("success")) {
                            UserInfoUtils.saveProfileInfoByJsonString(result.getJSONObject("result").toString());
                            sendTabReloadBroadcast(new String[]{tab_ids[1], tab_ids[3]});
                            Intent intent = new Intent();
                            intent.putExtra("DATA_CHANGED", true);
                            // DATA_CHANGED tells the calling screen that the child list changed.
                            setResult(RESULT_OK, intent);
                            Toast.makeText(AddChildActivity.this,R.string.add_child_info_add_success,Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        mControlClick = true;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // mChildAdded stays true, so a later reload only retries this refresh.
                    mControlClick = true;
                }
            });
            reqProfileInfo.startRequest();
        }
    }

    @Click(R.id.rl_upload_avatar)
    public void uploadChildAvatar(){
        // Camera and storage write permission are requested together; the chooser opens only when
        // both are granted, and a denial does nothing.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
            @Override
            public void onGranted() {
                uploadAvatar();
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }

    private void uploadAvatar(){
        final ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");
        // The picked label is matched by exact string: the first label runs camera(), the second
        // runs photo().
        DialogChoice.getSelectDialog(AddChildActivity.this, selectItems, "方式选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                switch (str){
                    case "拍照":
                        camera();
                        break;
                    case "从相册选择":
                        photo();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void camera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this new URI, and the capture result may carry no data, so the URI
        // is kept in fileUri for onActivityResult.
        fileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private void photo(){
        // The picked image's URI comes back in the result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private Uri fileUri;
    private Uri fileCropUri;
    /**
     * Both camera and gallery return under this code; the crop step returns under the code after
     * it.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_REQUEST_PHOTO) {
            if(resultCode == RESULT_OK) {
                // A gallery result replaces fileUri with the picked URI; a camera result keeps the
                // URI set in camera().
                if(data != null && data.getData() != null) {
                    fileUri = data.getData();
                }
                // Each crop writes to a fresh output URI, so the previous cropped file is not
                // overwritten.
                fileCropUri = CommonUtils.getOutputMediaFileUri();
                cropImageUri(fileUri, fileCropUri, 100, 100, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if(requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if(resultCode == RESULT_OK) {
                try {
                    // The cropped file is read back from fileCropUri because the crop intent is
                    // told not to return the image in the result data.
                    String filePath =  CommonUtils.getPath(this, fileCropUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // On a decode failure the earlier avatar path and preview are kept.
                    if (bitmap == null) {
                        Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                    } else {
                        mChildAvatarFilePath = filePath;
                        imgView_addchild_list_item1_img.setImageBitmap(bitmap);
                    }
                }  catch (Exception e) {
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY, int requestCode){
        // Requests a square crop, aspect 1:1 and scaled to 100 by 100 pixels, as a JPEG written to
        // outputUri, with face detection off.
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

    private void uploadImage(String filePath) {
        // Offline, only a toast is shown; nothing is posted and mControlClick is not touched.
        if(!CommonUtils.isNetAvilible()){
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        }else {
            Log.d(TAG, "上传文件的路径：" + filePath);
            StringBuilder sURL = new StringBuilder();
            // The URL is the core host, the image upload path, then "/category/avatar".
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("avatar");
            Log.d(TAG, "上传文件的URL：" + sURL.toString());
            final File imageData = new File(filePath);
            // Takes the part after the last slash and drops its last four characters, e.g.
            // "/dir/IMG_1.jpg" gives "IMG_1".
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4);
            Map<String, String> headerParams = new HashMap<String, String>();
            // The access token header is added only when a token is stored.
            if (UserInfoUtils.getUserInfo().getToken() != null) {
                headerParams.put("X-Access-Token", UserInfoUtils.getUserInfo().getToken());
            }
            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(),
                    new Response.ErrorListener() {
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
                        // On success the returned URL is stored before addChildPost runs, so the
                        // post includes it; with success false the dialog closes and nothing is
                        // posted.
                        if (result.getBoolean("success")) {
                            mChildAvatarUrl = result.getString("result");
                            addChildPost();
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                    }
                    hideLoadingDialog();
                }
            }, imageData,
                    imageData.length(), headerParams, null, "file",
                    new ReqProfileImageUpload.MultipartProgressListener() {
                        @Override
                        public void transferred(long transfered, int progress) {
                            Log.d(TAG, "Upload transfered: " + transfered
                                    + ", progress: " + progress);
                        }
                    });
            // Shown before the request is queued; the error and response callbacks close it.
            showLoadingDialog();
            if (mUploadQueue == null) {
                mUploadQueue = Volley.newRequestQueue(this);
            }
            mUploadQueue.add(requestFileUpload);
        }
    }

    @Override
    protected void onDestroy() {
        if (mUploadQueue != null) {
            // Stopping the queue ends dispatching, so queued uploads are not processed once the
            // screen is gone.
            mUploadQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * 选择孩子性别
     */
    @Click(R.id.rl_add_child_choose_gender)
    public void selectGender(){
        // The chosen label is only displayed; addChildPost reads it back from the view and maps it
        // to "male" or "female".
        final ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("男");
        selectItems.add("女");
        DialogChoice.getSelectDialog(this, selectItems, "性别选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                txt_add_child_gender.setText(str);
            }
        });
    }

    /**
     * 获得系统当前日期并显示到生日当中
     */
    @Click(R.id.rl_add_child_choose_birthday)
    public void chooseChildBirthday(){
        // The date fields must be filled before showDialog, because onCreateDialog parses them.
        getSystemDate();
        // Activity.showDialog calls onCreateDialog only the first time for an id and reuses the
        // dialog after that, so the start date and maximum come from the first opening.
        showDialog(DATE_PICKER_INFO);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_PICKER_INFO:
                calendar = Calendar.getInstance();
                // DatePicker months are zero-based, so the "MM" value is reduced by one, e.g. "03"
                // becomes 2.
                dialog = new MyDatePickerDialog(this, onDateSetListener, Integer.parseInt(mSystemYear), Integer.parseInt(mSystemMonth)-1, Integer.parseInt(mSystemDay));
                ((MyDatePickerDialog) dialog).getDatePicker().setMaxDate(calendar.getTimeInMillis());
                break;
            default:
                break;
        }
        return dialog;
    }

    //时间监听器
    public DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // c1 is set to now and c2 to the chosen day at midnight; Calendar.compareTo returns -1
            // only when now is earlier, that is for a future date, which is replaced by today.
            // Choosing today gives midnight before now, so it is kept.
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            // The string is re-parsed with "yyyy-MM-dd" below; on a ParseException mChildBirthday
            // keeps the formatted value but the shown text is not updated.
            mChildBirthday = DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date selectedDate = null;
            try {
                selectedDate = sdf.parse(mChildBirthday);
                java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());
                String strCurDate = sdf.format(curDate);
                c1.setTime(curDate);
                c2.setTime(selectedDate);
                if(c1.compareTo(c2) == -1){
                    mChildBirthday = strCurDate;
                    txt_add_child_birthday.setText(strCurDate);
                }else {
                    txt_add_child_birthday.setText(mChildBirthday);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    //获取当前时间
    private void getSystemDate(){
        // Each pattern gives a zero-padded field, e.g. month "03" and day "08", which
        // onCreateDialog parses as integers.
        java.text.SimpleDateFormat dateFormatYear = new java.text.SimpleDateFormat("yyyy");
        java.text.SimpleDateFormat dateFormatMonth = new java.text.SimpleDateFormat("MM");
        java.text.SimpleDateFormat dateFormatDay = new java.text.SimpleDateFormat("dd");
        java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());
        mSystemYear = dateFormatYear.format(curDate);//获取当前年份
        mSystemMonth = dateFormatMonth.format(curDate);//获取当前月份
        mSystemDay = dateFormatDay.format(curDate);//获取当前月份的日期号码
    }
    private void showErrorPage(){
        // Replaces the form with a blank page. The reload button puts ll_content back and retries
        // the submission, or only the profile refresh once the child has been added, but only
        // once the network is available.
        BlankPageView mBlankPageView = new BlankPageView(rl_add_child_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                if(CommonUtils.isNetAvilible()){
                    rl_add_child_container.removeAllViews();
                    rl_add_child_container.addView(ll_content);
                    if (mChildAdded) {
                        updateProfileBean();
                    } else {
                        addChild();
                    }
                }
            }
        });
        mBlankPageView.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, ignoring key repeats, and consumes it both when
        // finishing and when asking; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            mChildName = tvChildName.getText().toString().trim();
            mChildGender = txt_add_child_gender.getText().toString().trim();
            // Same emptiness rule as the action-bar back button.
            if (("".equals(mChildName) || mChildName == null) && ("".equals(mChildGender) || mChildGender == null) &&("".equals(mChildBirthday) || mChildBirthday == null) && ("".equals(mChildAvatarUrl) || mChildAvatarUrl == null))
            {
                finish();
                return true;
            }else{
                backButtonDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Left button keeps the user editing; right button discards the input and finishes without
     * setting a result.
     */
    private void backButtonDialog(){
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(getString(R.string.add_child_info_list_dialog_titile));
        commonDialog.setMessage(getString(R.string.add_child_info_list_dialog_txt));
        commonDialog.setLeftBtnLabel(getString(R.string.add_child_info_list_dialog_continue));
        commonDialog.setRightBtnLabel(getString(R.string.add_child_info_list_dialog_give_up));
        commonDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                finish();
            }
        });
        commonDialog.show();
    }
}
