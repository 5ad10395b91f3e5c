/*
 * Lets a contestant complete their contest registration profile: avatar, school, grade, class,
 * teacher, emergency phone and, for some contests, an identity document. init takes the contestant
 * ID from a deep-link query parameter or from intent extras, then loads the contestant details.
 * Those details supply the avatar path, contest ID, level ID, the document-required flag and the
 * contest's province and city. Picker screens and dialogs store their choices in fields, through
 * onActivityResult or through callbacks. The avatar goes through camera or gallery, a square crop
 * and a multipart upload that keeps the returned path, and enrollPost checks all fields before
 * submitting one JSON body.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.ActivityRegisterItemSelectListActivity_;
import com.dravevex.guardian.activities.profile.MatchRegistrationListActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqContestContestantDetails;
import com.dravevex.guardian.request.ReqContestRegister;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.RoundImageView;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_perfect_personal_data)
public class PerfectPersonalDataActivity extends BaseFragmentActivity {

    private static final String TAG = PerfectPersonalDataActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById(R.id.rl_enroll_success_hint) // 报名成功提示
            RelativeLayout mRlEnrollSuccessHintView;

    @ViewById(R.id.txt_temporarily_perfect_info) // 暂不完善
            TextView mTxtTemporarilyPerfectInfo;

    @ViewById(R.id.rmv_child_avatar) // 头像
            RoundImageView mRmvChildAvatar;

    @ViewById(R.id.txt_teacher_name) // 老师名称
            EditText mTxtTeacherName;

    @ViewById(R.id.txt_prepare_tel) // 紧急联系电话
            EditText mTxtPrepareTel;

    @ViewById(R.id.txt_school_name) // 学校名称
            TextView mTxtSchoolName;

    @ViewById(R.id.txt_class_name) // 班级名称
            TextView mTxtClassName;

    @ViewById(R.id.txt_grade_name) // 年级名称
            TextView mTxtGradeName;

    private ProfileInfoBean.Children[] children;

    /**
     * Server-relative avatar path, shown by prefixing ApiConstant.BASE_URL. It is filled by the
     * details response or by a successful upload, and enrollPost refuses to submit while it is
     * empty.
     */
    private String mChildAvatarUrl = "";

    /**
     * Set by the class picker, but enrollPost reads the class name from mTxtClassName rather than
     * from this field.
     */
    private String mClassName;

    /**
     * Both positions use -1 to mean nothing chosen yet. The class position is sent back to the
     * class picker so it can mark the earlier choice.
     */
    private int mSchoolListSelectedPosition = -1;

    private int mClassListSelectedPosition = -1;

    /**
     * Code sent to the server as ageGrade, while mSelectedAge is the label shown and passed back
     * to the grade picker. Both stay null until the grade picker returns, and enrollPost blocks
     * submission while the code is empty.
     */
    private String mGradeCode;

    private String mSelectedAge;

    /**
     * Stays empty until a school is picked, and enrollPost rejects the form while it is empty.
     */
    private String mSchoolId = "";

    @ViewById(R.id.rl_certificate_type_container)
    RelativeLayout mRlCertificateTypeContaienr;

    @ViewById(R.id.txt_certificate_name)
    TextView mTxtCertificateName;

    @ViewById(R.id.rl_certificate_number_container)
    RelativeLayout mRlCertificateNumberContainer;

    @ViewById(R.id.txt_certificate_number)
    TextView mTxtCertificateNumber;

    /**
     * API value for the document type, defaulting to the one that matches the first dialog option.
     * It is sent only when a document is required.
     */
    private String mIdentityType = "idcard";

    // 请求码
    public static final int REQ_CODE_ITEM_SELECT = 1;
    /**
     * Request code 1 is shared by the school and class pickers, and the result's "category" extra
     * tells them apart. Code 2 is used only by the grade picker.
     */
    public static final int REQ_CODE_GRADE_SELECT = 2;

    /**
     * Starts from the intent extra, or false when opened by URI, and is overwritten by the details
     * response.
     */
    private boolean isNationalIdRequired; // 是否需要验证身份证

    private boolean isShowEnrollSuccessHint; // 是否显示报名成功提示

    /**
     * Sent as "_id" in enrollPost, so the submission refers to this existing contestant.
     */
    private String mContestantId; // 参赛者ID

    /**
     * The contest ID and level ID are filled only by the details response. If the form is
     * submitted before that response arrives they are still null, and org.json's put with a null
     * value leaves the key out.
     */
    private String mContestId; // 关联的比赛

    private String mLevelId; // 选择的级别

    /**
     * Province and city come from the contest's address and are handed to the school list screen
     * as extras.
     */
    private String mProvince; // 省

    private String mCity; // 市

    @AfterViews
    public void init() {
        initActionBar();

        // 通过 Uri 打开时从中获取参赛者ID
        Uri uri = getIntent().getData();
        // Deep-link launch: only the contestant ID is read here. The document rows keep their
        // layout visibility until the details response sets it.
        if (uri != null) {
            Log.d(TAG,"uri----->"+uri);
            mContestantId = uri.getQueryParameter("contestant");
            mRlEnrollSuccessHintView.setVisibility(View.GONE);
        } else {
            // In-app launch: the caller supplies the ID, whether to show the success hint and
            // whether a document is required.
            mContestantId = getIntent().getStringExtra("contestantId");
            isNationalIdRequired = getIntent().getBooleanExtra("isNationalIdRequired", false);
            isShowEnrollSuccessHint = getIntent().getBooleanExtra("isShowEnrollSuccessHint", false);

            if (isShowEnrollSuccessHint) {
                mRlEnrollSuccessHintView.setVisibility(View.VISIBLE);
            } else {
                mRlEnrollSuccessHintView.setVisibility(View.GONE);
            }

            if (!isNationalIdRequired) {
                mRlCertificateTypeContaienr.setVisibility(View.GONE);
                mRlCertificateNumberContainer.setVisibility(View.GONE);
            } else {
                mRlCertificateTypeContaienr.setVisibility(View.VISIBLE);
                mRlCertificateNumberContainer.setVisibility(View.VISIBLE);
            }
        }
        // Runs for both launch paths. Its response decides the final document-row visibility and
        // supplies the IDs that enrollPost needs.
        getContestContestantDetails();
    }

    /**
     * 顶部标题栏设置
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.perfect_personal_data_ab_title));
    }

    /**
     * 完成按钮
     */
    @Click(R.id.action_bar_right_btn)
    public void finishActivity() {
        // Closes the screen with RESULT_OK without submitting anything entered so far.
        Intent intent = new Intent();
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * 报名成功显示，报名按钮跳转
     */
    @Click(R.id.txt_to_contest_registration)
    public void toContestRegistration() {
        // 跳到我的报名列表
        MatchRegistrationListActivity_.intent(PerfectPersonalDataActivity.this).start();
        // Starts the registration list first, then finishes this screen with RESULT_OK so the
        // caller also sees success.
        PerfectPersonalDataActivity.this.setResult(Activity.RESULT_OK);
        PerfectPersonalDataActivity.this.finish();
    }


    /**
     * 拍照/照相
     */
    @Click(R.id.rmv_child_avatar)
    public void avatarClick() {
        // The source chooser appears only after the Acp helper reports that both camera and
        // storage permissions are granted. A denial does nothing.
        Acp.getInstance(PerfectPersonalDataActivity.this).request(
                new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        uploadAvatar();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
    }

    /**
     * 拍照或照片上传
     */
    private void uploadAvatar() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");
        // The callback matches on the exact label text, so the labels added above and the case
        // strings below must stay identical.
        DialogChoice.getSelectDialog(PerfectPersonalDataActivity.this, selectItems, "方式选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String choice) {
                switch (choice) {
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

    /**
     * Both camera and gallery results use 1005, and the crop result uses 1006. Neither clashes
     * with the picker codes 1 and 2, since all four arrive in onActivityResult.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;

    /**
     * fileUri is the image to crop: the camera's output target, or the picked gallery image.
     * fileCropUri is where the crop writes its result, and it is later turned into a file path for
     * upload.
     */
    private Uri fileUri;
    private Uri fileCropUri;

    /**
     * Created lazily by the first upload, then stopped and cleared in onDestroy.
     */
    private RequestQueue mUploadQueue;

    /**
     * 照相
     */
    private void camera() {
        // The camera writes the full photo to fileUri, so the crop step starts from that Uri when
        // the camera returns no data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * 照片
     */
    private void photo() {
        // Uses the same request code as camera(); here the chosen image's Uri comes back in the
        // result Intent.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Avatar flow: pick or shoot (1005), then crop (1006), then upload. The picker results for
        // school, class and grade are handled in the later branches.
        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // A gallery result carries the chosen Uri and replaces fileUri. A camera result
                // without data keeps the Uri set in camera().
                if (data != null && data.getData() != null) {
                    // 得到图片的Uri
                    fileUri = data.getData();
                }
                // Each crop gets a fresh output file and a 100 by 100 target size.
                fileCropUri = CommonUtils.getOutputMediaFileUri();
                cropImageUri(fileUri, fileCropUri, 100, 100, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    // Any failure while resolving the path or starting the upload is logged and
                    // shown as a toast instead of crashing the screen.
                    String filePath = CommonUtils.getPath(this, fileCropUri);
                    uploadImage(filePath);
                } catch (Exception e) {
                    Log.e(TAG, "Avatar upload failed", e);
                    Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQ_CODE_ITEM_SELECT) {
            if (resultCode == RESULT_OK) {
                String category = data.getStringExtra("category");
                // The "category" extra tells which picker answered, since school and class share
                // REQ_CODE_ITEM_SELECT.
                switch (category) {
                    case "school":
                        mSchoolListSelectedPosition = data.getIntExtra("selectedPosition", -1);
                        JSONObject schoolData = null;
                        try {
                            schoolData = new JSONObject(data.getStringExtra("schoolData"));
                            // Only the school's _id is kept for submission, while its name is
                            // displayed. The colour change marks the field as filled.
                            mSchoolId = JsonUtils.getStringValue(schoolData, "_id");
                            mTxtSchoolName.setText(JsonUtils.getStringValue(schoolData, "name"));
                            mTxtSchoolName.setTextColor(getResources()
                                    .getColor(R.color.common_font_color1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "class":
                        mClassListSelectedPosition = data.getIntExtra("selectedPosition", -1);
                        JSONObject classData = null;
                        try {
                            classData = new JSONObject(data.getStringExtra("classData"));
                            // The picked class name replaces the placeholder text that enrollPost
                            // checks for.
                            mClassName = JsonUtils.getStringValue(classData, "name");
                            mTxtClassName.setText(mClassName);
                            mTxtClassName.setTextColor(getResources()
                                    .getColor(R.color.common_font_color1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } else if (requestCode == REQ_CODE_GRADE_SELECT) {
            if (resultCode == RESULT_OK) {
                // The label is shown and passed back to the grade picker next time, while the code
                // is what gets submitted.
                mSelectedAge = data.getStringExtra("ageGrade");
                mGradeCode = data.getStringExtra("ageGradeCode");
                mTxtGradeName.setText(mSelectedAge);
                mTxtGradeName.setTextColor(getResources()
                        .getColor(R.color.common_font_color1));
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cropImageUri(Uri uri, Uri outputUri, int outputX,
                              int outputY, int requestCode) {
        // The crop extras ask for a 1:1 square scaled to outputX by outputY as JPEG. Because
        // return-data is false, the image is written to outputUri instead of coming back as a
        // bitmap in the result.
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
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 上传图片
     *
     * @param filePath 图片的实际路径
     */
    private void uploadImage(String filePath) {
        // With no network only a toast is shown, and the loading dialog is never opened.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Log.d(TAG, "上传文件的路径：" + filePath);
            // The bitmap is decoded before sending so the avatar view can be updated only after
            // the server confirms the upload.
            final Bitmap bm = BitmapFactory.decodeFile(filePath);

            StringBuilder sURL = new StringBuilder();
            // The URL is SAAS_CORE_HOST plus API_IMAGE_UPLOAD plus "/category/photo".
            sURL.append(ApiConstant.SAAS_CORE_HOST).append(ApiConstant.API_IMAGE_UPLOAD).append("/").append("category").append("/").append("photo");

            Log.d(TAG, "上传文件的URL：" + sURL.toString());

            final File imageData = new File(filePath);
            final long fileLenght = imageData.length();
            // This drops the directory and the last four characters. For example,
            // "/sdcard/IMG_1.jpg" gives "IMG_1".
            final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4);

            Map<String, String> headerParams = new HashMap<>();
            // The access-token header is added only when the stored user has a token.
            if (UserInfoUtils.getUserInfo().getToken() != null) {
                headerParams.put("X-Access-Token", UserInfoUtils.getUserInfo().getToken());
            }

            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error only the dialog is closed, so the previous avatar and path stay in
                    // place.
                    hideLoadingDialog();
                    Log.d(TAG, "Upload error: " + error.getMessage());
                }
            }, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    try {
                        JSONObject result = new JSONObject(response);
                        // Only a success flag changes state, showing the new bitmap and storing
                        // the returned path that enrollPost will submit.
                        if (result.getBoolean("success")) {
                            mRmvChildAvatar.setImageBitmap(bm);
                            mChildAvatarUrl = result.getString("result"); // API 返回的路径
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                    }
                    hideLoadingDialog();
                }
            }, imageData, fileLenght, headerParams, null, "file", new ReqProfileImageUpload.MultipartProgressListener() {
                @Override
                public void transferred(long transfered, int progress) {
                    Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                }
            });

            // The dialog opens before the request is queued, and either listener closes it.
            showLoadingDialog();
            if (mUploadQueue == null) {
                mUploadQueue = Volley.newRequestQueue(getApplicationContext());
            }
            mUploadQueue.add(requestFileUpload);
        }
    }

    /**
     * Stops the upload queue's dispatchers and drops the reference, so a later upload builds a new
     * queue.
     */
    @Override
    protected void onDestroy() {
        if (mUploadQueue != null) {
            mUploadQueue.stop();
            mUploadQueue = null;
        }
        super.onDestroy();
    }

    /**
     * 完善资料
     */
    @Click(R.id.txt_perfect_info)
    public void perfectInfoClick() {
        enrollPost();
    }

    /**
     * 选择学校
     */
    @Click(R.id.rl_school_container)
    public void selectSchool() {
        // Province and city from the contest details go to the school list, and its answer comes
        // back with category "school".
        SchoolListActivity_.intent(PerfectPersonalDataActivity.this)
                .extra("province", mProvince)
                .extra("city", mCity).startForResult(REQ_CODE_ITEM_SELECT);
    }

    /**
     * 选择班级
     */
    @Click(R.id.rl_class_container)
    public void selectClass() {
        // Reuses the generic item picker with category "class", and the current position is passed
        // so it can preselect.
        ActivityRegisterItemSelectListActivity_.intent(PerfectPersonalDataActivity.this)
                .extra("title", "选择就读班级")
                .extra("category", "class")
                .extra("selectedPosition", mClassListSelectedPosition)
                .startForResult(REQ_CODE_ITEM_SELECT);
    }

    /**
     * 选择年级
     */
    @Click(R.id.rl_grade_container)
    public void selectGrade() {
        // The current label is passed so the grade screen can show the earlier choice, and its
        // answer arrives under REQ_CODE_GRADE_SELECT.
        AgeGradeActivity_.intent(PerfectPersonalDataActivity.this)
                .extra("selectedAge", mSelectedAge)
                .startForResult(REQ_CODE_GRADE_SELECT);
    }

    /**
     * Maps each displayed label to the API identity type. Showing the label also replaces the
     * placeholder that enrollPost checks when a document is required.
     */
    @Click(R.id.rl_certificate_type_container)
    public void selectCertificateType() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("身份证");
        selectItems.add("护照");
        selectItems.add("台胞证");
        selectItems.add("港胞证");
        selectItems.add("其他");
        DialogChoice.getSelectDialog(this, selectItems, "请选择证件类型", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String choice) {
                mTxtCertificateName.setTextColor(getResources()
                        .getColor(R.color.common_font_color1));
                mTxtCertificateName.setText(choice);
                switch (choice) {
                    case "身份证":
                        mIdentityType = "idcard";
                        break;
                    case "护照":
                        mIdentityType = "passport";
                        break;
                    case "台胞证":
                        mIdentityType = "taiwan_pass";
                        break;
                    case "港胞证":
                        mIdentityType = "hongkong_pass";
                        break;
                    case "其他":
                        mIdentityType = "others";
                        break;
                }
            }
        });
    }

    /**
     * Checks the avatar, school, grade, class and, if required, the document type and number, in
     * that order. The first missing one shows a toast and returns before any request starts.
     * Teacher name and emergency phone are optional and added only when non-empty, and the
     * contest, level and contestant IDs come from the details response.
     */
    private void enrollPost() {
        ReqContestRegister reqContestRegister = new ReqContestRegister();
        JSONObject info = new JSONObject();
        JSONObject identity = new JSONObject();
        try {
            if (ValidateUtils.isEmpty(mChildAvatarUrl)) {
                Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
                return;
            }

            info.put("photo", mChildAvatarUrl);

            if (ValidateUtils.isEmpty(mSchoolId)) {
                Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
                return;
            }
            info.put("schoolId", mSchoolId);

            if (ValidateUtils.isEmpty(mGradeCode)) {
                Toast.makeText(this, "请选择年级", Toast.LENGTH_SHORT).show();
                return;
            }
            info.put("ageGrade", mGradeCode);

            // The class check compares the displayed text with the placeholder rather than
            // checking mClassName.
            if ("请选择".equals(mTxtClassName.getText().toString())) {
                Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
                return;
            }
            info.put("className", mTxtClassName.getText().toString());

            if (!"".equals(mTxtTeacherName.getText().toString())) {
                info.put("teacherName", mTxtTeacherName.getText().toString() );
            }

            if (isNationalIdRequired) {
                if ("请选择".equals(mTxtCertificateName.getText().toString())) {
                    Toast.makeText(this, "请选择证件类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A number that is blank after trimming counts as missing, but the value sent is
                // the untrimmed text.
                if ("".equals(mTxtCertificateNumber.getText().toString().trim())) {
                    Toast.makeText(this, "请输入证件号", Toast.LENGTH_SHORT).show();
                    return;
                }
                identity.put("type", mIdentityType);
                identity.put("code", mTxtCertificateNumber.getText().toString());

                info.put("identity", identity);
            }

            if (!"".equals(mTxtPrepareTel.getText().toString())) {
                info.put("emergencyTel", mTxtPrepareTel.getText().toString());
            }

            // 补全关联的比赛项目
            info.put("contestId", mContestId);

            // 补全选择的级别
            info.put("levelId", mLevelId);

            // 是否是提交，true为提交
            info.put("submit", true);
            // 参赛者ID
            info.put("_id", mContestantId);

            // onStarted opens the loading dialog when startRequest runs, and both completion paths
            // close it.
            reqContestRegister.setParams(info);
            reqContestRegister.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        Log.d(TAG, "result ====== " + result);
                        // On success the caller gets RESULT_OK and three local broadcasts are sent
                        // so other screens can reload. Then the screen finishes.
                        if (result.getBoolean("success")) {
                            Toast.makeText(PerfectPersonalDataActivity.this, "完善资料成功", Toast.LENGTH_SHORT)
                                    .show();
                            Intent intent = new Intent();
                            PerfectPersonalDataActivity.this.setResult(Activity.RESULT_OK, intent);
                            sendLocalBroadcast(AppConstant.BROADCAST_ACTION_CONTEST_PERFECT_INFO_SUCCESS);
                            sendLocalBroadcast("action_reload_contest_detail");
                            sendLocalBroadcast("action_reload");

                            finish();
                        } else {
                            // On failure the server's error message is shown only if the response
                            // contains one.
                            if (JsonUtils.hasErrorMsg(result)) {
                                Toast.makeText(PerfectPersonalDataActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                        .show();
                            }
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
        } catch (JSONException e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
        // Only reached when every check passed, because each failed check returns earlier.
        reqContestRegister.startRequest();
    }

    /**
     * 获取参赛者信息
     */
    private void getContestContestantDetails() {
        // Loads the contestant and contest records for mContestantId, and its callback fills the
        // fields that enrollPost and selectSchool depend on.
        ReqContestContestantDetails reqContestContestantDetails = new ReqContestContestantDetails();
        reqContestContestantDetails.setContestantId(mContestantId);
        reqContestContestantDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        // 获取结果
                        JSONObject data = JsonUtils.getObjectValue(result, "result");
                        JSONObject contestantInfo = JsonUtils.getObjectValue(data, "contestant");
                        JSONObject contestInfo = JsonUtils.getObjectValue(data, "contest");

                        // 设置头像
                        mChildAvatarUrl = JsonUtils.getStringValue(contestantInfo, "photo");

                        if (!ValidateUtils.isEmpty(mChildAvatarUrl)) {
                            ImageUtils.showNetWorkImageByImageLoader(mRmvChildAvatar, R.mipmap.default_child_avatar, ApiConstant.BASE_URL + mChildAvatarUrl);
                        }

                        // 比赛项目
                        mContestId = JsonUtils.getStringValue(contestInfo, "_id");

                        // 比赛级别ID
                        mLevelId = JsonUtils.getStringValue(JsonUtils.getObjectValue(contestantInfo, "level"), "id");

                        // 是否需要填写证件号
                        isNationalIdRequired = JsonUtils.getBooleanValue(contestInfo, "isNationalIdRequired");
                        // This response overrides the intent flag, so the document rows follow the
                        // contest's own setting.
                        if (!isNationalIdRequired) {
                            mRlCertificateTypeContaienr.setVisibility(View.GONE);
                            mRlCertificateNumberContainer.setVisibility(View.GONE);
                        } else {
                            mRlCertificateTypeContaienr.setVisibility(View.VISIBLE);
                            mRlCertificateNumberContainer.setVisibility(View.VISIBLE);
                        }

                        // 获取省市
                        mProvince = JsonUtils.getStringValue(JsonUtils.getObjectValue(contestInfo, "address"), "province");
                        mCity = JsonUtils.getStringValue(JsonUtils.getObjectValue(contestInfo, "address"), "city");
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(PerfectPersonalDataActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                .show();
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
        reqContestContestantDetails.startRequest();
    }
}
