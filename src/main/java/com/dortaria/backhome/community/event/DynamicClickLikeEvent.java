/*
 * Event payload carrying a post's id and its new like count, both set in the constructor; the
 * fields stay public and writable.
 */
package com.dortaria.backhome.community.event;

/**
 * 点赞数变化; source 为发送方 Activity 的类名
 */
public class DynamicClickLikeEvent {
    public String dynamicId;
    public int likeCount;
    public String source;

    public DynamicClickLikeEvent(String dynamicId, int likeCount, String source) {
        this.dynamicId = dynamicId;
        this.likeCount = likeCount;
        this.source = source;
    }
}
