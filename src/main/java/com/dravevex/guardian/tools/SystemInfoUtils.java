/*
 * Stores system info, the main background icon URL and file path, and an update flag as strings in
 * the default SharedPreferences, committing each write synchronously. System info is kept as JSON
 * text and mapped to a SystemInfoBean with Jackson only when read.
 */
package com.dravevex.guardian.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravevex.guardian.App;
import com.dravevex.guardian.bean.SystemInfoBean;

import org.codehaus.jackson.map.ObjectMapper;

public class SystemInfoUtils {

    private static final String SP_SYSTEM_INFO = "system_info";

    private static final String SP_MAIN_BG_ICON = "system_bg_icon";

    // 当前是否需要更新
    private static final String SP_IS_SYSTEM_NEED_UPDATE = "system_is_system_need_update";

    private static final String SP_MAIN_BG_ICON_FILE_PATH = "system_bg_icon_file_path";

    public static void saveSystemInfo(String systemInfo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_SYSTEM_INFO, systemInfo).commit();
    }

    public static SystemInfoBean getSystemInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());
        ObjectMapper objectMapper = new ObjectMapper();

        String systemInfoString = sp.getString(SP_SYSTEM_INFO, "");
        // An unset key reads as "", and null is returned without calling the parser.
        if ("".equals(systemInfoString)) {

            return null;
        }

        try {
            // Any failure, including malformed JSON or properties SystemInfoBean lacks, which this
            // Jackson ObjectMapper rejects by default, is printed and yields null.
            return objectMapper.readValue(
                    systemInfoString,
                    SystemInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void clearSystemInfo() {

    }

    public static void saveMainBgIconUrl(String bgUrl) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_MAIN_BG_ICON, bgUrl).commit();
    }

    public static String getMainBgIconUrl() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_MAIN_BG_ICON, "");
    }

    public static void saveMainBgIconFilePath(String bgFilePath) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_MAIN_BG_ICON_FILE_PATH, bgFilePath).commit();
    }

    public static void clearMainBgIconFilePath() {
        // Writes "" instead of removing the key, so getMainBgIconFilePath returns the same "" as
        // when no path was ever saved.
        saveMainBgIconFilePath("");
    }

    public static String getMainBgIconFilePath() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_MAIN_BG_ICON_FILE_PATH, "");
    }

    public static boolean isSystemNeedUpdate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // The flag is stored as text; parseBoolean gives true only for "true" in any case, so a
        // missing key (default "false") or any other text reads as false.
        return Boolean.parseBoolean(sp.getString(SP_IS_SYSTEM_NEED_UPDATE,
                "false"));
    }

    public static void setIsSystemNeedUpdate(boolean isSystemNeedUpdate) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // String.valueOf yields exactly "true" or "false", which isSystemNeedUpdate parses back.
        sp.edit().putString(SP_IS_SYSTEM_NEED_UPDATE, String.valueOf(isSystemNeedUpdate)).commit();
    }
}
