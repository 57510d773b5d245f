/*
 * Lets a list row slide left to reveal a menu by scrolling its own content instead of moving its
 * children. onLayout places the second child just past the first child's right edge. Horizontal
 * drags beyond the touch slop are intercepted, and onTouchEvent scrolls between 0 and the menu's
 * measured width, snapping to one end on release. setSwipeEnable(false) closes the menu and turns
 * all of this off.
 */
package com.dortaria.backhome.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示菜单的列表项: 第一个子 View 是内容, 第二个是内容右侧的菜单(如删除按钮)
 */
public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private boolean swipeEnable = true;
    private float downX;
    private float downY;
    private int downScrollX;
    /**
     * Set once a move passes the slop and is more horizontal than vertical; from then on
     * onInterceptTouchEvent takes the gesture away from the children.
     */
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        scrollTo(0, 0);
    }

    private int getMenuWidth() {
        // Zero when there is only one child, so such a layout never scrolls open.
        View menu = getChildCount() > 1 ? getChildAt(1) : null;
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The menu sits just right of the content and is brought in by scrolling.
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int contentRight = getChildAt(0).getRight();
            menu.layout(contentRight, menu.getTop(), contentRight + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops an enclosing list from taking over the gesture as a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger movement is subtracted from the starting scroll. Starting closed, an 80px
                // move to the left gives x = 0 - (-80) = 80, and the clamp keeps x between 0 and
                // the menu width.
                int x = downScrollX - (int) (ev.getX() - downX);
                scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                return true;
            // With a 200px menu, releasing at scroll 120 passes 100 and opens fully, while
            // releasing at 90 closes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open once more than half the menu shows, else closed.
                scrollTo(getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0, 0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
