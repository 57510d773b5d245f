/*
 * A flow layout whose children come from a TagAdapter. setAdapter registers this view for data
 * changes and builds the tags at once, and each onChanged rebuilds every tag from scratch. A tag
 * is marked selected from the adapter's selected positions or from its check on each item.
 */
package com.dortaria.backhome.household.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dortaria.backhome.household.widget.flowlayout.adapter.TagAdapter;

/**
 * 由 {@link TagAdapter} 提供标签的流式布局，数据变化时(notifyDataChanged)重建标签
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter adapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        // onChanged reads adapter without a null check, so it depends on an adapter having been
        // set first.
        onChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged() {
        // All old tag views are dropped, so no state held in them survives a rebuild.
        removeAllViews();
        // 5dp in pixels, rounded; for example, density 3 gives 15 + 0.5 = 15.5, which the cast
        // turns into 15.
        int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View tagView = adapter.getView(this, i, item);
            MarginLayoutParams lp;
            if (tagView.getLayoutParams() instanceof MarginLayoutParams) {
                lp = (MarginLayoutParams) tagView.getLayoutParams();
            } else {
                // 标签未指定边距时，默认四周各 5dp
                lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
            }
            // A tag is selected if its position is in the adapter's selected set or the adapter
            // reports the item as selected.
            tagView.setSelected(adapter.getSelectedPositions().contains(i) || adapter.isSelected(i, item));
            addView(tagView, lp);
        }
    }
}
