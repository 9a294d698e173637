/*
 * Drives a BLE sensor module from the exercise activity. It scans for a device, connects through a
 * bound service, and runs a command/acknowledge handshake over GATT. Outgoing commands are built
 * by sendProtocol into 5-byte STX…ETX frames and handed to a background thread through a shared
 * array and a volatile flag. Incoming notifications arrive as broadcasts at mGattUpdateReceiver
 * and are parsed by rcvProtocol, which chains the setup steps: services discovered, battery read,
 * a one-second timer, init module, sensor type, the acc-need query and acc data, ending in the
 * activity's exercise count. Replies go to the setting screen when setting mode is on and that
 * screen exists, and otherwise to the exercise activity or an app broadcast. checkEnableBLE must
 * run before scanning because it sets the adapter, and the service binding must finish before a
 * connect.
 */
package quaneno.mtome.com.vr_cycle_movie_360.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.controller.IOnHandlerMessage;
import quaneno.mtome.com.vr_cycle_movie_360.controller.WeakRefHandler;
import quaneno.mtome.com.vr_cycle_movie_360.data.ExerciseData;

/**
 * Implements IOnHandlerMessage only so a WeakRefHandler can be built on it; handlerMessage is
 * empty, so the handler is used just for the delayed scan stop.
 */
public class BLEManager implements IOnHandlerMessage {
    /**
     * ACK and NAK are compared with the status byte, which is the third byte from the end of a
     * reply; STX and ETX open and close every 5-byte frame.
     */
    private static final byte NAK = 0x15;
    private static final byte ACK = 0x06;
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    /**
     * Command codes go in the fourth byte of an outgoing frame and are read back from the
     * second-to-last byte of a reply; 0x26, 0x28, 0x2d and 0x32 are only ever handled on receipt,
     * never sent by sendProtocol.
     */
    public static final byte CMD_INIT_MODULE = 0x22;
    /**
     * Milliseconds a scan runs before the delayed runnable in scanLeDevice stops it.
     */
    private static final long SCAN_PERIOD = 5000;
    public static final byte CMD_SENSOR_TYPE = 0x21;
    public static final byte CMD_COUNT_START = 0x23;
    public static final byte CMD_ACC_NEED_OR_NOT = 0x2e;
    /**
     * Sent as three frames coded 0x30, 0x31 and 0x32, so the reply to the third frame lands on the
     * CMD_SEND_CALIBRATION_SUCCESS case.
     */
    public static final byte CMD_SEND_CALIBRATION_GYRO = 0x30;
    public static final byte CMD_SEND_CALIBRATION_SUCCESS = 0x32;
    public static final byte CMD_COUNT_CPU_SLEEP = 0x2d;
    // acc data is sent as 0x33, 0x34, 0x35
    public static final byte CMD_SEND_ACC = 0x33;

    public static final byte CMD_COUNT_RESULT = 0x26;
    public static final byte CMD_COUNT_STOP = 0x24;
    public static final byte CMD_CALIBRATION_GYRO_START = 0x27;
    public static final byte CMD_CALIBRATION_GYRO_RESULT = 0x28;
    private DataApplication mAppData;
    /**
     * Request code passed with the enable-Bluetooth intent, so the activity's result callback sees
     * 1 for this request.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until a stop; connectBLE reads it to decide whether a scan must be
     * stopped first.
     */
    private boolean mScanning;
    private ExerciseActivity mMainActivity;
    /**
     * Filled from the paired sensor data when services are discovered; supplies the gyro and acc
     * values as decimal strings and receives the calibration result.
     */
    private ExerciseData mConnectedModule;
    private WeakRefHandler mHandler;
    /**
     * Compared against device.getAddress() in the scan callback; a match triggers the automatic
     * connect.
     */
    private String mSearchModuleUUID;
    /**
     * Set when the service binds and cleared when it unbinds; connectBLE, the GATT reads and the
     * send thread all call through it.
     */
    public BluetoothLeService mBluetoothLeService;
    private BluetoothGattCharacteristic characteristic_battery;
    /**
     * Pause in milliseconds between the 5-byte frames of a split packet, so a 15-byte packet takes
     * about 400 ms to write.
     */
    private int mSendSpeed = 200;
    /**
     * Last mapped battery level shown in the setup dialogs; it stays 0 until the first battery
     * broadcast arrives.
     */
    private int mBattery = 0;

