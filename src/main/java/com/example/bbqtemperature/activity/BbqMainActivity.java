package com.example.bbqtemperature.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.data.AlarmDao;
import app.data.ChbbqDao;
import app.data.MeatDao;
import app.bbq.core.model.AlarmRecord;
import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.HistoryItem;
import app.bbq.core.model.TempRecord;

import com.example.bbqtemperature.service.BbqThermometer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qlnet.com.smartbbqmeter.R;

/**
 * Main screen for up to six probe channels. Each channel keeps its own parallel set of view,
 * record, reading, timer and alarm fields numbered 1 to 6, so a change made to one channel usually
 * has to be repeated for the other five.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
    public static boolean isForeground;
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
    public static final int[] tempBadgeIds = {
            R.drawable.main_c1,
            R.drawable.main_c2,
            R.drawable.main_c3,
            R.drawable.main_c4,
            R.drawable.main_c5,
            R.drawable.main_c6
    };

    private String logTag = BbqMainActivity.class.getSimpleName();
    // 数据采集单例
    private BbqThermometer thermometer;
    private MeatDao bleService;
    private boolean hasScanData = false;
    /**
     * Ascending table of 100 thresholds given at full voltage 6550. percentFor scales each entry
     * by the current voltage and returns where a reading falls. The lookup assumes no entry is
     * smaller than the one before it.
     */
    private int[] tempThresholds = {5580, 5595, 5609, 5624, 5639, 5644, 5649, 5654, 5661, 5668, 5676, 5683, 5698, 5712,
            5727, 5733, 5739, 5744, 5750, 5756, 5759, 5762, 5765, 5768, 5771, 5774, 5777, 5780, 5783, 5786, 5789, 5792,
            5795, 5798, 5801, 5807, 5813, 5818, 5824, 5830, 5830, 5830, 5835, 5840, 5845, 5851, 5857, 5864, 5870, 5876,
            5882, 5888, 5894, 5900, 5906, 5915, 5924, 5934, 5943, 5952, 5961, 5970, 5980, 5989, 5998, 6007, 6016, 6026,
            6035, 6044, 6052, 6062, 6072, 6081, 6090, 6103, 6115, 6128, 6140, 6153, 6172, 6191, 6211, 6230, 6249, 6265,
            6280, 6296, 6312, 6328, 6344, 6360, 6370, 6381, 6391, 6407, 6423, 6431, 6439, 6455};
    /**
     * Same value as the 6550 divisor in percentFor, which uses the literal. Changing this field
     * alone does not change the scaling.
     */
    private int fullVoltage = 6550;

    /**
     * Index 0 is the gray selector and index 1 the blue one that the handler sets for codes
     * 228–233. timeIconIds uses the same layout.
     */
    private int[] tempIconIds = {R.drawable.main_temp_gray_selector, R.drawable.main_temp_blue_selector};
    private int[] timeIconIds = {R.drawable.main_time_gray_selector, R.drawable.main_time_blue_selector};
    /**
     * 24 entries. Repeated drawables mean runs of neighbouring indexes, such as 0–4 and 20–22,
     * show the same icon.
     */
    private int[] iconIds = {R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1, R.drawable.main_ic1,
            R.drawable.main_ic1, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2, R.drawable.main_ic2,
            R.drawable.main_ic2, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3, R.drawable.main_ic3,
            R.drawable.main_ic3, R.drawable.main_ic4, R.drawable.main_ic5, R.drawable.main_ic6, R.drawable.main_ic7,
            R.drawable.main_ic8, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic10, R.drawable.main_ic9};

    private int channel1ColorIndex = 0;
    private int channel2ColorIndex = 1;
    private int channel3ColorIndex = 2;
    private int channel4ColorIndex = 3;
    private int channel5ColorIndex = 4;
    private int channel6ColorIndex = 5;

    private ArrayList<TempRecord> probe1Readings;
    private ArrayList<TempRecord> probe2Readings;
    private ArrayList<TempRecord> probe3Readings;
    private ArrayList<TempRecord> probe4Readings;
    private ArrayList<TempRecord> probe5Readings;
    private ArrayList<TempRecord> probe6Readings;
    private ArrayList<ArrayList<TempRecord>> allProbeLists;

    private AlarmDao channelManager;
    private ArrayList<HistoryItem> alarmEntries;
    private ChbbqDao alarmStore;

    private TextView batteryLabelText;
    private ImageView batteryImage;
    private TextView batteryPercentText;
    private TextView flashText;
    private TextView statusText2;
    private TextView connectionView;
    private TextView disconnectView;
    private TextView spareText;
    private TextView probeTempText19;
    private View bottomView;

    private RelativeLayout bluetoothBarLayout;
    private LinearLayout bleOpenHintLayout;
    private LinearLayout channelContainer;
    private ScrollView channelScroll;
    private RelativeLayout chartLayout;
    private int normalColor;
    private int alarmColor;

    private List<View> channelViewsList = new ArrayList<>();
    private int channelCount;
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
    private RelativeLayout channel1Layout2;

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
    private RelativeLayout channel2Layout2;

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
    private RelativeLayout channel3Layout2;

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
    private RelativeLayout channel4Layout2;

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
    private RelativeLayout channel5Layout2;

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
    private boolean useFahrenheit;
    private boolean disconAlarmEnabled;
    private String currentAddress;
    private boolean[] channelStates;

    private short batteryReading;
    private short probe1Reading;
    private short probe2Reading;
    private short probe3Reading;
    private short probe4Reading;
    private short probe5Reading;
    private short probe6Reading;
    private short probe1Voltage;
    private short probe2Voltage;
    private short probe3Voltage;
    private short probe4Voltage;
    private short probe5Voltage;
    private short probe6Voltage;

    private boolean alarm1Reset = false;
    private boolean alarm2Reset = false;
    private boolean alarm3Reset = false;
    private boolean alarm4Reset = false;
    private boolean alarm5Reset = false;
    private boolean alarm6Reset = false;

    private int lastTemp1 = 0;
    private int lastTemp2 = 0;
    private int lastTemp3 = 0;
    private int lastTemp4 = 0;
    private int lastTemp5 = 0;
    private int lastTemp6 = 0;

    private boolean alertEnabled1 = true;
    private boolean alertEnabled2 = true;
    private boolean alertEnabled3 = true;

    private Short batteryValue = (short) 0;
    private int repeatLimit = 23;
    private int refreshInterval = 30000;

    private Timer pollTimer;
    private Timer countdownTimer1;
    private Timer countdownTimer2;
    private Timer countdownTimer3;
    private Timer countdownTimer4;
    private Timer countdownTimer5;
    private Timer countdownTimer6;
    private Timer refreshTimer = new Timer();
    private TimerTask countdownTask1;
    private TimerTask countdownTask2;
    private TimerTask countdownTask3;
    private TimerTask countdownTask4;
    private TimerTask countdownTask5;
    private TimerTask countdownTask6;
    private TimerTask refreshTask;
    private int retryCount = 10;

    private String alertProbeName = "";
    private String alertTemp = "";
    private String alertMessage = "";
    private String alertTimerText = "";

    private boolean probe1AlarmOn = true;
    private boolean probe2AlarmOn = true;
    private boolean probe3AlarmOn = true;
    private boolean probe4AlarmOn = true;
    private boolean probe5AlarmOn = true;
    private boolean probe6AlarmOn = true;
    private long lastClickTime = 0L;

    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread. Everything handled here therefore runs where views may be
     * touched.
     */
    Handler generalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 200 and 201 show or hide the connection view. 222–227 cover channels 1–6, and
            // 228–233 highlight the temperature icon of channels 1–6. Any other code is ignored.
            switch (msg.what) {
                case 200:
                    connectionView.setVisibility(View.VISIBLE);
                    break;
                case 201:
                    connectionView.setVisibility(View.GONE);
                    break;
                // Covered state: the cover string replaces the temperature, the cover image is
                // shown and the icon goes back to gray, all before the state is broadcast.
                // Channels 2–6 repeat the same steps.
                case 222:
                    // 1通道
                    channel1TempText.setText(R.string.temp_cover);
                    channel1Cover.setVisibility(View.VISIBLE);
                    channel1TempIcon.setImageResource(tempIconIds[0]);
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
                // Both guards must pass before the icon turns blue. A disabled alarm or a silenced
                // thermometer leaves the icon as it was, without resetting it to gray. Cases
                // 229–233 follow the same rule.
                case 228:
                    if (!channel1Data.isTempAlarmEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel1TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 229:
                    if (!channel2Data.isTempAlarmEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel2TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 230:
                    if (!channel3Data.isTempAlarmEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel3TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 231:
                    if (!channel4Data.isTempAlarmEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel4TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 232:
                    if (!channel5Data.isTempAlarmEnabled()) {
                        break;
                    }
                    if (thermometer.isAlarmSilenced()) {
                        break;
                    }
                    channel5TempIcon.setImageResource(tempIconIds[1]);
                    break;
                case 233:
                    if (!channel6Data.isTempAlarmEnabled()) {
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
        // Scales the table to the current voltage. For example, voltage 3275 gives m = 0.5, so the
        // range becomes 2790 to 3227.5. At voltage 6550 the table is used as written.
        float m = voltage / 6550.0F;
        // The result is 0 at or below the first scaled entry and 100 above the last. Otherwise it
        // is i + 1 for the interval (entry i, entry i + 1], so 1 to 99. At full voltage a reading
        // of 5600 lies in (5595, 5609] and gives 2.
        if (reading > this.tempThresholds[this.tempThresholds.length - 1] * m) return 100;
        if (reading <= this.tempThresholds[0] * m) return 0;
        for (int i = 0; i < this.tempThresholds.length - 1; i++) {
            // Equal neighbours form empty intervals. Because of the three 5830 entries, a reading
            // in (5824, 5830] gives 39, and 40 and 41 are never returned.
            if (reading > this.tempThresholds[i] * m && reading <= this.tempThresholds[i + 1] * m) {
                return i + 1;
            }
        }
        // Reached only if the table is not ascending. With a sorted table every reading is caught
        // by the checks above.
        return 100;
    }

    private String formatElapsed(long elapsedMs) {
        // The value is split as seconds, so 125 gives "2:05". Minutes are not wrapped into hours,
        // so 3725 gives "62:05".
        int sec = (int) (elapsedMs % 60);
        int min = (int) (elapsedMs / 60);
        return min + ":" + (sec < 10 ? "0" + sec : sec);
    }

    /**
     * Fills the alert fields from the probe's channel record, stores an alarm record and raises
     * it. When hasUnit is true it stores a type 1 record with the given time; when false it stores
     * a type 2 timer record.
     */
    private void notifyAlarm(int probe, String time, boolean hasUnit, int temp, boolean above) {
        // A probe outside 1–6 matches no case. The alert fields then keep the values from the
        // previous call, and the stored record carries them.
        switch (probe) {
            case 1:
                this.alertProbeName = this.channel1Data.getName();
                this.alertTemp = this.channel1Data.getTargetTemp();
                this.alertTimerText = this.channel1Data.getTimerText();
                // Only alarm mode 2 tells above from below the target. Every other mode reports
                // the target as reached.
                if (this.channel1Data.getAlarmMode() != 2) {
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
                this.alertProbeName = this.channel2Data.getName();
                this.alertTemp = this.channel2Data.getTargetTemp();
                this.alertTimerText = this.channel2Data.getTimerText();
                if (this.channel2Data.getAlarmMode() != 2) {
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
                this.alertProbeName = this.channel3Data.getName();
                this.alertTemp = this.channel3Data.getTargetTemp();
                this.alertTimerText = this.channel3Data.getTimerText();
                if (this.channel3Data.getAlarmMode() != 2) {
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
                this.alertProbeName = this.channel4Data.getName();
                this.alertTemp = this.channel4Data.getTargetTemp();
                this.alertTimerText = this.channel4Data.getTimerText();
                if (this.channel4Data.getAlarmMode() != 2) {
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
                this.alertProbeName = this.channel5Data.getName();
                this.alertTemp = this.channel5Data.getTargetTemp();
                this.alertTimerText = this.channel5Data.getTimerText();
                if (this.channel5Data.getAlarmMode() != 2) {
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
                this.alertProbeName = this.channel6Data.getName();
                this.alertTemp = this.channel6Data.getTargetTemp();
                this.alertTimerText = this.channel6Data.getTimerText();
                if (this.channel6Data.getAlarmMode() != 2) {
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
        // text "Timer ended" in place of time and the channel's timer text in place of the
        // message.
        if (hasUnit) {
            // The time of day follows the device's 12/24-hour setting through
            // DateFormat.getTimeFormat, with the thermometer passed as its Context.
            this.channelManager.insertAlarm(entity = new AlarmRecord(probe, 1, time, this.alertMessage,
                    DateFormat.getTimeFormat(this.thermometer).format(new Date()), this.alertProbeName, this.alertTemp));
        } else {
            this.channelManager.insertAlarm(entity = new AlarmRecord(probe, 2, "Timer ended", this.alertTimerText,
                    DateFormat.getTimeFormat(this.thermometer).format(new Date()), this.alertProbeName, this.alertTemp));
        }
        // entity is assigned inside the insert call in both branches, so it always holds the
        // stored record here. temp is passed on unchanged.
        AlarmChecker.raiseAlarm(entity, this, temp);
    }

}
