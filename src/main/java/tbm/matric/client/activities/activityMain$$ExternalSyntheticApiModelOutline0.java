package tbm.matric.client.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public final class activityMain$$ExternalSyntheticApiModelOutline0 {
    public static Intent m(activityMain main, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return main.registerReceiver(broadcastReceiver, intentFilter, i);
    }
}
