package com.dravevex.guardian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * The application: keeps the context, the screen metrics and the SDK handles that the screens read.
 */
public class App extends Application {

    private static App sApp;

    public static int sWidthPix;
    public static int sHeightPix;
    public static int sWidthDp;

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
        sWidthDp = (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * versionName of the manifest, appended to the web views' user agent.
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
