/*
 * Lists the user's community notices page by page. A row's delete button removes one notice, the
 * title's right button clears all of them after a confirm, and tapping a row opens the post's
 * detail screen. onCreate checks the type extra, builds the views and loads page 1. loadMessages
 * fetches a page and, on success, updates messageList, curPage and hasNoMore. refreshAdapter then
 * shows them through a LoadMoreWrapper, whose load-more and retry callbacks call loadMessages
 * again. Deletes send notice ids to the server and, on success, either drop one row or empty the
 * list and reload from page 1.
 */
package com.dortaria.backhome.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.DynamicMessageListResponse;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.community.widget.SwipeLayout;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * 动态消息列表页
 */

public class DynamicMessageListActivity extends BaseAppActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapper.OnLoadListener {

    /**
     * Tag for the Timber logs of failed loads and deletes.
     */
    private static final String TAG = "DynamicMessageList";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<DynamicMessageListResponse.DataBean.ItemBean> adapter;
    private LoadMoreWrapper loadMoreWrapper;

    /**
     * Checked only in onCreate and passed on to the detail screen. The list request itself does
     * not send it.
     */
    private int dynamicType;
    /**
     * Last page loaded from the server, 0 before the first load. Load-more asks for curPage + 1
     * and a refresh for page 1.
     */
    private int curPage;
    /**
     * True once a page came back shorter than page_size or with no items. It stops load-more, and
     * together with an empty list it shows the empty view. Reset at the start of each refresh.
     */
    private boolean hasNoMore;
    /**
     * The one list the screen works on. Loads append to it, a refresh or a clear empties it, a
     * single delete removes one entry, and the adapter is given this same list.
     */
    private final List<DynamicMessageListResponse.DataBean.ItemBean> messageList = new ArrayList<>();

    public static void start(Context context, int dynamicType) {
        Intent intent = new Intent(context, DynamicMessageListActivity.class);
        intent.putExtra("dynamic_type", dynamicType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        // 2 and 1 are the two supported dynamic types
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);

        initViews();
        setupListeners();
        // The first load is a refresh, so it asks for page 1.
        refreshMessages();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(
            this,
            getString(R.string.community_dynamic_list_title),
            getString(R.string.community_dynamic_list_clear),
            new LayoutTitleViewHelper.SimpleCallbackAdapter() {
                @Override
                public void onClickRightView(View view) {
                    // The right-hand title text is the clear-all action.
                    showClearConfirmDialog();
                }
            });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary, com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);

        recyclerView = findViewById(R.id.rv_dynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void showClearConfirmDialog() {
        // There is nothing to clear when the list is empty and the server has reported no more
        // pages. In every other case the dialog shows.
        if (messageList.isEmpty() && hasNoMore) {
            return;
        }
        //noinspection unchecked
        new CommonConfirmDialog.ConfirmDialogBuilder(this)
            .setLayoutRes(R.layout.dialog_confirm)
            .setTitleViewId(R.id.tv_dialog_title)
            .setContentViewId(R.id.tv_dialog_content)
            .setPositiveButtonId(R.id.tv_positive_button)
            .setNegativeButtonId(R.id.tv_negative_button)
            .setTitle("确认").setTitleColor(getResources().getColor(R.color.c_333333))
            .setTitleSize(16.0F)
            .setContent("确认要清空消息吗？")
            .setContentTextSize(14.0F)
            .setContentTextColor(getResources().getColor(R.color.c_FF0628))
            .setBackground(getResources().getDrawable(R.drawable.bg_white_rounded_corner_dialog))
            .setPositiveText(getString(R.string.common_str_ok)).setPositiveBackgroundRes(R.color.white)
            .setPositiveTextColor(getResources().getColor(R.color.c_FF0628))
            .setPositiveTextSize(14.0F)
            .setNegativeText(getString(R.string.common_str_cancel)).setNegativeBackgroundRes(R.color.white)
            .setNegativeTextColor(getResources().getColor(R.color.c_666666))
            .setNegativeTextSize(14.0F)
            .setOnButtonClickListener((dialog, which) -> {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case Dialog.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // The id 0 is ignored when clear is true, because the ids are then taken
                        // from messageList.
                        deleteMessages(true, 0);
                        break;
                    default:
                        break;
                }
            })
            .setWidthRatio(0.7F)
            .build()
            .show();
    }

