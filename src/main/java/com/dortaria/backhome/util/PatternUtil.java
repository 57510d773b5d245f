/*
 * Checks a mobile number strictly: unlike MatcherUtil.checkPhone, a second digit of 0, 1 or 2
 * fails, and null gives false.
 */
package com.dortaria.backhome.util;

import java.util.regex.Pattern;

/**
 * Strict input checks.
 */
public class PatternUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits, 1 then a network digit from 3 to 9.
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