    /**
     * In adding mode every scan result is reported to the activity, otherwise only the device
     * whose address equals mSearchModuleUUID starts a connect.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results may arrive off the main thread, so the activity's UI calls are moved
            // onto the UI thread here.
            mMainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("mtome", "get Address : " + device.getAddress());
                    if (isBLEadding)
                        mMainActivity.findedBLEModule(device);
                    else {
                        // With a null search value equals is always false, so a scan started with
                        // null never connects by itself.
                        if (device.getAddress().equals(mSearchModuleUUID)) {
                            mMainActivity.setModuleState(ExerciseActivity.CONNECT_STATE_SERVICE);
                            mMainActivity.cancelWaitingTimer();
                            mMainActivity.showDialogMsg("searching for service...");
                            mMainActivity.startWaitingForState();
                            // Stops the scan before connecting, so later results for the same
                            // address do not start a second connect.
                            connectBLE();
                        }
                    }
                }
            });
        }
    };




    /**
     * Starts the send thread right away; it then polls mSwitch for the object's whole life, and a
     * Thread can be started only once, so each BLEManager owns its own thread.
     */
    public BLEManager(DataApplication mAppData, ExerciseActivity mMainActivity) {
        this.mAppData = mAppData;
        this.mMainActivity = mMainActivity;
        mHandler = new WeakRefHandler(this);
        SendThread.start();
    }


