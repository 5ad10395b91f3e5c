/*
 * Holds the signed-in user's id, the token, a second token named rtcToken, name, avatars and
 * contact data, all as plain getters and setters with no checks. Contact is nested so that the
 * mobile number sits under its own object, as in the answer.
 */
package com.dravevex.guardian.bean;

/**
 * The signed-in user, as the sign-in answer's "result" gives it.
 */
public class UserInfoBean {
    private String _id;
    private String token;
    private String rtcToken;
    private String name;
    private String avatar;
    private String avatarThumbnail;
    /**
     * Null when no contact object was set, so getContact().getMobile() needs a null check first.
     */
    private Contact contact;

    /**
     * Static nested, so a binder can create it on its own.
     */
    public static class Contact {
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
