/*
 * Stand-in for PhotoView's com.github.chrisbanes.photoview.OnPhotoTapListener.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x, y: where the photo was tapped, as shares (0..1) of its width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
