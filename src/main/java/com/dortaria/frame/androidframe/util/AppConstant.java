package com.dortaria.frame.androidframe.util;

/**
 * Constants of the frame library.
 */
public class AppConstant {

    /**
     * DES keys that DesUtils picks by index.
     */
    public static final String[] DES_KEYS = {};
}
