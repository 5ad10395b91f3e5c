/*
 * Holds the version, description and download url read from JSON. Jackson fills the private fields
 * directly because field visibility is ANY, so the class has getters only.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * The latest published app version (the "result" of /app/latest_version).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AppVersionUpdateInfoBean {
    private String version;
    private String description;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
