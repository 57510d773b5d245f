/*
 * Lays out the picked image paths as rows of COLUMNS equal square cells, followed by an add cell,
 * and reports taps to one OnItemClickListener. setList and setShowAddImageOnMaximum both rebuild
 * every child through refresh. The view never edits imageList by itself, so a delete tap only
 * reports a position and the caller must pass a new list back. Cell widths come from equal layout
 * weights, and SquareFrameLayout makes each cell's height match its width.
 */
package com.dortaria.backhome.community.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的网格(每行 4 张, 最多 MAX_COUNT 张): 每张可点击、可删除, 末尾是添加按钮
 */
public class MultiImageSelectorView extends LinearLayout {
    private static final int COLUMNS = 4;
    private static final int MAX_COUNT = 4;
    /**
     * Filled only by setList; its size, not the caller's list, decides whether the add cell shows
     * and the result of the maximum check.
     */
    private final List<String> imageList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private boolean showAddImageOnMaximum = true;
    private final int spacing;

    public MultiImageSelectorView(Context context) {
        this(context, null);
    }

    public MultiImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // spacing must be set before refresh, because refresh reads it for margins and the
        // constructor already builds the first, empty grid.
        spacing = dp(6);
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Whether the add button still shows once MAX_COUNT images are selected; tapping it then
     * reports onMaxImageSelected.
     */
    public void setShowAddImageOnMaximum(boolean showAddImageOnMaximum) {
        this.showAddImageOnMaximum = showAddImageOnMaximum;
        refresh();
    }

    public void setList(List<String> list) {
        imageList.clear();
        if (list != null) {
            imageList.addAll(list);
        }
        refresh();
    }

    private void refresh() {
        removeAllViews();
        // An empty or short list always gets the add cell, so an empty list still shows one cell.
        // At MAX_COUNT, the add cell depends on showAddImageOnMaximum.
        boolean showAdd = imageList.size() < MAX_COUNT || showAddImageOnMaximum;
        // For example, 4 images plus the add cell make 5 cells: the first row holds images 0-3,
        // and the second row holds the add cell and 3 blank fillers. With the flag off, the 4
        // cells fit in one row.
        int cellCount = imageList.size() + (showAdd ? 1 : 0);
        LinearLayout row = null;
        for (int i = 0; i < cellCount; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Gaps go only between rows and between cells, never above the first row or left
                // of a row's first cell.
                rowParams.topMargin = i == 0 ? 0 : spacing;
                addView(row, rowParams);
            }
            View cell = i < imageList.size() ? createImageCell(i) : createAddCell();
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = i % COLUMNS == 0 ? 0 : spacing;
            row.addView(cell, params);
        }
        if (row != null) {
            // Padding the last row up to COLUMNS views with blank weight-1 views stops its few
            // cells from stretching across the whole width.
            for (int i = row.getChildCount(); i < COLUMNS; i++) {
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                params.leftMargin = spacing;
                row.addView(new View(getContext()), params);
            }
        }
    }

    /**
     * position is the index in imageList at this rebuild. Both click and delete report it, so it
     * is correct only until the list changes without a refresh.
     */
    private View createImageCell(int position) {
        SquareFrameLayout cell = new SquareFrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        ImageLoader.loadImage(imageView, imageList.get(position));

        TextView deleteView = new TextView(getContext());
        deleteView.setText(R.string.community_image_delete);
        deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        deleteView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c_FF3752));
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemDelete(v, position);
            }
        });
        // The delete badge is a 20dp square over the image's top-end corner, added after the image
        // so that it is drawn on top.
        cell.addView(deleteView, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        return cell;
    }

    private View createAddCell() {
        SquareFrameLayout cell = new SquareFrameLayout(getContext());
        TextView addView = new TextView(getContext());
        addView.setText(R.string.community_image_add);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_999999));
        addView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c_F0F0F0));
        addView.setGravity(Gravity.CENTER);
        addView.setOnClickListener(v -> {
            if (onItemClickListener == null) {
                return;
            }
            // The count is read at tap time: with MAX_COUNT or more images only onMaxImageSelected
            // fires, otherwise onAdd fires.
            if (imageList.size() >= MAX_COUNT) {
                onItemClickListener.onMaxImageSelected();
            } else {
                onItemClickListener.onAdd(v);
            }
        });
        cell.addView(addView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return cell;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemDelete(View view, int position);

        void onAdd(View view);

        void onMaxImageSelected();
    }

    private static class SquareFrameLayout extends FrameLayout {
        SquareFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring both axes with the width spec makes each cell as tall as the width its
            // weight gives it.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
