/*
 * Describes one music track by name, artist, play time, RPM, start point and length, plus a number
 * that can be set after construction, and maps the track's name to its mp3 file on shared storage.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class MusicData {
    private String mName, mArtist;
    private int mPlayTime, mRPM, mLength, mStartPoint;
    /**
     * Stays 0 until setNumber is called.
     */
    private int mNumber = 0;

    /**
     * The rmp argument is the value stored as the RPM.
     */
    public MusicData(String name, String artist, int time, int rmp, int startPoint, int length) {
        mName = name;
        mArtist = artist;
        mPlayTime = time;
        mRPM = rmp;
        mStartPoint = startPoint;
        mLength = length;
    }
    public String getName() {
        return mName;
    }
    public String getArtist() {
        return mArtist;
    }
    public int getPlayTime() {
        return mPlayTime;
    }
    public int getRPM() {
        return mRPM;
    }
    public int getLength() {
        return mLength;
    }
    public int getStartPoint() {
        return mStartPoint;
    }
    /**
     * Above Android 10 (API level Q) the file sits under the public Documents directory, otherwise
     * under the external storage root; a track named "intro" resolves to
     * 360VRFit_Cycle1_MUSIC/intro.mp3 inside either. The File is only built here, never checked
     * for existence.
     */
    public File getFile() {
        File file;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/360VRFit_Cycle1_MUSIC/"+mName+".mp3");
        }else{
            file = new File(Environment.getExternalStorageDirectory(), "/360VRFit_Cycle1_MUSIC/"+mName+".mp3");
        }
        return file;
    }
    public void setNumber(int num) {
        mNumber = num;
    }
    public int getNumber() {
        return mNumber;
    }
}
