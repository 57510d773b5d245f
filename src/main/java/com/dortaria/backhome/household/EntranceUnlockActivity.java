/*
 * Lets the user pick one or more entrance doors of a room and grant them to a tenant, then offers
 * to share the link that comes back. onCreate reads room_id and tenant_id, builds a two-column
 * grid, and loadDoors fills doors from the server. Tapping a cell toggles its door_id in
 * selectedDoorIds and rebinds, so each cell's selected state follows the set. The confirm button
 * sends the selected ids with tenantId, stores the reply in shareData and opens a bottom popup;
 * the popup's buttons route back through onClick to dismiss it or to share shareData.link and
 * title. UMShareAPI receives activity results and is released on destroy.
 */
package com.dortaria.backhome.household;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.util.ShareUtil;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.DoorListResponse;
import com.dortaria.backhome.household.api.result.ShareAuthorizedUserResponse;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.ShareUtils;
import com.dortaria.backhome.widget.CommonPopupWindow;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.GridCellSpaceItemDecoration;
import com.dpower.st.owner.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Implements CommonPopupWindow.ViewInterface so getChildView can wire the share popup's buttons to
 * this activity's onClick.
 */
public class EntranceUnlockActivity extends BaseAppActivity implements CommonPopupWindow.ViewInterface {

    private static final String TAG = "EntranceUnlockActivity";

    private Button confirmButton;
    private RecyclerView doorList;

    private CommonRecyclerViewAdapter<DoorListResponse.DataBean> adapter;
    /**
     * Backing list handed to the adapter; loadDoors clears and refills it in place, so the adapter
     * keeps pointing at the same list.
     */
    private final List<DoorListResponse.DataBean> doors = new ArrayList<>();

    private String roomId;
    private String tenantId;

