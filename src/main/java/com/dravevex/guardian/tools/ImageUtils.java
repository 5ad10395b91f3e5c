package com.dravevex.guardian.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.tools.cache.AsyncImageLoader;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Image loading through Universal-Image-Loader (memory + disk cache), the app's own per-type
 * cache (AsyncImageLoader.CacheType), and picture file helpers.
 */
public class ImageUtils {

    private static final int DISK_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * The image loader, configured on first use. App.onCreate calls initImageLoader(null, this).
     * A loader already held by the caller is returned as it is.
     */
    public static ImageLoader initImageLoader(ImageLoader imageLoader, Context context) {
        if (imageLoader != null) {
            return imageLoader;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(initDisplayImageOptions(null, context))
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(DISK_CACHE_SIZE)
                    .build());
        }
        return loader;
    }

    /**
     * Options caching in memory and on disk; options already held by the caller are returned as
     * they are.
     */
    public static DisplayImageOptions initDisplayImageOptions(DisplayImageOptions options, Context context) {
        if (options != null) {
            return options;
        }
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static Resources initResources(Resources resources, Context context) {
        return resources != null ? resources : context.getResources();
    }

    /**
     * Shows the image at url, with defaultRes while loading and when it cannot be had.
     */
    public static void showNetWorkImageByImageLoader(ImageView imageView, int defaultRes, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(initDisplayImageOptions(null, imageView.getContext()))
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .build();
        initImageLoader(null, imageView.getContext()).displayImage(url, imageView, options);
    }

    /**
     * As showNetWorkImageByImageLoader, with the scale type set first when given.
     */
    public static void showNetworkImageByCustomerCache(ImageView imageView, int defaultRes, String url,
                                                       ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        showNetWorkImageByImageLoader(imageView, defaultRes, url);
    }

    /**
     * A local file path as a loader URI ("file://..."); other URIs unchanged.
     */
    public static String transPath(String path) {
        return path.startsWith("/") ? "file://" + path : path;
    }

    /**
     * Puts a local picture into the loader's caches as the image of url (e.g. a just uploaded
     * avatar), so it shows at once without downloading.
     */
    public static void saveSdImageToCache(String filePath, String url) {
        ImageLoader loader = initImageLoader(null, App.getCon());
        try {
            InputStream in = new FileInputStream(filePath);
            try {
                loader.getDiskCache().save(url, in, null);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
    }

    /**
     * Size of the loader's disk cache, e.g. "12.34M".
     */
    public static String getImageCacheSize() {
        long size = folderSize(initImageLoader(null, App.getCon()).getDiskCache().getDirectory());
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    public static void clearDishImageCache() {
        ImageLoader loader = initImageLoader(null, App.getCon());
        loader.clearMemoryCache();
        loader.clearDiskCache();
    }

    private static long folderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }

    private static DiskCache customerCache(AsyncImageLoader.CacheType cacheType) {
        File dir = new File(App.getCon().getCacheDir(), "custom_" + cacheType.name().toLowerCase(Locale.US));
        dir.mkdirs();
        return new UnlimitedDiskCache(dir, null, new Md5FileNameGenerator());
    }

    public static boolean hasCache(String url, AsyncImageLoader.CacheType cacheType) {
        return customerCache(cacheType).get(url).exists();
    }

    /**
     * The cached image of url, or null.
     */
    public static Bitmap getImgFromDiskCache(String url, AsyncImageLoader.CacheType cacheType) {
        return BitmapFactory.decodeFile(customerCache(cacheType).get(url).getAbsolutePath());
    }

    public static void saveImageByCustomerCache(String url, AsyncImageLoader.CacheType cacheType) {
        saveImageByCustomerCache(url, cacheType, null);
    }

    /**
     * Downloads url into the cache of cacheType in the background; the listener hears the outcome
     * on the main thread.
     */
    public static void saveImageByCustomerCache(final String url, final AsyncImageLoader.CacheType cacheType,
                                                final AsyncImageLoader.IOnImageLoadListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    InputStream in = new BaseImageDownloader(App.getCon()).getStream(url, null);
                    try {
                        saved = customerCache(cacheType).save(url, in, null);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    final boolean success = saved;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public static void removeImageFromCustomerCache(String url, AsyncImageLoader.CacheType cacheType) {
        customerCache(cacheType).remove(url);
    }

    /**
     * Rotation in degrees recorded in the picture's EXIF data (0 when none).
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotatingImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to path as a JPEG.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
