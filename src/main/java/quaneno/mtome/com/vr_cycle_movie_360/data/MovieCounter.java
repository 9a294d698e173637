/*
 * Tracks how often each movie of a colon-separated playlist comes up while the playlist plays in a
 * loop, and reports the tallies as JSON. The constructor keys each entry by the text after its
 * last slash, sets every tally to zero, then counts the first entry once. Each updateCount call
 * moves a wrapping position forward and counts the entry there, and getMovieCountJson reads the
 * tallies without changing them.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieCounter {
    private Map<String , Integer> movieNameMap = new HashMap<>();
    private String[] movieNames;
    private int movieCnt = 0;
    private int cnt = 0;

    public MovieCounter(String playListString){
        String[] movieList = playListString.split(":");
        movieNames = new String[movieList.length];
        movieCnt = movieList.length;

        for(int i =0 ; i < movieCnt; i++){
            // For example, "dir/ride.mp4" becomes "ride.mp4"; entries with the same file name
            // share one tally.
            movieNames[i] = movieList[i].split("/")[movieList[i].split("/").length-1];
            movieNameMap.put(movieNames[i], 0);
        }

        movieNameMap.put(movieNames[0], movieNameMap.get(movieNames[0])+1);
    }

    public void updateCount() {
        cnt++;
        // With three movies the position goes 1, 2, 0, so the third call counts the first movie
        // again.
        if(cnt == movieCnt){
            cnt = 0;
        }
        movieNameMap.put(movieNames[cnt], (movieNameMap.get(movieNames[cnt])+1));
    }

    public JSONObject getMovieCountJson(){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        int index = 0;
        Iterator<?> keys = movieNameMap.keySet().iterator();
        try {
            while (keys.hasNext()) {
                String key = keys.next().toString();
                JSONObject value = new JSONObject();
                // Drops the last four characters, so "ride.mp4" is titled "ride"; entries come out
                // in HashMap order, not playlist order.
                value.put("title", key.substring(0, key.length() - 4));
                value.put("count", movieNameMap.get(key));
                data.put(index + "", value);
                index++;
            }
            obj.put("data", data);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
