/*
 * Checks PermissionUtil's rationale dialog for the camera permission. With the rationale flag set,
 * a request shows a dialog instead of asking straight away. The negative button gives up and
 * reports the permission through onDenied. The positive button asks again by starting the
 * permission library's PermissionActivity. Granting is never expected, so onGranted fails the
 * test.
 */
package com.dortaria.backhome.util;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dpower.st.owner.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zh qualifier makes the resources resolve to the Chinese strings compared below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class PermissionUtilTest {

    @Test
    public void theRationaleAsksAgainOrGivesUp() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // With the rationale flag set for the camera, a request goes to the explanation dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        List<String> denied = new ArrayList<>();
        PermissionUtil.OnPermissionResultListener listener = new PermissionUtil.OnPermissionResultListener() {
            @Override
            public void onGranted(List<String> permissions) {
                fail("not granted");
            }

            @Override
            public void onDenied(List<String> permissions) {
                denied.addAll(permissions);
            }
        };

        PermissionUtil.requestPermissions(activity, listener, Manifest.permission.CAMERA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有相机权限将无法使用此功能，是否重新申请？",
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.tv_negative_button).performClick();
        // Idles the main looper for a second so that any delayed denial callback has run before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);

        // The rationale flag is still set, so a second request shows the dialog again; its
        // positive button re-requests through PermissionActivity.
        PermissionUtil.requestPermissions(activity, listener, Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
