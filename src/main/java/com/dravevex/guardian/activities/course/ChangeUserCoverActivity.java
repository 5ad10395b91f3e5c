/*
 * Lets the user replace their banner image by one of three routes: cropping a picked image,
 * cropping a fresh camera shot, or choosing from an album list screen. Crop results come back to
 * onActivityResult, which hands the returned file path to uploadImage. That method posts the file
 * as a multipart upload and, on success, passes the returned reference to changeUserBanner, which
 * sets it as the banner and closes the screen with RESULT_OK. An album-list result skips the
 * upload and closes straight away. One Volley queue is created lazily, reused for later uploads
 * and stopped when the activity is destroyed.
 */
package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqChangeUserBanner;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SystemInfoUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_change_cover)
public class ChangeUserCoverActivity extends BaseFragmentActivity {
    private static final String TAG = ChangeUserCoverActivity.class.getSimpleName();

    /**
     * Request code for both crop launches; any other request code returning RESULT_OK (the album
     * list uses 2) is treated as a change that is already done.
     */
    public final static int TAG_SELECT_IMG = 0x457;

    @ViewById(R.id.ab_actionbar)
    public RelativeLayout abActionbar;

    @ViewById(R.id.rl_select_album)
    public RelativeLayout rlSelectAlbum;

    @ViewById(R.id.rl_open_camera)
    public RelativeLayout rlOpenCamera;

    @ViewById(R.id.rl_select_photo_library)
    public RelativeLayout rlSelectPhotoLibrary;

    private Activity mActivity;
    /**
     * Reassigned by each click handler before launching, so it only holds the most recent launch
     * intent.
     */
    private Intent intent = new Intent();

    private UserInfoBean mUserInfoInfo;

    private RequestQueue mRequestQueue;

    /**
     * Target crop size sent to CropImage as the width and height extras; both crop routes ask for
     * the same 320 by 320 square.
     */
    private int width = 320, height = 320;

    Bundle bundle;

    @AfterViews
    public void init() {
        setCustomActionbar(abActionbar);
        setCustomActionBarTitle(getString(R.string.change_course_cover_title));
        // Read once when the views are bound; uploadImage later reads its token for the upload
        // header.
        mUserInfoInfo = UserInfoUtils.getUserInfo();

        mActivity = this;

        rlSelectAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mActivity, CropImage.class);
                // The two crop launches differ only in this type extra: empty here, "takephoto"
                // for the camera button.
                intent.putExtra("type", "");
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                mActivity.startActivityForResult(intent, TAG_SELECT_IMG);
            }
        });

        rlOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mActivity, CropImage.class);
                intent.putExtra("type", "takephoto");
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                mActivity.startActivityForResult(intent, TAG_SELECT_IMG);
            }
        });

        rlSelectPhotoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mActivity, UserCoverAlbumListActivity_.class);
                // Request code 2 differs from TAG_SELECT_IMG, so a successful return takes the
                // else branch of onActivityResult and closes this screen without uploading.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Null when no upload was ever attempted, since the queue is only created in uploadImage.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAG_SELECT_IMG) {
                uploadImage(data);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void uploadImage(Intent data) {
        String strFilePath = "";
        String name = "";

        bundle = new Bundle();
        bundle = data.getExtras();

        // The crop result's extras must hold a "path" string; if it is absent or empty the method
        // returns without any message.
        if (bundle.containsKey("path")) {
            strFilePath = bundle.getString("path");
        }

        if (ValidateUtils.isEmpty(strFilePath)) {
            return;
        }

        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "上传文件的路径：" + strFilePath);

            // The upload URL is the host plus the upload path followed by the fixed segment
            // "/category/user_banner".
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("user_banner");

            Log.d(TAG, "上传文件的URL：" + sURL.toString());

            File imageData = new File(strFilePath);
            name = strFilePath.substring(strFilePath.lastIndexOf("/") + 1, strFilePath.length() - 4);

            Map<String, String> headerParams = new HashMap<>();
            // The token header is added only when a token exists; otherwise the request goes out
            // with an empty header map.
            if (mUserInfoInfo.getToken() != null) {
                headerParams.put("X-Access-Token", mUserInfoInfo.getToken());
            }

            // strFilePath is reassigned above, so it is not effectively final; this copy lets the
            // anonymous listener capture it.
            final String finalStrFilePath = strFilePath;

            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "uploadImage onErrorResponse:" + error);
                            Toast.makeText(App.getCon(), R.string.change_course_cover_fail, Toast.LENGTH_SHORT).show();
                            hideLoadingDialog();
                        }
                    }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loading dialog is dismissed here even though the banner change that
                    // follows is still pending.
                    hideLoadingDialog();
                    Log.d(TAG, response);

                    try {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            // The "result" value becomes the banner reference. The banner request
                            // runs asynchronously, so the local path is stored through
                            // SystemInfoUtils before that request finishes, whatever its outcome.
                            changeUserBanner(resResult.getString("result"), finalStrFilePath);
                            SystemInfoUtils.saveMainBgIconFilePath(finalStrFilePath);
                        } else {
                            Log.d(TAG, "uploadImage result:" + resResult);
                            Toast.makeText(App.getCon(), R.string.change_course_cover_fail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "uploadImage JSONException:" + e);
                        Toast.makeText(App.getCon(), R.string.change_course_cover_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, imageData, imageData.length(), headerParams, null, "file",
                    new ReqProfileImageUpload.MultipartProgressListener() {
                        // Progress is only logged; nothing in the UI reflects it.
                        @Override
                        public void transferred(long transfered, int progress) {
                            Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                        }
                    });

            // Shown after the request is built but before it is queued, so both the error and
            // success listeners have a dialog to hide.
            showLoadingDialog(getString(R.string.change_course_cover_change_loading));
            // Created on first upload and kept for repeated attempts; onDestroy stops it.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            mRequestQueue.add(requestFileUpload);
        }
    }

    /**
     * Sends the uploaded image reference as the new banner. Success returns RESULT_OK and closes
     * the screen. A false "success" or a network error shows a toast and stays. A JSON error only
     * logs.
     */
    private void changeUserBanner(String banner, String filePath) {
        ReqChangeUserBanner reqChangeUserBanner = new ReqChangeUserBanner();

        reqChangeUserBanner.setBanner(banner);
        reqChangeUserBanner.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                Log.d(TAG, "ReqChangeUserBanner response = " + response);
                hideLoadingDialog();
                try {
                    JSONObject respResultObj = new JSONObject(response);
                    if (respResultObj.getBoolean("success")) {
                        Intent data = new Intent();
                        // The result intent carries no extras; the caller only learns that the
                        // banner changed.
                        setResult(RESULT_OK, data);

                        // finish runs before the toast; the toast uses the application context, so
                        // it still appears after this activity closes.
                        finish();

                        Toast.makeText(App.getCon(), R.string.change_course_cover_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(App.getCon(), R.string.change_course_cover_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Toast.makeText(App.getCon(), R.string.change_course_cover_fail, Toast.LENGTH_SHORT).show();
            }
        });

        // Sent without a loading dialog of its own, since onStarted does nothing.
        reqChangeUserBanner.startRequest();
    }
}
