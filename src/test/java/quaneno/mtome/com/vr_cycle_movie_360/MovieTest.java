package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import backend.BackEnd;
import quaneno.mtome.com.vr_cycle_movie_360.service.DownloadService;

public class MovieTest extends AppTest {

    private File folder() {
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
        assertEquals(new File(BackEnd.HOME, "files/movies_2k/ForestRide.mp4").length(), movie.length());
        assertEquals(View.VISIBLE, phone.item("lv_movie_list", 0).findViewById(R.id.ll_movie_list_info_2).getVisibility());
        assertFalse(phone.serviceRunning(DownloadService.class));

        phone.item("lv_movie_list", 0).findViewById(R.id.ibtn_movie_lilst_remove).performClick();
        waitFor(3500);
        assertEquals(string(R.string.success_remove), phone.toasts().get(phone.toasts().size() - 1));
        assertFalse(movie.exists());
        assertEquals(View.VISIBLE, phone.item("lv_movie_list", 0).findViewById(R.id.ll_movie_list_info_1).getVisibility());
    }

    @Test
    public void usersOwnVideosAreListed() throws Exception {
        toMovieList();
        click("ibtn_my_content_1");
        waitFor(1000);
        assertEquals(View.VISIBLE, view("ll_my_content_parent_empty").getVisibility());
        folder().mkdirs();
        Files.copy(new File(BackEnd.HOME, "files/movies/CityRide.mp4").toPath(), new File(folder(), "MyRide.mp4").toPath());
        click("ibtn_360");
        click("ibtn_my_content_1");
        waitFor(1000);
        assertEquals(1, ((ListView) view("lv_user_movie_list")).getCount());
        assertEquals("MyRide.mp4", ((TextView) phone.item("lv_user_movie_list", 0).findViewById(R.id.tv_movie_list_tile)).getText().toString());
    }

    @Test
    public void lostNetworkStopsTheDownload() throws Exception {
        toMovieList();
        phone.item("lv_movie_list", 0).findViewById(R.id.iv_movie_list_down_q1).performClick();
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitFor(100);
        assertEquals(string(R.string.cancel_video_downloading), lastToast());
        assertFalse(phone.serviceRunning(DownloadService.class));
    }
}
