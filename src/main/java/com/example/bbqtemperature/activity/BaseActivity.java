/*
 * Gives each screen, in onCreate, the shared preference file with one editor and the thermometer
 * instance, so subclasses must call super.onCreate before using them. It also holds window helpers
 * for dimming and for the status bar. It checks and requests the Bluetooth permissions, which
 * depend on the Android version.
 */
package com.example.bbqtemperature.activity;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.example.bbqtemperature.service.BbqThermometer;

/**
 * Base of the app's screens: the shared preference file, the default unit, the window alpha, the
 * status bar and the Bluetooth permissions.
 */
public class BaseActivity extends Activity {

    protected SharedPreferences prefs;
    /**
     * One editor is made per screen; its edits take effect only once a subclass applies or commits
     * them.
     */
    protected SharedPreferences.Editor prefsEditor;
    // Holds the thermometer link; close() ends it.
    protected BbqThermometer thermometerApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        thermometerApp = BbqThermometer.getInstance();
    }

    /**
     * The unit used while UNIT_FLAG is not stored: °C (false), the unit the thermometer reports.
     */
    public boolean defaultUnitFlag() {
        // Used as the fallback when reading UNIT_FLAG, as DesiredTempActivity does; a subclass can
        // override it to change the default unit.
        return false;
    }

    /**
     * Dims the window, e.g. 0.5f while a popup shows, 1f to restore it.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // The changed params must be set back on the window; editing the returned object alone
        // does not update it.
        getWindow().setAttributes(params);
    }

    /**
     * Finishes this screen and the ones below it in the task; a screen started just before stays.
     */
    public void resetAndExit() {
        finishAffinity();
    }

    protected void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            // OR sets the flag and AND with its complement clears only that bit, so the other
            // window flags stay as they were.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(params);
    }

    /**
     * The permissions a Bluetooth LE scan needs: scan and connect from Android 12, location before.
     */
    private String[] requiredPermissions() {
        // S is Android 12, API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    protected boolean hasRequiredPermissions() {
        // Returns false at the first permission not granted; true needs all of them.
        for (String permission : requiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestRequiredPermissions() {
        // Request code 1 is what a subclass receives in onRequestPermissionsResult.
        requestPermissions(requiredPermissions(), 1);
    }
}
