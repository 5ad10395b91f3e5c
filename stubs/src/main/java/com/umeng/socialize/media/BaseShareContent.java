/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: the text, title, link and image of a share.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

    private String mShareContent;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mShareImage;

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }
}
