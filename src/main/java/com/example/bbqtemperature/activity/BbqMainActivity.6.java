package com.example.bbqtemperature.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AlarmDao;
import app.data.ChbbqDao;
import app.core.lib.model.ChbbqRecord;
import app.core.lib.nav.ActivityNavigator;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.service.PlayBellService;
import com.example.bbqtemperature.service.TimerService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.smartbbqmeter.R;

// Main screen activity: click routing for the probe and channel controls,
// plus the lifecycle callbacks that set up, tear down and resume the screen.
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView batteryImage;
	private TextView batteryLabelText;
	private TextView batteryPercentText;
	private ImageView headerImage;
	private TextView disconnectView;
	private LinearLayout bleOpenHintLayout;
	private RelativeLayout chartLayout;

	private ChbbqRecord channel1Data;
	private ChbbqRecord channel2Data;
	private ChbbqRecord channel3Data;
	private ChbbqRecord channel4Data;
	private ChbbqRecord channel5Data;
	private ChbbqRecord channel6Data;

	private int normalColor;
	private int alarmColor;

	private BbqThermometer thermometer;
	private BluetoothAdapter bluetoothAdapter;

	private boolean disconAlarmEnabled;

	private AlarmDao channelManager;
	private ChbbqDao alarmStore;

	private String logTag = BbqMainActivity.class.getSimpleName();

	private boolean hasScanData = false;
	private int fullVoltage = 6550;
	private boolean alertEnabled1 = true;
	private boolean alertEnabled2 = true;
	private boolean alertEnabled3 = true;
	public static boolean isForeground;
	private Short lastBatteryLevel = (short) 0;
	private Timer alarmTimer = new Timer();
	private int channelCount;
	private Timer pollTimer;
	private TimerTask countdownTask7;
	private boolean alarm1Reset = true;
	private boolean alarm2Reset = true;
	private boolean alarm3Reset = true;
	private boolean alarm4Reset = true;
	private boolean alarm5Reset = true;
	private boolean alarm6Reset = true;
	private long lastBackPressTime = 0L;
	private ArrayList<ChbbqRecord> channelList;
	private ActionReceiver alarmReceiver;
	private boolean[] channelStates;
	private TextView probeTempText19;

	@Override
	public void onBackPressed() {
		// A second press within 3000 ms of the last recorded press closes the screen; any slower
		// press only shows the hint and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 3000L) {
			Toast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public void onClick(View v){
		Intent intent;
		// Each request code marks the target screen, not the channel: 219 is the timer, 218 the
		// target temperature and 212 the probe settings, shared by all six channels. Only the
		// record in the extra tells the channels apart.
		switch(v.getId()){
			case R.id.ch1_iv_clock:
				Intent startClockIntent=new Intent(this,TimeCountActivity.class);
				startClockIntent.putExtra("INTENT_DATA_KEY", channel1Data);
				startActivityForResult(startClockIntent, 219);
				break;
			case R.id.ch1_iv_temp:
			case R.id.ch1_ll_meat:
				Intent ch1_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch1_tempIntent.putExtra("INTENT_DATA_KEY", channel1Data);
				startActivityForResult(ch1_tempIntent, 218);
				break;
			case R.id.ch1_set://通道1 Probe
				Intent ch1_probeIntent=new Intent(this,ProbeActivity.class);
				ch1_probeIntent.putExtra("INTENT_DATA_KEY", channel1Data);
				startActivityForResult(ch1_probeIntent, 212);
				break;
			case R.id.ch2_iv_clock:
				Intent startClockIntent2=new Intent(this,TimeCountActivity.class);
				startClockIntent2.putExtra("INTENT_DATA_KEY", channel2Data);
				startActivityForResult(startClockIntent2, 219);
				break;
			case R.id.ch2_iv_temp:
			case R.id.ch2_ll_meat:
				Intent ch2_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch2_tempIntent.putExtra("INTENT_DATA_KEY", channel2Data);
				startActivityForResult(ch2_tempIntent, 218);
				break;
			case R.id.ch2_set://通道2 Probe
				Intent ch2_probeIntent=new Intent(this,ProbeActivity.class);
				ch2_probeIntent.putExtra("INTENT_DATA_KEY", channel2Data);
				startActivityForResult(ch2_probeIntent, 212);
				break;
			case R.id.ch3_iv_clock:
				Intent startClockIntent3=new Intent(this,TimeCountActivity.class);
				startClockIntent3.putExtra("INTENT_DATA_KEY", channel3Data);
				startActivityForResult(startClockIntent3, 219);
				break;
			case R.id.ch3_iv_temp:
			case R.id.ch3_ll_meat:
				Intent ch3_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch3_tempIntent.putExtra("INTENT_DATA_KEY", channel3Data);
				startActivityForResult(ch3_tempIntent, 218);
				break;
			case R.id.ch3_set://通道3 Probe
				Intent ch3_probeIntent=new Intent(this,ProbeActivity.class);
				ch3_probeIntent.putExtra("INTENT_DATA_KEY", channel3Data);
				startActivityForResult(ch3_probeIntent, 212);
				break;
			case R.id.ch4_iv_clock:
				Intent startClockIntent4=new Intent(this,TimeCountActivity.class);
				startClockIntent4.putExtra("INTENT_DATA_KEY", channel4Data);
				startActivityForResult(startClockIntent4, 219);
				break;
			case R.id.ch4_iv_temp:
			case R.id.ch4_ll_meat:
				Intent ch4_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch4_tempIntent.putExtra("INTENT_DATA_KEY", channel4Data);
				startActivityForResult(ch4_tempIntent, 218);
				break;
			case R.id.ch4_set://通道4 Probe
				Intent ch4_probeIntent=new Intent(this,ProbeActivity.class);
				ch4_probeIntent.putExtra("INTENT_DATA_KEY", channel4Data);
				startActivityForResult(ch4_probeIntent, 212);
				break;
			case R.id.ch5_iv_clock:
				Intent startClockIntent5=new Intent(this,TimeCountActivity.class);
				startClockIntent5.putExtra("INTENT_DATA_KEY", channel5Data);
				startActivityForResult(startClockIntent5, 219);
				break;
			case R.id.ch5_iv_temp:
			case R.id.ch5_ll_meat:
				Intent ch5_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch5_tempIntent.putExtra("INTENT_DATA_KEY", channel5Data);
				startActivityForResult(ch5_tempIntent, 218);
				break;
			case R.id.ch5_set://通道5 Probe
				Intent ch5_probeIntent=new Intent(this,ProbeActivity.class);
				ch5_probeIntent.putExtra("INTENT_DATA_KEY", channel5Data);
				startActivityForResult(ch5_probeIntent, 212);
				break;
			case R.id.ch6_iv_clock:
				Intent startClockIntent6=new Intent(this,TimeCountActivity.class);
				startClockIntent6.putExtra("INTENT_DATA_KEY", channel6Data);
				startActivityForResult(startClockIntent6, 219);
				break;
			case R.id.ch6_iv_temp:
			case R.id.ch6_ll_meat:
				Intent ch6_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch6_tempIntent.putExtra("INTENT_DATA_KEY", channel6Data);
				startActivityForResult(ch6_tempIntent, 218);
				break;
			case R.id.ch6_set://通道6 Probe
				Intent ch6_probeIntent=new Intent(this,ProbeActivity.class);
				ch6_probeIntent.putExtra("INTENT_DATA_KEY", channel6Data);
				startActivityForResult(ch6_probeIntent, 212);
				break;
			case R.id.ble_open_hint://Bluetooth is not opened
				// With no adapter there is nothing to enable, so the hint does nothing.
				if(bluetoothAdapter != null){
					requestBluetoothEnable();
				}
				break;
			case R.id.tv_top_set:
				intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.top_quxian:
				// The lists are rebuilt first so the graph receives the current records, not those
				// from an earlier open.
				initLists();
				// The flags go in channel order 1 to 6, matching the order of the channel records.
				channelStates=new boolean[]{alarm1Reset,alarm2Reset,alarm3Reset,alarm4Reset,alarm5Reset,alarm6Reset};
				Intent intent2 = new Intent(this, GraphActivity.class);
				intent2.putExtra("INTENT_GRAPH", channelStates);
				intent2.putExtra("TREND_TARGET", channelList);
				startActivity(intent2);
				break;
			case R.id.rl_device_info:
				ActivityNavigator.open(this, DeviceInfoActivity.class);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		normalColor = getResources().getColor(R.color.temp_color_normal);
		alarmColor = getResources().getColor(R.color.temp_color_alarm);
		channelManager = new AlarmDao(this);
		alarmStore = new ChbbqDao(this);
		thermometer = BbqThermometer.getInstance();
		alertEnabled2 = prefs.getBoolean("is_first_oncreate", true);
		channelCount = prefs.getInt("PROBE_COUNT", 6);
		hasScanData = prefs.getBoolean("scan_have_data", false);
		// This is set on every creation of the screen, whatever the stored value was.
		prefsEditor.putBoolean("is_first_connect", true).apply();
		bindViews();
		registerActionReceiver();
		loadPreferences();
		initProbes();
		bindClickListeners();
		alertEnabled1 = getIntent().getBooleanExtra("IS_CHUAN_CON", true);
		lastBatteryLevel = getIntent().getShortExtra("dianya", (short) 0);
		// Zero means the launching intent carried no voltage, so the battery view keeps its state
		// until data arrives. The full-scale value falls back to 6550 when none is stored.
		if(lastBatteryLevel != 0){
			setBatteryLevel(lastBatteryLevel, (short) prefs.getInt("FULL_DIAN", 6550));
		}
		initBluetooth();
		pollTimer = new Timer();
		// Toggles every second so the handler can alternate the display state
		countdownTask7 = new TimerTask() {
			@Override
			public void run() {
				alertEnabled3 = !alertEnabled3;
				uiHandler.sendEmptyMessage(alertEnabled3 ? 200 : 201);
			}
		};
		// The first toggle runs after one second, then every second. Each tick flips the flag
		// before posting, so the handler sees 200 and 201 in strict alternation.
		alarmTimer.schedule(countdownTask7, 1000L, 1000L);

		boolean startLanguageChange = getIntent().getBooleanExtra("INTENT_START_LANGUAGE_CHANGE", false);
		// When the screen is recreated after a language change, the link state is carried over. A
		// live connection redraws at once, with the battery at full scale. A pending one is handed
		// back to the service by broadcast.
		if (startLanguageChange) {
			Log.e(logTag, "onCreate: true " + this);
			if (thermometer.isConnected()) {
				resetState();
				setBatteryLevel((short) fullVoltage, (short) prefs.getInt("FULL_DIAN", 6550));
			} else if (thermometer.isConnecting()) {
				sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
			}
		} else {
			Log.e(logTag, "onCreate: false " + this);
		}

	}

	protected void onDestroy() {
		Log.e(logTag, "onDestroy: " + isForeground + " " + this);
		// Cancelling the timers here stops their tasks from posting to the handler after the
		// screen is gone. A cancelled Timer cannot be scheduled again, so the field is cleared.
		if (alarmTimer != null) {
			alarmTimer.cancel();
			alarmTimer = null;
		}
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}

		cancelTimers();

		Intent serviceIntent;
		// The BLE service is stopped only when the foreground flag is off. Otherwise the flag is
		// cleared, so the next destruction does stop it.
		if(!isForeground) {
			Log.e(logTag, "onDestroy: Destroy service");
			serviceIntent = new Intent(this, MyBbqBleService.class);
			stopService(serviceIntent);
		} else {
			isForeground = false;
		}
		serviceIntent = new Intent(this, TimerService.class);
		stopService(serviceIntent);
		serviceIntent = new Intent(this, PlayBellService.class);
		stopService(serviceIntent);
		// This pairs with the registration in onCreate and must run only once per instance;
		// unregistering again throws.
		unregisterReceiver(alarmReceiver);
		channelManager.close();
		DataCleaner.clear();
		super.onDestroy();
	}

	protected void onResume() {
		Log.e(logTag, "onResume");
		// The setting is read again on every resume, so a change made on another screen applies on
		// return. It defaults to on.
		disconAlarmEnabled = prefs.getBoolean("IS_DISCON_ALARM", true);
		// A pending alarm is shown as soon as this screen comes back.
		if (AlarmChecker.hasPendingAlarm()) {
			Intent alarmIntent = new Intent(this, AlarmActivity.class);
			startActivity(alarmIntent);
		}
		super.onResume();
	}
}
