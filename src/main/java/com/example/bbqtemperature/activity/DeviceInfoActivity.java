/*
 * Shows and edits the paired thermometer's settings: temperature unit, alarm sound, vibration,
 * disconnect alarm, alarm minute and language, plus a firmware line and a model label, and it lets
 * the user delete the device. onCreate builds the minute tables, looks up the views, attaches
 * listeners and then runs loadSettings. loadSettings reads every value from the inherited prefs
 * and creates prefsEditor, and every toggle and picker handler writes through that editor. Each
 * toggle flips a field, swaps its image and stores the new value; the unit and minute changes also
 * send broadcasts. Deleting stops the BLE service, overwrites stored device keys and hands over to
 * PairActivity.
 */
package com.example.bbqtemperature.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bbq.core.util.UnitConverter;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.view.ConfirmDialog;
import com.example.bbqtemperature.view.WheelView;

import java.util.Arrays;

import qlnet.com.smartbbqmeter.R;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private ImageView unitToggle;
    private ImageView alarmToggle;
    private ImageView vibrationToggle;
    private RelativeLayout minuteRow;
    private TextView alarmMinuteText;

    private PopupWindow minutePopup;
    private View minutePopupView;
    private TextView minuteOkButton;
    private TextView minuteCancelButton;
    private WheelView minuteWheel;
    private TextView deleteButton;
    /**
     * selectedLanguage is set only by the language rows in onClick; language holds the value read
     * in loadSettings and is used only to choose which row to highlight.
     */
    private int selectedLanguage, language;
    private boolean vibrationOn;
    private TextView soundNameText;
    /**
     * A sound code of 0 means no alarm: applySoundCode stores IS_ALARM as false exactly when the
     * code is 0.
     */
    private int soundCode;
    private boolean disconnectAlarmOn;
    private BbqThermometer thermometer;
    private int[] minuteValues;

    /**
     * Both image arrays use index 0 for a true flag and index 1 for false, which matches the
     * ternaries in loadSettings and the apply methods.
     */
    private int[] unitImages = {R.drawable.device_selected_f, R.drawable.device_selected_c};
    private boolean unitFlag;
    private boolean alarmOn;
    /**
     * Holds the minute picked in the wheel until OK saves it, and is reset to 5 each time the
     * popup opens.
     */
    private int autoMinute;
    private int[] toggleImages = {R.drawable.device_on, R.drawable.device_off};

    private ConfirmDialog confirmDialog = null;
    private String[] minuteLabels;
    private TextView autoLangView;
    private TextView englishLangView;
    private TextView germanLangView;
    private TextView frenchLangView;
    private TextView italianLangView;
    /**
     * Inflated only to serve as the anchor that showMinutePopup passes to showAtLocation.
     */
    private View activityView;
    private TextView firmwareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thermometer = BbqThermometer.getInstance();
        setContentView(R.layout.activity_device_info);
        minuteLabels = new String[]{
                getString(R.string.minutes_5),
                getString(R.string.minutes_10),
                getString(R.string.minutes_15),
                getString(R.string.minutes_20),
                getString(R.string.minutes_25),
                getString(R.string.minutes_30),
                getString(R.string.minutes_35),
                getString(R.string.minutes_40),
                getString(R.string.minutes_45),
                getString(R.string.minutes_50),
                getString(R.string.minutes_55),
                getString(R.string.minutes_60),
        };
        minuteValues = new int[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};
        // Order matters here: views must exist before listeners attach, and loadSettings creates
        // the prefsEditor that every handler writes through.
        findViews();
        setListeners();
        loadSettings();
    }

    private void findViews() {
        minuteRow = findViewById(R.id.rl_jg);
        backButton = findViewById(R.id.more_back);
        unitToggle = findViewById(R.id.more_temp_unit_xuanze);
        soundNameText = findViewById(R.id.tvSoundName);
        vibrationToggle = findViewById(R.id.more_temp_vib_xuanze);
        alarmToggle = findViewById(R.id.more_temp_alarm_da);
        alarmMinuteText = findViewById(R.id.text_alarm_jg);
        deleteButton = findViewById(R.id.device_delete);
        firmwareText = findViewById(R.id.tvFirmwareVersion);
        autoLangView = findViewById(R.id.tvAuto);
        englishLangView = findViewById(R.id.tvEnglish);
        germanLangView = findViewById(R.id.tvGerman);
        frenchLangView = findViewById(R.id.tvFrench);
        italianLangView = findViewById(R.id.tvItalian);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once; each PopupWindow that showMinutePopup creates reuses this same content
        // view and its wheel and buttons.
        minutePopupView = inflater.inflate(R.layout.pop_rare, null);
        activityView = inflater.inflate(R.layout.activity_more, null);
        minuteWheel = minutePopupView.findViewById(R.id.pop_np);
        minuteCancelButton = minutePopupView.findViewById(R.id.pop_cancle);
        minuteOkButton = minutePopupView.findViewById(R.id.pop_ok);
    }



    private void setListeners() {
        autoLangView.setOnClickListener(this);
        englishLangView.setOnClickListener(this);
        germanLangView.setOnClickListener(this);
        frenchLangView.setOnClickListener(this);
        italianLangView.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unitToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so applyUnitFlag stores and shows the new state
                // rather than the old one.
                unitFlag = !unitFlag;
                applyUnitFlag(unitFlag);
            }
        });
        findViewById(R.id.rl_n).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceInfoActivity.this, SelectAlarmSoundActivity.class);
                // Passes the stored sound code, or the current field if none is stored; request
                // code 123 is the one onActivityResult checks for.
                intent.putExtra("sound_code", prefs.getInt("sound_code", soundCode));
                startActivityForResult(intent, 123);
            }
        });
        vibrationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationOn = !vibrationOn;
                applyVibration(vibrationOn);
            }
        });
        alarmToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectAlarmOn = !disconnectAlarmOn;
                applyDisconnectAlarm(disconnectAlarmOn);
            }
        });
        minuteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMinutePopup();
            }
        });
        minuteOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever autoMinute holds at this moment: 5 if the wheel has not been
                // moved since the popup opened, otherwise the value set by the last onSelected
                // call.
                setAutoMinute(DeviceInfoActivity.this.autoMinute);
            }
        });
        minuteCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutePopup.dismiss();
            }
        });
        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only darkens the text while pressed and turns it white again on release;
                // returning false in every case leaves the event unconsumed, so the click listener
                // below still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((TextView) v).setTextColor(Color.rgb(190, 190, 190));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((TextView) v).setTextColor(Color.rgb(255, 255, 255));
                } else {
                    return false;
                }
                return false;
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on each tap, and its confirm and cancel callbacks close
                // this instance through the field.
                confirmDialog = new ConfirmDialog(DeviceInfoActivity.this);
                confirmDialog.show();
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        confirmDialog.cancel();
                    }

                    @Override
                    public void onConfirm() {
                        // Forget the paired device and go back to pairing
                        stopService(new Intent(DeviceInfoActivity.this, MyBbqBleService.class));
                        thermometerApp.close();

                        // This is the same preferences file name that GuideActivity opens;
                        // mainVersions 1 and secondVersions 0 are the defaults loadSettings uses,
                        // so the firmware line would read Firmware V1.0.
                        SharedPreferences pre = getSharedPreferences(
                                "SHAR_DATA_BBQ_120",
                                Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pre.edit();

                        editor.putInt("mainVersions", 1);
                        editor.putInt("secondVersions", 0);
                        editor.putInt("MIYAO", -1);
                        editor.putInt("PROBE_COUNT", -1);
                        editor.putString("pin_code", "");
                        editor.putString("bbq_name", "");
                        editor.putString("MOREN_STR", "NO_ADDRESS");
                        editor.putBoolean("is_first_oncreate", true);

                        editor.putBoolean("scan_have_data", false);
                        // commit writes synchronously, so the reset values are stored before
                        // PairActivity is started.
                        editor.commit();

                        startActivity(new Intent(
                                DeviceInfoActivity.this, PairActivity.class));
                        confirmDialog.cancel();
                        // resetAndExit is inherited and runs only after PairActivity has been
                        // started and the dialog closed.
                        resetAndExit();
                    }
                });
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the sound picker started with request 123 is handled; any
        // other result leaves the current sound unchanged.
        if (resultCode == RESULT_OK && requestCode == 123) {
            soundCode = data.getIntExtra("sound_code", 0);
            applySoundCode(soundCode);
        }
    }

    public void loadSettings() {
        // A missing value gives 0, the auto row.
        language = prefs.getInt("language", 0);

        int mainVersions = prefs.getInt("mainVersions", 1);
        int secondVersions = prefs.getInt("secondVersions", 0);

        // The two numbers are joined as they are, so stored values 2 and 15 display as Firmware
        // V2.15.
        firmwareText.setText("Firmware V" + mainVersions + "." + secondVersions);
        TextView modelText = this.findViewById(R.id.Easy_BBQ_text);
        // The model label is built from the probe count; the default of 6 gives iBBQ 6X.
        int probeCount = prefs.getInt("PROBE_COUNT", 6);
        String modelName = "iBBQ ";
        modelName += probeCount;
        modelName += "X";
        modelText.setText(modelName);

        // When no UNIT_FLAG is stored, the default comes from the base class's defaultUnitFlag.
        unitFlag = prefs.getBoolean("UNIT_FLAG", this.defaultUnitFlag());
        alarmOn = prefs.getBoolean("IS_ALARM", true);
        vibrationOn = prefs.getBoolean("IS_VIB", true);
        // With no stored sound, the default follows IS_ALARM: 1 when the alarm is on, 0 when it is
        // off, which is the same rule applySoundCode writes.
        soundCode = prefs.getInt("sound_code", alarmOn ? 1 : 0);
        disconnectAlarmOn = prefs.getBoolean("IS_DISCON_ALARM", true);
        autoMinute = prefs.getInt("AUTO_MINUTE", 10);
        alarmMinuteText.setText(autoMinute + " " + getString(R.string.minutes));
        // prefsEditor is created here, and every apply and set method below depends on it.
        prefsEditor = prefs.edit();
        unitToggle.setImageResource(unitFlag ? unitImages[0] : unitImages[1]);
        soundNameText.setText(UnitConverter.getSoundName(soundCode));
        vibrationToggle.setImageResource(vibrationOn ? toggleImages[0] : toggleImages[1]);
        alarmToggle.setImageResource(disconnectAlarmOn ? toggleImages[0] : toggleImages[1]);
        // Languages 5 to 8 are chosen in More and have no row here.
        TextView[] languageViews = {autoLangView, englishLangView, germanLangView, frenchLangView, italianLangView};
        // Guards the array index, so a stored language of 5 or more leaves all five rows in their
        // layout colour.
        if (language < languageViews.length) {
            languageViews[language].setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    public void showMinutePopup() {
        // Every opening resets the wheel to its first item and autoMinute to 5 before the popup is
        // built.
        setupMinuteWheel();
        // The final true makes the popup focusable.
        minutePopup = new PopupWindow(minutePopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        minutePopup
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full opacity on any dismissal, whether from OK or cancel,
                        // undoing the dimming applied after showAtLocation.
                        setBackgroundAlpha(1f);
                    }
                });
        minutePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The popup is placed at the bottom of the window, with no offset.
        minutePopup.showAtLocation(activityView,
                Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.5f);
    }

    private void applyUnitFlag(boolean fahrenheit) {
        unitToggle.setImageResource(unitImages[fahrenheit ? 0 : 1]);
        // The value is stored before the SERVICE_SETUNIT broadcast goes out.
        prefsEditor.putBoolean("UNIT_FLAG", fahrenheit).commit();
        sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_SETUNIT"));
    }

    private void applyVibration(boolean enabled) {
        vibrationToggle.setImageResource(toggleImages[enabled ? 0 : 1]);
        // apply writes in the background, unlike the commit calls used for the unit, minute and
        // sound.
        prefsEditor.putBoolean("IS_VIB", enabled).apply();
    }

    private void applyDisconnectAlarm(boolean enabled) {
        alarmToggle.setImageResource(toggleImages[enabled ? 0 : 1]);
        prefsEditor.putBoolean("IS_DISCON_ALARM", enabled).apply();
    }

    private void setupMinuteWheel() {
        // The selection is reset before the items are set, and autoMinute is then set to 5, so
        // pressing OK without scrolling saves 5.
        minuteWheel.setSeletion(0);
        minuteWheel.setItems(Arrays.asList(minuteLabels));
        autoMinute = 5;
        minuteWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                autoMinute = minuteValues[selectedIndex];
            }
        });
    }

    private void setAutoMinute(int minute) {
        alarmMinuteText.setText(minute + " " + getString(R.string.minutes));
        prefsEditor.putInt("AUTO_MINUTE", minute).commit();
        if (minutePopup != null) {
            minutePopup.dismiss();
        }
        // The LENG_QUE broadcast is sent only while the thermometer reports a connection;
        // otherwise the minute is only stored.
        if (thermometer.isConnected()) {
            sendBroadcast(new Intent("com.example.bbqtemperature.LENG_QUE"));
        }
    }

    private void applySoundCode(int soundCode) {
        soundNameText.setText(UnitConverter.getSoundName(soundCode));
        // Two commits: IS_ALARM becomes false only for sound code 0, and then the code itself is
        // written.
        prefsEditor.putBoolean("IS_ALARM", soundCode != 0).commit();
        prefsEditor.putInt("sound_code", soundCode).commit();
    }

    /**
     * Language picker. selectedLanguage takes 0 for auto, then 1 to 4 in the order English,
     * German, French, Italian, and is stored under "language". The chosen entry gets main_color
     * and the rest are greyed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAuto:
                selectedLanguage = 0;
                autoLangView.setTextColor(getResources().getColor(R.color.main_color));
                englishLangView.setTextColor(getResources().getColor(R.color.color_999999));
                germanLangView.setTextColor(getResources().getColor(R.color.color_999999));
                frenchLangView.setTextColor(getResources().getColor(R.color.color_999999));
                italianLangView.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case R.id.tvEnglish:
                selectedLanguage = 1;
                autoLangView.setTextColor(getResources().getColor(R.color.color_999999));
                englishLangView.setTextColor(getResources().getColor(R.color.main_color));
                germanLangView.setTextColor(getResources().getColor(R.color.color_999999));
                frenchLangView.setTextColor(getResources().getColor(R.color.color_999999));
                italianLangView.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case R.id.tvGerman:
                selectedLanguage = 2;
                autoLangView.setTextColor(getResources().getColor(R.color.color_999999));
                englishLangView.setTextColor(getResources().getColor(R.color.color_999999));
                germanLangView.setTextColor(getResources().getColor(R.color.main_color));
                frenchLangView.setTextColor(getResources().getColor(R.color.color_999999));
                italianLangView.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case R.id.tvFrench:
                selectedLanguage = 3;
                autoLangView.setTextColor(getResources().getColor(R.color.color_999999));
                englishLangView.setTextColor(getResources().getColor(R.color.color_999999));
                germanLangView.setTextColor(getResources().getColor(R.color.color_999999));
                frenchLangView.setTextColor(getResources().getColor(R.color.main_color));
                italianLangView.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case R.id.tvItalian:
                selectedLanguage = 4;
                autoLangView.setTextColor(getResources().getColor(R.color.color_999999));
                englishLangView.setTextColor(getResources().getColor(R.color.color_999999));
                germanLangView.setTextColor(getResources().getColor(R.color.color_999999));
                frenchLangView.setTextColor(getResources().getColor(R.color.color_999999));
                italianLangView.setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
        // Runs after a click on any of the five language rows; nothing here changes the locale,
        // only the stored value and the row colours change.
        prefsEditor.putInt("language", selectedLanguage).apply();
    }
}
