/*
 * Single callback that reports whether a load succeeded or failed.
 */
package com.dortaria.backhome.community.fragment;

/**
 * DynamicFragment 加载结束后通知宿主 Activity
 */
public interface LoadCompletedListener {
    void onLoadCompleted(boolean success);
}
