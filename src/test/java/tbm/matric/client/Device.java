package tbm.matric.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import deckserver.DeckServer;
import tbm.matric.client.activities.activityMain;

/** The host's part of the phone: what Android gives the app and does for it. */
public final class Device {
    public static final String SERVER_NAME = "Studio PC";

    /**
     * A fresh app process, just installed, on a phone with a WebView package new enough for
     * MIN_WEBVIEW_VERSION, a device name and mounted external storage.
     */
    public static void prepare() throws ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        shadowOf(context.getPackageManager()).installPackage(webView);
        Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME, "Test phone");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        for (String field : new String[]{"server", "deck"}) {
            setStatic(activityMain.class, field, null);
        }
        MatricClient.ConnectedServer = null;
        MatricClient.ClientInfo = null;
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    public static activityMain launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    private static final List<ActivityController<?>> running = new ArrayList<>();
    private static final Map<Activity, Intent> startedWith = new HashMap<>();

    /** The bridge object that the main screen attaches to its WebView for the deck page. */
    public static MatricJavaScriptAPI bridge(activityMain main) {
        return (MatricJavaScriptAPI) shadowOf((WebView) main.findViewById(R.id.browser)).getJavascriptInterface("MATRIC");
    }

    /** Starts the activity of the intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            running.add(controller);
            startedWith.put(controller.get(), intent);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked Android to start last. */
    public static <T extends Activity> T startNext(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return start(intent);
    }

    /** Pauses and resumes a started activity, as Android does when the user leaves it and comes back. */
    public static void pauseAndResume(Activity activity) {
        for (ActivityController<?> controller : running) {
            if (controller.get() == activity) controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Ends every activity started here, as Android does when the app's task goes. */
    public static void destroyAll() {
        for (ActivityController<?> controller : running) {
            controller.destroy();
        }
        running.clear();
        startedWith.clear();
        waitForReplyPortFree();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static DeckServer startDeckServer() throws IOException {
        DeckServer server = new DeckServer(SERVER_NAME, Paths.get("stubs/deckserver/decks.json"));
        server.start();
        return server;
    }

    /** The address of the phone's Wi-Fi in the private network namespace. */
    public static String wifiAddress() throws IOException {
        for (InetAddress address : Collections.list(NetworkInterface.getByName("wlan0").getInetAddresses())) {
            if (address instanceof Inet4Address) return address.getHostAddress();
        }
        throw new AssertionError("no wlan0 address");
    }

    /** Waits until the server browser's reply listener has let go of its port. */
    private static void waitForReplyPortFree() {
        waitFor("reply port", () -> {
            try (ServerSocket socket = new ServerSocket(MatricClient.SERVER_REPLY_PORT)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private Device() {
    }
}
