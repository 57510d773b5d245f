/*
 * Collects a user's identity card for real-name verification. Tapping a card area records the side
 * in uploadSide, asks for storage and camera permissions, and onGranted opens a single-image
 * picker whose result arrives in onActivityResult. Each picked image is compressed, uploaded and
 * sent for recognition, and recognition fills the name and ID number fields. The server path
 * returned by the upload, not the local file, is kept for each side and submitted later with the
 * name and number. When the server reports the identity as already verified, the activity loads
 * user details, publishes them and opens the main screen; leaving by back clears stored user info
 * and returns to login.
 */
package com.dortaria.backhome.myself.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.application.UserInfoHolder;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.api.result.UploadResponse;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.event.LoginEvent;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.api.result.IdCardOcrResponse;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.UploadFileUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 用户身份验证
 */
public class IdentityAuthActivity extends BaseAppActivity implements PermissionUtil.OnPermissionResultListener {

    /**
     * Filled by recognizeIdCard from the recognition result and read when the user submits.
     */
    private TextView idNumberView;//身份证号
    private TextView nameView;//姓名
    private ImageView uploadZImage;//证件正面
    private ImageView uploadFImage;//证件反面
    private RelativeLayout uploadZLayout;//证件正面图片及布局
    private RelativeLayout uploadFLayout;//证件反面图片及布局
    private Button submitButton;
    /**
     * Holds only the latest compress-and-upload subscription; each new pick overwrites it, and
     * onDestroy disposes whichever one is current.
     */
    private Disposable disposable;

    /**
     * This is the server path from the upload response, not the local file path. It stays empty
     * until that side's upload succeeds, and submit is refused while it is empty.
     */
    private String zImagePath;// 身份证正面图片地址
    private String fImagePath;// 身份证反面图片地址

    /**
     * It is read when the upload response arrives, not when the pick was made. Recognition
     * receives it as a string, so side 0 is sent as "0". The starting value 2 matches neither
     * side, so the else branches treat it as the back.
     */
    private int uploadSide = 2;// 0 正面，1 反面

