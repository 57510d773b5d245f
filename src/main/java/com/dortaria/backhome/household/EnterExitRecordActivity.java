/*
 * Shows a month calendar and one day's door-open records for the tenant named in the launching
 * intent. The shared field calendar holds the selected date, and loadRecords fetches that date's
 * data into recordData. The fetch then rebuilds items with the calendar placeholder at index 0,
 * followed by that day's records or a single empty-state placeholder. setupAdapter either builds
 * the adapter with two delegates chosen by position, or refreshes it. Tapping a day of the shown
 * month, or picking a month in the year-month picker, updates calendar and reloads. The adapter
 * only exists after a successful load, so both binders can read recordData.
 */
package com.dortaria.backhome.household;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.adapter.recyclerview.MultiItemTypeAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.ItemViewDelegate;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.widget.DynamicItemDecoration;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.EnterExitRecordResponse;
import com.dortaria.backhome.util.CalendarHelper;
import com.dortaria.backhome.util.DateTimeConverter;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.calendar.CalendarView;
import com.bigkoo.pickerview.TimePickerView;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Receives the chosen year and month from the picker through onTimeSelect; clicks on the date
 * header reach onClick via the listener set in bindListeners.
 */
public class EnterExitRecordActivity extends BaseAppActivity
        implements TimePickerView.OnTimeSelectListener {

    private static final String TAG = "EnterExitRecordActivity";

    /**
     * Selected date shared by loadRecords, the calendar cell binder, the header text and the
     * picker's initial position; day taps replace it and the month picker resets it to day 1.
     */
    private Calendar calendar;
    private String tenantId;

    private TextView dateView;
    private RecyclerView recyclerView;
    private TimePickerView timePickerView;

    /**
     * Created once on the first successful load; later loads only notify it because it holds the
     * same items list that is edited in place.
     */
    private MultiItemTypeAdapter<Object> adapter;
    /**
     * Index 0 is always a plain Object for the calendar row; later indexes are CurrentDayBean
     * records or one plain Object that renders the empty-state row.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Last non-null response; the calendar cell binder and the record binder both read it, so it
     * must be set before the adapter is first attached.
     */
    private EnterExitRecordResponse.DataBean recordData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tenant id is read before super.onCreate, and a missing or empty extra throws, so the
        // screen has to be opened through start.
        Intent intent = getIntent();
        tenantId = intent.getStringExtra("tenant_id");
        if (TextUtils.isEmpty(tenantId)) {
            throw new NullPointerException("tenantId cannot be null or empty");
        }
        super.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.household_enter_exit_record_title));

        dateView = findViewById(R.id.tv_date);
        // The header starts at the current year-month, which matches the fresh calendar field.
        dateView.setText(DateTimeConverter.getCustomString(new Date(), "yyyy-MM"));

        recyclerView = findViewById(R.id.rv_enter_exit_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DynamicItemDecoration(0, DensityUtil.dp2px(this, 25), 1));

        // The picker allows dates from five years back up to now, and its flags show only the year
        // and month wheels.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -5);
        timePickerView = new TimePickerView.Builder(this, this)
                .setRangDate(start, Calendar.getInstance())
                .setDate(calendar)
                .setType(new boolean[]{true, true, false, false, false, false})
                .build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_enter_exit_record;
    }

    private void bindListeners() {
        dateView.setOnClickListener(this);
    }

    private void loadData() {
        loadRecords(calendar);
    }

    private void clearItems() {
        items.clear();
        // 第一项占位，用于显示日历
        items.add(new Object());
    }

    private void loadRecords(Calendar calendar) {
        // Requests records for the selected day formatted as yyyy-MM-dd; the loading dialog is
        // dismissed in both the success and error callbacks.
        LoadDialog.show(this);
        RetrofitManager.getInstance().get(HouseholdApi.class)
                .getOpenRecords(tenantId, DateTimeConverter.getCustomString(calendar.getTime(),
                        "yyyy-MM-dd"), GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(dataBean -> {
                    LoadDialog.dismiss();
                    // A null payload dismisses the dialog but leaves the list and recordData as
                    // they were.
                    if (dataBean != null) {
                        recordData = dataBean;
                        clearItems();
                        // A day with no records still gets an entry at position 1, so the second
                        // delegate draws the empty-state row under the calendar.
                        if (dataBean.current_day == null || dataBean.current_day.isEmpty()) {
                            items.add(new Object());
                        } else {
                            items.addAll(dataBean.current_day);
                        }
                        setupAdapter();
                    }
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    private void setupAdapter() {
        // Delegates are chosen only by position, so item content never decides the layout.
        if (adapter == null) {
            adapter = new MultiItemTypeAdapter<>(this, items);
            adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_tenant_enter_exit_calendar;
                }

                @Override
                public boolean isForViewType(Object object, int position) {
                    // Only the first row uses the calendar layout.
                    return position == 0;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object o, int position) {
                    bindCalendar(holder);
                }
            });
            adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_baby_attendance_record;
                }

                @Override
                public boolean isForViewType(Object object, int position) {
                    // Every row after the first uses the record layout, whether it holds a record
                    // or the empty placeholder.
                    return position > 0;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object o, int position) {
                    bindRecordItem(holder);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindCalendar(CommonRecyclerViewHolder holder) {
        // Sign-in flags for the month, keyed by day of month without a leading zero (see
        // isSignedIn).
        Map<String, Boolean> month = recordData.month;
        CalendarView calendarView = holder.getView(R.id.view_calendar);
        CalendarHelper.getInstance()
                .setCalendarView(calendarView)
                .setCalendar(calendar == null ? Calendar.getInstance() : calendar)
                .setItemShowStyleListener((cell, node, index) -> {
                    // Default text colour for every cell; each cell type below overrides it as
                    // needed.
                    cell.setTextColor(getResources().getColor(R.color.c_989898));
                    if (node.type == CalendarView.CalendarViewCellNode.TYPE_HEADER) {  //头部
                        cell.setBackgroundColor(Color.WHITE);
                        cell.setText((String) node.data);
                    } else if (node.type == CalendarView.CalendarViewCellNode.TYPE_CURRENT_MONTH) {  //日期
                        Calendar day = (Calendar) node.data;
                        int date = day.get(Calendar.DAY_OF_MONTH);
                        // Today is marked with a fixed label and its own background, and this
                        // takes priority over its sign-in state.
                        if (DateUtils.isToday(day.getTimeInMillis())) {
                            cell.setTextColor(Color.WHITE);
                            cell.setBackgroundResource(R.drawable.bg_calendar_cell_today);
                            cell.setText("今");
                        } else {
                            // Day numbers are zero-padded to two digits, e.g. 7 becomes "07" and
                            // 15 stays "15".
                            if (date < 10) {
                                cell.setText(TextUtils.concat("0", String.valueOf(date)));
                            } else {
                                cell.setText(String.valueOf(date));
                            }
                            cell.setBackgroundResource(R.drawable.bg_calendar_cell_no_sign_in);
                            cell.setTextColor(Color.parseColor("#BBBBBB"));
                            // A true flag gives the orange signed-in style and a false flag gives
                            // the red not-signed-in style, both replacing the grey defaults set
                            // just above.
                            if (isSignedIn(day.getTime(), month)) {
                                cell.setTextColor(ContextCompat.getColor(this, R.color.c_FF9200));
                                cell.setBackgroundResource(R.drawable.bg_calendar_cell_household_sign_in_selected);
                            } else {
                                cell.setTextColor(ContextCompat.getColor(this, R.color.c_FF0628));
                                cell.setBackgroundResource(R.drawable.bg_calendar_cell_household_no_sign_in);
                            }

                        }
                    } else if (node.type == CalendarView.CalendarViewCellNode.TYPE_OTHER_MONTH) {
                        Calendar day = (Calendar) node.data;
                        int date = day.get(Calendar.DAY_OF_MONTH);
                        if (date < 10) {
                            cell.setText(TextUtils.concat("0", String.valueOf(date)));
                        } else {
                            cell.setText(String.valueOf(date));
                        }
                        cell.setTextColor(getResources().getColor(R.color.c_DDDDDD));
                    }
                })
                .setOnDateSelectedListener(calendar -> {
                    if (DateTimeConverter.isTheSameMonth(calendar, EnterExitRecordActivity.this.calendar)) {
                        EnterExitRecordActivity.this.calendar = calendar;
                        loadRecords(calendar);
                    }
                });
        // The row header shows the selected full date with the weekday name.
        holder.setText(R.id.tv_date, DateTimeConverter.getCustomString(calendar.getTime(),
                "yyyy年MM月dd日(EEEE)"));
        // Fills the statistics string with no_travel_num and travel_num from the last response.
        holder.setText(R.id.tv_attendance_statistics, getString(R.string.household_enter_exit_record,
                recordData.no_travel_num, recordData.travel_num));
    }

    private void bindRecordItem(CommonRecyclerViewHolder holder) {
        // An empty day means this row is the placeholder, so the empty layout is shown instead of
        // the record layout.
        if (recordData.current_day == null || recordData.current_day.isEmpty()) {
            holder.setVisible(R.id.ll_empty_attendance_record, true);
            holder.setText(R.id.tv_empty_attendance_text,
                    getString(R.string.household_enter_exit_record_empty));
            holder.setVisible(R.id.rl_attendance_record_item, false);
        } else {
            holder.setVisible(R.id.ll_empty_attendance_record, false);
            holder.setVisible(R.id.rl_attendance_record_item, true);
            // The record is looked up by the holder's adapter position in items; the instanceof
            // check skips anything that is not a day record.
            int position = holder.getAdapterPosition();
            Object object = items.get(position);
            if (object instanceof EnterExitRecordResponse.DataBean.CurrentDayBean) {
                EnterExitRecordResponse.DataBean.CurrentDayBean dayBean
                        = (EnterExitRecordResponse.DataBean.CurrentDayBean) object;
                holder.setText(R.id.tv_time, dayBean.time);
                holder.setText(R.id.tv_desc, "开门");
                holder.setText(R.id.tv_role, dayBean.user.name);
                ImageLoader.loadImageRoundRect(holder.getView(R.id.iv_record),
                        dayBean.image, DensityUtil.dp2px(this, 5));
                // Tapping the thumbnail opens the image pager on a one-element list at index 0,
                // with a 40dp square image size.
                holder.setOnClickListener(R.id.iv_record, view -> {
                    List<String> urls = new ArrayList<>(0);
                    urls.add(dayBean.image);
                    int imageLength = DensityUtil.dp2px(this, 40);
                    ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(imageLength, imageLength);
                    ImagePagerActivity.startImagePagerActivity(this, urls, 0,
                            imageSize, true);
                });
            }
        }
    }

    /**
     * The map needs an entry for every day the calendar shows, because a missing key yields null
     * and unboxing it throws NullPointerException; e.g. the 5th is looked up under "5".
     */
    private boolean isSignedIn(Date date, Map<String, Boolean> signInfoMap) {
        return signInfoMap.get(DateTimeConverter.getCustomString(date,
                "d")).booleanValue();
    }

    @Override
    public void onClick(View v) {
        if (v == dateView) {
            // The picker reopens at the currently selected month.
            timePickerView.setDate(calendar);
            timePickerView.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        calendar.setTime(date);
        // The day is reset to 1, so the reload fetches the first day of the picked month and the
        // day-tap check compares against that month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dateView.setText(DateTimeConverter.getCustomString(date, "yyyy-MM"));
        loadRecords(calendar);
    }

    /**
     * Supplies the tenant_id extra that onCreate requires.
     */
    public static void start(Context context, String tenantId) {
        Intent intent = new Intent(context, EnterExitRecordActivity.class);
        intent.putExtra("tenant_id", tenantId);
        context.startActivity(intent);
    }
}
