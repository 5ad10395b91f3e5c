/*
 * Part of the backend stand-in (see BackendServer): school notices and chat.
 *
 * A guardian belongs to the class chat groups ("rtcGroups") whose members list their user id, next
 * to the teachers ("teachers"), or whose class one of their children is a student of (StudyEndpoints);
 * the schools of those groups are the guardian's schools, whose
 * announcements to guardians they read. An announcement is unread while it is newer than the
 * guardian's last look at that school's notices ("accessLogs", written by access_logs/update). A
 * circle belongs to a school or a group (its ownerId); its posts ("circlePosts") keep the ids of
 * the users who liked them and their replies.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class MessageEndpoints {

    private static final String GUARDIAN = "guardian";

    static void register(BackendServer server, final Store store) {
        // chat groups, with their members as the chat screens show them
        server.route("GET", "/rtc/groups", call -> {
            JSONArray groups = new JSONArray();
            for (JSONObject group : groupsOf(store, call.requireUser().getString("_id"))) {
                JSONArray members = new JSONArray();
                JSONArray ids = group.getJSONArray("members");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject person = person(store, ids.getString(i));
                    if (person != null) {
                        members.put(new JSONObject().put("_id", ids.getString(i)).put("name", person.optString("name"))
                                .put("avatar", person.optString("avatar")).put("avatarThumbnail", person.optString("avatarThumbnail")));
                    }
                }
                groups.put(new JSONObject().put("_id", group.getString("_id")).put("name", group.optString("name"))
                        .put("logoThumbnail", group.optString("logoThumbnail")).put("members", members));
            }
            return groups;
        });

        // announcements: the latest one of each of the guardian's schools, and a school's list
        server.route("GET", "/announcement/tenant/list", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (String schoolId : schoolsOf(store, call.requireUser().getString("_id"))) {
                JSONObject school = store.byId("schools", schoolId);
                JSONObject row = new JSONObject().put("tenant", new JSONObject().put("_id", schoolId)
                        .put("name", school.optString("name")).put("logoThumbnail", school.optString("logoThumbnail")));
                List<JSONObject> notices = announcements(store, schoolId, GUARDIAN);
                if (!notices.isEmpty()) {
                    row.put("announcement", new JSONObject().put("content", notices.get(0).optString("content"))
                            .put("date", timestampOf(notices.get(0))));
                }
                rows.add(row);
            }
            rows.sort((a, b) -> Long.compare(millis(latestOf(b)), millis(latestOf(a))));
            return new JSONArray(rows);
        });
        server.route("GET", "/announcements", call -> {
            call.requireUser();
            return new JSONArray(announcements(store, call.require("tenant_id"), call.param("receivers")));
        });

        // what the guardian has not looked at yet, and looking at it
        server.route("GET", "/user/access_logs/search", call -> {
            String userId = call.requireUser().getString("_id");
            JSONArray unread = new JSONArray();
            for (String schoolId : schoolsOf(store, userId)) {
                List<JSONObject> notices = announcements(store, schoolId, GUARDIAN);
                JSONObject log = accessLog(store, new JSONObject().put("userId", userId).put("type", "community")
                        .put("schoolId", schoolId));
                if (!notices.isEmpty() && (log == null || millis(timestampOf(notices.get(0))) > log.getLong("time"))) {
                    unread.put(new JSONObject().put("type", "community").put("schoolId", schoolId));
                }
            }
            for (JSONObject term : StudyEndpoints.unreadTerms(store, userId)) {
                unread.put(term);
            }
            return unread;
        });
        server.route("POST", "/user/access_logs/update", call -> {
            JSONObject seen = new JSONObject(call.json.toString()).put("userId", call.requireUser().getString("_id"));
            JSONObject log = accessLog(store, seen);
            if (log == null) {
                log = store.insert("accessLogs", seen);
            }
            log.put("time", System.currentTimeMillis());
            return true;
        });

        // circles
        server.route("GET", "/circle", call -> {
            call.requireUser();
            String ownerId = call.require("owner_id");
            JSONObject school = store.byId("schools", ownerId);
            JSONObject owner = school != null ? school : store.byId("rtcGroups", ownerId);
            if (owner == null) {
                throw new BackendServer.Failure("error.circle.not_found", "圈子不存在");
            }
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = store.all("circlePosts");
            boolean after = call.param("from_id") == null;
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject post = all.getJSONObject(i);
                if (ownerId.equals(post.optString("ownerId"))) {
                    if (after && posts.size() < call.intParam("limit", 10)) {
                        posts.add(post);
                    }
                    after |= post.getString("_id").equals(call.param("from_id"));
                }
            }
            JSONArray comments = new JSONArray();
            for (JSONObject post : posts) {
                comments.put(circlePost(store, post));
            }
            JSONObject page = new JSONObject().put("comments", comments).put("circle", new JSONObject()
                    .put("name", owner.optString("name")).put("logoThumbnail", owner.optString("logoThumbnail"))
                    .put("banner", (school != null ? school : store.byId("schools", owner.optString("tenantId"))).optString("banner")));
            return posts.isEmpty() ? page : page.put("fromId", posts.get(posts.size() - 1).getString("_id"));
        });
        server.route("POST", "/circle/post", call -> {
            String userId = call.requireUser().getString("_id");
            if (call.param("contextId") != null) {
                return store.insert("circleReplies", new JSONObject().put("postId", post(store, call.param("contextId"))
                        .getString("_id")).put("text", call.require("text")).put("replyId", userId)
                        .put("contentId", call.param("referenceId"))).getString("_id");
            }
            JSONArray images = new JSONArray();
            JSONArray sent = call.json.optJSONArray("images");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                String path = sent.getJSONObject(i).getString("path");
                images.put(new JSONObject().put("path", path).put("thumbnail", new JSONObject().put("path", path)));
            }
            if (call.param("text") == null && images.length() == 0) {
                throw new BackendServer.Failure("error.circle.empty", "内容不能为空");
            }
            return store.insert("circlePosts", new JSONObject().put("ownerId", call.require("ownerId"))
                    .put("text", call.param("text", "")).put("images", images).put("creatorId", userId)
                    .put("liked", new JSONArray())
                    .put("creation", new JSONObject().put("timestamp", iso(System.currentTimeMillis())))).getString("_id");
        });
        server.route("POST", "/circle/like", call -> {
            String userId = call.requireUser().getString("_id");
            JSONArray liked = post(store, call.require("commentId")).getJSONArray("liked");
            if (indexOf(liked, userId) < 0) {
                liked.put(userId);
            }
            return true;
        });
        server.route("POST", "/circle/unlike", call -> {
            String userId = call.requireUser().getString("_id");
            JSONArray liked = post(store, call.require("commentId")).getJSONArray("liked");
            int index = indexOf(liked, userId);
            if (index >= 0) {
                liked.remove(index);
            }
            return true;
        });
        server.route("POST", "/circle/remove", call -> {
            String userId = call.requireUser().getString("_id");
            String id = call.require("_id");
            JSONObject reply = store.byId("circleReplies", id);
            if (reply != null) {
                mine(reply, "replyId", userId);
                store.remove("circleReplies", reply);
            } else {
                JSONObject post = post(store, id);
                mine(post, "creatorId", userId);
                store.remove("circlePosts", post);
            }
            return true;
        });
    }

    private static List<JSONObject> groupsOf(Store store, String userId) throws JSONException {
        List<String> classes = new ArrayList<>();
        for (JSONObject student : StudyEndpoints.students(store, userId)) {
            classes.add(student.optString("termId"));
        }
        List<JSONObject> groups = new ArrayList<>();
        JSONArray all = store.all("rtcGroups");
        for (int i = 0; i < all.length(); i++) {
            JSONObject group = all.getJSONObject(i);
            if (indexOf(group.getJSONArray("members"), userId) >= 0 || classes.contains(group.optString("classId"))) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static List<String> schoolsOf(Store store, String userId) throws JSONException {
        List<String> schools = new ArrayList<>();
        for (JSONObject group : groupsOf(store, userId)) {
            if (!schools.contains(group.getString("tenantId"))) {
                schools.add(group.getString("tenantId"));
            }
        }
        return schools;
    }

    /** A school's announcements to RECEIVERS (any when null), the newest first. */
    private static List<JSONObject> announcements(Store store, String schoolId, String receivers) throws JSONException {
        List<JSONObject> notices = new ArrayList<>();
        JSONArray all = store.all("announcements");
        for (int i = 0; i < all.length(); i++) {
            JSONObject notice = all.getJSONObject(i);
            if (schoolId.equals(notice.optString("tenantId")) && (receivers == null
                    || indexOf(notice.getJSONArray("receivers"), receivers) >= 0)) {
                notices.add(notice);
            }
        }
        notices.sort((a, b) -> Long.compare(millis(timestampOf(b)), millis(timestampOf(a))));
        return notices;
    }

    /** The stored look at the same thing (user, type and the ids given), or null. */
    private static JSONObject accessLog(Store store, JSONObject seen) throws JSONException {
        JSONArray logs = store.all("accessLogs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            boolean same = true;
            for (String key : new String[]{"userId", "type", "schoolId", "childId", "courseId", "studentId", "termId"}) {
                same &= seen.optString(key).equals(log.optString(key));
            }
            if (same) {
                return log;
            }
        }
        return null;
    }

    /** A guardian (user) or a teacher. */
    private static JSONObject person(Store store, String id) {
        JSONObject user = store.byId("users", id);
        return user != null ? user : store.byId("teachers", id);
    }

    private static JSONObject post(Store store, String id) {
        JSONObject post = store.byId("circlePosts", id);
        if (post == null) {
            throw new BackendServer.Failure("error.circle.not_found", "内容不存在");
        }
        return post;
    }

    private static void mine(JSONObject item, String key, String userId) {
        if (!userId.equals(item.optString(key))) {
            throw new BackendServer.Failure("error.circle.not_yours", "只能删除自己发布的内容");
        }
    }

    /** A post as CircleActivity reads it: its creator, likers and replies resolved to names. */
    private static JSONObject circlePost(Store store, JSONObject post) throws JSONException {
        JSONObject creator = person(store, post.optString("creatorId"));
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        shown.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JSONObject answer = Store.copy(post, "liked", "creation")
                .put("creatorName", creator == null ? "" : creator.optString("name"))
                .put("creatorAvatarThumbnail", creator == null ? "" : creator.optString("avatarThumbnail"))
                .put("creationTime", shown.format(new Date(millis(timestampOf(post)))));
        JSONArray liked = new JSONArray();
        for (int i = 0; i < post.getJSONArray("liked").length(); i++) {
            String id = post.getJSONArray("liked").getString(i);
            JSONObject person = person(store, id);
            liked.put(new JSONObject().put("_id", id).put("name", person == null ? "" : person.optString("name")));
        }
        JSONArray replies = new JSONArray();
        JSONArray stored = store.all("circleReplies");
        for (int i = 0; i < stored.length(); i++) {
            if (!post.getString("_id").equals(stored.getJSONObject(i).optString("postId"))) {
                continue;
            }
            JSONObject reply = Store.copy(stored.getJSONObject(i), "postId");
            JSONObject writer = person(store, reply.optString("replyId"));
            reply.put("replyName", writer == null ? "" : writer.optString("name"))
                    .put("replyAvatar", writer == null ? "" : writer.optString("avatar"))
                    .put("replyAvatarThumbnail", writer == null ? "" : writer.optString("avatarThumbnail"));
            JSONObject answered = store.byId("circleReplies", reply.optString("contentId"));
            if (answered != null) {
                JSONObject author = person(store, answered.optString("replyId"));
                reply.put("repliedName", author == null ? "" : author.optString("name"));
            }
            replies.put(reply);
        }
        return answer.put("liked", liked).put("replies", replies);
    }

    private static int indexOf(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.getString(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String latestOf(JSONObject row) {
        return row.optJSONObject("announcement") == null ? "" : row.optJSONObject("announcement").optString("date");
    }

    private static String timestampOf(JSONObject item) {
        JSONObject creation = item.optJSONObject("creation");
        return creation == null ? "" : creation.optString("timestamp");
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String iso(long millis) {
        return isoFormat().format(new Date(millis));
    }

    /** The time of an ISO timestamp, 0 for none. */
    static long millis(String iso) {
        try {
            return iso.isEmpty() ? 0 : isoFormat().parse(iso).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
