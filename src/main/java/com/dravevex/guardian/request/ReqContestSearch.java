/*
 * Builds a GET contest search request by appending snake_case "/key/value" segments for every
 * non-empty filter to the endpoint constant. A sort segment is always present, falling back to
 * creation timestamp descending. The keyword is written last and URL-encoded, and all other values
 * go in raw. Chained setters fill the fields, and the response is only logged and reported as
 * handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReqContestSearch extends BaseRequestWithVolley {

    private static final String TAG = ReqContestSearch.class.getSimpleName();

    private String parentId;        // 直接主办方
    private String province;        // 所在省份
    private String city;            // 所在城市
    private String longitude;       // 经度
    private String latitude;        // 纬度
    private String ageGrades;       // 年级编号
    private String keyword;         // 关键词
    private String status;          // 赛事状态
    private String maxDistance;     // 最远距离
    private String distanceFrom;    // 跳过距离
    private String sort;            // 排序方式
    private String skip;            // 跳过数量
    private String limit;           // 记录条数

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_SEARCH + getRestfulParams();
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
     * Traced example: city "Hangzhou", limit "10", and every other field null or empty give
     * "/city/Hangzhou/limit/10/sort/creation.timestamp:desc". The sort segment always follows the
     * filters, and the keyword comes after it.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        setRestfulParam(paramsBuilder, "parent_id", parentId);
        setRestfulParam(paramsBuilder, "province", province);
        setRestfulParam(paramsBuilder, "city", city);
        setRestfulParam(paramsBuilder, "longitude", longitude);
        setRestfulParam(paramsBuilder, "latitude", latitude);
        setRestfulParam(paramsBuilder, "age_grades", ageGrades);
        setRestfulParam(paramsBuilder, "status", status);
        setRestfulParam(paramsBuilder, "max_distance", maxDistance);
        setRestfulParam(paramsBuilder, "distance_from", distanceFrom);
        setRestfulParam(paramsBuilder, "skip", skip);
        setRestfulParam(paramsBuilder, "limit", limit);

        // 未指定排序时按创建时间倒序
        if (ValidateUtils.isEmpty(sort)) {
            // The default segment is appended directly, so the path always carries a sort key even
            // when the caller sets none.
            paramsBuilder.append("/");
            paramsBuilder.append("sort");
            paramsBuilder.append("/");
            paramsBuilder.append("creation.timestamp:desc");
        } else {
            setRestfulParam(paramsBuilder, "sort", sort);
        }

        // Unlike the other fields, the keyword is tested only for null, so an empty keyword still
        // emits "/keyword/" with an empty value. Encoding turns a value like "math club" into
        // "math+club". UTF-8 is always supported, so the catch branch is not expected to run.
        if (keyword != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("keyword");
            paramsBuilder.append("/");
            try {
                paramsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return paramsBuilder.toString();
    }

    /**
     * Omits a pair whenever ValidateUtils.isEmpty reports the value as empty, rather than only
     * when it is null.
     */
    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        if (!ValidateUtils.isEmpty(value)) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    public ReqContestSearch setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public ReqContestSearch setProvince(String province) {
        this.province = province;
        return this;
    }

    public ReqContestSearch setCity(String city) {
        this.city = city;
        return this;
    }

    public ReqContestSearch setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public ReqContestSearch setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public ReqContestSearch setAgeGrades(String ageGrades) {
        this.ageGrades = ageGrades;
        return this;
    }

    public ReqContestSearch setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public ReqContestSearch setStatus(String status) {
        this.status = status;
        return this;
    }

    public ReqContestSearch setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
        return this;
    }

    public ReqContestSearch setDistanceFrom(String distanceFrom) {
        this.distanceFrom = distanceFrom;
        return this;
    }

    public ReqContestSearch setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public ReqContestSearch setSkip(String skip) {
        this.skip = skip;
        return this;
    }

    public ReqContestSearch setLimit(String limit) {
        this.limit = limit;
        return this;
    }
}
