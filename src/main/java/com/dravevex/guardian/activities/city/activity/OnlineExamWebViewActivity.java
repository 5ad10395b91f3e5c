/*
 * Hosts an online exam page in a WebView and links it to voice recording through a JavaScript
 * bridge. After the views are injected, init builds the page URL from intent extras, limited to
 * the promote host or the core host, and stores the user's token as a cookie. It then registers
 * the page clients and the bridge, exposed to scripts as "native", and loads the page. The bridge
 * and the recorder send frame indices to one handler, which swaps the microphone image. Back input
 * asks for confirmation while testStatus is "testing", steps back out of an image preview, or
 * stops recording and finishes.
 */
package com.dravevex.guardian.activities.city.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.LogUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.tools.rong.VoiceRecorderUtils;
import com.dravevex.guardian.view.ProgressWebView;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.webview.JavaScriptInterface;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The layout supplies the webView, recording container and mic image that the ViewById fields bind
 * to; those fields are null until init runs.
 */
@EActivity(R.layout.common_webview)
public class OnlineExamWebViewActivity extends BaseFragmentActivity {

    private static final String TAG = OnlineExamWebViewActivity.class.getSimpleName();
    /**
     * Only the value "testing" changes back handling here; any other value, including this initial
     * one, lets back leave at once.
     */
    private String testStatus = "not-started";
    /**
     * Queues the delayed forced stop after each finger lift; it is never cleared, so several quick
     * taps queue several stops.
     */
    private final Handler   mRecorderStopHandler = new Handler();
    private String  defaultTitle;
    /**
     * True while the loaded URL contains "previewImgs", so that back leaves the preview instead of
     * the exam.
     */
    private boolean isImagePreview;
    private JavaScriptInterface jsi;
    private UserInfoBean mUserInfo = null;
    public VoiceRecorderUtils voiceRecorder;

    /**
     * Holds 14 frames, indexed 0 to 13, filled in initVoiceView before any handler message can
     * arrive.
     */
    private Drawable[] micAnimaImages;

    @ViewById(R.id.webView)
    ProgressWebView webView;

    @ViewById(R.id.rl_recording_container)
    RelativeLayout recordingContainer;

    @ViewById(R.id.mic_image)
    ImageView micImage;

