/*
 * Waits after pairing for INTENT_GET_TEMP, which MyBbqBleService sends after each temperature
 * notification, then opens BbqMainActivity and finishes. The receiver lives from onCreate to
 * onDestroy.
 */
package com.example.bbqtemperature.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import qlnet.com.smartbbqmeter.R;

/**
 * Shown after pairing until the thermometer sends its first temperatures.
 */
public class WaitTempActivity extends BaseActivity {

    // The first INTENT_GET_TEMP opens the main screen
    private final BroadcastReceiver tempReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Notifications keep arriving until the activity is destroyed; isFinishing keeps a
            // later broadcast from opening the main screen a second time.
            if (!isFinishing()) {
                Intent main = new Intent(WaitTempActivity.this, BbqMainActivity.class);
                main.putExtra("IS_CHUAN_CON", false);
                startActivity(main);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_temp);
        registerReceiver(tempReceiver, new IntentFilter("INTENT_GET_TEMP"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tempReceiver);
        super.onDestroy();
    }
}
