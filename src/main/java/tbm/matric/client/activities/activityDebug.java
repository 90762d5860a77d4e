/*
 * Shows a filtered logcat dump in a text view and lets the user refresh it, clear it, or share it
 * as a file. GetLogsTask runs logcat off the UI thread and stores the text in logString and the
 * view. sendLogToDevs writes whatever logString holds at that moment to a file in the app's
 * external files directory and offers it through a share chooser, so sending while a refresh is
 * still running shares an empty log.
 */
package tbm.matric.client.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import tbm.matric.client.R;
import tbm.matric.client.databinding.ActivityDebugBinding;

public class activityDebug extends AppCompatActivity {
    private static String TAG = "MATRICDBG_DEBUG_ACTIVITY";

    private ActivityDebugBinding binding;
    private String logString = "";

    /**
     *  Clear the logcat buffer and reload the log
     */
    private void clearLog() {
        try {
            // Waits for the clear to finish so the following dump does not still contain the old
            // entries.
            Runtime.getRuntime().exec("logcat -c ").waitFor();
            refreshLog();
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     *  Update TextView with app log in background
     */
    private void refreshLog(){
        // Blanks the view while the background task runs; logString stays empty until the task
        // finishes.
        logString = "";
        binding.tvLog.setText(logString);
        GetLogsTask getLogsTask = new GetLogsTask();
        getLogsTask.execute();
    }

    /**
     *  Create file containing log and send to intent chooser
     */
    private void sendLogToDevs(){
        File logFile = null;
        try {
            // Only writes when external storage is mounted; otherwise logFile stays null and the
            // method returns below without sharing.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                logFile = new File(getExternalFilesDir(null), "matric-debug-log.txt");
                if(logFile.exists()){
                    logFile.delete();
                }

                try(FileOutputStream fos = new FileOutputStream(logFile)){
                    // Encodes with the platform default charset.
                    fos.write(logString.getBytes());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        if(logFile == null){
            //no external storage to write the log file to
            return;
        }

        // The authority string must match a FileProvider declared for the app, or no URI can be
        // built.
        Uri pathAttachmentUri = FileProvider.getUriForFile(this, "tbm.matric.client.fileprovider", logFile);
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "MATRIC Client log");
            sendIntent.putExtra(Intent.EXTRA_STREAM, pathAttachmentUri);
            sendIntent.setType("text/plain");

            //Here we are using the chooser with no title
            startActivity(Intent.createChooser(sendIntent, null));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return;
        }
    }

    protected void init(){
        refreshLog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_debug);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_debug, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id){
            case R.id.miRefreshLog: {
                refreshLog();
                break;
            }
            case R.id.miClearLog: {
                clearLog();
                break;
            }
            case R.id.miSendToDevs: {
                sendLogToDevs();
                break;
            }
        }

        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private class GetLogsTask extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... params) {
            Process process = null;
            try {
                // "-d" dumps the buffer and exits, so the read loop below ends. "*:E" keeps only
                // errors for all tags, and each listed tag raises its own level; e.g.
                // MATRICDBG_SERVER_REPLY_LISTENER at W drops that listener's Log.d lines but keeps
                // its Log.e lines.
                process = Runtime.getRuntime().exec("logcat -d *:E " +
                    "MATRICDBG_MAIN_ACTIVITY:D " +
                    "MTRX_BILL.PURCHASE_ACT:D " +
                    "MATRICDBG_SERVER_BROWSER_ACTIVITY:D " +
                    "MATRICDBG_DECKS_BROWSER_ACTIVITY:D " +
                    "MATRICDBG_SERVER_REPLY_LISTENER:W " +
                    "MATRICDBG_MATRIC_CLIENT:W"
                );

                StringBuilder sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Uses CRLF line endings in both the view and the shared file.
                    sb.append(line).append("\r\n");
                }
                return sb.toString();
            } catch (IOException e) {
                // This text is shown and shared in place of the log.
                return "Could not get log";
            } finally {
                // Destroys the logcat process whether reading succeeded or failed.
                if (process != null) process.destroy();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the view can be updated here.
            logString = s;
            binding.tvLog.setText(logString);
        }
    }
}
