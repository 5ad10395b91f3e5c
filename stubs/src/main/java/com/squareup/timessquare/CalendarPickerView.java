/*
 * Stand-in for the times-square calendar (com.squareup.timessquare); the served 1.6.5 does not fit
 * the app's calls: a scrolling list of month grids from the first to the last date given to init,
 * one CalendarCellView a day, built by the DayViewAdapter when one is set. Every cell carries its
 * MonthCellDescriptor as tag and is passed through the decorators whenever the cells change; a tap
 * on a day in range selects it (getSelectedDate).
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ScrollView {

    public enum SelectionMode {
        SINGLE
    }

    /**
     * The weekday headers come from this fixed array, not from the locale's short day names as in
     * times-square.
     */
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final LinearLayout mMonths;
    private final List<CalendarCellView> mCells = new ArrayList<>();
    private List<CalendarCellDecorator> mDecorators;
    private DayViewAdapter mDayViewAdapter;
    private Calendar mMinCal;
    private Calendar mMaxCal;
    private Date mSelectedDate;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonths = new LinearLayout(context);
        mMonths.setOrientation(LinearLayout.VERTICAL);
        addView(mMonths, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        mMinCal = dayOf(minDate);
        mMaxCal = dayOf(maxDate);
        mSelectedDate = null;
        build();
        return new FluentInitializer();
    }

    public void setCustomDayView(DayViewAdapter dayViewAdapter) {
        mDayViewAdapter = dayViewAdapter;
        if (mMinCal != null) {
            build();
        }
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        mDecorators = decorators;
        refresh();
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    public class FluentInitializer {
        /**
         * The mode is ignored, and only single selection exists here. times-square also offers
         * multiple and range selection.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        /** Selects the date's day when it lies between the init dates; otherwise nothing is selected. */
        public FluentInitializer withSelectedDate(Date selectedDate) {
            // A date outside the range is skipped silently here, whereas times-square throws
            // IllegalArgumentException. This test also accepts the day of maxDate, which
            // times-square treats as exclusive.
            Calendar day = dayOf(selectedDate);
            if (!day.before(mMinCal) && !day.after(mMaxCal)) {
                mSelectedDate = day.getTime();
                refresh();
            }
            return this;
        }
    }

    private void build() {
        mMonths.removeAllViews();
        mCells.clear();
        Calendar month = (Calendar) mMinCal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.after(mMaxCal)) {
            addMonth(month);
            month.add(Calendar.MONTH, 1);
        }
        refresh();
    }

    private void addMonth(Calendar month) {
        Context context = getContext();
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(8), 0, dp(8));
        title.setText(new SimpleDateFormat("yyyy年M月", Locale.getDefault()).format(month.getTime()));
        mMonths.addView(title);

        LinearLayout weekdays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView weekday = new TextView(context);
            weekday.setGravity(Gravity.CENTER);
            weekday.setText(WEEKDAYS[(month.getFirstDayOfWeek() - 1 + i) % 7]);
            weekdays.addView(weekday, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mMonths.addView(weekdays);

        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        int monthIndex = month.get(Calendar.MONTH);
        do {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                week.addView(makeCell(day, day.get(Calendar.MONTH) == monthIndex),
                        new LinearLayout.LayoutParams(0, dp(48), 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            mMonths.addView(week);
        } while (day.get(Calendar.MONTH) == monthIndex);
    }

    private CalendarCellView makeCell(Calendar day, boolean isCurrentMonth) {
        CalendarCellView cell = new CalendarCellView(getContext(), null);
        if (mDayViewAdapter != null) {
            mDayViewAdapter.makeCellView(cell);
        } else {
            TextView dayOfMonth = new TextView(getContext());
            dayOfMonth.setGravity(Gravity.CENTER);
            cell.addView(dayOfMonth, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setDayOfMonthTextView(dayOfMonth);
        }
        cell.getDayOfMonthTextView().setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        boolean isSelectable = isCurrentMonth && !day.before(mMinCal) && !day.after(mMaxCal);
        cell.setTag(new MonthCellDescriptor(day.getTime(), isCurrentMonth,
                day.equals(dayOf(new Date())), isSelectable));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthCellDescriptor descriptor = (MonthCellDescriptor) v.getTag();
                if (descriptor.isSelectable()) {
                    mSelectedDate = descriptor.getDate();
                    refresh();
                }
            }
        });
        mCells.add(cell);
        return cell;
    }

    /** Brings each cell's selected state up to date and runs the decorators over it. */
    private void refresh() {
        for (CalendarCellView cell : mCells) {
            MonthCellDescriptor descriptor = (MonthCellDescriptor) cell.getTag();
            boolean isSelected = descriptor.getDate().equals(mSelectedDate);
            cell.setSelected(isSelected);
            cell.setBackgroundColor(isSelected ? 0x3300A0E9 : Color.TRANSPARENT);
            if (mDecorators != null) {
                for (CalendarCellDecorator decorator : mDecorators) {
                    decorator.decorate(cell, descriptor.getDate());
                }
            }
        }
    }

    private static Calendar dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
