package quaneno.mtome.com.vr_cycle_movie_360;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    void p(Phone phone, String tag) {
        System.out.println("@@" + tag + " " + phone.current().getClass().getSimpleName() + " dialog=" + phone.dialog() + " perm=" + phone.permissionPending() + phone.toasts() + phone.outside);
    }
    @Test
    public void explore() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor(4000);
        phone.view("btn_basic_dialog_ok").performClick();
        phone.settle();
        phone.answerPermissions(true);
        phone.waitFor(500);
        p(phone, "D");
        phone.view("ibtn_user_login").performClick(); phone.settle();
        p(phone, "E");
        phone.waitFor(500);
        phone.view("ibtn_user_agree").performClick(); phone.waitFor(1500);
        phone.view("ibtn_user_agree").performClick(); phone.waitFor(500);
        ((EditText) phone.view("user_login_id_input")).setText("rider7");
        ((EditText) phone.view("user_login_pw_input")).setText("pass7");
        ((EditText) phone.view("user_login_pw_confirm_input")).setText("pass7");
        ((EditText) phone.view("user_login_email_input")).setText("r7@example.com");
        phone.view("ibtn_user_signup").performClick(); phone.waitFor(1500);
        p(phone, "F");
        System.out.println("@@" + ((TextView) phone.view("tv_dialog_email_check_message")).getText());
        phone.view("iv_dialog_email_check_checkbox").performClick();
        phone.view("ibtn_dialog_email_check_ok").performClick(); phone.waitFor(300);
        p(phone, "G");
        String link = backend.BackEnd.start().mailBox(java.util.Map.of("email", "r7@example.com")).toString();
        link = link.substring(link.indexOf("https://"), link.indexOf("}", link.indexOf("https://")));
        new java.net.URL(link).openStream().readAllBytes();
        ((EditText) phone.view("user_login_id_input")).setText("rider7");
        ((EditText) phone.view("user_login_pw_input")).setText("pass7");
        phone.view("ibtn_user_login").performClick(); phone.waitFor(3000);
        p(phone, "H");
        phone.view("btn_basic_dialog_ok").performClick(); phone.settle();
        phone.answerPermissions(true); phone.waitFor(1500);
        p(phone, "I");
        phone.view("iv_instruction").performClick(); phone.settle();
        phone.view("btn_goggle_dialog_yes").performClick(); phone.settle();
        phone.view("ll_module_btn").performClick(); phone.waitFor(500);
        p(phone, "J");
        phone.item("add_list", 0).findViewById(R.id.connect).performClick(); phone.waitFor(1500);
        p(phone, "K");
        phone.view("ibtn_dialog_view_ok").performClick(); phone.waitFor(300);
        p(phone, "L");
        System.out.println("@@" + ((TextView) phone.view("tv_sensor_name")).getText());
        phone.view("ibtn_exer_start").performClick(); phone.waitFor(500);
        p(phone, "M");
        phone.view("ibtn_without_music").performClick(); phone.waitFor(1500);
        p(phone, "N");
        phone.item("lv_movie_list", 0).findViewById(R.id.iv_movie_list_down_q1).performClick(); phone.waitFor(5000);
        p(phone, "O");
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS), "360VRFit_Cycle1_MOVIE");
        System.out.println("@@DBG dir " + dir + " " + java.util.Arrays.toString(dir.list()) + " root=" + android.os.Environment.getExternalStorageDirectory());
        android.database.Cursor c = phone.app.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        System.out.println("@@DBG cursor " + c.getCount());
        String f = new java.io.File(dir, "ForestRide.mp4").getPath();
        android.media.MediaMetadataRetriever mm = new android.media.MediaMetadataRetriever(); mm.setDataSource(phone.app, android.net.Uri.parse(f));
        System.out.println("@@DBG meta " + mm.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION) + " thumb=" + android.media.ThumbnailUtils.createVideoThumbnail(f, android.provider.MediaStore.Images.Thumbnails.MINI_KIND));
        System.out.println("@@" + phone.item("lv_movie_list", 0).findViewById(R.id.ll_movie_list_info_2).getVisibility());
        phone.item("lv_movie_list", 0).findViewById(R.id.ibtn_movie_list_play).performClick(); phone.waitFor(8000);
        p(phone, "P"); System.out.println("@@frames " + phone.sensor.framesReceived);
        Object ble = ((quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication) phone.app).getBLEManager();
        System.out.println("@@DBG switch=" + org.robolectric.util.ReflectionHelpers.getField(ble, "mSwitch") + " svc=" + org.robolectric.util.ReflectionHelpers.getField(ble, "mBluetoothLeService"));
        Object svc = org.robolectric.util.ReflectionHelpers.getField(ble, "mBluetoothLeService");
        if (svc != null) System.out.println("@@DBG ops=" + org.robolectric.util.ReflectionHelpers.getField(svc, "mOperations") + " running=" + org.robolectric.util.ReflectionHelpers.getField(svc, "mOperationRunning") + " gatt=" + org.robolectric.util.ReflectionHelpers.getField(svc, "mBluetoothGatt"));
        phone.sensor.pedal(10); phone.waitFor(4000);
        p(phone, "Q");
        phone.current().onBackPressed(); phone.waitFor(3000);
        p(phone, "R");
        System.out.println("@@" + ((TextView) phone.view("tv_user_name")).getText() + " / " + ((TextView) phone.view("tv_time_view")).getText() + " / " + ((TextView) phone.view("tv_month")).getText() + " / " + ((TextView) phone.view("tv_record_total_distance")).getText() + " / " + ((TextView) phone.view("tv_record_total_kcal")).getText() + " plays=" + backend.BackEnd.start().playCount("ForestRide"));
    }
}
