package quaneno.mtome.com.vr_cycle_movie_360.bluetooth;

/**
 * GATT characteristic UUIDs of the cadence sensor. BATTERY_LEVEL and CLIENT_CHARACTERISTIC_CONFIG
 * are the Bluetooth SIG assigned numbers; the result and send characteristics are the sensor's
 * own.
 */
public class SampleGattAttributes {
    public static final String RECIEVE_RESULT_CHARACTERISTIC = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String SEND_DATA_CHARACTERISTIC = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
