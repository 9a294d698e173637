/*
 * Carries a name, a uuid string, integer type and kpc values, and three gyro plus three
 * accelerometer axis values stored as strings. Name, uuid, type and kpc are set only by the
 * constructor; the six axis values can also be replaced later through their setters.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

public class ExerciseData {
    private String mName;
    private String mUUID;
    private String mGyroX;
    private String mGyroY;
    private String mGyroZ;
    private String mAccX;
    private String mAccY;
    private String mAccZ;
    private int type;
    private int kpc;

    /**
     * Argument order is name, uuid, type, kpc, then gyro X, Y, Z and acc X, Y, Z. None of the
     * String parameters are checked, so swapped or null axis values are stored as given.
     */
    public ExerciseData(String name, String uuid, int type, int kpc, String gyroX, String gyroY, String gyroZ, String accX, String accY, String accZ){
        mName = name;
        mUUID = uuid;
        this.type = type;
        this.kpc = kpc;
        mGyroX = gyroX;
        mGyroY = gyroY;
        mGyroZ = gyroZ;
        mAccX = accX;
        mAccY = accY;
        mAccZ = accZ;
    }

    public void setGyroX(String gyorX) { mGyroX = gyorX; }
    public void setGyroY(String gyorY) { mGyroY = gyorY; }
    public void setGyroZ(String gyorZ) { mGyroZ = gyorZ; }
    public void setAccX(String accX) { mAccX = accX; }
    public void setAccY(String accY) { mAccY = accY; }
    public void setAccZ(String accZ) { mAccZ = accZ; }

    public String getmExerName() { return mName; }
    public String getUUID() { return mUUID; }
    public int getKpc() { return kpc; }
    public int getType() { return type; }
    public String getGyorX() { return mGyroX; }
    public String getGyorY() { return mGyroY; }
    public String getGyorZ() { return mGyroZ; }
    public String getAccX() { return mAccX; }
    public String getAccY() { return mAccY; }
    public String getAccZ() { return mAccZ; }
}
