/*
 * Shows a course's homework web page in a WebView, building its URL from the term and student IDs
 * of the course info and the current time. Both setup after view binding and reload run showPage.
 * Offline, showPage shows a toast and a blank page whose reload button restores the content layout
 * and runs init again. Online, it sets up the settings, the clients, the "native" script bridge
 * and a token cookie, then loads the URL. setCourseInfo has to be called before the views are
 * bound, because showPage reads courseInfo without a null check.
 */
package com.dravevex.guardian.fragments.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.bean.course.CourseInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.LogUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.webview.JavaScriptInterface;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 作业网页
 */
@EFragment(R.layout.fragment_course_homeworks_web)
public class HomeworksWebviewFragment extends BaseFragment {

	private static final String TAG = HomeworksWebviewFragment.class.getSimpleName();
	@ViewById(R.id.rl_content)
	public RelativeLayout mRlContent;
	@ViewById(R.id.wv_homeworks)
	WebView mWebview;
	private JavaScriptInterface jsi;
	public Context mContext;

	private CourseInfoBean courseInfo;
	private UserInfoBean mUserInfo;

	/**
	 * 加载 webView
	 */
	@AfterViews
	public void init() {
		// The alert handler later uses this activity context for its toasts.
		mContext = getActivity();
		showPage();
	}
	
	@Override
	public void reload() {
		showPage();
	}

	private void showPage() {
		if (!CommonUtils.isNetAvilible()) {
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showNetErrorPage();
		} else {
	        // The hash route carries termId, studentId and dateTo, where dateTo is the current
	        // time formatted as yyyy-MM-dd HH:mm:ss.
	        String mUrl = ApiConstant.getSaasCoreHost() + "/guardian/#/homework?termId=" + courseInfo.getTermId() + "&studentId=" + courseInfo.getStudentId() + "&dateTo="  + CommonUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm:ss");
	        LogUtils.debug(TAG,"WEBVIEW mUrl = " + mUrl);
			
			mUserInfo = UserInfoUtils.getUserInfo();
			// 设置WebView的属性
			WebSettings settings = mWebview.getSettings();
			settings.setJavaScriptEnabled(true); // 启用JS脚本
			settings.setDomStorageEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setAppCacheEnabled(true);
			
			// 自定义useragent
			settings.setUserAgentString(ApiConstant.BASE_UA_APP_NAME + "/" + App.getApp().getVersion() + " " + CommonUtils.getDeviceUserAgent());
	        
			mWebview.setWebChromeClient(new WebChromeClient() {
				/**
				 * 接收网页标题
				 */
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				}
				/**
				 * 接管console
				 */
		        public boolean onConsoleMessage(ConsoleMessage cm) {
		                // Returning true marks each console message as handled, so page logs are
		                // dropped.
		                return true;
		        }
				/**
				 * 接管alert
				 */
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					if (message != null) {
						Toast.makeText(mContext, message,
								Toast.LENGTH_LONG).show();
					}
					// Returning true means the app owns the alert, so the JsResult must be
					// resolved; cancelling it lets the page's alert call return without a dialog.
					result.cancel();
					return true;
				}
			});
			
			mWebview.setWebViewClient(new WebViewClient() {
				/**
				 * 接管页面跳转事件
				 */
				@Override 
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A page of another site opens outside, away from the "native" bridge.
					if (JavaScriptInterface.openOutsideIfForeign(getActivity(), url, mUrl)) {
						// Returning true here consumes the navigation, so the WebView stays on its
						// current page while the link opens elsewhere.
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
				/**
				 * 页面开始加载call back
				 */
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				/**
				 * 页面加载结束call back
				 */
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});

			// Each call to showPage builds a new bridge object and registers it again under the
			// name "native".
			jsi = new JavaScriptInterface(getActivity(), mWebview);
			mWebview.addJavascriptInterface(jsi, "native");

			if (mUserInfo != null) {
				// The cookie is set for the page URL before loadUrl, so the first request already
				// carries the token; with no stored user info, no cookie is sent.
				CookieManager.getInstance().setCookie(mUrl, "token="+mUserInfo.getToken());
			} 
			
			mWebview.loadUrl(mUrl);
		}
	}

	public void setCourseInfo(CourseInfoBean courseInfo){
		this.courseInfo = courseInfo;
	}
	
	/** 网络出错时显示页面 */
	private void showNetErrorPage() {
		// The blank page is placed on the fragment's root view.
		BlankPageView mBlankPageView = new BlankPageView((ViewGroup) getView(), true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				((ViewGroup) getView()).removeAllViews();
				((ViewGroup) getView()).addView(mRlContent);
				// The root view was emptied and given back mRlContent just above, so init can
				// rebuild the page on the restored WebView.
				init();
			}
		});
		mBlankPageView.show();
	}
}
