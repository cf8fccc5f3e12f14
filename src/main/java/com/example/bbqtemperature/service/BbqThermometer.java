package com.example.bbqtemperature.service;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

/**
 * The application: one instance for the whole process. It holds the state of the link to the
 * thermometer, which MyBbqBleService sets.
 */
public class BbqThermometer extends Application {

    private static BbqThermometer instance;

    // Link state, set by MyBbqBleService
    BluetoothGatt gatt;
    boolean connected;
    boolean connecting;
    // The thermometer has taken the pairing key and accepts target temperatures.
    boolean ready;
    // The thermometer sounds no alarm of its own, so the probe icons stay as they are.
    boolean alarmSilenced;
    // A reading equal to the low limit already alarms.
    boolean inclusiveLow;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BbqThermometer getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAlarmSilenced() {
        return alarmSilenced;
    }

    public boolean isInclusiveLow() {
        return inclusiveLow;
    }

    /**
     * Closes the link to the thermometer, after MyBbqBleService was stopped.
     */
    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
        connecting = false;
        ready = false;
    }
}
