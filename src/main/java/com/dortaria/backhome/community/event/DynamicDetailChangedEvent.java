package com.dortaria.backhome.community.event;

/**
 * 动态内容变化(如新评论); detailStr 为发送方 Activity 的类名
 */
public class DynamicDetailChangedEvent {
    public String dynamicId;
    public String detailStr;

    public DynamicDetailChangedEvent(String dynamicId, String detailStr) {
        this.dynamicId = dynamicId;
        this.detailStr = detailStr;
    }
}
