/*
 * Hosts the app's main screen by placing one MainFragment into the activity's content area on
 * first creation.
 */
package com.lanreren.tracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation because the fragment manager restores the existing fragment;
        // adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, new MainFragment());
            transaction.commit();
        }
    }

}
