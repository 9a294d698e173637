/*
 * Manages the app's local SQLite database of sensor modules (table List), music tracks (Music) and
 * movie thumbnails (Thumbnail) through one lazily created shared instance. The constructor opens a
 * writable handle at once, so onCreate builds the tables on first use, and every query, insert,
 * update and delete runs through that one handle. All insert and update methods refill one shared
 * ContentValues object, clearing it first.
 */
package quaneno.mtome.com.vr_cycle_movie_360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataController extends SQLiteOpenHelper{
    private SQLiteDatabase mSqLiteDatabase;
    private ContentValues mContentValues;
    private static DataController instance;


    /**
     * The first call creates the instance with the given context; later calls return that same
     * instance and ignore their context argument.
     */
    public static DataController getDataController(Context context) {
        if(instance == null){
            instance = new DataController(context, "360Movie_sensor_info.db", null, DATABASE_VERSION);
        }
        return instance;
    }


    //Datebase 만들때 필요한 내용들
    private static final String CREATE_TABLE = "create table List("+
            "MODULE_NAME text not null, "+
            "MODULE_UUID text not null, "+
            "MODULE_TYPE integer not null, " +
            "KCAL_PER_COUNT integer not null, "+
            "GYRO_X text default null, "+
            "GYRO_Y text default null, "+
            "GYRO_Z text default null, "+
            "MAGNET_X text not null, "+
            "MAGNET_Y text not null, "+
            "MAGNET_Z text not null)";
    /**
     * One row per movie name, holding the thumbnail image bytes.
     */
    private static final String CREATE_THUMBNAIL = "create table Thumbnail("+
            "MOVIE_NAME text not null, "+
            "MOVIE_THUMBNAIL blob not null)";
    private static final String CREATE_MUSIC = "create table Music(" +
            "MUSIC_NAME text not null, " +
            "MUSIC_SINGER text not null, " +
            "MUSIC_LENGTH integer not null, " +
            "MUSIC_PLAYTIME integer not null, " +
            "MUSIC_RPM integer not null, " +
            "MUSIC_START_TIME integer not null, " +
            "MUSIC_NUMBER integer not null, " +
            "MUSIC_FILE_PATH text not null)";

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on an existing database.
     */
    private static int DATABASE_VERSION = 1;

    public DataController(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Opening here runs onCreate if the database file is new.
        mSqLiteDatabase = getWritableDatabase();
        mContentValues = new ContentValues();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
        sqLiteDatabase.execSQL(CREATE_MUSIC);
        sqLiteDatabase.execSQL(CREATE_THUMBNAIL);
    }

    //데이터 베이스 업그레이드 할 때 내용
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old, int in) {
        // Only logs the old and new version numbers; no table is altered.
        Log.e("mtome", "old : "+ old + " / new : "+ in);
    }


    @Override
    public synchronized void close() {
        mSqLiteDatabase.close();
        super.close();
    }

    /**
     * Returns distinct rows with all columns; the caller must close the cursor.
     */
    public Cursor getSensorInfo(){
        return mSqLiteDatabase.query(true, "List", null, null,null,null,null,null,null);
    }



    public Cursor getPlayMusicList(){
        return mSqLiteDatabase.query(true, "Music", null,null,null,null,null,null,null);
    }



    /**
     * The argument is matched against MUSIC_NAME. Returns 0 when no row matches, otherwise the
     * MUSIC_NUMBER of the first matching row.
     */
    public int getMusicNumber(String file_path){
        Cursor cursor =  mSqLiteDatabase.query("Music",new String[]{"MUSIC_NUMBER"},"MUSIC_NAME = ?",new String[]{file_path},null,null,null,null);
        int num = 0;
        if(cursor.getCount()==0){
            cursor.close();
            return num;
        } else {
            cursor.moveToFirst();
            num = cursor.getInt(cursor.getColumnIndex("MUSIC_NUMBER"));
            cursor.close();
            return num;
        }
    }

    /**
     * Expects a matching row to exist, for example after hasMovieThumbnail returns true. Column
     * index 1 is MOVIE_THUMBNAIL, following the column order in CREATE_THUMBNAIL.
     */
    public byte[] getMovieThumbnail(String movie_name){
        Cursor cursor = mSqLiteDatabase.query("Thumbnail",null,"MOVIE_NAME = ?",new String[]{movie_name},null,null,null,null);
        byte[] img = null;
        cursor.moveToFirst();
        img = cursor.getBlob(1);
        cursor.close();
        return img;
    }



    /**
     * True when at least one List row has this UUID.
     */
    public boolean hasUUID(String uuid){
        Cursor cursor = mSqLiteDatabase.query("List", new String[]{"MODULE_UUID"},"MODULE_UUID = ?", new String[]{uuid},null, null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return (0 < count);
    }


    public boolean hasMovieThumbnail(String movie_name){
        Cursor cursor = mSqLiteDatabase.query("Thumbnail", new String[]{"MOVIE_NAME"},"MOVIE_NAME = ?", new String[]{movie_name},null, null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return (0 < count);
    }




    //성공시 true 실패시 false를 리턴합니다
    public boolean insertMovieThumbnail(String movie_name, byte[] img){
        // Clearing matters because the ContentValues is shared: without it, columns left over from
        // an earlier insert or update would be written too.
        mContentValues.clear();
        mContentValues.put("MOVIE_NAME ",movie_name);
        mContentValues.put("MOVIE_THUMBNAIL",img);
        // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
        if(mSqLiteDatabase.insert("Thumbnail", null, mContentValues)==-1){
            return false;
        } else {
            return true;
        }

    }


    /**
     * The gyro columns are left out, so they take their null default until updateGyroData fills
     * them.
     */
    public boolean insertDBList(String module_name, String module_uuid, int module_type, int kcal_per_count, String magnet_x, String magnet_y, String magnet_z){
        mContentValues.clear();
        mContentValues.put("MODULE_NAME", module_name);
        mContentValues.put("MODULE_UUID", module_uuid);
        mContentValues.put("MODULE_TYPE", module_type);
        mContentValues.put("KCAL_PER_COUNT", kcal_per_count);
        mContentValues.put("MAGNET_X", magnet_x);
        mContentValues.put("MAGNET_Y", magnet_y);
        mContentValues.put("MAGNET_Z", magnet_z);

        if(mSqLiteDatabase.insert("List", null, mContentValues)==-1){
            return false;
        } else {
            return true;
        }
    }

    public boolean insertMusicData(String name, String singer, int lenght, int playtime, int rpm, int start_time, int number, String filePath){
        mContentValues.clear();
        mContentValues.put("MUSIC_NAME",name);
        mContentValues.put("MUSIC_SINGER",singer);
        mContentValues.put("MUSIC_LENGTH", lenght);
        mContentValues.put("MUSIC_PLAYTIME", playtime);
        mContentValues.put("MUSIC_RPM",rpm);
        mContentValues.put("MUSIC_START_TIME", start_time);
        mContentValues.put("MUSIC_NUMBER", number);
        mContentValues.put("MUSIC_FILE_PATH", filePath);

        if(mSqLiteDatabase.insert("Music", null, mContentValues)==-1){
            return false;
        } else {
            return true;
        }
    }



    /**
     * Returns the number of rows changed, which is 0 when no module has this UUID.
     */
    public int updateKaclPerCountData(String uuid, int kcal_per_count){
        mContentValues.clear();
        mContentValues.put("KCAL_PER_COUNT",kcal_per_count);
        return mSqLiteDatabase.update("List", mContentValues, "MODULE_UUID = ?",new String[]{uuid});
    }

    public int updateGyroData(String uuid, String x, String y, String z){
        mContentValues.clear();
        mContentValues.put("GYRO_X", x);
        mContentValues.put("GYRO_Y", y);
        mContentValues.put("GYRO_Z", z);
        return mSqLiteDatabase.update("List", mContentValues, "MODULE_UUID = ?",new String[]{uuid});
    }

    public int updateTypeData(String uuid, int type){
        mContentValues.clear();
        mContentValues.put("MODULE_TYPE", type);
        return mSqLiteDatabase.update("List", mContentValues, "MODULE_UUID = ?",new String[]{uuid});
    }


    /**
     * Removes every List row with this module name, not just one.
     */
    public void deleteDBList(String module_name){
        mSqLiteDatabase.delete("List","MODULE_NAME = ?", new String[]{module_name});
    }


    /**
     * Deletes all rows but keeps the table itself.
     */
    public void clearList(){
        mSqLiteDatabase.delete("List", null, null);
    }

    public void clearMusic() {
        mSqLiteDatabase.delete("Music", null, null);
    }

}
