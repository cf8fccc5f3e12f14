package com.example.bbqtemperature.activity;

import android.os.Bundle;

import app.bbq.core.model.ChbbqRecord;

import qlnet.com.smartbbqmeter.R;

/**
 * Settings of one probe: colour badge, reset history. In: INTENT_DATA_KEY (ChbbqRecord). Started for
 * request 212; answers result 213 with INTENT_DATA_PROBE (ChbbqRecord).
 */
public class ProbeActivity extends BaseActivity {

    private ChbbqRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_probe);
        record = (ChbbqRecord) getIntent().getSerializableExtra("INTENT_DATA_KEY");
    }
}
