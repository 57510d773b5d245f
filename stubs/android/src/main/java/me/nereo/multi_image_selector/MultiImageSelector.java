/*
 * Stand-in for multi-image-selector's me.nereo.multi_image_selector.MultiImageSelector: starts
 * MultiImageSelectorActivity, which returns the chosen pictures' paths under EXTRA_RESULT.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    private boolean showCamera = true;
    private int count = 9;
    private boolean multi = true;
    private ArrayList<String> origin;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** The most pictures that may be chosen in multi mode. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        multi = false;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    /** The pictures chosen already. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    /**
     * Starts the picker at once; the library's start first checks read access to storage and,
     * without it, shows a message instead of the picker.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count)
                .putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi)
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
