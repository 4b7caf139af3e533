/*
 * Turns a Position into one request url by appending a query string to the stored server url. The
 * alarm parameter is added only when it is not null.
 */
package com.lanreren.tracker;

import android.net.Uri;

/**
 * Builds the report for a position: the server url with the fix and the device id as query
 * parameters, and the alarm, such as "sos", when there is one.
 */
public class ProtocolFormatter {

    public static String formatRequest(String url, Position position, String alarm) {
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("id", position.deviceId)
                .appendQueryParameter("timestamp", String.valueOf(position.time / 1000))
                .appendQueryParameter("lat", String.valueOf(position.latitude))
                .appendQueryParameter("lon", String.valueOf(position.longitude))
                .appendQueryParameter("altitude", String.valueOf(position.altitude))
                .appendQueryParameter("speed", String.valueOf(position.speed))
                .appendQueryParameter("bearing", String.valueOf(position.course))
                .appendQueryParameter("accuracy", String.valueOf(position.accuracy));
        if (alarm != null) {
            query.appendQueryParameter("alarm", alarm);
        }
        return url + query.build().toString();
    }
}
