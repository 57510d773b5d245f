package com.dortaria.backhome.community.event;

/**
 * 动态已删除; dynamicDetailId 为发送方 Activity 的类名
 */
public class DynamicDeletedEvent {
    public String dynamicId;
    public int dynamicType;
    public String dynamicDetailId;

    public DynamicDeletedEvent(String dynamicId, int dynamicType, String dynamicDetailId) {
        this.dynamicId = dynamicId;
        this.dynamicType = dynamicType;
        this.dynamicDetailId = dynamicDetailId;
    }
}
