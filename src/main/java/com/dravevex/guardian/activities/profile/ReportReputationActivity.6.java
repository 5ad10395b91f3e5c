package com.dravevex.guardian.activities.profile;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoComm;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoSpecialPreviewActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing a reputation report. It holds a summary, four titled sections each with a
 * comment and labels, and up to nine photos, all gathered into mParams.
 */
@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {

    private Bundle bundle;
    private Intent intent;

    private DialogChoice dialogChoice;
    // 拍照、图片选择，start
    private PhotoComm photoComm;
    private ReputationPhotoListAdapter mReputationPhotoListAdapter;
    /**
     * Prefix for camera photo file names. endStr is the suffix.
     */
    private String saveUrl = "savesendMode";
    private String endStr = ".jpg";
    private String saveUrlAll = "";
    private List<String> stringList;
    private List<PhotoComm> photoCommList;
    private ArrayList<PhotoModel> photos;
    private PhotoModel photoModel;
    private PhotoComm photoCommSpecial;
    private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;
    // 拍照、图片选择，end

    private JSONObject mJsonObjLineOne,
            mJsonObjLineTwo,
            mJsonObjLineThird,
            mJsonObjLineFour,
            mParams;

    private JSONArray mAspects,
            mJsonArrayParamLineOneLabel,
            mJsonArrayParamLineTwoLabel,
            mJsonArrayParamLineThirdLabel,
            mJsonArrayParamLineFourLabel,
            mReputationPhotParams;

    private UserInfoBean mUserInfo;
    private LayoutInflater mInflater;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.ll_common_ab_back_btn)
    LinearLayout mLlBack;
    /**
     * views
     */
    @ViewById(R.id.edit_reputation_line_one)
    EditText mEditReputationContentLineOne;
    @ViewById(R.id.ll_line_one_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineOne;
    @ViewById(R.id.ll_line_one_label)
    LinearLayout mLlLabelLineOneParent;

    @ViewById(R.id.edit_reputation_line_two)
    EditText mEditReputationContentLineTwo;
    @ViewById(R.id.ll_line_two_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineTwo;
    @ViewById(R.id.ll_line_two_label)
    LinearLayout mLlLabelLineTwoParent;

    @ViewById(R.id.edit_reputation_line_third)
    EditText mEditReputationContentLineThird;
    @ViewById(R.id.ll_line_third_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineThird;
    @ViewById(R.id.ll_line_third_label)
    LinearLayout mLlLabelLineThirdParent;

    @ViewById(R.id.edit_reputation_line_four)
    EditText mEditReputationContentLineFour;
    @ViewById(R.id.ll_line_four_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineFour;
    @ViewById(R.id.ll_line_four_label)
    LinearLayout mLlLabelLineFourParent;

    @ViewById(R.id.edit_most_satisfaction)
    EditText mEditMostSatisfaction;

    @ViewById(R.id.grid_reputation_photo)
    CustomGridView mGridReputationPhoto;

    @ViewById(R.id.ll_edit_reputation_content_line_one_parent)
    LinearLayout mLlEditReputationContentLineOneParent;

    @ViewById(R.id.ll_edit_reputation_content_line_two_parent)
    LinearLayout mLlEditReputationContentLineTwoParent;

    @ViewById(R.id.ll_edit_reputation_content_line_third_parent)
    LinearLayout mLlEditReputationContentLineThirdParent;

    @ViewById(R.id.ll_edit_reputation_content_line_four_parent)
    LinearLayout mLlEditReputationContentLineFourParent;

    private Map<String, Integer> mEditedTxtCount;
    private int
            mStrEditedTxtCount = 0;
    @ViewById(R.id.txt_edited_count)
    TextView mTxtEditedCount;

    LinkedHashMap<String, EditText> checkView;

    private Handler mHandler;
    private Runnable mRunnable;

    private static final String TAG = ReportReputationActivity.class.getSimpleName();

    /**
     * Setting text to "" fires each field's TextWatcher, so the counts drop to 0 and every
     * "comment" and "abstract" becomes an empty string. The label JSON arrays and photo list are
     * not touched here; only the added child views are removed.
     */
    private void clearData() {
        mEditMostSatisfaction.setText("");
        mEditReputationContentLineOne.setText("");
        mLlEditReputationContentWithHeadParentLineOne.removeAllViews();
        mLlLabelLineOneParent.removeAllViews();

        mEditReputationContentLineTwo.setText("");
        mLlEditReputationContentWithHeadParentLineTwo.removeAllViews();
        mLlLabelLineTwoParent.removeAllViews();

        mEditReputationContentLineThird.setText("");
        mLlEditReputationContentWithHeadParentLineThird.removeAllViews();
        mLlLabelLineThirdParent.removeAllViews();

        mEditReputationContentLineFour.setText("");
        mLlEditReputationContentWithHeadParentLineFour.removeAllViews();
        mLlLabelLineFourParent.removeAllViews();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.profile_report_reputation_title));
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel any pending callback before leaving
                if (mRunnable != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                finish();
            }
        });
        mUserInfo = UserInfoUtils.getUserInfo();
        mInflater = LayoutInflater.from(this);
    }

    /**
     * Builds the request body once: {"abstract", "aspects": four objects each with "aspects"
     * labels and "title", "photos"}. The label arrays and the photo array are put by reference, so
     * later changes to them show up in mParams without putting them again.
     */
    private void initParamStructure() {
        checkView = new LinkedHashMap<>();
        mPhotoUpdateStatusList = new ArrayList<>();
        mEditedTxtCount = new HashMap<>();
        mParams = new JSONObject();
        mAspects = new JSONArray();
        mJsonObjLineOne = new JSONObject();
        mJsonObjLineTwo = new JSONObject();
        mJsonObjLineThird = new JSONObject();
        mJsonObjLineFour = new JSONObject();
        mJsonArrayParamLineOneLabel = new JSONArray();
        mJsonArrayParamLineTwoLabel = new JSONArray();
        mJsonArrayParamLineThirdLabel = new JSONArray();
        mJsonArrayParamLineFourLabel = new JSONArray();
        mReputationPhotParams = new JSONArray();
        try {
            mParams.put("abstract", "");
            mJsonObjLineOne.put("aspects", mJsonArrayParamLineOneLabel);
            mJsonObjLineTwo.put("aspects", mJsonArrayParamLineTwoLabel);
            mJsonObjLineThird.put("aspects", mJsonArrayParamLineThirdLabel);
            mJsonObjLineFour.put("aspects", mJsonArrayParamLineFourLabel);
            mJsonObjLineOne.put("title", "");
            // The four section objects are added in fixed order. The text watchers write "comment"
            // by index 0 to 3 for lines one to four, so reordering these puts breaks that mapping.
            mAspects.put(mJsonObjLineOne);
            mJsonObjLineTwo.put("title", "");
            mAspects.put(mJsonObjLineTwo);
            mJsonObjLineThird.put("title", "");
            mAspects.put(mJsonObjLineThird);
            mJsonObjLineFour.put("title", "");
            mAspects.put(mJsonObjLineFour);
            mParams.put("aspects", mAspects);
            mParams.put("photos", mReputationPhotParams);
            Log.d(TAG, "initParamStructure ===== " + mParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // toggle the edit area of each section
    @Click(R.id.ll_line_one_above)
    public void editEffect() {
        // Only VISIBLE and GONE are toggled. A section left INVISIBLE stays as it is on tap.
        if (mLlEditReputationContentLineOneParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineOneParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineOneParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.ll_line_two_above)
    public void editTeacherAttainment() {
        // Same VISIBLE/GONE toggle as line one, for the second section.
        if (mLlEditReputationContentLineTwoParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineTwoParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineTwoParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.ll_line_third_above)
    public void editSchoolManage() {
        // Same VISIBLE/GONE toggle as line one, for the third section.
        if (mLlEditReputationContentLineThirdParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineThirdParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineThirdParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.ll_line_four_above)
    public void editCourseTrait() {
        // Same VISIBLE/GONE toggle as line one, for the fourth section.
        if (mLlEditReputationContentLineFourParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineFourParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineFourParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
        }
    }

    private void editListener() {
        mEditMostSatisfaction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restores the normal edit background on this field.
                mEditMostSatisfaction.setBackgroundResource(R.drawable.shape_reputation_edit);
                // The count is keyed per field, so re-editing replaces that field's length instead
                // of adding to it. Leading and trailing whitespace are not counted.
                mEditedTxtCount.put("satisfaction", s.toString().trim().length());
                try {
                    // The trimmed summary text becomes "abstract". An emptied field writes an
                    // empty string, not a removal.
                    mParams.put("abstract", s.toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineOne.setBackgroundResource(R.drawable.shape_reputation_edit);
                mEditedTxtCount.put("effect", s.toString().trim().length());
                try {
                    // Index 0 is mJsonObjLineOne because of the order set in initParamStructure.
                    mAspects.getJSONObject(0).put("comment", s.toString().trim());
                    Log.d(TAG, "mAspects === " + mAspects);
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineTwo.setBackgroundResource(R.drawable.shape_reputation_edit);
                mEditedTxtCount.put("attainment", s.toString().trim().length());
                try {
                    // Index 1 is mJsonObjLineTwo.
                    mAspects.getJSONObject(1).put("comment", s.toString().trim());
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineThird.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineThird.setBackgroundResource(R.drawable.shape_reputation_edit);
                mEditedTxtCount.put("manage", s.toString().trim().length());
                try {
                    // Index 2 is mJsonObjLineThird.
                    mAspects.getJSONObject(2).put("comment", s.toString().trim());
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineFour.setBackgroundResource(R.drawable.shape_reputation_edit);
                mEditedTxtCount.put("courseTrait", s.toString().trim().length());
                try {
                    // Index 3 is mJsonObjLineFour.
                    mAspects.getJSONObject(3).put("comment", s.toString().trim());
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });
    }

    /**
     * Shows the total trimmed length over every field edited so far. For example, 5 characters in
     * the summary and 12 in line one show 17. Fields never touched have no entry and add nothing.
     */
    private void reCountEditedCount() {
        Set<Map.Entry<String, Integer>> set = mEditedTxtCount.entrySet();
        Iterator<Map.Entry<String, Integer>> i = set.iterator();
        mStrEditedTxtCount = 0;
        while (i.hasNext()) {
            Map.Entry<String, Integer> entry = i.next();
            mStrEditedTxtCount += entry.getValue();
        }
        mTxtEditedCount.setText(String.valueOf(mStrEditedTxtCount));
    }

    @Click(R.id.addreputationclass)
    public void selectClass() {
        // Request code 400 identifies the class-selection result.
        ReputationClassListActivity_.intent(this).startForResult(400);
    }

    // 初始化相册
    private void initReputationPhoto() {

        photoCommList = new ArrayList<PhotoComm>();

        initSpacialPhoto();
        // The add-photo tile is a PhotoComm of type "drawable" and is the first entry of
        // photoCommList. Every other photo branch in this class tells real photos from this tile
        // by that type string, and the preview branch assumes the tile sits after every real
        // photo.
        photoCommList.add(photoCommSpecial);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int size = CommonUtils.dip2px(this, 80);
        // Screen width in pixels divided by 80dp converted to pixels. For example, 1080px at
        // density 3 gives 1080 / 240 = 4, so the grid gets 5 columns.
        int columnNum = width / size;
        mGridReputationPhoto.setNumColumns(columnNum + 1);

        mReputationPhotoListAdapter = new ReputationPhotoListAdapter();
        mGridReputationPhoto.setAdapter(mReputationPhotoListAdapter);

        mGridReputationPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                photoComm = new PhotoComm();
                photoComm = photoCommList.get(position);
                if (photoComm.getType().equals("drawable")) {
                    // The chooser opens only once both camera and storage write permission are
                    // granted. A denial does nothing, so the tap has no visible effect.
                    Acp.getInstance(ReportReputationActivity.this).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    showDialog();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                } else {
                    photos = new ArrayList<PhotoModel>();
                    // Nine is the photo limit. The tile's presence decides which loop builds the
                    // preview list.
                    switch (photoCommList.size()) {
                        case 9:// photoGridView已满9张，photoCommList.size()=9,下标是0到8
                            for (int i = 0; i < photoCommList.size(); i++) {
                                // At nine entries the tile may or may not be present, so each
                                // entry is checked by type instead of dropping the last one.
                                if (!(photoCommList.get(i)).getType().equals("drawable")) {// 跳过添加图片标志
                                    photoModel = new PhotoModel();
                                    photoModel.setOriginalPath(photoCommList.get(i).getPath());
                                    photoModel.setThumbnail(photoCommList.get(i).getThumbnail());
                                    photoModel.setParamsPath(photoCommList.get(i).getParamsPath());
                                    photos.add(photoModel);
                                }

                            }
                            break;
                        default:// photoGridView没满9张,photoCommList.size()<9
                            // Stops one short of the end because, below nine entries, the last
                            // entry is taken to be the add-photo tile.
                            for (int i = 0; i < photoCommList.size() - 1; i++) {// 最后一项是添加图片标志，不计入
                                photoModel = new PhotoModel();
                                photoModel.setOriginalPath(photoCommList.get(i).getPath());
                                photoModel.setThumbnail(photoCommList.get(i).getThumbnail());
                                photoModel.setParamsPath(photoCommList.get(i).getParamsPath());
                                photos.add(photoModel);
                            }
                            break;
                    }
                    intent = new Intent(ReportReputationActivity.this, PhotoSpecialPreviewActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("photos", photos);
                    // position is the grid index. It matches the index in photos only while the
                    // add-photo tile comes after every real photo, because the tile is left out of
                    // photos.
                    bundle.putInt("position", position);
                    bundle.putString("bottom_view_display", "none");
                    intent.putExtras(bundle);

                    // Request code 300 identifies the preview result.
                    startActivityForResult(intent, 300);
                }
            }
        });

    }

    private void showDialog() {
        // Nine entries can mean nine real photos, or eight photos with the add-photo tile at index
        // 8. Only the second case may still add a picture.
        if (photoCommList.size() == 9) {// photoGridView已满9张
            if ((photoCommList.get(8)).getType().equals("drawable")) {// photoGridView已满9张,但第9张是添加图片标志
                stringList = new ArrayList<String>();
                stringList.add("相机");
                stringList.add("从相册选择");

                dialogChoice = new DialogChoice(ReportReputationActivity.this, R.style.dialog_style,
                        "选择图像", stringList, new DialogChoice.ClickBackInterface() {

                    @Override
                    public void callBackFunction(View view, int position) {
                        switch (view.getId()) {

                            case R.id.list: {
                                dialogChoice.dismiss();
                                if (stringList.get(position).equals("相机")) {
                                    // 获取图片名称
                                    saveUrlAll = saveUrl + String.valueOf((int) (Math.random() * 100000 + 1)) + endStr;
                                    // 调用系统相机
                                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 指定相机拍摄照片保存路径

                                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll))));

                                    // Request code 100 identifies the camera capture. The photo is
                                    // written to the file named by saveUrlAll.
                                    startActivityForResult(takePhotoIntent, 100);
                                } else {
                                    Intent intent = new Intent(ReportReputationActivity.this, MultiImageSelectorActivity.class);
                                    // whether show camera
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                                    // max select image amount

                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9 - photoCommList.size() + 1);
                                    // select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                                            MultiImageSelectorActivity.MODE_MULTI);
                                    // Request code 200 identifies the multi-image gallery pick.
                                    startActivityForResult(intent, 200);
                                }
                                break;
                            }
                            case R.id.txtcCancel:
                                dialogChoice.dismiss();
                                break;
                        }

                    }
                });
                dialogChoice.show();
            } else {
                // Reached only when all nine entries are real photos, so no slot is left.
                Toast.makeText(ReportReputationActivity.this, "最多只能选择0张照片",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            stringList = new ArrayList<String>();
            stringList.add("相机");
            stringList.add("从相册选择");

            dialogChoice = new DialogChoice(ReportReputationActivity.this, R.style.dialog_style,
                    "选择图像", stringList, new DialogChoice.ClickBackInterface() {

                @Override
                public void callBackFunction(View view, int position) {
                    switch (view.getId()) {

                        case R.id.list: {
                            dialogChoice.dismiss();
                            if (stringList.get(position).equals("相机")) {
                                // 获取图片名称
                                saveUrlAll = saveUrl + String.valueOf((int) (Math.random() * 100000 + 1)) + endStr;
                                // 调用系统相机
                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 指定相机拍摄照片保存路径

                                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll))));

                                startActivityForResult(takePhotoIntent, 100);
                            } else {
                                Intent intent = new Intent(ReportReputationActivity.this, MultiImageSelectorActivity.class);
                                // whether show camera
                                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                                // max select image amount
                                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9 - photoCommList.size() + 1);
                                // select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
                                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                                        MultiImageSelectorActivity.MODE_MULTI);
                                startActivityForResult(intent, 200);
                            }
                            break;
                        }
                        case R.id.txtcCancel:
                            dialogChoice.dismiss();
                            break;
                    }

                }
            });
            dialogChoice.show();
        }

    }

    /**
     * The add-photo tile: its path holds the mipmap resource id as a string, and its type
     * "drawable" is the marker every other branch tests.
     */
    private void initSpacialPhoto() {
        photoCommSpecial = new PhotoComm();
        photoCommSpecial.setPath(String.valueOf(R.mipmap.submit_photo));
        photoCommSpecial.setType("drawable");
        photoCommSpecial.setDrawable(R.mipmap.submit_photo);
    }
}
