/*
 * Builds a GET request for nearby contests by appending slash-separated key and value path
 * segments to the endpoint constant. Longitude, latitude and a fixed sort segment are written
 * first on every call. After them, each optional filter is written only when its field is
 * non-null. The keyword is the only value that is URL-encoded. Plain void setters fill the fields
 * before the URL is built. The response body is only logged and reported as handled.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Deprecated
public class ReqContestNearby extends BaseRequestWithVolley {

    private static final String TAG = ReqContestNearby.class.getSimpleName();

    private String longitude;    // 经度
    private String latitude;    // 纬度
    private String sponsorId;    // 主办方ID
    private String sponsorType;    // 主办方类型
    private String types;    // 竞赛类型
    private String highlights;    // 亮点
    private String ageGrades;    // 年级
    private String province;    // 省
    private String city;    // 市
    private String county;    // 区
    private String keyword;    // 关键词
    private String status;    // 报名状态
    private String maxDistance;    // 距离范围
    private String distanceFrom;    // 起点距离
    private String skip;    // 跳过数量
    private String limit;    // 记录数量

    @Override
    protected String getUrl() {
        // The address is rebuilt from the current field values on each call, and the full URL is
        // logged at debug level.
        String url = ApiConstant.API_PROMOTE_CONTEST_NEARBY + getRestfulParams();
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
     * Traced example: with longitude "116.4", latitude "39.9" and limit "10", and every other
     * field null, the method returns
     * "/longitude/116.4/latitude/39.9/sort/creation.timestamp:desc/limit/10".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        // Longitude and latitude are appended without a null check, so both must be set first.
        // StringBuilder writes a null String as the text "null", which would produce
        // "/longitude/null".
        paramsBuilder.append("/");
        paramsBuilder.append("longitude");
        paramsBuilder.append("/");
        paramsBuilder.append(longitude);
        paramsBuilder.append("/");
        paramsBuilder.append("latitude");
        paramsBuilder.append("/");
        paramsBuilder.append(latitude);

        // The sort segment is hard-coded to creation timestamp descending, and no setter can
        // change it.
        paramsBuilder.append("/");
        paramsBuilder.append("sort");
        paramsBuilder.append("/");
        paramsBuilder.append("creation.timestamp:desc");

        // Each optional filter is skipped only when it is null. An empty string still emits its
        // key, so sponsorId "" yields "/sponsorId/" with an empty last segment. Values other than
        // the keyword go into the path unencoded, so they must not contain "/" or other reserved
        // characters.
        if (sponsorId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("sponsorId");
            paramsBuilder.append("/");
            paramsBuilder.append(sponsorId);
        }

        if (sponsorType != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("sponsorType");
            paramsBuilder.append("/");
            paramsBuilder.append(sponsorType);
        }

        if (types != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("types");
            paramsBuilder.append("/");
            paramsBuilder.append(types);
        }

        if (highlights != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("highlights");
            paramsBuilder.append("/");
            paramsBuilder.append(highlights);
        }

        if (ageGrades != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("ageGrades");
            paramsBuilder.append("/");
            paramsBuilder.append(ageGrades);
        }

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

        // The keyword is URL-encoded as UTF-8 because it may hold spaces or non-ASCII text. For
        // example, "math club" becomes "math+club". UTF-8 is a charset every Java platform must
        // support, so the catch branch is not expected to run.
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

        if (status != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("status");
            paramsBuilder.append("/");
            paramsBuilder.append(status);
        }

        if (maxDistance != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("maxDistance");
            paramsBuilder.append("/");
            paramsBuilder.append(maxDistance);
        }

        if (distanceFrom != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("distanceFrom");
            paramsBuilder.append("/");
            paramsBuilder.append(distanceFrom);
        }

        // Skip and limit are appended last. For example, skip "20" and limit "10" produce
        // "/skip/20/limit/10".
        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        return paramsBuilder.toString();
    }

    /**
     * Unlike the other request builders, these setters return void, so calls cannot be chained.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setSponsorType(String sponsorType) {
        this.sponsorType = sponsorType;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setHighlights(String highlights) {
        this.highlights = highlights;
    }

    public void setAgeGrades(String ageGrades) {
        this.ageGrades = ageGrades;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setDistanceFrom(String distanceFrom) {
        this.distanceFrom = distanceFrom;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
