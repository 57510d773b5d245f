package com.dortaria.backhome.community.activity;

import android.os.Bundle;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.community.event.DynamicClickLikeEvent;
import com.dortaria.backhome.community.event.DynamicCommentDeletedEvent;
import com.dortaria.backhome.community.event.DynamicCreatedEvent;
import com.dortaria.backhome.community.event.DynamicDeletedEvent;
import com.dortaria.backhome.community.event.DynamicDetailChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 有关动态的Activity基类, BaseDynamicFragmentActivity 的 BaseAppActivity 版本
 */
public abstract class BaseDynamicActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in BaseDynamicFragmentActivity, stored sticky events are delivered here at once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicLikeCountChanged(DynamicClickLikeEvent event) {
        updateLikeCount(event.dynamicId, event.likeCount, event.dynamicDetailId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicDetailChanged(DynamicDetailChangedEvent event) {
        updateDetail(event.dynamicId, event.detailStr);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicDeleted(DynamicDeletedEvent event) {
        removeDynamic(event.dynamicId, event.dynamicType, event.dynamicDetailId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicCreated(DynamicCreatedEvent event) {
        addDynamic(event.dynamicId, event.dynamicType, event.dynamicDetailId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicCommentDeleted(DynamicCommentDeletedEvent event) {
        removeComment(event.dynamicId, event.commentId, event.dynamicType, event.dynamicDetailId);
    }

    public abstract void removeDynamic(String dynamicId, int dynamicType, String dynamicDetailId);

    public abstract void removeComment(String dynamicId, String commentId, int dynamicType, String dynamicDetailId);

    public abstract void updateLikeCount(String dynamicId, int likeCount, String dynamicDetailId);

    public abstract void addDynamic(String dynamicId, int dynamicType, String dynamicDetailId);

    /**
     * A dynamic's content changed (e.g. a new comment). Screens that show comments override it.
     */
    public void updateDetail(String dynamicId, String detailStr) {
    }

    /**
     * A comment was added to a dynamic; the sender's class name is in source.
     */
    public void addComment(String dynamicId, String source) {
    }
}
