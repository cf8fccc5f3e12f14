/*
 * Chooses the first real screen from stored settings, then finishes so that back does not return
 * here. MOREN_STR holds the thermometer address that MyBbqBleService stores when pairing ends.
 * show_guide is true until it is stored otherwise.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens pairing when no thermometer is paired, the guide until it is skipped, else
 * the main screen, and finishes.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next;
        if ("NO_ADDRESS".equals(prefs.getString("MOREN_STR", "NO_ADDRESS"))) {
            next = PairActivity.class;
        } else if (prefs.getBoolean("show_guide", true)) {
            next = GuideActivity.class;
        } else {
            next = BbqMainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
