package com.dortaria.backhome.community.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DynamicParamConfig {
    public static final int TYPE_ONE = 1;
    /**
     * The shift gives 2, a separate bit from TYPE_ONE.
     */
    public static final int TYPE_TWO = TYPE_ONE << 1;
    public static final String ROLE_HOUSEHOLD = "household";
    public static final String ROLE_PARENT = "parent";
    public static final String ROLE_TEACHER = "teacher";

    /**
     * SOURCE retention: the annotation is discarded after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DynamicType {

    }


    public @interface RoleType {

    }
}
