package tbm.matric.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import deckserver.DeckServer;

/**
 * Starts the app as a phone would, with Robolectric as its host and the deck server stand-in on this
 * machine, follows each activity that the app asks Android to start until it waits for a tap, and
 * prints what each screen shows. With -Dstart.savedDeck=ID the stand-in's server and that deck are
 * saved in the settings first, as an earlier pick would have left them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        DeckServer server = Device.startDeckServer();
        try {
            Device.prepare();
            String savedDeck = System.getProperty("start.savedDeck");
            if (savedDeck != null) {
                MatricSettings settings = MatricApp.getSettings();
                settings.serverInfo = new MatricServerInfo();
                settings.serverInfo.Name = Device.SERVER_NAME;
                settings.serverInfo.IP = Device.wifiAddress();
                settings.serverInfo.MatricVersion = 2;
                settings.lastDeckId = savedDeck;
                MatricApp.saveSettings(settings);
            }
            Activity screen = Device.launch();
            while (true) {
                Intent next = settle(screen);
                print(screen);
                if (next == null) break;
                screen = Device.start(next);
            }
        } finally {
            server.stop();
            Device.destroyAll();
        }
    }

    /** Runs the app's work for six seconds, or until it asks Android to start an activity. */
    private static Intent settle(Activity screen) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        List<String> lines = new ArrayList<>();
        describe(screen.findViewById(android.R.id.content), lines);
        for (String line : lines) System.out.println("   " + line);
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            lines.add("page: " + ((WebView) view).getUrl());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<>();
                describe(list.getAdapter().getView(i, null, list), row);
                lines.add("row: " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
    }
}
