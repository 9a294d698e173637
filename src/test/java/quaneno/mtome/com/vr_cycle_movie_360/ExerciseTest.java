/*
 * Drives whole rides through the app in a simulated phone and checks what each leaves behind.
 * startRide downloads and plays the 360 movie, the fake sensor pedals, and each test then checks
 * the player's count broadcast, the temporary exercise data, the main screen and the server's
 * record of today. The rides cover a normal save, a save refused because the account was withdrawn
 * and later uploaded at relaunch, and a ride left by the home button that resumes and ends when
 * the sensor goes away. The last test starts the Unity player alone with fixed extras and feeds it
 * count broadcasts directly, reading results from its broadcasts and the Unity log tag.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import backend.BackEnd;
import phone.Phone;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.UnityPlayerActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.service.ForegroundService;

public class ExerciseTest extends AppTest {

    private DataApplication app() {
        return (DataApplication) phone.app;
    }

    private String today() throws Exception {
        // Asks the server for the user's record of today in English at timezone 0; the tests
        // search the raw answer for an ex_count field.
        return post("https://www.vr-fitness.example:4443/vr_cycle/today_Exercise_Record_360", "id=" + id + "&language=en&timezone=0");
    }

    /** Pairs, downloads the 360 movie and starts it: the sensor handshake opens the Unity player. */
    private void startRide() throws Exception {
        toMovieList();
        download(R.id.iv_movie_list_down_q1);
        phone.item("lv_movie_list", 0).findViewById(R.id.ibtn_movie_list_play).performClick();
        // Playing reaches the Unity player only after the sensor handshake, so the ride waits for
        // that screen rather than for a fixed time.
        waitUntil(() -> screen() == UnityPlayerActivity.class);
        // The player listens for the sensor's counts 3 s after it resumes.
        waitFor(3500);
    }

    @Test
    public void rideFromPedallingToTheSaveOnTheServerWithForegroundService() throws Exception {
        // The play count is read before the ride, so the final check needs exactly one more play
        // whatever earlier tests left on the server.
        int plays = BackEnd.start().playCount("ForestRide");
        startRide();
        assertTrue(phone.serviceRunning(ForegroundService.class));
        phone.sensor.pedal(10);
        waitFor(4000);
        // Ten counts are five strokes of 4.2 m.
        assertEquals("5", app().getExDataFromTemp().split("/")[0]);
        // The third slash-separated field is the distance in metres: 5 strokes × 4.2 m = 21.
        assertEquals("21", app().getExDataFromTemp().split("/")[2]);
        phone.current().onBackPressed();
        waitFor(3000);
        assertEquals(ExerciseActivity.class, screen());
        assertFalse(phone.serviceRunning(ForegroundService.class));
        // 21 m is 0.021 km, shown with two decimals as 0.02.
        assertEquals("0.02", text("tv_record_total_distance"));
        // The whole server answer is the assertion message, so a failure shows what was stored.
        assertTrue(today(), today().contains("\"ex_count\":\"5\""));
        assertEquals(plays + 1, BackEnd.start().playCount("ForestRide"));
    }

    @Test
    public void failedSaveOffersARetryAndIsUploadedAtTheNextStart() throws Exception {
        startRide();
        phone.sensor.pedal(4);
        waitFor(2000);
        // The account is gone on the server before the ride is saved.
        post("https://www.vrserver.example:6443/setting/member_Withdrawal", "id=" + id + "&pw=" + form(pw));
        // Leaving the player triggers the save, which fails because the account no longer exists.
        phone.current().onBackPressed();
        waitFor(3000);
        assertEquals(string(R.string.server_fail_retry_question), text("tv_dialog_message"));
        click("btn_basic_dialog_cancel");
        // The account is made again, as from another phone; the user leaves the app and starts it again.
        register();
        phone.current().onBackPressed();
        phone.settle();
        phone.current().onBackPressed();
        phone.settle();
        // At this launch the unsaved ride is still held as temporary data, so the app asks whether
        // to upload it, and OK sends it.
        phone.launch();
        waitUntil(() -> showing("tv_dialog_message") && text("tv_dialog_message").equals(string(R.string.question_temp_data_content)));
        click("btn_basic_dialog_ok");
        waitUntil(() -> !app().hasTempData());
        // Four counts make two strokes.
        assertTrue(today(), today().contains("\"ex_count\":\"2\""));
    }

    @Test
    public void rideLeftByHomeResumesAtTheNextLaunchAndEndsWhenTheSensorIsLost() throws Exception {
        startRide();
        phone.sensor.pedal(6);
        waitFor(3000);
        // The elapsed time the player last broadcast is kept, to check that the resumed ride
        // starts from it.
        String time = lastBroadcast().getStringExtra("TIME");
        phone.home();
        // The player closes as left, and the app exits.
        assertEquals(null, screen());
        phone.launch();
        waitUntil(() -> showing("tv_dialog_message"));
        assertEquals(string(R.string.question_again_running), text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        waitUntil(() -> screen() == UnityPlayerActivity.class);
        Intent ride = phone.current().getIntent();
        assertTrue(ride.getStringExtra("MOVIE_PATH"), ride.getStringExtra("MOVIE_PATH").endsWith("/360VRFit_Cycle1_MOVIE/ForestRide.mp4"));
        // PRE_TIME carries that time into the resumed player, so the ride's clock continues
        // instead of restarting.
        assertEquals(Integer.parseInt(time), ride.getIntExtra("PRE_TIME", -1));
        waitFor(3500);
        phone.sensor.pedal(4);
        waitFor(2000);
        phone.sensor.away();
        waitUntil(() -> screen() == ExerciseActivity.class);
        // The ride so far is saved as ended by the lost sensor.
        waitUntil(() -> !app().hasTempData());
        // Five strokes: three from the six counts before home and two from the four after the
        // resume.
        assertTrue(today(), today().contains("\"ex_count\":\"5\""));
    }

    @Test
    public void unityCountsStrokesDistanceAndKcal() throws Exception {
        // A fresh phone with no login; the player is started directly, so its counting is tested
        // without pairing or a movie download.
        phone = Phone.start();
        Intent ride = new Intent(phone.app, UnityPlayerActivity.class).putExtra("MOVIE_PATH", "/movies/ForestRide.mp4")
                .putExtra("SCENE", 1).putExtra("KPC", 2).putExtra("ADJUSTMENT_DISTANT", 10).putExtra("LANGUAGE", "2");
        phone.app.startActivity(ride.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        // Waits past the player's start delay so that the first count is heard.
        waitFor(3100);
        for (int count = 1; count <= 4; count++) {
            // Each broadcast carries X from 1 to 4 and Y one less, sent 300 ms apart.
            phone.app.sendBroadcast(new Intent("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.count")
                    .putExtra("COUNT_X", count).putExtra("COUNT_Y", count - 1).putExtra("COUNT_Z", 0));
            waitFor(300);
        }
        Intent last = lastBroadcast();
        // Counts 1 and 3 are strokes: 2 strokes, 1 kcal at 2 counts a kcal, 8.4 m plus 10%.
        assertEquals("2", last.getStringExtra("COUNT"));
        assertEquals("1", last.getStringExtra("KCAL"));
        // 8.4 m plus 10% is 9.24, reported as the whole number 9.
        assertEquals("9", last.getStringExtra("KM"));
        assertEquals("DistanceTXT.setDistance(0.01)", lastUnity("DistanceTXT"));
        // The speed sent to the Unity object must not be zero while counts are arriving.
        assertFalse(lastUnity("Cycle1SetSpeed").endsWith("(0)"));
    }

    /** The player's last count broadcast. */
    private Intent lastBroadcast() {
        Intent last = null;
        // Robolectric records every broadcast the app sent; the loop keeps the last one with the
        // count action, or null if there was none.
        for (Intent sent : shadowOf(phone.app).getBroadcastIntents()) {
            if ("quaneno.mtome.com.vr_cycle_movie_360.receiver.count".equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    private String lastUnity(String object) {
        String found = null;
        // Unity calls appear as log lines tagged Unity in the form object.method(args); the last
        // line for the given object is returned, or null when there is none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(object + ".")) {
                found = item.msg;
            }
        }
        return found;
    }
}
