/*
 * Watches every touch in dispatchTouchEvent before ViewPager handles it, and always passes the
 * event on, so paging works as usual. DOWN records the start and clears next. MOVE and UP set next
 * when the finger has travelled left by more than the touch slop. UP also reports a tap when the
 * finger moved no more than the slop on both axes.
 */
package com.dortaria.backhome.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The start guide's pager. It reports a tap on a page to {@link OnClickGuideViewListener}, and
 * {@link #isNext()} tells whether the last swipe went towards the next page, also when there is
 * none (a swipe past the last page).
 */
public class GuideViewPager extends ViewPager {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean next;
    private OnClickGuideViewListener onClickGuideViewListener;

    public GuideViewPager(Context context) {
        this(context, null);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickGuideViewListener(OnClickGuideViewListener onClickGuideViewListener) {
        this.onClickGuideViewListener = onClickGuideViewListener;
    }

    public boolean isNext() {
        return next;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                next = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16 px, a touch down at x 300 that moves to 280 travels 20 > 16,
                // so next is true; a move to the right gives false.
                next = downX - ev.getX() > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                float dx = downX - ev.getX();
                next = dx > touchSlop;
                if (Math.abs(dx) <= touchSlop && Math.abs(downY - ev.getY()) <= touchSlop
                        && onClickGuideViewListener != null) {
                    // The tap carries the current page index, read before super handles the UP.
                    onClickGuideViewListener.onClickGuideView(getCurrentItem());
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnClickGuideViewListener {
        void onClickGuideView(int position);
    }
}
