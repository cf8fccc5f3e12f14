/*
 * Scans for a device advertising the name iBBQ and connects over GATT. It switches on
 * notifications for the answer and temperature characteristics and writes the pairing key. Once
 * the key is taken, it turns on real-time data and polls the battery and the signal. GATT
 * callbacks are reposted to the main thread, where the write queue, the link fields of
 * BbqThermometer and the pairing state change. Every write goes through one queue: each write or
 * descriptor callback starts the next. A lost link clears the queue and the polls, closes the GATT
 * and scans again; onDestroy does the same without scanning.
 */
package com.example.bbqtemperature.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Random;
import java.util.UUID;

/**
 * Talks to the thermometer over Bluetooth LE and sends what it reads to the screens as broadcasts.
 * Started with the extra "isExactMatch" (boolean) while pairing.
 * With it false the service pairs with the first thermometer it finds and stores it;
 * otherwise it connects to the stored address only. A lost link is looked for again.
 */
@SuppressLint("MissingPermission")
public class MyBbqBleService extends Service {

    // The thermometer's GATT service: FFF1 notifies command answers, FFF2 takes the pairing key,
    // FFF4 notifies the probes' temperatures, FFF5 takes commands
    public static final UUID SERVICE_UUID = uuidOf(0xFFF0);
    public static final UUID ANSWER_UUID = uuidOf(0xFFF1);
    public static final UUID KEY_UUID = uuidOf(0xFFF2);
    public static final UUID TEMP_UUID = uuidOf(0xFFF4);
    public static final UUID COMMAND_UUID = uuidOf(0xFFF5);
    /**
     * The standard client configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it asks
     * the device to send notifications.
     */
    public static final UUID NOTIFY_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The scan callback takes only advertisements with exactly this name, when pairing as well.
     */
    public static final String DEVICE_NAME = "iBBQ";
    // Commands on FFF5; a target is SET_TARGET, probe, low and high in tenths of °C little-endian
    private static final byte[] REAL_TIME_ON = {0x0B, 0x01, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] ASK_BATTERY = {0x08, 0x24, 0x00, 0x00, 0x00, 0x00};
    private static final byte SET_TARGET = 0x01;
    // FFF1 answer to ASK_BATTERY: this byte, current and full voltage little-endian
    public static final byte BATTERY_ANSWER = 0x24;
    // FFF4 value of a socket without a probe
    public static final int NO_PROBE = 0xFFF6;
    /**
     * Prefix of the actions this service sends or listens to, apart from INTENT_GET_TEMP; the
     * screens register the same full strings.
     */
    private static final String ACTION = "com.example.bbqtemperature.";
    /**
     * Poll periods in milliseconds: the signal every 5 s and the battery every 60 s, both first
     * right after the key is taken.
     */
    private static final long RSSI_MS = 5000, BATTERY_MS = 60000;

    /**
     * Main-thread handler: GATT callbacks are reposted here and the polls run here, so queue and
     * link changes happen on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // GATT takes one write at a time: the next one starts when the last is answered
    private final ArrayDeque<Runnable> writes = new ArrayDeque<>();
    /**
     * True from the moment a queued write starts until nextWrite finds the queue empty; write()
     * starts the queue only while this is false.
     */
    private boolean writing;
    private BbqThermometer thermometer;
    private SharedPreferences prefs;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The thermometer picked by the scan; its address is stored when pairing ends.
     */
    private BluetoothDevice device;
    // false while pairing: any thermometer; true: only the stored address
    private boolean exactMatch = true;
    private boolean scanning;
    /**
     * The key written to FFF2: random for a new pairing, otherwise the stored MIYAO value. It is
     * kept so it can be stored when the first temperatures arrive.
     */
    private int key;

