/*
 * Shows a scrolling feed of posts for one household community or one school, under a header with a
 * new-message card and a strip of suggested topics. refreshData fetches topics, the newest message
 * and page 1 of posts together and rebuilds the list. onLoadMore appends later pages through
 * loadDynamics. setupAdapter binds everything through one multi-type adapter, wrapped so a
 * load-more footer can show. dynamicList is shared by all of these and always keeps an empty
 * placeholder at index 0 for the header. Events raised by other screens arrive through the
 * override callbacks, which patch single rows in place.
 */
package com.dortaria.backhome.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.nekocode.rxlifecycle.LifecycleEvent;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.AbstractRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.MultiItemTypeAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.ItemViewDelegate;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.DynamicListResponse;
import com.dortaria.backhome.community.api.result.DynamicMessageListResponse;
import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.api.result.TopicListResponse;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.community.listener.DefaultOnDynamicOperationAdapter;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dpower.st.owner.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Extends BaseDynamicActivity for the layout, the toast helper and the post-change callbacks it
 * overrides. Item clicks come from the feed adapter, and retry and load-more calls come from the
 * footer wrapper.
 */
public class CommunityMainActivity extends BaseDynamicActivity
        implements AbstractRecyclerViewAdapter.OnItemClickListener, LoadMoreWrapper.OnLoadListener {
    private static final String TAG = "CommunityMainActivity";
    /**
     * Feed kind carried in the "dynamic_type" extra. Only TYPE_HOUSEHOLD and TYPE_SCHOOL pass the
     * check in onCreate.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_HOUSEHOLD = 1;
    private static final int TYPE_SCHOOL = 2;

    /**
     * Index 0 is a bare Object that stands for the header, and every later entry is a
     * DynamicItemBean. Indices here are passed straight to the adapter wrapper as item positions.
     */
    private final List<Object> dynamicList = new ArrayList<>();
    /**
     * Topics shown in the header strip. It is replaced only when a refresh returns a non-null
     * topic list.
     */
    private final List<TopicBean> topicList = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Button publishButton;

    private MultiItemTypeAdapter<Object> adapter;
    private LoadMoreWrapper loadMoreWrapper;

    private String title;
    private int dynamicType;
    private String role;
    private String babyId;
    private String communityId;

    private SpaceItemDecoration spaceDecoration;
    private OnRecyclerViewItemClickListener topicClickListener;

    /**
     * Last page number the server reported for the posts. 0 means nothing has been loaded yet, so
     * the next page asked for is currentPage + 1.
     */
    private int currentPage;
    /**
     * Set from the last page's size. For example, with page_size 10, a page of 10 posts sets it
     * true and a page of 7 sets it false.
     */
    private boolean hasMore;

    /**
     * Newest unread message shown in the header card. When null, the card is hidden.
     */
    private DynamicMessageListResponse.DataBean.ItemBean newMsgItem;
    private int themeColor;

    /**
     * Handles the buttons inside each post row. Its source type is set in onCreate from
     * dynamicType.
     */
    private DefaultOnDynamicOperationAdapter operationAdapter = new DefaultOnDynamicOperationAdapter(this) {
        @Override
        public void onLikeClick(int position, DynamicItemBean bean) {
            // The callback gives the post id and the new like count. The row is found again by id
            // because the list may have changed while the request ran.
            DynamicHelper.likeDynamic(CommunityMainActivity.this, String.valueOf(bean.post_id), (dynamicId, count) -> {
                int index = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
                if (index < 0) {
                    return;
                }
                DynamicItemBean item = (DynamicItemBean) dynamicList.get(index);
                item.like_count = count;
                // The liked flag is flipped locally rather than read back from the server.
                item.is_like = !item.is_like;
                loadMoreWrapper.notifyItemChanged(index);
            });
        }

        @Override
        public void onShareClick(int position, DynamicItemBean bean) {

        }

        @Override
        public void onTopicClick(int position, DynamicItemBean bean) {
            TopicDetailActivity.start(CommunityMainActivity.this, bean.topic, dynamicType);
        }

        @Override
        public void onCommentButtonClick(int position, DynamicItemBean bean) {
            DynamicDetailActivity.start(CommunityMainActivity.this, String.valueOf(bean.post_id), dynamicType);
        }

        @Override
        public void onCommentItemClick(int position, DynamicItemBean bean, int commentPosition) {

        }
    };

    /**
     * Builds the intent extras that onCreate checks. community_id is only put for TYPE_HOUSEHOLD,
     * so a school feed never carries one.
     */
    public static void start(Context context, int type,
                             @DynamicParamConfig.RoleType String dynamicRole, String babyId, String communityId) {
        Intent starter = new Intent(context, CommunityMainActivity.class);
        starter.putExtra("dynamic_type", type);
        starter.putExtra("dynamic_role", dynamicRole);
        starter.putExtra("baby_id", babyId);

        // Any other type keeps the empty title. For example, type 0 gives "" here, onCreate then
        // falls back to the string resource and throws because 0 is not 1 or 2.
        String title = "";
        switch (type) {
            case TYPE_SCHOOL:
                title = "校园动态";
                break;
            case TYPE_HOUSEHOLD:
                title = "社区";
                starter.putExtra("community_id", communityId);
                break;
        }
        starter.putExtra("title", title);

        context.startActivity(starter);
    }

    /**
     * Reads and checks the extras before super.onCreate, so a bad intent throws before any base
     * setup or view work runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.community_main_title);
        }

        // A missing extra defaults to the household feed, which then needs a community id.
        dynamicType = getIntent().getIntExtra("dynamic_type", TYPE_HOUSEHOLD);
        if (dynamicType != TYPE_HOUSEHOLD && dynamicType != TYPE_SCHOOL) {
            throw new IllegalArgumentException("dynamicType must be 1 or 2");
        }
        operationAdapter.setSourceType(dynamicType);

        // A school feed must name a role. A "parent" role, in either feed, must also carry a baby
        // id.
        role = getIntent().getStringExtra("dynamic_role");
        if (dynamicType == TYPE_SCHOOL && TextUtils.isEmpty(role)) {
            throw new IllegalArgumentException("role cannot be null when dynamicType is TYPE_SCHOOL");
        }

        babyId = getIntent().getStringExtra("baby_id");
        if (TextUtils.equals(role, "parent") && TextUtils.isEmpty(babyId)) {
            throw new IllegalArgumentException("babyId cannot not null when role is ROLE_PARENT");
        }

        communityId = getIntent().getStringExtra("community_id");
        if (dynamicType == TYPE_HOUSEHOLD && TextUtils.isEmpty(communityId)) {
            throw new IllegalArgumentException("communityId cannot not null when dynamicType is TYPE_HOUSEHOLD");
        }
        // Views, listeners and the first load need the base class to have set up the activity
        // first, so they come after this call.
        super.onCreate(savedInstanceState);

        initViews();
        initListeners();
        loadInitialData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_community_main;
    }

    /**
     * Starts a poll on every resume that is torn down on pause, so only one poll runs while the
     * page is visible.
     */
    @Override
    protected void onResume() {
        // The interval starts at 0, so the first check runs at once. Each tick sends the saved
        // message timestamp and asks for one item on page 1.
        super.onResume();
        // Poll the newest message every 30 seconds while the page is visible
        Observable.interval(0, 30, TimeUnit.SECONDS)
                .flatMap(aLong -> RetrofitManager.getInstance().get(DynamicApi.class).getMessageList(
                        DynamicHelper.getMessageTimestamp(), 1, 1, GlobalTokenHolder.getToken()))
                .compose(RxUtil.applySchedulers())
                .compose(RxUtil.bindLifeCycle(this, LifecycleEvent.PAUSE))
                .subscribe(result -> {
                    // Any failed or empty answer clears the card rather than keeping an older
                    // message.
                    if (result != null && result.code == 0
                            && result.data != null && result.data.items != null
                            && !result.data.items.isEmpty()) {
                        newMsgItem = result.data.items.get(0);
                    } else {
                        newMsgItem = null;
                    }
                    // The poll can answer before the first refresh has created the wrapper, so the
                    // header is only rebound once the wrapper exists.
                    if (loadMoreWrapper != null) {
                        loadMoreWrapper.notifyItemChanged(0);
                    }
                }, throwable -> {
                    // An error ends this subscription until the next resume starts a new poll.
                    Timber.tag(TAG).e(throwable);
                });
    }

    /**
     * Sets up the static views: title bar, refresh colours, the vertical list with 12dp spacing,
     * and the publish button in the title bar.
     */
    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, title);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary,
                com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);

        recyclerView = findViewById(R.id.rv_index);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 12f),
                0, SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The title bar's right button is reused as the publish button. Its clicks reach onClick
        // through the btn_right case.
        publishButton = findViewById(R.id.btn_right);
        publishButton.setText(R.string.community_main_publish);
        publishButton.setTextSize(14);
        publishButton.setTextColor(getResources().getColor(R.color.c_FF0628));
        publishButton.setVisibility(View.VISIBLE);

        // Colour passed to DynamicHelper.bindItem for every post row.
        themeColor = getResources().getColor(R.color.c_FF3752);
    }

    private void initListeners() {
        // refreshData asks for page 1 and resets the page counter only once the answer arrives.
        refreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });

        // Publish clicks go to this activity's onClick, keyed by view id.
        publishButton.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide loads are paused while the list is dragged or settling and resumed once it
                // goes idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(CommunityMainActivity.this).pauseRequests();
                } else {
                    Glide.with(CommunityMainActivity.this).resumeRequests();
                }
            }
        });
    }

    /**
     * Puts the header placeholder in place before the first refresh, so the list is never empty if
     * that refresh fails.
     */
    private void loadInitialData() {
        resetDynamicList();
        refreshData();
    }

    // The first item is a placeholder for the header view
    private void resetDynamicList() {
        // Clearing and adding back one placeholder keeps the header at index 0 and post rows from
        // index 1 on.
        dynamicList.clear();
        dynamicList.add(new Object());
    }

    /**
     * Fires the topic, message and page-1 post requests together. The list is rebuilt only when
     * all three have answered.
     */
    private void refreshData() {
        LoadDialog.show(this);
        Observable<TopicListResponse> topicObservable = RetrofitManager.getInstance()
                .get(DynamicApi.class).getTopics(dynamicType, GlobalTokenHolder.getToken());
        Observable<DynamicMessageListResponse> messageObservable = RetrofitManager.getInstance()
                .get(DynamicApi.class).getMessageList(DynamicHelper.getMessageTimestamp(), 1, 1,
                        GlobalTokenHolder.getToken());

        // The same query rules appear in loadDynamics and onClick. babyId goes out only for the
        // "parent" role, role only for school feeds, and communityId only for household feeds.
        String bId = null;
        if (TextUtils.equals(role, "parent")) {
            bId = babyId;
        }
        Map<String, Object> map = new HashMap<>();
        if (dynamicType == TYPE_SCHOOL) {
            map.put("role", role);
        }
        if (TextUtils.equals(role, "parent")) {
            map.put("babyId", bId);
        }
        if (dynamicType == TYPE_HOUSEHOLD) {
            map.put("communityId", communityId);
        }
        // Pages are 1-based on the server. The list is rebuilt from scratch, so page 1 is asked for.
        Observable<DynamicListResponse> dynamicObservable = RetrofitManager.getInstance()
                .get(DynamicApi.class).getDynamicList(1, dynamicType, map, GlobalTokenHolder.getToken());

        // zip waits for one answer from each request. If any of them errors, the error handler
        // runs and the old list and paging stay as they were.
        Observable.zip(topicObservable, messageObservable, dynamicObservable,
                (topicResponse, messageResponse, dynamicResponse) -> {
                    // Keys are fixed: 0 holds the topic list, 1 the newest message item and 2 the
                    // page-1 posts. A key left unset reads back as null in the subscriber.
                    SparseArray<Object> array = new SparseArray<>();
                    // The posts are rebuilt from page 1, so paging restarts (0: nothing loaded).
                    currentPage = 0;
                    if (topicResponse != null && topicResponse.code == 0) {
                        if (topicResponse.data != null && !topicResponse.data.isEmpty()) {
                            array.put(0, topicResponse.data);
                        } else {
                            array.remove(0);
                        }
                    }
                    if (messageResponse != null) {
                        if (messageResponse.code == 0 && messageResponse.data != null) {
                            // The server's time is stored as the new message timestamp, which the
                            // next poll and the next refresh send.
                            DynamicHelper.saveMessageTimestamp(messageResponse.data.time);
                            if (messageResponse.data.items != null && !messageResponse.data.items.isEmpty()) {
                                array.put(1, messageResponse.data.items.get(0));
                            } else {
                                array.remove(1);
                            }
                        }
                    } else {
                        array.remove(1);
                    }
                    if (dynamicResponse != null && dynamicResponse.code == 0) {
                        if (dynamicResponse.data != null) {
                            // Paging follows the server's page number. For example, if it answers
                            // current_page 1, the next onLoadMore asks for page 2.
                            currentPage = dynamicResponse.data.current_page;
                            if (dynamicResponse.data.item != null) {
                                // A page shorter than page_size means no more pages. A null item
                                // list also stops paging, while a null data block leaves hasMore
                                // as it was.
                                hasMore = dynamicResponse.data.item.size() >= dynamicResponse.data.page_size;
                                array.put(2, dynamicResponse.data.item);
                            } else {
                                hasMore = false;
                            }
                        } else {
                            array.remove(2);
                        }
                    }
                    return array;
                })
                .compose(RxUtil.compose(this))
                .subscribe(sparseArray -> {
                    // The list is cleared only here, after a successful answer, so the header
                    // placeholder comes back first and the posts follow it.
                    resetDynamicList();
                    List<TopicBean> topics = (List<TopicBean>) sparseArray.get(0);
                    // A null topic list keeps the topics already shown instead of blanking the
                    // strip.
                    if (topics != null) {
                        topicList.clear();
                        topicList.addAll(topics);
                    }
                    // A missing key 1 gives null here, which hides the new-message card.
                    newMsgItem = (DynamicMessageListResponse.DataBean.ItemBean) sparseArray.get(1);
                    List<DynamicItemBean> dynamics = (List<DynamicItemBean>) sparseArray.get(2);
                    if (dynamics != null) {
                        this.dynamicList.addAll(dynamics);
                    }
                    // Creates the adapter on the first refresh and reuses it afterwards. The
                    // dialog and the pull-to-refresh spinner are then cleared on both success and
                    // error.
                    setupAdapter();
                    LoadDialog.dismiss();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }, throwable -> {
                    Timber.tag(TAG).e(throwable, "accept: ");
                    LoadDialog.dismiss();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * doRefresh asks for page 1; the list is cleared and paging follows the answer only on
     * success, so a failed refresh keeps the old rows and their page.
     */
    private void loadDynamics(boolean doRefresh) {
        // A refresh assumes more pages until the answer says otherwise.
        if (doRefresh) {
            hasMore = true;
        }
        LoadDialog.show(this);

        String bId = null;
        if (TextUtils.equals(role, "parent")) {
            bId = babyId;
        }
        Map<String, Object> map = new HashMap<>();
        if (dynamicType == TYPE_SCHOOL) {
            map.put("role", role);
        }
        if (TextUtils.equals(role, "parent")) {
            map.put("babyId", bId);
        }
        if (dynamicType == TYPE_HOUSEHOLD) {
            map.put("communityId", communityId);
        }
        // The next page is currentPage + 1. For example, after page 2 has loaded, the request asks
        // for page 3. ResponseHandler.handleResponse unwraps the response so the lambda receives
        // its data block.
        RetrofitManager.getInstance().get(DynamicApi.class)
                .getDynamicList(doRefresh ? 1 : currentPage + 1, dynamicType, map, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(data -> {
                    LoadDialog.dismiss();
                    // Only a refresh drops the old rows. A load-more keeps them and appends the
                    // new page below.
                    if (doRefresh) {
                        resetDynamicList();
                    }
                    // A null data block leaves currentPage and hasMore as they were, and the
                    // adapter is still refreshed.
                    if (data != null) {
                        currentPage = data.current_page;
                        if (data.item != null) {
                            hasMore = data.item.size() >= data.page_size;
                            dynamicList.addAll(data.item);
                        } else {
                            hasMore = false;
                        }
                    }
                    setupAdapter();
                }, throwable -> {
                    // The error message is shown as a toast, and the current page is kept so the
                    // same page is asked for again next time.
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * First call: builds the adapter with a header delegate and a post delegate, then wraps it for
     * load-more and attaches it to the list. Later calls hand the same list back and notify the
     * wrapper instead of replacing the adapter.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new MultiItemTypeAdapter<>(this, dynamicList);
            adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_community_top;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    // The header is chosen by position alone, so whatever sits at index 0 is drawn
                    // as the header.
                    return position == 0;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object o, int position) {
                    bindHeader(holder);
                }
            });
            adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_dynamic;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    // Rows after index 0 that are not DynamicItemBean match neither delegate.
                    return position > 0 && item instanceof DynamicItemBean;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindDynamicItem(holder, (DynamicItemBean) item);
                }
            });
            adapter.setOnItemClickListener(this);
        } else {
            adapter.setData(dynamicList);
        }

        if (loadMoreWrapper == null) {
            loadMoreWrapper = new LoadMoreWrapper(this, adapter);
            loadMoreWrapper.setOnLoadListener(this);
            recyclerView.setAdapter(loadMoreWrapper);
        } else {
            loadMoreWrapper.notifyDataSetChanged();
        }

        // When no more pages remain, the footer switches to its finished state. It is never
        // switched back here when hasMore becomes true again.
        if (!hasMore) {
            loadMoreWrapper.showLoadComplete();
        }
    }

    /**
     * Runs every time row 0 is rebound, including on each poll tick, so it must be safe to call
     * repeatedly on the same header view.
     */
    private void bindHeader(CommonRecyclerViewHolder holder) {
        holder.setOnClickListener(R.id.card_new_msg_notify, this);
        if (newMsgItem != null) {
            holder.setVisible(R.id.card_new_msg_notify, true);
            // With no trigger_user, an empty URL is passed to the image loader.
            ImageLoader.loadImageCircle(holder.getView(R.id.iv_new_msg_head),
                    newMsgItem.trigger_user != null ? newMsgItem.trigger_user.avatar : "");
            holder.setText(R.id.tv_new_msg, newMsgItem.content);
        } else {
            holder.setVisible(R.id.card_new_msg_notify, false);
        }

        if (!topicList.isEmpty()) {
            RecyclerView topicRV = holder.getView(R.id.rv_guess_you_like);
            topicRV.setLayoutManager(new LinearLayoutManager(CommunityMainActivity.this,
                    LinearLayoutManager.HORIZONTAL, false));
            // The decoration and the touch listener are created once and reused. They are removed
            // before being added again so rebinding does not stack extra spacing or send duplicate
            // clicks.
            if (spaceDecoration != null) {
                topicRV.removeItemDecoration(spaceDecoration);
            } else {
                spaceDecoration = new SpaceItemDecoration(0, DensityUtil.dp2px(CommunityMainActivity.this, 10f),
                        SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Horizontal);
            }
            topicRV.addItemDecoration(spaceDecoration);
            if (topicClickListener != null) {
                topicRV.removeOnItemTouchListener(topicClickListener);
            } else {
                topicClickListener = new OnRecyclerViewItemClickListener(topicRV) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        // The strip's adapter is built over topicList, so its adapter position
                        // indexes topicList directly.
                        TopicBean topicBean = topicList.get(vh.getAdapterPosition());
                        TopicDetailActivity.start(CommunityMainActivity.this, topicBean, dynamicType);
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder vh) {
                        // Do nothing
                    }
                };
            }
            topicRV.addOnItemTouchListener(topicClickListener);
            // A new topic adapter is built on each header bind over the shared topicList.
            topicRV.setAdapter(new CommonRecyclerViewAdapter<TopicBean>(
                    CommunityMainActivity.this, R.layout.item_topic_choose_you_like, topicList) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, TopicBean o, int position) {
                    bindTopic(holder, o, position);
                }

                protected void bindTopic(CommonRecyclerViewHolder holder, TopicBean item, int position) {
                    holder.setText(R.id.tv_topic_name, item.name);
                    holder.setText(R.id.tv_topic_description, item.desc);
                    ImageView topicImageView = holder.getView(R.id.iv_cover);
                    // Covers are cached on disk in full, use a placeholder for both loading and
                    // error, and are drawn with 3dp rounded corners.
                    RequestOptions options = RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.shuqu_placeholder)
                            .error(R.mipmap.shuqu_placeholder)
                            .transform(new RoundedCorners(
                                    DensityUtil.dp2px(CommunityMainActivity.this, 3)));
                    ImageLoader.loadImage(topicImageView, item.image, options);
                }
            });
            holder.setOnClickListener(R.id.tv_more, this);
        }
        // The whole topic section is hidden when there are no topics, even if an older strip
        // adapter is still set.
        holder.setVisible(R.id.ll_guess_you_like, !topicList.isEmpty());
    }

    private void bindDynamicItem(CommonRecyclerViewHolder holder, DynamicItemBean itemBean) {
        // The holder's adapter position is passed as the row index that operationAdapter's
        // callbacks receive.
        DynamicHelper.bindItem(itemBean, holder, holder.getAdapterPosition(), themeColor, false, operationAdapter);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
        return false;
    }

    /**
     * Footer retry reloads everything through refreshData, not just the page that failed.
     */
    @Override
    public void onRetry() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // With no more pages, the call only re-shows the finished footer and sends no request.
        if (hasMore) {
            loadDynamics(false);
        } else {
            loadMoreWrapper.showLoadComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // Publish gets the role only for school feeds and the baby id only for the
                // "parent" role, matching the feed query.
                String role = null;
                if (dynamicType == CommunityMainActivity.TYPE_SCHOOL) {
                    role = CommunityMainActivity.this.role;
                }
                String bId = null;
                if (TextUtils.equals(CommunityMainActivity.this.role, "parent")) {
                    bId = babyId;
                }
                PublishDynamicActivity.start(CommunityMainActivity.this,
                        dynamicType, role, bId, communityId);
                break;
            case R.id.tv_more:
                TopicListActivity.start(CommunityMainActivity.this, dynamicType);
                break;
            // Opening the message list clears the card at once. The next poll or refresh may show
            // it again if a newer message comes back.
            case R.id.card_new_msg_notify:
                DynamicMessageListActivity.start(this, dynamicType);
                newMsgItem = null;
                if (loadMoreWrapper != null) {
                    loadMoreWrapper.notifyItemChanged(0);
                } else {
                    setupAdapter();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * The position is read from the holder rather than the argument. The header's placeholder is
     * not a DynamicItemBean, so clicks on row 0 open nothing.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        Object item = dynamicList.get(vh.getAdapterPosition());
        if (item instanceof DynamicItemBean) {
            DynamicDetailActivity.start(this, String.valueOf(((DynamicItemBean) item).post_id), dynamicType);
        }
    }

    /**
     * Events carrying this class's own simple name as callerName are ignored. The same check opens
     * each of the callbacks below.
     */
    @Override
    public void updateDetail(String dynamicId, String callerName) {
        if (TextUtils.equals(callerName, getClass().getSimpleName())) {
            return;
        }
        // The index is looked up again when the reply arrives, as the list may have changed while
        // the request ran.
        int index = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        // Unknown ids are skipped without a request. Only rows already in the list are refreshed
        // from the server.
        if (index >= 0) {
            RetrofitManager.getInstance().get(DynamicApi.class)
                    .getDynamicDetail(dynamicId, GlobalTokenHolder.getToken())
                    .map(ResponseHandler::handleResponse)
                    .compose(RxUtil.compose(this))
                    .subscribe(dynamic -> {
                        // The row is looked up again because it may have moved or been removed
                        // while the detail request ran. If it is gone, the answer is dropped.
                        int currentIndex = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
                        if (dynamic != null && currentIndex >= 0) {
                            // The server's post replaces the list entry in place, so every field
                            // of the row is refreshed.
                            dynamicList.set(currentIndex, dynamic);
                            if (loadMoreWrapper != null) {
                                loadMoreWrapper.notifyItemChanged(currentIndex);
                            } else {
                                setupAdapter();
                            }
                        }
                    }, throwable -> {
                        Timber.tag(TAG).e(throwable);
                        showShortToast(throwable.getMessage());
                    });
        }
    }

    @Override
    public void removeDynamic(String dynamicId, int type, String callerName) {
        if (TextUtils.equals(callerName, getClass().getSimpleName())) {
            return;
        }
        // Removing shifts every later row, so the whole wrapper is notified rather than a single
        // item.
        int index = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        if (index >= 0) {
            dynamicList.remove(index);
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void addDynamic(String dynamicId, int type, String callerName) {
        if (TextUtils.equals(callerName, getClass().getSimpleName())) {
            return;
        }

        // The new post is fetched first and then inserted at index 1, directly under the header,
        // so the newest post shows at the top.
        DynamicHelper.fetchDynamic(this, dynamicId, bean -> {
            // The header placeholder is always present after resetDynamicList, which makes index 1
            // a valid insertion point.
            if (dynamicList.size() >= 1) {
                dynamicList.add(1, bean);
                if (loadMoreWrapper != null) {
                    loadMoreWrapper.notifyItemInserted(1);
                } else {
                    setupAdapter();
                }
            }
        });
    }

    @Override
    public void updateLikeCount(String dynamicId, int count, String callerName) {
        if (TextUtils.equals(callerName, getClass().getSimpleName())) {
            return;
        }
        int index = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        if (index < 0) {
            return;
        }
        DynamicItemBean bean = (DynamicItemBean) dynamicList.get(index);
        bean.like_count = count;
        // As with a local like, the flag is toggled, not set from the event. This assumes each
        // event means one change of state.
        bean.is_like = !bean.is_like;
        if (loadMoreWrapper != null) {
            loadMoreWrapper.notifyItemChanged(index);
        } else {
            setupAdapter();
        }
    }

    @Override
    public void removeComment(String dynamicId, String commentId, int count, String callerName) {
        if (TextUtils.equals(callerName, getClass().getSimpleName())) {
            return;
        }

        int index = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        if (index < 0) {
            return;
        }
        DynamicItemBean item = (DynamicItemBean) dynamicList.get(index);
        // A comment that is not in the row's loaded comments is skipped, but the total count is
        // still taken from the event.
        int commentPos = DynamicHelper.findCommentPosition(item.comments, commentId);
        if (commentPos >= 0) {
            item.comments.remove(commentPos);
        }
        item.comments_count = count;

        // Only the changed row is rebound once the wrapper exists. Before that, setupAdapter
        // builds the adapter with the updated list.
        if (loadMoreWrapper != null) {
            loadMoreWrapper.notifyItemChanged(index);
        } else {
            setupAdapter();
        }
    }
}
