/*
 * Robolectric tests of the recycler-view kit on a plain list in a bare Activity. A
 * CommonRecyclerViewAdapter over three strings binds each item into text1. One test wraps that
 * adapter in LoadMoreWrapper and reads the footer row after each forced layout. The other taps a
 * row and checks which listeners fire and in what order. Events are recorded in one shared list,
 * so order can be asserted across listeners.
 */
package com.dortaria.backhome.common.adapter.recyclerview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dpower.st.owner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewKitTest {
    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<String> adapter;
    /**
     * Both the load listener and the click listeners append here, so the assertions also check
     * order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The app theme is applied before any view is made, so the kit's layouts inflate with the
        // app's attributes.
        activity.setTheme(R.style.AppTheme);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        // The data is a mutable ArrayList copy rather than the fixed-size Arrays.asList view.
        adapter = new CommonRecyclerViewAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected void convert(CommonRecyclerViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
            }
        };
    }

    /**
     * A fixed 480x800 measure and layout binds the visible rows, and the idle runs anything posted
     * while binding.
     */
    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String footerText() {
        // The footer sits one past the last data row, for example at position 3 for three items
        // and 4 for four.
        View footer = recyclerView.getLayoutManager().findViewByPosition(adapter.getItemCount());
        return ((TextView) footer.findViewById(R.id.tv_load_more)).getText().toString();
    }

    @Test
    public void loadMoreFooterAsksForPagesUntilComplete() {
        LoadMoreWrapper wrapper = new LoadMoreWrapper(recyclerView.getContext(), adapter);
        wrapper.setOnLoadListener(new LoadMoreWrapper.OnLoadListener() {
            @Override
            public void onRetry() {
                calls.add("retry");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        recyclerView.setAdapter(wrapper);
        // The first layout binds the footer, which shows the loading text and asks for one more
        // page.
        layout();
        assertEquals("正在加载…", footerText());
        assertEquals(Arrays.asList("more"), calls);

        // A new page rebinds the footer, which asks once more; the last page stops it.
        adapter.setData(new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
        // Completion is set before the next layout, so the rebound footer shows the end text and
        // onLoadMore is not called a second time.
        wrapper.showLoadComplete();
        layout();
        assertEquals("没有更多了", footerText());
        assertEquals(Arrays.asList("more"), calls);
    }

    @Test
    public void tapsReachTheTappedRow() {
        adapter.setOnItemClickListener(new AbstractRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                calls.add("item " + position);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // This touch listener is attached to the list itself, separately from the adapter's click
        // listener.
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                calls.add("touch " + vh.getAdapterPosition());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                calls.add("long " + vh.getAdapterPosition());
            }
        });
        recyclerView.setAdapter(adapter);
        layout();

        // The list starts at the top, so child 1 is the row at adapter position 1.
        View row = recyclerView.getChildAt(1);
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        // DOWN and UP 50 ms apart at the same point make a short tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the tap posted.
        shadowOf(Looper.getMainLooper()).idle();

        // The touch listener reports the tap first, and then the adapter's item click runs for the
        // same row.
        assertEquals(Arrays.asList("touch 1", "item 1"), calls);
    }
}
