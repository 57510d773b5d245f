/*
 * Passes every touch the RecyclerView sees to a GestureDetectorCompat and never intercepts, so
 * scrolling and the rows' own listeners go on as before. On a single tap up it finds the row under
 * the finger and calls onItemClick, unless the row has no adapter position or the point lies on a
 * clickable child. On a long press it calls onLongClick for the row under the finger.
 */
package com.dortaria.backhome.common.adapter.recyclerview.utils;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reports taps and long presses on a RecyclerView's rows, whatever adapter it holds. Add it with
 * {@link RecyclerView#addOnItemTouchListener}. It only watches the touches, so the rows' own
 * click listeners still work; a tap on a clickable view inside a row is that view's alone.
 */
public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerViewItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder holder = findHolder(e);
                // A row removed or changed before the next layout has no adapter position to look up.
                if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION && !onClickableChild(holder.itemView,
                        e.getX() - holder.itemView.getLeft(), e.getY() - holder.itemView.getTop())) {
                    onItemClick(holder);
                }
                // The return value has no effect on the list, because onInterceptTouchEvent
                // ignores what the detector returns.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder holder = findHolder(e);
                // Unlike a tap, a long press is reported even on a clickable child or on a row
                // without an adapter position.
                if (holder != null) {
                    onLongClick(holder);
                }
            }
        });
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Null when the touch falls where no row is drawn.
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    /** Whether the point (in view's coordinates) lies on a clickable view inside it, which takes the tap itself. */
    private static boolean onClickableChild(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from the last one added, which is drawn on top, down to the
            // first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Moves the point into the child's coordinates, counting the parent's scroll. A
                // point at x=120 in an unscrolled group, on a child whose left is 100, is x=20 in
                // the child.
                float cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && (child.isClickable() || onClickableChild(child, cx, cy))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returns false so the RecyclerView keeps handling the touch itself; the detector only
        // watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onLongClick(RecyclerView.ViewHolder vh);
}
