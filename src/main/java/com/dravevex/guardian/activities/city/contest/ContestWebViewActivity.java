/*
 * Hosts contest web pages in a WebView and links them to native features: voice recording with a
 * mic animation, photo capture, cropping and upload, login, QR reading and payment results. init()
 * reads the target from the launch Intent, configures the WebView, creates a JavaScriptInterface
 * (exposed to the page as "native" when a URL is loaded) and loads either that URL or inline HTML.
 * Results from other activities arrive in onActivityResult and are passed back to the page through
 * jsi callbacks. The fields testStatus and isImagePreview decide how both back paths behave, and
 * mUserInfo supplies the token cookie and upload header.
 */
package com.dravevex.guardian.activities.city.contest;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.LogUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.tools.rong.VoiceRecorderUtils;
import com.dravevex.guardian.view.ProgressWebView;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.webview.JavaScriptInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.common_webview)
public class ContestWebViewActivity extends BaseFragmentActivity {
    private static final String TAG = ContestWebViewActivity.class.getSimpleName();

    @ViewById(R.id.webView)
    ProgressWebView webView;

    @ViewById(R.id.txt_common_ab_title)
    TextView actionBarTitle;

    @ViewById(R.id.mic_image)
    ImageView micImage;

    @ViewById(R.id.txt_close)
    TextView tvClose;

    @ViewById(R.id.rl_recording_container)
    RelativeLayout recordingContainer;

    /**
     * Created in init() on both load paths; every back, close, receiver and activity-result path
     * dereferences it.
     */
    private JavaScriptInterface jsi;

    /**
     * Created lazily on the first upload and reused for later ones; onDestroy stops it only if it
     * exists.
     */
    private RequestQueue imageQueue;

    /**
     * Set when the capture result (1005) arrives, either from the returned Intent or from
     * jsi.getFileUri().
     */
    private Uri fileUri; // file url to store image/video

    /**
     * Must survive between the 1005 and 1006 results: the crop writes here, the 1006 branch
     * uploads from it, and the upload response passes it to the page.
     */
    private Uri fileCropUri; // file url of cropped image

    /**
     * Recomputed on every page finish from whether the URL contains "previewImgs"; both back paths
     * use it to step the WebView back once.
     */
    private boolean isImagePreview; // 当前界面是否是图片预览页面

    /**
     * When true, exit() starts the main screen before finishing.
     */
    private boolean isFromUri; // 是否是从URI启动的界面

    String mUrl;

    private String defaultTitle;

    // test status
    private String testStatus = "not-started";

    public VoiceRecorderUtils voiceRecorder;

    private Drawable[] micAnimaImages;

    /**
     * Delays forceStopRecord after a finger lifts from the WebView.
     */
    private final Handler mRecorderStopHandler = new Handler();

    /**
     * Loaded in initData and reloaded after a successful login result; null means no token cookie
     * and no upload token header.
     */
    private UserInfoBean mUserInfo = null;

    String contestId;
    String contestantId;

    @AfterViews
    void init() {
        // 初始化语音识别
        initVoiceView();
        // Must run before the mUrl check below, since it decides between loading a URL and loading
        // inline HTML.
        initData();
        initReceiver();
        // Action-bar back: unlike onBackPressed, it checks the image preview before the test
        // status and calls stopRecord rather than forceStopRecord.
        findViewById(R.id.ll_common_ab_back_btn).setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "WEBVIEW BACK KEY presessed! ");
                if (isImagePreview) {
                    // 如果当前界面是图片界面执行webView.goBack
                    webView.goBack();
                    isImagePreview = false;
                    return;
                }

