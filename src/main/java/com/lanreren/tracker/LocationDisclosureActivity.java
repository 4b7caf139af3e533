/*
 * Shows the location disclosure in the info layout. Accept opens MainActivity at once when fine
 * location is already granted; otherwise it asks for the permission and opens MainActivity when
 * the system answers.
 */
package com.lanreren.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Shows the location disclosure. Accepting asks for fine location when it is not granted yet,
 * then opens the main screen.
 */
public class LocationDisclosureActivity extends AppCompatActivity {

    /**
     * Finishing keeps the disclosure out of the back stack.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((TextView) findViewById(R.id.tv_info)).setText(R.string.location_disclosure_text);
        Button acceptButton = (Button) findViewById(R.id.btn_continue);
        acceptButton.setText(R.string.button_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(LocationDisclosureActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    openMain();
                } else {
                    // Request code 1 is the only request this screen makes, so the result handler
                    // does not check it.
                    ActivityCompat.requestPermissions(LocationDisclosureActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MainActivity opens whether the permission was granted or denied. grantResults is not
        // read, so a denial only surfaces later, when PositionProvider's request throws and
        // reports a position error.
        openMain();
    }
}
