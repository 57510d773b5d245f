/*
 * Builds three kinds of pop-up UI from app layouts: a drop-down window centered under an anchor
 * view, a full-screen picture-source chooser, and a two-button tip dialog. Each method inflates
 * its layout, wires the caller's click listener onto fixed view ids, and sets up the window. Only
 * the drop-down method shows what it builds; the other two return an unshown window or dialog for
 * the caller to display.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortaria.backhome.widget.CommonPopupWindow;
import com.dpower.st.owner.R;

public class PopupWindowHelper {

    /**
     * A non-null popupWindow is reused as is, so callers can keep the returned window and pass it
     * back to skip inflating and measuring on later calls.
     */
    public static CommonPopupWindow showPopupWindowAsDropDown(Activity activity, CommonPopupWindow popupWindow, @LayoutRes int resourceId, View dependentView, CommonPopupWindow.ViewInterface viewInterface) {
        if (popupWindow == null) {
            // This inflated copy only serves to measure the layout; the builder gets the resource
            // id and builds its own view.
            View contentView = LayoutInflater.from(activity).inflate(resourceId, null);
            // UNSPECIFIED on both axes lets the layout report its natural size, which becomes the
            // window's fixed width and height.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupWindow = new CommonPopupWindow.Builder(activity)
                    .setView(resourceId)
                    .setWidthAndHeight(contentView.getMeasuredWidth(), contentView.getMeasuredHeight())
                    .setAnimationStyle(R.style.popupAnimDown)
                    .setViewInterface(viewInterface).create();
        }
        // Centers the popup horizontally on the anchor: with 300 px wide content and a 100 px
        // anchor, the offset is -(300 - 100) / 2 = -100. Content narrower than the anchor gives a
        // positive offset.
        int xOffset = -(popupWindow.getContentView().getMeasuredWidth() - dependentView.getWidth()) / 2;
        int yOffset = 0;
        popupWindow.showAsDropDown(dependentView, xOffset, yOffset);

        return popupWindow;
    }

    /**
     * The window fills its parent both ways, and all five ids, including the dismiss layout, share
     * one listener, which must tell clicks apart by view id.
     */
    public static PopupWindow showGetImgPopView(Context activity,
                                                View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.get_img_select_layout, null);
        final PopupWindow popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.findViewById(R.id.take_photo).setOnClickListener(onClickListener);
        view.findViewById(R.id.get_album).setOnClickListener(onClickListener);
        view.findViewById(R.id.get_bigImg).setOnClickListener(onClickListener);
        view.findViewById(R.id.cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.dismiss_layout).setOnClickListener(onClickListener);

        // Setting a background together with outside-touchable and focusable lets touches outside
        // the content and the back key dismiss the window.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popWindow;
    }

    /**
     * Cancel and OK share the listener, so it must branch on view id.
     */
    public static Dialog createDialog(Context context, String title, String msg, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip_layout, null);
        ((TextView) view.findViewById(android.support.v4.R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(msg);
        view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        view.findViewById(R.id.tv_ok).setOnClickListener(listener);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams dialogWindowAttr = dialogWindow.getAttributes();
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            // Width is 80% of the display width, truncated: a 1080 px wide screen gives an 864 px
            // dialog.
            dialogWindowAttr.width = (int) (d.getWidth() * 0.8);
            dialogWindow.setAttributes(dialogWindowAttr);
        }

        // On KitKat and older, the system title divider is looked up by name at runtime and made
        // transparent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            // A theme without the divider has nothing to hide.
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return dialog;
    }
}
