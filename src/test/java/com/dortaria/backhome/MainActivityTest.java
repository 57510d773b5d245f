/*
 * Robolectric tests of MainActivity against a fresh StandInServer, with the seed user signed in
 * and the intercom service bound before each test. They cover the scan flow with a generated QR
 * picture, the two-press back exit, tab fragments after recreation, and screens opened through the
 * activity's static handler.
 */
package com.dortaria.backhome;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.dortaria.backhome.common.ZBarQRCodeScannerActivity;
import com.dortaria.backhome.fragment.CommunityFragment;
import com.dortaria.backhome.myself.activity.MySettingActivity;
import com.dortaria.base.zbar.core.QRCodeView;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // StandIn.start must run first so that the login and everything after it reach this
        // server.
        server = StandIn.start();
        StandIn.loginSeedUser();
        StandIn.bindIntercomService();
    }

    @After
    public void tearDown() {
        // The picture path is cleared so that later tests' scanners don't decode this test's
        // image.
        System.clearProperty(QRCodeView.CAMERA_PICTURE_PROPERTY);
        server.stop();
    }

    @Test
    public void scannedCodeIsShownOnTheMainScreen() throws Exception {
        // With camera permission already granted, the scan button starts the scanner for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_scan).performClick();
        // The launch can be posted, so the main looper is run until it appears.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();

        // the camera sees a QR code
        BitMatrix matrix = new QRCodeWriter().encode("estate:room/101", BarcodeFormat.QR_CODE, 300, 300);
        // Set matrix modules become black pixels and clear ones white, giving a plain 300x300 QR
        // picture.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = new File(main.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);
        // QRCodeView reads the picture from the file named by this property.
        System.setProperty(QRCodeView.CAMERA_PICTURE_PROPERTY, picture.getPath());

        // The scanner is built from the intent MainActivity sent, and 600 ms of looper time lets
        // it decode and finish.
        ZBarQRCodeScannerActivity scanner = Robolectric.buildActivity(ZBarQRCodeScannerActivity.class, scan.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(scanner.isFinishing());
        // Robolectric doesn't deliver results between activities, so the scanner's result code and
        // intent are passed to main by hand.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // MainActivity shows the decoded text as a toast.
        assertEquals("estate:room/101", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backNeedsASecondPressToLeave() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No time passes between the two presses. The first press only shows the toast and keeps
        // the activity, and the second press finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出回家", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainKeepsOneOfEachTabAndTheOldPollingEnds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to the myself tab and back leaves both tab fragments added before the
        // recreate.
        controller.get().findViewById(R.id.tab_myself).performClick();
        controller.get().findViewById(R.id.tab_community).performClick();
        CommunityFragment community = (CommunityFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // refreshTimer is private, so reflection reads it.
        Field timer = CommunityFragment.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);

        controller.recreate();
        // The fragment from before the recreate must have disposed its polling timer.
        assertTrue(((Disposable) timer.get(community)).isDisposed());
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container are counted. Exactly two means the recreated
            // activity reused the restored tabs instead of adding copies.
            if (fragment.getId() == R.id.home_frame_layout) {
                tabs.add(fragment);
            }
        }
        assertEquals(2, tabs.size());
        // The XOR holds only when exactly one of the two tabs is visible.
        assertTrue(tabs.get(0).isVisible() ^ tabs.get(1).isVisible());
    }

    @Test
    public void aScreenSentByTheServiceOpensOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field handler = MainActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // handler is a static field, hence get(null). The message carries the intent to open under
        // "activity_intent".
        Message message = Message.obtain(null, 2305);
        message.getData().putParcelable("activity_intent", new Intent(main, MySettingActivity.class));
        ((Handler) handler.get(null)).sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MySettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second getNextStartedActivity returning null proves the screen was started only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
