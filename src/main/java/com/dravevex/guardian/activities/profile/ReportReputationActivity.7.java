package com.dravevex.guardian.activities.profile;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoComm;
import com.dravevex.guardian.request.ReqReputationAspects;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity{

    private static final String TAG = ReportReputationActivity.class.getSimpleName();
    @ViewById(R.id.txt_right_btn)
    TextView mTxtRightBtn;
    @ViewById(R.id.view_seat)
    View mViewSeat;
    @ViewById(R.id.edit_reputation_line_one)
    EditText mEditReputationContentLineOne;
    @ViewById(R.id.edit_reputation_line_two)
    EditText mEditReputationContentLineTwo;
    @ViewById(R.id.edit_reputation_line_third)
    EditText mEditReputationContentLineThird;
    @ViewById(R.id.edit_reputation_line_four)
    EditText mEditReputationContentLineFour;
    @ViewById(R.id.img_isrequired_line_one)
    ImageView mImgIsRequiredLineOne;
    @ViewById(R.id.img_isrequired_line_two)
    ImageView mImgIsRequiredLineTwo;
    @ViewById(R.id.img_isrequired_line_third)
    ImageView mImgIsRequiredLineThird;
    @ViewById(R.id.img_isrequired_line_four)
    ImageView mImgIsRequiredLineFour;
    @ViewById(R.id.ll_class_info)
    LinearLayout mLlClassInfo;
    @ViewById(R.id.ll_main_content_container)
    LinearLayout mLlMainContentContainer;
    @ViewById(R.id.rl_head_hint_container)
    RelativeLayout mHeadHintContaienr;
    @ViewById(R.id.txt_child_name)
    TextView mTxtChildName;
    @ViewById(R.id.txt_class_name)
    TextView mTxtClassName;
    @ViewById(R.id.txt_joined_time)
    TextView mTxtJoinedTime;
    @ViewById(R.id.txt_school_name)
    TextView mTxtSchoolName;
    @ViewById(R.id.txt_reputation_line_one_title)
    TextView mTxtReputationLineOneTitle;
    @ViewById(R.id.txt_reputation_line_two_title)
    TextView mTxtReputationLineTwoTitle;
    @ViewById(R.id.txt_reputation_line_third_title)
    TextView mTxtReputationLineThirdTitle;
    @ViewById(R.id.txt_reputation_line_four_title)
    TextView mTxtReputationLineFourTitle;
    private String mReputationId;

    /**
     * Insertion order follows the order in which required aspects arrive in the response.
     */
    LinkedHashMap<String, EditText> checkView;

    private ReputationPhotoListAdapter mReputationPhotoListAdapter;

    private String mReputationLineOneTitle;
    private String mReputationLineTwoTitle;
    private String mReputationLineThirdTitle;
    private String mReputationLineFourTitle;
    private JSONArray mJsonArryBottomLabelLineOne;
    private JSONArray mJsonArryBottomLabelLineTwo;
    private JSONArray mJsonArryBottomLabelLineThird;
    private JSONArray mJsonArryBottomLabelLineFour;
    private JSONObject mJsonObjLineOne;
    private JSONObject mJsonObjLineTwo;
    private JSONObject mJsonObjLineThird;
    private JSONObject mJsonObjLineFour;

    private Bundle bundle;
    private ArrayList<String> courseSelectedList;
    private Handler mHandler;
    private Runnable mRunnable;
    private JSONObject mParams;
    private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;
    /**
     * Holds path/thumbnail objects for photos that are already uploaded.
     */
    private JSONArray mReputationPhotParams;
    private String mStudentId;
    private String mTermId;
    private PhotoComm photoComm;
    private List<PhotoComm> photoCommList;
    private PhotoComm photoCommSpecial;
    private ArrayList<PhotoModel> selectedList;
    private String saveUrlAll = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode ==== " + requestCode);
        Log.d(TAG, "requestCode ==== " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // setPicToView returns the path only if the file exists. It returns null
                    // otherwise, and finishes the activity when the path is empty.
                    if (!ValidateUtils.isEmpty(setPicToView(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll)))){
                        photoComm = new PhotoComm();
                        photoComm.setPath(setPicToView(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll)));
                        photoComm.setType("local");
                        addPhoto(photoComm);
                        // Upload statuses are appended alongside photos added from the camera or
                        // the course selection.
                        mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
                    }
                    break;
                case 200:
                    if (data != null){
                        courseSelectedList = new ArrayList<>();
                        courseSelectedList = data.getStringArrayListExtra("select_result");
                        Log.d(TAG, "courseSelectedList ==== " + courseSelectedList);
                        if (CommonUtils.listEmpty(courseSelectedList)){
                            for (int i = 0; i<courseSelectedList.size(); i++){
                                photoComm = new PhotoComm();
                                photoComm.setPath(courseSelectedList.get(i));
                                photoComm.setType("local");
                                addPhoto(photoComm);
                                mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
                            }
                        }
                    } else {
                        // A null result returns early and skips super.onActivityResult. The same
                        // applies in cases 300 and 400.
                        return;
                    }
                    break;
                case 300:
                    if (data != null){
                        bundle = new Bundle();
                        bundle = data.getExtras();
                        // If the result has no "photos" extra, selectedList keeps the previous
                        // selection.
                        if (bundle.containsKey("photos")){
                            selectedList = new ArrayList<PhotoModel>();
                            selectedList = (ArrayList<PhotoModel>)bundle.getSerializable("photos");
                        }
                        // Rebuilds the photo list from the picker result. It starts from just the
                        // placeholder, and each addPhoto call then replaces the placeholder.
                        photoCommList.clear();
                        initSpacialPhoto();
                        photoCommList.add(photoCommSpecial);
                        try {
                            if (CommonUtils.listEmpty(selectedList)){
                                mReputationPhotParams = new JSONArray();
                                for (int i = 0; i < selectedList.size(); i++){
                                    photoComm = new PhotoComm();
                                    photoComm.setPath(selectedList.get(i).getOriginalPath());
                                    // Paths containing "http" count as photos already on the
                                    // server. Their path and thumbnail go into
                                    // mReputationPhotParams, and only "local" items are uploaded
                                    // later. mReputationPhotParams is reset only when the
                                    // selection has items.
                                    if (selectedList.get(i).getOriginalPath().contains("http")){
                                        photoComm.setType("reputation");
                                        JSONObject params = new JSONObject();
                                        params.put("path", selectedList.get(i).getParamsPath());
                                        params.put("thumbnail", selectedList.get(i).getThumbnail());
                                        mReputationPhotParams.put(params);
                                    } else {
                                        photoComm.setType("local");
                                    }
                                    addPhoto(photoComm);
                                }
                                Log.d(TAG, "mReputationPhotParams3455 == " + mReputationPhotParams);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    } else {
                        return;
                    }
                case 400:
                    if (data != null){
                        try {
                            mLlClassInfo.setVisibility(View.VISIBLE);
                            mLlMainContentContainer.setVisibility(View.VISIBLE);
                            mHeadHintContaienr.setVisibility(View.VISIBLE);
                            mViewSeat.setVisibility(View.GONE);
                            JSONObject classInfo = new JSONObject(data.getStringExtra("classInfo"));
                            Log.d(TAG, "classInfo ==== " + classInfo);
                            mTxtClassName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(classInfo, "course"), "name"));
                            mTxtSchoolName.setText(JsonUtils.getStringValue(classInfo, "schoolName"));
                            mTxtChildName.setText(JsonUtils.getStringValue(classInfo, "childName"));
                            mTxtJoinedTime.setText(JsonUtils.getDateValue(classInfo, "joinDate", "yyyy-MM-dd"));

                            // mParams gets termId and studentId only after initParamStructure().
                            // Autosave starts only when both ids are non-empty.
                            initParamStructure();
                            mTermId = JsonUtils.getStringValue(classInfo, "termId");
                            mStudentId = JsonUtils.getStringValue(classInfo, "studentId");
                            if (!ValidateUtils.isEmpty(mTermId) && !ValidateUtils.isEmpty(mStudentId)){
                                mParams.put("termId", mTermId);
                                mParams.put("studentId", mStudentId);

                                // Removes the pending autosave on the old handler before
                                // timeTask() creates a new one. Without this, every new class pick
                                // would start another one-minute chain.
                                if (mRunnable != null){
                                    mHandler.removeCallbacks(mRunnable);
                                }
                                timeTask();
                            }
                            editListener();
                            clearData();

                            // With "class", the aspects callback goes straight to
                            // getReputationDetails.
                            getReputationAspects("class");
                            initReputationPhoto();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    } else {
                        return;
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the picker placeholder as the last item. The new photo replaces it, and it is added
     * back unless the list has just reached 9 items, which caps the grid at 9 photos. Example:
     * [p1, add] becomes [p1, p2, add]. With 8 photos plus the placeholder, the ninth photo takes
     * its slot and no placeholder is re-added. The body runs only when CommonUtils.listEmpty
     * returns true.
     */
    private void addPhoto(PhotoComm photoComm) {
        if (CommonUtils.listEmpty(photoCommList)) {
            photoCommList.remove(photoCommList.size()-1);
            photoCommList.add(photoComm);
            if (photoCommList.size()!=9){
                initSpacialPhoto();
                photoCommList.add(photoCommSpecial);
            }
            mReputationPhotoListAdapter.notifyDataSetChanged();
        }
    }

    private String setPicToView(String url) {
        Log.d(TAG, "url ===== " + url);
        if (!ValidateUtils.isEmpty(url)) {
            File file = new File(url);
            if (file.exists()) {
                return url;
            }
        } else {
            finish();
        }
        url = null;
        return url;
    }

    /**
     * 获取点评维度
     */
    private void getReputationAspects(final String style) {
        ReqReputationAspects reqReputationAspects = new ReqReputationAspects();
        reqReputationAspects.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                JSONObject resultAspects;
                try {
                    resultAspects = new JSONObject(response);
                    Log.d(TAG, "resultAspects ====== " + resultAspects);
                    if (resultAspects.getBoolean("success")) {
                        JSONArray jsonArryResult = JsonUtils.getArrayValue(resultAspects, "result");
                        for (int i = 0; i<jsonArryResult.length(); i++) {
                            String weight = JsonUtils.getStringValue(jsonArryResult.getJSONObject(i), "weight");
                            String title = JsonUtils.getStringValue(jsonArryResult.getJSONObject(i), "title");
                            String description = JsonUtils.getStringValue(jsonArryResult.getJSONObject(i), "description");
                            boolean required = JsonUtils.getBooleanValue(jsonArryResult.getJSONObject(i), "required");
                            // The weights "1" to "4" map to the four lines. Any other weight is
                            // skipped.
                            switch (weight) {
                                case "1":
                                    // Only required aspects go into checkView, keyed by title. A
                                    // duplicate title replaces the earlier line's EditText.
                                    if (required){
                                        mImgIsRequiredLineOne.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineOne);
                                    }
                                    mJsonObjLineOne.put("title", title);
                                    mReputationLineOneTitle = title;
                                    mTxtReputationLineOneTitle.setText(mReputationLineOneTitle);
                                    mEditReputationContentLineOne.setHint(description);
                                    mJsonArryBottomLabelLineOne = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                                case "2":
                                    if (required){
                                        mImgIsRequiredLineTwo.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineTwo);
                                    }
                                    mJsonObjLineTwo.put("title", title);
                                    mReputationLineTwoTitle = title;
                                    mTxtReputationLineTwoTitle.setText(mReputationLineTwoTitle);
                                    mEditReputationContentLineTwo.setHint(description);
                                    mJsonArryBottomLabelLineTwo = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                                case "3":
                                    if (required){
                                        mImgIsRequiredLineThird.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineThird);
                                    }
                                    mJsonObjLineThird.put("title", title);
                                    mReputationLineThirdTitle = title;
                                    mTxtReputationLineThirdTitle.setText(mReputationLineThirdTitle);
                                    mEditReputationContentLineThird.setHint(description);
                                    mJsonArryBottomLabelLineThird = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                                case "4":
                                    if (required){
                                        mImgIsRequiredLineFour.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineFour);
                                    }
                                    mJsonObjLineFour.put("title", title);
                                    mReputationLineFourTitle = title;
                                    mTxtReputationLineFourTitle.setText(mReputationLineFourTitle);
                                    mEditReputationContentLineFour.setHint(description);
                                    mJsonArryBottomLabelLineFour = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                            }

                        }

                        Log.d(TAG, "mParams11 ====== " + mParams);

                        // Without "class", existing details are loaded when mReputationId is set.
                        // Otherwise default labels are built. Each line's default labels appear
                        // only if its aspects array has entries, while custom labels are always
                        // added.
                        if ("class".equals(style)){
                            getReputationDetails(style);
                        } else {
                            if (!ValidateUtils.isEmpty(mReputationId)){
                                Log.d(TAG, "mReputationId ===== " + mReputationId);
                                getReputationDetails("");
                            } else {
                                if (mJsonArryBottomLabelLineOne.length() > 0){
                                    addReputationLineOneLabel(null);
                                }
                                if (mJsonArryBottomLabelLineTwo.length() > 0){
                                    addReputationLineTwoLabel(null);
                                }
                                if (mJsonArryBottomLabelLineThird.length() > 0){
                                    addReputationLineThirdLabel(null);
                                }
                                if (mJsonArryBottomLabelLineFour.length() > 0){
                                    addReputationLineFourLabel(null);
                                }
                                addCustomLineOneLabel();
                                addCustomLineTwoLabel();
                                addCustomLineThirdLabel();
                                addCustomLineFourLabel();
                            }
                        }
                    } else {
                        // A failed response shows a toast only when it carries an error message.
                        if (JsonUtils.hasErrorMsg(resultAspects)) {
                            Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(resultAspects), Toast.LENGTH_SHORT).show();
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
        reqReputationAspects.startRequest();
    }

    /**
     * 定时一分钟保存一次点评
     */
    private void timeTask() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                mTxtRightBtn.setTextColor(ReportReputationActivity.this.getResources().getColor(R.color.common_assist_font_color));
                // The label shows the current time, e.g. "14:05已自动保存". It is set before the save
                // runs, whatever the save's outcome.
                mTxtRightBtn.setText(simpleDateFormat.format(new Date()) + "已自动保存");
                boolean mark = true;

                // More than one item means at least one photo besides the placeholder. Any "local"
                // item must be uploaded first, and that upload runs with "save". Otherwise the
                // draft is saved directly.
                if (photoCommList.size() > 1){
                    for (int i = 0; i < photoCommList.size(); i++) {
                        if (photoCommList.get(i).getType().equals("local")) {
                            mark = false;
                        }
                    }
                    Log.d(TAG, "boolean mark ===== " + mark);
                    if (mark) {
                        reputationSave();
                    } else {
                        try {
                            // Drops entries without a "thumbnail" before uploading. Removal shifts
                            // later entries down, so i steps back to re-check the same index.
                            // Example: for [a (no thumbnail), b], a is removed and b is checked at
                            // index 0.
                            for (int i = 0; i < mReputationPhotParams.length(); i++) {
                                if (!mReputationPhotParams.getJSONObject(i).has("thumbnail")) {
                                    JsonUtils.remove(mReputationPhotParams, i);
                                    i--;
                                }
                            }
                            Log.d(TAG, "mReputationPhotParams32 === " + mReputationPhotParams);
                            upLoadCircleImages("save");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    reputationSave();
                }

                // Re-posts itself, so autosave repeats every 60000 ms (one minute) until the
                // callback is removed.
                mHandler.postDelayed(this, 60000);
            }
        };
        mHandler.postDelayed(mRunnable, 60000);
    }

    @Click(R.id.btn_submit_reputation)
    public void btnSubmitReputation(){
        if (isSubmit()) {
            // If any photo is still "local", it is uploaded with "submit" before submitting.
            // Otherwise the reputation is submitted at once. The loading dialog is shown on both
            // paths.
            if (photoCommList.size() > 1){
                showLoadingDialog();
                boolean mark = true;

                for (int i = 0; i < photoCommList.size(); i++) {
                    if (photoCommList.get(i).getType().equals("local")) {
                        mark = false;
                    }
                }
                Log.d(TAG, "boolean mark ===== " + mark);
                if (mark) {
                    submitReputation();
                } else {
                    try {
                        // Same pruning as the autosave path. Entries without "thumbnail" are
                        // removed, and i steps back after each removal.
                        for (int i = 0; i < mReputationPhotParams.length(); i++) {
                            if (!mReputationPhotParams.getJSONObject(i).has("thumbnail")) {
                                JsonUtils.remove(mReputationPhotParams, i);
                                i--;
                            }
                        }
                        Log.d(TAG, "mReputationPhotParams32 === " + mReputationPhotParams);
                        upLoadCircleImages("submit");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                showLoadingDialog();
                submitReputation();
            }
        }
    }

    /**
     * One status per photo added from the camera (100) or the course selection (200).
     */
    private enum PhotoUploadStatus {
        UNUPLOADED, // 未上传
        UPLOAD_SUCCESS, // 上传成功
        UPLOAD_FAILURE // 上传失败
    }

}
