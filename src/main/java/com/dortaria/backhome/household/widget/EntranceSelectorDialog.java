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
    private List<DoorListResponse.DataBean> doors;
    private OnChooseDoorListener onChooseDoorListener;

    public EntranceSelectorDialog(Context context, List<DoorListResponse.DataBean> doors) {
        this.context = context;
        this.doors = doors;
        dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_door_list, null, false);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        RecyclerView rvDoors = (RecyclerView) contentView.findViewById(R.id.rv_doors);
        rvDoors.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL,
                false));
        rvDoors.addItemDecoration(new GridCellSpaceItemDecoration(2, DensityUtil.dp2px(context,
                10), false));
        rvDoors.addOnItemTouchListener(new OnRecyclerViewItemClickListener(rvDoors) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                dismissDialog();
                DoorListResponse.DataBean door = EntranceSelectorDialog.this.doors.get(holder
                        .getAdapterPosition());
                showConfirmDialog(door);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder holder) {

            }
        });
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
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (0.8d * (double) screenWidth);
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
            case R.id.iv_close:
                dismissDialog();
                break;
        }
    }

    private void showConfirmDialog(DoorListResponse.DataBean door) {
        new CommonConfirmDialog.ConfirmDialogBuilder(context)
                .k(R.layout.dialog_confirm)
                .l(R.id.tv_dialog_title)
                .m(R.id.tv_dialog_content)
                .a(R.id.tv_positive_button)
                .b(R.id.tv_negative_button)
                .c(door.position)
                .q(Color.BLACK)
                .c(20.0F)
                .d("确定解锁？")
                .d(14.0F)
                .r(context.getResources().getColor(R.color.c_999999))
                .c(context.getResources().getDrawable(R.drawable.bg_white_rounded_corner_dialog))
                .a("确定").c(R.color.white)
                .g(context.getResources().getColor(R.color.c_FF0628))
                .a(14.0F)
                .b("取消")
                .d(R.color.white)
                .h(context.getResources().getColor(R.color.c_666666))
                .b(14.0F)
                .a((dialog, which) -> {
                    switch (which) {
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.a();
                            dismissDialog();
                            break;
                        case Dialog.BUTTON_POSITIVE:
                            dialog.a();
                            dismissDialog();
                            if (onChooseDoorListener != null) onChooseDoorListener.onChooseDoor
                                    (door);
                            break;
                    }
                })
                .e(0.7f)
                .a().b();
    }

    public void setOnChooseDoorListener(OnChooseDoorListener onChooseDoorListener) {
        this.onChooseDoorListener = onChooseDoorListener;
    }

    public interface OnChooseDoorListener {

        void onChooseDoor(DoorListResponse.DataBean door);
    }
}
