/*
 * Builds a request whose URL is ApiConstant.API_SPECIFY_SUBJECT_SCHOOL_LIST followed by key/value
 * path segments taken from eight string fields. getUrl asks getRestfulParams for the segment
 * string, logs the full URL and returns it, and completed logs the response and reports true. The
 * path is read from the fields each time it is built, so the setters must be called before getUrl.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

public class ReqSpecifySubjectSchoolList extends BaseRequestWithVolley {

    private String province;
    private String city;
    private String subjectId;
    private String longitude;
    private String latitude;
    private String limit;
    private String fromId;
    private String minDistance;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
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

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    @Override
    protected String getUrl() {
        // getRestfulParams is evaluated once for the log and once for the return; both give the
        // same string because nothing changes the fields in between.
        Log.d(TAG, "URL:" + ApiConstant.API_SPECIFY_SUBJECT_SCHOOL_LIST + getRestfulParams());
        return ApiConstant.API_SPECIFY_SUBJECT_SCHOOL_LIST + getRestfulParams();
    }

    private static final String TAG = ReqSpecifySubjectSchoolList.class.getSimpleName();

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String str) {
        Log.d(TAG, "response = " + str);
        return true;
    }

    /**
     * Five segments are always written, in the order province, city, subject_id, longitude,
     * latitude. StringBuilder appends an unset field among them as the text null, so those setters
     * should be called first. Example: p, c, 7, 120.1, 30.2 give
     * /province/p/city/c/subject_id/7/longitude/120.1/latitude/30.2.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/");
        paramsBuilder.append("province");
        paramsBuilder.append("/");
        paramsBuilder.append(province);
        paramsBuilder.append("/");
        paramsBuilder.append("city");
        paramsBuilder.append("/");
        paramsBuilder.append(city);
        paramsBuilder.append("/");
        paramsBuilder.append("subject_id");
        paramsBuilder.append("/");
        paramsBuilder.append(subjectId);
        paramsBuilder.append("/");
        paramsBuilder.append("longitude");
        paramsBuilder.append("/");
        paramsBuilder.append(longitude);
        paramsBuilder.append("/");
        paramsBuilder.append("latitude");
        paramsBuilder.append("/");
        paramsBuilder.append(latitude);
        // limit, min_distance and from_id are added only when ValidateUtils.isEmpty reports the
        // value as not empty, and always in this order whatever order the setters ran in; limit 10
        // with fromId 5 adds the tail /limit/10/from_id/5.
        if(!ValidateUtils.isEmpty(limit)) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }
        if(!ValidateUtils.isEmpty(minDistance)) {
            paramsBuilder.append("/");
            paramsBuilder.append("min_distance");
            paramsBuilder.append("/");
            paramsBuilder.append(minDistance);
        }
        if(!ValidateUtils.isEmpty(fromId)) {
            paramsBuilder.append("/");
            paramsBuilder.append("from_id");
            paramsBuilder.append("/");
            paramsBuilder.append(fromId);
        }
        return paramsBuilder.toString();
    }
}
