/*
 * Checks app rules without the UI: CycleLevelInterface's level table and watt formula, and
 * MovieCounter's JSON tally of plays. It also checks how HttpPostJSONResult splits a URL at '@'
 * into address and body when posting to the BackEnd replacement server. Only the last test starts
 * that server.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quaneno.mtome.com.vr_cycle_movie_360.controller.HttpPostJSONResult;
import quaneno.mtome.com.vr_cycle_movie_360.data.CycleLevelInterface;
import quaneno.mtome.com.vr_cycle_movie_360.data.MovieCounter;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void cycleLevelScheduleWattsAndStartLevelKeepTheirBounds() {
        // A first argument past 30 gives 0, but a second argument past the schedule's end throws
        // instead, as the try below expects.
        assertEquals(15, CycleLevelInterface.getLevel(4, 2));
        assertEquals(30, CycleLevelInterface.getLevel(30, 30));
        assertEquals(0, CycleLevelInterface.getLevel(31, 1));
        try {
            CycleLevelInterface.getLevel(4, 5);
            throw new AssertionError("a position past the schedule must not give a level");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // A reading the formula would make negative gives 0, as at level 30 with 0. At level 1, 26
        // gives 0 and 27 gives 1. At level 30, 60 gives round(6.0694·60 − 78.2891) = round(285.87)
        // = 286.
        assertEquals(0, CycleLevelInterface.calWatt(26, 1));
        assertEquals(1, CycleLevelInterface.calWatt(27, 1));
        assertEquals(0, CycleLevelInterface.calWatt(0, 30));
        assertEquals(Math.round(6.0694F * 60 - 78.2891F), CycleLevelInterface.calWatt(60, 30));
        // Start levels exist only for 1 to 30, so 0 and 31 both give 0; 7 starts at 4 and 30 at
        // 15.
        assertEquals(1, CycleLevelInterface.getStartLevel(1));
        assertEquals(4, CycleLevelInterface.getStartLevel(7));
        assertEquals(15, CycleLevelInterface.getStartLevel(30));
        assertEquals(0, CycleLevelInterface.getStartLevel(0));
        assertEquals(0, CycleLevelInterface.getStartLevel(31));
    }

    @Test
    public void movieCounterCountsPlaysInPlaylistOrderAsJson() throws Exception {
        // Paths are joined by ':'. After two updateCount calls, the data object must hold keys "0"
        // and "1", with a movie titled ForestRide at 2 and any other at 1.
        MovieCounter counter = new MovieCounter("/m/ForestRide.mp4:/m/CityRide.mp4");
        counter.updateCount();
        counter.updateCount();
        JSONObject data = counter.getMovieCountJson().getJSONObject("data");
        assertEquals(2, data.length());
        for (int i = 0; i < 2; i++) {
            JSONObject movie = data.getJSONObject(String.valueOf(i));
            assertEquals(movie.getString("title").equals("ForestRide") ? 2 : 1, movie.getInt("count"));
        }
    }

    @Test
    public void httpPostJsonResultPostsTheTextAfterTheFirstAt() throws Exception {
        backend.BackEnd.start();
        // The id is taken from the clock and kept to five digits, so separate runs almost surely
        // use different ids.
        String id = "p" + System.nanoTime() / 1000 % 100000;
        JSONObject login = HttpPostJSONResult.httpPostJSONObjectFromURL("https://www.fitserver.example:4443/vr_cycle/member_Login_360@id=" + id + "&pw=secret1");
        // Logging in with an id that was never joined must be refused with service_err_001.
        assertEquals("service_err_001", login.getString("reason"));
        // A second '@' ends the body: the e-mail arrives cut and is refused.
        JSONObject join = HttpPostJSONResult.httpPostJSONObjectFromURL("https://www.vrserver.example:4443/vr_cycle/member_Join@id="
                + id + "&pw=secret1&timezone=0&email=" + id + "@example.com");
        assertEquals("service_err_011", join.getString("reason"));
        // A calibration answer has neither SUCCESS nor FAIL, so no line is taken.
        assertNull(HttpPostJSONResult.httpPostJSONObjectFromURL("https://www.server.example:6443/setting/get_Calibration@uu_id=x"));
    }
}
