/*
 * Stateless static helpers for connectivity and location checks, screen sizes, parsing and
 * formatting the server's UTC times, short display strings, keyboard control, camera files and an
 * update check. The date helpers build on utc2Local(String, String), which returns null on bad
 * input; the string variants turn that null into "". checkVersionUpdate is the only helper that
 * uses the network: it starts a request and, when the answer arrives, stores the update flag and
 * may show a dialog.
 */
package com.dravevex.guardian.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.AppVersionUpdateInfoBean;
import com.dravevex.guardian.request.ReqAppLatestVersion;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Common helpers: network state, sizes, the server's UTC dates, keyboard, camera files, update check.
 */
public final class CommonUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which is 1, maps to index 0.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Private so the class is used only through its static methods.
     */
    private CommonUtils() {
    }

    public static boolean isNetAvilible() {
        // Uses the application context, so no Activity is needed; a true result means a network is
        // connected, not that the server can be reached.
        ConnectivityManager cm = (ConnectivityManager) App.getCon().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network location provider is enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static int dip2px(Context context, float dpValue) {
        return App.dip2px(context, dpValue);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's own status_bar_height dimension by name; returns 0 when the
        // platform does not define it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Parses a UTC time of the server; null when it does not match the pattern.
     */
    public static Date utc2Local(String utcTime, String utcPattern) {
        // A new formatter is built on every call; SimpleDateFormat is not thread-safe, so a shared
        // one would need locking.
        SimpleDateFormat utcFormat = new SimpleDateFormat(utcPattern, Locale.getDefault());
        // Text with no zone in the pattern is read as UTC, so the returned Date is the correct
        // instant; later formatting in the default zone shows local time.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utcFormat.parse(utcTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A UTC time of the server written in local time with localPattern; "" when it cannot be read.
     */
    public static String utc2Local(String utcTime, String utcPattern, String localPattern) {
        Date date = utc2Local(utcTime, utcPattern);
        // Example: on a device set to UTC+8, a server time of 10:00 is written as 18:00.
        return date == null ? "" : dateFormat(date, localPattern);
    }

    /**
     * The local weekday ("星期一") of a UTC time of the server; "" when it cannot be read.
     */
    public static String utc2week(String utcTime, String utcPattern) {
        Date date = utc2Local(utcTime, utcPattern);
        if (date == null) {
            return "";
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        // Takes the weekday in the device's time zone, so a late UTC evening can fall on the next
        // local day.
        return WEEK_DAYS[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1];
    }

    public static String dateFormat(Date date, String pattern) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * How long ago a local time "yyyy-MM-dd HH:mm:ss" was: "刚刚", "5分钟前", "3小时前", "2天前".
     */
    public static String dayToNow(String localTime) {
        Date date;
        try {
            // Parsed in the device's time zone; text that cannot be parsed gives "".
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(localTime);
        } catch (ParseException e) {
            return "";
        }
        // Whole minutes, rounded down; 150 gives "2小时前", 3000 gives "2天前", and a future time gives
        // a negative count and so "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    /**
     * Metres as "850m" or, from one kilometre, "1.2km".
     */
    public static String formatDistance(int metres) {
        if (metres < 1000) {
            return metres + "m";
        }
        // Example: 1250 becomes 1.25, which prints with one decimal as "1.3km" (rounded half up);
        // Locale.US keeps the dot as the decimal separator, and 999 stays "999m".
        return String.format(Locale.US, "%.1fkm", metres / 1000f);
    }

    /**
     * "male" / "female" as shown to the user; any other code gives "".
     */
    public static String formatGender(String gender) {
        // Codes are compared exactly, so "Male" or null gives "".
        if ("male".equals(gender)) {
            return App.getCon().getString(R.string.child_info_sex_male);
        } else if ("female".equals(gender)) {
            return App.getCon().getString(R.string.child_info_sex_female);
        }
        return "";
    }

    /**
     * Same as ValidateUtils.listEmpty: true when the list HAS elements.
     */
    public static boolean listEmpty(List<?> list) {
        return ValidateUtils.listEmpty(list);
    }

    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int length = first.length;
        for (T[] array : rest) {
            length += array.length;
        }
        // Arrays.copyOf gives the result the runtime array type of first, with room for all the
        // arrays; example: [a] with [b, c] and [] gives [a, b, c].
        T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static boolean isExitsSdcard() {
        // True only when external storage is mounted read-write; a read-only mount counts as
        // absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new, not yet existing picture file for the camera or the crop screen.
     */
    public static Uri getOutputMediaFileUri() {
        // The millisecond timestamp in the name makes a clash between two calls unlikely; the file
        // itself is not created here.
        String name = "IMG_" + dateFormat(new Date(), "yyyyMMdd_HHmmss_SSS") + ".jpg";
        return Uri.fromFile(new File(PathUtils.getSDCardImgPath(), name));
    }

    /**
     * The file path of a file: or a media content: Uri.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri carries its path directly; any other Uri is looked up through the content
        // resolver for its DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            // null when the provider returns no cursor, and likewise below when the cursor has no
            // row.
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed on every path, including when reading throws.
            cursor.close();
        }
    }

    /**
     * The system web view's user agent, which the app's web views extend with the app name.
     */
    public static String getDeviceUserAgent() {
        return WebSettings.getDefaultUserAgent(App.getCon());
    }

    public static void hideKeyboard(Activity activity) {
        // Needs a focused view for its window token; when nothing has focus, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so calling it while the keyboard is already showing may hide
        // it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Asks the server for the latest version; records whether this one is older
     * (SystemInfoUtils.isSystemNeedUpdate) and, if so, offers the download.
     */
    public static void checkVersionUpdate(final Activity activity) {
        ReqAppLatestVersion request = new ReqAppLatestVersion();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    // The answer has the form {success, result}; an unsuccessful answer leaves the
                    // stored update flag unchanged.
                    if (!resResult.getBoolean("success")) {
                        return;
                    }
                    final AppVersionUpdateInfoBean latest = JsonUtils.convertJsonObjToBean(
                            resResult.getJSONObject("result"), AppVersionUpdateInfoBean.class);
                    // Example: server version 1.10.0 against app version 1.9.3 compares 10 with 9
                    // at the second number, so an update is offered.
                    boolean needUpdate = latest != null && latest.getVersion() != null
                            && compareVersion(latest.getVersion(), App.getApp().getVersion()) > 0;
                    // Stored even when false, so an earlier true is cleared once the app is up to
                    // date.
                    SystemInfoUtils.setIsSystemNeedUpdate(needUpdate);
                    // The answer arrives after a delay and the Activity may be closing by then, so
                    // the dialog is shown only while it is not finishing.
                    if (needUpdate && !activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setTitle("发现新版本 " + latest.getVersion())
                                .setMessage(latest.getDescription())
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(latest.getDownloadUrl())));
                                    }
                                })
                                .setNegativeButton("以后再说", null)
                                .show();
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged, and the stored flag keeps its previous
                    // value.
                    e.printStackTrace();
                }
            }

            // Network failures are ignored: the flag does not change and no message is shown.
            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });
        request.startRequest();
    }

    /**
     * Compares dotted versions ("1.10.2" > "1.9") number by number.
     */
    private static int compareVersion(String a, String b) {
        // split takes a regular expression, so the dot must be escaped.
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing position counts as 0, so "1.2" and "1.2.0" compare as equal.
            int na = i < pa.length ? parseIntPrefix(pa[i]) : 0;
            int nb = i < pb.length ? parseIntPrefix(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits: "3-beta" gives 3, while "" and "beta" give 0; a very long run
     * of digits overflows int.
     */
    private static int parseIntPrefix(String s) {
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }
}
