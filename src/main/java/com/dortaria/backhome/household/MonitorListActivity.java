/*
 * Lists the door cameras of one room, given by the intent extra "room_id", in a two-column grid.
 * onCreate checks the room id, sets up the grid, registers the tap handler and starts the load.
 * loadMonitors fetches the door list through HouseholdApi with the global token, unwraps it with
 * ResponseHandler, and on success replaces the monitors list and calls refreshList. refreshList
 * then builds or notifies the adapter and toggles the empty view. Tapping a cell requests camera
 * and audio-recording permissions and, once they are granted, sends that camera's mac and position
 * to MainActivity's handler.
 */
package com.dortaria.backhome.household;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.DoorListResponse;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.GridCellSpaceItemDecoration;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 摄像头列表
 */
public class MonitorListActivity extends BaseAppActivity {
    private static final String TAG = "MonitorListActivity";
    /**
     * Column count shared by the GridLayoutManager and the spacing decoration, so the two stay in
     * agreement.
     */
    private static final int SPAN_COUNT = 2;

    private RecyclerView monitorListView;
    private CommonRecyclerViewAdapter<DoorListResponse.DataBean> monitorAdapter;
    private String roomId;
    /**
     * Cleared and refilled on each successful load; the adapter, the tap handler and the
     * empty-view check all read it.
     */
    private final List<DoorListResponse.DataBean> monitors = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_monitor_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so a missing or empty id throws NullPointerException before
        // any set-up.
        roomId = getIntent().getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new NullPointerException("roomId cannot be null or empty");
        }

        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        loadMonitors();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.household_monitor_list));
        monitorListView = findViewById(R.id.rv_monitor_list);
        monitorListView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT,
                GridLayoutManager.VERTICAL, false));
        // Grid spacing of 15dp converted to pixels, for the same two columns as the layout
        // manager.
        monitorListView.addItemDecoration(new GridCellSpaceItemDecoration(SPAN_COUNT,
                DensityUtil.dp2px(this, 15),
                false));
    }

    private void setListeners() {
        monitorListView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(monitorListView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Nothing is opened until the permission result reaches onGranted, which then
                // calls openMonitor with the tapped holder.
                PermissionUtil.requestPermissions(MonitorListActivity.this,
                        new PermissionUtil.OnPermissionResultListener() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                openMonitor(vh, permissions);
                            }
                        },
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            }

            private void openMonitor(RecyclerView.ViewHolder vh, List<String> grantedPermissions) {
                // The adapter position indexes monitors directly, since the adapter is built over
                // that list.
                DoorListResponse.DataBean monitor = monitors.get(vh.getAdapterPosition());
                MainActivity.MainHandler handler = MainActivity.getHandler();
                // If MainActivity has no handler, the tap does nothing.
                if (handler != null) {
                    // Both what and arg1 are 2; the bundle carries the camera's mac under "door"
                    // and its position under "position".
                    Message msg = Message.obtain(handler, 2);
                    msg.arg1 = 2;
                    Bundle data = new Bundle();
                    // 开始加载的摄像头的mac地址
                    data.putString("door", monitor.mac);
                    data.putString("position", monitor.position);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        });
    }

    private void loadMonitors() {
        LoadDialog.show(this);
        // Any exception thrown inside map by ResponseHandler.handleResponse ends the stream in the
        // error callback rather than the success one.
        RetrofitManager
                .getInstance()
                .get(HouseholdApi.class)
                .getDoorList(roomId, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(data -> {
                    LoadDialog.dismiss();
                    // Clearing first means a null or empty result shows the empty view instead of
                    // stale rows.
                    monitors.clear();
                    if (data != null && !data.isEmpty()) {
                        monitors.addAll(data);
                    }

                    refreshList();
                }, error -> {
                    // On failure the list is left as it was; the error is logged under TAG, the
                    // dialog is dismissed and the message is shown as a toast.
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();
                    showShortToast(error.getMessage());
                });
    }

    /**
     * The first call builds the adapter over monitors and attaches it; later calls only notify it.
     */
    private void refreshList() {
        if (monitorAdapter == null) {
            monitorAdapter = new CommonRecyclerViewAdapter<DoorListResponse.DataBean>(this, R.layout.item_monitor, monitors) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, DoorListResponse.DataBean item, int position) {
                    bindMonitor(holder, item, position);
                }

                protected void bindMonitor(CommonRecyclerViewHolder holder, DoorListResponse.DataBean item, int position) {
                    holder.setText(R.id.tv_door, item.position);
                }
            };
            monitorListView.setAdapter(monitorAdapter);
        } else {
            monitorAdapter.notifyDataSetChanged();
        }

        // Shows or hides the empty view for this list according to whether monitors is empty.
        LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_monitor_list, monitors.isEmpty());
    }

    /**
     * Puts the id under "room_id", the key onCreate requires to be non-empty.
     */
    public static void start(Context context, @NonNull String roomId) {
        Intent intent = new Intent(context, MonitorListActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }
}
