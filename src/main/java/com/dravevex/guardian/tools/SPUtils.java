/*
 * Keeps app settings and small cached values in two separate SharedPreferences stores. The private
 * file named by FILE_NAME is reached through the generic put, get, remove, clear, contains,
 * getAll, saveObject and readObject. The default preferences hold the named typed values, such as
 * the API token, first-start flag, login mobile, location and subscription tags. Every method is
 * static, and most fetch the context from App.getCon() on each call, so nothing is cached here
 * apart from the reflected apply method. Writes to the named file go through
 * SharedPreferencesCompat, which applies asynchronously when it can, while the typed setters
 * commit synchronously. Objects are stored by Java serialization turned into an uppercase hex
 * string and read back by the reverse path, and the city search history lives as JSON text in the
 * named file while the current city sits in the default preferences.
 */
package com.dravevex.guardian.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravevex.guardian.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPUtils {

    private static final String TAG = SPUtils.class.getSimpleName();

    /**
     * Name of the private file used by put, get, remove, clear, contains and getAll; saveObject
     * and readObject spell the same name as a literal, so renaming this alone would split their
     * data from the rest.
     */
    public static final String FILE_NAME = "share_data";

    public static final String SP_IS_LOCATE_SUCCESS = "location_is_locate_success";

    private static final String SP_LONGITUDE = "location_longitude";

    private static final String SP_LATITUDE = "location_latitude";

    private static final String SP_CITY_INFO_SEARCH_HISTORY = "location_city_info_search_history";

    private static final String SP_CITY_INFO = "location_city_info";

    private static final String SP_ORIGIN_LOGIN_TYPE = "origin_login_type";

    private static final String SP_LOGIN_LAST_LOGIN_MOBILE = "login_last_login_mobile";

    private static final String SP_LOCATION_DISTRICT = "location_district";

    private static final String SP_LOCATION_ADCODE = "location_ad_code";

    private static final String SP_RETRIEVE_PWD_MOBILE = "retrieve_pwd_mobile";
    private static final String SP_RETRIEVE_PWD_VCODE = "retrieve_pwd_v_code";
    private static final String SP_RETRIEVE_PWD_VCODE_HASH = "retrieve_pwd_v_code_hash";

    private static final String SP_USER_INFO = "user_info";

    private static final String SP_COURSE_CURRENT_CHILD_INDEX = "course_current_child_index";
    private static final String SP_SELECTED_VEHICLE_ID = "selected_vehicle_id";

    // 是否第一次开启应用程序
    private static final String SP_S_FIRSTSTART = "first_start";

    private static final String SP_API_TOKEN = "api_token";

    private static final String SP_SYSTEM_APP_VERSION = "system_app_version";

    public static final String SP_DRAG_POINT_X = "drag_point_x";
    public static final String SP_DRAG_POINT_Y = "drag_point_y";

    public static final String SP_FEED_BACK_CACHE = "feed_back_cache";

    public static final String SP_SELECTED_COUPON_IDS = "selected_coupon_ids";

    public static final String SP_SELECTED_COUPON_SUM = "selected_coupon_sum";

    public static final String SP_SUBJECTS_TAG_LIST = "subjects_tag_list";

    public static final String SP_AGE_GRADES_TAG_LIST = "age_grades_tag_list";

    public static final String SP_RECRUITMENT_CITY_LIST = "recruitment_cities";

    public static final String SP_ADVERTISEMENT_SPLASH = "advertisement_splash";

    public static final String SP_RONG_TOKEN = "rong_token";

    public static final String SP_UNPAYED_NUM = "unpayed_num";

    public static final String SP_SELECT_MAX = "select_max";
    public static final String SP_PHOTO_MAX = "photo_max";

    // 订阅页面相关存储
    public static final String SP_SUBSCRIBE_TAG_SUBJECTS = "tag_subjects";
    public static final String SP_SUBSCRIBE_TAG_AGE_GRADE = "tag_age_grade";

    /**
     * 存储
     */
    public static void put(String key, Object object) {
        // object must not be null, because a value matching none of the typed branches ends in
        // object.toString().
        SharedPreferences sp = App.getCon().getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The listed types are disjoint, so branch order does not change the result; any other
        // type, such as a Double 3.5 or a JSONArray, is stored as its toString text, e.g. "3.5",
        // and must later be read with a String default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // Goes through SharedPreferencesCompat rather than commit, so the call can return before
        // the value reaches disk while later reads already see it in memory.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存的数据
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = App.getCon().getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);

        // The runtime type of defaultObject, not the stored value, picks the getter: get("k", 0)
        // calls getInt. If the key holds another type, the platform getter throws
        // ClassCastException instead of returning the default. A default of any other type, or
        // null, skips every branch and returns null even when the key exists.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 存储应用版本号
     *
     * @param version 应用版本号
     */
    public static void setAppVersion(String version) {
        // Unlike put, this writes to the default preferences, a different file from FILE_NAME, and
        // commit blocks until the value is written.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_SYSTEM_APP_VERSION, version).commit();
    }

    /**
     * 获取应用版本号
     *
     * @return 应用版本号
     */
    public static String getAppVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // Returns "" when no version has been saved.
        return sp.getString(SP_SYSTEM_APP_VERSION, "");
    }

    public static boolean isFirstStartup() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // Defaults to true, so a fresh install reports a first start until setFirstStartup writes
        // false.
        return sp.getBoolean(SP_S_FIRSTSTART, true);
    }

    public static void setFirstStartup() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putBoolean(SP_S_FIRSTSTART, false).commit();
    }

    public static String getApiToken() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // Null, not an empty string, means no token has been stored.
        return sp.getString(SP_API_TOKEN, null);
    }

    public static void setApiToken(String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // Passing null to putString removes the entry, so getApiToken then returns null again.
        sp.edit().putString(SP_API_TOKEN, token).commit();
    }

    public static boolean isLogined() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // Login state comes only from whether the user_info string in the default preferences is
        // non-empty; a missing key reads as "" and counts as logged out.
        return !"".equals(sp.getString(SP_USER_INFO, ""));
    }

    public static int getCourseCurrentChildIndex() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // -1 marks that no index has been saved yet.
        return sp.getInt(SP_COURSE_CURRENT_CHILD_INDEX, -1);
    }

    public static void setCourseCurrentChildIndex(int index) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putInt(SP_COURSE_CURRENT_CHILD_INDEX, index).commit();
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        // Removing a key that is absent changes nothing; the edit takes the same apply-or-commit
        // path as put.
        SharedPreferences sp = App.getCon().getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        // Clears only the named file; the token, location and other typed values in the default
        // preferences stay, and setFirstStartup afterwards writes false there so the cleared app
        // is not treated as a fresh install.
        SharedPreferences sp = App.getCon().getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);

        //记得重置为不是第一次启动
        setFirstStartup();
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        // Takes an explicit Context, unlike put and get, but opens the same named file, so it sees
        // keys written by put or saveObject and not those from the typed setters that use the
        // default preferences.
        SharedPreferences sp = context.getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        // Values keep the types they were written with, e.g. an Integer for put(key, 5).
        SharedPreferences sp = context.getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used by an apply call; null when Editor
         * exposes no public apply method, which sends every write to commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                // getMethod finds only public methods, inherited ones included;
                // NoSuchMethodException is swallowed and reported as null.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            // A successful invoke returns early, so an editor is never both applied and committed;
            // if the reflected call throws any of the caught exceptions, control falls through to
            // commit so the change is still saved.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    /**
     * 存储Object, 这个object必须有实现Serializable这个接口
     */
    public static void saveObject(Context context, String key, Object obj) {

        // obj is written with ObjectOutputStream, so it and every non-transient field it reaches
        // must be Serializable; otherwise writeObject throws NotSerializableException, an
        // IOException, which is only logged here, and nothing is stored because putString comes
        // after it.
        try {
            SharedPreferences.Editor sharedata = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(obj);// 将对象放到OutputStream中，再将byte数组转换成16进制字符串
            // Each byte becomes two uppercase hex chars, so the stored string is twice the
            // serialized length.
            String bytesToHexString = bytesToHexString(bos.toByteArray());
            sharedata.putString(key, bytesToHexString);
            // commit rather than the apply path, so the object is on disk when this returns.
            sharedata.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    /**
     * Null input gives null and an empty array gives "". Each byte is masked with 0xFF to its
     * unsigned value: byte -1 becomes 255 and prints "ff", upper-cased to "FF", while byte 10
     * prints "a", gets a leading 0 and becomes "0A", so every byte yields exactly two chars.
     */
    public static String bytesToHexString(byte[] src) {
        String stringBuilder;
        if (src == null) {
            stringBuilder = null;
        } else if (src.length == 0) {
            stringBuilder = "";
        } else {
            StringBuffer stringBuffer = new StringBuffer(src.length);
            String sTemp;
            for (int i = 0; i < src.length; i++) {
                sTemp = Integer.toHexString(0xFF & src[i]);
                if (sTemp.length() < 2) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(sTemp.toUpperCase());
            }
            stringBuilder = stringBuffer.toString();
        }
        return stringBuilder;
    }

    /**
     * 读取指定的字段读取Object对象 其实就是获取这个key所对应的字段中的bytes[]转化成对象
     */
    public static Object readObject(Context context, String key) {

        try {
            // Returns null when the key is missing, holds an empty string, or cannot be decoded or
            // deserialized; the caught exceptions are only printed, so callers must handle null
            // before casting.
            SharedPreferences sharedata = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);

            if (sharedata.contains(key)) {
                String string = sharedata.getString(key, "");
                if (TextUtils.isEmpty(string)) {
                } else {
                    // StringToBytes reverses bytesToHexString; a value not written by saveObject
                    // fails the stream header check in the ObjectInputStream constructor with
                    // StreamCorruptedException and yields null.
                    byte[] stringToBytes = StringToBytes(string);
                    ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
                    ObjectInputStream is = new ObjectInputStream(bis);
                    // The stored object's class must still be loadable; otherwise
                    // ClassNotFoundException is caught and null returned.
                    return is.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Input is upper-cased and trimmed first, so "0a" and " 0A " decode alike. An odd length
     * returns null, as does any pair holding a char outside 0-9 and A-F; an empty string yields an
     * empty array. data must not be null.
     */
    public static byte[] StringToBytes(String data) {
        String hexString = data.toUpperCase().trim();
        byte[] retData;
        if (hexString.length() % 2 != 0) {
            retData = null;
        } else {
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int int_ch1;  // 两位16进制数中高位转化后的10进制数
                char hex_char1 = hexChars[pos]; // 两位16进制数中的第一位(高位*16)
                // 48 is '0' and 55 is 'A' minus 10, so the high char maps to its value times 16:
                // 'A' gives (65-55)*16 = 160.
                if (hex_char1 >= '0' && hex_char1 <= '9')
                    int_ch1 = (hex_char1 - 48) * 16;   // 0 的Ascii为48
                else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                    int_ch1 = (hex_char1 - 55) * 16; // A 的Ascii为65
                else
                    return null;
                char hex_char2 = hexChars[pos + 1];
                int int_ch2; // 两位16进制数中低位转化后的10进制数
                if (hex_char2 >= '0' && hex_char2 <= '9')
                    int_ch2 = (hex_char2 - 48); // 0 的Ascii为48
                else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                    int_ch2 = hex_char2 - 55; // A 的Ascii为65
                else
                    return null;
                // High plus low nibble gives 0 to 255, and the byte cast wraps values above 127:
                // "FF" gives 15*16+15 = 255 and stores -1, the byte that bytesToHexString turned
                // into "FF".
                int int_ch = int_ch1 + int_ch2;
                d[i] = (byte) int_ch; // 将转化后的数放入Byte里
            }
            retData = d;
        }
        return retData;
    }

    public static void clearRetrievePwdMobile() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_RETRIEVE_PWD_MOBILE, "").commit();
    }

    public static void setRetrievePwdVcode(String mobile) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // A null argument is stored as "", so the getter never returns null for this key; the hash
        // and last-login setters map null the same way.
        if (mobile == null)
            sp.edit().putString(SP_RETRIEVE_PWD_VCODE, "").commit();
        else
            sp.edit().putString(SP_RETRIEVE_PWD_VCODE, mobile).commit();
    }

    public static String getRetrievePwdVcode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_RETRIEVE_PWD_VCODE, "");
    }

    public static void clearRetrievePwdVcode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_RETRIEVE_PWD_VCODE, "").commit();
    }

    public static void setRetrievePwdVcodeHash(String mobile) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        if (mobile == null)
            sp.edit().putString(SP_RETRIEVE_PWD_VCODE_HASH, "").commit();
        else
            sp.edit().putString(SP_RETRIEVE_PWD_VCODE_HASH, mobile).commit();
    }

    public static String getRetrievePwdVcodeHash() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_RETRIEVE_PWD_VCODE_HASH, "");
    }

    public static void clearRetrievePwdVcodeHash() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_RETRIEVE_PWD_VCODE_HASH, "").commit();
    }

    public static void setLastLoginMobile(String mobile) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        if (mobile == null)
            sp.edit().putString(SP_LOGIN_LAST_LOGIN_MOBILE, "").commit();
        else
            sp.edit().putString(SP_LOGIN_LAST_LOGIN_MOBILE, mobile).commit();
    }

    public static String getLastLoginMobile() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_LOGIN_LAST_LOGIN_MOBILE, "");
    }

    public static void saveLocationAdCode(String district) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // String.valueOf turns a null argument into the text "null", which is stored and returned
        // by the getter, unlike setLastLoginMobile, which stores "" for null; the district,
        // latitude, longitude and origin login type setters behave the same.
        sp.edit().putString(SP_LOCATION_ADCODE, String.valueOf(district)).commit();
    }

    public static String getLocationAdCode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_LOCATION_ADCODE, "");
    }

    public static void saveLocationDistrict(String district) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_LOCATION_DISTRICT, String.valueOf(district)).commit();
    }

    public static String getLocationDistrict() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_LOCATION_DISTRICT, "");
    }

    /**
     * Coordinates are kept as text, and an unset value reads back as "".
     */
    public static void saveLatitude(String latitude) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_LATITUDE, String.valueOf(latitude)).commit();
    }

    public static String getLatitude() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_LATITUDE, "");
    }

    public static void saveLongitude(String longitude) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_LONGITUDE, String.valueOf(longitude)).commit();
    }

    public static String getLongitude() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_LONGITUDE, "");
    }

    public static void saveOriginLoginType(String type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_ORIGIN_LOGIN_TYPE, String.valueOf(type)).commit();
    }

    public static String getOriginLoginType() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        return sp.getString(SP_ORIGIN_LOGIN_TYPE, "");
    }

    public static void saveCityInfo(JSONObject cityInfo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        // The current city goes to the default preferences, but the history is read through get
        // and written through put, so it lives in the FILE_NAME file and is wiped by clear while
        // the current city survives.
        sp.edit().putString(SP_CITY_INFO, cityInfo.toString()).commit();  // 保存当前城市信息

        JSONArray searchHistoryCities = getHistoryCities();
        // 去重
        String saveCityName = JsonUtils.getStringValue(cityInfo, "name"); /* 要保存的城市名字 */

        // Because of the break, only the first entry whose name matches is removed. Example: with
        // history [B, C, D, E], saving C removes C, and the insert and trim give [C, B, D, E];
        // saving F finds no match, grows to five entries, and the trim drops E, giving [F, B, C,
        // D].
        for (int i = 0; i < searchHistoryCities.length(); i++) {
            String tempCityName = JsonUtils.getStringValue(
                    JsonUtils.getObjectValue(searchHistoryCities, i),
                    "name");

            if (saveCityName.equals(tempCityName)) { // 说明找到重复名字为name的城市了 删除该城市信息
                JsonUtils.remove(searchHistoryCities, i);

                break;
            }
        }

        // 插到数组最前面
        JsonUtils.insertToPosition(searchHistoryCities, 0, cityInfo);

        // 只保存最近4条记录
        while (searchHistoryCities.length() > 4) {
            // The loop ends only once length is at most 4, so the saved history never holds more
            // than four cities; each pass targets the current last index.
            JsonUtils.remove(searchHistoryCities,
                    searchHistoryCities.length() - 1);
        }
        Log.d(TAG, "searchHistoryCities : " + searchHistoryCities.toString());
        // 保存更新后数据
        SPUtils.put(
                SP_CITY_INFO_SEARCH_HISTORY,
                searchHistoryCities.toString());
    }

    public static JSONObject getCityInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        JSONObject object;
        try {
            // Before any city is saved the stored text is "", which JSONObject rejects with
            // JSONException, so this returns null rather than an empty object.
            object = new JSONObject(sp.getString(SP_CITY_INFO, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }

    public static JSONArray getHistoryCities() {
        JSONArray cities = new JSONArray();

        try {
            // Reads through get with a String default, matching how saveCityInfo writes. An empty
            // or unparsable value throws JSONException and the empty array made above is returned,
            // so unlike getCityInfo this never returns null.
            cities = new JSONArray(
                    (String) SPUtils.get(SP_CITY_INFO_SEARCH_HISTORY, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cities;
    }

    public static void saveSubscribeAgeGrade(JSONObject ageGrade) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        sp.edit().putString(SP_SUBSCRIBE_TAG_AGE_GRADE, ageGrade.toString())
                .commit();
    }

    public static void saveDefaultSubscribeAgeGrade() {
        JSONObject data = new JSONObject();

        // Stores "{}", which getSubscribeAgeGrade parses back to an empty object instead of the
        // null it gives when nothing was saved.
        saveSubscribeAgeGrade(data);
    }

    public static JSONObject getSubscribeAgeGrade() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        JSONObject object;
        try {
            object = new JSONObject(sp.getString(SP_SUBSCRIBE_TAG_AGE_GRADE,
                    ""));
        } catch (JSONException e) {
            e.printStackTrace();
            // Null when the key is unset, since "" is not valid JSON.
            object = null;
        }

        return object;
    }

    public static void saveSubscribeSubjects(JSONArray subjects) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());
        sp.edit().putString(SP_SUBSCRIBE_TAG_SUBJECTS, subjects.toString())
                .commit();
    }

    public static void saveDefaultSubscribeSubjects() {
        JSONArray data = new JSONArray();

        // Stores "[]", so getSubscribeSubjects returns an empty array rather than null.
        saveSubscribeSubjects(data);
    }

    public static JSONArray getSubscribeSubjects() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                App.getCon());

        JSONArray array;
        try {
            array = new JSONArray(sp.getString(SP_SUBSCRIBE_TAG_SUBJECTS, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            // Null when the key is unset, as "" fails to parse.
            array = null;
        }

        return array;
    }
}
