package com.dortaria.backhome.common.web;

import android.content.Intent;

import com.dortaria.backhome.common.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void tappedPictureInThePageOpensTheImageViewer() {
        WebViewParameter parameter = new WebViewParameter();
        parameter.url = "about:blank";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("parameters", parameter)).setup().get();

        assertTrue(page.shouldOverrideUrlLoading("img://?url=http%3A%2F%2F127.0.0.1%2Fa.png"));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.png", viewer.getStringArrayListExtra(ImagePagerActivity.INTENT_IMAGE_URLS).get(0));
    }
}
