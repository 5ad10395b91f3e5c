/*
 * Holds one studied class term as read-only strings. Jackson fills the private fields directly,
 * because JsonAutoDetect widens field visibility and the class has no setters.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A class term a child studied in (an element of /child/studies "result").
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class StudyHistoryCourseInfoBean {
    private String studentId;
    private String classTermId;
    private String schoolLogo;
    private String schoolName;
    private String classLogo;
    private String className;
    /**
     * status, dateFrom and dateTo stay as raw text with no parsing or validation, so any
     * comparison or sorting must parse them first.
     */
    private String status;
    private String dateFrom;
    private String dateTo;

    public String getStudentId() {
        return studentId;
    }

    public String getClassTermId() {
        return classTermId;
    }

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassLogo() {
        return classLogo;
    }

    public String getClassName() {
        return className;
    }

    public String getStatus() {
        return status;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }
}
