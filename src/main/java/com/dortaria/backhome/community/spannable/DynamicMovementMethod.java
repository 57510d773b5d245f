/*
 * Handles touches on text that holds ClickableSpans. On press it highlights the span under the
 * finger, on release it fires that span's onClick, and on cancel it clears the highlight. The span
 * array and the highlight span are kept in fields between ACTION_DOWN and the later events, so one
 * instance tracks one touch sequence at a time. Each event is also passed on to Touch for normal
 * scrolling.
 */
package com.dortaria.backhome.community.spannable;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dpower.st.owner.R;

public class DynamicMovementMethod extends BaseMovementMethod {
    /**
     * Filled on ACTION_DOWN and read on ACTION_UP, so the span that was pressed is the one that
     * gets clicked.
     */
    private ClickableSpan[] clickableSpans;
    /**
     * The background span added on press. It is kept so that release or cancel can remove exactly
     * that span from the buffer.
     */
    private BackgroundColorSpan highlightSpan;
    public final String tag = DynamicMovementMethod.class.getSimpleName();
    /**
     * Set to false when a press lands on a span and to true otherwise. Only the getter exposes it.
     */
    private boolean allowBackground = true;
    private int backgroundColor;
    /**
     * Color of the highlight drawn behind a pressed span.
     */
    private int spanColor = defaultHighlightColor;
    private static final int defaultHighlightColor = Color.parseColor("#FF3752");
    private static final int defaultBackgroundColor = Color.TRANSPARENT;

    public DynamicMovementMethod() {
        // defaultBackgroundColor is transparent, so the touch background is invisible unless a
        // color is passed.
        backgroundColor = defaultBackgroundColor;
    }

    /**
     * Sets a custom highlight color and keeps the transparent widget background.
     */
    public DynamicMovementMethod(int color) {
        spanColor = color;
        backgroundColor = defaultBackgroundColor;
    }

    /**
     * Sets both colors. DynamicHelper.bindItem passes the same gray for each, so pressed spans and
     * pressed plain text look alike.
     */
    public DynamicMovementMethod(int highlightColor, int backColor) {
        backgroundColor = backColor;
        spanColor = highlightColor;
    }


    public boolean getAllowBackground() {
        return allowBackground;
    }

    private void setAllowBackground(boolean allowBackground) {
        this.allowBackground = allowBackground;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // getAction without masking, so a pointer action that carries an index matches none of the
        // branches below and falls into the final else.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            //返回TextView上移动的像素
            // event.getX()触摸文件的X的坐标位置
            // widget.getTotalPaddingLeft()得到x轴开始位置之前的水平像素偏移量
            // widget.getScrollX()已向右水平滚动了像素的量
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            // Turns the touch point into content coordinates: subtract the padding, add the
            // scroll. For example, a touch at x=120 with 16px left padding and no scroll gives
            // x=104 within the layout.
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Finds the line under y, then the character offset nearest to x on that line. Spans
            // covering that offset are collected next.
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
            if (clickableSpans.length > 0) {
                // 当前有触摸在ClickableSpan表达的文本上
                setAllowBackground(false);

                // Only the first span at the offset is used, both for the selection and for the
                // highlight.
                Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));

                // A new highlight span is created on each press, and the field is replaced;
                // removal later uses the latest one.
                highlightSpan = new BackgroundColorSpan(spanColor);

                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setAllowBackground(true);
                // Pressing outside any span tints the whole TextView with backgroundColor instead
                // of highlighting text.
                widget.setBackgroundColor(backgroundColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Runs the click only on release, and uses the spans found at ACTION_DOWN, not the
            // release position.
            if (clickableSpans.length > 0) {
                // 当前有 Span
                clickableSpans[0].onClick(widget);
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }

            }
            Selection.removeSelection(buffer);
            // Clears any press tint from the widget, whether or not a span was hit.
            widget.setBackgroundResource(R.color.transparent);
        } else {
            // MOVE keeps the highlight on screen. Any other action, such as CANCEL, removes the
            // highlight and the tint without firing onClick.
            if (action != MotionEvent.ACTION_MOVE) {
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }
                widget.setBackgroundResource(R.color.transparent);
            }
        }
        // The return value comes from Touch.onTouchEvent, which handles scrolling of the text;
        // this method never consumes events by itself.
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
