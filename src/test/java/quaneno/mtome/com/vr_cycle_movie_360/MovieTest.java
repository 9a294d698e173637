/*
 * Exercises the movie list: its 360 and 2D tabs, downloads into the public Documents folder and
 * their deletion, the user's own videos, and failures. The failures come from a missing server
 * file, an unreadable movie image and a lost network. Test server files under BackEnd.HOME are
 * renamed away to cause failures and renamed back in finally blocks, so later tests find them in
 * place. Rows are read from the list views through phone.item, by position and view id.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import backend.BackEnd;
import quaneno.mtome.com.vr_cycle_movie_360.activity.UnityPlayerActivity;
import quaneno.mtome.com.vr_cycle_movie_360.service.DownloadService;

public class MovieTest extends AppTest {

    private File folder() {
        // Downloads land in this folder under the shared Documents directory, and played movies
        // are opened from it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "360VRFit_Cycle1_MOVIE");
    }

    private String row(int position, int id) {
        return ((TextView) phone.item("lv_movie_list", position).findViewById(id)).getText().toString();
    }

    @Test
    public void movieListShows360And2dTabs() throws Exception {
        toMovieList();
        // The goggle answer opened the 360 tab.
        assertTrue(view("ibtn_360").isSelected());
        assertEquals(1, ((ListView) view("lv_movie_list")).getCount());
        assertEquals("ForestRide", row(0, R.id.tv_movie_list_tile));
        assertEquals("00:02", row(0, R.id.tv_movie_list_running_time));
        click("ibtn_2d_short");
        assertEquals(1, ((ListView) view("lv_movie_list")).getCount());
        assertEquals("CityRide", row(0, R.id.tv_movie_list_tile));
    }

    @Test
    public void downloadedMovieIsListedAsDownloadedAndCanBeDeleted() throws Exception {
        toMovieList();
        download(R.id.iv_movie_list_down_q2);
        File movie = new File(folder(), "ForestRide.mp4");
        // The second quality button fetches the server's 2k file, so the saved file has exactly
        // that file's length.
        assertEquals(new File(BackEnd.HOME, "files/movies_2k/ForestRide.mp4").length(), movie.length());
        assertEquals(View.VISIBLE, phone.item("lv_movie_list", 0).findViewById(R.id.ll_movie_list_info_2).getVisibility());
        // The download service has stopped once the file is complete.
        assertFalse(phone.serviceRunning(DownloadService.class));

        phone.item("lv_movie_list", 0).findViewById(R.id.ibtn_movie_lilst_remove).performClick();
        // After 3.5 s the removal is confirmed by a toast, the file is gone and the row's first
        // info layout is visible again.
        waitFor(3500);
        assertEquals(string(R.string.success_remove), phone.toasts().get(phone.toasts().size() - 1));
        assertFalse(movie.exists());
        assertEquals(View.VISIBLE, phone.item("lv_movie_list", 0).findViewById(R.id.ll_movie_list_info_1).getVisibility());
    }

    @Test
    public void usersOwnVideosAreListedAndPlayed() throws Exception {
        toMovieList();
        click("ibtn_my_content_1");
        waitFor(1000);
        assertEquals(View.VISIBLE, view("ll_my_content_parent_empty").getVisibility());
        // A server movie's file is not the user's own; a video under another name is.
        phone.video(new File(BackEnd.HOME, "files/movies/CityRide.mp4").getPath());
        File mine = new File(Files.createTempDirectory("videos").toFile(), "MyRide.mp4");
        Files.copy(new File(BackEnd.HOME, "files/movies/CityRide.mp4").toPath(), mine.toPath());
        phone.video(mine.getPath());
        // Switching to the 360 tab and back reloads the own-content list, so the newly added
        // videos are found.
        click("ibtn_360");
        click("ibtn_my_content_1");
        waitFor(1000);
        assertEquals(1, ((ListView) view("lv_user_movie_list")).getCount());
        assertEquals("MyRide.mp4", ((TextView) phone.item("lv_user_movie_list", 0).findViewById(R.id.tv_movie_list_tile)).getText().toString());
        phone.item("lv_user_movie_list", 0).findViewById(R.id.ibtn_movie_list_play).performClick();
        waitUntil(() -> screen() == UnityPlayerActivity.class);
        // The player receives the file's path under the movie folder, not the temporary path where
        // the video was found.
        assertEquals(new File(folder(), "MyRide.mp4").getPath(), phone.current().getIntent().getStringExtra("MOVIE_PATH"));
        // Played as a 2D video: the "play as 360" box is not ticked.
        assertEquals(3, phone.current().getIntent().getIntExtra("SCENE", 0));
    }

    @Test
    public void aMovieTheServerDoesNotHaveEndsTheDownload() throws Exception {
        toMovieList();
        File onServer = new File(BackEnd.HOME, "files/movies/ForestRide.mp4");
        File hidden = new File(BackEnd.HOME, "files/movies/ForestRide.hidden");
        // The server's file is hidden by renaming; asserting the rename makes sure the test really
        // runs without the file.
        assertTrue(onServer.renameTo(hidden));
        try {
            phone.item("lv_movie_list", 0).findViewById(R.id.iv_movie_list_down_q1).performClick();
            waitFor(1000);
            waitUntil(() -> !phone.serviceRunning(DownloadService.class));
            waitUntil(() -> phone.item("lv_movie_list", 0).findViewById(R.id.ll_down_choice_parent).getVisibility() == View.VISIBLE);
            assertFalse(new File(folder(), "ForestRide.mp4").exists());
        } finally {
            // The file is restored whether or not the test failed.
            hidden.renameTo(onServer);
        }
    }

    @Test
    public void aFailedMovieListShowsTheServerErrorAndReportsIt() throws Exception {
        toMainScreen();
        pair();
        // The server cannot read a movie's image and answers the list with an error.
        File image = new File(BackEnd.HOME, "files/ForestRide.png");
        File hidden = new File(BackEnd.HOME, "files/ForestRide.hidden");
        var server = BackEnd.start();
        // The number of error mails before the failure is the baseline, so the wait below needs
        // only one new report.
        int reports = server.errorMails().size();
        assertTrue(image.renameTo(hidden));
        try {
            click("ibtn_exer_start");
            // Starting an exercise without music requests the movie list, which the server now
            // answers with an error.
            click("ibtn_without_music");
            waitUntil(() -> showing("tv_dialog_message"));
            assertEquals(string(R.string.server_response_error), text("tv_dialog_message"));
            waitUntil(() -> server.errorMails().size() > reports);
        } finally {
            hidden.renameTo(image);
        }
    }

    @Test
    public void lostNetworkStopsTheDownload() throws Exception {
        toMovieList();
        phone.item("lv_movie_list", 0).findViewById(R.id.iv_movie_list_down_q1).performClick();
        File movie = new File(folder(), "ForestRide.mp4");
        // The network is cut once the file has started to appear, so the download is interrupted
        // midway.
        waitUntil(movie::exists);
        phone.network(false);
        assertEquals(string(R.string.cancel_video_downloading), lastToast());
        assertFalse(phone.serviceRunning(DownloadService.class));
        // The partial file is deleted.
        waitUntil(() -> !movie.exists());
        // The download's end, on its own thread, finds no network and the row offers the download again.
        waitUntil(() -> phone.item("lv_movie_list", 0).findViewById(R.id.ll_down_choice_parent).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.wifi_fail), lastToast());
    }
}
