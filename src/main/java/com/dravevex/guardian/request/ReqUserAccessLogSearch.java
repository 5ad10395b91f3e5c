/*
 * Builds a search request to ApiConstant.API_USER_ACCESS_LOG_SEARCH whose path carries key/value
 * segments from seven string fields; each field has a getter, so callers can read back what they
 * set. getUrl appends getRestfulParams to the constant, logs the result and returns it, and
 * completed logs the response and returns true. Because newMessage starts as "true", a new_message
 * segment is sent unless a caller sets it to null.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqUserAccessLogSearch extends BaseRequestWithVolley {

    private String userId;
    private String type;
    private String childId;
    private String courseId;
    private String schoolId;
    private String termId;
    /**
     * Defaults to "true", so /new_message/true ends every URL until setNewMessage(null) removes
     * it; any other string replaces the value.
     */
    private String newMessage = "true";

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_USER_ACCESS_LOG_SEARCH + getRestfulParams());
        return ApiConstant.API_USER_ACCESS_LOG_SEARCH + getRestfulParams();
    }

    private static final String TAG = ReqUserAccessLogSearch.class.getSimpleName();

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
     * user_id is always sent; the other path params only when set.
     */
    private String getRestfulParams() {

        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("/");
        paramsBuilder.append("user_id");
        paramsBuilder.append("/");
        // An unset userId is appended as the text null, so setUserId should run before the URL is
        // built.
        paramsBuilder.append(userId);
        // The optional segments follow this order, which differs from the field order: type,
        // child_id, school_id, course_id, term_id, new_message. Only null is tested. Example:
        // userId u, childId 4 and courseId 7 give
        // /user_id/u/child_id/4/course_id/7/new_message/true.
        if(null != type) {
            paramsBuilder.append("/");
            paramsBuilder.append("type");
            paramsBuilder.append("/");
            paramsBuilder.append(type);
        }

        if(null != childId) {
            paramsBuilder.append("/");
            paramsBuilder.append("child_id");
            paramsBuilder.append("/");
            paramsBuilder.append(childId);
        }

        if(null != schoolId) {
            paramsBuilder.append("/");
            paramsBuilder.append("school_id");
            paramsBuilder.append("/");
            paramsBuilder.append(schoolId);
        }

        if(null != courseId) {
            paramsBuilder.append("/");
            paramsBuilder.append("course_id");
            paramsBuilder.append("/");
            paramsBuilder.append(courseId);
        }

        if(null != termId) {
            paramsBuilder.append("/");
            paramsBuilder.append("term_id");
            paramsBuilder.append("/");
            paramsBuilder.append(termId);
        }

        if(null != newMessage) {
            paramsBuilder.append("/");
            paramsBuilder.append("new_message");
            paramsBuilder.append("/");
            paramsBuilder.append(newMessage);
        }

        return paramsBuilder.toString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(String newMessage) {
        this.newMessage = newMessage;
    }
}
