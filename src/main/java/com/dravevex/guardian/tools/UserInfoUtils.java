/*
 * Stores each bean as a JSON string written by a fresh Jackson ObjectMapper and parses it back the
 * same way. A missing key, an empty string and JSON that fails to parse all read back as null, or
 * as an empty list for the search history. Every write uses commit(), so the value is on disk when
 * the call returns. The ByJsonString savers store text unchecked, so bad JSON saved there only
 * shows up later as a null bean, and isLogined() is then false.
 */
package com.dravevex.guardian.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravevex.guardian.App;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.bean.UserInfoBean;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;

/**
 * Keeps the signed-in user, the profile, the search history and the chosen tab in the default
 * SharedPreferences. The user is stored under SPUtils' "user_info" key, so SPUtils.isLogined()
 * agrees with isLogined().
 */
public class UserInfoUtils {

    private static final String SP_USER_INFO = "user_info";
    private static final String SP_PROFILE_INFO = "profile_info";
    private static final String SP_SEARCH_HISTORY = "user_search_history_record";
    private static final String SP_TAB_INDEX = "main_tab_index";

    /**
     * Looked up on every call rather than cached; all keys of this class share the app-wide
     * default preferences file.
     */
    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getCon());
    }

    /**
     * Unknown properties are ignored so that stored JSON carrying fields the bean lacks, such as a
     * server reply saved through the ByJsonString methods, still parses.
     */
    private static ObjectMapper mapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    private static <T> T read(String key, Class<T> type) {
        String json = sp().getString(key, "");
        // An empty string is also the default for a missing key, so an absent entry and an empty
        // one both give null.
        if ("".equals(json)) {
            return null;
        }
        try {
            return mapper().readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void write(String key, Object bean) {
        try {
            // If serialization throws, nothing is written and the previous value stays.
            sp().edit().putString(key, mapper().writeValueAsString(bean)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved verbatim; the text is only parsed when getUserInfo() reads it.
     */
    public static void saveUserInfoByJsonString(String userInfo) {
        sp().edit().putString(SP_USER_INFO, userInfo).commit();
    }

    public static void saveUserInfo(UserInfoBean userInfo) {
        write(SP_USER_INFO, userInfo);
    }

    /**
     * null when nobody is signed in.
     */
    public static UserInfoBean getUserInfo() {
        return read(SP_USER_INFO, UserInfoBean.class);
    }

    public static void clearUserInfo() {
        sp().edit().remove(SP_USER_INFO).commit();
    }

    /**
     * Parses the stored JSON on every call; there is no cached flag.
     */
    public static boolean isLogined() {
        return getUserInfo() != null;
    }

    public static void saveProfileInfoByJsonString(String profileInfo) {
        sp().edit().putString(SP_PROFILE_INFO, profileInfo).commit();
    }

    public static void saveProfileInfo(ProfileInfoBean profileInfo) {
        write(SP_PROFILE_INFO, profileInfo);
    }

    public static ProfileInfoBean getProfileInfo() {
        return read(SP_PROFILE_INFO, ProfileInfoBean.class);
    }

    public static void clearProfileInfo() {
        sp().edit().remove(SP_PROFILE_INFO).commit();
    }

    public static ArrayList<String> getSpUserSearchHistoryRecord() {
        String json = sp().getString(SP_SEARCH_HISTORY, "");
        if (!"".equals(json)) {
            try {
                // The anonymous TypeReference carries the generic ArrayList<String> type to
                // Jackson at runtime, since a plain Class cannot express it.
                return mapper().readValue(json, new TypeReference<ArrayList<String>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new empty list, never null, so callers can add a record and save it without a null
        // check.
        return new ArrayList<>();
    }

    public static void saveSearchHistoryRecord(ArrayList<String> historyRecord) {
        write(SP_SEARCH_HISTORY, historyRecord);
    }

    public static void clearSearchHistoryRecord() {
        sp().edit().remove(SP_SEARCH_HISTORY).commit();
    }

    /**
     * The tab MainActivity is to show next; -1 when none is asked for.
     */
    public static void setTabIndex(int index) {
        sp().edit().putInt(SP_TAB_INDEX, index).commit();
    }

    public static int getTabIndex() {
        return sp().getInt(SP_TAB_INDEX, -1);
    }
}
