/*
 * Shows a post's image paths as a read-only grid. setList copies the paths, removes all children
 * and rebuilds rows of COLUMNS square ImageViews. Each image is loaded through ImageLoader and
 * reports its index to one OnItemClickListener. There is no add or delete cell, and an empty or
 * null list leaves the view with no children.
 */
package com.dortaria.backhome.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortaria.backhome.common.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态中的图片九宫格: 每行 3 张, 方形
 */
public class MultiImageView extends LinearLayout {
    private static final int COLUMNS = 3;
    private final List<String> imageList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private final int spacing;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 4dp converted to pixels, used both as the gap between rows and as the gap between cells.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<String> list) {
        imageList.clear();
        if (list != null) {
            imageList.addAll(list);
        }
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < imageList.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a top margin, and only cells after the first in a
                // row get a left one, so the grid has no outer gap.
                rowParams.topMargin = i == 0 ? 0 : spacing;
                addView(row, rowParams);
            }
            ImageView imageView = new SquareImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Copied into a final local so each click reports its own index; for example, the
            // fifth image, in row two, reports 4.
            final int position = i;
            imageView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = i % COLUMNS == 0 ? 0 : spacing;
            row.addView(imageView, params);
            ImageLoader.loadImage(imageView, imageList.get(i));
        }
        // A short last row keeps its cells the width of a full row's cells.
        if (row != null) {
            for (int i = row.getChildCount(); i < COLUMNS; i++) {
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                params.leftMargin = spacing;
                row.addView(new View(getContext()), params);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height makes each image as tall as its weighted width,
            // so every cell is square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
