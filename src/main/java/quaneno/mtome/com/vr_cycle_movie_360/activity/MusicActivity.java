/*
 * Shows a list of music tracks from a server and lets the user download, delete, stream-preview
 * and choose downloaded tracks for a numbered playlist kept through DataController. onCreate calls
 * initView, which scans the local music folder, reads the stored playlist, builds both adapters
 * and queues a list request. The server reply reaches rcvJsonResult, which splits the tracks into
 * all tracks and tracks not yet on disk; mHandler then redraws whichever tab mViewToggle selects.
 * Most list and dialog updates go through mHandler messages. The confirm methods store
 * mSelectMusicData before the download or remove methods read it.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.HasMusicAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.MusicAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.MusicData;
import quaneno.mtome.com.vr_cycle_movie_360.db.DataController;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.BasicDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.DownLoadingDialog;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.LoadingDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpMusicListThread;

/**
 * Keeps several lists that are rebuilt from two sources: the server reply and the file names in
 * the local music folder.
 */
public class MusicActivity extends Activity {

    private DataController mDataController;
    private BasicDialogView mBasicDialogView;
    private LoadingDialogView mLoadingDialogView;
    private DownLoadingDialog mDownDialogView;
    private DataApplication mAppData;

    private ImageView mInstructionView;

    private ListView mLvMusicList;
    private MusicAdapter mMusicAdapter;
    private HasMusicAdapter mHasMusicAdapter;

    private MediaPlayer mediaPlayer;

    /**
     * Every track from the last parsed server reply, whether or not its file is on disk.
     */
    private ArrayList<MusicData> mAl_MusicList = new ArrayList<>();
    /**
     * Server tracks whose title has no matching local file; the download tab shows these.
     */
    private ArrayList<MusicData> mAl_emptyMusicList = new ArrayList<>();
    /**
     * Server tracks that do have a local file, with their playlist number; the downloaded tab
     * shows these.
     */
    private ArrayList<MusicData> mAl_HasMusicList = new ArrayList<>();
    private ArrayList<MusicData> mAl_CheckedMusicList = new ArrayList<>();
    /**
     * Names of the files in the music folder with their last four characters cut off. It is
     * rebuilt by getMusicFileNameList.
     */
    private ArrayList<String> mMusicFileNames;

    private MusicData mSelectMusicData;

    /**
     * false means the download tab and MusicAdapter are shown; true means the downloaded tab and
     * HasMusicAdapter.
     */
    private boolean mViewToggle = false;
    /**
     * Tracks which of the two instruction images is on screen, so the next tap knows whether to
     * switch images or hide the view.
     */
    private boolean isLastIns = false;

