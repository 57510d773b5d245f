/*
 * Keeps the items and an ordered list of delegates. For each row, getItemViewType returns the
 * index of the first delegate that accepts the item. onCreateViewHolder inflates that delegate's
 * layout, and onBindViewHolder hands the row to the same delegate's convert. Delegates must be
 * added before the list lays out rows, because view types are indices into that list.
 */
package com.dortaria.backhome.common.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows may have different layouts: each row is drawn by the first delegate, in the
 * order they were added, whose {@link ItemViewDelegate#isForViewType} accepts it. The view type
 * is that delegate's index.
 */
public class MultiItemTypeAdapter<T> extends AbstractRecyclerViewAdapter<CommonRecyclerViewHolder> {
    protected Context context;
    protected List<T> data;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public MultiItemTypeAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    /**
     * The list is kept, not copied, so later edits to it show only after another notify.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // An item that no delegate accepts stops the list with this exception rather than being
        // drawn with a wrong layout.
        throw new IllegalStateException("No ItemViewDelegate accepts the item at position " + position);
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        CommonRecyclerViewHolder holder = new CommonRecyclerViewHolder(itemView);
        // Subclass setup runs before the click listeners are wired.
        onViewHolderCreated(holder, itemView);
        setItemClickListeners(holder);
        return holder;
    }

    /**
     * Called once per new holder, before any row is bound to it: the place for listeners that
     * don't depend on the row.
     */
    public void onViewHolderCreated(CommonRecyclerViewHolder holder, View itemView) {
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
        // The delegate is picked by the holder's own view type, which is the index getItemViewType
        // returned for this row.
        delegates.get(holder.getItemViewType()).convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be made before data arrives.
        return data == null ? 0 : data.size();
    }
}
