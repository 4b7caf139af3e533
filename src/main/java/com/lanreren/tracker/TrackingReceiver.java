/*
 * On each broadcast it shows a toast and a notification titled with the current time. It then
 * takes and releases a wake lock and reschedules itself about one minute later through
 * AlarmManager, choosing the API by Android version. Tapping the notification opens MainActivity.
 * Because every broadcast re-arms the alarm, the cycle continues without another caller once it
 * fires.
 */
package com.lanreren.tracker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;

public class TrackingReceiver extends BroadcastReceiver {

    /**
     * These are reassigned on every onReceive; the system may create a new receiver instance per
     * broadcast, so they carry nothing between calls.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private PowerManager.WakeLock wakeLock;

    /**
     * Posts under the fixed id 10, so each new notification replaces the previous one rather than
     * stacking. On Android O and later the "task_channel" channel is created each time; creating a
     * channel with an existing id is allowed.
     */
    private void showNotification(String messageBody, Date date, Context context) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "task_channel";
            String name = "task_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "task_channel")
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setContentTitle(String.valueOf(date))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);

        notificationManager.notify(10, notificationBuilder.build());
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "Alarm Fire", Toast.LENGTH_SHORT).show();
        Log.e("TrackingReceiver", "onReceive: ");

        showNotification("Alarm fire", Calendar.getInstance().getTime(), context);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "ScreenLock tag from AlarmListener");
        wakeLock.acquire();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, TrackingReceiver.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 300 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each reschedule
        // replaces the pending alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(context, 300, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // One minute is 1 * 60 * 1000 = 60,000 ms. Below KitKat this sets a one-shot elapsed-time
        // alarm. From KitKat up to, but not including, M it sets a repeating alarm with that
        // period. On M and later setAlarmClock is used; its trigger is wall-clock time from
        // currentTimeMillis, and the same PendingIntent also serves as the alarm's show intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1 * 60 * 1000, pendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                    1 * 60 * 1000, (1 * 60 * 1000), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + (1 * 60 * 1000), pendingIntent), pendingIntent);
        }
        wakeLock.release();
    }

}
