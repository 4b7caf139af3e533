/*
 * Runs process-wide setup once when the application starts. It sets the HTTP keep-alive duration,
 * instantiates PreferenceStore, and rewrites legacy connection preferences into a single "url"
 * value. It then starts Crashlytics through Fabric and, on Android O and later, registers the
 * notification channel with id "default". Because this runs in Application.onCreate, the migrated
 * URL is in place before any activity reads it.
 */
package com.lanreren.tracker;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.lanreren.tracker.location.PreferenceStore;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends Application {

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Minimum importance and secret lockscreen visibility keep notifications posted on this
        // channel unobtrusive.
        NotificationChannel channel = new NotificationChannel(
                "default",
                getString(R.string.channel_default),
                NotificationManager.IMPORTANCE_MIN);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private void migratePreferences(SharedPreferences preferences) {
        String newUrl = null;

        String port = preferences.getString("port", null);
        if (port != null) {
            String address = preferences.getString("address", getString(R.string.settings_url_default_value));
            String protocol = preferences.getBoolean("secure", false) ? "https" : "http";
            newUrl = new Uri.Builder()
                    .scheme(protocol)
                    .encodedAuthority(address + ":" + port)
                    .build()
                    .toString();
        }

        // The old keys are removed in the same edit that writes "url", so the migration runs once.
        // On later starts "port" is absent and the method does nothing.
        if (newUrl != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("url", newUrl);
            editor.remove("port");
            editor.remove("address");
            editor.remove("secure");
            editor.apply();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes, stored as a string system property for
        // the platform HTTP stack.
        System.setProperty("http.keepAliveDuration", String.valueOf(30 * 60 * 1000));
        new PreferenceStore(this);
        migratePreferences(PreferenceManager.getDefaultSharedPreferences(this));
        Fabric.with(this, new Crashlytics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

    }

}
