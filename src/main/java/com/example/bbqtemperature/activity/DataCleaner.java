/*
 * Resets AlarmChecker's shared fields so no alarm carries over; mainInFront is left as it is.
 */
package com.example.bbqtemperature.activity;

import java.util.Arrays;

/**
 * Drops the alarm state kept in memory when the main screen goes.
 */
public class DataCleaner {

    public static void clear() {
        AlarmChecker.pendingAlarm = null;
        AlarmChecker.state = 0;
        Arrays.fill(AlarmChecker.alarming, false);
    }
}
