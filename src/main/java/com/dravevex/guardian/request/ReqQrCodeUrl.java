/*
 * GETs whatever URL the caller stored with setQrCodeUrl, with no API constant in front and no
 * parameters. setQrCodeUrl must run before getUrl, and completed accepts any response, returning
 * true without logging it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.util.HashMap;
import java.util.Map;

public class ReqQrCodeUrl extends BaseRequestWithVolley {
    private static final String TAG = ReqQrCodeUrl.class.getSimpleName();

    private String qrCodeUrl;

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, qrCodeUrl);
        return qrCodeUrl;
    }

    @Override
    protected Map<String, String> getServiceParams() {
        // Returns an empty map, so no service parameters go with the request.
        Map<String, String> map = new HashMap<>();
        Log.d(TAG, "params:" + map.toString());
        return map;
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String jsonString) {
        return true;
    }
}
