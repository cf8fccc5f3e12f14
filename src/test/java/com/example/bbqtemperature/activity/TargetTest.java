/*
 * Robolectric tests of choosing a cooking target for each probe channel and of editing the meat
 * list, starting from a BbqMainActivity built for each test instance. open clicks a view, saves
 * the activity started for a result in started, and builds that screen with the same intent. back
 * hands the finished screen's result to the caller with that same saved intent, so each back must
 * follow the open it answers. row binds a fresh view holder for a list position, and lastBroadcast
 * finds the newest broadcast with a given action, so the checks can read what the screens sent.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.bbq.core.model.ChbbqRecord;
import qlnet.com.smartbbqmeter.R;

@RunWith(RobolectricTestRunner.class)
public class TargetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built as a field, so each test gets its own main screen that is already set up.
     */
    private BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
    /**
     * Every open overwrites this field, and back uses the newest value.
     */
    private ShadowActivity.IntentForResult started;

    private Activity open(Activity from, int viewId) throws Exception {
        return open(from, from.findViewById(viewId));
    }

    // Clicks a view of `from` and opens the screen it starts
    private Activity open(Activity from, View view) throws Exception {
        view.performClick();
        started = shadowOf(from).getNextStartedActivityForResult();
        // asSubclass fails at once if the intent names a class that is not an activity.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    // Hands the finished screen's result back to `to`
    private void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private View row(Activity list, int position) {
        RecyclerView.Adapter adapter = ((RecyclerView) list.findViewById(R.id.rvMeats)).getAdapter();
        // Creating and binding a holder by hand gives a clickable row for any position, such as
        // 23, whether or not the list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.findViewById(R.id.rvMeats), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    // Adds a custom meat through the list's "+" dialog
    private void addMeat(Activity list, String name, String temp) {
        list.findViewById(R.id.ivAdd).performClick();
        // The latest alert dialog is read, so it must be the one the + click just showed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etMeatName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etMeatTemp)).setText(temp);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(Activity activity, View parent, int id) {
        // A null parent searches the whole screen; otherwise only the given row is searched.
        return ((TextView) (parent == null ? activity.findViewById(id) : parent.findViewById(id))).getText().toString();
    }

    private ChbbqRecord choose(int channelView, int position) throws Exception {
        Activity list = open(main, channelView);
        row(list, position).performClick();
        // The pick must finish with result code 206 before the result is handed back.
        assertEquals(206, shadowOf(list).getResultCode());
        back(main, list);
        return (ChbbqRecord) shadowOf(list).getResultIntent().getSerializableExtra("INTENT_DATA_KEY");
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searching from the end makes the newest match win; null means no such broadcast was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void choosingAMeatSetsTheProbeTarget() throws Exception {
        // Position 2 is Beef, Medium, with a high of 60.
        ChbbqRecord beef = choose(R.id.ch1_iv_temp, 2);
        assertEquals("Beef", beef.getMeatName());
        assertEquals("Medium", beef.getCookType());
        assertTrue(beef.isEnabled());
        assertEquals("60°", text(main, null, R.id.ch1_desired_temp));
        assertEquals(1, lastBroadcast("com.example.bbqtemperature.REFRESH_PROBE_DESIR").getByteExtra("INTENT_DATA_ID", (byte) 0));
        Intent target = lastBroadcast("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        // The channel 1 view sends INTENT_DATA_ID 0 here but 1 in the refresh broadcast, and 60°
        // goes out as 600 with -3000 as the count.
        assertEquals(0, target.getByteExtra("INTENT_DATA_ID", (byte) 9));
        assertEquals(600, target.getShortExtra("INTENT_DATA_HINT", (short) 0));
        assertEquals(-3000, target.getShortExtra("INTENT_DATA_COUNT", (short) 0));

        Activity list = open(main, R.id.ch1_iv_temp);
        list.findViewById(R.id.tvNoPreset).performClick();
        back(main, list);
        assertEquals(View.GONE, main.findViewById(R.id.ch1_rl_temp).getVisibility());
        assertEquals("No preset", text(main, null, R.id.ch1_tv_cook_type));
        // No preset hides the temperature row and sends 3020 as the hint.
        assertEquals(3020, lastBroadcast("com.example.bbqtemperature.SERVICE_TARGETTEMP").getShortExtra("INTENT_DATA_HINT", (short) 0));
    }

    @Test
    public void meatEditSavesResetsAndDeletes() throws Exception {
        Activity list = open(main, R.id.ch1_iv_temp);
        Activity edit = open(list, row(list, 2).findViewById(R.id.ivEdit));
        // The Beef edit screen shows no lowest setting.
        assertEquals(View.GONE, edit.findViewById(R.id.llLowest).getVisibility());
        // One press of increase raises 60 to 61, which the list shows as 61°C after the save.
        edit.findViewById(R.id.ivHighestIncrease).performClick();
        edit.findViewById(R.id.ivSave).performClick();
        back(list, edit);
        assertEquals("61°C", text(list, row(list, 2), R.id.tvMeatTemp));

        edit = open(list, row(list, 2).findViewById(R.id.ivEdit));
        // Reset puts the high back to 60 before it is saved.
        edit.findViewById(R.id.tvReset).performClick();
        assertEquals("60°", text(edit, null, R.id.tvHighestTemp));
        edit.findViewById(R.id.ivSave).performClick();
        back(list, edit);
        assertEquals("60°C", text(list, row(list, 2), R.id.tvMeatTemp));

        // The list holds 23 meats at positions 0 to 22, so the added Brisket lands at 23, and
        // deleting it brings the count back to 23.
        addMeat(list, "Brisket", "95");
        assertEquals("Brisket", text(list, row(list, 23), R.id.tvMeatName));
        edit = open(list, row(list, 23).findViewById(R.id.ivEdit));
        edit.findViewById(R.id.tvDelete).performClick();
        back(list, edit);
        assertEquals(23, ((RecyclerView) list.findViewById(R.id.rvMeats)).getAdapter().getItemCount());
    }

    @Test
    public void probeColourIsKeptAndResetClearsHistory() throws Exception {
        Activity probe = open(main, R.id.ch4_set);
        // The sixth swatch stores 5 under CH_COLOR_4, and a new main screen draws main_c6 for
        // channel 4.
        probe.findViewById(R.id.tvColor6).performClick();
        // Reset sends REFRESH_PROBE with id 4 and ends the screen with result 213.
        probe.findViewById(R.id.tvResetProbe).performClick();
        assertEquals(4, lastBroadcast("com.example.bbqtemperature.REFRESH_PROBE").getByteExtra("INTENT_DATA_ID", (byte) 0));
        assertEquals(213, shadowOf(probe).getResultCode());
        back(main, probe);
        assertEquals(5, app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).getInt("CH_COLOR_4", 0));
        // A new main screen shows the colour is read back from the preferences and not kept in
        // memory.
        BbqMainActivity restarted = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        assertEquals(R.drawable.main_c6, shadowOf(restarted.findViewById(R.id.ch4_set).getBackground()).getCreatedFromResId());
    }

    @Test
    public void iconIndexOfAChoice() throws Exception {
        // A preset's icon index equals its list position, here 21.
        assertEquals(21, choose(R.id.ch1_iv_temp, 21).getIconIndex());
        Activity list = open(main, R.id.ch2_iv_temp);
        list.findViewById(R.id.tvNoPreset).performClick();
        ChbbqRecord none = (ChbbqRecord) shadowOf(list).getResultIntent().getSerializableExtra("INTENT_DATA_KEY");
        // No preset gives icon index -1 and a disabled record.
        assertEquals(-1, none.getIconIndex());
        assertFalse(none.isEnabled());
    }

    @Test
    public void rangeModeKeepsItsLow() throws Exception {
        // Position 21 uses mode 2 and keeps its low of 52, which goes out as 520 in
        // INTENT_DATA_COUNT.
        ChbbqRecord smoke = choose(R.id.ch2_iv_temp, 21);
        assertEquals(2, smoke.getTempMode());
        assertEquals(52f, smoke.getLowTemp(), 0.001f);
        assertEquals(520, lastBroadcast("com.example.bbqtemperature.SERVICE_TARGETTEMP").getShortExtra("INTENT_DATA_COUNT", (short) 0));
        assertEquals("52°", text(main, null, R.id.ch2_desired_low));
    }

    @Test
    public void unitConversionBothWays() throws Exception {
        // With UNIT_FLAG true the list shows °F, so Beef's 60 becomes 140°F (60 × 9/5 + 32).
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit().putBoolean("UNIT_FLAG", true).commit();
        Activity list = open(main, R.id.ch3_iv_temp);
        assertEquals("140°F", text(list, row(list, 2), R.id.tvMeatTemp));
        // 203°F entered is stored as 95°C, since (203 - 32) × 5/9 = 95; the custom meat sits at
        // position 23 and takes 23 as its icon index.
        addMeat(list, "Brisket", "203");
        row(list, 23).performClick();
        ChbbqRecord brisket = (ChbbqRecord) shadowOf(list).getResultIntent().getSerializableExtra("INTENT_DATA_KEY");
        assertEquals(95f, brisket.getHighTemp(), 0.001f);
        assertTrue(brisket.isCustom());
        assertEquals(23, brisket.getIconIndex());
    }
}
