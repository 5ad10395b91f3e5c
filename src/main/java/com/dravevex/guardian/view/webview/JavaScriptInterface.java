/*
 * Bridges a WebView page and native Android features: the page calls the @JavascriptInterface
 * methods to share, record speech, pay, log in, scan a QR code, pick an image, locate the device,
 * preview images or open a PDF, and results go back by loading "javascript:" URLs into mWebView.
 * Request methods store the page's callback name in callBackMap under a JsiMethods key, and
 * performCallBack builds the script for that key and then removes it. Login, pay, scan and image
 * picking start activities with the request codes below, so whoever handles those results must
 * call performCallBack with the matching key and params. Recording state (mRecording, mCallback,
 * questionNo) is shared by startRecord, stopRecord and forceStopRecord, and callback() reports
 * recording results. UI and WebView work is moved to the UI thread with runOnUiThread or
 * mWebView.post.
 */
package com.dravevex.guardian.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.chivox.Recording;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.activity.OnlineExamWebViewActivity;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.LogUtils;
import com.dravevex.guardian.tools.UmengUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.PDFViewer;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.zxing.activity.CaptureActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用原生方法
 */
public class JavaScriptInterface {
    /**
     * Host activity; exam status and the recording container are only updated when it is an
     * OnlineExamWebViewActivity or a ContestWebViewActivity, and other hosts skip those steps.
     */
    private Activity mActivity;
    private WebView mWebView;
    private static final String TAG = JavaScriptInterface.class.getSimpleName();
    /**
     * 用户登录activity请求码
     */
    public static final int REQ_CODE_LOGIN = 1000;

    /**
     * 支付activity请求码
     */
    public static final int REQ_CODE_PAYMENT = 1001;

    /**
     * 二维码扫描activity请求码
     */
    public static final int REQ_CODE_READ_QR_CODE = 1002;
    /**
     * camera() and photo() both start their activities with RESULT_REQUEST_PHOTO, so the result
     * handler gets the same code for a capture and for a gallery pick.
     */
    public static final int RESULT_REQUEST_PHOTO = 1005;//相册请求码
    public static final int RESULT_REQUEST_PHOTO_CROP = 1006;//裁截请求码
    /**
     * Set only by camera() to the file the capture intent writes to; photo() leaves it unchanged,
     * so after a gallery pick it still holds the previous capture's location, or null if there was
     * none.
     */
    private Uri fileUri;

    public Uri getFileUri() {
        return fileUri;
    }

    /**
     * Keys for callBackMap and the cases of performCallBack; a second request under the same key
     * before delivery replaces the stored callback name.
     */
    public static interface JsiMethods {
        String SELECT_IMAGE = "selectImage";
        String LOGIN = "login";
        String READ_QR_CODE = "readQrcode";
        String GET_USER = "getUser";
        String GET_CURRENT_LOCATION = "getCurrentLocation";
        String PAY = "pay";
    }

    /**
     * mRecording is created lazily and reused across questions; mCallback names the page function
     * that callback() invokes; questionNo becomes the first argument of that call and stays -1
     * until startRecord runs with microphone access.
     */
    private Recording mRecording = null;
    private String mCallback = null;
    private int questionNo = -1;

    //audioSource为音频源 使用MediaRecorder.AudioSource中提供的常量之一
    private int audioSource = MediaRecorder.AudioSource.MIC;
    //采样率，现在能够保证在所有设备上使用的采样率是44.1KHz，但是其他的采样率（22.05KHz、16KHz、11.025KHz）
    // 也可以在我们现在的大部分手机上使用，具体采用哪一个要根据我们的音频采集质量的要求。
    private int sampleRateInHz = 44100;
    //channelConfig 为音频声道配置,一般采用AudioFormat.CHANNEL_CONFIGURATION_MONO，
    //AudioFormat.CHANNEL_CONFIGURATION_STEREO 过期
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //audioFormat为音频格式，在AudioFormat中进行配置，
    // 音频内容的精度，可选配置 ENCODING_PCM_16BIT（16bit）锁定为16位量化
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //bufferSizeInBytes 音频数据写入缓冲区的总数，
    // 必须为通过getMinBufferSize方法从音频硬件检索到的hardware buffer大小的倍数
    private int bufferSizeInBytes = 0;
    /**
     * Only the three-argument constructor sets this; with the two-argument constructor it stays
     * null when handed to initRecorder.
     */
    private Handler recordingHandler;
    /**
     * Page callback names awaiting delivery, keyed by JsiMethods constant; each entry lives from
     * its request until performCallBack or a permission denial removes it.
     */
    private HashMap<String, String> callBackMap;
    private JSInterfaceService mJSInterfaceService;
    /**
     * Created only by the three-argument constructor; both share overloads call it, so they need
     * that constructor.
     */
    private UmengUtils shareUtils;

