/*
 * Part of the backend stand-in (see BackendServer): registers every area's endpoints, and the ones
 * that several areas share: uploads, ratings (favorite, like, enroll, ...) and creating a child.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class Endpoints {

    static void register(BackendServer server, final Store store) {
        AccountEndpoints.register(server, store);
        HomeEndpoints.register(server, store);
        ProductEndpoints.register(server, store);
        EventEndpoints.register(server, store);
        ContestEndpoints.register(server, store);
        ProfileEndpoints.register(server, store);
        ReviewEndpoints.register(server, store);
        StudyEndpoints.register(server, store);
        MessageEndpoints.register(server, store);
        SettingEndpoints.register(server, store);

        // a multipart upload to /core/upload/image/category/{avatar|photo|...}: answers the stored path
        server.route("POST", "/core/upload/image", call -> {
            call.requireUser();
            int length = uploadedLength(call.body);
            if (length < 0) {
                throw new BackendServer.Failure("error.upload.no_file", "没有上传文件");
            }
            JSONObject upload = store.insert("uploads", new JSONObject()
                    .put("category", call.param("category", "photo")).put("size", length));
            return "/images/" + upload.getString("_id") + ".png";
        });

        // ratings of a user on a target: the rating id, or null when there is none
        server.route("POST", "/user/rating/rated", call -> {
            JSONObject rating = findRating(store, call.param("user_id"), call.param("type"), call.param("target_id"));
            return rating == null ? null : rating.getString("_id");
        });
        server.route("POST", "/user/rating/rate", call -> {
            JSONObject user = call.requireUser();
            String type = call.require("type");
            String targetId = call.require("targetId");
            JSONObject rating = findRating(store, user.getString("_id"), type, targetId);
            if (rating == null) {
                rating = store.insert("ratings", new JSONObject().put("userId", user.getString("_id"))
                        .put("type", type).put("targetId", targetId).put("targetType", call.param("targetType", ""))
                        .put("timestamp", ProfileEndpoints.utc(new java.util.Date())));
            }
            return rating.getString("_id");
        });
        server.route("POST", "/user/rating/cancel", call -> {
            JSONObject user = call.requireUser();
            JSONObject rating = store.byId("ratings", call.require("ratingId"));
            if (rating == null || !user.getString("_id").equals(rating.getString("userId"))) {
                throw new BackendServer.Failure("error.rating.not_found", "记录不存在");
            }
            store.remove("ratings", rating);
            return true;
        });

        // a child of the signed-in guardian
        server.route("POST", "/child/create", call -> {
            JSONObject user = call.requireUser();
            JSONObject child = new JSONObject(call.json == null ? "{}" : call.json.toString());
            if (child.optString("name").isEmpty()) {
                throw new BackendServer.Failure("error.child.name_required", "请输入孩子姓名");
            }
            child.put("guardianId", user.getString("_id"));
            return new JSONObject().put("_id", store.insert("children", child).getString("_id"));
        });
    }

    static JSONObject findRating(Store store, String userId, String type, String targetId) {
        JSONArray ratings = store.all("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            JSONObject rating = ratings.optJSONObject(i);
            if (rating.optString("userId").equals(userId) && rating.optString("type").equals(type)
                    && rating.optString("targetId").equals(targetId)) {
                return rating;
            }
        }
        return null;
    }

    /** The size of the file part of a multipart body, or -1 when it has none. */
    static int uploadedLength(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--", start + 4);
        return end < 0 ? -1 : end - start - 4;
    }
}
