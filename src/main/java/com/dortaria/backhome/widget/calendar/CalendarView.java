/*
 * Renders one month as a 7-column grid in a RecyclerView: seven week-header cells first, then
 * trailing days of the previous month, the days of the month, and leading days of the next month
 * that fill out the last week. initCalendar refills the shared calendarData list whenever the
 * month or the header changes, and reuses a single adapter. Drawing each cell is delegated to
 * OnShowCalendarItemListener, which must be set before binding. A tapped day is remembered by list
 * position, highlighted, and reported through OnDateSelectedListener; header taps are ignored.
 */
package com.dortaria.backhome.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.backhome.common.adapter.recyclerview.AbstractRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.widget.decoration.GridCellSpaceItemDecoration;
import com.dpower.st.owner.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/***
 * <p/>
 * 类描述：这是一个日历View<br>
 * 功能：呈现月视图的日历<br>
 * <p/>
 * Describe  用于日历控件的绘制显示
 */
public class CalendarView extends LinearLayout {

    /**
     * Used when setHeaderText was never called. The order runs Sunday to Saturday to match the
     * column layout.
     */
    private static final String[] DEFAULT_HEADER_TEXT = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private Context context;
    private RecyclerView calendarView;
    private Calendar calendar;
    private OnShowCalendarItemListener onShowCalendarItemListener;
    private OnDateSelectedListener onDateSelectedListener;
    private LinkedList<CalendarViewCellNode> calendarData = new LinkedList<>();
    // 表头标题，默认为：["周日", "周一", "周二", "周三", "周四", "周五", "周六"]；长度必须为7否则抛异常
    private String[] headerText;

    public CalendarView(Context context) {
        super(context);
        initSelf(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSelf(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSelf(context);
    }

    private void initSelf(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_calendar_view_layout, this, true);
        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initCalendarView(context);
    }

    private void initCalendarView(Context context) {
        // The inflated layout must have the RecyclerView as this view's first child, otherwise the
        // cast fails.
        calendarView = (RecyclerView) getChildAt(0);
        // Seven columns, so each grid row is one week.
        calendarView.setLayoutManager(new GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false));
        calendarView.addItemDecoration(new GridCellSpaceItemDecoration(7, DensityUtil.dp2px(context, 20), true));
        initCalendar();
    }

    /**
     * -1 means no selection. Positions count the 7 header cells, so the first date cell is at
     * least position 7.
     */
    private int selectedPosition = -1;
    private CommonRecyclerViewAdapter<CalendarViewCellNode> adapter;

