/*
 * Checks only when scrolling comes to rest, so one fling calls loadMore at most once. Layout
 * managers that aren't LinearLayoutManager are ignored.
 */
package com.dortaria.backhome.common.adapter.recyclerview.wrap;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls {@link #loadMore()} when a scroll comes to rest with the list's last row in view.
 * Works with LinearLayoutManager and its subclasses (GridLayoutManager).
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            int count = layoutManager.getItemCount();
            // An empty list never asks. With 20 rows it fires when row 19 is the last visible, and
            // again on every later stop there, so loadMore must ignore a call while a load runs.
            if (count > 0 && lastVisible == count - 1) {
                loadMore();
            }
        }
    }

    public abstract void loadMore();
}
