/*
 * Queries announcements with a GET whose filters travel as path segments. Callers set the tenant
 * id, receivers and date range through the setters. The URL is assembled from those fields when
 * getUrl runs, so a setter called after that does not change a URL that is already built. The
 * response is logged and completed returns true without parsing it.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

public class ReqAnnouncements extends BaseRequestWithVolley {
    private static final String TAG = ReqAnnouncements.class.getSimpleName();
    /**
     * The four filter fields stay null until their setters are called.
     */
    private String tenantId;
    private String receivers;
    private String dateFrom;
    private String dateTo;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_ANNOUNCEMENTS + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Segments are added through NetworkUtils in a fixed order: tenant_id, receivers, dateFrom,
     * dateTo. Any field left unset is passed to that helper as null.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        NetworkUtils.setRestfulParam(paramsBuilder, "tenant_id", tenantId);
        NetworkUtils.setRestfulParam(paramsBuilder, "receivers", receivers);
        NetworkUtils.setRestfulParam(paramsBuilder, "dateFrom", dateFrom);
        NetworkUtils.setRestfulParam(paramsBuilder, "dateTo", dateTo);
        Log.d(TAG, "params:" + paramsBuilder.toString());
        return paramsBuilder.toString();
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

}
