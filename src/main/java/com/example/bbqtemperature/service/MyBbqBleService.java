package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Talks to the thermometer over Bluetooth LE and sends what it reads to the screens as broadcasts.
 * Started with the extra "isExactMatch" (boolean) while pairing.
 */
public class MyBbqBleService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
