/*
 * Checks UpdateUtil.checkVersion against a server whose release can be set during the test. When
 * the server's release matches the app, no dialog appears. After a newer release is published, a
 * dialog shows its version and notes, and its positive button opens the download page on the same
 * server and closes the dialog. RxJava's io scheduler is swapped so requests finish inside each
 * call.
 */
package com.dortaria.backhome.update;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.token.DefaultTokenHandleCallback;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
    /**
     * Started with 0; the port the server actually uses is read back through getPort().
     */
    private final StandInServer server = StandInServer.start(0);

    @After
    public void tearDown() {
        server.stop();
        // Resets RxJava plugins so that the trampoline io scheduler set below does not carry over
        // into other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void aNewerReleaseIsOfferedWithItsDownloadLink() {
        // Runs io work on the calling thread, so each checkVersion request has completed when the
        // call returns; the main looper is then idled for the UI work.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        // Points RetrofitManager at this server before any version check runs.
        RetrofitManager.init(activity, base, new DefaultTokenHandleCallback());

        UpdateUtil.checkVersion(activity);   // the server's release is this version
        shadowOf(Looper.getMainLooper()).idle();
        // A release equal to the app's own version shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Publishes release 1.10 with its notes, which the next check must offer as newer.
        server.release("1.10", "修复已知问题");
        UpdateUtil.checkVersion(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.10", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

        dialog.findViewById(R.id.tv_positive_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download link is resolved against the same base URL the requests use.
        assertEquals(base + "files/download.html", intent.getDataString());
        // Clicking the positive button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
