package com.dravevex.guardian.bean;

/**
 * A photo tile of the reputation form; type "special" is the add-photo tile (drawable = its icon).
 * path is the local file, thumbnail and paramsPath the server paths after upload.
 */
public class PhotoComm {
    private String type;
    private String path;
    private String thumbnail;
    private String paramsPath;
    private int drawable;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
