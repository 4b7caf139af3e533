// Stand-in for the crash-reporting service's start-up call (not rebuilt here): it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * The real call initializes the passed kits; here they are ignored.
     */
    public static void with(Context context, Object... kits) {
    }
}
