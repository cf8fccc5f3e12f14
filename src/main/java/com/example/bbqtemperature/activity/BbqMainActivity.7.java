package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bbq.app.alarm.AlarmNotifier;
import app.data.AlarmDao;
import app.data.MeatDao;
import bbq.app.model.ChbbqRecord;
import bbq.app.model.HistoryItem;
import bbq.app.model.TempRecord;
import bbq.app.util.UnitConverter;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.smartbbqmeter.R;

/**
 * Main screen for up to six probe channels. Readings, connection, battery, timer and mute events
 * all arrive as broadcasts and are handled by ActionReceiver. Channels are numbered 1 to 6 for
 * alarms and views, but 0 to 5 in the SERVICE_CHn and CHn_NODATA actions and in
 * sendProbeBroadcast.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
	private TextView channel1TempText, channel2TempText, channel3TempText,
			channel4TempText, channel5TempText, channel6TempText;
	private TextView channel1ClockText, channel2ClockText, channel3ClockText,
			channel4ClockText, channel5ClockText, channel6ClockText;
	private TextView channel1DesiredTempText, channel1DesiredLowText,
			channel2DesiredTempText, channel2DesiredLowText,
			channel3DesiredTempText, channel3DesiredLowText,
			channel4DesiredTempText, channel4DesiredLowText,
			channel5DesiredTempText, channel5DesiredLowText,
			channel6DesiredTempText, channel6DesiredLowText;
	private ChbbqRecord channel1Data, channel2Data, channel3Data, channel4Data,
			channel5Data, channel6Data;
	private ImageView channel1TempIcon, channel1ClockIcon, channel1Cover;
	private ImageView channel2TempIcon, channel2ClockIcon, channel2Cover;
	private ImageView channel3TempIcon, channel3ClockIcon, channel3Cover;
	private ImageView channel4TempIcon, channel4ClockIcon, channel4Cover;
	private ImageView channel5TempIcon, channel5ClockIcon, channel5Cover;
	private ImageView channel6TempIcon, channel6ClockIcon, channel6Cover;
	private ImageView channel6Flag;
	/**
	 * Index 0 is the gray icon, shown while a channel is muted or its timer is stopped. Index 1 is
	 * the blue icon, shown while its alarm or timer is active.
	 */
	private int[] tempIconIds = { R.drawable.main_temp_gray_selector,
			R.drawable.main_temp_blue_selector };
	private int[] timeIconIds = { R.drawable.main_time_gray_selector,
			R.drawable.main_time_blue_selector };
	private TextView batteryPercentText, flashText, connectionView, disconnectView;
	private ImageView batteryImage;
	private LinearLayout bleOpenHintLayout, bluetoothBarLayout;
	private ScrollView channelScroll;
	/**
	 * Indexed by the CH_POSITION extra of SCROLL_TO_CH, so the order must match the channel order
	 * on screen.
	 */
	private List<View> channelViews = new ArrayList<>();
	private int normalColor;
	private int alarmColor;
	private String logTag = BbqMainActivity.class.getSimpleName();
	private boolean hasScanData = false;
	private int defaultFullVoltage = 6550;
	private boolean useFahrenheit;
	private boolean disconAlarmEnabled;
	private String unitLabel;
	private BbqThermometer thermometer;
	private ArrayList<TempRecord> probe1Readings, probe2Readings, probe3Readings,
			probe4Readings, probe5Readings, alertList;
	private ArrayList<ArrayList<TempRecord>> allProbeLists;
	private boolean probe1AlarmOn = false;
	private boolean probe2AlarmOn = false;
	private boolean probe3AlarmOn = false;
	private boolean probe4AlarmOn = false;
	private boolean probe5AlarmOn = false;
	private boolean probe6AlarmOn = false;
	private short probe1Voltage, probe2Voltage, probe3Voltage, probe4Voltage,
			probe5Voltage, probe6Voltage;
	private short probe1Reading, probe2Reading, probe3Reading, probe4Reading,
			probe5Reading, probe6Reading;
	// 1 while readings arrive, -1 once a check period passed without one
	private int channel1Status = 0;
	private int channel2Status = 0;
	private int channel3Status = 0;
	private int channel4Status = 0;
	private int channel5Status = 0;
	private int channel6Status = 0;
	private AlarmDao alarmDao;
	private boolean firstStart = true;
	private ArrayList<HistoryItem> alarmEntries;
	private MeatDao meatDao;
	/**
	 * Period of each channel's offline check. A channel is marked offline 30 to 60 seconds after
	 * its last reading, because one run sets the status to -1 and the next run must still find it
	 * at -1.
	 */
	private int alarmRepeatMs = 30000;
	private Timer countdownTimer1, countdownTimer2, countdownTimer3,
			countdownTimer4, countdownTimer5, countdownTimer6;
	private short lastRawReading;
	/**
	 * One Timer is shared by all six mute tasks. Cancelling a task only drops that task and leaves
	 * the Timer running for the others.
	 */
	private Timer alarmTimer = new Timer();
	private TimerTask countdownTask1, countdownTask2, countdownTask3,
			countdownTask4, countdownTask5, countdownTask6;
	/**
	 * Length of a mute in minutes, reloaded on LENG_QUE. The default of 10 gives a delay of 600000
	 * ms.
	 */
	private int autoMinute = 10;
	private boolean channel1FirstReading = true;
	private boolean channel2FirstReading = true;
	private boolean channel3FirstReading = true;
	private boolean channel4FirstReading = true;
	private boolean channel5FirstReading = true;
	private boolean channel6FirstReading = true;

	// Handles Bluetooth state changes and the actions broadcast by the BLE service.
	@SuppressLint("SimpleDateFormat")
	class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
				// The -1 default matches no case, so an intent without the extra is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					// The service is started 200 ms later and only when it is not already running,
					// so repeated STATE_ON events do not deliver extra start commands.
					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isServiceRunning(MyBbqBleService.class)) {
								Intent intent = new Intent(
										BbqMainActivity.this,
										MyBbqBleService.class);
								startService(intent);
							}
						}
					}, 200L);
					bleOpenHintLayout.setVisibility(View.GONE);
					break;
				case BluetoothAdapter.STATE_OFF:
					batteryImage
							.setImageResource(R.drawable.baterry_unconnect);
					batteryPercentText.setText("");
					flashText.setBackgroundResource(R.drawable.main_not_connected);
					disconnectView.setVisibility(View.VISIBLE);
					bleOpenHintLayout.setVisibility(View.VISIBLE);
					resetDisplay();
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH0")) {
				channel1Status = 1;
				probe1Voltage = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				// The raw value is kept for the limit checks below, and only the displayed reading
				// and alarm text are converted. The limits therefore stay in the unit the device
				// reports, whatever the display unit.
				probe1Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe1Voltage)) : probe1Voltage);
				probe1Readings.add(new TempRecord(probe1Reading, System.currentTimeMillis()));
				if (channel1Data.isEnabled()) {
					// The high limit is inclusive: a reading equal to it already alarms.
					if (probe1Voltage >= channel1Data.getHighLimit()) {
						channel1TempText.setTextColor(alarmColor);
						Log.e(logTag, "tk: " + probe1AlarmOn);
						// An alarm fires only when the channel is not muted and none is already
						// running for it, so later readings above the limit do not restart it.
						if (probe1AlarmOn
								&& !alarmChecker.isAlarming(1)) {
							Log.e(logTag, "onReceive: start alarm unit: " + useFahrenheit);
							// The last argument is true for the high-limit alarm and false for the
							// low-limit alarm below.
							notifyAlarm(1,
									(int) probe1Reading
											+ unitLabel, true, 1,
									true);
						}
					}
					// The normal band excludes both limits. A reading equal to the low limit
					// outside mode 2 changes neither the colour nor the alarm state.
					if ((probe1Voltage < channel1Data
							.getHighLimit())
							&& (probe1Voltage > channel1Data
									.getLowLimit())) {
						channel1TempText.setTextColor(normalColor);
						// Clearing here lets the next crossing of a limit raise a new alarm.
						alarmChecker.clearAlarm(1);
					}
					// mode 2 also alarms below the low limit
					if (channel1Data.getMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe1Voltage <= channel1Data.getLowLimit()
									: probe1Voltage < channel1Data.getLowLimit())) {
						// Whether a reading equal to the low limit counts is decided by the
						// thermometer via isInclusiveLow.
						channel1TempText.setTextColor(alarmColor);
						if (probe1AlarmOn
								&& !alarmChecker.isAlarming(1)) {
							notifyAlarm(1, (int) probe1Reading + unitLabel, true, 1, false);
						}
					}
				} else {
					channel1TempText.setTextColor(normalColor);
				}
				channel1TempText.setText((int) probe1Reading + "°");
				// This runs on the first reading after start or after the channel went offline. It
				// re-enables the alarm even if a mute was pending, hides the cover and pushes the
				// channel's settings if the thermometer is ready.
				if (channel1FirstReading) {
					channel1FirstReading = false;
					broadcastChannelState();
					probe1AlarmOn = true;
					channel1Cover.setVisibility(View.GONE);
					if (thermometer.isReady()) {
						if (channel1Data.isEnabled()) {
							sendTargetTempBroadcast(channel1Data);
							if (probe1AlarmOn) {
								channel1TempIcon.setImageResource(tempIconIds[1]);
							}
						} else {
							sendProbeBroadcast(0);
						}
					}
					// Returning ends onReceive, which is why this channel's text is set above this
					// block and not after it.
					if (hasScanData) {
						return;
					}
					// The old timer is cancelled before it is replaced, so only one offline check
					// runs per channel.
					if (countdownTimer1 != null) {
						countdownTimer1.cancel();
						countdownTimer1 = null;
					}
					countdownTimer1 = new Timer();
					// marks the channel offline when a whole period passes without a reading
					countdownTimer1.schedule(new TimerTask() {
						@Override
						public void run() {
							if (channel1Status == -1) {
								// Messages 222 to 227 tell uiHandler that channels 1 to 6 went
								// offline.
								uiHandler.sendEmptyMessage(222);
								channel1FirstReading = true;
								alarmChecker.clearAlarm(1);
								// Cancelling stops further runs. The next first reading starts a
								// fresh timer because channel1FirstReading is true again.
								cancel();
							}
							channel1Status = -1;
						}
					}, alarmRepeatMs, alarmRepeatMs);
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH1")) {
				channel2Status = 1;
				probe2Voltage = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe2Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe2Voltage)) : probe2Voltage);
				probe2Readings.add(new TempRecord(probe2Reading, System.currentTimeMillis()));
				if (channel2Data.isEnabled()) {
					if (probe2Voltage >= channel2Data
							.getHighLimit()) {
						channel2TempText.setTextColor(alarmColor);
						if (probe2AlarmOn
								&& !alarmChecker.isAlarming(2)) {
							notifyAlarm(2,
									(int) probe2Reading
											+ unitLabel, true, 2, true);
						}
					}
					if ((probe2Voltage < channel2Data
							.getHighLimit())
							&& (probe2Voltage > channel2Data
									.getLowLimit())) {
						channel2TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(2);
					}
					if (channel2Data.getMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe2Voltage <= channel2Data.getLowLimit()
									: probe2Voltage < channel2Data.getLowLimit())) {
						channel2TempText.setTextColor(alarmColor);
						if (probe2AlarmOn
								&& !alarmChecker.isAlarming(2)) {
							notifyAlarm(2, (int) probe2Reading + unitLabel, true, 2, false);
						}
					}
				} else {
					channel2TempText.setTextColor(normalColor);
				}
				channel2TempText.setText((int) probe2Reading + "°");
				if (channel2FirstReading) {
					channel2FirstReading = false;
					broadcastChannelState();
					probe2AlarmOn = true;
					channel2Cover.setVisibility(View.GONE);
					if (thermometer.isReady()) {
						if (channel2Data.isEnabled()) {
							sendTargetTempBroadcast(channel2Data);
							if (probe2AlarmOn) {
								channel2TempIcon.setImageResource(tempIconIds[1]);
							}
						} else {
							sendProbeBroadcast(1);
						}
					}
					if (hasScanData) {
						return;
					}
					if (countdownTimer2 != null) {
						countdownTimer2.cancel();
						countdownTimer2 = null;
					}
					countdownTimer2 = new Timer();
					countdownTimer2.schedule(new TimerTask() {
						@Override
						public void run() {
							if (channel2Status == -1) {
								uiHandler.sendEmptyMessage(223);
								channel2FirstReading = true;
								alarmChecker.clearAlarm(2);
								cancel();
							}
							channel2Status = -1;
						}
					}, alarmRepeatMs, alarmRepeatMs);
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH2")) {
				channel3Status = 1;
				probe3Voltage = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe3Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe3Voltage)) : probe3Voltage);
				probe3Readings.add(new TempRecord(probe3Reading, System.currentTimeMillis()));
				if (channel3Data.isEnabled()) {
					if (probe3Voltage >= channel3Data
							.getHighLimit()) {
						channel3TempText.setTextColor(alarmColor);
						if (probe3AlarmOn
								&& !alarmChecker.isAlarming(3)) {
							notifyAlarm(3,
									(int) probe3Reading
											+ unitLabel, true, 3, true);
						}
					}
					if ((probe3Voltage < channel3Data
							.getHighLimit())
							&& (probe3Voltage > channel3Data
									.getLowLimit())) {
						channel3TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(3);
					}
					if (channel3Data.getMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe3Voltage <= channel3Data.getLowLimit()
									: probe3Voltage < channel3Data.getLowLimit())) {
						channel3TempText.setTextColor(alarmColor);
						if (probe3AlarmOn
								&& !alarmChecker.isAlarming(3)) {
							notifyAlarm(3, (int) probe3Reading + unitLabel, true, 3, false);
						}
					}
				} else {
					channel3TempText.setTextColor(normalColor);
				}
				if (channel3FirstReading) {
					channel3FirstReading = false;
					broadcastChannelState();
					probe3AlarmOn = true;
					channel3Cover.setVisibility(View.GONE);
					if (thermometer.isReady()) {
						if (channel3Data.isEnabled()) {
							sendTargetTempBroadcast(channel3Data);
							if (probe3AlarmOn) {
								channel3TempIcon.setImageResource(tempIconIds[1]);
							}
						} else {
							sendProbeBroadcast(2);
						}
					}
					// Unlike channels 1 and 2 this branch does not return, so the text update
					// after the block still runs.
					if (!hasScanData) {
						if (countdownTimer3 != null) {
							countdownTimer3.cancel();
							countdownTimer3 = null;
						}
						countdownTimer3 = new Timer();
						countdownTimer3.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel3Status == -1) {
									uiHandler.sendEmptyMessage(224);
									channel3FirstReading = true;
									alarmChecker.clearAlarm(3);
									cancel();
								}
								channel3Status = -1;
							}
						}, alarmRepeatMs, alarmRepeatMs);
					}
				}
				channel3TempText.setText(probe3Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH3")) {
				channel4Status = 1;
				probe4Voltage = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe4Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe4Voltage)) : probe4Voltage);
				probe4Readings.add(new TempRecord(probe4Reading, System.currentTimeMillis()));
				if (channel4Data.isEnabled()) {
					if (probe4Voltage >= channel4Data
							.getHighLimit()) {
						channel4TempText.setTextColor(alarmColor);
						if (probe4AlarmOn
								&& !alarmChecker.isAlarming(4)) {
							notifyAlarm(4,
									(int) probe4Reading
											+ unitLabel, true, 4, true);
						}
					}
					if ((probe4Voltage < channel4Data
							.getHighLimit())
							&& (probe4Voltage > channel4Data
									.getLowLimit())) {
						channel4TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(4);
					}
					if (channel4Data.getMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe4Voltage <= channel4Data.getLowLimit()
									: probe4Voltage < channel4Data.getLowLimit())) {
						channel4TempText.setTextColor(alarmColor);
						if (probe4AlarmOn
								&& !alarmChecker.isAlarming(4)) {
							notifyAlarm(4, (int) probe4Reading + unitLabel, true, 4, false);
						}
					}
				} else {
					channel4TempText.setTextColor(normalColor);
				}
				if (channel4FirstReading) {
					channel4FirstReading = false;
					broadcastChannelState();
					probe4AlarmOn = true;
					channel4Cover.setVisibility(View.GONE);
					if (thermometer.isReady()) {
						if (channel4Data.isEnabled()) {
							sendTargetTempBroadcast(channel4Data);
							if (probe4AlarmOn) {
								channel4TempIcon.setImageResource(tempIconIds[1]);
							}
						} else {
							sendProbeBroadcast(3);
						}
					}
					if (!hasScanData) {
						if (countdownTimer4 != null) {
							countdownTimer4.cancel();
							countdownTimer4 = null;
						}
						countdownTimer4 = new Timer();
						countdownTimer4.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel4Status == -1) {
									uiHandler.sendEmptyMessage(225);
									channel4FirstReading = true;
									alarmChecker.clearAlarm(4);
									cancel();
								}
								channel4Status = -1;
							}
						}, alarmRepeatMs, alarmRepeatMs);
					}
				}
				channel4TempText.setText(probe4Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH4")) {
				channel5Status = 1;
				probe5Voltage = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe5Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe5Voltage)) : probe5Voltage);
				probe5Readings.add(new TempRecord(probe5Reading, System.currentTimeMillis()));
				if (channel5Data.isEnabled()) {
					if (probe5Voltage >= channel5Data
							.getHighLimit()) {
						channel5TempText.setTextColor(alarmColor);
						if (probe5AlarmOn
								&& !alarmChecker.isAlarming(5)) {
							notifyAlarm(5,
									(int) probe5Reading
											+ unitLabel, true, 5, true);
						}
					}
					if ((probe5Voltage < channel5Data
							.getHighLimit())
							&& (probe5Voltage > channel5Data
									.getLowLimit())) {
						channel5TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(5);
					}
					if (channel5Data.getMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe5Voltage <= channel5Data.getLowLimit()
									: probe5Voltage < channel5Data.getLowLimit())) {
						channel5TempText.setTextColor(alarmColor);
						if (probe5AlarmOn
								&& !alarmChecker.isAlarming(5)) {
							notifyAlarm(5, (int) probe5Reading + unitLabel, true, 5, false);
						}
					}
				} else {
					channel5TempText.setTextColor(normalColor);
				}
				if (channel5FirstReading) {
					channel5FirstReading = false;
					broadcastChannelState();
					probe5AlarmOn = true;
					channel5Cover.setVisibility(View.GONE);
					if (thermometer.isReady()) {
						if (channel5Data.isEnabled()) {
							sendTargetTempBroadcast(channel5Data);
							if (probe5AlarmOn) {
								channel5TempIcon.setImageResource(tempIconIds[1]);
							}
						} else {
							sendProbeBroadcast(4);
						}
					}
					if (!hasScanData) {
						if (countdownTimer5 != null) {
							countdownTimer5.cancel();
							countdownTimer5 = null;
						}
						countdownTimer5 = new Timer();
						countdownTimer5.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel5Status == -1) {
									uiHandler.sendEmptyMessage(226);
									channel5FirstReading = true;
									alarmChecker.clearAlarm(5);
									cancel();
								}
								channel5Status = -1;
							}
						}, alarmRepeatMs, alarmRepeatMs);
					}
				}
				channel5TempText.setText(probe5Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH5")) {
				channel6Status = 1;
				probe6Voltage = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe6Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe6Voltage)) : probe6Voltage);
				// The history for channel 6 is kept in alertList, which is also the list cleared
				// and converted for channel 6 below.
				alertList.add(new TempRecord(probe6Reading, System.currentTimeMillis()));
				if (channel6Data.isEnabled()) {
					if (probe6Voltage >= channel6Data
							.getHighLimit()) {
						channel6TempText.setTextColor(alarmColor);
						if (probe6AlarmOn
								&& !alarmChecker.isAlarming(6)) {
							notifyAlarm(6, (int) probe6Reading + unitLabel,
									true, 6, true);
						}
					}
					if ((probe6Voltage < channel6Data
							.getHighLimit())
							&& (probe6Voltage > channel6Data
									.getLowLimit())) {
						channel6TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(6);
					}
					if (channel6Data.getMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe6Voltage <= channel6Data.getLowLimit()
									: probe6Voltage < channel6Data.getLowLimit())) {
						channel6TempText.setTextColor(alarmColor);
						if (probe6AlarmOn
								&& !alarmChecker.isAlarming(6)) {
							notifyAlarm(6, (int) probe6Reading + unitLabel, true, 6, false);
						}
					}
				} else {
					channel6TempText.setTextColor(normalColor);
				}
				if (channel6FirstReading) {
					channel6FirstReading = false;
					broadcastChannelState();
					probe6AlarmOn = true;
					channel6Cover.setVisibility(View.GONE);
					if (thermometer.isReady()) {
						if (channel6Data.isEnabled()) {
							sendTargetTempBroadcast(channel6Data);
							if (probe6AlarmOn) {
								channel6TempIcon.setImageResource(tempIconIds[1]);
							}
						} else {
							sendProbeBroadcast(5);
						}
					}
					if (!hasScanData) {
						if (countdownTimer6 != null) {
							countdownTimer6.cancel();
							countdownTimer6 = null;
						}
						countdownTimer6 = new Timer();
						countdownTimer6.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel6Status == -1) {
									uiHandler.sendEmptyMessage(227);
									channel6FirstReading = true;
									alarmChecker.clearAlarm(6);
									cancel();
								}
								channel6Status = -1;
							}
						}, alarmRepeatMs, alarmRepeatMs);
					}
				}
				channel6TempText.setText(probe6Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.CH0_NODATA")) {
				// This has the same effect as the timer finding two silent periods, but it applies
				// at once.
				uiHandler.sendEmptyMessage(222);
				channel1Status = -1;
				channel1FirstReading = true;
				alarmChecker.clearAlarm(1);
			} else if (action.equals("com.example.bbqtemperature.CH1_NODATA")) {
				uiHandler.sendEmptyMessage(223);
				channel2Status = -1;
				channel2FirstReading = true;
				alarmChecker.clearAlarm(2);
			} else if (action.equals("com.example.bbqtemperature.CH2_NODATA")) {
				uiHandler.sendEmptyMessage(224);
				channel3Status = -1;
				channel3FirstReading = true;
				alarmChecker.clearAlarm(3);
			} else if (action.equals("com.example.bbqtemperature.CH3_NODATA")) {
				uiHandler.sendEmptyMessage(225);
				channel4Status = -1;
				channel4FirstReading = true;
				alarmChecker.clearAlarm(4);
			} else if (action.equals("com.example.bbqtemperature.CH4_NODATA")) {
				uiHandler.sendEmptyMessage(226);
				channel5Status = -1;
				channel5FirstReading = true;
				alarmChecker.clearAlarm(5);
			} else if (action.equals("com.example.bbqtemperature.CH5_NODATA")) {
				uiHandler.sendEmptyMessage(227);
				channel6Status = -1;
				channel6FirstReading = true;
				alarmChecker.clearAlarm(6);
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_SUCCESS")) {
			} else if (action.equals("com.example.bbqtemperature.SERVICE_YANZHENG")) {
				Log.e(logTag, "action is: Const.SERVICE_YANZHENG");
				resetState();
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_FAILED")) {
				Log.i(logTag, "get receiver connect fail");
				batteryImage.setImageResource(R.drawable.baterry_unconnect);
				batteryPercentText.setText(R.string.no_connection);
				flashText.setBackgroundResource(R.drawable.main_not_connected);
				disconnectView.setVisibility(View.VISIBLE);
				resetDisplay();
				Log.i(logTag, "isDisconnectAlarm: " + disconAlarmEnabled);
				// Shown when the stored preference is true or unset. The disconAlarmEnabled field
				// is only logged above.
				if (preferences.getBoolean("IS_DISCON_ALARM",
						true)) {
					showDisconnectedState();
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST")) {
				Log.i(logTag, "onReceive: get broadcast mode action");
				batteryPercentText
						.setText(R.string.one_way_connection);
				batteryImage.setImageResource(R.drawable.baterry_broadcast);
				disconnectView.setVisibility(View.GONE);
			} else if (action.equals("com.example.bbqtemperature.SERVICE_RSSI")) {
				// Bars are chosen from the signal strength: above -75 is strong, above -85 mid,
				// above -95 weak, anything lower shows as not connected. A missing extra reads as
				// -60, which shows strong.
				int rssi = intent.getIntExtra("INTENT_RSSI", -60);
				if (rssi > -75) {
					flashText.setBackgroundResource(R.drawable.signal_strong1);
				} else if (rssi > -85) {
					flashText.setBackgroundResource(R.drawable.signal_mid1);
				} else if (rssi > -95) {
					flashText.setBackgroundResource(R.drawable.signal_weak1);
				} else {
					flashText.setBackgroundResource(R.drawable.main_not_connected);
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_DIANYA")) {
				// Missing extras fall back to 950 for the current value and 6550 for the full
				// value.
				short voltageValue = intent.getShortExtra("INTENT_DIANYA",
						(short) 950);
				short fullVoltage = intent.getShortExtra(
						"INTENT_FULL_DIANYA", (short) 6550);
				setBatteryLevel(voltageValue, fullVoltage);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_1")) {
				// The count indexes timeBadgeIds, so the sender must keep it within that array. A
				// missing extra shows badge 0.
				int position = intent.getIntExtra("INTENT_DATA_COUNT", 0);
				channel1Data.setCountdownValue(position);
				channel1ClockIcon
						.setImageResource(timeBadgeIds[position]);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_2")) {
				int position = intent.getIntExtra("INTENT_DATA_COUNT", 0);
				channel2Data.setCountdownValue(position);
				channel2ClockIcon
						.setImageResource(timeBadgeIds[position]);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_3")) {
				int position = intent.getIntExtra("INTENT_DATA_COUNT", 0);
				channel3Data.setCountdownValue(position);
				channel3ClockIcon
						.setImageResource(timeBadgeIds[position]);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_4")) {
				int position = intent.getIntExtra("INTENT_DATA_COUNT", 0);
				channel4Data.setCountdownValue(position);
				channel4ClockIcon
						.setImageResource(timeBadgeIds[position]);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_5")) {
				int position = intent.getIntExtra("INTENT_DATA_COUNT", 0);
				channel5Data.setCountdownValue(position);
				channel5ClockIcon
						.setImageResource(timeBadgeIds[position]);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_6")) {
				int position = intent.getIntExtra("INTENT_DATA_COUNT", 0);
				channel6Data.setCountdownValue(position);
				channel6ClockIcon
						.setImageResource(timeBadgeIds[position]);
			} else if (action.equals("com.example.bbqtemperature.INTENT_TIME_FINISH")) {
				// INTENT_DATA_ID is read as an int here but as a byte in REFRESH_PROBE and
				// REFRESH_PROBE_DESIR. An extra of the other type reads as the default 0 and
				// matches no case.
				switch (intent.getIntExtra("INTENT_DATA_ID", 0)) {
				case 1:
					channel1Data.setRunning(false);
					channel1ClockIcon
							.setImageResource(timeIconIds[0]);
					channel1ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel1ClockText.setText(formatDuration(channel1Data
							.getRemainingTime()));
					channel1ClockText.setTextColor(getResources().getColor(
							R.color.white));
					// Timer alarms use codes 7 to 12 for channels 1 to 6, while temperature alarms
					// use 1 to 6.
					notifyAlarm(1, "", false, 7, true);
					break;
				case 2:
					channel2Data.setRunning(false);
					channel2ClockIcon
							.setImageResource(timeIconIds[0]);
					channel2ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel2ClockText.setText(formatDuration(channel2Data
							.getRemainingTime()));
					channel2ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(2, "", false, 8, true);
					break;
				case 3:
					channel3Data.setRunning(false);
					channel3ClockIcon
							.setImageResource(timeIconIds[0]);
					channel3ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel3ClockText.setText(formatDuration(channel3Data
							.getRemainingTime()));
					channel3ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(3, "", false, 9, true);
					break;
				case 4:
					channel4Data.setRunning(false);
					channel4ClockIcon
							.setImageResource(timeIconIds[0]);
					channel4ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel4ClockText.setText(formatDuration(channel4Data
							.getRemainingTime()));
					channel4ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(4, "", false, 10, true);
					break;
				case 5:
					channel5Data.setRunning(false);
					channel5ClockIcon
							.setImageResource(timeIconIds[0]);
					channel5ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel5ClockText.setText(formatDuration(channel5Data
							.getRemainingTime()));
					channel5ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(5, "", false, 11, true);
					break;
				case 6:
					channel6Data.setRunning(false);
					channel6ClockIcon
							.setImageResource(timeIconIds[0]);
					channel6ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel6ClockText.setText(formatDuration(channel6Data
							.getRemainingTime()));
					channel6ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(6, "", false, 12, true);
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE")) {
				// The id is 1-based, like the alarm channel numbers.
				switch (intent.getByteExtra("INTENT_DATA_ID", (byte) 0)) {
				case 1:
					channel1Data.setRefreshed(false);
					// Refreshing a probe drops its recorded history and ends any mute in effect.
					probe1AlarmOn = true;
					probe1Readings.clear();
					break;
				case 2:
					channel2Data.setRefreshed(false);
					probe2AlarmOn = true;
					probe2Readings.clear();
					break;
				case 3:
					channel3Data.setRefreshed(false);
					probe3AlarmOn = true;
					probe3Readings.clear();
					break;
				case 4:
					channel4Data.setRefreshed(false);
					probe4AlarmOn = true;
					probe4Readings.clear();
					break;
				case 5:
					channel5Data.setRefreshed(false);
					probe5AlarmOn = true;
					probe5Readings.clear();
					break;
				case 6:
					channel6Data.setRefreshed(false);
					probe6AlarmOn = true;
					alertList.clear();
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.REFRESH_ALARM_TIME")) {
				// mutes the channel's temperature alarm for autoMinute minutes
				switch (intent.getIntExtra("INTENT_DATA_ID", 0)) {
				case 1:
					probe1AlarmOn = false;
					channel1TempIcon.setImageResource(tempIconIds[0]);
					// A pending re-enable is cancelled first, so muting again restarts the full
					// wait and only one task per channel stays queued.
					if (countdownTask1 != null) {
						countdownTask1.cancel();
						countdownTask1 = null;
					}
					countdownTask1 = new TimerTask() {

						@Override
						public void run() {
							probe1AlarmOn = true;
							// When the mute ends the channel's history is cleared. Messages 228 to
							// 233 report the end of the mute for channels 1 to 6.
							probe1Readings.clear();
							uiHandler.sendEmptyMessage(228);
						}
					};
					// With the default autoMinute of 10 the delay is 10 * 60 * 1000 = 600000 ms.
					alarmTimer.schedule(countdownTask1, autoMinute * 60 * 1000);
					break;
				case 2:
					probe2AlarmOn = false;
					channel2TempIcon.setImageResource(tempIconIds[0]);
					if (countdownTask2 != null) {
						countdownTask2.cancel();
						countdownTask2 = null;
					}
					countdownTask2 = new TimerTask() {

						@Override
						public void run() {
							probe2AlarmOn = true;
							probe2Readings.clear();
							uiHandler.sendEmptyMessage(229);
						}
					};
					alarmTimer.schedule(countdownTask2, autoMinute * 60 * 1000);
					break;
				case 3:
					probe3AlarmOn = false;
					channel3TempIcon.setImageResource(tempIconIds[0]);
					if (countdownTask3 != null) {
						countdownTask3.cancel();
						countdownTask3 = null;
					}
					countdownTask3 = new TimerTask() {

						@Override
						public void run() {
							probe3AlarmOn = true;
							probe3Readings.clear();
							uiHandler.sendEmptyMessage(230);
						}
					};
					alarmTimer.schedule(countdownTask3, autoMinute * 60 * 1000);
					break;
				case 4:
					probe4AlarmOn = false;
					channel4TempIcon.setImageResource(tempIconIds[0]);
					if (countdownTask4 != null) {
						countdownTask4.cancel();
						countdownTask4 = null;
					}
					countdownTask4 = new TimerTask() {

						@Override
						public void run() {
							probe4AlarmOn = true;
							probe4Readings.clear();
							uiHandler.sendEmptyMessage(231);
						}
					};
					alarmTimer.schedule(countdownTask4, autoMinute * 60 * 1000);
					break;
				case 5:
					probe5AlarmOn = false;
					channel5TempIcon.setImageResource(tempIconIds[0]);
					if (countdownTask5 != null) {
						countdownTask5.cancel();
						countdownTask5 = null;
					}
					countdownTask5 = new TimerTask() {

						@Override
						public void run() {
							probe5AlarmOn = true;
							probe5Readings.clear();
							uiHandler.sendEmptyMessage(232);
						}
					};
					alarmTimer.schedule(countdownTask5, autoMinute * 60 * 1000);
					break;
				case 6:
					probe6AlarmOn = false;
					channel6TempIcon.setImageResource(tempIconIds[0]);
					if (countdownTask6 != null) {
						countdownTask6.cancel();
						countdownTask6 = null;
					}
					countdownTask6 = new TimerTask() {

						@Override
						public void run() {
							probe6AlarmOn = true;
							alertList.clear();
							uiHandler.sendEmptyMessage(233);
						}
					};
					alarmTimer.schedule(countdownTask6, autoMinute * 60 * 1000);
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE_DESIR")) {
				switch (intent.getByteExtra("INTENT_DATA_ID", (byte) 0)) {
				case 1:
					channel1TempText.setTextColor(normalColor);
					probe1AlarmOn = true;
					// The active icon is restored only while the channel is receiving, so an
					// offline channel keeps its current icon.
					if (channel1Status == 1)
						channel1TempIcon.setImageResource(tempIconIds[1]);
					break;
				case 2:
					channel2TempText.setTextColor(normalColor);
					probe2AlarmOn = true;
					if (channel2Status == 1)
						channel2TempIcon.setImageResource(tempIconIds[1]);
					break;
				case 3:
					channel3TempText.setTextColor(normalColor);
					probe3AlarmOn = true;
					if (channel3Status == 1)
						channel3TempIcon.setImageResource(tempIconIds[1]);
					break;
				case 4:
					channel4TempText.setTextColor(normalColor);
					probe4AlarmOn = true;
					if (channel4Status == 1)
						channel4TempIcon.setImageResource(tempIconIds[1]);
					break;
				case 5:
					channel5TempText.setTextColor(normalColor);
					probe5AlarmOn = true;
					if (channel5Status == 1)
						channel5TempIcon.setImageResource(tempIconIds[1]);
					break;
				case 6:
					channel6TempText.setTextColor(normalColor);
					probe6AlarmOn = true;
					if (channel6Status == 1)
						channel6TempIcon.setImageResource(tempIconIds[1]);
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_SETUNIT")) {
				// When no unit has been stored, the unit comes from defaultUnitIsFahrenheit.
				useFahrenheit = preferences.getBoolean("UNIT_FLAG",
						defaultUnitIsFahrenheit());
				unitLabel = (useFahrenheit) ? "°F" : "°C";
				if (meatDao == null) {
					meatDao = new MeatDao(BbqMainActivity.this);
				}
				alarmEntries = meatDao.getCustomMeats();

				// converts the recorded readings to the new unit
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The list of lists is rebuilt on each unit change, so it always holds the
						// six current history lists.
						allProbeLists.clear();
						allProbeLists.add(probe1Readings);
						allProbeLists.add(probe2Readings);
						allProbeLists.add(probe3Readings);
						allProbeLists.add(probe4Readings);
						allProbeLists.add(probe5Readings);
						allProbeLists.add(alertList);
						for (int i = 0; i < allProbeLists.size(); i++) {
							int len = allProbeLists.get(i).size();
							for (int j = 0; j < len; j++) {
								// Each converted value is rounded to a whole degree while its
								// timestamp is kept.
								if (useFahrenheit)
									allProbeLists.get(i).set(j, new TempRecord(Math.round(UnitConverter.toFahrenheit((float) allProbeLists.get(i).get(j).getTemp())), allProbeLists.get(i).get(j).getTime()));
								else
									allProbeLists.get(i).set(j, new TempRecord(Math.round(UnitConverter.toCelsius(allProbeLists.get(i).get(j).getTemp())), allProbeLists.get(i).get(j).getTime()));
							}
						}
					}
				}).start();

				// Limits are stored in the device unit and converted only for display, rounded to
				// whole degrees. The low limit is shown only in mode 2, the only mode that checks
				// it.
				if (channel1Data.isEnabled()) {
					channel1DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel1Data
									.getHighLimit()))) + "°"
									: String.valueOf(Math.round(channel1Data
											.getHighLimit())) + "°");
					if (channel1Data.getMode() == 2)
						channel1DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel1Data
										.getLowLimit()))) + "°"
										: String.valueOf(Math.round(channel1Data
												.getLowLimit())) + "°");
				}
				Log.i(logTag, "onReceive: " + channel1Data.getHighLimit());
				if (channel2Data.isEnabled()) {
					channel2DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel2Data
									.getHighLimit()))) + "°"
									: String.valueOf(Math.round(channel2Data
											.getHighLimit())) + "°");
					if (channel2Data.getMode() == 2)
						channel2DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel2Data
										.getLowLimit()))) + "°"
										: String.valueOf(Math.round(channel2Data
												.getLowLimit())) + "°");
				}
				if (channel3Data.isEnabled()) {
					channel3DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel3Data
									.getHighLimit()))) + "°"
									: String.valueOf(Math.round(channel3Data
											.getHighLimit())) + "°");
					if (channel3Data.getMode() == 2)
						channel3DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel3Data
										.getLowLimit()))) + "°"
										: String.valueOf(Math.round(channel3Data
												.getLowLimit())) + "°");
				}
				if (channel4Data.isEnabled()) {
					channel4DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel4Data
									.getHighLimit()))) + "°"
									: String.valueOf(Math.round(channel4Data
											.getHighLimit())) + "°");
					if (channel4Data.getMode() == 2)
						channel4DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel4Data
										.getLowLimit()))) + "°"
										: String.valueOf(Math.round(channel4Data
												.getLowLimit())) + "°");
				}
				if (channel5Data.isEnabled()) {
					channel5DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel5Data
									.getHighLimit()))) + "°"
									: String.valueOf(Math.round(channel5Data
											.getHighLimit())) + "°");
					if (channel5Data.getMode() == 2)
						channel5DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel5Data
										.getLowLimit()))) + "°"
										: String.valueOf(Math.round(channel5Data
												.getLowLimit())) + "°");
				}
				if (channel6Data.isEnabled()) {
					channel6DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel6Data
									.getHighLimit()))) + "°"
									: String.valueOf(Math.round(channel6Data
											.getHighLimit())) + "°");
					if (channel6Data.getMode() == 2)
						channel6DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel6Data
										.getLowLimit()))) + "°"
										: String.valueOf(Math.round(channel6Data
												.getLowLimit())) + "°");
				}
			} else if (action.equals("com.example.bbqtemperature.NOTIFYCATION_FINISH")) {
				AlarmNotifier notifier = alarmChecker;
				// The shared notifier state is set before the notification is dismissed.
				AlarmNotifier.state = 1;
				notifier.dismiss();
			} else if (action.equals("rssi")) {
				lastRawReading = intent.getShortExtra("INTENT_DIANYA", (short) 0);
			} else if (action.equals("com.example.bbqtemperature.LENG_QUE")) {
				// This only affects mutes scheduled afterwards. Tasks already queued keep their
				// delay.
				autoMinute = preferences.getInt("AUTO_MINUTE", 10);
			} else if (action.equals("com.example.bbqtemperature.SCROLL_TO_CH")) {
				int position = intent.getIntExtra("CH_POSITION", 0);
				// CH_POSITION must be a valid index into channelViews. The scroll brings that
				// channel's top edge to the top of the view.
				channelScroll.scrollTo(0, channelViews.get(position).getTop());
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_QTECH")) {
				long countDown = intent.getLongExtra("INTENT_LEFT_TIME", 0L);
				setTimeText(countDown);
			}
		}

	}
}
