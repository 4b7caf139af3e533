/*
 * Reuses the info layout to explain autostart. Its button hands off to AutoStartPermissionHelper
 * and then closes, going on to AppPermissionActivity only when the opening intent carries
 * activity_name "splash".
 */
package com.lanreren.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.judemanutd.autostarter.AutoStartPermissionHelper;

/**
 * Asks for autostart. Opened from the splash it goes on to AppPermissionActivity; opened from
 * Settings it goes back there.
 */
public class AutoStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((TextView) findViewById(R.id.tv_info)).setText(R.string.autostart_text);
        Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setText(R.string.autostart_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is called before the next screen starts, so one click launches both;
                // ScreensTest expects both launches.
                AutoStartPermissionHelper.getInstance().getAutoStartPermission(AutoStartActivity.this);
                // Calling equals on the constant means a missing extra is just false. Any other
                // caller only finishes and returns to whatever opened this screen.
                if ("splash".equals(getIntent().getStringExtra("activity_name"))) {
                    startActivity(new Intent(AutoStartActivity.this, AppPermissionActivity.class));
                }
                finish();
            }
        });
    }
}
