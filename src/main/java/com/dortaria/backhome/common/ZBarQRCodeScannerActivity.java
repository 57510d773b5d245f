/*
 * Camera screen that scans a QR code and returns the decoded text to the caller. Lifecycle
 * callbacks are paired on the scanner view: onStart opens the camera and onStop closes it,
 * onResume begins detection after 500 ms and onPause stops it, and onDestroy releases the view. A
 * successful scan vibrates, puts the text under SCAN_RESULT with RESULT_OK and finishes. A camera
 * error, the back key or the back icon each finish with RESULT_CANCELED.
 */
package com.dortaria.backhome.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.dortaria.base.zbar.core.QRCodeView;
import com.dpower.st.owner.R;

import timber.log.Timber;

/**
 * ZBar扫一扫
 */
public class ZBarQRCodeScannerActivity extends Activity implements View.OnClickListener, QRCodeView.Delegate {

    private static final String TAG = "ZBar";
    public static final String SCAN_RESULT = "scan_result";

    private QRCodeView qrCodeView;
    /**
     * Tracks the torch state locally because the button only toggles it; it starts as false.
     */
    private boolean flashlightOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar_qr_code_scanner);

        qrCodeView = findViewById(R.id.zbarview);
        qrCodeView.setDelegate(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_flashlight).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrCodeView.startSpotDelay(500);
    }

    @Override
    protected void onPause() {
        qrCodeView.stopSpot();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        qrCodeView.startCamera();
        qrCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 200 ms pulse, skipped when the service is unavailable.
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        qrCodeView.startSpot();
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, result);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Timber.tag(TAG).e("打开相机出错");
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            setResult(RESULT_CANCELED);
            finish();

        } else if (viewId == R.id.iv_flashlight) {
            if (flashlightOpened) {
                qrCodeView.closeFlashlight();
            } else {
                qrCodeView.openFlashlight();
            }
            flashlightOpened = !flashlightOpened;
        }
    }

    /**
     * The caller receives the text under SCAN_RESULT in the result intent for this requestCode
     * when the result is RESULT_OK.
     */
    public static void showThisActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ZBarQRCodeScannerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
