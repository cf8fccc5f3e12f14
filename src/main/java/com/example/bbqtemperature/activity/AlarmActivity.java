/*
 * Lists the alarm log and, when opened for a ringing alarm, shows that alarm above the list in the
 * same row layout. onCreate takes the pending alarm from AlarmChecker once, wires the buttons and
 * loads the log. Every later change, whether clearing all or a long press clearing one probe,
 * reloads the log through loadAlarms. The stop button broadcasts to the main screen so it mutes
 * the probe and scrolls to it, sends the finish broadcast and closes; back only closes.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.bbq.core.model.AlarmRecord;
import app.data.AlarmDao;
import app.divider.DividerItemDecoration;
import qlnet.com.smartbbqmeter.R;

/**
 * Shows the pending alarm and the alarm log. In: INTENT_DATA_KEY (boolean), false when opened from
 * the settings to read the log only.
 */
public class AlarmActivity extends BaseActivity implements View.OnClickListener {

    private boolean showAlarm;
    // The ringing alarm, null when the screen shows the log only
    private AlarmRecord alarm;
    private AlarmDao alarmDao;
    // The log, newest first
    private ArrayList<AlarmRecord> alarms = new ArrayList<>();
    private RecyclerView alarmList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // A missing extra defaults to true, so a plain start, such as from the notification, shows
        // the ringing alarm.
        showAlarm = getIntent().getBooleanExtra("INTENT_DATA_KEY", true);
        // The pending alarm is read only here, so an alarm raised while this screen is open does
        // not replace the one shown.
        alarm = showAlarm ? AlarmChecker.pendingAlarm : null;
        if (alarm != null) {
            showRecord(findViewById(R.id.alarm_ringing), alarm);
        } else {
            findViewById(R.id.alarm_ringing).setVisibility(View.GONE);
        }
        findViewById(R.id.alarm_stop).setOnClickListener(this);
        findViewById(R.id.alarm_back).setOnClickListener(this);
        findViewById(R.id.alarm_clear).setOnClickListener(this);
        alarmDao = new AlarmDao(this);
        alarmList = findViewById(R.id.alarm_list);
        alarmList.setLayoutManager(new LinearLayoutManager(this));
        alarmList.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        alarmList.setAdapter(new AlarmAdapter());
        loadAlarms();
    }

    // Shows the log and marks it read; the entries new until now show in bold.
    private void loadAlarms() {
        // Querying before markAllRead is what keeps this load's unread flags; swapping the two
        // calls would show every entry plain.
        alarms = alarmDao.queryAll();
        alarmDao.markAllRead();
        alarmList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Fills one row, both for the ringing alarm and for each log entry. The last line is the probe
     * label and the rarity, each followed by two spaces, then the time; with channel 0 it shows
     * the time alone, and a null rare is left out.
     */
    private void showRecord(View view, AlarmRecord record) {
        ((TextView) view.findViewById(R.id.alarm_title)).setText(AlarmChecker.titleOf(record));
        ((TextView) view.findViewById(R.id.alarm_hint)).setText(record.getHint());
        // The hint must not be null; an empty hint hides its line instead of leaving a blank gap.
        view.findViewById(R.id.alarm_hint).setVisibility(record.getHint().isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.alarm_probe)).setText((record.getCh() > 0
                ? getString(R.string.alarm_probe, record.getCh()) + "  " + (record.getRare() == null ? "" : record.getRare() + "  ")
                : "") + record.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_stop:
                // A temperature alarm mutes its probe; the main screen scrolls to the probe.
                if (alarm.getType() == 1) {
                    // Only temperature alarms, type 1, send the mute broadcast; disconnect and
                    // timer alarms skip it.
                    sendBroadcast(new Intent("com.example.bbqtemperature.REFRESH_ALARM_TIME")
                            .putExtra("INTENT_DATA_ID", alarm.getCh()));
                }
                if (alarm.getCh() > 0) {
                    // The list position is zero-based, e.g. channel 3 scrolls to position 2;
                    // alarms with channel 0 send no scroll.
                    sendBroadcast(new Intent("com.example.bbqtemperature.SCROLL_TO_CH")
                            .putExtra("CH_POSITION", alarm.getCh() - 1));
                }
                sendBroadcast(new Intent("com.example.bbqtemperature.NOTIFYCATION_FINISH"));
                finish();
                break;
            case R.id.alarm_back:
                finish();
                break;
            case R.id.alarm_clear:
                // Removes every stored entry; the ringing alarm above the list stays.
                alarmDao.deleteAll();
                loadAlarms();
                break;
        }
    }

    /**
     * Reads the outer alarms field on every call, so loadAlarms can swap in a new list without a
     * new adapter.
     */
    class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_alarm, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AlarmRecord record = alarms.get(position);
            // The title's weight is set on every bind because holders are recycled, so a bold row
            // must be reset to normal.
            showRecord(holder.itemView, record);
            ((TextView) holder.itemView.findViewById(R.id.alarm_title))
                    .setTypeface(null, record.getIsNew() == 1 ? Typeface.BOLD : Typeface.NORMAL);
            // A long press clears that probe's entries.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletes every entry that shares this row's channel, so on a channel 0 entry
                    // it clears all the no-probe alarms.
                    alarmDao.deleteByChannel(record.getCh());
                    loadAlarms();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return alarms.size();
        }
    }
}
