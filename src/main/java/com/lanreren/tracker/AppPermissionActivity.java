/*
 * Shows the app permission text in the shared info layout; Continue records that the screen was
 * seen, opens the location disclosure and finishes, so Back does not return here.
 */
package com.lanreren.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanreren.tracker.location.PreferenceStore;

/**
 * Tells what the app needs. Once seen, the splash goes straight to the location disclosure.
 */
public class AppPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((TextView) findViewById(R.id.tv_info)).setText(R.string.app_permission_text);
        Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setText(R.string.button_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before leaving, and a later launch then skips this screen, as
                // the second launch in ScreensTest shows.
                new PreferenceStore(AppPermissionActivity.this).saveBoolean("app_permission_update", true);
                startActivity(new Intent(AppPermissionActivity.this, LocationDisclosureActivity.class));
                finish();
            }
        });
    }
}
