/*
 * Builds the list of feature entries, each a label plus an icon resource, shown for a user role.
 * Each role has a pair of parallel arrays, text and icon, read index by index into fresh
 * OptionItem objects; createOptionList then adjusts the entries for the isReverse flag, and
 * createExtraOptionList builds a fixed two-entry list from its own pair. Because every call
 * creates new items, changing their public fields affects only the returned list.
 */
package com.dortaria.backhome.util;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.dpower.st.owner.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class OptionViewHelper {
    /**
     * Role codes accepted by createOptionList and listed in the UserType annotation.
     */
    public static final int USER_TYPE_PARENT = 1;
    public static final int USER_TYPE_TEACHER = 2;
    public static final int USER_TYPE_PROPERTY = 3;
    public static final int USER_TYPE_SCHOOL = 4;
    public static final int USER_TYPE_HOUSEHOLD = 5;

    /*
    * 家长端角色 options
    * */
    private static final String[] OPTION_LIST_TEXT_PARENT = {
            "宝宝考勤",
            "宝宝作业",
            "学校食谱",
            "宝宝班级",
            "课程表",
            "家长管理",
            "学校简介",
            "校园公告"
    };

    /**
     * Parallel to the text array above: entry i is the icon for label i, so both must keep the
     * same order, and the icon array must be at least as long or the build loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] OPTION_LIST_ICON_PARENT = {
            R.mipmap.kaoqin,
            R.mipmap.zuoye,
            R.mipmap.xiaoyuanshipu,
            R.mipmap.jiazhang_bbbanji,
            R.mipmap.kechengbiao,
            R.mipmap.xy_jiazhangguanli,
            R.mipmap.jianjie,
            R.mipmap.xiaoyuangonggaoicon
    };

    /*
    * 老师端角色 options
    * */
    private static final String[] OPTION_LIST_TEXT_TEACHER = {
            "学生考勤",
            "学生作业",
            "学校食谱",
            "班级管理",
            "课表管理",
            "学校简介",
            "校园公告"
    };

    private static final int[] OPTION_LIST_ICON_TEACHER = {
            R.mipmap.kaoqin,
            R.mipmap.zuoye,
            R.mipmap.xiaoyuanshipu,
            R.mipmap.laoshi_guanli,
            R.mipmap.kechengbiao,
            R.mipmap.jianjie,
            R.mipmap.xiaoyuangonggaoicon
    };

    /*
     * 物业端角色 options
     * */
    private static final String[] OPTION_LIST_TEXT_PROPERTY = {
            "门禁解锁",
            "出入记录",
            "社区动态",
            "住户管理",
            "实时监控",
            "维修管理",
            "投诉管理",
            "紧急报警"
    };

    private static final int[] OPTION_LIST_ICON_PROPERTY = {
            R.mipmap.jiesuo,
            R.mipmap.jilu,
            R.mipmap.shequ,
            R.mipmap.guanli,
            R.mipmap.jiankong,
            R.mipmap.weixiu,
            R.mipmap.tousu,
            R.mipmap.baojing
    };

    /*
     * 学校端角色 options
     * */
    private static final String[] OPTION_LIST_TEXT_SCHOOL = {
            "学校管理",
            "校园动态",
            "学校简介",
            "报警"
    };

    private static final int[] OPTION_LIST_ICON_SCHOOL = {
            R.mipmap.jiaowuchu_guanli,
            R.mipmap.shequ,
            R.mipmap.jianjie,
            R.mipmap.baojing
    };

    /*
     *  我的住宅
     */
    private static final String[] OPTION_LIST_TEXT_HOUSEHOLD = {
            "门禁解锁",
            "出入记录",
            "社区动态",
            "实时监控",
            "门禁授权",
            "紧急报警"
    };

    private static final int[] OPTION_LIST_ICON_HOUSEHOLD = {
            R.mipmap.jiesuo,
            R.mipmap.jilu,
            R.mipmap.shequ,
            R.mipmap.jiankong,
            R.mipmap.menjinshouquan,
            R.mipmap.baojing
    };

    /**
     * Indexed together with EXTRA_OPTION_TEXT; the loop in createExtraOptionList runs over this
     * array's length.
     */
    private static final int[] EXTRA_OPTION_ICON = {
            R.mipmap.jiaoyuzixun,
            R.mipmap.icon_jiazhuang
    };

    private static final String[] EXTRA_OPTION_TEXT = {
            "教育咨询",
            "家装"
    };

    /**
     * Returns a new ArrayList for the role; a type outside the five codes matches no case and
     * comes back empty, and isReverse changes only the parent and teacher lists.
     */
    public static List<OptionItem> createOptionList(@UserType int type, boolean isReverse) {
        List<OptionItem> options = new ArrayList<>();
        switch (type) {
            case USER_TYPE_HOUSEHOLD:
                for (int i = 0, length = OPTION_LIST_TEXT_HOUSEHOLD.length; i < length; ++i) {
                    options.add(new OptionItem(OPTION_LIST_TEXT_HOUSEHOLD[i], OPTION_LIST_ICON_HOUSEHOLD[i]));
                }
                break;
            case USER_TYPE_PARENT:
                for (int i = 0, length = OPTION_LIST_TEXT_PARENT.length; i < length; ++i) {
                    options.add(new OptionItem(OPTION_LIST_TEXT_PARENT[i], OPTION_LIST_ICON_PARENT[i]));
                }
                // With isReverse the first two entries get new labels and the second a new icon,
                // and all eight parent entries stay.
                if (isReverse) {
                    options.get(0).text = "接送记录";
                    options.get(1).text = "班级动态";
                    options.get(1).iconResId = R.mipmap.banjidongtaiicon;
                }
                break;
            case USER_TYPE_TEACHER:
                for (int i = 0, length = OPTION_LIST_TEXT_TEACHER.length; i < length; ++i) {
                    options.add(new OptionItem(OPTION_LIST_TEXT_TEACHER[i], OPTION_LIST_ICON_TEACHER[i]));
                }
                if (isReverse) {
                    options.get(0).text = "接送记录";
                    options.get(1).text = "班级动态";
                    options.get(1).iconResId = R.mipmap.banjidongtaiicon;
                }
                break;
            case USER_TYPE_PROPERTY:
                for (int i = 0, length = OPTION_LIST_TEXT_PROPERTY.length; i < length; ++i) {
                    options.add(new OptionItem(OPTION_LIST_TEXT_PROPERTY[i], OPTION_LIST_ICON_PROPERTY[i]));
                }
                break;
            case USER_TYPE_SCHOOL:
                for (int i = 0, length = OPTION_LIST_TEXT_SCHOOL.length; i < length; ++i) {
                    options.add(new OptionItem(OPTION_LIST_TEXT_SCHOOL[i], OPTION_LIST_ICON_SCHOOL[i]));
                }
                break;
        }
        // Without isReverse, parent and teacher lists drop the entry at index 2, the third one
        // (the school menu in both). Example: parent goes from 8 entries to 7, teacher from 7 to
        // 6. Other roles are never trimmed, so the fixed index cannot run past a shorter list.
        if (!isReverse) {
            if (type == USER_TYPE_PARENT || type == USER_TYPE_TEACHER) {
                options.remove(2);
            }
        }
        return options;
    }

    public static List<OptionItem> createExtraOptionList() {
        // Capacity 2 matches the two extra entries.
        List<OptionItem> options = new ArrayList<>(2);
        for (int i = 0, length = EXTRA_OPTION_ICON.length; i < length; ++i) {
            options.add(new OptionItem(EXTRA_OPTION_TEXT[i], EXTRA_OPTION_ICON[i]));
        }
        return options;
    }


    /**
     * SOURCE retention means the annotation exists only for lint checks on the int passed to
     * createOptionList; at run time any int is accepted.
     */
    @IntDef({USER_TYPE_PARENT, USER_TYPE_SCHOOL, USER_TYPE_TEACHER, USER_TYPE_PROPERTY, USER_TYPE_HOUSEHOLD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserType {

    }

    /**
     * Mutable holder; createOptionList overwrites text and iconResId in place for the isReverse
     * case.
     */
    public static class OptionItem {
        @NonNull
        public String text;

        @DrawableRes
        public int iconResId;

        public OptionItem(@NonNull String text, @DrawableRes int iconResId) {
            this.text = text;
            this.iconResId = iconResId;
        }
    }
}
