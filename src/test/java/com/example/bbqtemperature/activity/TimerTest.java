/*
 * Drives channel timers end to end under Robolectric. A tap on a channel's clock opens the timer
 * screen, and a drag on its minute wheel picks the length. Start hands the result back to the main
 * screen, and the TimerService that screen then starts is run by hand on the main looper. Tests
 * then move the looper clock on and check several things: the countdown and finish broadcasts the
 * service sends, the alarm log, and the clock label. One service controller is kept per test, so
 * later taps reach the service that is already counting.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.bbqtemperature.service.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import app.bbq.core.model.AlarmRecord;
import app.bbq.core.model.ChbbqRecord;
import app.data.AlarmDao;
import qlnet.com.smartbbqmeter.R;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created by the first tapTimer call and reused by every later call in the same test, so a
     * second channel or a Stop reaches the service already running. JUnit makes a new test
     * instance per test, so each test begins with null.
     */
    private ServiceController<TimerService> service;

    // Opens the channel's timer from its clock, turns the minute wheel and taps Start (or Stop)
    private TimeCountActivity tapTimer(BbqMainActivity main, int clockId, int minutes) {
        main.findViewById(clockId).performClick();
        // The clock tap must have gone through startActivityForResult. The recorded request's
        // intent both opens the timer screen and later matches the result back to it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        TimeCountActivity timer = Robolectric.buildActivity(TimeCountActivity.class, request.intent).setup().get();
        View wheel = timer.findViewById(R.id.wvMinutes);
        // One wheel row is taken as 40 dp converted to pixels, so the move events land whole rows
        // apart at any screen density.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // The press lands at y = 100 and each move goes one row higher, so with minutes = 2 the
        // finger ends at 100 - 2 × row, which the tests expect to pick two minutes. With 0, only
        // the press is sent and the wheel stays where it was.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= minutes; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 - i * row, 0));
        }
        timer.findViewById(R.id.tvTimeStart).performClick();
        // The result is handed to the main screen by hand, matched by the request intent. The main
        // screen then starts TimerService.
        shadowOf(main).receiveResult(request.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(TimerService.class, started).create();
        }
        // Each tap's command, Start or Stop, reaches the service through onStartCommand with the
        // intent the main screen sent.
        service.withIntent(started).startCommand(0, 1);
        // idle runs only what is due now, without moving the clock, so the first countdown
        // broadcast is already sent when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return timer;
    }

    private void advance(int seconds) {
        // Moves the main looper clock on and runs every task due in that span. This is how the
        // service's periodic countdown work runs in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The last INTENT_DATA_COUNT (or INTENT_DATA_ID) the action was sent with, -1 if never
    private int lastSent(String action, String extra) {
        // Broadcasts are kept in send order, so scanning from the end finds the newest one.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (("com.example.bbqtemperature." + action).equals(sent.get(i).getAction())) {
                // -1 also comes back when the newest matching intent lacks the extra.
                return sent.get(i).getIntExtra(extra, -1);
            }
        }
        return -1;
    }

    /**
     * Counts broadcasts of any action sent so far; comparing two counts shows whether anything was
     * sent between them.
     */
    private int countSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    @Test
    public void timerScreenStartsACountDownAndReturnsTheRecord() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        TimeCountActivity timer = tapTimer(main, R.id.ch1_iv_clock, 2);

        // Start closes the timer screen at once and hands the choice back with result code 207.
        assertTrue(timer.isFinishing());
        assertEquals(207, shadowOf(timer).getResultCode());
        Intent result = shadowOf(timer).getResultIntent();
        ChbbqRecord record = (ChbbqRecord) result.getSerializableExtra("INTENT_DATA_TIME");
        assertEquals(1, record.getChannel());
        assertTrue(record.isCount());
        // Two wheel rows give 120, because the count time is kept in seconds.
        assertEquals(120, record.getCountTime());
        assertTrue(result.getBooleanExtra("INTENT_HAS_TIME", false));
        TextView clock = main.findViewById(R.id.ch1_tv_clock);
        assertEquals(View.VISIBLE, clock.getVisibility());
        // Minutes then seconds, marked with the prime and double prime signs, so two minutes reads
        // as 2′0″.
        assertEquals("2\u20320\u2033", clock.getText().toString());
    }

    @Test
    public void twelfthsAtTheirEdges() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        tapTimer(main, R.id.ch1_iv_clock, 2);
        // Full at the start and through the first 10 s (a twelfth of 2 minutes)
        assertEquals(11, lastSent("ACTION_COUNTDOWN_1", "INTENT_DATA_COUNT"));
        advance(9);
        assertEquals(11, lastSent("ACTION_COUNTDOWN_1", "INTENT_DATA_COUNT"));
        advance(1);
        // At 10 s, one twelfth of 120 s has passed and the count falls from 11 to 10. It keeps
        // falling by one every 10 s, reaching 0 at 110 s and staying there.
        assertEquals(10, lastSent("ACTION_COUNTDOWN_1", "INTENT_DATA_COUNT"));
        advance(109);
        assertEquals(0, lastSent("ACTION_COUNTDOWN_1", "INTENT_DATA_COUNT"));
        // At 119 s the count is 0, yet no finish has been sent.
        assertEquals(-1, lastSent("INTENT_TIME_FINISH", "INTENT_DATA_ID"));
        advance(1);
        // At 120 s the finish broadcast names channel 1, and with no channel left running the
        // service stops itself.
        assertEquals(1, lastSent("INTENT_TIME_FINISH", "INTENT_DATA_ID"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void twoChannelsAtOnceTheShorterEndsWithItsAlarm() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        tapTimer(main, R.id.ch1_iv_clock, 2);
        // A 1-minute timer has 5 s twelfths. At 30 s channel 3 has dropped six steps, 11 - 6 = 5,
        // while channel 1 with 10 s steps has dropped three, to 8.
        tapTimer(main, R.id.ch3_iv_clock, 1);
        advance(30);
        assertEquals(8, lastSent("ACTION_COUNTDOWN_1", "INTENT_DATA_COUNT"));
        assertEquals(5, lastSent("ACTION_COUNTDOWN_3", "INTENT_DATA_COUNT"));
        advance(30);
        // At 60 s the shorter timer, channel 3, ends first and the main screen opens
        // AlarmActivity.
        assertEquals(3, lastSent("INTENT_TIME_FINISH", "INTENT_DATA_ID"));
        Intent alarm = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // The first logged alarm is channel 3's, with its set length as the hint.
        AlarmRecord logged = new AlarmDao(app).queryAll().get(0);
        assertEquals(3, logged.getCh());
        assertEquals("Timer ended", logged.getTitle());
        assertEquals("1\u20320\u2033", logged.getHint());
        // Channel 1 runs on
        advance(1);
        // At 61 s channel 1 has passed six of its 10 s twelfths, so 11 - 6 = 5. Its countdown goes
        // on and the service stays up.
        assertEquals(5, lastSent("ACTION_COUNTDOWN_1", "INTENT_DATA_COUNT"));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stoppedTimerSendsNothingMore() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        tapTimer(main, R.id.ch1_iv_clock, 2);
        advance(30);
        // A second tap on the running channel, with the wheel left untouched, acts as Stop.
        TimeCountActivity timer = tapTimer(main, R.id.ch1_iv_clock, 0);

        Intent result = shadowOf(timer).getResultIntent();
        assertFalse(((ChbbqRecord) result.getSerializableExtra("INTENT_DATA_TIME")).isCount());
        assertFalse(result.getBooleanExtra("INTENT_HAS_TIME", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Counted after the stop. Advancing 120 s, past the moment the 2-minute timer would have
        // ended, must then add no broadcast and log no alarm.
        int sent = countSent();
        advance(120);
        assertEquals(sent, countSent());
        assertTrue(new AlarmDao(app).queryAll().isEmpty());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ch1_tv_clock).getVisibility());
    }
}
