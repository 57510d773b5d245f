/*
 * Turns plain post text into a SpannableString in which each match of the platform web-address
 * pattern carries a URLSpan, so a TextView with a link movement method can open it.
 */
package com.dortaria.backhome.community.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * 动态内容中的网址
 */
public class UrlUtil {

    /**
     * Marks every web address in the text as a link. The text itself is unchanged, so its length
     * stays the same; an address without a scheme opens as http.
     */
    public static CharSequence formatUrl(String content) {
        // Null and empty input both return a plain empty String with no spans, not a
        // SpannableString.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        SpannableString spannable = new SpannableString(content);
        Matcher matcher = Patterns.WEB_URL.matcher(content);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase().matches("^[a-z]+://.*")) {
                url = "http://" + url;
            }
            spannable.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
