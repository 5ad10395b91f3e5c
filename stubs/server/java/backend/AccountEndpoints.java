/*
 * Part of the backend stand-in (see BackendServer): accounts, sign-in and the profile (jobs A1-A4).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountEndpoints {

    static void register(BackendServer server, final Store store) {
        // accounts
        server.route("POST", "/mobile/verify", call -> {
            store.newCode(call.require("mobile"), call.param("purpose", ""));
            return true;
        });
        server.route("POST", "/user/signup", call -> {
            String mobile = call.require("mobile");
            if (store.find("users", "mobile", mobile) != null) {
                throw new BackendServer.Failure("error.signup.mobile_already_in_use", "该手机号已注册");
            }
            if (!store.checkCode(mobile, "sign_up", call.param("mobileVerifyCode"), true)) {
                throw new BackendServer.Failure("error.mobile.verify_code_invalid", "验证码错误");
            }
            JSONObject user = new JSONObject().put("mobile", mobile).put("password", call.require("password"))
                    .put("name", "家长" + mobile.substring(mobile.length() - 4));
            store.insert("users", user);
            return signedIn(store, user);
        });
        server.route("POST", "/user/signin", call -> {
            JSONObject user = store.find("users", "mobile", call.require("username"));
            if (user == null || !user.optString("password").equals(call.param("password"))) {
                throw new BackendServer.Failure("error.signin.invalid_credentials", "手机号或密码错误");
            }
            return signedIn(store, user);
        });
        server.route("POST", "/user/signout", call -> {
            call.requireUser();
            store.endToken(call.headers.get("x-access-token"));
            return true;
        });
        server.route("GET", "/my/details", call -> profile(store, call.requireUser()));
    }

    /** The user as the sign-in answer gives it, with a new token. */
    static JSONObject signedIn(Store store, JSONObject user) throws JSONException {
        String id = user.getString("_id");
        JSONObject result = Store.copy(user, "password", "mobile");
        result.put("contact", new JSONObject().put("mobile", user.optString("mobile")));
        result.put("token", store.issueToken(id));
        result.put("rtcToken", "rtc-" + id);
        return result;
    }

    /** The guardian's profile with the children. */
    static JSONObject profile(Store store, JSONObject user) throws JSONException {
        String id = user.getString("_id");
        JSONObject profile = Store.copy(user, "password", "_id", "preferences");
        profile.put("guardianId", id);
        JSONArray children = new JSONArray();
        JSONArray all = store.all("children");
        for (int i = 0; i < all.length(); i++) {
            JSONObject child = all.getJSONObject(i);
            if (id.equals(child.optString("guardianId"))) {
                children.put(child);
            }
        }
        profile.put("children", children);
        return profile;
    }
}
