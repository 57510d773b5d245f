/*
 * A button that opens a full-width drop-down popup below itself and shows as selected while that
 * popup is open. setPopupView must be called before clicks do anything, and each call builds a new
 * popup. Every close (a second click, hidePopup, or a touch outside) goes through onDismiss, which
 * clears the selected state and tells the listener.
 */
package com.dortaria.backhome.household.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 点击后在下方弹出筛选菜单的按钮，弹出期间处于选中状态
 */
public class PopupButton extends Button implements View.OnClickListener, PopupWindow.OnDismissListener {

    private PopupWindow popupWindow;
    private PopupButtonListener listener;

    public PopupButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public PopupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setListener(PopupButtonListener listener) {
        this.listener = listener;
    }

    /**
     * 设置弹出的菜单内容
     */
    public void setPopupView(View view) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a touch outside the popup or the back key
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background; on older platform versions a popup with no background does not
        // close on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(this);
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setPopupView has been called.
        if (popupWindow == null) return;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Selected is set here and cleared only in onDismiss, so it follows the popup however
            // the popup closes.
            setSelected(true);
            popupWindow.showAsDropDown(this);
        }
    }

    @Override
    public void onDismiss() {
        setSelected(false);
        if (listener != null) listener.onPopupDismiss();
    }

    public interface PopupButtonListener {
        void onPopupDismiss();
    }
}
