/*
 * Runs the main screen of a Bluetooth thermometer with up to six probe channels. It shows each
 * probe's live temperature, target range, timer and colour badge, plus battery level and signal
 * strength, and it raises temperature, timer and disconnect alarms. Readings and link events
 * arrive as broadcasts from the BLE service and are handled by ActionReceiver on the main thread.
 * There each raw value is checked against the channel's ChbbqRecord, kept as graph history, and
 * watched by a per-channel offline timer. Editing screens opened from onClick return records
 * through onActivityResult, which saves them with chbbqDao and redraws the channel. Timer tasks
 * only flip flags and post message codes to generalHandler, which changes the views, and onCreate
 * must bind views before it registers the receiver or loads the probes.
 */
package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AlarmDao;
import app.data.ChbbqDao;
import app.data.MeatDao;
import app.bbq.core.model.AlarmRecord;
import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.HistoryItem;
import app.bbq.core.model.TempRecord;
import app.bbq.core.util.AppInfo;
import app.bbq.core.util.TimeFormats;
import app.bbq.core.util.UnitConverter;
import app.bbq.common.util.ToastUtils;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.service.MyBbqBleService;
import com.example.bbqtemperature.service.PlayBellService;
import com.example.bbqtemperature.service.TimerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.smartbbqmeter.R;

