/*
 * Plain mutable holder pairing a name with a uuid string.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

public class AddData {
    public String name;
    public String uuid;
    public AddData(String name, String uuid){
        this.name = name;
        this.uuid = uuid;
    }

}
