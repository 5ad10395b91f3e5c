/*
 * Builds a GET search for promoted products, carrying each filter as a /name/value path segment
 * after API_PROMOTE_PRODUCT_SEARCH. Most fields are plain strings set directly. bvFrom and the int
 * form of sort are derived from codes: setBvFrom maps a display mode from
 * PromoteMainCourseListFragment to "0" or "1", and setSort(int) turns an ordering choice into a
 * sort expression. getUrl assembles the path from whatever fields are set when it runs, so the
 * setters must be called first. completed logs the raw response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.fragments.promote.PromoteMainCourseListFragment;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReqProductSearch extends BaseRequestWithVolley {
    private static final String TAG = ReqProductSearch.class.getSimpleName();

    /**
     * Ordering codes accepted by setSort(int) besides the fragment's constants; they are checked
     * after those constants and take precedence over them.
     */
    public interface SortType{
        int CREATION_ASC = 1001;
        int CREATION_DESC = 1002;
    }

    private String status;
    private String tenantId;
    private String creatorId;
    private String type;

    private String ageGrades;
    private String subjects;
    private String province;
    private String city;
    private String county;
    private String longitude;
    private String latitude;
    private String maxDistance;
    private String priceFrom;
    private String priceTo;
    /**
     * 帮币
     * 0 不使用
     * 1 使用
     */
    private String bvFrom;
    private String bvTo;
    private String keyword;
    private String distanceFrom;
    /**
     * sort:"bookingFeeByVouchers:desc,creation.timestamp:desc"帮币排序
     * 里程排序sort:""
     */
    private String sort;
    private String fromId;
    private String limit;
    private String skip;

    /**
     * Sort expressions sent for SortType.CREATION_ASC and CREATION_DESC, written as field name,
     * colon, direction.
     */
    private static final String ORDER_TYPE_CREATION_ASC = "creation.timestamp:asc";
    private static final String ORDER_TYPE_CREATION_DESC = "creation.timestamp:desc";

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_PROMOTE_PRODUCT_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String jsonString) {
        Log.d(TAG, "response = " + jsonString);
        return true;
    }

    /**
     * Appends /name/value pairs in a fixed order, starting with longitude, latitude, sort, bvFrom
     * and bvTo and ending with from_id, distanceFrom, skip and limit. The names tenant_id,
     * creator_id and from_id are snake_case while the rest are camelCase. Only keyword is
     * URL-encoded; other values are appended as they are, so a sort such as
     * "bookingFeeByVouchers:desc,creation.timestamp:desc" goes into the path with its colons and
     * comma.
     */
    private String getRestfulParams() {
        StringBuilder builder = new StringBuilder();
        // The first group is tested with ValidateUtils.isEmpty. The fields from ageGrades on are
        // tested only for null, so an empty string there still yields a pair such as "/city/".
        if (!ValidateUtils.isEmpty(longitude)) {
            builder.append("/").append("longitude").append("/").append(longitude);
        }
        if (!ValidateUtils.isEmpty(latitude)) {
            builder.append("/").append("latitude").append("/").append(latitude);
        }
        // An empty sort is skipped; this is how setSort(int) signals distance ordering, since it
        // stores "" and no sort segment is sent.
        if (sort != null && !"".equals(sort)) {
            builder.append("/").append("sort").append("/").append(sort);
        }
        if (!ValidateUtils.isEmpty(bvFrom)) {
            builder.append("/").append("bvFrom").append("/").append(bvFrom);
        }
        if (!ValidateUtils.isEmpty(bvTo)) {
            builder.append("/").append("bvTo").append("/").append(bvTo);
        }
        if (!ValidateUtils.isEmpty(tenantId)) {
            builder.append("/").append("tenant_id").append("/").append(tenantId);
        }
        if (!ValidateUtils.isEmpty(creatorId)) {
            builder.append("/").append("creator_id").append("/").append(creatorId);
        }
        if (!ValidateUtils.isEmpty(type)) {
            builder.append("/").append("type").append("/").append(type);
        }
        if (ageGrades != null) {
            builder.append("/").append("ageGrades").append("/").append(ageGrades);
        }
        if (subjects != null) {
            builder.append("/").append("subjects").append("/").append(subjects);
        }
        if (province != null) {
            builder.append("/").append("province").append("/").append(province);
        }
        if (city != null) {
            builder.append("/").append("city").append("/").append(city);
        }
        if (county != null) {
            builder.append("/").append("county").append("/").append(county);
        }

        // The keyword is encoded as form-style UTF-8, so "math club" becomes "math+club" and a
        // slash in it is escaped instead of splitting the path.
        if (keyword != null) {
            builder.append("/").append("keyword").append("/");
            try {
                builder.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, the path would hold "/keyword/" with no value.
                e.printStackTrace();
            }
        }

        if (status != null) {
            builder.append("/").append("status").append("/").append(status);
        }

        if (maxDistance != null) {
            builder.append("/").append("maxDistance").append("/").append(maxDistance);
        }
        if (priceFrom != null) {
            builder.append("/").append("priceFrom").append("/").append(priceFrom);
        }
        if (priceTo != null) {
            builder.append("/").append("priceTo").append("/").append(priceTo);
        }
        if (fromId != null) {
            builder.append("/").append("from_id").append("/").append(fromId);
        }
        if (distanceFrom != null) {
            builder.append("/").append("distanceFrom").append("/").append(distanceFrom);
        }
        if (skip != null) {
            builder.append("/").append("skip").append("/").append(skip);
        }
        if (limit != null) {
            builder.append("/").append("limit").append("/").append(limit);
        }

        return builder.toString();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setType(String type) {
        this.type = type;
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

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setPriceFrom(String priceFrom) {
        this.priceFrom = priceFrom;
    }

    public void setPriceTo(String priceTo) {
        this.priceTo = priceTo;
    }

    /**
     * Maps a display mode from PromoteMainCourseListFragment to the flag sent as bvFrom.
     * SHOW_TYPE_BANGBI gives "1", while SHOW_TYPE_ALL and any other value give "0", so once this
     * is called the field holds "0" or "1".
     */
    public void setBvFrom(int type) {
        if (type == PromoteMainCourseListFragment.SHOW_TYPE_ALL) {
            this.bvFrom = "0";
        } else if (type == PromoteMainCourseListFragment.SHOW_TYPE_BANGBI) {
            this.bvFrom = "1";
        } else {
            this.bvFrom = "0";
        }

    }

    public void setBvTo(String bvTo) {
        this.bvTo = bvTo;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setDistanceFrom(String distanceFrom) {
        this.distanceFrom = distanceFrom;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    // ORDER TYPE
    public void setSort(int sort) {
        // Maps an ordering choice to a sort expression in two passes. ORDER_TYPE_BANGBI gives
        // "bookingFeeByVouchers:desc,creation.timestamp:desc"; ORDER_TYPE_DISTANCE and unknown
        // codes give "", which leaves the sort pair out. The SortType checks then run and
        // overwrite the result, so 1001 always yields "creation.timestamp:asc" and 1002
        // "creation.timestamp:desc".
        if (sort == PromoteMainCourseListFragment.ORDER_TYPE_DISTANCE) {
            this.sort = "";
        } else if (sort == PromoteMainCourseListFragment.ORDER_TYPE_BANGBI) {
            this.sort = "bookingFeeByVouchers:desc,creation.timestamp:desc";
        } else {
            this.sort = "";
        }
        if(sort == SortType.CREATION_ASC) {
            this.sort = ORDER_TYPE_CREATION_ASC;
        } else if(sort == SortType.CREATION_DESC) {
            this.sort = ORDER_TYPE_CREATION_DESC;
        }
    }

    /**
     * Stores the expression as given, bypassing the mapping; null or "" both leave the sort pair
     * out of the path.
     */
    public void setSort(String sort) {

        this.sort = sort;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }
}
