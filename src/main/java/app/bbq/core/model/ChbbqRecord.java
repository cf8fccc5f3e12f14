/*
 * Carries one probe channel between the main screen and the target screen. The target screen
 * receives it as an extra, changes it and returns it as its result. The stored part describes the
 * chosen meat preset, with its targets in Celsius. The runtime part tracks whether a preset is
 * active, when cooking started and the count-down timer; enabled is false while no preset is
 * chosen. Being Serializable lets it travel whole inside an Intent.
 */
package app.bbq.core.model;

import java.io.Serializable;

/**
 * One probe channel: a row of the chbbq table plus the values the screens keep while it runs.
 */
public class ChbbqRecord implements Serializable {
    // Stored columns
    private int channel;
    /**
     * -1 for no preset, 0-22 for a preset meat's row, 23 for any custom meat.
     */
    private int iconIndex;
    private String meatName;
    private String cookType;
    /**
     * Target in Celsius; the thermometer gets it in tenths, e.g. 63.5 becomes 635.
     */
    private float highTemp;
    /**
     * Lower bound in Celsius, sent to the thermometer only when tempMode is 2.
     */
    private float lowTemp;
    /**
     * 1 for one target, 2 for a range, copied from the meat's type.
     */
    private int tempMode;
    /**
     * True when the preset came from a custom meat, that is group 100.
     */
    private boolean custom;
    // Runtime values
    private boolean enabled;
    private int colorIndex;
    private String startTime;
    private long startMillis;
    // Count-down timer: set, its length in seconds, its clock badge (0-11)
    private boolean count;
    private int countTime;
    private int countdownValue;
    private boolean refreshed;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getMeatName() {
        return meatName;
    }

    public void setMeatName(String meatName) {
        this.meatName = meatName;
    }

    public String getCookType() {
        return cookType;
    }

    public void setCookType(String cookType) {
        this.cookType = cookType;
    }

    public float getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(float highTemp) {
        this.highTemp = highTemp;
    }

    public float getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(float lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getTempMode() {
        return tempMode;
    }

    public void setTempMode(int tempMode) {
        this.tempMode = tempMode;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public boolean isCount() {
        return count;
    }

    public void setCount(boolean count) {
        this.count = count;
    }

    public int getCountTime() {
        return countTime;
    }

    public void setCountTime(int countTime) {
        this.countTime = countTime;
    }

    public void setCountdownValue(int countdownValue) {
        this.countdownValue = countdownValue;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
