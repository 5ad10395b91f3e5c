/*
 * Part of the stand-in for the times-square calendar (com.squareup.timessquare); the served 1.6.5
 * does not fit the app's calls: styles a day cell after the picker has filled it.
 */
package com.squareup.timessquare;

import java.util.Date;

public interface CalendarCellDecorator {
    void decorate(CalendarCellView cellView, Date date);
}
