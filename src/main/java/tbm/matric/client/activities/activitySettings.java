package tbm.matric.client.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import tbm.matric.client.MatricApp;
import tbm.matric.client.MatricSettings;
import tbm.matric.client.R;
import tbm.matric.client.databinding.ActivitySettingsBinding;

/**
 * Edits a copy of MatricSettings. Leaving by Back or Up always saves, and there is no discard
 * path.
 */
public class activitySettings extends AppCompatActivity {

    private ActivitySettingsBinding binding;

    /**
     * Makes a label act on the view named by its labelFor: switches toggle, spinners open,
     * anything else takes focus. If no view is found, nothing happens.
     */
    private View.OnClickListener labelClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {

            View el = findViewById(v.getLabelFor());
            if (el != null) {
                if (el instanceof Switch)
                    ((Switch)el).toggle();
                else if (el instanceof Spinner)
                    el.performClick();
                else
                    el.requestFocus();
            }
        }
    };



    MatricSettings matricSettings;

    private void saveAndExit()
    {
        matricSettings.haptic = binding.swHaptic.isChecked();
        matricSettings.immersiveMode = binding.swImmersive.isChecked();
        matricSettings.autoConnectOnStartup = binding.swAutoConnect.isChecked();
        matricSettings.soundEnabled = binding.swSound.isChecked();
        try {
            matricSettings.udpBroadcastPort = Integer.parseInt(binding.txtServerDiscoveryPort.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or non-numeric port keeps the saved one.
        }
        matricSettings.hackIframes = binding.swIframeHack.isChecked();

        // screensaverTimeout is not read here because the seek bar listener has already written
        // it.
        MatricApp.saveSettings(matricSettings);

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    protected void init()
    {
        matricSettings = MatricApp.getSettings();

        binding.swHaptic.setChecked(matricSettings.haptic);
        binding.swImmersive.setChecked(matricSettings.immersiveMode);
        binding.swIframeHack.setChecked(matricSettings.hackIframes);
        binding.swAutoConnect.setChecked(matricSettings.autoConnectOnStartup);
        binding.swSound.setChecked(matricSettings.soundEnabled);
        binding.txtServerDiscoveryPort.setText(String.valueOf(matricSettings.udpBroadcastPort));

        // Maps stored seconds to seek bar positions. Any value not listed, including -1, lands on
        // position 3 (off).
        switch (matricSettings.screensaverTimeout)
        {
            case MatricSettings.TIMEOUT_SHORT: binding.sbScreensaverTimeout.setProgress(0); break;
            case MatricSettings.TIMEOUT_MEDIUM: binding.sbScreensaverTimeout.setProgress(1); break;
            case MatricSettings.TIMEOUT_LONG: binding.sbScreensaverTimeout.setProgress(2); break;
            default: binding.sbScreensaverTimeout.setProgress(3); break;
        }

        binding.tv1.setOnClickListener(labelClick);
        binding.tv2.setOnClickListener(labelClick);
        binding.tv3.setOnClickListener(labelClick);
        binding.tv4.setOnClickListener(labelClick);
        binding.tv5.setOnClickListener(labelClick);
        binding.tv6.setOnClickListener(labelClick);
    }

    @Override
    public void onBackPressed()
    {
        saveAndExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);


        // The listener is attached before init() so that matricSettings is loaded before
        // setProgress can fire it. Through that callback, an unlisted stored value such as 200
        // becomes position 3 and is rewritten as -1.
        binding.sbScreensaverTimeout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /**
             * Notification that the progress level has changed. Clients can use the fromUser parameter
             * to distinguish user-initiated changes from those that occurred programmatically.
             *
             * Progress:
             * 0 - 1m
             * 1 - 3m
             * 2 - 10m
             * 3 - off
             *
             * @param seekBar  The SeekBar whose progress has changed
             * @param progress The current progress level. This will be in the range 0..max where max
             *                 was set by {@link ProgressBar#setMax(int)}. (The default value for max is 100.)
             * @param fromUser True if the progress change was initiated by the user.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (progress)
                {
                    case 0: matricSettings.screensaverTimeout = MatricSettings.TIMEOUT_SHORT; break;
                    case 1: matricSettings.screensaverTimeout = MatricSettings.TIMEOUT_MEDIUM; break;
                    case 2: matricSettings.screensaverTimeout = MatricSettings.TIMEOUT_LONG; break;
                    // Progress outside 0..3 leaves the timeout unchanged.
                    case 3: matricSettings.screensaverTimeout = MatricSettings.TIMEOUT_OFF; break;
                }
            }

            /**
             * Notification that the user has started a touch gesture. Clients may want to use this
             * to disable advancing the seekbar.
             *
             * @param seekBar The SeekBar in which the touch gesture began
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * Notification that the user has finished a touch gesture. Clients may want to use this
             * to re-enable advancing the seekbar.
             *
             * @param seekBar The SeekBar in which the touch gesture began
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        init();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Saves and finishes before handing the item to super, then reports it as handled.
            saveAndExit();
            super.onOptionsItemSelected(item);
            Log.d("Settings activity", "action bar back pressed");
            return true;
        }

        // Every other item is reported as handled without being passed to super.
        return true;
    }
}
