/*
 * Fetches one account's transaction list, page by page. accountId, skip and limit are each passed
 * to NetworkUtils.setRestfulParam, and the resulting path is appended to
 * API_ACCOUNT_TRANSACTION_LIST. completed logs the body and returns true for any response.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.NetworkUtils;

/**
 * 账户分类消费详情
 */
public class ReqClassHourDetailResult extends BaseRequestWithVolley {


    private final String TAG = ReqClassHourDetailResult.class.getSimpleName();
    private String accountId;
    private String skip;
    private String limit;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_ACCOUNT_TRANSACTION_LIST + getRestfulParams();
        Log.d(TAG, "URL: " + url);
        return url;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response: " + responseString);
        return true;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    /**
     * The account key is camelCase "accountId", unlike the snake_case names used by the other
     * builders. Parameters go in the order accountId, skip, limit, and how null values appear is
     * left to the helper.
     */
    private String getRestfulParams() {
        StringBuilder stringBuilder = new StringBuilder();

        NetworkUtils.setRestfulParam(stringBuilder, "accountId", accountId);
        NetworkUtils.setRestfulParam(stringBuilder, "skip", skip);
        NetworkUtils.setRestfulParam(stringBuilder, "limit", limit);

        return stringBuilder.toString();
    }
}
