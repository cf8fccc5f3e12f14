package com.example.bbqtemperature.activity;

import android.os.Bundle;

import qlnet.com.smartbbqmeter.R;

/**
 * Shows the pending alarm and the alarm log. In: INTENT_DATA_KEY (boolean), false when opened from
 * the settings to read the log only.
 */
public class AlarmActivity extends BaseActivity {

    private boolean showAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        showAlarm = getIntent().getBooleanExtra("INTENT_DATA_KEY", true);
    }
}
