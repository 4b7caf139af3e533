/*
 * Starts a foreground service while holding a partial wake lock, and releases that lock when the
 * service reports the intent done. startWakefulService tags the intent with a fresh id and stores
 * the lock under that id in a shared SparseArray. completeWakefulIntent reads the id back, then
 * releases and drops the matching lock.
 */
package com.lanreren.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

public abstract class WakefulReceiver extends BroadcastReceiver {
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextWakeLockId = 1;

    public static void startWakefulService(Context context, Intent intent) {
        synchronized(wakeLocks) {
            int id = nextWakeLockId++;
            // After Integer.MAX_VALUE is handed out, the counter turns negative and restarts at 1,
            // so 0 is never issued and completeWakefulIntent can read it as no id.
            if(nextWakeLockId <= 0) {
                nextWakeLockId = 1;
            }

            intent.putExtra("android.support.content.wakelockid", id);
            ContextCompat.startForegroundService(context, intent);
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulReceiver.class.getSimpleName());
            wl.setReferenceCounted(false);
            // The 60 s timeout frees the lock even if completeWakefulIntent is never called for
            // this intent.
            wl.acquire(60000L);
            wakeLocks.put(id, wl);
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra("android.support.content.wakelockid", 0);
        if(id == 0) {
            return false;
        } else {
            synchronized(wakeLocks) {
                PowerManager.WakeLock wl = wakeLocks.get(id);
                if(wl != null) {
                    wl.release();
                    wakeLocks.remove(id);
                }

                return true;
            }
        }
    }
}
