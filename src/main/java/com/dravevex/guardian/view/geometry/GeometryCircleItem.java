/*
 * Plain data holder for one sector. Angle, level and colour can be set and read back, while tag
 * has only a setter here.
 */
package com.dravevex.guardian.view.geometry;

/**
 * One sector of GeometryCircleView: its angle, level (score − 1), colour and tag.
 */
public class GeometryCircleItem {

    private float angle;
    private int level;
    private int backgroundColor;
    private String tag;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
