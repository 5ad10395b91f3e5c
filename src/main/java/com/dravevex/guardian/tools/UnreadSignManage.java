package com.dravevex.guardian.tools;

import com.android.volley.VolleyError;
import com.dravevex.guardian.request.ReqUserAccessLogSearch;
import com.dravevex.guardian.request.ReqUserAccessLogUpdate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's unread marks (red dots) and the screens watching them.
 *
 * The server lists what has news since the user last looked (GET /user/access_logs/search/user_id/ID/
 * new_message/true: {"success":true,"result":[{"type","childId","courseId","studentId","termId",
 * "schoolId"}, ...]}); type is "attendance", "evaluation" or "homework" for a class term of a
 * student, or "community" for a school's announcements. Looking at one reports it read (POST
 * /user/access_logs/update) and drops its mark here.
 */
public class UnreadSignManage {

    private static final String TYPE_EVALUATION = "evaluation";
    private static final String TYPE_HOMEWORK = "homework";
    private static final String TYPE_COMMUNITY = "community";

    private static UnreadSignManage sInstance;

    private final List<UnreadWatcher> mWatchers = new ArrayList<>();
    private final List<JSONObject> mUnreadList = new ArrayList<>();
    private String mUserId;

    public static synchronized UnreadSignManage getInstance() {
        if (sInstance == null) {
            sInstance = new UnreadSignManage();
        }
        return sInstance;
    }

    public void add(UnreadWatcher watcher) {
        if (!mWatchers.contains(watcher)) {
            mWatchers.add(watcher);
        }
    }

    public void remove(UnreadWatcher watcher) {
        mWatchers.remove(watcher);
    }

    private void notifyWatchers() {
        for (UnreadWatcher watcher : new ArrayList<>(mWatchers)) {
            watcher.updateNotify();
        }
    }

    public void loadUnreadListData(String userId) {
        mUserId = userId;
        ReqUserAccessLogSearch request = new ReqUserAccessLogSearch();
        request.setUserId(userId);
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    if (resResult.getBoolean("success")) {
                        JSONArray result = JsonUtils.getArrayValue(resResult, "result");
                        mUnreadList.clear();
                        for (int i = 0; i < result.length(); i++) {
                            mUnreadList.add(JsonUtils.getObjectValue(result, i));
                        }
                        notifyWatchers();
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

    public void logout() {
        mUserId = null;
        mUnreadList.clear();
        notifyWatchers();
    }

    /**
     * Whether a mark matches: type when given (null = any but "community"), and every key/value
     * pair given.
     */
    private boolean hasSign(String type, String... keyValues) {
        for (JSONObject item : mUnreadList) {
            if (matches(item, type, keyValues)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JSONObject item, String type, String... keyValues) {
        String itemType = JsonUtils.getStringValue(item, "type");
        if (type == null ? TYPE_COMMUNITY.equals(itemType) : !type.equals(itemType)) {
            return false;
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            if (!JsonUtils.getStringValue(item, keyValues[i]).equals(keyValues[i + 1])) {
                return false;
            }
        }
        return true;
    }

    /** Course tab of the main screen. */
    public boolean isMainCourseSign() {
        return hasSign(null);
    }

    /** Announcements entry of the message tab. */
    public boolean isMainCommunitySign() {
        return hasSign(TYPE_COMMUNITY);
    }

    public boolean isCourseItemSign(String childId, String courseId) {
        return hasSign(null, "childId", childId, "courseId", courseId);
    }

    public boolean isTermItemSign(String studentId, String termId) {
        return hasSign(null, "studentId", studentId, "termId", termId);
    }

    public boolean isTermEvaluationsSign(String studentId, String termId) {
        return hasSign(TYPE_EVALUATION, "studentId", studentId, "termId", termId);
    }

    public boolean isTermHomeworksSign(String studentId, String termId) {
        return hasSign(TYPE_HOMEWORK, "studentId", studentId, "termId", termId);
    }

    public boolean isCommunityItemSign(String schoolId) {
        return hasSign(TYPE_COMMUNITY, "schoolId", schoolId);
    }

    /**
     * The user has looked at the type ("attendance", "evaluation", "homework") of a student's term.
     */
    public void updateUnreadTermData(String type, String studentId, String termId) {
        ReqUserAccessLogUpdate request = new ReqUserAccessLogUpdate();
        request.setTermParams(mUserId, type, studentId, termId);
        markRead(request, type, "studentId", studentId, "termId", termId);
    }

    /**
     * The user has looked at a school's announcements.
     */
    public void updateUnreadCommunityData(String schoolId) {
        ReqUserAccessLogUpdate request = new ReqUserAccessLogUpdate();
        request.setCommunityParams(mUserId, TYPE_COMMUNITY, schoolId);
        markRead(request, TYPE_COMMUNITY, "schoolId", schoolId);
    }

    private void markRead(ReqUserAccessLogUpdate request, String type, String... keyValues) {
        for (int i = mUnreadList.size() - 1; i >= 0; i--) {
            if (matches(mUnreadList.get(i), type, keyValues)) {
                mUnreadList.remove(i);
            }
        }
        request.startRequest();
        notifyWatchers();
    }
}
