package com.dortaria.backhome.community.event;

/**
 * 评论已删除; dynamicType 为剩余的评论数, dynamicDetailId 为发送方 Activity 的类名
 */
public class DynamicCommentDeletedEvent {
    public String dynamicId;
    public String commentId;
    public int dynamicType;
    public String dynamicDetailId;

    public DynamicCommentDeletedEvent(String dynamicId, String commentId, int dynamicType, String dynamicDetailId) {
        this.dynamicId = dynamicId;
        this.commentId = commentId;
        this.dynamicType = dynamicType;
        this.dynamicDetailId = dynamicDetailId;
    }
}
