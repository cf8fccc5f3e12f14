/*
 * Draws temperature curves for the channels switched on, plus dashed limit lines, on axes whose
 * bounds are recomputed on every draw. setData supplies parallel lists indexed by channel position
 * (flags, channel records and readings) plus the unit. setChannelStates only swaps the flags, and
 * both methods invalidate the view. onDraw first calls scale to set the degree and minute bounds
 * and steps in the fields, then maps each reading's time and temperature to pixels with those
 * fields.
 */
package com.example.bbqtemperature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.TempRecord;
import app.bbq.core.util.UnitConverter;

import java.util.ArrayList;

import qlnet.com.smartbbqmeter.R;

/**
 * Temperature over time, one line per flagged channel in its badge colour, with the target (and
 * the low in range mode) of a channel with a preset. Readings are whole degrees in the shown unit;
 * x is minutes since the channel's start.
 */
public class GraphView extends View {

    // The colours of the badges main_c1 to main_c6, by colour index
    private static final int[] lineColors = {0xFFE53935, 0xFFEF6C00, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFF5D4037};
    // Axis steps, in degrees or minutes
    private static final int[] steps = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000};

    /**
     * Indexed like probeLists and records. It must have at least probeLists.size() entries,
     * because shown reads it for every list index.
     */
    private boolean[] channelStates;
    private ArrayList<ChbbqRecord> records;
    private ArrayList<ArrayList<TempRecord>> probeLists;
    private boolean useFahrenheit;
    // The scale, set by onDraw: lowest and highest degree shown and their step, minutes shown and their step
    int lowTemp;
    int highTemp;
    int tempStep;
    int minutes;
    int minuteStep;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UnitConverter.dpToPx(2));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setTextSize(UnitConverter.dpToPx(12));
    }

    public void setData(boolean[] channelStates, ArrayList<ChbbqRecord> records,
                        ArrayList<ArrayList<TempRecord>> probeLists, boolean useFahrenheit) {
        this.channelStates = channelStates;
        this.records = records;
        this.probeLists = probeLists;
        this.useFahrenheit = useFahrenheit;
        invalidate();
    }

    public void setChannelStates(boolean[] channelStates) {
        this.channelStates = channelStates;
        invalidate();
    }

    private boolean shown(int i) {
        // A channel whose flag is off or that has no readings is left out of both the scale and
        // the drawing.
        return channelStates[i] && !probeLists.get(i).isEmpty();
    }

    // A limit of a channel's preset, stored in °C, in the shown unit
    private float limit(float celsius) {
        return useFahrenheit ? UnitConverter.toFahrenheit(celsius) : celsius;
    }

    /**
     * The scale: the readings' and shown limits' range widened to whole steps (0 to 100 without
     * readings), and the minutes up to the latest reading (at least 5).
     */
    private void scale() {
        // min and max start at opposite extremes, so min stays above max when nothing is shown,
        // and the check below catches that case.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        long millis = 0;
        for (int i = 0; i < probeLists.size(); i++) {
            if (!shown(i)) {
                continue;
            }
            ChbbqRecord record = records.get(i);
            for (TempRecord reading : probeLists.get(i)) {
                min = Math.min(min, reading.getTemp());
                max = Math.max(max, reading.getTemp());
                // Times are measured from each channel's own start, so every curve begins at x =
                // 0.
                millis = Math.max(millis, reading.getTime() - record.getStartMillis());
            }
            // Only an enabled preset's limits widen the range, and the low limit counts only in
            // mode 2.
            if (record.isEnabled()) {
                max = Math.max(max, Math.round(limit(record.getHighTemp())));
                if (record.getTempMode() == 2) {
                    min = Math.min(min, Math.round(limit(record.getLowTemp())));
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 100;
        }
        tempStep = step(max - min);
        // floorDiv rounds down for negative values too. For example, min -3 with step 5 gives -5,
        // where plain division would give 0.
        lowTemp = Math.floorDiv(min, tempStep) * tempStep;
        // The negated floorDiv rounds max up to a whole step. For example, readings from 23 to 71
        // give a range of 48, so step 10 (48 ≤ 60), lowTemp 20 and highTemp 80. Math.max keeps at
        // least one step when all values are equal, so yScale never divides by zero.
        highTemp = Math.max(-Math.floorDiv(-max, tempStep) * tempStep, lowTemp + tempStep);
        // Milliseconds are rounded up to whole minutes, with at least 5. For example, 7.2 minutes
        // becomes 8, step(8) is 2, and minutes stays 8.
        int latest = Math.max(5, (int) Math.ceil(millis / 60000.0));
        minuteStep = step(latest);
        minutes = -Math.floorDiv(-latest, minuteStep) * minuteStep;
    }

    // The first of the steps that parts the range in six or fewer
    private static int step(int range) {
        // For a range of 130, 20*6=120 is too small and 50*6=300 fits, so the step is 50. Ranges
        // above 6000 fall back to 1000 and are split into more than six parts.
        for (int step : steps) {
            if (range <= step * 6) {
                return step;
            }
        }
        return steps[steps.length - 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scale();
        float text = axisPaint.getTextSize();
        // The margins are multiples of the label text size: three text sizes at the left and
        // bottom, two at the top and right.
        float left = text * 3;
        float top = text * 2;
        float right = getWidth() - text * 2;
        float bottom = getHeight() - text * 3;
        // Gives pixels per millisecond, because readings are placed by milliseconds since the
        // channel's start.
        float xScale = (right - left) / (minutes * 60000f);
        float yScale = (bottom - top) / (highTemp - lowTemp);

        // axes, labelled at each step
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        for (int temp = lowTemp; temp <= highTemp; temp += tempStep) {
            // Adding a third of the text size roughly centres each label on its grid value.
            canvas.drawText(String.valueOf(temp), 0, bottom - (temp - lowTemp) * yScale + text / 3, axisPaint);
        }
        for (int minute = 0; minute <= minutes; minute += minuteStep) {
            canvas.drawText(String.valueOf(minute), left + minute * 60000f * xScale - text / 2, bottom + text * 1.5f, axisPaint);
        }
        canvas.drawText(getContext().getString(useFahrenheit ? R.string.unit_f : R.string.unit_c), 0, text, axisPaint);
        canvas.drawText(getContext().getString(R.string.minutes), right - text * 4, bottom + text * 2.8f, axisPaint);

        for (int i = 0; i < probeLists.size(); i++) {
            if (!shown(i)) {
                continue;
            }
            ChbbqRecord record = records.get(i);
            linePaint.setColor(lineColors[record.getColorIndex()]);
            // Dashes one text size long with gaps of half a text size mark the limit lines. The
            // effect is cleared before the readings so the curve is solid.
            linePaint.setPathEffect(new DashPathEffect(new float[]{text, text / 2}, 0));
            if (record.isEnabled()) {
                float y = bottom - (limit(record.getHighTemp()) - lowTemp) * yScale;
                canvas.drawLine(left, y, right, y, linePaint);
                if (record.getTempMode() == 2) {
                    y = bottom - (limit(record.getLowTemp()) - lowTemp) * yScale;
                    canvas.drawLine(left, y, right, y, linePaint);
                }
            }
            linePaint.setPathEffect(null);
            // a single reading draws as a dot
            float lastX = -1;
            float lastY = 0;
            for (TempRecord reading : probeLists.get(i)) {
                float x = left + (reading.getTime() - record.getStartMillis()) * xScale;
                float y = bottom - (reading.getTemp() - lowTemp) * yScale;
                // The first reading has no earlier point, so it draws from itself to itself, and
                // the round cap set in the constructor makes that visible. Each later reading
                // joins the one before it.
                canvas.drawLine(lastX < 0 ? x : lastX, lastX < 0 ? y : lastY, x, y, linePaint);
                lastX = x;
                lastY = y;
            }
            // the channel number at the line's end
            axisPaint.setColor(linePaint.getColor());
            // The label is the list position plus one, not record.getChannel().
            canvas.drawText(String.valueOf(i + 1), lastX + text / 2, lastY, axisPaint);
            // Resetting the paint to grey keeps the axis labels of the next draw grey.
            axisPaint.setColor(Color.GRAY);
        }
    }
}
