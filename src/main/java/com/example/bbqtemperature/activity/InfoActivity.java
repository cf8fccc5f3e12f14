/*
 * Shows the fixed information layout; it has no state, input or result of its own.
 */
package com.example.bbqtemperature.activity;

import android.os.Bundle;

import qlnet.com.smartbbqmeter.R;

/**
 * Information on the thermometer and its use.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
