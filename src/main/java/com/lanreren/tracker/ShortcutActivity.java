/*
 * Plays two roles. Opened from the launcher's shortcut picker, it lists start, stop and SOS
 * entries and returns a shortcut result. Opened by such a shortcut, or by an intent with a boolean
 * "shortcutAction" extra, it carries out the action and finishes. onCreate and onNewIntent both go
 * through handleIntent, which decides from the extras whether an action is present. Start and stop
 * write the "status" flag to both PreferenceStore and the default shared preferences, then start
 * or stop TrackingService. SOS requests one location fix and sends it to the stored URL as an
 * "sos" request.
 */
package com.lanreren.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lanreren.tracker.location.PreferenceStore;

public class ShortcutActivity extends AppCompatActivity {

    PreferenceStore preferences;

    /**
     * The action string serves as the shortcut id and as the "action" extra that handleIntent
     * reads back when the shortcut is launched. Creating the same action again therefore yields
     * the same id.
     */
    private void createShortcut(String title, int icon, String action) {

        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, null, this, ShortcutActivity.class);
        shortcutIntent.putExtra("action", action);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, action)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(this, icon))
                .setIntent(shortcutIntent)
                .build();

        // The list click handler finishes the activity right after this, which delivers the result
        // to the caller that asked for a shortcut.
        setResult(RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(this, shortcut));
    }

    /**
     * The boolean "shortcutAction" extra takes priority: true maps to start, false to stop, and
     * any "action" extra is then ignored. Returns false when neither extra yields an action, which
     * tells onCreate to show the picker list. Any non-null action string finishes the activity; an
     * unknown string shows no toast.
     */
    private boolean handleIntent(Intent intent) {
        String action = null;

        if (intent.hasExtra("shortcutAction")) {
            action = intent.getBooleanExtra("shortcutAction", false) ? "start" : "stop";
        } else {
            action = intent.getStringExtra("action");
        }

        // Zero means no toast. A permitted SOS leaves it at zero because its result toast comes
        // later from the send callback.
        int text = 0;
        if (action != null) {
            switch (action) {
                case "start":
                    preferences.saveBoolean("status", true);
                    // The flag is written to both stores so that readers of either see the same
                    // status.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("status", true).apply();
                    Intent trackingServiceIntent = new Intent(this, TrackingService.class);
                    ContextCompat.startForegroundService(this, trackingServiceIntent);
                    text = R.string.status_service_create;
                    break;
                case "stop":
                    preferences.saveBoolean("status", false);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("status", false).apply();
                    stopService(new Intent(this, TrackingService.class));
                    text = R.string.status_service_destroy;
                    break;
                case "sos":
                    // Without fine location permission no fix is requested and the failure toast
                    // shows at once.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        sendSosAlert();
                    } else {
                        text = R.string.status_send_fail;
                    }
                    break;
            }
            if (text != 0) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        return action != null;
    }

    /**
     * Chains two asynchronous steps. First it takes one location fix from the provider. Then
     * ProtocolFormatter builds a request for the stored "url" with event "sos", and
     * ConnectivityChecker sends it and reports success or failure by toast. A location error shows
     * its message instead and sends nothing.
     */
    private void sendSosAlert() {
        PositionProvider.PositionListener callback = new PositionProvider.PositionListener() {
            @Override
            public void onPositionUpdate(Position location) {
                String url = PreferenceManager.getDefaultSharedPreferences(ShortcutActivity.this)
                        .getString("url", null);
                String requestData = ProtocolFormatter.formatRequest(url, location, "sos");
                ConnectivityChecker.checkUrlAsync(requestData, new ConnectivityChecker.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        Toast.makeText(ShortcutActivity.this, success
                                ? R.string.status_send_success : R.string.status_send_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPositionError(Throwable error) {
                Toast.makeText(ShortcutActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        PositionProviderFactory.create(this, callback).requestSingleLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences=new PreferenceStore(this);

        // Reached when no action is present, such as when the launcher asks for a new shortcut.
        if (!handleIntent(getIntent())) {
            setContentView(R.layout.list);

            final String[] labels = new String[]{getString(R.string.shortcut_start),
                    getString(R.string.shortcut_stop), getString(R.string.shortcut_sos)};

            ListView listView = (ListView) findViewById(android.R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_list_item_1, labels);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0, 1 and 2 follow the labels array order. The activity finishes
                    // after any tap, with a result set by createShortcut.
                    switch (position) {
                        case 0:
                            createShortcut(labels[position], R.mipmap.ic_start, "start");
                            break;
                        case 1:
                            createShortcut(labels[position], R.mipmap.ic_stop, "stop");
                            break;
                        case 2:
                            createShortcut(labels[position], R.mipmap.ic_sos, "sos");
                            break;
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a shortcut launch delivered to an existing instance. The return value is
        // ignored, so an intent without an action leaves the current screen as it is.
        handleIntent(intent);
    }

}
