/*
 * Shows one image full-screen in a zoomable PhotoView and offers to save it after a single tap.
 * init takes a local Uri from the intent or, when that is absent, a remote one; a local image is
 * decoded directly, and a remote one is loaded through Universal Image Loader. dispatchTouchEvent
 * sees every touch first: each one-finger press starts a 500 ms timer, and a second press within
 * 500 ms or an extra finger cancels it. When the timer fires, a choice dialog offers saving the
 * local file or the loader's disk-cached copy.
 */
package com.dravevex.guardian.activities.conversation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseActivity;
import com.dravevex.guardian.tools.FileUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.photoview.PhotoView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 图片展示，使用PhotoView，实现图片的缩放以及截图读取的功能（点击保存在SD卡中）
 */
@Deprecated
@EActivity(R.layout.activity_show_big_image)
public class ChatImagePreviewActivity extends BaseActivity
{

    private static final String TAG = ChatImagePreviewActivity.class.getSimpleName();
    @ViewById(R.id.pv_image)
    PhotoView pvImage;




    /**
     * Time in milliseconds of the last ACTION_DOWN; 0 means no press seen yet, so the first tap is
     * never treated as a second one.
     */
    public long mTouchTime = 0;

    /**
     * Set while a second finger is down and cleared when all fingers lift; the timer task checks
     * it when it fires, so pinch zooming does not open the save dialog.
     */
    private boolean isPointerAction = false;

    // 如果本地URL不为空，使用本地url，如果为空，使用远端URL
    Uri remoteUri = null;
    Uri localUri = null;

    // localUri的file
    File file = null;

    // 本地传过来的bitmap
    private Bitmap mBitmap;

    // 检测是否作了双击事件或是长安事件
    private Timer mTouchTimer;

    @AfterViews
    void init()
    {
        localUri = (Uri) getIntent().getParcelableExtra("localUri");
        remoteUri = (Uri) getIntent().getParcelableExtra("remoteUri");
        Log.d(TAG, "ChatImagePreviewActivity init localUri:" + localUri + ", remoteUri:" + remoteUri);
        // file is set only when the local Uri has the file scheme; for other schemes the bitmap is
        // still shown but file stays null.
        if (localUri != null)
        {
            mBitmap = getBitmapFromUri(localUri);
            if (mBitmap != null)
            {
                pvImage.setImageBitmap(mBitmap);
            }
            if ("file".equalsIgnoreCase(localUri.getScheme()))
            {
                file = new File(localUri.getPath());
            }
        }
        else
        {
            if (remoteUri != null)
            {
                loadImage(remoteUri.toString());
            }
        }
    }

    /**
     * The loader and options are built on each call by ImageUtils. The path goes through
     * ImageUtils.transPath, the same key the save branch later uses to find the cached file. Only
     * onLoadingComplete acts; failure or cancellation leaves the view empty.
     */
    private void loadImage(String remoteImagePath)
    {
        ImageLoader imageLoader = ImageUtils.initImageLoader(null, ChatImagePreviewActivity.this);
        DisplayImageOptions options = ImageUtils.initDisplayImageOptions(null, ChatImagePreviewActivity.this);
        imageLoader.loadImage(ImageUtils.transPath(remoteImagePath), options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                pvImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {

            }
        });
    }

    /**
     * Cancelling drops any pending task, so a cancelled tap never shows the dialog. Nulling the
     * field matters because a cancelled java.util.Timer cannot schedule again.
     */
    private void unregistSingleClickTimer()
    {
        if (mTouchTimer != null)
        {
            mTouchTimer.cancel();
            mTouchTimer = null;
        }
    }

    private void startSingleClickTimer()
    {
        unregistSingleClickTimer();
        // A daemon timer thread, so it does not keep the process alive.
        mTouchTimer = new Timer(true);

        // Created on the UI thread during touch dispatch, so the posted Runnable runs where
        // dialogs and toasts may be shown; TimerTask.run itself runs on the timer's own thread.
        final Handler handler = new Handler();
        mTouchTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (!isPointerAction)
                        {
                            ArrayList<String> selectItems = new ArrayList<String>();
                            selectItems.add("保存");
                            DialogChoice.getSelectDialog(ChatImagePreviewActivity.this, selectItems, null, new DialogChoice.CallBackInterfaceForResult()
                            {
                                @Override
                                public void callBackFunction(String result)
                                {
                                    if ("保存".equals(result))
                                    {
                                        if (localUri != null)
                                        {
                                            boolean isSaveSuccess = FileUtils.saveImage(file);
                                            if (isSaveSuccess)
                                            {
                                                Toast.makeText(ChatImagePreviewActivity.this, "图片已保存至" + PathUtils.getSDCardImgPath() + "文件夹", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(ChatImagePreviewActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else if (remoteUri != null)
                                        {
                                            // Remote images are saved from the loader's disk
                                            // cache, looked up by the same transformed path used
                                            // in loadImage.
                                            DiskCache diskCache = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache();
                                            File imageFile = DiskCacheUtils.findInCache(ImageUtils.transPath(String.valueOf(remoteUri)), diskCache);

                                            boolean isSaveSuccess = FileUtils.saveImage(imageFile);
                                            if (isSaveSuccess)
                                            {
                                                Toast.makeText(ChatImagePreviewActivity.this, "图片已保存至" + PathUtils.getSDCardImgPath() + "文件夹", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(ChatImagePreviewActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Decodes the whole image at full size through the content resolver. Any exception is printed
     * and null is returned, and init then leaves the view blank.
     */
    private Bitmap getBitmapFromUri(Uri uri)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        // Masking strips the pointer-index bits so multi-touch actions match the constants below.
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN: // 一个手指按下
                // 如果此次点击与上次点击的时间差小于500，将单击事件丢弃
                startSingleClickTimer();
                // Example: presses at 1000 ms and 1300 ms. The second press replaces the first
                // timer with a new one, then sees 300 < 500 and cancels that too, so neither tap
                // opens the dialog.
                if (mTouchTime > 0 && System.currentTimeMillis() - mTouchTime < 500)
                {
                    unregistSingleClickTimer();
                }
                mTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP: // 当前手里没有手指（所有手指都抬起了）
                isPointerAction = false;
                break;
            // Lifting one of several fingers also cancels, so the end of a pinch is not read as a
            // tap.
            case MotionEvent.ACTION_POINTER_UP: // 一个手指抬起
                unregistSingleClickTimer();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 多个手指按下
                isPointerAction = true;
                unregistSingleClickTimer();
                break;
            case MotionEvent.ACTION_MOVE: // 有手指在滑动（包括多个手指同时滑动）
                break;
        }
        // Always forwarded, so PhotoView still receives every event for zooming and panning.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy()
    {
        // Cancelled first so no pending tap can post a dialog onto a destroyed activity.
        unregistSingleClickTimer();
        super.onDestroy();
        // Only the locally decoded mBitmap is recycled; the bitmap delivered in loadImage is never
        // stored in a field.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
        }
        mBitmap = null;
        System.gc();
    }
}
