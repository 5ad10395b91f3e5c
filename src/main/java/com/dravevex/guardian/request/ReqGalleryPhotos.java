/*
 * Requests a gallery's photos by appending /gallery_id/<id> to the API_GALLERY_PHOTOS constant.
 * The reply is only logged, and completed always returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGalleryPhotos extends BaseRequestWithVolley {
    private static final String TAG = ReqGalleryPhotos.class.getSimpleName();

    private String galleryId;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_GALLERY_PHOTOS + getRestfulParams();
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
     * The segment is added only for a non-null galleryId, so an unset id requests the bare
     * constant. For example, id 31 gives /gallery_id/31.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (galleryId != null) {
            paramsBuilder.append("/")
                    .append("gallery_id")
                    .append("/")
                    .append(galleryId);
        }
        return paramsBuilder.toString();
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

}
