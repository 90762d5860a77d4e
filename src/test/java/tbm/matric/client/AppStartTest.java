/*
 * Checks under Robolectric that app startup leaves MatricApp with a context and a BillingManager.
 * It also checks that launching the main activity loads the bundled start page into its WebView
 * with a MATRIC JavaScript interface attached.
 */
package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tbm.matric.client.activities.activityMain;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @Test
    public void launchShowsStartPageWithBridge() {
        assertTrue(MatricApp.getContext() != null && MatricApp.billingManager != null);
        activityMain activity = Device.launch();
        WebView browser = activity.findViewById(R.id.browser);
        // The WebView's last load must be the start page from the app's assets.
        assertEquals("file:///android_asset/start.html", shadowOf(browser).getLastLoadedUrl());
        assertTrue(shadowOf(browser).getJavascriptInterface("MATRIC") instanceof MatricJavaScriptAPI);
    }
}
