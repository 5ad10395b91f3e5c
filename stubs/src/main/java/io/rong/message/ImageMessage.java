/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): an image message; the in-process store uploads nothing, so a remote Uri is only
 * there when the deliverer of a received image sets one.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final Uri mThumUri;
    private final Uri mLocalUri;
    private Uri mRemoteUri;

    private ImageMessage(Uri thumUri, Uri localUri) {
        super("RC:ImgMsg");
        mThumUri = thumUri;
        mLocalUri = localUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    public Uri getThumUri() {
        return mThumUri;
    }

    public Uri getLocalUri() {
        return mLocalUri;
    }

    public Uri getRemoteUri() {
        return mRemoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        mRemoteUri = remoteUri;
    }
}
