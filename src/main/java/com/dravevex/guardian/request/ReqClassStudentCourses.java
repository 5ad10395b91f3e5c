/*
 * Requests a child's class-student courses from API_COURSE_CLASS_STUDENT_OURSES. childId is always
 * in the path, and the current flag is optional. setCurrent turns a boolean into a stored string,
 * and the current segment is written only after setCurrent has been called. completed logs the
 * reply and returns true.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

public class ReqClassStudentCourses extends BaseRequestWithVolley {

    private static final String TAG = ReqClassStudentCourses.class.getSimpleName();

    private String childId;
    private String current;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    /**
     * Stores the literal "true" or "false". If this is never called, current stays null and the
     * segment is omitted.
     */
    public void setCurrent(boolean current) {
        if(current){
            this.current = "true";
        }else{
            this.current = "false";
        }
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "URL:" + ApiConstant.API_COURSE_CLASS_STUDENT_OURSES + getRestfulParams());
        return ApiConstant.API_COURSE_CLASS_STUDENT_OURSES + getRestfulParams();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected boolean completed(String responseString) {
        Log.d(TAG, "response = " + responseString);
        return true;
    }

    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();

        paramsBuilder.append("/");
        paramsBuilder.append("child_id");
        paramsBuilder.append("/");
        paramsBuilder.append(childId);

        // Appends a boolean computed from current rather than the stored string, so the segment
        // reads "/current/true" or "/current/false". For example, childId "8" after
        // setCurrent(true) gives "/child_id/8/current/true".
        if (current != null) {
            paramsBuilder.append("/");
            paramsBuilder.append("current");
            paramsBuilder.append("/");
            paramsBuilder.append(current == "true");
        }
        return paramsBuilder.toString();
    }
}
