/*
 * Checks CalendarHelper wired to a CalendarView inside a bare activity. Cells are bound through
 * the style listener: headers show their label and day cells show the day of month. The view is
 * then measured and laid out by hand so the grid creates its cells. Clicking a header reports
 * nothing. Clicking a day reports that day's Calendar and marks its cell as selected.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.widget.calendar.CalendarView;
import com.dpower.st.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    /**
     * Measures at exactly 720 wide and at most 1280 high, lays out at the measured height, then
     * idles the main looper so posted layout work runs before cells are looked up.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingADaySelectsItAndReportsItsDate() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CalendarView calendarView = new CalendarView(activity);
        activity.setContentView(calendarView);
        List<Calendar> selected = new ArrayList<>();
        // March 2026 starts on a Sunday: 7 header cells, then day 1 at position 7.
        CalendarHelper.getInstance()
                .setCalendarView(calendarView)
                .setCalendar(new GregorianCalendar(2026, Calendar.MARCH, 10))
                .setItemShowStyleListener((cell, node, position) -> cell.setText(
                        node.type == CalendarView.CalendarViewCellNode.TYPE_HEADER ? (String) node.data
                                : String.valueOf(((Calendar) node.data).get(Calendar.DAY_OF_MONTH))))
                .setOnDateSelectedListener(selected::add);
        // Lays the view out so that grid positions have views before any findViewByPosition call.
        layout(calendarView);

        // The grid is the CalendarView's first child.
        RecyclerView grid = (RecyclerView) calendarView.getChildAt(0);
        // Position 0 is a header cell, so clicking it must report no date.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(selected.isEmpty());

        // Day 15 sits at position 21: 7 header cells plus 14 cells for days 1 to 14.
        View day15 = grid.getLayoutManager().findViewByPosition(7 + 14);
        assertEquals("15", ((TextView) day15.findViewById(R.id.tv_calendar_cell)).getText().toString());
        day15.performClick();
        // Lays out again so the selection change is rebound into the cells.
        layout(calendarView);

        assertEquals(1, selected.size());
        assertEquals(15, selected.get(0).get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, selected.get(0).get(Calendar.MONTH));
        // The view at position 21 is looked up again after the relayout instead of reusing the
        // earlier reference.
        assertTrue(grid.getLayoutManager().findViewByPosition(7 + 14).findViewById(R.id.tv_calendar_cell).isSelected());
    }
}