    /**
     * Takes the first result named iBBQ, and outside pairing only one at the stored address, then
     * stops scanning and connects. The scanning check drops results that still arrive after
     * stopScan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record has no name and is skipped.
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            String address = result.getDevice().getAddress();
            if (scanning && DEVICE_NAME.equals(name)
                    && (!exactMatch || address.equals(prefs.getString("MOREN_STR", "NO_ADDRESS")))) {
                stopScan();
                device = result.getDevice();
                // autoConnect false asks for a direct connection. The GATT is stored at once, so
                // the callbacks can tell it from an older, closed one.
                thermometer.gatt = device.connectGatt(MyBbqBleService.this, false, gattCallback);
            }
        }
    };

    // Callbacks come on a Bluetooth thread; they are handled on the main thread
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLinkChanged(gatt, newState == BluetoothProfile.STATE_CONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read before posting, so the posted task holds this event's UUID instead of reading
            // the characteristic later.
            UUID uuid = characteristic.getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWritten(gatt, uuid);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any descriptor write is passed as NOTIFY_UUID; onWritten only needs it to
                    // differ from KEY_UUID so that the queue moves on.
                    onWritten(gatt, NOTIFY_UUID);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            // Read on the callback thread, so the posted task works on this notification's bytes.
            byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotified(gatt, uuid, value);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Unlike the other callbacks, this broadcasts straight from the Bluetooth thread; the
            // value is the signal strength in dBm.
            sendBroadcast(new Intent(ACTION + "SERVICE_RSSI").putExtra("INTENT_RSSI", rssi));
        }
    };

    // A target set on a screen: SERVICE_TARGETTEMP with the 0-based probe, high and low ×10
    private final BroadcastReceiver targetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (thermometer.isReady()) {
                // Missing extras fall back to probe 0, -3000 for INTENT_DATA_COUNT and 3020 for
                // INTENT_DATA_HINT.
                write(COMMAND_UUID, targetCommand(intent.getByteExtra("INTENT_DATA_ID", (byte) 0),
                        intent.getShortExtra("INTENT_DATA_COUNT", (short) -3000),
                        intent.getShortExtra("INTENT_DATA_HINT", (short) 3020)));
            }
        }
    };

    /**
     * Reads the signal every RSSI_MS by reposting itself; only removeCallbacksAndMessages, on a
     * lost link or in onDestroy, stops it.
     */
    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            thermometer.gatt.readRemoteRssi();
            handler.postDelayed(this, RSSI_MS);
        }
    };

    /**
     * Queues the battery request every BATTERY_MS; the answer comes back on FFF1 and is handled in
     * onNotified.
     */
    private final Runnable askBattery = new Runnable() {
        @Override
        public void run() {
            write(COMMAND_UUID, ASK_BATTERY);
            handler.postDelayed(this, BATTERY_MS);
        }
    };

    /**
     * Expands a 16-bit id into the Bluetooth base UUID; for example, 0xFFF0 gives
     * 0000fff0-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuidOf(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * Builds the six-byte SET_TARGET command with each short low byte first; for example, probe 2
     * with -3000 (0xF448) and 3020 (0x0BCC) becomes 01 02 48 F4 CC 0B.
     */
    private static byte[] targetCommand(int probe, short low, short high) {
        return new byte[]{SET_TARGET, (byte) probe, (byte) low, (byte) (low >> 8), (byte) high, (byte) (high >> 8)};
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android creates the Application before any service, so the instance is already set here.
        thermometer = BbqThermometer.getInstance();
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Registered for the whole life of the service and unregistered in onDestroy.
        registerReceiver(targetReceiver, new IntentFilter(ACTION + "SERVICE_TARGETTEMP"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start (the main screen after pairing) keeps the link or scan that is there;
        // one after Bluetooth was off starts the scan
        if (thermometer.gatt == null && !scanning) {
            // A null intent or a missing extra means exact match: only the stored address is
            // taken.
            exactMatch = intent == null || intent.getBooleanExtra("isExactMatch", true);
            startScan();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service by
        // itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the polls and drops GATT events still posted before the link is closed.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(targetReceiver);
        stopScan();
        thermometer.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startScan() {
        // connecting is set even when Bluetooth is off; scanning then stays false, so a later
        // onStartCommand scans.
        thermometer.connecting = true;
        if (bluetoothAdapter.isEnabled()) {
            scanning = true;
            // Low-latency mode finds the thermometer quickly at a higher power cost; no filter is
            // passed, so scanCallback does the filtering by name.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            bluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, scanCallback);
        }
    }

    private void stopScan() {
        // The scanner is used only while the adapter is on; scanning is cleared either way, so a
        // new start can scan.
        if (scanning && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanning = false;
    }

    private void onLinkChanged(BluetoothGatt gatt, boolean connected) {
        // Ignores events from a GATT that was already closed or replaced; onDiscovered, onWritten
        // and onNotified use the same guard.
        if (gatt != thermometer.gatt) {
            return;
        }
        if (connected) {
            thermometer.connected = true;
            thermometer.connecting = false;
            // While pairing, no connect success is sent; the pairing screens get PAIR_WAIT and
            // SERVICE_PAIR_MIYAO instead.
            if (exactMatch) {
                sendBroadcast(new Intent(ACTION + "SERVICE_CONNECT_SUCCESS"));
            }
            // The characteristics can be looked up only after discovery; onDiscovered continues
            // from there.
            gatt.discoverServices();
        } else {
            // Read before close() clears it, so a first connection that fails sends no
            // SERVICE_CONNECT_FAILED.
            boolean wasConnected = thermometer.isConnected();
            // Stops the polls and drops queued writes that would fail on the closed GATT; writing
            // is reset so the next link's first write starts the queue.
            handler.removeCallbacksAndMessages(null);
            writes.clear();
            writing = false;
            thermometer.close();
            if (wasConnected) {
                sendBroadcast(new Intent(ACTION + "SERVICE_CONNECT_FAILED"));
            }
            // looks for the thermometer again
            startScan();
        }
    }

    private void onDiscovered(BluetoothGatt gatt) {
        if (gatt != thermometer.gatt) {
            return;
        }
        if (!exactMatch) {
            sendBroadcast(new Intent(ACTION + "PAIR_WAIT"));
        }
        // The two descriptor writes are only queued; the key write below starts the queue, so both
        // notifications are switched on before the key goes out.
        notifyOn(gatt, ANSWER_UUID);
        notifyOn(gatt, TEMP_UUID);
        // A new pairing makes a key; a paired thermometer gets the stored one
        key = exactMatch ? prefs.getInt("MIYAO", -1) : new Random().nextInt();
        // The key goes out as four bytes, low byte first; for example, 0x12345678 gives 78 56 34
        // 12.
        write(KEY_UUID, new byte[]{(byte) key, (byte) (key >> 8), (byte) (key >> 16), (byte) (key >> 24)});
    }

    private void notifyOn(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(uuid);
        // This only enables delivery on the phone; the descriptor write queued below tells the
        // device to send.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFY_UUID);
        // The write runs later through thermometer.gatt, which is the same gatt here because the
        // caller checked it.
        writes.add(new Runnable() {
            @Override
            public void run() {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                thermometer.gatt.writeDescriptor(descriptor);
            }
        });
    }

    /**
     * Queues a characteristic write and starts the queue if it is idle; the characteristic is
     * looked up when the write runs.
     */
    private void write(UUID uuid, byte[] value) {
        writes.add(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = thermometer.gatt.getService(SERVICE_UUID).getCharacteristic(uuid);
                characteristic.setValue(value);
                thermometer.gatt.writeCharacteristic(characteristic);
            }
        });
        if (!writing) {
            nextWrite();
        }
    }

    /**
     * Starts the head of the queue, or marks the queue idle when it is empty; it is called after
     * each completed write.
     */
    private void nextWrite() {
        Runnable next = writes.poll();
        writing = next != null;
        if (writing) {
            next.run();
        }
    }

    private void onWritten(BluetoothGatt gatt, UUID uuid) {
        if (gatt != thermometer.gatt) {
            return;
        }
        if (uuid.equals(KEY_UUID)) {
            // The key is taken: real-time data on, the battery and the signal asked for at intervals
            thermometer.ready = true;
            if (exactMatch) {
                // Outside pairing, this tells the screens that the stored key was taken.
                sendBroadcast(new Intent(ACTION + "SERVICE_YANZHENG"));
            }
            // Queued behind any waiting writes; the first battery request follows it in the queue.
            write(COMMAND_UUID, REAL_TIME_ON);
            handler.post(askBattery);
            handler.post(readRssi);
        }
        // Moves to the next queued write whatever UUID completed, including the writes just queued
        // above.
        nextWrite();
    }

    private void onNotified(BluetoothGatt gatt, UUID uuid, byte[] value) {
        if (gatt != thermometer.gatt) {
            return;
        }
        if (uuid.equals(ANSWER_UUID) && value[0] == BATTERY_ANSWER) {
            // For example, the bytes 24 10 0E 68 10 give a voltage of 0x0E10 = 3600 and a full
            // voltage of 0x1068 = 4200.
            short voltage = (short) ((value[1] & 0xFF) | (value[2] << 8));
            short fullVoltage = (short) ((value[3] & 0xFF) | (value[4] << 8));
            // The full voltage is stored under FULL_DIAN as well as broadcast.
            prefs.edit().putInt("FULL_DIAN", fullVoltage).apply();
            sendBroadcast(new Intent(ACTION + "SERVICE_DIANYA").putExtra("INTENT_DIANYA", voltage)
                    .putExtra("INTENT_FULL_DIANYA", fullVoltage));
        } else if (uuid.equals(TEMP_UUID)) {
            if (!exactMatch) {
                // The first temperatures end the pairing: the screens read what is stored here
                exactMatch = true;
                // PROBE_COUNT is the notification length over two; for example, 12 bytes give 6
                // probes.
                prefs.edit().putInt("MIYAO", key).putString("MOREN_STR", device.getAddress())
                        .putString("bbq_name", DEVICE_NAME).putInt("PROBE_COUNT", value.length / 2)
                        .putBoolean("scan_have_data", false).apply();
                sendBroadcast(new Intent(ACTION + "SERVICE_PAIR_MIYAO"));
            }
            // Each probe takes two bytes, low byte first; channel i is 0-based in the action
            // names.
            for (int i = 0; i < value.length / 2; i++) {
                int tenths = (value[2 * i] & 0xFF) | ((value[2 * i + 1] & 0xFF) << 8);
                if (tenths == NO_PROBE) {
                    sendBroadcast(new Intent(ACTION + "CH" + i + "_NODATA"));
                } else {
                    // The short cast makes raw values above 0x7FFF negative before dividing:
                    // 0x03E8 gives 100 °C and 0xFF9C (-100) gives -10 °C. Math.round rounds half
                    // up, so 255 tenths give 26.
                    sendBroadcast(new Intent(ACTION + "SERVICE_CH" + i)
                            .putExtra("INTENT_DIANYA", (short) Math.round((short) tenths / 10f)));
                }
            }
            // Sent once per notification, after all probes; WaitTempActivity waits for it.
            sendBroadcast(new Intent("INTENT_GET_TEMP"));
        }
    }
}
