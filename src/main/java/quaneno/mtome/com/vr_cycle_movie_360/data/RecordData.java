/*
 * Holds an integer time and an integer key, set in the constructor and read through getters.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

public class RecordData {
    int time;
    int key;

    public RecordData(int t, int k){
        time = t;
        key = k;
    }

    public int getTime(){
        return time;
    }

    public int getKey(){
        return key;
    }

}
