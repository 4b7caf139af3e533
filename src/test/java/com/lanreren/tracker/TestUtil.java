/*
 * Shared helpers let tests wait on work from other threads and feed one fixed position.
 */
package com.lanreren.tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Helpers for jobs that wait on another thread (HTTP calls) and for a device position. */
class TestUtil {

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 tries of 20 ms make the ten seconds; idling the main looper runs posted callbacks
        // such as toasts between checks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The report tests read 52.5 and 13.4 back as the lat and lon query parameters.
     */
    static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        location.setTime(1700000000000L);
        return location;
    }
}
