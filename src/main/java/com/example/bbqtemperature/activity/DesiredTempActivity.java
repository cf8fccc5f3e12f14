/*
 * Lists the preset meats followed by the custom ones and lets the user pick one for the probe
 * received in the intent, add a custom meat or open a meat for editing. Picking a meat, or
 * choosing no preset, writes the values into the record, broadcasts the new target to the
 * thermometer service and returns the record as the result. The list is read again after the
 * editor reports a save or a delete, and after a custom meat is added.
 */
package com.example.bbqtemperature.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.HistoryItem;
import app.bbq.core.util.UnitConverter;
import app.data.MeatDao;
import app.divider.DividerItemDecoration;

import qlnet.com.smartbbqmeter.R;

/**
 * Target temperature of one probe, chosen from the meat list. In: INTENT_DATA_KEY (ChbbqRecord).
 * Started for request 218; answers result 206 with INTENT_DATA_KEY (ChbbqRecord).
 */
public class DesiredTempActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for MeatEditActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_MEAT_EDIT = 221;
    private ChbbqRecord record;
    private MeatDao meatDao;
    /**
     * Read once in onCreate from UNIT_FLAG: true shows and takes input in Fahrenheit, false in
     * Celsius; stored values stay Celsius either way.
     */
    private boolean unitFlag;
    // the 23 presets, then the custom meats
    private ArrayList<HistoryItem> meats = new ArrayList<>();
    /**
     * Created with the field, before onCreate; it reads the meats field on each call, so loadMeats
     * can replace the list.
     */
    private MeatAdapter adapter = new MeatAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desired_temp);
        // The extra must be present; the title and every later step use this record.
        record = (ChbbqRecord) getIntent().getSerializableExtra("INTENT_DATA_KEY");
        meatDao = new MeatDao(this);
        unitFlag = prefs.getBoolean("UNIT_FLAG", defaultUnitFlag());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.target_title, record.getChannel()));
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivAdd).setOnClickListener(this);
        findViewById(R.id.tvNoPreset).setOnClickListener(this);
        RecyclerView meatList = findViewById(R.id.rvMeats);
        meatList.setLayoutManager(new LinearLayoutManager(this));
        meatList.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        meatList.setAdapter(adapter);
        loadMeats();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivAdd:
                addMeat();
                break;
            case R.id.tvNoPreset:
                choose(null);
                break;
        }
    }

    /**
     * MeatEditActivity answers 223 (saved) or 222 (deleted); the list is read again for both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the editor with back, keeps the list as it is.
        if (requestCode == REQUEST_CODE_MEAT_EDIT && (resultCode == 223 || resultCode == 222)) {
            loadMeats();
        }
    }

    private void loadMeats() {
        // Presets come first and custom meats are appended after them.
        meats = meatDao.getAllMeats();
        meats.addAll(meatDao.getCustomMeats());
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the record the meat's preset, or no preset for null, and returns it to the main screen.
     * A preset's icon index is its row (0-22), a custom meat's is 23.
     */
    private void choose(HistoryItem meat) {
        // With no preset only enabled and the icon change; the meat name, targets and mode from
        // before stay in the record.
        record.setEnabled(meat != null);
        if (meat == null) {
            record.setIconIndex(-1);
        } else {
            // Example: a preset with id 5 gets icon 4; any custom meat gets 23 whatever its id.
            record.setIconIndex(meat.getGroupId() == 100 ? 23 : meat.getId() - 1);
            record.setCustom(meat.getGroupId() == 100);
            record.setMeatName(meat.getName());
            record.setCookType(meat.getCook());
            record.setHighTemp(meat.getTemp());
            record.setLowTemp(meat.getLow());
            record.setTempMode(meat.getType());
            // the main screen re-arms the probe's alarm
            Intent refresh = new Intent("com.example.bbqtemperature.REFRESH_PROBE_DESIR");
            // This broadcast carries the channel as it is, e.g. 3, while sendTarget sends the
            // zero-based 2.
            refresh.putExtra("INTENT_DATA_ID", (byte) record.getChannel());
            sendBroadcast(refresh);
        }
        // The target goes out from here before the result is set, for a meat and for no preset
        // alike.
        sendTarget();
        setResult(206, new Intent().putExtra("INTENT_DATA_KEY", record));
        finish();
    }

    /**
     * The new target for the thermometer, as BbqMainActivity's sendTargetTempBroadcast builds it;
     * no preset sends the fixed 3020 of sendProbeBroadcast.
     */
    private void sendTarget() {
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        // Zero-based channel, e.g. channel 3 is sent as 2.
        intent.putExtra("INTENT_DATA_ID", (byte) (record.getChannel() - 1));
        if (!record.isEnabled()) {
            // No count extra is put in this case.
            intent.putExtra("INTENT_DATA_HINT", (short) 3020);
        } else {
            // Celsius in tenths, cut toward zero by the cast, e.g. 63.57 becomes 635.
            intent.putExtra("INTENT_DATA_HINT", (short) (record.getHighTemp() * 10.0F));
            // A range sends its low bound the same way, e.g. 52.5 becomes 525; a single target
            // sends -3000 in its place.
            intent.putExtra("INTENT_DATA_COUNT", record.getTempMode() == 2 ? (short) (record.getLowTemp() * 10.0F) : (short) -3000);
        }
        sendBroadcast(intent);
    }

    /**
     * Asks the name and the target of a custom meat (in the user's unit) and stores it in Celsius.
     */
    private void addMeat() {
        View form = LayoutInflater.from(this).inflate(R.layout.dialog_add_meat, null);
        final EditText nameEdit = form.findViewById(R.id.etMeatName);
        final EditText tempEdit = form.findViewById(R.id.etMeatTemp);
        tempEdit.setHint(getString(R.string.meat_temp) + " " + getString(unitFlag ? R.string.unit_f : R.string.unit_c));
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_meat)
                .setView(form)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name or temperature closes the dialog with nothing saved.
                        if (nameEdit.length() == 0 || tempEdit.length() == 0) {
                            return;
                        }
                        float temp = Float.parseFloat(tempEdit.getText().toString());
                        // A Fahrenheit entry is converted first, e.g. 131 is stored as 55; the
                        // meat gets type 1, a fixed low of -300, group 100 and an empty cook text.
                        meatDao.addCustomMeat(new HistoryItem(nameEdit.getText().toString(),
                                unitFlag ? UnitConverter.toCelsius(temp) : temp, -300, 1, 100, ""));
                        loadMeats();
                    }
                })
                .show();
    }

    // A Celsius value in the user's unit, e.g. "131°F"
    private String showTemp(float celsius) {
        // Trace: 55 in Fahrenheit mode gives 55 * 9 / 5 + 32 = 131, rounded to a whole number
        // before the unit string is added.
        return Math.round(unitFlag ? UnitConverter.toFahrenheit(celsius) : celsius) + getString(unitFlag ? R.string.unit_f : R.string.unit_c);
    }

    private class MeatAdapter extends RecyclerView.Adapter<MeatHolder> {

        @Override
        public MeatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meat, parent, false));
        }

        @Override
        public void onBindViewHolder(MeatHolder holder, int position) {
            final HistoryItem meat = meats.get(position);
            holder.nameText.setText(meat.getName());
            holder.cookText.setText(meat.getCook());
            // a range shows its low and its high
            holder.tempText.setText(meat.getType() == 2 ? showTemp(meat.getLow()) + " - " + showTemp(meat.getTemp()) : showTemp(meat.getTemp()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choose(meat);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DesiredTempActivity.this, MeatEditActivity.class);
                    // The editor gets the meat and the unit flag and answers 223 or 222, which
                    // onActivityResult handles.
                    intent.putExtra("meatEntity", meat);
                    intent.putExtra("unit_flag", unitFlag);
                    startActivityForResult(intent, REQUEST_CODE_MEAT_EDIT);
                }
            });
        }

        @Override
        public int getItemCount() {
            return meats.size();
        }
    }

    /**
     * Looks up the row's views once, so binding only sets text and listeners.
     */
    private static class MeatHolder extends RecyclerView.ViewHolder {
        private TextView nameText, cookText, tempText;
        private View editButton;

        MeatHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvMeatName);
            cookText = itemView.findViewById(R.id.tvCook);
            tempText = itemView.findViewById(R.id.tvMeatTemp);
            editButton = itemView.findViewById(R.id.ivEdit);
        }
    }
}
