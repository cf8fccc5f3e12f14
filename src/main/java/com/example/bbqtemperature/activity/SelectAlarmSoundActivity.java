package com.example.bbqtemperature.activity;

import android.os.Bundle;

import qlnet.com.smartbbqmeter.R;

/**
 * Picks the alarm sound. In: sound_code (int, 0 = alarm off). Started for request 123; answers
 * RESULT_OK with sound_code (int).
 */
public class SelectAlarmSoundActivity extends BaseActivity {

    private int soundCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_alarm_sound);
        soundCode = getIntent().getIntExtra("sound_code", 0);
    }
}
