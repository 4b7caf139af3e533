/*
 * The single place that builds the PositionProvider used by TrackingService; every call returns a
 * new LocationManager-based provider.
 */
package com.lanreren.tracker;

import android.content.Context;

public class PositionProviderFactory {

    public static PositionProvider create(Context context, PositionProvider.PositionListener listener) {
        return new PositionProvider(context, listener);
    }
}
