/*
 * Event payload with no changed content, only the post id and the sender tag.
 */
package com.dortaria.backhome.community.event;

/**
 * 动态内容变化(如新评论); source 为发送方 Activity 的类名
 */
public class DynamicDetailChangedEvent {
    public String dynamicId;
    public String source;

    public DynamicDetailChangedEvent(String dynamicId, String source) {
        this.dynamicId = dynamicId;
        this.source = source;
    }
}
