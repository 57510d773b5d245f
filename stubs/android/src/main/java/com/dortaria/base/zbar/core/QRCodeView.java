/*
 * Stand-in for the QR scanner view com.dortaria.base.zbar.core.QRCodeView. The camera is a device:
 * here its frame is the picture file named by the system property "zbar.camera.picture", shown in
 * the view. startCamera reads it (onScanQRCodeOpenCameraError when there is none), each spot decodes
 * the frame once and reports the text to the Delegate. The flashlight only keeps its state.
 */
package com.dortaria.base.zbar.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class QRCodeView extends FrameLayout {
    public static final String CAMERA_PICTURE_PROPERTY = "zbar.camera.picture";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable spot = this::spot;
    private final ImageView preview;
    private final View scanRect;
    private Delegate delegate;
    /** The camera's frame not yet decoded; null when the camera is off or the frame was used. */
    private Bitmap frame;
    private boolean flashlightOpened;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), Color.GREEN);
        scanRect = new View(context);
        scanRect.setBackground(border);
        scanRect.setVisibility(GONE);
        int side = Math.round(220 * getResources().getDisplayMetrics().density);
        addView(scanRect, new LayoutParams(side, side, Gravity.CENTER));
    }

    /** The text in the picture, or null when it holds no code. */
    protected abstract String processData(Bitmap picture);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        String path = System.getProperty(CAMERA_PICTURE_PROPERTY);
        frame = path == null ? null : BitmapFactory.decodeFile(path);
        preview.setImageBitmap(frame);
        if (frame == null && delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        frame = null;
        preview.setImageBitmap(null);
        scanRect.setVisibility(GONE);
    }

    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    public void startSpot() {
        startSpotDelay(0);
    }

    public void startSpotDelay(int delayMillis) {
        handler.removeCallbacks(spot);
        handler.postDelayed(spot, delayMillis);
    }

    public void stopSpot() {
        handler.removeCallbacks(spot);
    }

    public void openFlashlight() {
        flashlightOpened = true;
    }

    public void closeFlashlight() {
        flashlightOpened = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void spot() {
        Bitmap picture = frame;
        frame = null;
        if (picture == null) {
            return;
        }
        String result = processData(picture);
        if (result != null && delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }
}
