/*
 * Helpers for RecyclerViews with a LinearLayoutManager: estimating the vertical scroll offset,
 * reading the first visible position, scrolling an item to the top, and removing all touch
 * listeners or item decorations through reflection. Scrolling to the top works in two steps:
 * moveToPosition may only bring the target on screen, and a RecyclerViewScrollListener registered
 * beforehand with addOnScrollListener finishes the job on the next scroll callback by aligning the
 * item's top with the list's top. With any other layout manager these methods return 0 or do
 * nothing.
 */
package com.dortaria.backhome.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import java.lang.reflect.Field;
import java.util.ArrayList;

public class RecyclerViewUtil {

    /**
     * 获取RecyclerView滚动的距离
     */
    public static int getScrollYDistance(RecyclerView recyclerView) {
        // Assumes every item above has the height of the first visible one: with first visible
        // position 3, item height 200 px and its top at -50, the result is 3 * 200 - (-50) = 650
        // px.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = linearLayoutManager.findViewByPosition(position);
            if (firstVisibleChildView == null) return 0;
            int itemHeight = firstVisibleChildView.getHeight();
            return (position) * itemHeight - firstVisibleChildView.getTop();
        }
        return 0;
    }

    /**
     * 获取RecyclerView当前能看到的第一个位置
     */
    public static int getFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            return linearLayoutManager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * 将RecyclerView滚动到指定的position
     */
    public static void moveToPosition(RecyclerView recyclerView, int n, RecyclerViewScrollListener listener) {
        // In the off-screen case the listener must be non-null, and it aligns its own stored
        // position, not n, so that position must already equal n (see setPosition).
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Three cases follow: a target at or above the first visible item is scrolled to
            // directly; a visible target is raised by its own top offset; a target below the
            // screen is only scrolled into view, and the listener finishes the alignment.
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            //然后区分情况
            if (n <= firstItem) {
                //当要置顶的项在当前显示的第一个项的前面时
                recyclerView.scrollToPosition(n);
            } else if (n <= lastItem) {
                //当要置顶的项已经在屏幕上显示时
                int top = recyclerView.getChildAt(n - firstItem).getTop();
                // Child indexes start at the first visible item, so with firstItem 5 and n 7 the
                // view is child 2; scrolling by its top brings it flush with the list's top.
                recyclerView.scrollBy(0, top);
            } else {
                //当要置顶的项在当前显示的最后一项的后面时
                recyclerView.scrollToPosition(n);
                //这里这个变量是用在RecyclerView滚动监听里面的
                listener.move = true;
            }
        }
    }

    /**
     * Register once before calling moveToPosition and pass the returned listener there; it keeps
     * the target position given here.
     */
    public static RecyclerViewScrollListener addOnScrollListener(RecyclerView recyclerView, int position) {
        RecyclerViewScrollListener listener = new RecyclerViewScrollListener(position);
        recyclerView.addOnScrollListener(listener);
        return listener;
    }

    /**
     * move is a one-shot flag: moveToPosition sets it, and the first onScrolled afterwards clears
     * it and does the final alignment, so later scrolls are left alone.
     */
    public static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        private int position;
        private boolean move;

        RecyclerViewScrollListener(int position) {
            this.position = position;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                move = false;
                //获取要置顶的项在当前屏幕的位置，position是记录的要置顶项在RecyclerView中的位置
                int n = position - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = recyclerView.getChildAt(n).getTop();
                    //最后的移动
                    recyclerView.scrollBy(0, top);
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    //移除RecyclerView中所有因为setOnItemTouchListener添加进来的OnItemTouchListener
    public static void removeAllOnItemTouchListeners(RecyclerView recyclerView) {
        try {
            // Reads the private list by field name; if the field is absent, the exception is
            // printed and nothing is removed.
            Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            ArrayList<RecyclerView.OnItemTouchListener> listeners
                    = (ArrayList<RecyclerView.OnItemTouchListener>) field.get(recyclerView);
            if (listeners != null && !listeners.isEmpty()) {
                // Iterates over a copy because each removeOnItemTouchListener call changes the
                // list being read.
                for (RecyclerView.OnItemTouchListener listener : new ArrayList<>(listeners)) {
                    recyclerView.removeOnItemTouchListener(listener);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }

        try {
            // Also clears the listener currently intercepting a gesture, so it stops receiving the
            // events of that gesture.
            Field field = RecyclerView.class.getDeclaredField("mActiveOnItemTouchListener");
            field.setAccessible(true);
            field.set(recyclerView, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }

    //移除RecyclerView中所有因为addItemDecoration添加进来的ItemDecoration
    public static void removeAllItemDecorations(RecyclerView recyclerView) {
        try {
            // Uses the same reflection as above; a copy is iterated because each
            // removeItemDecoration shrinks the list being read.
            Field field = RecyclerView.class.getDeclaredField("mItemDecorations");
            field.setAccessible(true);
            ArrayList<RecyclerView.ItemDecoration> itemDecorations
                    = (ArrayList<RecyclerView.ItemDecoration>) field.get(recyclerView);
            if (itemDecorations != null && !itemDecorations.isEmpty()) {
                for (RecyclerView.ItemDecoration itemDecoration : new ArrayList<>(itemDecorations)) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }

}
