/*
 * Fetches course-centre listings by GET, passing every filter as path segments rather than a query
 * string. Callers set any of eleven string filters through the setters; getUrl then appends, in a
 * fixed order, a /name/value pair for each one that is not null. Only the keyword is URL-encoded,
 * so the other values go into the path exactly as given. completed logs the body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取开课中心信息
 */
public class ReqLibrarySchools extends BaseRequestWithVolley {
    private static final String TAG = ReqLibrarySchools.class.getSimpleName();

    private String province; // 省
    private String city; // 市
    private String county; // 县
    /**
     * Held as text and written into the path unchanged, so the caller controls how the number is
     * formatted.
     */
    private String longitude; // 经度
    private String latitude; // 纬度
    private String keyword; // 关键字
    private String ageGrades; // 年级
    private String withAgeGrades;
    /**
     * Numeric filters such as this one are strings; null leaves the segment out, while an empty
     * string still emits /limit/ with nothing after it.
     */
    private String limit; // 限制数量
    private String distanceFrom; // 和目标点之间的距离
    private String skip; // 翻页跳过数量

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PROMOTE_LIBRARY_SCHOOLS + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);
        return true;
    }

    /**
     * Each non-null field adds /name/value in the order below, so setting province A and limit 10
     * gives /province/A/limit/10; with nothing set the result is empty and the bare endpoint is
     * used.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (province != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("province");
            paramsBuilder.append("/");
            paramsBuilder.append(province);
        }

        if (city != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("city");
            paramsBuilder.append("/");
            paramsBuilder.append(city);
        }

        if (county != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("county");
            paramsBuilder.append("/");
            paramsBuilder.append(county);
        }

        if (longitude != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("longitude");
            paramsBuilder.append("/");
            paramsBuilder.append(longitude);
        }

        if (latitude != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("latitude");
            paramsBuilder.append("/");
            paramsBuilder.append(latitude);
        }

        if (keyword != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("keyword");
            paramsBuilder.append("/");
            // URLEncoder turns spaces into + and other reserved or non-ASCII characters into %XX
            // UTF-8 escapes, so a keyword a b becomes a+b. Java always supports UTF-8, so the
            // catch is not expected to run; if it did, the path would end in /keyword/ with no
            // value.
            try {
                paramsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (ageGrades != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("ageGrades");
            paramsBuilder.append("/");
            paramsBuilder.append(ageGrades);
        }

        // This segment is checked on its own, apart from ageGrades: either, both or neither may be
        // sent.
        if (withAgeGrades != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("withAgeGrades");
            paramsBuilder.append("/");
            paramsBuilder.append(withAgeGrades);
        }

        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if (distanceFrom != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("distanceFrom");
            paramsBuilder.append("/");
            paramsBuilder.append(distanceFrom);
        }

        // skip is appended last, so when present it always ends the path.
        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        return paramsBuilder.toString();
    }

    /**
     * The getters return exactly what was set, including null, which is the value getRestfulParams
     * treats as an absent segment.
     */
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAgeGrades() {
        return ageGrades;
    }

    public void setAgeGrades(String ageGrades) {
        this.ageGrades = ageGrades;
    }

    public String getWithAgeGrades() {
        return withAgeGrades;
    }

    public void setWithAgeGrades(String withAgeGrades) {
        this.withAgeGrades = withAgeGrades;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getDistanceFrom() {
        return distanceFrom;
    }

    public void setDistanceFrom(String distanceFrom) {
        this.distanceFrom = distanceFrom;
    }

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }
}
