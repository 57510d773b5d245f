/*
 * Event payload for a newly published post: its id, its type integer and the sender tag, all
 * public and writable.
 */
package com.dortaria.backhome.community.event;

/**
 * 新发布了动态; source 为发送方 Activity 的类名
 */
public class DynamicCreatedEvent {
    public String dynamicId;
    public int dynamicType;
    public String source;

    public DynamicCreatedEvent(String dynamicId, int dynamicType, String source) {
        this.dynamicId = dynamicId;
        this.dynamicType = dynamicType;
        this.source = source;
    }
}
