/*
 * Holds one optional listener that subclasses attach to each new holder through
 * setItemClickListeners. MultiItemTypeAdapter calls it from onCreateViewHolder. A listener set
 * after holders exist reaches only holders created later.
 */
package com.dortaria.backhome.common.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the list adapters: hands taps and long presses on a row's item view to an
 * {@link OnItemClickListener}, with the row's current position.
 */
public abstract class AbstractRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Wires the holder's item view once, when the holder is created, if a listener is set by then
     * (rows of adapters without one stay unclickable); the position is read at tap time because
     * holders are reused for other rows.
     */
    protected void setItemClickListeners(final VH holder) {
        if (onItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // The listener is checked again because it may be cleared after wiring. NO_POSITION
            // means the row was removed or the list is waiting for layout, so the tap is dropped.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, holder, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // Returns false, so the press isn't consumed, when there is no listener or no
            // position.
            return onItemClickListener != null && position != RecyclerView.NO_POSITION
                    && onItemClickListener.onItemLongClick(v, holder, position);
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position);
    }
}
