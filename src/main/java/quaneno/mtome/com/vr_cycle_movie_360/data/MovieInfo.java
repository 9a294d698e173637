/*
 * Holds the details of one movie: file path and name, title, type, play time, preview image,
 * description, two file volume strings and the low_q and high_q values. The constructor stores
 * each argument as passed, with no checks, and since there are no setters the getters return those
 * same values for the object's whole life.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

import android.graphics.Bitmap;

public class MovieInfo {
    private String filePathString;
    private String fileName;
    private String title;
    private int type;
    private int playTime;
    private Bitmap image;
    private String description;
    private String fileVolume;
    private String fileVolume2k;

    private String low_q;
    private String high_q;

    /**
     * The Bitmap reference is kept as given, so any later change to that Bitmap object shows
     * through getImage.
     */
    public MovieInfo(String filePathString, String fileName, String title, int type, int playTime, Bitmap image, String description,
                     String fileVolume, String fileVolume2k, String low_q, String high_q) {
        this.filePathString = filePathString;
        this.fileName = fileName;
        this.title = title;
        this.type = type;
        this.playTime = playTime;
        this.image = image;
        this.description = description;
        this.fileVolume = fileVolume;
        this.fileVolume2k = fileVolume2k;
        this.low_q = low_q;
        this.high_q = high_q;
    }
    public String getFilePathString() {
        return filePathString;
    }
    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getPlayTime() {
        return playTime;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getFileVolume() {
        return fileVolume;
    }

    public String getFileVolume2k() {
        return fileVolume2k;
    }

    public String getLow_q() {
        return low_q;
    }

    public String getHigh_q() {
        return high_q;
    }
}
