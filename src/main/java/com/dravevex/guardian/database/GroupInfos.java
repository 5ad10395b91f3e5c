package com.dravevex.guardian.database;

/**
 * A chat group row of DBContext (the logo is a path under ApiConstant.BASE_URL).
 */
public class GroupInfos {
    private String groupName;
    private String groupLogoThumb;

    public GroupInfos(String groupName, String groupLogoThumb) {
        this.groupName = groupName;
        this.groupLogoThumb = groupLogoThumb;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLogoThumb() {
        return groupLogoThumb;
    }
}