    private void setupListeners() {
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Positions past the last message have no entry and are ignored. For example, with
                // 3 messages, position 3 returns here.
                int pos = vh.getAdapterPosition();
                if (pos > messageList.size() - 1) {
                    return;
                }
                DynamicMessageListResponse.DataBean.ItemBean dataBean = messageList.get(pos);
                // post_id is numeric in the response and is turned into the string id the detail
                // screen needs.
                DynamicDetailActivity.start(DynamicMessageListActivity.this, String.valueOf(dataBean.post_id), dynamicType);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {

            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dynamic_message_list;
    }

    private void refreshMessages() {
        loadMessages(true);
    }

    private void loadMessages(boolean refresh) {
        if (refresh) {
            // A pull refresh asks for page 1. The list and curPage change only on success, so old
            // rows stay visible, and load-more goes on after them, if the request fails.
            hasNoMore = false;
        }
        // A load-more after the last page sends no request and just shows the complete footer
        // again.
        if (!refresh && hasNoMore) {
            loadMoreWrapper.showLoadComplete();
            return;
        }

        // The loading dialog is closed in both the success handler and the error handler.
        LoadDialog.show(this);
        // Example: with curPage 2, load-more asks for page 3, while a refresh always asks for page
        // 1.
        RetrofitManager.getInstance()
            .get(DynamicApi.class)
            .getMessageList("", refresh ? 1 : curPage + 1, null, GlobalTokenHolder.getToken())
            .map(ResponseHandler::handleResponse)
            .compose(RxUtil.compose(this))
            .subscribe(dataBean -> {
                LoadDialog.dismiss();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (refresh) {
                    // Cleared before adding, so the new page 1 replaces the old rows instead of
                    // following them.
                    messageList.clear();
                }
                if (dataBean != null) {
                    // curPage takes the page number the server reports, not the number that was
                    // requested.
                    curPage = dataBean.current_page;
                    if (dataBean.items != null) {
                        messageList.addAll(dataBean.items);
                        // Example: with page_size 20, a page of 20 items keeps load-more on, while
                        // 7 items end paging. A null item list also ends it.
                        hasNoMore = dataBean.items.size() < dataBean.page_size;
                    } else {
                        hasNoMore = true;
                    }
                    refreshAdapter();
                }
            }, throwable -> {
                Timber.tag(TAG).e(throwable);
                LoadDialog.dismiss();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Paging state is left as it was, so a later load-more asks for the same next
                // page.
                showShortToast(throwable.getMessage());
            });
    }

    private void refreshAdapter() {
        // The adapter and wrapper are created on the first successful load and reused after that.
        // Later loads only hand over the list and notify the wrapper, which is what the
        // RecyclerView shows.
        if (adapter == null) {
            adapter = new CommonRecyclerViewAdapter<DynamicMessageListResponse.DataBean.ItemBean>(this, R.layout.item_dynamic_message, messageList) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, DynamicMessageListResponse.DataBean.ItemBean itemBean, int position) {
                    bindMessage(holder, itemBean, position);
                }

                @SuppressWarnings("unused")
                protected void bindMessage(CommonRecyclerViewHolder holder, DynamicMessageListResponse.DataBean.ItemBean dataBean, int position) {
                    ImageLoader.loadImageCircle(holder.getView(R.id.iv_head), dataBean.trigger_user.avatar);

                    // A row without a post image hides the image view, so a recycled row never
                    // shows an earlier row's picture.
                    if (TextUtils.isEmpty(dataBean.post_image)) {
                        holder.setVisible(R.id.iv_content_image, false);
                    } else {
                        holder.setVisible(R.id.iv_content_image, true);
                        // The 4 dp corner radius is converted to pixels for the device.
                        ImageLoader.loadImageRoundRect(holder.getView(R.id.iv_content_image), dataBean.post_image, DensityUtil.dp2px(DynamicMessageListActivity.this, 4.0F));
                    }

                    // The nickname is shown when present, otherwise the name.
                    holder.setText(R.id.tv_name, TextUtils.isEmpty(dataBean.trigger_user.nickname) ? dataBean.trigger_user.name : dataBean.trigger_user.nickname);
                    holder.setText(R.id.tv_content, dataBean.content);
                    holder.setText(R.id.tv_time, dataBean.created_time);

                    holder.setOnClickListener(R.id.iv_delete, v -> {
                        // The row's root view is a SwipeLayout, and it is closed before the delete
                        // starts.
                        SwipeLayout swipeLayout = (SwipeLayout) holder.getConvertView();
                        swipeLayout.quickClose();
                        // The position is read at click time rather than captured at bind time,
                        // because rows shift as messages are removed. A row removed before the
                        // next layout has none.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // data is the adapter's item list. The row leaves messageList only after
                        // the server confirms, in removeMessage.
                        deleteMessages(false, data.get(holder.getAdapterPosition()).notice_id);
                    });
                }
            };
        } else {
            adapter.setData(messageList);
        }

