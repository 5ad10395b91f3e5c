/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: the image of a share, by URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}
