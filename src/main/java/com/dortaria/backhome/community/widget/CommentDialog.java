/*
 * Shows a three-action dialog for one comment: copy its content to the clipboard, delete it, or
 * cancel. The delete action appears only when the comment's user_id equals the currentUserId
 * passed in. Choosing delete hands the comment id to the caller's OnDeleteListener as a String;
 * the dialog itself sends no request and does not change the comment.
 */
package com.dortaria.backhome.community.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.dortaria.backhome.community.api.result.CommentBean;
import com.dortaria.backhome.util.ToastUtil;
import com.dpower.st.owner.R;

/**
 * 评论操作对话框: 复制评论; 自己的评论还可删除
 */
public class CommentDialog extends Dialog implements View.OnClickListener {
    private final int currentUserId;
    private final CommentBean comment;
    private final OnDeleteListener onDeleteListener;

    public CommentDialog(@NonNull Context context, int currentUserId, @NonNull CommentBean comment,
                         OnDeleteListener onDeleteListener) {
        super(context);
        this.currentUserId = currentUserId;
        this.comment = comment;
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        View deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
        // Ownership is checked once, when the dialog is created; currentUserId is final, so the
        // check cannot change later.
        deleteView.setVisibility(comment.user_id == currentUserId ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every action, cancel included, closes the dialog first, so a delete with no listener
        // just closes it.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_copy) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.content));
            ToastUtil.showShort(getContext(), R.string.community_comment_copied);
        } else if (id == R.id.tv_delete && onDeleteListener != null) {
            // comment_id is turned into text here; for an id of 42 the listener receives "42".
            onDeleteListener.onDelete(String.valueOf(comment.comment_id));
        }
    }

    public interface OnDeleteListener {
        void onDelete(String commentId);
    }
}