        if (loadMoreWrapper == null) {
            loadMoreWrapper = new LoadMoreWrapper(this, adapter);
            loadMoreWrapper.setOnLoadListener(this);
            recyclerView.setAdapter(loadMoreWrapper);
        } else {
            loadMoreWrapper.notifyDataSetChanged();
        }

        // The footer is marked complete only when paging has ended. Otherwise the wrapper keeps
        // offering load-more.
        if (hasNoMore) {
            loadMoreWrapper.showLoadComplete();
        }
        // The empty view appears only when there are no rows and no further pages, not while more
        // pages may still load.
        LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_dynamic, messageList.isEmpty() && hasNoMore);
    }

    private void deleteMessages(boolean clear, int noticeId) {
        LoadDialog.show(this);
        // A clear sends the ids of every row loaded so far. Notices on pages not yet loaded are
        // not in the request.
        List<Integer> ids = new ArrayList<>();
        if (clear) {
            for (DynamicMessageListResponse.DataBean.ItemBean dataBean : messageList) {
                ids.add(dataBean.notice_id);
            }
        } else {
            ids.add(noticeId);
        }
        // The request body has a single key, ids, holding the list of notice ids.
        Map<String, Object> params = new HashMap<>(1);
        params.put("ids", ids);
        RetrofitManager.getInstance().get(DynamicApi.class)
            .deleteMessages(params, GlobalTokenHolder.getToken())
            .map(ResponseHandler::handleBaseResponse)
            .compose(RxUtil.compose(this))
            .subscribe(baseResponse -> {
                LoadDialog.dismiss();
                // The server's message is shown whether the request was a clear or a single
                // delete.
                showShortToast(baseResponse.msg);

                // After a clear, the list is emptied and paging restarts at once, then the list is
                // reloaded from the first page.
                if (clear) {
                    messageList.clear();
                    curPage = 0;
                    // The wrapper exists only once a load has succeeded.
                    if (loadMoreWrapper != null) {
                        loadMoreWrapper.notifyDataSetChanged();
                    }
                    refreshMessages();
                } else {
                    // A single delete drops just that row locally instead of reloading the list.
                    removeMessage(noticeId);
                }
            }, throwable -> {
                Timber.tag(TAG).e(throwable);
                LoadDialog.dismiss();
                // On failure the list and paging are left unchanged.
                showShortToast(throwable.getMessage());
            });
    }

    private void removeMessage(int noticeId) {
        int targetIndex = -1;
        int i = 0;
        // Finds the first row with this notice_id. If there is none, for example because the row
        // is already gone, nothing changes.
        for (int size = messageList.size(); i < size; i++) {
            DynamicMessageListResponse.DataBean.ItemBean dataBean = messageList.get(i);
            if (dataBean.notice_id == noticeId) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) {
            messageList.remove(targetIndex);
            // The wrapper exists here, because delete buttons only appear on rows shown after a
            // successful load.
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadMessages(true);
    }

    @Override
    public void onRetry() {
        // A retry from the wrapper reloads from page 1 rather than repeating the failed page.
        loadMessages(true);
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page, or returns at once when hasNoMore is set.
        loadMessages(false);
    }
}
