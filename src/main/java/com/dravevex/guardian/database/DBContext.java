/*
 * Keeps one SQLite database behind a static instance. init builds a DBContext whose
 * SQLiteOpenHelper creates the city, group and member tables the first time the file is opened,
 * and getInstance hands that instance out, so init must run before any other call. syncCityList
 * and synchronousGroupList each start a Volley request. On a successful answer, each one wipes and
 * refills its tables inside a single transaction. The load and search methods then read those rows
 * back as City, GroupInfos and GroupUserInfos objects.
 */
package com.dravevex.guardian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.volley.VolleyError;
import com.dravevex.guardian.bean.city.City;
import com.dravevex.guardian.database.interfaces.ISyncCityInfoCallbackListener;
import com.dravevex.guardian.request.ReqGetCityList;
import com.dravevex.guardian.request.ReqGetGroupList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: the city list of the city picker and the chat groups with their
 * members (names and avatars of Rong conversations), both copied from the server.
 */
public class DBContext {

    private static final String DB_NAME = "guardian.db";
    /**
     * At version 1, onCreate builds every table on first open; onUpgrade runs only when this
     * number is raised.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_CITY = "city";
    private static final String TABLE_GROUP = "group_info";
    private static final String TABLE_GROUP_USER = "group_user";

    /**
     * Null until init runs. init replaces it, and the earlier instance's helper is closed at that
     * point.
     */
    private static DBContext sInstance;

    private final SQLiteOpenHelper mHelper;

