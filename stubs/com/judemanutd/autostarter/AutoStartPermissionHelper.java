// Stand-in for the autostart helper library: it looks for a manufacturer's autostart settings
// screen that this device's package manager resolves, and opens it when asked.
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AutoStartPermissionHelper {

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    /** Package and activity of the autostart screens that some manufacturers ship. */
    private static final String[][] SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean isAutoStartPermissionAvailable(Context context) {
        return findScreen(context) != null;
    }

    public boolean getAutoStartPermission(Context context) {
        Intent screen = findScreen(context);
        if (screen == null) {
            return false;
        }
        context.startActivity(screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * Tries every listed screen whatever the device, whereas the real library picks screens by the
     * device brand.
     */
    private Intent findScreen(Context context) {
        for (String[] screen : SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        return null;
    }
}
