package com.dravevex.guardian.view.imgView.photoselector.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A picture of the photo selector and preview grids: originalPath is the local file, thumbnail
 * and paramsPath the server paths once uploaded; type "special" is the add-picture tile drawn
 * with mipmap. A bitmap, when held, is shown instead of loading the file (not serialized).
 */
public class PhotoModel implements Serializable {
    private String originalPath;
    private String thumbnail;
    private String paramsPath;
    private String type;
    private int mipmap;
    private boolean checked;
    private transient Bitmap bitmap;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getParamsPath() {
        return paramsPath;
    }

    public void setParamsPath(String paramsPath) {
        this.paramsPath = paramsPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMipmap(int mipmap) {
        this.mipmap = mipmap;
    }

    public boolean isChecked() {
        return checked;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
