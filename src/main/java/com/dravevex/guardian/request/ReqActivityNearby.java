/*
 * Builds a GET request for nearby promotion activities. Its filters travel as path segments, not
 * as a query string. Callers fill the private fields through the setters. getUrl then calls
 * getRestfulParams, which appends each set field as a "/name/value" pair after the endpoint
 * constant. The longitude and latitude pairs always come first, followed by the optional filters
 * in a fixed order, and the response hook only logs the body and reports true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.fragments.promote.PromoteMainActivityListFragment;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReqActivityNearby extends BaseRequestWithVolley {

    private static final String TAG = ReqActivityNearby.class.getSimpleName();

    /**
     * Longitude and latitude are appended even when null. StringBuilder.append writes a null
     * String as the text "null", so both should be set before getUrl runs.
     */
    private String longitude;
    private String latitude;
    /**
     * Filled only through setSort as a sort expression, never directly. A null or empty value
     * leaves the sort pair out of the URL.
     */
    private String sort;
    private String sponsorId;
    private String sponsorType;
    private String types;
    private String highlights;
    private String ageGrades;
    private String province;
    private String city;
    private String county;
    private String keyword;
    private String status;
    private String maxDistance;
    private String distanceFrom;
    private String skip;
    private String limit;
    
    @Override
    protected String getUrl() {
        // The suffix is rebuilt on every call, so a setter change made before the next getUrl call
        // shows up in that URL.
        String api = ApiConstant.API_PROMOTE_ACTIVITY_NEARBY + getRestfulParams();
        Log.d(TAG, "URL:" + api);
        return api;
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
     * Maps a list order code to a sort expression: distance gives the empty string, which
     * getRestfulParams drops, time gives "dateFrom:desc" and fee gives "fee:asc". Any other code
     * leaves the earlier value untouched, so calling setSort with the time code and then an
     * unknown code still sends "/sort/dateFrom:desc".
     */
    public void setSort(int sort) {
        if(sort == PromoteMainActivityListFragment.ORDER_TYPE_DISTANCE) {
            this.sort = "";
        }
        else if(sort == PromoteMainActivityListFragment.ORDER_TYPE_TIME) {
            this.sort = "dateFrom:desc";
        }
        else if(sort == PromoteMainActivityListFragment.ORDER_TYPE_FEE) {
            this.sort = "fee:asc";
        }
    }

    private String getRestfulParams() {
        StringBuilder params = new StringBuilder();
        // These two pairs are appended with no null check; for example, longitude 121.5 and
        // latitude 31.2 give "/longitude/121.5/latitude/31.2".
        params.append("/").append("longitude").append("/").append(longitude);
        params.append("/").append("latitude").append("/").append(latitude);
        // Both null and the empty string leave this segment out. The other filters are tested
        // against null only.
        if(sort != null && !"".equals(sort)) {
            params.append("/").append("sort").append("/").append(sort);
        }
        // From here on, a filter is skipped only when null, so an empty string still emits its
        // name with an empty value, as in "/city//county/x". These values are appended as given,
        // so a value containing "/" would split into extra path segments.
        if(sponsorId != null) {
            params.append("/").append("sponsorId").append("/").append(sponsorId);
        }
        if(sponsorType != null) {
            params.append("/").append("sponsorType").append("/").append(sponsorType);
        }
        if(types != null) {
            params.append("/").append("types").append("/").append(types);
        }
        if(highlights != null) {
            params.append("/").append("highlights").append("/").append(highlights);
        }
        if(ageGrades != null) {
            params.append("/").append("ageGrades").append("/").append(ageGrades);
        }
        if(province != null) {
            params.append("/").append("province").append("/").append(province);
        }
        if(city != null) {
            params.append("/").append("city").append("/").append(city);
        }
        if(county != null) {
            params.append("/").append("county").append("/").append(county);
        }
        // Only the keyword is encoded, with URLEncoder, which turns spaces into "+" rather than
        // "%20": "summer camp" becomes "/keyword/summer+camp". If encoding threw, the segment
        // would end at "/keyword/" with no value, though UTF-8 is a charset every Java platform
        // must support.
        if(keyword != null) {
            params.append("/").append("keyword").append("/");
            try {
                params.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(status != null) {
            params.append("/").append("status").append("/").append(status);
        }
        if(maxDistance != null) {
            params.append("/").append("maxDistance").append("/").append(maxDistance);
        }
        if(distanceFrom != null) {
            params.append("/").append("distanceFrom").append("/").append(distanceFrom);
        }
        if(skip != null) {
            params.append("/").append("skip").append("/").append(skip);
        }
        if(limit != null) {
            params.append("/").append("limit").append("/").append(limit);
        }
        return params.toString();
    }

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
