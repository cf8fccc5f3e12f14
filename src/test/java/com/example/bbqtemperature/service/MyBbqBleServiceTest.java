/*
 * Runs MyBbqBleService against StandInThermometer devices put in range through Robolectric's
 * Bluetooth shadows. The service's behaviour is read from three places: its broadcasts, the
 * SharedPreferences file SHAR_DATA_BBQ_120 and the BbqThermometer singleton. Each test creates the
 * device and stores any values before starting the service, then lets the main looper run. This
 * waiting is needed because the device answers each write half a second later and sends readings
 * once a second.
 */
package com.example.bbqtemperature.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import qlnet.com.smartbbqmeter.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class MyBbqBleServiceTest {
    /**
     * P is the prefix of the app's broadcast actions, and ADDRESS is the device address most tests
     * use.
     */
    private static final String P = "com.example.bbqtemperature.", ADDRESS = "C4:7C:8D:6A:12:34";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
    /**
     * Taken from the same singleton the service uses, so the tests can read the link state
     * directly.
     */
    private final BbqThermometer link = BbqThermometer.getInstance();

    private ServiceController<MyBbqBleService> start(boolean exactMatch) {
        // isExactMatch travels as an extra of the start intent.
        ServiceController<MyBbqBleService> service = Robolectric.buildService(MyBbqBleService.class,
                new Intent().putExtra("isExactMatch", exactMatch)).create().startCommand(0, 1);
        // Five seconds covers the scan, the connection and a chain of writes, each answered 500 ms
        // later.
        idle(5);
        return service;
    }

    private void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last matching intent, or null when that action was never sent.
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    private StandInThermometer paired() {
        // MOREN_STR holds the address and MIYAO a value, so start(true) goes to this device
        // without pairing.
        prefs.edit().putString("MOREN_STR", ADDRESS).putInt("MIYAO", 7).commit();
        // Three sockets, all empty until a reading is set.
        return new StandInThermometer(ADDRESS, 3);
    }

    @Test
    public void pairsWithTheThermometerFoundAndStoresIt() {
        // Creating the device is enough to put it in range and advertising. Nothing is stored, so
        // start(false) has to pair.
        new StandInThermometer(ADDRESS, 4);
        start(false);
        // Compares the last of each: PAIR_WAIT must come before SERVICE_PAIR_MIYAO.
        assertTrue(shadowOf(app).getBroadcastIntents().indexOf(last(P + "PAIR_WAIT"))
                < shadowOf(app).getBroadcastIntents().indexOf(last(P + "SERVICE_PAIR_MIYAO")));
        assertEquals(ADDRESS, prefs.getString("MOREN_STR", ""));
        assertEquals("iBBQ", prefs.getString("bbq_name", ""));
        // PROBE_COUNT takes the device's socket count, 4 here. FULL_DIAN takes the full voltage
        // the device reports, FULL_VOLTAGE, 6550.
        assertEquals(4, prefs.getInt("PROBE_COUNT", 0));
        assertEquals(6550, prefs.getInt("FULL_DIAN", 0));
        assertTrue(prefs.contains("MIYAO") && link.isReady());
    }

    @Test
    public void streamsTheStoredThermometer() {
        StandInThermometer thermometer = paired();
        thermometer.setReading(0, 25.3f);
        start(true);
        assertTrue(link.isConnected() && link.isReady());
        assertTrue(last(P + "SERVICE_CONNECT_SUCCESS") != null && last(P + "SERVICE_YANZHENG") != null);
        // 25.3 °C travels as 253 tenths and arrives as whole degrees, 25.
        assertEquals(25, last(P + "SERVICE_CH0").getShortExtra("INTENT_DIANYA", (short) 0));
        assertTrue(last("INTENT_GET_TEMP") != null && last(P + "SERVICE_RSSI") != null);
        Intent battery = last(P + "SERVICE_DIANYA");
        // 5900 and 6550 are StandInThermometer's VOLTAGE and FULL_VOLTAGE.
        assertEquals(5900, battery.getShortExtra("INTENT_DIANYA", (short) 0));
        assertEquals(6550, battery.getShortExtra("INTENT_FULL_DIANYA", (short) 0));
        thermometer.setReading(0, 30f);
        // One second is one notification period, enough for the new 30.0 to arrive.
        idle(1);
        assertEquals(30, last(P + "SERVICE_CH0").getShortExtra("INTENT_DIANYA", (short) 0));
    }

    @Test
    public void lostLinkIsReportedAndFoundAgain() {
        StandInThermometer thermometer = paired();
        start(true);
        // drop reports the disconnect at once, with no delay.
        thermometer.drop();
        idle(1);
        assertTrue(last(P + "SERVICE_CONNECT_FAILED") != null && !link.isConnected());
        // Cleared so that the checks after restore see only what the new connection sends.
        shadowOf(app).clearBroadcastIntents();
        thermometer.restore();
        idle(5);
        // No reading was set in this test, so after reconnecting socket 0 reports CH0_NODATA.
        assertTrue(link.isConnected() && last(P + "CH0_NODATA") != null);
    }

    @Test
    public void stopsCleanlyAndCloseEndsTheLink() {
        paired();
        start(true).destroy();
        assertFalse(link.isConnected() || link.isConnecting());
        start(true);
        // Taken before close, so the check looks at the gatt that was in use.
        BluetoothGatt gatt = link.gatt;
        link.close();
        assertTrue(shadowOf(gatt).isClosed() && !link.isConnected());
    }

    @Test
    public void decodesTenthsAndEmptySockets() {
        StandInThermometer thermometer = paired();
        thermometer.setReading(0, 61.8f);
        thermometer.setReading(1, -5f);
        start(true);
        // 61.8 gives 62, not 61, so tenths are rounded rather than cut off. -5 shows that negative
        // readings keep their sign.
        assertEquals(62, last(P + "SERVICE_CH0").getShortExtra("INTENT_DIANYA", (short) 0));
        assertEquals(-5, last(P + "SERVICE_CH1").getShortExtra("INTENT_DIANYA", (short) 0));
        // Socket 2 never got a reading, so only CH2_NODATA is sent for it and no value.
        assertTrue(last(P + "CH2_NODATA") != null && last(P + "SERVICE_CH2") == null);
    }

    @Test
    public void targetBecomesTheSetTargetCommand() {
        StandInThermometer thermometer = paired();
        start(true);
        app.sendBroadcast(new Intent(P + "SERVICE_TARGETTEMP").putExtra("INTENT_DATA_ID", (byte) 1)
                .putExtra("INTENT_DATA_HINT", (short) 755).putExtra("INTENT_DATA_COUNT", (short) -3000));
        idle(1);
        // -3000 is 0xF448 and 755 is 0x02F3. The command is therefore opcode 1 and channel id 1,
        // then INTENT_DATA_COUNT, then INTENT_DATA_HINT, each value low byte first.
        assertArrayEquals(new byte[]{1, 1, 0x48, (byte) 0xF4, (byte) 0xF3, 0x02}, thermometer.getTargetCommand());
    }

    @Test
    public void exactMatchIgnoresAnotherThermometer() {
        prefs.edit().putString("MOREN_STR", ADDRESS).commit();
        // Only a device at a different address advertises. With exact match on, the test expects
        // no connection to it.
        new StandInThermometer("C4:7C:8D:00:00:01", 3);
        start(true);
        assertFalse(link.isConnected());
        assertNull(last(P + "SERVICE_CONNECT_SUCCESS"));
    }
}
