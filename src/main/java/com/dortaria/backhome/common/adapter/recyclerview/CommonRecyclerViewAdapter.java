/*
 * Sets up a MultiItemTypeAdapter with one delegate that accepts every item, inflates layoutId and
 * hands binding to the subclass's convert.
 */
package com.dortaria.backhome.common.adapter.recyclerview;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.ItemViewDelegate;

import java.util.List;

/**
 * Adapter whose rows all use one layout; subclasses fill a row in {@link #convert}.
 */
public abstract class CommonRecyclerViewAdapter<T> extends MultiItemTypeAdapter<T> {
    protected int layoutId;

    public CommonRecyclerViewAdapter(Context context, @LayoutRes final int layoutId, List<T> data) {
        super(context, data);
        this.layoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // The field is read each time a holder is inflated, so a later change to layoutId
                // applies only to holders made after it.
                return CommonRecyclerViewAdapter.this.layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Since every item is accepted, every row gets view type 0.
                return true;
            }

            @Override
            public void convert(CommonRecyclerViewHolder holder, T item, int position) {
                CommonRecyclerViewAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(CommonRecyclerViewHolder holder, T item, int position);
}