/**
 * Each of the six channels keeps its own numbered set of fields (record, views, status, flags,
 * timers). A change to one channel's handling has to be repeated for the other five, and they must
 * stay index-aligned: channel n uses the fields numbered n, the zero-based service actions n-1,
 * and the handler codes 221+n and 227+n.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read only in onDestroy. When it is true there, the BLE service is left running and the flag
     * is set back to false, so only the first destroy after it was raised is spared.
     */
    public static boolean isForeground;
    /**
     * Twelve badges picked by a countdown position taken straight from the ACTION_COUNTDOWN_n
     * extra. A timer result that has a time shows the last badge (index 11), otherwise the first.
     * A position outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] timeBadgeIds = {
            R.drawable.main_time_1,
            R.drawable.main_time_2,
            R.drawable.main_time_3,
            R.drawable.main_time_4,
            R.drawable.main_time_5,
            R.drawable.main_time_6,
            R.drawable.main_time_7,
            R.drawable.main_time_8,
            R.drawable.main_time_9,
            R.drawable.main_time_10,
            R.drawable.main_time_11,
            R.drawable.main_time_12
    };
    /**
     * One badge per colour index 0..5. initProbes and the probe-result branch use a channel's
     * colour index to pick the background of its settings badge, so a stored index must stay in
     * this range.
     */
    public static final int[] tempBadgeIds = {
            R.drawable.main_c1,
            R.drawable.main_c2,
            R.drawable.main_c3,
            R.drawable.main_c4,
            R.drawable.main_c5,
            R.drawable.main_c6
    };

    private static final String INTENT_DATA_KEY = "INTENT_DATA_KEY";
    private static final String INTENT_DATA_PROBE = "INTENT_DATA_PROBE";
    /**
     * Each request code pairs with one result code, and onActivityResult acts only when both
     * match. A child screen closed with any other result, such as a cancel, leaves the channel
     * unchanged.
     */
    private static final int REQUEST_CODE_FOR_CHANGE_ALARM = 218;
    private static final int RESULT_CODE_FOR_CHANGE_ALARM = 206;
    private static final int REQUEST_CODE_FOR_PROBE = 212;
    private static final int RESULT_CODE_FOR_PROBE = 213;
    private static final int REQUEST_CODE_FOR_COUNT_DOWN = 219;
    private static final int RESULT_CODE_FOR_COUNT_DOWN = 207;
    private static final String INTENT_DATA_TIME = "INTENT_DATA_TIME";
    private static final String INTENT_HAS_TIME = "INTENT_HAS_TIME";

    private String logTag = BbqMainActivity.class.getSimpleName();
    // 数据采集单例
    private BbqThermometer thermometer;
	/**
	 * Created the first time a unit-change broadcast arrives and reused after that.
	 */
	private MeatDao meatDao;
    /**
     * Loaded once in onCreate from the scan_have_data preference. When true, a channel's first
     * reading does not start its offline timer, so only the CHn_NODATA broadcasts can mark that
     * channel offline.
     */
    private boolean hasScanData = false;
    /**
     * One hundred ascending steps used by percentFor. A reading above step i and at or below step
     * i+1 gives i+1 percent, after every step is scaled by the full value divided by 6550. Step 39
     * through step 41 share one value, so the two intervals between them are empty and no reading
     * ever maps to 40 or 41 percent.
     */
    private int[] voltageThresholds = {5580, 5595, 5609, 5624, 5639, 5644, 5649, 5654, 5661, 5668, 5676, 5683, 5698, 5712,
            5727, 5733, 5739, 5744, 5750, 5756, 5759, 5762, 5765, 5768, 5771, 5774, 5777, 5780, 5783, 5786, 5789, 5792,
            5795, 5798, 5801, 5807, 5813, 5818, 5824, 5830, 5830, 5830, 5835, 5840, 5845, 5851, 5857, 5864, 5870, 5876,
            5882, 5888, 5894, 5900, 5906, 5915, 5924, 5934, 5943, 5952, 5961, 5970, 5980, 5989, 5998, 6007, 6016, 6026,
            6035, 6044, 6052, 6062, 6072, 6081, 6090, 6103, 6115, 6128, 6140, 6153, 6172, 6191, 6211, 6230, 6249, 6265,
            6280, 6296, 6312, 6328, 6344, 6360, 6370, 6381, 6391, 6407, 6423, 6431, 6439, 6455};
    /**
     * Holds the last voltage given to setBaterry and is saved as HISTORY_DIAN. loadPreferences
     * reads it back, and a language-change restart redraws the battery from it.
     */
    private int batteryVoltage = 6550;

    /**
     * Index 0 is the inactive temperature icon, shown while a channel is offline, muted or has no
     * preset. Index 1 is the active one, shown once a preset channel reports and its alarm is
     * armed.
     */
    private int[] tempIconIds = {R.drawable.main_temp_gray_selector, R.drawable.main_temp_blue_selector};
    /**
     * Only index 0 is used here. It is the plain clock shown when no countdown is running. A
     * running countdown shows a badge from timeBadgeIds instead.
     */
    private int[] timeIconIds = {R.drawable.main_time_gray_selector, R.drawable.main_time_blue_selector};
    /**
     * Twenty-four images indexed by a record's icon index, so a valid index runs from 0 to 23.
     * Several indexes share one image. customIconIndex points at the last entry, which stands in
     * for every custom meat.
     */
    private int[] iconIds = {R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1,
            R.drawable.main_ic1, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2,
            R.drawable.main_ic2, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3,
            R.drawable.main_ic3, R.drawable.main_ic4, R.drawable.main_ic5, R.drawable.main_ic6, R.drawable.main_ic7,
            R.drawable.main_ic8, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic9};

    /**
     * Colour choices for the six channels, read from the CH_COLOR_n preferences in initProbes. A
     * stored -1 falls back to these same defaults 0..5.
     */
    private int channel1ColorIndex = 0;
    private int channel2ColorIndex = 1;
    private int channel3ColorIndex = 2;
    private int channel4ColorIndex = 3;
    private int channel5ColorIndex = 4;
    private int channel6ColorIndex = 5;

    /**
     * Per-channel reading history in display units, one record per received value, handed to the
     * graph. Each list is replaced by a new empty list in initProbes. It is cleared when the probe
     * is refreshed or its mute ends, and its values are converted in place when the unit changes.
     */
    private ArrayList<TempRecord> probe1Readings;
    private ArrayList<TempRecord> probe2Readings;
    private ArrayList<TempRecord> probe3Readings;
    private ArrayList<TempRecord> probe4Readings;
    private ArrayList<TempRecord> probe5Readings;
    private ArrayList<TempRecord> probe6Readings;
    /**
     * Six slots in channel order, refilled from the probe lists by initLists and by the
     * unit-change branch. initProbes leaves it empty, so any reader must refill it first.
     */
    private ArrayList<ArrayList<TempRecord>> allProbeLists;

	/**
	 * Stores alarm notices
	 */
    private AlarmDao alarmDao;
    /**
     * Tracks which channels are alarming. The receiver asks isAlarming(n) before raising a new
     * alarm and calls clearAlarm(n) once a reading is back inside the range or the channel goes
     * offline.
     */
    private AlarmChecker alarmChecker;
    private ArrayList<HistoryItem> customMeats;
    private ChbbqDao chbbqDao;

    private TextView settingsText;
	/**
	 * Battery icon
	 */
    private ImageView batteryImage;
	/**
	 * Battery text
	 */
    private TextView batteryPercentText;
    /**
     * Its background shows the signal level from SERVICE_RSSI, or the not-connected image after a
     * failure or when Bluetooth turns off.
     */
    private TextView flashText;
    private TextView totalTimeText;
    /**
     * Shown and hidden every second by the flash task through handler codes 200 and 201.
     */
    private TextView connectionView;
    /**
     * Shown when the link fails or Bluetooth turns off, and hidden again on connect success or
     * one-way mode.
     */
    private TextView disconnectView;
	/**
	 * Remaining time
	 */
    private TextView timeText;
    private TextView graphText;
	/**
	 * Inflated with attachToRoot false, so it is never placed in channelContainer here. timeText
	 * and totalTimeText live inside it.
	 */
	private View probeAlarmView;

    private RelativeLayout channel1Row;
	/** Hint shown while Bluetooth is off */
    private LinearLayout bleOpenHintLayout;
    private LinearLayout channelContainer;
    private ScrollView channelScroll;
    private RelativeLayout deviceInfoLayout;
    private int normalColor;
    private int alarmColor;

	/**
	 * Rows in channel order, so index i is channel i+1. SCROLL_TO_CH uses its CH_POSITION extra
	 * directly as this index.
	 */
	private List<View> channelViews = new ArrayList<>();
    // number of probes the device reports
    private int channelCount;
    /**
     * The six channel records in order, built from chbbqDao in initProbes and rebuilt from the
     * current channel fields by initLists. The graph screen receives it as TREND_TARGET.
     */
    private ArrayList<ChbbqRecord> channelList;

    // 1通道
    private LinearLayout channel1MeatLayout;
    private ImageView channel1TempIcon;
    private ImageView channel1ClockIcon;
    private ImageView channel1Flag;
    private TextView channel1TempText;
    private TextView channel1ClockText;
    private TextView channel1Background;
    private TextView channel1MeatTypeText;
    private TextView channel1CookTypeText;
    private TextView channel1DesiredTempText;
    private TextView channel1DesiredLowText;
    private ImageView channel1Cover;
    private ImageView channel1DesiredLowFlag;
    private LinearLayout channel1Layout;
    private RelativeLayout channel2Row;

    // 2通道
    private LinearLayout channel2MeatLayout;
    private ImageView channel2TempIcon;
    private ImageView channel2ClockIcon;
    private ImageView channel2Flag;
    private TextView channel2TempText;
    private TextView channel2ClockText;
    private TextView channel2Background;
    private TextView channel2MeatTypeText;
    private TextView channel2CookTypeText;
    private TextView channel2DesiredTempText;
    private TextView channel2DesiredLowText;
    private ImageView channel2Cover;
    private ImageView channel2DesiredLowFlag;
    private LinearLayout channel2Layout;
    private RelativeLayout channel3Row;

    // 3通道
    private LinearLayout channel3MeatLayout;
    private ImageView channel3TempIcon;
    private ImageView channel3ClockIcon;
    private ImageView channel3Flag;
    private TextView channel3TempText;
    private TextView channel3ClockText;
    private TextView channel3Background;
    private TextView channel3MeatTypeText;
    private TextView channel3CookTypeText;
    private TextView channel3DesiredTempText;
    private TextView channel3DesiredLowText;
    private ImageView channel3Cover;
    private ImageView channel3DesiredLowFlag;
    private LinearLayout channel3Layout;
    private RelativeLayout channel4Row;

    // 4通道
    private LinearLayout channel4MeatLayout;
    private ImageView channel4TempIcon;
    private ImageView channel4ClockIcon;
    private ImageView channel4Flag;
    private TextView channel4TempText;
    private TextView channel4ClockText;
    private TextView channel4Background;
    private TextView channel4MeatTypeText;
    private TextView channel4CookTypeText;
    private TextView channel4DesiredTempText;
    private TextView channel4DesiredLowText;
    private ImageView channel4Cover;
    private ImageView channel4DesiredLowFlag;
    private LinearLayout channel4Layout;
    private RelativeLayout channel5Row;

    // 5通道
    private LinearLayout channel5MeatLayout;
    private ImageView channel5TempIcon;
    private ImageView channel5ClockIcon;
    private ImageView channel5Flag;
    private TextView channel5TempText;
    private TextView channel5ClockText;
    private TextView channel5Background;
    private TextView channel5MeatTypeText;
    private TextView channel5CookTypeText;
    private TextView channel5DesiredTempText;
    private TextView channel5DesiredLowText;
    private ImageView channel5Cover;
    private ImageView channel5DesiredLowFlag;
    private LinearLayout channel5Layout;
    private RelativeLayout channel6Row;

    // 6通道
    private LinearLayout channel6MeatLayout;
    private ImageView channel6TempIcon;
    private ImageView channel6ClockIcon;
    private ImageView channel6Flag;
    private TextView channel6TempText;
    private TextView channel6ClockText;
    private TextView channel6Background;
    private TextView channel6MeatTypeText;
    private TextView channel6CookTypeText;
    private TextView channel6DesiredTempText;
    private TextView channel6DesiredLowText;
    private ImageView channel6Cover;
    private ImageView channel6DesiredLowFlag;
    private LinearLayout channel6Layout;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private ArrayList<ChbbqRecord> channelRecords;
    private ChbbqRecord channel1Data;
    private ChbbqRecord channel2Data;
    private ChbbqRecord channel3Data;
    private ChbbqRecord channel4Data;
    private ChbbqRecord channel5Data;
    private ChbbqRecord channel6Data;
    private ActionReceiver alarmReceiver;
    /**
     * Chooses the display unit. Raw readings and target temperatures stay in one unit and are
     * converted with toFahrenheit only for display and history, while alarm checks use the raw
     * values.
     */
    private boolean useFahrenheit;
    private boolean disconAlarmEnabled;
    /**
     * Appended to a reading to form the alarm title, as in the reading 165 followed by the
     * Fahrenheit label. loadPreferences takes it from string resources, while the unit-change
     * branch sets the literal °F or °C.
     */
    private String unitLabel;
	/**
	 * Channel flags last sent to the graph
	 */
    private boolean[] channelStates;

	/**
	 * Set from the INTENT_DIANYA extra of the rssi action.
	 */
	private short lastRawReading;
    /**
     * Latest reading per channel in display units: the raw value, or that value converted to
     * Fahrenheit and rounded. These are shown on screen and stored in the history lists.
     */
    private short probe1Reading;
    private short probe2Reading;
    private short probe3Reading;
    private short probe4Reading;
    private short probe5Reading;
    private short probe6Reading;
    /**
     * Latest raw reading per channel as sent by the service. Every alarm comparison against the
     * record's high and low temperatures uses these values.
     */
    private short probe1Temp;
    private short probe2Temp;
    private short probe3Temp;
    private short probe4Temp;
    private short probe5Temp;
    private short probe6Temp;

	/**
	 * Per-channel flags sent to the graph
	 */
	private boolean alarm1Reset = true;
	private boolean alarm2Reset = true;
	private boolean alarm3Reset = true;
	private boolean alarm4Reset = true;
	private boolean alarm5Reset = true;
	private boolean alarm6Reset = true;

	// 1 while readings arrive, -1 once a check period passed without one
	private int channel1Status = 0;
	private int channel2Status = 0;
	private int channel3Status = 0;
	private int channel4Status = 0;
	private int channel5Status = 0;
	private int channel6Status = 0;

    /**
     * Comes from the IS_CHUAN_CON intent extra (default true). With isFirstOnCreate it decides in
     * initBluetooth whether the screen only resets its display or also checks the BLE service.
     */
    private boolean isActHot = true;
    /**
     * Read from the is_first_oncreate preference, which initBluetooth then stores as false, so
     * only the first run that reaches initBluetooth with an adapter sees it true.
     */
    private boolean isFirstOnCreate = true;
    /**
     * Flipped every second by the flash task, which then posts 200 when it becomes true and 201
     * when false.
     */
    private boolean flashOn = true;

	/**
	 * Voltage passed in the launching intent's dianya extra. When it is 0 (none given), resetState
	 * shows a full battery with no percentage, because no real reading has been drawn yet.
	 */
	private short lastBatteryVoltage = 0;
    private int customIconIndex = 23; //  isCustom()为true时使用的图标索引
	/**
	 * Period of every offline timer. A channel is declared offline one to two periods after its
	 * last reading, here 30 to 60 seconds.
	 */
	private int offlineCheckMs = 30000;

    private Timer pollTimer;
    /**
     * One per channel. Each is created on the channel's first reading, replaced when a later first
     * reading starts another, and cancelled by cancelTimers in onDestroy.
     */
    private Timer offlineTimer1;
    private Timer offlineTimer2;
    private Timer offlineTimer3;
    private Timer offlineTimer4;
    private Timer offlineTimer5;
    private Timer offlineTimer6;
	/**
	 * Created with the activity and shared by the flash task and every mute task. Cancelling it in
	 * onDestroy drops all of them at once.
	 */
	private Timer alarmTimer = new Timer();
    /**
     * The pending end of each channel's alarm mute. A new mute cancels the old task first, so
     * muting again restarts the full autoMinute window.
     */
    private TimerTask muteTask1;
    private TimerTask muteTask2;
    private TimerTask muteTask3;
    private TimerTask muteTask4;
    private TimerTask muteTask5;
    private TimerTask muteTask6;
	private TimerTask flashTask;
	/**
	 * Mute length in minutes, from AUTO_MINUTE (default 10). It is reloaded when LENG_QUE arrives
	 * and affects only mutes scheduled afterwards.
	 */
	private int autoMinute = 10;

    /**
     * Filled by notifyAlarm from the channel record just before the alarm record is built. They
     * hold only the values of the most recent alarm.
     */
    private String alertMeatName = "";
    private String alertCookType = "";
    private String alertMessage = "";
    private String alertTimerText = "";

    /**
     * False while a channel's temperature alarm is muted. New alarms for that channel are raised
     * only while it is true. A mute end, a probe refresh, a target refresh or the channel's next
     * first reading sets it back to true.
     */
    private boolean probe1AlarmOn = true;
    private boolean probe2AlarmOn = true;
    private boolean probe3AlarmOn = true;
    private boolean probe4AlarmOn = true;
    private boolean probe5AlarmOn = true;
    private boolean probe6AlarmOn = true;
	private long lastBackPressTime = 0L;
	/**
	 * True until a channel's first reading after start, reset or going offline. That reading runs
	 * the one-time setup: hide the cover, send the target to the service and start the offline
	 * timer.
	 */
	private boolean channel1FirstReading = true;
	private boolean channel2FirstReading = true;
	private boolean channel3FirstReading = true;
	private boolean channel4FirstReading = true;
	private boolean channel5FirstReading = true;
	private boolean channel6FirstReading = true;
    private int currentIndex = 0;
	private boolean firstStart = true;

    /**
     * Created as a field, so it runs on the main thread that builds the activity. Timer threads
     * post codes here so only the main thread changes views: 200/201 for the flash, 222 to 227
     * when channels 1 to 6 go offline, and 228 to 233 when their mutes end.
     */
    Handler generalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 200:
                    connectionView.setVisibility(View.VISIBLE);
                    break;
                case 201:
                    connectionView.setVisibility(View.GONE);
                    break;
                case 222:
                    // 1通道
                    channel1TempText.setText(R.string.temp_cover);
                    channel1Cover.setVisibility(View.VISIBLE);
                    channel1TempIcon.setImageResource(tempIconIds[0]);
                    // The graph is told again after each channel goes offline, and the rows are
                    // re-added in channel order.
                    broadcastChannelState();
                    break;
                case 223:
                    // 2通道
                    channel2TempText.setText(R.string.temp_cover);
                    channel2Cover.setVisibility(View.VISIBLE);
                    channel2TempIcon.setImageResource(tempIconIds[0]);
                    broadcastChannelState();
                    break;
                case 224:
                    // 3通道
                    channel3TempText.setText(R.string.temp_cover);
                    channel3Cover.setVisibility(View.VISIBLE);
                    channel3TempIcon.setImageResource(tempIconIds[0]);
                    broadcastChannelState();
                    break;
                case 225:
                    // 4通道
                    channel4TempText.setText(R.string.temp_cover);
                    channel4Cover.setVisibility(View.VISIBLE);
                    channel4TempIcon.setImageResource(tempIconIds[0]);
                    broadcastChannelState();
                    break;
                case 226:
                    // 5通道
                    channel5TempText.setText(R.string.temp_cover);
                    channel5Cover.setVisibility(View.VISIBLE);
                    channel5TempIcon.setImageResource(tempIconIds[0]);
                    broadcastChannelState();
                    break;
                case 227:
                    // 6通道
                    channel6TempText.setText(R.string.temp_cover);
                    channel6Cover.setVisibility(View.VISIBLE);
                    channel6TempIcon.setImageResource(tempIconIds[0]);
                    broadcastChannelState();
                    break;
                case 228:
                    // Codes 228 to 233 follow the end of a mute. The active icon comes back only
                    // for a channel with a preset and only while the thermometer does not report
                    // its alarm as silenced. Otherwise the icon stays inactive.
                    if (!channel1Data.isEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel1TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 229:
                    if (!channel2Data.isEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel2TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 230:
                    if (!channel3Data.isEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel3TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 231:
                    if (!channel4Data.isEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel4TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 232:
                    if (!channel5Data.isEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel5TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 233:
                    if (!channel6Data.isEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel6TempIcon.setImageResource(tempIconIds[1]);
                    break;
            }

        }

    };

    // 按电压比例缩放阈值表，换算出读数所在的档位 (0-100)
    private int percentFor(short reading, short voltage) {
        // m scales the table to the given full value. With the default 6550, m is 1.0. With 6600,
        // every step grows by about 0.76 percent, so step 0 becomes about 5622.6.
        float m = voltage / 6550.0F;
        // Anything above the scaled top step counts as full. With m 1.0, 6500 > 6455 returns 100.
        if (reading > this.voltageThresholds[this.voltageThresholds.length - 1] * m) return 100;
        // At or below the lowest step counts as empty. With m 1.0, 5580 returns 0 and so does the
        // service's default of 950.
        if (reading <= this.voltageThresholds[0] * m) return 0;
        // Finds the interval holding the reading. With m 1.0, 5600 is above 5595 (step 1) and at
        // or below 5609 (step 2), so i is 1 and the result is 2.
        for (int i = 0; i < this.voltageThresholds.length - 1; i++) {
            if (reading > this.voltageThresholds[i] * m && reading <= this.voltageThresholds[i + 1] * m) {
                return i + 1;
            }
        }
        // Reached only if no interval matched, which for a reading between the lowest and top
        // steps of an ascending table cannot happen.
        return 100;
    }

    /**
     * Splits the value into units of 60 and pads the remainder to two digits, so 125 gives 2:05
     * and 59 gives 0:59.
     */
    private String formatElapsed(long elapsedMs) {
        int sec = (int) (elapsedMs % 60);
        int min = (int) (elapsedMs / 60);
        return min + ":" + (sec < 10 ? "0" + sec : sec);
    }

    /**
     * Fills the alert fields from the probe's channel record, stores an alarm record and raises
     * it. When isTempAlarm is true it stores a type 1 record with the given title; when false it
     * stores a type 2 timer record.
     */
    private void notifyAlarm(int probe, String title, boolean isTempAlarm, int alarmCode, boolean above) {
        // Each case copies the channel's meat, cook type and formatted timer into the alert
        // fields. Only the temperature-alarm record later uses alertMessage. A probe number
        // outside 1..6 leaves the alert fields from the previous alarm.
        switch (probe) {
            case 1:
                this.alertMeatName = this.channel1Data.getMeatName();
                this.alertCookType = this.channel1Data.getCookType();
                this.alertTimerText = formatSeconds(this.channel1Data.getCountTime());
                // Any mode other than 2 has only a high target, so the message is always the
                // reached text. In mode 2 above picks the higher text and otherwise the lower
                // text.
                if (this.channel1Data.getTempMode() != 2) {
                    this.alertMessage = getString(R.string.temp_reached);
                    break;
                }
                if (above) {
                    this.alertMessage = getString(R.string.temp_higher);
                    break;
                }
                this.alertMessage = getString(R.string.temp_lower);
                break;
            case 2:
                this.alertMeatName = this.channel2Data.getMeatName();
                this.alertCookType = this.channel2Data.getCookType();
                this.alertTimerText = formatSeconds(this.channel2Data.getCountTime());
                if (this.channel2Data.getTempMode() != 2) {
                    this.alertMessage = getString(R.string.temp_reached);
                    break;
                }
                if (above) {
                    this.alertMessage = getString(R.string.temp_higher);
                    break;
                }
                this.alertMessage = getString(R.string.temp_lower);
                break;
            case 3:
                this.alertMeatName = this.channel3Data.getMeatName();
                this.alertCookType = this.channel3Data.getCookType();
                this.alertTimerText = formatSeconds(this.channel3Data.getCountTime());
                if (this.channel3Data.getTempMode() != 2) {
                    this.alertMessage = getString(R.string.temp_reached);
                    break;
                }
                if (above) {
                    this.alertMessage = getString(R.string.temp_higher);
                    break;
                }
                this.alertMessage = getString(R.string.temp_lower);
                break;
            case 4:
                this.alertMeatName = this.channel4Data.getMeatName();
                this.alertCookType = this.channel4Data.getCookType();
                this.alertTimerText = formatSeconds(this.channel4Data.getCountTime());
                if (this.channel4Data.getTempMode() != 2) {
                    this.alertMessage = getString(R.string.temp_reached);
                    break;
                }
                if (above) {
                    this.alertMessage = getString(R.string.temp_higher);
                    break;
                }
                this.alertMessage = getString(R.string.temp_lower);
                break;
            case 5:
                this.alertMeatName = this.channel5Data.getMeatName();
                this.alertCookType = this.channel5Data.getCookType();
                this.alertTimerText = formatSeconds(this.channel5Data.getCountTime());
                if (this.channel5Data.getTempMode() != 2) {
                    this.alertMessage = getString(R.string.temp_reached);
                    break;
                }
                if (above) {
                    this.alertMessage = getString(R.string.temp_higher);
                    break;
                }
                this.alertMessage = getString(R.string.temp_lower);
                break;
            case 6:
                this.alertMeatName = this.channel6Data.getMeatName();
                this.alertCookType = this.channel6Data.getCookType();
                this.alertTimerText = formatSeconds(this.channel6Data.getCountTime());
                if (this.channel6Data.getTempMode() != 2) {
                    this.alertMessage = getString(R.string.temp_reached);
                    break;
                }
                if (above) {
                    this.alertMessage = getString(R.string.temp_higher);
                    break;
                }
                this.alertMessage = getString(R.string.temp_lower);
                break;
        }
        AlarmRecord entity;
        // The message chosen above is used only in this branch. The timer branch puts the fixed
        // text "Timer ended" in place of title and the channel's timer text in place of the
        // message.
        if (isTempAlarm) {
            this.alarmDao.insertAlarm(entity = new AlarmRecord(probe, 1, title, this.alertMessage,
                    DateFormat.getTimeFormat(this.thermometer).format(new Date()), this.alertMeatName, this.alertCookType));
        } else {
            this.alarmDao.insertAlarm(entity = new AlarmRecord(probe, 2, "Timer ended", this.alertTimerText,
                    DateFormat.getTimeFormat(this.thermometer).format(new Date()), this.alertMeatName, this.alertCookType));
        }
        // entity is assigned inside the insert call in both branches, so it always holds the
        // stored record here. alarmCode is passed on unchanged.
        AlarmChecker.raiseAlarm(entity, this, alarmCode);
    }

    /**
     * Uses the same action as sendTargetTempBroadcast, but for a channel without a preset. The
     * channel is a zero-based id (0 for channel 1), the hint is the fixed value 3020, and no
     * INTENT_DATA_COUNT extra is sent.
     */
    private void sendProbeBroadcast(int ch) {
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) ch);
        intent.putExtra("INTENT_DATA_HINT", (short) 3020);
        sendBroadcast(intent);
    }

    /**
     * Puts the display back to its waiting state before readings arrive: every temperature goes
     * back to the normal colour and the signal view is hidden.
     */
    private void resetState() {

        applyTextColor();

        // The placeholder battery is drawn only when onCreate got no voltage, so a real level
        // already set from the intent is kept.
        if (lastBatteryVoltage == 0) {
            batteryImage.setImageResource(R.drawable.main_bartery100);
            batteryPercentText.setText("");
        }
        flashText.setVisibility(View.GONE);

        // Every channel's next reading is treated as its first, which hides its cover, resends its
        // target and restarts its offline timer.
        channel1FirstReading = true;
        channel2FirstReading = true;
        channel3FirstReading = true;
        channel4FirstReading = true;
        channel5FirstReading = true;
        channel6FirstReading = true;
    }

    /**
     * Opens the system prompt only while the adapter is off. It does not wait for an answer,
     * because the ACTION_STATE_CHANGED broadcast reports the outcome to ActionReceiver.
     */
    private void requestBluetoothEnable() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    /**
     * Compares the requested class name with each running service reported by ActivityManager and
     * stops at the first match. It returns false when none matches.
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

    /**
     * Called once from onCreate, after isActHot and isFirstOnCreate are known. A device without an
     * adapter gets only a toast. In that case the first-create preference is left untouched and
     * the BLE service is never started.
     */
    @SuppressLint("NewApi")
    private void initBluetooth() {

        // The missing-feature toast does not stop the method. The adapter is still looked up and
        // used below if one exists.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.show(this, getString(R.string.your_phone_dont_support_ble));
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, getString(R.string.your_phone_dont_support_ble));

        } else {
            // A launch with IS_CHUAN_CON false on the first create only resets the display. Every
            // other launch makes sure the BLE service runs, or asks for Bluetooth.
            if (!isActHot && isFirstOnCreate) {
                resetState();
            } else {
                checkBluetoothService();
            }
            // commit writes synchronously. Later creates then read false and always go through
            // checkBluetoothService.
            prefsEditor.putBoolean("is_first_oncreate", false);
            prefsEditor.commit();

        }
    }

    /**
     * With Bluetooth on, the BLE service is started only if it is not already running, so a
     * re-created screen does not start it twice. With Bluetooth off, the prompt and the hint
     * layout are shown, and the ACTION_STATE_CHANGED branch starts the service once the adapter
     * reports on.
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
     * Sends the channel as a zero-based id, so getChannel() is taken as one-based: channel 1 goes out as 0.
     * Both temperatures are scaled by ten and cut to whole numbers, e.g. 75.56 becomes 755. Values
     * above 3276.7 do not fit in a short and wrap around.
     */
    private void sendTargetTempBroadcast(ChbbqRecord data) {
        Intent intent = new Intent("com.example.bbqtemperature.SERVICE_TARGETTEMP");
        intent.putExtra("INTENT_DATA_ID", (byte) (data.getChannel() - 1));
        intent.putExtra("INTENT_DATA_HINT", (short) (data.getHighTemp() * 10.0F));
        // The second value is sent only when getTempMode() is 2. Any other mode sends the fixed -3000
        // instead.
        if (data.getTempMode() == 2)
            intent.putExtra("INTENT_DATA_COUNT", (short) (data.getLowTemp() * 10.0F));
        else
            intent.putExtra("INTENT_DATA_COUNT", (short) -3000);
        sendBroadcast(intent);
    }

    /**
     * Must run after bindViews, because it hides channel rows, and after channelCount is read. The
     * per-channel actions are registered only for channels up to channelCount, so broadcasts for
     * higher channels never reach the receiver.
     */
    private void registerActionReceiver() {

        alarmReceiver = new ActionReceiver();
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

        TextView ibbq_q = findViewById(R.id.main_ibbq_q);

        // Shows the ibbq string, a space, the probe count and an X. With four probes the count
        // part reads 4X.
        ibbq_q.setText(getString(R.string.ibbq) + " " + channelCount + "X");

        // register only the actions of the probes present and hide the unused channel layouts
        if (channelCount == 1) {

            // ACTION_COUNTDOWN_n is numbered from 1, while SERVICE_CHn and CHn_NODATA are numbered
            // from 0, so channel 1 listens to ACTION_COUNTDOWN_1, SERVICE_CH0 and CH0_NODATA.
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");

            channel6Row.setVisibility(View.GONE);
            channel5Row.setVisibility(View.GONE);
            channel4Row.setVisibility(View.GONE);
            channel3Row.setVisibility(View.GONE);
            channel2Row.setVisibility(View.GONE);
        } else if (channelCount == 2) {
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_1");
            intentFilter.addAction("com.example.bbqtemperature.ACTION_COUNTDOWN_2");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH0");
            intentFilter.addAction("com.example.bbqtemperature.SERVICE_CH1");
            intentFilter.addAction("com.example.bbqtemperature.CH0_NODATA");
            intentFilter.addAction("com.example.bbqtemperature.CH1_NODATA");

            channel6Row.setVisibility(View.GONE);
            channel5Row.setVisibility(View.GONE);
            channel4Row.setVisibility(View.GONE);
            channel3Row.setVisibility(View.GONE);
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

            channel6Row.setVisibility(View.GONE);
            channel5Row.setVisibility(View.GONE);
            channel4Row.setVisibility(View.GONE);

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

            channel6Row.setVisibility(View.GONE);
            channel5Row.setVisibility(View.GONE);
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

            channel6Row.setVisibility(View.GONE);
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
        // A count outside 1..6 reaches this point with only the shared actions added and every row
        // left visible.
        registerReceiver(alarmReceiver, intentFilter);
    }

    /**
     * Must run before initProbes and before any reading arrives, because both read useFahrenheit
     * and unitLabel. When no unit is stored, defaultUnitFlag decides.
     */
    private void loadPreferences() {


        useFahrenheit = prefs.getBoolean("UNIT_FLAG", defaultUnitFlag());

        autoMinute = prefs.getInt("AUTO_MINUTE", 10);
        // Restores the last voltage saved by setBaterry, defaulting to 6550.
        batteryVoltage = prefs.getInt("HISTORY_DIAN", 6550);

        unitLabel = useFahrenheit ? getString(R.string.unit_f) : getString(R.string.unit_c);
    }

    /**
     * Both lists are cleared first so repeated calls do not append duplicates. Index i holds
     * channel i+1. The sixth slot of allProbeLists is probe6Readings, the probe list of channel 6.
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
        allProbeLists.add(probe6Readings);
    }

    /**
     * Used only by the ACTION_COUNTDOWN_QTECH branch. It writes into timeText, which lives in the
     * inflated probeAlarmView.
     */
    private void setTimeText(long time) {
        timeText.setText(formatElapsed(time));
    }

    /**
     * Maps the voltage onto 0..100 with fullVoltage as the table scale, picks one of six battery
     * images, shows the percentage and saves the voltage. It is called on SERVICE_DIANYA, and from
     * onCreate when an intent voltage is given or a language change finds a live link.
     */
    private void setBaterry(short voltage, short fullVoltage) {
        Log.i(logTag, "setBaterry: dianya: " + voltage + ", fullDianya: " + fullVoltage);
        int percent = percentFor(voltage, fullVoltage);
        batteryVoltage = voltage;
        int imageId;
        // Bands are 0..4, 5..19, 20..39, 40..59, 60..79 and 80 or more. A result of 19 shows the
        // 20 image and 80 shows the full image.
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
        batteryImage.setImageResource(imageId);
        // percentFor never returns below 0, so this keeps the text at the computed value, such as
        // 37%.
        int shownPercent = percent <= 0 ? 0 : percent;
        batteryPercentText.setText(shownPercent + "%");
        // Keeps the last voltage so that loadPreferences can restore it into batteryVoltage on the
        // next start.
        prefsEditor.putInt("HISTORY_DIAN", batteryVoltage);
        prefsEditor.commit();
    }

    // formats seconds as minutes′ seconds″, leaving out the minutes when zero
    private String formatSeconds(int seconds) {
        // 125 seconds gives 2′5″ and 45 seconds gives 45″. The seconds part is not zero-padded.
        int minutes = seconds / 60;
        int restSeconds = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (minutes > 0) {
            builder.append(minutes + "\u2032");
        }
        return builder.append(restSeconds + "\u2033").toString();
    }

    /**
     * Stops only the six offline timers and clears their fields. alarmTimer and pollTimer are
     * cancelled separately in onDestroy.
     */
    private void cancelTimers() {
        if (offlineTimer1 != null) {
            offlineTimer1.cancel();
            offlineTimer1 = null;
        }
        if (offlineTimer2 != null) {
            offlineTimer2.cancel();
            offlineTimer2 = null;
        }
        if (offlineTimer3 != null) {
            offlineTimer3.cancel();
            offlineTimer3 = null;
        }
        if (offlineTimer4 != null) {
            offlineTimer4.cancel();
            offlineTimer4 = null;
        }
        if (offlineTimer5 != null) {
            offlineTimer5.cancel();
            offlineTimer5 = null;
        }
        if (offlineTimer6 != null) {
            offlineTimer6.cancel();
            offlineTimer6 = null;
        }
    }

    /**
     * Puts every channel into the offline look after a failure or Bluetooth off. Setting each
     * status to -1 also makes a still-running offline timer post its offline message and stop at
     * its next tick, instead of waiting another full period.
     */
    private void resetDisplay() {
        channel1Status = -1;
        channel2Status = -1;
        channel3Status = -1;
        channel4Status = -1;
        channel5Status = -1;
        channel6Status = -1;

        channel1FirstReading = true;
        channel2FirstReading = true;
        channel3FirstReading = true;
        channel4FirstReading = true;
        channel5FirstReading = true;
        channel6FirstReading = true;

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

    /**
     * Removes all rows and adds them back in channel order 1 to 6. broadcastChannelState relies on
     * this fixed start order before bringing flagged rows to the end.
     */
    private void addChannelLayouts() {
        channelContainer.removeAllViews();
        channelContainer.addView(channel1Row);
        channelContainer.addView(channel2Row);
        channelContainer.addView(channel3Row);
        channelContainer.addView(channel4Row);
        channelContainer.addView(channel5Row);
        channelContainer.addView(channel6Row);
    }

    /**
     * Every temperature text goes back to the normal colour. A reading in the alarm range sets the
     * alarm colour again on its next arrival.
     */
    private void applyTextColor() {
        channel1TempText.setTextColor(normalColor);
        channel2TempText.setTextColor(normalColor);
        channel3TempText.setTextColor(normalColor);
        channel4TempText.setTextColor(normalColor);
        channel5TempText.setTextColor(normalColor);
        channel6TempText.setTextColor(normalColor);
    }

    /**
     * Loads the six channel records and fills each active channel's views from them. It also
     * stamps every record with the current start time, applies the stored colour choices, and
     * resets the per-probe reading lists. queryAll must return at least six records, or get(5)
     * throws IndexOutOfBoundsException. The view fields, preferences, iconIds and tempBadgeIds
     * must all be set before this runs.
     */
    private void initProbes() {
        // The records come back in channel order, so index 0 is channel 1.
        channelList = chbbqDao.queryAll();
        channel1Data = channelList.get(0);
        channel2Data = channelList.get(1);
        channel3Data = channelList.get(2);
        channel4Data = channelList.get(3);
        channel5Data = channelList.get(4);
        channel6Data = channelList.get(5);

        // An icon index of -1 marks an unused channel. Its views are then left as they are and
        // setEnabled is not called. Every other value is used directly as an index into iconIds, so
        // it must be within range unless isCustom is true.
        if (channel1Data.getIconIndex() != -1) {
            channel1Data.setEnabled(true);
            channel1Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel1DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel1Data.getHighTemp()))) + "°");
            } else {
                channel1DesiredTempText.setText(String.valueOf(Math.round(channel1Data.getHighTemp())) + "°");
            }
            if (channel1Data.getTempMode() == 2) {
                channel1DesiredLowFlag.setVisibility(View.VISIBLE);
                channel1DesiredLowText.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel1DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel1Data.getLowTemp()))) + "°");
                } else {
                    channel1DesiredLowText.setText(String.valueOf(Math.round(channel1Data.getLowTemp())) + "°");
                }
            } else {
                channel1DesiredLowText.setVisibility(View.GONE);
                channel1DesiredLowFlag.setVisibility(View.GONE);
            }
            channel1MeatTypeText.setVisibility(View.VISIBLE);
            channel1MeatTypeText.setText(channel1Data.getMeatName());
            channel1CookTypeText.setText(channel1Data.getCookType());
            // A custom icon has no entry of its own in iconIds, so the shared customIconIndex
            // image is shown instead.
            if (channel1Data.isCustom()) {
                channel1Flag.setImageResource(iconIds[customIconIndex]);
            } else {
                channel1Flag.setImageResource(iconIds[channel1Data.getIconIndex()]);
            }
        }
        if (channel2Data.getIconIndex() != -1) {
            channel2Data.setEnabled(true);
            channel2Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel2DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel2Data.getHighTemp()))) + "°");
            } else {
                channel2DesiredTempText.setText(String.valueOf(Math.round(channel2Data.getHighTemp())) + "°");
            }
            if (channel2Data.getTempMode() == 2) {
                channel2DesiredLowFlag.setVisibility(View.VISIBLE);
                channel2DesiredLowText.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel2DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel2Data.getLowTemp()))) + "°");
                } else {
                    channel2DesiredLowText.setText(String.valueOf(Math.round(channel2Data.getLowTemp())) + "°");
                }
            } else {
                channel2DesiredLowText.setVisibility(View.GONE);
                channel2DesiredLowFlag.setVisibility(View.GONE);
            }
            channel2MeatTypeText.setVisibility(View.VISIBLE);
            channel2MeatTypeText.setText(String.valueOf(channel2Data.getMeatName()));
            channel2CookTypeText.setText(String.valueOf(channel2Data.getCookType()));
            if (channel2Data.isCustom()) {
                channel2Flag.setImageResource(iconIds[customIconIndex]);
            } else {
                channel2Flag.setImageResource(iconIds[channel2Data.getIconIndex()]);
            }
        }
        if (channel3Data.getIconIndex() != -1) {
            channel3Data.setEnabled(true);
            channel3Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel3DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel3Data.getHighTemp()))) + "°");
            } else {
                channel3DesiredTempText.setText(String.valueOf(Math.round(channel3Data.getHighTemp())) + "°");
            }
            if (channel3Data.getTempMode() == 2) {
                channel3DesiredLowFlag.setVisibility(View.VISIBLE);
                channel3DesiredLowText.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel3DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel3Data.getLowTemp()))) + "°");
                } else {
                    channel3DesiredLowText.setText(String.valueOf(Math.round(channel3Data.getLowTemp())) + "°");
                }
            } else {
                channel3DesiredLowText.setVisibility(View.GONE);
                channel3DesiredLowFlag.setVisibility(View.GONE);
            }
            channel3MeatTypeText.setVisibility(View.VISIBLE);
            channel3MeatTypeText.setText(String.valueOf(channel3Data.getMeatName()));
            channel3CookTypeText.setText(String.valueOf(channel3Data.getCookType()));
            if (channel3Data.isCustom()) {
                channel3Flag.setImageResource(iconIds[customIconIndex]);
            } else {
                channel3Flag.setImageResource(iconIds[channel3Data.getIconIndex()]);
            }
        }
        if (channel4Data.getIconIndex() != -1) {
            channel4Data.setEnabled(true);
            channel4MeatTypeText.setVisibility(View.VISIBLE);
            channel4Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel4DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel4Data.getHighTemp()))) + "°");
            } else {
                channel4DesiredTempText.setText(String.valueOf(Math.round(channel4Data.getHighTemp())) + "°");
            }
            if (channel4Data.getTempMode() == 2) {
                channel4DesiredLowText.setVisibility(View.VISIBLE);
                channel4DesiredLowFlag.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel4DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel4Data.getLowTemp()))) + "°");
                } else {
                    channel4DesiredLowText.setText(String.valueOf(Math.round(channel4Data.getLowTemp())) + "°");
                }
            } else {
                channel4DesiredLowText.setVisibility(View.GONE);
                channel4DesiredLowFlag.setVisibility(View.GONE);
            }

            channel4MeatTypeText.setText(channel4Data.getMeatName());
            channel4CookTypeText.setText(channel4Data.getCookType());
            if (channel4Data.isCustom()) {
                channel4Flag.setImageResource(iconIds[customIconIndex]);
            } else {
                channel4Flag.setImageResource(iconIds[channel4Data.getIconIndex()]);
            }
        }
        if (channel5Data.getIconIndex() != -1) {
            channel5Data.setEnabled(true);
            channel5MeatTypeText.setVisibility(View.VISIBLE);
            channel5Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel5DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel5Data.getHighTemp()))) + "°");
            } else {
                channel5DesiredTempText.setText(String.valueOf(Math.round(channel5Data.getHighTemp())) + "°");
            }
            if (channel5Data.getTempMode() == 2) {
                channel5DesiredLowText.setVisibility(View.VISIBLE);
                channel5DesiredLowFlag.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel5DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel5Data.getLowTemp()))) + "°");
                } else {
                    channel5DesiredLowText.setText(String.valueOf(Math.round(channel5Data.getLowTemp())) + "°");
                }
            } else {
                channel5DesiredLowText.setVisibility(View.GONE);
                channel5DesiredLowFlag.setVisibility(View.GONE);
            }

            channel5MeatTypeText.setText(channel5Data.getMeatName());
            channel5CookTypeText.setText(channel5Data.getCookType());
            if (channel5Data.isCustom()) {
                channel5Flag.setImageResource(iconIds[customIconIndex]);
            } else {
                channel5Flag.setImageResource(iconIds[channel5Data.getIconIndex()]);
            }
        }
        if (channel6Data.getIconIndex() != -1) {
            channel6Data.setEnabled(true);
            channel6MeatTypeText.setVisibility(View.VISIBLE);
            channel6Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel6DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel6Data.getHighTemp()))) + "°");
            } else {
                channel6DesiredTempText.setText(String.valueOf(Math.round(channel6Data.getHighTemp())) + "°");
            }
            if (channel6Data.getTempMode() == 2) {
                channel6DesiredLowText.setVisibility(View.VISIBLE);
                channel6DesiredLowFlag.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel6DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.toFahrenheit(channel6Data.getLowTemp()))) + "°");
                } else {
                    channel6DesiredLowText.setText(String.valueOf(Math.round(channel6Data.getLowTemp())) + "°");
                }
            } else {
                channel6DesiredLowText.setVisibility(View.GONE);
                channel6DesiredLowFlag.setVisibility(View.GONE);
            }
            channel6MeatTypeText.setText(channel6Data.getMeatName());
            channel6CookTypeText.setText(channel6Data.getCookType());
            if (channel6Data.isCustom()) {
                channel6Flag.setImageResource(iconIds[customIconIndex]);
            } else {
                channel6Flag.setImageResource(iconIds[channel6Data.getIconIndex()]);
            }
        }
        // Every record, with or without a preset, is stamped with the same start time as text and
        // as milliseconds since the epoch.
        channel1Data.setStartTime(TimeFormats.DATE_TIME_FORMAT.format(new Date()));
        channel1Data.setStartMillis(System.currentTimeMillis());
        channel2Data.setStartTime(TimeFormats.DATE_TIME_FORMAT.format(new Date()));
        channel2Data.setStartMillis(System.currentTimeMillis());
        channel3Data.setStartTime(TimeFormats.DATE_TIME_FORMAT.format(new Date()));
        channel3Data.setStartMillis(System.currentTimeMillis());
        channel4Data.setStartTime(TimeFormats.DATE_TIME_FORMAT.format(new Date()));
        channel4Data.setStartMillis(System.currentTimeMillis());
        channel5Data.setStartTime(TimeFormats.DATE_TIME_FORMAT.format(new Date()));
        channel5Data.setStartMillis(System.currentTimeMillis());
        channel6Data.setStartTime(TimeFormats.DATE_TIME_FORMAT.format(new Date()));
        channel6Data.setStartMillis(System.currentTimeMillis());
        // These defaults are overwritten a few steps below by the stored colour choices.
        channel1Data.setColorIndex(0);
        channel2Data.setColorIndex(1);
        channel3Data.setColorIndex(2);
        channel4Data.setColorIndex(3);
        channel5Data.setColorIndex(4);
        channel6Data.setColorIndex(5);

        // A stored value other than -1 is used as is, so it must be 0..5 or the badge lookup below
        // throws.
        channel1ColorIndex = prefs.getInt("CH_COLOR_1", 0);
        channel2ColorIndex = prefs.getInt("CH_COLOR_2", 1);
        channel3ColorIndex = prefs.getInt("CH_COLOR_3", 2);
        channel4ColorIndex = prefs.getInt("CH_COLOR_4", 3);
        channel5ColorIndex = prefs.getInt("CH_COLOR_5", 4);
        channel6ColorIndex = prefs.getInt("CH_COLOR_6", 5);

        // a stored colour of -1 falls back to the channel's default colour
        if (channel1ColorIndex == -1) {
            channel1ColorIndex = 0;
        }
        if (channel2ColorIndex == -1) {
            channel2ColorIndex = 1;
        }
        if (channel3ColorIndex == -1) {
            channel3ColorIndex = 2;
        }
        if (channel4ColorIndex == -1) {
            channel4ColorIndex = 3;
        }
        if (channel5ColorIndex == -1) {
            channel5ColorIndex = 4;
        }
        if (channel6ColorIndex == -1) {
            channel6ColorIndex = 5;
        }
        // The record and the badge get the same colour index, so the graph and the row show the
        // same colour for each channel.
        channel1Data.setColorIndex(channel1ColorIndex);
        channel1Background.setBackgroundResource(tempBadgeIds[channel1ColorIndex]);
        channel2Data.setColorIndex(channel2ColorIndex);
        channel2Background.setBackgroundResource(tempBadgeIds[channel2ColorIndex]);
        channel3Data.setColorIndex(channel3ColorIndex);
        channel3Background.setBackgroundResource(tempBadgeIds[channel3ColorIndex]);
        channel4Data.setColorIndex(channel4ColorIndex);
        channel4Background.setBackgroundResource(tempBadgeIds[channel4ColorIndex]);
        channel5Data.setColorIndex(channel5ColorIndex);
        channel5Background.setBackgroundResource(tempBadgeIds[channel5ColorIndex]);
        channel6Data.setColorIndex(channel6ColorIndex);
        channel6Background.setBackgroundResource(tempBadgeIds[channel6ColorIndex]);
        // Rebuilds the list from the channel fields in order. A record modified above is already
        // the element returned by queryAll, and a new list is not needed.
        channelList.clear();
        channelList.add(channel1Data);
        channelList.add(channel2Data);
        channelList.add(channel3Data);
        channelList.add(channel4Data);
        channelList.add(channel5Data);
        channelList.add(channel6Data);
        // Each start begins with empty histories, so readings from an earlier screen instance are
        // not carried into the graph.
        probe1Readings = new ArrayList<>();
        probe2Readings = new ArrayList<>();
        probe3Readings = new ArrayList<>();
        probe4Readings = new ArrayList<>();
        probe5Readings = new ArrayList<>();
        probe6Readings = new ArrayList<>();
        allProbeLists = new ArrayList<>();
    }

    /**
     * One listener, onClick, serves every tap. Each channel has four targets: the clock opens the
     * timer screen, the temperature icon and meat area open the target screen, and the badge opens
     * the probe screen.
     */
    private void bindClickListeners() {
        deviceInfoLayout.setOnClickListener(this);
        bleOpenHintLayout.setOnClickListener(this);
        graphText.setOnClickListener(this);
        settingsText.setOnClickListener(this);
        channel1ClockIcon.setOnClickListener(this);
        channel2ClockIcon.setOnClickListener(this);
        channel3ClockIcon.setOnClickListener(this);
        channel4ClockIcon.setOnClickListener(this);
        channel5ClockIcon.setOnClickListener(this);
        channel6ClockIcon.setOnClickListener(this);
        channel1TempIcon.setOnClickListener(this);
        channel2TempIcon.setOnClickListener(this);
        channel3TempIcon.setOnClickListener(this);
        channel4TempIcon.setOnClickListener(this);
        channel5TempIcon.setOnClickListener(this);
        channel6TempIcon.setOnClickListener(this);
        channel1Background.setOnClickListener(this);
        channel2Background.setOnClickListener(this);
        channel3Background.setOnClickListener(this);
        channel4Background.setOnClickListener(this);
        channel5Background.setOnClickListener(this);
        channel6Background.setOnClickListener(this);
        channel1MeatLayout.setOnClickListener(this);
        channel2MeatLayout.setOnClickListener(this);
        channel3MeatLayout.setOnClickListener(this);
        channel4MeatLayout.setOnClickListener(this);
        channel5MeatLayout.setOnClickListener(this);
        channel6MeatLayout.setOnClickListener(this);
    }

	/**
	 * Binds the views
	 */
	private void bindViews()
	{
		// Must run before any method that touches a view field. onCreate calls it right after
		// setContentView.
		deviceInfoLayout = findViewById(R.id.rl_device_info);
		batteryImage = findViewById(R.id.iv_batery);
		batteryPercentText = findViewById(R.id.batery_text);
		settingsText = findViewById(R.id.tv_top_set);
		graphText = findViewById(R.id.top_quxian);
		flashText = findViewById(R.id.main_flash);
		connectionView = findViewById(R.id.main_flash_light);
		disconnectView = findViewById(R.id.main_flash_dark);
		bleOpenHintLayout = findViewById(R.id.ble_open_hint);
		channelContainer = findViewById(R.id.chm);
		channelScroll = findViewById(R.id.main_scroll);
		channelScroll.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// channel1Row holds the row ch1, channel2Row holds ch2, and so on up to channel6Row
		// holding ch6. The meat, icon, text and flag fields use matching numbers (channel1* is
		// ch1).
		channel1Row = findViewById(R.id.ch1);
		channel1MeatLayout = findViewById(R.id.ch1_ll_meat);
		channel1TempIcon = findViewById(R.id.ch1_iv_temp);
		channel1ClockIcon = findViewById(R.id.ch1_iv_clock);
		channel1MeatTypeText = findViewById(R.id.ch1_tv_meat_type);
		channel1CookTypeText = findViewById(R.id.ch1_tv_cook_type);
		channel1ClockText = findViewById(R.id.ch1_tv_clock);
		channel1DesiredTempText = findViewById(R.id.ch1_desired_temp);
		channel1Background = findViewById(R.id.ch1_set);
		channel1TempText = findViewById(R.id.ch1_tv_temp);
		channel1Flag = findViewById(R.id.ch1_flag);
		channel1DesiredLowText = findViewById(R.id.ch1_desired_low);
		channel1Layout = findViewById(R.id.ch1_rl_temp);
		channel1DesiredLowFlag = findViewById(R.id.ch1_des_low_flag);

		channel2Row = findViewById(R.id.ch2);
		channel2MeatLayout = findViewById(R.id.ch2_ll_meat);
		channel2TempIcon = findViewById(R.id.ch2_iv_temp);
		channel2ClockIcon = findViewById(R.id.ch2_iv_clock);
		channel2MeatTypeText = findViewById(R.id.ch2_tv_meat_type);
		channel2CookTypeText = findViewById(R.id.ch2_tv_cook_type);
		channel2ClockText= findViewById(R.id.ch2_tv_clock);
		channel2TempText = findViewById(R.id.ch2_tv_temp);
		channel2DesiredTempText = findViewById(R.id.ch2_desired_temp);
		channel2Background = findViewById(R.id.ch2_set);
		channel2Flag = findViewById(R.id.ch2_flag);
		channel2DesiredLowText = findViewById(R.id.ch2_desired_low);
		channel2Layout = findViewById(R.id.ch2_rl_temp);
		channel2DesiredLowFlag = findViewById(R.id.ch2_des_low_flag);

		channel3Row = findViewById(R.id.ch3);
		channel3MeatLayout = findViewById(R.id.ch3_ll_meat);
		channel3TempIcon = findViewById(R.id.ch3_iv_temp);
		channel3ClockIcon = findViewById(R.id.ch3_iv_clock);
		channel3MeatTypeText = findViewById(R.id.ch3_tv_meat_type);
		channel3CookTypeText = findViewById(R.id.ch3_tv_cook_type);
		channel3ClockText= findViewById(R.id.ch3_tv_clock);
		channel3TempText = findViewById(R.id.ch3_tv_temp);
		channel3DesiredTempText = findViewById(R.id.ch3_desired_temp);
		channel3Background = findViewById(R.id.ch3_set);
		channel3Flag = findViewById(R.id.ch3_flag);
		channel3DesiredLowText = findViewById(R.id.ch3_desired_low);
		channel3Layout = findViewById(R.id.ch3_rl_temp);
		channel3DesiredLowFlag = findViewById(R.id.ch3_des_low_flag);

		channel4Row = findViewById(R.id.ch4);
		channel4MeatLayout = findViewById(R.id.ch4_ll_meat);
		channel4TempIcon = findViewById(R.id.ch4_iv_temp);
		channel4ClockIcon = findViewById(R.id.ch4_iv_clock);
		channel4MeatTypeText = findViewById(R.id.ch4_tv_meat_type);
		channel4CookTypeText = findViewById(R.id.ch4_tv_cook_type);
		channel4ClockText= findViewById(R.id.ch4_tv_clock);
		channel4TempText = findViewById(R.id.ch4_tv_temp);
		channel4DesiredTempText = findViewById(R.id.ch4_desired_temp);
		channel4Background = findViewById(R.id.ch4_set);
		channel4Flag = findViewById(R.id.ch4_flag);
		channel4DesiredLowText = findViewById(R.id.ch4_desired_low);
		channel4Layout = findViewById(R.id.ch4_rl_temp);
		channel4DesiredLowFlag = findViewById(R.id.ch4_des_low_flag);

		channel5Row = findViewById(R.id.ch5);
		channel5MeatLayout = findViewById(R.id.ch5_ll_meat);
		channel5TempIcon = findViewById(R.id.ch5_iv_temp);
		channel5ClockIcon = findViewById(R.id.ch5_iv_clock);
		channel5MeatTypeText = findViewById(R.id.ch5_tv_meat_type);
		channel5CookTypeText = findViewById(R.id.ch5_tv_cook_type);
		channel5ClockText= findViewById(R.id.ch5_tv_clock);
		channel5TempText = findViewById(R.id.ch5_tv_temp);
		channel5DesiredTempText = findViewById(R.id.ch5_desired_temp);
		channel5Background = findViewById(R.id.ch5_set);
		channel5Flag = findViewById(R.id.ch5_flag);
		channel5DesiredLowText = findViewById(R.id.ch5_desired_low);
		channel5Layout = findViewById(R.id.ch5_rl_temp);
		channel5DesiredLowFlag = findViewById(R.id.ch5_des_low_flag);

		channel6Row = findViewById(R.id.ch6);
		channel6MeatLayout = findViewById(R.id.ch6_ll_meat);
		channel6TempIcon = findViewById(R.id.ch6_iv_temp);
		channel6ClockIcon = findViewById(R.id.ch6_iv_clock);
		channel6MeatTypeText = findViewById(R.id.ch6_tv_meat_type);
		channel6CookTypeText = findViewById(R.id.ch6_tv_cook_type);
		channel6ClockText= findViewById(R.id.ch6_tv_clock);
		channel6TempText = findViewById(R.id.ch6_tv_temp);
		channel6DesiredTempText = findViewById(R.id.ch6_desired_temp);
		channel6Background = findViewById(R.id.ch6_set);
		channel6Flag = findViewById(R.id.ch6_flag);
		channel6DesiredLowText = findViewById(R.id.ch6_desired_low);
		channel6Layout = findViewById(R.id.ch6_rl_temp);
		channel6DesiredLowFlag = findViewById(R.id.ch6_des_low_flag);

		// Inflated against channelContainer only for layout parameters. It is not attached, so its
		// texts can be updated but appear on screen only if the view is added somewhere.
		probeAlarmView = LayoutInflater.from(this).inflate(R.layout.view_time_left, channelContainer, false);
		timeText = probeAlarmView.findViewById(R.id.tvLeftTime);
		totalTimeText = probeAlarmView.findViewById(R.id.tvTotalTime);

		channel1Cover = findViewById(R.id.ch1_fugai);
		channel2Cover = findViewById(R.id.ch2_fugai);
		channel3Cover = findViewById(R.id.ch3_fugai);
		channel4Cover = findViewById(R.id.ch4_fugai);
		channel5Cover = findViewById(R.id.ch5_fugai);
		channel6Cover = findViewById(R.id.ch6_fugai);
		// Filled in channel order for SCROLL_TO_CH. This list only grows, so bindViews must run
		// once per instance.
		channelViews.add(channel1Row);
		channelViews.add(channel2Row);
		channelViews.add(channel3Row);
		channelViews.add(channel4Row);
		channelViews.add(channel5Row);
		channelViews.add(channel6Row);
	}

	/**
	 * Sends the channel flags to the graph and brings the flagged channels to the front
	 */
	private void broadcastChannelState()
	{
		// A new array each call, so the graph gets a snapshot of the six flags and not a shared
		// array that changes later.
		channelStates = new boolean[6];
		channelStates[0] = alarm1Reset;
		channelStates[1] = alarm2Reset;
		channelStates[2] = alarm3Reset;
		channelStates[3] = alarm4Reset;
		channelStates[4] = alarm5Reset;
		channelStates[5] = alarm6Reset;

		Intent intent = new Intent("com.example.bbqtemperature" +
				".GRAPH_US");
		intent.putExtra("INTENT_GRAPH", channelStates);
		sendBroadcast(intent);
		// The rows are first reset to order 1..6. Each flagged row is then moved to the end in
		// turn. With all six flags true, rows 1 to 6 each move to the end, and the final order is
		// again 1 to 6.
		addChannelLayouts();

		if (alarm1Reset)
		{
			channel1Row.bringToFront();
		}
		if (alarm2Reset)
		{
			channel2Row.bringToFront();
		}
		if (alarm3Reset)
		{
			channel3Row.bringToFront();
		}
		if (alarm4Reset)
		{
			channel4Row.bringToFront();
		}
		if (alarm5Reset)
		{
			channel5Row.bringToFront();
		}
		if (alarm6Reset)
		{
			channel6Row.bringToFront();
		}
	}

	/**
	 * Stores and shows a notice that the phone is disconnected
	 */
	private void showDisconnectedState()
	{
		// Channel 0 and type 0 keep this notice apart from probe alarms (types 1 and 2 on channels
		// 1 to 6). The meat and cook fields are left empty.
		AlarmRecord notice = new AlarmRecord(
				0
				, 0
				, getString(R.string.phone_disconnected)
				, ""
				, DateFormat.getTimeFormat(thermometer).format(new
				Date())
				, ""
				, "");
		// The notice is stored before it is shown, so it is recorded even if displaying it fails.
		// alarmDao must already be set.
		alarmDao.insertAlarm(notice);
		// Alarm code 0 is used only for this notice. Temperature alarms pass 1 to 6 and timer
		// alarms pass 7 to 12.
		AlarmChecker.raiseAlarm(notice,this,0);
	}

    /**
     * Handles the three child screens. The target screen result saves and redraws presets, the
     * probe screen result also changes the badge colour and clock, and the timer screen result
     * only redraws the clock. data must carry the record under the matching key, because each
     * branch reads it without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The target screen returns the edited record under INTENT_DATA_KEY, the same key onClick
        // used to send it.
        if (requestCode == REQUEST_CODE_FOR_CHANGE_ALARM && resultCode == RESULT_CODE_FOR_CHANGE_ALARM) {
            ChbbqRecord alarmEntity = (ChbbqRecord) data.getSerializableExtra(INTENT_DATA_KEY);
            // The record is saved for every result here, even one without a preset, so the next
            // initProbes reads the same preset. The custom flag is stored as 1 or 0.
            chbbqDao.updateChbbq(alarmEntity.getChannel(),
                    alarmEntity.getIconIndex(),
                    alarmEntity.getMeatName(),
                    alarmEntity.getCookType(),
                    alarmEntity.getHighTemp(),
                    alarmEntity.getLowTemp(),
                    alarmEntity.getTempMode(),
                    alarmEntity.isCustom() ? 1 : 0);

            //  这里主要判断是否需要改变文字/图标 等等
            switch (alarmEntity.getChannel()) {
                case 1:
                    channel1Data = alarmEntity;
                    //判断是否不为none type   根据这个更新图标 文字
                    if (alarmEntity.isEnabled()) {
                        // Here the preset test is the record's own isEnabled flag. initProbes
                        // instead treats any icon index other than -1 as a preset.
                        channel1Layout.setVisibility(View.VISIBLE);
                        //华氏度显示处理
                        if (useFahrenheit) {
                            //华氏度
                            channel1DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getHighTemp())) + "°");
                        } else {
                            //摄氏度
                            channel1DesiredTempText.setText(Math.round(alarmEntity.getHighTemp()) + "°");
                        }
                        //  2: 温度区间显示成两行
                        if (alarmEntity.getTempMode() == 2) {
                            //low温度显示出来
                            channel1DesiredLowFlag.setVisibility(View.VISIBLE);
                            channel1DesiredLowText.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel1DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getLowTemp())) + "°");
                            } else {
                                channel1DesiredLowText.setText(Math.round(alarmEntity.getLowTemp()) + "°");
                            }
                        } else {
                            //  low温度隐藏
                            channel1DesiredLowText.setVisibility(View.GONE);
                            channel1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        //显示 肉和烹饪的方法
                        channel1MeatTypeText.setVisibility(View.VISIBLE);
                        channel1MeatTypeText.setText(channel1Data.getMeatName() + "");
                        channel1CookTypeText.setText(channel1Data.getCookType() + "");
                        //  图标索引不为-1 显示对应图标
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            // A custom record, or one with icon index -1, falls through to the
                            // shared customIconIndex image instead of indexing with -1.
                            channel1Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            //  默认图标
                            channel1Flag.setImageResource(iconIds[customIconIndex]);
                        }
                    } else {
                        // Without a preset the target area is hidden, the no-preset image and text
                        // are shown, and the temperature icon goes inactive. The current reading
                        // text is left as it was.
                        channel1Layout.setVisibility(View.GONE);
                        //左下角默认图标
                        channel1Flag.setImageResource(R.drawable.no_preset_icon);
                        //  肉类型隐藏
                        channel1MeatTypeText.setVisibility(View.GONE);
                        //烹饪未选择 文字
                        channel1CookTypeText.setText(R.string.main_no_preset);
                        //图标
                        channel1TempIcon.setImageResource(tempIconIds[0]);
                    }
                    break;
                case 2:
                    channel2Data = alarmEntity;
                    if (alarmEntity.isEnabled()) {
                        channel2Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel2DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getHighTemp())) + "°");
                        } else {
                            channel2DesiredTempText.setText(Math.round(alarmEntity.getHighTemp()) + "°");
                        }
                        if (alarmEntity.getTempMode() == 2) {
                            channel2DesiredLowFlag.setVisibility(View.VISIBLE);
                            channel2DesiredLowText.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel2DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getLowTemp())) + "°");
                            } else {
                                channel2DesiredLowText.setText(Math.round(alarmEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel2DesiredLowText.setVisibility(View.GONE);
                            channel2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        channel2MeatTypeText.setVisibility(View.VISIBLE);
                        channel2MeatTypeText.setText(channel2Data.getMeatName() + "");
                        channel2CookTypeText.setText(channel2Data.getCookType() + "");
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel2Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel2Flag.setImageResource(iconIds[customIconIndex]);
                        }
                    } else {
                        channel2Layout.setVisibility(View.GONE);
                        channel2Flag.setImageResource(R.drawable.no_preset_icon);
                        channel2MeatTypeText.setVisibility(View.GONE);
                        channel2CookTypeText.setText(R.string.main_no_preset);
                        channel2TempIcon.setImageResource(tempIconIds[0]);
                    }
                    break;
                case 3:
                    channel3Data = alarmEntity;
                    if (alarmEntity.isEnabled()) {
                        channel3Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel3DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getHighTemp())) + "°");
                        } else {
                            channel3DesiredTempText.setText(Math.round(alarmEntity.getHighTemp()) + "°");
                        }
                        if (alarmEntity.getTempMode() == 2) {
                            //显示2
                            channel3DesiredLowFlag.setVisibility(View.VISIBLE);
                            channel3DesiredLowText.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel3DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getLowTemp())) + "°");
                            } else {
                                channel3DesiredLowText.setText(Math.round(alarmEntity.getLowTemp()) + "°");
                            }
                        } else {
                            //显示1
                            channel3DesiredLowText.setVisibility(View.GONE);
                            channel3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        channel3MeatTypeText.setVisibility(View.VISIBLE);
                        channel3MeatTypeText.setText(channel3Data.getMeatName() + "");
                        channel3CookTypeText.setText(channel3Data.getCookType() + "");
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel3Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel3Flag.setImageResource(iconIds[customIconIndex]);
                        }
                    } else {
                        channel3Layout.setVisibility(View.GONE);
                        channel3Flag.setImageResource(R.drawable.no_preset_icon);
                        channel3MeatTypeText.setVisibility(View.GONE);
                        channel3CookTypeText.setText(R.string.main_no_preset);
                        channel3TempIcon.setImageResource(tempIconIds[0]);
                    }
                    break;
                case 4:
                    channel4Data = alarmEntity;
                    if (alarmEntity.isEnabled()) {
                        channel4MeatTypeText.setVisibility(View.VISIBLE);
                        channel4Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel4DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getHighTemp())) + "°");
                        } else {
                            channel4DesiredTempText.setText(Math.round(alarmEntity.getHighTemp()) + "°");
                        }
                        if (alarmEntity.getTempMode() == 2) {
                            channel4DesiredLowText.setVisibility(View.VISIBLE);
                            channel4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel4DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getLowTemp())) + "°");
                            } else {
                                channel4DesiredLowText.setText(Math.round(alarmEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel4DesiredLowText.setVisibility(View.GONE);
                            channel4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        // Here the value goes to setText without the "" append used for channels 1
                        // to 3. Which setText overload runs therefore depends on the return type
                        // of getMeatName() and getCookType().
                        channel4MeatTypeText.setText(channel4Data.getMeatName());
                        channel4CookTypeText.setText(channel4Data.getCookType());
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel4Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel4Flag.setImageResource(iconIds[customIconIndex]);
                        }
                    } else {
                        channel4Layout.setVisibility(View.GONE);
                        channel4Flag.setImageResource(R.drawable.no_preset_icon);
                        channel4MeatTypeText.setVisibility(View.GONE);
                        channel4CookTypeText.setText(R.string.main_no_preset);
                        channel4TempIcon.setImageResource(tempIconIds[0]);
                    }
                    break;
                case 5:
                    channel5Data = alarmEntity;
                    if (alarmEntity.isEnabled()) {
                        channel5MeatTypeText.setVisibility(View.VISIBLE);
                        channel5Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel5DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getHighTemp())) + "°");
                        } else {
                            channel5DesiredTempText.setText(Math.round(alarmEntity.getHighTemp()) + "°");
                        }
                        if (alarmEntity.getTempMode() == 2) {
                            channel5DesiredLowText.setVisibility(View.VISIBLE);
                            channel5DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel5DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getLowTemp())) + "°");
                            } else {
                                channel5DesiredLowText.setText(Math.round(alarmEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel5DesiredLowText.setVisibility(View.GONE);
                            channel5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        channel5MeatTypeText.setText(channel5Data.getMeatName());
                        channel5CookTypeText.setText(channel5Data.getCookType());
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel5Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel5Flag.setImageResource(iconIds[customIconIndex]);
                        }
                    } else {
                        channel5Layout.setVisibility(View.GONE);
                        channel5Flag.setImageResource(R.drawable.no_preset_icon);
                        channel5MeatTypeText.setVisibility(View.GONE);
                        channel5CookTypeText.setText(R.string.main_no_preset);
                        channel5TempIcon.setImageResource(tempIconIds[0]);
                    }
                    break;
                case 6:
                    channel6Data = alarmEntity;
                    if (alarmEntity.isEnabled()) {
                        channel6MeatTypeText.setVisibility(View.VISIBLE);
                        channel6Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel6DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getHighTemp())) + "°");
                        } else {
                            channel6DesiredTempText.setText(Math.round(alarmEntity.getHighTemp()) + "°");
                        }
                        if (alarmEntity.getTempMode() == 2) {
                            channel6DesiredLowText.setVisibility(View.VISIBLE);
                            channel6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel6DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(alarmEntity.getLowTemp())) + "°");
                            } else {
                                channel6DesiredLowText.setText(Math.round(alarmEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel6DesiredLowText.setVisibility(View.GONE);
                            channel6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        channel6MeatTypeText.setText(channel6Data.getMeatName());
                        channel6CookTypeText.setText(channel6Data.getCookType());
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel6Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel6Flag.setImageResource(iconIds[customIconIndex]);
                        }
                    } else {
                        channel6Layout.setVisibility(View.GONE);
                        channel6Flag.setImageResource(R.drawable.no_preset_icon);
                        channel6MeatTypeText.setVisibility(View.GONE);
                        channel6CookTypeText.setText(R.string.main_no_preset);
                        channel6TempIcon.setImageResource(tempIconIds[0]);
                    }
                default:
                    break;
            }
        }
        //  探针设置返回
        else if (requestCode == REQUEST_CODE_FOR_PROBE && resultCode == RESULT_CODE_FOR_PROBE) {
            // The probe screen returns its record under INTENT_DATA_PROBE. Unlike the
            // target-screen branch, it is saved only when it has a preset, so a colour change on a
            // channel without a preset stays in memory only.
            ChbbqRecord probeEntity = (ChbbqRecord) data.getSerializableExtra(INTENT_DATA_PROBE);
            if (probeEntity.isEnabled()) {
                chbbqDao.updateChbbq(probeEntity.getChannel(),
                        probeEntity.getIconIndex(),
                        probeEntity.getMeatName(),
                        probeEntity.getCookType(),
                        probeEntity.getHighTemp(),
                        probeEntity.getLowTemp(),
                        probeEntity.getTempMode(),
                        probeEntity.isCustom() ? 1 : 0);
            }
//          根据温度工具改变   以及背景变化
            switch (probeEntity.getChannel()) {
                case 1:
                    // The badge background is set before the preset check, so it changes even for
                    // a record without a preset. getColorIndex() must be a valid index into
                    // tempBadgeIds for every record this branch receives.
                    channel1Data = probeEntity;
                    //  设置的温度探针1的背景
                    channel1Background.setBackgroundResource(tempBadgeIds[probeEntity.getColorIndex()]);
                    //数据
                    if (probeEntity.isEnabled()) {
                        channel1MeatTypeText.setVisibility(View.VISIBLE);
                        channel1Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel1DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getHighTemp())) + "°");
                        } else {
                            channel1DesiredTempText.setText(Math.round(probeEntity.getHighTemp()) + "°");
                        }
                        channel1MeatTypeText.setText(probeEntity.getMeatName());
                        channel1CookTypeText.setText(probeEntity.getCookType());
                        if (probeEntity.getTempMode() == 2) {
                            channel1DesiredLowFlag.setVisibility(View.VISIBLE);
                            channel1DesiredLowText.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel1DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getLowTemp())) + "°");
                            } else {
                                channel1DesiredLowText.setText(Math.round(probeEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel1DesiredLowText.setVisibility(View.GONE);
                            channel1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        //type 类型改变的图标
                        if (probeEntity.isCustom()) {
                            channel1Flag.setImageResource(iconIds[customIconIndex]);
                        } else {
                            channel1Flag.setImageResource(iconIds[probeEntity.getIconIndex()]);
                        }
                    } else {
                        channel1Layout.setVisibility(View.GONE);
                        channel1Flag.setImageResource(R.drawable.no_preset_icon);
                        channel1MeatTypeText.setVisibility(View.GONE);
                        channel1CookTypeText.setText(R.string.main_no_preset);
                        channel1TempIcon.setImageResource(tempIconIds[0]);
                    }
                    //钟表
                    if (probeEntity.isCount()) {
                        // A running countdown shows its full time in grey with no background.
                        // Otherwise the clock goes back to the plain icon, and the text is made
                        // invisible but still keeps its space in the layout.
                        channel1ClockText.setVisibility(View.VISIBLE);
                        channel1ClockText.setBackground(null);
                        channel1ClockText.setText(formatSeconds(probeEntity.getCountTime()));
                        channel1ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        // The countdown badge is replaced only on this branch. The running case
                        // leaves the clock icon as it was.
                        channel1ClockIcon.setImageResource(timeIconIds[0]);
                        channel1ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    channel2Data = probeEntity;
                    channel2Background.setBackgroundResource(tempBadgeIds[probeEntity.getColorIndex()]);
                    if (probeEntity.isEnabled()) {
                        channel2MeatTypeText.setVisibility(View.VISIBLE);
                        channel2Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel2DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getHighTemp())) + "°");
                        } else {
                            channel2DesiredTempText.setText(Math.round(probeEntity.getHighTemp()) + "°");
                        }
                        channel2MeatTypeText.setText(probeEntity.getMeatName());
                        channel2CookTypeText.setText(probeEntity.getCookType());
                        if (probeEntity.getTempMode() == 2) {
                            channel2DesiredLowText.setVisibility(View.VISIBLE);
                            channel2DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel2DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getLowTemp())) + "°");
                            } else {
                                channel2DesiredLowText.setText(Math.round(probeEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel2DesiredLowText.setVisibility(View.GONE);
                            channel2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probeEntity.isCustom()) {
                            channel2Flag.setImageResource(iconIds[customIconIndex]);
                        } else {
                            channel2Flag.setImageResource(iconIds[probeEntity.getIconIndex()]);
                        }
                    } else {
                        channel2Layout.setVisibility(View.GONE);
                        channel2Flag.setImageResource(R.drawable.no_preset_icon);
                        channel2MeatTypeText.setVisibility(View.GONE);
                        channel2CookTypeText.setText(R.string.main_no_preset);
                        channel2TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (probeEntity.isCount()) {
                        channel2ClockText.setVisibility(View.VISIBLE);
                        channel2ClockText.setBackground(null);
                        channel2ClockText.setText(formatSeconds(probeEntity.getCountTime()));
                        channel2ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel2ClockIcon.setImageResource(timeIconIds[0]);
                        channel2ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    channel3Data = probeEntity;
                    channel3Background.setBackgroundResource(tempBadgeIds[probeEntity.getColorIndex()]);
                    if (probeEntity.isEnabled()) {
                        channel3MeatTypeText.setVisibility(View.VISIBLE);
                        channel3Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel3DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getHighTemp())) + "°");
                        } else {
                            channel3DesiredTempText.setText(Math.round(probeEntity.getHighTemp()) + "°");
                        }
                        channel3MeatTypeText.setText(probeEntity.getMeatName());
                        channel3CookTypeText.setText(probeEntity.getCookType());
                        if (probeEntity.getTempMode() == 2) {
                            channel3DesiredLowText.setVisibility(View.VISIBLE);
                            channel3DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel3DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getLowTemp())) + "°");
                            } else {
                                channel3DesiredLowText.setText(Math.round(probeEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel3DesiredLowText.setVisibility(View.GONE);
                            channel3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probeEntity.isCustom()) {
                            channel3Flag.setImageResource(iconIds[customIconIndex]);
                        } else {
                            channel3Flag.setImageResource(iconIds[probeEntity.getIconIndex()]);
                        }
                    } else {
                        channel3Layout.setVisibility(View.GONE);
                        channel3Flag.setImageResource(R.drawable.no_preset_icon);
                        channel3MeatTypeText.setVisibility(View.GONE);
                        channel3CookTypeText.setText(R.string.main_no_preset);
                        channel3TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (probeEntity.isCount()) {
                        channel3ClockText.setVisibility(View.VISIBLE);
                        channel3ClockText.setBackground(null);
                        channel3ClockText.setText(formatSeconds(probeEntity.getCountTime()));
                        channel3ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel3ClockIcon.setImageResource(timeIconIds[0]);
                        channel3ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    channel4Data = probeEntity;
                    channel4Background.setBackgroundResource(tempBadgeIds[probeEntity.getColorIndex()]);
                    if (probeEntity.isEnabled()) {
                        channel4MeatTypeText.setVisibility(View.VISIBLE);
                        channel4Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel4DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getHighTemp())) + "°");
                        } else {
                            channel4DesiredTempText.setText(Math.round(probeEntity.getHighTemp()) + "°");
                        }
                        channel4MeatTypeText.setText(probeEntity.getMeatName());
                        channel4CookTypeText.setText(probeEntity.getCookType());
                        if (probeEntity.getTempMode() == 2) {
                            channel4DesiredLowText.setVisibility(View.VISIBLE);
                            channel4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel4DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getLowTemp())) + "°");
                            } else {
                                channel4DesiredLowText.setText(Math.round(probeEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel4DesiredLowText.setVisibility(View.GONE);
                            channel4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probeEntity.isCustom()) {
                            channel4Flag.setImageResource(iconIds[customIconIndex]);
                        } else {
                            channel4Flag.setImageResource(iconIds[probeEntity.getIconIndex()]);
                        }
                    } else {
                        channel4Layout.setVisibility(View.GONE);
                        channel4Flag.setImageResource(R.drawable.no_preset_icon);
                        channel4MeatTypeText.setVisibility(View.GONE);
                        channel4CookTypeText.setText(R.string.main_no_preset);
                        channel4TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (probeEntity.isCount()) {
                        channel4ClockText.setVisibility(View.VISIBLE);
                        channel4ClockText.setBackground(null);
                        channel4ClockText.setText(formatSeconds(probeEntity.getCountTime()));
                        channel4ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel4ClockIcon.setImageResource(timeIconIds[0]);
                        channel4ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    channel5Data = probeEntity;
                    channel5Background.setBackgroundResource(tempBadgeIds[probeEntity.getColorIndex()]);
                    if (probeEntity.isEnabled()) {
                        channel5MeatTypeText.setVisibility(View.VISIBLE);
                        channel5Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel5DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getHighTemp())) + "°");
                        } else {
                            channel5DesiredTempText.setText(Math.round(probeEntity.getHighTemp()) + "°");
                        }
                        channel5MeatTypeText.setText(probeEntity.getMeatName());
                        channel5CookTypeText.setText(probeEntity.getCookType());
                        if (probeEntity.getTempMode() == 2) {
                            channel5DesiredLowText.setVisibility(View.VISIBLE);
                            channel5DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel5DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getLowTemp())) + "°");
                            } else {
                                channel5DesiredLowText.setText(Math.round(probeEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel5DesiredLowText.setVisibility(View.GONE);
                            channel5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probeEntity.isCustom()) {
                            channel5Flag.setImageResource(iconIds[customIconIndex]);
                        } else {
                            channel5Flag.setImageResource(iconIds[probeEntity.getIconIndex()]);
                        }
                    } else {
                        channel5Layout.setVisibility(View.GONE);
                        channel5Flag.setImageResource(R.drawable.no_preset_icon);
                        channel5MeatTypeText.setVisibility(View.GONE);
                        channel5CookTypeText.setText(R.string.main_no_preset);
                        channel5TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (probeEntity.isCount()) {
                        channel5ClockText.setVisibility(View.VISIBLE);
                        channel5ClockText.setBackground(null);
                        channel5ClockText.setText(formatSeconds(probeEntity.getCountTime()));
                        channel5ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel5ClockIcon.setImageResource(timeIconIds[0]);
                        channel5ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    channel6Data = probeEntity;
                    channel6Background.setBackgroundResource(tempBadgeIds[probeEntity.getColorIndex()]);
                    if (probeEntity.isEnabled()) {
                        channel6MeatTypeText.setVisibility(View.VISIBLE);
                        channel6Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel6DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getHighTemp())) + "°");
                        } else {
                            channel6DesiredTempText.setText(Math.round(probeEntity.getHighTemp()) + "°");
                        }
                        channel6MeatTypeText.setText(probeEntity.getMeatName());
                        channel6CookTypeText.setText(probeEntity.getCookType());
                        if (probeEntity.getTempMode() == 2) {
                            channel6DesiredLowText.setVisibility(View.VISIBLE);
                            channel6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel6DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(probeEntity.getLowTemp())) + "°");
                            } else {
                                channel6DesiredLowText.setText(Math.round(probeEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel6DesiredLowText.setVisibility(View.GONE);
                            channel6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (probeEntity.isCustom()) {
                            channel6Flag.setImageResource(iconIds[customIconIndex]);
                        } else {
                            channel6Flag.setImageResource(iconIds[probeEntity.getIconIndex()]);
                        }
                    } else {
                        channel6Layout.setVisibility(View.GONE);
                        channel6Flag.setImageResource(R.drawable.no_preset_icon);
                        channel6MeatTypeText.setVisibility(View.GONE);
                        channel6CookTypeText.setText(R.string.main_no_preset);
                        channel6TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (probeEntity.isCount()) {
                        channel6ClockText.setVisibility(View.VISIBLE);
                        channel6ClockText.setBackground(null);
                        channel6ClockText.setText(formatSeconds(probeEntity.getCountTime()));
                        channel6ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel6ClockIcon.setImageResource(timeIconIds[0]);
                        channel6ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
        //  点击定时器设置之后，根据isCount显示icon和文字
        else if (requestCode == REQUEST_CODE_FOR_COUNT_DOWN && resultCode == RESULT_CODE_FOR_COUNT_DOWN) {
            // This branch never writes to chbbqDao. The returned record still replaces the
            // channel's record field as a whole, so its preset fields replace the ones shown by
            // the other branches until the next alarm or probe result.
            ChbbqRecord timerEntity = (ChbbqRecord) data.getSerializableExtra(INTENT_DATA_TIME);
            // Tells whether the returned countdown already has a time set. With a time the clock
            // shows the last badge (index 11), otherwise the first.
            boolean hasTime = data.getBooleanExtra(INTENT_HAS_TIME, false);
                    // Channel 1 assigns the record inside each branch, while channels 2 to 6
                    // assign it before the test. The result is the same in every case.
                    switch (timerEntity.getChannel()) {
                        case 1:
                            if (timerEntity.isCount()) {
                                channel1Data = timerEntity;
                                if (hasTime) {
                                    channel1ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel1ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel1ClockText.setVisibility(View.VISIBLE);
                                channel1ClockText.setBackground(null);
                                channel1ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                                channel1ClockText.setText(formatSeconds(timerEntity.getCountTime()));
                                Log.i(logTag,"onActivityResult: isCount");
                            } else {
                                Log.i(logTag,"onActivityResult: not isCount");
                                channel1Data = timerEntity;
                                channel1ClockIcon.setImageResource(timeIconIds[0]);
                                channel1ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            channel2Data = timerEntity;
                            if (timerEntity.isCount()) {
                                if (hasTime) {
                                    channel2ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel2ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel2ClockText.setVisibility(View.VISIBLE);
                                channel2ClockText.setBackground(null);
                                channel2ClockText.setText(formatSeconds(timerEntity.getCountTime()));
                                channel2ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel2ClockIcon.setImageResource(timeIconIds[0]);
                                channel2ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 3:
                            channel3Data = timerEntity;
                            if (timerEntity.isCount()) {
                                if (hasTime) {
                                    channel3ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel3ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel3ClockText.setVisibility(View.VISIBLE);
                                channel3ClockText.setBackground(null);
                                channel3ClockText.setText(formatSeconds(timerEntity.getCountTime()));
                                channel3ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel3ClockIcon.setImageResource(timeIconIds[0]);
                                channel3ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 4:
                            channel4Data = timerEntity;
                            if (timerEntity.isCount()) {
                                if (hasTime) {
                                    channel4ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel4ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel4ClockText.setVisibility(View.VISIBLE);
                                channel4ClockText.setBackground(null);
                                channel4ClockText.setText(formatSeconds(timerEntity.getCountTime()));
                                channel4ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel4ClockIcon.setImageResource(timeIconIds[0]);
                                channel4ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 5:
                            channel5Data = timerEntity;
                            if (timerEntity.isCount()) {
                                if (hasTime) {
                                    channel5ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel5ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel5ClockText.setVisibility(View.VISIBLE);
                                channel5ClockText.setBackground(null);
                                channel5ClockText.setText(formatSeconds(timerEntity.getCountTime()));
                                channel5ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel5ClockIcon.setImageResource(timeIconIds[0]);
                                channel5ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 6:
                            channel6Data = timerEntity;
                            if (timerEntity.isCount())
                            {
                                if (hasTime)
                                {
                                    channel6ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel6ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel6ClockText.setVisibility(View.VISIBLE);
                                channel6ClockText.setBackground(null);
                                channel6ClockText.setText(formatSeconds(timerEntity.getCountTime()));
                                channel6ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel6ClockIcon.setImageResource(timeIconIds[0]);
                                channel6ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
        }
    }

	@Override
	public void onBackPressed() {
		// A press more than 3000 ms after the last recorded press only shows the exit toast and
		// records its time. A press at t and another at t+2000 closes the screen, while presses at
		// t and t+3500 show the toast twice.
		if (System.currentTimeMillis() - lastBackPressTime > 3000L) {
			Toast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Every tap sends the channel's current record to a child screen under INTENT_DATA_KEY, using
	 * the request code that onActivityResult matches on return. The top bar opens the settings,
	 * graph and device screens.
	 */
	public void onClick(View v){
		Intent intent;
		switch(v.getId()){
			// The clock opens the timer screen, whose result is handled in the count-down branch.
			case R.id.ch1_iv_clock:
				Intent ch1_clockIntent=new Intent(this,TimeCountActivity.class);
				ch1_clockIntent.putExtra(INTENT_DATA_KEY, channel1Data);
				startActivityForResult(ch1_clockIntent, REQUEST_CODE_FOR_COUNT_DOWN);
				break;
			case R.id.ch1_iv_temp:
			case R.id.ch1_ll_meat:
				Intent ch1_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch1_tempIntent.putExtra(INTENT_DATA_KEY, channel1Data);
				startActivityForResult(ch1_tempIntent, REQUEST_CODE_FOR_CHANGE_ALARM);
				break;
			// The colour badge opens the probe screen, whose result changes the badge colour,
			// preset and clock.
			case R.id.ch1_set://通道1 Probe
				Intent ch1_probeIntent=new Intent(this,ProbeActivity.class);
				ch1_probeIntent.putExtra(INTENT_DATA_KEY, channel1Data);
				startActivityForResult(ch1_probeIntent, REQUEST_CODE_FOR_PROBE);
				break;
			case R.id.ch2_iv_clock:
				Intent ch2_clockIntent=new Intent(this,TimeCountActivity.class);
				ch2_clockIntent.putExtra(INTENT_DATA_KEY, channel2Data);
				startActivityForResult(ch2_clockIntent, REQUEST_CODE_FOR_COUNT_DOWN);
				break;
			case R.id.ch2_iv_temp:
			case R.id.ch2_ll_meat:
				Intent ch2_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch2_tempIntent.putExtra(INTENT_DATA_KEY, channel2Data);
				startActivityForResult(ch2_tempIntent, REQUEST_CODE_FOR_CHANGE_ALARM);
				break;
			case R.id.ch2_set://通道2 Probe
				Intent ch2_probeIntent=new Intent(this,ProbeActivity.class);
				ch2_probeIntent.putExtra(INTENT_DATA_KEY, channel2Data);
				startActivityForResult(ch2_probeIntent, REQUEST_CODE_FOR_PROBE);
				break;
			case R.id.ch3_iv_clock:
				Intent ch3_clockIntent=new Intent(this,TimeCountActivity.class);
				ch3_clockIntent.putExtra(INTENT_DATA_KEY, channel3Data);
				startActivityForResult(ch3_clockIntent, REQUEST_CODE_FOR_COUNT_DOWN);
				break;
			case R.id.ch3_iv_temp:
			case R.id.ch3_ll_meat:
				Intent ch3_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch3_tempIntent.putExtra(INTENT_DATA_KEY, channel3Data);
				startActivityForResult(ch3_tempIntent, REQUEST_CODE_FOR_CHANGE_ALARM);
				break;
			case R.id.ch3_set://通道3 Probe
				Intent ch3_probeIntent=new Intent(this,ProbeActivity.class);
				ch3_probeIntent.putExtra(INTENT_DATA_KEY, channel3Data);
				startActivityForResult(ch3_probeIntent, REQUEST_CODE_FOR_PROBE);
				break;
			case R.id.ch4_iv_clock:
				Intent ch4_clockIntent=new Intent(this,TimeCountActivity.class);
				ch4_clockIntent.putExtra(INTENT_DATA_KEY, channel4Data);
				startActivityForResult(ch4_clockIntent, REQUEST_CODE_FOR_COUNT_DOWN);
				break;
			case R.id.ch4_iv_temp:
			case R.id.ch4_ll_meat:
				Intent ch4_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch4_tempIntent.putExtra(INTENT_DATA_KEY, channel4Data);
				startActivityForResult(ch4_tempIntent, REQUEST_CODE_FOR_CHANGE_ALARM);
				break;
			case R.id.ch4_set://通道4 Probe
				Intent ch4_probeIntent=new Intent(this,ProbeActivity.class);
				ch4_probeIntent.putExtra(INTENT_DATA_KEY, channel4Data);
				startActivityForResult(ch4_probeIntent, REQUEST_CODE_FOR_PROBE);
				break;
			case R.id.ch5_iv_clock:
				Intent ch5_clockIntent=new Intent(this,TimeCountActivity.class);
				ch5_clockIntent.putExtra(INTENT_DATA_KEY, channel5Data);
				startActivityForResult(ch5_clockIntent, REQUEST_CODE_FOR_COUNT_DOWN);
				break;
			case R.id.ch5_iv_temp:
			case R.id.ch5_ll_meat:
				Intent ch5_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch5_tempIntent.putExtra(INTENT_DATA_KEY, channel5Data);
				startActivityForResult(ch5_tempIntent, REQUEST_CODE_FOR_CHANGE_ALARM);
				break;
			case R.id.ch5_set://通道5 Probe
				Intent ch5_probeIntent=new Intent(this,ProbeActivity.class);
				ch5_probeIntent.putExtra(INTENT_DATA_KEY, channel5Data);
				startActivityForResult(ch5_probeIntent, REQUEST_CODE_FOR_PROBE);
				break;
			case R.id.ch6_iv_clock:
				Intent ch6_clockIntent=new Intent(this,TimeCountActivity.class);
				ch6_clockIntent.putExtra(INTENT_DATA_KEY, channel6Data);
				startActivityForResult(ch6_clockIntent, REQUEST_CODE_FOR_COUNT_DOWN);
				break;
			case R.id.ch6_iv_temp:
			case R.id.ch6_ll_meat:
				Intent ch6_tempIntent=new Intent(this,DesiredTempActivity.class);
				ch6_tempIntent.putExtra(INTENT_DATA_KEY, channel6Data);
				startActivityForResult(ch6_tempIntent, REQUEST_CODE_FOR_CHANGE_ALARM);
				break;
			case R.id.ch6_set://通道6 Probe
				Intent ch6_probeIntent=new Intent(this,ProbeActivity.class);
				ch6_probeIntent.putExtra(INTENT_DATA_KEY, channel6Data);
				startActivityForResult(ch6_probeIntent, REQUEST_CODE_FOR_PROBE);
				break;
			// Guarded because the adapter stays null on a device without Bluetooth.
			case R.id.ble_open_hint://Bluetooth is not opened
				if(bluetoothAdapter != null){
					requestBluetoothEnable();
				}
				break;
			case R.id.tv_top_set:
				intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.top_quxian:
				// Refills allProbeLists from the current history lists, because initProbes leaves
				// it empty.
				initLists();
				// The outer list is copied, but the six inner lists are the same objects the
				// receiver keeps adding to, so the graph sees later readings in them.
				GraphActivity.probeLists = new ArrayList<>(allProbeLists);
				// The same six flags that broadcastChannelState sends, passed here under the same
				// INTENT_GRAPH key.
				channelStates=new boolean[]{alarm1Reset,alarm2Reset,alarm3Reset,alarm4Reset,alarm5Reset,alarm6Reset};
				Intent graphIntent = new Intent(this, GraphActivity.class);
				graphIntent.putExtra("INTENT_GRAPH", channelStates);
				graphIntent.putExtra("TREND_TARGET", channelList);
				startActivity(graphIntent);
				break;
			// Opens the device information screen through AppInfo.openActivity.
			case R.id.rl_device_info:
				AppInfo.openActivity(this, DeviceInfoActivity.class);
				break;

		}
	}

	/**
	 * Order matters. Views are bound before the receiver and probes use them, preferences load
	 * before initProbes reads the unit, and isActHot is read before initBluetooth needs it. The
	 * receiver is registered before the language-change broadcast below, so this screen also
	 * receives that broadcast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both colours are read once and reused every time a reading changes the text colour.
		setContentView(R.layout.activity_main);
		normalColor = getResources().getColor(R.color.temp_color_normal);
		alarmColor = getResources().getColor(R.color.temp_color_alarm);
		alarmDao = new AlarmDao(this);
		chbbqDao = new ChbbqDao(this);
		thermometer = BbqThermometer.getInstance();
		// Read before initBluetooth, which writes false back.
		isFirstOnCreate = prefs.getBoolean("is_first_oncreate", true);
		channelCount = prefs.getInt("PROBE_COUNT", 6);
		hasScanData = prefs.getBoolean("scan_have_data", false);
		// Marks the next connection as a first one for other code that reads is_first_connect.
		prefsEditor.putBoolean("is_first_connect", true).apply();
		// Must come first among the setup calls, because every later call uses view fields.
		bindViews();
		alarmChecker = new AlarmChecker(this);
		// Uses channelCount, read just above, to choose which channel actions are registered and
		// which rows are hidden.
		registerActionReceiver();
		// Sets the unit and mute length before initProbes formats the targets.
		loadPreferences();
		// Loads the six records and draws the preset channels. It also creates the empty history
		// lists, which must exist before the first SERVICE_CHn broadcast adds to them.
		initProbes();
		bindClickListeners();
		// Read before initBluetooth, which decides between a plain reset and the Bluetooth check
		// from this flag.
		isActHot = getIntent().getBooleanExtra("IS_CHUAN_CON", true);
		// The launching screen may pass the last voltage. With 0 nothing is drawn here, and
		// resetState later shows the placeholder battery.
		lastBatteryVoltage = getIntent().getShortExtra("dianya", (short) 0);
		if(lastBatteryVoltage != 0){
			setBaterry(lastBatteryVoltage, (short) prefs.getInt("FULL_DIAN", 6550));
		}
		// Runs after the receiver is registered, so a Bluetooth state change caused by the enable
		// prompt is not missed.
		initBluetooth();
		pollTimer = new Timer();
		// Toggles every second so the handler can alternate the display state
		flashTask = new TimerTask() {
			@Override
			public void run() {
				flashOn = !flashOn;
				generalHandler.sendEmptyMessage(flashOn ? 200 : 201);
			}
		};
		// The first toggle runs after one second and then every second. Since the task runs on the
		// Timer thread, it only posts to generalHandler.
		alarmTimer.schedule(flashTask, 1000L, 1000L);

		boolean startLanguageChange = getIntent().getBooleanExtra("INTENT_START_LANGUAGE_CHANGE", false);
		// When the screen is recreated after a language change, the link state is carried over. A
		// live connection redraws at once, with the battery at the last voltage. A pending one is handed
		// back to the service by broadcast.
		if (startLanguageChange) {
			Log.e(logTag, "onCreate: true " + this);
			if (thermometer.isConnected()) {
				resetState();
				setBaterry((short) batteryVoltage, (short) prefs.getInt("FULL_DIAN", 6550));
			} else if (thermometer.isConnecting()) {
				sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CONNECT_BROADCAST"));
			}
		} else {
			Log.e(logTag, "onCreate: false " + this);
		}

	}

	/**
	 * Stops every timer first so no task posts to views after they are gone. The receiver is
	 * unregistered before DataCleaner.clear and the parent teardown.
	 */
	protected void onDestroy() {
		Log.e(logTag, "onDestroy: " + isForeground + " " + this);
		// Cancelling the shared timer also drops the flash task and any pending mute task.
		if (alarmTimer != null) {
			alarmTimer.cancel();
			alarmTimer = null;
		}
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}

		// Stops the six offline timers, which would otherwise keep their own threads running.
		cancelTimers();

		Intent serviceIntent;
		// The BLE service is stopped unless isForeground was set. In that case it keeps running
		// and the flag is cleared for the next instance.
		if(!isForeground) {
			Log.e(logTag, "onDestroy: Destroy service");
			serviceIntent = new Intent(this, MyBbqBleService.class);
			stopService(serviceIntent);
		} else {
			isForeground = false;
		}
		// The timer and bell services are stopped every time, whether or not the BLE service keeps
		// running.
		serviceIntent = new Intent(this, TimerService.class);
		stopService(serviceIntent);
		serviceIntent = new Intent(this, PlayBellService.class);
		stopService(serviceIntent);
		// Paired with the registerReceiver call in onCreate. Without it the receiver would keep
		// this destroyed activity alive.
		unregisterReceiver(alarmReceiver);
		DataCleaner.clear();
		super.onDestroy();
	}

	/**
	 * Reloads the disconnect-alarm choice and tells AlarmChecker this screen is in front. An alarm
	 * that came while the screen was hidden is then shown at once in AlarmActivity.
	 */
	protected void onResume() {
		Log.e(logTag, "onResume");
		disconAlarmEnabled = prefs.getBoolean("IS_DISCON_ALARM", true);
		AlarmChecker.mainInFront = true;
		// The pending state lives in AlarmChecker, so an alarm raised while another screen was in
		// front still opens AlarmActivity on return.
		if (AlarmChecker.hasPendingAlarm()) {
			Intent alarmIntent = new Intent(this, AlarmActivity.class);
			startActivity(alarmIntent);
		}
		super.onResume();
	}

	/**
	 * Cleared before the parent pause, so AlarmChecker no longer treats this screen as being in
	 * front.
	 */
	protected void onPause() {
		AlarmChecker.mainInFront = false;
		super.onPause();
	}

	// Handles Bluetooth state changes and the actions broadcast by the BLE service.
	@SuppressLint("SimpleDateFormat")
	class ActionReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread for each registered action, so it can change views directly. The
		 * six SERVICE_CHn branches share one pattern: store the reading and history, check the
		 * alarm range, show the value, and on the first reading do the one-time setup and start
		 * the offline watch.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// -1 is the fallback when no state extra is present. It matches neither case, so
				// nothing happens.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					// The service start is delayed by 200 ms after the adapter reports on, and it
					// is still skipped if the service is already running.
					generalHandler.postDelayed(new Runnable() {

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
				// Bluetooth off shows the disconnected battery and signal, brings back the hint
				// and puts every channel into the offline look.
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
				// Marks channel 1 live for the current offline check period, so the next timer
				// tick does not declare it offline.
				channel1Status = 1;
				// The raw value arrives in the INTENT_DIANYA extra and defaults to 0 when absent.
				probe1Temp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				// Only the shown and stored value is converted. A raw 100 is shown as 212 in
				// Fahrenheit, while the alarm checks below still compare the raw 100.
				probe1Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe1Temp)) : probe1Temp);
				// Every reading is kept with its arrival time for the graph, whether or not the
				// channel has a preset.
				probe1Readings.add(new TempRecord(probe1Reading, System.currentTimeMillis()));
				// Only a channel with a preset is checked. Otherwise the text stays in the normal
				// colour and no alarm is raised.
				if (channel1Data.isEnabled()) {
					// At or above the high target the text turns to the alarm colour even while
					// muted, but a new alarm is raised only when not muted and not already
					// alarming. With high 70, a raw 72 raises it with the title 72 followed by
					// unitLabel.
					if (probe1Temp >= channel1Data.getHighTemp()) {
						channel1TempText.setTextColor(alarmColor);
						Log.e(logTag, "tk: " + probe1AlarmOn);
						// The isAlarming check stops a fresh alarm on every reading while one is
						// already active for this channel.
						if (probe1AlarmOn
								&& !alarmChecker.isAlarming(1)) {
							Log.e(logTag, "onReceive: start alarm unit: " + useFahrenheit);
							notifyAlarm(1,
									probe1Reading
											+ unitLabel, true, 1,
									true);
						}
					}
					// Strictly between the targets the text returns to the normal colour and the
					// channel's alarm is cleared. With low 60 and high 70, 65 clears it, but 60 or
					// 70 do not. In a mode other than 2 the low target still bounds this range.
					if ((probe1Temp < channel1Data
							.getHighTemp())
							&& (probe1Temp > channel1Data
									.getLowTemp())) {
						channel1TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(1);
					}
					// mode 2 also alarms below the low limit
					if (channel1Data.getTempMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe1Temp <= channel1Data.getLowTemp()
									: probe1Temp < channel1Data.getLowTemp())) {
						// In mode 2, with low 60, a raw 59 always triggers this branch, and 60
						// triggers it only when isInclusiveLow is true. With the exclusive test,
						// 60 matches neither this branch nor the normal range, so the colour stays
						// as it was.
						channel1TempText.setTextColor(alarmColor);
						if (probe1AlarmOn
								&& !alarmChecker.isAlarming(1)) {
							notifyAlarm(1, probe1Reading + unitLabel, true, 1, false);
						}
					}
				} else {
					// A channel without a preset always shows the normal colour, even if a
					// previous preset had turned the text red.
					channel1TempText.setTextColor(normalColor);
				}
				// For channels 1 and 2 the text is set before the first-reading block, because
				// that block may return early when hasScanData is true.
				channel1TempText.setText(probe1Reading + "°");
				// The flag is cleared first, so the setup below runs once per connection of this
				// probe until it goes offline again.
				if (channel1FirstReading) {
					channel1FirstReading = false;
					broadcastChannelState();
					// The first reading re-arms the alarm, ending any mute that was still running.
					probe1AlarmOn = true;
					channel1Cover.setVisibility(View.GONE);
					// The target is sent to the service only while the thermometer reports ready.
					// A channel with a preset sends its targets with zero-based id 0, and one
					// without a preset sends the fixed no-preset hint.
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
					// Returns from onReceive entirely, so with scan data no offline timer is
					// started and the channel can go offline only through CH0_NODATA.
					if (hasScanData) {
						return;
					}
					// A timer left from an earlier first reading is cancelled, so only one timer
					// watches the channel.
					if (offlineTimer1 != null) {
						offlineTimer1.cancel();
						offlineTimer1 = null;
					}
					offlineTimer1 = new Timer();
					// marks the channel offline when a whole period passes without a reading
					offlineTimer1.schedule(new TimerTask() {
						@Override
						public void run() {
							// Each tick first checks whether the last tick found no reading, then
							// marks the channel -1 for the next period. With a reading at 0 s, the
							// tick at 30 s sees 1 and sets -1. With no reading since, the tick at
							// 60 s sees -1 and declares the channel offline.
							if (channel1Status == -1) {
								// Messages 222 to 227 tell generalHandler that channels 1 to 6 went
								// offline.
								generalHandler.sendEmptyMessage(222);
								// The next reading after going offline runs the first-reading
								// setup again, which starts a new timer.
								channel1FirstReading = true;
								alarmChecker.clearAlarm(1);
								cancel();
							}
							// A new reading in between sets the status back to 1 and keeps the
							// channel alive for another period.
							channel1Status = -1;
						}
					}, offlineCheckMs, offlineCheckMs);
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH1")) {
				// Same steps as channel 1, with id 2 for alarm checks, zero-based id 1 for the
				// service and offline code 223.
				channel2Status = 1;
				probe2Temp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe2Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe2Temp)) : probe2Temp);
				probe2Readings.add(new TempRecord(probe2Reading, System.currentTimeMillis()));
				if (channel2Data.isEnabled()) {
					if (probe2Temp >= channel2Data
							.getHighTemp()) {
						channel2TempText.setTextColor(alarmColor);
						if (probe2AlarmOn
								&& !alarmChecker.isAlarming(2)) {
							notifyAlarm(2,
									probe2Reading
											+ unitLabel, true, 2, true);
						}
					}
					if ((probe2Temp < channel2Data
							.getHighTemp())
							&& (probe2Temp > channel2Data
									.getLowTemp())) {
						channel2TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(2);
					}
					if (channel2Data.getTempMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe2Temp <= channel2Data.getLowTemp()
									: probe2Temp < channel2Data.getLowTemp())) {
						channel2TempText.setTextColor(alarmColor);
						if (probe2AlarmOn
								&& !alarmChecker.isAlarming(2)) {
							notifyAlarm(2, probe2Reading + unitLabel, true, 2, false);
						}
					}
				} else {
					channel2TempText.setTextColor(normalColor);
				}
				channel2TempText.setText(probe2Reading + "°");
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
					// Like channel 1, returns before the offline timer when scan data is present.
					// The text was already set above.
					if (hasScanData) {
						return;
					}
					if (offlineTimer2 != null) {
						offlineTimer2.cancel();
						offlineTimer2 = null;
					}
					offlineTimer2 = new Timer();
					offlineTimer2.schedule(new TimerTask() {
						@Override
						public void run() {
							if (channel2Status == -1) {
								generalHandler.sendEmptyMessage(223);
								channel2FirstReading = true;
								alarmChecker.clearAlarm(2);
								cancel();
							}
							channel2Status = -1;
						}
					}, offlineCheckMs, offlineCheckMs);
				}
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH2")) {
				// Same steps as channel 1, with id 3, zero-based id 2 and offline code 224. Here
				// the text is set after the first-reading block, because hasScanData only skips
				// the timer and does not return.
				channel3Status = 1;
				probe3Temp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe3Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe3Temp)) : probe3Temp);
				probe3Readings.add(new TempRecord(probe3Reading, System.currentTimeMillis()));
				if (channel3Data.isEnabled()) {
					if (probe3Temp >= channel3Data
							.getHighTemp()) {
						channel3TempText.setTextColor(alarmColor);
						if (probe3AlarmOn
								&& !alarmChecker.isAlarming(3)) {
							notifyAlarm(3,
									probe3Reading
											+ unitLabel, true, 3, true);
						}
					}
					if ((probe3Temp < channel3Data
							.getHighTemp())
							&& (probe3Temp > channel3Data
									.getLowTemp())) {
						channel3TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(3);
					}
					if (channel3Data.getTempMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe3Temp <= channel3Data.getLowTemp()
									: probe3Temp < channel3Data.getLowTemp())) {
						channel3TempText.setTextColor(alarmColor);
						if (probe3AlarmOn
								&& !alarmChecker.isAlarming(3)) {
							notifyAlarm(3, probe3Reading + unitLabel, true, 3, false);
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
					// The timer is started only without scan data. Without it, CH2_NODATA is the
					// only way to mark the channel offline.
					if (!hasScanData) {
						if (offlineTimer3 != null) {
							offlineTimer3.cancel();
							offlineTimer3 = null;
						}
						offlineTimer3 = new Timer();
						offlineTimer3.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel3Status == -1) {
									generalHandler.sendEmptyMessage(224);
									channel3FirstReading = true;
									alarmChecker.clearAlarm(3);
									cancel();
								}
								channel3Status = -1;
							}
						}, offlineCheckMs, offlineCheckMs);
					}
				}
				// Set last, after any first-reading setup, but the shown value is the same as when
				// channels 1 and 2 set it first.
				channel3TempText.setText(probe3Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH3")) {
				// Same steps as channel 3, with id 4, zero-based id 3 and offline code 225.
				channel4Status = 1;
				probe4Temp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe4Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe4Temp)) : probe4Temp);
				probe4Readings.add(new TempRecord(probe4Reading, System.currentTimeMillis()));
				if (channel4Data.isEnabled()) {
					if (probe4Temp >= channel4Data
							.getHighTemp()) {
						channel4TempText.setTextColor(alarmColor);
						if (probe4AlarmOn
								&& !alarmChecker.isAlarming(4)) {
							notifyAlarm(4,
									probe4Reading
											+ unitLabel, true, 4, true);
						}
					}
					if ((probe4Temp < channel4Data
							.getHighTemp())
							&& (probe4Temp > channel4Data
									.getLowTemp())) {
						channel4TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(4);
					}
					if (channel4Data.getTempMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe4Temp <= channel4Data.getLowTemp()
									: probe4Temp < channel4Data.getLowTemp())) {
						channel4TempText.setTextColor(alarmColor);
						if (probe4AlarmOn
								&& !alarmChecker.isAlarming(4)) {
							notifyAlarm(4, probe4Reading + unitLabel, true, 4, false);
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
						if (offlineTimer4 != null) {
							offlineTimer4.cancel();
							offlineTimer4 = null;
						}
						offlineTimer4 = new Timer();
						offlineTimer4.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel4Status == -1) {
									generalHandler.sendEmptyMessage(225);
									channel4FirstReading = true;
									alarmChecker.clearAlarm(4);
									cancel();
								}
								channel4Status = -1;
							}
						}, offlineCheckMs, offlineCheckMs);
					}
				}
				channel4TempText.setText(probe4Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH4")) {
				// Same steps as channel 3, with id 5, zero-based id 4 and offline code 226.
				channel5Status = 1;
				probe5Temp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe5Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe5Temp)) : probe5Temp);
				probe5Readings.add(new TempRecord(probe5Reading, System.currentTimeMillis()));
				if (channel5Data.isEnabled()) {
					if (probe5Temp >= channel5Data
							.getHighTemp()) {
						channel5TempText.setTextColor(alarmColor);
						if (probe5AlarmOn
								&& !alarmChecker.isAlarming(5)) {
							notifyAlarm(5,
									probe5Reading
											+ unitLabel, true, 5, true);
						}
					}
					if ((probe5Temp < channel5Data
							.getHighTemp())
							&& (probe5Temp > channel5Data
									.getLowTemp())) {
						channel5TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(5);
					}
					if (channel5Data.getTempMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe5Temp <= channel5Data.getLowTemp()
									: probe5Temp < channel5Data.getLowTemp())) {
						channel5TempText.setTextColor(alarmColor);
						if (probe5AlarmOn
								&& !alarmChecker.isAlarming(5)) {
							notifyAlarm(5, probe5Reading + unitLabel, true, 5, false);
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
						if (offlineTimer5 != null) {
							offlineTimer5.cancel();
							offlineTimer5 = null;
						}
						offlineTimer5 = new Timer();
						offlineTimer5.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel5Status == -1) {
									generalHandler.sendEmptyMessage(226);
									channel5FirstReading = true;
									alarmChecker.clearAlarm(5);
									cancel();
								}
								channel5Status = -1;
							}
						}, offlineCheckMs, offlineCheckMs);
					}
				}
				channel5TempText.setText(probe5Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CH5")) {
				// Same steps as channel 3, with id 6, zero-based id 5 and offline code 227.
				channel6Status = 1;
				probe6Temp = intent.getShortExtra("INTENT_DIANYA", (short) 0);
				probe6Reading = (useFahrenheit ? (short) Math.round(UnitConverter.toFahrenheit(probe6Temp)) : probe6Temp);
				// The history for channel 6 is kept in probe6Readings, which is also the list cleared
				// and converted for channel 6 below.
				probe6Readings.add(new TempRecord(probe6Reading, System.currentTimeMillis()));
				if (channel6Data.isEnabled()) {
					if (probe6Temp >= channel6Data
							.getHighTemp()) {
						channel6TempText.setTextColor(alarmColor);
						if (probe6AlarmOn
								&& !alarmChecker.isAlarming(6)) {
							notifyAlarm(6, probe6Reading + unitLabel,
									true, 6, true);
						}
					}
					if ((probe6Temp < channel6Data
							.getHighTemp())
							&& (probe6Temp > channel6Data
									.getLowTemp())) {
						channel6TempText.setTextColor(normalColor);
						alarmChecker.clearAlarm(6);
					}
					if (channel6Data.getTempMode() == 2
							&& (thermometer.isInclusiveLow()
									? probe6Temp <= channel6Data.getLowTemp()
									: probe6Temp < channel6Data.getLowTemp())) {
						channel6TempText.setTextColor(alarmColor);
						if (probe6AlarmOn
								&& !alarmChecker.isAlarming(6)) {
							notifyAlarm(6, probe6Reading + unitLabel, true, 6, false);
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
						if (offlineTimer6 != null) {
							offlineTimer6.cancel();
							offlineTimer6 = null;
						}
						offlineTimer6 = new Timer();
						offlineTimer6.schedule(new TimerTask() {
							@Override
							public void run() {
								if (channel6Status == -1) {
									generalHandler.sendEmptyMessage(227);
									channel6FirstReading = true;
									alarmChecker.clearAlarm(6);
									cancel();
								}
								channel6Status = -1;
							}
						}, offlineCheckMs, offlineCheckMs);
					}
				}
				channel6TempText.setText(probe6Reading + "°");
			} else if (action.equals("com.example.bbqtemperature.CH0_NODATA")) {
				generalHandler.sendEmptyMessage(222);
				channel1Status = -1;
				channel1FirstReading = true;
				alarmChecker.clearAlarm(1);
			} else if (action.equals("com.example.bbqtemperature.CH1_NODATA")) {
				generalHandler.sendEmptyMessage(223);
				channel2Status = -1;
				channel2FirstReading = true;
				alarmChecker.clearAlarm(2);
			} else if (action.equals("com.example.bbqtemperature.CH2_NODATA")) {
				generalHandler.sendEmptyMessage(224);
				channel3Status = -1;
				channel3FirstReading = true;
				alarmChecker.clearAlarm(3);
			} else if (action.equals("com.example.bbqtemperature.CH3_NODATA")) {
				generalHandler.sendEmptyMessage(225);
				channel4Status = -1;
				channel4FirstReading = true;
				alarmChecker.clearAlarm(4);
			} else if (action.equals("com.example.bbqtemperature.CH4_NODATA")) {
				generalHandler.sendEmptyMessage(226);
				channel5Status = -1;
				channel5FirstReading = true;
				alarmChecker.clearAlarm(5);
			} else if (action.equals("com.example.bbqtemperature.CH5_NODATA")) {
				generalHandler.sendEmptyMessage(227);
				channel6Status = -1;
				channel6FirstReading = true;
				alarmChecker.clearAlarm(6);
			} else if (action.equals("com.example.bbqtemperature.SERVICE_CONNECT_SUCCESS")) {
				disconnectView.setVisibility(View.GONE);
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
				// The preference is read again here instead of using the copy taken in onResume,
				// so a change made since is respected.
				if (prefs.getBoolean("IS_DISCON_ALARM",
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
				// Without an extra, -60 is assumed, which shows strong. Above -75 is strong, above
				// -85 mid and above -95 weak: -80 shows mid and -95 itself shows not connected.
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
				// Defaults are 950 for the voltage and 6550 for the full value. With both defaults
				// the reading falls below the lowest step, so the battery shows 0% and the empty
				// image.
				short voltageValue = intent.getShortExtra("INTENT_DIANYA",
						(short) 950);
				short fullVoltage = intent.getShortExtra(
						"INTENT_FULL_DIANYA", (short) 6550);
				setBaterry(voltageValue, fullVoltage);
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_1")) {
				// The position is stored in the record and used directly as a badge index, so it
				// must be 0..11. A missing extra shows the first badge.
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
				// The channel id here is one-based, 1 for channel 1. Any other value, including
				// the missing-extra default 0, does nothing.
				switch (intent.getIntExtra("INTENT_DATA_ID", 0)) {
				case 1:
					// The countdown is marked as finished in memory only. The clock returns to the
					// plain icon, and the full countdown time is shown in white on the time
					// background.
					channel1Data.setCount(false);
					channel1ClockIcon
							.setImageResource(timeIconIds[0]);
					channel1ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel1ClockText.setText(formatSeconds(channel1Data
							.getCountTime()));
					channel1ClockText.setTextColor(getResources().getColor(
							R.color.white));
					// Raises a timer alarm (type 2) with alarm code 7. Channels 2 to 6 use codes 8
					// to 12. The empty title and above flag are not used on this path.
					notifyAlarm(1, "", false, 7, true);
					break;
				case 2:
					channel2Data.setCount(false);
					channel2ClockIcon
							.setImageResource(timeIconIds[0]);
					channel2ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel2ClockText.setText(formatSeconds(channel2Data
							.getCountTime()));
					channel2ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(2, "", false, 8, true);
					break;
				case 3:
					channel3Data.setCount(false);
					channel3ClockIcon
							.setImageResource(timeIconIds[0]);
					channel3ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel3ClockText.setText(formatSeconds(channel3Data
							.getCountTime()));
					channel3ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(3, "", false, 9, true);
					break;
				case 4:
					channel4Data.setCount(false);
					channel4ClockIcon
							.setImageResource(timeIconIds[0]);
					channel4ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel4ClockText.setText(formatSeconds(channel4Data
							.getCountTime()));
					channel4ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(4, "", false, 10, true);
					break;
				case 5:
					channel5Data.setCount(false);
					channel5ClockIcon
							.setImageResource(timeIconIds[0]);
					channel5ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel5ClockText.setText(formatSeconds(channel5Data
							.getCountTime()));
					channel5ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(5, "", false, 11, true);
					break;
				case 6:
					channel6Data.setCount(false);
					channel6ClockIcon
							.setImageResource(timeIconIds[0]);
					channel6ClockText
							.setBackgroundResource(R.drawable.main_time_bg);
					channel6ClockText.setText(formatSeconds(channel6Data
							.getCountTime()));
					channel6ClockText.setTextColor(getResources().getColor(
							R.color.white));
					notifyAlarm(6, "", false, 12, true);
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE")) {
				// This id is read as a byte and is one-based. A service-side broadcast that uses a
				// zero-based id would hit a different channel.
				switch (intent.getByteExtra("INTENT_DATA_ID", (byte) 0)) {
				case 1:
					// The record is marked not refreshed, the alarm is re-armed and the history
					// emptied, so the graph restarts for this probe.
					channel1Data.setRefreshed(false);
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
					probe6Readings.clear();
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.REFRESH_ALARM_TIME")) {
				// mutes the channel's temperature alarm for autoMinute minutes
				switch (intent.getIntExtra("INTENT_DATA_ID", 0)) {
				// Muting turns the icon inactive at once and blocks new alarms. It does not clear
				// an alarm already active in alarmChecker.
				case 1:
					probe1AlarmOn = false;
					channel1TempIcon.setImageResource(tempIconIds[0]);
					// An earlier mute for the same channel is cancelled first, so its end does not
					// cut the new mute short.
					if (muteTask1 != null) {
						muteTask1.cancel();
						muteTask1 = null;
					}
					// Runs on the alarmTimer thread. It only changes flags and the history, and
					// posts 228 so the icon is updated on the main thread.
					muteTask1 = new TimerTask() {

						@Override
						public void run() {
							probe1AlarmOn = true;
							// The readings taken during the mute are dropped, so the graph resumes
							// from the end of the mute.
							probe1Readings.clear();
							generalHandler.sendEmptyMessage(228);
						}
					};
					// autoMinute 10 schedules the end 600000 ms later. The delay is computed when
					// scheduled, so a later LENG_QUE does not shorten a running mute.
					alarmTimer.schedule(muteTask1, autoMinute * 60 * 1000);
					break;
				case 2:
					probe2AlarmOn = false;
					channel2TempIcon.setImageResource(tempIconIds[0]);
					if (muteTask2 != null) {
						muteTask2.cancel();
						muteTask2 = null;
					}
					muteTask2 = new TimerTask() {

						@Override
						public void run() {
							probe2AlarmOn = true;
							probe2Readings.clear();
							generalHandler.sendEmptyMessage(229);
						}
					};
					alarmTimer.schedule(muteTask2, autoMinute * 60 * 1000);
					break;
				case 3:
					probe3AlarmOn = false;
					channel3TempIcon.setImageResource(tempIconIds[0]);
					if (muteTask3 != null) {
						muteTask3.cancel();
						muteTask3 = null;
					}
					muteTask3 = new TimerTask() {

						@Override
						public void run() {
							probe3AlarmOn = true;
							probe3Readings.clear();
							generalHandler.sendEmptyMessage(230);
						}
					};
					alarmTimer.schedule(muteTask3, autoMinute * 60 * 1000);
					break;
				case 4:
					probe4AlarmOn = false;
					channel4TempIcon.setImageResource(tempIconIds[0]);
					if (muteTask4 != null) {
						muteTask4.cancel();
						muteTask4 = null;
					}
					muteTask4 = new TimerTask() {

						@Override
						public void run() {
							probe4AlarmOn = true;
							probe4Readings.clear();
							generalHandler.sendEmptyMessage(231);
						}
					};
					alarmTimer.schedule(muteTask4, autoMinute * 60 * 1000);
					break;
				case 5:
					probe5AlarmOn = false;
					channel5TempIcon.setImageResource(tempIconIds[0]);
					if (muteTask5 != null) {
						muteTask5.cancel();
						muteTask5 = null;
					}
					muteTask5 = new TimerTask() {

						@Override
						public void run() {
							probe5AlarmOn = true;
							probe5Readings.clear();
							generalHandler.sendEmptyMessage(232);
						}
					};
					alarmTimer.schedule(muteTask5, autoMinute * 60 * 1000);
					break;
				case 6:
					probe6AlarmOn = false;
					channel6TempIcon.setImageResource(tempIconIds[0]);
					if (muteTask6 != null) {
						muteTask6.cancel();
						muteTask6 = null;
					}
					muteTask6 = new TimerTask() {

						@Override
						public void run() {
							probe6AlarmOn = true;
							probe6Readings.clear();
							generalHandler.sendEmptyMessage(233);
						}
					};
					alarmTimer.schedule(muteTask6, autoMinute * 60 * 1000);
					break;
				}
			} else if (action.equals("com.example.bbqtemperature.REFRESH_PROBE_DESIR")) {
				// Sent after a target changes. The channel's colour goes back to normal and its
				// alarm is re-armed, and the next reading checks the new targets.
				switch (intent.getByteExtra("INTENT_DATA_ID", (byte) 0)) {
				case 1:
					channel1TempText.setTextColor(normalColor);
					probe1AlarmOn = true;
					// The active icon is shown only if the channel reported within the current
					// check period. An offline channel keeps the inactive icon.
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
				// When no unit has been stored, the unit comes from defaultUnitFlag.
				useFahrenheit = prefs.getBoolean("UNIT_FLAG",
						defaultUnitFlag());
				// Applies to alarm titles from now on. Temperature texts already on screen keep
				// the old unit until the next reading arrives.
				unitLabel = (useFahrenheit) ? "°F" : "°C";
				// The custom meat list is reloaded from meatDao on every unit change.
				if (meatDao == null) {
					meatDao = new MeatDao(BbqMainActivity.this);
				}
				customMeats = meatDao.getCustomMeats();

				// converts the recorded readings to the new unit, on the main thread that adds them
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Since onReceive already runs on the main thread, runOnUiThread runs this
						// block at once. The history is converted before the targets below are
						// redrawn.
						allProbeLists.clear();
						allProbeLists.add(probe1Readings);
						allProbeLists.add(probe2Readings);
						allProbeLists.add(probe3Readings);
						allProbeLists.add(probe4Readings);
						allProbeLists.add(probe5Readings);
						allProbeLists.add(probe6Readings);
						// Each stored record is replaced by one in the new unit with the same
						// time. A stored 20 becomes 68 with toFahrenheit, and a stored 68 becomes
						// 20 with toCelsius, each rounded to a whole number.
						for (int i = 0; i < allProbeLists.size(); i++) {
							int len = allProbeLists.get(i).size();
							for (int j = 0; j < len; j++) {
								// The direction follows useFahrenheit as just reloaded, so the
								// history is assumed to still hold values in the other unit.
								if (useFahrenheit)
									allProbeLists.get(i).set(j, new TempRecord(Math.round(UnitConverter.toFahrenheit(allProbeLists.get(i).get(j).getTemp())), allProbeLists.get(i).get(j).getTime()));
								else
									allProbeLists.get(i).set(j, new TempRecord(Math.round(UnitConverter.toCelsius(allProbeLists.get(i).get(j).getTemp())), allProbeLists.get(i).get(j).getTime()));
							}
						}
					}
				});

				// Only preset channels are redrawn. Targets are kept in one unit in the record and
				// converted for display only, and the low text is changed only in mode 2.
				if (channel1Data.isEnabled()) {
					channel1DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel1Data
									.getHighTemp()))) + "°"
									: String.valueOf(Math.round(channel1Data
											.getHighTemp())) + "°");
					if (channel1Data.getTempMode() == 2)
						channel1DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel1Data
										.getLowTemp()))) + "°"
										: String.valueOf(Math.round(channel1Data
												.getLowTemp())) + "°");
				}
				// Logs the stored value, which the unit change does not modify.
				Log.i(logTag, "onReceive: " + channel1Data.getHighTemp());
				if (channel2Data.isEnabled()) {
					channel2DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel2Data
									.getHighTemp()))) + "°"
									: String.valueOf(Math.round(channel2Data
											.getHighTemp())) + "°");
					if (channel2Data.getTempMode() == 2)
						channel2DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel2Data
										.getLowTemp()))) + "°"
										: String.valueOf(Math.round(channel2Data
												.getLowTemp())) + "°");
				}
				if (channel3Data.isEnabled()) {
					channel3DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel3Data
									.getHighTemp()))) + "°"
									: String.valueOf(Math.round(channel3Data
											.getHighTemp())) + "°");
					if (channel3Data.getTempMode() == 2)
						channel3DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel3Data
										.getLowTemp()))) + "°"
										: String.valueOf(Math.round(channel3Data
												.getLowTemp())) + "°");
				}
				if (channel4Data.isEnabled()) {
					channel4DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel4Data
									.getHighTemp()))) + "°"
									: String.valueOf(Math.round(channel4Data
											.getHighTemp())) + "°");
					if (channel4Data.getTempMode() == 2)
						channel4DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel4Data
										.getLowTemp()))) + "°"
										: String.valueOf(Math.round(channel4Data
												.getLowTemp())) + "°");
				}
				if (channel5Data.isEnabled()) {
					channel5DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel5Data
									.getHighTemp()))) + "°"
									: String.valueOf(Math.round(channel5Data
											.getHighTemp())) + "°");
					if (channel5Data.getTempMode() == 2)
						channel5DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel5Data
										.getLowTemp()))) + "°"
										: String.valueOf(Math.round(channel5Data
												.getLowTemp())) + "°");
				}
				if (channel6Data.isEnabled()) {
					channel6DesiredTempText
							.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel6Data
									.getHighTemp()))) + "°"
									: String.valueOf(Math.round(channel6Data
											.getHighTemp())) + "°");
					if (channel6Data.getTempMode() == 2)
						channel6DesiredLowText
								.setText((useFahrenheit) ? String.valueOf(Math.round(UnitConverter.toFahrenheit(channel6Data
										.getLowTemp()))) + "°"
										: String.valueOf(Math.round(channel6Data
												.getLowTemp())) + "°");
				}
			} else if (action.equals("com.example.bbqtemperature.NOTIFYCATION_FINISH")) {
				// The state is set before dismiss, so AlarmChecker already holds state 1 when the
				// dismissal runs.
				AlarmChecker.state = 1;
				alarmChecker.dismiss();
			} else if (action.equals("rssi")) {
				// Keeps the raw short from the INTENT_DIANYA extra, 0 when absent.
				lastRawReading = intent.getShortExtra("INTENT_DIANYA", (short) 0);
			} else if (action.equals("com.example.bbqtemperature.LENG_QUE")) {
				// Later mutes use the new length, while running mutes keep the delay they were
				// scheduled with.
				autoMinute = prefs.getInt("AUTO_MINUTE", 10);
			} else if (action.equals("com.example.bbqtemperature.SCROLL_TO_CH")) {
				// The position is a zero-based row index, 0 for channel 1, and must be 0..5 or the
				// lookup throws.
				int position = intent.getIntExtra("CH_POSITION", 0);
				// getTop is measured from the row's parent, so the scroll view brings that row's
				// top edge to the top of the screen.
				channelScroll.scrollTo(0, channelViews.get(position).getTop());
			} else if (action.equals("com.example.bbqtemperature.ACTION_COUNTDOWN_QTECH")) {
				// The value goes to setTimeText unchanged, and 0 is used when the extra is
				// missing, which shows 0:00.
				long countDown = intent.getLongExtra("INTENT_LEFT_TIME", 0L);
				setTimeText(countDown);
			}
		}

	}
}
