/*
 * Screen for writing a post. The type, role, baby and community come from the intent; the topic
 * comes from ChooseTopicActivity and the pictures from the image picker, and both return through
 * onActivityResult. On publish, the selected pictures are uploaded one at a time and their server
 * paths are collected in order. The post is then sent with those paths and the text, and success
 * broadcasts a DynamicCreatedEvent and closes the screen. selectedImages is the one list that the
 * picker, the preview, deletions and the upload all share.
 */
package com.dortaria.backhome.community.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.config.DynamicParamConfig;
import com.dortaria.backhome.community.event.DynamicCreatedEvent;
import com.dortaria.backhome.community.widget.MultiImageSelectorView;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.UploadFileUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 发布动态: 文字、话题(ChooseTopicActivity)、图片; 图片先逐张上传, 再发布
 */
public class PublishDynamicActivity extends BaseAppActivity
        implements MultiImageSelectorView.OnItemClickListener, PermissionUtil.OnPermissionResultListener {
    private static final String TAG = "PublishDynamicActivity";
    /**
     * Request codes for the two pickers; onActivityResult tells their results apart by these
     * values.
     */
    private static final int REQUEST_CODE_CHOOSE_TOPIC = 100;
    private static final int REQUEST_CODE_SELECT_IMAGE = 101;
    private EditText contentEdit;
    private TextView topicView;
    private MultiImageSelectorView imageSelector;
    /**
     * Local paths of the chosen pictures, capped at four by the picker; this order is both the
     * preview order and the upload order.
     */
    private final ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Null until a topic is picked; after that, its id is sent as topicId.
     */
    private TopicBean topic;
    private int dynamicType;
    private String role;
    private String babyId;
    private String communityId;

    /**
     * role, babyId and communityId are sent with the post only when not empty.
     */
    public static void start(Context context, int type, String role, String babyId, String communityId) {
        Intent intent = new Intent(context, PublishDynamicActivity.class);
        intent.putExtra("dynamic_type", type);
        intent.putExtra("dynamic_role", role);
        intent.putExtra("baby_id", babyId);
        intent.putExtra("community_id", communityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is checked before super.onCreate, and the default -1 fails the same way an
        // unknown type does.
        dynamicType = getIntent().getIntExtra("dynamic_type", -1);
        if (dynamicType != DynamicParamConfig.TYPE_SCHOOL && dynamicType != DynamicParamConfig.TYPE_HOUSEHOLD) {
            throw new IllegalArgumentException("dynamicType must be TYPE_SCHOOL or TYPE_HOUSEHOLD");
        }
        role = getIntent().getStringExtra("dynamic_role");
        babyId = getIntent().getStringExtra("baby_id");
        communityId = getIntent().getStringExtra("community_id");
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_publish_dynamic;
    }

    private void initViews() {
        // The title bar's right-hand button triggers publish.
        LayoutTitleViewHelper.handleSimpleTitleView(this,
                getString(R.string.community_publish_dynamic_title),
                getString(R.string.community_publish_dynamic_publish),
                new LayoutTitleViewHelper.SimpleCallbackAdapter() {
                    @Override
                    public void onClickRightView(View view) {
                        publish();
                    }
                });
        contentEdit = findViewById(R.id.et_content);
        topicView = findViewById(R.id.tv_topic);
        topicView.setOnClickListener(this);
        imageSelector = findViewById(R.id.view_multi_image_selector);
        imageSelector.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_topic) {
            // The chosen topic comes back in onActivityResult under REQUEST_CODE_CHOOSE_TOPIC.
            ChooseTopicActivity.start(this, dynamicType, REQUEST_CODE_CHOOSE_TOPIC);
        } else {
            super.onClick(v);
        }
    }

    private void publish() {
        // The text is trimmed. A post needs either text or at least one picture, so whitespace
        // alone with no pictures is refused.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && selectedImages.isEmpty()) {
            showShortToast(getString(R.string.community_publish_dynamic_empty));
            return;
        }
        // The upload works on a copy of selectedImages, so deleting or re-picking pictures while
        // it runs does not change which files are sent.
        LoadDialog.show(this);
        // Images are uploaded one after another; any failed upload stops the publish.
        Observable.fromIterable(new ArrayList<>(selectedImages))
                .concatMap(UploadFileUtil::uploadImage)
                .map(response -> {
                    // Each upload answer is checked before its path is used, so a server-side
                    // failure ends the chain the same way a network error does.
                    ResponseHandler.handleResponse(response);
                    // concatMap keeps the order, so images[i] is the path of the i-th selected
                    // picture. With no pictures, toList emits an empty list and the post is still
                    // sent.
                    return response.getPath();
                })
                .toList()
                .toObservable()
                .flatMap(images -> {
                    // Optional fields are added only when present; for example, a post without a
                    // topic or role carries just type, content and images.
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", dynamicType);
                    params.put("content", content);
                    params.put("images", images);
                    if (topic != null) {
                        params.put("topicId", topic.topic_id);
                    }
                    if (!TextUtils.isEmpty(role)) {
                        params.put("role", role);
                    }
                    if (!TextUtils.isEmpty(babyId)) {
                        params.put("babyId", babyId);
                    }
                    if (!TextUtils.isEmpty(communityId)) {
                        params.put("communityId", communityId);
                    }
                    // The token is read when the post request is built, which happens after all
                    // the uploads.
                    return RetrofitManager.getInstance().get(DynamicApi.class)
                            .publishDynamic(params, GlobalTokenHolder.getToken());
                })
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(data -> {
                    LoadDialog.dismiss();
                    // The open feeds fetch the new post by id and put it on top. Not sticky: a feed
                    // opened later loads the post itself and must not add it a second time.
                    EventBus.getDefault().post(new DynamicCreatedEvent(String.valueOf(data.id),
                            dynamicType, getClass().getSimpleName()));
                    showShortToast(getString(R.string.community_publish_dynamic_success));
                    finish();
                }, throwable -> {
                    // Any failed upload or post ends here; the selection and text are kept, so the
                    // user can publish again.
                    Timber.tag(TAG).e(throwable);
                    LoadDialog.dismiss();
                    showShortToast(throwable.getMessage());
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Preview thumbnails are sized at 40dp, converted to pixels for this screen.
        int size = DensityUtil.dp2px(this, 40);
        ImagePagerActivity.startImagePagerActivity(this, selectedImages, position,
                new ImagePagerActivity.ImageSize(size, size), false);
    }

    @Override
    public void onItemDelete(View view, int position) {
        // Out-of-range positions are ignored; otherwise the item is removed and the view is
        // refreshed with the shortened list.
        if (position >= 0 && position < selectedImages.size()) {
            selectedImages.remove(position);
            imageSelector.setList(selectedImages);
        }
    }

    @Override
    public void onAdd(View view) {
        // The picker opens only from onGranted, once the storage and camera permissions are given.
        PermissionUtil.requestPermissions(this, this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
    }

    @Override
    public void onMaxImageSelected() {
        showShortToast(getString(R.string.community_publish_dynamic_max_image));
    }

    @Override
    public void onGranted(List<String> permissions) {
        // origin passes the current selection so those pictures show as already checked, and
        // count(4) caps the total.
        MultiImageSelector.create()
                .showCamera(true)
                .count(4)
                .multi()
                .origin(selectedImages)
                .start(this, REQUEST_CODE_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the topic and the pictures unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE_TOPIC) {
            // The topic is replaced by the returned one; only a non-null topic updates the label.
            topic = data.getParcelableExtra(ChooseTopicActivity.EXTRA_TOPIC);
            if (topic != null) {
                topicView.setText(topic.name);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            // The picker's result replaces the selection.
            selectedImages.clear();
            // A result without the list leaves the selection empty, because the list was cleared
            // just before.
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images != null) {
                selectedImages.addAll(images);
            }
            imageSelector.setList(selectedImages);
        }
    }
}
