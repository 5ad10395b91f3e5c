/*
 * Drives real request classes through Volley against the backend whose data TestUtil.store()
 * exposes, covering sign-up, sign-in, a refused password and a failed connection. Every request
 * gets a nested Recorder as its listener. Its send method attaches the Recorder, starts the
 * request and checks that onStarted fired before startRequest returned. It then polls until
 * onCompleted or onEndedWithError has stored something, and parses the response as JSON. signUp
 * chains a verify-code request and a sign-up request, reading the code the backend stored for that
 * mobile and purpose.
 */
package com.dravevex.guardian.request;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.dravevex.guardian.TestUtil.store;
import static com.dravevex.guardian.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class BaseRequestWithVolleyTest {

    /** Records what the listener is told. */
    static class Recorder implements BaseRequestWithVolley.OnRestListener {
        /**
         * Set by onStarted; send asserts it right after startRequest, so the listener must be
         * called before startRequest returns, not later on another thread.
         */
        boolean started;
        String response;
        VolleyError error;

        @Override
        public void onStarted(BaseRequestWithVolley request) {
            started = true;
        }

        @Override
        public void onCompleted(String response) {
            this.response = response;
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            this.error = error;
        }

        JSONObject send(BaseRequestWithVolley request) throws Exception {
            request.setOnRestListener(this);
            request.startRequest();
            assertTrue(started);
            // Either callback ends the wait; after an error the response stays null, so the next
            // assertion fails and shows the error in its message.
            waitFor(() -> response != null || error != null);
            assertNotNull("request failed: " + error, response);
            return new JSONObject(response);
        }
    }

    private static String signUp(String mobile, String password) throws Exception {
        ReqMobileVerify verify = new ReqMobileVerify();
        verify.setMobile(mobile);
        verify.setPurpose("sign_up");
        new Recorder().send(verify);

        ReqUserSignUp signUp = new ReqUserSignUp();
        signUp.setMobile(mobile);
        // The code is read from the backend's store, keyed by the same mobile and the same
        // "sign_up" purpose as the verify request above, so that request must run first or there
        // is no code to read.
        signUp.setMobileVerifyCode(store().sentCode(mobile, "sign_up"));
        signUp.setPassword(password);
        // The answer is turned back into text, so callers that need fields parse it again.
        return new Recorder().send(signUp).toString();
    }

    @Test
    public void signUpThenSignInStoresTheLastLoginMobile() throws Exception {
        JSONObject signedUp = new JSONObject(signUp("13800000001", "secret1"));
        assertTrue(signedUp.getBoolean("success"));
        assertNotNull(store().findJson("users", "mobile", "13800000001"));

        ReqLogin login = new ReqLogin();
        login.setUsername("13800000001");
        login.setPassword("secret1");
        JSONObject answer = new Recorder().send(login);

        assertTrue(answer.getBoolean("success"));
        assertEquals("13800000001", answer.getJSONObject("result").getJSONObject("contact").getString("mobile"));
        // A successful sign-in is what records the mobile as the last login mobile in SPUtils.
        assertEquals("13800000001", SPUtils.getLastLoginMobile());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheStandInsMessage() throws Exception {
        signUp("13800000002", "secret2");

        ReqLogin login = new ReqLogin();
        login.setUsername("13800000002");
        login.setPassword("wrong");
        JSONObject answer = new Recorder().send(login);

        assertFalse(answer.getBoolean("success"));
        assertEquals("手机号或密码错误", answer.getJSONObject("error").getString("message"));
        // The refused sign-in must leave no last login mobile behind; SPUtils reports that as an
        // empty string here, not null.
        assertEquals("", SPUtils.getLastLoginMobile());
    }

    @Test
    public void aRefusedConnectionEndsWithError() {
        Recorder recorder = new Recorder();
        // Only the URL and method are overridden, so the request carries no parameters; the URL
        // names a port expected to refuse the connection, so the request must end through
        // onEndedWithError.
        BaseRequestWithVolley request = new BaseRequestWithVolley() {
            @Override
            protected String getUrl() {
                return "http://127.0.0.1:1/user/signin";
            }

            @Override
            protected int getMethod() {
                return Request.Method.GET;
            }
        };
        request.setOnRestListener(recorder);
        request.startRequest();
        // Waiting on either field means a wrongful success also ends the wait, failing the
        // assertion below instead of running into the wait's limit.
        waitFor(() -> recorder.error != null || recorder.response != null);
        assertNotNull(recorder.error);
    }
}
