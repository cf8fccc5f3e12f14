/*
 * Plays the alarm tone and the vibration pattern chosen in the shared preferences until the
 * service is destroyed or started again. Each start command first tears down whatever the previous
 * start set up, through stopBell. It then reads IS_ALARM, sound_code and IS_VIB and starts a new
 * ToneGenerator and Vibrator as needed. onDestroy runs the same teardown, so the two fields hold
 * whatever is sounding now and are null otherwise.
 */
package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Sounds the alarm (sound_code) and vibrates (IS_VIB) until it is stopped.
 */
public class PlayBellService extends Service {

    // The tone of sound_code 1 (bell), 2 (beep) and 3 (siren); each repeats until stopped.
    private static final int[] tones = {ToneGenerator.TONE_SUP_RINGTONE, ToneGenerator.TONE_SUP_CONGESTION,
            ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK};

    private ToneGenerator toneGenerator;
    private Vibrator vibrator;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping first means a second start never leaves an earlier tone or vibration running
        // after its handle has been replaced.
        stopBell();
        SharedPreferences prefs = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE);
        boolean isAlarm = prefs.getBoolean("IS_ALARM", true);
        // The default follows IS_ALARM: with no stored code it is 1 (the first tone) when alarms
        // are on, and 0 otherwise. Only codes 1 to tones.length play a tone. Code 0 or anything
        // outside that range, such as 4, skips the tone but still vibrates if IS_VIB allows it.
        int soundCode = prefs.getInt("sound_code", isAlarm ? 1 : 0);
        if (isAlarm && soundCode >= 1 && soundCode <= tones.length) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(tones[soundCode - 1]);
        }
        if (prefs.getBoolean("IS_VIB", true)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern is no delay, 800 ms on and 800 ms off. Repeat index 0 loops it from the
            // start until cancel is called.
            vibrator.vibrate(new long[]{0, 800, 800}, 0);
        }
        // Not sticky: if the process is killed, the system does not restart the bell.
        return START_NOT_STICKY;
    }

    private void stopBell() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            // release frees the generator, and clearing the field afterwards makes stopBell
            // harmless to call again.
            toneGenerator.release();
            toneGenerator = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onDestroy() {
        stopBell();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
