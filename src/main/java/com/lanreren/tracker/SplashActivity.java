/*
 * Shows a splash screen for 1.5 seconds each time it resumes, then routes to the next onboarding
 * screen and finishes. Until the "app_permission_update" flag is set, devices with an autostart
 * settings screen go to AutoStartActivity and others to AppPermissionActivity. Once the flag is
 * set, both go straight to LocationDisclosureActivity. Pausing cancels the pending navigation and
 * resuming schedules a fresh one.
 */
package com.lanreren.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.lanreren.tracker.location.PreferenceStore;

public class SplashActivity extends AppCompatActivity {

	private Handler handler;
	private Runnable navigateRunnable;

	PreferenceStore preferences;
	/**
	 * Each call replaces handler and navigateRunnable; onPause removes the current runnable, so
	 * only the latest scheduling can fire.
	 */
	protected void scheduleNavigation(int timeInMillis) {
		handler = new Handler();
		navigateRunnable = new Runnable() {
			@Override
			public void run() {
				if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(SplashActivity.this)) {

					if(!preferences.getBoolean("app_permission_update")){
						Intent intent = new Intent(SplashActivity.this, AutoStartActivity.class);
						intent.putExtra("activity_name","splash");
						startActivity(intent);
					}else {
						startActivity(new Intent(SplashActivity.this, LocationDisclosureActivity.class));
					}

					// Disables the transition animation only on the autostart-capable branch.
					overridePendingTransition(0, 0);
				}else{
					if(!preferences.getBoolean("app_permission_update")){
						Intent intent = new Intent(SplashActivity.this, AppPermissionActivity.class);
						startActivity(intent);
					}else {
						startActivity(new Intent(SplashActivity.this, LocationDisclosureActivity.class));
					}

				}
				finish();
			}
		};
		handler.postDelayed(navigateRunnable, timeInMillis);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		preferences = new PreferenceStore(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// handler is still null only if the activity pauses before its first resume.
		if (handler != null) {
			handler.removeCallbacks(navigateRunnable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		scheduleNavigation(1500);
	}

}
