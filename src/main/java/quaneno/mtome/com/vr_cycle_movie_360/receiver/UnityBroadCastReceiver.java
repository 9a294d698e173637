/*
 * Handles three broadcasts from the Unity side, chosen by action: count, close and setting. A
 * count broadcast marks temp data as saved, stores the played time, writes the four figures as one
 * slash-joined temp record and sets a new unique number from the clock. A close broadcast
 * disconnects BLE and clears the running state. It then uses the CONNECTION and PAUSE extras to
 * pick a close situation, and either passes the last temp record and movie info to the main
 * activity or exits the app. A setting broadcast stores the movie path, scene and goggle flag. The
 * close handling reads back what count wrote.
 */
package quaneno.mtome.com.vr_cycle_movie_360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class UnityBroadCastReceiver extends BroadcastReceiver {

    private DataApplication mAppData;

    public UnityBroadCastReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application is fetched again on each broadcast, since the no-argument constructor
        // stores nothing.
        mAppData = (DataApplication) context.getApplicationContext();

        // An action that matches no case falls through the switch and is ignored.
        switch(intent.getAction()){
            case "quaneno.mtome.com.vr_cycle_movie_360.receiver.count":
                // The time is taken on arrival so that the unique number set below marks this
                // count.
                long saveTime = System.currentTimeMillis();

                mAppData.savedTempData(true);

                String getCount = intent.getStringExtra("COUNT");
                String getKcal = intent.getStringExtra("KCAL");
                String getKm = intent.getStringExtra("KM");
                String getTime = intent.getStringExtra("TIME");

                // TIME has to be integer text or parseInt throws. The same value is also kept as
                // text in the temp record.
                mAppData.savePlayedTime(Integer.parseInt(intent.getStringExtra("TIME")));

                // COUNT "12", KCAL "30", KM "2" and TIME "600" are stored as "12/30/2/600". Close
                // splits this on "/" and parses each of the four parts as an int.
                mAppData.saveExDataToTemp(getCount+"/"+getKcal+"/"+getKm+"/"+getTime);

                mAppData.setNewUniqueNum(saveTime);
                break;

            case "quaneno.mtome.com.vr_cycle_movie_360.receiver.close":
                // BLE is disconnected and the running state is cleared on every close, before any
                // extra is looked at.
                mAppData.getBLEManager().disconnectBLE(7);
                mAppData.setRunningState(false);


                if(intent.getBooleanExtra("CONNECTION",false)){

                    // When the stored unique number is nonzero and equals the new one, handling
                    // stops here: no close situation is set and no data is forwarded.
                    if(mAppData.getUniNum() != 0 && mAppData.getUniNum() == mAppData.getNewUniNum()){
                        break;
                    }
                    if(intent.getBooleanExtra("PAUSE",false)){
                        Log.e("quaneno", "Unity Close (운동 정상 종료 - x 또는 back키로 종료)");
                        mAppData.setCloseUnitySituation(DataApplication.CLOSE_WITH_X);

                        //마지막 데이터를 처리
                        String tempData = mAppData.getExDataFromTemp();
                        // An empty record skips forwarding. Otherwise fields 0 to 3 go to
                        // getExerCountforUnity in stored order, and then the movie info is handed
                        // to setMovieCountJson.
                        if(!tempData.equals("")){
                            String playMovieInfo = intent.getStringExtra("PLAY_MOVIE_INFO");
                            mAppData.getMainActivity().getExerCountforUnity(Integer.parseInt(tempData.split("/")[0]),Integer.parseInt(tempData.split("/")[1]),Integer.parseInt(tempData.split("/")[2]),Integer.parseInt(tempData.split("/")[3]));
                            mAppData.getMainActivity().setMovieCountJson(playMovieInfo);
                        }
                    }else{
                        Log.e("quaneno", "Unity Close (운동 비정상 종료 - 운동중 x 또는 back키 없이 Unity가 Background로 내려옴)");
                        // Without PAUSE, nothing is forwarded: the GATT receiver is unregistered
                        // and the main activity's EXITapp is called.
                        mAppData.setCloseUnitySituation(DataApplication.CLOSE_WITHOUT_X);

                        mAppData.unregiGATTReceiver();
                        mAppData.getMainActivity().EXITapp();
                    }
                }else{
                    Log.e("quaneno", "Unity Close (Uni ty에서 BLE의 연결이 끊어지는 상황)");
                    // With CONNECTION false, the last record is still forwarded, the same as in
                    // the PAUSE branch.
                    mAppData.setCloseUnitySituation(DataApplication.CLOSE_DISCONNECT_BLE);

                    //마지막 데이터를 처리
                    String tempData = mAppData.getExDataFromTemp();
                    if(!tempData.equals("")){
                        String playMovieInfo = intent.getStringExtra("PLAY_MOVIE_INFO");
                        mAppData.getMainActivity().getExerCountforUnity(Integer.parseInt(tempData.split("/")[0]),Integer.parseInt(tempData.split("/")[1]),Integer.parseInt(tempData.split("/")[2]),Integer.parseInt(tempData.split("/")[3]));
                        mAppData.getMainActivity().setMovieCountJson(playMovieInfo);
                    }

                }
            break;
            case "quaneno.mtome.com.vr_cycle_movie_360.receiver.setting":
                // A missing SCENE is stored as 0 and a missing USER_GOGGLE as false.
                mAppData.savePlayedMoviePath(intent.getStringExtra("MOVIE_PATH"));
                mAppData.savePlayedMovieScene(intent.getIntExtra("SCENE",0));
                mAppData.savePlayedMovieGoggle(intent.getBooleanExtra("USER_GOGGLE",false));
            break;
        }

    }
}
