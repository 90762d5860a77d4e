/*
 * Exercises finding a server, choosing a deck and reconnecting on later launches, using a local
 * DeckServer that answers discovery, direct and USB requests. The server browser's list is read
 * row by row through its adapter, and replies() counts "MATRIC server responded" log lines, which
 * add up over the whole test. Several tests lean on shared static state:
 * MatricClient.ConnectedServer and ClientInfo, and settings stored through MatricApp, which
 * saveServer writes before a launch to mimic an earlier pick. tearDown stops whichever DeckServer
 * a test started and then destroys the activities. The last test checks version compatibility
 * straight on ServerListAdapter, with no server involved.
 */
package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import deckserver.DeckServer;
import tbm.matric.client.activities.activityDecksBrowser;
import tbm.matric.client.activities.activityMain;
import tbm.matric.client.activities.activityServerBrowser;
import tbm.matric.client.adapters.ServerListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ServerAndDecksTest {
    private DeckServer deckServer;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @After
    public void tearDown() {
        if (deckServer != null) deckServer.stop();
        Device.destroyAll();
    }

    /**
     * Builds each row from the adapter rather than from the list's children, giving "name |
     * address" for every entry.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.lblName)).getText() + " | " + ((TextView) row.findViewById(R.id.lblIP)).getText());
        }
        return rows;
    }

    private static ListView waitForServers(activityServerBrowser browser, int count) {
        ListView list = browser.findViewById(R.id.lstServers);
        // Blocks until the adapter holds exactly count servers; the description names what was
        // awaited.
        Device.waitFor(count + " servers", () -> list.getAdapter().getCount() == count);
        return list;
    }

    private static void directConnect(activityServerBrowser browser, String address, int button) {
        shadowOf(browser).clickMenuItem(R.id.miDirectConnect);
        // Runs the work the menu click posted so the address dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtServerAddress)).setText(address);
        dialog.getButton(button).performClick();
        // Lets the chosen button's work, such as sending the request, run before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Log lines persist for the whole test, so the count is cumulative, not per request.
     */
    private static int replies() {
        int replies = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MATRICDBG_SERVER_REPLY_LISTENER")) {
            if (item.msg.startsWith("MATRIC server responded")) replies++;
        }
        return replies;
    }

    @Test
    public void discoveryListsServerAndUsbRowWithoutDuplicates() throws Exception {
        deckServer = Device.startDeckServer();
        activityServerBrowser browser = Device.startNext(Device.launch());
        ListView list = waitForServers(browser, 2);
        List<String> rows = rows(list);
        // Replies arrive in no fixed order, so the rows are sorted before comparing.
        Collections.sort(rows);
        // One server shows up twice, once under its Wi-Fi address and once as a USB row.
        assertEquals(List.of("Studio PC | " + Device.wifiAddress(), "[USB] Studio PC | USB"), rows);

        directConnect(browser, "127.0.0.1", DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("a third reply", () -> replies() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The direct reply comes from a server already listed, so the count stays at 2 instead of
        // adding a duplicate row.
        assertEquals(2, list.getAdapter().getCount());

        // With the static ClientInfo cleared, a USB request built from a fresh MatricClientInfo
        // must still draw a reply.
        MatricClient.ClientInfo = null;
        MatricClient.sendUSBConnectionRequest(new MatricClientInfo());
        Device.waitFor("a fourth reply", () -> replies() == 4);
    }

    @Test
    public void wifiWithoutBroadcastAddressStillListsTheUsbServer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("lo");
        // Giving every network the "lo" interface leaves Wi-Fi connected but without a broadcast
        // address to search on.
        for (Network network : cm.getAllNetworks()) shadowOf(cm).setLinkProperties(network, link);
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on the search's background threads are collected instead of being lost;
        // the finally block puts the old handler back so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            deckServer = Device.startDeckServer();
            activityServerBrowser browser = Device.startNext(Device.launch());
            assertEquals(List.of("[USB] Studio PC | USB"), rows(waitForServers(browser, 1)));
            // Stops waiting at the first crash or at the log line saying no broadcast address was
            // found, whichever comes first.
            Device.waitFor("the search to end", () -> !crashes.isEmpty()
                    || ShadowLog.getLogsForTag(MatricClient.TAG).stream().anyMatch(item -> item.msg.startsWith("No broadcast address")));
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void refreshAndPullToRefreshAskAgain() throws Exception {
        deckServer = Device.startDeckServer();
        activityServerBrowser browser = Device.startNext(Device.launch());
        ListView list = waitForServers(browser, 2);

        shadowOf(browser).clickMenuItem(R.id.miRefresh);
        // Refresh empties the list at once, before any reply comes back.
        assertEquals(0, list.getAdapter().getCount());
        waitForServers(browser, 2);

        SwipeRefreshLayout refresh = browser.findViewById(R.id.refreshServers);
        // Reads SwipeRefreshLayout's private listener field to call the browser's pull-to-refresh
        // handler directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(0, list.getAdapter().getCount());
        // The refresh spinner is not left showing after the handler runs.
        assertTrue(!refresh.isRefreshing());
        waitForServers(browser, 2);
        // The first search and each of the two refreshes draw 2 replies: 6 in all, minus the first
        // 2, is 4.
        assertEquals(4, replies() - 2);
    }

    @Test
    public void directConnectAsksTheTypedAddressOnly() throws Exception {
        // The browser starts before the server, so its first search can list nothing.
        activityServerBrowser browser = Device.startNext(Device.launch());
        deckServer = Device.startDeckServer();

        // Cancelling the dialog must send nothing, even for the address the server listens on.
        directConnect(browser, Device.wifiAddress(), DialogInterface.BUTTON_NEGATIVE);
        directConnect(browser, "127.0.0.1", DialogInterface.BUTTON_POSITIVE);
        ListView list = waitForServers(browser, 1);
        // The pause and idle give any late or extra reply time to appear before the single row is
        // checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("[USB] Studio PC | USB"), rows(list));
    }

    @Test
    public void pickServerThenDeckLoadsTheDeckPage() throws Exception {
        deckServer = Device.startDeckServer();
        activityMain main = Device.launch();
        activityServerBrowser browser = Device.startNext(main);
        ListView servers = waitForServers(browser, 2);
        // Row order is not fixed, so the row that does not start with "[USB]" is picked, which is
        // the Wi-Fi entry.
        int row = rows(servers).get(0).startsWith("[USB]") ? 1 : 0;
        shadowOf(servers).performItemClick(row);
        assertEquals(Device.SERVER_NAME, MatricClient.ConnectedServer.Name);
        // Delivers the browser's result to the main activity, which then shows the server's name.
        Device.returnResult(main, browser);
        assertEquals(Device.SERVER_NAME, ((Button) main.findViewById(R.id.btnServer)).getText().toString());

        activityDecksBrowser decks = Device.startNext(main);
        ListView list = decks.findViewById(R.id.lstDecks);
        Device.waitFor("decks", () -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Flight | Gear, flaps and lights", "Media | Play, pause and volume",
                "Streaming | Scenes, microphone and chat"), rows(list));
        // Row 1 is the Media deck.
        shadowOf(list).performItemClick(1);
        Device.returnResult(main, decks);

        assertEquals("Media", ((Button) main.findViewById(R.id.btnDeck)).getText().toString());
        MatricSettings saved = MatricApp.getSettings();
        assertEquals("deck-media", saved.lastDeckId);
        assertEquals(Device.SERVER_NAME, saved.serverInfo.Name);
        // The deck page is loaded from the server's Wi-Fi address on port 50230.
        String page = "http://" + Device.wifiAddress() + ":50230/client/client.html";
        assertEquals(page, shadowOf((WebView) main.findViewById(R.id.browser)).getLastLoadedUrl());
    }

    private static void saveServer(String ip, String deckId) {
        MatricSettings settings = MatricApp.getSettings();
        settings.serverInfo = new MatricServerInfo();
        settings.serverInfo.Name = Device.SERVER_NAME;
        settings.serverInfo.IP = ip;
        // Matric version 2, the version this test class uses for a working server.
        settings.serverInfo.MatricVersion = 2;
        settings.lastDeckId = deckId;
        MatricApp.saveSettings(settings);
    }

    private static void assertAutoConnectsTo(String deckTitle) {
        activityMain main = Device.launch();
        WebView browser = main.findViewById(R.id.browser);
        // Waits for the deck page from the saved loopback server to load.
        Device.waitFor("the deck page", () -> shadowOf(browser).getLastLoadedUrl().startsWith("http://127.0.0.1:50230/client/client.html"));
        assertEquals(deckTitle, ((Button) main.findViewById(R.id.btnDeck)).getText().toString());
        assertEquals(Device.SERVER_NAME, ((Button) main.findViewById(R.id.btnServer)).getText().toString());
        // No activity was started, so launching went straight to the deck without the server
        // browser.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void autoConnectOpensSavedDeckElseFirst() throws Exception {
        deckServer = Device.startDeckServer();
        saveServer("127.0.0.1", "deck-media");
        assertAutoConnectsTo("Media");

        // Resets state between the two launches so the second one starts fresh.
        Device.prepare();
        saveServer("127.0.0.1", "deck-gone");
        // A saved deck id the server no longer lists falls back to the deck titled Streaming.
        assertAutoConnectsTo("Streaming");
    }

    @Test
    public void autoConnectFallsBackToServerSearchWhenServerIsGone() {
        // No deck server runs here, so the saved server cannot answer.
        saveServer("127.0.0.1", "deck-media");
        activityMain main = Device.launch();
        Device.waitFor("the server browser", () -> {
            // Peeks rather than pops, so the queued intent stays in place while the check repeats.
            android.content.Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(activityServerBrowser.class.getName());
        });
    }

    @Test
    public void decksBrowserToastsFailedRequestAndBadJson() throws Exception {
        MatricClient.ConnectedServer = new MatricServerInfo();
        MatricClient.ConnectedServer.IP = "127.0.0.1";
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), activityDecksBrowser.class);
        intent.putExtra("SERVER", MatricClient.ConnectedServer);
        Device.start(intent);
        // String.valueOf turns a missing toast into "null", so the check just stays false until a
        // toast appears.
        Device.waitFor("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not get decks list"));

        Path bad = Files.createTempFile("decks", ".json");
        Files.writeString(bad, "{not json");
        // The server now answers, but with a body that is not JSON, which should give the
        // parse-error toast.
        deckServer = new DeckServer(Device.SERVER_NAME, bad);
        deckServer.start();
        Device.start(intent);
        Device.waitFor("parse toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error parsing decks list"));
    }

    @Test
    public void serverListMarksIncompatibleServers() {
        ArrayList<MatricServerInfo> servers = new ArrayList<>();
        // Each entry is {MatricVersion, MajorVersion, MinorVersion}; 2.1.22 and 2.2.0 pass, while
        // 2.1.21 and 1.2.0 do not.
        int[][] versions = {{2, 1, 22}, {2, 1, 21}, {2, 2, 0}, {1, 2, 0}};
        for (int[] v : versions) {
            MatricServerInfo info = new MatricServerInfo();
            info.Name = "S";
            info.IP = "127.0.0.2";
            info.MatricVersion = v[0];
            info.MajorVersion = v[1];
            info.MinorVersion = v[2];
            servers.add(info);
        }
        ServerListAdapter adapter = new ServerListAdapter(org.robolectric.RuntimeEnvironment.getApplication(), servers);
        String[] expected = {"S", "S (not compatible)", "S", "S (not compatible)"};
        for (int i = 0; i < expected.length; i++) {
            TextView name = adapter.getView(i, null, null).findViewById(R.id.lblName);
            assertEquals(expected[i], name.getText().toString());
            // Incompatible names get the suffix and the opaque colour 0xFFD32F2F; compatible names
            // must not use that colour.
            if (expected[i].endsWith(")")) assertEquals(0xFFD32F2F, name.getCurrentTextColor());
            else assertNotEquals(0xFFD32F2F, name.getCurrentTextColor());
        }
    }
}
