/*
 * Draws the probe temperature lines through GraphView, which gets the channel flags, the
 * ChbbqRecord list, the shared probeLists and the unit setting once in onCreate. The activity
 * keeps no copies of readings of its own. A channel reading (SERVICE_CH0 to SERVICE_CH5), a probe
 * reset or a GRAPH_US broadcast only asks GraphView to redraw. The receiver is registered after
 * graphView is set, so it never fires on a null view, and it is unregistered in onDestroy.
 */
package com.example.bbqtemperature.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.TempRecord;

import com.example.bbqtemperature.view.GraphView;

import java.util.ArrayList;

import qlnet.com.smartbbqmeter.R;

/**
 * Temperature graph of the probes. In: INTENT_GRAPH (boolean[6], one per channel) and TREND_TARGET
 * (ArrayList of ChbbqRecord, channels 1 to 6).
 */
public class GraphActivity extends BaseActivity {

    // The readings of channels 1 to 6, handed over by BbqMainActivity, which keeps adding to them
    static ArrayList<ArrayList<TempRecord>> probeLists = new ArrayList<>();
    private boolean[] channelStates;
    private ArrayList<ChbbqRecord> records;
    private GraphView graphView;

    // New readings and resets redraw the lines; GRAPH_US brings new flags
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast carrying INTENT_GRAPH changes the flags; a reading or a reset keeps
            // the present ones.
            if (intent.hasExtra("INTENT_GRAPH")) {
                graphView.setChannelStates(intent.getBooleanArrayExtra("INTENT_GRAPH"));
            }
            // Every matched action redraws; the receiver takes no reading out of the intent.
            graphView.invalidate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        channelStates = getIntent().getBooleanArrayExtra("INTENT_GRAPH");
        // Unchecked cast: the starter must put an ArrayList of ChbbqRecord under TREND_TARGET.
        records = (ArrayList<ChbbqRecord>) getIntent().getSerializableExtra("TREND_TARGET");
        graphView = findViewById(R.id.graph_view);
        // The unit flag is read only here, so a unit change made elsewhere shows the next time
        // this screen opens.
        graphView.setData(channelStates, records, probeLists, prefs.getBoolean("UNIT_FLAG", defaultUnitFlag()));
        IntentFilter intentFilter = new IntentFilter("com.example.bbqtemperature.GRAPH_US");
        // The 0-based channel actions SERVICE_CH0 to SERVICE_CH5, one per probe, as
        // MyBbqBleService sends them.
        for (int i = 0; i < 6; i++) {
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH" + i);
        }
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_PROBE");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
