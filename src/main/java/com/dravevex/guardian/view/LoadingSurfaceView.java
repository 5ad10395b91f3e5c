/*
 * Draws a spinning loading image on a transparent SurfaceView from a background thread. The
 * surface callbacks own that thread: surfaceCreated starts it, and surfaceDestroyed clears runFlag
 * and waits for it to end, so no frame is drawn after the surface is gone.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.CommonUtils;

public class LoadingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected SurfaceHolder holder;
    private Context mContext;
    private Thread myThread; // 声明一个线程
    private Bitmap rotateImg; // 旋转的图片
    /**
     * volatile so the drawing thread sees the stop request made in surfaceDestroyed.
     */
    private volatile boolean runFlag = true; // 线程运行的标记
    private final static String TAG = LoadingSurfaceView.class.getSimpleName();

    public LoadingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rotateImg = BitmapFactory.decodeResource(getResources(), R.mipmap.loading_circle);
        // The image is scaled to the same dip2px(context, 50) square that each frame locks.
        rotateImg = Bitmap.createScaledBitmap(rotateImg, CommonUtils.dip2px(context, 50), CommonUtils.dip2px(context, 50), true);
        holder = getHolder(); // 初始化SurfaceHolder
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        // The surface sits above the window, and its transparent format lets the content beneath
        // show around the image.
        setZOrderOnTop(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reset because a surface can be created again after being destroyed.
        runFlag = true;
        myThread = new Thread(new MyThread());
        myThread.start(); // 开启线程
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        runFlag = false;
        try {
            // Blocks the caller until the current frame ends, which is at most one 30 ms sleep
            // plus drawing.
            myThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // 线程类
    class MyThread implements Runnable {

        @Override
        public void run() {
            int rotate = 0; // 图片旋转角度
            while (runFlag) {
                try {
                    // 得到Canvas对象:
                    Canvas canvas = holder.lockCanvas(new Rect(0, 0,
                            CommonUtils.dip2px(mContext, 50), CommonUtils.dip2px(mContext, 50))); // 锁定画布
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Paint p = new Paint(); // 创建画笔
                    Matrix matrix = new Matrix(); // 创建Matrix对象
                    // 设置旋转的角度和中心点
                    rotate += 6;
                    matrix.postRotate(rotate % 360, rotateImg.getWidth() / 2, rotateImg.getHeight() / 2);
                    matrix.postTranslate(0, 0); // 设置位移
                    canvas.drawBitmap(rotateImg, matrix, p); // 画布根据矩阵和画笔绘图
                    // The canvas stays locked during the sleep, and the sleep sets the frame rate.
                    Thread.sleep(30); // 睡眠
                    holder.unlockCanvasAndPost(canvas); // 解除画布锁定，并把图像呈现出来
                } catch (Exception e) {
                    // A failed frame, such as one with a null canvas, is only logged, and the loop
                    // tries again while runFlag holds.
                    Log.v(TAG, "DrawSurfaceView：绘制失败..."); // 输出异常信息
                }
            }
        }

    }

}
