/*
 * Lists the four sound names by code in a single-choice list and checks the code that came in. A
 * tap makes that position the new code and sets the RESULT_OK answer at once. The back button only
 * finishes, so leaving without a tap returns RESULT_CANCELED.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.bbq.core.util.UnitConverter;

import qlnet.com.smartbbqmeter.R;

/**
 * Picks the alarm sound. In: sound_code (int, 0 = alarm off). Started for request 123; answers
 * RESULT_OK with sound_code (int).
 */
public class SelectAlarmSoundActivity extends BaseActivity {

    private int soundCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_alarm_sound);
        soundCode = getIntent().getIntExtra("sound_code", 0);
        // Code 0 is alarm off; 1 to 3 are PlayBellService's sounds.
        String[] names = new String[4];
        for (int code = 0; code < names.length; code++) {
            // names[code] sits at list position code; the click handler relies on this to use a
            // position directly as a code.
            names[code] = getString(UnitConverter.getSoundName(code));
        }
        ListView soundList = findViewById(R.id.sound_list);
        soundList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Checks the incoming code, which is 0 when the starter passes none.
        soundList.setItemChecked(soundCode, true);
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped sound becomes the answer; back returns it.
                soundCode = position;
                // Overwritten by every tap, so the last tap before leaving is the answer.
                setResult(RESULT_OK, new Intent().putExtra("sound_code", soundCode));
            }
        });
        findViewById(R.id.more_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
