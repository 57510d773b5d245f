/*
 * Renders a post's comments as a vertical stack of TextViews that is rebuilt from scratch on every
 * change. setData copies the list into comments, and setExpand switches between showing all rows
 * and only the first MAX_COLLAPSED. Both go through notifyDataSetChanged, which removes every
 * child and creates the rows again. Each row's text is built from clickable name spans, an
 * optional reply target and the content. All taps go to one OnItemClickListener, identified by the
 * row's index in comments.
 */
package com.dortaria.backhome.community.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaria.backhome.community.api.result.CommentBean;
import com.dortaria.backhome.community.api.result.UserBean;
import com.dortaria.backhome.community.spannable.DynamicMovementMethod;
import com.dortaria.backhome.community.spannable.SpannableClickable;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态下的评论列表: 每条评论一个子 View (顺序同数据), 收起时只显示前 MAX_COLLAPSED 条和 "查看全部"
 */
public class CommentListView extends LinearLayout {
    private static final int MAX_COLLAPSED = 3;
    /**
     * Private copy of the caller's list; later changes to the caller's list show only after
     * another setData call.
     */
    private final List<CommentBean> comments = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * False by default, so a new view starts collapsed.
     */
    private boolean expand;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        notifyDataSetChanged();
    }

    public void setData(List<CommentBean> data) {
        comments.clear();
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        // With 5 comments collapsed, count is 3 and a "more" row follows, taking 5 (the full size)
        // as its format argument. Expanded, all 5 rows show and no "more" row is added.
        int count = expand ? comments.size() : Math.min(comments.size(), MAX_COLLAPSED);
        for (int i = 0; i < count; i++) {
            addView(createItemView(i));
        }
        if (count < comments.size()) {
            TextView moreView = createTextView();
            moreView.setText(getContext().getString(R.string.community_comment_more, comments.size()));
            moreView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMoreClick();
                }
            });
            addView(moreView);
        }
    }

    private View createItemView(int position) {
        CommentBean comment = comments.get(position);
        TextView textView = createTextView();
        // Each row gets its own movement method, because the click listeners below ask that same
        // instance, through getAllowBackground, before reacting.
        DynamicMovementMethod movementMethod = new DynamicMovementMethod(
                ContextCompat.getColor(getContext(), R.color.c_DDDDDD));
        textView.setMovementMethod(movementMethod);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Row text reads: author name, then the reply word and the target's name when reply_user
        // is set, then ": " and the content. A missing author name leaves the row starting with ":
        // ".
        builder.append(userSpan(position, comment.user));
        if (comment.reply_user != null) {
            builder.append(getContext().getString(R.string.community_comment_reply));
            builder.append(userSpan(position, comment.reply_user));
        }
        builder.append(": ");
        if (comment.content != null) {
            builder.append(comment.content);
        }
        textView.setText(builder);

        // A touch on a name span only fires the span; the row itself reacts to the rest.
        textView.setOnClickListener(v -> {
            if (movementMethod.getAllowBackground() && onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
        // Returns true even when nothing is notified, so a long press never also fires the plain
        // click.
        textView.setOnLongClickListener(v -> {
            if (movementMethod.getAllowBackground() && onItemClickListener != null) {
                onItemClickListener.onItemLongClick(position);
            }
            return true;
        });
        return textView;
    }

    private CharSequence userSpan(int position, UserBean user) {
        // nickname wins when it is non-empty, otherwise name is used. A null user, or both names
        // empty, returns "" with no span, so nothing clickable is added.
        String name = user == null ? "" : (TextUtils.isEmpty(user.nickname) ? user.name : user.nickname);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        SpannableStringBuilder span = new SpannableStringBuilder(name);
        span.setSpan(new SpannableClickable(ContextCompat.getColor(getContext(), R.color.c_FF3752)) {
            @Override
            public void onClick(View widget) {
                if (onItemClickListener != null) {
                    onItemClickListener.onUserClick(position, user);
                }
            }
        }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Shared by the comment rows and the "more" row: 13sp grey text with 3dp, converted to pixels,
     * as top and bottom padding.
     */
    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_666666));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onMoreClick();

        void onItemLongClick(int position);

        void onUserClick(int position, UserBean user);
    }
}
