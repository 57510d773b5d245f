/*
 * The three calls a MultiItemTypeAdapter makes on a row kind: its layout, whether it takes an
 * item, and binding.
 */
package com.dortaria.backhome.common.adapter.recyclerview.base;

/**
 * One row kind of a {@link com.dortaria.backhome.common.adapter.recyclerview.MultiItemTypeAdapter}.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(CommonRecyclerViewHolder holder, T item, int position);
}