    /**
     * Returns false when the device lacks the BLE feature or has no adapter; on true it has stored
     * the adapter that scanLeDevice and checkBluetooth rely on.
     */
    public boolean checkEnableBLE() {
        if (!this.mMainActivity
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        final BluetoothManager mBluetoothManager = (BluetoothManager) this.mMainActivity
                .getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (this.mBluetoothAdapter == null) {
            return false;
        }
        return true;

    }


    //  --------------------- Use Bluetooth Service Area --------------------- //


    private void connectBLE() {
        // Uses the stored search address, so scanDevice must have set it; mBluetoothLeService must
        // already be bound through mServiceConnection.
        Log.e("mtome", "connectBLE() Called");
        // Scanning is stopped before the GATT connect, and the flag is cleared so the delayed stop
        // in scanLeDevice has nothing left to change.
        if (this.mScanning) {
            this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
            this.mScanning = false;
        }
        Log.e("mtome2", "mBluetoothLeService : " + this.mBluetoothLeService);
        this.mBluetoothLeService.connect(this.mSearchModuleUUID);
    }

    /**
     * FLAG is only logged; any exception thrown by the service's disconnect is caught and logged,
     * so callers never see it.
     */
    public void disconnectBLE(int FLAG) {
        Log.e("mtome2", "disconnectBLE() Called!! : " + FLAG);
        try {
            if (this.mBluetoothLeService != null)
                this.mBluetoothLeService.disconnect();
        } catch (NullPointerException e) {
            Log.e("mtome2", "DisconnectException e : " + e);
        } catch (Exception e) {
            Log.e("mtome2", "DisconnectException e : " + e);
        }

    }

    /**
     * The argument is stored before scanning starts so the scan callback can compare each found
     * address with it; null leaves auto-connect off.
     */
    public void scanDevice(@Nullable String UUID) {
        this.mSearchModuleUUID = UUID;
            this.scanLeDevice(true);
    }

    /**
     * enable true starts a scan that stops itself after SCAN_PERIOD; false stops at once, though a
     * stop runnable posted earlier still runs when its time comes.
     */
    public void scanLeDevice(final boolean enable) {
        if (this.mMainActivity.getAddModuleDialog() != null)
            this.mMainActivity.getAddModuleDialog().invisibleListView(false);
        if (enable) {
            // After 5000 ms the scan is stopped, and the dialog's list is hidden if no sensor was
            // detected in that time.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (mMainActivity.getAddModuleDialog() != null
                            && mMainActivity.getAddModuleDialog().getDetectedSensorCnt() == 0)
                        mMainActivity.getAddModuleDialog().invisibleListView(true);
                }
            }, SCAN_PERIOD);

            // The flag is set before startLeScan so an early result that calls connectBLE sees the
            // scan as running and stops it.
            this.mScanning = true;
            this.mBluetoothAdapter.startLeScan(this.mLeScanCallback);
        } else {
            this.mScanning = false;
            this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
        }
    }

    /**
     * Registered when the activity binds the service; it stores the service instance so later
     * calls can reach the GATT connection.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            // A failed initialize is only logged, and the service is kept regardless.
            if(!mBluetoothLeService.initialize())
                Log.e("mtome2", "Ble Manager mServiceConnection 확인할것!!");
            Log.e("mtome3", "mServiceConnection -> onServiceConnected - Connect!!");

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on unbind; calls made after this would reach a null service.
            mBluetoothLeService = null;
        }
    };
    //  --------------------- End Use Bluetooth Service Area --------------------- //



    //  --------------------- UI Control Area --------------------- //


    public boolean checkBluetooth() {
        // If Bluetooth is off it asks the user to turn it on, but it returns the state at call
        // time, so the first call gives false while the request is still open.
        if (!this.mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.mMainActivity.startActivityForResult(enableBtIntent,
                    REQUEST_ENABLE_BT);
        }
        return this.mBluetoothAdapter.isEnabled();
    }


    /**
     * Switches between adding mode, where scan results are listed, and connect mode; it also
     * decides whether a GATT disconnect is reported to the screens.
     */
    public void addBleDeviceStep(boolean isBLEadding) {
        this.isBLEadding = isBLEadding;
    }

    /**
     * False by default, so scans auto-connect and disconnects are reported unless adding mode is
     * turned on.
     */
    private boolean isBLEadding = false;

    //  --------------------- END UI Control Area --------------------- //


    //  --------------------- BLE utils Function Area --------------------- //
    public boolean isCharacteristicWriteable(BluetoothGattCharacteristic mCharacteristic) {
        // Each check masks the characteristic's property bits; for example, a property value
        // holding only PROPERTY_WRITE_NO_RESPONSE still counts as writeable here.
        return (mCharacteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    public boolean isCharacterisitcReadable(BluetoothGattCharacteristic mCharacteristic) {
        return ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
    }

    public boolean isCharacterisiticNotifiable(BluetoothGattCharacteristic mCharacteristic) {
        return ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
    }

    public boolean isCharacterisiticIndicateable(BluetoothGattCharacteristic mCharacteristic) {
        return ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
    }
    //  --------------------- END BLE utils Function Area --------------------- //


    //  --------------------- BLE Communication Area --------------------- //

    private void startCSCMeasurement() {
        // Services are taken by position in the discovered list, index 4 for results and index 5
        // for direct writes, so the module's service order must stay fixed.
        BluetoothGattService service_result = (mBluetoothLeService.getSupportedGattServices().get(4));
        BluetoothGattCharacteristic characteristic_result = service_result.getCharacteristic(UUID.fromString(SampleGattAttributes.RECIEVE_RESULT_CHARACTERISTIC));
        BluetoothGattService service_direct_write = mBluetoothLeService.getSupportedGattServices().get(5);
        BluetoothGattCharacteristic characteristic_direct_write = service_direct_write.getCharacteristic(UUID.fromString(SampleGattAttributes.SEND_DATA_CHARACTERISTIC));
        // ENABLE NOTIFICATION OF CHANGES ON THE DATA CHARACTERISTIC FOR EACH SENSOR

        if(this.isCharacterisiticNotifiable(characteristic_result)) {
            // Turns on notifications for the result characteristic, which is how module replies
            // reach ACTION_DATA_AVAILABLE and then rcvProtocol.
            this.mBluetoothLeService.setCharacteristicNotification(characteristic_result);
        }
    }

    /**
     * Scans from the end for the last ETX and returns a copy ending at it, cutting off trailing
     * bytes; it returns null when there is no ETX.
     */
    private byte[] getDataFromBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Example: for 02 00 06 22 03 00, i=0 sees 00 and i=1 sees 03, so a 5-byte copy 02 00
            // 06 22 03 is returned.
            if (bytes[bytes.length - i - 1] == ETX) {
                byte[] mData = new byte[bytes.length - i];
                System.arraycopy(bytes, 0, mData, 0, bytes.length - i);
                return mData;
            }
        }
        return null;
    }

    /**
     * Reads the battery characteristic of the service at index 3, then subscribes to it; the value
     * comes back as the battery broadcast handled in mGattUpdateReceiver.
     */
    public void readBatteryInfo() {
        BluetoothGattService service_battery = (mBluetoothLeService.getSupportedGattServices().get(3));
        characteristic_battery = service_battery.getCharacteristic(UUID.fromString(SampleGattAttributes.BATTERY_LEVEL));
        if (this.isCharacterisitcReadable(characteristic_battery)) {
            try {
                // Blocks the calling thread for 300 ms before each GATT request, which puts space
                // between this and the notification setup done just before in startCSCMeasurement.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.mBluetoothLeService.readCharacteristic(characteristic_battery);
        }

        if (this.isCharacterisiticNotifiable(characteristic_battery)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.mBluetoothLeService.setCharacteristicNotification(characteristic_battery);
        }
    }

    /**
     * A one-shot one-second delay with empty ticks; the battery handler cancels and restarts it,
     * so repeated battery reports within a second push the init command back.
     */
    private CountDownTimer InitProtocolCDT = new CountDownTimer(1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Runs once, 1000 ms after the last restart, and opens the init → type → acc handshake.
        @Override
        public void onFinish() {
            // 센서로 시작되었는지 확인함.
            sendProtocol(BLEManager.CMD_INIT_MODULE);
        }
    };

    /**
     * Builds the frame for CMD, updates the activity's wait state for the steps that have one, and
     * hands the bytes to the send thread; unknown commands send nothing.
     */
    public void sendProtocol(byte CMD) {
        byte[] mSendData = null;
        ByteArrayOutputStream mArrayStream = new ByteArrayOutputStream();
        try {
            switch (CMD) {

                // Frame 02 00 01 21 03; unlike the other single-frame commands, its second payload
                // byte is 1.
                case CMD_SENSOR_TYPE:
                    this.mMainActivity.setModuleState(ExerciseActivity.CONNECT_STATE_TYPE);
                    this.mMainActivity.startWaitingForState();

                    mArrayStream.write(STX);
                    mArrayStream.write(0);
                    mArrayStream.write(1);
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();
                    break;
                // Frame 02 00 00 22 03; the reply to it triggers the sensor type request in
                // rcvProtocol.
                case CMD_INIT_MODULE:
                    this.mMainActivity.setModuleState(ExerciseActivity.CONNECT_STATE_INIT);
                    this.mMainActivity.startWaitingForState();
                    mArrayStream.write(STX);
                    mArrayStream.write(0);
                    mArrayStream.write(0);
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();
                    break;
                case CMD_COUNT_START:
                    mArrayStream.write(STX);
                    mArrayStream.write(0);
                    mArrayStream.write(0);
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();
                    break;
                case CMD_COUNT_STOP:
                    mArrayStream.write(STX);
                    mArrayStream.write(0);
                    mArrayStream.write(0);
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();
                    break;
                case CMD_ACC_NEED_OR_NOT:
                    mArrayStream.write(STX);
                    mArrayStream.write(0);
                    mArrayStream.write(0);
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();
                    break;
                case CMD_CALIBRATION_GYRO_START:
                    mArrayStream.write(STX);
                    mArrayStream.write(0);
                    mArrayStream.write(0);
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();
                    break;

                // Sends the three gyro axes as three frames in one 15-byte packet, each holding a
                // big-endian 16-bit value and codes CMD, CMD+1 and CMD+2.
                case CMD_SEND_CALIBRATION_GYRO:
                    this.mMainActivity.setModuleState(ExerciseActivity.CONNECT_STATE_GYRO);
                    this.mMainActivity.startWaitingForState();

                    mArrayStream.write(STX);
                    // The decimal string is parsed and cut to 16 bits; for example, 300 gives
                    // bytes 01 2C, and 65535 becomes the short -1 and still gives FF FF, so the
                    // unsigned values read in CMD_CALIBRATION_GYRO_RESULT go back out unchanged.
                    int int_gx = Integer.parseInt(this.mConnectedModule.getGyorX());
                    mArrayStream.write(ByteBuffer.allocate(2).putShort((short) int_gx).array());
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);


                    mArrayStream.write(STX);
                    int int_gy = Integer.parseInt(this.mConnectedModule.getGyorY());
                    mArrayStream.write(ByteBuffer.allocate(2).putShort((short) int_gy).array());
                    // write(int) keeps only the low 8 bits, so CMD+1 goes out as the single byte
                    // 0x31.
                    mArrayStream.write(CMD + 1);
                    mArrayStream.write(ETX);

                    mArrayStream.write(STX);
                    int int_gz = Integer.parseInt(this.mConnectedModule.getGyorZ());
                    mArrayStream.write(ByteBuffer.allocate(2).putShort((short) int_gz).array());
                    mArrayStream.write(CMD + 2);
                    mArrayStream.write(ETX);
                    // Holds 15 bytes, three frames back to back, which the send thread splits at
                    // offsets 0, 5 and 10.
                    mSendData = mArrayStream.toByteArray();

                    Log.e("mtome2", "sned G 1 : " + mSendData[2]);
                    Log.e("mtome2", "sned G 2 : " + mSendData[3]);
                    Log.e("mtome2", "sned G 3 : " + mSendData[4]);
                    Log.e("mtome2", "sned G 4 : " + mSendData[5]);
                    Log.e("mtome2", "sned G 5 : " + mSendData[6]);
                    Log.e("mtome2", "sned G 6 : " + mSendData[7]);


                    // BLE 호환성을 위해 gx, gy, gz 를 분리해서 보냄.
                    break;

                // Same layout as the gyro packet, with codes 0x33, 0x34 and 0x35; only the reply
                // to the third frame moves the setup on.
                case CMD_SEND_ACC:
                    this.mMainActivity.setModuleState(ExerciseActivity.CONNECT_STATE_ACC);
                    this.mMainActivity.startWaitingForState();

                    mArrayStream.write(STX);
                    int int_ax = Integer.parseInt(this.mConnectedModule.getAccX());
                    mArrayStream.write(ByteBuffer.allocate(2).putShort((short) int_ax).array());
                    mArrayStream.write(CMD);
                    mArrayStream.write(ETX);

                    mArrayStream.write(STX);
                    int int_ay = Integer.parseInt(this.mConnectedModule.getAccY());
                    mArrayStream.write(ByteBuffer.allocate(2).putShort((short) int_ay).array());
                    mArrayStream.write(CMD + 1);
                    mArrayStream.write(ETX);

                    mArrayStream.write(STX);
                    int int_az = Integer.parseInt(this.mConnectedModule.getAccZ());
                    mArrayStream.write(ByteBuffer.allocate(2).putShort((short) int_az).array());
                    mArrayStream.write(CMD + 2);
                    mArrayStream.write(ETX);
                    mSendData = mArrayStream.toByteArray();

                    Log.e("mtome2", "sned M 1 : " + mSendData[2]);
                    Log.e("mtome2", "sned M 2 : " + mSendData[3]);
                    Log.e("mtome2", "sned M 3 : " + mSendData[4]);
                    Log.e("mtome2", "sned M 4 : " + mSendData[5]);
                    Log.e("mtome2", "sned M 5 : " + mSendData[6]);
                    Log.e("mtome2", "sned M 6 : " + mSendData[7]);


                    // BLE 호환성을 위해 ax, ay, az 를 분리해서 보냄.
                    break;
            }
            // mSendData stays null for any command without a case, such as CMD_COUNT_RESULT, so
            // nothing is queued.
            if (mSendData == null)
                return;
            else {
                Log.e("mtome2", "Send Protocol CMD : " + String.format("%02X", CMD));
                // The array is stored before the volatile flag is set, so the send thread that
                // sees mSwitch true also sees this new array.
                this.mSendDataArray = mSendData.clone();
                this.mSwitch = true;
            }
        } catch (Exception e) {
            // A non-numeric gyro or acc string throws here and is only logged; the state update to
            // the activity has already been made, but no packet is queued.
            Log.e("mtome2", "SendProtocol Exception e : " + e);
        }
    }


    /**
     * Handoff flag between sendProtocol, which sets it, and SendThread, which clears it after the
     * write.
     */
    private volatile boolean mSwitch = false;
    private byte[] mSendDataArray;
    /**
     * Loops for as long as the thread runs, writing the current packet whenever mSwitch is set;
     * the 5-byte frames go out one per writeMessage call.
     */
    private Thread SendThread = new Thread() {
        public void run() {
            try {


                    while (true) {
                        if (mSwitch) {

                            // Exactly 5 bytes is sent as one write; any other length is treated as
                            // three frames.
                            if (mSendDataArray.length == 5)
                                mBluetoothLeService.writeMessage(mSendDataArray);

                            else {
                                // longer packets are split into 5-byte frames
                                byte[] mTempArray = new byte[5];

                                // One 5-byte buffer is reused for the three writes, with
                                // mSendSpeed milliseconds of sleep between them.
                                System.arraycopy(mSendDataArray, 0, mTempArray, 0, 5);
                                mBluetoothLeService.writeMessage(mTempArray);
                                Thread.sleep(mSendSpeed);
                                System.arraycopy(mSendDataArray, 5, mTempArray, 0, 5);
                                mBluetoothLeService.writeMessage(mTempArray);
                                Thread.sleep(mSendSpeed);
                                System.arraycopy(mSendDataArray, 10, mTempArray, 0, 5);
                                mBluetoothLeService.writeMessage(mTempArray);
                            }
                            // Cleared only after every frame is written, so the next packet waits
                            // for this one.
                            mSwitch = false;

                        } else
                            continue;
                    }

            } catch (Exception e) {
                // The catch sits outside the loop, so any exception, including a write on a null
                // service, ends the thread and no further packets are sent.
                Log.e("mtome", "SendThread Exception e : " + e);
            }
        }
    };

    /**
     * Trims the notification to its last ETX, then dispatches on the command byte D[len-2], with
     * the ACK/NAK status at D[len-3]; replies that are null or lack an ETX are ignored.
     */
    private void rcvProtocol(byte[] rawData) {
        if (rawData == null)
            return;

        Log.e("mtome2", "원데이타 : " + new String(rawData) + " // 원데이타 길이 : " + rawData.length);
        // Example: reply 02 00 06 23 03 gives command 0x23 at D[3] and status 0x06 (ACK) at D[2].
        byte[] D = this.getDataFromBytes(rawData);
        if (D == null)
            return;
        else {
            Log.e("mtome3", "CMD : " + String.format("%02X", D[D.length - 1 - 1]) + " / " + new String(D) + " / rcvData L : " + D.length);
            switch (D[D.length - 1 - 1]) {
                case CMD_SENSOR_TYPE:
                    mMainActivity.cancelWaitingTimer();
                    // On ACK the setting screen takes the result when it is open in setting mode,
                    // and otherwise the exercise setup moves on to the acc-need query.
                    if (D[D.length - 2 - 1] == ACK) {

                        // SettingActivity 가 켜져있을 경우 Broadcast 하지 않고 SettingActivity 로 바로 데이터 전달.
                        if (this.mAppData.getSensorSettingMode() && this.mAppData.getSettingActivity() != null) {
                            this.mAppData.getSettingActivity().showDialogMsg(null);
                            this.mAppData.getSettingActivity().rcvSuccessTypeChange();
                        }

                        else {
                            // sensor init -> sensor type -> acc data send -> Count start
                            // sensor init 완료 후 sensor type 확인 과정이기 때문에 0.7초 딜레이 부여.
                            try {
                                // Blocks the thread running the receiver for 700 ms before the
                                // next command goes out.
                                Thread.sleep(700);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mMainActivity.showDialogMsg("request acc data...\nRemaining battery : " + mBattery + "%");
                            this.sendProtocol(BLEManager.CMD_ACC_NEED_OR_NOT);
                        }
                    } else {
                        if (this.mAppData.getSensorSettingMode() && this.mAppData.getSettingActivity() != null) {
                            this.mAppData.getSettingActivity().rcvFailedTypeChange();
                        }
                    }
                    break;
                // The init reply's status byte is not checked; any reply with this code moves on
                // to the sensor type request after 500 ms.
                case CMD_INIT_MODULE:
                    mMainActivity.cancelWaitingTimer();
                    try {
                        mMainActivity.showDialogMsg("sending type data...\nRemaining battery : " + mBattery + "%");
                        Thread.sleep(500);
                        this.sendProtocol(BLEManager.CMD_SENSOR_TYPE);
                    } catch (Exception e) {
                        Log.e("mtome2", "Thread Error!");
                    }
                    break;
                case CMD_COUNT_START:
                    if (D[D.length - 2 - 1] == ACK) {
                        Log.e("mtome3", "측정 시작 ack!!");
                        if (this.mAppData.getSensorSettingMode() && this.mAppData.getSettingActivity() != null) {
                            this.mAppData.getSettingActivity().rcvStartCount(true);
                        }
                        else {
                            mMainActivity.rcvSuccessStartCount();
                        }
                    } else {
                        if (this.mAppData.getSensorSettingMode() && this.mAppData.getSettingActivity() != null) {
                            this.mAppData.getSettingActivity().rcvStartCount(false);
                        }
                    }
                    break;
                case CMD_COUNT_RESULT:
                    // counts arrive as big-endian 16-bit values in bytes 1..6
                    int xCnt = ((D[1]&0xff)<<8) | (D[2]&0xff);
                    int yCnt = ((D[3]&0xff)<<8) | (D[4]&0xff);
                    int zCnt = ((D[5]&0xff)<<8) | (D[6]&0xff);
                    Log.e("mtome", "xCnt : " + xCnt + " / yCnt : " + yCnt + " / zCnt : " + zCnt);

                    if (this.mAppData.getSensorSettingMode() && this.mAppData.getSettingActivity() != null) {
                        this.mAppData.getSettingActivity().rcvCount(xCnt, yCnt, zCnt);
                    } else {
                        // Outside setting mode the counts leave this class as an app broadcast
                        // with COUNT_X, COUNT_Y and COUNT_Z extras.
                        Intent intent = new Intent();
                        intent.setAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.count");
                        intent.putExtra("COUNT_X", xCnt);
                        intent.putExtra("COUNT_Y", yCnt);
                        intent.putExtra("COUNT_Z", zCnt);
                        this.broadcastUpdate(intent);
                    }

                    break;
                // The sensor sends this after it finishes counting.
                case CMD_COUNT_STOP:
                    /*
                    sensor 측에서 count 측정 완료 후 count 정지 신호를 전달 받음.
                     */
                    if (D[D.length - 2 - 1] == ACK) {
                        Log.e("mtome3", "측정 종료 ack!!");
                        if (this.mAppData.getSensorSettingMode() && this.mAppData.getSettingActivity() != null) {
                            this.mAppData.getSettingActivity().rcvStopCount();
                        }
                    } else {
                        // On a non-ACK stop reply only D[1] is logged, and no screen is told.
                        Log.e("mtome3", "Error : " + String.valueOf(D[1]));
                    }
                    break;
                case CMD_COUNT_CPU_SLEEP:
                    // The byte is sign-extended to int, so a byte with the high bit set arrives as
                    // a negative BATTERY extra.
                    int battery = D[D.length - 2 - 1];
                    // In setting mode the sleep goes straight to the setting screen, once it is
                    // open, instead of being broadcast.
                    if (!this.mAppData.getSensorSettingMode()) {
                        Intent intent = new Intent();
                        intent.putExtra("BATTERY", battery);
                        intent.setAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.sleep");
                        broadcastUpdate(intent);
                    } else if (this.mAppData.getSettingActivity() != null) {
                        this.mAppData.getSettingActivity().rcvSleep();
                    }
                    break;
                case CMD_ACC_NEED_OR_NOT:
                    try {
                        // ACK means the module wants acc data, so the acc packet is sent after 700
                        // ms; any other status skips it and starts the exercise count after 600
                        // ms.
                        if (D[D.length - 2 - 1] == ACK) {
                            mMainActivity.showDialogMsg("sending acc data...\nRemaining battery : " + mBattery + "%");
                            Thread.sleep(700);
                            this.sendProtocol(BLEManager.CMD_SEND_ACC);
                        } else {
                            Thread.sleep(600);
                            mMainActivity.showDialogMsg(null);
                            mMainActivity.startExCount();
                        }
                    } catch (Exception e) {
                        Log.e("mtome2", "Send CMD_ACC_NEED_OR_NOT e : " + e);
                    }
                    break;
                // Replies to the first two acc frames are only logged; the setup waits for the
                // third frame's reply.
                case CMD_SEND_ACC:
                    if (D[D.length - 2 - 1] == ACK)
                        Log.e("mtome", "acc 데이타 1 받음(센서)");
                    else
                        Log.e("mtome", "acc 데이타 1 받기 실패(센서)");
                    break;
                case CMD_SEND_ACC + 1:
                    if (D[D.length - 2 - 1] == ACK)
                        Log.e("mtome", "acc 데이타 2 받음(센서)");
                    else
                        Log.e("mtome", "acc 데이타 2 받기 실패(센서)");
                    break;

                // The third acc frame's reply cancels the wait timer whatever its status, but only
                // an ACK closes the dialog and starts the exercise count after 800 ms.
                case CMD_SEND_ACC + 2:
                    try {
                    mMainActivity.cancelWaitingTimer();
                        if (D[D.length - 2 - 1] == ACK) {
                            Thread.sleep(800);
                            mMainActivity.showDialogMsg(null);
                            mMainActivity.startExCount();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached by the reply to the third gyro frame, 0x30+2; on ACK it reports to the
                // activity that the gyro values were sent.
                case CMD_SEND_CALIBRATION_SUCCESS:
                    if (D[D.length - 2 - 1] == ACK) {
                        mMainActivity.showDialogMsg("request acc data...\nRemaining battery : " + mBattery + "%");
                        mMainActivity.rcvSuccessGyroSend();
                    }
                    break;
                case CMD_CALIBRATION_GYRO_RESULT:

                    mMainActivity.cancelWaitingTimer();
                    // These bytes are read from rawData rather than the trimmed D, as big-endian
                    // unsigned pairs at indices 1 to 6, for example 01 2C giving 300.
                    int X = ((rawData[1]&0xFF) << 8) | (rawData[2]&0xFF);
                    int Y = ((rawData[3]&0xFF) << 8) | (rawData[4]&0xFF);
                    int Z = ((rawData[5]&0xFF) << 8) | (rawData[6]&0xFF);
                    this.mConnectedModule.setGyroX(Integer.toString(X));
                    this.mConnectedModule.setGyroY(Integer.toString(Y));
                    this.mConnectedModule.setGyroZ(Integer.toString(Z));
                    Log.e("mtome3", "CMD_CALIBRATION_GYRO_RESULT > X("+X+"), Y("+Y+"), Z("+Z+")");
                    // Calls the setting screen with no null check, so this case expects
                    // calibration to run only while that screen is open.
                    this.mAppData.getSettingActivity().showDialogMsg(null);
                    this.mAppData.getSettingActivity().rcvFinishCalibration(Integer.toString(X), Integer.toString(Y), Integer.toString(Z));
                    break;
            }
        }
    }

    /**
     * Sent through the exercise activity's context, so receivers registered for these action
     * strings anywhere in the app get the counts and sleep notices.
     */
    private void broadcastUpdate(Intent sendIntent) {
        this.mMainActivity.sendBroadcast(sendIntent);
    }

    /**
     * Registered by the activity for the service's actions; its branches lead to rcvProtocol, the
     * battery mapping and the init timer, and run in the order the service broadcasts them.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            //  -------  Discovered Action -------  //
            if ("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.e("mtome", "ACTION_GATT_CONNECTED");
            } else if ("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.e("mtome", "ACTION_GATT_DISCONNECTED");
                // Ready mode is reset on every disconnect, even in adding mode, where the screens
                // are not told.
                mAppData.setReadyMode(0);

                if(!isBLEadding) {
                    mMainActivity.cancelWaitingTimer();

                    if (mAppData.getSensorSettingMode() && mAppData.getSettingActivity() != null) {
                        mAppData.getSettingActivity().showDialogMsg(null);
                        mAppData.getSettingActivity().sensorDisconnected();
                    } else {
                        mMainActivity.showDialogMsg(null);
                        mMainActivity.sensorDisconnected();
                    }
                }
            } else if ("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.e("mtome", "ACTION_GATT_SERVICES_DISCOVERED");
                mMainActivity.cancelWaitingTimer();
                // 모듈 서비스를 발견한 후에 데이터 송수신을 위한 subscribe
                startCSCMeasurement();
                mMainActivity.showDialogMsg("Services discovered...");
                // The paired data is loaded here, before any gyro or acc packet needs it in
                // sendProtocol.
                mConnectedModule = mAppData.getPairedSensorData();
                readBatteryInfo();

            } else if ("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // Passes the raw notification bytes to rcvProtocol; a missing extra gives null,
                // which rcvProtocol ignores.
                rcvProtocol(intent
                        .getByteArrayExtra("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.EXTRA_DATA"));
            } else if ("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.battery".equals(action)) {
                // The battery arrives as a decimal string extra and is parsed before mapping.
                int battery = Integer.parseInt(intent.getStringExtra("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.battery"));
                Log.e("mtome", "RCV Battery : " + battery);
                // Two readings from the 10–100 scale and one from a 1–5 step map to each level;
                // for example, 70 or 4 gives 80, and any other value keeps the previous mBattery.
                if (battery == 100 || battery == 90 || battery == 5)
                    mBattery = 100;
                else if (battery == 80 || battery == 70 || battery == 4)
                    mBattery = 80;
                else if (battery == 60 || battery == 50 || battery == 3)
                    mBattery = 60;
                else if (battery == 40 || battery == 30 || battery == 2)
                    mBattery = 40;
                else if (battery == 20 || battery == 10 || battery == 1)
                    mBattery = 20;


                mMainActivity.showDialogMsg("module initialization...\nRemaining battery : " + mBattery + "%");
                // cancel before start restarts the one-second delay, so the init command goes out
                // one second after the last battery report.
                InitProtocolCDT.cancel();
                InitProtocolCDT.start();
            } else {
                Log.e("mtome", "Else action : " + action);
            }
        }

    };

    //  --------------------- END BLE Communication Area --------------------- //

    @Override
    public void handlerMessage(Message msg) {

    }
}
