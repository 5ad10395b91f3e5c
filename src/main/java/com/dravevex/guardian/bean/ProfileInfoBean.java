/*
 * Holds the guardian's profile and the children as plain values with getters and setters, and has
 * no logic. The setters let a JSON binder or a screen fill or edit each field. Children is a
 * nested holder that follows the same pattern for each child. No field is checked or defaulted, so
 * any value left unset stays null.
 */
package com.dravevex.guardian.bean;

/**
 * The guardian's profile with the children, as my/details answers it.
 */
public class ProfileInfoBean {
    /**
     * Identifies the guardian; each child carries its own separate _id in Children.
     */
    private String guardianId;
    private String name;
    private String mobile;
    private String signature;
    private String gender;
    private String relation;
    /**
     * avatar and avatarThumbnail are independent strings: setting one never updates the other, so
     * both need changing together when the picture changes.
     */
    private String avatar;
    private String avatarThumbnail;
    /**
     * An array, not a list, so its length is fixed once set. It is null until a value is set, so
     * callers check for null before looping over it.
     */
    private Children[] children;

    /**
     * Static nested, so a binder can create it without an enclosing ProfileInfoBean; one element
     * stands for one child of the guardian.
     */
    public static class Children {
        private String _id;
        private String name;
        private String nickname;
        private String gender;
        /**
         * Birthday is kept as the raw text it was given; nothing here parses or checks its format.
         */
        private String birthday;
        private String avatar;
        private String avatarThumbnail;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatarThumbnail() {
            return avatarThumbnail;
        }

        public void setAvatarThumbnail(String avatarThumbnail) {
            this.avatarThumbnail = avatarThumbnail;
        }
    }

    public String getGuardianId() {
        return guardianId;
    }

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarThumbnail() {
        return avatarThumbnail;
    }

    public void setAvatarThumbnail(String avatarThumbnail) {
        this.avatarThumbnail = avatarThumbnail;
    }

    public Children[] getChildren() {
        return children;
    }

    public void setChildren(Children[] children) {
        this.children = children;
    }
}
