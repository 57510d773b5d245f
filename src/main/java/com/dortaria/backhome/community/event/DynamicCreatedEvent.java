package com.dortaria.backhome.community.event;

/**
 * 新发布了动态; dynamicDetailId 为发送方 Activity 的类名
 */
public class DynamicCreatedEvent {
    public String dynamicId;
    public int dynamicType;
    public String dynamicDetailId;

    public DynamicCreatedEvent(String dynamicId, int dynamicType, String dynamicDetailId) {
        this.dynamicId = dynamicId;
        this.dynamicType = dynamicType;
        this.dynamicDetailId = dynamicDetailId;
    }
}