    private DBContext(Context context) {
        // The application context keeps the helper from holding the caller's Activity. The file is
        // opened only on the first getReadableDatabase or getWritableDatabase call.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // City rows have no key, so duplicates would be stored as given; saveCities
                // empties the table first so that only one copy of the list remains.
                db.execSQL("CREATE TABLE " + TABLE_CITY
                        + " (province TEXT, city TEXT, name TEXT, pinyin TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_GROUP
                        + " (group_id TEXT PRIMARY KEY, group_name TEXT, group_logo_thumb TEXT)");
                // user_id is the primary key across all groups, so a member of several groups is
                // stored only once.
                db.execSQL("CREATE TABLE " + TABLE_GROUP_USER
                        + " (user_id TEXT PRIMARY KEY, user_name TEXT, avatar TEXT, avatar_thumb TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens the database; called once at start (App.onCreate) and again after removeAll.
     */
    public static void init(Context context) {
        if (sInstance != null) {
            // The old helper is closed before it is replaced, so two open connections to the same
            // file are never left behind.
            sInstance.mHelper.close();
        }
        sInstance = new DBContext(context);
    }

    public static DBContext getInstance() {
        return sInstance;
    }

    /**
     * Replaces the stored cities with the server's list (GET /citywide/cities:
     * {"success":true,"result":[{"province","city","name","pinyin"}, ...]}).
     */
    public void syncCityList(final ISyncCityInfoCallbackListener listener) {
        ReqGetCityList request = new ReqGetCityList();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                if (listener != null) {
                    listener.onSyncStart();
                }
            }

            @Override
            public void onCompleted(String response) {
                // saved stays false when the success flag is false, when a key is missing
                // (getBoolean and getJSONArray throw JSONException), or when the JSON is
                // malformed. Each of these cases ends in onSyncFailed; only errors that Volley
                // reports reach onSyncError.
                boolean saved = false;
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        saveCities(resResult.getJSONArray("result"));
                        saved = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    if (saved) {
                        listener.onSyncSuccess();
                    } else {
                        listener.onSyncFailed();
                    }
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                if (listener != null) {
                    listener.onSyncError();
                }
            }
        });
        request.startRequest();
    }

    private void saveCities(JSONArray cities) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A single transaction makes the delete and all inserts atomic. If any step throws,
        // endTransaction rolls back and the old cities stay in place; it also avoids a commit per
        // insert.
        db.beginTransaction();
        try {
            db.delete(TABLE_CITY, null, null);
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = JsonUtils.getObjectValue(cities, i);
                ContentValues values = new ContentValues();
                values.put("province", JsonUtils.getStringValue(city, "province"));
                values.put("city", JsonUtils.getStringValue(city, "city"));
                values.put("name", JsonUtils.getStringValue(city, "name"));
                values.put("pinyin", JsonUtils.getStringValue(city, "pinyin"));
                db.insert(TABLE_CITY, null, values);
            }
            // Without this mark, endTransaction rolls everything back, the delete included.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All stored cities in pinyin order.
     */
    public List<City> loadAllCities() {
        return queryCities(null, null);
    }

    /**
     * Cities whose name or pinyin contains the keyword, in pinyin order.
     */
    public List<City> searchCityByKeyword(String keyword) {
        // The keyword is bound as an argument rather than pasted into the SQL, but % and _ inside
        // it still act as LIKE wildcards. For example, "wu" becomes "%wu%" and matches any name or
        // pinyin containing wu, with ASCII letters compared case-insensitively by SQLite.
        String pattern = "%" + keyword + "%";
        return queryCities("name LIKE ? OR pinyin LIKE ?", new String[]{pattern, pattern});
    }

    private List<City> queryCities(String selection, String[] args) {
        List<City> cities = new ArrayList<>();
        // A null selection and null args select every row; ordering by the pinyin column gives the
        // picker its A-Z order.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_CITY,
                new String[]{"province", "city", "name", "pinyin"}, selection, args, null, null, "pinyin");
        try {
            while (cursor.moveToNext()) {
                cities.add(new City(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return cities;
    }

    /**
     * Replaces the stored chat groups and members with the signed-in user's groups (GET
     * /rtc/groups/: {"success":true,"result":[{"_id","name","logoThumbnail",
     * "members":[{"_id","name","avatar","avatarThumbnail"}, ...]}, ...]}).
     */
    public void synchronousGroupList() {
        ReqGetGroupList request = new ReqGetGroupList();
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                // Nothing is reported here. A false flag, bad JSON or a network error leaves the
                // stored groups as they were, and no caller is told.
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        saveGroups(resResult.getJSONArray("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });
        request.startRequest();
    }

    private void saveGroups(JSONArray groups) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both tables are emptied inside the transaction, so a failure midway restores the old
            // groups and members together.
            db.delete(TABLE_GROUP, null, null);
            db.delete(TABLE_GROUP_USER, null, null);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = JsonUtils.getObjectValue(groups, i);
                ContentValues values = new ContentValues();
                values.put("group_id", JsonUtils.getStringValue(group, "_id"));
                values.put("group_name", JsonUtils.getStringValue(group, "name"));
                values.put("group_logo_thumb", JsonUtils.getStringValue(group, "logoThumbnail"));
                // CONFLICT_REPLACE makes a repeated group _id overwrite the earlier row instead of
                // the new row being rejected.
                db.insertWithOnConflict(TABLE_GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                JSONArray members = JsonUtils.getArrayValue(group, "members");
                for (int j = 0; j < members.length(); j++) {
                    JSONObject member = JsonUtils.getObjectValue(members, j);
                    ContentValues user = new ContentValues();
                    user.put("user_id", JsonUtils.getStringValue(member, "_id"));
                    user.put("user_name", JsonUtils.getStringValue(member, "name"));
                    user.put("avatar", JsonUtils.getStringValue(member, "avatar"));
                    user.put("avatar_thumb", JsonUtils.getStringValue(member, "avatarThumbnail"));
                    // A member listed in several groups is written once per group and the last
                    // write wins, so the stored name and avatars come from the last group that
                    // lists the member.
                    db.insertWithOnConflict(TABLE_GROUP_USER, null, user, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored group, or null.
     */
    public GroupInfos searcheGroupInfosById(String groupId) {
        // groupId must not be null, because Android rejects null bind arguments with
        // IllegalArgumentException.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_GROUP,
                new String[]{"group_name", "group_logo_thumb"}, "group_id = ?", new String[]{groupId},
                null, null, null);
        try {
            // moveToFirst is false when no row matches, which gives null; the finally block still
            // closes the cursor after the return value is built.
            return cursor.moveToFirst() ? new GroupInfos(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored group member, or null.
     */
    public GroupUserInfos searcheGroupUserInfosById(String userId) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_GROUP_USER,
                new String[]{"user_id", "user_name", "avatar", "avatar_thumb"}, "user_id = ?",
                new String[]{userId}, null, null, null);
        try {
            return cursor.moveToFirst() ? new GroupUserInfos(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Empties every table (sign-out, new app version).
     */
    public void removeAll() {
        // Only rows are deleted and the table definitions remain, so later syncs can refill them
        // without re-creating anything.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(TABLE_CITY, null, null);
        db.delete(TABLE_GROUP, null, null);
        db.delete(TABLE_GROUP_USER, null, null);
    }
}
