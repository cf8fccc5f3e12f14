package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sounds the alarm (sound_code) and vibrates (IS_VIB) until it is stopped.
 */
public class PlayBellService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
