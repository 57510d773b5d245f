/*
 * Checks two actions on the settings screen for a logged-in seed user whose phone is also saved.
 * Logout must finish the screen, open LoginActivity on a new, cleared task, and empty the stored
 * token, stored phone and in-memory token. Clearing the cache must empty the app cache directory
 * after the user confirms in a dialog, and the size label must move back to the "no cache" text.
 */
package com.dortaria.backhome.myself;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.myself.activity.MySettingActivity;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.loginSeedUser();
        // The phone is saved here only so that the logout test can observe it being cleared.
        UserUtil.saveUserPhone("13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutForgetsTheUserAndOpensLoginOnAFreshTask() {
        MySettingActivity activity = Robolectric.setupActivity(MySettingActivity.class);
        // Logout completes synchronously: the assertions follow the click without any waiting.
        activity.findViewById(R.id.btn_logout).performClick();

        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masks both flags together, so the check passes only when NEW_TASK and CLEAR_TASK are
        // both set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("", UserUtil.getUserToken());
        assertEquals("", UserUtil.getUserPhone());
        // Either null or empty is accepted for the in-memory token after logout.
        assertTrue(GlobalTokenHolder.getToken() == null || GlobalTokenHolder.getToken().isEmpty());
    }

    @Test
    public void clearingTheCacheEmptiesItAndSaysSo() throws IOException {
        // Grants write storage permission before any settings screen starts measuring the cache.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String none = RuntimeEnvironment.getApplication().getString(R.string.setting_cache_not_exist);
        MySettingActivity empty = Robolectric.setupActivity(MySettingActivity.class);
        TextView emptySize = empty.findViewById(R.id.tv_cache_size);
        // The size label is filled asynchronously, so the test waits for any text and then
        // compares it with the "no cache" string.
        StandIn.waitFor(() -> emptySize.length() > 0);
        assertEquals(none, emptySize.getText().toString());

        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes is 2 KB, enough for the label to show a KB value.
            out.write(new byte[2048]);
        }
        // A second instance is set up so that the size is read again now that the file exists.
        MySettingActivity activity = Robolectric.setupActivity(MySettingActivity.class);
        TextView size = activity.findViewById(R.id.tv_cache_size);
        StandIn.waitFor(() -> size.getText().toString().endsWith("KB"));
        activity.findViewById(R.id.rl_clear_cache).performClick();
        // Clearing goes through a confirmation dialog; only the click on tv_ok starts the
        // deletion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        // Deletion finishes asynchronously; the label returning to the "no cache" text signals
        // completion, after which the file must be gone.
        StandIn.waitFor(() -> none.equals(size.getText().toString()));
        assertFalse(cached.exists());
    }
}
