/*
 * Covers the identity check screen. A user uploads both sides of an ID card picture, sees the
 * recognised name and number, and submits to be marked as checked and sent to MainActivity. A
 * second test shows a failed upload reporting a network error. pick() plays the image selector. It
 * downloads a picture from the server into the cache directory, clicks the upload area, and
 * answers the screen's result request with that file path under "select_result". setUp registers a
 * fresh user and grants storage and camera permissions, so the screen is not held up asking for
 * them.
 */
package com.dortaria.backhome.myself;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.myself.activity.IdentityAuthActivity;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdentityAuthActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.registerUser(server, "13600136000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the seed's picture of one side of the ID card in the image selector. */
    private void pick(IdentityAuthActivity activity, int button, String picture) throws Exception {
        File file = new File(activity.getCacheDir(), picture);
        // The picture is copied to a local file because the selector's result carries a file path,
        // not a URL.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/files/seed/" + picture).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        activity.findViewById(button).performClick();
        // The click may ask for the selector only after some work, so the test waits until a
        // result request is recorded.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(file.getPath()))));
        // Waiting for the load dialog to close means the upload and recognition have come back.
        StandIn.waitFor(() -> !LoadDialog.isShowing());
    }

    @Test
    public void recognisedIdCardChecksTheUserAndEntersTheApp() throws Exception {
        IdentityAuthActivity activity = Robolectric.setupActivity(IdentityAuthActivity.class);
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting before the front picture is uploaded is refused with a hint toast.
        assertEquals(activity.getString(R.string.auth_upload_z_hint), ShadowToast.getTextOfLatestToast());

        pick(activity, R.id.rl_upload_z, "idcard_front.png");
        assertEquals("张伟", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("440305199003030031", ((TextView) activity.findViewById(R.id.tv_id_number)).getText().toString());
        pick(activity, R.id.rl_upload_f, "idcard_back.png");

        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        // Success is also saved locally: the user is marked as checked and the recognised name
        // replaces the stored one.
        assertTrue(UserUtil.isUserChecked());
        assertEquals("张伟", UserUtil.getUserInfo().name);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedUploadTakesTheDialogDownAndSaysWhy() throws Exception {
        IdentityAuthActivity activity = Robolectric.setupActivity(IdentityAuthActivity.class);
        // With no active network info the screen reports a network error. The picture download in
        // pick() opens its URL directly, so it is not affected by this setting.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(activity, R.id.rl_upload_z, "idcard_front.png");
        assertEquals(activity.getString(R.string.common_str_network_error), ShadowToast.getTextOfLatestToast());
    }
}
