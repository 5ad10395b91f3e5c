/*
 * Builds a nearby-schools search request to API_PROMOTE_NEARBY_SCHOOLS whose whole query lives in
 * URL path segments. Callers set a position and any optional filters through the setters. getUrl
 * calls getRestfulParams, which writes the position first, then every non-null filter in a fixed
 * order, then sort through NetworkUtils.setRestfulParam. completed logs the whole response body
 * and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReqSchoolNearby extends BaseRequestWithVolley {

    private static final String TAG = ReqSchoolNearby.class.getSimpleName();

	/**
	 * pos -> 坐标
	 */
	private String	        longitude;
	private String	        latitude;
	/**
	 * 学校
	 */
    private String	        schoolId;
    /**
     * The filters from here to sort are optional: each is left out of the URL while null, and all
     * are sent exactly as given except keyword.
     */
    private String	        memberLevels;
    private String          ageGrades;
	private String          subjects;
	private String	        province;
	private String	        city;
	private String	        county;
	private String	        keyword;
	private String	        status;
    private String	        maxDistance;
    private String	        distanceFrom;
    private String	        skip;
	private String	        limit;
	private String	        sort;

	@Override
	protected String getUrl() {
		final String API = ApiConstant.API_PROMOTE_NEARBY_SCHOOLS + getRestfulParams();
        Log.d(TAG, "URL:" + API);
		return API;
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
	 * The longitude and latitude pair is written unconditionally, so a request built without them
	 * carries /longitude/null/latitude/null. The other fields are tested only for null, so an
	 * empty string still yields a key with an empty value, such as /city//.
	 */
	private String getRestfulParams() {
		StringBuilder paramsBuilder = new StringBuilder();
		// pos
		paramsBuilder.append("/").append("longitude").append("/").append(longitude)
		             .append("/").append("latitude").append("/").append(latitude);
		if (schoolId != null) {
			paramsBuilder.append("/").append("schoolId").append("/").append(schoolId);
		}
		if (memberLevels != null) {
			paramsBuilder.append("/").append("memberLevels").append("/").append(memberLevels);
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
        // Keyword is the only value that is URL-encoded, so spaces become plus signs and a slash
        // becomes %2F instead of splitting the path; "a b/c" is sent as a+b%2Fc. UTF-8 is a
        // charset every Java platform must support, so the catch is not expected to run.
        if (keyword != null) {
			paramsBuilder.append("/").append("keyword").append("/");
			try {
				paramsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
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
		// Sort goes through the shared helper instead of the null check used above, and it comes
		// after every other pair.
		NetworkUtils.setRestfulParam(paramsBuilder, "sort", sort);

		return paramsBuilder.toString();
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setMemberLevels(String memberLevels) {
		this.memberLevels = memberLevels;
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

    /**
     * Pass the raw text; getRestfulParams encodes it, so encoding it here as well would encode it
     * twice.
     */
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

	public void setSort(String sort) {
		this.sort = sort;
	}

}
