/*
 * Shows the about layout and nothing else; the shared preferences and the thermometer link still
 * come from its base class.
 */
package com.example.bbqtemperature.activity;

import android.os.Bundle;

import qlnet.com.smartbbqmeter.R;

/**
 * About the app.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
