/*
 * Drives the community home screen: a title bar names the selected room's community, and a
 * pull-to-refresh list holds a command row, a hot-topic row and then paged community posts.
 * Loading starts with the room list. Picking the current room fetches its doors and then the first
 * feed page together with hot topics, and scrolling near the end appends further pages to the
 * shared feedItems list. After each first-page load, feedItems begins with two placeholder
 * objects, and the adapter's delegates choose a row layout purely by position. Scrolling fades the
 * title bar from transparent to white and toggles a back-to-top button. While the fragment is
 * shown, a 30-second timer polls for unread notifications, which light a dot on the third command
 * option.
 */
package com.dortaria.backhome.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.AbstractRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.MultiItemTypeAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.ItemViewDelegate;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreScrollListener;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.common.web.WebViewActivity;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.community.activity.CommunityMainActivity;
import com.dortaria.backhome.community.activity.DynamicDetailActivity;
import com.dortaria.backhome.community.activity.TopicDetailActivity;
import com.dortaria.backhome.community.activity.TopicListActivity;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.DynamicListResponse;
import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.api.result.TopicListResponse;
import com.dortaria.backhome.community.listener.DefaultOnDynamicOperationAdapter;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.community.util.NotifyHelper;
import com.dortaria.backhome.community.widget.DynamicItemDecoration;
import com.dortaria.backhome.community.widget.IgnoreExceptionLinearLayoutManager;
import com.dortaria.backhome.event.HouseDecorationInformationSubmittedEvent;
import com.dortaria.backhome.event.LoginEvent;
import com.dortaria.backhome.household.HomeDecorationInformationSubmitActivity;
import com.dortaria.backhome.household.HouseDecorationDetailActivity;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.AdvertisingPictureResponse;
import com.dortaria.backhome.household.api.result.DoorListResponse;
import com.dortaria.backhome.household.api.result.RoomListResponse;
import com.dortaria.backhome.household.util.DoorSignUtil;
import com.dortaria.backhome.household.widget.CustomToast;
import com.dortaria.backhome.household.widget.EntranceSelectorDialog;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.OptionViewHelper;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.util.UserRoleHelper;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.CommonPopupWindow;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dortaria.frame.androidframe.ui.sysbar.SystemBarTintUtil;
import com.bumptech.glide.Glide;
import com.dpower.st.owner.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 社区首页
 */
