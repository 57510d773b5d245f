/*
 * Loads the topics of one dynamic type from DynamicApi and shows them as a two-column grid of
 * cards, each with a name, a description and a rounded cover. The type comes from the intent
 * written by start and is checked before super.onCreate. loadTopics refills the shared topics list
 * and then builds or refreshes the adapter. The item click handler reads the same list by adapter
 * position and opens TopicDetailActivity with the tapped topic and this screen's type.
 * Pull-to-refresh, handled in onRefresh, runs the same load again.
 */
package com.dortaria.backhome.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.imageloader.ImageLoader;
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
import com.dortaria.backhome.widget.decoration.GridCellSpaceItemDecoration;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import timber.log.Timber;

public class TopicListActivity extends BaseAppActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "TopicListActivity";
    /**
     * Backs both the grid and the click handler; each successful load refills it in place, and the
     * field is never reassigned.
     */
    private final List<TopicBean> topics = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<TopicBean> adapter;
    private int dynamicType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_topic_list;
    }

    public static void start(Context context, int dynamicType) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("dynamic_type", dynamicType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, so an invalid or missing type throws before any setup; a
        // missing extra reads as -1.
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);
        // initViews must come first, because setListeners and loadTopics use the refresh layout
        // and recycler view it assigns.
        initViews();
        setListeners();
        loadTopics();
    }


    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.community_topic_list));
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary,
                com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);

        recyclerView = findViewById(R.id.rv_topic);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        // Cell spacing for the two-column grid: 10dp converted to pixels for the device.
        recyclerView.addItemDecoration(new GridCellSpaceItemDecoration(2, DensityUtil.dp2px(this, 10), false));
    }

    private void setListeners() {
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // The adapter position indexes topics directly, because the adapter was built on
                // this same list.
                TopicBean topic = topics.get(vh.getAdapterPosition());
                TopicDetailActivity.start(TopicListActivity.this, topic, dynamicType);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {

            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    private void loadTopics() {
        LoadDialog.show(this);
        // Fetches topics for the current type with the user's token. handleResponse, applied in
        // map, turns the response into the list, and anything it throws goes to the error callback
        // instead of the success one.
        RetrofitManager.getInstance().get(DynamicApi.class)
                .getTopics(dynamicType, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(topicList -> {
                    // Both outcomes close the dialog and stop the pull spinner, so neither stays
                    // on screen after the load ends.
                    LoadDialog.dismiss();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // A null or empty result turns on the empty view for rv_topic and leaves
                    // topics empty. For example, a refresh that returns nothing clears cards shown
                    // before.
                    LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_topic, topicList == null || topicList.isEmpty());
                    // Clearing and refilling in place keeps the single list instance that the
                    // adapter and click handler read.
                    topics.clear();
                    if (topicList != null && !topicList.isEmpty()) {
                        topics.addAll(topicList);
                    }
                    refreshAdapter();
                }, throwable -> {
                    // On failure topics is left unchanged, so cards from the last successful load
                    // stay visible while the message is shown as a toast.
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    showShortToast(throwable.getMessage());
                });
    }

    private void refreshAdapter() {
        // The adapter is built on the first result and reused afterwards. Later loads refill
        // topics in place and only call notifyDataSetChanged, without passing a new list.
        if (adapter == null) {
            adapter = new CommonRecyclerViewAdapter<TopicBean>(TopicListActivity.this, R.layout.item_topic_choose, topics) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, TopicBean itemBean, int position) {
                    convertItem(holder, itemBean, position);
                }

                protected void convertItem(CommonRecyclerViewHolder holder, TopicBean topic, int position) {
                    holder.setText(R.id.tv_topic_name, topic.name);
                    holder.setText(R.id.tv_topic_description, topic.desc);

                    ImageView ivCover = holder.getView(R.id.iv_cover);
                    // The cover is center-cropped and then given 3dp rounded corners on all sides
                    // with no margin; MultiTransformation applies them in that order.
                    MultiTransformation transformation = new MultiTransformation(new CenterCrop(),
                            new RoundedCornersTransformation(DensityUtil.dp2px(TopicListActivity.this, 3), 0, RoundedCornersTransformation.CornerType.ALL)
                    );
                    // The same placeholder shows while loading and when the load fails.
                    // DiskCacheStrategy.ALL caches both the fetched source and the transformed
                    // result.
                    RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .transform(transformation)
                            .placeholder(R.mipmap.shuqu_placeholder)
                            .error(R.mipmap.shuqu_placeholder)
                            .priority(Priority.NORMAL);
                    ImageLoader.loadImage(ivCover, topic.image, requestOptions);
                }

            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // A pull reruns the full load, so the loading dialog appears along with the spinner.
        loadTopics();
    }
}
