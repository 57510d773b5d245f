/*
 * Builder.create inflates the layout, measures it, wraps it in a focusable popup of the chosen
 * size, then hands the view to the ViewInterface. The show overrides set the host activity's
 * window alpha to backgroundLevel once the popup is up, and dismiss sets it back to 1. Dimming
 * happens only when backgroundLevel is below 1 and the context is an Activity; any other context
 * leaves the host untouched.
 */
package com.dortaria.backhome.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout with {@link Builder}. The builder inflates the layout and
 * hands it to a {@link ViewInterface} to wire its views. It closes on a tap outside or Back, and
 * with a background level below 1 it dims the activity behind it while it shows.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Context context;
    private float backgroundLevel = 1.0F;

    private CommonPopupWindow(Context context, View contentView, int width, int height) {
        // The last argument makes the popup focusable, so it takes key events such as Back.
        super(contentView, width, height, true);
        this.context = context;
        // A background is needed for outside taps and Back to close the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Dims after showing; with a level of 0.5 the activity behind draws at half opacity.
        setWindowAlpha(backgroundLevel);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Uses the same dimming as showAsDropDown, for popups placed at a fixed spot.
        setWindowAlpha(backgroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full opacity on every dismiss; setWindowAlpha still checks backgroundLevel, so
        // a popup that never dimmed changes nothing.
        setWindowAlpha(1.0F);
    }

    private void setWindowAlpha(float alpha) {
        // backgroundLevel, not the alpha argument, gates the change, so the restore to 1 runs
        // exactly when the popup showed dimmed.
        if (backgroundLevel < 1.0F && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public interface ViewInterface {
        /**
         * Called once with the inflated layout and its resource id, to find and wire its views.
         */
        void getChildView(View view, int layoutResId);
    }

    /**
     * Holds the settings until create. Width and height default to WRAP_CONTENT and the level to 1
     * (no dim), and an animation style of 0 keeps the platform's.
     */
    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int animationStyle;
        private float backgroundLevel = 1.0F;
        private ViewInterface viewInterface;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(@LayoutRes int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAnimationStyle(@StyleRes int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        /** Alpha of the activity behind the popup while it shows, from 0 (black) to 1 (no dim). */
        public Builder setBackgroundLevel(float backgroundLevel) {
            this.backgroundLevel = backgroundLevel;
            return this;
        }

        public Builder setViewInterface(ViewInterface viewInterface) {
            this.viewInterface = viewInterface;
            return this;
        }

        public CommonPopupWindow create() {
            // A null parent drops the root's layout_ size attributes, so the popup's size comes
            // from the builder instead.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            // Measured now so callers can place the popup by its size before it first shows.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            CommonPopupWindow popupWindow = new CommonPopupWindow(context, view, width, height);
            popupWindow.backgroundLevel = backgroundLevel;
            if (animationStyle != 0) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            if (viewInterface != null) {
                // Runs after the popup exists, but the callback only gets the view and the layout
                // id, not the popup.
                viewInterface.getChildView(view, layoutResId);
            }
            return popupWindow;
        }
    }
}
