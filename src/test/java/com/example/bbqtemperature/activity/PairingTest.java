/*
 * Robolectric tests of the pairing flow and the screens around it. startScan grants both Bluetooth
 * permissions, enables the default adapter, sets up PairActivity and clicks its button. idle then
 * advances the main looper so countdowns and delayed fragment changes fire, and shown reads the
 * fragment in the container. Checks on services read the shadow application's queues of started
 * and stopped services, which each get call drains one entry at a time.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.example.bbqtemperature.fragment.IdleFragment;
import com.example.bbqtemperature.fragment.PairDoneFragment;
import com.example.bbqtemperature.fragment.WaitTempFragment;
import com.example.bbqtemperature.service.MyBbqBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import qlnet.com.smartbbqmeter.R;
import qlnet.com.smartbbqmeter.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Permissions and adapter state are set before setup so the click finds them in place; the
     * same button is clicked again later to cancel or to finish.
     */
    private PairActivity startScan() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
        pair.findViewById(R.id.pair_buttom).performClick();
        return pair;
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task due by then,
     * so the tests need no real waiting.
     */
    private void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private Object shown(Activity pair) {
        return pair.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void pairsStepByStepAndDoneOpensTheMainScreen() {
        // Created before the scan starts and never kept, with the address and 4; the steps below
        // run while it exists.
        new StandInThermometer("C4:7C:8D:6A:12:34", 4);
        PairActivity pair = startScan();
        Intent scan = shadowOf(app).getNextStartedService();
        // The default of true means this passes only if the extra is present and false.
        assertFalse(scan.getBooleanExtra("isExactMatch", true));
        // The recorded start intent is fed into a service built by hand, since Robolectric records
        // startService without running the service.
        Robolectric.buildService(MyBbqBleService.class, scan).create().startCommand(0, 1);
        // One second in, the waiting fragment shows; four more seconds, five in all, bring the
        // done fragment.
        idle(1);
        assertTrue(shown(pair) instanceof WaitTempFragment);
        idle(4);
        assertTrue(shown(pair) instanceof PairDoneFragment);
        pair.findViewById(R.id.pair_buttom).performClick();
        Intent main = shadowOf(pair).getNextStartedActivity();
        assertEquals(BbqMainActivity.class.getName(), main.getComponent().getClassName());
        // The short 5900 reaches the main screen; a missing extra would read as the default 0.
        assertEquals(5900, main.getShortExtra("dianya", (short) 0));
    }

    @Test
    public void cancelWhileScanningStopsAndForgets() {
        PairActivity pair = startScan();
        // After 30 of the 60 seconds the counter reads (30/60).
        idle(30);
        assertEquals("(30/60)", ((TextView) pair.findViewById(R.id.pair_bcount)).getText().toString());
        pair.findViewById(R.id.pair_buttom).performClick();
        // idle(0) runs only tasks already due, which is enough for the work the cancel click
        // posted.
        idle(0);
        assertTrue(shown(pair) instanceof IdleFragment);
        assertEquals(MyBbqBleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Cancel writes NO_ADDRESS under MOREN_STR, the same value forgetting the device writes in
        // SettingsTest.
        assertEquals("NO_ADDRESS", app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE)
                .getString("MOREN_STR", ""));
    }

    @Test
    public void scanEndsAfterSixtySecondsWithNoThermometer() {
        PairActivity pair = startScan();
        // 61 seconds is one past the 60 second limit, so the timeout has surely run.
        idle(61);
        assertTrue(shown(pair) instanceof IdleFragment);
        assertEquals(MyBbqBleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavingWhileScanningEndsTheCountdown() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<PairActivity> pair = Robolectric.buildActivity(PairActivity.class).setup();
        pair.get().findViewById(R.id.pair_buttom).performClick();
        idle(10);
        pair.pause().stop().destroy();
        // Drains every stop already queued, including any caused by the destroy, so the final
        // check sees only stops from timers that run afterwards.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // the gone screen's countdown no longer ends, so it stops no service a new scan runs
        idle(60);
        assertEquals(null, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void waitTempOpensTheMainScreenAtTheFirstTemperatures() {
        Activity wait = Robolectric.buildActivity(WaitTempActivity.class).setup().get();
        // The bare action with no extras is all the screen needs to move on.
        app.sendBroadcast(new Intent("INTENT_GET_TEMP"));
        // Delivers the queued broadcast to the screen's receiver.
        idle(0);
        assertEquals(BbqMainActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wait.isFinishing());
    }

    @Test
    public void checkNotificationOpensSettingsAndGoesOnOnceOn() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notifications start off so the screen stays up and offers its open button.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<CheckNotificationActivity> check = Robolectric.buildActivity(CheckNotificationActivity.class,
                new Intent().putExtra("dianya", (short) 5900)).setup();
        check.get().findViewById(R.id.check_notification_open).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(check.get()).getNextStartedActivity().getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        // The pause and resume stand for coming back from the settings screen, and the resume is
        // where the screen checks again and goes on with the same short.
        check.pause().resume();
        Intent main = shadowOf(check.get()).getNextStartedActivity();
        assertEquals(BbqMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(5900, main.getShortExtra("dianya", (short) 0));
    }

    @Test
    public void asksForTheBluetoothPermissions() {
        PairActivity pair = Robolectric.buildActivity(PairActivity.class).setup().get();
        // Nothing was granted in this test, so the check fails, and setup has already asked for
        // both permissions in the order SCAN, then CONNECT.
        assertFalse(pair.hasRequiredPermissions());
        String[] asked = shadowOf(pair).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked[1]);
    }
}
