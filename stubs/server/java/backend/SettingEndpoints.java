/*
 * Part of the backend stand-in (see BackendServer): settings. Feedback is stored in
 * "feedbacks" with its writer; sign-out is in AccountEndpoints, the app's metadata and latest version
 * in HomeEndpoints.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class SettingEndpoints {

    static void register(BackendServer server, final Store store) {
        server.route("POST", "/feedback/create", call -> {
            String userId = call.requireUser().getString("_id");
            if (call.param("content", "").trim().isEmpty()) {
                throw new BackendServer.Failure("error.feedback.content_required", "请输入您的反馈意见");
            }
            JSONArray images = call.json.optJSONArray("images");
            return store.insert("feedbacks", new JSONObject().put("userId", userId).put("content", call.param("content"))
                    .put("images", images == null ? new JSONArray() : images).put("tel", call.param("tel", ""))
                    .put("creation", new JSONObject().put("timestamp", MessageEndpoints.iso(System.currentTimeMillis()))))
                    .getString("_id");
        });
    }
}
