/*
 * Part of the backend stand-in (see BackendServer): accounts, sign-in and the profile.
 * Image captchas are PNGs of a 4-digit code kept in the "captchas" collection under their hash. The
 * stand-in serves one device, so failed sign-ins are counted for the whole server: after
 * CAPTCHA_AFTER_FAILURES of them a sign-in needs a captcha, until one succeeds.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

class AccountEndpoints {

    static final int CAPTCHA_AFTER_FAILURES = 3;
    static final int CODE_COOLDOWN_SECONDS = 60;

    /** 3x5 glyphs of the digits, row by row. */
    private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    private static final Random RANDOM = new Random();
    private static int sFailedSignIns;
    /** When a code was last sent, by mobile/purpose/type (sms or voice). */
    private static final Map<String, Long> sCodeSent = new HashMap<>();

    static void register(BackendServer server, final Store store) {
        // image captchas
        server.route("GET", "/captcha/required", call -> sFailedSignIns >= CAPTCHA_AFTER_FAILURES);
        server.route("GET", "/captcha/refresh", call -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            String hash = UUID.randomUUID().toString().replace("-", "");
            store.insert("captchas", new JSONObject().put("hash", hash).put("code", code));
            return new JSONObject().put("data", "data:image/png;base64," + captchaPng(code)).put("hash", hash);
        });
        server.route("GET", "/captcha/validate", call -> {
            checkCaptcha(store, call.param("code"), call.param("hash"));
            return true;
        });

        // mobiles and their verify codes
        server.route("GET", "/user/is_mobile_available", call -> {
            String mobile = ProfileEndpoints.mobile(call);
            if (store.find("users", "mobile", mobile) != null) {
                throw new BackendServer.Failure("error.signup.mobile_already_in_use", "该手机号已注册");
            }
            return true;
        });
        server.route("GET", "/mobile/is_registered", call -> {
            if (store.find("users", "mobile", call.require("mobile")) == null) {
                throw new BackendServer.Failure("error.mobile.not_registered", "该手机号未注册");
            }
            return true;
        });
        server.route("POST", "/mobile/verify", call -> sendCode(store, call, "sms"));
        server.route("POST", "/mobile/verify_call", call -> sendCode(store, call, "voice"));
        server.route("POST", "/mobile/validate", call -> {
            String mobile = call.require("mobile");
            String purpose = call.param("purpose");
            String code = call.param("verifyCode");
            boolean good = purpose != null && store.checkCode(mobile, purpose, code, false);
            // without a purpose, any code sent to the mobile
            for (String key : sCodeSent.keySet()) {
                String[] parts = key.split("/");
                good |= purpose == null && parts[0].equals(mobile) && store.checkCode(mobile, parts[1], code, false);
            }
            if (!good) {
                throw new BackendServer.Failure("error.mobile.verify_code_invalid", "验证码错误");
            }
            return true;
        });
        // seconds until another code may be sent, or null when one may be sent now
        server.route("GET", "/mobile/countdown", call -> {
            Long sent = sCodeSent.get(call.require("mobile") + "/" + call.param("purpose", "") + "/"
                    + call.param("type", "sms"));
            long left = sent == null ? 0 : CODE_COOLDOWN_SECONDS - (System.currentTimeMillis() - sent) / 1000;
            return left > 0 ? String.valueOf(left) : null;
        });

        // accounts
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
            if (call.param("username") == null && call.user() != null) {
                // a sign-in again with the token alone (after binding a mobile)
                return signedIn(store, call.user());
            }
            if (sFailedSignIns >= CAPTCHA_AFTER_FAILURES) {
                checkCaptcha(store, call.param("verifyCode"), call.param("verifyCodeHash")).put("used", true);
            }
            JSONObject user = store.find("users", "mobile", call.require("username"));
            if (user == null || !user.optString("password").equals(call.param("password"))) {
                sFailedSignIns++;
                throw new BackendServer.Failure("error.signin.invalid_credentials", "手机号或密码错误");
            }
            sFailedSignIns = 0;
            return signedIn(store, user);
        });
        server.route("POST", "/user/reset_password", call -> {
            String mobile = call.require("mobile");
            JSONObject user = store.find("users", "mobile", mobile);
            if (user == null) {
                throw new BackendServer.Failure("error.mobile.not_registered", "该手机号未注册");
            }
            if (!store.checkCode(mobile, "change_password", call.param("mobileVerifyCode"), true)) {
                throw new BackendServer.Failure("error.mobile.verify_code_invalid", "验证码错误");
            }
            user.put("password", call.require("password"));
            return true;
        });
        // sign-in through WeChat (a one-time code), QQ or Weibo (an open id with its access token):
        // finds or creates the user of that account
        for (final String origin : new String[]{"weixin", "qq", "weibo"}) {
            server.route("POST", "/core/user/signup/origin/" + origin, call -> {
                String openId;
                if ("weixin".equals(origin)) {
                    String code = call.require("code");
                    if (!code.startsWith("wx-code-")) {
                        throw new BackendServer.Failure("error.signup.origin_invalid", "授权失败");
                    }
                    openId = "wx-openid-" + code.substring("wx-code-".length());
                } else {
                    openId = call.require("open_id");
                    String token = call.require("access_token");
                    if (!suffix(token).equals(suffix(openId)) || !token.contains("-token-")) {
                        throw new BackendServer.Failure("error.signup.origin_invalid", "授权失败");
                    }
                }
                JSONObject user = store.find("users", "openId", openId);
                if (user == null) {
                    String name = ("weixin".equals(origin) ? "微信" : "qq".equals(origin) ? "QQ" : "微博")
                            + "用户" + suffix(openId);
                    user = store.insert("users", new JSONObject().put("origin", origin).put("openId", openId)
                            .put("name", name));
                }
                return signedIn(store, user);
            });
        }
        server.route("POST", "/user/signout", call -> {
            call.requireUser();
            store.endToken(call.headers.get("x-access-token"));
            return true;
        });
        server.route("GET", "/my/details", call -> profile(store, call.requireUser()));
    }

    /** The captcha of HASH when CODE is its code and no sign-in has used it. */
    private static JSONObject checkCaptcha(Store store, String code, String hash) {
        JSONObject captcha = store.find("captchas", "hash", hash);
        if (captcha == null || captcha.has("used") || !captcha.optString("code").equals(code)) {
            throw new BackendServer.Failure("error.captcha.invalid", "图形验证码错误");
        }
        return captcha;
    }

    /** Sends a new code to the mobile for the path's purpose; a captcha sent along must be right. */
    private static Object sendCode(Store store, BackendServer.Call call, String type) {
        String mobile = call.require("mobile");
        String purpose = call.param("purpose", "");
        if (call.param("verifyCodeHash") != null) {
            checkCaptcha(store, call.param("verifyCode"), call.param("verifyCodeHash"));
        }
        store.newCode(mobile, purpose);
        sCodeSent.put(mobile + "/" + purpose + "/" + type, System.currentTimeMillis());
        return String.valueOf(CODE_COOLDOWN_SECONDS);
    }

    private static String suffix(String text) {
        return text.substring(text.lastIndexOf('-') + 1);
    }

    /** The code drawn 4x large in dark grey on white, as base64 PNG. */
    private static String captchaPng(String code) throws IOException {
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = GLYPHS[code.charAt(i) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) == '1') {
                    int left = (1 + i * 4 + bit % 3) * scale;
                    int top = (1 + bit / 3) * scale;
                    for (int x = left; x < left + scale; x++) {
                        for (int y = top; y < top + scale; y++) {
                            image.setRGB(x, y, 0x37474F);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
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
        profile.put("guardianId", id).put("mobile", user.optString("mobile")).put("relation", user.optString("relation"));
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
