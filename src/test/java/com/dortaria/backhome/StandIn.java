/*
 * Test support shared by the app tests. start gives each test a new server and points
 * RetrofitManager at it. The login and register helpers get tokens through the app's own UserApi
 * and store them in GlobalTokenHolder, and bindIntercomService supplies a real binder for
 * CoreService. waitFor runs the main looper until a condition holds, while row lays a list out so
 * that any row has a view holder.
 */
package com.dortaria.backhome;

import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.token.DefaultTokenHandleCallback;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.MD5Util;
import com.dpower.dpsiplib.CoreService;
import com.dpower.st.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a fresh stand-in server for each test, the app's network layer pointed at it, and
 * a wait that runs the main looper until the app has handled the answer.
 */
public final class StandIn {

    /**
     * The class only holds static helpers and is never instantiated.
     */
    private StandIn() {
    }

    public static StandInServer start() {
        // polls left running by earlier tests' screens must not reach this test's server
        Schedulers.shutdown();
        // The schedulers are restarted so that this test's Rx work gets fresh threads.
        Schedulers.start();
        // Port 0 lets the server pick a free port, and the base URL is built from whatever port it
        // got.
        StandInServer server = StandInServer.start(0);
        RetrofitManager.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort() + "/",
                new DefaultTokenHandleCallback());
        return server;
    }

    /** Logs the seed account in through the app's own API and keeps its token, as LoginActivity does. */
    public static String loginSeedUser() {
        // blockingFirst waits on the calling thread for the server's answer.
        String token = RetrofitManager.getInstance().get(UserApi.class).login("13800138000", "123456")
                .blockingFirst().data.token;
        GlobalTokenHolder.setToken(token);
        return token;
    }

    /** Registers a new (unchecked, no avatar) account with the SMS captcha and keeps its token. */
    public static void registerUser(StandInServer server, String phone) {
        UserApi api = RetrofitManager.getInstance().get(UserApi.class);
        // The captcha request is signed with the MD5 of the phone number followed by a fixed
        // suffix.
        api.sendCaptcha(phone, MD5Util.getMd5String(phone + "YOUR_SMS_SIGN_SALT"), "reg").blockingFirst();
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        form.put("password", "123456");
        // The server reports the code it sent to this phone, so no SMS is involved.
        form.put("code", server.sentCaptcha(phone));
        GlobalTokenHolder.setToken(api.register(form).blockingFirst().data.token);
    }

    /** Robolectric binds services with a null binder: hands it the intercom service's own one. */
    public static CoreService bindIntercomService() {
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // Any later bindService for CoreService receives this service's own binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CoreService.class), service.onBind(null));
        return service;
    }

    /** The list's row at the position, after laying the whole list out on a tall screen. */
    public static View row(RecyclerView list, int position) {
        // An exact 100000 px height lays out every row, so findViewHolderForAdapterPosition finds
        // a holder even for a far position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs posted main-thread work until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time, because the answer comes from background threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Posted main-thread work runs before each check, and the short sleep gives the
            // network threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and waiting goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }
}
