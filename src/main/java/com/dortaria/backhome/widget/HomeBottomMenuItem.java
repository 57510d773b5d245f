/*
 * Builds its children in code: a vertical, centred, clickable column with a 24dp icon over 11sp
 * text spaced 2dp below it. Because both children receive the selected state from this layout, the
 * icon drawable and the colour state list of the text switch together.
 */
package com.dortaria.backhome.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.backhome.util.DensityUtil;
import com.dpower.st.owner.R;

/**
 * A tab of the home screen's bottom bar: the icon given by {@code menuIcon} over the text given
 * by {@code android:text}. {@link #setSelected} passes on to both, so a selector icon and the text
 * colour show which tab is current.
 */
public class HomeBottomMenuItem extends LinearLayout {

    public HomeBottomMenuItem(Context context) {
        this(context, null);
    }

    public HomeBottomMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        // Both attributes are read before any child is added, and the TypedArray is recycled once
        // both are taken; a missing attribute gives a null icon or text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeBottomMenuItem);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(a.getDrawable(R.styleable.HomeBottomMenuItem_menuIcon));
        TextView textView = new TextView(context);
        textView.setText(a.getText(R.styleable.HomeBottomMenuItem_android_text));
        a.recycle();

        int size = DensityUtil.dp2px(context, 24);
        addView(iconView, new LayoutParams(size, size));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The colour state list makes the text colour change with the selected state.
        textView.setTextColor(getResources().getColorStateList(R.color.home_bottom_menu_text));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2px(context, 2);
        addView(textView, params);
    }
}
