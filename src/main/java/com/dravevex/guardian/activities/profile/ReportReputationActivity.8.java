package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoComm;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.ReqReputationPost;
import com.dravevex.guardian.request.ReqReputationSave;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {

    private static final String TAG = ReportReputationActivity.class.getSimpleName();

    private Intent intent;

    /*********
     * 内容部分
     ********/
    private int mStrEditedTxtCount = 0;
    private Handler mHandler;
    private Runnable mRunnable;
    private String mReputationId;
    private String mTermId, mStudentId;
    private JSONObject mParams;
    private List<PhotoComm> photoCommList;
    private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;
    private JSONArray mAspects, mReputationPhotParams;

    @ViewById(R.id.edit_most_satisfaction)
    EditText mEditMostSatisfaction;

    @ViewById(R.id.ll_edit_reputation_content_line_one_parent)
    LinearLayout mLlEditReputationContentLineOneParent;
    @ViewById(R.id.ll_edit_reputation_content_line_two_parent)
    LinearLayout mLlEditReputationContentLineTwoParent;
    @ViewById(R.id.ll_edit_reputation_content_line_third_parent)
    LinearLayout mLlEditReputationContentLineThirdParent;
    @ViewById(R.id.ll_edit_reputation_content_line_four_parent)
    LinearLayout mLlEditReputationContentLineFourParent;
    @ViewById(R.id.sclVi_content)
    ScrollView scViContent;
    LinkedHashMap<String, EditText> checkView;
    private UserInfoBean mUserInfo;

    // 提交前校验
    private boolean isSubmit() {
        try {
            // A course is missing only when both the term and the student are empty; either one
            // alone is enough.
            if (ValidateUtils.isEmpty(mTermId) && ValidateUtils.isEmpty(mStudentId)) {
                Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
                return false;
            } else if (ValidateUtils.isEmpty(mParams.getString("abstract"))) {
                // 验证最满意为空土司
                mEditMostSatisfaction.setBackgroundResource(R.drawable.shape_reputation_edit_focus);
                /**  获取控件位置 */
                int[] location = new int[2];
                mEditMostSatisfaction.getLocationOnScreen(location);
                scViContent.smoothScrollTo(0, location[1]);
                Toast.makeText(this, "请填写最满意", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Set<Map.Entry<String, EditText>> entrySet = checkView.entrySet();
                Iterator<Map.Entry<String, EditText>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, EditText> entry = iterator.next();
                    // checkView is a LinkedHashMap, so the first empty field in insertion order is
                    // the one highlighted and reported.
                    if (entry.getValue().getText().toString().length() == 0) {
                        // 先显示所有内容行
                        mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
                        mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
                        mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
                        mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
                        // 背景色
                        entry.getValue().setBackgroundResource(R.drawable.shape_reputation_edit_focus);
                        /*  获取控件位置 */
                        int[] location = new int[2];
                        entry.getValue().getLocationOnScreen(location);
                        // The hidden rows were only just made visible, so this position may not be
                        // laid out yet. The delayed scroll below corrects it.
                        scViContent.smoothScrollTo(0, location[1] / 2);
                        // 为高用下面办法，否则用上面方法取到是0
                        scViContent.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                int[] location = new int[2];
                                entry.getValue().getLocationOnScreen(location);
                                Log.d(TAG, "location ====== " + location[1]);
                                // Leaves 140 dp above the field so it is not pinned to the top
                                // edge.
                                scViContent.smoothScrollTo(0, location[1] - App.dip2px(ReportReputationActivity.this, 140.0F));
                            }
                        }, 200);
                        // Keys may carry "+" characters, which are stripped for the message.
                        Toast.makeText(this, "请填写" + entry.getKey().replace("+", ""), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // Exactly 200 characters passes this check.
                if (mStrEditedTxtCount < 200) {
                    editedCountDialog();
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException, such as mParams having no "abstract" key, also ends here and returns
        // true.
        return true;
    }

    private void submitReputation() {
        try {
            // Overwrites any aspects and photos sent before with the current arrays.
            mParams.put("aspects", mAspects);
            mParams.put("photos", mReputationPhotParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReqReputationPost reqReputationPost = new ReqReputationPost();
        reqReputationPost.setParams(mParams);
        Log.d(TAG, "mParams ======= " + mParams);
        reqReputationPost.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        hideLoadingDialog();
                        // Removes the pending runnable before finish() so it cannot run after the
                        // activity closes.
                        if (mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        Toast.makeText(ReportReputationActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        hideLoadingDialog();
                        Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                .show();
                    }
                    hideLoadingDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqReputationPost.startRequest();
    }

    private void reputationSave() {
        try {
            mParams.put("aspects", mAspects);
            mParams.put("photos", mReputationPhotParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReqReputationSave reqReputationSave = new ReqReputationSave();
        reqReputationSave.setParams(mParams);
        Log.d(TAG, "mParams ====== " + mParams);
        reqReputationSave.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ==== " + result);
                    if (result.getBoolean("success")) {
                        // Keeps the id the server returns for the saved draft.
                        mReputationId = JsonUtils.getStringValue(result, "result");
                        Intent intent = new Intent();
                        // Tells local listeners to reload; the broadcast is sent through
                        // LocalBroadcastManager, so it stays inside this app.
                        intent.setAction("action_reload");
                        LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqReputationSave.startRequest();
    }

    // 字数不足提示对话框
    private void editedCountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportReputationActivity.this);
        builder.setMessage("需要超过200字哦");
        builder.setTitle("提示");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Static, so all instances share these 10 threads.
     */
    public static ExecutorService execService = Executors.newFixedThreadPool(10);

    private void uploadImage(String filePath, final int position, final String style) {
        Log.d(TAG, "####upload#### 上传文件的路径：" + filePath + " position = " + position);
        String compressedImagePath = transformPicture(filePath, 50, position);
        // With no network the slot stays UNUPLOADED, so isUploadComplete never turns true for this
        // round and neither submit nor save is sent.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "####upload#### 原路径：" + filePath + " 压缩后的文件路径：" + compressedImagePath + " position = " + position);
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("photo");
            Log.d(TAG, "####upload#### 上传文件的URL：" + sURL.toString());
            File imageData = new File(compressedImagePath);
            Map<String, String> headerParams = new HashMap<String, String>();
            if (mUserInfo.getToken() != null) {
                headerParams.put("X-Access-Token", mUserInfo.getToken());
            }
            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Upload error: " + error.toString());

                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                            Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = "
                                    + isUploadComplete());
                            // Volley delivers this callback on the main thread, like onResponse,
                            // so status updates and the completeness check do not race. Only the
                            // callback that clears the last UNUPLOADED slot sends the reputation.
                            if (isUploadComplete()) {
                                if (style.equals("submit")) {
                                    submitReputation();
                                } else {
                                    reputationSave();
                                }
                            }
                        }
                    }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    try {
                        JSONObject resResult = new JSONObject(response);
                        Log.d(TAG, "resResult ==== " + resResult);
                        if (resResult.getBoolean("success")) {
                            final String imagePath = resResult.getString("result");
                            JSONObject reputationPhoto = new JSONObject();
                            reputationPhoto.put("path", imagePath);
                            // Photos are appended in the order responses arrive, not in position
                            // order.
                            mReputationPhotParams.put(reputationPhoto);
                            photoCommList.get(position).setType("local");
                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_SUCCESS);
                        } else {
                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                        }
                    } catch (JSONException e) {
                        mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                    }
                    Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = " + isUploadComplete());
                    if (isUploadComplete()) {
                        if (style.equals("submit")) {
                            submitReputation();
                        } else {
                            reputationSave();
                        }
                    }
                }
            }, imageData, imageData.length(), headerParams, null, "file",
                    new ReqProfileImageUpload.MultipartProgressListener() {
                        @Override
                        public void transferred(long transfered, int progress) {
                            Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                        }
                    });
            // 30 s timeout with one retry. A backoff multiplier of 1.0 keeps the retry at 30 s as
            // well.
            requestFileUpload.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            Volley.newRequestQueue(this).add(requestFileUpload);
        }
    }


    private String transformPicture(String filePath, Integer scaleRate, int position) {
        // 得到原图
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStamp = sdf.format(new Date());

        // The position is added to the millisecond timestamp so pictures compressed in the same
        // millisecond by parallel tasks get different file names.
        File imageFileSource = new File(PathUtils.getSDCompressedImgDir(),
                timeStamp + position + "_source.jpg");
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;

        Bitmap bmpSource = BitmapFactory.decodeFile(filePath, options);
        // 计算应该压缩的比例
        int scaleW = options.outWidth / disp.getWidth();
        // Integer division. A 4000x3000 photo on a 1080x1920 display gives scaleW 3 and scaleH 1,
        // so scale is 3. An image smaller than the screen gives 0, and the decoder treats any
        // value below 1 as no subsampling.
        int scaleH = options.outHeight / disp.getHeight();

        final int scale = Math.max(scaleW, scaleH);
        options.inSampleSize = scale;

        options.inJustDecodeBounds = false;
        bmpSource = BitmapFactory.decodeFile(filePath, options);
        Bitmap bmpRotateSource;

        // 得到原图旋转的角度
        int degree = ImageUtils.readPictureDegree(filePath);
        if (degree == 0) {
            bmpRotateSource = bmpSource;
        } else {
            bmpRotateSource = ImageUtils.rotatingImageView(degree, bmpSource);
        }

        try {
            imageFileSource.createNewFile(); // 新建文件

            FileOutputStream fosSource = new FileOutputStream(imageFileSource);

            // scaleRate is a JPEG quality from 0 to 100, not a size ratio; uploadImage passes 50.
            if (scaleRate != null) {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, scaleRate, fosSource);
            } else {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, 10, fosSource); // 默认压缩为 10
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmpSource != null && !bmpSource.isRecycled()) {
            bmpSource.recycle();
        }
        // When the degree is 0 both references point to the same bitmap; the isRecycled check
        // stops it being recycled twice.
        if (bmpRotateSource != null && !bmpRotateSource.isRecycled()) {
            bmpRotateSource.recycle();
        }
        Log.d(TAG, "imageFileSource.getPath() = " + imageFileSource.getPath());
        return imageFileSource.getPath();
    }

    /**
     * Failed uploads count as finished too, so the post goes out without those photos. Only
     * UNUPLOADED holds it back, and an empty list is always complete.
     */
    private boolean isUploadComplete() {
        boolean finished = true;
        for (int i = 0; i < mPhotoUpdateStatusList.size(); i++) {
            Log.d(TAG, "update status position = " + i + " status = " + mPhotoUpdateStatusList.get(i));
            if (mPhotoUpdateStatusList.get(i).equals(PhotoUploadStatus.UNUPLOADED)) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    /**
     * Any style other than "submit" saves instead of posting. With no local photo, the request is
     * sent at once without uploading.
     */
    private void upLoadCircleImages(final String style) {
        boolean mark = false;
        for (int i = 0; i < photoCommList.size(); i++) {
            if (photoCommList.get(i).getType().equals("local")) {
                // Every local slot is marked UNUPLOADED before any task starts, so an early
                // callback cannot find the list complete while later uploads are still queued. The
                // status list must be at least as long as photoCommList, or set() throws.
                mPhotoUpdateStatusList.set(i, PhotoUploadStatus.UNUPLOADED);
                mark = true;
            }
        }
        if (!mark) {
            if (style.equals("submit")) {
                submitReputation();
            } else {
                reputationSave();
            }
        } else {
            // Starts one task per entry; entries that are not local return at once.
            for (int i = 0; i < photoCommList.size(); i++) {
                final int index = i;
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (photoCommList.get(index).getType().equals("local")) {
                            uploadImage(photoCommList.get(index).getPath(), index, style);
                        }
                        return null;
                    }
                }.executeOnExecutor(execService);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back removes the pending runnable, then closes the screen and consumes the key.
            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * UNUPLOADED marks a slot whose upload has not answered yet.
     */
    private enum PhotoUploadStatus {
        UNUPLOADED, UPLOAD_SUCCESS, UPLOAD_FAILURE
    }

}
