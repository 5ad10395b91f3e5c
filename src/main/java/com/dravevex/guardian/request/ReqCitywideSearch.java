/*
 * Searches within a province and city by keyword and coordinates, one page at a time. The setters
 * fill seven fields. getUrl appends them to API_CITY_SEARCH as "/name/value" segments: five are
 * always written and two only when non-empty. completed logs the reply and returns true for any
 * body.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReqCitywideSearch extends BaseRequestWithVolley {
    private static final String TAG = ReqCitywideSearch.class.getSimpleName();

    private String province;//省（直辖市）
    private String city;//市
    private String keyword;//搜索关键字
    private String longitude;//经度
    private String latitude;//纬度
    private String limit;//每次返回数据数量
    private String fromId;//从from_id开始取值

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    @Override
    protected String getUrl() {
        // The URL is built once into a local, so the logged string and the returned string are the
        // same value.
        String url = ApiConstant.API_CITY_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response = " + responseString);
        return true;
    }

    /**
     * Segments follow a fixed order: province, city, keyword, longitude, latitude, then limit and
     * from_id. Province, city, longitude and latitude are written even when null, as the text
     * "null". The keyword must be non-null, because it passes through URLEncoder.encode.
     */
    private String getRestfulParams() {

        StringBuilder paramsBuilder;

        paramsBuilder = new StringBuilder();
        paramsBuilder.append("/");
        paramsBuilder.append("province");
        paramsBuilder.append("/");
        paramsBuilder.append(province);
        paramsBuilder.append("/");
        paramsBuilder.append("city");
        paramsBuilder.append("/");
        paramsBuilder.append(city);
        paramsBuilder.append("/");
        paramsBuilder.append("keyword");
        paramsBuilder.append("/");
        try {
            // Only the keyword is encoded, using UTF-8 form encoding, so spaces become "+" and
            // non-ASCII characters become percent-escaped bytes; "ab c" becomes "ab+c". The other
            // values are inserted as given.
            paramsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramsBuilder.append("/");
        paramsBuilder.append("longitude");
        paramsBuilder.append("/");
        paramsBuilder.append(longitude);
        paramsBuilder.append("/");
        paramsBuilder.append("latitude");
        paramsBuilder.append("/");
        paramsBuilder.append(latitude);

        // limit and from_id are guarded by ValidateUtils.isEmpty rather than a null check, so they
        // are left out whenever the helper reports them empty. For example, limit "15" with no
        // fromId ends the path with "/limit/15".
        if (!ValidateUtils.isEmpty(limit)) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if (!ValidateUtils.isEmpty(fromId)) {
            paramsBuilder.append("/");
            paramsBuilder.append("from_id");
            paramsBuilder.append("/");
            paramsBuilder.append(fromId);
        }

        Log.d(TAG, "restful params : " + paramsBuilder.toString());
        return paramsBuilder.toString();
    }
}
