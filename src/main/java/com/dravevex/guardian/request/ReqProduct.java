/*
 * Fetches promoted product details with a GET to API_PROMOTE_PRODUCT_DETAILS, followed by path
 * segments for the product and target ids. getUrl joins the constant with getRestfulParams, and
 * completed logs the raw response and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqProduct extends BaseRequestWithVolley {
    private static final String TAG = ReqProduct.class.getSimpleName();

    private String productId;
    private String targetId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_PROMOTE_PRODUCT_DETAILS + getRestfulParams());
        return ApiConstant.API_PROMOTE_PRODUCT_DETAILS + getRestfulParams();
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
     * Segment names are snake_case and the product comes first: productId "p1" with targetId "t2"
     * gives "/product_id/p1/target_id/t2". A null field is skipped, so with both unset the URL is
     * the constant alone.
     */
    private String getRestfulParams()
    {
        StringBuilder builder = new StringBuilder();
        if(productId != null) {
            builder.append("/").append("product_id")
                    .append("/").append(productId);
        }
        if(targetId != null) {
            builder.append("/").append("target_id")
                    .append("/").append(targetId);
        }
        return builder.toString();
    }
}