    /**
     * Selection is kept by door_id rather than by position, so a cell stays selected across
     * rebinds and reloads as long as its id comes back; the set also drops duplicate ids before
     * they are sent.
     */
    private final Set<String> selectedDoorIds = new HashSet<>();
    /**
     * Reply to the last successful grant; it is null until then, which is why the share cases
     * check it before sharing.
     */
    private ShareAuthorizedUserResponse.DataBean shareData;
    private CommonPopupWindow sharePopup;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_entrance_unlock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are checked before super.onCreate, so a missing or empty value aborts the
        // launch before the layout is set up; start() supplies them under these keys.
        roomId = getIntent().getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new NullPointerException("roomId cannot be null or empty");
        }
        tenantId = getIntent().getStringExtra("tenant_id");
        if (TextUtils.isEmpty(tenantId)) {
            throw new NullPointerException("tenantId cannot be null or empty");
        }

        super.onCreate(savedInstanceState);

        // Views must exist before listeners attach to them, and loadDoors runs last so its result
        // finds the RecyclerView ready.
        setupViews();
        setupListeners();
        loadDoors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any loading dialog still showing when the activity comes back to the
        // foreground.
        LoadDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI, which needs them for shares started from
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void setupViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this,
                getString(R.string.household_entrance_unlock_list_title));

        confirmButton = findViewById(R.id.btn_ok);

        doorList = findViewById(R.id.rv_monitor_list);
        // Two columns with 15dp gaps; the decoration's column count matches the layout manager's
        // span count of 2.
        doorList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        doorList.addItemDecoration(new GridCellSpaceItemDecoration(2,
                DensityUtil.dp2px(this, 15f), false));
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(this);

        doorList.addOnItemTouchListener(new OnRecyclerViewItemClickListener(doorList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Tapping toggles membership: a first tap on a door adds its id and a second tap
                // removes it; notifyDataSetChanged then rebinds all cells so bindDoor redraws the
                // selected state.
                DoorListResponse.DataBean item = doors.get(vh.getAdapterPosition());
                if (selectedDoorIds.contains(item.door_id)) {
                    selectedDoorIds.remove(item.door_id);
                } else {
                    selectedDoorIds.add(item.door_id);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        });
    }

    private void loadDoors() {
        LoadDialog.show(this);
        RetrofitManager.getInstance()
                .get(HouseholdApi.class)
                .getDoorList(roomId, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(result -> {
                    LoadDialog.dismiss();

                    // Clears before adding so a reload replaces the list rather than appending to
                    // it; a null result leaves it empty, which brings up the empty view.
                    this.doors.clear();
                    if (result != null) {
                        this.doors.addAll(result);
                    }
                    updateDoorList();
                }, error -> {
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();

                    showShortToast(error.getMessage());
                });
    }

    private void updateDoorList() {
        // The adapter is created once, on the first load, bound to the shared doors list; later
        // loads only notify it.
        if (adapter == null) {
            adapter = new CommonRecyclerViewAdapter<DoorListResponse.DataBean>(this, R.layout.item_doors, doors) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, DoorListResponse.DataBean item, int position) {
                    bindDoor(holder, item, position);
                }

                protected void bindDoor(CommonRecyclerViewHolder holder, DoorListResponse.DataBean item, int position) {
                    TextView nameText = holder.getView(R.id.tv_door);
                    nameText.setText(item.position);
                    // The selected state is read from selectedDoorIds on every bind, so the set
                    // alone decides which cells are highlighted.
                    nameText.setSelected(selectedDoorIds.contains(item.door_id));
                }
            };
            doorList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Runs after every load, so the empty view tracks whether the latest load returned any
        // doors.
        LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_monitor_list, doors.isEmpty());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Granting needs at least one door; with none selected a toast is shown and no
                // request is made.
                if (selectedDoorIds.isEmpty()) {
                    showShortToast("请选择门禁机");
                    return;
                }

                grantSelectedDoors();
                break;
            case R.id.btn_share_cancel:
                // The popup buttons are wired to this onClick in getChildView, so these cases only
                // run once showSharePopup has opened it.
                sharePopup.dismiss();
                break;
            case R.id.tv_share_to_qq:
                // The popup is dismissed before sharing; if no grant has succeeded yet, shareData
                // is null and nothing is shared.
                sharePopup.dismiss();
                if (shareData != null) {
                    ShareUtils.shareLinkLocal(EntranceUnlockActivity.this,
                            SHARE_MEDIA.QQ,
                            shareData.link,
                            shareData.title,
                            getString(R.string.household_entrance_unlock_list_share_description),
                            R.mipmap.ic_launcher);
                }
                break;
            case R.id.tv_share_to_wechat:
                sharePopup.dismiss();
                if (shareData != null) {
                    ShareUtils.shareLinkLocal(EntranceUnlockActivity.this,
                            SHARE_MEDIA.WEIXIN,
                            shareData.link,
                            shareData.title,
                            getString(R.string.household_entrance_unlock_list_share_description),
                            R.mipmap.ic_launcher);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void grantSelectedDoors() {
        LoadDialog.show(this);
        // Copies the set into a list for the request; HashSet iteration order is unspecified, so
        // the ids go out in no particular order.
        final ArrayList<String> doorIds = new ArrayList<>(selectedDoorIds);
        RetrofitManager.getInstance()
                .get(HouseholdApi.class)
                .shareLock(tenantId, doorIds, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(result -> {
                    LoadDialog.dismiss();

                    // Stored before the popup opens so the share buttons can read it when tapped.
                    this.shareData = result;
                    showSharePopup();
                }, error -> {
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();

                    showShortToast(error.getMessage());
                });
    }

    private void showSharePopup() {
        // Passes the previous popup in and keeps whatever ShareUtil returns, so sharePopup refers
        // to the popup last shown.
        sharePopup = ShareUtil.showPopupWindow(this, sharePopup, R.layout.menu_bottom_electronic_key_share, this);
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        // Only the share layout is handled; each of its three buttons sends its clicks to onClick
        // above.
        if (layoutResId == R.layout.menu_bottom_electronic_key_share) {
            final View shareWeChatButton = view.findViewById(R.id.tv_share_to_wechat);
            final View shareQQButton = view.findViewById(R.id.tv_share_to_qq);
            final View cancelButton = view.findViewById(R.id.btn_share_cancel);

            shareWeChatButton.setOnClickListener(this);
            shareQQButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }

    /**
     * Puts both ids under the keys onCreate reads; passing an empty string still makes onCreate
     * throw.
     */
    public static void start(Context context, @NonNull String roomId, @NonNull String tenantId) {
        final Intent intent = new Intent(context, EntranceUnlockActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("tenant_id", tenantId);
        context.startActivity(intent);
    }

}
