/*
 * Walks the app's screens under Robolectric. Each activity is built from the intent the previous
 * one started; the test clicks its button and checks where it leads and what it stores. launch
 * starts the manifest's launcher activity, idles the main looper for 1.5 seconds so the splash
 * moves on, and returns the intent the splash started. The tests cover the first start, the
 * autostart and permission path to MainActivity, the main switch and Settings button, and
 * TrackingReceiver's notification and alarm.
 */
package com.lanreren.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lanreren.tracker.location.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore preferences = new PreferenceStore(app);

    /**
     * Pops the next activity started by the given activity and fails unless it targets the
     * expected class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Collects the text of every TextView under a view, depth first, each as " [text]"; views of
     * other kinds add nothing of their own.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Starts the manifest's launcher activity as the launcher would; prints what it shows and where it leads. */
    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is built from the launcher intent, and the printed name is the component the
        // manifest declares.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Started " + launcher.getComponent().getShortClassName() + ", showing:"
                + texts(splash.getWindow().getDecorView()));
        // Idling 1.5 seconds runs the splash's delayed step; after that the splash must be
        // finishing and must have started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 1.5 s it goes to " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void launcherStartShowsSplashThenPermissionScreen() {
        // With no saved flag and no vendor autostart screen present, the first start goes to
        // AppPermissionActivity.
        assertEquals(AppPermissionActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void splashLeadsThroughAutostartAndPermissionScreensToMain() {
        ComponentName autostartScreen = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registers a vendor autostart settings activity so the package manager can resolve it.
        // With it present, the splash goes to AutoStartActivity instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostartScreen);
        Intent autostart = launch();
        assertEquals("splash", autostart.getStringExtra("activity_name"));
        Activity autostartActivity = Robolectric.buildActivity(AutoStartActivity.class, autostart).setup().get();
        click(autostartActivity, R.id.btn_continue);
        Intent permissionIntent = next(autostartActivity, AppPermissionActivity.class);
        // The same click also launched that vendor screen through AutoStartPermissionHelper.
        assertEquals(autostartScreen, shadowOf(autostartActivity).getNextStartedActivity().getComponent());

        Activity permission = Robolectric.buildActivity(AppPermissionActivity.class, permissionIntent).setup().get();
        click(permission, R.id.btn_continue);
        assertTrue(preferences.getBoolean("app_permission_update"));
        next(permission, LocationDisclosureActivity.class);

        // app_permission_update is now true, so a second launch goes straight to the disclosure.
        Intent disclosure = launch();
        Activity disclosureActivity = Robolectric.buildActivity(LocationDisclosureActivity.class, disclosure).setup().get();
        click(disclosureActivity, R.id.btn_continue);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(disclosureActivity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted before the result is delivered by hand, as the system would do
        // after its dialog; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        disclosureActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                next(disclosureActivity, MainActivity.class)).setup().get();
        assertNotNull(main.findViewById(R.id.switch_status));
    }

    @Test
    public void mainSwitchStartsAndStopsTrackingAndButtonOpensSettings() {
        // With GPS enabled, checking the switch gets past LocationHelper and starts
        // ShortcutActivity, as the next step expects.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch statusSwitch = main.findViewById(R.id.switch_status);

        statusSwitch.setChecked(true);
        // ShortcutActivity does the actual work: it saves "status" and starts or stops
        // TrackingService.
        Robolectric.buildActivity(ShortcutActivity.class, next(main, ShortcutActivity.class)).setup();
        assertTrue(preferences.getBoolean("status"));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        statusSwitch.setChecked(false);
        Robolectric.buildActivity(ShortcutActivity.class, next(main, ShortcutActivity.class)).setup();
        assertFalse(preferences.getBoolean("status"));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        click(main, R.id.btn_settings);
        next(main, SettingsActivity.class);
    }

    @Test
    public void trackingReceiverNotifiesAndSetsNextAlarm() {
        // Called directly with an empty intent. It must post notification 10, which opens
        // MainActivity, schedule the next alarm and leave no wake lock held.
        new TrackingReceiver().onReceive(app, new Intent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(10);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
