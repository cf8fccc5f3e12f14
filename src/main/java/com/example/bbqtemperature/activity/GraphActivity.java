package com.example.bbqtemperature.activity;

import android.os.Bundle;

import app.bbq.core.model.ChbbqRecord;

import java.util.ArrayList;

import qlnet.com.smartbbqmeter.R;

/**
 * Temperature graph of the probes. In: INTENT_GRAPH (boolean[6], one per channel) and TREND_TARGET
 * (ArrayList of ChbbqRecord, channels 1 to 6).
 */
public class GraphActivity extends BaseActivity {

    private boolean[] channelStates;
    private ArrayList<ChbbqRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        channelStates = getIntent().getBooleanArrayExtra("INTENT_GRAPH");
        records = (ArrayList<ChbbqRecord>) getIntent().getSerializableExtra("TREND_TARGET");
    }
}
