/*
 * Builds the request for a location-based course query. Callers fill string filters through the
 * setters, and getUrl appends a path of /name/value segments to the API_PROMOTE_COURSE_NEARBY
 * constant. Longitude, latitude and a fixed descending sort on creation.timestamp are always
 * written. Every other filter is written only when its field is non-null. The reply is only
 * logged.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 附近推广课程搜索
 *
 */

public class ReqCourseNearby extends BaseRequestWithVolley {
    private static final String TAG = ReqCourseNearby.class.getSimpleName();

    /**
     * Both coordinates are always appended to the path. Leaving either unset writes the literal
     * text null in its place, because StringBuilder.append renders a null String that way.
     */
    private String longitude;
    private String latitude;
    /**
     * Every field from schoolId down to limit is optional: a null value drops both its key and its
     * value from the path.
     */
    private String schoolId;
    private String ageGrades;
    private String subjects;
    private String province;
    private String city;
    private String county;
    private String keyword;
    private String isPublic;
    private String status;
    private String maxDistance;
    private String distanceFrom;
    private String skip;
    private String limit;

    /**
     * Joins the endpoint constant with the segments from getRestfulParams and logs the full URL
     * before returning it. The URL is rebuilt on each call, so setters called afterwards change
     * the next URL.
     */
    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PROMOTE_COURSE_NEARBY + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    /**
     * Returns method code 0 to the base class. The other query requests here return the same code,
     * while the comment and praise submissions return 1.
     */
    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * Logs the raw reply and returns true without inspecting its content.
     */
    @Override
    protected boolean completed(String response) {
        Log.d(TAG, "response = " + response);

        return true;
    }

    /**
     * Writes each parameter as a /name/value pair in a fixed order, whatever order the setters
     * were called in. Example: longitude 116.4, latitude 39.9 and limit 10 give
     * /longitude/116.4/latitude/39.9/sort/creation.timestamp:desc/limit/10.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        paramsBuilder.append("/").append("longitude").append("/").append(longitude);
        paramsBuilder.append("/").append("latitude").append("/").append(latitude);
        // The sort value is fixed to creation.timestamp:desc, and no setter can change it. The
        // colon is written unencoded.
        paramsBuilder.append("/").append("sort").append("/").append("creation.timestamp:desc");

        if (schoolId != null) {
            paramsBuilder.append("/").append("schoolId").append("/").append(schoolId);
        }
        if (ageGrades != null) {
            paramsBuilder.append("/").append("ageGrades").append("/").append(ageGrades);
        }
        if (subjects != null) {
            paramsBuilder.append("/").append("subjects").append("/").append(subjects);
        }
        if (province != null) {
            paramsBuilder.append("/").append("province").append("/").append(province);
        }
        if (city != null) {
            paramsBuilder.append("/").append("city").append("/").append(city);
        }
        if (county != null) {
            paramsBuilder.append("/").append("county").append("/").append(county);
        }
        // Only keyword goes through URLEncoder, since it may hold free text; for example, art
        // class becomes art+class. Every other value is appended as-is, so it must hold no slash
        // or space or it would change the segment layout.
        if (keyword != null) {
            paramsBuilder.append("/").append("keyword").append("/");
            try {
                paramsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the stack trace is printed and the path ends in /keyword/
                // with no value. UTF-8 is a charset every Java platform must support.
                e.printStackTrace();
            }
        }
        if (isPublic != null) {
            paramsBuilder.append("/").append("isPublic").append("/").append(isPublic);
        }
        if (status != null) {
            paramsBuilder.append("/").append("status").append("/").append(status);
        }
        if (maxDistance != null) {
            paramsBuilder.append("/").append("maxDistance").append("/").append(maxDistance);
        }
        if (distanceFrom != null) {
            paramsBuilder.append("/").append("distanceFrom").append("/").append(distanceFrom);
        }
        if (skip != null) {
            paramsBuilder.append("/").append("skip").append("/").append(skip);
        }
        if (limit != null) {
            paramsBuilder.append("/").append("limit").append("/").append(limit);
        }
        return paramsBuilder.toString();
    }

    /**
     * Setters only store the string. Nothing is checked or formatted until getUrl runs, and the
     * instance keeps its values across calls.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setAgeGrades(String ageGrades) {
        this.ageGrades = ageGrades;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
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

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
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
