/*
 * Wraps LocationManager as a LocationListener. startUpdates registers for updates at most every 15
 * seconds, and requestSingleLocation asks for one fix. Each fix becomes a Position tagged with the
 * currently saved "id" and is passed to the PositionListener. Registration errors, such as a
 * missing permission, go to onPositionError instead of being thrown. stopUpdates removes this
 * listener from both kinds of request.
 */
package com.lanreren.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.lanreren.tracker.location.PreferenceStore;

/**
 * Reads positions from the location manager, on the provider that the "accuracy" preference picks.
 */
public class PositionProvider implements LocationListener {

    /**
     * Minimum time between updates in milliseconds: 15 * 1000 = 15000.
     */
    private static final long INTERVAL = 15 * 1000;

    public interface PositionListener {
        void onPositionUpdate(Position position);

        void onPositionError(Throwable error);
    }

    private final PreferenceStore preferences;
    private final PositionListener listener;
    private final LocationManager locationManager;

    public PositionProvider(Context context, PositionListener listener) {
        this.listener = listener;
        preferences = new PreferenceStore(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** "High", or none saved, uses GPS; "Medium" the network; "Low" only what other apps ask for. */
    private String getProvider() {
        switch (preferences.getString("accuracy")) {
            case "Medium":
                return LocationManager.NETWORK_PROVIDER;
            case "Low":
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.GPS_PROVIDER;
        }
    }

    @SuppressLint("MissingPermission")
    public void startUpdates() {
        try {
            // A minimum distance of 0 means only the time interval limits updates. Callbacks run
            // on the main looper, so the listener is called on the UI thread.
            locationManager.requestLocationUpdates(getProvider(), INTERVAL, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            listener.onPositionError(e);
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @SuppressLint("MissingPermission")
    public void requestSingleLocation() {
        try {
            locationManager.requestSingleUpdate(getProvider(), this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            listener.onPositionError(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The id is read at each fix, so a profile change applies to the next position without
        // restarting updates.
        listener.onPositionUpdate(new Position(preferences.getString("id"), location));
    }
}
