/*
 * Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (served only for
 * androidx): an ImageView showing a crop frame over its picture. FREE starts with the whole picture,
 * CIRCLE with the largest centred square, drawn as a circle. Dragging inside the frame moves it,
 * dragging its bottom-right corner resizes it (kept square in CIRCLE). getCroppedBitmap cuts the
 * picture to the frame (masked to the circle in CIRCLE).
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only FREE and CIRCLE exist in this stub, unlike SimpleCropView, which also has fixed-ratio,
     * square and custom modes.
     */
    public enum CropMode {
        FREE, CIRCLE
    }

    private CropMode cropMode = CropMode.FREE;
    /** The frame in the picture's pixels. */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * The library's own XML attributes, such as crop mode and frame colour, are not read here,
     * unlike SimpleCropView, which reads them from attrs; the frame is always white.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (frame != null) { // null while ImageView's constructor sets android:src
            resetFrame();
        }
    }

    /** The picture inside the frame, or null when there is no picture. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getBitmap();
        if (source == null || frame.isEmpty()) {
            return null;
        }
        Rect r = new Rect();
        frame.round(r);
        r.intersect(0, 0, source.getWidth(), source.getHeight());
        Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
        if (cropMode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void resetFrame() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            frame.setEmpty();
        } else if (cropMode == CropMode.CIRCLE) {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            frame.set(0, 0, side, side);
            frame.offset((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2);
        } else {
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The frame on the screen. */
    private RectF frameOnView() {
        RectF onView = new RectF(frame);
        getImageMatrix().mapRect(onView);
        onView.offset(getPaddingLeft(), getPaddingTop());
        return onView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        RectF onView = frameOnView();
        Path path = new Path();
        if (cropMode == CropMode.CIRCLE) {
            path.addOval(onView, Path.Direction.CW);
        } else {
            path.addRect(onView, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawPath(path, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF onView = frameOnView();
                float corner = 24 * getResources().getDisplayMetrics().density;
                // Only the bottom-right corner resizes in this stub, unlike SimpleCropView, which
                // resizes from any of the four corners.
                resizing = Math.abs(event.getX() - onView.right) < corner
                        && Math.abs(event.getY() - onView.bottom) < corner;
                if (!resizing && !onView.contains(event.getX(), event.getY())) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float[] scale = new float[9];
                getImageMatrix().getValues(scale);
                float dx = (event.getX() - lastX) / scale[0];
                float dy = (event.getY() - lastY) / scale[4];
                if (resizing) {
                    resize(dx, dy);
                } else {
                    move(dx, dy);
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void move(float dx, float dy) {
        Bitmap bitmap = getBitmap();
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    private void resize(float dx, float dy) {
        Bitmap bitmap = getBitmap();
        // The smallest side is a tenth of the picture's shorter side here, where SimpleCropView
        // takes its minimum frame size in dp.
        float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        float right = Math.max(frame.left + min, Math.min(frame.right + dx, bitmap.getWidth()));
        float bottom = Math.max(frame.top + min, Math.min(frame.bottom + dy, bitmap.getHeight()));
        if (cropMode == CropMode.CIRCLE) {
            float side = Math.min(right - frame.left, bottom - frame.top);
            right = frame.left + side;
            bottom = frame.top + side;
        }
        frame.right = right;
        frame.bottom = bottom;
    }
}
