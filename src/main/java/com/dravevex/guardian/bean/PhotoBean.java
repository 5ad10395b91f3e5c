package com.dravevex.guardian.bean;

import java.io.Serializable;

/**
 * A picture of the cover album preview.
 */
public class PhotoBean implements Serializable {
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