    private void initCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The first-day and last-day values are copies, so the stored calendar itself is never
        // changed here.
        Calendar firstDayOfMonth = Calendar.getInstance();
        firstDayOfMonth.setTime(calendar.getTime());
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastDayOfMonth = Calendar.getInstance();
        lastDayOfMonth.setTime(calendar.getTime());
        // 当前月的最后一天
        lastDayOfMonth.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        // The same list instance is cleared and refilled because the adapter keeps a reference to
        // it.
        calendarData.clear();
        // Adds one cell for each day of the month, for example 30 cells for a 30-day month, before
        // any padding is added.
        int monthMaxDay = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= monthMaxDay; day++) {
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTime(firstDayOfMonth.getTime());
            dateTime.set(Calendar.DAY_OF_MONTH, day);
            calendarData.add(new CalendarViewCellNode<>(dateTime, CalendarViewCellNode.TYPE_CURRENT_MONTH));
        }

        // 填充月第一天不是星期日的部分
        insertDaysBeforeFirstDayOfMonth(firstDayOfMonth);
        // 填充月最后一天不是星期六的部分
        insertDaysAfterLastDayOfMonth(lastDayOfMonth);
        // 插入表头日期
        insertWeekHeader();


        if (adapter == null) {
            // Built once on the first call; later rebuilds only notify it.
            adapter = new CommonRecyclerViewAdapter<CalendarViewCellNode>(context, R.layout.item_calendar_date, calendarData) {

                @Override
                protected void convert(CommonRecyclerViewHolder holder, CalendarViewCellNode calendarViewCellNode, int position) {
                    bindCell(holder, calendarViewCellNode, position);
                }

                protected void bindCell(CommonRecyclerViewHolder holder, CalendarViewCellNode item, int position) {
                    // Binding throws if no display listener is set, so
                    // setOnShowCalendarItemListener must be called before the grid lays out its
                    // items.
                    if (onShowCalendarItemListener == null) {
                        throw new NullPointerException("日期格显示监听器为null");
                    }
                    CalendarViewCellNode calendarViewCellNode = calendarData.get(position);

                    View cellView = holder.getView(R.id.tv_calendar_cell);
                    // Header cells are never highlighted, even if selectedPosition points at one.
                    if (calendarViewCellNode.type == CalendarViewCellNode.TYPE_HEADER
                            || position != selectedPosition) {
                        cellView.setSelected(false);
                    } else {
                        cellView.setSelected(true);
                    }

                    onShowCalendarItemListener.onShowItem(holder.getView(R.id.tv_calendar_cell), item, position);
                }
            };
            adapter.setOnItemClickListener(new AbstractRecyclerViewAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                    // With no date listener set, taps do nothing at all, not even a change of
                    // highlight.
                    if (onDateSelectedListener != null) {
                        if (calendarData.get(position).type == CalendarViewCellNode.TYPE_HEADER) {
                            return;
                        }

                        selectedPosition = position;
                        onDateSelectedListener.onDateSelected((Calendar) calendarData.get(position).data);
                        // A full refresh rebinds every cell, which removes the highlight from the
                        // previously selected cell.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            calendarView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 插入表头日期
     */
    private void insertWeekHeader() {
        // Runs last and inserts with addFirst from the end of the array, so the headers land ahead
        // of the previous-month padding in their original order.
        if (headerText == null) {
            // 使用默认表头
            for (int i = DEFAULT_HEADER_TEXT.length - 1; i >= 0; i--) {
                calendarData.addFirst(new CalendarViewCellNode<>(DEFAULT_HEADER_TEXT[i], CalendarViewCellNode.TYPE_HEADER));
            }
        } else {
            for (int i = headerText.length - 1; i >= 0; i--) {
                calendarData.addFirst(new CalendarViewCellNode<>(headerText[i], CalendarViewCellNode.TYPE_HEADER));
            }
        }
    }

    /**
     * 填充月第一天不是星期日的部分
     */
    private void insertDaysBeforeFirstDayOfMonth(@NonNull Calendar firstDayOfMonth) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
        // number of padding cells. For example, a month starting on Wednesday (4) gets 3 cells.
        int monthFirstDayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK) - 1;
        Calendar lastDayOfLastMonth = Calendar.getInstance();
        lastDayOfLastMonth.setTime(firstDayOfMonth.getTime());
        // Stepping back a month from day 1 always lands inside the previous month, and its length
        // is then read.
        lastDayOfLastMonth.add(Calendar.MONTH, -1);
        int lastDayOfLastMonthMaxDay = lastDayOfLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Counts down from the previous month's last day and inserts each one at the front, so the
        // days end up ascending. For example, 3 cells after a 31-day month insert 31, 30, 29,
        // which read as 29, 30, 31.
        for (int i = 0; i < monthFirstDayOfWeek; i++, lastDayOfLastMonthMaxDay--) {
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTime(lastDayOfLastMonth.getTime());
            dateTime.set(Calendar.DAY_OF_MONTH, lastDayOfLastMonthMaxDay);
            calendarData.addFirst(new CalendarViewCellNode<>(dateTime, CalendarViewCellNode.TYPE_OTHER_MONTH));
        }
    }

    /**
     * 填充月最后一天不是星期六的部分
     */
    private void insertDaysAfterLastDayOfMonth(Calendar lastDayOfMonth) {
        Calendar firstDayOfNextMonth = Calendar.getInstance();
        firstDayOfNextMonth.setTime(lastDayOfMonth.getTime());
        // Adding a month to the last day can clamp the day number, but only the resulting month
        // matters because the day is set explicitly below.
        firstDayOfNextMonth.add(Calendar.MONTH, 1);
        int monthLastDayOfWeek = lastDayOfMonth.get(Calendar.DAY_OF_WEEK);
        // For example, a month ending on Thursday (5) gets day 1 and day 2 of the next month. A
        // month ending on Saturday (7) gets none.
        for (int i = 1; i <= 7 - monthLastDayOfWeek; i++) {
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTime(firstDayOfNextMonth.getTime());
            dateTime.set(Calendar.DAY_OF_MONTH, i);
            calendarData.addLast(new CalendarViewCellNode<>(dateTime, CalendarViewCellNode.TYPE_OTHER_MONTH));
        }
    }

    /**
     * The given object is stored and read again on every later rebuild, such as one triggered by
     * setHeaderText.
     */
    public void setCalendar(@NonNull Calendar calendar) {
        this.calendar = calendar;
        initCalendar();
    }

    public void setCalendar(@NonNull Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        setCalendar(dateCalendar);
    }

    public void setOnDateSelectedListener(@NonNull OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * 设置周日期列的文字
     *
     * @param headerText 包含7个元素的文字数组
     */
    public void setHeaderText(@NonNull String[] headerText) {
        // A wrong length throws before any state changes, so the grid keeps exactly 7 header
        // cells, one per column.
        if (headerText.length != 7) {
            throw new IllegalArgumentException("header text must be contain exactly 7 elements");
        }
        this.headerText = headerText;
        initCalendar();
    }

    /**
     * A grid cell's payload. data holds a Calendar for day cells and a String for header cells;
     * type says which kind the cell is.
     */
    public static class CalendarViewCellNode<T> {
        @IntDef({TYPE_HEADER, TYPE_CURRENT_MONTH, TYPE_OTHER_MONTH})
        @Retention(RetentionPolicy.SOURCE)
        @interface CellType {
        }

        public static final int TYPE_HEADER = 100;
        public static final int TYPE_CURRENT_MONTH = 101;
        public static final int TYPE_OTHER_MONTH = 102;
        public T data;
        public int type;

        CalendarViewCellNode(T data, @CellType int type) {
            this.data = data;
            this.type = type;
        }
    }

    public interface OnShowCalendarItemListener {
        /**
         * 显示每个日期格时回调，用于设置格子的内容和样式
         * <p/>
         * {@link CalendarViewCellNode#type}来源见{@link CalendarViewCellNode}
         */
        void onShowItem(@NonNull TextView cell, CalendarViewCellNode data, int position);
    }

    /**
     * Must be set before the adapter binds cells; bindCell throws otherwise.
     */
    public void setOnShowCalendarItemListener(@NonNull OnShowCalendarItemListener onShowCalendarItemListener) {
        this.onShowCalendarItemListener = onShowCalendarItemListener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(@NonNull Calendar date);
    }
}
