package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Counts down the probes' timers and sends ACTION_COUNTDOWN_n and INTENT_TIME_FINISH.
 */
public class TimerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
