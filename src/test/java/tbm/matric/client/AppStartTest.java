package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tbm.matric.client.activities.activityMain;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        Device.prepare();
    }

    @Test
    public void launchShowsStartPageWithBridge() throws Exception {
        assertTrue(MatricApp.getContext() != null && MatricApp.billingManager != null);
        Activity activity = Device.launch().get();
        assertTrue(activity instanceof activityMain);
        WebView browser = activity.findViewById(R.id.browser);
        assertEquals("file:///android_asset/start.html", shadowOf(browser).getLastLoadedUrl());
        assertTrue(shadowOf(browser).getJavascriptInterface("MATRIC") instanceof MatricJavaScriptAPI);
    }
}
