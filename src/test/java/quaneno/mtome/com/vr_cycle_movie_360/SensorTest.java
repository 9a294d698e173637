/*
 * Exercises sensor pairing, the sensor setting screen, and the sensor dialog's delete and kcal
 * actions against the phone's simulated sensor and the BackEnd replacement. Pairing stores the
 * server's calibration for the sensor's address both in DataApplication and in the sensor table
 * that column() reads. The setting screen tests count pedal strokes, calibrate, and check how the
 * screen reacts to a raw frame and to a lost sensor. Most tests begin with toMainScreen and
 * pair(), and toSettingScreen chains those with opening SettingActivity.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.SeekBar;

import org.junit.Test;

import phone.Sensor;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.SettingActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.ExerciseData;
import quaneno.mtome.com.vr_cycle_movie_360.db.DataController;

public class SensorTest extends AppTest {

    private DataApplication app() {
        return (DataApplication) phone.app;
    }

    /**
     * Reads one column of the first stored sensor row. With no paired sensor the cursor has no
     * first row, so call this only after pairing.
     */
    private String column(String name) {
        Cursor cursor = DataController.getDataController(phone.app).getSensorInfo();
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    @Test
    public void pairingStoresTheServersCalibrationAndTheChosenMaxLevel() throws Exception {
        toMainScreen();
        click("ll_module_btn");
        waitFor(500);
        // The simulated sensor must be the first row the scan lists.
        assertEquals(Sensor.NAME, ((android.widget.TextView) phone.item("add_list", 0).findViewById(R.id.device_name)).getText().toString());
        phone.item("add_list", 0).findViewById(R.id.connect).performClick();
        waitFor(1500);
        assertEquals(string(R.string.success_module_regi), lastToast());
        ((SeekBar) view("seekbar_lvl_setting")).setProgress(6);
        click("ibtn_dialog_view_ok");
        assertEquals(7, app().getCycleMaxLevel());
        ExerciseData sensor = app().getPairedSensorData();
        assertEquals(Sensor.ADDRESS, sensor.getUUID());
        // This is the calibration the server holds for Sensor.ADDRESS; y = -35 is later stored as
        // the unsigned 16-bit value 65536 − 35 = 65501.
        assertEquals("120/-35/8", sensor.getAccX() + "/" + sensor.getAccY() + "/" + sensor.getAccZ());
        assertEquals(Sensor.NAME, text("tv_sensor_name"));
        // A paired sensor shows MORE on the add button, and removing it turns the button back to
        // +ADD.
        assertEquals("MORE", text("ibtn_sensor_add"));
    }

    @Test
    public void anUnregisteredSensorIsRefused() throws Exception {
        toMainScreen();
        // A sensor whose address the server has no calibration for.
        phone.sensor.advertiseAs("00:11:22:33:44:55");
        click("ll_module_btn");
        waitUntil(() -> rows("add_list") > 0);
        phone.item("add_list", 0).findViewById(R.id.connect).performClick();
        waitUntil(() -> showing("tv_dialog_message"));
        assertEquals(string(R.string.undefine_module), text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        assertEquals("Add Sensor", text("tv_sensor_name"));
        // A refused sensor must leave nothing in the sensor table.
        assertEquals(0, DataController.getDataController(phone.app).getSensorInfo().getCount());
    }

    /**
     * Pairs the default sensor and opens SettingActivity from the sensor dialog, returning only
     * once that screen is current.
     */
    private void toSettingScreen() throws Exception {
        toMainScreen();
        pair();
        click("ll_module_btn");
        click("ibtn_sensor_setting_page");
        waitUntil(() -> screen() == SettingActivity.class);
    }

    @Test
    public void settingScreenCountsPedallingAndCalibrates() throws Exception {
        toSettingScreen();
        click("btn_count_test");
        waitFor(300);
        assertEquals(string(R.string.start_measurement), lastToast());
        assertEquals("Stop", text("btn_count_test"));
        phone.sensor.pedal(5);
        waitFor(2000);
        // Five counts are three strokes: odd counts round up.
        assertEquals("3", text("tv_count_view"));
        click("btn_calibration_setting");
        // Calibration is refused while a count test runs, so the test stops the count first.
        assertEquals(string(R.string.need_stop_measurement), lastToast());
        click("btn_count_test");
        waitFor(300);
        assertEquals("Ready", text("tv_count_view"));
        assertEquals(string(R.string.stop_measurement), lastToast());

        click("btn_calibration_setting");
        waitFor(500);
        assertEquals(string(R.string.success_calibration), lastToast());
        // The sensor reports its resting offsets, the values paired from the server (y as unsigned).
        assertEquals("120/65501/8", column("GYRO_X") + "/" + column("GYRO_Y") + "/" + column("GYRO_Z"));

        phone.sensor.sleep();
        waitFor(300);
        // A sleeping sensor shows Sleep in the count view, and back returns to ExerciseActivity.
        assertEquals("Sleep", text("tv_count_view"));
        click("ibtn_back");
        assertEquals(ExerciseActivity.class, screen());
    }

    @Test
    public void framesAreReadUpToTheirLastEtxANakFailsTheCountTestAndALostSensorClosesTheScreen() throws Exception {
        toSettingScreen();
        // A start refused by the sensor, with two stray bytes after the frame's end.
        Intent frame = new Intent("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.EXTRA_DATA", new byte[]{0x02, 0x00, 0x15, 0x23, 0x03, 0x00, 0x7F});
        // setPackage limits delivery to receivers in the app's own package.
        phone.app.sendBroadcast(frame.setPackage(phone.app.getPackageName()));
        waitFor(100);
        // The refusal must show fail_start_test and leave the button at Start, so the two bytes
        // after the 0x03 must not stop the frame from being handled.
        assertEquals(string(R.string.fail_start_test), lastToast());
        assertEquals("Start", text("btn_count_test"));
        // The sensor goes out of range: the setting screen closes.
        phone.sensor.away();
        phone.settle();
        assertEquals(string(R.string.disconnected_sensor), lastToast());
        assertEquals(ExerciseActivity.class, screen());
    }

    @Test
    public void removingTheSensorClearsIt() throws Exception {
        toMainScreen();
        pair();
        click("ll_module_btn");
        click("ibtn_sensor_delete");
        // Delete first asks for confirmation, and the sensor is cleared only after OK.
        assertEquals(string(R.string.sensor_conn_out), text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        assertEquals(string(R.string.success_remove_sensor), lastToast());
        assertEquals("Add Sensor", text("tv_sensor_name"));
        assertEquals("+ADD", text("ibtn_sensor_add"));
        assertEquals(0, DataController.getDataController(phone.app).getSensorInfo().getCount());
    }

    @Test
    public void kcalPerCountIsSaved() throws Exception {
        toMainScreen();
        pair();
        click("ll_module_btn");
        click("ibtn_kcal_setting");
        ((SeekBar) view("seekbar_kcal_setting")).setProgress(14);
        click("ibtn_dialog_view_ok");
        assertEquals(string(R.string.success_save), lastToast());
        assertEquals(15, app().getPairedSensorData().getKpc());
        assertEquals("15", column("KCAL_PER_COUNT"));
    }
}
