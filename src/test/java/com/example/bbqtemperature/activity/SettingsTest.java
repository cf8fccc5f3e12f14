/*
 * Robolectric tests of the settings screens reached from the main screen: navigation, language,
 * unit, sound, toggles, alarm muting, FAQ, guide and forgetting the device. The helpers chain
 * together. click clicks a view, runs the main looper and returns the next started intent, and
 * open builds the activity that intent names with the intent's extras. pick turns a row's popup
 * wheel through drag, and paired stores an address and show_guide false so a screen behaves as it
 * does after pairing. Screens share state only through the SHAR_DATA_BBQ_120 preferences held in
 * prefs, which Robolectric resets between tests.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.bbqtemperature.service.BbqThermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.smartbbqmeter.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);

    // The framework's back, which Robolectric replaces by finish()
    @ForType(Activity.class)
    interface FrameworkBack {
        @Direct
        void onBackPressed();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The unchecked cast holds because every intent opened here names an activity, and passing
        // the intent on gives the screen its extras.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets anything the click posted to the main looper run before the intent is read;
        // null comes back if nothing was started.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void drag(View view, float dx, float dy) {
        // Sends a down at (300, 100), ten evenly spaced moves 10 ms apart, and an up at 110 ms at
        // the full offset; a dy of -80 moves 8 px per step to y 20.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 300 + dx * step / 10, 100 + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300 + dx, 100 + dy, 0));
        // The one second idle lets flings and scroll settling finish before the caller reads the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Opens the row's wheel, turns it by rows of 40 px and confirms
    private static void pick(Activity activity, int row, int rows) {
        activity.findViewById(row).performClick();
        // The application's latest popup window is read, so it must be the one this click just
        // opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The wheel is dragged upward 40 px per row; rows 2 gives -80 px.
        drag(popup.findViewById(R.id.pop_np), 0, -40 * rows);
        popup.findViewById(R.id.pop_ok).performClick();
        idle();
    }

    private Activity paired(Class<? extends Activity> screen) {
        // commit writes at once, so the screen built next already sees the address and skips the
        // guide.
        prefs.edit().putString("MOREN_STR", "00:11:22:33:44:55").putBoolean("show_guide", false).commit();
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        // The settings screen is reached through the main screen's top settings view, so it gets
        // the intent the app really sends.
        Activity more = open(click(paired(BbqMainActivity.class), R.id.tv_top_set));
        int[] rows = {R.id.rl_to_about, R.id.rl_to_info, R.id.rl_to_alarm, R.id.rl_to_device, R.id.rl_to_faq};
        Class<?>[] screens = {AboutActivity.class, InfoActivity.class, AlarmActivity.class, DeviceInfoActivity.class, FAQActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The same settings screen serves every row, and each click queues one intent, which
            // click reads and removes.
            Activity screen = open(click(more, rows[i]));
            assertSame(screens[i], screen.getClass());
        }
        // The feedback row exists in the layout but stays hidden.
        assertEquals(View.GONE, more.findViewById(R.id.rl_to_feedback).getVisibility());
    }

    @Test
    public void languageGermanThenAutoRestartsTheMainScreen() throws Exception {
        Activity more = paired(MoreActivity.class);
        // Two rows down gives language 2, which the next asserts tie to German text.
        pick(more, R.id.rl_language, 2);
        assertEquals(2, prefs.getInt("language", -1));
        // The language change starts a screen carrying INTENT_START_LANGUAGE_CHANGE true, and
        // opening it shows the cook type in German.
        Intent restart = shadowOf(more).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("INTENT_START_LANGUAGE_CHANGE", false));
        Activity main = open(restart);
        assertEquals("Keine Vorgabe", text(main, R.id.ch1_tv_cook_type));
        // Row 0 returns to English, read through getString so the check follows the resources the
        // new screen uses.
        pick(more, R.id.rl_language, 0);
        assertEquals(0, prefs.getInt("language", -1));
        assertEquals("No preset", open(shadowOf(more).getNextStartedActivity()).getString(R.string.main_no_preset));
    }

    @Test
    public void storedLanguageIsAppliedAtTheNextStart() throws Exception {
        prefs.edit().putString("MOREN_STR", "00:11:22:33:44:55").putBoolean("show_guide", false).putInt("language", 2).commit();
        // A new process: the Application created anew, then the launcher
        ((BbqThermometer) app).onCreate();
        Activity main = open(shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity());
        assertEquals("Keine Vorgabe", text(main, R.id.ch1_tv_cook_type));
    }

    @Test
    public void unitToggleIsFollowedByTheMainScreen() throws Exception {
        Activity main = paired(BbqMainActivity.class);
        Activity device = open(click(open(click(main, R.id.tv_top_set)), R.id.rl_to_device));
        // Each click flips the unit. The broadcast carries 25, so the main screen shows 77° after
        // the first click (25 × 9/5 + 32) and 25° after the second.
        for (String expected : new String[]{"77°", "25°"}) {
            device.findViewById(R.id.more_temp_unit_xuanze).performClick();
            // The broadcast is sent again on each pass so the main screen redraws in the current
            // unit.
            app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CH0").putExtra("INTENT_DIANYA", (short) 25));
            idle();
            assertEquals(expected, text(main, R.id.ch1_tv_temp));
        }
    }

    @Test
    public void chosenSoundIsStoredAndShown() throws Exception {
        Activity device = paired(DeviceInfoActivity.class);
        device.findViewById(R.id.rl_n).performClick();
        Intent request = shadowOf(device).getNextStartedActivity();
        // The request carries the stored sound code, 1 here.
        assertEquals(1, request.getIntExtra("sound_code", -1));
        Activity sound = open(request);
        ListView sounds = sound.findViewById(R.id.sound_list);
        // Picking row 3 sets the sound screen's result, which receiveResult then hands to the
        // device screen by hand.
        sounds.performItemClick(sounds.getChildAt(3), 3, 3);
        shadowOf(device).receiveResult(request, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
        assertEquals(3, prefs.getInt("sound_code", -1));
        // Code 3 is stored and its name, Siren, shows on the device screen.
        assertEquals("Siren", text(device, R.id.tvSoundName));
    }

    @Test
    public void togglesAndLabels() {
        // These values must be stored before the screen is built, which turns them into the labels
        // iBBQ 4X and Firmware V2.3.
        prefs.edit().putInt("PROBE_COUNT", 4).putInt("mainVersions", 2).putInt("secondVersions", 3).commit();
        Activity device = paired(DeviceInfoActivity.class);
        assertEquals("iBBQ 4X", text(device, R.id.Easy_BBQ_text));
        assertEquals("Firmware V2.3", text(device, R.id.tvFirmwareVersion));
        // Both switches start on: one click gives false, a second gives true, and the default !on
        // fails the check if a key was never written.
        for (boolean on : new boolean[]{false, true}) {
            device.findViewById(R.id.more_temp_vib_xuanze).performClick();
            device.findViewById(R.id.more_temp_alarm_da).performClick();
            assertTrue(prefs.getBoolean("IS_VIB", !on) == on && prefs.getBoolean("IS_DISCON_ALARM", !on) == on);
        }
    }

    @Test
    public void languageRowIsStoredAndShownAgain() {
        paired(DeviceInfoActivity.class).findViewById(R.id.tvGerman).performClick();
        assertEquals(2, prefs.getInt("language", -1));
        Activity reopened = paired(DeviceInfoActivity.class);
        // Building the screen again shows the stored choice by giving that row the main colour.
        assertEquals(app.getColor(R.color.main_color), ((TextView) reopened.findViewById(R.id.tvGerman)).getCurrentTextColor());
    }

    @Test
    public void muteMinutes25MuteAnAlarmFor25Minutes() throws Exception {
        BbqMainActivity main = (BbqMainActivity) paired(BbqMainActivity.class);
        final List<Long> delays = new ArrayList<>();
        // alarmTimer is swapped by reflection for a Timer whose schedule only records the delay,
        // so the mute time is read without waiting.
        Field timer = BbqMainActivity.class.getDeclaredField("alarmTimer");
        timer.setAccessible(true);
        timer.set(main, new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                delays.add(delay);
            }
        });
        // connected is set on the singleton so the code reached by the broadcast sees a connected
        // state.
        Field connected = BbqThermometer.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(BbqThermometer.getInstance(), true);
        Activity device = open(click(open(click(main, R.id.tv_top_set)), R.id.rl_to_device));
        // Four rows down on the wheel gives 25 minutes.
        pick(device, R.id.rl_jg, 4);
        assertEquals("25 minutes", text(device, R.id.text_alarm_jg));
        // The broadcast with INTENT_DATA_ID 1 must schedule exactly one task of 25 × 60 × 1000 =
        // 1,500,000 ms.
        app.sendBroadcast(new Intent("com.example.bbqtemperature.REFRESH_ALARM_TIME").putExtra("INTENT_DATA_ID", 1));
        idle();
        assertEquals(List.of(25 * 60 * 1000L), delays);
    }

    @Test
    public void faqOpensTheThirdAnswerAndBackReturnsToTheList() {
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).setup();
        // a recreated screen shows its list once
        Activity faq = controller.recreate().get();
        // One child in the container shows the list was not added a second time.
        assertEquals(1, ((ViewGroup) faq.findViewById(R.id.container)).getChildCount());
        ListView questions = faq.findViewById(R.id.faq_list);
        // Position 2, the third question, opens its answer in place of the list.
        questions.performItemClick(questions.getChildAt(2), 2, 2);
        idle();
        assertEquals("Probes are NOT waterproof", text(faq, R.id.faq_question));
        assertTrue(text(faq, R.id.faq_answer).startsWith("Submerging probes"));
        reflector(FrameworkBack.class, faq).onBackPressed();
        // After back, faq_answer is gone from the view tree, so findViewById returns null.
        assertEquals(null, faq.findViewById(R.id.faq_answer));
    }

    @Test
    public void guideSwipedThroughAndSkippedIsNotShownAgain() throws Exception {
        // Only the address is stored and show_guide is unset, so the launcher goes to the guide.
        prefs.edit().putString("MOREN_STR", "00:11:22:33:44:55").commit();
        Activity guide = open(shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity());
        ViewPager pages = guide.findViewById(R.id.vpGuide);
        // Each 250 px left drag turns one page, so two drags end on page 2, and the indicator's
        // third dot is enabled to match.
        drag(pages, -250, 0);
        drag(pages, -250, 0);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(((ViewGroup) guide.findViewById(R.id.indicator)).getChildAt(2).isEnabled());
        ((ViewGroup) pages.getParent()).getChildAt(0).performClick();
        // The pager parent's first child finishes the guide, and the next launch goes straight to
        // the main screen, so the skip is remembered.
        assertTrue(guide.isFinishing());
        assertSame(BbqMainActivity.class, open(shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity()).getClass());
    }

    @Test
    public void soundCodeZeroTurnsTheAlarmOff() {
        Activity device = paired(DeviceInfoActivity.class);
        // Code 0 turns IS_ALARM off and 2 turns it on again. The default is always the opposite of
        // the expected value, so a missing key fails the check.
        for (int code : new int[]{0, 2}) {
            device.findViewById(R.id.rl_n).performClick();
            Intent request = shadowOf(device).getNextStartedActivity();
            shadowOf(device).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("sound_code", code));
            assertEquals(code != 0, prefs.getBoolean("IS_ALARM", code == 0));
        }
    }

    @Test
    public void forgetDeviceResetsThePrefsAndLeadsToPairing() {
        // Non-default values are stored first, so the asserts below show the reset and not values
        // that were never set.
        prefs.edit().putInt("PROBE_COUNT", 4).putString("pin_code", "1234").putBoolean("scan_have_data", true).commit();
        Activity device = paired(DeviceInfoActivity.class);
        device.findViewById(R.id.device_delete).performClick();
        // The device is forgotten only once the dialog's confirm_ok is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        assertEquals(PairActivity.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
        assertTrue(device.isFinishing());
        // Each default differs from the expected reset value; for example, PROBE_COUNT and MIYAO
        // read -1 although the default is 0.
        assertEquals("NO_ADDRESS", prefs.getString("MOREN_STR", ""));
        assertEquals(-1, prefs.getInt("PROBE_COUNT", 0));
        assertEquals(-1, prefs.getInt("MIYAO", 0));
        assertEquals(1, prefs.getInt("mainVersions", 0));
        // Joining pin_code and bbq_name gives an empty string only if both are stored as empty,
        // since a missing key would add the text null.
        assertEquals("", prefs.getString("pin_code", null) + prefs.getString("bbq_name", null));
        assertTrue(prefs.getBoolean("is_first_oncreate", false) && !prefs.getBoolean("scan_have_data", true));
    }
}
