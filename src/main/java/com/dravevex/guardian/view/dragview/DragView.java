/*
 * Floating, draggable badge that adds itself to the WindowManager as its own window and shows the
 * count of unpaid orders stored under the SPUtils key unpayed_num. Its window starts near the
 * bottom-right corner unless an earlier drag saved a position under drag_point_x and drag_point_y.
 * onTouchEvent moves the window with the finger, saves each new position, and treats an almost
 * still press as a click for the listener given through setOnClickListener. setShow gates
 * setCount, and removeView takes the window away.
 */
package com.dravevex.guardian.view.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;

public class DragView extends LinearLayout {

    /**
     * Finger offset inside the view at ACTION_DOWN, subtracted from the raw position so the view
     * keeps its place under the finger rather than jumping its corner there.
     */
    private float mTouchX;
    private float mTouchY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams;
    private View.OnClickListener mClickListener;
    private int screenWidth;
    private int screenHeight;
    private int startX;
    private int startY;
    /**
     * When false, setCount hides the badge whatever the count; hide and show do not change this
     * flag.
     */
    boolean isShow = true;
    private TextView mTvUnpayedOrderNum;

    /**
     * Latest raw touch position, with y reduced by the status bar height; updateViewPosition reads
     * these.
     */
    private float x;
    private float y;

    public DragView(Context c) {
        super(c);
        windowManagerParams = new WindowManager.LayoutParams();
        // initView adds the view to the window during construction.
        this.initView(c);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void initView(Context c) {
        //获取到WindowManager实例
        windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕大小
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //获取要拖动的布局实例
        View v = LayoutInflater.from(c).inflate(R.layout.common_dragview, null);
        //把它当作拖动控件的子控件（可以添加多个子控件）
        mTvUnpayedOrderNum = (TextView) v.findViewById(R.id.tv_unpayed_order_num);
        addView(v);
        //设置windownManagerParams的各个属性（位置，大小，行为等，具体看文档）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Default position: from the left, the screen width minus converted offsets of 50 and 10;
        // from the top, the screen height minus the converted status bar height and further fixed
        // offsets.
        int x = screenWidth - CommonUtils.dip2px(c, 50) - CommonUtils.dip2px(c, 10);
        int y = screenHeight - CommonUtils.dip2px(c, CommonUtils.getStatusBarHeight(c))
                - CommonUtils.dip2px(c, 50) - CommonUtils.dip2px(c, 54)
                - CommonUtils.dip2px(c, 10);
        // -1 marks an unset key, so a saved coordinate of exactly -1 is also ignored and the
        // default is kept.
        if ((Integer) SPUtils.get("drag_point_x", -1) != -1) {
            x = (Integer) SPUtils.get("drag_point_x", -1);
        }
        if ((Integer) SPUtils.get("drag_point_y", -1) != -1) {
            y = (Integer) SPUtils.get("drag_point_y", -1);
        }
        windowManagerParams.x = x;
        windowManagerParams.y = y;
        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //最后添加到窗口中
        windowManager.addView(this, windowManagerParams);
        // Visibility is set after addView; a missing or zero count keeps the badge hidden.
        if ((Integer) SPUtils.get("unpayed_num", -1) > 0) {
            setVisibility(VISIBLE);
            setCount();
        } else {
            setVisibility(GONE);
        }

    }

    //设置未支付订单数
    public void setCount() {
        if (!isShow) {
            setVisibility(GONE);
        } else {
            int count = (Integer) SPUtils.get("unpayed_num", -1);
            if (count > 0) {
                setVisibility(VISIBLE);
                mTvUnpayedOrderNum.setVisibility(VISIBLE);
                String mCunt;
                // Counts above 99 show an ellipsis: 120 shows "...", while 99 shows "99".
                if (count > 99) {
                    mCunt = "...";
                } else {
                    mCunt = String.valueOf(count);
                }
                mTvUnpayedOrderNum.setText(mCunt);
            } else {
                setVisibility(GONE);
                mTvUnpayedOrderNum.setVisibility(GONE);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取到状态栏的高度
        Rect frame = new Rect();
        // frame.top is used as the status bar height and taken off the raw y.
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        this.x = event.getRawX();
        this.y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mTouchX = event.getX();
                mTouchY = event.getY();
                startX = (int) this.x;
                startY = (int) this.y;
                Log.i("tag", "startX" + mTouchX + "====startY" + mTouchY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updateViewPosition();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The final move uses the offsets before they are reset.
                updateViewPosition();
                mTouchY = mTouchX = 0;
                // Click test on travel under 5 pixels on each axis: down at (500, 800) and up at
                // (503, 802) counts as a click; up at (510, 800) does not.
                if (Math.abs(this.x - startX) < 5 && Math.abs(this.y - startY) < 5) {
                    // 几乎没有移动，视为点击
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                break;
            }
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        super.onTouchEvent(event);
        return true;
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void removeView() {
        try {
            // Any exception, such as the view no longer being attached, is ignored, so a repeated
            // call has no further effect.
            windowManager.removeView(this);
        } catch (Exception ignored) {

        }
    }


    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Stores the listener instead of passing it to the superclass, so clicks come only from
        // the tap test in onTouchEvent.
        mClickListener = listener;
    }

    /**
     * The window position is the raw touch point minus the down offset; it is saved on every move
     * so that initView restores it the next time.
     */
    private void updateViewPosition() {

        //更新浮动窗口位置参数
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        SPUtils.put("drag_point_x", (int) (x - mTouchX));
        SPUtils.put("drag_point_y", (int) (y - mTouchY));
        //手指移动的时候更新小悬浮窗的位置
        windowManager.updateViewLayout(DragView.this, windowManagerParams);
    }

    /**
     * 设置拖拽是否显示
     * @param isShow 是否显示
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }
}
