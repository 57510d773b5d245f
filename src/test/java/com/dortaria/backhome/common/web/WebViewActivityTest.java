package com.dortaria.backhome.common.web;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortaria.backhome.common.ImagePagerActivity;
import com.dpower.st.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Overwrites url on the given parameter so every test loads the blank page, then stores the
     * parameter under the parameters extra, so callers set any other flags before passing it in.
     */
    private static Intent page(WebViewParameter parameter) {
        parameter.url = "about:blank";
        return new Intent().putExtra("parameters", parameter);
    }

    @Test
    public void tappedPictureInThePageOpensTheImageViewer() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, page(new WebViewParameter())).setup().get();

        // True means the activity consumed the link itself; the url query value reaches the viewer
        // percent-decoded, as the last assertion checks.
        assertTrue(page.shouldOverrideUrlLoading("img://?url=http%3A%2F%2F127.0.0.1%2Fa.png"));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.png", viewer.getStringArrayListExtra(ImagePagerActivity.INTENT_IMAGE_URLS).get(0));
    }

    @Test
    public void recreatedPageKeepsOneWebViewReportingToIt() {
        WebViewParameter parameter = new WebViewParameter();
        parameter.showWebPageTitle = true;
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, page(parameter)).setup();

        // after a rotation the restored page is the only one, its title reaches the bar, and it
        // is destroyed with the screen
        controller.recreate();
        WebViewActivity page = controller.get();
        // A count of one shows that restoring the activity did not add a second fragment beside
        // the restored one.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.fragment_container)).getChildCount());
        WebView webView = page.findViewById(R.id.web_view);
        // The title goes through the chrome client that the restored WebView actually holds, so it
        // must reach the new screen's title view.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "小区公告");
        assertEquals("小区公告", ((TextView) page.findViewById(com.dortaria.base.zbar.R.id.tv_title)).getText().toString());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void downloadThatNoAppOpensLeavesThePageOpen() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, page(new WebViewParameter())).setup().get();
        // With checkActivities on, Robolectric throws instead of recording a start whose intent
        // resolves to no activity, so the null and the still-open page show the fragment handled
        // that case without finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        WebViewFragment fragment = (WebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.onDownloadStart("ftp://127.0.0.1/a.apk", "", "", "application/vnd.android.package-archive", 1024);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }
}
