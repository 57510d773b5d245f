/*
 * Sets up a shared title bar in an Activity by looking its views up by id: the title text, the bar
 * background, a back icon and an optional right-hand button. Clicks and background go through the
 * Callback interface; CallbackAdapter supplies empty defaults and SimpleCallbackAdapter finishes
 * the Activity on back and paints the bar white. Every method looks its views up on each call, so
 * the Activity's layout must already contain them.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortaria.base.zbar.R;

public class LayoutTitleViewHelper {

    /**
     * A null or empty title leaves whatever text the view already shows.
     */
    public static void setTitleText(Activity activity, String titleText) {
        TextView titleView = activity.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    public static void setTitleTextColor(Activity activity, int color) {
        TextView titleView = activity.findViewById(R.id.tv_title);
        titleView.setTextColor(color);
    }

    public static void setTitleViewBackground(Activity activity, int color) {
        View titleView = activity.findViewById(android.support.v4.R.id.title);
        titleView.setBackgroundColor(color);
    }

    /**
     * callback must not be null, since setBackground is called on it before anything else; the
     * back click is wired only when autoback is true, otherwise the back icon keeps whatever
     * listener it had.
     */
    public static void handleTitleView(Activity activity, String titleText, final Callback callback, boolean autoback) {
        final View titleView = activity.findViewById(android.support.v4.R.id.title);
        final View backView = activity.findViewById(com.dpower.st.owner.R.id.iv_back);
        TextView titleV = activity.findViewById(R.id.tv_title);

        if (!TextUtils.isEmpty(titleText)) {
            titleV.setText(titleText);
        }
        callback.setBackground(titleView);
        if (autoback) {
            backView.setOnClickListener((v) -> {
                if (v == backView) {
                    callback.onClickBackView(activity, backView);
                }
            });
        }
    }

    /**
     * Unlike handleTitleView, an empty title hides the title view and the background is left
     * alone; back always finishes the Activity through a fresh SimpleCallbackAdapter.
     */
    public static void handleSimpleTitleView(Activity activity, String titleText) {
        final View backView = activity.findViewById(com.dpower.st.owner.R.id.iv_back);
        TextView titleV = activity.findViewById(R.id.tv_title);

        if (!TextUtils.isEmpty(titleText)) {
            titleV.setText(titleText);
            titleV.setVisibility(View.VISIBLE);
        } else {
            titleV.setVisibility(View.GONE);
        }

        final LayoutTitleViewHelper.SimpleCallbackAdapter callback = new LayoutTitleViewHelper.SimpleCallbackAdapter();

        backView.setOnClickListener((v) -> {
            if (v == backView) {
                callback.onClickBackView(activity, backView);
            }
        });
    }

    public static void handleSimpleTitleView(Activity activity, String titleText,String rightText, final Callback callback) {
        final View backView = activity.findViewById(com.dpower.st.owner.R.id.iv_back);
        TextView titleV = activity.findViewById(R.id.tv_title);
        Button btnRight = activity.findViewById(com.dpower.st.owner.R.id.btn_right);
        // One listener serves both buttons and tells them apart by identity; with a null callback
        // the clicks do nothing.
        View.OnClickListener onClickListener = (v) -> {
            if (v == backView) {
                if (null != callback) {
                    callback.onClickBackView(activity, backView);
                }
            }else if (v == btnRight){
                if (null != callback) {
                    callback.onClickRightView( btnRight);
                }
            }
        };
        if (!TextUtils.isEmpty(titleText)) {
            titleV.setText(titleText);
            titleV.setVisibility(View.VISIBLE);
        } else {
            titleV.setVisibility(View.GONE);
        }
        // The right button gets the listener only when it has text, so an empty rightText hides
        // the button and leaves it unwired.
        if (!TextUtils.isEmpty(rightText)) {
            btnRight.setText(rightText);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(onClickListener);
        } else {
            btnRight.setVisibility(View.GONE);
        }
        backView.setOnClickListener(onClickListener);
    }

    public static class SimpleCallbackAdapter extends LayoutTitleViewHelper.CallbackAdapter {
        @Override
        public void onClickBackView(Activity activity, View backView) {
            activity.finish();
        }

        @Override
        public void setBackground(View titleView) {
            titleView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Empty implementations of every Callback method, so a subclass overrides only the events it
     * needs.
     */
    public static class CallbackAdapter implements LayoutTitleViewHelper.Callback {
        @Override
        public void onClickBackView(Activity activity, View backView) {

        }

        @Override
        public void setBackground(View titleView) {

        }

        @Override
        public void onClickRightView(View rightView) {

        }


    }

    public interface Callback {
        void onClickBackView(Activity activity, View backView);
        void onClickRightView(View rightView);

        void setBackground(View titleView);
    }
}
