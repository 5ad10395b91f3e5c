/*
 * Fetches the group list from a fixed endpoint with no path parameters. It is the only request in
 * this set that adds a header: the current user's access token. The token is read from
 * UserInfoUtils at the moment the headers are requested.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.UserInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class ReqGetGroupList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetGroupList.class.getSimpleName();

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL = " + ApiConstant.API_RTC_GROUPS);
        return ApiConstant.API_RTC_GROUPS;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected Map<String, String> getHeaderParams() {
        Map<String, String> params = new HashMap<>();

        UserInfoBean info = UserInfoUtils.getUserInfo();
        // If no user info is stored, the map stays empty and the request goes out without the
        // token header.
        if (info != null) {
            params.put("X-Access-Token", info.getToken());
        }

        return params;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }
}
