/*
 * Builds the order list request for the account order endpoint from eight optional string filters:
 * owner, item type, consignee, item, package, limit, skip and status. Each filter that is not null
 * becomes a "/key/value" path pair. The pairs follow the fixed order set by getRestfulParams.
 * completed logs the response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqGetOrderList extends BaseRequestWithVolley {
    private static final String TAG = ReqGetOrderList.class.getSimpleName();

    private String ownerId;
    private String itemType;
    private String consigneeId;
    private String itemId;
    private String packageId;
    private String limit;
    private String skip;
    private String status;

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setConsigneeId(String consigneeId) {
        this.consigneeId = consigneeId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected String getUrl() {
        // The path is built once here, so the logged URL and the returned URL come from the same
        // call.
        String url = ApiConstant.API_ACCOUNT_ORDER_COURSE_LIST + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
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
     * The order is owner_id, itemType, consignee_id, item_id, package_id, limit, skip, status. For
     * example, owner "o1" and status "paid", with the rest null, give "/owner_id/o1/status/paid".
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        if (ownerId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("owner_id");
            paramsBuilder.append("/");
            paramsBuilder.append(ownerId);
        }

        if (itemType != null) {
            paramsBuilder.append("/");
            // This key is the literal text itemType, in camel case where the other keys use
            // underscores. It is sent exactly as written.
            paramsBuilder.append("itemType");
            paramsBuilder.append("/");
            paramsBuilder.append(itemType);
        }

        if (consigneeId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("consignee_id");
            paramsBuilder.append("/");
            paramsBuilder.append(consigneeId);
        }

        if (itemId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("item_id");
            paramsBuilder.append("/");
            paramsBuilder.append(itemId);
        }

        if (packageId != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("package_id");
            paramsBuilder.append("/");
            paramsBuilder.append(packageId);
        }

        // The paging pairs come after all the id and type filters and before status.
        if (limit != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("limit");
            paramsBuilder.append("/");
            paramsBuilder.append(limit);
        }

        if (skip != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("skip");
            paramsBuilder.append("/");
            paramsBuilder.append(skip);
        }

        if (status != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("status");
            paramsBuilder.append("/");
            paramsBuilder.append(status);
        }

        return paramsBuilder.toString();
    }
}
