/*
 * Keeps one process-wide instance, reached through getInstance. It holds the GATT handle and the
 * link flags, which MyBbqBleService writes directly as package fields and the screens read through
 * the getters. At start it applies the stored language choice to the app's resources. close resets
 * only the link fields and leaves alarmSilenced and inclusiveLow as they are.
 */
package com.example.bbqtemperature.service;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The application: one instance for the whole process. It holds the state of the link to the
 * thermometer, which MyBbqBleService sets.
 */
public class BbqThermometer extends Application {

    private static BbqThermometer instance;
    // The languages of MoreActivity's switch, by the index it stores under "language"; 0 keeps the
    // system's
    private static final Locale[] LANGUAGES = {null, Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN,
            new Locale("es", "ES"), new Locale("nl", "NL"), new Locale("sv", "SE"), new Locale("no", "NO")};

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
        // Android creates the Application before any activity or service, so getInstance is
        // already set when they call it.
        instance = this;
        // This is the same preferences file that MyBbqBleService reads and writes.
        int language = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE).getInt("language", 0);
        // Index 0 keeps the system locale and an out-of-range value is ignored, so LANGUAGES[0] is
        // never used; for example, 2 switches to German.
        if (language > 0 && language < LANGUAGES.length) {
            Configuration config = getResources().getConfiguration();
            config.locale = LANGUAGES[language];
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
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
            // Releases the Bluetooth client. gatt is set to null so MyBbqBleService's checks drop
            // late callbacks of this link, and onStartCommand sees no link.
            gatt.close();
            gatt = null;
        }
        connected = false;
        connecting = false;
        ready = false;
    }
}
