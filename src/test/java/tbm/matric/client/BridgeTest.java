/*
 * Drives the page-to-app bridge under Robolectric. Each test launches the main activity, takes its
 * MatricJavaScriptAPI and calls bridge methods as the page would. It then checks the effects
 * through shadows: started activities and request codes, the last JavaScript evaluated in the
 * WebView, dialogs, toasts and saved settings. Calls the WebView makes off the UI thread run on a
 * separate JavaBridge thread, and the main looper is idled before UI results are read.
 */
package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tbm.matric.client.activities.activityMain;
import tbm.matric.client.activities.activityServerBrowser;
import tbm.matric.client.activities.activitySettings;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private activityMain main;
    private MatricJavaScriptAPI api;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        main = Device.launch();
        // Consumes one intent started during launch, so it is not mistaken for one the test itself
        // starts.
        shadowOf(main).getNextStartedActivity();
        api = Device.bridge(main);
    }

    @After
    public void tearDown() {
        Device.destroyAll();
    }

    private WebView browser() {
        return main.findViewById(R.id.browser);
    }

    private static AlertDialog latestDialog() {
        // Idles the main looper first, so a dialog posted from another thread is shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Only the system's permission request starts. */
    private void assertAsksForCamera() {
        // Without the camera permission, the call must request CAMERA and start only the system
        // permission activity. The final null proves that no scanner or camera intent started as
        // well.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scanBarcodeAsksPermissionThenReturnsTheScan() {
        api.scanBarcode("cb1");
        assertAsksForCamera();

        grantCamera();
        // Makes starting an undeclared activity fail, so the scan intent must resolve to a
        // declared activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        api.scanBarcode("cb1");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MatricClient.ACTION_BARCODE, scan.requestCode);
        Activity scanner = Device.start(scan.intent);
        assertTrue(scanner.findViewById(R.id.zxing_barcode_scanner).isShown());
        // The scan text contains quotes, so the expected callback holds it JSON-escaped inside
        // double quotes, while the callback id stays in single quotes.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "say \"hi\""));
        assertEquals("CLIENT.actionBarcodeCallback('cb1',\"say \\\"hi\\\"\");", shadowOf(browser()).getLastEvaluatedJavascript());
    }

    @Test
    public void getPhotoReturnsThePictureAndDeletesIt() throws Exception {
        api.getPhoto("cb2");
        assertAsksForCamera();

        grantCamera();
        api.getPhoto("cb2");
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MatricClient.ACTION_PHOTO, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("tbm.matric.client.fileprovider", output.getAuthority());
        // Seven arbitrary bytes are written where the camera would save its picture; the test only
        // needs them to round-trip.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File file = new File(main.photoPath);
        // The provider URI must point at the same file the activity recorded in photoPath.
        assertTrue(output.getPath().endsWith("/" + file.getName()));
        Files.write(file.toPath(), photo);

        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The callback must receive the file's bytes Base64-encoded with DEFAULT flags and then
        // JSON-quoted, and the file must be deleted afterwards.
        assertEquals("CLIENT.actionPhotoCallback('cb2'," + new Gson().toJson(Base64.encodeToString(photo, Base64.DEFAULT)) + ");",
                shadowOf(browser()).getLastEvaluatedJavascript());
        assertFalse(file.exists());
    }

    @Test
    public void openUrlWifiSettingsAndWifiStatus() {
        api.openUrl("https://example.org/help");
        assertEquals("https://example.org/help", shadowOf(main).getNextStartedActivity().getDataString());
        api.showWiFiSettings();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With no active network set, the Wi-Fi status is false; a connected TYPE_WIFI network
        // makes it true.
        assertFalse(api.getWiFiStatus());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(api.getWiFiStatus());
    }

    @Test
    public void settingsSavedByThePageAreTheAppsSettings() {
        MatricSettings settings = new MatricSettings();
        // These values make the round trip visible: the port through saveSettings and
        // getSettingsAsString, and the timeout as seek bar progress 2 on the settings screen.
        settings.udpBroadcastPort = 50301;
        settings.screensaverTimeout = MatricSettings.TIMEOUT_LONG;
        api.saveSettings(new Gson().toJson(settings));
        assertEquals(50301, MatricApp.getSettings().udpBroadcastPort);
        String asString = api.getSettingsAsString();
        // lastDeckId must appear as an explicit null, so the settings JSON keeps null fields.
        assertTrue(asString.contains("\"udpBroadcastPort\":50301") && asString.contains("\"lastDeckId\":null"));

        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.miSettings, 0);
        // Choosing Settings from the navigation menu must start activitySettings, and that screen
        // must show the saved values.
        activitySettings screen = Device.startNext(main);
        assertEquals("50301", ((TextView) screen.findViewById(R.id.txtServerDiscoveryPort)).getText().toString());
        assertEquals(2, ((android.widget.SeekBar) screen.findViewById(R.id.sbScreensaverTimeout)).getProgress());
    }

    /** Runs a call of the page as the WebView does: on its bridge thread, not the UI thread. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // A one-element array lets the thread hand its failure back, because a lambda can only
        // capture effectively final variables.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable error) {
                failure[0] = error;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        // The failure is rethrown on the test thread after join, so an error inside the bridge
        // call fails the test instead of being lost on the other thread.
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    @Test
    public void logJSErrorShowsMessageAndTrace() throws Exception {
        onBridgeThread(() -> api.logJSError("boom", "deck.js", "at deck.js:12"));
        String message = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        // The dialog text must carry the message and the trace under the MSG: and TRACE: prefixes.
        assertTrue(message.contains("MSG: boom") && message.contains("TRACE: at deck.js:12"));
    }

    @Test
    public void premiumDialogOrToastOnceTurnedOff() {
        api.showPremiumRequiredDialog("matric.all.burger");
        AlertDialog dialog = latestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.lblMessage)).getText().toString().contains("Buy us a burger"));
        ((CheckBox) dialog.findViewById(R.id.cbDoNotShowAgain)).setChecked(true);
        // With "do not show again" checked, the negative button must save showPremiumDialog as
        // false and start no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MatricApp.getSettings().showPremiumDialog);
        assertNull(shadowOf(main).getNextStartedActivity());

        api.showPremiumRequiredDialog("matric.all.burger");
        // Once the dialog is turned off, a second request shows only the toast, and the earlier
        // dialog stays dismissed.
        assertEquals(main.getString(R.string.premium_required_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void pageQueriesAndDeckSelection() throws Exception {
        assertEquals("2.0.38 (108)", api.getVersion());
        assertEquals(120, api.getWebViewVersion());
        // Before any server is connected, getServerInfo returns the JSON text "null".
        assertEquals("null", api.getServerInfo());
        // A fresh MatricClientInfo must serialize with the fields checked below.
        MatricClient.ClientInfo = new MatricClientInfo();
        String client = api.getClientInfo();
        assertTrue(client.contains("\"clientName\":\"Test phone\"") && client.contains("\"matricVersion\":2")
                && client.contains("\"messageType\":\"CLIENT_BROADCAST\""));

        MatricServerInfo server = new MatricServerInfo();
        server.Name = "Desk";
        server.IP = "127.0.0.1";
        MatricClient.ConnectedServer = server;
        assertTrue(api.getServerInfo().contains("\"Name\":\"Desk\""));
        MatricDeckInfo deck = new MatricDeckInfo();
        deck.id = "deck-1";
        deck.title = "One";
        // The server button starts a search for a result. Answering it with the server starts deck
        // selection, and answering that with the deck makes pageReady load that deck's id.
        main.findViewById(R.id.btnServer).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", server));
        ShadowActivity.IntentForResult decks = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(decks.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", deck));
        api.pageReady();
        assertEquals("CLIENT.loadDeck(\"deck-1\");", shadowOf(browser()).getLastEvaluatedJavascript());

        // Called off the UI thread; the label changes only after the main looper is idled.
        onBridgeThread(() -> api.updateSelectedDeckIndicator("Renamed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renamed", ((Button) main.findViewById(R.id.btnDeck)).getText().toString());

        api.startServerSearch();
        assertEquals(activityServerBrowser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notifyInteractionPostponesTheScreenSaver() throws Exception {
        MatricSettings settings = MatricApp.getSettings();
        // Saves a one-second timeout, then prepares and relaunches the activity with it.
        settings.screensaverTimeout = 1;
        MatricApp.saveSettings(settings);
        Device.prepare();
        main = Device.launch();
        api = Device.bridge(main);
        // Sleeps past the one-second timeout before notifying and then idles one more second; the
        // screensaver container must still be GONE afterwards.
        Thread.sleep(1100);
        api.notifyInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.screenSaverContainer).getVisibility());
    }
}
