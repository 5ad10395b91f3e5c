/*
 * Searches contestants with a GET whose URL is API_CONTEST_CONTESTANT_SEARCH followed by
 * snake_case /key/value segments, one per filter. Thirteen fields are filled through chainable
 * setters. getRestfulParams reads them in a fixed order each time getUrl runs: twelve go through
 * the local setRestfulParam, and the keyword is appended last with its own URL encoding. completed
 * logs the response body and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.android.volley.Request;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描述：赛事-搜索学生
 */
public class ReqContestContestantSearch extends BaseRequestWithVolley {

    private final static String TAG = ReqContestContestantSearch.class.getSimpleName();

    private String sponsorId;
    private String contestId;
    private String guardianId;
    private String childId;
    private String levelId;
    private String gender;
    private String birthdayFrom;
    private String birthdayTo;
    private String status;
    private String sort;
    private String limit;
    private String skip;
    private String keyword;

    @Override
    protected String getUrl() {
        String url = ApiConstant.API_CONTEST_CONTESTANT_SEARCH + getRestfulParams();
        Log.d(TAG, "URL:" + url);
        return url;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected boolean completed(String data) {
        Log.d(TAG, "response = " + data);
        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        // The order is fixed, from sponsor_id through skip, and then keyword. For example,
        // contestId 12, limit 20 and skip 0 with everything else unset give
        // /contest_id/12/limit/20/skip/0.
        setRestfulParam(paramsBuilder, "sponsor_id", sponsorId);
        setRestfulParam(paramsBuilder, "contest_id", contestId);
        setRestfulParam(paramsBuilder, "guardian_id", guardianId);
        setRestfulParam(paramsBuilder, "child_id", childId);
        setRestfulParam(paramsBuilder, "level_id", levelId);
        setRestfulParam(paramsBuilder, "gender", gender);
        setRestfulParam(paramsBuilder, "birthday_from", birthdayFrom);
        setRestfulParam(paramsBuilder, "birthday_to", birthdayTo);
        setRestfulParam(paramsBuilder, "status", status);
        setRestfulParam(paramsBuilder, "sort", sort);
        setRestfulParam(paramsBuilder, "limit", limit);
        setRestfulParam(paramsBuilder, "skip", skip);

        // The keyword is the only value that is percent-encoded as UTF-8. A space becomes a plus
        // sign, and each non-ASCII letter becomes a run of %XX bytes. It is tested for null only,
        // so an empty keyword still adds /keyword/.
        if (keyword != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("keyword");
            paramsBuilder.append("/");
            // UTF-8 is a charset every Java platform must support, so the checked exception this
            // overload declares does not arise in practice. The key and separators are already
            // appended before the call.
            try {
                paramsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return paramsBuilder.toString();
    }

    /**
     * Skips values that ValidateUtils.isEmpty reports as empty, so unset filters leave no segment.
     * Non-empty values go into the path as given, without encoding.
     */
    private void setRestfulParam(StringBuilder paramsBuilder, String key, String value) {
        if (!ValidateUtils.isEmpty(value)) {
            paramsBuilder.append("/");
            paramsBuilder.append(key);
            paramsBuilder.append("/");
            paramsBuilder.append(value);
        }
    }

    public ReqContestContestantSearch setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
        return this;
    }

    public ReqContestContestantSearch setContestId(String contestId) {
        this.contestId = contestId;
        return this;
    }

    public ReqContestContestantSearch setGuardianId(String guardianId) {
        this.guardianId = guardianId;
        return this;
    }

    public ReqContestContestantSearch setChildId(String childId) {
        this.childId = childId;
        return this;
    }

    public ReqContestContestantSearch setLevelId(String levelId) {
        this.levelId = levelId;
        return this;
    }

    public ReqContestContestantSearch setGender(String gender) {
        this.gender = gender;
        return this;
    }

    /**
     * Birthday bounds are appended without encoding, so a value containing / would split into
     * extra path segments.
     */
    public ReqContestContestantSearch setBirthdayFrom(String birthdayFrom) {
        this.birthdayFrom = birthdayFrom;
        return this;
    }

    public ReqContestContestantSearch setBirthdayTo(String birthdayTo) {
        this.birthdayTo = birthdayTo;
        return this;
    }

    public ReqContestContestantSearch setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public ReqContestContestantSearch setStatus(String status) {
        this.status = status;
        return this;
    }

    public ReqContestContestantSearch setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public ReqContestContestantSearch setLimit(String limit) {
        this.limit = limit;
        return this;
    }

    public ReqContestContestantSearch setSkip(String skip) {
        this.skip = skip;
        return this;
    }
}
