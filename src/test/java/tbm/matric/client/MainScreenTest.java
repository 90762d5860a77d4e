/*
 * Robolectric tests of the main screen and the screens it opens, driven the way a user and Android
 * would drive them. Each test starts from Device.prepare, which installs a current WebView package
 * and clears the app's static state, and ends with Device.destroyAll. Settings are written with
 * save before a launch so the new activity reads them; prepare does not touch saved settings, so
 * values such as the rate snooze time carry across the relaunches inside one test. Dialogs, drawer
 * actions and started intents are read through Robolectric shadows after the main looper is idled.
 */
package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tbm.matric.client.activities.activityDecksBrowser;
import tbm.matric.client.activities.activityMain;
import tbm.matric.client.activities.activitySettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One day in milliseconds, 86,400,000; the 24L keeps this and products such as 40 * DAY in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @After
    public void tearDown() {
        // Besides destroying every started activity, this waits until the server reply port can be
        // bound again, so the next test's launch can bind it.
        Device.destroyAll();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads, changes and writes back the settings; call it before Device.launch so the launched
     * activity sees the change.
     */
    private static void save(java.util.function.Consumer<MatricSettings> change) {
        MatricSettings settings = MatricApp.getSettings();
        change.accept(settings);
        MatricApp.saveSettings(settings);
    }

    /**
     * Idles first so a dialog posted during launch or a click is shown; returns null when none is
     * showing, which lets tests assert that no dialog appeared.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Idles after the click so the button's effects, such as a started activity or saved settings,
     * are visible to the next assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void drawerItem(activityMain main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView browser(activityMain main) {
        return main.findViewById(R.id.browser);
    }

    @Test
    public void oldWebViewShowsUpdateDialog() throws Exception {
        // Version 79 replaces the version 120 package that prepare installed, which makes the
        // launch show the update dialog.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "79.0.3945.136";
        shadowOf(app().getPackageManager()).installPackage(webView);

        activityMain main = Device.launch();
        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.webview_update_title), title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.webview", shadowOf(main).getNextStartedActivity().getDataString());
        // Only the store link was started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Prepare installs the newer WebView again, so the old one must be reinstalled before the
        // second launch.
        Device.prepare();
        shadowOf(app().getPackageManager()).installPackage(webView);
        main = Device.launch();
        // Declining closes the dialog and starts nothing.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(latestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverSearchWithoutWifiStaysOnStartPage() {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        activityMain main = Device.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // With Wi-Fi off the launch starts no activity and the browser stays on the bundled start
        // page.
        assertEquals("file:///android_asset/start.html", shadowOf(browser(main)).getLastLoadedUrl());
    }

    @Test
    public void serverDeckAndMenuButtons() {
        activityMain main = Device.launch();
        // Discards the activity that the launch itself started, so the next check sees only what
        // the deck button does.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btnDeck).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnServer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult serverSearch = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, serverSearch.requestCode);
        MatricServerInfo server = new MatricServerInfo();
        server.Name = "Desk";
        server.IP = "127.0.0.1";
        // Hands the server search a result with the chosen server under RESULT; the server button
        // then shows its name and a deck request with code 1001 follows.
        shadowOf(main).receiveResult(serverSearch.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", server));
        assertEquals("Desk", ((Button) main.findViewById(R.id.btnServer)).getText().toString());
        assertEquals(1001, shadowOf(main).getNextStartedActivityForResult().requestCode);

        main.findViewById(R.id.btnDeck).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult decks = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, decks.requestCode);
        assertEquals(activityDecksBrowser.class.getName(), decks.intent.getComponent().getClassName());
        assertEquals("Desk", ((MatricServerInfo) decks.intent.getSerializableExtra("SERVER")).Name);

        main.findViewById(R.id.btnMenu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Opening the drawer is animated: 60 frames of 16 ms, about 960 ms of looper time, with
        // computeScroll on each frame let the scroll settle open.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** A page server that records what the WebView's requests carried. */
    private static HttpServer pageServer(List<String> seen) throws Exception {
        // Port 0 lets the system pick a free loopback port; each request records its method,
        // client id, User-Agent and Accept headers, and the reply carries X-Frame-Options DENY so
        // the test can see whether the proxy strips it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            seen.add(exchange.getRequestMethod() + " " + headers.getFirst("Matric-Client-Id") + " " + headers.getFirst("User-Agent") + " " + headers.getFirst("Accept"));
            byte[] body = "<p>deck</p>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.getResponseHeaders().add("X-Frame-Options", "DENY");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static WebResourceRequest request(String method, String url) {
        // A main-frame request whose Accept header should reach the page server unchanged.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of("Accept", "text/html"); }
        };
    }

    @Test
    public void requestProxySendsClientHeadersAndFollowsIframeHack() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = pageServer(seen);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/client/client.html";
        try {
            activityMain main = Device.launch();
            // Set after launch because prepare cleared it; its clientId is what the proxy sends as
            // Matric-Client-Id.
            MatricClient.ClientInfo = new MatricClientInfo();
            WebViewClient client = shadowOf(browser(main)).getWebViewClient();

            WebResourceResponse page = client.shouldInterceptRequest(browser(main), request("GET", url));
            // The MIME type and encoding are split from the Content-Type text/html; charset=utf-8,
            // and with the iframe hack on the frame-options header is dropped.
            assertEquals("text/html", page.getMimeType());
            assertEquals("utf-8", page.getEncoding());
            assertEquals("<p>deck</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
            assertFalse(page.getResponseHeaders().containsKey("X-frame-options"));
            assertEquals("GET " + MatricClient.ClientInfo.clientId + " Mozilla/5.0 (Linux; Android) Matric Android Client/ 2.0.38 text/html", seen.get(0));
            assertFalse(MatricClient.ClientInfo.clientId.isEmpty());
            client.shouldInterceptRequest(browser(main), request("POST", url));
            assertTrue(seen.get(1).startsWith("POST "));
            // Local asset URLs are not intercepted.
            assertNull(client.shouldInterceptRequest(browser(main), request("GET", "file:///android_asset/start.html")));

            // With the hack on, the preflight is answered locally with 200 and a wildcard origin,
            // so the page server still has only the GET and POST.
            WebResourceResponse preflight = client.shouldInterceptRequest(browser(main), request("OPTIONS", url));
            assertEquals(200, preflight.getStatusCode());
            assertEquals("*", preflight.getResponseHeaders().get("Access-Control-Allow-Origin"));
            assertEquals(2, seen.size());

            save(settings -> settings.hackIframes = false);
            Device.prepare();
            main = Device.launch();
            MatricClient.ClientInfo = new MatricClientInfo();
            client = shadowOf(browser(main)).getWebViewClient();
            assertEquals("DENY", client.shouldInterceptRequest(browser(main), request("GET", url)).getResponseHeaders().get("X-frame-options"));
            client.shouldInterceptRequest(browser(main), request("OPTIONS", url));
            // With the hack off the header is kept and the preflight reaches the server: 2 earlier
            // plus this GET and OPTIONS make 4.
            assertEquals(4, seen.size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void screenSaverShowsAfterTimeoutAndTapHidesIt() throws Exception {
        save(settings -> settings.screensaverTimeout = 1);
        activityMain main = Device.launch();
        View screenSaver = main.findViewById(R.id.screenSaverContainer);
        assertEquals(View.GONE, screenSaver.getVisibility());
        // With a one-second timeout, the test lets 1.1 s of real time pass and then runs the
        // looper for one second before checking.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screenSaver.getVisibility());
        // The shown screen saver also dims the window fully.
        assertEquals(1.0f, main.getWindow().getAttributes().dimAmount, 0);
        screenSaver.performClick();
        assertEquals(View.GONE, screenSaver.getVisibility());

        save(settings -> settings.screensaverTimeout = MatricSettings.TIMEOUT_OFF);
        main = Device.launch();
        // With the timeout off, 700 s of looper time, more than the longest timeout in these
        // tests, still leaves it hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(700));
        assertEquals(View.GONE, main.findViewById(R.id.screenSaverContainer).getVisibility());
    }

    @Test
    public void drawerTogglesImmersiveMode() {
        activityMain main = Device.launch();
        View decor = main.getWindow().getDecorView();
        drawerItem(main, R.id.miToggleImmersiveMode);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The visibility change is dispatched by hand so the listener runs and hides the top
        // panel.
        decor.dispatchSystemUiVisibilityChanged(decor.getSystemUiVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pnlTop).getVisibility());

        drawerItem(main, R.id.miToggleImmersiveMode);
        // The second toggle clears every system UI flag, and the dispatched change shows the panel
        // again.
        assertEquals(0, decor.getSystemUiVisibility());
        decor.dispatchSystemUiVisibilityChanged(decor.getSystemUiVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pnlTop).getVisibility());
    }

    /**
     * Set by ratePrompt so rateOpensTheStorePage can read the intents its launch started.
     */
    private activityMain main;

    /** Launches the app installed that many days ago and returns the rate prompt, if it shows. */
    private AlertDialog ratePrompt(long installedDaysAgo) throws Exception {
        Device.prepare();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
                System.currentTimeMillis() - installedDaysAgo * DAY;
        main = Device.launch();
        shadowOf(main).getNextStartedActivity();
        return latestDialog();
    }

    @Test
    public void ratePromptTimingAndAnswers() throws Exception {
        // The prompt first appears somewhere after 13 and by 15 days since install; the neutral
        // button snoozes it by storing the current time.
        assertNull(ratePrompt(13));
        AlertDialog prompt = ratePrompt(15);
        assertEquals(app().getString(R.string.rate_app_title), title(prompt));
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        long snoozed = MatricApp.getSettings().lastRateSnoozeTime;
        assertTrue(System.currentTimeMillis() - snoozed < 1000);

        // After a snooze it stays hidden at 20 days but shows at 22, so the snooze ends between
        // them; cancelling snoozes it as well.
        save(settings -> settings.lastRateSnoozeTime = System.currentTimeMillis() - 20 * DAY);
        assertNull(ratePrompt(40));
        save(settings -> settings.lastRateSnoozeTime = System.currentTimeMillis() - 22 * DAY);
        prompt = ratePrompt(40);
        prompt.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - MatricApp.getSettings().lastRateSnoozeTime < 1000);

        // Declining sets doNotPromptForRating, after which no prompt shows even at 40 days.
        save(settings -> settings.lastRateSnoozeTime = 0);
        click(ratePrompt(40), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MatricApp.getSettings().doNotPromptForRating);
        assertNull(ratePrompt(40));
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        // Rating opens the app's store page and also stops later prompts.
        click(ratePrompt(15), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=tbm.matric.client", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(MatricApp.getSettings().doNotPromptForRating);
    }

    @Test
    public void drawerAboutReloadPurchaseAndSupport() {
        activityMain main = Device.launch();
        shadowOf(main).getNextStartedActivity();
        drawerItem(main, R.id.miAbout);
        AlertDialog about = latestDialog();
        assertEquals(main.getString(R.string.about_dialog_title), title(about));
        assertTrue(((android.widget.TextView) about.findViewById(android.R.id.message)).getText().toString().contains("Version: 2.0.38"));

        ShadowWebView web = shadowOf(browser(main));
        drawerItem(main, R.id.miReloadDeck);
        assertTrue(web.wasClearCacheCalled());
        assertEquals(1, web.getReloadInvocations());

        drawerItem(main, R.id.miPurchase);
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, purchase.getAction());
        // The purchase link is started through the application rather than the activity, so it is
        // read from the application's shadow and carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue(purchase.getData() != null && (purchase.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        drawerItem(main, R.id.miSupport);
        assertEquals(main.getString(R.string.support_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static activitySettings openSettings(activityMain main) {
        drawerItem(main, R.id.miSettings);
        // Peeking leaves the intent queued for Device.startNext to start.
        assertEquals(1003, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return Device.startNext(main);
    }

    @Test
    public void settingsShowEditSaveAndApply() {
        save(settings -> {
            settings.haptic = false;
            settings.soundEnabled = false;
            settings.udpBroadcastPort = 50300;
            settings.screensaverTimeout = 600;
        });
        activityMain main = Device.launch();
        shadowOf(main).getNextStartedActivity();
        // Puts the browser on a deck page, whose settings reload is checked once the settings
        // screen returns.
        browser(main).loadUrl("http://127.0.0.1:50230/client/client.html");
        activitySettings settings = openSettings(main);
        assertNotEquals(0, settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Switch haptic = settings.findViewById(R.id.swHaptic);
        assertFalse(haptic.isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.swSound)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.swAutoConnect)).isChecked());
        EditText port = settings.findViewById(R.id.txtServerDiscoveryPort);
        assertEquals("50300", port.getText().toString());
        SeekBar timeout = settings.findViewById(R.id.sbScreensaverTimeout);
        // The stored 600-second timeout shows as position 2; later, position 0 saves 60 and
        // position 3 saves TIMEOUT_OFF.
        assertEquals(2, timeout.getProgress());

        // Tapping a row's label toggles its switch, and the port row's label moves focus into the
        // port field.
        settings.findViewById(R.id.tv1).performClick();
        assertTrue(haptic.isChecked());
        settings.findViewById(R.id.tv6).performClick();
        assertTrue(port.hasFocus());
        port.setText("50310");
        timeout.setProgress(0);
        // Going back saves the edits and finishes with RESULT_OK; returnResult then passes that
        // result to the main screen, which calls CLIENT.loadSettings() in the page.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        MatricSettings saved = MatricApp.getSettings();
        assertTrue(saved.haptic);
        assertEquals(50310, saved.udpBroadcastPort);
        assertEquals(60, saved.screensaverTimeout);
        Device.returnResult(main, settings);
        assertEquals("CLIENT.loadSettings();", shadowOf(browser(main)).getLastEvaluatedJavascript());

        settings = openSettings(main);
        ((SeekBar) settings.findViewById(R.id.sbScreensaverTimeout)).setProgress(3);
        ((EditText) settings.findViewById(R.id.txtServerDiscoveryPort)).setText("");
        // The up button saves too, and an empty port field keeps the previously saved 50310.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(MatricSettings.TIMEOUT_OFF, MatricApp.getSettings().screensaverTimeout);
        assertEquals(50310, MatricApp.getSettings().udpBroadcastPort);
    }
}
