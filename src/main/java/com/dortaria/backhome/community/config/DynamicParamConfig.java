/*
 * Gathers constants for post types, as bit flags, and for user roles, as strings, plus two empty
 * annotations.
 */
package com.dortaria.backhome.community.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DynamicParamConfig {
    public static final int TYPE_HOUSEHOLD = 1;
    /**
     * The shift gives 2, a separate bit from TYPE_HOUSEHOLD.
     */
    public static final int TYPE_SCHOOL = TYPE_HOUSEHOLD << 1;
    public static final String ROLE_HOUSEHOLD = "household";
    public static final String ROLE_PARENT = "parent";
    public static final String ROLE_TEACHER = "teacher";

    @Retention(RetentionPolicy.SOURCE)
    public @interface DynamicType {

    }


    /**
     * Has no Retention annotation, so Java's default class-file retention applies, unlike
     * DynamicType, which is kept only in source.
     */
    public @interface RoleType {

    }
}
