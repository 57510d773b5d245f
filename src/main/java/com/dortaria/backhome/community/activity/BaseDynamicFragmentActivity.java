/*
 * Keeps a subclass activity registered with the default EventBus from onCreate to onDestroy and
 * turns five kinds of sticky dynamic events into calls on abstract hooks. Each handler runs on the
 * main thread and passes the event's fields straight to the matching hook. Because the
 * subscriptions are sticky, the latest event of each type posted before registration is delivered
 * as soon as the activity registers. Subclasses decide what each hook changes on screen.
 */
package com.dortaria.backhome.community.activity;

import android.os.Bundle;

import com.dortaria.backhome.BaseAppFragmentActivity;
import com.dortaria.backhome.community.event.DynamicClickLikeEvent;
import com.dortaria.backhome.community.event.DynamicCommentDeletedEvent;
import com.dortaria.backhome.community.event.DynamicCreatedEvent;
import com.dortaria.backhome.community.event.DynamicDeletedEvent;
import com.dortaria.backhome.community.event.DynamicDetailChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 有关动态的Activity基类
 */
public abstract class BaseDynamicFragmentActivity extends BaseAppFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate, and a sticky event is delivered during register
        // itself on the main thread. So a hook can run before the code that follows a subclass's
        // own super.onCreate call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down. Without it, the bus would keep a reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The sticky event is not removed here. Every activity of this kind that registers later
     * receives the same latest event again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicLikeCountChanged(DynamicClickLikeEvent event) {
        updateLikeCount(event.dynamicId, event.likeCount, event.source);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicDetailChanged(DynamicDetailChangedEvent event) {
        updateDetail(event.dynamicId, event.source);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicDeleted(DynamicDeletedEvent event) {
        removeDynamic(event.dynamicId, event.dynamicType, event.source);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicCreated(DynamicCreatedEvent event) {
        addDynamic(event.dynamicId, event.dynamicType, event.source);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDynamicCommentDeleted(DynamicCommentDeletedEvent event) {
        removeComment(event.dynamicId, event.commentId, event.commentCount, event.source);
    }


    /**
     * The source string is passed through from the event unchanged, as it is in every hook below.
     */
    public abstract void removeDynamic(String dynamicId, int dynamicType, String source);

    public abstract void removeComment(String dynamicId, String commentId, int commentCount, String source);

    public abstract void updateLikeCount(String dynamicId, int likeCount, String source);

    public abstract void updateDetail(String dynamicId, String source);

    public abstract void addDynamic(String dynamicId, int dynamicType, String source);
}
