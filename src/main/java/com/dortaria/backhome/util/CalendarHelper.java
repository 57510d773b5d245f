/*
 * Chains set-up calls on a CalendarView: each method passes its argument to the view and returns
 * the helper. setCalendarView must come first, since the other methods use the stored view without
 * checking it.
 */
package com.dortaria.backhome.util;

import com.dortaria.backhome.widget.calendar.CalendarView;

import java.util.Calendar;

/**
 * Sets up a {@link CalendarView} in one chain: the month to show, how each cell is drawn and what
 * a tap on a day does.
 */
public class CalendarHelper {
    /**
     * Set by setCalendarView and null until then.
     */
    private CalendarView calendarView;

    /** A helper for one set-up chain; it keeps no view once the chain is done with. */
    public static CalendarHelper getInstance() {
        // Returns a new helper on every call, so separate chains never share a view.
        return new CalendarHelper();
    }

    /** The view the following calls set up. */
    public CalendarHelper setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
        return this;
    }

    /** Shows the month of this date. */
    public CalendarHelper setCalendar(Calendar calendar) {
        calendarView.setCalendar(calendar);
        return this;
    }

    /**
     * Draws each cell: node.type tells a header cell (its data a String) from a day of this month
     * or of a month next to it (its data a Calendar).
     */
    public CalendarHelper setItemShowStyleListener(CalendarView.OnShowCalendarItemListener listener) {
        calendarView.setOnShowCalendarItemListener(listener);
        return this;
    }

    public CalendarHelper setOnDateSelectedListener(CalendarView.OnDateSelectedListener listener) {
        calendarView.setOnDateSelectedListener(listener);
        return this;
    }
}
