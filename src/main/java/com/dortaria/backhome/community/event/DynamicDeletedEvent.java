/*
 * Event payload for a removed post, with the same fields as the creation event: id, type integer
 * and sender tag.
 */
package com.dortaria.backhome.community.event;

/**
 * 动态已删除; source 为发送方 Activity 的类名
 */
public class DynamicDeletedEvent {
    public String dynamicId;
    public int dynamicType;
    public String source;

    public DynamicDeletedEvent(String dynamicId, int dynamicType, String source) {
        this.dynamicId = dynamicId;
        this.dynamicType = dynamicType;
        this.source = source;
    }
}
