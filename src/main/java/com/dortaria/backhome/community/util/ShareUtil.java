/*
 * Shows bottom popups through CommonPopupWindow. A popup is built only when the caller passes
 * null, and the window is returned so the caller can keep it and pass it back for reuse. The view
 * is inflated once just to measure its height, since the popup has full width and that natural
 * height. showSharePopup wires its fixed share layout to one click listener, while showPopupWindow
 * takes any layout and a ViewInterface from the caller.
 */
package com.dortaria.backhome.community.util;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortaria.backhome.widget.CommonPopupWindow;
import com.dpower.st.owner.R;

public class ShareUtil {
    /**
     * When window is not null, it is shown again as it is, and shareListener is not attached a
     * second time.
     */
    public static CommonPopupWindow showSharePopup(Activity activity, CommonPopupWindow window, View.OnClickListener shareListener) {
        @LayoutRes int shareLayout = R.layout.menu_bottom_share;
        if (window == null) {
            // This inflated copy is used only for measurement. The builder inflates its own view
            // from the layout id.
            View popupWindowView = LayoutInflater.from(activity).inflate(shareLayout, null);

            //测量View的宽高
            popupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // MATCH_PARENT width with the measured height, so the popup fills the screen width and
            // is as tall as its content.
            window = new CommonPopupWindow.Builder(activity)
                    .setView(shareLayout)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, popupWindowView.getMeasuredHeight())
                    .setAnimationStyle(R.style.popupAnimUp)
                    .setViewInterface((view, layoutResId) -> {
                        // All five buttons share shareListener, so the caller tells them apart by
                        // view id, including the cancel button.
                        if (layoutResId == R.layout.menu_bottom_share) {
                            View tvShareWechat = view.findViewById(R.id.tv_share_to_wechat);
                            View tvShareQQ = view.findViewById(R.id.tv_share_to_qq);
                            View tvShareWeibo = view.findViewById(R.id.tv_share_to_weibo);
                            View tvShareMoments = view.findViewById(R.id.tv_share_to_moments);
                            View tvCancel = view.findViewById(R.id.btn_share_cancel);

                            tvShareWechat.setOnClickListener(shareListener);
                            tvShareQQ.setOnClickListener(shareListener);
                            tvShareWeibo.setOnClickListener(shareListener);
                            tvShareMoments.setOnClickListener(shareListener);
                            tvCancel.setOnClickListener(shareListener);
                        }
                    })
                    .create();
        }
        //Popupwindow展示的位置
        window.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // Returning the window lets the caller store it and skip rebuilding on the next call.
        return window;
    }

    /**
     * Same flow as showSharePopup, but with any layout. It also sets a 0.6 background level, and
     * binding views is left to the caller's ViewInterface.
     */
    public static CommonPopupWindow showPopupWindow(Activity activity, CommonPopupWindow window, @LayoutRes int layoutRes, CommonPopupWindow.ViewInterface listener) {
        if (window == null) {
            View popupWindowView = LayoutInflater.from(activity).inflate(layoutRes, null);

            //测量View的宽高
            popupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            window = new CommonPopupWindow.Builder(activity)
                    .setView(layoutRes)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, popupWindowView.getMeasuredHeight())
                    .setAnimationStyle(R.style.popupAnimUp)
                    .setBackgroundLevel(0.6F)
                    .setViewInterface(listener)
                    .create();
        }
        //Popupwindow展示的位置
        window.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

        // The caller should keep this window and pass it back in to reuse it.
        return window;
    }
}
