package com.dravevex.guardian;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.dravevex.guardian.request.ReqLogin;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.UserInfoUtils;

import backend.BackendServer;
import backend.Store;

import org.json.JSONObject;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in's store and a wait that runs the main looper while the
 * app's requests travel to the stand-in and back.
 */
public final class TestUtil {

    public interface Condition {
        boolean met();
    }

    private TestUtil() {
    }

    public static Store store() {
        return BackendServer.start().store();
    }

    /** Sends REQUEST through the app's request base and returns the stand-in's whole answer. */
    public static JSONObject send(BaseRequestWithVolley request) {
        final String[] answer = new String[1];
        final VolleyError[] error = new VolleyError[1];
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                answer[0] = response;
            }

            @Override
            public void onEndedWithError(VolleyError volleyError) {
                error[0] = volleyError;
            }
        });
        request.startRequest();
        waitFor(() -> answer[0] != null || error[0] != null);
        if (answer[0] == null) {
            throw new AssertionError("request failed: " + error[0]);
        }
        try {
            return new JSONObject(answer[0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes a user with MOBILE in the stand-in and signs in as LoginActivity does: ReqLogin, then
     * ReqProfileInfo, keeping both answers in UserInfoUtils. Returns the user's id.
     */
    public static String signIn(String mobile) {
        if (store().findJson("users", "mobile", mobile) == null) {
            store().insertJson("users", "{\"mobile\":\"" + mobile + "\",\"password\":\"secret\",\"name\":\"家长"
                    + mobile.substring(mobile.length() - 4) + "\"}");
        }
        ReqLogin login = new ReqLogin();
        login.setUsername(mobile);
        login.setPassword("secret");
        try {
            JSONObject user = send(login).getJSONObject("result");
            UserInfoUtils.saveUserInfoByJsonString(user.toString());
            UserInfoUtils.saveProfileInfoByJsonString(send(new ReqProfileInfo()).getJSONObject("result").toString());
            return user.getString("_id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until CONDITION holds; fails after ten seconds. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
