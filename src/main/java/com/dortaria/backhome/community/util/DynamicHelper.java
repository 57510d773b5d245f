/*
 * Shared code for the community post screens. bindItem fills one list row from a DynamicItemBean:
 * author, topic and content text, counts, like icon, image grid and comment list. It routes every
 * tap in the row to an OnDynamicOperationListener, tagged with the row position. The network
 * helpers call DynamicApi with the global token. postComment chains into refreshDynamic so the
 * caller gets the updated post through a callback. It also stores the newest message timestamp in
 * SharedPreferences, which NotifyHelper reads, and finds posts or comments in lists by id.
 */
package com.dortaria.backhome.community.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.CommentBean;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.UserBean;
import com.dortaria.backhome.community.bean.CommentConfig;
import com.dortaria.backhome.community.listener.OnDynamicOperationListener;
import com.dortaria.backhome.community.spannable.DynamicMovementMethod;
import com.dortaria.backhome.community.spannable.SpannableClickable;
import com.dortaria.backhome.community.widget.CommentListView;
import com.dortaria.backhome.community.widget.MultiImageView;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.util.ToastUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * 社区动态通用方法
 */
public class DynamicHelper {

    /**
     * 绑定动态列表中的 item
     *
     * @param item     数据
     * @param holder   viewHolder
     * @param position 列表中的位置
     * @param showComments 是否显示评论
     */
    @SuppressLint("CheckResult")
    public static void bindItem(DynamicItemBean item, CommonRecyclerViewHolder holder, final int position, @ColorInt int topicColor, boolean showComments, @NonNull OnDynamicOperationListener listener) {
        // Uses nickname when it is set, falls back to name, and uses an empty string when there is
        // no user.
        String nickName = item.user != null ? TextUtils.isEmpty(item.user.nickname) ? item.user.name : item.user.nickname : "";
        String photoUrl = item.user != null ? item.user.avatar : "";
        String topicName = item.topic != null ? item.topic.name : "";
        String topicContent = item.content;
        String publishTime = item.created_time;
        int likeCount = item.like_count;
        int commentCount = item.comments_count;
        List<CommentBean> comments = item.comments;
        // Decided by comments_count, not by the size of the comments list, so a positive count
        // with an empty list still shows the comment view.
        boolean hasComments = item.comments_count > 0;

        ImageLoader.loadImageCircle(holder.getView(R.id.iv_head), photoUrl);
        holder.setText(R.id.tv_name, nickName);

        // 话题、内容
        int highlightColor = Color.parseColor("#CCCCCC");
        int textColor = Color.parseColor("#666666");
        // A new movement method is set on each bind, so touch state is never shared between
        // recycled rows.
        DynamicMovementMethod dynamicMovementMethod = new DynamicMovementMethod(highlightColor, highlightColor);
        SpannableStringBuilder fullSpannable = new SpannableStringBuilder();
        TextView tvTopicContent = holder.getView(R.id.tv_topic_content);
        tvTopicContent.setMovementMethod(dynamicMovementMethod);

        // The text view is hidden only when both topic and content are empty.
        if (TextUtils.isEmpty(topicName) && TextUtils.isEmpty(topicContent)) {
            tvTopicContent.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(topicName)) {
                // 话题
                SpannableString topicSpan = createTopicSpan(topicName, position, item, topicColor, listener);
                fullSpannable.append(topicSpan);
            }
            if (!TextUtils.isEmpty(topicContent)) {
                // 内容
                SpannableStringBuilder contentSpan = new SpannableStringBuilder(UrlUtil.formatUrl(topicContent));
                contentSpan.setSpan(new ForegroundColorSpan(textColor), 0, topicContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fullSpannable.append(contentSpan);
            }
            // The combined text is set on every bind, and the view is made visible again, because
            // a recycled row may have hidden it.
            tvTopicContent.setText(fullSpannable);
            tvTopicContent.setVisibility(View.VISIBLE);
        }

        holder.setText(R.id.tv_time, publishTime);
        holder.setText(R.id.tv_like_count, String.valueOf(likeCount));
        holder.setText(R.id.tv_comment_count, String.valueOf(commentCount));


        // Chooses the icon by is_like. Counts come from the bean as they are and are not
        // recalculated here.
        if (item.is_like) {
            holder.setImageResource(R.id.iv_like, R.mipmap.xin);
        } else {
            holder.setImageResource(R.id.iv_like, R.mipmap.ci_zan);
        }

        // 图片，没有图片时隐藏控件
        List<String> images = item.image;
        // The grid is shown only for a non-empty image list. The click lambda passes the row
        // position plus the tapped image index.
        if (images != null && images.size() > 0) {
            MultiImageView multiImageView = holder.getView(R.id.multi_image);
            multiImageView.setVisibility(View.VISIBLE);
            multiImageView.setList(images);
            multiImageView.setOnItemClickListener((view, itemPosition) -> listener.onImageClick(position, item, itemPosition));
        } else {
            holder.setVisible(R.id.multi_image, false);
        }

        // 评论
        CommentListView commentListView = holder.getView(R.id.view_comment_list);
        // The comment list is visible only when showComments is true and comments_count > 0. In
        // every other case it is set to GONE so a recycled row does not show old comments.
        if (showComments) {
            if (hasComments) {
                // Every comment event is forwarded with the row position and this row's item, so
                // the listener never has to look them up.
                commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        // 评论
                        listener.onCommentItemClick(position, item, itemPosition);
                    }

                    @Override
                    public void onMoreClick() {
                        listener.onMoreCommentsClick(position, item);
                    }

                    @Override
                    public void onItemLongClick(int itemPosition) {
                        // 删除评论
                        listener.onCommentItemLongClick(position, item, itemPosition);
                    }

                    @Override
                    public void onUserClick(int itemPosition, UserBean user) {
                        listener.onCommentUserClick(position, item, itemPosition, user);
                    }
                });
                // Data is set after the listener, then the view is shown.
                commentListView.setData(comments);

