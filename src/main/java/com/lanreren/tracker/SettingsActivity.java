/*
 * Settings screen shown as an animated bottom sheet. Its rows restart tracking, open the status
 * log, profile and autostart screens, show the server URL, open the device's power-saving settings
 * and pick location accuracy. onCreate binds the row views, then loadSettings creates the
 * PreferenceStore, fills the labels, wires the listeners and slides the sheet up. A restart is
 * stopTracking followed by startTracking, which starts TrackingService in the foreground and
 * schedules a repeating broadcast to AutostartReceiver. The alarm fields are set only by
 * startTracking, so a stop in a fresh instance cancels no alarm.
 */
package com.lanreren.tracker;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanreren.tracker.location.PreferenceStore;
import com.thelittlefireman.appkillermanager.managers.KillerManager;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Assigned in loadSettings before any click listener is attached, which is what lets the
     * listeners read and write it.
     */
    PreferenceStore preferences;
    ViewGroup bottomSheet;
    LinearLayout restartLayout, statusLayout, editProfileLayout, serverLayout, autostartLayout, batteryLayout, accuracyLayout;
    TextView versionText, accuracyText;

    /**
     * Set only by startTracking; stopTracking checks alarmManager for null because the first
     * restart in an instance stops before anything was started here.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private String cityModelListJson;

    private boolean isValidServerUrl(String url) {
        int port = Uri.parse(url).getPort();
        if (!URLUtil.isValidUrl(url) || (port != -1 && (port <= 0 || port > 65535))
                || (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))) {
            Toast.makeText(this, R.string.error_msg_invalid_url, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void setupClickListeners() {


        // Stopping before starting recreates the service and reschedules the alarm from scratch
        // rather than adding a second one.
        restartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingsActivity.this, "Service Restarted", Toast.LENGTH_SHORT).show();
                stopTracking();
                startTracking();
            }
        });

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, StatusActivity.class);
                startActivity(intent);
            }
        });

        editProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("SettingsActivity", "cityModelListJson:=== " + cityModelListJson);
                Intent intent = new Intent(SettingsActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });

        serverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerDialog();
            }
        });

        autostartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AutoStartActivity.class);
                // The "settings" extra tells AutoStartActivity which screen opened it;
                // SplashActivity passes "splash" instead.
                intent.putExtra("activity_name", "settings");
                startActivity(intent);
            }
        });

        batteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doAction returns false when the library could not open a power-saving screen for
                // this device; only then does a dialog with manual instructions appear.
                if (!KillerManager.doAction(SettingsActivity.this, KillerManager.Actions.ACTION_POWERSAVING)) {


                    String deviceManufacturer = android.os.Build.MANUFACTURER;
                    String deviceModel = android.os.Build.MODEL;

                    Log.e("SettingsActivity", "onClick:== " + deviceManufacturer + " -->> " + deviceModel);

                    // Uses a case-sensitive contains on the model string to pick vendor-specific
                    // path text for matching models and a generic message otherwise.
                    if (deviceModel.contains("vivo")) {
                        showDialog("Please go to 'Settings->Battery->High background power consumption' and turn on battery saver for IGiS Geo-Locator");
                    } else {
                        showDialog("Please enable battery saver for IGiS Geo-Locator app from the device settings. ");
                    }
                }

            }
        });


        accuracyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen label itself is saved as the "accuracy" preference, and loadSettings
                // shows that saved string back as-is on the next visit.
                final String[] accuracies = new String[]{"High", "Medium", "Low"};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                builder.setTitle("Select Accuracy");

                // Apply list view values and OnClick function
                builder.setItems(accuracies, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        accuracyText.setText(accuracies[position]);
                        preferences.saveString("accuracy", accuracies[position]);
                        // Restarts tracking right after the save, in the same stop-then-start
                        // order as the restart row.
                        stopTracking();
                        startTracking();
                    }
                });
                builder.show();
            }
        });


    }

    /**
     * The sheet becomes visible as its slide-up animation begins; onBackPressed reverses this with
     * the bottom_down animation.
     */
    private void showBottomSheet() {
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bottomSheet.startAnimation(bottomUp);
        bottomSheet.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the stored "url" in a disabled field. OK saves the trimmed text only when
     * isValidServerUrl passes; otherwise the dialog stays open and the toast explains why.
     */
    private void showServerDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_server_dialog, null);
        final EditText userInput = (EditText) dialogView.findViewById(R.id.edt_server_url);
        TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

        userInput.setEnabled(false);
        userInput.setText(preferences.getString("url"));
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newUrl = userInput.getText().toString().trim();
                if (isValidServerUrl(newUrl)) {
                    preferences.saveString("url", newUrl);
                    alertDialog.dismiss();
                }

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }


    /**
     * A missing package entry only prints a stack trace and leaves the version label with its
     * layout text.
     */
    private void showVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * The order matters. preferences must exist before the accuracy label is filled and the
     * listeners use it, and the sheet is animated in last, once its content is ready.
     */
    private void loadSettings() {

        preferences = new PreferenceStore(this);

        // Only a non-empty stored accuracy replaces the label's layout text; calling isEmpty on
        // the result relies on getString returning a non-null value.
        if(!preferences.getString("accuracy").isEmpty())
        {
            accuracyText.setText(preferences.getString("accuracy"));
        }


        showVersion();

        setupClickListeners();

        showBottomSheet();
    }

    /**
     * Request code 0 and flags 0 make repeated calls return the same PendingIntent for
     * AutostartReceiver. Rescheduling with it therefore replaces the earlier alarm instead of
     * adding one.
     */
    private void startTracking() {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AutostartReceiver.class), 0);
        Intent trackingServiceIntent = new Intent(this, TrackingService.class);
        ContextCompat.startForegroundService(this, trackingServiceIntent);

        // The first trigger is elapsed time 15,000 ms, i.e. 15 seconds after boot, which is
        // normally already past, so it fires soon. It then repeats every 15,000 ms. Inexact
        // repeating lets the system batch and stretch that interval.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                15 * 1000,
                15 * 1000,
                pendingIntent);

    }

    /**
     * Cancels the alarm only when this instance scheduled one, but always asks to stop
     * TrackingService; stopping a service that is not running has no effect.
     */
    private void stopTracking() {
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        Intent trackingServiceIntent = new Intent(this, TrackingService.class);
        stopService(trackingServiceIntent);

    }

    /**
     * Shows a non-cancelable message box whose single Ok button only closes it. The title ends up
     * empty because it is cleared on the created dialog after the builder set it.
     */
    public void showDialog(final String message) {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(this);
        builderSingle.setMessage("Ok");
        builderSingle.setTitle("Ok");
        builderSingle.setCancelable(true);
        builderSingle.setMessage(message);

        builderSingle.setCancelable(false);
        builderSingle.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = builderSingle.create();
        dialog.setTitle("");
        dialog.show();
    }


    /**
     * Hides the sheet with the slide-down animation before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        bottomSheet.startAnimation(bottomDown);
        bottomSheet.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * The views must be bound before loadSettings, which fills accuracyText and versionText and
     * attaches listeners to every row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsnew);

        restartLayout = (LinearLayout) findViewById(R.id.linear_restart);
        bottomSheet = findViewById(R.id.bottom_sheet);
        statusLayout = (LinearLayout) findViewById(R.id.linear_view);
        editProfileLayout = (LinearLayout) findViewById(R.id.linear_edit_profile);
        serverLayout = (LinearLayout) findViewById(R.id.linear_server);
        autostartLayout = (LinearLayout) findViewById(R.id.linear_autostart);
        batteryLayout = (LinearLayout) findViewById(R.id.linear_battery);
        accuracyLayout = (LinearLayout) findViewById(R.id.linear_accuracy);
        versionText = (TextView) findViewById(R.id.tv_version);
        accuracyText = (TextView) findViewById(R.id.tv_accuracy);

        loadSettings();


    }

}
