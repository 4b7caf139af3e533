/*
 * Inflates the main layout and sets the tracking switch from the saved "status" preference.
 * Changes to the switch send a start or stop flag to ShortcutActivity. Turning it on first waits
 * for LocationHelper to confirm that location is enabled. The Settings button opens
 * SettingsActivity.
 */
package com.lanreren.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lanreren.tracker.location.LocationHelper;
import com.lanreren.tracker.location.PreferenceStore;

/**
 * The main screen: a switch that turns tracking on or off, and a button that opens Settings.
 */
public class MainFragment extends Fragment {

    /** Start and stop go through ShortcutActivity, which owns that code. */
    private void setTracking(boolean start) {
        // The boolean extra "shortcutAction" is true to start and false to stop. ScreensTest sees
        // "status" follow it and TrackingService start or stop.
        Intent intent = new Intent(getActivity(), ShortcutActivity.class);
        intent.putExtra("shortcutAction", start);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        Switch statusSwitch = (Switch) view.findViewById(R.id.switch_status);
        // The saved state is set before the listener is attached, so restoring it does not itself
        // start or stop tracking.
        statusSwitch.setChecked(new PreferenceStore(getActivity()).getBoolean("status"));
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    new LocationHelper(getActivity()).ensureLocationEnabled(new LocationHelper.LocationCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // Only a successful location check sends the start intent.
                            if (success) {
                                setTracking(true);
                            }
                        }
                    });
                } else {
                    setTracking(false);
                }
            }
        });

        view.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return view;
    }
}
