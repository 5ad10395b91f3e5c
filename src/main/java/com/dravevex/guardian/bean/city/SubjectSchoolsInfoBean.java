/*
 * Maps one page of schools and banner ads into read-only objects that Jackson fills through
 * private fields. schools is an ArrayList and ads an array, and each is null if the answer lacks
 * its key. Each School holds its own list of Campus entries, which carry only a name and an
 * address. Every nested class repeats JsonAutoDetect, since the annotation is set per class.
 */
package com.dravevex.guardian.bean.city;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of schools (the "result" of /citywide/subject_schools and /citywide/search) with the
 * banner ads; fromId and maxDistance ask for the next page.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SubjectSchoolsInfoBean {
    private ArrayList<School> schools;
    private Advertisement[] ads;
    private String fromId;
    /**
     * Kept as text, like fromId; this class neither reads nor compares it.
     */
    private String maxDistance;

    public ArrayList<School> getSchools() {
        return schools;
    }

    public Advertisement[] getAds() {
        return ads;
    }

    public String getFromId() {
        return fromId;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    /** subjects and ageGrades are display texts. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class School {
        private String schoolId;
        private String schoolName;
        private String schoolLogo;
        /**
         * A primitive int, so a missing count reads as 0.
         */
        private int courseCount;
        private String subjects;
        private String ageGrades;
        /**
         * Declared as List, unlike the outer ArrayList, so Jackson chooses its default List type;
         * it is null when no campuses key is given.
         */
        private List<Campus> campuses;

        public String getSchoolId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSchoolLogo() {
            return schoolLogo;
        }

        public int getCourseCount() {
            return courseCount;
        }

        public String getSubjects() {
            return subjects;
        }

        public String getAgeGrades() {
            return ageGrades;
        }

        public List<Campus> getCampuses() {
            return campuses;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Campus {
        private String name;
        private String address;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    /** A banner: image path under ApiConstant.BASE_URL, and the page it opens. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Advertisement {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
