/*
 * ConfirmDialogBuilder collects texts, colours, sizes and view ids. build then inflates the
 * layout, fills whichever of the title, content and button views it finds, and returns the dialog
 * unshown, so the caller calls show. A value left unset keeps what the layout gives: null texts
 * and colours, sizes of 0 and background ids of 0 are skipped. The dialog's width is set from
 * widthRatio after the content view.
 */
package com.dortaria.backhome.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dpower.st.owner.R;

/**
 * A confirm dialog with a title, a message and two buttons, built with {@link ConfirmDialogBuilder}.
 * The buttons report to the listener with {@link Dialog#BUTTON_POSITIVE} or
 * {@link Dialog#BUTTON_NEGATIVE}; the listener dismisses the dialog itself. Without a listener a
 * button just dismisses it.
 */
public class CommonConfirmDialog extends Dialog {

    /**
     * Private, so dialogs come only from ConfirmDialogBuilder, with the CommonConfirmDialog style.
     */
    private CommonConfirmDialog(Context context) {
        super(context, R.style.CommonConfirmDialog);
    }

    public interface OnButtonClickListener {
        void onClick(CommonConfirmDialog dialog, int which);
    }

    /**
     * Every setter only stores a value and returns the builder for chaining; no view is touched
     * until build.
     */
    public static class ConfirmDialogBuilder {
        private final Context context;
        /**
         * The ids default to the views of dialog_confirm. A custom layout set with setLayoutRes
         * needs its ids set to match, or those views are left untouched.
         */
        private int layoutRes = R.layout.dialog_confirm;
        private int titleViewId = R.id.tv_dialog_title;
        private int contentViewId = R.id.tv_dialog_content;
        private int positiveButtonId = R.id.tv_positive_button;
        private int negativeButtonId = R.id.tv_negative_button;
        private CharSequence title;
        /**
         * Colours are Integer so that unset (null) differs from a colour value of 0.
         */
        private Integer titleColor;
        /**
         * Sizes of 0 mean unset, and setTextSize reads the others as sp.
         */
        private float titleSize;
        private CharSequence content;
        private float contentTextSize;
        private Integer contentTextColor;
        private Drawable background;
        private CharSequence positiveText;
        private int positiveBackgroundRes;
        private Integer positiveTextColor;
        private float positiveTextSize;
        private CharSequence negativeText;
        private int negativeBackgroundRes;
        private Integer negativeTextColor;
        private float negativeTextSize;
        private OnButtonClickListener onButtonClickListener;
        private float widthRatio;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ConfirmDialogBuilder setTitleViewId(@IdRes int titleViewId) {
            this.titleViewId = titleViewId;
            return this;
        }

        public ConfirmDialogBuilder setContentViewId(@IdRes int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButtonId(@IdRes int positiveButtonId) {
            this.positiveButtonId = positiveButtonId;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButtonId(@IdRes int negativeButtonId) {
            this.negativeButtonId = negativeButtonId;
            return this;
        }

        public ConfirmDialogBuilder setTitle(@StringRes int title) {
            // The string is resolved at once, with this builder's context.
            this.title = context.getString(title);
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /** In sp. */
        public ConfirmDialogBuilder setTitleSize(float titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public ConfirmDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ConfirmDialogBuilder setContentTextSize(float contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public ConfirmDialogBuilder setContentTextColor(int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        public ConfirmDialogBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public ConfirmDialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        /** A drawable or colour resource. */
        public ConfirmDialogBuilder setPositiveBackgroundRes(int positiveBackgroundRes) {
            this.positiveBackgroundRes = positiveBackgroundRes;
            return this;
        }

        public ConfirmDialogBuilder setPositiveTextColor(int positiveTextColor) {
            this.positiveTextColor = positiveTextColor;
            return this;
        }

        public ConfirmDialogBuilder setPositiveTextSize(float positiveTextSize) {
            this.positiveTextSize = positiveTextSize;
            return this;
        }

        public ConfirmDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public ConfirmDialogBuilder setNegativeBackgroundRes(int negativeBackgroundRes) {
            this.negativeBackgroundRes = negativeBackgroundRes;
            return this;
        }

        public ConfirmDialogBuilder setNegativeTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
            return this;
        }

        public ConfirmDialogBuilder setNegativeTextSize(float negativeTextSize) {
            this.negativeTextSize = negativeTextSize;
            return this;
        }

        public ConfirmDialogBuilder setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
            this.onButtonClickListener = onButtonClickListener;
            return this;
        }

        /** The dialog's width as a share of the screen width, e.g. 0.7; 0 keeps the theme's. */
        public ConfirmDialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public CommonConfirmDialog build() {
            // A new dialog and new views are made on each call, so one builder can build several
            // dialogs with the same settings.
            final CommonConfirmDialog dialog = new CommonConfirmDialog(context);
            // Inflated without a parent, so the window size comes from the theme or widthRatio,
            // not from the root's layout_ attributes.
            View root = LayoutInflater.from(context).inflate(layoutRes, null);
            // A background given to the builder replaces the root's own.
            if (background != null) {
                root.setBackground(background);
            }

            // A layout without one of these ids is allowed: any lookup that finds nothing is
            // skipped.
            TextView titleView = root.findViewById(titleViewId);
            if (titleView != null) {
                // The title row only shows when there is a title.
                titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
                // The trailing 0 means no background change for the title.
                applyText(titleView, title, titleColor, titleSize, 0);
            }
            TextView contentView = root.findViewById(contentViewId);
            if (contentView != null) {
                // Unlike the title, the content view stays visible even when there is no content.
                applyText(contentView, content, contentTextColor, contentTextSize, 0);
            }
            // Both buttons are bound the same way; which is what tells them apart for the
            // listener.
            bindButton(dialog, root.findViewById(positiveButtonId), positiveText, positiveTextColor,
                    positiveTextSize, positiveBackgroundRes, BUTTON_POSITIVE);
            bindButton(dialog, root.findViewById(negativeButtonId), negativeText, negativeTextColor,
                    negativeTextSize, negativeBackgroundRes, BUTTON_NEGATIVE);

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            // A ratio of 0 or less leaves the theme's size, and a null window is skipped.
            if (widthRatio > 0 && window != null) {
                // E.g. a screen 1080 px wide and a ratio of 0.7 give (int) 756.0 = 756 px, and the
                // height wraps the content.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private void bindButton(CommonConfirmDialog dialog, View button, CharSequence text, Integer color,
                                float size, int backgroundRes, int which) {
            // A missing button view gets no click handling at all.
            if (button == null) {
                return;
            }
            // A TextView button gets text, colour, size and background; any other view, such as a
            // layout holding an icon, gets only the background.
            if (button instanceof TextView) {
                applyText((TextView) button, text, color, size, backgroundRes);
            } else if (backgroundRes != 0) {
                button.setBackgroundResource(backgroundRes);
            }
            // dialog and which are captured now, but the listener field is read at click time, so
            // a listener set on the builder after build still applies.
            button.setOnClickListener(v -> {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Each value is applied only when set, so the layout's own text, colour, size and
         * background stay as the defaults.
         */
        private static void applyText(TextView view, CharSequence text, Integer color, float size, int backgroundRes) {
            if (text != null) {
                view.setText(text);
            }
            if (color != null) {
                view.setTextColor(color);
            }
            if (size > 0) {
                // setTextSize(float) takes sp, so 16 gives 16sp.
                view.setTextSize(size);
            }
            if (backgroundRes != 0) {
                view.setBackgroundResource(backgroundRes);
            }
        }
    }
}
