/*
 * Binds each feed post to an item_dynamic row: avatar, name, like state, a clickable topic
 * followed by the text, time, like and comment counts, an image grid and an optional comment list.
 * Each tap is passed to the OnDynamicOperationListener with the row position and the post, and is
 * dropped while the listener is null. The five header views share one listener, set when the
 * holder is created, which reads the position at tap time. The topic, image and comment listeners
 * are set on each bind and keep the position from that bind. showComments and commentsExpanded
 * apply to all rows at once.
 */
package com.dortaria.backhome.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.community.api.result.CommentBean;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.UserBean;
import com.dortaria.backhome.community.listener.OnDynamicOperationListener;
import com.dortaria.backhome.community.spannable.DynamicMovementMethod;
import com.dortaria.backhome.community.spannable.SpannableClickable;
import com.dortaria.backhome.community.util.UrlUtil;
import com.dortaria.backhome.community.widget.CommentListView;
import com.dortaria.backhome.community.widget.MultiImageView;
import com.dpower.st.owner.R;

import java.util.List;

public class DynamicAdapter extends CommonRecyclerViewAdapter<DynamicItemBean> {
    /**
     * May be null; every callback checks it before use.
     */
    private OnDynamicOperationListener listener;
    /**
     * Read on each bind. setShowComments does not notify, so a change reaches only rows bound
     * afterwards unless the caller refreshes the adapter.
     */
    private boolean showComments;
    /**
     * One expand state shared by every row's comment list, changed through setCommentsExpanded.
     */
    private boolean commentsExpanded;
    private int linkColor;

    public DynamicAdapter(Context context, List<DynamicItemBean> dynamicItemBeans, OnDynamicOperationListener listener) {
        super(context, R.layout.item_dynamic, dynamicItemBeans);
        this.listener = listener;
        // Link color for topic spans, resolved once here and reused on every bind.
        linkColor = context.getResources().getColor(R.color.c_FF3752);
    }

    public void setShowComments(boolean showComments) {
        this.showComments = showComments;
    }

