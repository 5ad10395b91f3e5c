/*
 * Draws a score chart as a custom View: a semi-transparent black disc with concentric rings and
 * spokes, one coloured dot per item at a radius set by its level, and a label per item. It has a
 * circle style with numbered dots and a polygon style with a filled shape and "tag:score" labels.
 * Items come from the default tags or from either initData method, which also set the angular
 * spacing that drawing and hit testing share. Each draw recomputes the ring spacing and the center
 * point, and the touch handler reads both. A press that starts inside the inner center disc edits
 * the level of the item under the finger by tapping or by dragging along the radius, and a press
 * outside the outer disc triggers the registered callback.
 */
package com.dravevex.guardian.view.geometry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GeometryCircleView extends View implements View.OnTouchListener {
    private static final String TAG = GeometryCircleView.class.getSimpleName();

    /**
     * Base radius, in tenths of the outer radius, of the innermost ring and of a level-0 dot; with
     * an outer radius of 200 px, level 0 sits 3.5 * 20 = 70 px from the center.
     */
    private final float BASE_CIRCLE_RADIUS_PERCENT = 3.5F;//最小半径百分比
    private final int STRING_CONTENT_DISTANCE_RANG = 7;//文字与半径偏移量
    private float mLineWidth = 1.0F;//画笔宽度
    private Paint mLinePaint;//画笔
    private int mLineColor = 0xfff8f8f8;//画笔颜色
    private Paint mCirclePaint;//圆的画笔
    private int mCircleColor = 0x99000000;//圆的颜色
    /**
     * Holds a color resource id, not an ARGB value; onDrawSelectCircle resolves it through
     * getResources().getColor.
     */
    private int mCircleSelectColor = R.color.common_white;//选中圆的颜色
    /**
     * Outer disc radius in pixels, set in onSizeChanged; every ring, dot, label and text size is
     * scaled from it.
     */
    private int mCircleRadioSize;//圆的半径
    /**
     * Radius of the inner center disc; presses must start within it to edit levels, and it also
     * sets the drag step size.
     */
    private int mCircleCenterRadioSize;//圆心半径
    private Paint mCircleCenterPaint;//圆心的画笔
    private int mCircleCenterColor = 0xff939395;//圆心色值
    /**
     * Built in a field initializer, which Java runs after the View super constructor returns, so
     * getResources() is usable here; an item's list index picks its colour, and initData(String[])
     * accepts at most five tags to match.
     */
    private int[] colors = new int[]{getResources().getColor(R.color.student_evaluate_color_part_1),
            getResources().getColor(R.color.student_evaluate_color_part_2),
            getResources().getColor(R.color.student_evaluate_color_part_3),
            getResources().getColor(R.color.student_evaluate_color_part_4),
            getResources().getColor(R.color.student_evaluate_color_part_5)};
    private Paint mNumPaint = null;
    /**
     * Default labels with their angles 72 degrees apart for five items; initData(String[])
     * replaces both.
     */
    private String[] tags = new String[]{"专注", "领悟", "持久", "热情", "成效"};
    private float[] angles = new float[]{0.0F, 72.0F, 144.0F, 216.0F, 288.0F};
    private List<PointF> pointFList;
    private ArrayList<GeometryCircleItem> mList = new ArrayList<GeometryCircleItem>();
    private Paint mDiameterPaint = null;
    private Paint mTextPaint = null;
    /**
     * Pixel distance that counts as one level step in getSelectLevel, filled on the first draw as
     * center radius divided by item count; it is only written while still 0, so it keeps that
     * first value. Center radius 66 with 5 items gives 66 / 5 = 13 in integer division.
     */
    private double mDecileCenterDistance = 0;
    private Paint mLevePaint;
    private Paint mSelectPaint;
    /**
     * Center of the view in pixels, recreated on each draw; touch math measures distances and
     * angles from it, so it is null until the first draw.
     */
    private Point center;
    /**
     * Index of the item shown with a white halo, or -1 for none; written by the touch handler from
     * getSelectItem.
     */
    private int mSelect = -1;
    private int mLevel = 0;
    /**
     * Anchor of the current press; during a drag it moves to the latest point after each applied
     * step, so later deltas are measured from there.
     */
    private PointF mPointDown = null;
    private PointF mPointMove = null;
    private PointF mPointUp = null;
    /**
     * Set at ACTION_DOWN when the press lies inside the center disc and cleared only at ACTION_UP;
     * level editing on move and up happens only while it is set.
     */
    private boolean isInCircleCenter = false; //是否触摸范围在圆心中接听点范围
    /**
     * True when the press started outside the outer disc; the callback fires once for it and the
     * flag is cleared.
     */
    private boolean isInCircleAll = false;
    /**
     * Set once a move has applied a level step, so the following ACTION_UP is not taken as a tap;
     * reset at each ACTION_DOWN.
     */
    private boolean isDragStepped = false;
    /**
     * Degrees between neighbouring items, 360 divided by the count in integer math: 120, 90 or 72
     * for three, four or five items.
     */
    private float mAngleSection = 0;
    /**
     * Rotation subtracted from every item angle in caculateCircleCenter, equal to section - 90 +
     * section / 2: 18 for five items, 45 for four, 90 for three, which puts item 0 at -18, -45 or
     * -90 degrees on screen.
     */
    private float mAngleDIF = 0;
    /**
     * Gap between rings in tenths of the outer radius, recomputed at the start of each draw from
     * the item count.
     */
    private float mCircelLevelSection = 1;//内部圆圈绘制的距离长度
    /**
     * When false, touches never change levels; the callback instead fires for any event that lands
     * outside the outer disc.
     */
    private boolean bTouch = true;//是否可以点击
    /**
     * Chooses the polygon drawing style; the setter does not call invalidate, so a change appears
     * on the next redraw.
     */
    private boolean bPolygon = false;//是否为多边形图

    private ContainBackInterface mContainBackInterface = null;

    /**
     * Rebuilds the item list from tags, angles and colors, with each item's level starting equal
     * to its index.
     */
    private void addData() {
        mList = new ArrayList<GeometryCircleItem>();
        GeometryCircleItem geometryCircelItem;
        for (int i = 0; i < tags.length; i++) {
            geometryCircelItem = new GeometryCircleItem();
            geometryCircelItem.setAngle(angles[i]);
            geometryCircelItem.setLevel(i);
            geometryCircelItem.setTag(tags[i]);
            geometryCircelItem.setBackgroundColor(colors[i]);
            mList.add(geometryCircelItem);
        }
    }

    /**
     * Accepts three to five tags and ignores null or any other count. Items are spaced
     * mAngleSection degrees apart from 0 and rebuilt through addData, which resets every level to
     * its index. Four tags give a section of 90, a rotation of 45 and angles 0, 90, 180, 270.
     */
    public void initData(String[] mTagList) {
        if (mTagList == null || mTagList.length <= 2 || mTagList.length >= 6) {
            return;
        }
        tags = mTagList;
        mAngleSection = 360 / tags.length;
        mAngleDIF = mAngleSection - 90 + mAngleSection / 2;
        angles = new float[tags.length];
        for (int i = 0; i < tags.length; i++) {
            angles[i] = mAngleSection * i * 1.0f;
        }
        addData();
        invalidate();
    }

    /**
     * Keeps the caller's items with their tags and levels, overwriting angle and colour by
     * position; the list object itself is stored, so touch edits change the caller's items. It
     * returns unless CommonUtils.listEmpty reports true, the same result the draw methods treat as
     * having items, and spacing comes from the current tags length.
     */
    public void initData(ArrayList<GeometryCircleItem> geometryCircelItemList) {
        if (!CommonUtils.listEmpty(geometryCircelItemList)) {
            return;
        }
        mList = geometryCircelItemList;
        mAngleSection = 360 / tags.length;
        mAngleDIF = mAngleSection - 90 + mAngleSection / 2;
        angles = new float[mList.size()];
        GeometryCircleItem geometryCircelItem;
        for (int i = 0; i < mList.size(); i++) {
            angles[i] = mAngleSection * i * 1.0f;
            geometryCircelItem = new GeometryCircleItem();
            geometryCircelItem = mList.get(i);
            geometryCircelItem.setAngle(angles[i]);
            geometryCircelItem.setBackgroundColor(colors[i]);
            mList.set(i, geometryCircelItem);
        }
        invalidate();
    }

    /**
     * Returns the live list, not a copy, so levels edited by touch are visible through it.
     */
    public ArrayList<GeometryCircleItem> getData() {
        return mList;
    }

    /**
     * Sets up the fill and stroke paints, loads the default five items and registers the view as
     * its own touch listener, which is how onTouch receives events.
     */
    @SuppressLint("ClickableViewAccessibility")
    public GeometryCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(getResources().getColor(
                R.color.student_evaluate_bg_color));

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mCircleCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleCenterPaint.setAntiAlias(true);
        mCircleCenterPaint.setColor(mCircleCenterColor);
        mCircleCenterPaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setStyle(Paint.Style.STROKE);

        mLevePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLevePaint.setAntiAlias(true);
        mLevePaint.setStyle(Paint.Style.FILL);

        addData();

        setOnTouchListener(this);
    }

    public GeometryCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeometryCircleView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int height = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop());
        int width = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        mCircleRadioSize = height < width ? height / 2 : width / 2;
        mCircleCenterRadioSize = (int) (mCircleRadioSize / 10 * 3.3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bPolygon) {
            onDrawPolygonCircle(canvas);
            onDrawPolygon(canvas);
            onDrawPolygonLevelCircle(canvas);
            onDrawPolygonText(canvas);
        } else {
            onDrawCircle(canvas);
            onDrawLevelCircle(canvas);
            onDrawText(canvas);
        }
    }

    /**
     * Paints the disc, sets ring spacing to 4 / n above three items or 9 / 8 otherwise, draws
     * diameters and the center disc, then one ring per item fading outward. Five items give rings
     * at 3.5, 4.3, 5.1, 5.9 and 6.7 tenths with alpha 200 down to 40.
     */
    private void onDrawCircle(Canvas canvas) {

        center = new Point();
        center.set(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, mCircleRadioSize, mCirclePaint);
        mCircelLevelSection = 1f;
        if (mList.size() > 3) {
            mCircelLevelSection = mCircelLevelSection * 4 / mList.size();
        } else {
            mCircelLevelSection = mCircelLevelSection * 9 / 8;
        }
        onDrawLine(canvas);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, mCircleCenterRadioSize, mCircleCenterPaint);
        if (CommonUtils.listEmpty(mList)) {
            for (int i = 0; i < mList.size(); i++) {
                mLinePaint.setAlpha(getLineAlpha(mList.size() - i));
                // Logo的百分比必须大于中心圆的百分比
                canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                        getLineRadio(BASE_CIRCLE_RADIUS_PERCENT + i * mCircelLevelSection), mLinePaint);
            }
        } else { // 空集合 模糊的效果 默认为5个圆圈
            // Without items, five preset rings from 4.5 to 8.5 tenths are drawn with alpha falling
            // from 200 to 40.
            mLinePaint.setAlpha(getLineAlpha(5));
            // Logo的百分比必须大于中心圆的百分比
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(4.5f), mLinePaint);
            mLinePaint.setAlpha(getLineAlpha(4));
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(5.5f), mLinePaint);
            mLinePaint.setAlpha(getLineAlpha(3));
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(6.5f), mLinePaint);
            mLinePaint.setAlpha(getLineAlpha(2));
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(7.5f), mLinePaint);
            mLinePaint.setAlpha(getLineAlpha(1));
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(8.5f), mLinePaint);
        }

    }

    /**
     * Places each dot at (level * section + 3.5) tenths along its angle, draws the selected item's
     * halo first so the dot covers its middle, and writes level + 1 inside. Radius 200, five
     * items, level 2: (2 * 0.8 + 3.5) * 20 = 102 px out, dot radius 16 * 0.8 = 12.8 px.
     */
    private void onDrawLevelCircle(Canvas canvas) {
        center = new Point();
        center.set(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        if (mDecileCenterDistance == 0) {
            mDecileCenterDistance = mCircleCenterRadioSize / mList.size();
        }
        for (int i = 0; i < mList.size(); i++) {
            if (i == mSelect) {
                Log.e("白色", "第" + i + "项");
                onDrawSelectCircle(canvas, mList.get(i));
            }
            mLevePaint.setColor(mList.get(i).getBackgroundColor());
            float angle = mList.get(i).getAngle();// 每个角所占角度
            float radiusUnit = mCircleRadioSize / 10;
            // 知道当前角度，根据等级计算所在点XY
            PointF mPointF = caculateCircleCenter(angle, (mList.get(i)
                    .getLevel() * mCircelLevelSection + BASE_CIRCLE_RADIUS_PERCENT) * radiusUnit);
            canvas.drawCircle(mPointF.x, mPointF.y, mCircleRadioSize / 12 * mCircelLevelSection, mLevePaint);

            if (mNumPaint == null) {
                mNumPaint = new Paint();
                mNumPaint.setColor(android.graphics.Color.WHITE);
            }
            mNumPaint.setTextSize((int) (mCircleRadioSize / 12 * mCircelLevelSection));
            mNumPaint.setAntiAlias(true);
            // Shifting left and down by a third of the dot radius roughly centers the number,
            // since drawText anchors at the text's left baseline.
            canvas.drawText(String.valueOf(mList.get(i).getLevel() + 1),
                    mPointF.x - (mCircleRadioSize / 12 * mCircelLevelSection) / 3,   //X坐标-文字的大小
                    mPointF.y + (mCircleRadioSize / 12 * mCircelLevelSection) / 3,   //文字直径大小
                    mNumPaint);

        }
    }

    /**
     * Draws n diameters through the center at half-section steps from 0, giving 2n rays over the
     * full turn: each item direction plus midpoints between neighbours. Length is the outermost
     * ring, 3.5 + (n - 1) * section tenths; five items give rays every 36 degrees reaching 6.7
     * tenths.
     */
    private void onDrawLine(Canvas canvas) {
        float initAngle = 0;
        float mAngle = mAngleSection / 2;
        if (mDiameterPaint == null) {
            mDiameterPaint = new Paint();
            mDiameterPaint.setStrokeWidth(1);
        }
        mDiameterPaint.setColor(getResources().getColor(R.color.student_evaluate_line_color));

        Log.e("层级为", "层级为" + String.valueOf(mList.size() - 1));
        for (int i = 0; i < mList.size(); i++) {
            PointF mPointFOne = caculateCircleCenter((i * mAngle) + initAngle,
                    (mCircleRadioSize / 10) * (BASE_CIRCLE_RADIUS_PERCENT + (mList.size() - 1) * mCircelLevelSection));
            PointF mPointFTwo = caculateCircleCenter(((i * mAngle) + initAngle) + 180,
                    (mCircleRadioSize / 10) * (BASE_CIRCLE_RADIUS_PERCENT + (mList.size() - 1) * mCircelLevelSection));
            canvas.drawLine(mPointFOne.x, mPointFOne.y, mPointFTwo.x, mPointFTwo.y, mDiameterPaint);
        }

    }

    /**
     * Writes tags[i] one twelfth of the radius inside the rim, shifted left by radius / 14; the
     * label follows list position, so tags needs at least as many entries as the list.
     */
    private void onDrawText(Canvas canvas) {
        float initAngle = 0;
        float mAngle = mAngleSection;
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setColor(android.graphics.Color.WHITE);
        }
        mTextPaint.setTextSize(mCircleRadioSize / 15);
        mTextPaint.setAntiAlias(true);
        for (int i = 0; i < mList.size(); i++) {
            PointF mPointF = caculateCircleCenter((i * mAngle) + initAngle, mCircleRadioSize - (mCircleRadioSize / 12));
            canvas.drawText(tags[i],
                    mPointF.x - (mCircleRadioSize / 14),
                    mPointF.y + ((mCircleRadioSize / 12) / 4),
                    mTextPaint);
        }

    }

    /**
     * Converts tenths of the outer radius to pixels with an integer unit: radius 200 and size 4.5
     * give 20 * 4.5 = 90.
     */
    public int getLineRadio(float size) {
        return (int) ((mCircleRadioSize / 10) * size);
    }

    /**
     * Alpha grows 40 per step, so 1 gives 40 and 5 gives 200; values up to 6 stay within 255.
     */
    public int getLineAlpha(int size) {
        return ((size) * 40);
    }

    /**
     * Converts a polar position to view pixels: the item angle minus mAngleDIF, in degrees
     * clockwise from the positive x axis since screen y grows downward, at the given radius from
     * the view center. Five items, angle 288, radius 100 give 270 degrees, 100 px straight above
     * center.
     */
    public PointF caculateCircleCenter(float angle, float radio) {
        float mAngle = angle - mAngleDIF;
        double mMathNeed = Math.PI / 180;
        PointF mPointF = new PointF();
        mPointF.x = (float) (radio * Math.cos((mAngle * mMathNeed))) + ((float) getMeasuredWidth() / 2);
        mPointF.y = (float) (radio * Math.sin((mAngle * mMathNeed))) + ((float) getMeasuredHeight() / 2);
        return mPointF;
    }

    /**
     * Halo radius is the dot radius plus the gap between radius / 11 and radius / 12 scaled by the
     * section, leaving a thin white ring; radius 200 and five items give 12.8 + (18 - 16) * 0.8 =
     * 14.4 px.
     */
    private void onDrawSelectCircle(Canvas canvas, GeometryCircleItem geometryCircelItem) {

        float mSelect = (mCircleRadioSize / 11 * mCircelLevelSection) -
                (mCircleRadioSize / 12 * mCircelLevelSection);

        mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setColor(getResources().getColor(mCircleSelectColor));
        mSelectPaint.setStyle(Paint.Style.FILL);
        PointF mPointS = caculateCircleCenter(geometryCircelItem.getAngle(),
                (mCircleRadioSize / 10)
                        * (BASE_CIRCLE_RADIUS_PERCENT + (geometryCircelItem
                        .getLevel() * mCircelLevelSection)));
        canvas.drawCircle(mPointS.x, mPointS.y, mCircleRadioSize / 12 * mCircelLevelSection + mSelect, mSelectPaint);

    }

    /**
     * Joins every item's dot position in list order into a closed path filled at alpha 122, so the
     * corners coincide with the dots drawn afterwards.
     */
    public void onDrawPolygon(Canvas canvas) {
        if (CommonUtils.listEmpty(mList)) {
            pointFList = new ArrayList<PointF>();
            for (int i = 0; i < mList.size(); i++) {
                GeometryCircleItem geometryCircelItem = new GeometryCircleItem();
                geometryCircelItem = mList.get(i);
                PointF mPointS = new PointF();
                mPointS = caculateCircleCenter(geometryCircelItem.getAngle(),
                        (mCircleRadioSize / 10)
                                * (BASE_CIRCLE_RADIUS_PERCENT + (geometryCircelItem
                                .getLevel() * mCircelLevelSection)));
                pointFList.add(mPointS);
            }
            Paint p = new Paint();
            p.setColor(getResources().getColor(R.color.geometry_polygon_back_color)); //设置画笔颜色
            p.setAlpha(122);
            Path path1 = new Path();

            for (int i = 0; i < pointFList.size(); i++) {
                if (i == 0) {
                    path1.moveTo(pointFList.get(i).x, pointFList.get(i).y);//将画笔移动到第一个点上
                } else {
                    path1.lineTo(pointFList.get(i).x, pointFList.get(i).y);
                }

                if (i == pointFList.size() - 1) {
                    path1.close();//封闭
                }
            }
            canvas.drawPath(path1, p);
        }
    }


    /**
     * Same dot placement and halo as onDrawLevelCircle without the number, since polygon labels
     * carry the score.
     */
    private void onDrawPolygonLevelCircle(Canvas canvas) {
        center = new Point();
        center.set(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        if (mDecileCenterDistance == 0) {
            mDecileCenterDistance = mCircleCenterRadioSize / mList.size();
        }
        for (int i = 0; i < mList.size(); i++) {
            if (i == mSelect) {
                Log.e("白色", "第" + i + "项");
                onDrawSelectCircle(canvas, mList.get(i));
            }
            mLevePaint.setColor(mList.get(i).getBackgroundColor());
            float angle = mList.get(i).getAngle();// 每个角所占角度
            float radiusUnit = mCircleRadioSize / 10;
            // 知道当前角度，根据等级计算所在点XY
            PointF mPointF = caculateCircleCenter(
                    angle,
                    (mList.get(i).getLevel() * mCircelLevelSection + BASE_CIRCLE_RADIUS_PERCENT)
                            * radiusUnit
            );
            canvas.drawCircle(mPointF.x, mPointF.y, mCircleRadioSize / 12 * mCircelLevelSection, mLevePaint);
        }
    }

    /**
     * Polygon counterpart of onDrawCircle: same ring spacing and center, spokes only to item
     * directions, no center disc, and item rings at full alpha.
     */
    private void onDrawPolygonCircle(Canvas canvas) {
        center = new Point();
        center.set(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, mCircleRadioSize, mCirclePaint);
        mCircelLevelSection = 1f;
        if (mList.size() > 3) {
            mCircelLevelSection = mCircelLevelSection * 4 / mList.size();
        } else {
            mCircelLevelSection = mCircelLevelSection * 9 / 8;
        }
        onDrawPolygonLine(canvas);
        if (CommonUtils.listEmpty(mList)) {
            for (int i = 0; i < mList.size(); i++) {
                mLinePaint.setAlpha(255);
                // Logo的百分比必须大于中心圆的百分比
                canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(BASE_CIRCLE_RADIUS_PERCENT + i * mCircelLevelSection), mLinePaint);
            }
        } else { // 空集合 模糊的效果 默认为5个圆圈
            // These rings use whatever alpha mLinePaint last had.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(4.5f), mLinePaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(5.5f), mLinePaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(6.5f), mLinePaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(7.5f), mLinePaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getLineRadio(8.5f), mLinePaint);

        }

    }

    /**
     * One spoke per item from the outermost ring to center, which onDrawPolygonCircle has just
     * set.
     */
    private void onDrawPolygonLine(Canvas canvas) {
        float initAngle = 0;
        float mAngle = mAngleSection;
        mDiameterPaint = new Paint();
        mDiameterPaint.setColor(getResources().getColor(R.color.common_white));
        mDiameterPaint.setStrokeWidth(1);

        Log.e("层级为", "层级为" + String.valueOf(mList.size() - 1));
        for (int i = 0; i < mList.size(); i++) {
            PointF mPointFOne = caculateCircleCenter((i * mAngle) + initAngle,
                    (mCircleRadioSize / 10) * (BASE_CIRCLE_RADIUS_PERCENT + (mList.size() - 1) * mCircelLevelSection));
            canvas.drawLine(mPointFOne.x, mPointFOne.y, center.x, center.y, mDiameterPaint);
        }

    }

    /**
     * Each label reads tag:score with score level + 1, placed one seventh of the radius inside the
     * rim and shifted left by radius / 9.
     */
    private void onDrawPolygonText(Canvas canvas) {
        float initAngle = 0;
        float mAngle = mAngleSection;
        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setColor(android.graphics.Color.WHITE);
        }
        mTextPaint.setTextSize(mCircleRadioSize / 16);
        mTextPaint.setAntiAlias(true);
        for (int i = 0; i < mList.size(); i++) {
            PointF mPointF = caculateCircleCenter((i * mAngle) + initAngle, mCircleRadioSize - (mCircleRadioSize / 7));
            String strContent = "";
            if (mPointF.x == center.x) {
                int score = mList.get(i).getLevel() + 1;
                strContent = tags[i] + ":" + score + "分";
            } else {
                int score = mList.get(i).getLevel() + 1;
                strContent = tags[i] + ":" + score + "分";
            }
            canvas.drawText(strContent,
                    mPointF.x - (mCircleRadioSize / 9),       //X坐标
                    mPointF.y + ((mCircleRadioSize / 12) / 4),//Y坐标
                    mTextPaint);
        }

    }

    /**
     * Registers the callback for presses outside the outer disc; null turns it off, since every
     * call site checks for null.
     */
    public void setContainCircleListen(ContainBackInterface containCircleListen) {
        this.mContainBackInterface = containCircleListen;
    }

    public interface ContainBackInterface {
        /**
         * 圆圈外部点击回调
         */
        public void callBackFunction();
    }

    /**
     * Returns true when the event lies farther from center than the outer radius, that is outside
     * the disc; it also overwrites mPointDown.
     */
    private boolean isContainCircle(MotionEvent event) {
        mPointDown = new PointF();
        mPointDown.set(event.getX(), event.getY());
        double mRadio = getRadio(mPointDown, center);
        return mRadio > mCircleRadioSize;
    }


    public boolean isbPolygon() {
        return bPolygon;
    }

    public void setbPolygon(boolean bPolygon) {
        this.bPolygon = bPolygon;
    }

    public boolean isbTouch() {
        return bTouch;
    }

    public void setbTouch(boolean bTouch) {
        this.bTouch = bTouch;
    }

    /**
     * Returns true for every event so the view keeps receiving a gesture's moves and up. With
     * touch disabled only the outside callback runs; otherwise a move applies whole level steps as
     * the finger's distance from center changes, and an up either sets the level directly on a tap
     * or applies the remaining step.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mContainBackInterface != null && !bTouch && isContainCircle(event)) {
            mContainBackInterface.callBackFunction();
        }
        if (bTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("按下", "\n按下:");
                    isDragStepped = false;
                    mPointDown = new PointF();
                    mPointDown.set(event.getX(), event.getY());
                    // The rounded distance decides both flags; isInCircleCenter is only ever set
                    // here.
                    double mRadio = Math.rint(getRadio(mPointDown, center));
                    if (mRadio < mCircleCenterRadioSize) {
                        isInCircleCenter = true;
                    }
                    if (mRadio > mCircleRadioSize) {
                        isInCircleAll = true;
                    } else {
                        isInCircleAll = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("抬起", "\n抬起:");
                    mPointUp = new PointF();
                    mPointUp.set(event.getX(), event.getY());
                    // A tap is an up at exactly the down coordinates with no step applied; it sets
                    // the absolute level from the distance to center. Step 13 and a tap 40 px out
                    // give 40 / 13 = 3, shown as 4.
                    if ((mPointUp.x == mPointDown.x && mPointUp.y == mPointDown.y) && isInCircleCenter && !isDragStepped) {
                        PointF mInitPoint = new PointF();
                        mInitPoint.set(center.x, center.y);
                        mSelect = getSelectItem(mPointUp);
                        mLevel = getSelectLevel(mInitPoint, mPointUp, center);

                        if (mSelect < mList.size() && mSelect > -1) {// 防止不在几等分中的地方所导致的
                            // 位置在范围内才执行操作
                            GeometryCircleItem geometryCircelItem = mList.get(mSelect);
                            int mSetLevel = mLevel;
                            // Clamped to 0 .. n - 1, the range of ring positions.
                            if (mSetLevel < 0) {
                                mSetLevel = 0;
                            }
                            if (mSetLevel > (mList.size() - 1)) {
                                mSetLevel = mList.size() - 1;
                            }
                            geometryCircelItem.setLevel(mSetLevel);
                            mLevel = 0;
                            invalidate();
                        }

                    } else if (isInCircleCenter) {
                        // Otherwise the radial change since the last anchor is added to the
                        // current level.
                        mSelect = getSelectItem(mPointUp);
                        mLevel = getSelectLevel(mPointDown, mPointUp, center);

                        if (mSelect < mList.size() && mSelect > -1) {// 防止不在几等分中的地方所导致的
                            // 位置在范围内才执行操作
                            GeometryCircleItem geometryCircelItem = mList.get(mSelect);
                            int mSetLevel = geometryCircelItem.getLevel() + mLevel;           //将要插入到第mSelect位置上的值
                            if (mSetLevel < 0) {
                                mSetLevel = 0;
                            }
                            if (mSetLevel > (mList.size() - 1)) {
                                mSetLevel = mList.size() - 1;
                            }
                            geometryCircelItem.setLevel(mSetLevel);
                            mLevel = 0;
                            invalidate();
                        }
                    }
                    isInCircleCenter = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("移动", "移动:");
                    mPointMove = new PointF();
                    mPointMove.set(event.getX(), event.getY());
                    // Each move measures from the anchor; after a whole step the anchor jumps
                    // here, so a slow drag outward raises one level per mDecileCenterDistance
                    // pixels.
                    if (isInCircleCenter) {
                        mSelect = getSelectItem(mPointMove);
                        mLevel = getSelectLevel(mPointDown, mPointMove, center);
                        if (mLevel == 0) {
                            // 重新绘制数据
                            invalidate();
                        } else {
                            if (mSelect < mList.size() && mSelect > -1) {// 防止不在几等分中的地方所导致的
                                // 位置在范围内才执行操作
                                GeometryCircleItem geometryCircelItem = mList.get(mSelect);
                                int mSetLevel = geometryCircelItem.getLevel() + mLevel;              //将要插入到第mSelect位置上的值
                                if (mSetLevel < 0) {
                                    mSetLevel = 0;
                                }
                                if (mSetLevel > (mList.size() - 1)) {
                                    mSetLevel = mList.size() - 1;
                                }
                                geometryCircelItem.setLevel(mSetLevel);
                                // Moving the anchor keeps this step from being counted again on
                                // the next move.
                                if (mLevel != 0) {
                                    mPointDown = mPointMove;
                                    isDragStepped = true;
                                }
                                mLevel = 0;
                                invalidate();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Runs after the action is handled; the flag set at ACTION_DOWN fires the callback
            // within that same event and is then cleared.
            if (mContainBackInterface != null && isInCircleAll) {
                mContainBackInterface.callBackFunction();
                isInCircleAll = false;
            }
        }

        return true;
    }

    /**
     * Maps the touch angle to a sector: the offset (150, 90 or 54) equals mAngleDIF plus half a
     * section, turning the start of item 0's sector to 0, and dividing by the section gives the
     * index. Five items, touch straight up: (270 + 54) / 72 = 4.5, item 4, drawn at 270. Other
     * counts return -1.
     */
    protected int getSelectItem(PointF mPointMove) {
        int mSelect = -1;
        double mAngle = Math.rint(getAngle(mPointMove, center));     //区域
        if (mList.size() == 3) {
            mSelect = (int) ((mAngle + 150) / (angles[2] - angles[1]));    //算出mSelect的位置
        } else if (mList.size() == 4) {
            mSelect = (int) ((mAngle + 90) / (angles[2] - angles[1]));    //算出mSelect的位置
        } else if (mList.size() == 5) {
            mSelect = (int) ((mAngle + 54) / (angles[2] - angles[1]));    //算出mSelect的位置
        }

        // A result past the last index is the part of the sectors that lies just below 360
        // degrees, and wraps around to the start.
        if (mSelect > (mList.size() - 1)) {
            mSelect = mSelect % mList.size();
        }
        Log.e("选择的区域是", "mSelect:      " + mSelect);
        return mSelect;
    }

    /**
     * Returns signed whole steps between the two rounded distances from center, positive when the
     * second point is farther out, truncated toward zero. Step 13, points at 30 and 58 px give 28
     * / 13 = 2.
     */
    protected int getSelectLevel(PointF mPointDown, PointF mPointMove, Point center) {
        double mRadioDown = Math.rint(getRadio(mPointDown, center));
        double mRadioMove = Math.rint(getRadio(mPointMove, center));
        double mDistance = Math.abs(mRadioDown - mRadioMove);
        int mLevel = (int) (mDistance / mDecileCenterDistance);
        Log.e("等分的距离", "mDecileCenterDistance:      " + mDecileCenterDistance);
        Log.e("相隔的距离", "mDistance:      " + mDistance);
        if (mLevel != 0) {
            if (mRadioDown - mRadioMove > 0) {
                mLevel = -mLevel;
            }
            Log.e("提升的等级是", "mLevel:      " + mLevel);
        }

        return mLevel;
    }

    /**
     * Euclidean distance; the abs calls leave the result unchanged since each term is squared.
     */
    protected double getRadio(PointF mPointF, Point center) {
        double _x = Math.abs(mPointF.x - center.x);
        double _y = Math.abs(mPointF.y - center.y);
        return Math.sqrt((_x * _x) + (_y * _y));
    }

    /**
     * Returns the point's angle around center in [0, 360), clockwise on screen from the positive x
     * axis, the convention caculateCircleCenter uses, so it compares with item angles. Offsets are
     * truncated to whole pixels first, and the exact center returns 0.
     */
    protected double getAngle(PointF mPointF, Point center) {
        int x = (int) (Math.abs(mPointF.x - center.x));
        int y = (int) (Math.abs(mPointF.y - center.y));
        int downx = (int) (mPointF.x - center.x);
        int downy = (int) (mPointF.y - center.y);
        double tan = 0.0;
        double tankz = 0.0;

        double angle = 0;

        // Above-right: 360 minus the angle above the axis, so 45 degrees up-right becomes 315.
        if ((downx) > 0 && (downy) < 0) {                //第一象限，y>0 x>0
            tankz = y;
            tan = tankz / (double) x;
            angle = Math.toDegrees(Math.atan(tan));
            angle = 360 - angle;

        } else if ((downx) < 0 && (downy) < 0) {        //第二象限，y>0 x<0
            tankz = x;
            tan = tankz / (double) y;
            angle = (Math.toDegrees(Math.atan(tan))) + 90;
            angle = 360 - angle;

        } else if ((downx) < 0 && (downy) > 0) {        //第三象限
            tankz = y;
            tan = tankz / (double) x;
            angle = (Math.toDegrees(Math.atan(tan))) + 180;
            angle = 360 - angle;

        } else if ((downx) > 0 && (downy) > 0) {              //第四象限
            tankz = x;
            tan = tankz / (double) y;
            angle = (Math.toDegrees(Math.atan(tan))) + 270;
            angle = 360 - angle;

        } else if ((downx) < 0 && (downy) == 0) {
            angle = 180;

        } else if ((downx) > 0 && (downy) == 0) {
            angle = 0;

        } else if ((downx) == 0 && (downy) > 0) {
            angle = 90;

        } else if ((downx) == 0 && (downy) < 0) {
            angle = 270;

        }


        Log.e("获取的角度", "angle:      " + angle);
        return angle;
    }

}
