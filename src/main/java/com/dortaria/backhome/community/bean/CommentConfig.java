/*
 * Mutable holder of comment input state: the target item and comment positions, public or reply,
 * and the user being replied to.
 */
package com.dortaria.backhome.community.bean;

import com.dortaria.backhome.community.api.result.UserBean;

/**
 * 评论输入框的配置: 评论哪条动态, 回复哪条评论
 */
public class CommentConfig {
    public enum Type {
        PUBLIC, REPLY
    }

    public int dynamicPosition;
    public int commentPosition;
    public Type commentType;
    public UserBean replyUser;
}
