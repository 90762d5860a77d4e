/*
 * Holds process-wide state: onCreate stores the application context in a static field and builds
 * the single BillingManager, and the static settings helpers read and write through that context.
 * getContext, getSettings and saveSettings therefore work only after onCreate has run. Settings
 * round-trip as Gson JSON in the default shared preferences.
 */
package tbm.matric.client;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import tbm.matric.client.billing.BillingManager;

public class MatricApp extends Application {
    /**
     * The settings are kept as JSON under this default-preferences key, the one the JavaScript
     * bridge writes too.
     */
    private static final String SETTINGS_KEY = "SETTINGS";

    private static Context context;

    public static BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        billingManager = new BillingManager(context);
    }

    public static Context getContext() {
        return context;
    }

    public static MatricSettings getSettings() {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(SETTINGS_KEY, null);
        MatricSettings settings = json == null ? null : new Gson().fromJson(json, MatricSettings.class);
        // A missing key and a stored JSON null both yield a fresh MatricSettings with its
        // defaults, so callers never get null.
        return settings == null ? new MatricSettings() : settings;
    }

    public static void saveSettings(MatricSettings settings) {
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getSettings already sees the new JSON.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SETTINGS_KEY, new Gson().toJson(settings))
                .apply();
    }
}