                if ("testing".equals(testStatus)) { // 测试中的状态
                    final CommonDialog commonDialog = new CommonDialog(ContestWebViewActivity.this);
                    commonDialog.setTitle("提示");
                    commonDialog.setMessage(getString(R.string.contest_test_testing_msg));
                    commonDialog.setLeftBtnLabel("继续答题");
                    commonDialog.setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.setRightBtnLabel("确定");
                    // Confirming finishes the activity directly, bypassing back() and exit(), so
                    // cookies stay and the main screen is not started.
                    commonDialog.setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jsi.stopRecord();
                            commonDialog.dismiss();
                            ContestWebViewActivity.this.finish();
                        }
                    });
                    commonDialog.show();
                } else {
                    jsi.stopRecord();
                    back();
                }
            }
        });

        WebSettings wSettings = webView.getSettings();
        wSettings.setJavaScriptEnabled(true);   //启用JavaScript
        wSettings.setDomStorageEnabled(true);
        wSettings.setAllowFileAccess(true);
        wSettings.setAppCacheEnabled(true);

        // A non-null mUrl gets the full setup (clients, bridge, cookie, touch handling); otherwise
        // only inline HTML is shown.
        if (mUrl != null) {
            // 状态栏上标题改变
            Objects.requireNonNull(webView).setWebChromeClient(webView.new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A title containing "http" anywhere is not shown, so the previous title
                    // stays.
                    if (!title.contains("http") && !title.contains("https")) {
                        actionBarTitle.setText(title);
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Returning true marks every console message as handled.
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    if (message != null){
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    // The alert text becomes a Toast; cancelling the result and returning true
                    // means the WebView shows no dialog of its own and the page's alert call
                    // returns.
                    result.cancel();
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean isStartLoadingPage = true;
                    Log.d(TAG, "shouldOverrideUrlLoading : url---> " + url);
                    // Another site's page opens outside too, away from the "native" bridge.
                    if (!URLUtil.isNetworkUrl(url) || !Objects.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) { // 如果是非网址
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            // With no app able to handle the URL, the link is only logged and
                            // nothing opens.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.d(TAG, "no activity for url: " + url);
                        }
                        isStartLoadingPage = true;
                    } else {
                        view.loadUrl(url);
                        if (mUserInfo != null && Objects.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                            // Attaches the token cookie for that same-host URL.
                            CookieManager.getInstance().setCookie(url, "token=" + mUserInfo.getToken());
                        }
                        isStartLoadingPage = false;
                    }
                    return isStartLoadingPage;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 页面加载结束时的事件
                    if (url.contains("previewImgs")) {
                        isImagePreview = true;
                    } else {
                        isImagePreview = false;
                    }
                    // 右上角关闭按钮的状态
                    if (webView.canGoBack()) {
                        tvClose.setVisibility(View.VISIBLE);
                    } else {
                        tvClose.setVisibility(View.GONE);
                    }
                }

            });

            // The Handler is passed so the interface can drive the mic animation frames.
            jsi = new JavaScriptInterface(ContestWebViewActivity.this,  webView, micAnimaImageHandler);

            // Page scripts reach this object under the name "native"; this needs the JavaScript
            // setting enabled above.
            webView.addJavascriptInterface(jsi, "native");

            if (mUserInfo != null) {
                // Set before loadUrl below so the first page request already carries the token.
                CookieManager.getInstance().setCookie(mUrl, "token=" + mUserInfo.getToken());
            }
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Each finger lift schedules a forced stop one second later; returning
                            // false leaves the touch to the WebView for normal scrolling and
                            // clicks.
                            mRecorderStopHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    jsi.forceStopRecord();
                                }
                            }, 1000);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            webView.loadUrl(mUrl);
        } else {
            // This path only creates jsi; the inline HTML gets no "native" bridge and the default
            // WebView clients.
            jsi = new JavaScriptInterface(ContestWebViewActivity.this,  webView, micAnimaImageHandler);
            // The "data" extra is loaded as UTF-8 HTML with no base URL.
            webView.loadData(getIntent().getStringExtra("data"), "text/html; charset=UTF-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no image was ever uploaded.
        if (imageQueue != null) {
            imageQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Steps back through WebView history first and leaves through exit() only when no history
     * remains.
     */
    private void back() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A data URI (custom-URL launch) is used as-is; contest ids are read only from extras.
        if (uri != null) { // 通过自定义URL进入
            Log.d(TAG, "uri-->" + uri.toString());
            mUrl = uri.toString();
            isFromUri = true;
        } else {
            contestId = intent.getStringExtra("contestId");
            contestantId = intent.getStringExtra("contestantId");
            mUrl = getIntent().getStringExtra("url");
            Log.d(TAG, "contestId:" + contestId);
            Log.d(TAG, "contestantId:" + contestantId);

            if ((!ValidateUtils.isEmpty(contestId)) && (!ValidateUtils.isEmpty(contestantId))) {
                mUrl = mUrl + "/stage?contestId="+ contestId + "&contestantId=" + contestantId;
            }
        }
        Log.d(TAG, "WEBVIEW url = " + mUrl);
        mUserInfo = UserInfoUtils.getUserInfo();
        isImagePreview = false;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "WEBVIEW  后退键的点击事件 isImagePreview == " + isImagePreview);
        // The test status is checked before the image preview, the reverse of the action-bar
        // button's order.
        if ("testing".equals(getTestStatus())) { // 测试的状态
            final CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle("提示");
            commonDialog.setMessage(getString(R.string.contest_test_testing_msg));
            commonDialog.setRightBtnLabel("确定");
            commonDialog.setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stop record
                    jsi.forceStopRecord();
                    ContestWebViewActivity.this.finish();
                }
            });
            commonDialog.setLeftBtnLabel("继续答题");
            commonDialog.setLeftBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            commonDialog.show();
        } else if (isImagePreview) {
            // 如果当前界面是图片界面执行webView.goBack
            webView.goBack();
            isImagePreview = false;
        } else {
            jsi.forceStopRecord();
            back();
        }
    }

    /**
     * Public so other objects can show or hide the recording overlay; takes View visibility
     * constants.
     */
    public void setRecordingContainerVisibility(int visibility) {
        recordingContainer.setVisibility(visibility);
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    private void exit() {
        // CookieManager is process-wide, so this removes every WebView cookie, including the token
        // set in init().
        CookieManager.getInstance().removeAllCookie();
        if (isFromUri) {
            // A custom-URL launch starts the main screen before this activity finishes.
            MainActivity_.intent(this).start();
        }
        finish();
    }

    @Click(R.id.txt_close)
    public void close() {
        // stop record
        jsi.forceStopRecord();
        // Finishes without going through exit(), so cookies stay and the main screen is not
        // started.
        finish();
    }

    // registerReceiver
    private void initReceiver() {
        //参赛者的信息发生改变
        BroadcastReceiver ContestPerfectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("action", "contestant_updated");
                jsi.performJsMethod("broadcast", param);
            }
        };
        // Registers for the action constant through the base activity's registerReceiver(String,
        // BroadcastReceiver) helper.
        this.registerReceiver(AppConstant.BROADCAST_ACTION_CONTEST_PERFECT_INFO_SUCCESS, ContestPerfectReceiver);
    }

    /**
     * 初始化语音识别
     */
    private void initVoiceView() {
        // Fourteen frames, indices 0 to 13, matching the range the handler clamps message codes
        // to.
        micAnimaImages = new Drawable[] {
                getResources().getDrawable(R.mipmap.chat_voice_animate_01),
                getResources().getDrawable(R.mipmap.chat_voice_animate_02),
                getResources().getDrawable(R.mipmap.chat_voice_animate_03),
                getResources().getDrawable(R.mipmap.chat_voice_animate_04),
                getResources().getDrawable(R.mipmap.chat_voice_animate_05),

                getResources().getDrawable(R.mipmap.chat_voice_animate_06),
                getResources().getDrawable(R.mipmap.chat_voice_animate_07),
                getResources().getDrawable(R.mipmap.chat_voice_animate_08),
                getResources().getDrawable(R.mipmap.chat_voice_animate_09),
                getResources().getDrawable(R.mipmap.chat_voice_animate_10),

                getResources().getDrawable(R.mipmap.chat_voice_animate_11),
                getResources().getDrawable(R.mipmap.chat_voice_animate_12),
                getResources().getDrawable(R.mipmap.chat_voice_animate_13),
                getResources().getDrawable(R.mipmap.chat_voice_animate_14)
        };
        // The recorder reports levels through the same Handler as the page bridge, so both drive
        // one mic image.
        voiceRecorder = new VoiceRecorderUtils(micAnimaImageHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler micAnimaImageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Any out-of-range code falls back to frame 0; for example what = 14 or -1 shows the
            // first frame instead of overrunning the array.
            if (msg.what < 0 || msg.what > 13) {
                msg.what = 0;
            }
            micImage.setImageDrawable(micAnimaImages[msg.what]);
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // if the result is capturing Image
        if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                if (data != null && data.getData() != null) {
                    // Uses the Uri the camera returned when present, otherwise the one jsi
                    // supplied for the capture.
                    fileUri = data.getData();
                } else {
                    fileUri = jsi.getFileUri();
                }
                // A fresh output file for each crop; its Uri is kept in fileCropUri for the 1006
                // result.
                fileCropUri = CommonUtils.getOutputMediaFileUri();
                // Crops to a 100x100 square and returns here with request code 1006.
                cropImageUri(fileUri, fileCropUri, 100, 100, 1006);
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                try {
                    String filePathCrop = CommonUtils.getPath(this, fileCropUri);
                    // Uploads the cropped file; any exception while resolving its path or building
                    // the request hides the loading dialog and shows a failure toast.
                    uploadImage(filePathCrop);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    Toast.makeText(App.getCon(), "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1000) { // 登录
            if (resultCode == RESULT_OK) {
                mUserInfo = UserInfoUtils.getUserInfo();
                // Refreshes the token cookie for mUrl after login so later page requests carry it.
                CookieManager.getInstance().setCookie(mUrl, "token=" + mUserInfo.getToken());
                Map<String, Object> param = new HashMap<>();
                JSONObject user = new JSONObject();
                if (mUserInfo != null) {
                    try {
                        user.put("_id", mUserInfo.get_id());
                        user.put("token", mUserInfo.getToken());
                        user.put("name", mUserInfo.getName());
                        user.put("avatar", mUserInfo.getAvatar());
                        user.put("avatarThumbnail", mUserInfo.getAvatarThumbnail());
                        user.put("mobile", mUserInfo.getContact().getMobile());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                param.put("user", user);

                // The page's "login" callback receives {user: {...}} with id, token, name, avatar,
                // thumbnail and mobile.
                jsi.performCallBack("login", param);
            }
        } else if (requestCode == 1002) {
            if(resultCode == RESULT_OK) {
                // The scanner's "result" extra goes to the page's "readQrcode" callback unchanged.
                String result = data.getStringExtra("result");
                Log.d(TAG, "read qrcode result-->" + result);
                HashMap<String, Object> param = new HashMap<>();
                param.put("result", result);
                jsi.performCallBack("readQrcode", param);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // A successful pay result triggers the "pay" callback with no parameters.
                jsi.performCallBack("pay", null);
            }
        }
    }

    private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY, int requestCode) {
        // Uses the "com.android.camera.action.CROP" intent; whether any app handles it depends on
        // the device.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 with outputX by outputY pixels; return-data false means the crop is written
        // to outputUri rather than returned inside the Intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("output", outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // disable face detection
        // The result comes back to onActivityResult under the given requestCode.
        startActivityForResult(intent, requestCode);
    }

    private void uploadImage(final String filePath) {
        // With no network, only a toast is shown and no request or loading dialog starts.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {

            Log.d(TAG, "上传文件的路径：" + filePath);

            // Builds SAAS_CORE_HOST + API_IMAGE_UPLOAD + "/category/photo".
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("photo");

            Log.d(TAG, "上传文件的URL：" + sURL.toString());

            String filename;
            File imageData = new File(filePath);
            filename = filePath.substring(filePath.lastIndexOf("/") + 1,
                    (filePath.length() - 4));

            //Upload
            Map<String, String> headerParams = new HashMap<>();

            // The token header is added only when both the user and its token exist; otherwise the
            // request is sent without it.
            if((mUserInfo != null) && (mUserInfo.getToken() != null)){
                headerParams.put("X-Access-Token", mUserInfo.getToken());
            }

            // The file is sent as the multipart part "file" with its byte length from
            // File.length().
            ReqProfileImageUpload REQFileUpload = new ReqProfileImageUpload(sURL.toString(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            hideLoadingDialog();
                            Log.d(TAG, "Upload error: " + err.getMessage());
                        }
                    }, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    hideLoadingDialog();
                    Log.d(TAG, response);
                    try {
                        // Expects JSON with a boolean "success" and, on success, a string "result"
                        // naming the stored temp file.
                        JSONObject resResult = new JSONObject(response);
                        boolean isSuccess = resResult.getBoolean("success");
                        if (isSuccess) {
                            String tempFileName = resResult.getString("result");
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("tempFileName", tempFileName);
                            param.put("fileUri", fileCropUri);
                            // The page's "selectImage" callback gets the server's temp file name
                            // plus the local cropped image Uri.
                            jsi.performCallBack("selectImage", param);
                            hideLoadingDialog();
                        } else {
                            hideLoadingDialog();
                        }
                    } catch (JSONException e) {
                        // A malformed response only hides the dialog; the page gets no callback.
                        hideLoadingDialog();
                    }
                }
            }, imageData, imageData.length(), headerParams, null, "file", new ReqProfileImageUpload.MultipartProgressListener() {
                @Override
                public void transferred(long transfered, int progress) {
                    // Progress is only logged; nothing in the UI reflects it.
                    Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                }
            });
            // The loading dialog is shown before queueing; the success, failure and parse-error
            // paths each hide it.
            showLoadingDialog();
            // One queue is reused across uploads and stopped in onDestroy.
            if (imageQueue == null) {
                imageQueue = Volley.newRequestQueue(this);
            }
            imageQueue.add(REQFileUpload);
        }
    }
}
