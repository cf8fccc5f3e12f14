package com.example.bbqtemperature.activity;

import android.content.Context;
import android.content.Intent;

import app.bbq.core.model.AlarmRecord;

import com.example.bbqtemperature.service.PlayBellService;

/**
 * Raises the alarms: a probe past its limits (code 1-6 for channel 1-6), a timer that ended (code
 * 7-12 for channel 1-6) or a lost connection (code 0). An alarm stays pending until dismissed.
 */
public class AlarmChecker {

    // 1 once the alarm was ended from its notification; raiseAlarm sets 0.
    public static int state;
    // The alarm not yet dismissed, null when none.
    static AlarmRecord pendingAlarm;
    // Channels 1-6 whose temperature alarm is on; index 0 is unused.
    static boolean[] alarming = new boolean[7];

    private Context context;

    public AlarmChecker(Context context) {
        this.context = context;
    }

    public static void raiseAlarm(AlarmRecord record, Context context, int code) {
        pendingAlarm = record;
        state = 0;
        if (code >= 1 && code <= 6) {
            alarming[code] = true;
        }
        try {
            context.startService(new Intent(context, PlayBellService.class));
        } catch (IllegalStateException e) {
            // The app is in the background and may not start a service now.
        }
        // Refused while the app is in the background; BbqMainActivity shows it on resume.
        context.startActivity(new Intent(context, AlarmActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean hasPendingAlarm() {
        return pendingAlarm != null;
    }

    public boolean isAlarming(int ch) {
        return alarming[ch];
    }

    public void clearAlarm(int ch) {
        alarming[ch] = false;
    }

    /**
     * Ends the pending alarm and its sound.
     */
    public void dismiss() {
        pendingAlarm = null;
        context.stopService(new Intent(context, PlayBellService.class));
    }
}
