/*
 * Builds the child views of one calendar day cell and hands each to the cell through its setters,
 * so that the calendar library can fill and show them later. makeCellView stacks four views in the
 * cell with FrameLayout parameters: a round theme-coloured mark, the day number, a small status
 * icon and a one-line status text. The mark, the icon and the text start invisible, and only the
 * day number is visible at first. The order of the addView calls sets the drawing order, so the
 * mark is added first to sit beneath the number.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.CommonUtils;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.DayViewAdapter;

/**
 * Day cell of the course calendars: the day number over a round mark shown for today, a lesson
 * status icon in the top right corner and a short status text (e.g. the reason of an absence)
 * along the bottom. {@link CourseCalendarDecorator} fills them in.
 */
public class CourseCalendarAdapter implements DayViewAdapter {

    @Override
    public void makeCellView(CalendarCellView parent) {
        Context context = parent.getContext();

        // The mark is a plain oval drawable tinted with the theme colour. It is only the
        // background of an otherwise empty TextView.
        GradientDrawable todayMark = new GradientDrawable();
        todayMark.setShape(GradientDrawable.OVAL);
        todayMark.setColor(context.getResources().getColor(R.color.common_theme_color1));
        TextView background = new TextView(context);
        background.setBackground(todayMark);
        background.setVisibility(View.INVISIBLE);
        // The same 30dp size, converted to pixels, is used for both width and height so the oval
        // draws as a circle centred in the cell.
        int markSize = CommonUtils.dip2px(context, 30);
        parent.addView(background, new FrameLayout.LayoutParams(markSize, markSize, Gravity.CENTER));
        parent.setDayOfMonthBackgroundTextView(background);

        TextView dayOfMonth = new TextView(context);
        dayOfMonth.setGravity(Gravity.CENTER);
        dayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The number fills the whole cell and is centred within it, so it lies on top of the
        // centred mark.
        parent.addView(dayOfMonth, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setDayOfMonthTextView(dayOfMonth);

        ImageView status = new ImageView(context);
        status.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        status.setVisibility(View.INVISIBLE);
        int iconSize = CommonUtils.dip2px(context, 12);
        // The icon is pinned to the top-right corner in a 12dp square. CENTER_INSIDE shrinks
        // larger icons to fit without cropping them.
        parent.addView(status, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.RIGHT));
        parent.setDayStatusImageView(status);

        TextView statusText = new TextView(context);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        statusText.setTextColor(context.getResources().getColor(R.color.common_warn_assist_font_color));
        // Keeping to a single line with an end ellipsis stops a long text from wrapping upward
        // over the day number.
        statusText.setSingleLine(true);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setVisibility(View.INVISIBLE);
        parent.addView(statusText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        parent.setStatusTextView(statusText);
    }
}
