package com.dravevex.guardian.bean.course;

/**
 * The student and class term a course screen shows.
 */
public class CourseInfoBean {
    private String studentId;
    private String termId;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
