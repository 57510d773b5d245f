/*
 * Checks four household rules that need no server: how the door sign treats the time, how the
 * budget field's input filter accepts typed text, how the calendar grid lays out cells and reports
 * a selected day, and how the tag flow layout wraps tags and follows its adapter. The view tests
 * build widgets on a bare Robolectric Activity. They then pass them through layout(), so adapter
 * binding and posted work have finished before anything is asserted.
 */
package com.dortaria.backhome.household;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannedString;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.household.util.DoorSignUtil;
import com.dortaria.backhome.household.widget.flowlayout.FlowLayout;
import com.dortaria.backhome.household.widget.flowlayout.TagFlowLayout;
import com.dortaria.backhome.household.widget.flowlayout.adapter.TagAdapter;
import com.dortaria.backhome.widget.calendar.CalendarView;
import com.dpower.st.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseholdRulesTest {

    /**
     * Measures with an exact width and an at-most height, so the content decides the height, then
     * lays the view out at that measured height. Idling the main looper afterwards runs
     * RecyclerView binding and posted callbacks. Call it again after changing data or selection,
     * or the children still show the old state.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The 999 ms remainder is in the input, so the expected hash matches only if the sign
     * truncates the time to whole seconds, giving 1700000000, before hashing it with door id "3".
     */
    @Test
    public void doorSignUsesWholeSecondsAndTheDoorId() {
        // MD5("t=1700000000&doorId=3&secretKey=YOUR_DOOR_SECRET_KEY")
        assertEquals("d8ca1c6a040163137786bd3e37237840", DoorSignUtil.generateSign(1700000000999L, "3"));
    }

    /** The text after typing into the budget field through its filter. */
    private static String type(String before, String typed) {
        // The typed text is offered as an insertion at the end of the current text, because dest
        // start and end are both before.length(). A null return means the filter accepts the input
        // as typed, so the typed text is appended. Any other return, including an empty string,
        // replaces what was typed.
        CharSequence out = new HomeDecorationInformationSubmitActivity.CashierInputFilter()
                .filter(typed, 0, typed.length(), new SpannedString(before), before.length(), before.length());
        return before + (out == null ? typed : out);
    }

    @Test
    public void budgetTakesAnAmountWithAtMostTwoDecimals() {
        assertEquals("12.", type("12", "."));
        assertEquals("12.5", type("12.", "5"));
        assertEquals("12.56", type("12.5", "6"));
        // A third decimal is dropped, so "12.56" plus "7" stays "12.56".
        assertEquals("12.56", type("12.56", "7"));
        // A second point is refused once one is present.
        assertEquals("12.5", type("12.5", "."));
        // A point cannot start an empty field.
        assertEquals("", type("", "."));
        // A digit after a leading "0" is refused, so "05" never forms.
        assertEquals("0", type("0", "5"));
        assertEquals("12", type("12", "a"));
        // A further digit after the ten-digit 2147483647 is refused.
        assertEquals("2147483647", type("2147483647", "0"));
        // pasted text with more than one point is refused, with or without a point already there
        assertEquals("", type("", "1.2.3"));
        assertEquals("1.2", type("1.2", "3.4"));
    }

    @Test
    public void calendarShowsWholeWeeksAndReportsTheTappedDay() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CalendarView calendarView = new CalendarView(activity);
        List<String> cells = new ArrayList<>();
        List<Calendar> picked = new ArrayList<>();
        // Records each bound cell as "type:value". A Calendar value is reduced to its day of
        // month, and any other value, such as a weekday header, is kept as is. The adapter
        // position is written into the cell.
        calendarView.setOnShowCalendarItemListener((cell, node, position) -> {
            Object value = node.data;
            cells.add(node.type + ":" + (value instanceof Calendar ? ((Calendar) value).get(Calendar.DAY_OF_MONTH) : value));
            cell.setText(String.valueOf(position));
        });
        calendarView.setOnDateSelectedListener(picked::add);
        Calendar december = Calendar.getInstance();
        december.set(2026, Calendar.DECEMBER, 15);
        // The month is set before the first layout, so the grid binds December cells on its first
        // pass.
        calendarView.setCalendar(december);
        layout(calendarView, 700, 5000);

        // December 2026 starts on a Tuesday and ends on a Thursday: 7 + 2 + 31 + 2 cells
        RecyclerView grid = (RecyclerView) calendarView.getChildAt(0);
        // From the recorded cells, type 100 is a weekday header, 101 is a day of the shown month
        // and 102 is a day from a neighbouring month.
        assertEquals(42, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("100:周日", "100:周一"), cells.subList(0, 2));
        // Positions 7 and 8 hold November 29 and 30 and position 9 is December 1, so each week row
        // starts on Sunday.
        assertEquals(Arrays.asList("102:29", "102:30", "101:1"), cells.subList(7, 10));
        // Position 39 is December 31, and positions 40 and 41 fill the last week with January 1
        // and 2.
        assertEquals(Arrays.asList("101:31", "102:1", "102:2"), cells.subList(39, 42));

        // Position 3 is a weekday header, and tapping it reports no date.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(picked.isEmpty());
        grid.findViewHolderForAdapterPosition(9).itemView.performClick();
        // Laying out again rebinds the cells, so the new selected state reaches the views checked
        // below.
        layout(calendarView, 700, 5000);
        assertEquals(1, picked.get(0).get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, picked.get(0).get(Calendar.MONTH));
        assertTrue(grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv_calendar_cell).isSelected());
        assertFalse(grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_calendar_cell).isSelected());
    }

    @Test
    public void tagsWrapToNewLinesAndFollowTheAdapter() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TagFlowLayout tags = new TagFlowLayout(activity);
        List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c"));
        TagAdapter<String> adapter = new TagAdapter<String>(data) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView view = new TextView(activity);
                view.setText(s);
                view.setWidth(200);
                return view;
            }
        };
        tags.setAdapter(adapter);
        // The selection is set before the first layout, and the check below shows it applies to
        // the child views created later.
        adapter.setSelectedPositions(1);
        // 200 px wide tags with 5 dp margins: two fit a line of 500 px, the third wraps
        layout(tags, 500, 2000);
        assertEquals(3, tags.getChildCount());
        assertTrue(tags.getChildAt(1).isSelected());
        // Equal tops show the first two tags share a line.
        assertEquals(tags.getChildAt(0).getTop(), tags.getChildAt(1).getTop());
        assertTrue(tags.getChildAt(2).getTop() > tags.getChildAt(0).getBottom());

        data.add("d");
        // notifyDataChanged rebuilds the children from the grown list, giving four views after the
        // next layout.
        adapter.notifyDataChanged();
        layout(tags, 500, 2000);
        assertEquals(4, tags.getChildCount());
        assertEquals("d", ((TextView) tags.getChildAt(3)).getText().toString());
        // The new tag lands on the second line beside the third, because two 200 px tags fit a
        // line.
        assertEquals(tags.getChildAt(2).getTop(), tags.getChildAt(3).getTop());
    }
}
