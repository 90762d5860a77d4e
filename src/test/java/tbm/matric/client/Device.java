package tbm.matric.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part of the phone: what Android gives the app before it starts it. */
public final class Device {
    public static final String WEBVIEW_VERSION = "120.0.6099.230";

    /** A WebView package new enough for MIN_WEBVIEW_VERSION and a device name, as a phone has. */
    public static void prepare() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = WEBVIEW_VERSION;
        shadowOf(context.getPackageManager()).installPackage(webView);
        Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME, "Test phone");
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(main, intent).setup();
    }

    private Device() {
    }
}
