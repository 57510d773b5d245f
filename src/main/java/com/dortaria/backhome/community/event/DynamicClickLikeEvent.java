package com.dortaria.backhome.community.event;

/**
 * 点赞数变化; dynamicDetailId 为发送方 Activity 的类名
 */
public class DynamicClickLikeEvent {
    public String dynamicId;
    public int likeCount;
    public String dynamicDetailId;

    public DynamicClickLikeEvent(String dynamicId, int likeCount, String dynamicDetailId) {
        this.dynamicId = dynamicId;
        this.likeCount = likeCount;
        this.dynamicDetailId = dynamicDetailId;
    }
}
