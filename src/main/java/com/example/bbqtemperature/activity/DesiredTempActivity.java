package com.example.bbqtemperature.activity;

import android.os.Bundle;

import app.bbq.core.model.ChbbqRecord;

import qlnet.com.smartbbqmeter.R;

/**
 * Target temperature of one probe, chosen from the meat list. In: INTENT_DATA_KEY (ChbbqRecord).
 * Started for request 218; answers result 206 with INTENT_DATA_KEY (ChbbqRecord).
 */
public class DesiredTempActivity extends BaseActivity {

    private ChbbqRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desired_temp);
        record = (ChbbqRecord) getIntent().getSerializableExtra("INTENT_DATA_KEY");
    }
}
