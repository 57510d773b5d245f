package com.dortaria.frame.androidframe.util;

/**
 * Constants of the frame library.
 */
public class AppConstant {

    /**
     * DES keys that DesUtils picks by index. The first commit ships them hidden, so the list stays empty.
     */
    public static final String[] DES_KEYS = {};
}
