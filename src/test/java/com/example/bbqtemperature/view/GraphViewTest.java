/*
 * Checks GraphView's scale and drawing in two ways. First it goes through the app: readings are
 * broadcast to the main screen over looper-driven minutes, and the graph screen is then opened
 * from it. Then it feeds records straight into a view. The scale is read from the view's lowTemp,
 * highTemp, tempStep, minutes and minuteStep fields after a draw. Drawing is checked by counting
 * the pixels of each channel's colour.
 */
package com.example.bbqtemperature.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.example.bbqtemperature.activity.BbqMainActivity;
import com.example.bbqtemperature.activity.GraphActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.bbq.core.model.ChbbqRecord;
import app.bbq.core.model.TempRecord;
import app.data.ChbbqDao;
import qlnet.com.smartbbqmeter.R;

// The app's classes are instrumented so that their clock follows the idled main looper
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "com.example.bbqtemperature.activity")
public class GraphViewTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // Readings of channel 1 come 55 s apart, channel 2's with them
    private void reading(int channel, int celsius) {
        // Channel 1's reading first moves the clock on 55 s, and channel 2's follows at the same
        // instant, so each pair of readings shares a time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(channel == 2 ? 0 : 55));
        // Channel n is sent on action SERVICE_CH(n-1), with the reading in whole degrees as a
        // short.
        app.sendBroadcast(new Intent("com.example.bbqtemperature.SERVICE_CH" + (channel - 1)).putExtra("INTENT_DIANYA", (short) celsius));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Draws the view and counts the pixels of a colour
    private int pixels(GraphView view, int color) {
        // The view is drawn at 360 × 480, whatever size it had in an activity.
        Bitmap bitmap = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 360, 480);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 360; x++) {
            for (int y = 0; y < 480; y++) {
                // Only exact ARGB matches count, so blended edge pixels are left out. A count
                // above zero still shows that a line was drawn in that colour.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    private GraphView graph(ArrayList<TempRecord> readings, ChbbqRecord record) {
        // Built without attributes and outside any activity.
        GraphView view = new GraphView(app, null);
        ArrayList<ArrayList<TempRecord>> probeLists = new ArrayList<>();
        probeLists.add(readings);
        // One enabled channel with its record and its readings; the last argument is false.
        view.setData(new boolean[]{true}, new ArrayList<>(Arrays.asList(record)), probeLists, false);
        // Drawn once, so the scale fields hold values before the caller reads them.
        pixels(view, 0);
        return view;
    }

    @Test
    public void graphDrawsTheKeptHistoryAndNewReadings() {
        // Stores channel 1's record with a target of 60 °C before the main screen loads.
        new ChbbqDao(app).updateChbbq(1, 0, "Beef", "Medium", 60f, 0f, 1, 0);
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        for (int minute = 1; minute <= 8; minute++) {
            // Eight pairs of readings 55 s apart, over 440 s in all: channel 1 runs from 27 to 76
            // and channel 2 from 23 to 44.
            reading(1, 20 + minute * 7);
            reading(2, 20 + minute * 3);
        }
        main.findViewById(R.id.top_quxian).performClick();
        Activity graph = Robolectric.buildActivity(GraphActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GraphView view = graph.findViewById(R.id.graph_view);
        // channel 1 in red, channel 2 in orange, both from their start; channel 1's target at 60
        assertTrue(pixels(view, 0xFFE53935) > 0);
        assertTrue(pixels(view, 0xFFEF6C00) > 0);
        // The lowest reading is 23 and the highest 76, with the target of 60 inside that range, so
        // the scale runs from 20 to 80. 440 s is 7 1/3 minutes, shown as 8.
        assertEquals(20, view.lowTemp);
        assertEquals(80, view.highTemp);
        assertEquals(8, view.minutes);

        // A ninth reading of 95 lifts the top to 100 and stretches the span to 495 s, shown as 10
        // minutes.
        reading(1, 95);
        pixels(view, 0);
        assertEquals(100, view.highTemp);
        assertEquals(10, view.minutes);

        // The test expects REFRESH_PROBE with id 2 to clear channel 2, leaving no orange pixels.
        app.sendBroadcast(new Intent("com.example.bbqtemperature.REFRESH_PROBE").putExtra("INTENT_DATA_ID", (byte) 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pixels(view, 0xFFEF6C00));
    }

    @Test
    public void scaleSpansTheReadingsAndTheTargetInWholeSteps() {
        ChbbqRecord record = new ChbbqRecord();
        record.setEnabled(true);
        record.setHighTemp(95);
        // Readings of 23 and 87, with a target of 95, give a scale from 20 to 100 in steps of 20.
        GraphView view = graph(new ArrayList<>(Arrays.asList(new TempRecord(23, 0), new TempRecord(87, 60000))), record);
        assertEquals(20, view.lowTemp);
        assertEquals(100, view.highTemp);
        assertEquals(20, view.tempStep);
    }

    @Test
    public void timeAxisRunsFromTheChannelStart() {
        ChbbqRecord record = new ChbbqRecord();
        record.setStartMillis(1000000);
        // Time counts from the record's start: the last reading comes 450000 ms after 1000000.
        // That is 7.5 minutes, shown as 8, with a label every 2.
        GraphView view = graph(new ArrayList<>(Arrays.asList(new TempRecord(50, 1180000), new TempRecord(60, 1450000))), record);
        assertEquals(8, view.minutes);
        assertEquals(2, view.minuteStep);
    }

    @Test
    public void emptyHistoryDrawsAxesOnly() {
        // With no readings, the scale falls back to 0 to 100 over 5 minutes.
        GraphView view = graph(new ArrayList<>(), new ChbbqRecord());
        assertEquals(0, view.lowTemp);
        assertEquals(100, view.highTemp);
        assertEquals(5, view.minutes);
    }
}
