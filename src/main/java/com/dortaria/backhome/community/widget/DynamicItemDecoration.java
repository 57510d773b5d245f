/*
 * Gives RecyclerView rows a top gap chosen by adapter position, leaving all other offsets at zero.
 */
package com.dortaria.backhome.community.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps above list rows: rows 1..headerCount (those after the leading header rows) get headerSpace,
 * rows from itemStart on get itemSpace, row 0 none.
 */
public class DynamicItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerSpace;
    private final int itemSpace;
    private final int headerCount;
    private final int itemStart;

    public DynamicItemDecoration(int headerSpace, int itemSpace, int headerCount) {
        // This shorter constructor starts item spacing right after the headers. With headerCount
        // 2, row 0 gets no gap, rows 1 and 2 get headerSpace, and rows from 3 on get itemSpace.
        this(headerSpace, itemSpace, headerCount, headerCount + 1);
    }

    public DynamicItemDecoration(int headerSpace, int itemSpace, int headerCount, int itemStart) {
        this.headerSpace = headerSpace;
        this.itemSpace = itemSpace;
        this.headerCount = headerCount;
        this.itemStart = itemStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // itemStart is tested first, so it wins if it lies inside the header range. A position of
        // -1 (a view with no adapter position) matches neither branch.
        if (position >= itemStart) {
            outRect.top = itemSpace;
        } else if (position > 0 && position <= headerCount) {
            outRect.top = headerSpace;
        }
    }
}
