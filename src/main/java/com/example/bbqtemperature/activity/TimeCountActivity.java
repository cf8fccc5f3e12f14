package com.example.bbqtemperature.activity;

import android.os.Bundle;

import app.bbq.core.model.ChbbqRecord;

import qlnet.com.smartbbqmeter.R;

/**
 * Count-down timer of one probe. In: INTENT_DATA_KEY (ChbbqRecord). Started for request 219; answers
 * result 207 with INTENT_DATA_TIME (ChbbqRecord) and INTENT_HAS_TIME (boolean).
 */
public class TimeCountActivity extends BaseActivity {

    private ChbbqRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_count);
        record = (ChbbqRecord) getIntent().getSerializableExtra("INTENT_DATA_KEY");
    }
}
