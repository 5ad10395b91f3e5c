package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * A class a child can join: {"name", "logo"} (logo is a path under ApiConstant.BASE_URL).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class JoinClassListItemBean {
    private String name;
    private String logo;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
