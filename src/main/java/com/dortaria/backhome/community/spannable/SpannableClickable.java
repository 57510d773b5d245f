/*
 * Base class for clickable text spans. Subclasses supply onClick, while updateDrawState keeps the
 * default link styling, then replaces the colour with the fixed constructor value and removes the
 * underline.
 */
package com.dortaria.backhome.community.spannable;

import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字: 指定颜色, 无下划线
 */
public abstract class SpannableClickable extends ClickableSpan {
    @ColorInt
    private final int textColor;

    public SpannableClickable(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}
