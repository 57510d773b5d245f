/*
 * Lets the user pick one topic for a school or household dynamic and hands it back to the calling
 * activity. start launches this screen for a result with the type as an extra. onCreate checks the
 * type, sets up the list, and fetches the topics for that type with the global token.
 * Pull-to-refresh runs the same fetch again. Each successful fetch replaces the contents of the
 * topics list that the adapter displays. Tapping a row returns that TopicBean under EXTRA_TOPIC
 * with RESULT_OK and closes the screen.
 */
package com.dortaria.backhome.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChooseTopicActivity extends BaseAppActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_TOPIC = "extra_topic";
    private static final String TAG = "ChooseTopicActivity";
    /**
     * The adapter is built on this one list instance. Loads change its contents in place, so the
     * adapter always sees current data.
     */
    private final List<TopicBean> topics = new ArrayList<>();
    private RecyclerView topicRecyclerView;
    private CommonRecyclerViewAdapter<TopicBean> adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds only TYPE_SCHOOL or TYPE_HOUSEHOLD once onCreate has passed its check, and is sent
     * with every topic request.
     */
    private int dynamicType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra yields -1, which fails the check below.
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        // The check runs before super.onCreate, so an invalid type throws before the layout is set
        // up.
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        loadTopics();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.community_publish_dynamic_choose_topic));
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary, com.dortaria.base.zbar.R.color.colorAccent,
                com.dortaria.base.zbar.R.color.colorPrimaryDark);
        topicRecyclerView = findViewById(R.id.rv_topic);
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The 0.5 dp gap between rows is converted to pixels for this device.
        topicRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 0.5f), 0, SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
    }

    private void initListeners() {
        topicRecyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(topicRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                Intent data = new Intent();
                // The adapter position can index topics directly because the adapter was built on
                // this same list.
                data.putExtra(EXTRA_TOPIC, topics.get(vh.getAdapterPosition()));
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {

            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_topic;
    }


    private void loadTopics() {
        // The dialog is shown on every load, including pull-to-refresh. Both the success and the
        // error callbacks dismiss it.
        LoadDialog.show(this);
        RetrofitManager.getInstance().get(DynamicApi.class)
                .getTopics(dynamicType, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(topicList -> {
                    LoadDialog.dismiss();
                    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                    LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_topic, topicList == null || topicList.isEmpty());
                    // Clearing first makes a refresh replace the old topics rather than add to
                    // them. A null or empty result leaves the list empty, with the empty view
                    // shown.
                    this.topics.clear();
                    if (topicList != null && !topicList.isEmpty()) {
                        this.topics.addAll(topicList);
                    }
                    updateAdapter();
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                    showShortToast(throwable.getMessage());
                });
    }

    private void updateAdapter() {
        // The first load creates the adapter over topics. Later loads only notify it, since the
        // list instance never changes.
        if (adapter == null) {
            adapter = new CommonRecyclerViewAdapter<TopicBean>(this, R.layout.item_topic_list, topics) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, TopicBean topicBean, int pos) {
                    convertTopic(holder, topicBean, pos);
                }

                protected void convertTopic(CommonRecyclerViewHolder holder, TopicBean topicBean, int pos) {
                    holder.setText(R.id.tv_topic_name, topicBean.name);
                }
            };
            topicRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadTopics();
    }

    /**
     * The caller gets reqCode back in onActivityResult, with the chosen topic under EXTRA_TOPIC
     * when the result is RESULT_OK. Any dynamicType other than TYPE_SCHOOL or TYPE_HOUSEHOLD makes
     * the new activity throw in onCreate.
     */
    public static void start(Activity activity, int dynamicType, int reqCode) {
        Intent intent = new Intent(activity, ChooseTopicActivity.class);
        intent.putExtra("dynamic_type", dynamicType);
        activity.startActivityForResult(intent, reqCode);
    }

}
