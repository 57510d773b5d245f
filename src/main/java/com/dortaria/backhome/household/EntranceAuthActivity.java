/*
 * Lists the users authorized to enter the room given in the launching intent, and lets the owner
 * add, share with, call or remove them. loadData fetches the list on creation, on pull-to-refresh,
 * and when AddGrantedUserActivity returns RESULT_OK for REQUEST_CODE_ADD_AUTH. Each successful
 * load replaces authList in place, toggles the empty view, and creates or notifies the adapter.
 * Each swipeable row wires dial, share and delete actions; delete goes through a confirmation
 * dialog to deleteAuth, which removes the row locally once the server accepts.
 */
package com.dortaria.backhome.household;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.widget.SwipeLayout;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.AuthorizedListResponse;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.IntentUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EntranceAuthActivity extends BaseAppActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "EntranceAuthActivity";
    /**
     * Request code passed to AddGrantedUserActivity; onActivityResult reloads only for this code.
     */
    public static final int REQUEST_CODE_ADD_AUTH = 1001;

    private String roomId;
    private Button addButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<AuthorizedListResponse.DataBean> adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
     */
    private final List<AuthorizedListResponse.DataBean> authList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The room id is validated before super.onCreate; a missing or empty extra throws, so
        // launch through start.
        Intent intent = getIntent();
        roomId = intent.getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new NullPointerException("roomId cannot be null or empty");
        }
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.household_entrance_auth_title));
        addButton = findViewById(R.id.btn_auth_new);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The spinner colours come from the base module's resources.
        refreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary,
                com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);

        recyclerView = findViewById(R.id.rv_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // Adds 10dp vertical spacing between rows of the linear list.
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                DensityUtil.dp2px(this, 10), 0, SpaceItemDecoration.Model.Linear,
                SpaceItemDecoration.Orientation.Vertical));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_entrance_auth;
    }

    private void bindListeners() {
        addButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    private void loadData() {
        // The refresh spinner doubles as the loading indicator for every load path, and both
        // callbacks switch it off.
        refreshLayout.setRefreshing(true);
        RetrofitManager.getInstance().get(HouseholdApi.class)
                .getAuthorizedList(roomId, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(authorizedList -> {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // The list is cleared first, so a null or empty response leaves no stale rows
                    // and shows the empty view.
                    authList.clear();
                    LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_member,
                            authorizedList == null || authorizedList.isEmpty());
                    if (authorizedList != null && !authorizedList.isEmpty()) {
                        authList.addAll(authorizedList);
                    }
                    setupAdapter();
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    showShortToast(throwable.getMessage());
                });
    }

    private void setupAdapter() {
        if (adapter == null) {
            // Built as a raw type, so convert receives Object and casts it to the list's bean
            // type.
            adapter = new CommonRecyclerViewAdapter(this,
                    R.layout.item_entrance_auth_item, authList) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, Object item, int position) {
                    bindItem(holder, (AuthorizedListResponse.DataBean) item, position);
                }

                protected void bindItem(CommonRecyclerViewHolder holder,
                                        final AuthorizedListResponse.DataBean dataBean, int position) {
                    ((SwipeLayout) holder.getConvertView()).setSwipeEnable(true);
                    // One listener serves every clickable view of the row; the head and name views
                    // fall through to default and do nothing.
                    View.OnClickListener listener = v -> {
                        switch (v.getId()) {
                            case R.id.iv_dial:
                                IntentUtil.startDial(EntranceAuthActivity.this, dataBean.tel);
                                break;
                            case R.id.iv_share:
                                ((SwipeLayout) holder.getConvertView()).quickClose();
                                EntranceUnlockActivity.start(EntranceAuthActivity.this,
                                        roomId, dataBean.tenant_id);
                                break;
                            case R.id.iv_delete:
                                ((SwipeLayout) holder.getConvertView()).quickClose();
                                // Uses the holder's adapter position at click time rather than the
                                // bind-time position, which goes stale once earlier rows are
                                // removed.
                                showDeleteDialog(dataBean.tenant_id, holder.getAdapterPosition());
                                break;
                            default:
                                break;
                        }
                    };
                    ImageLoader.loadImageCircle(holder.getView(R.id.iv_head), dataBean.avatar);
                    holder.setText(R.id.tv_name, dataBean.name);
                    // Type 3 is shown as a temporary grant with its expiry time; every other type
                    // is shown as long-term.
                    String authType = "长期授权";
                    if (dataBean.type == 3) {
                        authType = "临时授权(" + dataBean.expire_time + ")";
                    }
                    holder.setText(R.id.tv_auth_type, authType);
                    holder.setOnClickListener(R.id.iv_share, listener);
                    holder.setOnClickListener(R.id.iv_delete, listener);
                    holder.setOnClickListener(R.id.iv_dial, listener);
                    holder.setOnClickListener(R.id.iv_head, listener);
                    holder.setOnClickListener(R.id.tv_name, listener);
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground dismisses any loading dialog still showing.
        LoadDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void showDeleteDialog(String tenantId, int position) {
        new CommonConfirmDialog.ConfirmDialogBuilder(this)
                .setLayoutRes(R.layout.dialog_confirm)
                .setTitleViewId(R.id.tv_dialog_title)
                .setContentViewId(R.id.tv_dialog_content)
                .setPositiveButtonId(R.id.tv_positive_button)
                .setNegativeButtonId(R.id.tv_negative_button)
                .setContent("确定将移除该用户授权？")
                .setContentTextSize(14f)
                .setContentTextColor(getResources().getColor(R.color.c_333333))
                .setBackground(getResources().getDrawable(R.drawable.bg_white_rounded_corner_dialog))
                .setPositiveText(getString(R.string.common_str_ok))
                .setPositiveBackgroundRes(R.color.white)
                .setPositiveTextColor(getResources().getColor(R.color.c_FF0628))
                .setPositiveTextSize(14f)
                .setNegativeText(getString(R.string.common_str_cancel))
                .setNegativeBackgroundRes(R.color.white)
                .setNegativeTextColor(getResources().getColor(R.color.c_666666))
                .setNegativeTextSize(14f)
                .setOnButtonClickListener(((dialog, which) -> {
                    // Cancel only closes the dialog; confirm closes it and then starts the removal
                    // request.
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            deleteAuth(tenantId, position);
                            break;
                        default:
                            break;
                    }
                }))
                .setWidthRatio(0.7f)
                .build()
                .show();
    }

    private void deleteAuth(String tenantId, int position) {
        // Removes the grant on the server; handleBaseResponse is used because the call returns no
        // payload.
        LoadDialog.show(this);
        RetrofitManager.getInstance().get(HouseholdApi.class)
                .cancelAuthorizedUser(roomId, tenantId, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleBaseResponse)
                .compose(RxUtil.compose(this))
                .subscribe(response -> {
                    LoadDialog.dismiss();
                    // The row is removed at the position captured when the dialog opened, animated
                    // with notifyItemRemoved, and the empty view is shown once the last row goes.
                    authList.remove(position);
                    adapter.notifyItemRemoved(position);
                    LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_member, authList.isEmpty());
                }, throwable -> {
                    Timber.e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_auth_new:
                // The add screen is started for a result, so a successful add triggers a reload.
                AddGrantedUserActivity.start(this, roomId, REQUEST_CODE_ADD_AUTH);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed add leaves the list unchanged.
        if (requestCode == REQUEST_CODE_ADD_AUTH && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    /**
     * Supplies the room_id extra that onCreate requires.
     */
    public static void start(Context context, String roomId) {
        Intent intent = new Intent(context, EntranceAuthActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }
}
