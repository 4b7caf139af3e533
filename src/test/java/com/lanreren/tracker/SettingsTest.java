/*
 * Robolectric tests drive SettingsActivity by clicking its rows and checking the toasts, dialogs,
 * started intents and saved preferences that follow. Each test builds a fresh activity after a
 * server URL is stored, so the server dialog has a known value to show. State is read back through
 * the same PreferenceStore the app writes. Robolectric shadows record started activities and
 * services as queues, so each nextActivity call consumes one intent in click order.
 */
package com.lanreren.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreren.tracker.location.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the test application, so values saved here are the ones the activity and the
     * service read.
     */
    private final PreferenceStore preferences = new PreferenceStore(app);
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // Stored before the activity is built so the server row has a value, and the dialog test
        // expects this exact string back.
        preferences.saveString("url", "http://tracker-api.example:5055");
        // setup() runs create, start and resume and makes the views visible, so lookups and clicks
        // work straight away.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    private String nextActivity() {
        // Pops the oldest intent the activity started; if nothing was started this throws a
        // NullPointerException, which fails the test.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void restartToastsAndStartsService() {
        click(R.id.linear_restart);
        assertEquals("Service Restarted", ShadowToast.getTextOfLatestToast());
        // Only the component class is compared, so extras of the start intent go unchecked.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreens() {
        click(R.id.linear_view);
        assertEquals(StatusActivity.class.getName(), nextActivity());
        click(R.id.linear_edit_profile);
        assertEquals(EditProfileActivity.class.getName(), nextActivity());
        click(R.id.linear_autostart);
        // Taken raw instead of through nextActivity because its extra is checked and the same
        // intent is reused to build AutoStartActivity.
        Intent autostart = shadowOf(settings).getNextStartedActivity();
        assertEquals("settings", autostart.getStringExtra("activity_name"));
        AutoStartActivity activity = Robolectric.buildActivity(AutoStartActivity.class, autostart).setup().get();
        // When opened from settings, continue only finishes the screen and starts nothing else.
        activity.findViewById(R.id.btn_continue).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDialogShowsUrlAndSavesOnlyValidOne() {
        click(R.id.linear_server);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText url = dialog.findViewById(R.id.edt_server_url);
        assertEquals("http://tracker-api.example:5055", url.getText().toString());

        // A non-http scheme is rejected: the error toast appears and the dialog stays open for
        // correction.
        url.setText("ftp://tracker-api.example");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(app.getString(R.string.error_msg_invalid_url), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // An https URL with a port is accepted, saved as the url preference, and closes the
        // dialog.
        url.setText("https://tracker-api.example:443");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("https://tracker-api.example:443", preferences.getString("url"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void batteryRowShowsDialogWhenNoPowerSavingScreen() {
        // With no manufacturer power-saving screen resolvable under Robolectric, a plain dialog
        // mentioning battery saver is expected instead.
        click(R.id.linear_battery);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("battery saver"));
    }

    @Test
    public void lowAccuracyIsShownSavedAndRestartsTrackingOnPassiveProvider() {
        // High is what shows when no accuracy has been saved.
        assertEquals("High", ((TextView) settings.findViewById(R.id.tv_accuracy)).getText().toString());
        click(R.id.linear_accuracy);
        // Item 2 of the accuracy list is Low, as the two checks below confirm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Low", ((TextView) settings.findViewById(R.id.tv_accuracy)).getText().toString());
        assertEquals("Low", preferences.getString("accuracy"));

        // Permission is granted only now so the service created from the queued restart intent can
        // register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(TrackingService.class, shadowOf(app).getNextStartedService()).create();
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Low accuracy must give exactly one passive-provider request and none on GPS.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void versionShownAndBackSlidesSheetAway() {
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        View sheet = settings.findViewById(R.id.bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Back first hides the bottom sheet and then finishes the activity; both are checked right
        // after the call.
        settings.onBackPressed();
        assertEquals(View.GONE, sheet.getVisibility());
        assertTrue(settings.isFinishing());
    }
}
