/*
 * Builds a detail request to API_REPUTATION_DETAILS whose path holds whichever of reputation_id,
 * term_id and student_id the caller has set. The setters fill the fields, getUrl appends the path
 * from getRestfulParams and logs the result, and getMethod reports code 0.
 */
package com.dravevex.guardian.request;

import android.util.Log;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ValidateUtils;

public class ReqReputationDetails extends BaseRequestWithVolley {

    private static final String TAG = ReqReputationDetails.class.getSimpleName();

    private String reputationId;
    private String termId;
    private String studentId;

    @Override
    protected String getUrl() {
        final String API = ApiConstant.API_REPUTATION_DETAILS + getRestfulParams();
        Log.d(TAG, "URL:" + API);
        return API;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    public void setReputationId(String reputationId) {
        this.reputationId = reputationId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Each id is skipped when ValidateUtils.isEmpty reports it empty, so unset ids leave no trace,
     * and the order is fixed: reputation 7 and student 3 give /reputation_id/7/student_id/3. The
     * keys are snake case although the fields are camel case, so renaming a field does not change
     * the URL.
     */
    private String getRestfulParams() {
        StringBuilder paramsBuilder = new StringBuilder();
        if (!ValidateUtils.isEmpty(reputationId)) {
            paramsBuilder.append("/").append("reputation_id").append("/").append(reputationId);
        }
        if (!ValidateUtils.isEmpty(termId)) {
            paramsBuilder.append("/").append("term_id").append("/").append(termId);
        }
        if (!ValidateUtils.isEmpty(studentId)) {
            paramsBuilder.append("/").append("student_id").append("/").append(studentId);
        }
        return paramsBuilder.toString();
    }

}