    /**
     * Sets up the callback map and the location service but no recording handler or sharing
     * helper.
     */
    public JavaScriptInterface(Activity mActivity, WebView mWebView) {
        this.mActivity = mActivity;
        this.mWebView = mWebView;
        callBackMap = new HashMap<>();
        mJSInterfaceService = new JSInterfaceService(this.mActivity);
    }

    /**
     * Chains to the two-argument constructor first, so the map and location service exist before
     * the sharing helper is configured and initialised.
     */
    public JavaScriptInterface(Activity mActivity, WebView mWebView, Handler recordingHandler) {
        this(mActivity, mWebView);
        this.recordingHandler = recordingHandler;

        shareUtils = new UmengUtils(mActivity);
        shareUtils.configPlatforms();
        shareUtils.init();
    }

    /**
     * Opens URL outside the web view when its host is not that of PAGE_URL, so another site's page
     * never reaches this bridge. Returns true when it did, for shouldOverrideUrlLoading to return.
     */
    public static boolean openOutsideIfForeign(Activity activity, String url, String pageUrl) {
        // Only hosts are compared, so scheme, port and path may differ; Objects.equals also treats
        // two URLs without a host as the same site, and those stay inside the web view.
        if (Objects.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
            return false;
        }
        // A missing handler is only logged; true is still returned so the web view does not load
        // the foreign page itself.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(TAG, "no activity for url: " + url);
        }
        return true;
    }

    /**
     * 更新考试状态
     *
     * @param status
     */
    @JavascriptInterface
    public void updateStatus(String status) {
        // A null status is logged and dropped; non-null values go unchanged to the host's
        // setTestStatus.
        LogUtils.debug(TAG, "WEBVIEW updateStatus status:" + status);
        if (status != null) {
            if (mActivity instanceof OnlineExamWebViewActivity) {
                ((OnlineExamWebViewActivity) mActivity).setTestStatus(status);
            } else if (mActivity instanceof ContestWebViewActivity) {
                ((ContestWebViewActivity) mActivity).setTestStatus(status);
            }
        }
    }

    /**
     * 微信分享
     *
     * @param type    分享到
     * @param logo    分享logo
     * @param title   分享标题
     * @param content 分享描述
     * @param url     分享链接
     */
    @JavascriptInterface
    public void share(String type, String logo, String title, String content, String url) {
        Log.d(TAG, "微信分享 type:" + type + ",logo:" + logo + ", title:" + title + ", content:" + content + ", url:" + url);
        //选择分享到类型
        int selectType = 1;
        switch (type) {
            case "WEIXIN":
                selectType = 1;
                break;
            case "WEIXIN_CIRCLE":
                selectType = 2;
                // For WEIXIN_CIRCLE an empty description becomes a single space, so the share is
                // never sent with empty content.
                if (ValidateUtils.isEmpty(content)) {
                    content = " ";
                }
                break;
            case "QQ":
                selectType = 3;
                break;
            case "QQ_CIRCLE":
                selectType = 4;
                break;
            default:
                break;
        }
        // Passes logo from the page; the empty strings and the fixed "contest" tag are the same in
        // both overloads.
        shareUtils.share(selectType, "", title, content, url, logo, "", "contest");
    }

    /**
     * 微信分享
     *
     * @param type    分享到
     * @param title   分享标题
     * @param content 分享描述
     * @param url     分享链接
     */
    @JavascriptInterface
    public void share(String type, String title, String content, String url) {
        // Same type mapping as the five-argument overload, but the share goes out with an empty
        // logo.
        Log.d(TAG, "微信分享 type:" + type + ", title:" + title + ", content:" + content + ", url:" + url);
        //选择分享到类型
        int selectType = 1;
        switch (type) {
            case "WEIXIN":
                selectType = 1;
                break;
            case "WEIXIN_CIRCLE":
                selectType = 2;
                if (ValidateUtils.isEmpty(content)) {
                    content = " ";
                }
                break;
            case "QQ":
                selectType = 3;
                break;
            case "QQ_CIRCLE":
                selectType = 4;
                break;
            default:
                break;
        }
        shareUtils.share(selectType, "", title, content, url, "", "", "contest");
    }

    /**
     * 是否有录音权限
     *
     * @return
     */
    private boolean isHasPermission() {
        // Checks microphone access by starting a real capture at 44100 Hz, stereo, 16-bit PCM with
        // the minimum buffer size, then reading the recording state.
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        //开始录制音频
        try {
            // An uninitialised record throws IllegalStateException here; it is caught so that the
            // state check below decides the result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            LogUtils.error(TAG, "WEBVIEW 判断是是否有录音权限 status:" + audioRecord.getRecordingState());
            e.printStackTrace();
        }
        /**
         * 根据开始录音判断是否有录音权限
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            LogUtils.warn(TAG, "WEBVIEW 家校邦需要访问您的麦克风，请设定录音权限。");
            // Bridge methods run off the UI thread, so the dialog is built and shown on it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CommonDialog commonDialog = new CommonDialog(mActivity);
                    commonDialog.setTitle("提示");
                    commonDialog.setMessage("家校邦需要访问您的麦克风，请设定录音权限。");
                    commonDialog.setRightBtnLabel("现在设定");
                    commonDialog.setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system list of applications, not this app's own settings
                            // page; the dialog stays on screen.
                            mActivity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                        }
                    });
                    commonDialog.setLeftBtnLabel("暂不");
                    commonDialog.setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.show();
                }
            });
            // The probe record is released on both branches so the microphone is free for the real
            // recorder; only a running probe is stopped first.
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

    /**
     * 在线考试开始录音
     */
    @JavascriptInterface
    public void startRecord(int index, String refText, boolean isSimulation) {
        LogUtils.debug(TAG, "WEBVIEW startRecord refText:" + refText + ", index:" + index);
        // Without access, the host's voice recording is discarded and setOralScore gets errId
        // 1000; questionNo is not updated, so the page gets the previous index (or -1) as the
        // first argument.
        if (!isHasPermission()) {
            //判断无录音权限回调
            try {
                if (mActivity instanceof OnlineExamWebViewActivity) {
                    ((OnlineExamWebViewActivity) mActivity).voiceRecorder.discardRecording();
                } else if (mActivity instanceof ContestWebViewActivity) {
                    ((ContestWebViewActivity) mActivity).voiceRecorder.discardRecording();
                }
                mCallback = "jxb.contest.test.setOralScore";
                JSONObject ret = new JSONObject();
                ret.put("errId", 1000);
                ret.put("message", "需要访问您的麦克风。请启用麦克风-设置/隐私/麦克风");
                callback(mWebView, ret.toString(), mCallback);
            } catch (JSONException e) {
            }
        } else {
            // Callback name and question index are set before recording so the later stopRecord
            // result reaches the right question, e.g. index 3 gives setOralScore(3, result).
            mCallback = "jxb.contest.test.setOralScore";
            questionNo = index;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity instanceof OnlineExamWebViewActivity) {
                        ((OnlineExamWebViewActivity) mActivity).setRecordingContainerVisibility(View.VISIBLE);
                    } else if (mActivity instanceof ContestWebViewActivity) {
                        ((ContestWebViewActivity) mActivity).setRecordingContainerVisibility(View.VISIBLE);
                    }
                }
            });
            // One Recording is kept across calls; stopRecord can also create it.
            if (mRecording == null) {
                mRecording = new Recording(mActivity);
            }
            // Simulation mode records through the host's voiceRecorder without the scoring engine;
            // setRecord(true) lets forceStopRecord see that a recording is active.
            if (isSimulation) {
                mRecording.setSimulationTest(isSimulation);
                mRecording.setRecord(true);
                if (mActivity instanceof OnlineExamWebViewActivity) {
                    ((OnlineExamWebViewActivity) mActivity).voiceRecorder.startRecording(null, "contest", mActivity);
                } else if (mActivity instanceof ContestWebViewActivity) {
                    ((ContestWebViewActivity) mActivity).voiceRecorder.startRecording(null, "contest", mActivity);
                }
            } else {
                // Clears the simulation flag left by an earlier simulated question so stopRecord
                // takes the scoring path; initRecorder runs only when the engine is not yet
                // initialised.
                mRecording.setSimulationTest(false);
                if (!mRecording.isInitialized()) {
                    mRecording.initRecorder(refText, recordingHandler);
                }
                // Recording begins only when the engine calls InitializeFunction, not when this
                // method returns.
                mRecording.setInitializeInterface(new Recording.InitializeInterface() {
                    @Override
                    public void InitializeFunction() {
                        LogUtils.debug(TAG, "WEBVIEW 开始录音");
                        mRecording.recorderStart();
                    }
                });
            }
        }
    }

    /**
     * 在线考试停止录音
     */
    @JavascriptInterface
    public void stopRecord() {
        LogUtils.debug(TAG, "WEBVIEW 停止录音");
        // Simulation: hide the container, discard the host recording and report a fixed score.
        // Otherwise stop the engine and wait for its result callback.
        if (mRecording != null && mRecording.isSimulationTest()) {
            // In simulation mode nothing happens, not even a page callback, unless the host is one
            // of the two exam activities and has a voiceRecorder.
            if (mActivity instanceof OnlineExamWebViewActivity && ((OnlineExamWebViewActivity) mActivity).voiceRecorder != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((OnlineExamWebViewActivity) mActivity).setRecordingContainerVisibility(View.INVISIBLE);
                    }
                });
                try {
                    mRecording.setRecord(false);
                    ((OnlineExamWebViewActivity) mActivity).voiceRecorder.discardRecording();
                    JSONObject ret = new JSONObject();
                    // A simulated answer always reports overall 100, e.g.
                    // setOralScore(2,{"overall":100}) for question 2.
                    ret.put("overall", 100);
                    callback(mWebView, ret.toString(), mCallback);
                } catch (JSONException e) {
                }
            } else if (mActivity instanceof ContestWebViewActivity && ((ContestWebViewActivity) mActivity).voiceRecorder != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ContestWebViewActivity) mActivity).setRecordingContainerVisibility(View.INVISIBLE);
                    }
                });
                try {
                    mRecording.setRecord(false);
                    ((ContestWebViewActivity) mActivity).voiceRecorder.discardRecording();
                    JSONObject ret = new JSONObject();
                    ret.put("overall", 100);
                    callback(mWebView, ret.toString(), mCallback);
                } catch (JSONException e) {
                }
            }
        } else {
            // A Recording is created here if stopRecord comes before any startRecord, so
            // recorderStop always has an object.
            if (mRecording == null) {
                mRecording = new Recording(mActivity);
            }
            mRecording.recorderStop();
            // The listener is set after recorderStop; delivery depends on the engine calling it
            // back after this point.
            mRecording.setCallBackInterface(new Recording.CallBackInterface() {
                @Override
                public void callBackFunction(String strResult, String strPath) {
                    // The engine is destroyed after each result, before the container is hidden
                    // and the result is sent.
                    mRecording.recorderDestroy();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity instanceof OnlineExamWebViewActivity) {
                                ((OnlineExamWebViewActivity) mActivity).setRecordingContainerVisibility(View.INVISIBLE);
                            } else if (mActivity instanceof ContestWebViewActivity) {
                                ((ContestWebViewActivity) mActivity).setRecordingContainerVisibility(View.INVISIBLE);
                            }
                        }
                    });

                    // strResult goes into the script unquoted, so the engine's result must already
                    // be JavaScript text such as a JSON object.
                    if (!ValidateUtils.isEmpty(mCallback)) {
                        LogUtils.debug(TAG, "WEBVIEW 返回的录音数据:" + strResult);
                        //把录音结果反馈到html页面中
                        callback(mWebView, strResult, mCallback);
                    }
                }
            });
        }
    }

    /**
     * 结束在线考试
     */
    @JavascriptInterface
    public void finish() {
        LogUtils.debug(TAG, "WEBVIEW 结束答题");
        // Returns RESULT_OK with an empty intent so the caller of the exam activity can tell the
        // exam ended from the page.
        Intent intent = new Intent();
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    /**
     * 查看答题图片
     *
     * @param imageIndex
     * @param photos
     */
    @JavascriptInterface
    public void previewImage(final int imageIndex, final String[] photos) {
        // Null or empty photo arrays open nothing.
        if (photos == null || photos.length <= 0) {
            return;
        }
        final ArrayList<String> photoUrls = new ArrayList<>();
        for (int i = 0; i < photos.length; ++i) {
            // Each path is appended to BASE_URL as-is with no separator added, so the page must
            // send paths that fit BASE_URL.
            photoUrls.add(ApiConstant.BASE_URL + photos[i]);
        }
        // The viewer opens at imageIndex; the index is passed unchecked against the list size.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, ImagePagerActivity.class);
                intent.putExtra("image_urls", photoUrls);
                intent.putExtra("image_index", imageIndex);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 强制停止录音及相关处理
     */
    public void forceStopRecord() {
        // Only acts when a Recording exists and reports isRecord, then goes through stopRecord so
        // the page still gets its result.
        if (mRecording != null && mRecording.isRecord()) {//有录音 停止录音
            stopRecord();
        }
    }

    /**
     * 执行js语句
     *
     * @param view
     * @param content
     * @param callback
     */
    public void callback(final WebView view, final String content, final String callback) {
        // Builds callback(questionNo, content) and loads it into mWebView on the UI thread; view
        // only decides whether to run, e.g. "f", 3, {"overall":100} gives javascript:
        // f(3,{"overall":100}).
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (view != null) {
                            LogUtils.debug(TAG, "WEBVIEW javascript: " + callback + "(" + questionNo + ",'" + content + "')");
                            mWebView.loadUrl("javascript: " + callback + "(" + questionNo + "," + content + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地图片
     *
     * @param callback
     */
    @JavascriptInterface
    public void selectImage(String callback) {
        Log.d(TAG, "---selectImage---");
        // The name is stored before the permission request; on denial it is removed so no stale
        // callback stays. The image result later arrives under RESULT_REQUEST_PHOTO.
        callBackMap.put(JsiMethods.SELECT_IMAGE, callback);
        Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.CAMERA
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        setIcon();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        callBackMap.remove(JsiMethods.SELECT_IMAGE);
                    }
                });
    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    @JavascriptInterface
    public void getUser(String callback) {
        // Answers at once through performCallBack; with no stored user the JSON stays empty and
        // the page receives null.
        Log.d(TAG, "---login---");
        callBackMap.put(JsiMethods.GET_USER, callback);
        UserInfoBean userInfo = UserInfoUtils.getUserInfo();
        Map<String, Object> params = new HashMap<>();
        JSONObject user = new JSONObject();
        if (userInfo != null) {
            try {
                user.put("_id", userInfo.get_id());
                user.put("token", userInfo.getToken());
                user.put("name", userInfo.getName());
                user.put("avatar", userInfo.getAvatar());
                user.put("avatarThumbnail", userInfo.getAvatarThumbnail());
                // If a put throws, the exception is printed and the fields added so far are still
                // sent.
                user.put("mobile", userInfo.getContact().getMobile());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        params.put("user", user);
        performCallBack(JsiMethods.GET_USER, params);
    }

    /**
     * 用户登录
     *
     * @param callback
     */
    @JavascriptInterface
    public void login(String callback) {
        Log.d(TAG, "---login---");
        // The login result returns to the host under REQ_CODE_LOGIN; performCallBack's LOGIN case
        // expects a "user" JSONObject, sending null when it is empty.
        callBackMap.put(JsiMethods.LOGIN, callback);
        LoginActivity_.intent(mActivity).startForResult(REQ_CODE_LOGIN);
    }

    /**
     * 支付
     *
     * @param orderId
     * @param tradeNo
     * @param title
     * @param amount
     * @param callback
     */
    @JavascriptInterface
    public void pay(String orderId, String tradeNo, String title, String amount, String callback) {
        Log.d(TAG, "---pay---");
        Log.d(TAG, "---orderId:" + orderId);
        Log.d(TAG, "---tradeNo:" + tradeNo);
        Log.d(TAG, "---title:" + title);
        Log.d(TAG, "---amount:" + amount);
        callBackMap.put(JsiMethods.PAY, callback);
        Intent intent = new Intent();
        intent.putExtra("commodityName", title);
        // amount must be an integer string; "12.5", an empty string or null throws
        // NumberFormatException before the payment screen starts.
        intent.putExtra("totalFee", Integer.parseInt(amount));
        // orderId wins when both ids are given; when both are empty neither extra is set.
        if (!ValidateUtils.isEmpty(orderId)) {
            intent.putExtra("orderId", orderId);
        } else if (!ValidateUtils.isEmpty(tradeNo)) {
            intent.putExtra("tradeNo", tradeNo);
        }
        intent.putExtra("orderType", "contest");
        intent.setClass(mActivity, PaymentActivity_.class);
        mActivity.startActivityForResult(intent, REQ_CODE_PAYMENT);
    }

    /**
     * 读取二维码
     *
     * @param callback
     */
    @JavascriptInterface
    public void readQrcode(String callback) {
        Log.d(TAG, "---readQrcode---");
        callBackMap.put(JsiMethods.READ_QR_CODE, callback);
        // Same permission pair as selectImage; the scan result returns under
        // REQ_CODE_READ_QR_CODE, and READ_QR_CODE expects a String "result".
        Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(mActivity, CaptureActivity.class);
                        // Tags the scanner launch so the capture screen can tell this caller
                        // apart.
                        intent.putExtra("category", "webJSInterface");
                        mActivity.startActivityForResult(intent, REQ_CODE_READ_QR_CODE);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        callBackMap.remove(JsiMethods.READ_QR_CODE);
                    }
                });
    }

    /**
     * 获取当前定位
     *
     * @param callback
     */
    @JavascriptInterface
    public void getCurrentLocation(String callback) {
        Log.d(TAG, "---getCurrentLocation---");
        callBackMap.put(JsiMethods.GET_CURRENT_LOCATION, callback);
        // Success goes straight to performCallBack; failure is only logged, so the callback stays
        // in callBackMap and the page gets no reply.
        mJSInterfaceService.getLocation(new JSInterfaceService.OnLocateCompleteListener() {
            @Override
            public void onLocateSuccess(Map<String, Object> result) {
                performCallBack(JsiMethods.GET_CURRENT_LOCATION, result);
            }

            @Override
            public void onLocateFailed(String info) {
                Log.d(TAG, "onLocateFailed ： " + info);
            }
        });
    }

    /**
     * 页面跳转
     */
    @JavascriptInterface
    public void go(String url) {
        Log.d(TAG, "---go---");
        Log.d(TAG, "url:" + url);
        // Hands any URL from the page to the system; unlike openOutsideIfForeign,
        // ActivityNotFoundException is not caught here.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The chosen label is matched against the same strings added to the list, so renaming a label
     * means changing both places.
     */
    private void setIcon() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");
        DialogChoice.getSelectDialog(mActivity, selectItems, "方式选择", new DialogChoice.CallBackInterfaceForResult() {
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

    /**
     * 拍照
     */
    private void camera() {
        // With EXTRA_OUTPUT the camera writes the full image to fileUri, which the result handler
        // reads through getFileUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        mActivity.startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * 相册
     */
    private void photo() {
        // Picks from external images under the shared RESULT_REQUEST_PHOTO code; the picked image
        // arrives in the result data, not in fileUri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    /**
     * Looks up the stored page callback, builds one script for callbackMethod from params, posts
     * it to the WebView, then removes the key so each request is answered once.
     */
    public void performCallBack(String callbackMethod, Map<String, Object> params) {
        String callback = callBackMap.get(callbackMethod);
        Log.d(TAG, callbackMethod + "  callbackMethod---->" + callback + " params:" + params);
        String loadMethod = null;
        switch (callbackMethod) {
            case JsiMethods.SELECT_IMAGE:
                // Needs "tempFileName" and a "fileUri" Uri; the file is decoded, recompressed as
                // JPEG at quality 100 and Base64-encoded, e.g.
                // onImg('t1','data:image/jpeg;base64,...').
                String tempFileName = (String) params.get("tempFileName");
                Uri fileUri = (Uri) params.get("fileUri");
                Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath());
                Log.d(TAG, "bitmap width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
                String encodeString = new String(encode);
                loadMethod = "javascript: " + callback + "('" + tempFileName + "','data:image/jpeg;base64," + encodeString + "')";
                break;
            case JsiMethods.LOGIN:
                // An empty user object sends null; otherwise the JSON text becomes an object
                // literal, e.g. cb({"_id":...}).
                JSONObject user = (JSONObject) params.get("user");
                if (user.length() == 0) {
                    loadMethod = "javascript: " + callback + "(null)";
                } else {
                    loadMethod = "javascript: " + callback + "(" + user.toString() + ")";
                }

                break;
            case JsiMethods.READ_QR_CODE:
                String result = (String) params.get("result");
                // 扫描内容作为JS字符串字面量转义后传入
                loadMethod = "javascript: " + callback + "(" + JSONObject.quote(result) + ")";
                break;
            case JsiMethods.GET_USER:
                JSONObject userInfo = (JSONObject) params.get("user");
                if (userInfo.length() == 0) {
                    loadMethod = "javascript: " + callback + "(null)";
                } else {
                    loadMethod = "javascript: " + callback + "(" + userInfo.toString() + ")";
                }
                break;
            case JsiMethods.PAY:
                // PAY ignores params and calls the page function with no arguments.
                loadMethod = "javascript: " + callback + "()";
                break;
            case JsiMethods.GET_CURRENT_LOCATION:
                // All five values are cast to String, so the listener must put Strings; the first
                // four are wrapped in single quotes unescaped and only name is escaped, e.g.
                // cb('1.5','2.5','P','C',"N").
                String longitude = (String) params.get("longitude");
                String latitude = (String) params.get("latitude");
                String province = (String) params.get("province");
                String city = (String) params.get("city");
                String name = (String) params.get("name");
                loadMethod = "javascript: " + callback + "('" + longitude + "','" + latitude + "','" + province + "','" + city + "'," + JSONObject.quote(name) + ")";
                break;

        }
        Log.d(TAG, "JS callback method--->" + loadMethod);
        final String finalLoadMethod = loadMethod;
        // A key with no case leaves loadMethod null, so nothing is posted, but the key is still
        // removed below.
        if (!ValidateUtils.isEmpty(finalLoadMethod)) {
            // post queues the load on the WebView's UI thread, since callers may run on other
            // threads.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "finalLoadMethod----> = " + finalLoadMethod);
                    mWebView.loadUrl(finalLoadMethod);
                }
            });
        }
        if (callBackMap.containsKey(callbackMethod)) {
            callBackMap.remove(callbackMethod);
        }
    }

    /**
     * Calls a named global page function rather than a stored callback; only "broadcast" is known,
     * e.g. action "refresh" gives javascript: broadcast('refresh').
     */
    public void performJsMethod(String methodName, Map<String, Object> params) {
        Log.d(TAG, "  jsMethodName---->" + methodName + " params:" + params);
        String loadMethod = "";
        switch (methodName) {
            case "broadcast":
                String param = (String) params.get("action");
                loadMethod = "javascript: " + methodName + "('" + param + "')";
                break;

        }
        Log.d(TAG, "JS invoke method--->" + loadMethod);
        final String finalLoadMethod = loadMethod;
        // Unknown method names leave the script empty, so nothing is posted.
        if (!ValidateUtils.isEmpty(finalLoadMethod)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(finalLoadMethod);
                }
            });
        }
    }

    /**
     * 使用PDFViewer打开pdf
     *
     * @param filePath
     */
    @JavascriptInterface
    public void openPDF(String filePath) {
        // The path from the page goes to PDFViewer unchanged.
        Log.d(TAG, "openPDF filePath" + filePath);
        PDFViewer pdfViewer = new PDFViewer(mActivity, filePath);
        pdfViewer.openPDF();
    }
}
