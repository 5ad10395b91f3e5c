/*
 * Maps the school details answer into read-only objects. The class-level JsonAutoDetect with field
 * visibility ANY lets Jackson write the private fields directly, so getters alone suffice and no
 * setters exist. Subject, Gallery and Campuses each repeat that annotation, because a class
 * annotation does not carry over to nested classes.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A school's page (the "result" of /citywide/school_details). Image fields are paths under
 * ApiConstant.BASE_URL.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SchoolDetailsBean {
    /**
     * The school's own identifier, distinct from each Subject's _id.
     */
    private String _id;
    private String name;
    private String description;
    private String banner;
    private String logoThumbnail;
    /**
     * These arrays stay null when the answer omits the key, so each one needs a null check before
     * its length is read.
     */
    private Subject[] subjects;
    private Gallery[] gallery;
    private Campuses[] campuses;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBanner() {
        return banner;
    }

    public String getLogoThumbnail() {
        return logoThumbnail;
    }

    public Subject[] getSubjects() {
        return subjects;
    }

    public Gallery[] getGallery() {
        return gallery;
    }

    public Campuses[] getCampuses() {
        return campuses;
    }

    /** A subject taught, with its number of courses. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Subject {
        private String _id;
        private String name;
        /**
         * Course count as a primitive int: a missing value reads as 0, not null.
         */
        private int count;
        private String coverThumbnail;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public String getCoverThumbnail() {
            return coverThumbnail;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Gallery {
        private String path;
        private String thumbnail;

        public String getPath() {
            return path;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

    /** location = [longitude, latitude]. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Campuses {
        private String name;
        private String manager;
        private String address;
        private String phone;
        /**
         * Primitive doubles with no length check here, so code that reads index 1 should first
         * confirm the array holds two values.
         */
        private double[] location;

        public String getName() {
            return name;
        }

        public String getManager() {
            return manager;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public double[] getLocation() {
            return location;
        }
    }
}
