/*
 * Part of the stand-in for the times-square calendar (com.squareup.timessquare); the served 1.6.5
 * makes this class package-private: what the picker knows of one day cell, kept as the cell's tag.
 */
package com.squareup.timessquare;

import java.util.Date;

public class MonthCellDescriptor {

    private final Date mDate;
    private final boolean mIsCurrentMonth;
    private final boolean mIsToday;
    private final boolean mIsSelectable;

    MonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isToday, boolean isSelectable) {
        mDate = date;
        mIsCurrentMonth = isCurrentMonth;
        mIsToday = isToday;
        mIsSelectable = isSelectable;
    }

    Date getDate() {
        return mDate;
    }

    boolean isSelectable() {
        return mIsSelectable;
    }

    public boolean isCurrentMonth() {
        return mIsCurrentMonth;
    }

    public boolean isToday() {
        return mIsToday;
    }
}
