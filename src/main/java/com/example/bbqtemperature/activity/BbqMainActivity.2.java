package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bbq.common.bean.ChbbqRecord;
import app.bbq.common.bean.TempRecord;
import app.bbq.common.util.ToastUtils;
import com.example.bbqtemperature.service.MyBbqBleService;

import java.util.ArrayList;
import java.util.Timer;

import qlnet.com.smartbbqmeter.R;

public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<ChbbqRecord> channelList;
    private ArrayList<ArrayList<TempRecord>> allProbeLists;

    private int autoMinute = 10;

    private String unitLabel;
    private boolean useFahrenheit;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private LinearLayout bleOpenHintLayout;
    private TextView spareText, batteryLabelText, batteryPercentText,
            connectionView, disconnectView, statusText, flashText, timeText;
    private ImageView bluetoothIcon, batteryIcon,
            channel1Cover, channel2Cover, channel3Cover, channel4Cover, channel5Cover, channel6Cover,
            channel1TempIcon, channel2TempIcon, channel3TempIcon, channel4TempIcon, channel5TempIcon, channel6TempIcon;

    /**
     * Index 0 is the gray icon used on reset. Index 1 is blue.
     */
    private int[] tempIconIds = new int[]{
            R.drawable.main_temp_gray_selector,
            R.drawable.main_temp_blue_selector
    };

    private ArrayList<TempRecord> probe1Readings, probe2Readings, probe3Readings, probe4Readings,
            probe5Readings, alertList;

    // number of probes the device reports
    private int channelCount;

    private ChbbqRecord channel1Data, channel2Data, channel3Data, channel4Data, channel5Data, channel6Data;

    private TextView channel1TempText, channel2TempText, channel3TempText, channel4TempText, channel5TempText,
            channel6TempText;

    private String logTag = BbqMainActivity.class.getSimpleName();

    private LinearLayout channelContainer;
    private RelativeLayout channel1Layout, channel2Layout, channel3Layout, channel4Layout, channel5Layout,
            channel6Layout;

    private Timer channel1Timer, channel2Timer, channel3Timer, channel4Timer, channel5Timer, channel6Timer;

    private int normalColor;

    private AlarmReceiver alarmReceiver;

    private boolean hasScanData = false;

    /**
     * Starts at the same default that loadPreferences uses for HISTORY_DIAN.
     */
    private int blueDianya = 6550;

    /**
     * 0 means no battery reading has been received; resetState checks for it.
     */
    private Short lastBateryDianyaData = (short) 0;

    private int lastTemp1 = 0;
    private int lastTemp2 = 0;
    private int lastTemp3 = 0;
    private int lastTemp4 = 0;
    private int lastTemp5 = 0;
    private int lastTemp6 = 0;

    private boolean isActHot = true;

    private boolean isFirstTemp1 = true;
    private boolean isFirstTemp2 = true;
    private boolean isFirstTemp3 = true;
    private boolean isFirstTemp4 = true;
    private boolean isFirstTemp5 = true;
    private boolean isFirstTemp6 = true;

    /**
     * Uses the same action as sendTargetTempBroadcast, but passes ch without subtracting one and
     * sends only the fixed hint 3020, with no count extra.
     */
    private void sendProbeBroadcast(int ch) {
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) ch);
        intent.putExtra("INTENT_DATA_HINT", (short) 3020);
        sendBroadcast(intent);
    }

    private void resetState() {

        applyTextColor();

        // A stored reading of 0 means no battery voltage has arrived yet, so a full icon with no
        // percentage is shown. A known reading is left untouched.
        if (lastBateryDianyaData.shortValue() == 0) {
            batteryIcon.setImageResource(R.drawable.main_bartery100);
            batteryPercentText.setText("");
        }
        flashText.setVisibility(View.GONE);

        // Marks every channel as waiting for its first temperature again.
        isFirstTemp1 = true;
        isFirstTemp2 = true;
        isFirstTemp3 = true;
        isFirstTemp4 = true;
        isFirstTemp5 = true;
        isFirstTemp6 = true;
    }

    private void requestBluetoothEnable() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    /**
     * Matches running services by class name. On newer Android releases getRunningServices reports
     * only this app's own services, which is enough for checking MyBbqBleService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    @SuppressLint("NewApi")
    private void initBluetooth() {

        // Missing BLE support only shows a toast. Setup continues and stops only if there is no
        // adapter.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.show(this, getString(R.string.your_phone_dont_support_ble));
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, getString(R.string.your_phone_dont_support_ble));

        } else {
            // When isActHot is false and auto start is on, only the display state is reset and the
            // BLE service is not checked. In every other case the service check runs.
            if (!isActHot && isAutoStartBle) {
                resetState();
            } else {
                checkBluetoothService();
            }
            // This is written whenever an adapter exists, whichever branch ran. commit() writes it
            // synchronously.
            editor.putBoolean("is_first_oncreate", false);
            editor.commit();

        }
    }

    /**
     * The service is started only when Bluetooth is on and it is not already running. Otherwise
     * the user is asked to enable Bluetooth and the hint layout is shown.
     */
    private void checkBluetoothService() {
        if (bluetoothAdapter.isEnabled()) {
            Log.e(logTag, "getCurrentBluetooth:isworked: " + isServiceRunning(MyBbqBleService.class));
            if (!isServiceRunning(MyBbqBleService.class)) {
                startService(new Intent(BbqMainActivity.this, MyBbqBleService.class));
            }
        } else {
            requestBluetoothEnable();
            bleOpenHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the channel as a zero-based id, so c() is taken as one-based: channel 1 goes out as 0.
     * Both temperatures are scaled by ten and cut to whole numbers, e.g. 75.56 becomes 755. Values
     * above 3276.7 do not fit in a short and wrap around.
     */
    private void sendTargetTempBroadcast(ChbbqRecord data) {
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) (data.c() - 1));
        intent.putExtra("INTENT_DATA_HINT", (short) (int) (data.i() * 10.0F));
        // The second value is sent only when f() is 2. Any other mode sends the fixed -3000
        // instead.
        if (data.f() == 2)
            intent.putExtra("INTENT_DATA_COUNT", (short) (int) (data.d() * 10.0F));
        else
            intent.putExtra("INTENT_DATA_COUNT", (short) -3000);
        sendBroadcast(intent);
    }

    private void registerActionReceiver() {

        alarmReceiver = new AlarmReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bbqtemperature.INTENT_TIME_FINISH");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_YANZHENG");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_RSSI");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_DIANYA");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_SUCCESS");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_FAILED");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("CANCLE_ACTIVATION");
        intentFilter.addAction("com.example.bbqtemperature.NOTIFYCATION_FINISH");
        intentFilter.addAction("rssi");
        intentFilter.addAction("com.example.bbqtemperature.SCROLL_TO_CH");
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_ALARM_TIME");
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_PROBE");
        intentFilter.addAction("com.example.bbqtemperature.REFRESH_PROBE_DESIR");
        intentFilter.addAction("com.example.bbqtemperature.SERVICE_SETUNIT");
        intentFilter.addAction("com.example.bbqtemperature.LENG_QUE");

        // The content view and the channel layouts must already be set up before this runs, or
        // these lookups and the visibility calls below fail.
        TextView ibbq_q = (TextView) findViewById(R.id.main_ibbq_q);

        ibbq_q.setText(getString(R.string.ibbq) + " " + channelCount + "X");

        // register only the actions of the probes present and hide the unused channel layouts
        if (channelCount == 1) {

            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");

            channel6Layout.setVisibility(View.GONE);
            channel5Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);
            channel3Layout.setVisibility(View.GONE);
            channel2Layout.setVisibility(View.GONE);
        } else if (channelCount == 2) {
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH1");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH1_NODATA");

            channel6Layout.setVisibility(View.GONE);
            channel5Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);
            channel3Layout.setVisibility(View.GONE);
        } else if (channelCount == 3) {
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH1");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH2");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH1_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH2_NODATA");

            channel6Layout.setVisibility(View.GONE);
            channel5Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);

        } else if (channelCount == 4) {
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH1");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH2");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH3");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH1_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH2_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH3_NODATA");

            channel6Layout.setVisibility(View.GONE);
            channel5Layout.setVisibility(View.GONE);
        } else if (channelCount == 5) {
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_5");

            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH1");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH2");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH3");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH4");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH1_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH2_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH3_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH4_NODATA");

            channel6Layout.setVisibility(View.GONE);
        } else if (channelCount == 6) {
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_3");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_4");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_5");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_6");

            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH1");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH2");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH3");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH4");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH5");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH1_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH2_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH3_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH4_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH5_NODATA");

        }
        registerReceiver(alarmReceiver, intentFilter);
    }

    private boolean isAutoStartBle = true;
    private void loadPreferences() {


        useFahrenheit = preferences.getBoolean("UNIT_FLAG", defaultUnitFlag());

        autoMinute = preferences.getInt("AUTO_MINUTE", 10);
        // The defaults here match the field initializers, so a missing preference leaves the
        // values unchanged.
        blueDianya = preferences.getInt("HISTORY_DIAN", 6550);

        unitLabel = useFahrenheit == true ? getString(R.string.unit_f) : getString(R.string.unit_c);
    }

    /**
     * Both lists are cleared first so repeated calls do not append duplicates. Index i holds
     * channel i+1. The sixth slot of allProbeLists is alertList, not a probe list.
     */
    private void initLists() {

        channelList.clear();
        channelList.add(channel1Data);
        channelList.add(channel2Data);
        channelList.add(channel3Data);
        channelList.add(channel4Data);
        channelList.add(channel5Data);
        channelList.add(channel6Data);

        allProbeLists.clear();
        allProbeLists.add(probe1Readings);
        allProbeLists.add(probe2Readings);
        allProbeLists.add(probe3Readings);
        allProbeLists.add(probe4Readings);
        allProbeLists.add(probe5Readings);
        allProbeLists.add(alertList);
    }

    private void setTimeText(long time) {
        timeText.setText(formatTime(time));
    }

    /**
     * Percent ranges map to icons: below 5 to empty, 5–19 to 20, 20–39 to 40, 40–59 to 60, 60–79
     * to 80, and 80 or more to full. A negative percent is shown as 0%.
     */
    private void setBaterry(short dianya, short fullDianya) {
        Log.i(logTag, "setBaterry: dianya: " + (int) dianya + ", fullDianya: " + (int) fullDianya);
        int percent = getBatteryPercent(dianya, fullDianya);
        blueDianya = dianya;
        int imageId;
        if (percent < 5) {
            imageId = R.drawable.main_bartery0;
        } else if (percent < 20 && percent >= 5) {
            imageId = R.drawable.main_batery20;
        } else if (percent < 40 && percent >= 20) {
            imageId = R.drawable.main_batery40;
        } else if (percent < 60 && percent >= 40) {
            imageId = R.drawable.main_batery60;
        } else if (percent < 80 && percent >= 60) {
            imageId = R.drawable.main_batery80;
        } else {
            imageId = R.drawable.main_bartery100;
        }
        batteryIcon.setImageResource(imageId);
        int shownPercent = percent <= 0 ? 0 : percent;
        batteryPercentText.setText(shownPercent + "%");
        // Keeps the last voltage so that loadPreferences can restore it into blueDianya on the
        // next start.
        editor.putInt("HISTORY_DIAN", blueDianya);
        editor.commit();
    }

    // formats seconds as minutes′ seconds″, leaving out the minutes when zero
    private String formatSeconds(int seconds) {
        int minutes = seconds / 60;
        int restSeconds = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (minutes > 0) {
            builder.append(minutes + "\u2032");
        }
        return builder.append(restSeconds + "\u2033").toString();
    }

    /**
     * Each timer is set to null after it is cancelled, because a cancelled java.util.Timer cannot
     * schedule tasks again. A new Timer has to be created for later use.
     */
    private void cancelTimers() {
        if (channel1Timer != null) {
            channel1Timer.cancel();
            channel1Timer = null;
        }
        if (channel2Timer != null) {
            channel2Timer.cancel();
            channel2Timer = null;
        }
        if (channel3Timer != null) {
            channel3Timer.cancel();
            channel3Timer = null;
        }
        if (channel4Timer != null) {
            channel4Timer.cancel();
            channel4Timer = null;
        }
        if (channel5Timer != null) {
            channel5Timer.cancel();
            channel5Timer = null;
        }
        if (channel6Timer != null) {
            channel6Timer.cancel();
            channel6Timer = null;
        }
    }

    private void resetDisplay() {
        // These are reset to -1, not to their starting value of 0.
        lastTemp1 = -1;
        lastTemp2 = -1;
        lastTemp3 = -1;
        lastTemp4 = -1;
        lastTemp5 = -1;
        lastTemp6 = -1;

        isFirstTemp1 = true;
        isFirstTemp2 = true;
        isFirstTemp3 = true;
        isFirstTemp4 = true;
        isFirstTemp5 = true;
        isFirstTemp6 = true;

        // Every channel goes back to the placeholder text, with its cover shown and the gray icon
        // (tempIconIds[0]).
        channel1TempText.setText(R.string.temp_cover);
        channel2TempText.setText(R.string.temp_cover);
        channel3TempText.setText(R.string.temp_cover);
        channel4TempText.setText(R.string.temp_cover);
        channel5TempText.setText(R.string.temp_cover);
        channel6TempText.setText(R.string.temp_cover);

        channel1Cover.setVisibility(View.VISIBLE);
        channel2Cover.setVisibility(View.VISIBLE);
        channel3Cover.setVisibility(View.VISIBLE);
        channel4Cover.setVisibility(View.VISIBLE);
        channel5Cover.setVisibility(View.VISIBLE);
        channel6Cover.setVisibility(View.VISIBLE);

        channel1TempIcon.setImageResource(tempIconIds[0]);
        channel2TempIcon.setImageResource(tempIconIds[0]);
        channel3TempIcon.setImageResource(tempIconIds[0]);
        channel4TempIcon.setImageResource(tempIconIds[0]);
        channel5TempIcon.setImageResource(tempIconIds[0]);
        channel6TempIcon.setImageResource(tempIconIds[0]);
    }

    private void addChannelLayouts() {
        // The existing children are removed first, because a view that already has a parent cannot
        // be added again. The adding order sets the on-screen order, channel 1 first.
        channelContainer.removeAllViews();
        channelContainer.addView(channel1Layout);
        channelContainer.addView(channel2Layout);
        channelContainer.addView(channel3Layout);
        channelContainer.addView(channel4Layout);
        channelContainer.addView(channel5Layout);
        channelContainer.addView(channel6Layout);
    }

    /**
     * Puts every channel temperature back to normalColor.
     */
    private void applyTextColor() {
        channel1TempText.setTextColor(normalColor);
        channel2TempText.setTextColor(normalColor);
        channel3TempText.setTextColor(normalColor);
        channel4TempText.setTextColor(normalColor);
        channel5TempText.setTextColor(normalColor);
        channel6TempText.setTextColor(normalColor);
    }
}
