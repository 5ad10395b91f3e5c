/*
 * Searches galleries by owner. getUrl appends /owner_id/<id> to the API_GALLERY_SEARCH constant,
 * and completed logs the raw reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGallerySearch extends BaseRequestWithVolley {
    private static final String TAG = ReqGallerySearch.class.getSimpleName();

    private String ownerId;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_GALLERY_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * ownerId is optional, and nothing is appended when it is null. An owner id of abc yields
     * /owner_id/abc, written without URL encoding.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (ownerId != null) {
            paramsBuilder.append("/")
                    .append("owner_id")
                    .append("/")
                    .append(ownerId);
        }
        return paramsBuilder.toString();
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

}
