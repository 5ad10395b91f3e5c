/*
 * Holds one group member's id, display name and two avatar paths. The values are set once in the
 * constructor and are only read back through the getters.
 */
package com.dravevex.guardian.database;

/**
 * A chat group member row of DBContext (avatars are paths under ApiConstant.BASE_URL).
 */
public class GroupUserInfos {
    private String userId;
    private String userName;
    private String avatar;
    private String avatarThumb;

    /**
     * Values are stored exactly as given, with no null or empty check, so any getter may return
     * null.
     */
    public GroupUserInfos(String userId, String userName, String avatar, String avatarThumb) {
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
        this.avatarThumb = avatarThumb;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }
}
