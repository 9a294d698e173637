/*
 * Application-wide holder shared by the app's activities. It keeps in-memory state, such as sensor
 * pairing, modes, the current activities and pending download info, and saves settings and
 * progress in one private SharedPreferences file opened in onCreate. It also drives the Bluetooth
 * LE wiring. bindBLEservice registers the GATT receiver and the Unity broadcast receiver on the
 * stored main activity, then binds BluetoothLeService through the stored BLEManager.
 * unregiGATTReceiver undoes all three, but only when no run, sensor setting or ready mode is
 * active. setMainActivity and setBLEManager must be called before either of them, or each step
 * fails and is only logged. The foreground notification service is started by
 * startReadyApplication and stopped whenever a Unity close state is recorded.
 */
package quaneno.mtome.com.vr_cycle_movie_360.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.MusicActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.SettingActivity;
import quaneno.mtome.com.vr_cycle_movie_360.bluetooth.BLEManager;
import quaneno.mtome.com.vr_cycle_movie_360.bluetooth.BluetoothLeService;
import quaneno.mtome.com.vr_cycle_movie_360.data.ExerciseData;
import quaneno.mtome.com.vr_cycle_movie_360.receiver.UnityBroadCastReceiver;
import quaneno.mtome.com.vr_cycle_movie_360.service.ForegroundService;

public class DataApplication extends Application {

    private boolean hasPairedSensor = false;
    private boolean isSensorSetting = false;
    /**
     * Despite the is-prefix this is an int. Zero means not in ready mode, and unregiGATTReceiver
     * tears things down only at zero.
     */
    private int isReadyMode = 0;

    private String LANGUAGE = "";
    private int TIMEZONE = 0;

    private BLEManager mBleManager;
    private ExerciseData mPairedSensorData;
    /**
     * Both are set in onCreate. Every persisted getter below reads sP, and every setter writes
     * through this one shared editor.
     */
    private SharedPreferences sP;
    private SharedPreferences.Editor editor;

    private Dialog mDownloadDialog;

    //데이터 관련
    private long mUniNum = 0;
    private long mNewUniNum = 0;

    /**
     * Pending download details are held only in memory by setTryDownMusicInfo and
     * setTryDownMovieInfo, so they are not kept across a process restart.
     */
    private String mTryMusicName;
    private Long mTryMusicLength;

    private String mTryMovieName;
    private Long mTryMovieLength;
    private String mTryMovieQ;

    /**
     * Codes stored under UNITY_CLOSE_STATE; getCloseUnitySituation falls back to CLOSE_WITH_X when
     * none is stored.
     */
    public final static int CLOSE_WITH_X = 1;
    public final static int CLOSE_WITHOUT_X = 2;
    public final static int CLOSE_DISCONNECT_BLE = 3;

