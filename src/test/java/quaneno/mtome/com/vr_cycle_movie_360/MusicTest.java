/*
 * Drives the music screen end to end through AppTest's helpers. It opens the screen from the
 * drawer, previews the first track, downloads it, adds it to the play list from the second list
 * and removes it. Along the way it checks the list rows, the button images, the MP3 in the
 * Documents folder and the play list kept by DataController. Each step acts on the track the
 * previous step left behind, so the steps must run in this order.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

import quaneno.mtome.com.vr_cycle_movie_360.activity.MusicActivity;
import quaneno.mtome.com.vr_cycle_movie_360.db.DataController;

public class MusicTest extends AppTest {

    private View row(int position) {
        return phone.item("lv_music_down_list", position);
    }

    /**
     * Gives the drawable resource the button's image was built from, read through Robolectric's
     * shadow, so play and stop icons can be told apart by resource id.
     */
    private int image(View row, int id) {
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int rows() {
        return ((ListView) view("lv_music_down_list")).getCount();
    }

    @Test
    public void musicIsPreviewedDownloadedOrderedAndRemoved() throws Exception {
        toMainScreen();
        drawer("vr_music_btn");
        waitFor(1000);
        assertEquals(MusicActivity.class, screen());
        click("iv_music_setting_instruction");
        click("iv_music_setting_instruction");
        assertEquals(View.GONE, view("iv_music_setting_instruction").getVisibility());
        assertEquals(2, rows());
        assertEquals("SunnyRoad", ((TextView) row(0).findViewById(R.id.tv_music_name)).getText().toString());
        // The first row must be the 3-second SunnyRoad track, because the preview timing below
        // depends on that length.
        assertEquals("0:03", ((TextView) row(0).findViewById(R.id.tv_music_play_time)).getText().toString());

        // The preview streams from the server and stops by itself at the track's end.
        row(0).findViewById(R.id.ibtn_music_play).performClick();
        waitFor(500);
        assertEquals(R.drawable.music_stop_btn, image(row(0), R.id.ibtn_music_play));
        // At 500 + 3500 = 4000 ms after the click the 3 s track has ended, so the icon must be
        // back to play.
        waitFor(3500);
        assertEquals(R.drawable.music_play_btn, image(row(0), R.id.ibtn_music_play));

        row(0).findViewById(R.id.ibtn_music_down).performClick();
        phone.settle();
        assertEquals(string(R.string.music_down) + "SunnyRoad", text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        waitFor(1500);
        File track = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "360VRFit_Cycle1_MUSIC/SunnyRoad.mp3");
        // The downloaded file must be as long as the server's copy under BackEnd.HOME, so a
        // partial download fails here.
        assertEquals(new File(backend.BackEnd.HOME, "files/music/SunnyRoad.mp3").length(), track.length());
        // The downloaded track leaves this list, so 2 rows become 1.
        assertEquals(1, rows());

        click("ibtn_music_setting_list");
        waitFor(1000);
        assertEquals(1, rows());
        row(0).findViewById(R.id.ibtn_music_down).performClick();
        waitFor(300);
        // In this list the down button must switch its image to music_1 and put the track into the
        // play list stored by DataController.
        assertEquals(R.drawable.music_1, image(row(0), R.id.ibtn_music_down));
        assertEquals(1, DataController.getDataController(phone.app).getPlayMusicList().getCount());

        row(0).findViewById(R.id.ll_infos_box).performLongClick();
        phone.settle();
        assertEquals(string(R.string.music_remove) + "SunnyRoad", text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        waitFor(1500);
        assertEquals(string(R.string.success_remove), lastToast());
        // Removal must delete the MP3 from the Documents folder as well as remove the play list
        // entry.
        assertFalse(track.exists());
        assertEquals(0, DataController.getDataController(phone.app).getPlayMusicList().getCount());
    }
}
