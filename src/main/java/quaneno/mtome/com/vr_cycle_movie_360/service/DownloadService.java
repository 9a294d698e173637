/*
 * A foreground service that downloads one movie to a fixed folder on external storage and reports
 * progress to the main activity. onCreate reads the movie name, expected length and quality from
 * DataApplication, starts the worker thread and then enters the foreground with notification 3.
 * The worker picks the endpoint from the quality, streams the body to NAME.mp4, and updates the
 * download dialog every 100 reads. The volatile serviceKill flag, set by onDestroy or by a failed
 * read or write, ends the copy loop and makes the worker delete the partial file. A completed file
 * is sent to the media scanner.
 */
package quaneno.mtome.com.vr_cycle_movie_360.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class DownloadService extends Service {

    private DataApplication mAppData;
    /**
     * Set once the server has answered 200, so that the IOException handler and the kill branch
     * can delete the partial file. It stays null before that.
     */
    private String downLoadingFilePath;
    /**
     * Written on the main thread by onDestroy and checked by the worker on every buffer read.
     * volatile makes that write visible to the worker.
     */
    private volatile boolean serviceKill = false;

    /**
     * Used to build the download URL. The worker's aviName, which gets the same value, names the
     * saved file.
     */
    private String name;
    private NotificationManager nm;
    private Notification noti;

    public DownloadService(){}

    @Override
    public void onCreate() {
        super.onCreate();
        this.mAppData = (DataApplication)getApplicationContext();
        startForegroundService();
    }

    void startForegroundService() {

        // The expected length is passed as text and parsed back to a long in the thread's
        // constructor.
        String maxLength =  Long.toString(mAppData.getTryMovieLength());
        name = mAppData.getTryMovieName();
        String downloadQ = mAppData.getTryMovieQ();

        aviDownloadThread thread = new aviDownloadThread(maxLength, name,downloadQ);
        thread.start();

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent currentIntent = new Intent(getApplicationContext(),ExerciseActivity.class);
        // Tapping the notification opens ExerciseActivity. FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with request code 0. Android 12 and later require an explicit
        // mutability flag.
        PendingIntent onClickIntent = PendingIntent.getActivity(getApplicationContext(),0,currentIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder mBuilder;

        // Notification channels exist only from Android O. Creating a channel that already exists
        // has no effect, so repeating this on each start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "VR_CYCLE_SERVICE_CHANNEL3";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"360VRFit Cycle1 Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }else{
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setContentIntent(onClickIntent);
        mBuilder.setContentText("Content Downloading...");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setTicker("Download Start");
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(false);

        noti = mBuilder.build();

        // TIRAMISU and later pass the data-sync foreground type. Older versions use the
        // two-argument form. Both use id 3, which onDestroy and the failure paths cancel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(3, noti);
        } else {
            startForeground(3, noti, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set first so that the worker leaves its loop at the next read and deletes
        // the partial file.
        serviceKill = true;
        nm.cancel(3);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The download starts in onCreate, so further start requests do not begin a second one.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    private class aviDownloadThread extends Thread{

        private String maxLength;
        private String aviName;
        private long maxLengthInt;
        private String what;

        public aviDownloadThread(String maxLength, String aviName,String what){
            this.maxLength = maxLength;
            this.aviName = aviName;
            // This expected length, not the server's Content-Length, is the denominator of the
            // progress percentage.
            this.maxLengthInt = Long.valueOf(this.maxLength);
            this.what = what;
        }

        public void run(){
            try {
                // "low" selects the base download endpoint and "middle" the 2k one. The query asks
                // for NAME.mp4 in the stored language. Any other value makes no request.
                if(what.equals("low")){
                    downloadFile("https://www.vr-fitness.example:4443/vr_cycle/download" + "?file="+name+".mp4"+"&language="+mAppData.getLanguage());
                }else if(what.equals("middle")){
                    downloadFile("https://www.vr-fitness.example:4443/vr_cycle/download_2k" + "?file="+name+".mp4"+"&language="+mAppData.getLanguage());
                }
            } catch (IOException e) {
                Log.e("quaneno", "aviDownloadThread e : " + e);

                //다운로드 실패시 서비스 종료
                if(mAppData.getDownloadDialogView() != null && mAppData.getDownloadDialogView().isShowing()) {
                    mAppData.getDownloadDialogView().dismiss();
                }
                //다운로드되던 영상을 삭제한다.
                if (downLoadingFilePath != null) {
                    File mFile = new File(downLoadingFilePath);
                    mFile.delete(); // 파일 삭제
                }

                e.printStackTrace();

                nm.cancel(3);
                stopSelf();
            }
        }

        public void downloadFile(String fileURL) throws IOException {

            URL url = new URL(fileURL);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request. Only status 200 leads to a file being written.
            int responseCode = httpConn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
               // getContentLength gives -1 when the server sends no length. The value is only
               // logged.
               int contentLength = httpConn.getContentLength();
                InputStream inputStream = httpConn.getInputStream();

                File file;
                // Above Android Q the folder sits in the public Documents directory, otherwise at
                // the root of external storage. For aviName "abc" the path ends in
                // "/360VRFit_Cycle1_MOVIE/abc.mp4".
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),"/360VRFit_Cycle1_MOVIE/");
                }else{
                    file = new File(Environment.getExternalStorageDirectory(),"/360VRFit_Cycle1_MOVIE/");
                }

                String savePath = file.getPath() + "/" + aviName +".mp4";
                // The path is recorded before the stream opens, so the failure handlers know which
                // file to delete.
                downLoadingFilePath = savePath;

                // The folder has to exist before FileOutputStream opens. Otherwise opening throws
                // a FileNotFoundException, which lands in run's IOException handler.
                if(!file.exists()) {
                    file.mkdirs();
                }

                Log.e("quaneno", "filePath : " + savePath);
                FileOutputStream outputStream = new FileOutputStream(savePath);

                int bytesRead = -1;
                // countImg counts reads to time the updates. imgPercent is the frame number sent
                // to the dialog, which moves between 1 and 7.
                int countImg = 1;
                int imgPercent = 1;
                boolean imgPercentFrontBack = true;
                byte[] buffer = new byte[8192];
                long allBytesRead = 0;

                Log.e("quaneno", "=========================start down Load============================");

                try{
                    while (true) {
                        if ((bytesRead = inputStream.read(buffer)) == -1) {
                            break;
                        }
                        // The flag is checked after each read. Once it is set, the bytes just read
                        // are dropped and the loop ends.
                        if (!serviceKill) {
                            allBytesRead += bytesRead;
                            // An update is sent on every 100th read. With the 8192-byte buffer
                            // that is at most 819,200 bytes between updates, and less when reads
                            // return short.
                            if (countImg % 100 == 0) {
                                Log.e("quaneno", "RCV size : " + allBytesRead + " / " + contentLength);

                                //이미지카운팅 작업
                                if (imgPercentFrontBack) {
                                    imgPercent++;
                                    if (imgPercent == 7) {
                                        imgPercentFrontBack = false;
                                    }
                                } else if (!imgPercentFrontBack) {
                                    imgPercent--;
                                    if (imgPercent == 1) {
                                        imgPercentFrontBack = true;
                                    }
                                }

                                // For example, 40,960,000 bytes read against an expected
                                // 81,920,000 gives 50.
                                int getPercent = (int) ((double) allBytesRead / maxLengthInt * 100);
                                mAppData.getMainActivity().dialogImagePercent(getPercent, imgPercent);
                            }
                            countImg++;

                            outputStream.write(buffer, 0, bytesRead);
                        } else {
                            break;
                        }
                    }
                }catch(Exception e){
                    // After a read or write failure, the user sees the lost-network toast and
                    // serviceKill is set, so the partial file is deleted below. The service is
                    // then stopped by an intent naming its action and this package.
                    Log.e("quaneno", "DownloadService Exception e : " + e);
                    mAppData.getMainActivity().showToastLostNetwork();

                    serviceKill = true;
                    Intent serviceIntent = new Intent("quaneno.mtome.com.vr_cycle_movie_360.download.service");
                    serviceIntent.setPackage("quaneno.mtome.com.vr_cycle_movie_360");
                    stopService(serviceIntent);
                }

                // On success both streams are closed before the scan, so the scanner sees the
                // complete file.
                if (!serviceKill) {
                    outputStream.close();
                    inputStream.close();

                    // mediaFile rebuilds the same path as savePath. The scan broadcast with its
                    // file Uri makes the movie visible to media apps.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File mediaFile;
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                        mediaFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),"/360VRFit_Cycle1_MOVIE/" + aviName +".mp4");
                    }else{
                        mediaFile = new File(Environment.getExternalStorageDirectory(),"/360VRFit_Cycle1_MOVIE/" + aviName +".mp4");
                    }


                    Uri uri = Uri.fromFile(mediaFile);
                    mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);

                } else{
                    outputStream.close();
                    File mFile = new File(downLoadingFilePath);
                    boolean deleteSuccess = mFile.delete(); // 파일 삭제
                    Log.e("quaneno", "받던 영상 삭제 성공 여부 : " + deleteSuccess);
                }
                // Both branches report allBytesRead, which counts only bytes read before a kill.
                mAppData.getMainActivity().dismissDownloadDialog(allBytesRead);
                stopSelf();

            } else {
                // Nothing was read: the main screen ends the download as after a kill, and the
                // service and its notification go.
                Log.e("vrdownload", "No file to download. Server replied HTTP code: " + responseCode);
                mAppData.getMainActivity().dismissDownloadDialog(0);
                stopSelf();
            }
        }

        /**
         * Deletes children depth-first and the directory last, because File.delete does not remove
         * a directory that is not empty.
         */
        private void deleteDir(String path){

            File file = new File(path);
            File[] childFileList = file.listFiles();
            if(file.exists()){
                for(File childFile : childFileList){
                    if(childFile.isDirectory()){
                        deleteDir(childFile.getAbsolutePath());     //하위 디렉토리
                    }
                    else{
                        childFile.delete();     //하위 파일
                    }
                }
                file.delete();  //root 삭제
            }
        }
    }
}
