/*
 * Builds and submits a registration form for one activity stage, then hands off to payment when
 * the registration carries a fee. On start, two independent requests load the activity (sponsor
 * type, age grades) and the current stage (field lists, levels, any existing participant). The
 * stage reply fills mForm with prefilled values and decides which rows showRegisterForm reveals.
 * Pickers for distributor, grade, school and level run in a separate list screen and report back
 * through onItemSelectCallBack; the photo goes through capture or gallery, crop and upload. On
 * confirm, checkForm validates the mandatory fields, the form is copied and overlaid with the
 * inputs, the participant is created or updated, the stage registration follows, and a positive
 * amount leads to orderSubmit and the payment screen.
 */
package com.dravevex.guardian.activities.city.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;
import com.dravevex.guardian.request.ReqActivity;
import com.dravevex.guardian.request.ReqActivityParticipantCreate;
import com.dravevex.guardian.request.ReqActivityParticipantUpdate;
import com.dravevex.guardian.request.ReqActivityRegister;
import com.dravevex.guardian.request.ReqActivityStageCurrent;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomScrollView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_promote_activity_register)
public class ActivityRegisterActivity extends BaseFragmentActivity {
    /**
     * One request code is shared by all four pickers (distributor, ageGrade, school, level).
     * onItemSelectCallBack tells them apart by the category extra that comes back in the result.
     * It differs from the photo codes 1005 and 1006, so those results never reach the picker
     * handler.
     */
    public static final int REQ_CODE_ITEM_SELECT = 1;
    private static final String TAG = ActivityRegisterActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer) RelativeLayout mActionBar;
    @ViewById(R.id.csv_activity_register_container) CustomScrollView mCsvActivityRegisterContainer;
    @ViewById(R.id.ll_activity_register_distributor_container) LinearLayout mLlActivityRegisterDistributorContainer;
    @ViewById(R.id.txt_activity_register_distributor_select) TextView mTvActivityRegisterDistributorInput;
    @ViewById(R.id.ll_activity_register_certificate_container) LinearLayout mLlActivityRegisterCertificateContainer;
    @ViewById(R.id.et_activity_register_certificate_input) EditText mEtActivityRegisterCertificateInput;
    @ViewById(R.id.ll_activity_register_name_container) LinearLayout mLlActivityRegisterNameContainer;
    @ViewById(R.id.txt_activity_register_name) TextView mTvActivityRegisterName;
    @ViewById(R.id.et_activity_register_name_input) EditText mEtActivityRegisterNameInput;
    @ViewById(R.id.ll_activity_register_identity_container) LinearLayout mLlActivityRegisterIdentityContainer;
    @ViewById(R.id.ll_activity_register_identity_name_container) LinearLayout mLlActivityRegisterIdentityNameContainer;
    @ViewById(R.id.txt_activity_register_identity_name) TextView mTvActivityRegisterIdentityName;
    @ViewById(R.id.img_identity_arrow) ImageView mIvIdentityArrow;
    @ViewById(R.id.ll_activity_register_identity_category_container) LinearLayout mLlActivityRegisterIdentityCategoryContainer;
    @ViewById(R.id.cgv_identity_category) CustomGridView mCgvIdentityCategory;
    @ViewById(R.id.et_activity_register_identity_input) EditText mEtActivityRegisterIdentityInput;
    @ViewById(R.id.ll_activity_register_mobile_container) LinearLayout mLlActivityRegisterMobileContainer;
    @ViewById(R.id.et_activity_register_mobile_input) EditText mEtActivityRegisterMobileInput;
    @ViewById(R.id.ll_activity_register_level_container) LinearLayout mLlActivityRegisterLevelContainer;
    @ViewById(R.id.txt_activity_register_level_select) TextView mTvActivityRegisterLevelSelect;
    @ViewById(R.id.ll_activity_register_age_grade_container) LinearLayout mLlActivityRegisterAgeGradeContainer;
    @ViewById(R.id.txt_activity_register_age_grade_select) TextView mTvActivityRegisterAgeGradeSelect;
    @ViewById(R.id.ll_activity_register_school_container) LinearLayout mLlActivityRegisterSchoolContainer;
    @ViewById(R.id.txt_activity_register_school_select) TextView mTvActivityRegisterSchoolSelect;
    @ViewById(R.id.ll_activity_register_teacher_container) LinearLayout mLlActivityRegisterTeacherContainer;
    @ViewById(R.id.et_activity_register_teacher_input) EditText mEtActivityRegisterTeacherInput;
    @ViewById(R.id.ll_activity_register_photo_container) LinearLayout mLlActivityRegisterPhotoContainer;
    @ViewById(R.id.img_activity_register_photo_image) ImageView mImgActivityRegisterPhotoImage;
    @ViewById(R.id.btn_activity_register_confirm) Button mBtnActivityRegisterConfirm;
    /**
     * Holds the values prefilled from the stage's first participant, plus stageId and later the
     * participant _id. On confirm every key is copied into the request body. Whether _id has a
     * value decides between update and create.
     */
    private JSONObject mForm;// 表单数据
    /**
     * The whole current-stage result. It is kept so that orderSubmit can use its name as the
     * commodity name for payment.
     */
    private JSONObject mActivityCurrentStage;
    /**
     * Each of these stays null when the stage reply has no such key. After initActivityForm,
     * mRequiredFields lists every displayed field. mMustInputFields drives checkForm and the
     * unconditional overlay on confirm. mOptionnalInputFields only adds inputs that are non-empty.
     */
    private JSONArray mRequiredFields, mOptionnalInputFields, mMustInputFields;// 对应当前阶段活动要求，字段必填或可选
    /**
     * Set from the activity request. It only changes the name row's label and hint; validation and
     * the request body are the same for both sponsor types.
     */
    private boolean isSchool;// 部门类型，发起方为学校时为真
    /**
     * True only when the stage has at least one level and none of them has isFree true. When set,
     * it forces the paid wording on the confirm button whatever level is picked.
     */
    private boolean isNeedPay;// 该活动阶段是否需要缴费
    private String mActivityId;
    /**
     * mLevels comes from the stage, the other two from the activity. mAgeGradesArray is indexed by
     * the position the grade picker returns. mAgeGradesCodeArray collects each grade's code in
     * reply order.
     */
    private JSONArray mLevels, mAgeGradesArray ,mAgeGradesCodeArray;// 考级级别列表，年级列表，年级代码列表，由后台返回
    /**
     * Both start as empty objects, so getStringValue and has can run on them before any pick. The
     * distributor's _id is sent in the participant body and again in the registration request.
     */
    private JSONObject mSelectedDistributorData, mSelectedSchoolData;// 选中的代理、学校信息
    private IdentityCategoryGvAdapter mIdentityCategoryGvAdapter;
    /**
     * -1 means nothing was picked in this session. These indexes are passed to the list screen as
     * selectedPosition and replaced by what it returns. The identity position starts at 0, the
     * first entry of mIdentityTypes, so an untouched form submits that type.
     */
    private int mDistributorListSelectedPosition = -1, mAgeGradeListSelectedPosition = -1, mSchoolListSelectedPosition = -1, mLevelListSelectedPosition = -1, mSelectedIdentityCategoryPosition = 0; // 选项列表选中项的索引
    //证件类型
    private JSONArray mIdentityTypes;
    /**
     * Camera and gallery share RESULT_REQUEST_PHOTO because both lead to the same crop step. The
     * crop result, under RESULT_REQUEST_PHOTO_CROP, starts the upload.
     */
    private final int RESULT_REQUEST_PHOTO = 1005, RESULT_REQUEST_PHOTO_CROP = 1006;
    /**
     * fileUri is the crop input: camera() sets it to a new output file, and a gallery result
     * replaces it with the picked image. fileCropUri is where the cropped image is written.
     */
    private Uri fileUri,fileCropUri;
    /**
     * tempFileName is the server's result for the last successful upload; checkForm requires it
     * and the body sends it as photo. tempFileLocalPath is the cropped file on disk that gets
     * uploaded and displayed.
     */
    private String tempFileName, tempFileLocalPath;
    /**
     * Created on the first upload and reused for later ones; onDestroy stops it. The other
     * requests go through their own startRequest and are not queued here.
     */
    private RequestQueue mRequestQueue;

    @AfterViews
    public void init() {
        // The action bar is configured before any request, so the title shows while data loads.
        initActionBar();

        // The caller passes activityId as an extra. It goes unchanged into both loading requests,
        // the distributor picker and the participant body; a missing extra yields null in all of
        // them.
        mActivityId = getIntent().getStringExtra("activityId");
        // These arrays and objects are created before the requests start, so the reply callbacks
        // can append to them and read them without null checks.
        mAgeGradesCodeArray = new JSONArray();
        mAgeGradesArray = new JSONArray();
        // Must run before initActivityForm, because the stage callback matches a prefilled
        // identity type against mIdentityTypes.
        initActivityIdentityTypes();

        mForm = new JSONObject();
        mSelectedDistributorData = new JSONObject();
        mSelectedSchoolData = new JSONObject();

        // 获取活动基本信息
        initActivityForm();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_activity_register_ab_title));
    }

    @Override
    protected void onDestroy() {
        // Stops the upload queue, if an upload ever created one, before the base class tears the
        // activity down.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Starts two requests that run independently, so their callbacks can arrive in either order.
     * The activity request only sets the age grades and isSchool. The stage request builds mForm,
     * renders the form and sets the button text. Only the stage request shows the loading dialog.
     */
    private void initActivityForm() {
        final ReqActivity reqActivity = new ReqActivity();
        reqActivity.setActivityId(mActivityId);
        reqActivity.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                // A JSON parse failure or a missing success key throws here and is caught below,
                // where it is only printed; the form then stays unrendered by this reply.
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");
                            // 获取可选年级
                            if (JsonUtils.hasValue(result, "ageGrades")) {
                                JSONArray ageGrades = result.getJSONArray("ageGrades");
                                if (ageGrades != null && ageGrades.length() > 0) {
                                    for (int i = 0; i < ageGrades.length(); i++) {
                                        mAgeGradesCodeArray.put(ageGrades.getJSONObject(i).getString("code"));
                                    }
                                }
                                // Replaces the empty array from init with the full grade objects.
                                // The grade picker receives them as a string, and
                                // onItemSelectCallBack and the confirm handler index into them.
                                mAgeGradesArray = JsonUtils.getArrayValue(result, "ageGrades");
                            }

                            // 判断发起方是否为学校
                            if (JsonUtils.hasValue(result, "sponsor") && "school".equals(result.getJSONObject("sponsor").getString("type"))) {
                                isSchool = true;
                            } else {
                                isSchool = false;
                            }
                            // Setting the label here also covers a stage reply that already
                            // rendered the form while isSchool was still false.
                            if (isSchool) {
                                mTvActivityRegisterName.setText("孩子姓名");
                                mEtActivityRegisterNameInput.setHint("请输入孩子姓名");
                            }
                        }
                    } else {
                        // A failed reply without an error message gives the user no visible
                        // feedback.
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Errors are only logged. Unlike the stage request, this one opened no dialog, so
                // there is nothing to close.
                Log.e(TAG, error.toString());
            }
        });
        reqActivity.startRequest();

        ReqActivityStageCurrent reqActivityStageCurrent = new ReqActivityStageCurrent();
        reqActivityStageCurrent.setActivityId(mActivityId);
        reqActivityStageCurrent.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The dialog opens when the request starts and closes on both completion and
                // error.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // Closing the dialog before parsing keeps the screen usable even when parsing
                // fails below.
                hideLoadingDialog();

                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            // Stored whole for orderSubmit, which reads its name.
                            mActivityCurrentStage = resp.getJSONObject("result");
                            if (JsonUtils.hasValue(mActivityCurrentStage, "fields")) {
                                JSONObject fields = mActivityCurrentStage.getJSONObject("fields");
                                if (JsonUtils.hasValue(fields, "required")) {
                                    // mRequiredFields is then passed to contactJSONArray with the
                                    // optional list and decides which rows showRegisterForm shows.
                                    // mMustInputFields, a copy kept without the optional ones,
                                    // decides what checkForm enforces.
                                    mRequiredFields = fields.getJSONArray("required");
                                    mMustInputFields = new JSONArray(mRequiredFields.toString());
                                }
                                if (JsonUtils.hasValue(fields, "optional")) {
                                    mOptionnalInputFields = fields.getJSONArray("optional");
                                    // The merge needs a required list. With optional fields alone,
                                    // mRequiredFields stays null and showRegisterForm is not
                                    // called, so the rows stay as the layout defines them.
                                    if (null != mRequiredFields) {
                                        JsonUtils.contactJSONArray(mRequiredFields, fields.getJSONArray("optional"));
                                    }
                                }
                            }

                            // Null is replaced by an empty list, so the contains checks below need
                            // no null guards of their own.
                            ArrayList<String> requiredFieldsList = JsonUtils.convertJSONArrayToStringList(mRequiredFields);
                            if (requiredFieldsList == null) {
                                requiredFieldsList = new ArrayList<>();
                            }

                            // The stage's own _id becomes stageId, which activityRegister sends to
                            // name the stage being registered for.
                            mForm.put("stageId", JsonUtils.getStringValue(mActivityCurrentStage, "_id"));
                            // 获取该阶段的考级级别
                            if (JsonUtils.hasValue(mActivityCurrentStage, "levels")) {
                                // Levels come from the stage, not the activity. They feed the
                                // level picker, the confirm button, the exam check and both
                                // payment steps.
                                mLevels = mActivityCurrentStage.getJSONArray("levels");

                                // 判断该活动阶段是否需要缴费
                                if (mLevels != null && mLevels.length() > 0) {
                                    boolean hasFree = false;
                                    for (int i = 0; i < mLevels.length(); i++) {
                                        // getBoolean throws when a level lacks isFree, which skips
                                        // the rest of this handler.
                                        if (mLevels.getJSONObject(i).getBoolean("isFree")) {
                                            hasFree = true;
                                            break;
                                        }
                                    }
                                    isNeedPay = !hasFree;
                                }
                            } else {
                                // A stage without a levels key never asks for payment through this
                                // flag.
                                isNeedPay = false;
                            }

                            // 提前填写报名信息
                            JSONObject participant = null;
                            // Only the first participant is used for prefill, whatever the array
                            // holds after it.
                            if (JsonUtils.hasValue(mActivityCurrentStage, "participants") && mActivityCurrentStage.getJSONArray("participants").length() > 0) {
                                participant = mActivityCurrentStage.getJSONArray("participants").getJSONObject(0);
                            }
                            if (participant != null) {
                                // A prefilled _id routes confirm to updateParticipant instead of
                                // createParticipant.
                                mForm.put("_id", JsonUtils.getStringValue(participant, "_id"));
                                mForm.put("name", JsonUtils.getStringValue(participant, "name"));
                                mForm.put("mobile", JsonUtils.getStringValue(participant, "mobile"));

                                if (JsonUtils.hasValue(participant, "identity")) {
                                    // The loop has no break, so the last matching type wins, and
                                    // an unknown type leaves _identityType unset. The grid's
                                    // selected position and label follow the match.
                                    JSONObject identity = participant.getJSONObject("identity");
                                    //拿到证件类型
                                    for (int i = 0; i < mIdentityTypes.length() ; i++) {
                                        if(mIdentityTypes.getJSONObject(i).getString("code").equals(identity.getString("type"))){
                                            // The whole type object is kept under _identityType.
                                            // Since confirm copies every mForm key, it also
                                            // reaches the request body next to the identity object
                                            // built there.
                                            mForm.put("_identityType", mIdentityTypes.getJSONObject(i));
                                            mSelectedIdentityCategoryPosition = i;
                                            mTvActivityRegisterIdentityName.setText(mIdentityTypes.getJSONObject(i).getString("name"));
                                        }
                                    }
                                    // The identity number is prefilled even when its type matched
                                    // none of mIdentityTypes; the grid then keeps position 0.
                                    mForm.put("identity", JsonUtils.getStringValue(identity, "code"));
                                }

                                // Each of these values falls back to an empty string when its
                                // parent object or key is missing, so every key below exists in
                                // mForm once a participant is found. grade holds display text,
                                // while ageGrade holds the code sent to the server.
                                String grade = "";
                                if (JsonUtils.hasValue(participant, "ageGrade") && JsonUtils.hasValue(participant.getJSONObject("ageGrade"), "text")) {
                                    grade = JsonUtils.getStringValue(participant.getJSONObject("ageGrade"), "text");
                                }
                                mForm.put("grade", grade);
                                String ageGrade = "";
                                if (JsonUtils.hasValue(participant, "ageGrade") && JsonUtils.hasValue(participant.getJSONObject("ageGrade"), "code")) {
                                    ageGrade = JsonUtils.getStringValue(participant.getJSONObject("ageGrade"), "code");
                                }
                                mForm.put("ageGrade", ageGrade);
                                String school = "";
                                if (JsonUtils.hasValue(participant, "school") && JsonUtils.hasValue(participant.getJSONObject("school"), "name")) {
                                    school = JsonUtils.getStringValue(participant.getJSONObject("school"), "name");
                                }
                                mForm.put("school", school);
                                String schoolId = "";
                                if (JsonUtils.hasValue(participant, "school") && JsonUtils.hasValue(participant.getJSONObject("school"), "_id")) {
                                    schoolId = JsonUtils.getStringValue(participant.getJSONObject("school"), "_id");
                                }
                                mForm.put("schoolId", schoolId);
                                String levelId = "";
                                if (JsonUtils.hasValue(participant, "level") && JsonUtils.hasValue(participant.getJSONObject("level"), "_id")) {
                                    levelId = JsonUtils.getStringValue(participant.getJSONObject("level"), "_id");
                                }
                                mForm.put("levelId", levelId);
                                String levelCode = "";
                                if (JsonUtils.hasValue(participant, "level") && JsonUtils.hasValue(participant.getJSONObject("level"), "code")) {
                                    levelCode = JsonUtils.getStringValue(participant.getJSONObject("level"), "code");
                                }
                                mForm.put("levelCode", levelCode);
                                String levelName = "";
                                if (JsonUtils.hasValue(participant, "level") && JsonUtils.hasValue(participant.getJSONObject("level"), "name")) {
                                    levelName = JsonUtils.getStringValue(participant.getJSONObject("level"), "name");
                                }
                                mForm.put("levelName", levelName);
                                // Matches the stored level code against each stage level and keeps
                                // the first match's full object. updateConfirmBtnText reads it
                                // while no level has been picked in this session.
                                if (JsonUtils.hasValue(mForm, "levelCode")) {
                                    for (int i = 0; i < mLevels.length(); i++) {
                                        if (levelCode.equals(mLevels.getJSONObject(i).getString("code"))) {
                                            mForm.put("level", mLevels.getJSONObject(i));
                                            break;
                                        }
                                    }
                                }
                                String teacherName = JsonUtils.getStringValue(participant, "teacherName");
                                mForm.put("teacherName", teacherName);

                                if (JsonUtils.hasValue(participant, "photoThumbnail")) {
                                    // Prefixes ApiConstant.BASE_URL to the relative thumbnail path
                                    // and stores the result under photo.
                                    mForm.put("photo", ApiConstant.BASE_URL + JsonUtils.getStringValue(participant, "photoThumbnail"));
                                }
                            }

                            // 只有一个考级级别可供选择时，默认选中
                            if (mLevels != null && mLevels.length() == 1 && !requiredFieldsList.contains("levelCode")) {
                                mForm.put("level", mLevels.getJSONObject(0));
                                mForm.put("levelCode", mLevels.getJSONObject(0).getString("code"));
                                mForm.put("levelId", mLevels.getJSONObject(0).getString("_id"));
                            }


                            // 注册信息
                            JSONObject registration = null;
                            // Registration details exist only inside a participant, so a
                            // first-time registrant skips this block and its keys stay absent from
                            // mForm.
                            if (participant != null && JsonUtils.hasValue(participant, "registration")) {
                                registration = participant.getJSONObject("registration");
                            }
                            if (registration != null) {
                                String certificate = "";
                                // The certificate value comes from the secret key under
                                // registration.certificate, and an absent one is stored as an
                                // empty string.
                                if (JsonUtils.hasValue(registration, "certificate") && JsonUtils.hasValue(registration.getJSONObject("certificate"), "secret")) {
                                    certificate = JsonUtils.getStringValue(registration.getJSONObject("certificate"), "secret");
                                }
                                mForm.put("certificate", certificate);


                                String distributorId = "";
                                if (JsonUtils.hasValue(registration, "distributor") && JsonUtils.hasValue(registration.getJSONObject("distributor"), "_id")) {
                                    distributorId = JsonUtils.getStringValue(registration.getJSONObject("distributor"), "_id");
                                }
                                // The distributor's id and name are kept as a pair, so
                                // showRegisterForm can show the name and mirror both into
                                // mSelectedDistributorData.
                                mForm.put("distributorId", distributorId);
                                String distributor = "";
                                if (JsonUtils.hasValue(registration, "distributor") && JsonUtils.hasValue(registration.getJSONObject("distributor"), "name")) {
                                    distributor = JsonUtils.getStringValue(registration.getJSONObject("distributor"), "name");
                                }
                                mForm.put("distributor", distributor);
                            }

                            // 是否已经报名(isCompleted为真表示已经报名成功，已添加报名)
                            boolean registered = false;
                            // registered is true only when the order block exists and its
                            // isCompleted is true. An order that is not yet completed keeps the
                            // form open for editing.
                            if (registration != null && JsonUtils.hasValue(registration, "order") && JsonUtils.hasValue(registration.getJSONObject("order"), "isCompleted")) {
                                registered = registration.getJSONObject("order").getBoolean("isCompleted");
                            }
                            // An already registered participant leaves the screen at once with
                            // RESULT_OK, after a toast when an online exam is still due.
                            if (registered) { // 已经报名
                                // 判断是否已在线考试
                                boolean isOnlineExamRequired = false;// 是否需要在线考试，从考试级别配置读取
                                if (JsonUtils.hasValue(registration, "level") && JsonUtils.hasValue(registration.getJSONObject("level"), "isOnlineExamRequired")) {
                                    isOnlineExamRequired = registration.getJSONObject("level").getBoolean("isOnlineExamRequired");
                                }
                                JSONObject test = null;
                                if (JsonUtils.hasValue(participant, "test")) {
                                    test = participant.getJSONObject("test");
                                }

                                // 需要在线考试且考试未结束时，判断是否仍需进入在线答题
                                boolean needOnlineExam = false;
                                // The exam is still due only when the registered level requires it
                                // and the test either does not exist or has no endTime.
                                if (isOnlineExamRequired && (test == null || !JsonUtils.hasValue(test, "endTime"))) {
                                    // 解析需要考试的级别的考试时长
                                    JSONObject levelConfig = getLevelConfig(mLevels, registration.getJSONObject("level").getString("_id"));
                                    String durationOfExam = null;
                                    if (levelConfig != null && JsonUtils.hasValue(levelConfig, "durationOfExam")) {
                                        durationOfExam = JsonUtils.getStringValue(levelConfig, "durationOfExam");
                                    }

                                    // 已开始考试时，按开始时间与考试时长（分钟）判断
                                    if (test != null && durationOfExam != null) {
                                        // Minutes since the test started, truncated by integer
                                        // division. Example: a start 25 minutes and 40 seconds ago
                                        // gives 25; with durationOfExam "30", 25 < 30 keeps the
                                        // exam due, while "20" does not. durationOfExam must parse
                                        // as a whole number.
                                        long examMin = (new Date().getTime() - CommonUtils.utc2Local(JsonUtils.getStringValue(test, "startTime"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").getTime()) / (60 * 1000);
                                        if (examMin < Long.parseLong(durationOfExam)) {
                                            needOnlineExam = true;
                                        } else {
                                            needOnlineExam = false;
                                        }
                                    } else {
                                        // Without a started test, or without a known duration, the
                                        // exam is treated as due.
                                        needOnlineExam = true;
                                    }
                                }

                                if (needOnlineExam) {
                                    Toast.makeText(ActivityRegisterActivity.this, "需要在线答题，请进入在线答题", Toast.LENGTH_SHORT).show();
                                }

                                setResult(RESULT_OK);
                                finish();
                            } else { // 未报名，初始化表单中的默认值
                                // For a new registrant whose displayed fields include mobile, the
                                // account's contact number fills the form when the participant
                                // gave none.
                                if (requiredFieldsList != null && requiredFieldsList.size() != 0) {
                                    if (requiredFieldsList.contains("mobile") && !JsonUtils.hasValue(mForm, "mobile")) {
                                        mForm.put("mobile", UserInfoUtils.getUserInfo().getContact().getMobile());
                                    }
                                }
                            }
                            // The form is rendered only when the stage lists required fields, and
                            // only after mForm has been prefilled, so each row can read its value.
                            if (mRequiredFields != null) {
                                showRegisterForm();
                            }

                            // Runs after isNeedPay and any prefilled level are known; a later
                            // level pick calls it again.
                            updateConfirmBtnText();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqActivityStageCurrent.startRequest();
    }

    /**
     * Linear search by _id that returns the first matching level. It returns null when levels is
     * null, empty or has no match, and also when a level without _id throws before a match. id
     * must not be null.
     */
    private JSONObject getLevelConfig(JSONArray levels, String id) {
        JSONObject level = null;
        if (levels != null && levels.length() > 0) {
            try {
                for (int i = 0; i < levels.length(); i++) {
                    if (id.equals(levels.getJSONObject(i).getString("_id"))) {
                        level = levels.getJSONObject(i);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return level;
    }

    /**
     * Called once per stage reply. Each field key it knows shows its row when present in the
     * merged list, fills that row from mForm and wires its picker; otherwise the row is hidden.
     */
    private void showRegisterForm() {
        ArrayList<String> requiredFieldsList = JsonUtils.convertJSONArrayToStringList(mRequiredFields);
        if (requiredFieldsList == null) {
            // Hides the whole scroll container when no list can be built from mRequiredFields.
            mCsvActivityRegisterContainer.setVisibility(View.GONE);
        } else {
            mCsvActivityRegisterContainer.setVisibility(View.VISIBLE);
            // 参赛码，参赛证 OR 其它凭证编号
            if (requiredFieldsList.contains("certificate")) {
                mLlActivityRegisterCertificateContainer.setVisibility(View.VISIBLE);
                if (JsonUtils.hasValue(mForm, "certificate")) {
                    mEtActivityRegisterCertificateInput.setText(JsonUtils.getStringValue(mForm, "certificate"));
                }
            } else {
                mLlActivityRegisterCertificateContainer.setVisibility(View.GONE);
            }

            // 发卡机构信息
            if (requiredFieldsList.contains("distributorId")) {
                mLlActivityRegisterDistributorContainer.setVisibility(View.VISIBLE);
                try {
                    if (JsonUtils.hasValue(mForm, "distributor")) {
                        mTvActivityRegisterDistributorInput.setText(mForm.getString("distributor"));
                        // Mirrors the prefilled distributor into mSelectedDistributorData, so
                        // confirm and activityRegister send its _id without a new pick.
                        mSelectedDistributorData.put("_id", JsonUtils.getStringValue(mForm, "distributorId")).put("name", mForm.getString("distributor"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mTvActivityRegisterDistributorInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The distributor list is searchable and scoped to this activity; the
                        // current index is passed so the list can mark it.
                        ActivityRegisterItemSelectListActivity_.intent(ActivityRegisterActivity.this).extra("category", "distributor").extra("activityId", mActivityId).extra("needSearch", true).extra("selectedPosition", mDistributorListSelectedPosition).startForResult(REQ_CODE_ITEM_SELECT);
                    }
                });
            } else {
                mLlActivityRegisterDistributorContainer.setVisibility(View.GONE);
            }

            // 小孩姓名
            if (requiredFieldsList.contains("name")) {
                mLlActivityRegisterNameContainer.setVisibility(View.VISIBLE);
                // School sponsors label the row as the child's name, others as the contestant's
                // name; a prefilled name replaces the hint with real text.
                if (isSchool) {
                    mTvActivityRegisterName.setText("孩子姓名");
                    if (JsonUtils.hasValue(mForm, "name")) {
                        mEtActivityRegisterNameInput.setText(JsonUtils.getStringValue(mForm, "name"));
                    } else {
                        mEtActivityRegisterNameInput.setHint("请输入孩子姓名");
                    }
                } else {
                    mTvActivityRegisterName.setText("选手姓名");
                    if (JsonUtils.hasValue(mForm, "name")) {
                        mEtActivityRegisterNameInput.setText(JsonUtils.getStringValue(mForm, "name"));
                    } else {
                        mEtActivityRegisterNameInput.setHint("请输入选手姓名");
                    }
                }
            } else {
                mLlActivityRegisterNameContainer.setVisibility(View.GONE);
            }

            // 手机号码
            if (requiredFieldsList.contains("mobile")) {
                mLlActivityRegisterMobileContainer.setVisibility(View.VISIBLE);
                String phoneNumber;
                if (JsonUtils.hasValue(mForm, "mobile")) {
                    phoneNumber = JsonUtils.getStringValue(mForm, "mobile");
                } else {
                    // When the form holds no mobile, the account's contact number is shown. A null
                    // number becomes an empty field, so checkForm reports it as missing.
                    phoneNumber = UserInfoUtils.getUserInfo().getContact().getMobile();
                }
                phoneNumber = phoneNumber != null ? phoneNumber : "";
                mEtActivityRegisterMobileInput.setText(phoneNumber);
            } else {
                mLlActivityRegisterMobileContainer.setVisibility(View.GONE);
            }

            // 证件类型
            if (requiredFieldsList.contains("identity")) {
                mLlActivityRegisterIdentityContainer.setVisibility(View.VISIBLE);
                // A new adapter over the shared identity list is set on each render. It reads
                // mSelectedIdentityCategoryPosition, so a prefilled type shows as checked.
                mIdentityCategoryGvAdapter = new IdentityCategoryGvAdapter(mIdentityTypes);
                mCgvIdentityCategory.setAdapter(mIdentityCategoryGvAdapter);

                mCgvIdentityCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unchecks the previously selected cell by its child index and checks the
                        // clicked one directly, without redrawing the grid. The position field
                        // then moves, so later getView calls agree with what is shown.
                        ImageView imgIndicator1 = (ImageView) parent.getChildAt(mSelectedIdentityCategoryPosition).findViewById(R.id.img_activity_register_identity_radio_btn);
                        ImageView imgIndicator2 = (ImageView) view.findViewById(R.id.img_activity_register_identity_radio_btn);
                        imgIndicator1.setImageResource(R.mipmap.radio);
                        imgIndicator2.setImageResource(R.mipmap.radio_checked);
                        mSelectedIdentityCategoryPosition = position;

                        // The label above the grid follows the choice; the grid stays open until
                        // its header is tapped again.
                        JSONObject identity = (JSONObject) mIdentityCategoryGvAdapter.getItem(position);
                        if (identity != null) {
                            mTvActivityRegisterIdentityName.setText(JsonUtils.getStringValue(identity, "name"));
                        }
                    }
                });

                if (JsonUtils.hasValue(mForm, "identity")) {
                    mEtActivityRegisterIdentityInput.setText(JsonUtils.getStringValue(mForm, "identity"));
                }
            } else {
                mLlActivityRegisterIdentityContainer.setVisibility(View.GONE);
            }

            // 年级
            if (requiredFieldsList.contains("ageGrade")) {
                mLlActivityRegisterAgeGradeContainer.setVisibility(View.VISIBLE);
                mTvActivityRegisterAgeGradeSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Grades go to the list screen as a JSON string from the activity reply;
                        // before that reply arrives the array is still empty.
                        ActivityRegisterItemSelectListActivity_.intent(ActivityRegisterActivity.this).extra("category", "ageGrade").extra("needSearch", false).extra("ageGradesData", mAgeGradesArray.toString()).extra("selectedPosition", mAgeGradeListSelectedPosition).startForResult(REQ_CODE_ITEM_SELECT);
                    }
                });
                if (JsonUtils.hasValue(mForm, "grade")) {
                    mTvActivityRegisterAgeGradeSelect.setText(JsonUtils.getStringValue(mForm, "grade"));
                }
            } else {
                mLlActivityRegisterAgeGradeContainer.setVisibility(View.GONE);
            }

            // 学校
            if (requiredFieldsList.contains("schoolId")) {
                mLlActivityRegisterSchoolContainer.setVisibility(View.VISIBLE);
                mTvActivityRegisterSchoolSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The school list is searchable and, unlike the distributor list, gets no
                        // activityId.
                        ActivityRegisterItemSelectListActivity_.intent(ActivityRegisterActivity.this).extra("category", "school").extra("needSearch", true).extra("selectedPosition", mSchoolListSelectedPosition).startForResult(REQ_CODE_ITEM_SELECT);
                    }
                });
                if (JsonUtils.hasValue(mForm, "school")) {
                    mTvActivityRegisterSchoolSelect.setText(JsonUtils.getStringValue(mForm, "school"));
                }
            } else {
                mLlActivityRegisterSchoolContainer.setVisibility(View.GONE);
            }

            // 考级级别
            if (requiredFieldsList.contains("levelCode")) {
                mLlActivityRegisterLevelContainer.setVisibility(View.VISIBLE);
                mTvActivityRegisterLevelSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stage without levels still opens the list, with an empty array,
                        // because toString on null would fail.
                        JSONArray levelsData = mLevels;
                        if (levelsData == null) {
                            levelsData = new JSONArray();
                        }
                        ActivityRegisterItemSelectListActivity_.intent(ActivityRegisterActivity.this).extra("category", "level").extra("needSearch", false).extra("levelsData", levelsData.toString()).extra("selectedPosition", mLevelListSelectedPosition).startForResult(REQ_CODE_ITEM_SELECT);
                    }
                });
                // Shows the prefilled level name. A single auto-selected level sets no levelName,
                // but its row is hidden in that case anyway.
                if (JsonUtils.hasValue(mForm, "levelName")) {
                    mTvActivityRegisterLevelSelect.setText(JsonUtils.getStringValue(mForm, "levelName"));
                }
            } else {
                mLlActivityRegisterLevelContainer.setVisibility(View.GONE);
            }

            // 推荐老师
            if (requiredFieldsList.contains("teacherName")) {
                mLlActivityRegisterTeacherContainer.setVisibility(View.VISIBLE);
                if (JsonUtils.hasValue(mForm, "teacherName")) {
                    mEtActivityRegisterTeacherInput.setText(JsonUtils.getStringValue(mForm, "teacherName"));
                }
            } else {
                mLlActivityRegisterTeacherContainer.setVisibility(View.GONE);
            }

            // 照片
            if (requiredFieldsList.contains("photo")) {
                mLlActivityRegisterPhotoContainer.setVisibility(View.VISIBLE);
                // Tapping the photo opens the capture-or-gallery choice; the image view changes
                // only after a successful upload.
                mImgActivityRegisterPhotoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIcon();
                    }
                });
            }else{
                // With no photo row, confirm sends a photo only if one was uploaded, and checkForm
                // asks for one only when photo is mandatory.
                mLlActivityRegisterPhotoContainer.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Builds the fixed identity type list in the order that positions depend on: index 0 is
     * idcard, the default selection and the only type that checkForm length-checks. The codes are
     * what the server receives as identity.type, and the names are what the grid and the label
     * show.
     */
    private void initActivityIdentityTypes(){
        mIdentityTypes = new JSONArray();
        JSONObject idCard = new JSONObject();
        JSONObject passport = new JSONObject();
        JSONObject hongkongPass = new JSONObject();
        JSONObject taiwanPass = new JSONObject();
        JSONObject others = new JSONObject();

        try {
            idCard.put("code","idcard");
            idCard.put("name","身份证");
            passport.put("code","passport");
            passport.put("name","护照");
            hongkongPass.put("code","hongkong_pass");
            hongkongPass.put("name","港胞证");
            taiwanPass.put("code","taiwan_pass");
            taiwanPass.put("name","台胞证");
            others.put("code","others");
            others.put("name","其他");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The insertion order here fixes each type's grid position, which both the prefill match
        // and the confirm body use as an index.
        mIdentityTypes.put(idCard);
        mIdentityTypes.put(passport);
        mIdentityTypes.put(hongkongPass);
        mIdentityTypes.put(taiwanPass);
        mIdentityTypes.put(others);
    }

    /**
     * Caches the two child views of one grid cell, so recycled cells skip findViewById.
     */
    private static class IdentityCategoryGvItemHolder {
        ImageView imgRadioIndicator;
        TextView txtIdentityCategoryName;
    }

    /**
     * Grid adapter over the identity types. The checked state comes from the activity's
     * mSelectedIdentityCategoryPosition, not from the data.
     */
    private class IdentityCategoryGvAdapter extends BaseAdapter {
        JSONArray mIdentityCategoryArray;

        public IdentityCategoryGvAdapter(JSONArray identityCategories) {
            mIdentityCategoryArray = identityCategories;
        }

        @Override
        public int getCount() {
            // A null array shows an empty grid instead of failing.
            return mIdentityCategoryArray == null ? 0 : mIdentityCategoryArray.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                // An out-of-range position makes getJSONObject throw; the exception is caught and
                // null is returned.
                jsonObject = mIdentityCategoryArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0; the click handler works from position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JSONObject data = (JSONObject) getItem(position);
            IdentityCategoryGvItemHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ActivityRegisterActivity.this);
                // Inflating with a null parent ignores the item layout's own root layout params.
                // Recycled views reuse the holder stored in their tag.
                convertView = inflater.inflate(R.layout.activity_promote_activity_register_identity_gv_item, null);
                holder = new IdentityCategoryGvItemHolder();
                holder.imgRadioIndicator = (ImageView) convertView.findViewById(R.id.img_activity_register_identity_radio_btn);
                holder.txtIdentityCategoryName = (TextView) convertView.findViewById(R.id.txt_activity_register_identity_category_name);
                convertView.setTag(holder);
            } else {
                holder = (IdentityCategoryGvItemHolder) convertView.getTag();
            }

            // 选中、未选中样式
            if (position == mSelectedIdentityCategoryPosition) {
                holder.imgRadioIndicator.setImageResource(R.mipmap.radio_checked);
            } else {
                holder.imgRadioIndicator.setImageResource(R.mipmap.radio);
            }

            holder.txtIdentityCategoryName.setText(JsonUtils.getStringValue(data, "name"));

            return convertView;
        }
    }

    /**
     * Called after the stage reply and after each level pick. A picked index is only read from
     * mLevels, which only the stage reply sets.
     */
    private void updateConfirmBtnText() {
        try {
            // Paid wording is used when the whole stage is paid, or when the picked level (else
            // the level held in mForm) is not marked isFree true.
            JSONObject level = mLevelListSelectedPosition >= 0 ? mLevels.getJSONObject(mLevelListSelectedPosition) : (JsonUtils.hasValue(mForm, "level") ? mForm.getJSONObject("level") : null);
            // Example: isNeedPay false and a picked level without isFree gives the paid wording,
            // since optBoolean defaults to false; a picked level with isFree true, with isNeedPay
            // false, gives the plain confirm text.
            if (isNeedPay || (level != null && !level.optBoolean("isFree", false))) {
                mBtnActivityRegisterConfirm.setText("报名缴费");
            } else {
                mBtnActivityRegisterConfirm.setText("确定");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setIcon() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");

        // The choice comes back as the chosen label text, so the case labels must match the list
        // entries exactly; any other value does nothing.
        DialogChoice.getSelectDialog(ActivityRegisterActivity.this, selectItems, "方式选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String str) {
                switch (str) {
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

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 拍照图片的输出位置
        fileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private void photo() {
        // The gallery reuses the capture request code; its result supplies the picked image's URI
        // in data.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_PHOTO) {
            if (resultCode == ActivityRegisterActivity.RESULT_OK) {
                // A result whose data has no URI, as with the camera writing to EXTRA_OUTPUT,
                // keeps the fileUri that camera() set.
                if (data != null && data.getData() != null) {
                    // 相册选择
                    fileUri = data.getData();
                }
                // Each pick gets a fresh crop target and a 100 by 100 pixel output.
                fileCropUri = CommonUtils.getOutputMediaFileUri();
                cropImageUri(fileUri, fileCropUri, 100, 100, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            // A cancelled crop changes nothing. The path is resolved from fileCropUri, which was
            // set before the crop started, not from the result data.
            if (resultCode == ActivityRegisterActivity.RESULT_OK) {
                try {
                    // Any failure resolving the path or starting the upload shows a toast, and
                    // tempFileName keeps its previous value.
                    tempFileLocalPath = CommonUtils.getPath(ActivityRegisterActivity.this, fileCropUri);
                    uploadImage(tempFileLocalPath);
                } catch (Exception ex) {
                    Toast.makeText(ActivityRegisterActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the crop action with a 1:1 aspect and a fixed output size. With return-data false the
     * crop is written to outputUri, and the result comes back under requestCode.
     */
    private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY, int requestCode){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪比例1:1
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
        // Without network only a toast is shown and nothing is uploaded; no dialog is opened on
        // that path.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "上传文件的路径：" + filePath);
            // The URL is the core host plus the image upload path with "/category/photo" appended.
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("photo");
            Log.d(TAG, "上传文件的URL：" + sURL.toString());

            // 获取文件名
            File imageData = new File(filePath);
            // Drops the directory and the last four characters, as for a dot and a three-letter
            // extension: "/storage/x/IMG_1.jpg" gives "IMG_1".
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4);

            // 构造header
            Map<String, String> tempHeader = new HashMap<>();
            UserInfoBean mUserInfo = UserInfoUtils.getUserInfo();
            // getUserInfo must return a user here; a missing token only omits the access header.
            if (mUserInfo.getToken() != null) {
                tempHeader.put("X-Access-Token", mUserInfo.getToken());
            }

            // A multipart upload of the file under the part name "file", with the file length and
            // headers passed in. Progress is only logged.
            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // An upload error only logs; the user sees the dialog close without a toast,
                    // and tempFileName keeps its previous value.
                    hideLoadingDialog();
                    Log.d(TAG, "Upload error: " + volleyError.getMessage());
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String resResult) {
                    Log.d(TAG, resResult);
                    try {
                        JSONObject resJsonObj = new JSONObject(resResult);
                        // On success the result string becomes tempFileName, and the local cropped
                        // file is shown at 70 by 70 dp. A failed or unparsable reply shows a toast
                        // and leaves tempFileName as it was.
                        if (resJsonObj.getBoolean("success")) {
                            hideLoadingDialog();
                            tempFileName = resJsonObj.getString("result");
                            Log.d(TAG, "filePath = " + filePath);
                            File imageFile = new File(filePath);
                            if (imageFile.exists()) {
                                Picasso.with(ActivityRegisterActivity.this).load(imageFile).placeholder(R.mipmap.default_jxb_image).resize(CommonUtils.dip2px(ActivityRegisterActivity.this, 70), CommonUtils.dip2px(ActivityRegisterActivity.this, 70)).centerCrop().into(mImgActivityRegisterPhotoImage);
                            }
                        } else {
                            hideLoadingDialog();
                            Toast.makeText(ActivityRegisterActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                        Toast.makeText(ActivityRegisterActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, imageData, imageData.length(), tempHeader, null, "file", new ReqProfileImageUpload.MultipartProgressListener() {
                @Override
                public void transferred(long transfered, int progress) {
                    Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                }
            });

            // Every listener path above hides this dialog. One Volley queue is created on the
            // first upload and reused.
            showLoadingDialog();
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            mRequestQueue.add(requestFileUpload);
        }
    }

    /**
     * Walks mMustInputFields in server order and stops at the first failure with a toast naming
     * it; optional fields are never checked. It reads the widgets, so a prefilled value counts
     * only because showRegisterForm copied it into the view. Examples: a name of 1 or 17
     * characters fails the 2 to 16 range, a 10-digit mobile fails, and a 16-character idcard fails
     * while 15 or 18 pass.
     */
    private boolean checkForm() {
        boolean valid = true;

        try {
            //可选txt未填写时不对其进行校验
            if (mMustInputFields != null) {
                for (int i = 0; i < mMustInputFields.length(); i++) {
                    switch (mMustInputFields.getString(i)) {
                        case "certificate":// 参赛码，参赛证 OR 其它凭证编号
                            String certificate = mEtActivityRegisterCertificateInput.getText().toString().trim();
                            if (ValidateUtils.isEmpty(certificate)) {
                                valid = false;
                                Toast.makeText(this, "参赛码不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "distributorId":// 发卡机构信息
                            String distributorName = mTvActivityRegisterDistributorInput.getText().toString().trim();
                            if (ValidateUtils.isEmpty(distributorName)) {
                                valid = false;
                                Toast.makeText(this, "发卡机构不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "name":// 姓名
                            String name = mEtActivityRegisterNameInput.getText().toString().trim();
                            if (ValidateUtils.isEmpty(name)) {
                                valid = false;
                                Toast.makeText(this, "选手姓名不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }else if(name.length() < 2 || name.length() > 16){
                                valid = false;
                                Toast.makeText(this, "限2～16个字符以内", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "mobile":// 手机号码
                            String mobile = mEtActivityRegisterMobileInput.getText().toString().trim();
                            if (ValidateUtils.isEmpty(mobile)) {
                                valid = false;
                                Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }else if(mobile.length() != 11){
                                Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                                valid = false;
                                return false;
                            }
                            break;
                        case "identity":// 证件号码
                            String identity= mEtActivityRegisterIdentityInput.getText().toString().trim();
                            if(ValidateUtils.isEmpty(identity)){
                                valid = false;
                                Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            // The length rule applies only when the selected grid position is
                            // idcard; every other type needs only a non-empty number.
                            if("idcard".equals(mIdentityTypes.getJSONObject(mSelectedIdentityCategoryPosition).getString("code"))) {
                                String identityNumber = mEtActivityRegisterIdentityInput.getText().toString().trim();
                                if (identityNumber.length() != 15 && identityNumber.length() != 18) {
                                    valid = false;
                                    Toast.makeText(this, "身份证号码验证无效", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }

                            break;
                        case "ageGrade":// 年级
                            String ageGrade = mTvActivityRegisterAgeGradeSelect.getText().toString().trim();
                            if (ValidateUtils.isEmpty(ageGrade)) {
                                valid = false;
                                Toast.makeText(this, "年级不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "schoolId":// 学校
                            String schoolName = mTvActivityRegisterSchoolSelect.getText().toString().trim();
                            if (ValidateUtils.isEmpty(schoolName)) {
                                valid = false;
                                Toast.makeText(this, "就读学校不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "levelCode":// 考级级别
                            String level = mTvActivityRegisterLevelSelect.getText().toString().trim();
                            if (ValidateUtils.isEmpty(level)) {
                                valid = false;
                                Toast.makeText(this, "考试级别不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "teacherName":// 推荐老师
                            String teacherName = mEtActivityRegisterTeacherInput.getText().toString().trim();
                            if (ValidateUtils.isEmpty(teacherName)) {
                                valid = false;
                                Toast.makeText(this, "推荐老师不能为空", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case "photo":// 照片
                            // Only an upload made in this session sets tempFileName, so a photo
                            // prefilled from the participant does not satisfy this check.
                            if (ValidateUtils.isEmpty(tempFileName)) {
                                valid = false;
                                Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            // A field name that is not a string, or a bad identity index, ends validation as
            // invalid.
            e.printStackTrace();
            valid = false;
        }

        return valid;
    }

    @Click(R.id.ll_activity_register_identity_name_container)
    public void identitySelect(){
        // Toggles the identity type grid. A rotation of 360 degrees rests like 0, and 180 flips
        // the arrow while the grid is open.
        if(mLlActivityRegisterIdentityCategoryContainer.isShown()){
            mLlActivityRegisterIdentityCategoryContainer.setVisibility(View.GONE);
            mIvIdentityArrow.setRotation(360);
        } else{
            mLlActivityRegisterIdentityCategoryContainer.setVisibility(View.VISIBLE);
            mIvIdentityArrow.setRotation(180);
        }
    }

    @Click(R.id.btn_activity_register_confirm)
    public void btnActivityRegisterConfirm() {
        // Nothing is sent unless every mandatory field passes checkForm.
        if (checkForm()) {
            JSONObject params = null;
            // 复制表单数据
            try {
                // Copies every mForm key into a new object, so the body also carries helper keys
                // such as level, _identityType, grade, school and distributor. The overlays below
                // change only params, and mForm stays as loaded.
                ArrayList<String> nameList = JsonUtils.convertJSONArrayToStringList(mForm.names());
                String[] names = nameList.toArray(new String[nameList.size()]);
                params = new JSONObject(mForm, names);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // activityId and the typed name are always set, whatever fields the stage lists.
                params.put("activityId", mActivityId);
                String name = mEtActivityRegisterNameInput.getText().toString();
                params.put("name", name);

                JSONObject identity = new JSONObject();
                String identityCode = mEtActivityRegisterIdentityInput.getText().toString().trim();
                // The identity object is always built from the grid position and the number field,
                // even when the identity row is hidden.
                identity.put("type", mIdentityTypes.getJSONObject(mSelectedIdentityCategoryPosition).getString("code"));
                identity.put("code", identityCode);
                params.put("identity", identity);

                // Mandatory fields overwrite the copied value, except pickers left unpicked, which
                // keep it. The optional loop below overwrites only when its input is non-empty.
                if (mMustInputFields != null) {
                    String mobile;
                    for (int i = 0; i < mMustInputFields.length(); i++) {
                        switch (mMustInputFields.getString(i)) {
                            case "distributorId":// 发卡机构信息
                                // A mandatory distributor is overwritten with the selection's _id,
                                // which a pick or the prefill mirror in showRegisterForm has set.
                                params.put("distributorId", JsonUtils.getStringValue(mSelectedDistributorData, "_id"));
                                break;
                            case "mobile":// 手机号码
                                mobile = mEtActivityRegisterMobileInput.getText().toString().trim();
                                params.put("mobile", mobile);
                                break;
                            case "ageGrade":// 年级
                                if (mAgeGradeListSelectedPosition >= 0) {
                                    // Example: a grade picked at index 1 sends
                                    // mAgeGradesArray[1].code; with no pick the code copied from
                                    // mForm remains.
                                    params.put("ageGrade", mAgeGradesArray.getJSONObject(mAgeGradeListSelectedPosition).getString("code"));
                                }
                                break;
                            case "schoolId":// 学校
                                if (mSelectedSchoolData.has("_id")) {
                                    // Only a school picked in this session has an _id here;
                                    // otherwise the prefilled schoolId from mForm stays in the
                                    // body.
                                    params.put("schoolId", mSelectedSchoolData.getString("_id"));
                                }
                                break;
                            case "levelCode":// 考级级别
                                if (mLevelListSelectedPosition >= 0) {
                                    // With no pick, the levelCode copied from mForm remains,
                                    // including one set by the single-level default.
                                    params.put("levelCode", mLevels.getJSONObject(mLevelListSelectedPosition).getString("code"));
                                }
                                break;
                            case "teacherName":// 推荐老师
                                String teacherName = mEtActivityRegisterTeacherInput.getText().toString().trim();
                                params.put("teacherName", teacherName);
                                break;
                            case "photo":// 照片
                                // checkForm has already required tempFileName to be non-empty when
                                // photo is mandatory.
                                params.put("photo", tempFileName);
                                break;
                        }
                    }
                }

                if (mOptionnalInputFields != null) {
                    String mobile;
                    for (int i = 0; i < mOptionnalInputFields.length(); i++) {
                        switch (mOptionnalInputFields.getString(i)) {
                            case "certificate":// 参赛码，参赛证 OR 其它凭证编号
                                // Certificate appears only in this optional loop. A mandatory
                                // certificate therefore keeps the value copied from mForm in the
                                // body, while activityRegister reads the input field directly.
                                String certificate = mEtActivityRegisterCertificateInput.getText().toString().trim();
                                if(!ValidateUtils.isEmpty(certificate)){
                                    params.put("certificate", certificate);
                                }
                                break;
                            case "distributorId":// 发卡机构信息
                                String distributorName = mTvActivityRegisterDistributorInput.getText().toString().trim();
                                if(!ValidateUtils.isEmpty(distributorName)){
                                    // A label with text, including a prefilled distributor
                                    // mirrored by showRegisterForm, sends the current selection's
                                    // _id.
                                    params.put("distributorId", JsonUtils.getStringValue(mSelectedDistributorData, "_id"));
                                }
                                break;
                            case "mobile":// 手机号码
                                mobile = mEtActivityRegisterMobileInput.getText().toString().trim();
                                if(!ValidateUtils.isEmpty(mobile)){
                                    params.put("mobile", mobile);
                                }
                                break;
                            case "ageGrade":// 年级
                                String ageGrade = mTvActivityRegisterAgeGradeSelect.getText().toString().trim();
                                // A grade needs both a visible label and a pick in this session; a
                                // prefilled label alone keeps the copied code.
                                if(!ValidateUtils.isEmpty(ageGrade) && mAgeGradeListSelectedPosition >= 0){
                                    params.put("ageGrade", mAgeGradesArray.getJSONObject(mAgeGradeListSelectedPosition).getString("code"));
                                }
                                break;
                            case "schoolId":// 学校
                                String schoolName = mTvActivityRegisterSchoolSelect.getText().toString().trim();
                                if(!ValidateUtils.isEmpty(schoolName) && mSelectedSchoolData.has("_id")){
                                    params.put("schoolId", mSelectedSchoolData.getString("_id"));
                                }
                                break;
                            case "levelCode":// 考级级别
                                String level = mTvActivityRegisterLevelSelect.getText().toString().trim();
                                if(!ValidateUtils.isEmpty(level) && mLevelListSelectedPosition >= 0){
                                    params.put("levelCode", mLevels.getJSONObject(mLevelListSelectedPosition).getString("code"));
                                }
                                break;
                            case "teacherName":// 推荐老师
                                String teacherName = mEtActivityRegisterTeacherInput.getText().toString().trim();
                                if(!ValidateUtils.isEmpty(teacherName)){
                                    params.put("teacherName", teacherName);
                                }
                                break;
                            case "photo":// 照片
                                if(!ValidateUtils.isEmpty(tempFileName)){
                                    params.put("photo", tempFileName);
                                }
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // mForm._id comes from a prefilled participant or from an earlier successful create,
            // so a later confirm updates that participant.
            if (!JsonUtils.hasValue(mForm, "_id")) {
                // 添加报名
                createParticipant(params);
            } else {
                // 编辑报名
                updateParticipant(params);
            }
        }
    }

    /**
     * On success the new participant id goes into mForm._id before registering, so
     * activityRegister and orderSubmit send it, and a later confirm updates instead of creating.
     * The dialog opened here closes on the reply, before the registration request starts.
     */
    private void createParticipant(JSONObject params) {
        ReqActivityParticipantCreate reqActivityParticipantCreate = new ReqActivityParticipantCreate();
        reqActivityParticipantCreate.setParams(params);
        reqActivityParticipantCreate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            String result = resp.getString("result");// participant _id
                            mForm.put("_id", result);

                            activityRegister();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqActivityParticipantCreate.startRequest();
    }

    /**
     * Same flow as create, but keeps the existing _id; registration starts only when the reply
     * carries a result object.
     */
    private void updateParticipant(JSONObject params) {
        ReqActivityParticipantUpdate reqActivityParticipantUpdate = new ReqActivityParticipantUpdate();
        reqActivityParticipantUpdate.setParams(params);
        reqActivityParticipantUpdate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");
                            activityRegister();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqActivityParticipantUpdate.startRequest();
    }

    /**
     * Registers the participant for the current stage. levelId uses the picked index, otherwise
     * the first level, and is left out when the stage has no levels. certificate is read from the
     * input field even when its row is hidden, and distributorId from the current selection.
     */
    private void activityRegister() {
        JSONObject params = new JSONObject();
        try {
            params.put("stageId", JsonUtils.getStringValue(mForm, "stageId"));
            if (mLevels != null && mLevels.length() > 0) {
                if (mLevelListSelectedPosition != -1) {
                    params.put("levelId", JsonUtils.getStringValue(mLevels.getJSONObject(mLevelListSelectedPosition), "_id"));
                } else {
                    params.put("levelId", JsonUtils.getStringValue(mLevels.getJSONObject(0), "_id"));
                }
            }
            params.put("participantId", JsonUtils.getStringValue(mForm, "_id"));
            String certificate = mEtActivityRegisterCertificateInput.getText().toString().trim();
            params.put("certificate", certificate);
            params.put("distributorId", JsonUtils.getStringValue(mSelectedDistributorData, "_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReqActivityRegister reqActivityRegister = new ReqActivityRegister();
        reqActivityRegister.setParams(params);
        reqActivityRegister.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");
                            // Example: amount 0 ends the flow with RESULT_OK, while any positive
                            // amount goes on to orderSubmit. A missing amount throws, is caught
                            // below and leaves the screen open.
                            int amount = result.getInt("amount");// 费用
                            if (amount > 0) {
                                orderSubmit();
                            } else {
                                // 费用为0，不需要支付
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqActivityRegister.startRequest();
    }

    /**
     * Builds an order whose consignee is the participant id and whose single item is the level,
     * picked or first, typed "activity", with weixin set to "APP" as the payment entry.
     */
    private void orderSubmit() {
        JSONObject params = new JSONObject();
        try {
            JSONObject consignee = new JSONObject();
            consignee.put("_id", JsonUtils.getStringValue(mForm, "_id"));
            params.put("consignee", consignee);

            JSONArray items = new JSONArray();
            JSONObject item = new JSONObject();
            // The same index-0 fallback as activityRegister keeps the ordered item and the
            // registered level the same; mLevels must hold at least one level here.
            item.put("_id", JsonUtils.getStringValue(mLevels.getJSONObject(mLevelListSelectedPosition != -1 ? mLevelListSelectedPosition : 0), "_id"));
            item.put("type", "activity");
            items.put(item);
            params.put("items", items);

            JSONObject payments = new JSONObject();
            payments.put("weixin", "APP");
            params.put("payments", payments);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReqAccountOrderSubmit reqAccountOrderSubmit = new ReqAccountOrderSubmit();
        reqAccountOrderSubmit.setParams(params);
        reqAccountOrderSubmit.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");
                            // 微信支付参数
                            PaymentActivity_.IntentBuilder_ builder = PaymentActivity_.intent(ActivityRegisterActivity.this).extra("commodityName", JsonUtils.getStringValue(mActivityCurrentStage, "name")).extra("totalFee", getIntent().getIntExtra("totalFee", mLevels.getJSONObject(mLevelListSelectedPosition != -1 ? mLevelListSelectedPosition : 0).getInt("fee")));
                            // The prepay order object is forwarded as a string, together with the
                            // tradeNo from the reply.
                            builder.extra("wxPayParams", result.getJSONObject("prepayOrder").toString()).extra("orderType", "activity").extra("tradeNo", result.getString("tradeNo"));
                            builder.start();
                            // This screen returns RESULT_OK as soon as the payment screen starts,
                            // before payment completes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqAccountOrderSubmit.startRequest();
    }

    /**
     * Receives every picker result, and a cancelled pick changes nothing. Each case stores the
     * returned index, which the next launch of that picker sends back as selectedPosition.
     */
    @OnActivityResult(REQ_CODE_ITEM_SELECT)
    public void onItemSelectCallBack(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String category = data.getStringExtra("category");

            switch (category) {
                case "distributor":
                    mDistributorListSelectedPosition = data.getIntExtra("selectedPosition", -1);
                    try {
                        // The selection is replaced even when the returned object is empty; the
                        // label and mForm change only for a non-empty one.
                        mSelectedDistributorData = new JSONObject(data.getStringExtra("distributorData"));

                        if (mSelectedDistributorData.length() > 0) {
                            mTvActivityRegisterDistributorInput.setText(JsonUtils.getStringValue(mSelectedDistributorData, "name"));
                            mForm.put("distributorId", JsonUtils.getStringValue(mSelectedDistributorData, "_id"));
                            mForm.put("distributor", JsonUtils.getStringValue(mSelectedDistributorData, "name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "ageGrade":
                    // Only the index and label change here; confirm looks the code up in
                    // mAgeGradesArray at this index.
                    mAgeGradeListSelectedPosition = data.getIntExtra("selectedPosition", -1);
                    if (mAgeGradeListSelectedPosition >= 0) {
                        try {
                            mTvActivityRegisterAgeGradeSelect.setText(mAgeGradesArray.getJSONObject(mAgeGradeListSelectedPosition).getString("text"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "school":
                    mSchoolListSelectedPosition = data.getIntExtra("selectedPosition", -1);
                    try {
                        // If parsing fails, the previous school selection stays. Its _id is what
                        // confirm sends as schoolId.
                        mSelectedSchoolData = new JSONObject(data.getStringExtra("schoolData"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mSelectedSchoolData.length() > 0) {
                        mTvActivityRegisterSchoolSelect.setText(JsonUtils.getStringValue(mSelectedSchoolData, "name"));
                    }
                    break;
                case "level":
                    // The index and the label change here, and the confirm button text follows the
                    // picked level. The level in mForm stays as it was.
                    mLevelListSelectedPosition = data.getIntExtra("selectedPosition", -1);
                    if (mLevelListSelectedPosition >= 0) {
                        try {
                            mTvActivityRegisterLevelSelect.setText(mLevels.getJSONObject(mLevelListSelectedPosition).getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Rechecks the paid wording against the newly picked level, using the rule in
                    // updateConfirmBtnText.
                    updateConfirmBtnText();
                    break;
            }
        }
    }

}
