/*
 * Robolectric tests of the app's network layer against a fresh StandInServer, with RetrofitManager
 * pointed at it for each test. They cover token refresh, logout on an invalid token, failure while
 * offline, and an image upload followed by a download with progress. Server fields such as
 * tokenTtlMillis are changed directly to put the requests in the wanted state.
 */
package com.dortaria.backhome.common.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.api.DownloadApiService;
import com.dortaria.backhome.common.network.api.result.UploadResponse;
import com.dortaria.backhome.common.network.exception.ApiAccessException;
import com.dortaria.backhome.common.network.exception.NetworkException;
import com.dortaria.backhome.common.network.listener.DownloadProgressHandler;
import com.dortaria.backhome.common.network.listener.ProgressHelper;
import com.dortaria.backhome.common.network.listener.ProgressInfo;
import com.dortaria.backhome.common.network.token.DefaultTokenHandleCallback;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.UploadFileUtil;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        // Port 0 gives a free port, and the base URL is built from it before any request.
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        RetrofitManager.init(app, "http://127.0.0.1:" + server.getPort() + "/", new DefaultTokenHandleCallback());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs the seed account in and stores its token the same way StandIn.loginSeedUser does.
     */
    private String login() {
        String token = RetrofitManager.getInstance().get(UserApi.class).login("13800138000", "123456").blockingFirst().data.token;
        GlobalTokenHolder.setToken(token);
        return token;
    }

    @Test
    public void anExpiredTokenIsRefreshedSavedAndTheRequestSentAgain() {
        // A negative lifetime makes the login token expired from the start. The lifetime is
        // restored before the next call so that the refreshed token stays valid.
        server.tokenTtlMillis = -1;
        String expired = login();
        server.tokenTtlMillis = 60_000;

        // The expired token is passed on purpose, so the request must be refreshed and sent again.
        BaseResponse<?> detail = RetrofitManager.getInstance().get(UserApi.class).getUserDetail(expired).blockingFirst();

        // Code 0 means the retried request succeeded.
        assertEquals(0, detail.code);
        String refreshed = GlobalTokenHolder.getToken();
        assertNotEquals(expired, refreshed);
        // kept where the next start reads it
        assertEquals(refreshed, app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("user_token", null));
    }

    @Test
    public void anInvalidTokenLogsOutAndOpensLogin() {
        login();
        // A token the server never issued ends in ApiAccessException rather than a refresh.
        RetrofitManager.getInstance().get(UserApi.class).getUserDetail("no-such-token").test()
                .assertError(ApiAccessException.class);
        // The toast and the login screen are handled on the main looper, so it is run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("登录信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(GlobalTokenHolder.getToken());
        // Login is started from the application context, because no activity is involved.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineRequestsFailWithTheNetworkMessage() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline, and the request fails with the
        // network-error string from resources.
        shadowOf(manager).setActiveNetworkInfo(null);

        RetrofitManager.getInstance().get(UserApi.class).login("13800138000", "123456").test()
                .assertError(e -> e instanceof NetworkException
                        && app.getString(R.string.common_str_network_error).equals(e.getMessage()));
    }

    @Test
    public void anUploadedImageCanBeDownloadedWithProgress() throws Exception {
        login();
        File image = File.createTempFile("photo", ".jpg");
        // The 50 000 bytes are zero apart from one byte, so the comparison after the round trip
        // checks real content.
        byte[] bytes = new byte[50_000];
        bytes[7] = 42;
        Files.write(image.toPath(), bytes);

        UploadResponse upload = UploadFileUtil.uploadImage(image.getPath()).blockingFirst();
        // The server's msg is the assertion message if the upload fails.
        assertEquals(upload.msg, 0, upload.code);

        List<ProgressInfo> progress = new ArrayList<>();
        // The progress handler is registered before the download, so every report for it is
        // recorded.
        ProgressHelper.getInstance().setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(ProgressInfo progressInfo) {
                progress.add(progressInfo);
            }
        });
        byte[] downloaded = RetrofitManager.getInstance().get(DownloadApiService.class)
                .downloadFile(upload.getPath()).blockingFirst().bytes();
        // Progress reports that reach the main looper are run before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(bytes, downloaded);
        // The last report must be marked done, meaning the whole body was read.
        assertTrue(progress.get(progress.size() - 1).done);
    }
}
