/*
 * Callbacks fired from one row of a post list. Every method gets the row's position and that row's
 * DynamicItemBean. Comment-related callbacks also pass an index for the comment, and
 * onCommentUserClick passes the tapped UserBean. The image callback passes an image index instead.
 * The interface only defines the calls; what each action does is up to the implementer.
 */
package com.dortaria.backhome.community.listener;

import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.UserBean;

/**
 * 动态列表 item 上的操作
 */
public interface OnDynamicOperationListener {
    void onLikeClick(int position, DynamicItemBean dataBean);

    void onCommentButtonClick(int position, DynamicItemBean dataBean);

    void onMoreCommentsClick(int position, DynamicItemBean dataBean);

    void onCommentItemClick(int position, DynamicItemBean dataBean, int itemPosition);

    void onHeadClick(int position, DynamicItemBean dataBean);

    void onNameClick(int position, DynamicItemBean dataBean);

    void onShareClick(int position, DynamicItemBean dataBean);

    void onTopicClick(int position, DynamicItemBean dataBean);

    void onImageClick(int position, DynamicItemBean dataBean, int imagePosition);

    void onCommentUserClick(int position, DynamicItemBean dataBean, int itemPosition, UserBean user);

    void onCommentItemLongClick(int position, DynamicItemBean dataBean, int itemPosition);

    void onReplyClick(int position, DynamicItemBean dataBean, int itemPosition);
}
