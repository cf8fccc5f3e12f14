/*
 * Drives the main screen, the alarm screen and the bell service end to end under Robolectric. It
 * broadcasts thermometer intents and then checks views, preferences, started services,
 * notifications and the alarm table. start stores presets for channels 1 and 2 and launches
 * BbqMainActivity. The send helper broadcasts and then idles the main looper, so the receivers
 * have run before each assert. A reflection helper sets private fields such as ready, inclusiveLow
 * and offlineCheckMs to reach states that a broadcast cannot set. Two tests poll with short sleeps
 * because some work runs on a timer thread.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;

import app.bbq.core.model.AlarmRecord;
import app.data.AlarmDao;
import app.data.ChbbqDao;
import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.PlayBellService;
import qlnet.com.smartbbqmeter.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Common prefix of the broadcast actions used below.
     */
    private static final String P = "com.example.bbqtemperature.";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<BbqMainActivity> controller;
    private BbqMainActivity main;

    @Before
    public void start() {
        // a beef preset on channel 1 (target 63 °C), a smoke range on channel 2 (100-120 °C)
        new ChbbqDao(app).updateChbbq(1, 0, "Beef", "Medium", 63f, 0f, 1, 0);
        new ChbbqDao(app).updateChbbq(2, 20, "Smoke", "Hot", 120f, 100f, 2, 0);
        controller = Robolectric.buildActivity(BbqMainActivity.class).setup();
        main = controller.get();
        // Clearing the activities started during setup lets each test see only what its own
        // broadcasts start.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void end() {
        // Ends the activity after each test. receiverShowsBatteryConnectionAndUnit builds a new
        // controller so that this still has one to end.
        controller.pause().stop().destroy();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers queued on the main looper, so the asserts that follow see
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void read(int ch, int celsius) {
        // Channels go 0-based in the action (channel 1 is SERVICE_CH0), with the reading in whole
        // °C as a short.
        send(new Intent(P + "SERVICE_CH" + (ch - 1)).putExtra("INTENT_DIANYA", (short) celsius));
    }

    private void battery(int voltage) {
        // Each battery reading is sent with the same full value of 6550.
        send(new Intent(P + "SERVICE_DIANYA").putExtra("INTENT_DIANYA", (short) voltage)
                .putExtra("INTENT_FULL_DIANYA", (short) 6550));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    private int alarms() {
        return new AlarmDao(app).queryAll().size();
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * would not be found.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void readingsColourCoverAndTarget() throws Exception {
        set(BbqThermometer.getInstance(), "ready", true);
        read(1, 50);
        assertEquals("50°", text(R.id.ch1_tv_temp));
        assertEquals(app.getColor(R.color.temp_color_normal), color(R.id.ch1_tv_temp));
        assertEquals(View.GONE, main.findViewById(R.id.ch1_fugai).getVisibility());
        Intent target = null;
        // The loop keeps the last matching broadcast.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getAction().equals(P + "SERVICE_TARGETTEMP")) {
                target = sent;
            }
        }
        // The target broadcast carries a 0-based byte channel id and the target in tenths: 63 °C
        // is sent as 630.
        assertEquals(0, target.getByteExtra("INTENT_DATA_ID", (byte) -1));
        assertEquals(630, target.getShortExtra("INTENT_DATA_HINT", (short) 0));
        read(1, 70);
        // 70 is past the 63 target, so the reading turns the alarm colour. On channel 2, 90 is
        // below the 100-120 range and also turns it.
        assertEquals(app.getColor(R.color.temp_color_alarm), color(R.id.ch1_tv_temp));
        read(2, 90);
        assertEquals(app.getColor(R.color.temp_color_alarm), color(R.id.ch2_tv_temp));

        // a silent probe is covered again: at once on CH1_NODATA, after two periods by the timer
        send(new Intent(P + "CH1_NODATA"));
        // CH1_NODATA clears channel 2's display, because the action number is 0-based like
        // SERVICE_CHn.
        assertEquals("--", text(R.id.ch2_tv_temp));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ch2_fugai).getVisibility());
        set(main, "offlineCheckMs", 5);
        read(3, 25);
        // the first commit's timer runs on its own thread: wait for it, within ten seconds
        for (int waited = 0; waited < 10000 && !text(R.id.ch3_tv_temp).equals("--"); waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("--", text(R.id.ch3_tv_temp));
    }

    @Test
    public void crossingRaisesAlarmWithSoundNotificationAndScreen() {
        // 70 is past channel 1's 63 target, so this single reading raises everything checked
        // below.
        read(1, 70);
        AlarmRecord record = new AlarmDao(app).queryAll().get(0);
        // Title, hint, meat and cook are joined with spaces.
        assertEquals("70°C Target temperature reached Beef Medium", record.getTitle() + " " + record.getHint()
                + " " + record.getMeat() + " " + record.getRare());
        assertEquals(PlayBellService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("Beef 70°C", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(AlarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // behind another screen the alarm waits for the main screen to come back
        controller.pause();
        read(2, 90);
        // While the screen is paused no alarm screen is started; the pending one starts on resume.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.resume();
        assertEquals(AlarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        send(new Intent(P + "SERVICE_CONNECT_FAILED"));
        // A lost connection logs an alarm with the disconnected text, which comes first as the
        // newest entry.
        assertEquals(app.getString(R.string.phone_disconnected), new AlarmDao(app).queryAll().get(0).getTitle());
        // commit writes the setting at once, so the next broadcast sees it.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putBoolean("IS_DISCON_ALARM", false).commit();
        send(new Intent(P + "SERVICE_CONNECT_FAILED"));
        // With the disconnect alarm turned off, the second failure adds nothing. The count stays
        // at the three entries logged above: two readings and one disconnect.
        assertEquals(3, alarms());
    }

    @Test
    public void bellSoundsAndVibratesUntilStopped() {
        // sound_code 3 selects the third tone, the emergency ringback; IS_ALARM and IS_VIB keep
        // their true defaults.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putInt("sound_code", 3).commit();
        ServiceController<PlayBellService> bell = Robolectric.buildService(PlayBellService.class).create().startCommand(0, 1);
        assertEquals(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Destroying the service runs stopBell, which cancels the vibration.
        bell.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void alarmScreenStopsMutesScrollsAndKeepsTheLog() {
        read(1, 70);
        read(2, 90);
        // With both channels alarmed, the screen titles the latest one (channel 2 at 90), lists
        // two entries and marks the log as read.
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals("Smoke 90°C", ((TextView) screen.findViewById(R.id.alarm_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.alarm_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, new AlarmDao(app).queryAll().get(0).getIsNew());

        screen.findViewById(R.id.alarm_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Stop ends the bell service, clears the notification and scrolls the main screen to
        // channel 2, the probe that alarmed last.
        assertEquals(PlayBellService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(main.findViewById(R.id.ch2).getTop(), main.findViewById(R.id.main_scroll).getScrollY());
        read(2, 80);
        // Another low reading on channel 2 adds no entry, because the probe has stayed below its
        // range since the last alarm.
        assertEquals(2, alarms());

        // the log from the settings: no alarm, one probe's entries, then all
        screen = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("INTENT_DATA_KEY", false)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_ringing).getVisibility());
        list = screen.findViewById(R.id.alarm_list);
        list.getChildAt(0).performLongClick();
        assertEquals(1, list.getAdapter().getItemCount());
        screen.findViewById(R.id.alarm_clear).performClick();
        assertEquals(0, alarms());
    }

    @Test
    public void receiverShowsBatteryConnectionAndUnit() {
        battery(6000);
        // 6000 shows as 65%, and the raw value is stored in HISTORY_DIAN.
        assertEquals("65%", text(R.id.batery_text));
        assertEquals(6000, app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).getInt("HISTORY_DIAN", 0));
        send(new Intent(P + "SERVICE_CONNECT_BROADCAST"));
        assertEquals(app.getString(R.string.one_way_connection), text(R.id.batery_text));
        send(new Intent(P + "SERVICE_CONNECT_FAILED"));
        assertEquals(app.getString(R.string.no_connection), text(R.id.batery_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_flash_dark).getVisibility());

        app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putBoolean("UNIT_FLAG", true).commit();
        send(new Intent(P + "SERVICE_SETUNIT"));
        // After the unit switch, the 63 °C target shows as 145° and a 50 °C reading as 122°, both
        // in whole Fahrenheit.
        assertEquals("145°", text(R.id.ch1_desired_temp));
        read(1, 50);
        assertEquals("122°", text(R.id.ch1_tv_temp));

        // Destroying the screen must leave no alarm pending. A new controller is built so that
        // end() has one to close.
        controller.pause().stop().destroy();
        assertFalse(AlarmChecker.hasPendingAlarm());
        controller = Robolectric.buildActivity(BbqMainActivity.class).setup();
    }

    @Test
    public void batteryPercentAtTheTableEndsAndItsFlatRun() {
        // Each pair is a voltage and the percent shown for it. Neighbouring voltages such as 5830
        // and 5831 pin down where the shown value jumps.
        int[][] shown = {{5580, 0}, {5581, 1}, {5830, 39}, {5831, 42}, {6455, 99}, {6456, 100}};
        for (int[] row : shown) {
            battery(row[0]);
            assertEquals(row[1] + "%", text(R.id.batery_text));
        }
    }

    @Test
    public void targetIsInclusive() {
        // 62 is one below the 63 target and stays quiet; 63 itself raises the alarm.
        read(1, 62);
        assertEquals(0, alarms());
        read(1, 63);
        assertEquals(1, alarms());
    }

    @Test
    public void lowLimitAlarmsOnlyWhenInclusive() throws Exception {
        // 100 equals channel 2's low limit. It raises no alarm by default, but one once
        // inclusiveLow is set.
        read(2, 100);
        assertEquals(0, alarms());
        set(BbqThermometer.getInstance(), "inclusiveLow", true);
        read(2, 100);
        assertEquals(1, alarms());
    }

    @Test
    public void oneAlarmPerCrossing() {
        // Staying past the target logs only once. Only falling back below it and crossing again
        // adds a second entry.
        read(1, 70);
        read(1, 75);
        assertEquals(1, alarms());
        read(1, 50);
        read(1, 70);
        assertEquals(2, alarms());
    }

    @Test
    public void muteHoldsTheProbeUntilItEnds() throws Exception {
        read(1, 70);
        // REFRESH_ALARM_TIME for channel 1 followed by NOTIFYCATION_FINISH mutes the probe, so the
        // same reading again logs nothing.
        send(new Intent(P + "REFRESH_ALARM_TIME").putExtra("INTENT_DATA_ID", 1));
        send(new Intent(P + "NOTIFYCATION_FINISH"));
        read(1, 70);
        assertEquals(1, alarms());
        // With AUTO_MINUTE at 0 and LENG_QUE sent, the next mute runs out, and a reading after
        // that raises the alarm again.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", 0).edit().putInt("AUTO_MINUTE", 0).commit();
        send(new Intent(P + "LENG_QUE"));
        send(new Intent(P + "REFRESH_ALARM_TIME").putExtra("INTENT_DATA_ID", 1));
        // the mute ends on the first commit's timer thread: read until it alarms, within ten seconds
        for (int waited = 0; waited < 10000 && alarms() < 2; waited += 10) {
            Thread.sleep(10);
            read(1, 70);
        }
        assertEquals(2, alarms());
    }
}
