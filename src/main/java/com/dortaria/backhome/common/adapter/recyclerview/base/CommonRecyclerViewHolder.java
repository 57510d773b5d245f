/*
 * Wraps a row's item view for delegates and convert methods. Child views are found by id once and
 * cached in a SparseArray. Every setter returns the holder, so calls chain, as in
 * holder.setText(id, text).setVisible(otherId, false).
 */
package com.dortaria.backhome.common.adapter.recyclerview.base;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder that looks each child view up once and keeps it.
 */
public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public CommonRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // An id the row doesn't contain is stored as null, and is therefore looked up again on
            // the next call.
            views.put(viewId, view);
        }
        // The cast is unchecked: the type is whatever the caller assigns it to, and a wrong type
        // fails with ClassCastException at the call site.
        return (V) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public CommonRecyclerViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        // The setters fail if the id is missing from the row or names a view of another type.
        textView.setText(text);
        return this;
    }

    public CommonRecyclerViewHolder setTextColor(@IdRes int viewId, @ColorInt int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public CommonRecyclerViewHolder setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonRecyclerViewHolder setBackgroundColor(@IdRes int viewId, @ColorInt int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    /**
     * Shows the view, or hides it without keeping its space.
     */
    public CommonRecyclerViewHolder setVisible(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonRecyclerViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