    @Override
    public void onViewHolderCreated(CommonRecyclerViewHolder holder, View itemView) {
        super.onViewHolderCreated(holder, itemView);
        // One listener serves all five views and tells them apart by view id. Because it reads the
        // position at tap time, the position stays correct after rows above are inserted or
        // removed without this row being rebound.
        View.OnClickListener onClickListener = v -> {
            // A row removed or changed before the next layout has no position: the tap is ignored.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_head:
                    // 点击头像
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        listener.onHeadClick(position, data.get(position));
                    }
                    break;
                case R.id.tv_name:
                    // 点击用户名字
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        listener.onNameClick(position, data.get(position));
                    }
                    break;
                case R.id.iv_share:
                    // 点击分享
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        listener.onShareClick(position, data.get(position));
                    }
                    break;
                case R.id.iv_comment:
                    // 点击评论
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        listener.onCommentButtonClick(position, data.get(position));
                    }
                    break;
                case R.id.iv_like:
                    // 点击点赞
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        listener.onLikeClick(position, data.get(position));
                    }
                    break;
            }
        };
        // Registered once per holder rather than on each bind; the position lookup inside the
        // listener covers whichever post the holder later shows.
        holder.setOnClickListener(R.id.iv_head, onClickListener);
        holder.setOnClickListener(R.id.tv_name, onClickListener);
        holder.setOnClickListener(R.id.iv_share, onClickListener);
        holder.setOnClickListener(R.id.iv_comment, onClickListener);
        holder.setOnClickListener(R.id.iv_like, onClickListener);
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, DynamicItemBean dynamicItemBean, int position) {
        bindDynamic(holder, dynamicItemBean, position);
    }

    protected void bindDynamic(CommonRecyclerViewHolder holder, final DynamicItemBean bean, final int position) {
        final String userName, avatar, topic, content, time;
        int likeCount, commentCount;
        List<CommentBean> comments;
        boolean isLike, hasComment;

        // The nickname is used first, and the account name when the nickname is null or empty; for
        // example, nickname "" and name "abc" give "abc". A post with no user shows an empty name
        // and avatar.
        userName = bean.user != null ? (TextUtils.isEmpty(bean.user.nickname) ?
                bean.user.name : bean.user.nickname) : "";
        avatar = bean.user != null ? bean.user.avatar : "";
        // A post without a topic gets an empty string, so no topic span is built below.
        topic = bean.topic != null ? bean.topic.name : "";
        content = bean.content;
        time = bean.created_time;
        likeCount = bean.like_count;
        commentCount = bean.comments_count;
        comments = bean.comments;
        isLike = bean.is_like;
        // Whether the comment list shows depends on comments_count, not on the comments list
        // itself.
        hasComment = bean.comments_count > 0;

        // 头像
        ImageLoader.loadImageCircle(holder.getView(R.id.iv_head), avatar);
        // 点赞 / 喜
        if (isLike) {
            holder.setImageResource(R.id.iv_like, R.mipmap.xin);
        } else {
            holder.setImageResource(R.id.iv_like, R.mipmap.ci_zan);
        }
        // 名字
        holder.setText(R.id.tv_name, userName);
        // 话题 + 内容
        int topicColor = Color.parseColor("#CCCCCC");
        int textColor = Color.parseColor("#666666");
        DynamicMovementMethod dynamicMovementMethod = new DynamicMovementMethod(topicColor, topicColor);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        TextView tvTopic = holder.getView(R.id.tv_topic_content);
        tvTopic.setMovementMethod(dynamicMovementMethod);
        // With neither topic nor text the view is hidden. Otherwise the topic, if any, comes
        // first, and the text is appended right after it with no separator added here.
        if (TextUtils.isEmpty(topic) && TextUtils.isEmpty(content)) {
            tvTopic.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(topic)) {
                SpannableString clickableTopic = buildClickableTopic(topic, position, bean);
                spannableStringBuilder.append(clickableTopic);
            }
            if (!TextUtils.isEmpty(content)) {
                SpannableStringBuilder contentSpannableStringBuilder = new SpannableStringBuilder(UrlUtil.formatUrl(content));
                // The text part is colored #666666, while the topic keeps the link color from its
                // own span.
                contentSpannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(contentSpannableStringBuilder);
            }
            tvTopic.setText(spannableStringBuilder);
            tvTopic.setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.tv_time, time);
        holder.setText(R.id.tv_like_count, String.valueOf(likeCount));
        holder.setText(R.id.tv_comment_count, String.valueOf(commentCount));
        List<String> imageList = bean.image;
        // A null or empty image list hides the grid. Otherwise the click callback passes the
        // tapped image's index along with this bind's position and post.
        if (imageList != null && imageList.size() > 0) {
            MultiImageView multiImage = holder.getView(R.id.multi_image);
            multiImage.setVisibility(View.VISIBLE);
            multiImage.setList(imageList);
            multiImage.setOnItemClickListener((view, index) -> {
                if (listener != null) {
                    listener.onImageClick(position, bean, index);
                }
            });
        } else {
            holder.setVisible(R.id.multi_image, false);
        }
        CommentListView commentListView = holder.getView(R.id.view_comment_list);
        // The list shows only when comments are on for the whole adapter and the post has at least
        // one comment. Its expand state is set even when the list ends up hidden.
        if (showComments) {
            commentListView.setExpand(commentsExpanded);
            if (hasComment) {
                // Replaced on every bind so that a recycled view reports the post it now shows,
                // not a previous one.
                commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        if (listener != null) {
                            listener.onCommentItemClick(position, bean, index);
                        }
                    }

                    @Override
                    public void onMoreClick() {
                        if (listener != null) {
                            listener.onMoreCommentsClick(position, bean);
                        }
                    }

                    @Override
                    public void onItemLongClick(int index) {
                        if (listener != null) {
                            listener.onCommentItemLongClick(position, bean, index);
                        }
                    }

                    @Override
                    public void onUserClick(int index, UserBean replyUser) {
                        if (listener != null) {
                            listener.onCommentUserClick(position, bean, index, replyUser);
                        }
                    }
                });
                commentListView.setData(comments);
                commentListView.setVisibility(View.VISIBLE);
            } else {
                commentListView.setVisibility(View.GONE);
            }
        } else {
            commentListView.setVisibility(View.GONE);
        }
    }

    @NonNull
    private SpannableString buildClickableTopic(String topic, final int position, final DynamicItemBean bean) {
        SpannableString clickableTopic = new SpannableString(topic);
        // The span covers the whole topic and is EXCLUSIVE_EXCLUSIVE, so the text appended after
        // it does not join the link.
        clickableTopic.setSpan(new SpannableClickable(linkColor) {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onTopicClick(position, bean);
                }
            }
        }, 0, clickableTopic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return clickableTopic;
    }

    public void setCommentsExpanded(boolean commentsExpanded) {
        // Rebinds every row, so all comment lists expand or collapse together.
        this.commentsExpanded = commentsExpanded;
        notifyDataSetChanged();
    }

}
