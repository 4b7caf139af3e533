/*
 * Robolectric tests run the tracking flow end to end: shortcut intents start, stop or fire an SOS,
 * the service sends positions to a MockWebServer, and the status log, shortcut picker and boot
 * receiver are checked. setUp points the url preference at the mock server, sets the device id,
 * grants fine location and clears the static status log, so every test starts from the same state.
 * Location fixes are injected through the location manager shadow, and results from other threads
 * are awaited with TestUtil.waitFor.
 */
package com.lanreren.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.ListView;

import com.lanreren.tracker.location.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore preferences = new PreferenceStore(app);
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // server.url("/") carries the server's port, so reports reach this server.
        preferences.saveString("url", server.url("/").toString());
        preferences.saveString("id", "dev1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The log is static; without clearing, earlier tests' entries would break the count of two
        // below.
        StatusActivity.clearLog();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void sos() throws Exception {
        // Reset first so waitFor waits for this SOS's toast, not one left from a previous call.
        ShadowToast.reset();
        Robolectric.buildActivity(ShortcutActivity.class, new Intent().putExtra("action", "sos")).setup();
        // The fix is injected only after the shortcut activity is set up, and the report carries
        // its position.
        locationManager.simulateLocation(TestUtil.location());
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void sosSendsOneReportOrToastsFailure() throws Exception {
        // A single empty 200 response, so only the first SOS can succeed.
        server.enqueue(new MockResponse());
        sos();
        assertEquals(app.getString(R.string.status_send_success), ShadowToast.getTextOfLatestToast());
        Uri report = Uri.parse(server.takeRequest().getPath());
        assertEquals("dev1", report.getQueryParameter("id"));
        assertEquals("52.5", report.getQueryParameter("lat"));
        assertEquals("13.4", report.getQueryParameter("lon"));
        assertEquals("sos", report.getQueryParameter("alarm"));

        // With the server down, the second SOS must toast failure.
        server.shutdown();
        sos();
        assertEquals(app.getString(R.string.status_send_fail), ShadowToast.getTextOfLatestToast());

        // Without location permission the third SOS also fails; the request count of one proves
        // neither later SOS reached the server.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sos();
        assertEquals(app.getString(R.string.status_send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void startShortcutTracksUntilStop() throws Exception {
        Robolectric.buildActivity(ShortcutActivity.class, new Intent().putExtra("action", "start")).setup();
        // The start shortcut saves status as true before the service is created.
        assertTrue(preferences.getBoolean("status"));
        Intent started = shadowOf(app).getNextStartedService();
        // Created from the queued start intent; create alone must already post a foreground
        // notification.
        TrackingService service = Robolectric.buildService(TrackingService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        server.enqueue(new MockResponse());
        locationManager.simulateLocation(TestUtil.location());
        // The report goes out on another thread, so wait until the server has counted it.
        TestUtil.waitFor(() -> server.getRequestCount() == 1);
        assertEquals("dev1", Uri.parse(server.takeRequest().getPath()).getQueryParameter("id"));

        ActivityController<StatusActivity> status = Robolectric.buildActivity(StatusActivity.class).setup();
        ListView log = status.get().findViewById(android.R.id.list);
        // Exactly two entries are expected, service creation then send success, each ending in its
        // message text.
        TestUtil.waitFor(() -> log.getAdapter().getCount() == 2);
        assertTrue(((String) log.getAdapter().getItem(0)).endsWith(app.getString(R.string.status_service_create)));
        assertTrue(((String) log.getAdapter().getItem(1)).endsWith(app.getString(R.string.status_send_success)));
        // Clearing from the menu must empty the adapter at once.
        shadowOf(status.get()).clickMenuItem(R.id.clear);
        assertEquals(0, log.getAdapter().getCount());

        // Stop saves status as false and stops the service.
        Robolectric.buildActivity(ShortcutActivity.class, new Intent().putExtra("action", "stop")).setup();
        assertFalse(preferences.getBoolean("status"));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shortcutListReturnsThePickedAction() {
        ActivityController<ShortcutActivity> picker = Robolectric.buildActivity(ShortcutActivity.class).setup();
        ListView list = picker.get().findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the SOS entry of the three.
        shadowOf(list).performItemClick(2);
        // The pick comes back as a launcher shortcut result: a name extra plus the intent to
        // launch.
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(app.getString(R.string.shortcut_sos), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("sos", shortcut.getStringExtra("action"));
    }

    @Test
    public void autostartReceiverStartsServiceWhileStatusIsOn() {
        new AutostartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no saved status, a boot broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        preferences.saveBoolean("status", true);
        new AutostartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver holds a wake lock until the service handles its first start command.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // startCommand takes flags 0 and start id 1; this first command must release the wake
        // lock.
        Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        assertFalse(wakeLock.isHeld());
    }
}
