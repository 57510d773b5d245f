/*
 * Wraps the linear layout pass so that only an IndexOutOfBoundsException from it is caught and
 * logged through Timber under a fixed tag. Any other exception still propagates, and the failed
 * pass is simply abandoned.
 */
package com.dortaria.backhome.community.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import timber.log.Timber;

/**
 * LinearLayoutManager that logs and skips the IndexOutOfBoundsException RecyclerView throws when
 * the data changed without a matching notify, instead of crashing.
 */
public class IgnoreExceptionLinearLayoutManager extends LinearLayoutManager {

    public IgnoreExceptionLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Timber.tag("IgnoreExceptionLLM").e(e);
        }
    }
}
