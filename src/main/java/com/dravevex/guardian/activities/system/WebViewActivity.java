/*
 * Sets the title from an extra and configures the WebView with JavaScript, DOM storage and an app
 * user agent. It then renders the inline html when no url is given, or loads the url. For a url,
 * page titles received later replace the bar's title, and a signed-in user's token is set as a
 * cookie for that url before loading. The back key walks the WebView history before it closes the
 * screen.
 */
package com.dravevex.guardian.activities.system;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at extra "url" (the signed-in user's token goes along as a cookie, as in
 * ContestWebViewActivity), or the html of extra "data", under the title of extra "title".
 */
@EActivity(R.layout.common_webview)
public class WebViewActivity extends BaseFragmentActivity {

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.webView)
    ProgressWebView webView;

    @AfterViews
    void init() {
        setCustomActionbar(mActionBar);
        String title = getIntent().getStringExtra("title");
        // Without a title extra the bar keeps its default until a page reports a title.
        if (title != null) {
            setCustomActionBarTitle(title);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The user agent is the app name, a slash, the version name, a space, then the device
        // agent; the version is empty when the package lookup fails.
        settings.setUserAgentString(ApiConstant.BASE_UA_APP_NAME + "/" + App.getApp().getVersion() + " "
                + CommonUtils.getDeviceUserAgent());

        String url = getIntent().getStringExtra("url");
        if (ValidateUtils.isEmpty(url)) {
            // This path returns before the chrome and view clients are set, so the inline html
            // never changes the title and no cookie is set.
            webView.loadData(getIntent().getStringExtra("data"), "text/html; charset=UTF-8", null);
            return;
        }
        webView.setWebChromeClient(webView.new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // Empty titles and titles containing "http" are ignored, so the bar keeps its
                // current text.
                if (!ValidateUtils.isEmpty(pageTitle) && !pageTitle.contains("http")) {
                    setCustomActionBarTitle(pageTitle);
                }
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        UserInfoBean userInfo = UserInfoUtils.getUserInfo();
        if (userInfo != null) {
            // The cookie is set before loadUrl so that the first request already carries it.
            CookieManager.getInstance().setCookie(url, "token=" + userInfo.getToken());
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the WebView has history, and only then closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
