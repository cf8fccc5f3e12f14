package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.ChbbqDao;
import app.bbq.core.record.ChbbqRecord;
import app.bbq.core.unit.UnitConverter;
import qlnet.com.smartbbqmeter.R;

/**
 * Main screen for six probe channels. Each channel has its own set of views and its own
 * ChbbqRecord, and results from the alarm, probe and count-down settings screens refresh one
 * channel at a time.
 */
public class BbqMainActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = BbqMainActivity.class.getSimpleName();
    /**
     * Keys for the extras read from the returned Intents. The returning screens must store the
     * record and the flag under exactly these strings.
     */
    private static final String INTENT_DATA_KEY = "INTENT_DATA_KEY";
    private static final String INTENT_DATA_PROBE = "INTENT_DATA_PROBE";
    /**
     * Each request code is paired with its own result code. onActivityResult acts only when both
     * match, so a cancelled result or any other result code leaves the screen unchanged.
     */
    private static final int REQUEST_CODE_FOR_CHANGE_ALARM = 218;
    private static final int RESULT_CODE_FOR_CHANGE_ALARM = 206;
    private static final int REQUEST_CODE_RESET_TIMER = 212;
    private static final int RESULT_CODE_RESET_TIMER = 213;
    private static final int REQUEST_CODE_FOR_COUNT_DOWN = 219;
    private static final int RESULT_CODE_FOR_COUNT_DOWN = 207;
    private static final String INTENT_DATA_TIME = "INTENT_DATA_TIME";
    private static final String INTENT_HAS_TIME = "INTENT_HAS_TIME";
    //  温度工具的icon 无数据/有数据
    private int[] tempIconIds = {qlnet.com.smartbbqmeter.R.drawable.main_temp_gray_selector, qlnet.com.smartbbqmeter.R.drawable.main_temp_blue_selector};
    //  计时器的icon  无数据/有数据
    private int[] timeIconIds = {qlnet.com.smartbbqmeter.R.drawable.main_time_gray_selector, qlnet.com.smartbbqmeter.R.drawable.main_time_blue_selector};
    /**
     * When true, every displayed temperature goes through UnitConverter.toFahrenheit. Values
     * passed to alarmStore are never converted.
     */
    private boolean useFahrenheit;//  华氏度
    /**
     * Receives alarm results always and probe results only when they have a preset. Count-down
     * results are never written to it.
     */
    private ChbbqDao alarmStore;

    private int currentIndex = 0;
    /**
     * Every channel has the same set of view fields, and the switch cases address them by channel
     * number 1 to 6. A field added for one channel needs its five siblings and a matching line in
     * each case.
     */
    private ImageView channel1TempIcon,//  温度图标
            channel1ClockIcon,//  计时器图标
            channel1Flag;//  预设图标
    private TextView channel1CookTypeText,//  烹饪文字
            channel1MeatTypeText, //肉的文字
            channel1DesiredTempText,//高温文字
            channel1DesiredLowText,//低温文字
            channel1ClockText,//  计时器文字
            channel1Background;//背景
    private ImageView channel1DesiredLowFlag;//低温图标
    private ImageView channel2TempIcon,
            channel2ClockIcon,
            channel2Flag;
    private TextView channel2CookTypeText,
            channel2MeatTypeText,
            channel2DesiredTempText,
            channel2DesiredLowText,
            channel2ClockText,
            channel2Background;
    private ImageView channel2DesiredLowFlag;
    private ImageView channel3TempIcon,
            channel3ClockIcon,
            channel3Flag;
    private TextView channel3CookTypeText,
            channel3MeatTypeText,
            channel3DesiredTempText,
            channel3DesiredLowText,
            channel3ClockText,
            channel3Background;
    private ImageView channel3DesiredLowFlag;
    private ImageView channel4TempIcon,
            channel4ClockIcon,
            channel4Flag;
    private TextView channel4CookTypeText,
            channel4MeatTypeText,
            channel4DesiredTempText,
            channel4DesiredLowText,
            channel4ClockText,
            channel4Background;
    private ImageView channel4DesiredLowFlag;
    private ImageView channel5TempIcon,
            channel5ClockIcon,
            channel5Flag;
    private TextView channel5CookTypeText,
            channel5MeatTypeText,
            channel5DesiredTempText,
            channel5DesiredLowText,
            channel5ClockText,
            channel5Background;
    private ImageView channel5DesiredLowFlag;
    private ImageView channel6TempIcon,
            channel6ClockIcon,
            channel6Flag;
    private TextView channel6CookTypeText,
            channel6MeatTypeText,
            channel6DesiredTempText,
            channel6DesiredLowText,
            channel6ClockText,
            channel6Background;
    private ImageView channel6DesiredLowFlag;

    /**
     * Holds a channel's preset block. It is VISIBLE only while the channel's record has a preset
     * and GONE otherwise.
     */
    private LinearLayout channel1Layout;//  布局
    private LinearLayout channel2Layout;
    private LinearLayout channel3Layout;
    private LinearLayout channel4Layout;
    private LinearLayout channel5Layout;
    private LinearLayout channel6Layout;

    /**
     * Index into iconIds used for custom records and for an icon index of -1, so iconIds must hold
     * at least 24 entries.
     */
    private int noDataIconIndex = 23; //  isCustom()为true时使用的图标索引

    /**
     * Last record received for each channel from any of the three result branches. Each branch
     * stores the returned reference and does not merge it with the old one.
     */
    private ChbbqRecord channel1Data;
    private ChbbqRecord channel2Data;
    private ChbbqRecord channel3Data;
    private ChbbqRecord channel4Data;
    private ChbbqRecord channel5Data;
    private ChbbqRecord channel6Data;

    private boolean alarm6Reset = true;
    private TextView connectionView, spareText;

    /**
     * Refreshes one channel from the ChbbqRecord returned by a settings screen. The channel is
     * taken from the record, not from the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_CHANGE_ALARM && resultCode == RESULT_CODE_FOR_CHANGE_ALARM) {
            // A matching result must carry a non-null Intent with a ChbbqRecord under
            // INTENT_DATA_KEY. A null Intent or a missing extra ends in a NullPointerException on
            // the next call.
            ChbbqRecord alarmEntity = (ChbbqRecord) data.getSerializableExtra(INTENT_DATA_KEY);
            // The record is persisted before the switch, so a channel number outside 1 to 6 is
            // still stored even though no view changes. isCustom() is saved as 1 or 0, and
            // temperatures are saved as received, without the Fahrenheit conversion used for
            // display.
            alarmStore.updateChbbq(alarmEntity.getChannel(),
                    alarmEntity.getIconIndex(),
                    alarmEntity.getMeatType(),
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
                    if (alarmEntity.hasPreset()) {
                        // The preset block is visible only while the record has a preset. In
                        // Celsius mode temperatures are shown as stored, so records hold Celsius
                        // values. Math.round rounds half up: 63.5 shows as "64°" and 63.4 as
                        // "63°".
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
                            // GONE also frees the space of the low row, so the high value stands
                            // alone.
                            channel1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        //显示 肉和烹饪的方法
                        channel1MeatTypeText.setVisibility(View.VISIBLE);
                        // Appending "" makes the argument a String, so setText treats it as text
                        // and never as a string resource id. A null meat or cook type shows as the
                        // text "null".
                        channel1MeatTypeText.setText(channel1Data.getMeatType() + "");
                        channel1CookTypeText.setText(channel1Data.getCookType() + "");
                        //  图标索引不为-1 显示对应图标
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel1Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            //  默认图标
                            channel1Flag.setImageResource(iconIds[noDataIconIndex]);
                        }
                    } else {
                        // The no-preset path hides the layout and resets the flag, meat text, cook
                        // text and temperature icon. It leaves the low-temperature views and the
                        // clock views in their last state.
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
                    if (alarmEntity.hasPreset()) {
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
                        channel2MeatTypeText.setText(channel2Data.getMeatType() + "");
                        channel2CookTypeText.setText(channel2Data.getCookType() + "");
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel2Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel2Flag.setImageResource(iconIds[noDataIconIndex]);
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
                    if (alarmEntity.hasPreset()) {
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
                        channel3MeatTypeText.setText(channel3Data.getMeatType() + "");
                        channel3CookTypeText.setText(channel3Data.getCookType() + "");
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel3Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel3Flag.setImageResource(iconIds[noDataIconIndex]);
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
                    if (alarmEntity.hasPreset()) {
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
                        // of getMeatType() and getCookType().
                        channel4MeatTypeText.setText(channel4Data.getMeatType());
                        channel4CookTypeText.setText(channel4Data.getCookType());
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel4Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel4Flag.setImageResource(iconIds[noDataIconIndex]);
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
                    if (alarmEntity.hasPreset()) {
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
                        channel5MeatTypeText.setText(channel5Data.getMeatType());
                        channel5CookTypeText.setText(channel5Data.getCookType());
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel5Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel5Flag.setImageResource(iconIds[noDataIconIndex]);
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
                    if (alarmEntity.hasPreset()) {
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
                        channel6MeatTypeText.setText(channel6Data.getMeatType());
                        channel6CookTypeText.setText(channel6Data.getCookType());
                        if (!alarmEntity.isCustom() && alarmEntity.getIconIndex() != -1) {
                            channel6Flag.setImageResource(iconIds[alarmEntity.getIconIndex()]);
                        } else {
                            channel6Flag.setImageResource(iconIds[noDataIconIndex]);
                        }
                    } else {
                        channel6Layout.setVisibility(View.GONE);
                        channel6Flag.setImageResource(R.drawable.no_preset_icon);
                        channel6MeatTypeText.setVisibility(View.GONE);
                        channel6CookTypeText.setText(R.string.main_no_preset);
                        channel6TempIcon.setImageResource(tempIconIds[0]);
                    }
                // Case 6 has no break and falls through to here. Default only breaks, so the
                // result is the same as a break, but any statement added under default would also
                // run for channel 6 of the alarm branch.
                default:
                    break;
            }
        }
        //  探针设置返回
        else if (requestCode == REQUEST_CODE_RESET_TIMER && resultCode == RESULT_CODE_RESET_TIMER) {
            ChbbqRecord statEntity = (ChbbqRecord) data.getSerializableExtra(INTENT_DATA_PROBE);
            // Only a record with a preset is written to the store. A record without one still
            // replaces the channel's record field and redraws the channel below, while the stored
            // row for that channel keeps its old values.
            if (statEntity.hasPreset()) {
                alarmStore.updateChbbq(statEntity.getChannel(),
                        statEntity.getIconIndex(),
                        statEntity.getMeatType(),
                        statEntity.getCookType(),
                        statEntity.getHighTemp(),
                        statEntity.getLowTemp(),
                        statEntity.getTempMode(),
                        statEntity.isCustom() ? 1 : 0);
            }
//          根据温度工具改变   以及背景变化
            switch (statEntity.getChannel()) {
                case 1:
                    // The badge background is set before the preset check, so it changes even for
                    // a record without a preset. getBackgroundIndex() must be a valid index into
                    // tempBadgeIds for every record this branch receives.
                    channel1Data = statEntity;
                    //  设置的温度探针1的背景
                    channel1Background.setBackgroundResource(tempBadgeIds[statEntity.getBackgroundIndex()]);
                    //数据
                    if (statEntity.hasPreset()) {
                        channel1MeatTypeText.setVisibility(View.VISIBLE);
                        channel1Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel1DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getHighTemp())) + "°");
                        } else {
                            channel1DesiredTempText.setText(Math.round(statEntity.getHighTemp()) + "°");
                        }
                        channel1MeatTypeText.setText(statEntity.getMeatType());
                        channel1CookTypeText.setText(statEntity.getCookType());
                        // tempMode 2 adds the low bound as a second line. Every other mode hides
                        // it, including unknown values.
                        if (statEntity.getTempMode() == 2) {
                            channel1DesiredLowFlag.setVisibility(View.VISIBLE);
                            channel1DesiredLowText.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel1DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getLowTemp())) + "°");
                            } else {
                                channel1DesiredLowText.setText(Math.round(statEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel1DesiredLowText.setVisibility(View.GONE);
                            channel1DesiredLowFlag.setVisibility(View.GONE);
                        }
                        //type 类型改变的图标
                        if (statEntity.isCustom()) {
                            channel1Flag.setImageResource(iconIds[noDataIconIndex]);
                        } else {
                            channel1Flag.setImageResource(iconIds[statEntity.getIconIndex()]);
                        }
                    } else {
                        channel1Layout.setVisibility(View.GONE);
                        channel1Flag.setImageResource(R.drawable.no_preset_icon);
                        channel1MeatTypeText.setVisibility(View.GONE);
                        channel1CookTypeText.setText(R.string.main_no_preset);
                        channel1TempIcon.setImageResource(tempIconIds[0]);
                    }
                    //钟表
                    if (statEntity.isCount()) {
                        channel1ClockText.setVisibility(View.VISIBLE);
                        // This clears any background set on the clock text before the count time
                        // is drawn in dan_gray.
                        channel1ClockText.setBackground(null);
                        channel1ClockText.setText(formatDuration(statEntity.getCountTime()));
                        // The same color is set in the count-down branch, so both paths draw the
                        // count time alike.
                        channel1ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel1ClockIcon.setImageResource(timeIconIds[0]);
                        channel1ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    channel2Data = statEntity;
                    channel2Background.setBackgroundResource(tempBadgeIds[statEntity.getBackgroundIndex()]);
                    if (statEntity.hasPreset()) {
                        channel2MeatTypeText.setVisibility(View.VISIBLE);
                        channel2Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel2DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getHighTemp())) + "°");
                        } else {
                            channel2DesiredTempText.setText(Math.round(statEntity.getHighTemp()) + "°");
                        }
                        channel2MeatTypeText.setText(statEntity.getMeatType());
                        channel2CookTypeText.setText(statEntity.getCookType());
                        if (statEntity.getTempMode() == 2) {
                            channel2DesiredLowText.setVisibility(View.VISIBLE);
                            channel2DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel2DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getLowTemp())) + "°");
                            } else {
                                channel2DesiredLowText.setText(Math.round(statEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel2DesiredLowText.setVisibility(View.GONE);
                            channel2DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (statEntity.isCustom()) {
                            channel2Flag.setImageResource(iconIds[noDataIconIndex]);
                        } else {
                            channel2Flag.setImageResource(iconIds[statEntity.getIconIndex()]);
                        }
                    } else {
                        channel2Layout.setVisibility(View.GONE);
                        channel2Flag.setImageResource(R.drawable.no_preset_icon);
                        channel2MeatTypeText.setVisibility(View.GONE);
                        channel2CookTypeText.setText(R.string.main_no_preset);
                        channel2TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (statEntity.isCount()) {
                        channel2ClockText.setVisibility(View.VISIBLE);
                        channel2ClockText.setBackground(null);
                        channel2ClockText.setText(formatDuration(statEntity.getCountTime()));
                        channel2ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel2ClockIcon.setImageResource(timeIconIds[0]);
                        channel2ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    channel3Data = statEntity;
                    channel3Background.setBackgroundResource(tempBadgeIds[statEntity.getBackgroundIndex()]);
                    if (statEntity.hasPreset()) {
                        channel3MeatTypeText.setVisibility(View.VISIBLE);
                        channel3Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel3DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getHighTemp())) + "°");
                        } else {
                            channel3DesiredTempText.setText(Math.round(statEntity.getHighTemp()) + "°");
                        }
                        channel3MeatTypeText.setText(statEntity.getMeatType());
                        channel3CookTypeText.setText(statEntity.getCookType());
                        if (statEntity.getTempMode() == 2) {
                            channel3DesiredLowText.setVisibility(View.VISIBLE);
                            channel3DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel3DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getLowTemp())) + "°");
                            } else {
                                channel3DesiredLowText.setText(Math.round(statEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel3DesiredLowText.setVisibility(View.GONE);
                            channel3DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (statEntity.isCustom()) {
                            channel3Flag.setImageResource(iconIds[noDataIconIndex]);
                        } else {
                            channel3Flag.setImageResource(iconIds[statEntity.getIconIndex()]);
                        }
                    } else {
                        channel3Layout.setVisibility(View.GONE);
                        channel3Flag.setImageResource(R.drawable.no_preset_icon);
                        channel3MeatTypeText.setVisibility(View.GONE);
                        channel3CookTypeText.setText(R.string.main_no_preset);
                        channel3TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (statEntity.isCount()) {
                        channel3ClockText.setVisibility(View.VISIBLE);
                        channel3ClockText.setBackground(null);
                        channel3ClockText.setText(formatDuration(statEntity.getCountTime()));
                        channel3ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel3ClockIcon.setImageResource(timeIconIds[0]);
                        channel3ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    channel4Data = statEntity;
                    channel4Background.setBackgroundResource(tempBadgeIds[statEntity.getBackgroundIndex()]);
                    if (statEntity.hasPreset()) {
                        channel4MeatTypeText.setVisibility(View.VISIBLE);
                        channel4Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel4DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getHighTemp())) + "°");
                        } else {
                            channel4DesiredTempText.setText(Math.round(statEntity.getHighTemp()) + "°");
                        }
                        channel4MeatTypeText.setText(statEntity.getMeatType());
                        channel4CookTypeText.setText(statEntity.getCookType());
                        if (statEntity.getTempMode() == 2) {
                            channel4DesiredLowText.setVisibility(View.VISIBLE);
                            channel4DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel4DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getLowTemp())) + "°");
                            } else {
                                channel4DesiredLowText.setText(Math.round(statEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel4DesiredLowText.setVisibility(View.GONE);
                            channel4DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (statEntity.isCustom()) {
                            channel4Flag.setImageResource(iconIds[noDataIconIndex]);
                        } else {
                            channel4Flag.setImageResource(iconIds[statEntity.getIconIndex()]);
                        }
                    } else {
                        channel4Layout.setVisibility(View.GONE);
                        channel4Flag.setImageResource(R.drawable.no_preset_icon);
                        channel4MeatTypeText.setVisibility(View.GONE);
                        channel4CookTypeText.setText(R.string.main_no_preset);
                        channel4TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (statEntity.isCount()) {
                        channel4ClockText.setVisibility(View.VISIBLE);
                        channel4ClockText.setBackground(null);
                        channel4ClockText.setText(formatDuration(statEntity.getCountTime()));
                        channel4ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel4ClockIcon.setImageResource(timeIconIds[0]);
                        channel4ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    channel5Data = statEntity;
                    channel5Background.setBackgroundResource(tempBadgeIds[statEntity.getBackgroundIndex()]);
                    if (statEntity.hasPreset()) {
                        channel5MeatTypeText.setVisibility(View.VISIBLE);
                        channel5Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel5DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getHighTemp())) + "°");
                        } else {
                            channel5DesiredTempText.setText(Math.round(statEntity.getHighTemp()) + "°");
                        }
                        channel5MeatTypeText.setText(statEntity.getMeatType());
                        channel5CookTypeText.setText(statEntity.getCookType());
                        if (statEntity.getTempMode() == 2) {
                            channel5DesiredLowText.setVisibility(View.VISIBLE);
                            channel5DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel5DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getLowTemp())) + "°");
                            } else {
                                channel5DesiredLowText.setText(Math.round(statEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel5DesiredLowText.setVisibility(View.GONE);
                            channel5DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (statEntity.isCustom()) {
                            channel5Flag.setImageResource(iconIds[noDataIconIndex]);
                        } else {
                            channel5Flag.setImageResource(iconIds[statEntity.getIconIndex()]);
                        }
                    } else {
                        channel5Layout.setVisibility(View.GONE);
                        channel5Flag.setImageResource(R.drawable.no_preset_icon);
                        channel5MeatTypeText.setVisibility(View.GONE);
                        channel5CookTypeText.setText(R.string.main_no_preset);
                        channel5TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (statEntity.isCount()) {
                        channel5ClockText.setVisibility(View.VISIBLE);
                        channel5ClockText.setBackground(null);
                        channel5ClockText.setText(formatDuration(statEntity.getCountTime()));
                        channel5ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                    } else {
                        channel5ClockIcon.setImageResource(timeIconIds[0]);
                        channel5ClockText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 6:
                    channel6Data = statEntity;
                    channel6Background.setBackgroundResource(tempBadgeIds[statEntity.getBackgroundIndex()]);
                    if (statEntity.hasPreset()) {
                        channel6MeatTypeText.setVisibility(View.VISIBLE);
                        channel6Layout.setVisibility(View.VISIBLE);
                        if (useFahrenheit) {
                            channel6DesiredTempText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getHighTemp())) + "°");
                        } else {
                            channel6DesiredTempText.setText(Math.round(statEntity.getHighTemp()) + "°");
                        }
                        channel6MeatTypeText.setText(statEntity.getMeatType());
                        channel6CookTypeText.setText(statEntity.getCookType());
                        if (statEntity.getTempMode() == 2) {
                            channel6DesiredLowText.setVisibility(View.VISIBLE);
                            channel6DesiredLowFlag.setVisibility(View.VISIBLE);
                            if (useFahrenheit) {
                                channel6DesiredLowText.setText(Math.round(UnitConverter.toFahrenheit(statEntity.getLowTemp())) + "°");
                            } else {
                                channel6DesiredLowText.setText(Math.round(statEntity.getLowTemp()) + "°");
                            }
                        } else {
                            channel6DesiredLowText.setVisibility(View.GONE);
                            channel6DesiredLowFlag.setVisibility(View.GONE);
                        }
                        if (statEntity.isCustom()) {
                            channel6Flag.setImageResource(iconIds[noDataIconIndex]);
                        } else {
                            channel6Flag.setImageResource(iconIds[statEntity.getIconIndex()]);
                        }
                    } else {
                        channel6Layout.setVisibility(View.GONE);
                        channel6Flag.setImageResource(R.drawable.no_preset_icon);
                        channel6MeatTypeText.setVisibility(View.GONE);
                        channel6CookTypeText.setText(R.string.main_no_preset);
                        channel6TempIcon.setImageResource(tempIconIds[0]);
                    }
                    if (statEntity.isCount()) {
                        channel6ClockText.setVisibility(View.VISIBLE);
                        channel6ClockText.setBackground(null);
                        channel6ClockText.setText(formatDuration(statEntity.getCountTime()));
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
            // This branch never writes to alarmStore. The returned record still replaces the
            // channel's record field as a whole, so its preset fields replace the ones shown by
            // the other branches until the next alarm or probe result.
            ChbbqRecord probeEntity = (ChbbqRecord) data.getSerializableExtra(INTENT_DATA_TIME);
            // A missing INTENT_HAS_TIME extra reads as false, which selects timeBadgeIds[0].
            boolean hasTime = data.getBooleanExtra(INTENT_HAS_TIME, false);
                    // A channel outside 1 to 6 reaches default. The Intent is consumed but no view
                    // or field changes.
                    switch (probeEntity.getChannel()) {
                        case 1:
                            if (probeEntity.isCount()) {
                                // Channel 1 assigns channel1Data separately in each path and logs
                                // the path. The other channels assign once before the check, which
                                // has the same effect.
                                channel1Data = probeEntity;
                                if (hasTime) {
                                    // timeBadgeIds must hold at least 12 entries for this index.
                                    channel1ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel1ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel1ClockText.setVisibility(View.VISIBLE);
                                channel1ClockText.setBackground(null);
                                channel1ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                                channel1ClockText.setText(formatDuration(probeEntity.getCountTime()));
                                Log.i(logTag,"onActivityResult: isCount");
                            } else {
                                Log.i(logTag,"onActivityResult: not isCount");
                                channel1Data = probeEntity;
                                channel1ClockIcon.setImageResource(timeIconIds[0]);
                                // The clock text is hidden rather than cleared, so its last count
                                // time stays set while invisible.
                                channel1ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            channel2Data = probeEntity;
                            if (probeEntity.isCount()) {
                                if (hasTime) {
                                    channel2ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel2ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel2ClockText.setVisibility(View.VISIBLE);
                                channel2ClockText.setBackground(null);
                                channel2ClockText.setText(formatDuration(probeEntity.getCountTime()));
                                channel2ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel2ClockIcon.setImageResource(timeIconIds[0]);
                                channel2ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 3:
                            channel3Data = probeEntity;
                            if (probeEntity.isCount()) {
                                if (hasTime) {
                                    channel3ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel3ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel3ClockText.setVisibility(View.VISIBLE);
                                channel3ClockText.setBackground(null);
                                channel3ClockText.setText(formatDuration(probeEntity.getCountTime()));
                                channel3ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel3ClockIcon.setImageResource(timeIconIds[0]);
                                channel3ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 4:
                            channel4Data = probeEntity;
                            if (probeEntity.isCount()) {
                                if (hasTime) {
                                    channel4ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel4ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel4ClockText.setVisibility(View.VISIBLE);
                                channel4ClockText.setBackground(null);
                                channel4ClockText.setText(formatDuration(probeEntity.getCountTime()));
                                channel4ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel4ClockIcon.setImageResource(timeIconIds[0]);
                                channel4ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 5:
                            channel5Data = probeEntity;
                            if (probeEntity.isCount()) {
                                if (hasTime) {
                                    channel5ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel5ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel5ClockText.setVisibility(View.VISIBLE);
                                channel5ClockText.setBackground(null);
                                channel5ClockText.setText(formatDuration(probeEntity.getCountTime()));
                                channel5ClockText.setTextColor(getResources().getColor(R.color.dan_gray));
                            } else {
                                channel5ClockIcon.setImageResource(timeIconIds[0]);
                                channel5ClockText.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 6:
                            channel6Data = probeEntity;
                            if (probeEntity.isCount())
                            {
                                if (hasTime)
                                {
                                    channel6ClockIcon.setImageResource(timeBadgeIds[11]);
                                } else {
                                    channel6ClockIcon.setImageResource(timeBadgeIds[0]);
                                }
                                channel6ClockText.setVisibility(View.VISIBLE);
                                channel6ClockText.setBackground(null);
                                channel6ClockText.setText(formatDuration(probeEntity.getCountTime()));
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
}
