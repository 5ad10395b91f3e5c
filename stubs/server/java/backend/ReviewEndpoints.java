/*
 * Part of the backend stand-in (see BackendServer): reviews.
 *
 * A review ("reputations") is a guardian's review of a child's class (a "students" item, see
 * StudyEndpoints): {status (draft|normal), creatorId, termId, studentId, schoolId, abstract,
 * aspects, photos, excellent, reads, creation{timestamp, user}, course, school, clazz{_id, name,
 * termId, joinDate}, child{_id, name, studentId}}, the names copied in when it is written. The
 * sections offered are "reputationAspects". Likes are the shared ratings of type "like". The
 * impression tags offered are "impressionTags" {text} plus a school's own; a guardian's choice for
 * a school is an "impressions" item {userId, schoolId, tags}, and the school's tags.impression
 * [{text, taggerCount}] counts the guardians who chose each.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ReviewEndpoints {

    static void register(BackendServer server, final Store store) {
        server.route("GET", "/reputation/aspects.json", call -> store.all("reputationAspects"));
        server.route("GET", "/reputation/my-classes", call -> {
            JSONObject user = call.requireUser();
            JSONArray classes = new JSONArray();
            for (JSONObject student : StudyEndpoints.students(store, user.getString("_id"))) {
                JSONObject shown = classOf(store, student);
                if (shown != null) {
                    boolean selectable = selectable(store, user, student);
                    classes.put(shown.put("selectable", selectable).put("comment", selectable ? "待点评" : "已点评"));
                }
            }
            return BackendServer.page(classes, call);
        });
        server.route("GET", "/reputation/selectable-classes", call -> {
            JSONObject user = call.requireUser();
            int count = 0;
            for (JSONObject student : StudyEndpoints.students(store, user.getString("_id"))) {
                if (classOf(store, student) != null && selectable(store, user, student)) {
                    count++;
                }
            }
            call.extra.put("count", count);
            return new JSONObject().put("message", count == 0 ? "" : "您有" + count + "门课程可以发表口碑");
        });
        server.route("POST", "/reputation/save", call -> write(store, call, "draft").getString("_id"));
        server.route("POST", "/reputation/post", call -> write(store, call, "normal").getString("_id"));
        server.route("POST", "/reputation/remove", call -> {
            JSONObject user = call.requireUser();
            JSONObject review = store.byId("reputations", call.require("reputationId"));
            if (review == null || !review.optString("creatorId").equals(user.getString("_id"))
                    || !"draft".equals(review.optString("status"))) {
                throw new BackendServer.Failure("error.reputation.not_found", "该草稿不存在");
            }
            store.remove("reputations", review);
            return true;
        });
        server.route("GET", "/reputation/details", call -> {
            JSONObject user = call.user();
            JSONObject review = store.byId("reputations", call.param("reputation_id"));
            if (review == null && call.param("reputation_id") == null && user != null) {
                JSONObject student = ownStudent(store, user, call.param("term_id"), call.param("student_id"));
                review = find(store, user, student);
                if (review == null) {
                    return names(store, new JSONObject(), student).put("abstract", "")
                            .put("aspects", new JSONArray()).put("photos", new JSONArray());
                }
            }
            if (review == null) {
                throw new BackendServer.Failure("error.reputation.not_found", "该口碑不存在");
            }
            if ("normal".equals(review.optString("status"))) {
                review.put("reads", review.optInt("reads") + 1);
            }
            return shown(store, review, user);
        });
        server.route("GET", "/reputation/search", call -> {
            JSONObject user = call.user();
            List<String> statuses = Arrays.asList(call.param("status", "normal").split(","));
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = store.all("reputations");
            for (int i = 0; i < all.length(); i++) {
                JSONObject review = all.getJSONObject(i);
                if (statuses.contains(review.optString("status")) && Store.matches(review, "creatorId", call.param("creator_id"))
                        && Store.matches(review, "schoolId", call.param("schoolId"))) {
                    found.add(review);
                }
            }
            final boolean excellentFirst = call.param("sort", "").startsWith("excellent");
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int excellent = Boolean.compare(b.optBoolean("excellent"), a.optBoolean("excellent"));
                    return excellentFirst && excellent != 0 ? excellent : b.optJSONObject("creation").optString("timestamp")
                            .compareTo(a.optJSONObject("creation").optString("timestamp"));
                }
            });
            JSONArray page = BackendServer.page(new JSONArray(found), call);
            JSONArray result = new JSONArray();
            for (int i = 0; i < page.length(); i++) {
                result.put(shown(store, page.getJSONObject(i), user));
            }
            call.extra.put("count", found.size());
            return result;
        });

        // impressions of a school
        server.route("GET", "/reputation/impression/tags", call -> {
            JSONObject school = StudyEndpoints.byId(store, "schools", call.require("school_id"), "该学校不存在");
            List<String> mine = mine(store, call.user(), school);
            List<String> texts = new ArrayList<>();
            JSONArray offered = store.all("impressionTags");
            for (int i = 0; i < offered.length(); i++) {
                texts.add(offered.getJSONObject(i).optString("text"));
            }
            for (JSONObject counted : impressions(school)) {
                if (!texts.contains(counted.optString("text"))) {
                    texts.add(counted.optString("text"));
                }
            }
            JSONArray tags = new JSONArray();
            for (String text : texts) {
                tags.put(new JSONObject().put("text", text).put("tagged", mine.contains(text)));
            }
            return tags;
        });
        server.route("POST", "/reputation/impression/tag", call -> {
            JSONObject user = call.requireUser();
            JSONObject school = StudyEndpoints.byId(store, "schools", call.require("schoolId"), "该学校不存在");
            List<String> before = mine(store, user, school);
            JSONArray tags = call.json.optJSONArray("tags");
            List<String> after = new ArrayList<>();
            for (int i = 0; tags != null && i < tags.length(); i++) {
                if (!after.contains(tags.getString(i))) {
                    after.add(tags.getString(i));
                }
            }
            List<JSONObject> counts = impressions(school);
            for (String text : before) {
                count(counts, text).put("taggerCount", count(counts, text).optInt("taggerCount") - 1);
            }
            for (String text : after) {
                count(counts, text).put("taggerCount", count(counts, text).optInt("taggerCount") + 1);
            }
            JSONArray kept = new JSONArray();
            for (JSONObject counted : counts) {
                if (counted.optInt("taggerCount") > 0) {
                    kept.put(counted);
                }
            }
            if (!school.has("tags")) {
                school.put("tags", new JSONObject());
            }
            school.getJSONObject("tags").put("impression", kept);
            JSONObject choice = null;
            JSONArray all = store.all("impressions");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("userId").equals(user.getString("_id"))
                        && all.getJSONObject(i).optString("schoolId").equals(school.getString("_id"))) {
                    choice = all.getJSONObject(i);
                }
            }
            if (choice == null) {
                choice = store.insert("impressions", new JSONObject().put("userId", user.getString("_id"))
                        .put("schoolId", school.getString("_id")));
            }
            choice.put("tags", new JSONArray(after));
            return kept;
        });
    }

    /** Saves the review of the posted class as STATUS (a draft, or "normal" when posted). */
    private static JSONObject write(Store store, BackendServer.Call call, String status) throws JSONException {
        JSONObject user = call.requireUser();
        JSONObject student = ownStudent(store, user, call.param("termId"), call.param("studentId"));
        JSONObject review = find(store, user, student);
        if (review != null && !"draft".equals(review.optString("status"))) {
            throw new BackendServer.Failure("error.reputation.posted", "该课程已发表过口碑");
        }
        if (review == null) {
            review = store.insert("reputations", new JSONObject().put("creatorId", user.getString("_id"))
                    .put("excellent", false).put("reads", 0));
        }
        names(store, review, student).put("status", status).put("creation", StudyEndpoints.creation(user))
                .put("abstract", call.param("abstract", ""))
                .put("aspects", call.json.optJSONArray("aspects") == null ? new JSONArray() : call.json.getJSONArray("aspects"))
                .put("photos", call.json.optJSONArray("photos") == null ? new JSONArray() : call.json.getJSONArray("photos"));
        return review;
    }

    /** The user's child's place in class TERMID with id STUDENTID. */
    private static JSONObject ownStudent(Store store, JSONObject user, String termId, String studentId) {
        for (JSONObject student : StudyEndpoints.students(store, user.optString("_id"))) {
            if (student.optString("_id").equals(studentId) && student.optString("termId").equals(termId)) {
                return student;
            }
        }
        throw new BackendServer.Failure("error.reputation.class_required", "请选择课程");
    }

    /** The user's review of a student's class, or null. */
    private static JSONObject find(Store store, JSONObject user, JSONObject student) {
        JSONArray all = store.all("reputations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject review = all.optJSONObject(i);
            if (review.optString("creatorId").equals(user.optString("_id"))
                    && review.optString("studentId").equals(student.optString("_id"))) {
                return review;
            }
        }
        return null;
    }

    private static boolean selectable(Store store, JSONObject user, JSONObject student) {
        JSONObject review = find(store, user, student);
        return review == null || "draft".equals(review.optString("status"));
    }

    /** A class row of my-classes, or null when the class is gone. */
    private static JSONObject classOf(Store store, JSONObject student) throws JSONException {
        JSONObject[] clazz = StudyEndpoints.clazz(store, student.optString("termId"));
        if (clazz == null) {
            return null;
        }
        JSONObject school = store.byId("schools", clazz[0].optString("tenantId"));
        JSONObject child = store.byId("children", student.optString("childId"));
        return new JSONObject().put("course", StudyEndpoints.course(clazz[0])).put("name", clazz[1].optString("name"))
                .put("schoolName", school == null ? "" : school.optString("shortName")).put("joinDate", student.opt("joinDate"))
                .put("childName", child == null ? "" : child.optString("name"))
                .put("termId", student.optString("termId")).put("studentId", student.getString("_id"));
    }

    /** Puts the names of a student's class, school and child into REVIEW. */
    private static JSONObject names(Store store, JSONObject review, JSONObject student) throws JSONException {
        JSONObject[] clazz = StudyEndpoints.clazz(store, student.optString("termId"));
        JSONObject school = store.byId("schools", clazz[0].optString("tenantId"));
        JSONObject child = store.byId("children", student.optString("childId"));
        return review.put("termId", student.optString("termId")).put("studentId", student.getString("_id"))
                .put("schoolId", clazz[0].optString("tenantId")).put("course", StudyEndpoints.course(clazz[0]))
                .put("school", new JSONObject().put("_id", school.getString("_id")).put("name", school.optString("name"))
                        .put("shortName", school.optString("shortName")))
                .put("clazz", new JSONObject().put("_id", student.optString("termId")).put("termId", student.optString("termId"))
                        .put("name", clazz[1].optString("name")).put("joinDate", student.opt("joinDate")))
                .put("child", new JSONObject().put("_id", student.optString("childId")).put("studentId", student.getString("_id"))
                        .put("name", child == null ? "" : child.optString("name")));
    }

    /** A review as the screens read it, with its likes and reads as USER sees them. */
    private static JSONObject shown(Store store, JSONObject review, JSONObject user) throws JSONException {
        int likes = 0;
        JSONArray ratings = store.all("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            JSONObject rating = ratings.getJSONObject(i);
            if ("like".equals(rating.optString("type")) && rating.optString("targetId").equals(review.getString("_id"))) {
                likes++;
            }
        }
        boolean liked = user != null && Endpoints.findRating(store, user.getString("_id"), "like", review.getString("_id")) != null;
        return Store.copy(review).put("rating", new JSONObject().put("like", likes).put("liked", liked)
                .put("read", review.optInt("reads")));
    }

    private static List<JSONObject> impressions(JSONObject school) {
        List<JSONObject> counts = new ArrayList<>();
        JSONObject tags = school.optJSONObject("tags");
        JSONArray impression = tags == null ? null : tags.optJSONArray("impression");
        for (int i = 0; impression != null && i < impression.length(); i++) {
            counts.add(impression.optJSONObject(i));
        }
        return counts;
    }

    /** The count of TEXT among COUNTS, added when missing. */
    private static JSONObject count(List<JSONObject> counts, String text) throws JSONException {
        for (JSONObject counted : counts) {
            if (counted.optString("text").equals(text)) {
                return counted;
            }
        }
        JSONObject counted = new JSONObject().put("text", text).put("taggerCount", 0);
        counts.add(counted);
        return counted;
    }

    /** The tags USER chose for SCHOOL. */
    private static List<String> mine(Store store, JSONObject user, JSONObject school) throws JSONException {
        List<String> tags = new ArrayList<>();
        JSONArray all = store.all("impressions");
        for (int i = 0; user != null && i < all.length(); i++) {
            JSONObject choice = all.getJSONObject(i);
            if (choice.optString("userId").equals(user.getString("_id")) && choice.optString("schoolId").equals(school.getString("_id"))) {
                for (int j = 0; j < choice.getJSONArray("tags").length(); j++) {
                    tags.add(choice.getJSONArray("tags").getString(j));
                }
            }
        }
        return tags;
    }
}
