/*
 * Part of the stand-in for the times-square calendar (com.squareup.timessquare); the served 1.6.5
 * does not fit the app's calls: fills a new day cell with its views and hands them to the cell's
 * setters.
 */
package com.squareup.timessquare;

public interface DayViewAdapter {
    void makeCellView(CalendarCellView parent);
}
