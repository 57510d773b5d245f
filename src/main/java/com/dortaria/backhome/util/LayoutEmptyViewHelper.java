/*
 * Shows either a screen's content view or its empty placeholder (the view with id ll_empty) and
 * hides the other, for a layout hosted by an Activity or a support Fragment. Each overload finds
 * both views inside the host's layout and returns without changing anything if the layout or
 * either view is missing.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dpower.st.owner.R;

public class LayoutEmptyViewHelper {

    /**
     * 控制缺省页的显示与隐藏
     *
     * @param activity    内容所属的Activity
     * @param contentView 显示内容的View
     * @param isEmpty     true为空，false不为空
     */
    public static void handleEmptyView(@NonNull Activity activity, @IdRes int contentView, boolean isEmpty) {
        // The content frame's first child is the root of the layout the Activity set, so the
        // search stays inside that layout; the cast expects that root to be a ViewGroup.
        ViewGroup contentFrame = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup viewGroup = (ViewGroup) contentFrame.getChildAt(0);

        if (viewGroup == null) {
            return;
        }

        View rootView = viewGroup.findViewById(contentView);
        View emptyView = viewGroup.findViewById(R.id.ll_empty);

        if (rootView == null || emptyView == null) {
            return;
        }

        rootView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 控制缺省页的显示与隐藏
     *
     * @param fragment    内容所属的Fragment
     * @param contentView 显示内容的View
     * @param isEmpty     true为空，false不为空
     */
    public static void handleEmptyView(@NonNull Fragment fragment, @IdRes int contentView, boolean isEmpty) {
        // getView() is null before the fragment's view exists and after it is destroyed, so calls
        // made then change nothing.
        View viewGroup = fragment.getView();

        if (viewGroup == null) {
            return;
        }

        View rootView = viewGroup.findViewById(contentView);
        View emptyView = viewGroup.findViewById(R.id.ll_empty);

        if (rootView == null || emptyView == null) {
            return;
        }

        rootView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
