/*
 * Checks MainApplication.onCreate under Robolectric. The legacy "address", "port" and "secure"
 * preferences must be merged into one "url" and removed. The "default" notification channel, which
 * TrackingService posts to, must exist afterwards.
 */
package com.lanreren.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startMigratesLegacyServerPreferencesAndCreatesChannel() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the legacy values are in place before onCreate is called
        // again by hand.
        preferences.edit().putString("address", "tracker-api.example").putString("port", "5055")
                .putBoolean("secure", false).commit();

        app.onCreate();

        assertEquals("http://tracker-api.example:5055", preferences.getString("url", null));
        assertFalse(preferences.contains("port") || preferences.contains("address") || preferences.contains("secure"));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("default"));
    }
}