    /**
     * Runs on the main thread and is shared by the recorder and the bridge, so either one can
     * drive the mic animation.
     */
    @SuppressLint("HandlerLeak")
    private Handler micAnimaImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 合法性判断
            if (msg.what < 0 || msg.what > 13) {
                msg.what = 0;
            }
            micImage.setImageDrawable(micAnimaImages[msg.what]);
        }
    };

    /**
     * Must run before the bridge and the recorder are created, because the handler reads
     * micAnimaImages on every message.
     */
    private void initVoiceView() {
        // 获取Recording的麦克风动画播放图片
        micAnimaImages = new Drawable[] {
                getResources().getDrawable(R.mipmap.chat_voice_animate_01),
                getResources().getDrawable(R.mipmap.chat_voice_animate_02),
                getResources().getDrawable(R.mipmap.chat_voice_animate_03),
                getResources().getDrawable(R.mipmap.chat_voice_animate_04 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_05 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_06 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_07 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_08 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_09 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_10 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_11 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_12 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_13 ),
                getResources().getDrawable(R.mipmap.chat_voice_animate_14 )
        };

        // The recorder gets the same handler as the bridge, so recording levels arrive as frame
        // indices for micImage.
        voiceRecorder = new VoiceRecorderUtils(micAnimaImageHandler);
    }

    /**
     * Runs once the annotation processor has bound the views; it calls initVoiceView first, so the
     * animation frames exist before anything can post to the handler.
     */
    @AfterViews
    void init() {
        initVoiceView();
        Intent intent = getIntent();
        TextView actionBarTitle = (TextView) findViewById(R.id.txt_common_ab_title);
        final String mUrl;
        String contestantId = intent.getStringExtra("contestantId");
        String stageId = intent.getStringExtra("stageId");
        String url = intent.getStringExtra("url");
        // The extra url is appended to the core host, and the result must still resolve to that
        // host and port. An empty url, or one that moves the host (for example by starting with
        // "@" or "."), falls back to the default contest page built from contestantId and stageId.
        // A page of the promote host (the stage-based activities' exam) is loaded as it is.
        if (url != null && url.startsWith(ApiConstant.BASE_JXB_PROMOTE_URL)) {
            // Promote URLs are used whole, not appended to the core host.
            mUrl = url;
        } else if (ValidateUtils.isEmpty(url) || !isSameHost(ApiConstant.getSaasCoreHost(), ApiConstant.getSaasCoreHost() + url)) {
            // When url is empty the contest page is built instead; a null contestantId or stageId
            // appears as the text "null" in the query.
            mUrl = ApiConstant.getSaasCoreHost() + "/contest/#/test?contestant=" + contestantId + "&stage=" + stageId;
        } else {
            mUrl = ApiConstant.getSaasCoreHost() + url;
        }
        LogUtils.debug(TAG, "WEBVIEW onlineExamUrl = " + mUrl);
        // Read once here; a null result only skips the token cookie below.
        mUserInfo = UserInfoUtils.getUserInfo();
        isImagePreview = false;
        // The on-screen back button checks the preview first and the test state second, while
        // onKeyDown checks the test state first.
        findViewById(R.id.imgView_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                LogUtils.debug(TAG, "WEBVIEW BACK KEY presessed! ");
                if (isImagePreview) {
                    webView.goBack();
                    isImagePreview = false;
                    return;
                }
                // While testing, leaving needs the right-hand button; the left-hand button only
                // closes the dialog and the exam continues.
                if ("testing".equals(testStatus)) {
                    final CommonDialog commonDialog = new CommonDialog(OnlineExamWebViewActivity.this);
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
                    commonDialog.setRightBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jsi.stopRecord();
                            commonDialog.dismiss();
                            finish();
                        }
                    });
                    commonDialog.show();
                }else{
                    // Outside a test, recording is stopped before the activity finishes.
                    jsi.stopRecord();
                    finish();
                }
            }
        });
        WebSettings settings = webView.getSettings();

        // 支持JavaScript
        settings.setJavaScriptEnabled(true);

        // 支持localStorage
        settings.setDomStorageEnabled(true);

        // Cache
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // User Agent
        settings.setUserAgentString(ApiConstant.BASE_UA_APP_NAME + "/" + App.getApp().getVersion() + " " + CommonUtils.getDeviceUserAgent());

        // Every branch above assigns a string to mUrl, so the page is loaded with loadUrl.
        if (mUrl != null) {
            webView.setWebChromeClient(webView.new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The action bar shows whatever title the page reports.
                    actionBarTitle.setText(title);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Returning true marks console messages as handled, so page logs are not
                    // passed on.
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // A JS alert becomes a long toast; cancel releases the waiting script, and
                    // returning true stops the WebView from showing its own dialog.
                    if(message!=null){
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    result.cancel();
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A page of another site opens outside, away from the "native" bridge.
                    if (JavaScriptInterface.openOutsideIfForeign(OnlineExamWebViewActivity.this, url, mUrl)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Checked on every finished load, so leaving the preview page by any route
                    // clears the flag.
                    if (url.contains("previewImgs")) {
                        isImagePreview = true;
                    } else {
                        isImagePreview = false;
                    }
                }
            });

            // Created with the same handler as the recorder; the back handlers call jsi, which is
            // assigned here.
            jsi = new JavaScriptInterface(OnlineExamWebViewActivity.this, webView, micAnimaImageHandler);
            webView.addJavascriptInterface(jsi, "native");

            // The cookie is set before loadUrl, so the first request for mUrl already carries the
            // token.
            if (mUserInfo != null) {
                // Token写入Cookie
                CookieManager.getInstance().setCookie(mUrl, "token=" + mUserInfo.getToken());
            }

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // One second after each finger lift, recording is force-stopped, which
                            // ends a recording held by pressing.
                            mRecorderStopHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    jsi.forceStopRecord();
                                }
                            }, 1000);
                            break;
                    }
                    // Returning false leaves the touch to the WebView, so scrolling and clicks
                    // still work.
                    return false;
                }
            });

            webView.loadUrl(mUrl);
        } else {
            webView.loadData(intent.getStringExtra("data"), "text/html; charset=UTF-8", null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, so held-key repeats are ignored. The method
        // returns true for every back key event; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.d(TAG, "WEBVIEW  后退键的点击事件 isImagePreview == " + isImagePreview);

            // Unlike the button, the test state wins over image preview here, and confirming
            // force-stops recording and finishes without dismissing the dialog.
            if ("testing".equals(getTestStatus())) {
                final CommonDialog commonDialog = new CommonDialog(OnlineExamWebViewActivity.this);
                commonDialog.setTitle("提示");
                commonDialog.setMessage(getString(R.string.contest_test_testing_msg));
                commonDialog.setRightBtnLabel("确定");
                commonDialog.setRightBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jsi.forceStopRecord();
                        finish();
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
            }else if (isImagePreview) {
                webView.goBack();
                isImagePreview = false;
            } else {
                jsi.forceStopRecord();
                finish();
            }
        }
        // Back is always consumed, even held-key repeats that do nothing; other keys go to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Compares only the host, ignoring case, and the port; a missing port is -1 on both sides. For
     * example, a core host joined with "/contest/#/x" parses to the same host and port and passes.
     */
    private static boolean isSameHost(String base, String target) {
        Uri baseUri = Uri.parse(base);
        Uri targetUri = Uri.parse(target);
        // A base with no host never matches, so init falls back to the default contest page.
        return baseUri.getHost() != null
                && baseUri.getHost().equalsIgnoreCase(targetUri.getHost())
                && baseUri.getPort() == targetUri.getPort();
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE for the recording
     * overlay.
     */
    public void setRecordingContainerVisibility(int visible) {
        recordingContainer.setVisibility(visible);
    }

    public String getTestStatus() {
        return testStatus;
    }

    /**
     * Public so that code outside this activity can mark the test as running or finished; back
     * handling reads the value each time it runs.
     */
    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }
}
