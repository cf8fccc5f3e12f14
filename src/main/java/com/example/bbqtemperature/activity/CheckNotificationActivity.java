package com.example.bbqtemperature.activity;

import android.os.Bundle;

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
    }
}
