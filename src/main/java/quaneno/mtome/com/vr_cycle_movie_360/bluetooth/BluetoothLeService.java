/*
 * Wraps one BluetoothGatt client, for one device address at a time, for whatever binds it through
 * LocalBinder. connect opens or reuses the client; the callback broadcasts connection changes,
 * asks for service discovery once connected, and sends characteristic values as broadcasts limited
 * to this app's package. Reads, notification setup and frame writes pass through queue and
 * nextOperation, which share mOperations and mOperationRunning under the list's lock, and each
 * GATT completion callback calls nextOperation(true) to start the next one. initialize must
 * succeed before connect, and characteristics can only be found after the services-discovered
 * broadcast.
 */
package quaneno.mtome.com.vr_cycle_movie_360.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that holds the GATT connection to the cadence sensor and turns its callbacks into
 * the broadcasts BLEManager listens for. GATT allows one operation in flight, so reads, descriptor
 * writes and frame writes are queued and each starts when the previous one has called back.
 */
public class BluetoothLeService extends Service {

    /**
     * Action names of the broadcasts this service sends; EXTRA_DATA is the key of the raw frame in
     * ACTION_DATA_AVAILABLE, while ACTION_BATTERY is used both as an action and as its own extra
     * key.
     */
    private final static String ACTION_GATT_CONNECTED = "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_CONNECTED";
    private final static String ACTION_GATT_DISCONNECTED = "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private final static String ACTION_GATT_SERVICES_DISCOVERED = "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private final static String ACTION_DATA_AVAILABLE = "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_DATA_AVAILABLE";
    private final static String EXTRA_DATA = "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.EXTRA_DATA";
    private final static String ACTION_BATTERY = "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.battery";

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Each queued GATT request is deferred until its turn, because a second call made before the
     * first one's callback would be rejected.
     */
    private interface GattOperation {
        /** Returns false when GATT refused the call, so no callback will follow. */
        boolean start();
    }

    /**
     * Guarded by its own monitor, which also guards mOperationRunning; the callback thread and
     * caller threads both touch it.
     */
    private final LinkedList<GattOperation> mOperations = new LinkedList<>();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Unbinding closes the GATT client, so a later bind must connect again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is started as soon as the link is up; listeners learn the characteristics
            // are usable only from ACTION_GATT_SERVICES_DISCOVERED.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Queued operations are dropped on disconnect, as none of them can reach the
                // sensor through the lost link.
                synchronized (mOperations) {
                    mOperations.clear();
                }
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            } else {
                Log.e("mtome", "onServicesDiscovered status : " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(characteristic);
            }
            // The queue advances whether or not the read succeeded, so a failed read does not
            // stall the operations behind it.
            nextOperation(true);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queued operations, so this callback does not advance the
            // queue.
            broadcastUpdate(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            nextOperation(true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            nextOperation(true);
        }
    };

    private void broadcastUpdate(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The battery level goes out as a decimal string; every other characteristic's value goes out
     * unchanged as the raw frame.
     */
    private void broadcastUpdate(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // An empty or null value sends nothing, which also keeps value[0] below from failing.
        if (value == null || value.length == 0) {
            return;
        }
        Intent intent;
        if (UUID.fromString(SampleGattAttributes.BATTERY_LEVEL).equals(characteristic.getUuid())) {
            intent = new Intent(ACTION_BATTERY);
            // The byte is read as unsigned: 0x57 gives "87", and a raw byte of -1 gives 255.
            intent.putExtra(ACTION_BATTERY, String.valueOf(value[0] & 0xFF));
        } else {
            intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, value);
        }
        broadcastUpdate(intent);
    }

    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // False means the device has no Bluetooth adapter; connect then keeps returning false.
        return mBluetoothAdapter != null;
    }

    /**
     * Reconnects the existing GATT client for the same address; a new address closes the old
     * client first.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Same address with a live client: the existing client reconnects instead of opening a
        // second one.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        // Any previous client is closed first so only one GATT connection is held; autoConnect
        // false asks for a direct connection.
        close();
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        // The address is recorded only after connectGatt, so a reconnect to it reuses this client.
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            // Clearing the address makes the next connect, even to the same device, open a fresh
            // client.
            mBluetoothDeviceAddress = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        queue(new GattOperation() {
            @Override
            public boolean start() {
                // Runs only when its turn comes; nextOperation checks for a null client before
                // calling start.
                return mBluetoothGatt.readCharacteristic(characteristic);
            }
        });
    }

    /**
     * Enables notifications locally and on the sensor, through its client configuration
     * descriptor.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic) {
        // Without a client neither the local flag nor the descriptor write can be made, so the
        // call does nothing.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            queue(new GattOperation() {
                @Override
                public boolean start() {
                    // The descriptor value is set at run time, just before its write, since the
                    // descriptor object is shared with GATT.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    return mBluetoothGatt.writeDescriptor(descriptor);
                }
            });
        }
    }

    /**
     * Writes one frame to the sensor's send characteristic. Called from BLEManager's send thread,
     * so it never throws: a missing connection or characteristic only logs.
     */
    public void writeMessage(final byte[] data) {
        try {
            // The characteristic comes from the discovered services, so before discovery it is
            // null and the frame is only logged.
            final BluetoothGattCharacteristic characteristic = findCharacteristic(UUID.fromString(SampleGattAttributes.SEND_DATA_CHARACTERISTIC));
            if (characteristic == null) {
                Log.e("mtome", "writeMessage : no send characteristic");
                return;
            }
            queue(new GattOperation() {
                @Override
                public boolean start() {
                    // All frames share one characteristic object, so its value is set just before
                    // each write, not when queued; otherwise a later frame would overwrite an
                    // earlier one still waiting. The clone keeps later changes to the caller's
                    // array out of the frame.
                    characteristic.setValue(data.clone());
                    return mBluetoothGatt.writeCharacteristic(characteristic);
                }
            });
        } catch (Exception e) {
            Log.e("mtome", "writeMessage Exception e : " + e);
        }
    }

    /**
     * Returns the first service's match, or null when there are no services yet or none holds this
     * UUID.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        List<BluetoothGattService> services = getSupportedGattServices();
        if (services != null) {
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /**
     * True from the start of an accepted operation until its callback calls nextOperation(true).
     */
    private boolean mOperationRunning = false;

    private void queue(GattOperation operation) {
        synchronized (mOperations) {
            mOperations.add(operation);
            // An operation in flight will call nextOperation from its callback, which picks this
            // one up.
            if (mOperationRunning) {
                return;
            }
        }
        // Called outside the lock; nextOperation takes the lock again itself.
        nextOperation(false);
    }

    /**
     * Starts queued operations until one is accepted by GATT; its callback calls this again.
     */
    private void nextOperation(boolean previousFinished) {
        synchronized (mOperations) {
            if (previousFinished) {
                mOperationRunning = false;
            }
            // Refused starts move straight on: with [A, B] queued and A refused, the flag drops
            // back to false and B is started in the same call.
            while (!mOperationRunning && !mOperations.isEmpty()) {
                GattOperation operation = mOperations.poll();
                // Set before the start, because a callback may arrive inside it and move on.
                mOperationRunning = true;
                boolean started;
                try {
                    // A null client counts as not started, so after close the queue drains without
                    // calling GATT.
                    started = mBluetoothGatt != null && operation.start();
                } catch (Exception e) {
                    Log.e("mtome", "GATT operation Exception e : " + e);
                    started = false;
                }
                if (!started) {
                    mOperationRunning = false;
                }
            }
        }
    }
}
