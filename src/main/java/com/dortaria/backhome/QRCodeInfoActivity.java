/*
 * Shows a user's QR card: it reads a QRCodeBean from the "param" extra, fills in the avatar,
 * nickname and name, and draws a QR image of the bean's id. A share popup sends that same QR
 * bitmap to the chosen target. start() is the entry point that puts the bean into the launching
 * Intent.
 */
package com.dortaria.backhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.bean.QRCodeBean;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.community.util.ShareUtil;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.ImageUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.ShareUtils;
import com.dortaria.backhome.widget.CommonPopupWindow;
import com.dpower.st.owner.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class QRCodeInfoActivity extends BaseAppActivity {

    private View shareButton;// 顶部分享图标
    private QRCodeBean qrCodeBean;
    private CommonPopupWindow sharePopup;

    private ImageView avatarView;
    private TextView nickView;
    private TextView nameView;
    private ImageView qrCodeView;
    private Bitmap qrBitmap;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qrcode_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 解析参数
        qrCodeBean = (QRCodeBean) getIntent().getSerializableExtra("param");
        // The check fails before super.onCreate, so no layout is inflated when the extra is
        // missing or has no id.
        if (qrCodeBean == null || qrCodeBean.id == null) {
            throw new NullPointerException("param qrCodeBean cannot be null");
        }

        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();

        populateViews();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.common_str_qr_code));
        shareButton = findViewById(R.id.iv_share);

        // 用户头像
        avatarView = findViewById(R.id.iv_head);
        qrCodeView = findViewById(R.id.iv_qr_code);

        // 昵称
        nickView = findViewById(R.id.tv_nick);
        // 姓名
        nameView = findViewById(R.id.tv_name);
    }

    private void bindListeners() {
        shareButton.setOnClickListener(this);
    }

    private void populateViews() {
        ImageLoader.loadImageCircle(avatarView, qrCodeBean.avatar);
        nickView.setText(qrCodeBean.nickName);
        // The name is shown after the "姓名：" label prefix.
        nameView.setText(TextUtils.concat("姓名：", qrCodeBean.name));

        // 加载二维码
        int qrCodeWidthAndHeight = DensityUtil.dp2px(this, 195.0F);
        qrCodeView.setImageBitmap(ImageUtil.createQRImage(qrCodeBean.id.toString(), qrCodeWidthAndHeight, qrCodeWidthAndHeight));
        // A second bitmap is generated from the same id and kept for sharing, separate from the
        // one shown in the image view.
        qrBitmap = ImageUtil.createQRImage(qrCodeBean.id.toString(), qrCodeWidthAndHeight, qrCodeWidthAndHeight);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share: // 顶部分享
                // The popup gets this activity as its click listener, so its share buttons come
                // back into this onClick; the returned popup is stored so those branches can
                // dismiss it.
                sharePopup = ShareUtil.showSharePopup(this, sharePopup, this);
                break;
            case R.id.tv_share_to_wechat: // 分享到微信好友
                ShareUtils.sharePictureBitmap(this, SHARE_MEDIA.WEIXIN, qrBitmap);
                sharePopup.dismiss();
                break;
            case R.id.tv_share_to_moments: // 分享到朋友圈
                ShareUtils.sharePictureBitmap(this, SHARE_MEDIA.WEIXIN_CIRCLE, qrBitmap);
                sharePopup.dismiss();
                break;
            case R.id.tv_share_to_qq: // 分享到qq好友
                ShareUtils.sharePictureBitmap(this, SHARE_MEDIA.QQ, qrBitmap);
                sharePopup.dismiss();
                break;
            case R.id.tv_share_to_weibo: // 分享到微博
                ShareUtils.sharePictureBitmap(this, SHARE_MEDIA.SINA, qrBitmap);
                sharePopup.dismiss();
                break;
            case R.id.btn_share_cancel: // 取消按钮
                sharePopup.dismiss();
                break;
            default:
                // Any other id, such as the title bar's controls, goes to the base class handler.
                super.onClick(view);
                break;
        }
    }

    public static void start(Context context, @NonNull QRCodeBean qrCodeBean) {
        Intent intent = new Intent(context, QRCodeInfoActivity.class);
        // The bean travels as a Serializable extra, matching getSerializableExtra in onCreate.
        intent.putExtra("param", qrCodeBean);
        context.startActivity(intent);
    }
}
