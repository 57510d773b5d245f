/*
 * Checks the more-services screen, which loads service types as tabs and services as list rows
 * from the server for the logged-in seed user. The first test waits for tabs and rows to load,
 * then follows a row's details link into WebViewActivity and a row's contact link into a dial
 * intent. The second test makes a refresh fail by swapping the token, restores the token, and then
 * checks that load-more appends to the existing rows instead of duplicating them.
 */
package com.dortaria.backhome.myself;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dortaria.backhome.StandIn;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.web.WebViewActivity;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.myself.activity.MoreServicesActivity;
import com.dortaria.backhome.myself.fragment.ServiceFragment;
import com.dpower.st.owner.R;
import com.dpower.st.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreServicesActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.loginSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servicesAreListedPerTypeAndOpenTheirPageOrDial() {
        MoreServicesActivity activity = Robolectric.setupActivity(MoreServicesActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_services);
        // Tabs are built from the server's reply, so the test waits for both types before reading
        // the first title.
        StandIn.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("家政保洁", tabs.getTabAt(0).getText().toString());

        RecyclerView list = activity.findViewById(R.id.rv_services);
        // Waits for the adapter and at least two laid-out rows, because children 0 and 1 are both
        // used below.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getChildCount() >= 2);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_service_name);
        assertEquals("洁家保洁", name.getText().toString());

        // The web page receives its arguments as a WebViewParameter serialized under "parameters".
        // Only the URL suffix is compared, since the host part depends on the running server.
        list.getChildAt(0).findViewById(R.id.tv_service_details).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(((WebViewParameter) page.getSerializableExtra("parameters")).url.endsWith("/files/notice.html"));

        // The second row's contact field produces an intent that carries a tel: URI.
        list.getChildAt(1).findViewById(R.id.tv_contact).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("tel:0755-88880002"), dial.getData());
    }

    @Test
    public void aFailedRefreshKeepsThePageSoLoadMoreAddsNoRepeats() {
        MoreServicesActivity activity = Robolectric.setupActivity(MoreServicesActivity.class);
        // The list view can still be null before the fragment's view is attached, hence the null
        // check ahead of the cast.
        StandIn.waitFor(() -> activity.findViewById(R.id.rv_services) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_services)).getChildCount() >= 2);
        RecyclerView list = activity.findViewById(R.id.rv_services);
        // Takes the first fragment the manager holds as the ServiceFragment behind the list.
        ServiceFragment fragment = (ServiceFragment) activity.getSupportFragmentManager().getFragments().get(0);

        String token = GlobalTokenHolder.getToken();
        // An unrecognised token makes the refresh fail with the session-expired toast. The real
        // token is put back afterwards so the following load-more succeeds.
        GlobalTokenHolder.setToken("unknown");
        fragment.onRefresh();
        StandIn.waitFor(() -> "登录信息失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        GlobalTokenHolder.setToken(token);
        // A one-element array lets the anonymous observer increment a counter that the waiting
        // lambda can also read.
        int[] changes = {0};
        // Registered after the failed refresh, so only changes caused by load-more are counted.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        fragment.onLoadMore();
        StandIn.waitFor(() -> changes[0] > 0);
        // Three items means load-more appended new entries after the rows the failed refresh left
        // in place, instead of fetching the first page again.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
