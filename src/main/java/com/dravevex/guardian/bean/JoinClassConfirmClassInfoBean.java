/*
 * Jackson mapping of the class a join code resolves to. It holds id, name, logo, status, student
 * count and creation date. Teacher, course and school arrive as nested objects, and only their
 * names are read, through the shared Named type.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * The class a join code leads to (the "result" of the class look-up when its "type" is "class").
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class JoinClassConfirmClassInfoBean {
    private String _id;
    private String name;
    private String logo;
    /** "ended" for a finished class */
    private String status;
    /**
     * This is an int, so it reads as 0 when the key is absent, the same as a class with no
     * students.
     */
    private int studentCount;
    /**
     * The date is kept as the text received and is not parsed.
     */
    private String creationDate;
    private Named teacher;
    private Named course;
    private Named school;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getStatus() {
        return status;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Named getTeacher() {
        return teacher;
    }

    public Named getCourse() {
        return course;
    }

    public Named getSchool() {
        return school;
    }

    /**
     * One type serves teacher, course and school because the name is the only value read from each
     * of these objects.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Named {
        private String name;

        public String getName() {
            return name;
        }
    }
}
