/*
 * Part of the stand-in for the times-square calendar (com.squareup.timessquare); the served 1.6.5
 * lacks the status views the app decorates: one day cell. A DayViewAdapter (or the picker, by
 * default) puts the views in it and registers them with the setters.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CalendarCellView extends FrameLayout {

    private TextView mDayOfMonthTextView;
    private TextView mDayOfMonthBackgroundTextView;
    private ImageView mDayStatusImageView;
    private TextView mStatusTextView;

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getDayOfMonthTextView() {
        return mDayOfMonthTextView;
    }

    public void setDayOfMonthTextView(TextView textView) {
        mDayOfMonthTextView = textView;
    }

    public TextView getDayOfMonthBackgroundTextView() {
        return mDayOfMonthBackgroundTextView;
    }

    public void setDayOfMonthBackgroundTextView(TextView textView) {
        mDayOfMonthBackgroundTextView = textView;
    }

    public ImageView getDayStatusImageView() {
        return mDayStatusImageView;
    }

    public void setDayStatusImageView(ImageView imageView) {
        mDayStatusImageView = imageView;
    }

    public TextView getStatusTextView() {
        return mStatusTextView;
    }

    public void setStatusTextView(TextView textView) {
        mStatusTextView = textView;
    }
}
