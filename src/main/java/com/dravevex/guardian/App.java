/*
 * Sets up process-wide state when the application starts. onCreate stores this instance in a
 * static field, records the screen size in pixels and dp, and creates the WeChat, QQ and Weibo SDK
 * handles. It then initializes the RongCloud manager, the image loader and the database. The
 * static getters and fields hold values only after onCreate has run, and getCon dereferences sApp,
 * so it throws a NullPointerException if called earlier. The full-screen and dp-to-pixel helpers
 * use no state of their own.
 */
package com.dravevex.guardian;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The application: keeps the context, the screen metrics and the SDK handles that the screens read.
 */
public class App extends Application {

    /**
     * Set in onCreate and null until the application object has been created.
     */
    private static App sApp;

    public static int sWidthPix;
    public static int sHeightPix;
    /**
     * Width in density-independent pixels, truncated: 1080 px at density 3.0 gives 360.
     */
    public static int sWidthDp;

    public static IWXAPI wxApi;
    public static Tencent tencent;
    public static AuthInfo weiboAuth;

    public static App getApp() {
        return sApp;
    }

    public static Context getCon() {
        return sApp.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sWidthPix = metrics.widthPixels;
        sHeightPix = metrics.heightPixels;
        // The cast truncates toward zero, so 1080 / 2.75 = 392.7 becomes 392.
        sWidthDp = (int) (metrics.widthPixels / metrics.density);

        wxApi = WXAPIFactory.createWXAPI(this, AppConstant.WECHAT_APP_ID);
        wxApi.registerApp(AppConstant.WECHAT_APP_ID);
        tencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
        // the Weibo key the sign-in sends to the backend (LoginActivity)
        weiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_ID", "https://api.weibo.com/oauth2/default.html", "all");

        // Hands RongCloud the name of the running process, which is null when no running process
        // matches this pid.
        RongCloudManager.init(this, getPackageName(), currentProcessName(this));
        RongCloudManager.setRMUserInfoProvider();

        ImageUtils.initImageLoader(null, this);
        DBContext.init(this);
    }

    /**
     * Finds the name of the process this code runs in by matching Process.myPid() against the
     * running app processes, and returns null when none matches.
     */
    private static String currentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * versionName of the manifest, appended to the web views' user agent.
     */
    public String getVersion() {
        try {
            // Falls back to an empty string when the lookup fails, so a user agent built from it
            // reads "name/" with no version.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * requestWindowFeature must run before the activity's content view is set, so call this before
     * setContentView.
     */
    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5, which is 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
