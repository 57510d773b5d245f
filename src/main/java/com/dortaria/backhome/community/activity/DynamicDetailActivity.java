/*
 * Shows one community post, chosen by id and type, inside a DynamicFragment, with pull-to-refresh
 * and a delete menu. start packs the id and type into the intent, and onCreate checks them before
 * initViews builds the title, the refresh layout and the fragment. A pull asks the fragment to
 * reload, and onLoadCompleted stops the spinner afterwards. The delete icon opens a popup, its
 * delete row opens a confirm dialog, and confirming asks the fragment to delete the post. Change
 * events from other screens are passed to the fragment unless their tag is this class's simple
 * name.
 */
package com.dortaria.backhome.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.community.fragment.DynamicFragment;
import com.dortaria.backhome.community.fragment.LoadCompletedListener;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.PopupWindowHelper;
import com.dortaria.backhome.widget.CommonPopupWindow;
import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dpower.st.owner.R;

/**
 * 动态详情页
 */

public class DynamicDetailActivity extends BaseDynamicFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, LoadCompletedListener, CommonPopupWindow.ViewInterface {

    private SwipeRefreshLayout swipeRefreshLayout;
    private View deleteView;
    private CommonPopupWindow popupWindow;
    private String dynamicId;
    private int dynamicType;
    private DynamicFragment fragment;

    /**
     * Opens the detail screen for one post. dynamicId must be non-empty and dynamicType must be
     * TYPE_SCHOOL or TYPE_HOUSEHOLD, otherwise onCreate throws. The extra keys here must match the
     * ones onCreate reads.
     */
    public static void start(Context context, @NonNull String dynamicId, int dynamicType) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        intent.putExtra("dynamic_type", dynamicType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are checked before super.onCreate and before any view of this screen is
        // built, so a bad intent fails at once rather than showing an empty detail page. An empty
        // string counts as missing, the same as null.
        dynamicId = getIntent().getStringExtra("dynamic_id");
        if (TextUtils.isEmpty(dynamicId)) {
            //noinspection CheckStyle
            throw new NullPointerException("dynamicId cannot be null");
        }
        // -1 is the default when the extra is absent, and it fails the type check below.
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        // 2 and 1 are the two supported dynamic types
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);

        initViews();
        setListeners();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.community_dynamic_detail_title));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary, com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);
        deleteView = findViewById(R.id.iv_delete);
        deleteView.setOnClickListener(this);

        // The fragment does the loading and deleting. This activity keeps the reference so that
        // refresh, delete and forwarded events can reach it. commitAllowingStateLoss lets the
        // transaction go through even after state has been saved.
        fragment = DynamicFragment.newDynamicInstance(dynamicId, dynamicType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_dynamic_container, fragment).commitAllowingStateLoss();
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon takes no space in its row.
     */
    public void setDeleteVisible(boolean visible) {
        deleteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // The helper is given the window from an earlier click, which is null the first
                // time. Its return value is stored for the next click and for the ll_delete
                // branch.
                popupWindow = PopupWindowHelper.showPopupWindowAsDropDown(DynamicDetailActivity.this, popupWindow, R.layout.popup_dynamic_detail, deleteView, this);
                break;
            case R.id.ll_delete:
                // ll_delete only gets this listener in getChildView, which runs for the
                // popup layout, so popupWindow is already assigned when this branch runs.
                popupWindow.dismiss();
                showDeleteDialog();
                break;
            default:
                // Ids not handled here go to the base class's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    public void onRefresh() {
        // The fragment reloads the post. The spinner is stopped in onLoadCompleted, not here.
        fragment.loadData();
    }

    @Override
    public void onLoadCompleted(boolean success) {
        // The spinner stops on success and on failure alike, so it never stays on after a load
        // ends. The check skips loads that no pull started.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showDeleteDialog() {
        //noinspection unchecked
        new CommonConfirmDialog.ConfirmDialogBuilder(this)
            .setLayoutRes(R.layout.dialog_confirm)
            .setTitleViewId(R.id.tv_dialog_title)
            .setContentViewId(R.id.tv_dialog_content)
            .setPositiveButtonId(R.id.tv_positive_button)
            .setNegativeButtonId(R.id.tv_negative_button)
            .setTitle("删除动态")
            .setTitleColor(getResources().getColor(R.color.c_333333))
            .setTitleSize(16.0F)
            .setContent("您是要删除该条动态消息？")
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
                // Only the positive button deletes. The dialog is dismissed first, and the
                // deletion request and its result are left to the fragment.
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case Dialog.BUTTON_POSITIVE:
                        dialog.dismiss();
                        fragment.deleteDynamic();
                        break;
                    default:
                        break;
                }
            })
            .setWidthRatio(0.7F)
            .build()
            .show();
    }

    @Override
    public void getChildView(View childView, int layoutResId) {
        // Called for each layout the popup inflates. Only the detail popup has a delete row, and
        // its clicks go to onClick.
        if (layoutResId == R.layout.popup_dynamic_detail) {
            childView.findViewById(R.id.ll_delete).setOnClickListener(this);
        }
    }

    @Override
    public void updateDetail(String postId, String fromTag) {
        // A tag equal to this class's simple name means the event came from this screen, which has
        // already applied it. Skipping it avoids applying the change twice. The same check opens
        // each handler below.
        // Sticky events arrive on register, before initViews has created the fragment.
        if (TextUtils.equals(fromTag, getClass().getSimpleName()) || fragment == null) {
            return;
        }
        fragment.refreshDynamic(postId);
    }

    @Override
    public void updateLikeCount(String postId, int likeCount, String fromTag) {
        if (TextUtils.equals(fromTag, getClass().getSimpleName()) || fragment == null) {
            return;
        }
        // The count is handed over as received. The fragment decides which post it belongs to and
        // how to show it.
        fragment.updateLikeCount(postId, likeCount);
    }

    @Override
    public void removeDynamic(String postId, int postType, String fromTag) {
        // Here the fragment check is separate from the tag check, but a null fragment still ends
        // the call without effect. postType is not used.
        if (TextUtils.equals(fromTag, getClass().getSimpleName())) {
            return;
        }
        if (fragment != null) {
            fragment.removeDynamic(postId);
        }
    }

    @Override
    public void addDynamic(String postId, int postType, String fromTag) {
        if (TextUtils.equals(fromTag, getClass().getSimpleName()) || fragment == null) {
            return;
        }
        // The event carries only an id, so the full post is fetched first. The fragment receives
        // it in the callback when the fetch returns.
        DynamicHelper.fetchDynamic(this, postId, dynamicBean -> fragment.addDynamic(dynamicBean));
    }

    @Override
    public void removeComment(String postId, String commentId, int commentCount, String fromTag) {
        if (TextUtils.equals(fromTag, getClass().getSimpleName()) || fragment == null) {
            return;
        }
        // Passed on unchanged, with the post id, comment id and count exactly as they arrived.
        fragment.removeComment(postId, commentId, commentCount);
    }
}
