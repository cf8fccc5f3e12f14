/*
 * Keeps the user on this screen until notifications are allowed. Its button opens the system
 * settings page for the app, and each resume checks the setting and forwards to the main screen
 * once it is on.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import qlnet.com.smartbbqmeter.R;

/**
 * Asks to turn notifications on before the main screen. In: the extras of BbqMainActivity
 * (IS_CHUAN_CON, dianya), which it passes on.
 */
public class CheckNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_notification);
        // Opens the system's notification settings of this app
        findViewById(R.id.check_notification_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings;
                // The per-app notification page exists from Android 8; older versions open the app
                // details page instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                }
                startActivity(settings);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings with notifications on: on to the main screen
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Intent main = new Intent(this, BbqMainActivity.class);
            // Copies every extra of the incoming intent, so the main screen gets the same values
            // as if it were started directly.
            main.putExtras(getIntent());
            startActivity(main);
            // Finishing removes this screen, so back from the main screen does not return here.
            finish();
        }
    }
}
