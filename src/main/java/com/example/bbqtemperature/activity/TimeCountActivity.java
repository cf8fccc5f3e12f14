/*
 * Sets a probe's count-down on an hour wheel and a minute wheel, and starts or stops it. The
 * wheels open at the record's countTime in seconds, and their listeners keep hours and minutes up
 * to date. Start or Stop toggles isCount, hands the record to TimerService and returns result 207
 * with the record and the new flag. Cancel finishes without a result.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bbq.core.model.ChbbqRecord;

import com.example.bbqtemperature.service.TimerService;
import com.example.bbqtemperature.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.smartbbqmeter.R;

/**
 * Count-down timer of one probe. In: INTENT_DATA_KEY (ChbbqRecord). Started for request 219; answers
 * result 207 with INTENT_DATA_TIME (ChbbqRecord) and INTENT_HAS_TIME (boolean).
 */
public class TimeCountActivity extends BaseActivity implements View.OnClickListener {

    private ChbbqRecord record;
    private WheelView hourWheel, minuteWheel;
    private int hours, minutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_count);
        record = (ChbbqRecord) getIntent().getSerializableExtra("INTENT_DATA_KEY");
        hourWheel = findViewById(R.id.wvHours);
        minuteWheel = findViewById(R.id.wvMinutes);
        hourWheel.setItems(numbers(24));
        minuteWheel.setItems(numbers(60));
        // The wheels start at the last count time
        hours = record.getCountTime() / 3600;
        minutes = record.getCountTime() / 60 % 60;
        hourWheel.setSeletion(hours);
        minuteWheel.setSeletion(minutes);
        hourWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                hours = selectedIndex - 1;
            }
        });
        minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                minutes = selectedIndex - 1;
            }
        });
        TextView startButton = findViewById(R.id.tvTimeStart);
        if (record.isCount()) {
            // A running count-down turns the button into Stop; onClick branches on the same
            // isCount.
            startButton.setText(R.string.timer_stop);
        }
        startButton.setOnClickListener(this);
        findViewById(R.id.ivTimeCancel).setOnClickListener(this);
    }

    /**
     * Builds the wheel labels 0 to count - 1; for example, 24 gives the hours 0 to 23.
     */
    private List<String> numbers(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(String.valueOf(i));
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivTimeCancel) {
            finish();
            return;
        }
        // Start counts down the time on the wheels, Stop ends the running count-down
        if (!record.isCount()) {
            // Starting takes the wheel time in seconds, so 2 hours and 15 minutes give 8100;
            // stopping keeps the old count time.
            record.setCountTime(hours * 3600 + minutes * 60);
            if (record.getCountTime() == 0) {
                // A zero time leaves the screen open and changes neither the record nor the timer.
                return;
            }
        }
        record.setCount(!record.isCount());
        // TimerService gets the record after its flag was toggled.
        startService(new Intent(this, TimerService.class).putExtra("INTENT_DATA_KEY", record));
        // The result carries the same record, with the new countTime and flag.
        setResult(207, new Intent().putExtra("INTENT_DATA_TIME", record)
                .putExtra("INTENT_HAS_TIME", record.isCount()));
        finish();
    }
}
