/*
 * Read-only holder of app metadata that Jackson fills through its private fields. ignoreUnknown
 * lets the answer carry keys this class lacks without the read failing, while any key the answer
 * omits leaves the matching field null.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * App metadata (the "result" of /app/metadata, stored by SystemInfoUtils).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SystemInfoBean {
    private String serviceLine;
    private String agreementUrl;
    private String downloadUrl;
    private String downloadQRCodeUrl;

    public String getServiceLine() {
        return serviceLine;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadQRCodeUrl() {
        return downloadQRCodeUrl;
    }
}
