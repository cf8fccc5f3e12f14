/*
 * Keeps the alarm state in static fields, so every instance and the screens that read them share
 * one pending alarm and one set of channel flags. raiseAlarm records the alarm, starts the bell
 * service and posts the notification that opens the alarm screen. It also starts that screen at
 * once when the main screen is in front. dismiss undoes all of this together; clearAlarm clears
 * one channel's flag only.
 */
package com.example.bbqtemperature.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;

import app.bbq.core.model.AlarmRecord;

import com.example.bbqtemperature.service.PlayBellService;

import qlnet.com.smartbbqmeter.R;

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
    // True while the main screen is in front; it shows a pending alarm on resume otherwise.
    static boolean mainInFront;
    private static final String CHANNEL_ID = "alarm";
    private static final int NOTIFICATION_ID = 1;

    private Context context;

    public AlarmChecker(Context context) {
        this.context = context;
    }

    /**
     * Only one alarm is kept: a new one replaces the pending record and, since the notification id
     * is fixed, the notification shown. Codes 0 and 7-12 set no channel flag.
     */
    public static void raiseAlarm(AlarmRecord record, Context context, int code) {
        pendingAlarm = record;
        state = 0;
        if (code >= 1 && code <= 6) {
            alarming[code] = true;
        }
        try {
            // Starting the service can be refused; the catch lets the notification still be
            // posted.
            context.startService(new Intent(context, PlayBellService.class));
        } catch (IllegalStateException e) {
            // The app is in the background and may not start a service now.
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // From Android 8 a notification needs a channel, so the channel is created and the builder
        // is rebuilt with its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.title_alarm), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        // Tapping the notification opens AlarmActivity with no extras, so it shows the pending
        // alarm; FLAG_IMMUTABLE meets the mutability flag newer Android versions require.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(titleOf(record))
                .setContentText(record.getHint())
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AlarmActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .build());
        // Otherwise BbqMainActivity shows it on resume.
        if (mainInFront) {
            context.startActivity(new Intent(context, AlarmActivity.class));
        }
    }

    // The meat, none on a probe without preset, and the title, e.g. "Beef 70°C"
    static String titleOf(AlarmRecord record) {
        // Example: a null meat and the title "Timer" give " Timer", and trim drops the leading
        // space to leave "Timer".
        return ((record.getMeat() == null ? "" : record.getMeat()) + " " + record.getTitle()).trim();
    }

    public static boolean hasPendingAlarm() {
        return pendingAlarm != null;
    }

    /**
     * ch must be 0-6: the array has seven slots, and raiseAlarm never sets index 0.
     */
    public boolean isAlarming(int ch) {
        return alarming[ch];
    }

    public void clearAlarm(int ch) {
        alarming[ch] = false;
    }

    /**
     * Ends the pending alarm, its sound and its notification. A probe still past its limits alarms
     * again once its mute ends.
     */
    public void dismiss() {
        pendingAlarm = null;
        // Clears every channel's flag, not only the one that raised the pending alarm.
        Arrays.fill(alarming, false);
        context.stopService(new Intent(context, PlayBellService.class));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
