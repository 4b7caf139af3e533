/*
 * Restarts TrackingService through the wakeful start only when tracking was left on.
 * TrackingService releases that wakeful hold in onStartCommand.
 */
package com.lanreren.tracker;

import android.content.Context;
import android.content.Intent;

import com.lanreren.tracker.location.PreferenceStore;

/**
 * On boot and on the Settings alarm, starts tracking again while the "status" preference is on.
 */
public class AutostartReceiver extends WakefulReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new PreferenceStore(context).getBoolean("status")) {
            startWakefulService(context, new Intent(context, TrackingService.class));
        }
    }
}
