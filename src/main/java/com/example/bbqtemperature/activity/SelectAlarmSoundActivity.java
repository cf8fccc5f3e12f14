package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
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

    // The tone each sound code plays, as PlayBellService sounds it; code 0 is alarm off.
    private static final int[] TONES = {0, ToneGenerator.TONE_SUP_RINGTONE,
            ToneGenerator.TONE_SUP_CONGESTION, ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK};

    private int soundCode;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_alarm_sound);
        soundCode = getIntent().getIntExtra("sound_code", 0);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        String[] names = new String[TONES.length];
        for (int code = 0; code < names.length; code++) {
            names[code] = getString(UnitConverter.getSoundName(code));
        }
        ListView soundList = (ListView) findViewById(R.id.sound_list);
        soundList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        soundList.setItemChecked(soundCode, true);
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped sound plays and becomes the answer; back returns it.
                soundCode = position;
                toneGenerator.stopTone();
                if (soundCode != 0) {
                    toneGenerator.startTone(TONES[soundCode], 1000);
                }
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

    @Override
    protected void onDestroy() {
        toneGenerator.release();
        super.onDestroy();
    }
}
