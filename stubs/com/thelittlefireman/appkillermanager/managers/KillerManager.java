// Stand-in for the app-killer manager library: it opens a manufacturer's power-saving settings
// screen when this device's package manager resolves one, and reports whether it did.
package com.thelittlefireman.appkillermanager.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class KillerManager {

    public enum Actions {
        ACTION_POWERSAVING
    }

    /** Package and activity of the power-saving screens that some manufacturers ship. */
    private static final String[][] POWER_SAVING_SCREENS = {
            {"com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    /**
     * The action is ignored and screens are tried in list order, whereas the real library picks a
     * brand-specific manager.
     */
    public static boolean doAction(Context context, Actions action) {
        for (String[] screen : POWER_SAVING_SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        }
        return false;
    }
}
