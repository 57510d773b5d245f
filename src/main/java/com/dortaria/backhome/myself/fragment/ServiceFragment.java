/*
 * Shows a paged, pull-to-refresh list of service providers for one service type id passed in the
 * fragment arguments. onViewCreated builds the list and requests page 1; swipe refresh and retry
 * reload page 1, and load-more asks for the page after currentPage until isLastPage is set. Each
 * reply is merged into the shared items list, which the adapter is built on once and then given
 * again, and an empty list switches in an empty view. Tapping an entry's cover or details opens
 * its url in a web view, and tapping contact dials its phone number.
 */
package com.dortaria.backhome.myself.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.common.web.WebViewActivity;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.fragment.BaseFragment;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.api.result.ServiceListResponse;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.IntentUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as its own refresh and load-more listener, so pull to refresh, retry and load-more all end
 * in loadServices.
 */
public class ServiceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapper.OnLoadListener {

    private static final String TAG = "ServiceFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private CommonRecyclerViewAdapter<ServiceListResponse.DataBean.ItemBean> adapter;
    private LoadMoreWrapper loadMoreWrapper;

    private int serviceTypeId;
    /**
     * Page number last reported by the server; a load-more request asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Set when a page returns fewer items than page_size; cleared at the start of each refresh.
     */
    private boolean isLastPage;

    /**
     * Single backing list for all loaded pages: a refresh clears it, load-more appends to it, and
     * the adapter is built on this same list.
     */
    private final List<ServiceListResponse.DataBean.ItemBean> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance; a missing key yields the default 0, which the check
        // below rejects like any id of zero or less.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("serviceTypeId parameter cannot be null");
        }

        serviceTypeId = bundle.getInt("service_type_id", 0);
        if (serviceTypeId <= 0) {
            throw new IllegalArgumentException("serviceTypeId parameter is incorrect");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Views and listeners must exist before the first load, because loadServices toggles
        // swipeRefreshLayout and refreshAdapter attaches the adapter to the RecyclerView.
        loadFirstPage();
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary, com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);

        recyclerView = view.findViewById(R.id.rv_services);

        // initialize RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Row spacing of 10 dp, converted to pixels for the screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(getActivity(), 10), 0, SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
    }

    private void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void loadFirstPage() {
        loadServices(true);
    }

    /**
     * refresh true requests page 1 and replaces items; false requests currentPage + 1 and appends.
     * Example: after page 3 has loaded, load-more requests page 4.
     */
    private void loadServices(boolean refresh) {
        if (refresh) {
            // Reset before the request so a list that reached its end can page again after a pull
            // to refresh.
            isLastPage = false;
            swipeRefreshLayout.setRefreshing(true);
        }

        RetrofitManager.getInstance()
                .get(UserApi.class)
                .getProviderList(GlobalTokenHolder.getToken(), serviceTypeId, refresh ? 1 : currentPage + 1)
                .map(resultResponse -> {
                    // A null payload is turned into an error, so the error branch shows the
                    // empty-data string as a toast and the success branch does not run.
                    ServiceListResponse.DataBean dataBean = ResponseHandler.handleResponse(resultResponse);
                    if (dataBean == null) {
                        throw new Exception(getString(R.string.common_str_empty));
                    }

                    return dataBean;
                })
                .compose(RxUtil.compose(this))
                .subscribe(dataBean -> {
                    // The spinner is stopped on success and on error alike, since a refresh turned
                    // it on.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    List<ServiceListResponse.DataBean.ItemBean> responseItems = dataBean.items == null ? new ArrayList<>() : dataBean.items;
                    currentPage = dataBean.current_page;
                    // Example: page_size 10 with 7 items marks the last page; exactly 10 items
                    // does not, so one more request follows, and if it returns 0 items that page
                    // is marked last.
                    isLastPage = responseItems.size() < dataBean.page_size;

                    // Items are cleared only after a successful refresh, so a failed reload keeps
                    // the old list on screen.
                    if (refresh) {
                        items.clear();
                    }

                    if (!responseItems.isEmpty()) {
                        items.addAll(responseItems);
                    }

                    refreshAdapter();
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * Builds the adapter and the load-more wrapper on the first call and reuses them afterwards.
     * The wrapper, not the bare adapter, is attached to the RecyclerView and given this fragment
     * as its listener, so it can call onLoadMore and onRetry.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonRecyclerViewAdapter<ServiceListResponse.DataBean.ItemBean>(getActivity(), R.layout.item_service, items) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, ServiceListResponse.DataBean.ItemBean itemBean, int position) {
                    bindItem(holder, itemBean, position);
                }

                protected void bindItem(CommonRecyclerViewHolder holder, final ServiceListResponse.DataBean.ItemBean itemBean, int position) {
                    // One listener serves all three clickable views and branches on the clicked
                    // view's id; cover and details share the web-view path.
                    View.OnClickListener clickListener = view -> {
                        int id = view.getId();
                        switch (id) {
                            case R.id.iv_service_cover:
                            case R.id.tv_service_details:
                                WebViewParameter parameter = new WebViewParameter();
                                parameter.showProgress = true;
                                parameter.showWebPageTitle = false;
                                parameter.customTitle = "查看详情";
                                parameter.reloadable = true;
                                parameter.canHistoryGoBackOrForward = true;
                                // Opens the item's url under a fixed custom title instead of the
                                // page's own title, with progress, reload and history navigation
                                // enabled.
                                parameter.url = itemBean.url;
                                WebViewActivity.showActivity(getActivity(), parameter);
                                break;
                            case R.id.tv_contact:
                                IntentUtil.startDial(getActivity(), itemBean.tel);
                                break;
                        }
                    };

                    holder.setText(R.id.tv_service_name, itemBean.name);
                    holder.setText(R.id.tv_service_content, itemBean.desc);

                    ImageLoader.loadImage(holder.getView(R.id.iv_service_cover), itemBean.pic);

                    holder.setOnClickListener(R.id.tv_contact, clickListener);
                    holder.setOnClickListener(R.id.tv_service_details, clickListener);
                    holder.setOnClickListener(R.id.iv_service_cover, clickListener);
                }
            };
        } else {
            // Hands the merged items list to the existing adapter so newly loaded entries appear.
            adapter.setData(items);
        }

        if (loadMoreWrapper == null) {
            loadMoreWrapper = new LoadMoreWrapper(getActivity(), adapter);
            loadMoreWrapper.setOnLoadListener(this);
            recyclerView.setAdapter(loadMoreWrapper);
        }

        // Tells the wrapper loading is complete once the last page is in.
        if (isLastPage) {
            loadMoreWrapper.showLoadComplete();
        }

        // Switches the list area to an empty view when no items are loaded, including after a
        // refresh that returned nothing.
        LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_services, items.isEmpty());
    }

    @Override
    public void onRefresh() {
        loadServices(true);
    }

    @Override
    public void onRetry() {
        // Retry restarts from page 1 rather than repeating the failed page.
        loadServices(true);
    }

    @Override
    public void onLoadMore() {
        // A load-more that arrives after the last page only marks completion again and sends no
        // request.
        if (isLastPage) {
            loadMoreWrapper.showLoadComplete();
            return;
        }

        loadServices(false);
    }

    /**
     * Stores the type id under the key onCreate reads; a fragment created without this factory has
     * no arguments and fails in onCreate.
     */
    public static ServiceFragment newInstance(int serviceTypeId) {
        ServiceFragment fragment = new ServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("service_type_id", serviceTypeId);
        fragment.setArguments(bundle);

        return fragment;
    }
}
