/*
 * Makes sure GPS location is on, asking Play services to show the enable dialog when it is off.
 * The constructor builds one high-accuracy settings request, and every ensureLocationEnabled call
 * reuses it. That method reports true at once if the GPS provider is on; otherwise it checks
 * settings asynchronously and reports through the callback. The context must be an Activity,
 * because the listeners and the resolution dialog are bound to it by cast.
 */
package com.lanreren.tracker.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/*
    This class will handle GPS request if it is not enabled.
 */
public class LocationHelper {

    private Context context;
    private LocationSettingsRequest settingsRequest;
    private LocationRequest locationRequest;
    private LocationManager locationManager;
    private SettingsClient settingsClient;

    public interface LocationCallback {
        void onResult(boolean success);
    }

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);
        locationRequest = LocationRequest.create();
        // The 10 s interval and 2 s fastest interval only describe the request whose settings are
        // checked; no location updates are requested here.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(2000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
    }

    public void ensureLocationEnabled(final LocationCallback callback) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // A null callback is allowed at every exit, and results are then simply dropped.
            if (callback != null) callback.onResult(true);
        } else {
            Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(settingsRequest);
            // Listeners registered with an Activity are removed when that Activity stops, so a
            // result arriving after that is not delivered.
            result.addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                @SuppressLint("MissingPermission")
                public void onSuccess(LocationSettingsResponse res) {
                    // Here the change request is satisfied and success call back.
                    if (callback != null) callback.onResult(true);
                }
            });
            result.addOnFailureListener((Activity) context, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The cast assumes every failure is an ApiException. Only resolution-required
                    // and change-unavailable are handled, and any other status code leaves the
                    // callback uncalled.
                    switch (((ApiException) e).getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // The user's answer reaches the Activity's onActivityResult with
                                // request code 1001, not this callback, so the callback stays
                                // uncalled on this path and also when sending the intent fails.
                                resolvable.startResolutionForResult((Activity) context, 1001);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                                Log.i("ContentValues", "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e("ContentValues", errorMessage);
                            if (callback != null) callback.onResult(false);
                    }
                }
            });
        }
    }
}