                commentListView.setVisibility(View.VISIBLE);
            } else {
                commentListView.setVisibility(View.GONE);
            }
        } else {
            commentListView.setVisibility(View.GONE);
        }

        // One listener serves all five views and dispatches on the clicked view's id. Ids that are
        // not listed fall through and do nothing.
        View.OnClickListener clickListener = (v -> {
            switch (v.getId()) {
                case R.id.iv_like:
                    // 点赞按钮
                    listener.onLikeClick(position, item);
                    break;
                case R.id.iv_comment:
                    // 评论按钮
                    listener.onCommentButtonClick(position, item);
                    break;
                case R.id.iv_share:
                    // 分享按钮
                    listener.onShareClick(position, item);
                    break;
                case R.id.iv_head:
                    listener.onHeadClick(position, item);
                    break;
                case R.id.tv_name:
                    listener.onNameClick(position, item);
                    break;
            }
        });
        // Each click target must be registered here as well as handled in the switch above.
        holder.setOnClickListener(R.id.iv_head, clickListener);
        holder.setOnClickListener(R.id.tv_name, clickListener);
        holder.setOnClickListener(R.id.iv_share, clickListener);
        holder.setOnClickListener(R.id.iv_comment, clickListener);
        holder.setOnClickListener(R.id.iv_like, clickListener);
    }

    @NonNull
    private static SpannableString createTopicSpan(String topicName, int position, DynamicItemBean item, @ColorInt int topicColor, @NonNull OnDynamicOperationListener listener) {
        // The whole topic name is one clickable span, so a tap anywhere on it calls onTopicClick
        // for this row.
        SpannableString topicSpan = new SpannableString(topicName);
        // The whole topic name is clickable and drawn in topicColor.
        topicSpan.setSpan(new SpannableClickable(topicColor) {
            @Override
            public void onClick(View widget) {
                listener.onTopicClick(position, item);
            }
        }, 0, topicSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return topicSpan;
    }

    /**
     * 点赞接口
     */
    @SuppressLint("CheckResult")
    public static void likeDynamic(@NonNull Activity activity, @NonNull String postId, DynamicLikeStateChangedCallback callback) {
        // The loading dialog is dismissed in both the success and error branches, so every outcome
        // closes it.
        LoadDialog.show(activity);
        RetrofitManager.getInstance().get(DynamicApi.class)
                .likeDynamic(postId, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(activity))
                .map(ResponseHandler::handleResponse)
                .subscribe(data -> {
                    LoadDialog.dismiss();
                    // Calls back with the post id and the new total returned by the server; a null
                    // body or callback skips it silently.
                    if (callback != null && data != null) {
                        callback.onLikeStateChanged(postId, data.total);
                    }
                }, throwable -> {
                    Timber.tag(activity.getClass().getSimpleName()).e(throwable);
                    LoadDialog.dismiss();
                    // Errors are logged under the activity's class name and shown as a short toast
                    // with the exception message.
                    ToastUtil.showShort(activity, throwable.getMessage());
                });
    }

    /**
     * 评论动态
     */
    @SuppressLint("CheckResult")
    public static void postComment(@NonNull Activity activity, @NonNull String postId, @NonNull String content, @NonNull CommentConfig config, DynamicUpdateCallback callback) {
        LoadDialog.show(activity);

        // A reply target is optional; without replyUser the comment goes to the post itself.
        String replyUserId = config.replyUser != null ? String.valueOf(config.replyUser.user_id) : null;

        Map<String, String> params = new HashMap<>(2);
        params.put("content", content);
        // replyUserId is sent only when there is a reply target, so a top-level comment sends just
        // "content".
        if (!TextUtils.isEmpty(replyUserId)) {
            params.put("replyUserId", replyUserId);
        }

        // Here the response is handled before the RxUtil transform, while the other calls apply
        // the transform first.
        RetrofitManager.getInstance().get(DynamicApi.class)
                .commentDynamic(postId, params, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleBaseResponse)
                .compose(RxUtil.compose(activity))
                .subscribe(response -> {
                    LoadDialog.dismiss();
                    // A successful comment does not return the post, so a second request fetches
                    // the updated post. The callback runs only after that second request succeeds.
                    refreshDynamic(activity, postId, callback);
                }, throwable -> {
                    Timber.tag(activity.getClass().getSimpleName()).e(throwable);
                    LoadDialog.dismiss();
                    ToastUtil.showShort(activity, throwable.getMessage());
                });
    }

    /**
     * 获取动态信息
     */
    @SuppressLint("CheckResult")
    public static void refreshDynamic(Activity activity, String postId, DynamicUpdateCallback callback) {
        // Sends the same detail request as fetchDynamic, but with no loading dialog. Failures show
        // a toast and do not call the callback.
        RetrofitManager.getInstance().get(DynamicApi.class).getDynamicDetail(postId, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(activity))
                .map(ResponseHandler::handleResponse)
                .subscribe(data -> {
                    if (data != null && callback != null) {
                        callback.onDynamicUpdated(data);
                    }
                }, e -> {
                    Timber.tag(activity.getClass().getSimpleName()).e(e);
                    ToastUtil.showShort(activity, e.getMessage());
                });
    }

    /**
     * 获取动态信息
     */
    @SuppressLint("CheckResult")
    public static void fetchDynamic(Activity activity, String postId, NewDynamicCallback callback) {
        // The same request as refreshDynamic, delivered through NewDynamicCallback.onLoaded
        // instead.
        RetrofitManager.getInstance().get(DynamicApi.class).getDynamicDetail(postId, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(activity))
                .map(ResponseHandler::handleResponse)
                .subscribe(data -> {
                    if (data != null && callback != null) {
                        callback.onLoaded(data);
                    }
                }, e -> {
                    Timber.tag(activity.getClass().getSimpleName()).e(e);
                    ToastUtil.showShort(activity, e.getMessage());
                });
    }

    /**
     * 保存最新的一条消息的时间戳
     */
    public static void saveMessageTimestamp(String timestamp) {
        // Stored under "dynamic_message_timestamp", the key getMessageTimestamp reads.
        SPUtil.put(ContextHolder.getContext(), "dynamic_message_timestamp", timestamp);
    }

    /**
     * 获取最新的一条消息的时间戳
     */
    public static String getMessageTimestamp() {
        // Returns an empty string when nothing has been saved yet; the cast relies on the value
        // having been saved as a String.
        return (String) SPUtil.get(ContextHolder.getContext(), "dynamic_message_timestamp", "");
    }

    /**
     * 动态信息更新后的回调
     */
    public interface DynamicUpdateCallback {
        void onDynamicUpdated(DynamicItemBean dataBean);
    }

    /**
     * 获取完新的动态信息后的回调
     */
    public interface NewDynamicCallback {
        void onLoaded(DynamicItemBean dataBean);
    }

    /**
     * 点赞状态改变后的回调
     */
    public interface DynamicLikeStateChangedCallback {
        void onLikeStateChanged(String postId, int total);
    }

    /**
     * 找到动态在列表中的位置
     */
    public static int findDynamicPosition(List<?> data, String postId) {
        // Returns -1 for a null or empty list, the same value as when nothing matches.
        if (data == null || data.isEmpty()) {
            return -1;
        }

        for (int i = 0, size = data.size(); i < size; i++) {
            Object object = data.get(i);
            // The list may hold other kinds of items; only DynamicItemBean entries are compared.
            // post_id is compared as text, so post_id 42 matches the string "42".
            if (object instanceof DynamicItemBean) {
                if (TextUtils.equals(String.valueOf(((DynamicItemBean) object).post_id), postId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int findCommentPosition(List<CommentBean> data, String commentId) {
        if (data == null || data.isEmpty()) {
            return -1;
        }

        for (int i = 0, size = data.size(); i < size; i++) {
            // Returns the first matching index; comment_id is compared as text in the same way as
            // post_id above.
            if (TextUtils.equals(String.valueOf(data.get(i).comment_id), commentId)) {
                return i;
            }
        }
        return -1;
    }
}
