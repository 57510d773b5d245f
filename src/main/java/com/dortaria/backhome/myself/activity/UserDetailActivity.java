/*
 * Shows the signed-in user's profile and lets them edit the avatar, nickname, signature and
 * gender, with every edit sent to the server through one shared update call. The profile is loaded
 * once on create into userInfo, and the QR code, nickname and signature rows need it before they
 * react. An avatar edit runs through a permission request, an image picker, a circular crop and a
 * file upload before the update. Nickname and signature edits come back from a child screen
 * through onActivityResult. Any successful edit sets userInfoChanged, and finish then posts a
 * sticky event so other screens can refresh.
 */
package com.dortaria.backhome.myself.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.QRCodeInfoActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.bean.QRCodeBean;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.imageloader.GlideImageConfigHolder;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.exception.ApiAccessException;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.event.UserInfoChangedEvent;
import com.dortaria.backhome.util.DialogUtil;
import com.dortaria.backhome.util.ImageCropHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.MediaUtil;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.UploadFileUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;
import com.isseiaoki.simplecropview.CropImageView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class UserDetailActivity extends BaseAppActivity implements DialogUtil.GenderDialogListener, PermissionUtil.OnPermissionResultListener {

    private static final String TAG = "UserDetailActivity";

    /**
     * Each request code is distinct so onActivityResult can tell which child screen returned. The
     * pick result starts the crop, and the crop result starts the upload.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final int REQUEST_CROP_AVATAR = 102;

    private static final int REQUEST_EDIT_NICKNAME = 2001;

    private static final int REQUEST_EDIT_SIGNATURE = 2002;

    private View headLayout;
    private ImageView headImage;
    private View qrCodeLayout;
    private View nickLayout;
    private TextView nickText;
    private View genderLayout;
    private TextView genderText;
    private View signLayout;
    private TextView signText;
    private TextView nameText;
    private TextView phoneText;

    /**
     * Null until loadUserInfo succeeds; while it is null, the QR code, nickname and signature rows
     * do nothing.
     */
    private UserInfo userInfo;

    /**
     * Set by any successful server update and read only in finish, so one sticky event covers any
     * number of edits.
     */
    private boolean userInfoChanged = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners are attached and before the load callback writes
        // into them.
        initViews();
        setClickListeners();
        loadUserInfo();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.user_detail));
        headLayout = findViewById(R.id.rl_head);
        headImage = findViewById(R.id.iv_head);
        qrCodeLayout = findViewById(R.id.rl_qr_code);
        nickLayout = findViewById(R.id.rl_nick);
        nickText = findViewById(R.id.tv_nick);
        genderLayout = findViewById(R.id.rl_gender);
        genderText = findViewById(R.id.tv_gender);
        signLayout = findViewById(R.id.rl_sign);
        signText = findViewById(R.id.tv_sign);
        nameText = findViewById(R.id.tv_name);
        phoneText = findViewById(R.id.tv_phone);
    }

    private void setClickListeners() {
        headLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_head:
                // Picking an avatar starts with the storage and camera permissions; the picker
                // opens only from onGranted.
                PermissionUtil.requestPermissions(this, this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                });
                break;
            case R.id.rl_qr_code:
                if (userInfo != null) {
                    QRCodeInfoActivity.start(this, new QRCodeBean(String.valueOf(userInfo.user_id),
                            userInfo.nickname, userInfo.name, userInfo.avatar));
                }
                break;
            case R.id.rl_nick:
                if (userInfo != null) {
                    ChangeNickAndSignatureActivity.start(this, ChangeNickAndSignatureActivity.TYPE_NICK,
                            userInfo.nickname, REQUEST_EDIT_NICKNAME);
                }
                break;
            case R.id.rl_gender:
                // The preselected option comes from the shown label, not from userInfo: only the
                // male label gives 0, so both the placeholder and the female label preselect 1.
                DialogUtil.showGenderDialog(this, !TextUtils.equals("男", genderText.getText().toString()) ? 1 : 0, UserDetailActivity.this);
                break;
            case R.id.rl_sign:
                if (userInfo != null) {
                    ChangeNickAndSignatureActivity.start(this, ChangeNickAndSignatureActivity.TYPE_SIGNATURE,
                            userInfo.signature, REQUEST_EDIT_SIGNATURE);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Fetches the profile for the current token and fills every row. The map step turns a null
     * payload into an error, so the success handler always gets a non-null UserInfo. Both paths
     * dismiss the loading dialog, and a failure only shows the exception message as a toast.
     */
    private void loadUserInfo() {
        LoadDialog.show(this);
        RetrofitManager.getInstance()
                .get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken())
                .map(response -> {
                    UserInfo info = ResponseHandler.handleResponse(response);
                    if (info == null) {
                        throw new Exception("无法获取到用户信息");
                    }
                    return info;
                })
                .compose(RxUtil.compose(this))
                .subscribe(userInfo -> {
                    LoadDialog.dismiss();
                    this.userInfo = userInfo;
                    ImageLoader.loadImageCircle(headImage, userInfo.avatar);
                    nickText.setText(userInfo.nickname);
                    // Gender arrives as a code string: "1" shows the male label and "2" the female
                    // label. Anything else, including null, becomes null and so shows the
                    // placeholder.
                    String genderStr = "1".equals(userInfo.gender) ? "男" : "2".equals(userInfo.gender) ? "女" : null;
                    setTextOrDefault(genderText, genderStr);
                    setTextOrDefault(signText, userInfo.signature);
                    setTextOrDefault(nameText, userInfo.name);
                    setTextOrDefault(phoneText, userInfo.phone);
                }, throwable -> {
                    LoadDialog.dismiss();
                    Timber.tag(TAG).e(throwable);
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * Null and empty values both show the fixed placeholder, so a cleared field still shows text
     * in its row.
     */
    private void setTextOrDefault(TextView textView, String value) {
        textView.setText(TextUtils.isEmpty(value) ? "未填写" : value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The picker returns paths under select_result; it is started in single mode,
                    // so only the first entry is cropped.
                    ArrayList<String> results = data.getStringArrayListExtra("select_result");
                    if (results != null && !results.isEmpty()) {
                        // The crop is circular, with output at most 800 by 800 pixels at quality
                        // 90, and its result comes back as REQUEST_CROP_AVATAR.
                        ImageCropHelper.startCropAvatar(UserDetailActivity.this, results.get(0), ImageCropHelper.ImageCropParamsBuilder.create().compressQuality(90).cropMode(CropImageView.CropMode.CIRCLE).outputMaxSize(800, 800).build(), REQUEST_CROP_AVATAR);
                    }
                }
                break;
            case REQUEST_CROP_AVATAR:
                if (resultCode == RESULT_OK) {
                    Uri resultUri = ImageCropHelper.onActivityResult(resultCode, data);
                    if (resultUri != null) {
                        // The cropped Uri is turned into a file path, which must exist and be a
                        // regular file before the upload; each failed check only shows a toast and
                        // stops.
                        final String fileName = MediaUtil.getPath(UserDetailActivity.this, resultUri);
                        if (fileName == null) {
                            showShortToast("文件不存在");
                            return;
                        }
                        File file = new File(fileName);
                        if (!file.exists()) {
                            showShortToast("文件不存在");
                            return;
                        }
                        if (!file.isFile()) {
                            showShortToast("不是文件");
                            return;
                        }
                        // This dialog stays up through the upload and is dismissed either by the
                        // upload error handler or by updateAvatar's callbacks.
                        LoadDialog.show(this);
                        // A null upload response becomes a network error, and an unsuccessful one
                        // becomes an ApiAccessException with its code and message; both go to the
                        // error handler. Otherwise the server path is passed on, or an empty
                        // string when the response has no path.
                        UploadFileUtil.uploadAvatar(file.getAbsolutePath()).map(uploadResponse -> {
                            if (uploadResponse == null) {
                                throw new Exception(getString(R.string.common_str_network_error));
                            } else if (!uploadResponse.isSuccessful()) {
                                throw new ApiAccessException(uploadResponse.code, uploadResponse.msg);
                            } else {
                                String img = uploadResponse.getPath();
                                if (img != null) {
                                    return img;
                                }
                            }
                            return "";
                        }).compose(RxUtil.compose(this)).subscribe(avatarPath -> updateAvatar(resultUri, avatarPath), throwable -> {
                            LoadDialog.dismiss();
                            Timber.tag(TAG).e(throwable);
                            showShortToast(throwable.getMessage());
                        });
                    }
                }
                break;
            case REQUEST_EDIT_NICKNAME:
                // A cancelled edit, or one without data, sends nothing; otherwise the returned
                // content extra is sent as the nickname.
                if (resultCode == RESULT_OK && data != null) {
                    String nick = data.getStringExtra("content");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("nickname", nick);
                    LoadDialog.show(this);
                    submitUserChange(params, baseResponse -> {
                        LoadDialog.dismiss();
                        // Local state and the row change only after the server accepts the edit.
                        userInfoChanged = true;
                        setTextOrDefault(nickText, nick);
                        userInfo.nickname = nick;
                        showShortToast("更改成功");
                    }, throwable -> {
                        Timber.tag(TAG).e(throwable);
                        LoadDialog.dismiss();
                        showShortToast(throwable.getMessage());
                    });
                }
                break;
            case REQUEST_EDIT_SIGNATURE:
                // Same flow as the nickname edit, but the content extra is sent as the signature.
                if (resultCode == RESULT_OK && data != null) {
                    String signature = data.getStringExtra("content");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("signature", signature);
                    LoadDialog.show(this);
                    submitUserChange(params, baseResponse -> {
                        LoadDialog.dismiss();
                        userInfoChanged = true;
                        setTextOrDefault(signText, signature);
                        userInfo.signature = signature;
                        showShortToast("更改成功");
                    }, throwable -> {
                        Timber.tag(TAG).e(throwable);
                        LoadDialog.dismiss();
                        showShortToast(throwable.getMessage());
                    });
                }
                break;
        }
    }

    @Override
    public void onGenderSelected(int which, String text) {
        // Any label other than the male one maps to code "2", matching the codes that loadUserInfo
        // reads back.
        final String gender = text.equals("男") ? "1" : "2";
        HashMap<String, String> params = new HashMap<>(1);
        params.put("gender", gender);
        LoadDialog.show(this);
        submitUserChange(params, baseResponse -> {
            LoadDialog.dismiss();
            genderText.setText(text);
            // userInfo can still be null here, because the gender row works before the profile has
            // loaded.
            if (userInfo != null) {
                userInfo.gender = gender;
            }
            userInfoChanged = true;
            showShortToast("更改成功");
        }, throwable -> {
            Timber.tag(TAG).e(throwable);
            LoadDialog.dismiss();
            showShortToast(throwable.getMessage());
        });
    }

    /**
     * Called after a successful upload, with the loading dialog still showing. It submits the
     * server path as avatar and, on success, draws the local cropped image as a circle.
     */
    public void updateAvatar(Uri resultUri, String img) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("avatar", img);
        submitUserChange(params, baseResponse -> {
            LoadDialog.dismiss();
            userInfoChanged = true;
            ImageLoader.loadImage(headImage, resultUri, GlideImageConfigHolder.getCircleRequestOptions());
            showShortToast("更改成功");
        }, throwable -> {
            Timber.tag(TAG).e(throwable);
            LoadDialog.dismiss();
            showShortToast(throwable.getMessage());
        });
    }

    /**
     * Every profile edit goes through here with a map that holds only the changed field.
     * handleBaseResponse runs inside map, so any exception it throws reaches onFailure instead of
     * onSuccess. Each caller must dismiss the dialog it showed in both callbacks.
     */
    private void submitUserChange(Map<String, String> params, Consumer<BaseResponse> onSuccess, Consumer<Throwable> onFailure) {
        RetrofitManager.getInstance()
                .get(UserApi.class)
                .updateUserInfo(GlobalTokenHolder.getToken(), params)
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleBaseResponse)
                .subscribe(onSuccess, onFailure);
    }

    @Override
    public void onGranted(List<String> grantedPermissions) {
        // Opens the picker for exactly one image, with a camera option; the chosen path returns
        // under REQUEST_PICK_IMAGE.
        MultiImageSelector.create()
                .showCamera(true)
                .single()
                .count(1)
                .start(UserDetailActivity.this, REQUEST_PICK_IMAGE);
    }

    @Override
    public void finish() {
        // The event is sticky, so a screen that subscribes after this one closes still receives
        // it; nothing is posted when no edit succeeded.
        if (userInfoChanged) {
            EventBus.getDefault().postSticky(new UserInfoChangedEvent());
        }
        super.finish();
    }
}
