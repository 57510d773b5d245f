/*
 * Builds the row in code: an optional icon, then the text stretched by weight 1 to fill the space,
 * then an arrow pinned at the right. The defaults for height, padding and background apply only
 * where the layout set none.
 */
package com.dortaria.backhome.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.backhome.util.DensityUtil;
import com.dpower.st.owner.R;

/**
 * A settings row: the icon given by the attribute {@code optionIcon}, the text given by
 * {@code android:text} (in {@code android:textColor}), and an arrow on the right. It takes taps
 * like a button.
 */
public class OptionView extends LinearLayout {

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setMinimumHeight(DensityUtil.dp2px(context, 50));
        // Applies only when the layout gave no side padding: both sides then get 15dp, and top and
        // bottom are set to 0.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = DensityUtil.dp2px(context, 15);
            setPadding(padding, 0, padding, 0);
        }
        // A background from the layout, such as a ripple, is kept; otherwise the row is white.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionView);
        Drawable icon = a.getDrawable(R.styleable.OptionView_optionIcon);
        CharSequence text = a.getText(R.styleable.OptionView_android_text);
        // The text colour falls back to c_333333 when the layout sets none.
        int textColor = a.getColor(R.styleable.OptionView_android_textColor, ContextCompat.getColor(context, R.color.c_333333));
        a.recycle();

        // No icon attribute means no icon view, so the text starts at the padding.
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            int size = DensityUtil.dp2px(context, 22);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = DensityUtil.dp2px(context, 12);
            addView(iconView, params);
        }

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(textColor);
        // A width of 0 with weight 1 takes all the free width, which pushes the arrow to the right
        // edge however short the text is.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView arrowView = new TextView(context);
        arrowView.setText("›");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrowView.setTextColor(ContextCompat.getColor(context, R.color.c_999999));
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
