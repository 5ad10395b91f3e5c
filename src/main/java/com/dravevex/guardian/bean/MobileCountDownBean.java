package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * The answer of /mobile/countdown: "result" = seconds until another SMS code may be asked for.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MobileCountDownBean {
    private String result;

    public String getResult() {
        return result;
    }
}
