/*
 * Runs as a foreground service on the "default" notification channel and starts position updates
 * when it is created. Each Position is formatted against the current "url" preference and sent
 * through ConnectivityChecker, and the result is logged to StatusActivity. onStartCommand only
 * releases the hold of a wakeful start. START_STICKY asks the system to recreate the service after
 * it is killed.
 */
package com.lanreren.tracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lanreren.tracker.location.PreferenceStore;

/**
 * Foreground service that sends each position to the stored "url" and logs what happens on the
 * status screen.
 */
public class TrackingService extends Service implements PositionProvider.PositionListener {

    private static final int NOTIFICATION_ID = 1;

    private PositionProvider positionProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.status_service_create))
                .build());
        StatusActivity.addLogEntry(getString(R.string.status_service_create));
        positionProvider = PositionProviderFactory.create(this, this);
        positionProvider.startUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which has no wakeful hold to release.
        if (intent != null) {
            WakefulReceiver.completeWakefulIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops updates before logging, so no position arrives after the destroy entry.
        positionProvider.stopUpdates();
        StatusActivity.addLogEntry(getString(R.string.status_service_destroy));
        super.onDestroy();
    }

    @Override
    public void onPositionUpdate(Position position) {
        String request = ProtocolFormatter.formatRequest(
                new PreferenceStore(this).getString("url"), position, null);
        ConnectivityChecker.checkUrlAsync(request, new ConnectivityChecker.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                StatusActivity.addLogEntry(getString(
                        success ? R.string.status_send_success : R.string.status_send_fail));
            }
        });
    }

    @Override
    public void onPositionError(Throwable error) {
        // String.valueOf keeps a null message from throwing; the log then shows "null".
        StatusActivity.addLogEntry(String.valueOf(error.getMessage()));
    }
}
