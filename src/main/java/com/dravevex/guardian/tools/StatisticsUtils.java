/*
 * Each addStatisticsAccess call builds one ReqStatisticsAccess from a page id, target id and
 * school id and starts it; PageType groups page-type code strings.
 */
package com.dravevex.guardian.tools;

import com.dravevex.guardian.request.ReqStatisticsAccess;

public class StatisticsUtils {

    public static void addStatisticsAccess(String pageId, String targetId, String schoolId) {
        ReqStatisticsAccess reqStatisticsAccess = new ReqStatisticsAccess();

        reqStatisticsAccess.setPageId(pageId);
        reqStatisticsAccess.setTargetId(targetId);
        reqStatisticsAccess.setSchoolId(schoolId);

        reqStatisticsAccess.startRequest();
    }

    /**
     * Interface fields are implicitly public static final, so these are plain string constants.
     */
    public interface PageType {
        String PAGE_TYPE_COURSE_DETAIL = "COURSE.DTL";

        String PAGE_TYPE_ACTIVITY_DETAIL = "ACTIVITY.DTL";

        String PAGE_TYPE_CONTEST_DETAIL = "CONTEST.DTL";

        String PAGE_TYPE_SCHOOL_DETAIL = "SCH.DTL";
    }
}
