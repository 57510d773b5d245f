/*
 * Shows community posts in one of two modes picked from the fragment arguments in onCreate: a
 * paged list of the posts under a topic, or a single post with its comments expanded. Network
 * results from loadDynamicList or loadDynamicDetail go into the shared dynamicList. refreshAdapter
 * then binds that list to a DynamicAdapter, which is wrapped in a LoadMoreWrapper only in list
 * mode. Taps on likes and comments arrive through DynamicListener. They change dynamicList in
 * place, notify the matching adapter and post sticky EventBus events. The public methods let
 * outside code apply the same kinds of changes. A comment input bar and a global layout listener
 * measure the soft keyboard so the target post or reply can be scrolled to sit just above the bar.
 */
package com.dortaria.backhome.community.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.adapter.recyclerview.AbstractRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.activity.DynamicDetailActivity;
import com.dortaria.backhome.community.activity.PersonalInformationActivity;
import com.dortaria.backhome.community.activity.TopicDetailActivity;
import com.dortaria.backhome.community.adapter.DynamicAdapter;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.CommentBean;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.api.result.UserBean;
import com.dortaria.backhome.community.bean.CommentConfig;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.community.event.DynamicClickLikeEvent;
import com.dortaria.backhome.community.event.DynamicCommentDeletedEvent;
import com.dortaria.backhome.community.event.DynamicDeletedEvent;
import com.dortaria.backhome.community.event.DynamicDetailChangedEvent;
import com.dortaria.backhome.community.listener.DefaultOnDynamicOperationAdapter;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.community.widget.CommentDialog;
import com.dortaria.backhome.community.widget.CommentListView;
import com.dortaria.backhome.fragment.BaseFragment;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.KeyboardUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.ScreenUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.bumptech.glide.Glide;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 圈子动态列表
 * <p>
 * 可单独呈现 指定的某条动态, 或者用于呈现指定话题下的动态列表。
 *
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener,
        AbstractRecyclerViewAdapter.OnItemClickListener {
    private static final String TAG = "DynamicFragment";
    /**
     * A non-empty value under this key switches the fragment into single-post mode in onCreate.
     */
    private static final String KEY_DYNAMIC_ID = "dynamic_id"; // 单独的动态 id
    private static final String KEY_DYNAMIC_TYPE = "dynamic_type"; // 动态类型
    private static final String KEY_TOPIC = "topic"; // 话题
    private static final String KEY_SHOW_COMMENTS = "show_comments"; // 是否显示全部评论
    private RelativeLayout bodyLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View inputContainer;
    private EditText inputEditText;
    private Button sendButton;
    /**
     * Set by setCommentInputVisible and null while the input bar is hidden. sendComment reads it
     * to find the target post, and the keyboard listener reads it to decide whether to scroll.
     */
    private CommentConfig commentConfig;
    /**
     * Last keyboard height computed by the layout listener. A layout pass that produces the same
     * value is ignored, so the list is scrolled only when the height actually changes.
     */
    private int keyboardHeight;
    private int rootHeight;
    private int inputContainerHeight;
    /**
     * Height of the post row that scrollToComment measured last. If the row was off screen, the
     * previous value is kept.
     */
    private int childHeight;
    /**
     * For a reply, the summed distance from the bottom of the target comment view to the bottom of
     * its post row. calculateListOffset adds it.
     */
    private int replyOffset;
    /**
     * Page number reported by the server for the last successful page. A load-more requests this
     * value plus one.
     */
    private int currentPage; // 动态分页 : 当前页
    /**
     * True once the server returned a page shorter than page_size or with no item list. A refresh
     * resets it.
     */
    private boolean loadComplete; // 数据加载完毕
    private DynamicAdapter dynamicAdapter;
    private LoadMoreWrapper loadMoreWrapper;

    /**
     * Backing list shared with the adapter. Every local change mutates this list and then notifies
     * the adapter at the same index, which is found by post id through
     * DynamicHelper.findDynamicPosition.
     */
    private final List<DynamicItemBean> dynamicList = new ArrayList<>();
    private boolean showComments; // 呈现评论
    // 如果 topic 数据存在, 说明应该呈现该话题下的动态列表
    private TopicBean topic; // 话题
    private boolean singleDynamic; // 是否只呈现单条动态
    private String dynamicId; // 动态 id
    /**
     * Validated in onCreate against the two type constants. It is passed on to every detail, topic
     * and profile screen opened from here.
     */
    private int dynamicType;

    public DynamicFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the mode from the arguments. When there are no arguments at all, none of the checks
     * run, neither mode is set, and loadData later does nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            showComments = arg.getBoolean(KEY_SHOW_COMMENTS);
            topic = arg.getParcelable(KEY_TOPIC);

            // The default of -1 makes a missing type fail the check below, so a fragment built
            // with arguments must carry a valid type.
            dynamicType = arg.getInt(KEY_DYNAMIC_TYPE, -1);
            // 动态类字段校验
            if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
                throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
            }

            if (!TextUtils.isEmpty(arg.getString(KEY_DYNAMIC_ID))) {
                singleDynamic = true;
                dynamicId = arg.getString(KEY_DYNAMIC_ID);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_dynamic_list, container, false);
    }

    /**
     * initViews has to run first because setListeners and the loaders use the views and
     * layoutManager it assigns.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        loadData();
    }

    private void initViews(View view) {
        bodyLayout = view.findViewById(R.id.rl_dynamic_body);
        recyclerView = view.findViewById(R.id.rv_dynamic);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 12dp vertical gap between rows.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(getActivity(), 12), 0, SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
        inputContainer = view.findViewById(R.id.ll_input_container);
        inputEditText = view.findViewById(R.id.et_input);
        sendButton = view.findViewById(R.id.btn_send);

        // Registered only after inputContainer is assigned, because the listener reads its height
        // on each layout pass.
        setupKeyboardListener(); // 获取键盘可见状态
    }

    private void setListeners() {
        // While the comment bar is open, a touch on the list closes the bar and the keyboard.
        // Returning true consumes that touch, so it neither scrolls nor clicks a row.
        recyclerView.setOnTouchListener((v, event) -> {
            if (inputContainer.getVisibility() == View.VISIBLE) {
                setCommentInputVisible(View.GONE, null);
                return true;
            }
            return false;
        });

        // 滑动时暂停图片加载, 停止时恢复
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests are paused while the list moves and resumed once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(DynamicFragment.this).resumeRequests();
                } else {
                    Glide.with(DynamicFragment.this).pauseRequests();
                }
            }
        });

        sendButton.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Topic mode wins when both a topic and a post id are present. Calling this again reloads
        // page 1 or the single post.
        if (topic != null) {
            loadDynamicList(true);
        } else if (singleDynamic) {
            loadDynamicDetail();
        }
    }

    /**
     * 刷新指定的动态数据
     */
    public void refreshDynamic(String dynamicId) {
        // Fetches one post and replaces it at its current index. A post that is not in dynamicList
        // is ignored, as is a null response. Single mode refreshes the whole adapter, while list
        // mode notifies only that row through the wrapper.
        RetrofitManager.getInstance()
                .get(DynamicApi.class)
                .getDynamicDetail(dynamicId, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(dynamic -> {
                    int pos = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
                    if (pos >= 0 && dynamic != null) {
                        dynamicList.set(pos, dynamic);
                        if (singleDynamic) {
                            dynamicAdapter.notifyDataSetChanged();
                        } else {
                            loadMoreWrapper.notifyItemChanged(pos);
                        }
                    }
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * Builds the adapter on the first call and only swaps in the data afterwards. In list mode it
     * also creates and attaches the LoadMoreWrapper once; later calls notify that wrapper instead.
     * Single mode sets the plain adapter on the RecyclerView on every call. The empty view appears
     * only when the list is empty and loadComplete is true.
     */
    private void refreshAdapter() {
        // 已存在(已创建) 适配器而无需再次创建
        if (dynamicAdapter == null) {
            dynamicAdapter = new DynamicAdapter(getActivity(), dynamicList, new DynamicListener(getActivity()));
            dynamicAdapter.setShowComments(showComments);
            dynamicAdapter.setOnItemClickListener(this);
            if (singleDynamic) { // 如果是单条动态, 则展开评论
                dynamicAdapter.setCommentsExpanded(true);
            } else {
                dynamicAdapter.setCommentsExpanded(false);
            }
        } else {
            dynamicAdapter.setData(dynamicList);
        }

        // 装饰(包装)适配器
        if (singleDynamic) {
            recyclerView.setAdapter(dynamicAdapter);
        } else {
            if (loadMoreWrapper == null) {
                loadMoreWrapper = new LoadMoreWrapper(getActivity(), dynamicAdapter);
                // A retry restarts from page 1, and reaching the end of the list requests the next
                // page.
                loadMoreWrapper.setOnLoadListener(new LoadMoreWrapper.OnLoadListener() {
                    @Override
                    public void onRetry() {
                        loadDynamicList(true);
                    }

                    @Override
                    public void onLoadMore() {
                        loadDynamicList(false);
                    }
                });
                recyclerView.setAdapter(loadMoreWrapper);
            } else {
                loadMoreWrapper.notifyDataSetChanged();
            }

            // 显示加载完毕的界面
            if (loadComplete) {
                loadMoreWrapper.showLoadComplete();
            }
        }

        // 数据为空且加载完毕时显示空界面
        LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_dynamic, dynamicList.isEmpty() && loadComplete);
    }

    /**
     * 加载话题下的动态
     */
    public void loadDynamicList(boolean refresh) {
        // A refresh clears loadComplete, so it always reaches the network. A load-more after the
        // last page stops at the check below.
        if (refresh) {
            // A refresh fetches page 1 and a load-more currentPage + 1; currentPage changes only
            // on success, so after a failed refresh load-more goes on after the rows shown.
            loadComplete = false;
        }
        // 加载完毕
        if (loadComplete) {
            // loadComplete turns true only inside a success callback that then calls
            // refreshAdapter. In list mode the wrapper therefore already exists by the time this
            // line runs.
            loadMoreWrapper.showLoadComplete();
            return;
        }

        // The dialog is shown for both a refresh and a load-more, and is dismissed on both the
        // success and the error path.
        LoadDialog.show(getActivity());
        RetrofitManager.getInstance()
                .get(DynamicApi.class)
                .getTopicDynamics(String.valueOf(topic.topic_id), refresh ? 1 : currentPage + 1, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(dynamicListData -> {
                    LoadDialog.dismiss();
                    // The host activity, if it implements LoadCompletedListener, is told the load
                    // ended, with the same refresh flag, on both success and failure.
                    if (getActivity() instanceof LoadCompletedListener) {
                        ((LoadCompletedListener) getActivity()).onLoadCompleted(refresh);
                    }

                    // A refresh replaces the list; a load-more appends the page just fetched.
                    if (refresh) {
                        dynamicList.clear();
                    }
                    // On a null response, currentPage and loadComplete keep their old values.
                    // After a refresh the list has still been cleared.
                    if (dynamicListData != null) {
                        currentPage = dynamicListData.current_page;
                        if (dynamicListData.item != null) {
                            // Example: page_size 10 with 7 items sets loadComplete, so no further
                            // page is requested. A full page of 10 leaves it false, and if the
                            // next page then returns 0 items, 0 < 10 ends paging.
                            loadComplete = dynamicListData.item.size() < dynamicListData.page_size;
                            dynamicList.addAll(dynamicListData.item);
                        } else {
                            // A page without an item list is treated as the end of the data.
                            loadComplete = true;
                        }
                    }
                    refreshAdapter();
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    if (getActivity() instanceof LoadCompletedListener) {
                        ((LoadCompletedListener) getActivity()).onLoadCompleted(refresh);
                    }
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * Replaces the list with the single fetched post. If the host is DynamicDetailActivity, its
     * delete action is shown only when the logged-in user's id equals the post author's id.
     */
    private void loadDynamicDetail() {
        LoadDialog.show(getActivity());

        RetrofitManager.getInstance()
                .get(DynamicApi.class)
                .getDynamicDetail(dynamicId, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(dynamicData -> {
                    LoadDialog.dismiss();
                    if (getActivity() instanceof LoadCompletedListener) {
                        ((LoadCompletedListener) getActivity()).onLoadCompleted(true);
                    }

                    // The list is cleared even when the response is null, so a null result leaves
                    // an empty list.
                    dynamicList.clear();
                    if (dynamicData != null) {
                        UserInfo currentUser = UserUtil.getUserInfo();
                        if (getActivity() instanceof DynamicDetailActivity) {
                            DynamicDetailActivity activity = (DynamicDetailActivity) getActivity();
                            if (singleDynamic && currentUser != null && currentUser.user_id == dynamicData.user_id) {
                                activity.setDeleteVisible(true);
                            } else {
                                activity.setDeleteVisible(false);
                            }
                        }
                        // 单条动态
                        dynamicList.add(dynamicData);
                    }

                    refreshAdapter();
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    if (getActivity() instanceof LoadCompletedListener) {
                        ((LoadCompletedListener) getActivity()).onLoadCompleted(true);
                    }

                    showShortToast(throwable.getMessage());
                });
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // 跳转到动态详情页
        if (!singleDynamic) {
            // Uses the holder's current adapter position rather than the position argument, so the
            // index matches dynamicList after inserts and removals.
            DynamicItemBean bean = dynamicList.get(holder.getAdapterPosition());
            DynamicDetailActivity.start(getActivity(), String.valueOf(bean.post_id), dynamicType);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendComment();
        }
    }

    /**
     * Receives the adapter's row callbacks. It forwards dynamicType to the base class and applies
     * the results to dynamicList.
     */
    private class DynamicListener extends DefaultOnDynamicOperationAdapter {
        DynamicListener(Context context) {
            super(context, DynamicFragment.this.dynamicType);
        }

        @Override
        public void onLikeClick(int position, DynamicItemBean bean) {
            // The helper reports the post id and its new like count. Only the row with that id is
            // updated, but the sticky event is posted even when the post is not in this list.
            DynamicHelper.likeDynamic(getActivity(), String.valueOf(bean.post_id), (dynamicId, likeCount) -> {
                int pos = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
                if (pos >= 0) {
                    DynamicItemBean dynamic = dynamicList.get(pos);
                    dynamic.like_count = likeCount;
                    // The liked flag is flipped locally instead of being read from the server, so
                    // it assumes each successful call toggles the like.
                    dynamic.is_like = !dynamic.is_like;
                    // 更新数据
                    if (singleDynamic) {
                        if (dynamicAdapter != null) {
                            dynamicAdapter.notifyDataSetChanged();
                        } else {
                            refreshAdapter();
                        }
                    } else {
                        if (loadMoreWrapper != null) {
                            loadMoreWrapper.notifyItemChanged(pos);
                        } else {
                            refreshAdapter();
                        }
                    }
                }
                // 发送事件
                EventBus.getDefault().postSticky(new DynamicClickLikeEvent(dynamicId, likeCount, getActivity().getClass().getSimpleName()));
            });
        }

        @Override
        public void onTopicClick(int position, DynamicItemBean bean) {
            TopicDetailActivity.start(getActivity(), bean.topic, dynamicType);
        }

        /**
         * In single mode this opens the input bar for a new public comment on that post. In list
         * mode it opens the post's detail screen instead.
         */
        @Override
        public void onCommentButtonClick(int position, DynamicItemBean bean) {
            if (singleDynamic) {
                CommentConfig config = new CommentConfig();
                config.dynamicPosition = position;
                config.commentType = CommentConfig.Type.PUBLIC;
                setCommentInputVisible(View.VISIBLE, config);
            }
            // 跳转到动态详情页
            else {
                DynamicDetailActivity.start(getActivity(), String.valueOf(bean.post_id), dynamicType);
            }
        }

        /**
         * Decides between deleting and replying by comparing the logged-in user's id with the
         * comment author's id. If either the comment or the current user is null, the tap does
         * nothing or falls through to a reply.
         */
        @Override
        public void onCommentItemClick(int position, DynamicItemBean bean, int index) {
            UserInfo currentUser = UserUtil.getUserInfo();
            CommentBean commentBean = null;
            if (bean.comments != null) {
                commentBean = bean.comments.get(index);
            }

            // The count passed on is the size before deletion. Example: with 5 loaded comments,
            // deleteComment posts an event reporting 4.
            if (commentBean != null && currentUser != null && currentUser.user_id == commentBean.user_id) {
                // 自己的评论: 弹出删除评论对话框
                new CommentDialog(
                        getActivity(),
                        currentUser.user_id,
                        bean.comments.get(index),
                        commentId -> deleteComment(String.valueOf(bean.post_id), commentId,
                                bean.comments != null ? bean.comments.size() : 0)).show();
            } else if (commentBean != null) {
                // 回复评论
                CommentConfig config = new CommentConfig();
                config.dynamicPosition = position;
                config.commentPosition = index;
                config.commentType = CommentConfig.Type.REPLY;
                // replyUser fills in the reply hint in setCommentInputVisible.
                config.replyUser = commentBean.user;
                setCommentInputVisible(View.VISIBLE, config);
            }
        }

        @Override
        public void onCommentItemLongClick(int position, DynamicItemBean bean, int index) {
            // 同 点击评论 逻辑
            onCommentItemClick(position, bean, index);
        }

        @Override
        public void onCommentUserClick(int position, DynamicItemBean bean, int index, UserBean user) {
            PersonalInformationActivity.start(getActivity(), String.valueOf(user.user_id), dynamicType);
        }

        /**
         * Sharing is a no-op in this fragment.
         */
        @Override
        public void onShareClick(int position, DynamicItemBean bean) {
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // Whitespace-only text is trimmed to empty and rejected, and focus returns to the field.
        String content = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), "评论内容不能为空...", Toast.LENGTH_SHORT).show();
            inputEditText.requestFocus();
            return;
        }
        // Requires commentConfig to have been set by an earlier
        // setCommentInputVisible(View.VISIBLE, config). dynamicPosition indexes dynamicList.
        DynamicItemBean bean = dynamicList.get(commentConfig.dynamicPosition);

        // The callback receives the post as updated by the server. The row is replaced with it
        // after the input bar is hidden and cleared.
        DynamicHelper.postComment(getActivity(), String.valueOf(bean.post_id), content, commentConfig, dynamic -> {
            // 发送事件
            EventBus.getDefault().postSticky(new DynamicDetailChangedEvent(
                    String.valueOf(dynamic.post_id),
                    getActivity().getClass().getSimpleName()));
            // 局部刷新
            int pos = DynamicHelper.findDynamicPosition(dynamicList, String.valueOf(dynamic.post_id));
            // Passing null here also clears commentConfig, so the next keyboard-close layout pass
            // does not scroll.
            setCommentInputVisible(View.GONE, null);
            inputEditText.setText("");
            if (pos >= 0) {
                dynamicList.set(pos, dynamic);
            }
            if (singleDynamic) {
                if (dynamicAdapter != null) {
                    dynamicAdapter.notifyItemChanged(pos);
                } else {
                    refreshAdapter();
                }
            } else {
                if (loadMoreWrapper != null) {
                    loadMoreWrapper.notifyItemChanged(pos);
                } else {
                    refreshAdapter();
                }
            }
        });

    }

    /**
     * 删除动态
     */
    public void deleteDynamic() {
        // Acts only in single-post mode. On success it posts a sticky deletion event with the id
        // and type, shows the server message and finishes the host activity.
        if (singleDynamic) {
            LoadDialog.show(getActivity());

            RetrofitManager.getInstance()
                    .get(DynamicApi.class)
                    .deleteDynamic(dynamicId, GlobalTokenHolder.getToken())
                    .map(ResponseHandler::handleBaseResponse)
                    .compose(RxUtil.compose(this))
                    .subscribe(response -> {
                        LoadDialog.dismiss();
                        // 发送事件
                        EventBus.getDefault().postSticky(
                                new DynamicDeletedEvent(dynamicId, dynamicType, getActivity().getClass().getSimpleName()));
                        showShortToast(response.msg);
                        getActivity().finish();
                    }, throwable -> {
                        Timber.tag(TAG).e(throwable);
                        LoadDialog.dismiss();

                        showShortToast(throwable.getMessage());
                    });
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(
            String dynamicId,
            String commentId,
            int commentsCount) {
        LoadDialog.show(getActivity());

        RetrofitManager.getInstance()
                .get(DynamicApi.class)
                .deleteComment(commentId, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleBaseResponse)
                .compose(RxUtil.compose(this))
                .subscribe(response -> {
                    LoadDialog.dismiss();
                    // 发送事件
                    EventBus.getDefault().postSticky(new DynamicCommentDeletedEvent(dynamicId, commentId,
                            commentsCount - 1, getActivity().getClass().getSimpleName()));
                    // 从集合中移除数据(需要先移除数据, 再局部刷新)
                    int pos = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
                    if (pos >= 0) {
                        DynamicItemBean dynamic = dynamicList.get(pos);
                        if (dynamic.comments != null) {
                            int commentPos = DynamicHelper.findCommentPosition(dynamic.comments, commentId);
                            if (commentPos >= 0) {
                                // 局部刷新前必须移除数据
                                dynamic.comments.remove(commentPos);
                                dynamic.comments_count = dynamic.comments.size();
                            }
                        }
                    }
                    // Only single mode notifies the adapter here.
                    if (singleDynamic) {
                        if (dynamicAdapter != null) {
                            dynamicAdapter.notifyItemChanged(pos);
                        } else {
                            refreshAdapter();
                        }
                    }
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();

                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * 删除指定的动态
     */
    public void removeDynamic(String dynamicId) {
        // 单条数据不能删除
        if (singleDynamic) {
            return;
        }
        int pos = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        if (pos >= 0) {
            dynamicList.remove(pos);
            // 局部刷新
            if (loadMoreWrapper != null) {
                // The row is removed from dynamicList before the wrapper is told, so the adapter
                // sees the new size.
                loadMoreWrapper.notifyItemRemoved(pos);
            } else {
                refreshAdapter();
            }
        }
    }

    /**
     * 添加新的动态到列表的开头
     */
    public void addDynamic(DynamicItemBean dynamic) {
        // Inserts the new post at index 0 and notifies that insert, so existing rows shift down by
        // one.
        dynamicList.add(0, dynamic);
        // 局部刷新
        if (singleDynamic) {
            if (dynamicAdapter != null) {
                dynamicAdapter.notifyItemInserted(0);
            } else {
                refreshAdapter();
            }
        } else {
            if (loadMoreWrapper != null) {
                loadMoreWrapper.notifyItemInserted(0);
            } else {
                refreshAdapter();
            }
        }
    }

    /**
     * 更新点赞数
     */
    public void updateLikeCount(String dynamicId, int likeCount) {
        int pos = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        if (pos >= 0) {
            DynamicItemBean dynamic = dynamicList.get(pos);
            dynamic.like_count = likeCount;
            dynamic.is_like = !dynamic.is_like;
            if (singleDynamic) {
                if (dynamicAdapter != null) {
                    dynamicAdapter.notifyDataSetChanged();
                } else {
                    refreshAdapter();
                }
            } else {
                if (loadMoreWrapper != null) {
                    loadMoreWrapper.notifyDataSetChanged();
                } else {
                    refreshAdapter();
                }
            }
        }
    }

    /**
     * 移除指定的评论
     */
    public void removeComment(String dynamicId, String commentId, int commentCount) {
        // Unlike deleteComment, comments_count is taken from the caller's value rather than from
        // the list size after removal.
        int pos = DynamicHelper.findDynamicPosition(dynamicList, dynamicId);
        if (pos >= 0) {
            DynamicItemBean dynamic = dynamicList.get(pos);
            dynamic.comments_count = commentCount;
            int commentPos = DynamicHelper.findCommentPosition(dynamic.comments, commentId);
            if (commentPos >= 0) {
                dynamic.comments.remove(commentPos);
            }
            if (singleDynamic) {
                if (dynamicAdapter != null) {
                    dynamicAdapter.notifyDataSetChanged();
                } else {
                    refreshAdapter();
                }
            } else {
                if (loadMoreWrapper != null) {
                    loadMoreWrapper.notifyDataSetChanged();
                } else {
                    refreshAdapter();
                }
            }
        }
    }

    /**
     * 显示或隐藏评论输入框, 并随之打开或关闭键盘
     */
    public void setCommentInputVisible(int visibility, CommentConfig config) {
        // Hiding passes a null config. Showing needs a non-null config, because its commentType is
        // read below.
        commentConfig = config;
        inputContainer.setVisibility(visibility);
        // Measures the target row now, while it is still on screen. The actual scroll happens
        // later in the layout listener, once the keyboard height changes.
        scrollToComment(config);

        if (visibility == View.VISIBLE) {
            if (commentConfig.commentType == CommentConfig.Type.REPLY) {
                if (commentConfig.replyUser != null) {
                    // The reply hint uses the nickname, falls back to the name, and uses an empty
                    // string when both are empty.
                    String name = TextUtils.isEmpty(commentConfig.replyUser.nickname) ?
                            (TextUtils.isEmpty(commentConfig.replyUser.name) ? "" : commentConfig.replyUser.name) : commentConfig.replyUser.nickname;
                    inputEditText.setHint(getString(R.string.community_dynamic_detail_reply_to_somebody, name));
                }
            } else {
                inputEditText.setHint(getString(R.string.community_dynamic_detail_say_something));
            }
            inputEditText.requestFocus();
            KeyboardUtil.openKeyboard(inputEditText);
        } else if (View.GONE == visibility) {
            KeyboardUtil.closeKeyboard(inputEditText);
        }
    }


    /**
     * Does not scroll anything itself. It records childHeight and, for replies, replyOffset for
     * calculateListOffset. Example: with post 5 targeted and position 3 first visible, the row is
     * child 2 of the layout manager.
     */
    private void scrollToComment(CommentConfig config) {
        if (config == null) {
            return;
        }

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.getChildAt(config.dynamicPosition - firstVisibleItemPosition);
        if (view != null) {
            childHeight = view.getHeight();
        } else {
            // A row that is off screen has no child view, so the earlier measurements stay as they
            // were.
            return;
        }

        if (config.commentType == CommentConfig.Type.REPLY) { // 回复评论
            CommentListView commentLv = view.findViewById(R.id.view_comment_list);
            if (commentLv != null) {
                View commentItem = commentLv.getChildAt(config.commentPosition);
                if (commentItem != null) {
                    // 因为要累加高度(多层布局)，所以使用这种方法
                    replyOffset = 0;
                    do {
                        int bottom = commentItem.getBottom();
                        commentItem = (View) commentItem.getParent();
                        if (commentItem != null) {
                            replyOffset += commentItem.getHeight() - bottom;
                        }
                    } while (commentItem != null && commentItem != view);
                }
            }
        }
    }

    /**
     * On every global layout pass, computes the keyboard height as the root view height minus the
     * visible frame height. Example: root 1920, status bar 60 and a visible bottom of 1100 give
     * 1920 - 1040 = 880. When the value changes it stores the new measurements and, if a comment
     * target is set, scrolls that post into place.
     */
    private void setupKeyboardListener() {
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            bodyLayout.getWindowVisibleDisplayFrame(rect);
            int statusBarH = ScreenUtil.getStatusHeight(getActivity()); //获取状态栏高度
            int screenH = bodyLayout.getRootView().getHeight();
            // rect.top is forced to the status bar height so the same formula applies on every
            // device.
            if (rect.top != statusBarH) {
                // 不同手机的 rect.top 可能不同, 统一为状态栏高度
                rect.top = statusBarH;
            }
            int keyboardH = screenH - (rect.bottom - rect.top);
            if (keyboardH == keyboardHeight) { // 键盘高度未变化
                return;
            }

            keyboardHeight = keyboardH;
            rootHeight = screenH;
            inputContainerHeight = inputContainer.getHeight();
            // commentConfig is null when the bar was closed through setCommentInputVisible, so
            // closing the keyboard does not move the list.
            if (layoutManager != null && commentConfig != null) {
                layoutManager.scrollToPositionWithOffset(commentConfig.dynamicPosition, calculateListOffset(commentConfig));
            }
        });
    }


    /**
     * Offset from the list top at which the post row starts, so that its bottom meets the top of
     * the input bar. Example: root 1920, row 600, keyboard 880, bar 120 and 46dp as 138px give
     * 182. For a reply, replyOffset moves the row down so that the target comment's bottom lines
     * up instead.
     */
    private int calculateListOffset(CommentConfig config) {
        if (config == null) {
            return 0;
        }
        int listOffset = rootHeight - childHeight - keyboardHeight
                - inputContainerHeight - DensityUtil.dp2px(getActivity(), 46);
        if (config.commentType == CommentConfig.Type.REPLY) {
            listOffset += replyOffset;
        }
        Timber.tag(TAG).i("listOffset : %s", listOffset);
        return listOffset;
    }

    /**
     * With a null topic no arguments are set, so no mode is chosen and nothing loads. Topic lists
     * hide the comment section.
     */
    public static DynamicFragment newTopicInstance(TopicBean topic, int dynamicType) {
        DynamicFragment fragment = new DynamicFragment();
        if (topic != null) {
            Bundle data = new Bundle();
            data.putParcelable(KEY_TOPIC, topic);
            data.putInt(KEY_DYNAMIC_TYPE, dynamicType);
            data.putBoolean(KEY_SHOW_COMMENTS, false);
            fragment.setArguments(data);
        }
        return fragment;
    }

    /**
     * With an empty id no arguments are set and nothing loads. A single post is shown with its
     * comment section visible.
     */
    public static DynamicFragment newDynamicInstance(String dynamicId, int dynamicType) {
        DynamicFragment fragment = new DynamicFragment();
        if (!TextUtils.isEmpty(dynamicId)) {
            Bundle data = new Bundle();
            data.putString(KEY_DYNAMIC_ID, dynamicId);
            data.putInt(KEY_DYNAMIC_TYPE, dynamicType);
            data.putBoolean(KEY_SHOW_COMMENTS, true);
            fragment.setArguments(data);
        }
        return fragment;
    }
}
