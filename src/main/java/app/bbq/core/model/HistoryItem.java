/*
 * Describes one meat preset that the target screen lists and copies into a probe: its name, how it
 * is cooked, its target in Celsius and, for a range, a lower bound. Group 100 marks a custom meat,
 * which is kept apart from the presets.
 */
package app.bbq.core.model;

import java.io.Serializable;

/**
 * A meat preset: a row of the meat or meat_custom table.
 */
public class HistoryItem implements Serializable {
    /**
     * Row id; for a preset, id minus 1 is its icon index, so ids 1-23 map to 0-22.
     */
    private int id;
    private String name;
    private float temp;
    /**
     * Lower bound in Celsius, shown only for type 2; custom meats added by hand store -300.
     */
    private float low;
    // 1 = one target, 2 = range
    private int type;
    private String cook;
    // 1-11 presets, 100 custom
    private int groupId;

    public HistoryItem() {
    }

    public HistoryItem(String name, float temp, float low, int type, int groupId, String cook) {
        this.name = name;
        this.temp = temp;
        this.low = low;
        this.type = type;
        this.groupId = groupId;
        this.cook = cook;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCook() {
        return cook;
    }

    public void setCook(String cook) {
        this.cook = cook;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