    private static final String logTag = "IdentityAuthActivity";
    /**
     * Links the picker started in onGranted to the check in onActivityResult.
     */
    private static final int imagePickRequestCode = 100;//身份证图片request code

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_identity_auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();
    }

    /**
     * Only looks up views. The title TextView id comes from another module's R class.
     */
    private void initViews() {
        ((TextView) findViewById(com.dortaria.base.zbar.R.id.tv_title)).setText(getResources().getString(R.string.auth_id));

        uploadZLayout = findViewById(R.id.rl_upload_z);
        uploadZImage = findViewById(R.id.iv_upload_z);

        uploadFLayout = findViewById(R.id.rl_upload_f);
        uploadFImage = findViewById(R.id.iv_upload_f);

        idNumberView = findViewById(R.id.tv_id_number);
        nameView = findViewById(R.id.tv_name);

        submitButton = findViewById(R.id.btn_submit);
    }

    /**
     * The activity is the click listener for all four views, and onClick dispatches on the view
     * id.
     */
    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        uploadZLayout.setOnClickListener(this);
        uploadFLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back from this screen logs the user out: stored user info is cleared before login
            // opens, the same as onBackPressed.
            case R.id.iv_back:
                UserUtil.clearAllUserInfo();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.rl_upload_z:
                // The side is set before permissions are requested because the later activity
                // result and upload response read it to choose the target view and path.
                uploadSide = 0;
                // The second argument is the listener, so a grant reaches this activity's
                // onGranted, which opens the picker.
                PermissionUtil.requestPermissions(this, this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA });
                break;

            case R.id.rl_upload_f:
                uploadSide = 1;
                PermissionUtil.requestPermissions(this, this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA });
                break;
            case R.id.btn_submit:
                // The checks run in order: front image, back image, then name and ID number. The
                // first failure shows its toast and returns.
                final String name = nameView.getText().toString();
                final String idNumber = idNumberView.getText().toString();
                if (TextUtils.isEmpty(zImagePath)) {
                    showShortToast(R.string.auth_upload_z_hint);
                    return;
                }

                if (TextUtils.isEmpty(fImagePath)) {
                    showShortToast(R.string.auth_upload_f_hint);
                    return;
                }

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                    showShortToast(R.string.auth_upload_error);
                    return;
                }

                // The dialog is shown before submitting, and submitIdentity's handlers dismiss it.
                LoadDialog.show(this);
                // The back path comes before the front path, to match submitIdentity's parameter
                // order.
                submitIdentity(idNumber, name, fImagePath, zImagePath);

                break;

            default:
                // Any other id goes to the base class.
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a compression or upload still running when the screen is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Stored user info is cleared and login is opened before the default back handling
        // finishes this activity.
        UserUtil.clearAllUserInfo();
        startActivity(new Intent(this, LoginActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only picker results are handled. A cancelled or empty selection changes no state and
        // shows no dialog.
        if (requestCode == imagePickRequestCode) {
            if (resultCode == RESULT_OK) {
                // The picker returns its choices under "select_result". It runs in single mode,
                // and only the first entry is used.
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && !paths.isEmpty()) {
                    final String imagePath = paths.get(0);
                    // The dialog stays up through compression, upload and OCR. recognizeIdCard
                    // dismisses it, and so does each failed compression or upload.
                    LoadDialog.show(this);

                    if (uploadSide == 0) {
                        // Shows the local image in that side's view at once, before the upload
                        // finishes.
                        ImageLoader.loadImage(uploadZImage, imagePath);
                    } else {
                        ImageLoader.loadImage(uploadFImage, imagePath);
                    }

                    compressAndUpload(imagePath);
                }
            }
        }
    }

    /**
     * Compression runs on the IO scheduler and its result is delivered on the main thread, where
     * the upload starts. On success the returned path is stored for the current side and
     * recognition begins. The dialog is left open on that path so that recognizeIdCard can close
     * it.
     */
    private void compressAndUpload(final String imagePath) {
        disposable = Observable.<File>create(e -> {
                    File compressedFile = UploadFileUtil.compressImage(imagePath, 50);

                    // A null file becomes an IOException, so the outer error handler closes the
                    // dialog and toasts its message.
                    if (compressedFile == null) {
                        e.onError(new IOException(imagePath + "压缩不成功"));
                        return;
                    }
                    e.onNext(compressedFile);
                    e.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> UploadFileUtil.uploadImage(file.getAbsolutePath())
                        .compose(RxUtil.<UploadResponse>compose(IdentityAuthActivity.this))
                        .subscribe(response -> {
                            // A null response is reported as a network error. A non-zero code
                            // shows the server's message and stores no path.
                            if (response != null) {
                                if (response.code == 0) {
                                    if (uploadSide == 0) {
                                        zImagePath = response.getPath();
                                    } else {
                                        fImagePath = response.getPath();
                                    }

                                    // The side is sent as "0" or "1", and the dialog stays open
                                    // until recognition answers.
                                    recognizeIdCard(response.getPath(), uploadSide + "");
                                } else {
                                    LoadDialog.dismiss();
                                    showShortToast(response.msg);
                                }
                            } else {
                                LoadDialog.dismiss();
                                showShortToast(R.string.common_str_network_error);
                            }
                        }, e -> {
                            // An upload failure is logged, the dialog is closed, and the exception
                            // message is shown.
                            Timber.tag(logTag).e(e);
                            LoadDialog.dismiss();
                            showShortToast(e.getMessage());
                        }), e -> {
                    // Compression failures land here; the inner upload has its own error handler
                    // above.
                    LoadDialog.dismiss();
                    showShortToast(e.getMessage());
                });
    }

    /**
     * 识别身份证
     */
    private void recognizeIdCard(String idCardImgPath, String side) {
        // Sends the uploaded path and side with the current token. On code 0 it copies each
        // non-empty field, so a result that lacks the name or number leaves the earlier value in
        // place. A non-zero code only closes the dialog.
        RetrofitManager.getInstance().get(UserApi.class)
                .recognizeIdCard(GlobalTokenHolder.getToken(), idCardImgPath, side)
                .compose(RxUtil.<IdCardOcrResponse>compose(IdentityAuthActivity.this))
                .subscribe((response) -> {
                    // The dialog is closed first, so every outcome below closes it, including the
                    // early return.
                    LoadDialog.dismiss();

                    if (response != null) {
                        if (response.code == 0) {
                            if (response.data == null) return;

                            if (!TextUtils.isEmpty(response.data.name)) {
                                nameView.setText(response.data.name);
                            }

                            if (!TextUtils.isEmpty(response.data.id_number)) {
                                idNumberView.setText(response.data.id_number);
                            }
                        }
                    } else {
                        showShortToast(R.string.common_str_network_error);
                    }
                }, (e) -> {
                    Timber.tag(logTag).e(e);
                    LoadDialog.dismiss();
                    showShortToast(e.getMessage());
                });
    }

    /**
     * 提交身份验证
     */
    private void submitIdentity(String idNumber, String name, String idPhotoBackPath, String idPhotoFrontPath) {
        // Photo paths are added only when they are non-empty; onClick already refuses empty ones.
        Map<String, Object> params = new HashMap<>();
        params.put("idNumber", idNumber);
        params.put("name", name);
        if (!TextUtils.isEmpty(idPhotoBackPath)) {
            params.put("idPhotoBack", idPhotoBackPath);
        }
        if (!TextUtils.isEmpty(idPhotoFrontPath)) {
            params.put("idPhotoFront", idPhotoFrontPath);
        }

        LoadDialog.show(this);

        // An exception thrown by handleBaseResponse inside map reaches the error handler below.
        RetrofitManager.getInstance().get(UserApi.class)
                .submitRealNameAuth(GlobalTokenHolder.getToken(), params)
                .map(ResponseHandler::handleBaseResponse)
                .compose(RxUtil.compose(IdentityAuthActivity.this))
                .subscribe(response -> {
                            LoadDialog.dismiss();
                            // Only a message equal to the already-verified text moves on. Any
                            // other successful reply just closes the dialog and stays on this
                            // screen.
                            if (TextUtils.equals(response.msg, "该用户身份已验证")) {
                                UserUtil.saveUserChecked(true);
                                fetchUserInfoAndEnter();
                            }
                        },
                        e -> {
                            LoadDialog.dismiss();
                            showShortToast(e.getMessage());

                            // The same text arriving as an error is also treated as verified, so
                            // either path enters the app. Other errors are logged after the toast.
                            if (TextUtils.equals(e.getMessage(), "该用户身份已验证")) {
                                UserUtil.saveUserChecked(true);
                                fetchUserInfoAndEnter();
                            } else {
                                Timber.tag(logTag).e(e);
                            }
                        });
    }

    /**
     * 身份证验证完成
     */
    private void fetchUserInfoAndEnter() {
        // Loads user details, saves them to storage and memory, and stamps the update time. It
        // then posts a sticky LoginEvent, opens the main screen and finishes. A null body leaves
        // the user here with the dialog closed.
        RetrofitManager.getInstance().get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken())
                .map((response) -> ResponseHandler.handleResponse(response))
                .compose(RxUtil.compose(IdentityAuthActivity.this))
                .subscribe(response -> {
                    disLoadDialog();
                    if (response != null) {
                        UserUtil.saveUserInfoJSON(response);
                        UserInfoHolder.setCurrentUser(response);
                        UserUtil.saveUserInfoLastUpdateTimestamp(System.currentTimeMillis());
                        // Because the event is posted as sticky, subscribers that register after
                        // this post still receive it.
                        EventBus.getDefault().postSticky(new LoginEvent(response));
                        startActivity(new Intent(IdentityAuthActivity.this, MainActivity.class));
                        IdentityAuthActivity.this.finish();
                    }
                }, e -> {
                    Timber.tag(logTag).e(e);
                    disLoadDialog();
                    showShortToast(e.getMessage());
                });
    }

    @Override
    public void onGranted(List<String> allGranted) {
        // Opens the picker for exactly one image with a camera option; the result returns to
        // onActivityResult under imagePickRequestCode.
        MultiImageSelector.create()
                .showCamera(true)
                .single()
                .count(1)
                .start(this, imagePickRequestCode);
    }
}
