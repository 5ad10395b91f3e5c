/*
 * Maps one page of recommended courses into read-only objects that Jackson fills through their
 * private fields. Course repeats JsonAutoDetect because the outer class's annotation does not
 * reach nested classes. Each Course holds only display strings.
 */
package com.dravevex.guardian.bean.city;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A page of recommended courses (the "result" of /citywide/recommend_courses); fromId and
 * maxDistance ask for the next page.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class RecommendCourseInfoBean {
    /**
     * Stays null when the key is missing; check it before reading its length.
     */
    private Course[] courses;
    private String fromId;
    private String maxDistance;

    public Course[] getCourses() {
        return courses;
    }

    public String getFromId() {
        return fromId;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Course {
        private String schoolId;
        private String courseName;
        private String courseCoverThumbnail;
        private String courseAgeGrades;
        private String schoolName;
        private String campusName;
        /**
         * Text as sent, not a number, so sorting by distance or doing any math needs parsing
         * first.
         */
        private String distance;

        public String getSchoolId() {
            return schoolId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseCoverThumbnail() {
            return courseCoverThumbnail;
        }

        public String getCourseAgeGrades() {
            return courseAgeGrades;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getCampusName() {
            return campusName;
        }

        public String getDistance() {
            return distance;
        }
    }
}
