/*
 * Requests the image album list from a fixed endpoint with method code 0 and no parameters.
 * Everything beyond the URL and the method code is left to the base request class.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetImageAlbums extends BaseRequestWithVolley {
    private static final String TAG = ReqGetImageAlbums.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "[ALBUM] getAlbums url:" + ApiConstant.API_COURSE_IMAGE_ALBUMS);

        return ApiConstant.API_COURSE_IMAGE_ALBUMS;
    }

    @Override
    protected int getMethod() {
        return 0;
    }
}
