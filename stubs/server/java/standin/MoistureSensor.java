package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the CMA device's BLE moisture sensor, at the phone's Bluetooth boundary (Robolectric's
 * Bluetooth shadows), in the sandbox of the start command or test that starts it. With the phone's
 * Bluetooth on, it is found by an LE scan, accepts a GATT connection and serves the device's
 * protocol: service 0000fff0 with the mode characteristic fff1 (write one byte: 0 off, 1 moisture,
 * 2 VSL, 3 UVL, 4 PL LED) and the moisture characteristic fff2 (notify: the reading as an unsigned
 * 16-bit little-endian value, sent after a moisture command; 0x2902 descriptor), and the Battery
 * service 180F with its level 2A19 (read, notify: percent, one byte).
 */
public final class MoistureSensor {
    public static final String ADDRESS = "C0:FF:EE:00:C0:A1";
    public static final String NAME = "CMA-MOISTURE";
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID MODE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID MOISTURE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the sensor measures on the skin now (raw units, 0..65535). */
    public volatile int moisture = 6000;
    public volatile int battery = 80;
    /** The mode bytes the app wrote, in order. */
    public final List<Integer> modes = new CopyOnWriteArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Turns the phone's Bluetooth on and lets the sensor be found. */
    void start() {
        modes.clear();
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
    }

    /** A phone connects: the device's services are offered, and the link comes up. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattCallback phone = link.getGattCallback();

        BluetoothGattService sensor = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic mode = new BluetoothGattCharacteristic(MODE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic reading = notifying(MOISTURE);
        sensor.addCharacteristic(mode);
        sensor.addCharacteristic(reading);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = notifying(BATTERY_LEVEL);
        level.setValue(new byte[] {(byte) battery});
        batteryService.addCharacteristic(level);
        link.addDiscoverableService(sensor);
        link.addDiscoverableService(batteryService);
        link.allowCharacteristicNotification(reading);
        link.allowCharacteristicNotification(level);

        // The device's side of the link: it sees what the phone writes and answers through the
        // phone's callback.
        link.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { phone.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { phone.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { phone.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                phone.onCharacteristicRead(g, c, value, status);
            }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(MODE) && c.getValue() != null && c.getValue().length > 0) {
                    int command = c.getValue()[0] & 0xFF;
                    modes.add(command);
                    if (command == 1) main.post(() -> measure(g, phone, reading));
                }
            }
        });
        main.post(() -> link.notifyConnection(ADDRESS));
    }

    private void measure(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic reading) {
        int value = moisture;
        byte[] bytes = {(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
        reading.setValue(bytes);
        phone.onCharacteristicChanged(gatt, reading, bytes);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }
}
