/*
 * Shows the doors in a two-column grid inside a dialog. Tapping a door closes the grid and opens a
 * confirmation dialog asking whether to unlock it. Confirming passes that door to the
 * OnChooseDoorListener, if one is set. The door list given to the constructor backs both the
 * adapter and the tap handler. The show, dismiss and cancel methods act only when the dialog's
 * showing state calls for it.
 */
package com.dortaria.backhome.household.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.household.api.result.DoorListResponse;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.widget.decoration.GridCellSpaceItemDecoration;
import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dpower.st.owner.R;

import java.util.List;

public class EntranceSelectorDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    /**
     * The adapter and the item-tap handler both read this list, and a tapped adapter position is
     * used as an index into it. Its contents must not change while the dialog is open.
     */
    private List<DoorListResponse.DataBean> doors;
    private OnChooseDoorListener onChooseDoorListener;

    public EntranceSelectorDialog(Context context, List<DoorListResponse.DataBean> doors) {
        this.context = context;
        this.doors = doors;
        dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_door_list, null, false);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        RecyclerView rvDoors = contentView.findViewById(R.id.rv_doors);
        // Two columns, vertical scrolling, not reversed.
        rvDoors.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL,
                false));
        rvDoors.addItemDecoration(new GridCellSpaceItemDecoration(2, DensityUtil.dp2px(context,
                10), false));
        rvDoors.addOnItemTouchListener(new OnRecyclerViewItemClickListener(rvDoors) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // The grid is closed before the confirmation appears, so only one dialog is on
                // screen at a time.
                dismissDialog();
                DoorListResponse.DataBean door = EntranceSelectorDialog.this.doors.get(holder
                        .getAdapterPosition());
                showConfirmDialog(door);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder holder) {

            }
        });
        // The adapter hands each item as Object; convert casts it back to a door and bindDoorItem
        // writes the door's position text into the cell.
        rvDoors.setAdapter(new CommonRecyclerViewAdapter(context, R.layout.item_dialog_door, doors) {
            @Override
            protected void convert(CommonRecyclerViewHolder holder, Object o, int position) {
                bindDoorItem(holder, (DoorListResponse.DataBean) o, position);
            }

            protected void bindDoorItem(CommonRecyclerViewHolder holder, DoorListResponse
                    .DataBean door, int position) {
                holder.setText(R.id.tv_door, door.position);
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // Without a window the size settings are skipped and the dialog keeps its default size.
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen and height a fixed 300 dp, e.g. a 1080 px wide screen gives
        // an 864 px wide dialog.
        params.width = (int) (0.8d * screenWidth);
        params.height = DensityUtil.dp2px(context, 300);
        window.setAttributes(params);
    }

    public void dismissDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public void showDialog() {
        if (!dialog.isShowing()) dialog.show();
    }

    public void cancelDialog() {
        if (dialog.isShowing()) dialog.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the close icon is wired to this listener.
            case R.id.iv_close:
                dismissDialog();
                break;
        }
    }

    /**
     * Builds and shows the unlock confirmation for one door, titled with the door's position text.
     * Both buttons close it; only the positive button reports the door.
     */
    private void showConfirmDialog(DoorListResponse.DataBean door) {
        new CommonConfirmDialog.ConfirmDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_confirm)
                .setTitleViewId(R.id.tv_dialog_title)
                .setContentViewId(R.id.tv_dialog_content)
                .setPositiveButtonId(R.id.tv_positive_button)
                .setNegativeButtonId(R.id.tv_negative_button)
                .setTitle(door.position)
                .setTitleColor(Color.BLACK)
                .setTitleSize(20.0F)
                .setContent("确定解锁？")
                .setContentTextSize(14.0F)
                .setContentTextColor(context.getResources().getColor(R.color.c_999999))
                .setBackground(context.getResources().getDrawable(R.drawable.bg_white_rounded_corner_dialog))
                .setPositiveText("确定").setPositiveBackgroundRes(R.color.white)
                .setPositiveTextColor(context.getResources().getColor(R.color.c_FF0628))
                .setPositiveTextSize(14.0F)
                .setNegativeText("取消")
                .setNegativeBackgroundRes(R.color.white)
                .setNegativeTextColor(context.getResources().getColor(R.color.c_666666))
                .setNegativeTextSize(14.0F)
                .setOnButtonClickListener((dialog, which) -> {
                    switch (which) {
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            // The grid was already dismissed on tap, so this call does nothing
                            // because of the isShowing check.
                            dismissDialog();
                            break;
                        case Dialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            dismissDialog();
                            // The listener is read when the button is pressed, so it may be set
                            // even after showDialog. If no listener is set, confirming only closes
                            // the dialog.
                            if (onChooseDoorListener != null) onChooseDoorListener.onChooseDoor
                                    (door);
                            break;
                    }
                })
                .setWidthRatio(0.7f)
                .build().show();
    }

    public void setOnChooseDoorListener(OnChooseDoorListener onChooseDoorListener) {
        this.onChooseDoorListener = onChooseDoorListener;
    }

    public interface OnChooseDoorListener {

        void onChooseDoor(DoorListResponse.DataBean door);
    }
}
