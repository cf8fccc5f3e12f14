package com.example.bbqtemperature.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.bbq.core.util.AppInfo;

import qlnet.com.smartbbqmeter.R;

/**
 * About the app.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name, AppInfo.getVersionName(this)));
    }
}
