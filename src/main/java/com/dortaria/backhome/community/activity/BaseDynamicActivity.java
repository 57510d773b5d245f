package com.dortaria.backhome.community.activity;

/**
 * 有关动态的Activity基类, BaseDynamicFragmentActivity 的 BaseAppActivity 版本:
 * the same event handling, with updateDetail and addComment as optional hooks.
 */
public abstract class BaseDynamicActivity extends BaseDynamicFragmentActivity {

    /**
     * A dynamic's content changed (e.g. a new comment). Screens that show comments override it.
     */
    @Override
    public void updateDetail(String dynamicId, String source) {
    }

    /**
     * A comment was added to a dynamic; the sender's class name is in source.
     */
    public void addComment(String dynamicId, String source) {
    }
}
