/*
 * Event payload naming the post and the removed comment, together with the comment count that
 * remains; the constructor sets all four public, writable fields.
 */
package com.dortaria.backhome.community.event;

/**
 * 评论已删除; commentCount 为剩余的评论数, source 为发送方 Activity 的类名
 */
public class DynamicCommentDeletedEvent {
    public String dynamicId;
    public String commentId;
    public int commentCount;
    public String source;

    public DynamicCommentDeletedEvent(String dynamicId, String commentId, int commentCount, String source) {
        this.dynamicId = dynamicId;
        this.commentId = commentId;
        this.commentCount = commentCount;
        this.source = source;
    }
}