    private static final int HANDLE_MSG_SERVER_ERROR = 68;
    private static final int HANDLE_MSG_EXCEPTION_SERVER_TIMEOUT = 69;
    private static final int HANDLE_MSG_EXCEPTION = 70;
    private static final int HANDLE_MSG_REFRESH_LIST_VIEW = 72;
    private static final int HANDLE_MSG_DOWNLOADING_PERCENTAGE = 99;
    private static final int HANDLE_MSG_GET_DATA_FROM_SERVER = 97;
    private static final int HANDLE_MSG_REFRESH_MUSIC_DATA = 98;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_back:
                    finish();
                    break;
                // Each tab switch calls refresh before swapping the adapter. refresh only queues
                // handler messages, so the adapter is swapped first and then filled when the
                // messages run.
                case R.id.ibtn_music_down_list:
                    mViewToggle = false;
                    findViewById(R.id.ibtn_music_down_list).setSelected(true);
                    findViewById(R.id.ibtn_music_setting_list).setSelected(false);
                    refresh();
                    mLvMusicList.setAdapter(mMusicAdapter);
                    break;
                case R.id.ibtn_music_setting_list:
                    mViewToggle = true;
                    findViewById(R.id.ibtn_music_setting_list).setSelected(true);
                    findViewById(R.id.ibtn_music_down_list).setSelected(false);
                    refresh();
                    mLvMusicList.setAdapter(mHasMusicAdapter);
                    break;
                case R.id.ibtn_music_setting_help:
                    showInstructionView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Streams a preview of the named track. Playback starts in onPrepared and not here, because
     * prepareAsync returns before the stream is ready.
     */
    public void startMusic(String name) {
        try {
            // Stops and releases the previous stream so two tracks never play at once.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource("https://music.example:4000/" + name + ".mp3");
            mediaPlayer.prepareAsync();
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.e("PREPARED", "STARTING Music");
                            mp.start();

                        }
                    });
            // When a track ends, both adapters reset their play-button images so neither shows a
            // track as still playing.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("PREPARED", "STOP Music");
                    mMusicAdapter.turnoffIbtnImage();
                    mHasMusicAdapter.turnoffIbtnImage();
                }
            });

        } catch (Exception e) {
            Log.e("MusicPlayer", e.getMessage());
        }
    }

    /**
     * Setting the field to null lets startMusic and later stopMusic calls skip a player that has
     * already been released.
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Leaving the screen stops playback, closes the download dialog, stops the download service
     * and finishes the activity. The screen is therefore never resumed from the background.
     */
    @Override
    protected void onPause() {
        stopMusic();
        stopApplicationService();
        finish();
        super.onPause();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music);

        mDataController = DataController.getDataController(
                this.getApplicationContext());
        mAppData = (DataApplication) this.getApplication();
        mAppData.setMusicActivity(this);

        initView();

        ImageButton btnDownList = (ImageButton) findViewById(R.id.ibtn_music_down_list);
        btnDownList.setSelected(true);
    }

    /**
     * The order matters here. File names and the playlist count are loaded before the adapters and
     * the server request, because rcvJsonResult and musicSelect read them.
     */
    private void initView() {
        getMusicFileNameList();
        getCheckedMusicListFromDB();

        mLoadingDialogView = new LoadingDialogView(this);



        mBasicDialogView = new BasicDialogView(this,mAppData);

        mInstructionView = (ImageView) findViewById(R.id.iv_music_setting_instruction);
        // The first tap shows the second instruction image and the second tap hides the view.
        // Example: isLastIns false, tap, image 2 is shown and the flag becomes true; tap again,
        // the view is hidden.
        mInstructionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastIns) {
                    mInstructionView.setVisibility(View.GONE);
                } else {
                    mInstructionView.setImageResource(R.drawable.music_instruction2);
                }
                isLastIns = !isLastIns;
            }
        });

        // The instructions appear automatically only on the first visit; after that the help
        // button is the only way to show them again.
        if (mAppData.getMusicInstructionState()) {
            mInstructionView.setVisibility(View.GONE);
        } else {
            mAppData.setMusicInstructionState();
        }

        findViewById(R.id.ibtn_back).setOnClickListener(mClick);
        findViewById(R.id.ibtn_music_down_list).setOnClickListener(mClick);
        findViewById(R.id.ibtn_music_setting_list).setOnClickListener(mClick);
        findViewById(R.id.ibtn_music_setting_help).setOnClickListener(mClick);

        mLvMusicList = (ListView) findViewById(R.id.lv_music_down_list);
        mMusicAdapter = new MusicAdapter(this);
        mHasMusicAdapter = new HasMusicAdapter(this);
        mLvMusicList.setAdapter(mMusicAdapter);

        getMusicDataFromServer();
    }

    private void showInstructionView() {
        isLastIns = false;
        mInstructionView.setImageResource(R.drawable.music_instruction1);
        mInstructionView.setVisibility(View.VISIBLE);
    }

    /**
     * Both recognised strings lead to the same server-error toast and finish(). Any other string
     * is ignored.
     */
    public void appearException(String situation) {
        switch (situation) {

            case "EXCEPTION":
                mHandler.sendEmptyMessage(HANDLE_MSG_SERVER_ERROR);
                break;

            case "EXCEPTION_SOCKET_TIME_OUT":
                mHandler.sendEmptyMessage(HANDLE_MSG_SERVER_ERROR);
                break;
        }
    }

    /**
     * needRedownload is set by removeMusicFile, so after a deletion the next tab switch asks the
     * server for the list again and the deleted track reappears as downloadable.
     */
    private void refresh() {
        if(needRedownload){getMusicDataFromServer();}
        stopMusic();
        mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_MUSIC_DATA);
        mHasMusicAdapter.initPlayingMusicPosition();
        mMusicAdapter.initPlayingMusicPosition();
    }

    private void getMusicDataFromServer() {
        mHandler.sendEmptyMessage(HANDLE_MSG_GET_DATA_FROM_SERVER);
    }

    /**
     * Uses the public Documents folder on API levels above Q and the root of external storage
     * below that. The folder is created if it is missing, so listFiles normally returns an array.
     */
    private void getMusicFileNameList() {
        mMusicFileNames = new ArrayList<>();
        File direct;
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.Q){
            direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                    , "/360VRFit_Cycle1_MUSIC/");
        }else{
            direct = new File(Environment.getExternalStorageDirectory(), "/360VRFit_Cycle1_MUSIC/");
        }


        if (!direct.exists()) {
            direct.mkdirs();
        }

        File[] files = direct.listFiles();
        if (files == null) {
            return;
        }
        // file names without their 4-character extension (".mp3")
        for (File file : files) {
            String fileName = file.getName().substring(0, file.getName().length() - 4);
            mMusicFileNames.add(fileName);
        }
    }

    /**
     * Nested scan over server tracks and local names. The break adds each server track at most
     * once, and the track's playlist number is read from the database by name.
     */
    private void refreshHasMusicList() {
        mAl_HasMusicList.clear();
        for(int i = 0; i<mAl_MusicList.size(); i++){
            for(int j =0; j<mMusicFileNames.size(); j++){
                MusicData curAdapterData = mAl_MusicList.get(i);
                if(curAdapterData.getName().equals(mMusicFileNames.get(j))){
                    curAdapterData.setNumber(mDataController.getMusicNumber(curAdapterData.getName()));
                    mAl_HasMusicList.add(curAdapterData);
                    break;
                }
            }
        }
    }

    /**
     * Packs progress into arg1 and arg2 so callers on other threads can report progress; the
     * handler shows only arg1 as the percentage text.
     */
    public void dialogImagePercent(int current, int max) {
        Message msg = mHandler.obtainMessage(HANDLE_MSG_DOWNLOADING_PERCENTAGE, current, max);
        mHandler.sendMessage(msg);
    }

    /**
     * The track list is parsed in the else branch when reason equals service_err_005. Its data
     * field is a JSON string whose values are themselves JSON strings of single tracks.
     */
    public void rcvJsonResult(JSONObject rcvResult) {
        try {
            if (rcvResult.getString("result").equals("SUCCESS")) {

            } else {
                needRedownload = false;
                mAl_MusicList.clear();
                mAl_emptyMusicList.clear();
                if (rcvResult.getString("reason").equals("service_err_005")) {
                    JSONObject jdbResult = new JSONObject(rcvResult.getString("data"));
                    Iterator<String> keys = jdbResult.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each track is built twice, as separate MusicData objects, so the full
                        // list and the not-downloaded list never share an instance.
                        JSONObject curData = new JSONObject(jdbResult.getString(key));
                        mAl_MusicList.add(new MusicData(curData.getString("title"),
                                curData.getString("singer"), curData.getInt("playtime"),
                                curData.getInt("music_bpm"), curData.getInt("starttime"),
                                curData.getInt("length")));
                    if(!mMusicFileNames.contains(curData.getString("title"))){
                    mAl_emptyMusicList.add(new MusicData(curData.getString("title"),
                                curData.getString("singer"), curData.getInt("playtime"),
                                curData.getInt("music_bpm"), curData.getInt("starttime"),
                                curData.getInt("length")));
                    }
                    }
                    mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_LIST_VIEW);
                } else if (rcvResult.getString("reason").equals("service_err_000")) {
                    mHandler.sendEmptyMessage(HANDLE_MSG_SERVER_ERROR);
                }
            }
        } catch (Exception e) {
            Log.e("mtome", "MusicActivity - rcvJsonResult e : " + e);
        }
    }

    /**
     * Stores the track so that a later startDownLoadMusic can read it.
     */
    public void musicDownConfirm(MusicData musicData) {
        mSelectMusicData = musicData;

        mBasicDialogView.setMessageDialogShow("DIALOG_POSITIVE",true,getString(R.string.music_down) + musicData.getName(),"YES");
    }

    /**
     * Precondition: mSelectMusicData has been set by musicDownConfirm. The dialog is created once,
     * registered with the application object and reused for later downloads.
     */
    public void startDownLoadMusic() {
        if (mDownDialogView == null) {
            mDownDialogView = new DownLoadingDialog(this, mAppData, getString(R.string.down_cancel_music));

            mAppData.setDownloadDialogView(mDownDialogView);
        }
        if (!mDownDialogView.isShowing()) {
            mDownDialogView.show();
        }

        String name = mSelectMusicData.getName();
        long length = mSelectMusicData.getLength();

        // The service is addressed by action and restricted to this app's package. It gets the
        // track name and length as extras.
        Intent i = new Intent(
                "quaneno.mtome.com.vr_cycle_movie_360.music.download.service");
        i.setPackage("quaneno.mtome.com.vr_cycle_movie_360");
        i.putExtra("length", length);
        i.putExtra("name", name);
        mAppData.setTryDownMusicInfo(name, length);

        startService(i);
    }

    public void musicRemoveConfirm(MusicData musicData) {
        mSelectMusicData = musicData;

        mBasicDialogView.setMessageDialogShow("DIALOG_ERROR",true,getString(R.string.music_remove) + musicData.getName(),"YES");
    }

    /**
     * Precondition: mSelectMusicData has been set by musicRemoveConfirm. needRedownload is set
     * whether or not the delete succeeds.
     */
    public void removeMusicFile() {
        File file  = mSelectMusicData.getFile();
        Log.e("mtome","file.getPath() : " + file.getPath());
        needRedownload = true;
        if (file.delete()) {
            Toast.makeText(this, getString(R.string.success_remove), Toast.LENGTH_SHORT).show();
            // A successful delete empties the whole stored playlist and resets the counter, not
            // just the removed track.
            mMusicNumber = 0;
            mDataController.clearMusic();
            mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_MUSIC_DATA);
        } else {
            Toast.makeText(this, getString(R.string.fail_remove), Toast.LENGTH_SHORT).show();
        }
    }

    public void stopApplicationService() {
    	if(mDownDialogView != null){
	        if(mDownDialogView.isShowing()){
	            mDownDialogView.dismiss();
	        }
        }
        try {
            Intent i = new Intent(
                    "quaneno.mtome.com.vr_cycle_movie_360.music.download.service");
            i.setPackage("quaneno.mtome.com.vr_cycle_movie_360");
            stopService(i);
        } catch (Exception e) {
            Log.e("mtome","stopApplicationService Exception e : " + e);
        }
    }

    /**
     * Expects mDownDialogView to have been created by startDownLoadMusic.
     */
    public void dismissDownloadDialog() {
        if (mDownDialogView.isShowing()) {
            mDownDialogView.dismiss();
        }
    }

    /**
     * Rescans the folder before asking the server again, so the new file is in mMusicFileNames and
     * the track drops out of the not-downloaded list.
     */
    public void finishedMusicDownLoad(){
        getMusicFileNameList();
        getMusicDataFromServer();
    }

    /**
     * Number of tracks in the stored playlist. It is also the number given to the next selected
     * track, capped at 20.
     */
    private int mMusicNumber = 0;

    /**
     * Tapping a numbered track clears the whole playlist. Tapping an unnumbered one appends it
     * with the next number. Example: with 3 chosen, an unnumbered tap stores number 4; a tap on
     * any numbered track resets every number to 0.
     */
    public void musicSelect(ArrayList<MusicData> adapterMusicList, int position){
        String filePath = adapterMusicList.get(position).getFile().getPath();

        mAl_HasMusicList.clear();
        // addAll copies references, so setNumber on this list also changes the MusicData objects
        // the adapter holds; indexes match because the list is a fresh copy.
        mAl_HasMusicList.addAll(adapterMusicList);

        if(adapterMusicList.get(position).getNumber()>0) {
            for(int i=0; i<mAl_HasMusicList.size(); i++){
                mAl_HasMusicList.get(i).setNumber(0);
            }
            mDataController.clearMusic();
            mMusicNumber = 0;
            mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_MUSIC_DATA);

        }else {
            // At 20 chosen tracks, new selections are refused with a toast until the playlist is
            // cleared.
            if(mMusicNumber==20){
                Toast.makeText(this, getString(R.string.max_music_limit), Toast.LENGTH_LONG).show();
            }else {
                mMusicNumber++;
                mDataController.insertMusicData(adapterMusicList.get(position).getName(), adapterMusicList.get(position).getArtist(),
                        adapterMusicList.get(position).getLength(),
                        adapterMusicList.get(position).getPlayTime(), adapterMusicList.get(position).getRPM(),
                        adapterMusicList.get(position).getStartPoint(), mMusicNumber, filePath);
                mAl_HasMusicList.get(position).setNumber(mMusicNumber);
                mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_LIST_VIEW);
            }
        }
    }

    /**
     * Besides filling the list, this sets mMusicNumber to the stored row count, so numbering
     * continues after existing entries. An empty result leaves mMusicNumber unchanged.
     */
    private void getCheckedMusicListFromDB(){
        mAl_CheckedMusicList.clear();

        Cursor cursor = mDataController.getPlayMusicList();

        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            mMusicNumber = cursor.getCount();
            while (!cursor.isAfterLast()) {
                mAl_CheckedMusicList.add(new MusicData(cursor.getString(cursor.getColumnIndex("MUSIC_NAME")),
                        cursor.getString(cursor.getColumnIndex("MUSIC_SINGER")),
                        cursor.getInt(cursor.getColumnIndex("MUSIC_PLAYTIME")),
                        cursor.getInt(cursor.getColumnIndex("MUSIC_RPM")),
                        cursor.getInt(cursor.getColumnIndex("MUSIC_START_TIME")),
                        cursor.getInt(cursor.getColumnIndex("MUSIC_LENGTH"))));

                cursor.moveToNext();
            }
            Log.e("mtome", "mAl_CheckedMusicList : " + mAl_CheckedMusicList.size());
        }
        cursor.close();
    }

    private boolean needRedownload = false;
    /**
     * The handler is created with the activity, so messages sent from other threads are processed
     * on the thread that created it. Each message first dismisses the loading dialog if it is
     * showing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLoadingDialogView.isShowing()) {
                mLoadingDialogView.dismiss();
            }
            switch (msg.what) {
                // Shows the loading dialog and hands this activity to a new list-request thread.
                case HANDLE_MSG_GET_DATA_FROM_SERVER : {
                    mLoadingDialogView.show();
                    new HttpMusicListThread(MusicActivity.this, mAppData).start();
                    break;
                }
                case HANDLE_MSG_SERVER_ERROR: {
                    Toast.makeText(MusicActivity.this,
                            getString(R.string.server_fail_error),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                // In the downloaded tab the stored playlist is reloaded before redrawing; the
                // download tab gets the not-downloaded tracks plus local file names.
                case HANDLE_MSG_REFRESH_LIST_VIEW: {
                    if (mViewToggle) {
                        getCheckedMusicListFromDB();
                        mHasMusicAdapter.refreshAdapter(mAl_HasMusicList);
                    } else {
                        mMusicAdapter.refreshAdapter(mAl_emptyMusicList, mMusicFileNames);
                    }
                    break;
                }

                case HANDLE_MSG_DOWNLOADING_PERCENTAGE :
                    if(mDownDialogView != null){
                        mDownDialogView.setPercentage(String.valueOf(msg.arg1));
                    }
                    break;
                // Rescans the folder and rebuilds the downloaded list, then queues a redraw, so
                // every refresh path ends in HANDLE_MSG_REFRESH_LIST_VIEW.
                case HANDLE_MSG_REFRESH_MUSIC_DATA: {
                    getMusicFileNameList();
                    refreshHasMusicList();
                    mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_LIST_VIEW);
                    break;
                }

            }
        }
    };
}
