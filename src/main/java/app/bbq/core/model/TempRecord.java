/*
 * Pairs one probe reading, rounded to whole degrees of the unit on screen, with the time it
 * arrived; both values are fixed when the record is built.
 */
package app.bbq.core.model;

import java.io.Serializable;

/**
 * One probe reading: whole degrees in the shown unit and when it came.
 */
public class TempRecord implements Serializable {
    private int temp;
    private long time;

    public TempRecord(int temp, long time) {
        this.temp = temp;
        this.time = time;
    }

    public int getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }
}
