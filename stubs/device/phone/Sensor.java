// Stand-in for the BLE cadence sensor (a device, not rebuilt): one device whose name passes the
// app's filter, found by LE scans. On connect it offers its services in the order BLEManager indexes
// them (battery at 3, results at 4, writes at 5), reads each 5-byte frame the app writes and answers
// it as the sensor protocol does; pedal() sends count frames with rising counts, sleep() a sleep frame,
// away() drops the connection.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.util.ReflectionHelpers;

import quaneno.mtome.com.vr_cycle_movie_360.bluetooth.SampleGattAttributes;

public final class Sensor {

    public static final String ADDRESS = "C4:7F:51:0A:12:34";
    public static final String NAME = "VRFIT-CS01";
    private static final byte STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;

    private final BluetoothAdapter adapter;
    private final Set<BluetoothAdapter.LeScanCallback> scansAnswered = new HashSet<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic result, battery, send;
    private String address;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connectPending;
    /** Frames waiting to go out, with the time each is due. */
    private final List<Object[]> outgoing = new ArrayList<>();
    /** The resting offsets the app last sent (0x33-0x35); calibration reports them. */
    private final short[] offsets = {0, 0, 0};
    private int count;

    Sensor(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (int uuid : new int[]{0x1800, 0x1801, 0x180A}) {
            services.add(new BluetoothGattService(sig(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        battery = characteristic(0x180F, SampleGattAttributes.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        battery.setValue(new byte[]{80});
        result = characteristic(0x1810, SampleGattAttributes.RECIEVE_RESULT_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        send = characteristic(0x1811, SampleGattAttributes.SEND_DATA_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE);
        advertiseAs(ADDRESS);
    }

    /** The address the sensor advertises and is connected under from the next scan on. */
    public void advertiseAs(String newAddress) {
        address = newAddress;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    private static UUID sig(int uuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid));
    }

    private BluetoothGattCharacteristic characteristic(int serviceUuid, String uuid, int properties) {
        BluetoothGattService service = new BluetoothGattService(sig(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        services.add(service);
        return characteristic;
    }

    /** A new GATT client: the sensor sits on its callback path and connects on the next step. */
    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(callback);
        for (BluetoothGattService service : services) {
            shadowOf(newGatt).addDiscoverableService(service);
        }
        connectPending = true;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Discovery reports the services in the sensor's own order.
            List<BluetoothGattService> discovered = ReflectionHelpers.getField(shadowOf(g), "services");
            discovered.clear();
            discovered.addAll(services);
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (c == send) {
                receive(frame);
            }
        }
    };

    private synchronized void receive(byte[] frame) {
        if (frame.length != 5 || frame[0] != STX || frame[4] != ETX) {
            return;
        }
        byte command = frame[3];
        switch (command) {
            case 0x33: case 0x34: case 0x35:
                offsets[command - 0x33] = (short) (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));
                reply(command, ACK);
                break;
            case 0x23:
                count = 0;
                reply(command, ACK);
                break;
            case 0x27:
                // The calibration reports the sensor's resting offsets on the three axes.
                send(100, new byte[]{STX, (byte) (offsets[0] >> 8), (byte) offsets[0], (byte) (offsets[1] >> 8), (byte) offsets[1],
                        (byte) (offsets[2] >> 8), (byte) offsets[2], ACK, 0x28, ETX});
                break;
            case 0x21: case 0x22: case 0x24: case 0x2E: case 0x30: case 0x31: case 0x32:
                reply(command, ACK);
                break;
            default:
                reply(command, NAK);
        }
    }

    private void reply(byte command, byte status) {
        send(50, new byte[]{STX, 0x00, status, command, ETX});
    }

    private synchronized void send(long delayMs, byte[] frame) {
        outgoing.add(new Object[]{System.currentTimeMillis() + delayMs, frame});
    }

    /** Sends n count frames with rising counts, a few hundred ms apart. */
    public synchronized void pedal(int n) {
        long due = 0;
        for (int i = 0; i < n; i++) {
            count++;
            due += 300;
            byte high = (byte) (count >> 8), low = (byte) count;
            send(due, new byte[]{STX, high, low, high, low, high, low, ACK, 0x26, ETX});
        }
    }

    /** The sensor goes to sleep; the status byte carries its battery level. */
    public void sleep() {
        send(0, new byte[]{STX, 0x00, battery.getValue()[0], 0x2D, ETX});
    }

    /** The sensor goes out of range: its GATT connection drops. */
    public void away() {
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** One step of the device: answers scans, completes a connect, sends what is due. */
    boolean tick() {
        boolean acted = false;
        Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
        scansAnswered.retainAll(scans);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            if (scansAnswered.add(scan)) {
                scan.onLeScan(adapter.getRemoteDevice(address), -50, new byte[0]);
                acted = true;
            }
        }
        if (connectPending) {
            connectPending = false;
            shadowOf(gatt).notifyConnection(address);
            acted = true;
        }
        List<byte[]> due = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < outgoing.size(); i++) {
                if ((long) outgoing.get(i)[0] <= now) {
                    due.add((byte[]) outgoing.remove(i--)[1]);
                }
            }
        }
        for (byte[] frame : due) {
            if (gatt != null && shadowOf(gatt).isConnected()) {
                result.setValue(frame);
                app.onCharacteristicChanged(gatt, result, frame);
                acted = true;
            }
        }
        return acted;
    }
}
