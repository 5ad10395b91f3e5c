package com.dravevex.guardian.tools.cache;

/**
 * Types of the app's own image cache (ImageUtils.saveImageByCustomerCache and friends), which
 * keeps images apart from the image loader's cache so that clearing that cache leaves them.
 */
public class AsyncImageLoader {

    /** One cache folder per type. */
    public enum CacheType {
        /** the splash advertisement, downloaded for the next start */
        STARTUP_AD
    }

    public interface IOnImageLoadListener {
        void onSuccess();

        void onFailed();
    }
}
