/*
 * Checks a phone number loosely: null gives false, and any 11 digits starting with 1 pass.
 */
package com.dortaria.backhome.util;

import java.util.regex.Pattern;

/**
 * Loose input checks.
 */
public class MatcherUtil {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * An 11-digit number starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
