/*
 * Robolectric tests of the debug screen's log view. Setup writes four log entries under two tags
 * and two levels, then opens the debug screen from the main screen's navigation drawer and waits
 * for the first entry to appear. The tests check which entries the view shows, that clearing drops
 * earlier entries, and that sending writes the shown text to a file and shares it through a
 * chooser.
 */
package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import tbm.matric.client.activities.activityDebug;
import tbm.matric.client.activities.activityMain;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {
    private activityDebug debug;
    private EditText log;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // These are logged before the debug screen exists, so its first read of the log already
        // holds all four.
        Log.d("MATRICDBG_MAIN_ACTIVITY", "main debug entry");
        Log.d("MATRICDBG_SERVER_REPLY_LISTENER", "listener debug entry");
        Log.e("OtherTag", "other error entry");
        Log.i("OtherTag", "other info entry");
        activityMain main = Device.launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.miDebug, 0);
        debug = Device.startNext(main);
        log = debug.findViewById(R.id.tvLog);
        // The text may not be there right after start; Device.waitFor polls every 20 ms for at
        // most ten seconds.
        waitForLog("main debug entry");
    }

    @After
    public void tearDown() {
        Device.destroyAll();
    }

    private void waitForLog(String entry) {
        Device.waitFor(entry, () -> log.getText().toString().contains(entry));
    }

    @Test
    public void showsTheLogFilteredByTagAndLevel() {
        String text = log.getText().toString();
        assertTrue(text.contains("other error entry"));
        assertFalse(text.contains("listener debug entry"));
        assertFalse(text.contains("other info entry"));
        assertFalse(text.contains("Could not get log"));
    }

    @Test
    public void clearLeavesOnlyLaterEntries() {
        shadowOf(debug).clickMenuItem(R.id.miClearLog);
        Log.e("OtherTag", "entry after clear");
        shadowOf(debug).clickMenuItem(R.id.miRefreshLog);
        waitForLog("entry after clear");
        assertFalse(log.getText().toString().contains("main debug entry"));
    }

    @Test
    public void sendWritesTheLogFileAndSharesIt() throws Exception {
        shadowOf(debug).clickMenuItem(R.id.miSendToDevs);
        File file = new File(debug.getExternalFilesDir(null), "matric-debug-log.txt");
        assertEquals(log.getText().toString(), new String(Files.readAllBytes(file.toPath())));

        Intent chooser = shadowOf(debug).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("tbm.matric.client.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("matric-debug-log.txt"));
    }
}
