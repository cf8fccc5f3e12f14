/*
 * Holds one alarm log entry as the log screen and the alarm notification read it: the probe
 * channel, the kind of alarm, its text lines and when it happened. Every new record starts unread
 * because isNew defaults to 1, and the id stays 0 until it is set from the stored row.
 */
package app.bbq.core.model;

import java.io.Serializable;

/**
 * An alarm log entry: a row of the alarme table.
 */
public class AlarmRecord implements Serializable {
    private int id;
    /**
     * Probe channel counted from 1; 0 means no probe, and the log then shows no probe label.
     */
    private int ch;
    // 0 disconnect, 1 temperature, 2 timer
    private int type;
    private String title;
    private String hint;
    private String time;
    /**
     * Meat name put before the title; null when the probe has no preset.
     */
    private String meat;
    private String rare;
    /**
     * 1 while unread, which shows the log entry in bold; any other value shows it in normal
     * weight.
     */
    private int isNew = 1;

    public AlarmRecord() {
    }

    public AlarmRecord(int ch, int type, String title, String hint, String time, String meat, String rare) {
        this.ch = ch;
        this.type = type;
        this.title = title;
        this.hint = hint;
        this.time = time;
        this.meat = meat;
        this.rare = rare;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMeat() {
        return meat;
    }

    public void setMeat(String meat) {
        this.meat = meat;
    }

    public String getRare() {
        return rare;
    }

    public void setRare(String rare) {
        this.rare = rare;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
