package com.example.bbqtemperature.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.ChbbqDao;
import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.TempRecord;
import app.bbq.core.util.TimeFormats;
import app.bbq.core.util.UnitConverter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Main screen for up to six probe channels. Each channel has its own set of views and a
 * ChbbqRecord, numbered 1 to 6.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<ArrayList<TempRecord>> allProbeLists;
    private TextView batteryLabelText;
    private LinearLayout bleOpenHintLayout;
    private ChbbqDao alarmStore;
    /**
     * These defaults match the preference defaults read in initProbes, so channel n starts on
     * colour n-1 until preferences are loaded.
     */
    private int channel1ColorIndex = 0;
    private TextView channel1CookTypeText;
    private TextView channel1DesiredLowText;
    private TextView channel1DesiredTempText;
    private ChbbqRecord channel1Data;
    private ImageView channel1DesiredLowFlag;
    private TextView channel1MeatTypeText;
    private ImageView channel1ClockIcon;
    private TextView channel1Background;
    private ImageView channel1Flag;
    private ImageView channel1TempIcon;
    private LinearLayout channel1Layout;
    private LinearLayout channel1MeatLayout;
    private int channel2ColorIndex = 1;
    private ChbbqRecord channel3Data;
    private ChbbqRecord channel5Data;
    private TextView channel2CookTypeText;
    private TextView channel2DesiredLowText;
    private TextView channel2DesiredTempText;
    private ChbbqRecord channel2Data;
    private ImageView channel2DesiredLowFlag;
    private TextView channel2MeatTypeText;
    private ImageView channel2ClockIcon;
    private TextView channel2Background;
    private ImageView channel2Flag;
    private ImageView channel2TempIcon;
    private LinearLayout channel2Layout;
    private LinearLayout channel2MeatLayout;
    private int channel3ColorIndex = 2;
    private TextView channel3CookTypeText;
    private TextView channel3DesiredLowText;
    private TextView channel3DesiredTempText;
    private ImageView channel3DesiredLowFlag;
    private TextView channel3MeatTypeText;
    private ImageView channel3ClockIcon;
    private TextView channel3Background;
    private ImageView channel3Flag;
    private ImageView channel3TempIcon;
    private LinearLayout channel3Layout;
    private LinearLayout channel3MeatLayout;
    private int channel4ColorIndex = 3;
    private TextView channel4CookTypeText;
    private TextView channel4DesiredLowText;
    private TextView channel4DesiredTempText;
    private ChbbqRecord channel4Data;
    private ImageView channel4DesiredLowFlag;
    private TextView channel4MeatTypeText;
    private ImageView channel4ClockIcon;
    private TextView channel4Background;
    private ImageView channel4Flag;
    private ImageView channel4TempIcon;
    private LinearLayout channel4Layout;
    private LinearLayout channel4MeatLayout;
    private int channel5ColorIndex = 4;
    private TextView channel5CookTypeText;
    private ImageView channel5DesiredLowFlag;
    private TextView channel5DesiredLowText;
    private TextView channel5DesiredTempText;
    private TextView channel5MeatTypeText;
    private ImageView channel5ClockIcon;
    private TextView channel5Background;
    private ImageView channel5Flag;
    private ImageView channel5TempIcon;
    private LinearLayout channel5Layout;
    private LinearLayout channel5MeatLayout;
    private int channel6ColorIndex = 5;
    private TextView channel6CookTypeText;
    private TextView channel6DesiredLowText;
    private TextView channel6DesiredTempText;
    private ChbbqRecord channel6Data;
    private ImageView channel6Cover;
    private ImageView channel6DesiredLowFlag;
    private TextView channel6MeatTypeText;
    private ImageView channel6ClockIcon;
    private TextView channel6Background;
    private ImageView channel6Flag;
    private ImageView channel6TempIcon;
    private LinearLayout channel6Layout;
    private LinearLayout channel6MeatLayout;
    private ArrayList<ChbbqRecord> channelList;
    private RelativeLayout chartLayout;
    private int currentIndex = 0;
    private TextView disconnectView;
    /**
     * Index into iconIds shown instead of a record's own icon when that record reports a custom
     * icon. It must stay below iconIds.length.
     */
    private int noDataIconIndex = 23;
    /**
     * Temperatures held in the records are in Celsius. When this is true they are converted only
     * for display, and the records keep their Celsius values.
     */
    private boolean useFahrenheit;
    private TextView probeTempText19;
    private ArrayList<TempRecord> probe1Readings;
    private ArrayList<TempRecord> probe2Readings;
    private ArrayList<TempRecord> probe3Readings;
    private ArrayList<TempRecord> probe4Readings;
    private ArrayList<TempRecord> probe5Readings;
    private ArrayList<TempRecord> probe6Readings;

    /**
     * Loads the six channel records and fills each active channel's views from them. It also
     * stamps every record with the current start time, applies the stored colour choices, and
     * resets the per-probe reading lists. getChannels must return at least six records, or get(5)
     * throws IndexOutOfBoundsException. The view fields, preferences, iconIds and tempBadgeIds
     * must all be set before this runs.
     */
    private void initProbes() {
        channelList = alarmStore.getChannels();
        // List position decides the channel: index 0 is channel 1, and so on through index 5 for
        // channel 6.
        channel1Data = channelList.get(0);
        channel2Data = channelList.get(1);
        channel3Data = channelList.get(2);
        channel4Data = channelList.get(3);
        channel5Data = channelList.get(4);
        channel6Data = channelList.get(5);

        // An icon index of -1 marks an unused channel. Its views are then left as they are and
        // setActive is not called. Every other value is used directly as an index into iconIds, so
        // it must be within range unless isCustomIcon is true.
        if (channel1Data.getIconIndex() != -1) {
            channel1Data.setActive(true);
            channel1Layout.setVisibility(View.VISIBLE);
            // The value is rounded to a whole degree before the degree sign is added. In Celsius,
            // a target of 62.5 shows as "63°" and 62.4 as "62°".
            if (useFahrenheit) {
                channel1DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel1Data.getTargetTemp()))) + "°");
            } else {
                channel1DesiredTempText.setText(String.valueOf(Math.round(channel1Data.getTargetTemp())) + "°");
            }
            // Only alarm mode 2 shows the low bound, with its flag and text. Any other mode hides
            // both with GONE, so they take no layout space.
            if (channel1Data.getAlarmMode() == 2) {
                channel1DesiredLowFlag.setVisibility(View.VISIBLE);
                channel1DesiredLowText.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel1DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel1Data.getLowTemp()))) + "°");
                } else {
                    channel1DesiredLowText.setText(String.valueOf(Math.round(channel1Data.getLowTemp())) + "°");
                }
            } else {
                channel1DesiredLowText.setVisibility(View.GONE);
                channel1DesiredLowFlag.setVisibility(View.GONE);
            }
            // The meat name is made visible here because the layout may start with it hidden.
            channel1MeatTypeText.setVisibility(View.VISIBLE);
            channel1MeatTypeText.setText(channel1Data.getMeatName());
            channel1CookTypeText.setText(channel1Data.getCookLevel());
            // A custom icon has no entry of its own in iconIds, so the shared noDataIconIndex
            // image is shown instead.
            if (channel1Data.isCustomIcon()) {
                channel1Flag.setImageResource(iconIds[noDataIconIndex]);
            } else {
                channel1Flag.setImageResource(iconIds[channel1Data.getIconIndex()]);
            }
        }
        if (channel2Data.getIconIndex() != -1) {
            channel2Data.setActive(true);
            channel2Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel2DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel2Data.getTargetTemp()))) + "°");
            } else {
                channel2DesiredTempText.setText(String.valueOf(Math.round(channel2Data.getTargetTemp())) + "°");
            }
            if (channel2Data.getAlarmMode() == 2) {
                channel2DesiredLowFlag.setVisibility(View.VISIBLE);
                channel2DesiredLowText.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel2DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel2Data.getLowTemp()))) + "°");
                } else {
                    channel2DesiredLowText.setText(String.valueOf(Math.round(channel2Data.getLowTemp())) + "°");
                }
            } else {
                channel2DesiredLowText.setVisibility(View.GONE);
                channel2DesiredLowFlag.setVisibility(View.GONE);
            }
            channel2MeatTypeText.setVisibility(View.VISIBLE);
            channel2MeatTypeText.setText(String.valueOf(channel2Data.getMeatName()));
            channel2CookTypeText.setText(String.valueOf(channel2Data.getCookLevel()));
            if (channel2Data.isCustomIcon()) {
                channel2Flag.setImageResource(iconIds[noDataIconIndex]);
            } else {
                channel2Flag.setImageResource(iconIds[channel2Data.getIconIndex()]);
            }
        }
        if (channel3Data.getIconIndex() != -1) {
            channel3Data.setActive(true);
            channel3Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel3DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel3Data.getTargetTemp()))) + "°");
            } else {
                channel3DesiredTempText.setText(String.valueOf(Math.round(channel3Data.getTargetTemp())) + "°");
            }
            if (channel3Data.getAlarmMode() == 2) {
                channel3DesiredLowFlag.setVisibility(View.VISIBLE);
                channel3DesiredLowText.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel3DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel3Data.getLowTemp()))) + "°");
                } else {
                    channel3DesiredLowText.setText(String.valueOf(Math.round(channel3Data.getLowTemp())) + "°");
                }
            } else {
                channel3DesiredLowText.setVisibility(View.GONE);
                channel3DesiredLowFlag.setVisibility(View.GONE);
            }
            channel3MeatTypeText.setVisibility(View.VISIBLE);
            channel3MeatTypeText.setText(String.valueOf(channel3Data.getMeatName()));
            channel3CookTypeText.setText(String.valueOf(channel3Data.getCookLevel()));
            if (channel3Data.isCustomIcon()) {
                channel3Flag.setImageResource(iconIds[noDataIconIndex]);
            } else {
                channel3Flag.setImageResource(iconIds[channel3Data.getIconIndex()]);
            }
        }
        if (channel4Data.getIconIndex() != -1) {
            channel4Data.setActive(true);
            // For channels 4 to 6 the meat text is made visible before the layout rather than
            // after. The end state is the same.
            channel4MeatTypeText.setVisibility(View.VISIBLE);
            channel4Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel4DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel4Data.getTargetTemp()))) + "°");
            } else {
                channel4DesiredTempText.setText(String.valueOf(Math.round(channel4Data.getTargetTemp())) + "°");
            }
            if (channel4Data.getAlarmMode() == 2) {
                channel4DesiredLowText.setVisibility(View.VISIBLE);
                channel4DesiredLowFlag.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel4DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel4Data.getLowTemp()))) + "°");
                } else {
                    channel4DesiredLowText.setText(String.valueOf(Math.round(channel4Data.getLowTemp())) + "°");
                }
            } else {
                channel4DesiredLowText.setVisibility(View.GONE);
                channel4DesiredLowFlag.setVisibility(View.GONE);
            }

            channel4MeatTypeText.setText(channel4Data.getMeatName());
            channel4CookTypeText.setText(channel4Data.getCookLevel());
            if (channel4Data.isCustomIcon()) {
                channel4Flag.setImageResource(iconIds[noDataIconIndex]);
            } else {
                channel4Flag.setImageResource(iconIds[channel4Data.getIconIndex()]);
            }
        }
        if (channel5Data.getIconIndex() != -1) {
            channel5Data.setActive(true);
            channel5MeatTypeText.setVisibility(View.VISIBLE);
            channel5Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel5DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel5Data.getTargetTemp()))) + "°");
            } else {
                channel5DesiredTempText.setText(String.valueOf(Math.round(channel5Data.getTargetTemp())) + "°");
            }
            if (channel5Data.getAlarmMode() == 2) {
                channel5DesiredLowText.setVisibility(View.VISIBLE);
                channel5DesiredLowFlag.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel5DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel5Data.getLowTemp()))) + "°");
                } else {
                    channel5DesiredLowText.setText(String.valueOf(Math.round(channel5Data.getLowTemp())) + "°");
                }
            } else {
                channel5DesiredLowText.setVisibility(View.GONE);
                channel5DesiredLowFlag.setVisibility(View.GONE);
            }

            channel5MeatTypeText.setText(channel5Data.getMeatName());
            channel5CookTypeText.setText(channel5Data.getCookLevel());
            if (channel5Data.isCustomIcon()) {
                channel5Flag.setImageResource(iconIds[noDataIconIndex]);
            } else {
                channel5Flag.setImageResource(iconIds[channel5Data.getIconIndex()]);
            }
        }
        if (channel6Data.getIconIndex() != -1) {
            channel6Data.setActive(true);
            channel6MeatTypeText.setVisibility(View.VISIBLE);
            channel6Layout.setVisibility(View.VISIBLE);
            if (useFahrenheit) {
                channel6DesiredTempText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel6Data.getTargetTemp()))) + "°");
            } else {
                channel6DesiredTempText.setText(String.valueOf(Math.round(channel6Data.getTargetTemp())) + "°");
            }
            if (channel6Data.getAlarmMode() == 2) {
                channel6DesiredLowText.setVisibility(View.VISIBLE);
                channel6DesiredLowFlag.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    channel6DesiredLowText.setText(String.valueOf(Math.round(UnitConverter.celsiusToFahrenheit(channel6Data.getLowTemp()))) + "°");
                } else {
                    channel6DesiredLowText.setText(String.valueOf(Math.round(channel6Data.getLowTemp())) + "°");
                }
            } else {
                channel6DesiredLowText.setVisibility(View.GONE);
                channel6DesiredLowFlag.setVisibility(View.GONE);
            }
            channel6MeatTypeText.setText(channel6Data.getMeatName());
            channel6CookTypeText.setText(channel6Data.getCookLevel());
            if (channel6Data.isCustomIcon()) {
                channel6Flag.setImageResource(iconIds[noDataIconIndex]);
            } else {
                channel6Flag.setImageResource(iconIds[channel6Data.getIconIndex()]);
            }
        }
        // Every channel gets a start time, active or not. Each setter pair reads the clock
        // separately, so the formatted text and the millisecond value can differ slightly.
        // Channels stamped later may be a few milliseconds later too.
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
        channel1Data.setColorIndex(0);
        channel2Data.setColorIndex(1);
        channel3Data.setColorIndex(2);
        channel4Data.setColorIndex(3);
        channel5Data.setColorIndex(4);
        channel6Data.setColorIndex(5);

        // Stored colour choices use the keys CH_COLOR_1 to CH_COLOR_6, and a missing key gives the
        // channel's default colour. Each result is used as an index into tempBadgeIds below, so it
        // must be a valid index once -1 has been mapped back.
        channel1ColorIndex = preferences.getInt("CH_COLOR_1", 0);
        channel2ColorIndex = preferences.getInt("CH_COLOR_2", 1);
        channel3ColorIndex = preferences.getInt("CH_COLOR_3", 2);
        channel4ColorIndex = preferences.getInt("CH_COLOR_4", 3);
        channel5ColorIndex = preferences.getInt("CH_COLOR_5", 4);
        channel6ColorIndex = preferences.getInt("CH_COLOR_6", 5);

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
        // The record's colour index and the badge background come from the same value, which keeps
        // the stored colour and the shown colour in step.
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
        channelList.add(channel1Data);
        channelList.add(channel2Data);
        channelList.add(channel3Data);
        channelList.add(channel4Data);
        channelList.add(channel5Data);
        channelList.add(channel6Data);
        // Each call starts the reading lists empty, so readings gathered before a repeat call are
        // not carried over.
        probe1Readings = new ArrayList<>();
        probe2Readings = new ArrayList<>();
        probe3Readings = new ArrayList<>();
        probe4Readings = new ArrayList<>();
        probe5Readings = new ArrayList<>();
        probe6Readings = new ArrayList<>();
        allProbeLists = new ArrayList<>();
    }

    /**
     * Sends every tappable view on the screen to this activity's onClick, which has to tell them
     * apart by the view passed in. Every field used here must already be assigned, or
     * setOnClickListener throws NullPointerException.
     */
    private void bindClickListeners() {
        chartLayout.setOnClickListener(this);
        bleOpenHintLayout.setOnClickListener(this);
        // Taps on the probe temperature text and on the battery label go to the same handler as
        // the channel views.
        probeTempText19.setOnClickListener(this);
        batteryLabelText.setOnClickListener(this);
        // Each channel has four tap targets: clock icon, temperature icon, colour badge and meat
        // layout. A new tappable view per channel needs an added line for all six channels.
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
}
