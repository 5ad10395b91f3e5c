/*
 * Jackson mapping of a child record that reads only its guardians. Each guardian has a name, an
 * avatar thumbnail and a contact of the type defined in UserInfoBean. Field visibility ANY lets
 * Jackson fill the private fields directly, which is why neither class has setters.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A child with its guardians (the "result" of /child).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ChildInfoBean {
    /**
     * This stays null when the JSON has no guardians key, so readers must check it before
     * iterating.
     */
    private Guardian[] guardians;

    public Guardian[] getGuardians() {
        return guardians;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Guardian {
        private String name;
        private String avatarThumbnail;
        private UserInfoBean.Contact contact;

        public String getName() {
            return name;
        }

        public String getAvatarThumbnail() {
            return avatarThumbnail;
        }

        public UserInfoBean.Contact getContact() {
            return contact;
        }
    }
}
