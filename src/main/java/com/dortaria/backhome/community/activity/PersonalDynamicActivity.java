/*
 * Shows one user's posts in a pull-to-refresh list, with a profile header row at the top and the
 * posts below it, fetched page by page from the server. onCreate checks the intent extras, builds
 * the views, binds listeners and asks for page 1. loadPosts fills the shared items list, and
 * refreshAdapter hands that list to a two-delegate adapter wrapped in a LoadMoreWrapper. The
 * fields items, currentPage, noMoreData and userBean carry state between these calls. When viewers
 * open their own profile, tapping the cover starts a chain: permission request, single image pick,
 * free crop, upload, then a profile update that swaps the cover in the header row.
 */
package com.dortaria.backhome.community.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.adapter.recyclerview.MultiItemTypeAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.base.ItemViewDelegate;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.PersonalDynamicResponse;
import com.dortaria.backhome.community.api.result.UserBean;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.DateTimeConverter;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.ImageCropHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.MediaUtil;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.UploadFileUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dpower.st.owner.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import timber.log.Timber;

/**
 * Serves as its own refresh, load-more, permission-result and click listener. onClick therefore
 * receives taps from the message icon and from the header row's head and cover views, and every
 * callback reads and writes the same fields.
 */
public class PersonalDynamicActivity extends BaseDynamicActivity
        implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapper.OnLoadListener, PermissionUtil.OnPermissionResultListener {
    private static final String TAG = "PersonalDynamicActivity";
    /**
     * The two request codes let onActivityResult tell the picker result (100) from the crop result
     * (101); the picker step starts the crop step.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 100;
    private static final int REQUEST_CODE_CROP_IMAGE = 101;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View messageIcon;
    private RecyclerView dynamicList;
    private MultiItemTypeAdapter<Object> adapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Backs the adapter. Once a response arrives, index 0 is the header slot (a UserBean, or a
     * bare Object when the server sent no user info) and every later entry is a post ItemBean. The
     * delegates and the click handler pick rows by position, so this layout must hold.
     */
    private final List<Object> items = new ArrayList<>();
    private String userId;
    /**
     * Set only from the server's current_page; a load-more asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Set when a page comes back short or without posts, and cleared at the start of each refresh;
     * onLoadMore reads it to avoid requesting past the end.
     */
    private boolean noMoreData;
    /**
     * Keeps the last non-null user info, so the cover-tap ownership check in onClick works even
     * after the header row is rebound.
     */
    private UserBean userBean;
    /**
     * Checked in onCreate and passed on unchanged to the detail, information and message screens.
     */
    private int dynamicType;

    /**
     * The extra keys must match the ones onCreate reads: "user_id" as a String and "dynamic_type"
     * as an int.
     */
    public static void start(Context context, String userId, int dynamicType) {
        Intent intent = new Intent(context, PersonalDynamicActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("dynamic_type", dynamicType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_dynamic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both checks run before super.onCreate and any view setup. An empty user id, or a type
        // outside the two accepted constants, throws. A missing type extra reads as -1.
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            throw new NullPointerException("user cannot be null or empty");
        }
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL &&
                dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        super.onCreate(savedInstanceState);
        // Order matters: bindListeners and loadInitialData use the views that initViews looks up,
        // and loadPosts touches swipeRefreshLayout at once.
        initViews();
        bindListeners();
        loadInitialData();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.community_personal_dynamic));
        messageIcon = findViewById(R.id.iv_message);
        UserInfo userInfo = UserUtil.getUserInfo();
        // The user id is compared as a string, so a logged-in user_id of 42 matches the extra
        // "42". Only the profile owner sees the message icon.
        if (userInfo != null && TextUtils.equals(String.valueOf(userInfo.user_id), userId)) {
            messageIcon.setVisibility(View.VISIBLE);
        } else {
            messageIcon.setVisibility(View.GONE);
        }
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary,
                com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);
        dynamicList = findViewById(R.id.rv_dynamic);
        dynamicList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // Puts 20dp of vertical space between consecutive rows.
        dynamicList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 20), 0,
                SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        messageIcon.setOnClickListener(this);
        dynamicList.addOnItemTouchListener(new OnRecyclerViewItemClickListener(dynamicList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // A position at or past items.size() is ignored, as is NO_POSITION (-1), which
                // fails the lower bound. The cast relies on every non-header entry being a post.
                int position = viewHolder.getAdapterPosition();
                // position 0 is the user header
                if (position > 0 && position < items.size()) {
                    PersonalDynamicResponse.DataBean.PostBean.ItemBean itemBean =
                            (PersonalDynamicResponse.DataBean.PostBean.ItemBean) items.get(position);
                    DynamicDetailActivity.start(PersonalDynamicActivity.this,
                            String.valueOf(itemBean.post_id), dynamicType);
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder viewHolder) {

            }
        });
    }

    private void loadInitialData() {
        loadPosts(true);
    }

    /**
     * With isRefresh true it asks for page 1 and replaces the list; with false it asks for the
     * next page and appends to it.
     */
    private void loadPosts(boolean isRefresh) {
        if (isRefresh) {
            noMoreData = false;
        }
        // The spinner shows only for a refresh; a load-more passes false, which also clears any
        // spinner still showing.
        swipeRefreshLayout.setRefreshing(isRefresh);
        // A refresh asks for page 1 and a load-more for the page after currentPage. currentPage
        // changes only with a response: it follows the server's current_page, so a failed
        // refresh leaves load-more asking for the page after the rows still shown.
        RetrofitManager.getInstance()
                .get(DynamicApi.class)
                .getPersonalDynamic(userId, isRefresh ? 1 : currentPage + 1, GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(dataBean -> {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // The list is cleared only once a response arrives, so a failed refresh keeps
                    // the old rows on screen.
                    if (isRefresh) {
                        items.clear();
                    }
                    if (dataBean != null) {
                        // On a refresh the list was just cleared, so the header is added. On a
                        // load-more the header slot at index 0 is overwritten with the latest user
                        // info. The bare Object placeholder keeps the posts starting at position 1
                        // even without user info.
                        if (dataBean.userInfo != null) {
                            userBean = dataBean.userInfo;
                            if (isRefresh && items.isEmpty()) {
                                items.add(dataBean.userInfo);
                            } else {
                                items.set(0, dataBean.userInfo);
                            }
                        } else {
                            if (isRefresh && items.isEmpty()) {
                                items.add(new Object());
                            } else {
                                items.set(0, new Object());
                            }
                        }
                        if (dataBean.posts != null) {
                            currentPage = dataBean.posts.current_page;
                            // With page_size 10, a page of 7 posts sets noMoreData and stops
                            // paging. A full page of 10 leaves it false, so the next load-more
                            // asks for current_page + 1. A null posts list also stops paging.
                            noMoreData = dataBean.posts.items == null || dataBean.posts.items.size() < dataBean.posts.page_size;
                            if (dataBean.posts.items != null) {
                                items.addAll(dataBean.posts.items);
                            }
                        } else {
                            noMoreData = true;
                        }
                    }
                    // Runs even when dataBean is null, so a refresh that returns no data shows an
                    // empty list.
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
     * The first call builds the adapter and wrapper and attaches them to the RecyclerView. Later
     * calls pass the same items list back and notify the wrapper, so the views stay on one list
     * instance.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new MultiItemTypeAdapter<>(this, items);
            adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_personal_dynamic_header;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    // Delegates are chosen by position alone: 0 is the header and anything greater
                    // is a post. Item types are checked only inside convert.
                    return position == 0;
                }

                @Override
                public void convert(CommonRecyclerViewHolder recyclerViewHolder, Object item, int position) {
                    // The placeholder Object fails this test, so a header without user info binds
                    // nothing and keeps whatever the layout shows.
                    if (item instanceof UserBean) {
                        UserBean userBean = (UserBean) item;
                        ImageLoader.loadImageCircle(recyclerViewHolder.getView(R.id.iv_head),
                                userBean.avatar);
                        // Without a cover URL, the owner's own profile and other users' profiles
                        // fall back to different default images.
                        if (TextUtils.isEmpty(userBean.cover_url)) {
                            UserInfo userInfo = UserUtil.getUserInfo();
                            if (userInfo != null && userBean.user_id == userInfo.user_id) {
                                recyclerViewHolder.setImageResource(R.id.iv_cover, R.mipmap.ic_cover);
                            } else {
                                recyclerViewHolder.setImageResource(R.id.iv_cover, R.mipmap.gerendongtaiditu);
                            }
                        } else {
                            ImageLoader.loadImage(recyclerViewHolder.getView(R.id.iv_cover),
                                    userBean.cover_url);
                        }
                        recyclerViewHolder.setText(R.id.tv_name,
                                TextUtils.isEmpty(userBean.nickname) ? userBean.name : userBean.nickname);
                        recyclerViewHolder.setText(R.id.tv_sign, userBean.signature);
                        // Head and cover taps go to this activity's onClick, which switches on the
                        // view id.
                        recyclerViewHolder.setOnClickListener(R.id.iv_head, PersonalDynamicActivity.this);
                        recyclerViewHolder.setOnClickListener(R.id.iv_cover, PersonalDynamicActivity.this);
                    }
                }
            });
            adapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_personal_dynamic;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    return position > 0;
                }

                @Override
                public void convert(CommonRecyclerViewHolder recyclerViewHolder, Object item, int position) {
                    if (item instanceof PersonalDynamicResponse.DataBean.PostBean.ItemBean) {
                        PersonalDynamicResponse.DataBean.PostBean.ItemBean itemBean =
                                (PersonalDynamicResponse.DataBean.PostBean.ItemBean) item;
                        // Parsed with a day-only pattern, because the timestamp is used only to
                        // show and compare calendar days.
                        Date date = DateTimeConverter.convertToDate(itemBean.created_time,
                                "yyyy-MM-dd");
                        TextView tvTime = recyclerViewHolder.getView(R.id.tv_time);
                        // Only the first post of each day shows its date, and a post whose time
                        // cannot be read shows none. INVISIBLE, not GONE, keeps the date column's
                        // width so the content stays aligned across rows.
                        if (date != null && isFirstOfDay(recyclerViewHolder)) {
                            tvTime.setText(buildDateSpan(date));
                            tvTime.setVisibility(View.VISIBLE);
                        } else {
                            tvTime.setVisibility(View.INVISIBLE);
                        }
                        recyclerViewHolder.setText(R.id.tv_dynamic_content, itemBean.content);
                        // The label always shows the image count, for example "共3张" for three
                        // images, even though it is hidden below when there are none.
                        recyclerViewHolder.setText(R.id.tv_image_count, "共" + (itemBean.image != null ?
                                itemBean.image.size() : 0) + "张");
                        if (itemBean.image == null || itemBean.image.isEmpty()) {
                            recyclerViewHolder.setVisible(R.id.iv_dynamic_content, false);
                            recyclerViewHolder.setVisible(R.id.tv_image_count, false);
                        } else {
                            recyclerViewHolder.setVisible(R.id.iv_dynamic_content, true);
                            recyclerViewHolder.setVisible(R.id.tv_image_count, true);
                            // Only the first image is shown as the row's thumbnail.
                            ImageLoader.loadImage(recyclerViewHolder.getView(R.id.iv_dynamic_content),
                                    itemBean.image.get(0));
                        }
                    }
                }
            });
        } else {
            adapter.setData(items);
        }
        if (loadMoreWrapper == null) {
            loadMoreWrapper = new LoadMoreWrapper(this, adapter);
            loadMoreWrapper.setOnLoadListener(this);
            dynamicList.setAdapter(loadMoreWrapper);
        } else {
            // Notifying the whole data set rebinds every row. This also re-runs isFirstOfDay for
            // rows whose predecessor changed after an append or removal.
            loadMoreWrapper.notifyDataSetChanged();
        }
        // Marks the footer complete once paging has ended; nothing here resets the footer when
        // more data remains.
        if (noMoreData) {
            loadMoreWrapper.showLoadComplete();
        }
    }

    /**
     * Builds the date cell from the post's calendar fields. Day 5 of March gives "05 3月", a line
     * break, then the year followed by 年, with only "05" enlarged.
     */
    private SpannableStringBuilder buildDateSpan(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfMonth = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so 1 is added to get the month as displayed.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        String day;
        // Only the day is padded to two digits, so the enlarged span always covers two characters;
        // the month is not padded.
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = String.valueOf(dayOfMonth);
        }
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder();
        dateBuilder.append(day).append(" ").append(String.valueOf(month))
                .append("月\r\n").append(String.valueOf(year)).append("年");
        dateBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 16)),
                0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return dateBuilder;
    }

    /**
     * Compares a post's day with the entry just above it in items. The entry above position 1 is
     * the header, not a post, so the first post always counts as first of its day.
     */
    private boolean isFirstOfDay(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Also covers NO_POSITION (-1), which gives -2 and returns true rather than indexing
        // items.
        if (position - 1 < 0) {
            return true;
        }
        Object item = this.items.get(position);
        Object preItem = this.items.get(position - 1);
        if (preItem instanceof PersonalDynamicResponse.DataBean.PostBean.ItemBean &&
                item instanceof PersonalDynamicResponse.DataBean.PostBean.ItemBean) {
            PersonalDynamicResponse.DataBean.PostBean.ItemBean itemBean =
                    (PersonalDynamicResponse.DataBean.PostBean.ItemBean) item;
            PersonalDynamicResponse.DataBean.PostBean.ItemBean preItemBean =
                    (PersonalDynamicResponse.DataBean.PostBean.ItemBean) preItem;
            Date date1 = DateTimeConverter.convertToDate(itemBean.created_time,
                    "yyyy-MM-dd");
            Date date2 = DateTimeConverter.convertToDate(preItemBean.created_time,
                    "yyyy-MM-dd");
            // If either timestamp cannot be parsed, the days are treated as different and the row
            // counts as first of its day.
            if (date1 != null && date2 != null) {
                if (DateTimeConverter.isTheSameDay(date1, date2)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onRetry() {
        loadPosts(true);
    }

    @Override
    public void onLoadMore() {
        // Stops a load-more request once the last page is known; the footer is marked complete
        // instead.
        if (noMoreData) {
            loadMoreWrapper.showLoadComplete();
        } else {
            loadPosts(false);
        }
    }

    @Override
    public void onRefresh() {
        loadPosts(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                // Opens the information screen for the user whose posts are shown, not for the
                // logged-in user.
                PersonalInformationActivity.start(this, userId, dynamicType);
                break;
            case R.id.iv_cover:
                // The cover can be changed only on the viewer's own profile, and only after a
                // response has filled userBean. Storage and camera permissions are requested
                // first; onGranted opens the picker.
                UserInfo userInfo = UserUtil.getUserInfo();
                if (userInfo != null && userBean != null &&
                        userInfo.user_id == userBean.user_id) {
                    PermissionUtil.requestPermissions(this, this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA});
                }
                break;
            case R.id.iv_message:
                DynamicMessageListActivity.start(this, dynamicType);
                break;
            default:
                // Any other view id goes to the base class.
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The picker is limited to one image, so only the first returned path is cropped.
                // Cropping is free-form at quality 90, with output capped at 1280 by 1280.
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && !paths.isEmpty()) {
                    ImageCropHelper.startCropFree(this,
                            paths.get(0),
                            ImageCropHelper.ImageCropParamsBuilder.create()
                                    .compressQuality(90)
                                    .cropMode(CropImageView.CropMode.FREE)
                                    .outputMaxSize(1280, 1280).build(),
                            REQUEST_CODE_CROP_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri croppedUri = ImageCropHelper.onActivityResult(resultCode, data);
                if (croppedUri != null) {
                    // The cropped Uri becomes a file path for the upload. The loading dialog stays
                    // up until the upload fails or updateCover finishes, and every failure branch
                    // here dismisses it.
                    String path = MediaUtil.getPath(PersonalDynamicActivity.this, croppedUri);
                    LoadDialog.show(this);
                    UploadFileUtil.uploadImage(path)
                            .compose(RxUtil.compose(this))
                            .subscribe(results -> {
                                if (results != null) {
                                    if (results.isSuccessful()) {
                                        // The server path from the upload goes to the profile
                                        // update. The local file path becomes the header's cover,
                                        // so the new image shows without another fetch.
                                        updateCover(results.getPath(), path);
                                    } else {
                                        LoadDialog.dismiss();
                                    }
                                } else {
                                    LoadDialog.dismiss();
                                }
                            }, throwable -> {
                                LoadDialog.dismiss();
                                Timber.tag(TAG).e(throwable);
                                showShortToast(throwable.getMessage());
                            });
                }
            }
        }
    }

    /**
     * Sends only the "cover" key to the profile update. On success it edits the header item in
     * place and notifies row 0, rather than reloading the list.
     */
    private void updateCover(String cover, String coverUrl) {
        Map<String, String> params = new HashMap<>(1);
        params.put("cover", cover);
        RetrofitManager.getInstance().get(UserApi.class)
                .updateUserInfo(GlobalTokenHolder.getToken(), params)
                .map(ResponseHandler::handleBaseResponse)
                .compose(RxUtil.compose(this))
                .subscribe(baseResponse -> {
                    LoadDialog.dismiss();
                    Object object = items.get(0);
                    // Skipped when the header slot is only the placeholder Object; the dialog is
                    // still dismissed.
                    if (object instanceof UserBean) {
                        ((UserBean) object).cover_url = coverUrl;
                        loadMoreWrapper.notifyItemChanged(0);
                    }
                }, throwable -> {
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    @Override
    public void onGranted(List<String> permissions) {
        // Opens the picker in single-select mode with the camera option. The result returns to
        // onActivityResult under REQUEST_CODE_SELECT_IMAGE.
        MultiImageSelector.create()
                .showCamera(true)
                .count(1)
                .single()
                .start(this, REQUEST_CODE_SELECT_IMAGE);
    }

    @Override
    public void addComment(String dynamicId, String source) {

    }

    @Override
    public void removeDynamic(String dynamicId, int dynamicType, String source) {
        // A removal whose source is this class's simple name is ignored.
        if (TextUtils.equals(source, getClass().getSimpleName())) {
            return;
        }
        // The header slot can never match, because it is not a post, so a removal never shifts the
        // header off index 0.
        int index = findPostIndex(dynamicId);
        if (index >= 0) {
            items.remove(index);
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void addDynamic(String dynamicId, int dynamicType, String source) {

    }

    @Override
    public void updateLikeCount(String dynamicId, int likeCount, String source) {

    }

    @Override
    public void removeComment(String dynamicId, String commentId, int commentCount, String source) {

    }

    /**
     * Scans items in order and returns the index of the first post whose post_id, as a string,
     * equals dynamicId, or -1 when none matches or the list is empty.
     */
    private int findPostIndex(String dynamicId) {
        if (items.isEmpty()) {
            return -1;
        }
        int index = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            Object object = items.get(i);
            if (object instanceof PersonalDynamicResponse.DataBean.PostBean.ItemBean) {
                PersonalDynamicResponse.DataBean.PostBean.ItemBean itemBean =
                        (PersonalDynamicResponse.DataBean.PostBean.ItemBean) object;
                if (TextUtils.equals(String.valueOf(itemBean.post_id), dynamicId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
