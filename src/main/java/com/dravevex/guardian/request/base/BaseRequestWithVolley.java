/*
 * Turns a subclass's method, URL, form or JSON parameters and headers into one Volley
 * StringRequest and adds it to a single, lazily created queue that all requests share.
 * startRequest notifies onStarted, takes a snapshot of the parameters and headers, builds the URL
 * and then enqueues the request. Answers pass through completed before onCompleted is called;
 * errors go straight to onEndedWithError. Answers are never cached and are always decoded as
 * UTF-8.
 */
package com.dravevex.guardian.request.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request: builds a Volley request from the subclass's method, url, parameters and
 * headers, sends it on the app's one queue and reports to the OnRestListener.
 */
public abstract class BaseRequestWithVolley {

    /**
     * getMethod() value of a POST whose body is getJsonParams() as JSON.
     */
    public static final int METHOD_POST_JSON = 11;

    /**
     * Created on first use by getRequestQueue from the application context; the shown code never
     * resets it.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Holds one listener only; a later call replaces it, and when it is null results are dropped
     * silently.
     */
    private OnRestListener mOnRestListener;

    /**
     * onStarted runs synchronously inside startRequest; onCompleted and onEndedWithError run later
     * on Volley's delivery thread.
     */
    public interface OnRestListener {
        void onStarted(BaseRequestWithVolley request);

        void onCompleted(String response);

        void onEndedWithError(VolleyError error);
    }

    protected abstract String getUrl();

    protected abstract int getMethod();

    /**
     * Form parameters of a POST, query parameters of a GET; null values are left out.
     */
    protected Map<String, String> getServiceParams() {
        return null;
    }

    /**
     * Used only when getMethod returns METHOD_POST_JSON; a null result is sent as the empty object
     * {}.
     */
    protected JSONObject getJsonParams() {
        return null;
    }

    /**
     * The signed-in user's token goes with every request.
     */
    protected Map<String, String> getHeaderParams() {
        Map<String, String> headers = new HashMap<>();
        UserInfoBean info = UserInfoUtils.getUserInfo();
        // With no signed-in user or no token, the map stays empty and the request goes out without
        // the header.
        if (info != null && info.getToken() != null) {
            headers.put("X-Access-Token", info.getToken());
        }
        return headers;
    }

    /**
     * Sees the answer first; onCompleted is called when it returns true.
     */
    protected boolean completed(String response) {
        return true;
    }

    public void setOnRestListener(OnRestListener onRestListener) {
        this.mOnRestListener = onRestListener;
    }

    /**
     * Synchronized so that two threads starting their first requests at the same time still share
     * one queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(App.getCon());
        }
        return sRequestQueue;
    }

    public void startRequest() {
        if (mOnRestListener != null) {
            // Fired before anything is built, so the listener sees the start even if building the
            // request later throws.
            mOnRestListener.onStarted(this);
        }
        final int method = getMethod();
        // Null values are dropped here, so a field whose setter was never called is left out
        // entirely.
        final Map<String, String> params = withoutNulls(getServiceParams());
        // read now: the caller may sign out right after starting the request
        final Map<String, String> headers = getHeaderParams();
        String url = getUrl();
        // Example: a GET of /a with {x=1} goes to /a?x=1, and a GET of /a?p=2 goes to /a?p=2&x=1.
        if (method == Request.Method.GET && !params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + encode(params);
        }
        // Volley does not know the custom code 11, so the request is sent as a plain POST; the
        // saved method value still chooses the body and content type below.
        int volleyMethod = method == METHOD_POST_JSON ? Request.Method.POST : method;

        StringRequest request = new StringRequest(volleyMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // completed runs first, so a subclass that returns false keeps onCompleted from
                // being called.
                if (completed(response) && mOnRestListener != null) {
                    mOnRestListener.onCompleted(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOnRestListener != null) {
                    mOnRestListener.onEndedWithError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Falls back to an empty map if a subclass's getHeaderParams returns null.
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // For a JSON POST these are not used, because getBody below sends the JSON
                // instead.
                return params;
            }

            @Override
            public String getBodyContentType() {
                if (method == METHOD_POST_JSON) {
                    return "application/json; charset=utf-8";
                }
                return super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (method == METHOD_POST_JSON) {
                    JSONObject json = getJsonParams();
                    // A null JSON object is sent as {} rather than as an empty body.
                    return (json == null ? "{}" : json.toString()).getBytes(StandardCharsets.UTF_8);
                }
                return super.getBody();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Caching is off, so every start reaches the server.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * Returns a new map even for null input, so startRequest can call isEmpty without a null
     * check.
     */
    private static Map<String, String> withoutNulls(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys and values are form-encoded, so the value "a b&c" becomes a+b%26c; the
                // order follows HashMap iteration, which is not fixed.
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
