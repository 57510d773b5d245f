/*
 * Supplies a FlowLayout with items from a list, leaving each item's view to the subclass's
 * getView, and keeps a set of selected positions. Replacing the selection with either
 * setSelectedPositions overload calls notifyDataChanged, which calls the registered
 * OnDataChangedListener directly, so setOnDataChangedListener has to come first.
 */
package com.dortaria.backhome.household.widget.flowlayout.adapter;

import android.view.View;

import com.dortaria.backhome.household.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 适配器
 */
public abstract class TagAdapter<T> {

    private List<T> dataList;
    private HashSet<Integer> selectedPositions = new HashSet<>();
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public TagAdapter(T[] dataList) {
        // The array is copied into an ArrayList, so later changes to the array are not seen here.
        this.dataList = new ArrayList<>(Arrays.asList(dataList));
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    public void setSelectedPositions(int... posArray) {
        Set<Integer> set = new HashSet<>();
        for (int pos : posArray) {
            set.add(pos);
        }
        setSelectedPositions(set);
    }

    public void setSelectedPositions(Set<Integer> set) {
        // The new positions replace the old ones rather than merging; a null set just clears the
        // selection.
        selectedPositions.clear();
        if (set != null) {
            selectedPositions.addAll(set);
        }
        notifyDataChanged();
    }

    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        // A null list counts as zero items.
        return dataList == null ? 0 : dataList.size();
    }

    public void notifyDataChanged() {
        onDataChangedListener.onChanged();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public boolean isSelected(int position, T t) {
        return false;
    }

    public interface OnDataChangedListener {
        void onChanged();
    }
}
