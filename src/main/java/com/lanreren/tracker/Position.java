/*
 * Copies one Location into final fields when it is built. time stays in milliseconds; speed,
 * course and accuracy are widened from float, and course holds the bearing.
 */
package com.lanreren.tracker;

import android.location.Location;

/**
 * One fix taken from the location manager, with the device id that the report names.
 */
public class Position {

    final String deviceId;
    final long time;
    final double latitude;
    final double longitude;
    final double altitude;
    final double speed;
    final double course;
    final double accuracy;

    public Position(String deviceId, Location location) {
        this.deviceId = deviceId;
        time = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        speed = location.getSpeed();
        course = location.getBearing();
        accuracy = location.getAccuracy();
    }
}