    /**
     * The stored main activity is the context that the GATT and Unity receivers are registered on
     * and unregistered from.
     */
    private ExerciseActivity mMainActivity;
    private MusicActivity mMusicActivity;
    private SettingActivity mSettingActivity;
    private UnityBroadCastReceiver mReceiver;
    private Intent mNotiStartService;
    /**
     * Set through setRunningState. While it is true, unregiGATTReceiver leaves the receivers and
     * the service binding in place.
     */
    private boolean isStartRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // All persisted values live in this one private preferences file. The key strings used
        // below are its layout, so renaming a key leaves previously stored data unread.
        sP = this.getSharedPreferences("360VRFit_Cycle1", MODE_PRIVATE);
        editor = sP.edit();
        // No change is pending yet, so this apply writes nothing. The editor is kept and reused by
        // every setter.
        editor.apply();
    }

    /**
     * Display에서 값 얻는 util func
     **/
    public int isDeviceWidth(){
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
    public int isDeviceHeight(){
        return getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
    public static boolean validateEmail(String email) {
        // find() succeeds if any part of the text matches, so the result depends on whether
        // VALID_EMAIL_ADDRESS_REGEX is anchored. A null email throws NullPointerException.
        Matcher matcher = QuaneNoDataInterface.VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }
    public void setLanguage(String language) {
        this.LANGUAGE = language;
    }

    public String getLanguage() {
        return LANGUAGE;
    }

    public void setTimeZone(int timeZone) {
        this.TIMEZONE = timeZone;
    }

    public int getTimeZone() {
        return TIMEZONE;
    }

    /**
     * Any active connected network counts; the network type is not checked. Returns false with no
     * active network, and shows a toast only in that case and only when an activity is given, on
     * its main thread, since the server threads call this from their own.
     */
    public Boolean wifiDataConnect(@Nullable final Activity activity){
        boolean check = true;
        boolean finalCheck = true;
        NetworkInfo activeNetworkInfo;
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = cm.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {
            finalCheck = false;
            check = false;

            if(activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.wifi_fail), Toast.LENGTH_SHORT).show();
                    }
                });
        }

        // check stays true only when an active network exists, which keeps isConnected from being
        // called on null.
        if(check) {
            finalCheck = activeNetworkInfo.isConnected();
        }

        return finalCheck;
    }

    /**
     * 데이터 셋 or 겟 함수랩
     * **/

    /**
     * user data
     **/
    public void setUserData(String sort, String datas) {
        // Each sort value gets its own key: sort "id" is stored under "private_user_dataid". A key
        // that was never set reads back as "".
        editor.putString("private_user_data" + sort, datas);
        editor.apply();
    }
    public String getUserData(String sort) {
        return sP.getString("private_user_data" + sort, "");
    }
    /**
     *  exercise local time
     * **/
    public void setExerciseLevelTime(String time, String data) {
        editor.putString("exercise_level" + time, data);
        editor.apply();
    }
    public String getExerciseLevelTime(String time) {
        // Returns "1" when nothing is stored for that time.
        return sP.getString("exercise_level" + time, "1");
    }
    /**
     *  user의 level 저장
     * **/
    public void setUserExerciseLevel(String level){
        editor.putString("user_exer_level", level);
        editor.apply();
    }
    public String getUserExerciseLevel(){
        // Defaults to "1" until a level is saved.
        return sP.getString("user_exer_level", "1");
    }


    /**
     * sensor data
     **/
    public void setPairedSensorState(boolean state) {
        this.hasPairedSensor = state;
    }

    public boolean hasPairedSensor() {
        return hasPairedSensor;
    }

    /**
     * Its GATT receiver, service connection and service reference are used by bindBLEservice and
     * unregiGATTReceiver.
     */
    public void setBLEManager(BLEManager bleManager) {
        this.mBleManager = bleManager;
    }

    public BLEManager getBLEManager() {
        return mBleManager;
    }

    public void setPairedSensorData(ExerciseData pairedSensorData) {
        this.mPairedSensorData = pairedSensorData;
    }

    public ExerciseData getPairedSensorData() {
        return mPairedSensorData;
    }

    /**
     * activity data
     **/
    public void setMainActivity(ExerciseActivity act) { this.mMainActivity = act; }

    public ExerciseActivity getMainActivity() { return mMainActivity; }

    public void setSettingActivity(SettingActivity act) { this.mSettingActivity = act; }

    public SettingActivity getSettingActivity() { return mSettingActivity; }

    public void setMusicActivity(MusicActivity act) { this.mMusicActivity = act; }

    public MusicActivity getMusicActivity() { return mMusicActivity; }

    public Dialog getDownloadDialogView() { return mDownloadDialog; }

    public void setDownloadDialogView(Dialog dialogView) { this.mDownloadDialog = dialogView; }

    public void setSensorSettingMode(boolean state){
        isSensorSetting = state;
    }

    public boolean getSensorSettingMode(){
        return isSensorSetting;
    }

    public void setUniqueNum(long uniNum){ this.mUniNum = uniNum; }
    public long getUniNum(){ return mUniNum; }

    public void setNewUniqueNum(long uniNum){ this.mNewUniNum = uniNum; }
    public long getNewUniNum(){ return mNewUniNum; }

    /**
     * temp sensor data
     **/
    public boolean hasTempData(){ return sP.getBoolean("has_temp", false); }

    /**
     * has_temp and saved_data are separate keys, so clearing the flag leaves the saved string in
     * place.
     */
    public void savedTempData(boolean state){
        editor.putBoolean("has_temp", state);
        editor.apply();
    }

    public String getExDataFromTemp(){ return sP.getString("saved_data",""); }

    public void saveExDataToTemp(String data){
        editor.putString("saved_data", data);
        editor.apply();
    }

    /**
     * movie list data
     **/
    public void setMovieListInfoJson(String movieListInfo){
        editor.putString("movie_list_info", movieListInfo);
        editor.apply();
    }

    public JSONObject getMovieListInfoJson(){
        // Returns null in two cases: nothing is stored, because the empty default is not valid
        // JSON, or the stored text fails to parse. Callers must check for null.
        JSONObject movieListInfo = null;
        try {
            movieListInfo = new JSONObject(sP.getString("movie_list_info",""));
        }catch (JSONException e){
            Log.e("mtome","Application getMovieListInfoJson Exception e : " + e);
            e.printStackTrace();
        }

        return movieListInfo;
    }

    public String getMovieListVersion(){
        // "0.0.0" is returned until a version has been saved.
        return sP.getString("movie_list_version","0.0.0");
    }

    public void setMovieListVersion(String version){
        editor.putString("movie_list_version" , version);
        editor.apply();
    }

    /**
     * played movie data
     **/
    public void savePlayedMoviePath(String path){
        editor.putString("played_movie_path", path);
        // The played-movie values are written with commit, which writes synchronously and blocks
        // the caller, unlike the apply calls used elsewhere.
        editor.commit();
    }

    public String getPlayedMoviePath(){
        return sP.getString("played_movie_path","");
    }

    public void savePlayedMovieScene(int scene){
        editor.putInt("played_movie_scene", scene);
        editor.commit();
    }

    public int getPlayedMovieScene(){
        // The scene defaults to 1 and the played time to 0 when none is stored.
        return sP.getInt("played_movie_scene",1);
    }

    public void savePlayedMovieGoggle(boolean goggleState){
        editor.putBoolean("played_movie_goggle", goggleState);
        editor.commit();
    }

    public boolean getPlayedMovieGoggle(){
        return sP.getBoolean("played_movie_goggle",false);
    }

    public void savePlayedTime(int time){
        editor.putInt("played_time", time);
        editor.commit();
    }

    public int getPlayedTime(){
        return sP.getInt("played_time",0);
    }

    public void setCloseUnitySituation(int state){
        // Recording any close state first stops the foreground notification service, then writes
        // the state synchronously.
        stopForegroundService();

        editor.putInt("UNITY_CLOSE_STATE", state);
        editor.commit();
    }

    public int getCloseUnitySituation(){
        return sP.getInt("UNITY_CLOSE_STATE", CLOSE_WITH_X);
    }

    /**
     * 기기의 디스플레이의 사이즈를 구한다.
     * **/
    public Integer setDeviceDisplayWidth(Dialog dialog) {
        // Only measures and returns the width. Nothing is stored. The dialog must already have a
        // window, and the size is read from the default display's metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        return metrics.widthPixels;
    }

    public Integer setDeviceDisplayHeight(Dialog dialog) {
        DisplayMetrics metrics = new DisplayMetrics();
        dialog.getWindow().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        return metrics.heightPixels;
    }

    public void setReadyMode(int mode){ isReadyMode = mode;}
    public int getReadyMode(){
        return isReadyMode;
    }

    public void setRunningState(boolean state) { isStartRunning = state; }

    /**
     * FCM
     **/
    public void saveFCM(String type, String FCM){
        // Each type gets its own key, e.g. type "a" is stored as "FCM_a". The plain "FCM" key used
        // by setHasFCM is a separate flag.
        editor.putString("FCM_" + type, FCM);
        editor.apply();
    }

    public String getSavedFCM(String type){
        return sP.getString("FCM_" + type,"");
    }

    public void setHasFCM(boolean has){
        editor.putBoolean("FCM", has);
        editor.apply();
    }

    public boolean hasFCM(){
        return sP.getBoolean("FCM",false);
    }

    public String getToken_Id(){
        return sP.getString("token_id", "");
    }

    public void setToken_Id(String token){
        editor.putString("token_id", token);
        editor.apply();
    }

    /**
     * Registers the BLEManager's GATT receiver on the main activity for connect, disconnect,
     * service discovery, data and battery actions, and marks it as not exported.
     */
    private void makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        /************* GATT Action CODE **********************/
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.battery");

        try {
            Log.e("mtome2", "리시버 등록!!");
            // Any exception, including a null activity or manager, is logged here and not
            // rethrown, so bindBLEservice's own catches never see it.
            compatRegisterReceiver(mMainActivity, mBleManager.mGattUpdateReceiver, intentFilter, false);
        }catch (IllegalArgumentException e){
            Log.e("mtome2","Already Registed Unity Receiver!!");
        }catch (Exception e){
            Log.e("mtome2","Already Registed Unity Receiver!! e : " + e);
        }

    }

    /**
     * 운동 중, 센서 설정 중, 준비 모드가 아닐 때
     * GATT Receiver, BLE 서비스, Unity Receiver를 모두 해제한다
     * **/
    public void unregiGATTReceiver(){
        Log.e("mtome","isStartRunning : " + isStartRunning + " / getSensorSettingMode() : " + getSensorSettingMode()
                + " / getReadyMode() : " + getReadyMode());
        // All three conditions must hold. If a run, sensor setting or ready mode is active, the
        // call does nothing and everything stays registered and bound.
        if(!isStartRunning && !getSensorSettingMode() && getReadyMode() == 0) {
            try {
                Log.e("mtome2", "리시버 제거!!");
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Catching it lets the unbind and Unity receiver steps still run.
                mMainActivity.unregisterReceiver(mBleManager.mGattUpdateReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("mtome2", "Already Removed Unity Receiver!!");
            } catch (Exception e) {
                Log.e("mtome2", "Already Removed Unity Receiver!! e : " + e);
            }

            try {
                unbindService(mBleManager.mServiceConnection);
            }catch (IllegalArgumentException e){
                Log.e("mtome2","Already Removed BLE Service!! IllegalArgumentException e : " + e);

            }catch (Exception e){
                Log.e("mtome2","Already Removed BLE Service!! Exception e : " + e);
            }
            // The service reference is cleared whether or not the unbind succeeded.
            mBleManager.mBluetoothLeService = null;
            try{
                // Removes the instance most recently created by
                // registBroadCastReceiverIntentFillter. Any failure is only logged.
                mMainActivity.unregisterReceiver(mReceiver);
            }catch(Exception e){
                Log.e("mtome2","unregiGATTReceiver unregisterReceiver(mReceiver) Exception e : " + e);
            }
        }
    }


    /**
     * Unity에서 sending하는 intent 값을 가져오는 receiver를 intentfiltering한다
     * **/
    private void registBroadCastReceiverIntentFillter(){
        //Unity 동작관련 Broad cast receiver 등록하기
        Log.e("mtome", "Unity Receiver 등록");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.setting");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.count");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.new");
        intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.close");

        // Each call creates a new receiver and stores it in mReceiver, and that stored instance is
        // what unregiGATTReceiver later removes.
        mReceiver = new UnityBroadCastReceiver();
        try {
            compatRegisterReceiver(mMainActivity, mReceiver, intentFilter, false);
        } catch (IllegalArgumentException e) {
            Log.e("mtome", "Already regi Receiver!!");
        }
    }

    private void compatRegisterReceiver(Context context, BroadcastReceiver receiver, IntentFilter filters, boolean exported) {
        // The flagged overload is used only when both the device and the app's target SDK are at
        // API 34 or higher. In that case the exported argument chooses between RECEIVER_EXPORTED
        // and RECEIVER_NOT_EXPORTED. Otherwise the two-argument overload runs and the flag is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // target SDK 34 이상인 버전일 때
            context.registerReceiver(receiver, filters, exported ? RECEIVER_EXPORTED : RECEIVER_NOT_EXPORTED);
        } else {
            // target SDK 34 미만인 버전일 때
            context.registerReceiver(receiver, filters);
        }
    }

    /**
     * ForegroundService를 시작한다
     * **/
    public void startReadyApplication(){
        // The intent is kept so stopForegroundService can stop the same service. A later call
        // replaces it.
        mNotiStartService = new Intent(getApplicationContext(), ForegroundService.class);
        startService(mNotiStartService);
    }

    public void stopForegroundService(){
        try{
            stopService(mNotiStartService);
        }catch (Exception e){
            //foreground service가 시작되지 않은 상태에서는 제거에 실패하므로 예외를 처리함
            Log.e("mtome","Not Started NotiService e : " + e);
        }
    }

    /**
     * Runs three steps in order: the GATT receiver, then the Unity receiver, then binding
     * BluetoothLeService. Each step is wrapped on its own, so a failure in one does not skip the
     * rest. unregiGATTReceiver is the counterpart.
     */
    public void bindBLEservice (){
        try {
            makeGattUpdateIntentFilter();
        }catch (IllegalArgumentException e){
            Log.e("mtome2","Already Regi RCV(onResume)!! IllegalArgumentException e : " + e);

        }catch (Exception e){
            Log.e("mtome2","Already Regi RCV(onResume)!! Exception e : " + e);
        }

        try {
            registBroadCastReceiverIntentFillter();

        }catch (IllegalArgumentException e){
            Log.e("mtome2","Already Regi Unity RCV(onResume)!! IllegalArgumentException e : " + e);

        }catch (Exception e){
            Log.e("mtome2","Already Regi Unity RCV(onResume)!! Exception e : " + e);
        }

        try {
            // BIND_AUTO_CREATE creates the service if it is not already running. Connection
            // callbacks go to the manager's mServiceConnection.
            bindService(new Intent(this, BluetoothLeService.class), mBleManager.mServiceConnection, BIND_AUTO_CREATE);

        }catch (IllegalArgumentException e){
            Log.e("mtome2","Already Binded Service(onResume)!! IllegalArgumentException e : " + e);

        }catch (Exception e){
            Log.e("mtome2","Already Binded Service(onResume)!! Exception e : " + e);

        }
    }

    /**
     * 처음 게임 실행했는지 정보 저장하고 그 정보를 보내주는 부분임
     * **/
    public boolean isFirstRunning(){
        // Reads and clears the flag in one call. The first call ever returns true and stores
        // false, so every later call returns false. Callers must keep the result instead of
        // calling again.
        boolean isFirst = sP.getBoolean("isFirstRunning", true);

        editor.putBoolean("isFirstRunning", false);
        editor.apply();

        return isFirst;
    }

    public boolean isFirstShowingBTPermission(){
        // Uses the same one-time pattern as isFirstRunning, under its own key.
        boolean isFirst = sP.getBoolean("isFirstShowingBTPermission", true);

        editor.putBoolean("isFirstShowingBTPermission", false);
        editor.apply();

        return isFirst;
    }

    public boolean isFirstShowingNotiPermission(){
        // Also one-time: it returns true only on the first call.
        boolean isFirst = sP.getBoolean("isFirstShowingNotiPermission", true);

        editor.putBoolean("isFirstShowingNotiPermission", false);
        editor.apply();

        return isFirst;
    }

    public void set360Goggle(boolean isGoggle){
        editor.putBoolean("360GOGGLE", isGoggle);
        editor.apply();
    }

    public boolean get360Goggle(){
        return sP.getBoolean("360GOGGLE",false);
    }

    /**
     * This only ever stores true. Nothing in this class resets it, and getMusicInstructionState
     * returns false until it has been called.
     */
    public void setMusicInstructionState(){
        editor.putBoolean("music_instruction", true);
        editor.apply();
    }
    public boolean getMusicInstructionState(){
       return sP.getBoolean("music_instruction", false);
    }

    public void setNeverEmptyDialog(boolean isIt){
        // Stored under "emptyDialog" and read back by getEmptyDialogState, which defaults to
        // false.
        editor.putBoolean("emptyDialog", isIt);
        editor.apply();
    }
    /**
     * The name and length are kept together until the next call overwrites both.
     */
    public void setTryDownMusicInfo(String name, Long length){
        mTryMusicName = name;
        mTryMusicLength = length;
    }
    public String getTryMusicName(){
        return mTryMusicName;
    }
    public Long getTryMusicLength(){
        return mTryMusicLength;
    }

    public void setTryDownMovieInfo(String name, Long length, String q){
        mTryMovieName = name;
        mTryMovieLength = length;
        mTryMovieQ = q;
    }

    public String getTryMovieName(){
        return mTryMovieName;
    }
    public Long getTryMovieLength(){
        return mTryMovieLength;
    }
    public String getTryMovieQ(){
        return mTryMovieQ;
    }
    public void setMtoMeVrVideo(String mtomeVideos){
        editor.putString("MTOME_VIDEOS", mtomeVideos);
        editor.apply();
    }
    public String getMtoMeVrVideos(){
        return sP.getString("MTOME_VIDEOS","");
    }
    public boolean getEmptyDialogState(){
        return sP.getBoolean("emptyDialog", false);
    }
    public void setCycleMaxLevel(int level){
        editor.putInt("CYCLE_MAX_LEVEL",level);
        editor.apply();
    }
    public int getCycleMaxLevel(){
        // The maximum level defaults to 10 until one is saved.
        return sP.getInt("CYCLE_MAX_LEVEL",10);
    }
    public void setAdjustment_Distant(int value){
        editor.putInt("Distant_Adjustment",value);
        editor.apply();
    }
    public int getAdjustment_Distant(){
        // Both adjustment values default to 0 when unset.
        return sP.getInt("Distant_Adjustment",0);
    }
    public void setAdjustment_Power(int value) {
        editor.putInt("Power_Adjustment",value);
        editor.apply();
    }
    public int getAdjustment_Power(){
        return sP.getInt("Power_Adjustment",0);
    }
}
