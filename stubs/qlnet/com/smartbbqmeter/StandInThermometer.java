package qlnet.com.smartbbqmeter;

import static com.example.bbqtemperature.service.MyBbqBleService.ANSWER_UUID;
import static com.example.bbqtemperature.service.MyBbqBleService.BATTERY_ANSWER;
import static com.example.bbqtemperature.service.MyBbqBleService.COMMAND_UUID;
import static com.example.bbqtemperature.service.MyBbqBleService.DEVICE_NAME;
import static com.example.bbqtemperature.service.MyBbqBleService.KEY_UUID;
import static com.example.bbqtemperature.service.MyBbqBleService.NOTIFY_UUID;
import static com.example.bbqtemperature.service.MyBbqBleService.NO_PROBE;
import static com.example.bbqtemperature.service.MyBbqBleService.SERVICE_UUID;
import static com.example.bbqtemperature.service.MyBbqBleService.TEMP_UUID;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * A stand-in for the thermometer, which is a device and not part of the app. It plays an "iBBQ"
 * thermometer through Robolectric's Bluetooth shadows: it advertises, offers GATT service 0xFFF0
 * and answers what the app writes, half a second later as over the air. FFF2 takes the pairing
 * key; on FFF5 the real-time command starts the temperature notifications on FFF4 (once a second,
 * the readings its caller sets), the battery request is answered on FFF1 and a set target is
 * recorded. Its caller can drop the link and restore it.
 */
public class StandInThermometer {
    public static final int VOLTAGE = 5900, FULL_VOLTAGE = 6550;
    private static final long ANSWER_MS = 500, TEMP_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final short[] tenths;
    private BluetoothGatt gatt;
    // the app's callback, reached through the air below
    private BluetoothGattCallback app;
    private boolean inRange = true;
    private boolean sending;
    private byte[] targetCommand;

    // Answers the app's writes before the app hears they went through
    private final BluetoothGattCallback air = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            later(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            later(() -> {
                take(characteristic.getUuid(), value);
                app.onCharacteristicWrite(gatt, characteristic, status);
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    private final Runnable sendTemperatures = new Runnable() {
        @Override
        public void run() {
            byte[] value = new byte[tenths.length * 2];
            for (int i = 0; i < tenths.length; i++) {
                value[2 * i] = (byte) tenths[i];
                value[2 * i + 1] = (byte) (tenths[i] >> 8);
            }
            notifyApp(TEMP_UUID, value);
            handler.postDelayed(this, TEMP_MS);
        }
    };

    /**
     * In range, advertising, with the given number of probe sockets, all empty.
     */
    public StandInThermometer(String address, int probes) {
        tenths = new short[probes];
        Arrays.fill(tenths, (short) NO_PROBE);
        service.addCharacteristic(characteristic(ANSWER_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(KEY_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(TEMP_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(COMMAND_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(DEVICE_NAME);
        shadowOf(device).setGattConnectionInterceptor(this::linked);
        // flags, then the complete local name
        byte[] advertisement = {0x02, 0x01, 0x06, 0x05, 0x09, 'i', 'B', 'B', 'Q'};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -60, System.nanoTime()));
    }

    /**
     * Puts a probe (0-based) in its socket at the given °C.
     */
    public void setReading(int probe, float celsius) {
        tenths[probe] = (short) Math.round(celsius * 10);
    }

    /**
     * The last set-target command the app wrote on FFF5, or null.
     */
    public byte[] getTargetCommand() {
        return targetCommand;
    }

    /**
     * Goes out of range: the link drops and nothing answers.
     */
    public void drop() {
        inRange = false;
        sending = false;
        handler.removeCallbacksAndMessages(null);
        app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Back in range: a link the app asked for connects.
     */
    public void restore() {
        inRange = true;
        BluetoothGatt waiting = gatt;
        later(() -> waiting.connect());
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property, 0);
        if (property == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFY_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    // The app asked for a link (connectGatt)
    private void linked(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(service.getCharacteristic(ANSWER_UUID));
        shadow.allowCharacteristicNotification(service.getCharacteristic(TEMP_UUID));
        shadow.setRssi(-60);
        app = shadow.getGattCallback();
        shadow.setGattCallback(air);
        if (inRange) {
            later(() -> gatt.connect());
        }
    }

    private void take(UUID uuid, byte[] value) {
        if (!uuid.equals(COMMAND_UUID)) {
            return;
        }
        if (value[0] == 0x0B && !sending) {
            sending = true;
            later(sendTemperatures);
        } else if (value[0] == 0x08) {
            later(() -> notifyApp(ANSWER_UUID, new byte[]{BATTERY_ANSWER, (byte) VOLTAGE, (byte) (VOLTAGE >> 8),
                    (byte) FULL_VOLTAGE, (byte) (FULL_VOLTAGE >> 8), 0}));
        } else if (value[0] == 0x01) {
            targetCommand = value;
        }
    }

    private void notifyApp(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    private void later(Runnable answer) {
        if (inRange) {
            handler.postDelayed(answer, ANSWER_MS);
        }
    }
}
