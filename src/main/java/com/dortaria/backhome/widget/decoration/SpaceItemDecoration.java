/*
 * Sets each item's offsets from its adapter position and the item count of the current layout
 * pass, and resets all four sides on every call.
 */
package com.dortaria.backhome.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap between the rows of a linear list: a vertical list gets the vertical space below
 * every row but the last, a horizontal list the horizontal space right of every item but the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public enum Model {
        Linear
    }

    public enum Orientation {
        Vertical, Horizontal
    }

    private final int verticalSpace;
    private final int horizontalSpace;
    private final Orientation orientation;

    public SpaceItemDecoration(int verticalSpace, int horizontalSpace, Model model, Orientation orientation) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no position, such as one being removed, gets no gap. With 5 items, positions
        // 0 to 3 get the gap and position 4 does not.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == Orientation.Vertical) {
            // Only the bottom side (vertical) or the right side (horizontal) takes space, so no
            // gap sits before the first item.
            outRect.set(0, 0, 0, verticalSpace);
        } else {
            outRect.set(0, 0, horizontalSpace, 0);
        }
    }
}