public class CommunityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, AbstractRecyclerViewAdapter.OnItemClickListener, NotifyHelper.NotifyCallback,
    EntranceSelectorDialog.OnChooseDoorListener, CommonPopupWindow.ViewInterface {

    private static final String TAG = "CommunityFragment";

    /**
     * Key for the hot-topic list in the SparseArray that loadDynamics builds from its two combined
     * responses.
     */
    private static final int TYPE_TOP = 0;
    /**
     * Passed to the topic, dynamic and detail APIs and activities as the content type, and also
     * used as the SparseArray key for the dynamics page.
     */
    private static final int TYPE_TOPIC = 1;

    /**
     * Taken in onCreate by casting the host activity, so this fragment only works inside
     * MainActivity; updateTitleStyle uses it to recolour the top icons.
     */
    private MainActivity mainActivity;

    private View titleBar;
    private TextView titleView;
    /**
     * The white arrow is used while the title bar is transparent and the black one once the bar is
     * fully white; drawableRight holds whichever is current, so showTitle and getTitleDrawable
     * reuse it.
     */
    private Drawable whiteDrawableRight;
    private Drawable blackDrawableRight;
    private Drawable drawableRight;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView homeRecyclerView;

    // 命令区域各功能选项
    private final List<OptionViewHelper.OptionItem> commandOptions = new ArrayList<>();
    /**
     * The click listeners and adapters for both option grids are created once and kept, so a
     * rebind of the command row can detach the old listener before attaching it again.
     */
    private OnRecyclerViewItemClickListener commandClickListener;
    private CommonRecyclerViewAdapter<OptionViewHelper.OptionItem> commandAdapter;

    private final List<OptionViewHelper.OptionItem> extraOptions = new ArrayList<>();
    private OnRecyclerViewItemClickListener extraOptionClickListener;
    private CommonRecyclerViewAdapter<OptionViewHelper.OptionItem> extraOptionAdapter;

    /**
     * Backs the whole home list over feedItems; it stays null until the first successful feed
     * load.
     */
    private MultiItemTypeAdapter<Object> homeAdapter;

    // 门禁相关
    private boolean hasNewMessage;   // 是否有未读消息，用于显示新消息提示
    /**
     * Created lazily the first time the room list is opened and reused afterwards.
     */
    private PopupWindow popupWindow;
    private RecyclerView roomListView;
    private CommonRecyclerViewAdapter<RoomListResponse.DataBean> roomAdapter;
    /**
     * The room whose doors, feed and option flags are shown; it is null until selectCurrentRoom or
     * a popup pick sets it, and most loaders return early while it is null.
     */
    private RoomListResponse.DataBean selectedRoomInfo;
    private final List<RoomListResponse.DataBean> roomInfoList = new ArrayList<>();
    private final List<DoorListResponse.DataBean> doorInfoList = new ArrayList<>();
    private boolean dataInitialized;
    /**
     * Set after the first successful door fetch, so later unlock taps open the dialog over the
     * cached doorInfoList instead of refetching.
     */
    private boolean doorListInitialized;

    // 动态 話題相關
    private int userType;
    /**
     * The last page number the server reported, 0 before any load; the next request asks for
     * currentPage + 1.
     */
    private int currentPage;
    /**
     * Set when a page comes back shorter than the page size or without items, which makes the
     * load-more listener stop asking.
     */
    private boolean noMoreDynamics;
    private SpaceItemDecoration topicDecoration;
    /**
     * Layout: index 0 is the command-row placeholder, index 1 the topic-row placeholder, and index
     * 2 onward are DynamicItemBean posts; the adapter delegates and addDynamic depend on this
     * order.
     */
    private final List<Object> feedItems = new ArrayList<>();
    private final List<TopicBean> topicList = new ArrayList<>();
    private CommonRecyclerViewAdapter<TopicBean> topicAdapter;
    private OnRecyclerViewItemClickListener topicClickListener;
    private DefaultOnDynamicOperationAdapter dynamicOperationAdapter;
    /**
     * Tracks the current state of the back-to-top button, so the show and hide animations start
     * only on a change and not on every scroll event.
     */
    private boolean scrollTopShown;
    private View scrollToTopButton;

    private AdvertisingPictureResponse.DataBean advertisement;
    /**
     * Becomes true once the home adapter has been set up; onHiddenChanged uses it to skip
     * reloading when the fragment is shown again.
     */
    private boolean homeLoaded;

    /**
     * Subscription for the 30-second notification poll; it is started in onHiddenChanged when the
     * fragment is shown and disposed when it is hidden.
     */
    private Disposable refreshTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = ((MainActivity) getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            userType = arguments.getInt("user_type");
        } else {
            userType = (int) SPUtil.get(getActivity(), UserUtil.KEY_USER_TYPE_VALUE_SELECTED, 0);
        }
        dynamicOperationAdapter = new DefaultOnDynamicOperationAdapter(getActivity(), TYPE_TOPIC) {
            @Override
            public void onLikeClick(int position, DynamicItemBean dynamicItemBean) {
                DynamicHelper.likeDynamic(getActivity(), String.valueOf(dynamicItemBean.post_id),
                    (id, likeCount) -> {
                        int likedPosition = DynamicHelper.findDynamicPosition(feedItems, id);
                        if (likedPosition >= 0) {
                            DynamicItemBean bean = (DynamicItemBean) feedItems.get(likedPosition);
                            bean.like_count = likeCount;
                            bean.is_like = !bean.is_like;

                            homeAdapter.notifyItemChanged(likedPosition);
                        }
                    });
            }

            @Override
            public void onShareClick(int position, DynamicItemBean dynamicItemBean) {}

            @Override
            public void onTopicClick(int position, DynamicItemBean dynamicItemBean) {
                TopicDetailActivity.start(getActivity(), dynamicItemBean.topic, TYPE_TOPIC);
            }

            @Override
            public void onCommentButtonClick(int position, DynamicItemBean dynamicItemBean) {
                DynamicDetailActivity.start(getActivity(), String.valueOf(dynamicItemBean.post_id), TYPE_TOPIC);
            }

            @Override
            public void onCommentItemClick(int position, DynamicItemBean dynamicItemBean, int commentPosition) {}
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        bindListeners();
        loadData(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment destroyed while shown was never hidden, so its polling timer ends here.
        if (refreshTimer != null && !refreshTimer.isDisposed()) {
            refreshTimer.dispose();
        }
    }

    /**
     * Bounds are set on both arrows because setCompoundDrawables draws a drawable using its
     * existing bounds. Example: at density 2 each arrow becomes 20 by 18 pixels.
     */
    private void initViews(View view) {
        int arrowWidth = DensityUtil.dp2px(getActivity(), 10);
        int arrowHeight = DensityUtil.dp2px(getActivity(), 9);

        whiteDrawableRight = getResources().getDrawable(R.mipmap.shouyesanjiaoxing);
        blackDrawableRight = getResources().getDrawable(R.mipmap.shouyesanjiaoxinghei);
        whiteDrawableRight.setBounds(0, 0, arrowWidth, arrowHeight);
        blackDrawableRight.setBounds(0, 0, arrowWidth, arrowHeight);
        drawableRight = whiteDrawableRight;

        titleBar = view.findViewById(R.id.title);
        titleView = view.findViewById(R.id.tv_title);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);

        scrollToTopButton = view.findViewById(R.id.iv_scroll_to_top);
        scrollToTopButton.setVisibility(View.GONE);
        homeRecyclerView = view.findViewById(R.id.rv_index);
        homeRecyclerView.setLayoutManager(new IgnoreExceptionLinearLayoutManager(getActivity()));
        homeRecyclerView.addItemDecoration(
            new DynamicItemDecoration(DensityUtil.dp2px(getActivity(), 10),
                DensityUtil.dp2px(getActivity(), 0.5f), 2, 3));
        homeRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Wires the title, pull-to-refresh and back-to-top taps to this fragment. It also adds two
     * scroll listeners: one drives the title style, button and refresh gating, and one triggers
     * paging.
     */
    private void bindListeners() {
        titleView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        scrollToTopButton.setOnClickListener(this);

        homeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The total vertical scroll distance feeds both the back-to-top threshold (300)
                // and the title fade (over the first 100).
                int offset = recyclerView.computeVerticalScrollOffset();
                updateScrollTopButton(offset);
                updateTitleStyle(offset);

                int toTop = 0;
                if (recyclerView.getChildCount() != 0) {
                    toTop = recyclerView.getChildAt(0).getTop();
                }
                // Pull-to-refresh stays enabled only while the first attached child's top edge is
                // at or below the list's top, so an upward drag mid-list scrolls instead of
                // refreshing; an empty list keeps it enabled.
                refreshLayout.setEnabled(toTop >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Image loading is paused while the list moves and resumed when it settles.
                // isDestroyed needs API 17, so older devices skip the pause entirely, and a
                // destroyed activity is skipped because Glide cannot be bound to it.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed()) {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(activity).pauseRequests();
                        } else {
                            Glide.with(activity).resumeRequests();
                        }
                    }
                }
            }
        });

        homeRecyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                if (noMoreDynamics) {
                    return;
                }
                loadDynamics(false);
            }
        });
    }

    /**
     * Does nothing without a logged-in user. The room request drives door and feed loading; the
     * advertisement is fetched alongside only to cache its link for the first extra option.
     */
    private void loadData(boolean isFirst) {
        if (UserUtil.getUserInfo() == null) {
            return;
        }

        loadRooms(false);
        loadAdvertisement(false);
    }

    // 获取房间信息
    @SuppressLint("CheckResult")
    private void loadRooms(boolean needOpenFragment) {
        refreshLayout.setRefreshing(true);
        RetrofitManager.getInstance().get(HouseholdApi.class).getRoomList(GlobalTokenHolder.getToken())
            .map(ResponseHandler::handleResponse)
            .compose(RxUtil.compose(this))
            .subscribe(roomListData -> {
                refreshLayout.setRefreshing(false);
                roomInfoList.clear();
                if (roomListData != null) {
                    roomInfoList.addAll(roomListData);
                }
                if (roomListData == null || roomListData.isEmpty()) {
                    // 无房间，显示空视图
                    LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_index, true);
                    setTitleBarVisible(false);
                } else {
                    // 有房间
                    LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_index, false);
                    setTitleBarVisible(true);

                    // 选中当前房间, 需要时弹出房间列表
                    selectCurrentRoom();
                    if (needOpenFragment) {
                        showRoomPopup();
                    }
                    loadDynamics(true);
                }
            }, e -> {
                Timber.tag(TAG).e(e);
                refreshLayout.setRefreshing(false);
                showShortToast(e.getMessage());
            });
    }

    /**
     * Restores the room chosen last time if it is still in the list, otherwise takes the first
     * room. Example: a saved id "B" with rooms [A, B] selects B, while a saved id "C" selects A.
     * The choice is then saved, its doors are fetched silently, and the title shows its community
     * name.
     */
    private void selectCurrentRoom() {
        List<RoomListResponse.DataBean> dataBeanList = roomInfoList;
        if (dataBeanList.isEmpty()) {
            return;
        }
        // 取出上次选中的房间 id
        String lastSelectedRoomId = UserUtil.getSelectedRoomId();
        RoomListResponse.DataBean selectedRoom = null;
        // 之前选中的房间 id 不为空
        if (!TextUtils.isEmpty(lastSelectedRoomId)) {
            // 遍历房间列表，查找之前选中的房间 id
            boolean isSelectedRoomIdInRoomList = false;
            for (RoomListResponse.DataBean dataBean : dataBeanList) {
                if (TextUtils.equals(dataBean.room_id, lastSelectedRoomId)) {
                    selectedRoom = dataBean;
                    isSelectedRoomIdInRoomList = true;
                    break;
                }
            }

            // 房间列表中没有之前选中的房间 id, 则重新选定用户的第一个房间
            if (!isSelectedRoomIdInRoomList) {
                selectedRoom = dataBeanList.get(0);
            }
        } else {
            // 之前没有选中的房间，选定用户的第一个房间
            selectedRoom = dataBeanList.get(0);
        }

        if (selectedRoom != null) {
            selectedRoomInfo = selectedRoom;

            // Saving here lets the next call, and the room popup's same-room check, find this room
            // again.
            UserUtil.saveSelectedRoomInfo(selectedRoom.room_id, selectedRoom.area_id);

            // 加载门禁信息
            loadDoors(false, false);

            showTitle(selectedRoom.community_name, drawableRight, false);
        }
    }

    @SuppressLint("CheckResult")
    private void loadAdvertisement(boolean needJumpWebPage) {
        RetrofitManager.getInstance().get(HouseholdApi.class).getAdPicture(GlobalTokenHolder.getToken())
            .map(ResponseHandler::handleResponse)
            .compose(RxUtil.compose(this))
            .subscribe(dataBean -> {
                if (dataBean != null) {
                    advertisement = dataBean;

                    if (needJumpWebPage) {
                        WebViewParameter parameter = new WebViewParameter();
                        parameter.showWebPageTitle = true;
                        parameter.showProgress = true;
                        parameter.reloadable = true;
                        parameter.url = dataBean.url;
                        parameter.canHistoryGoBackOrForward = true;

                        WebViewActivity.showActivity(getActivity(), parameter);
                    }
                }
            }, e -> {
                Timber.tag(TAG).e(e);
            });
    }

    // 刷新房间信息列表
    @SuppressWarnings("unchecked")
    private void refreshRoomAdapter() {
        selectCurrentRoom();

        if (roomAdapter == null) {
            roomAdapter = new CommonRecyclerViewAdapter(getActivity(),
                                                        R.layout.item_popup_room_list,
                                                        roomInfoList) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindRoomItem(holder, (RoomListResponse.DataBean) item, position);
                }

                protected void bindRoomItem(CommonRecyclerViewHolder holder, RoomListResponse.DataBean item,
                                            int position) {
                    holder.setText(R.id.tv_room_name, item.full_name);
                }
            };
            roomListView.setAdapter(roomAdapter);
        } else {
            roomAdapter.notifyDataSetChanged();
        }
    }

    // 查询房间派发的门列表
    @SuppressLint("CheckResult")
    private void loadDoors(boolean showLoading, boolean needShow) {
        if (selectedRoomInfo == null)
            return;

        if (showLoading) {
            LoadDialog.show(getActivity());
        }

        RetrofitManager.getInstance().get(HouseholdApi.class).getDoorList(selectedRoomInfo.room_id, GlobalTokenHolder.getToken())
            .map(ResponseHandler::handleResponse)
            .compose(RxUtil.compose(this))
            .subscribe(doorInfoData -> {
                if (showLoading) {
                    LoadDialog.dismiss();
                }
                doorListInitialized = true;
                doorInfoList.clear();
                if (doorInfoData != null) {
                    doorInfoList.addAll(doorInfoData);
                }

                if (needShow) {
                    showEntranceDialog();
                }
            }, e -> {
                if (showLoading) {
                    LoadDialog.dismiss();
                }
                Timber.tag(TAG).e(e);
                showShortToast(e.getMessage());
            });
    }

    @SuppressLint("CheckResult")
    private void loadDynamics(boolean isFirst) {
        if (selectedRoomInfo == null)
            return;

        if (isFirst) {
            currentPage = 0;
            noMoreDynamics = false;
        }

        // 显示刷新动画
        refreshLayout.setRefreshing(true);

        Observable<TopicListResponse> topicObservable =
            RetrofitManager.getInstance().get(DynamicApi.class).getHotTopics(TYPE_TOPIC,
                GlobalTokenHolder.getToken());

        // 根据小区获取动态列表
        Map<String, Object> params = new HashMap<>(1);
        params.put("communityId", selectedRoomInfo.community_id);
        Observable<DynamicListResponse> dynamicObservable =
            RetrofitManager.getInstance().get(DynamicApi.class).getDynamicList(currentPage + 1, TYPE_TOPIC,
                params, GlobalTokenHolder.getToken());

        // zip waits for one emission from each request before combining them, and an error in
        // either one skips the results and goes to the error branch. A response whose code is not
        // 0 leaves its key out, so the list it would fill is left unchanged.
        Observable.zip(topicObservable, dynamicObservable,
            (topicResponse, dynamicResponse) -> {
                SparseArray<List> map = new SparseArray<>();
                if (topicResponse != null && topicResponse.code == 0) {
                    if (topicResponse.data != null && !topicResponse.data.isEmpty()) {
                        map.put(TYPE_TOP, topicResponse.data);
                    } else {
                        map.remove(TYPE_TOP);
                    }
                }

                if (dynamicResponse != null && dynamicResponse.code == 0) {
                    if (dynamicResponse.data != null) {
                        // Adopting the server's page number keeps paging in step. Example: after
                        // currentPage 0 the request is for page 1; the server reports 1, so the
                        // next load asks for page 2.
                        currentPage = dynamicResponse.data.current_page;
                        if (dynamicResponse.data.item != null) {
                            // Example: with page_size 10, a page of 7 items sets noMoreDynamics
                            // and stops further loads, while a full page of 10 allows one more
                            // request.
                            noMoreDynamics = dynamicResponse.data.item.size() < dynamicResponse.data.page_size;
                            map.put(TYPE_TOPIC, dynamicResponse.data.item);
                        } else {
                            noMoreDynamics = true;
                            return map;
                        }
                    } else {
                        map.remove(TYPE_TOPIC);
                        return map;
                    }
                }

                return map;
            })
            .compose(RxUtil.compose(this))
            .subscribe(listsByType -> {
                // On a first-page load the old feed is cleared and the two placeholders are
                // re-added before the posts, keeping the position layout that the adapter
                // delegates expect.
                if (isFirst) {
                    resetFeedPlaceholders();
                }

                List topics = listsByType.get(TYPE_TOP);
                // Topics replace the previous list only when this response carried some, so a
                // failed topic request keeps the old ones.
                if (topics != null) {
                    @SuppressWarnings("unchecked")
                    List<TopicBean> topicBeans = (List<TopicBean>) topics;
                    topicList.clear();
                    topicList.addAll(topicBeans);
                }

                List dynamics = listsByType.get(TYPE_TOPIC);
                if (dynamics != null) {
                    @SuppressWarnings("unchecked")
                    List<DynamicItemBean> dynamicBeans = (List<DynamicItemBean>) dynamics;
                    feedItems.addAll(dynamicBeans);
                }

                // The adapter is built on the first call and notified afterwards; checkNewMessages
                // then refreshes the unread dot.
                setupHomeAdapter();

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                checkNewMessages();
            }, e -> {
                Timber.tag(TAG).e(e);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    // 准备功能选项列表
    private void prepareOptions() {
        commandOptions.clear();
        if (userType == OptionViewHelper.USER_TYPE_HOUSEHOLD) {
            commandOptions.addAll(OptionViewHelper.createOptionList(userType, false));
            // 房间类型不为 "1" 时，移除对应的两项功能选项
            if (selectedRoomInfo == null || !TextUtils.equals("1", selectedRoomInfo.type)) {
                commandOptions.remove(3);
                commandOptions.remove(3);
            }
        }
        extraOptions.clear();
        extraOptions.addAll(OptionViewHelper.createExtraOptionList());
    }

    // 刷新社区动态列表
    @SuppressWarnings("unchecked")
    private void setupHomeAdapter() {
        if (homeAdapter == null) {
            homeAdapter = new MultiItemTypeAdapter<>(getActivity(), feedItems);
            homeAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_community_home_top;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return position == 0;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindCommandSection(holder);
                }
            });
            homeAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {

                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_home_topic_or_dynamic;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return position == 1;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindTopicSection(holder);
                }

            });
            homeAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {

                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_dynamic;
                }

                @Override
                public boolean isForViewType(Object dynamicItemBean, int position) {
                    return position >= 2;
                }

                @Override
                public void convert(CommonRecyclerViewHolder holder, Object dynamicItemBean, int position) {
                    bindDynamicItem(holder);
                }
            });
            homeAdapter.setOnItemClickListener(this);
            homeRecyclerView.setAdapter(homeAdapter);
        } else {
            homeAdapter.notifyDataSetChanged();
        }

        homeLoaded = true;
    }

    /**
     * Also reached from the first command option. Without a room or room list it shows a toast
     * saying the user has not joined a community and cannot unlock. If the doors have never been
     * fetched, it fetches them with a loading dialog and then opens the picker.
     */
    public void onUnlockClick() {
        if (selectedRoomInfo == null || roomInfoList.isEmpty()) {
            showShortToast("您尚未加入小区，无法解锁门禁");
            return;
        }

        if (!doorListInitialized) {
            loadDoors(true, true);
        } else {
            showEntranceDialog();
        }
    }

    @SuppressWarnings("unchecked")
    private void bindCommandSection(CommonRecyclerViewHolder holder) {
        prepareOptions();

        // The last extra option is removed when the room lacks the activitys flag; the click
        // handler for position 1 checks the same flag. This relies on createExtraOptionList
        // returning at least one item.
        if (selectedRoomInfo == null || !selectedRoomInfo.activitys) {
            // 移除最后一项
            extraOptions.remove(extraOptions.size() - 1);
        }

        RecyclerView primaryRecyclerView = holder.getView(R.id.rv_option);
        primaryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        // The listener is removed before being added again, because each rebind would otherwise
        // attach one more copy and a single tap would fire several times.
        if (commandClickListener != null) {
            primaryRecyclerView.removeOnItemTouchListener(commandClickListener);
        } else {
            commandClickListener = new OnRecyclerViewItemClickListener(primaryRecyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                    // Position 0 is one-tap unlock. Other positions go to UserRoleHelper along
                    // with the user type and the selected room.
                    int position = viewHolder.getAdapterPosition();
                    if (position == 0) {
                        // 首页的一键解锁功能
                        onUnlockClick();
                    } else {
                        UserRoleHelper.handleOptionClick(getActivity(), userType, position, selectedRoomInfo);
                    }
                }

                @Override
                public void onLongClick(RecyclerView.ViewHolder viewHolder) {

                }
            };
        }

        primaryRecyclerView.addOnItemTouchListener(commandClickListener);

        if (commandAdapter == null) {
            commandAdapter = new CommonRecyclerViewAdapter(getActivity(),
                                                           R.layout.item_main_command_option,
                                                           commandOptions) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindOption(holder, (OptionViewHelper.OptionItem) item, position);
                }

                protected void bindOption(CommonRecyclerViewHolder holder, OptionViewHelper.OptionItem item,
                                          int position) {
                    holder.setText(R.id.tv_option_text, item.text);
                    holder.setImageResource(R.id.iv_option_icon, item.iconResId);

                    // Only the third command option shows the unread-message dot, driven by
                    // hasNewMessage, which onResult sets.
                    if (position == 2) {
                        // 第三项显示新消息提示
                        holder.setVisible(R.id.view_new_msg_notify, hasNewMessage);
                    } else {
                        holder.setVisible(R.id.view_new_msg_notify, false);
                    }
                }
            };
            primaryRecyclerView.setAdapter(commandAdapter);
        } else {
            commandAdapter.notifyDataSetChanged();
        }

        RecyclerView secondaryRecyclerView = holder.getView(R.id.rv_extra_option);
        secondaryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        if (extraOptionClickListener != null) {
            secondaryRecyclerView.removeOnItemTouchListener(extraOptionClickListener);
        } else {
            extraOptionClickListener = new OnRecyclerViewItemClickListener(secondaryRecyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {

                    // Position 0 opens the advertisement page, fetching it first when nothing is
                    // cached. Position 1 opens the decoration detail if the room's active_state is
                    // set, or the submission form if not.
                    int position = viewHolder.getAdapterPosition();
                    if (position == 0) {
                        if (advertisement == null) {
                            loadAdvertisement(true);
                        } else {
                            WebViewParameter parameter = new WebViewParameter();
                            parameter.showWebPageTitle = true;
                            parameter.showProgress = true;
                            parameter.reloadable = true;
                            parameter.url = advertisement.url;
                            parameter.canHistoryGoBackOrForward = true;

                            WebViewActivity.showActivity(getActivity(), parameter);
                        }
                    } else if (position == 1) {
                        if (selectedRoomInfo == null || !selectedRoomInfo.activitys) {
                            return;
                        }

                        if (selectedRoomInfo.active_state) {
                            HouseDecorationDetailActivity.start(getActivity(),
                                                                selectedRoomInfo.room_id);
                        } else {
                            HomeDecorationInformationSubmitActivity.start(getActivity(),
                                                                          selectedRoomInfo.room_id);
                        }
                    }
                }

                @Override
                public void onLongClick(RecyclerView.ViewHolder viewHolder) {

                }
            };
        }

        secondaryRecyclerView.addOnItemTouchListener(extraOptionClickListener);

        if (extraOptionAdapter == null) {
            extraOptionAdapter = new CommonRecyclerViewAdapter(getActivity(),
                                                               R.layout.item_main_command_option,
                                                               extraOptions) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindOption(holder, (OptionViewHelper.OptionItem) item, position);
                }

                protected void bindOption(CommonRecyclerViewHolder holder, OptionViewHelper.OptionItem item,
                                          int position) {
                    holder.setText(R.id.tv_option_text, item.text);
                    holder.setImageResource(R.id.iv_option_icon, item.iconResId);
                    holder.setVisible(R.id.view_new_msg_notify, false);
                }
            };
            secondaryRecyclerView.setAdapter(extraOptionAdapter);
        } else {
            extraOptionAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void bindTopicSection(CommonRecyclerViewHolder holder) {
        if (!topicList.isEmpty()) {
            holder.setText(R.id.tv_dynamic_label, "热门话题");
            holder.setOnClickListener(R.id.tv_dynamic_more, this);

            RecyclerView topicsRecyclerView = holder.getView(R.id.rv_topic);
            topicsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                                                                        false));
            if (topicDecoration != null) {
                topicsRecyclerView.removeItemDecoration(topicDecoration);
            } else {
                topicDecoration = new SpaceItemDecoration(0,
                                                          DensityUtil.dp2px(getActivity(), 10),
                                                          SpaceItemDecoration.Model.Linear,
                                                          SpaceItemDecoration.Orientation.Horizontal);
            }
            topicsRecyclerView.addItemDecoration(topicDecoration);

            if (topicClickListener != null) {
                topicsRecyclerView.removeOnItemTouchListener(topicClickListener);
            } else {
                topicClickListener = new OnRecyclerViewItemClickListener(topicsRecyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                        // The tapped topic is read from topicList by adapter position, so this
                        // relies on the adapter showing topicList in the same order.
                        TopicBean item = topicList.get(viewHolder.getAdapterPosition());
                        TopicDetailActivity.start(getActivity(), item, TYPE_TOPIC);
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder viewHolder) {

                    }
                };
            }
            topicsRecyclerView.addOnItemTouchListener(topicClickListener);

            if (topicAdapter == null) {
                topicAdapter = new CommonRecyclerViewAdapter(getActivity(),
                                                             R.layout.item_topic_choose_you_like,
                                                             topicList) {
                    @Override
                    protected void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                        bindTopic(holder, (TopicBean) item, position);
                    }

                    protected void bindTopic(CommonRecyclerViewHolder holder, TopicBean item, int position) {
                        holder.setText(R.id.tv_topic_name, item.name);
                        holder.setText(R.id.tv_topic_description, item.desc);
                        ImageLoader.loadImageRoundRect(holder.getView(R.id.iv_cover),
                                                  item.image,
                                                  DensityUtil.dp2px(getActivity(), 3));
                    }
                };
                topicsRecyclerView.setAdapter(topicAdapter);
            } else {
                topicAdapter.setData(topicList);
            }
        }

        if (topicList.isEmpty()) {
            holder.setVisible(R.id.rl_topic_label, false);
            holder.setVisible(R.id.rv_topic, false);
            holder.setVisible(R.id.common_line, false);
        } else {
            holder.setVisible(R.id.rl_topic_label, true);
            holder.setVisible(R.id.rv_topic, true);
            holder.setVisible(R.id.common_line, true);
        }
    }

    /**
     * The row's current adapter position indexes straight into feedItems, so a post at list
     * position 5 is feedItems.get(5); the placeholders keep list and feed indexes equal.
     */
    private void bindDynamicItem(CommonRecyclerViewHolder holder) {
        int position = holder.getAdapterPosition();
        DynamicItemBean dynamicItem = (DynamicItemBean) feedItems.get(position);
        DynamicHelper.bindItem(dynamicItem, holder, position,
                               ContextCompat.getColor(getActivity(), R.color.c_FF3752),
                               false, dynamicOperationAdapter);
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                // Tapping the title opens the room popup, but if no rooms are known yet it loads
                // them first and opens the popup when they arrive.
                if (roomInfoList.isEmpty()) {
                    loadRooms(true);
                } else {
                    showRoomPopup();
                }
                break;

            case R.id.iv_scroll_to_top:
                // 滚动回顶部
                homeRecyclerView.smoothScrollToPosition(0);
                break;

            // 查看全部动态列表
            case R.id.tv_all:
                if (selectedRoomInfo != null) {
                    CommunityMainActivity.start(getActivity(), 1,
                                                       null,
                                                       null,
                                                       selectedRoomInfo.community_id);
                }
                break;
            // tv_dynamic_more is the "more" link of the hot-topic row, wired in bindTopicSection.
            case R.id.tv_dynamic_more:
                TopicListActivity.start(getActivity(), TYPE_TOPIC);
                break;

            // Ids not handled here, such as the share menu buttons wired up in getChildView, are
            // passed on to MainActivity.onClick.
            default: {
                Activity activity = getActivity();
                if (activity != null) {
                    ((MainActivity) activity).onClick(v);
                }
                break;
            }
        }
    }

    /**
     * The two plain Objects only hold positions 0 and 1 for the command and topic rows.
     * onItemClick's instanceof check ignores them.
     */
    private void resetFeedPlaceholders() {
        feedItems.clear();
        feedItems.add(new Object()); // 命令区域占位
        feedItems.add(new Object()); // 热门话题占位
    }

    // 加载分享bottomMenu界面
    @Override
    public void getChildView(View view, int layoutResId) {
        if (layoutResId == R.layout.menu_bottom_share) {
            View share_to_wechat = view.findViewById(R.id.tv_share_to_wechat);
            View share_to_qq = view.findViewById(R.id.tv_share_to_qq);
            View share_to_weibo = view.findViewById(R.id.tv_share_to_weibo);
            View share_to_moments = view.findViewById(R.id.tv_share_to_moments);
            View cancel = view.findViewById(R.id.btn_share_cancel);

            share_to_wechat.setOnClickListener(this);
            share_to_qq.setOnClickListener(this);
            share_to_weibo.setOnClickListener(this);
            share_to_moments.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }
    }

    // 控制返回顶部按钮缩放动画(显示or隐藏按钮)
    public void updateScrollTopButton(int offset) {
        if (offset > 300) {
            if (!scrollTopShown) {
                // 显示"返回顶部"按钮
                scrollTopShown = true;

                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(scrollToTopButton, "ScaleX", 1.0F);
                scaleXAnimator.setDuration(200).start();
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(scrollToTopButton, "ScaleY", 1.0F);
                scaleYAnimator.setDuration(200).start();

                scrollToTopButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (scrollTopShown) {
                // "返回顶部"按钮隐藏动画
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(scrollToTopButton, "ScaleX", 0.0F);
                scaleXAnimator.setDuration(200).start();
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(scrollToTopButton, "ScaleY", 0.0F);
                scaleYAnimator.setDuration(200).start();
                scrollTopShown = false;

                scrollToTopButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title fades in over the first 100 pixels of scroll. Example: an offset of 50 gives a
     * ratio of 0.5, so alpha is 127 and r is 128, which means grey text on a half-transparent
     * white bar. At 100 or more, alpha is 255, so the text is black and the arrow switches to
     * black. Any alpha below 255 keeps the white arrow.
     */
    private void updateTitleStyle(int offset) {
        float alphaRatio = offset / 100.0F;
        if (alphaRatio > 1) {
            alphaRatio = 1;
        }

        int alpha;
        alpha = (int) (alphaRatio * 255);
        int r = 255 - alpha;
        int textColor = Color.argb(255, r, r, r);
        int colorBg = Color.argb(alpha, 255, 255, 255);

        drawableRight = whiteDrawableRight;
        if (alpha == 0) {
            drawableRight = whiteDrawableRight;
        } else if (alpha == 255) {
            drawableRight = blackDrawableRight;
        }

        applyTitleBarStyle(colorBg, textColor, alpha, drawableRight);
        // The host activity receives the same alpha so its top icons fade in step with the title
        // bar.
        mainActivity.updateTopIcons(alpha);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        Object item = feedItems.get(pos);
        if (item instanceof DynamicItemBean) {
            DynamicItemBean dynamicInfoBean = (DynamicItemBean) item;
            DynamicDetailActivity.start(getActivity(), String.valueOf(dynamicInfoBean.post_id), TYPE_TOPIC);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            if (refreshTimer != null && !refreshTimer.isDisposed()) {
                refreshTimer.dispose();
            }
        } else {
            if (!isAdded()) {
                return;
            }

            if (!homeLoaded) {
                loadData(true);
            }

            // 每 30 秒检查一次新消息
            refreshTimer = Observable.interval(0, 30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> checkNewMessages());
        }
    }

    /**
     * Skipped once the fragment is detached, because timer ticks and feed callbacks can still
     * arrive. Only household users query notifications; vtype is used only to test for that case.
     */
    private void checkNewMessages() {
        if (!isAdded()) {
            return;
        }

        String vtype = userType == OptionViewHelper.USER_TYPE_HOUSEHOLD ? "household" : null;
        if (vtype != null) {
            NotifyHelper.checkNotifications(this);
        }
    }

    @Override
    public void onResult(boolean hasNewPlatformMessage) {
        hasNewMessage = hasNewPlatformMessage;
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The status bar changes only at the two ends of the fade, red with light text at alpha 0 and
     * white with dark text at 255, and stays as it was for values in between.
     */
    private void applyTitleBarStyle(int colorBg, int textColor, int alpha, Drawable drawableRight) {
        titleBar.setBackgroundColor(colorBg);
        titleView.setTextColor(textColor);
        if (alpha == 0) {
            SystemBarTintUtil.setStatusBarColor(getActivity(), R.color.c_FF0628, true);
            SystemBarTintUtil.setStatusBarDarkFont(getActivity(), false);
        } else if (alpha == 255) {
            SystemBarTintUtil.setStatusBarColor(getActivity(), R.color.white, false);
            SystemBarTintUtil.setStatusBarDarkFont(getActivity(), true);
        }
        titleView.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * Shows the bar with the given text and arrow and sets the status bar, then applies either the
     * white theme (dark text) when themeChangeAtOnce is true, or the transparent theme (white
     * text) when it is false.
     */
    private void showTitle(String text, Drawable rightArrowDrawable, boolean themeChangeAtOnce) {
        titleBar.setVisibility(View.VISIBLE);
        titleView.setText(text);
        if (themeChangeAtOnce) {
            titleView.setCompoundDrawables(null, null, rightArrowDrawable, null);
        } else {
            titleView.setCompoundDrawables(null, null, rightArrowDrawable, null);
        }

        SystemBarTintUtil.setStatusBarColor(getActivity(), R.color.c_FF0628, false);
        SystemBarTintUtil.setStatusBarDarkFont(getActivity(), true);

        applyTitleTheme(themeChangeAtOnce);
    }

    private void applyTitleTheme(boolean darker) {
        if (darker) {
            titleView.setTextColor(getResources().getColor(R.color.c_333333));
            titleBar.setBackgroundColor(Color.WHITE);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white));
            titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Sets the bar colour, text colour and arrow without touching the status bar.
     */
    private void applyTitleColors(int colorBg, int textColor, Drawable drawableRight) {
        titleBar.setBackgroundColor(colorBg);
        titleView.setTextColor(textColor);
        titleView.setCompoundDrawables(null, null, drawableRight, null);
    }

    private void setTitleBarVisible(boolean visible) {
        if (visible==true){
            titleBar.setVisibility(View.VISIBLE);
        }else{
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the user role, then shows the role name as the title with the given arrow and the
     * default red status bar with dark font.
     */
    public void showUserRole(int userType, String userTypeString, Drawable drawableRight) {
        UserUtil.saveUserRoleType(userTypeString, userType);

        titleBar.setVisibility(View.VISIBLE);
        titleView.setText(userTypeString);

        titleView.setCompoundDrawables(null, null, drawableRight, null);

        //设置默认模式
        SystemBarTintUtil.setStatusBarColor(getActivity(), R.color.c_FF0628, false);
        SystemBarTintUtil.setStatusBarDarkFont(getActivity(), true);
    }

    /**
     * The popup is built once. A tap on a room closes it; a tap on the room already selected
     * changes nothing. Any other room becomes selected, is saved and titled, and loadData
     * refetches the rooms and the feed.
     */
    private void showRoomPopup() {
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_room_list, null);
            roomListView = popupView.findViewById(R.id.rv_room_list);
            roomListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            roomListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            roomListView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(roomListView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                    popupWindow.dismiss();

                    int position = viewHolder.getAdapterPosition();
                    RoomListResponse.DataBean room = roomInfoList.get(position);
                    if (selectedRoomInfo != null && TextUtils.equals(selectedRoomInfo.room_id, room.room_id)) {
                        // 同一房间, 不作响应
                        return;
                    }
                    selectedRoomInfo = room;
                    UserUtil.saveSelectedRoomInfo(selectedRoomInfo.room_id, selectedRoomInfo.area_id);

                    showTitle(room.community_name, drawableRight, false);
                    loadData(false);
                }

                @Override
                public void onLongClick(RecyclerView.ViewHolder viewHolder) {

                }
            });
            refreshRoomAdapter();

            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(popupView);//设置自定义布局
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
            popupWindow.setOutsideTouchable(true);//点击PopupWindow外部隐藏
            popupWindow.setAnimationStyle(R.style.popupAnimDown);
            // Dismissal, whether by a pick or by an outside tap (which focusable and
            // outside-touchable allow), restores the window alpha that showing set to 0.6.
            popupWindow.setOnDismissListener(() -> {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            });
        }

        int popupWidth = DensityUtil.dp2px(getActivity(), 250);
        int width = titleView.getWidth();
        // This centres the popup under the title. Example: at density 2 the popup is 500 pixels
        // wide; with a 200-pixel title, offsetX is -(500 - 200) / 2 = -150.
        int offsetX = -(popupWidth - width) / 2;
        int offsetY = 0;
        // 背景变暗(透明度 0.6)
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        window.setAttributes(lp);

        popupWindow.showAsDropDown(titleView, offsetX, offsetY);
    }

    /**
     * A new dialog is built each time over the current doorInfoList; the chosen door comes back
     * through onChooseDoor.
     */
    private void showEntranceDialog() {
        EntranceSelectorDialog selectorDialog = new EntranceSelectorDialog(getActivity(), doorInfoList);
        selectorDialog.setOnChooseDoorListener(this);
        selectorDialog.showDialog();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onChooseDoor(DoorListResponse.DataBean doorInfoData) {
        LoadDialog.show(getActivity());
        long currentTimeMillis = System.currentTimeMillis();
        RetrofitManager.getInstance().get(HouseholdApi.class).openLock(doorInfoData.door_id, String.valueOf(currentTimeMillis / 1000),
                                                                                DoorSignUtil.generateSign(currentTimeMillis, doorInfoData.door_id),
                                                                                GlobalTokenHolder.getToken())
            .map(ResponseHandler::handleBaseResponse)
            .compose(RxUtil.compose(this))
            .subscribe(response -> {
                LoadDialog.dismiss();
                CustomToast.showToast(
                    getActivity(),
                    getString(R.string.household_door_open_success),
                    R.mipmap.chenggongiconbai,
                    true
                );
            }, e -> {
                Timber.tag(TAG).e(e);
                LoadDialog.dismiss();
                showShortToast(e.getMessage());
            });
    }

    /**
     * Sticky delivery means a login event posted before this fragment started still triggers a
     * reload when onStart registers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginEvent(LoginEvent event) {
        loadData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHouseDecorationInformationSubmittedEvent(HouseDecorationInformationSubmittedEvent event) {
        if (roomInfoList.isEmpty()) {
            return;
        }

        for (RoomListResponse.DataBean roomInfoData : roomInfoList) {
            if (TextUtils.equals(event.information, roomInfoData.room_id)) {
                roomInfoData.active_state = true;

                if (selectedRoomInfo != null && TextUtils.equals(selectedRoomInfo.room_id, event.information)) {
                    selectedRoomInfo.active_state = true;
                }

                break;
            }
        }
    }

    /**
     * New posts go to index 2, the top of the post section, just after the two placeholders; a
     * feed without its placeholders is left unchanged.
     */
    public void addDynamic(DynamicItemBean dynamicItemBean) {
        if (feedItems.size() < 2) {
            return;
        }
        feedItems.add(2, dynamicItemBean);
        homeAdapter.notifyItemInserted(2);
    }

    /**
     * Posts are found by id because their positions shift as the feed grows; an unknown id changes
     * nothing.
     */
    public void removeDynamic(String postId) {
        int position = DynamicHelper.findDynamicPosition(feedItems, postId);
        if (position >= 0) {
            feedItems.remove(position);
            homeAdapter.notifyItemRemoved(position);
        }
    }

    public void replaceDynamic(DynamicItemBean dynamicItemBean) {
        // The slot is replaced only if it still holds a post, so a placeholder index is never
        // overwritten.
        int position = DynamicHelper.findDynamicPosition(feedItems, String.valueOf(dynamicItemBean.post_id));
        if (position >= 0) {
            if (feedItems.get(position) instanceof DynamicItemBean) {
                feedItems.set(position, dynamicItemBean);
                homeAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * The caller supplies the new count, and is_like is flipped locally, matching the in-list like
     * handler in onCreate.
     */
    public void updateLikeCount(String id, int likeCount) {
        int position = DynamicHelper.findDynamicPosition(feedItems, id);
        if (position >= 0) {
            DynamicItemBean bean = (DynamicItemBean) feedItems.get(position);
            bean.like_count = likeCount;
            bean.is_like = !bean.is_like;
            homeAdapter.notifyItemChanged(position);
        }
    }

    public void removeComment(String postId, String commentId, int commentsCount) {
        // The caller supplies the new comment count, which is applied even when the removed
        // comment is not among the post's loaded comments.
        int position = DynamicHelper.findDynamicPosition(feedItems, postId);
        if (position >= 0) {
            DynamicItemBean bean = (DynamicItemBean) feedItems.get(position);
            bean.comments_count = commentsCount;
            int positionInComments = DynamicHelper.findCommentPosition(bean.comments, commentId);
            if (positionInComments >= 0) {
                bean.comments.remove(positionInComments);
            }
            homeAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Returns the arrow currently used in the title: white while the bar is transparent, black
     * once fully white.
     */
    public Drawable getTitleDrawable() {
        return drawableRight;
    }

    /**
     * Puts the user type under "user_type", which onCreate reads in place of the stored
     * preference.
     */
    public static CommunityFragment newInstance(int userType) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("user_type", userType);
        fragment.setArguments(bundle);
        return fragment;
    }
}
