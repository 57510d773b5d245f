/*
 * Shows the posts of one topic inside a DynamicFragment, for the dynamic type the caller was
 * browsing, with pull-to-refresh around it. The topic and type arrive as intent extras written by
 * start, and onCreate checks them before anything else runs. A pull asks the fragment to reload,
 * and onLoadCompleted, from the LoadCompletedListener interface, stops the spinner. The update,
 * remove, like, add and comment callbacks pass changes made elsewhere on to the fragment. They
 * skip changes this activity sent itself and, in most of them, changes that arrive before the
 * fragment exists.
 */
package com.dortaria.backhome.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.community.fragment.DynamicFragment;
import com.dortaria.backhome.community.fragment.LoadCompletedListener;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dpower.st.owner.R;

public class TopicDetailActivity extends BaseDynamicFragmentActivity implements LoadCompletedListener {

    /**
     * Never null after onCreate, since a missing extra throws there.
     */
    private TopicBean topic;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DynamicFragment dynamicFragment;

    /**
     * Either DynamicParamConfig.TYPE_SCHOOL or TYPE_HOUSEHOLD; it is passed with the topic to
     * newTopicInstance.
     */
    private int dynamicType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are checked before super.onCreate, so a bad intent throws before the base
        // class sets anything up. initViews must run before setupRefresh, because setupRefresh
        // uses the refresh layout and fragment that initViews assigns.
        topic = getIntent().getParcelableExtra("topic");
        if (topic == null) {
            throw new NullPointerException("topic can not be null");
        }
        // A missing extra reads as -1 and goes through the same check as any other value.
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);
        initViews();
        setupRefresh();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, topic.name);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary,
                com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);

        // Until this runs, dynamicFragment is null, which the callbacks below guard against.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // such a commit can be lost on restore.
        dynamicFragment = DynamicFragment.newTopicInstance(topic, dynamicType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_dynamic_container, dynamicFragment)
                .commitAllowingStateLoss();
    }

    private void setupRefresh() {
        // The spinner is not stopped here; onLoadCompleted stops it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            dynamicFragment.loadDynamicList(true);
        });
    }

    @Override
    public void onLoadCompleted(boolean isSuccess) {
        // Only a successful load turns the spinner off; a failed load leaves it as it is.
        if (isSuccess) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    @Override
    public void updateDetail(String dynamicId, @Nullable String className) {
        // className names the activity that sent the change. When it is this class, the change was
        // already applied here. A null className never matches, so the fragment is updated.
        // Sticky events arrive on register, before initViews has created the fragment.
        if (TextUtils.equals(className, getClass().getSimpleName()) || dynamicFragment == null) {
            // 发送更新请求的 Activity 自己处理
            return;
        }
        dynamicFragment.refreshDynamic(dynamicId);
    }

    @Override
    public void removeDynamic(String id, int dynamicType, @Nullable String className) {
        // Same self-sent check as the other callbacks, but the null-fragment check is made
        // separately below.
        if (TextUtils.equals(className, getClass().getSimpleName())) {
            // 发送删除请求的 Activity 自己删除
            return;
        }
        if (dynamicFragment != null) {
            dynamicFragment.removeDynamic(id);
        }
    }

    @Override
    public void updateLikeCount(String id, int likeCount, @Nullable String className) {
        if (TextUtils.equals(className, getClass().getSimpleName()) || dynamicFragment == null) {
            // 发送请求的 Activity 自己处理
            return;
        }
        dynamicFragment.updateLikeCount(id, likeCount);
    }

    @Override
    public void addDynamic(String dynamicId, int type, @Nullable String className) {
        if (TextUtils.equals(className, getClass().getSimpleName()) || dynamicFragment == null) {
            // 发送请求的 Activity 自己添加
            return;
        }
        // Only the id arrives, so the full post is fetched first and added to the fragment when
        // the callback runs.
        DynamicHelper.fetchDynamic(this, dynamicId, bean -> {
            dynamicFragment.addDynamic(bean);
        });
    }

    @Override
    public void removeComment(String dynamicId, String commentId, int commentCount, @Nullable String className) {
        if (TextUtils.equals(className, getClass().getSimpleName()) || dynamicFragment == null) {
            // 发送删除请求的 Activity 自己删除
            return;
        }
        dynamicFragment.removeComment(dynamicId, commentId, commentCount);
    }

    /**
     * 启动话题详情页面
     *
     * @param context     context
     * @param topic       话题
     * @param dynamicType 启动此页面前的动态类型，只能为 DynamicItemBean.TYPE_SCHOOL 或者 DynamicItemBean.TYPE_HOUSEHOLD
     */
    public static void start(Context context, @NonNull TopicBean topic, int dynamicType) {
        // These extra keys must match the ones read in onCreate; the topic travels as a Parcelable
        // and is read back with getParcelableExtra.
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("dynamic_type", dynamicType);
        context.startActivity(intent);
    }
}
