/*
 * Stand-in for Android-PickerView 3.x's com.bigkoo.pickerview.TimePickerView: a dialog with a number
 * column for each field the type turns on (year, month, day, hour, minute, second), starting at the
 * set date, kept within the range; reports the picked date on OK.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        /** v: null, show() takes no view. */
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar start;
        private Calendar end;
        private Calendar date = Calendar.getInstance();
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** year, month, day, hours, minutes, seconds: which columns show. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private Calendar date;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        date = (Calendar) builder.date.clone();
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void show() {
        final NumberPicker[] columns = new NumberPicker[FIELDS.length];
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker column = new NumberPicker(builder.context);
            if (FIELDS[i] == Calendar.YEAR) {
                column.setMinValue(builder.start != null ? builder.start.get(Calendar.YEAR) : 1900);
                column.setMaxValue(builder.end != null ? builder.end.get(Calendar.YEAR) : 2100);
            } else {
                // These columns span their field's full Calendar range whatever the set range or
                // chosen month; days always go up to 31. The library's wheels narrow to the range
                // and to the month's real day count. Here, picked() only clamps the day and the
                // whole date after OK.
                column.setMinValue(shown(FIELDS[i], date.getActualMinimum(FIELDS[i])));
                column.setMaxValue(shown(FIELDS[i], date.getMaximum(FIELDS[i])));
            }
            column.setValue(shown(FIELDS[i], date.get(FIELDS[i])));
            layout.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            columns[i] = column;
        }
        new AlertDialog.Builder(builder.context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    builder.listener.onTimeSelect(picked(columns).getTime(), null);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Months show from 1. */
    private static int shown(int field, int value) {
        return field == Calendar.MONTH ? value + 1 : value;
    }

    private Calendar picked(NumberPicker[] columns) {
        Calendar picked = (Calendar) date.clone();
        int day = picked.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (columns[i] == null) {
                continue;
            }
            int value = columns[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                day = value;
            } else {
                picked.set(FIELDS[i], value);
            }
        }
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (builder.start != null && picked.before(builder.start)) {
            picked = (Calendar) builder.start.clone();
        }
        if (builder.end != null && picked.after(builder.end)) {
            picked = (Calendar) builder.end.clone();
        }
        date = picked;
        return picked;
    }
}
